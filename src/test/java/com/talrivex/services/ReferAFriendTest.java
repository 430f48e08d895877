package com.talrivex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.TextView;

import com.talrivex.services.service.constants.CarrierConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

public class ReferAFriendTest extends AppTestBase {

    /** Contacts as the picker returns them: 5 has a mobile number and an email, 6 has neither. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            String table = uri.getPathSegments().get(0);
            if (table.equals("contacts")) {
                if (uri.getPathSegments().size() > 2) return new MatrixCursor(new String[]{"data15"}); // no photo
                long id = ContentUris.parseId(uri);
                MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
                c.addRow(new Object[]{id, id == 5 ? "Lia" : "Max", id == 5 ? "1" : "0"});
                return c;
            }
            boolean lia = selection != null && selection.replaceAll("\\D", "").equals("5");
            if (uri.getPathSegments().get(1).equals("phones")) {
                MatrixCursor c = new MatrixCursor(new String[]{Phone.NUMBER, Phone.TYPE, Phone.LABEL});
                if (lia) c.addRow(new Object[]{"5550102030", Phone.TYPE_MOBILE, null});
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[]{Email.DATA, Email.TYPE});
            if (lia) c.addRow(new Object[]{"lia@example.com", Email.TYPE_HOME});
            return c;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private ReferAFriendActivity open() {
        ReferAFriendActivity a = Robolectric.buildActivity(ReferAFriendActivity.class).setup().get();
        settle();
        return a;
    }

    private boolean hasEvent(String id, String channel) {
        for (String e : backend.events()) if (e.startsWith(id + "|13|" + channel + "|")) return true;
        return false;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String body(String id) {
        return "Call abroad for less. Sign up with my code ANA" + id + " to get a bonus.";
    }

    /** Taps the share button, picks the contact in the picker and returns the chooser dialog. */
    private static AlertDialog pick(ReferAFriendActivity a, int button, long contactId) {
        a.findViewById(button).performClick();
        Intent picker = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId)));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void registerApp(String pkg, String activity) throws Exception {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName c = new ComponentName(pkg, activity);
        pm.addActivityIfNotPresent(c);
        IntentFilter f = new IntentFilter(Intent.ACTION_SEND);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        f.addDataType("text/plain");
        pm.addIntentFilterForActivity(c, f);
    }

    @Test
    public void screenShowsReferralCodeAndBonusTexts() {
        String id = signIn("5550101010");
        ReferAFriendActivity a = open();
        assertEquals("Share your code ANA" + id + " with friends.", text(a, R.id.tv_referralcode));
        assertEquals("You get $2.00 when a friend redeems your code.", text(a, R.id.tv_referbonus_message));
        assertEquals("Your friend gets $2.00 free.", text(a, R.id.tv_refereebonus_message));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_referbonus_header).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_refereebonus_header).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.progress).getVisibility());
        assertTrue(hasEvent(id, ""));
    }

    @Test
    public void missingCodeAndUnreachableServerAreReported() {
        Utils.SaveUserID(app, "424242"); // not known to the backend: no code
        ReferAFriendActivity a = open();
        assertEquals(app.getString(R.string.errorreferralcode), text(a, R.id.tv_referralcode));
        assertEquals("Your friend gets $2.00 free.", text(a, R.id.tv_refereebonus_message));

        CarrierConstants.SERVER_URL = "http://127.0.0.1:1/";
        ActivityController<ReferAFriendActivity> c = Robolectric.buildActivity(ReferAFriendActivity.class).setup();
        settle();
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("The server can not be reached right now. Please try again later",
                ((TextView) d.findViewById(R.id.TextView01)).getText().toString());
        d.findViewById(R.id.Button01).performClick();
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void emailShareSendsCodeToPickedAddress() {
        String id = signIn("5550202020");
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        ReferAFriendActivity a = open();

        AlertDialog chooser = pick(a, R.id.button_email, 5);
        assertEquals(app.getString(R.string.titlechooseemail), shadowOf(chooser).getTitle().toString());
        assertEquals("lia@example.com", shadowOf(chooser).getItems()[0].toString());
        shadowOf(chooser).clickOnItem(0);
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:lia@example.com"), mail.getData());
        assertEquals(body(id), mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Get $2.00 of free calls with Talrivex", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        settle();
        assertTrue(hasEvent(id, "email"));

        // a contact without email: title only, closes itself
        AlertDialog none = pick(a, R.id.button_email, 6);
        assertEquals(app.getString(R.string.titlenoemail), shadowOf(none).getTitle().toString());
        assertTrue(none.isShowing());
        settle();
        assertFalse(none.isShowing());
    }

    @Test
    public void smsShareSendsCodeToPickedNumberAndNumberlessContactGetsTitleOnly() {
        String id = signIn("5550303030");
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        ReferAFriendActivity a = open();

        AlertDialog chooser = pick(a, R.id.button_sms, 5);
        assertEquals(app.getString(R.string.titlechoosenumber), shadowOf(chooser).getTitle().toString());
        assertTrue(shadowOf(chooser).getItems()[0].toString().startsWith("5550102030 ("));
        shadowOf(chooser).clickOnItem(0);
        Intent sms = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals(Uri.parse("smsto:5550102030"), sms.getData());
        assertEquals(body(id), sms.getStringExtra("sms_body"));
        settle();
        assertTrue(hasEvent(id, "sms"));

        AlertDialog none = pick(a, R.id.button_sms, 6);
        assertEquals(app.getString(R.string.titlenophonenumber), shadowOf(none).getTitle().toString());
        assertEquals(0, shadowOf(none).getItems().length);
        assertTrue(none.isShowing());
        settle();
        assertFalse(none.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void twitterShareNeedsTheTwitterApp() throws Exception {
        String id = signIn("5550404040");
        ReferAFriendActivity a = open();
        a.findViewById(R.id.button_twitter).performClick();
        assertEquals(app.getString(R.string.errortwitter), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        registerApp("com.twitter.android", "com.twitter.android.ComposerActivity");
        a.findViewById(R.id.button_twitter).performClick();
        Intent tweet = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, tweet.getAction());
        assertEquals(new ComponentName("com.twitter.android", "com.twitter.android.ComposerActivity"), tweet.getComponent());
        assertEquals(body(id), tweet.getStringExtra(Intent.EXTRA_TEXT));
        settle();
        assertTrue(hasEvent(id, "twitter"));
    }

    @Test
    public void facebookShareOpensTheShareDialog() {
        String id = signIn("5550505050");
        ReferAFriendActivity a = open();
        a.findViewById(R.id.button_facebook).performClick();
        Intent fb = shadowOf(a).getNextStartedActivity();
        assertNotNull(fb);
        assertEquals("com.facebook.FacebookActivity", fb.getComponent().getClassName());
        settle();
        assertTrue(hasEvent(id, "facebook"));
    }

    @Test
    public void whatsAppShareNeedsTheWhatsAppApp() throws Exception {
        String id = signIn("5550606060");
        shadowOf(app).checkActivities(true);
        ReferAFriendActivity a = open();
        a.findViewById(R.id.button_whatsapp).performClick();
        assertEquals(app.getString(R.string.errorwhatsapp), ShadowToast.getTextOfLatestToast());
        settle();
        assertFalse(hasEvent(id, "whatsapp"));

        registerApp("com.whatsapp", "com.whatsapp.ContactPicker");
        a.findViewById(R.id.button_whatsapp).performClick();
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals(body(id), share.getStringExtra(Intent.EXTRA_TEXT));
        settle();
        assertTrue(hasEvent(id, "whatsapp"));
    }
}
