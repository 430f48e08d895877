/*
 * Exercises the referral screen. On opening, it shows the code ANA followed by the user id, plus
 * the two bonus texts. Each share button sends the text built by shareText through one channel,
 * after which hasEvent finds "13|" followed by that channel's name. Email and SMS go through the
 * contacts picker: pick taps the button, answers the picker with a contact from addContacts and
 * returns the chooser dialog, and clicking an item starts the send. Twitter and WhatsApp only give
 * a toast until registerApp makes an activity of theirs resolvable.
 */
package com.talrivex.services;

import static com.talrivex.services.DeviceStandIn.addContact;
import static com.talrivex.services.DeviceStandIn.addData;
import static com.talrivex.services.DeviceStandIn.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;

import com.talrivex.services.service.constants.CarrierConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

public class ReferAFriendTest extends AppTestBase {

    /**
     * Contact ids set by addContacts and passed to pick; they stay 0 until addContacts runs.
     */
    private long lia, max;

    /** The phone book the picker opens: Lia has a mobile number and an email, Max has neither. */
    private void addContacts() {
        // install runs first so the rows added below have a contacts provider to go into.
        install(ContactsContract.AUTHORITY);
        lia = addContact("Lia", "5550102030", Phone.TYPE_MOBILE);
        addData(lia, Email.CONTENT_ITEM_TYPE, "lia@example.com", Email.TYPE_HOME);
        max = addContact("Max");
    }

    /**
     * The message every channel must carry; id is the signed-in user id placed after ANA, as in
     * tv_referralcode.
     */
    private static String shareText(String id) {
        return "Call abroad for less. Sign up with my code ANA" + id + " to get a bonus.";
    }

    /** Taps the share button, picks the contact in the picker and returns the chooser dialog. */
    private static AlertDialog pick(ReferAFriendActivity a, int button, long contactId) {
        a.findViewById(button).performClick();
        Intent picker = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        // Answers the picker the way a contacts app would: RESULT_OK with the contact's content
        // URI, which leads the screen to show the chooser.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId)));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Adds the activity with a default-category ACTION_SEND filter for text/plain, so intent
     * resolution can now find that package.
     */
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
        ReferAFriendActivity a = open(ReferAFriendActivity.class);
        assertEquals("Share your code ANA" + id + " with friends.", text(a, R.id.tv_referralcode));
        assertEquals("You get $2.00 when a friend redeems your code.", text(a, R.id.tv_referbonus_message));
        assertEquals("Your friend gets $2.00 free.", text(a, R.id.tv_refereebonus_message));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_referbonus_header).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_refereebonus_header).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.progress).getVisibility());
        // Merely opening the screen is enough for hasEvent to find "13|" for this user.
        assertTrue(hasEvent(id, "13|"));
    }

    @Test
    public void missingCodeAndUnreachableServerAreReported() {
        Utils.SaveUserID(app, "424242"); // not known to the backend: no code
        ReferAFriendActivity a = open(ReferAFriendActivity.class);
        // With no code, the referral line shows errorreferralcode, yet the friend's bonus text
        // still loads.
        assertEquals(app.getString(R.string.errorreferralcode), text(a, R.id.tv_referralcode));
        assertEquals("Your friend gets $2.00 free.", text(a, R.id.tv_refereebonus_message));

        CarrierConstants.SERVER_URL = "http://127.0.0.1:1/";
        // Built through a controller instead of open, so the activity can be checked after its
        // error dialog.
        ActivityController<ReferAFriendActivity> c = Robolectric.buildActivity(ReferAFriendActivity.class).setup();
        settle();
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("The server can not be reached right now. Please try again later", body(d));
        // OK on the error dialog closes the screen.
        d.findViewById(R.id.Button01).performClick();
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void emailShareSendsCodeToPickedAddress() {
        String id = signIn("5550202020");
        addContacts();
        ReferAFriendActivity a = open(ReferAFriendActivity.class);

        AlertDialog chooser = pick(a, R.id.button_email, lia);
        assertEquals(app.getString(R.string.titlechooseemail), shadowOf(chooser).getTitle().toString());
        assertEquals("lia@example.com", shadowOf(chooser).getItems()[0].toString());
        // Clicking the only address starts a mailto send with the share text and a subject naming
        // the $2.00 bonus.
        shadowOf(chooser).clickOnItem(0);
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:lia@example.com"), mail.getData());
        assertEquals(shareText(id), mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Get $2.00 of free calls with Talrivex", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        settle();
        assertTrue(hasEvent(id, "13|email"));

        // a contact without email: title only, closes itself
        AlertDialog none = pick(a, R.id.button_email, max);
        assertEquals(app.getString(R.string.titlenoemail), shadowOf(none).getTitle().toString());
        assertTrue(none.isShowing());
        settle();
        assertFalse(none.isShowing());
    }

    @Test
    public void smsShareSendsCodeToPickedNumberAndNumberlessContactGetsTitleOnly() {
        String id = signIn("5550303030");
        addContacts();
        ReferAFriendActivity a = open(ReferAFriendActivity.class);

        AlertDialog chooser = pick(a, R.id.button_sms, lia);
        assertEquals(app.getString(R.string.titlechoosenumber), shadowOf(chooser).getTitle().toString());
        // Each number is listed with a bracketed type label after its digits.
        assertTrue(shadowOf(chooser).getItems()[0].toString().startsWith("5550102030 ("));
        shadowOf(chooser).clickOnItem(0);
        Intent sms = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals(Uri.parse("smsto:5550102030"), sms.getData());
        assertEquals(shareText(id), sms.getStringExtra("sms_body"));
        settle();
        assertTrue(hasEvent(id, "13|sms"));

        AlertDialog none = pick(a, R.id.button_sms, max);
        assertEquals(app.getString(R.string.titlenophonenumber), shadowOf(none).getTitle().toString());
        // No numbers means no items, and nothing is started once the dialog closes.
        assertEquals(0, shadowOf(none).getItems().length);
        assertTrue(none.isShowing());
        settle();
        assertFalse(none.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void twitterShareNeedsTheTwitterApp() throws Exception {
        String id = signIn("5550404040");
        ReferAFriendActivity a = open(ReferAFriendActivity.class);
        // Without the app registered, only the toast appears and no intent is started.
        a.findViewById(R.id.button_twitter).performClick();
        assertEquals(app.getString(R.string.errortwitter), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        registerApp("com.twitter.android", "com.twitter.android.ComposerActivity");
        a.findViewById(R.id.button_twitter).performClick();
        Intent tweet = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, tweet.getAction());
        // The share intent names the Twitter composer activity directly.
        assertEquals(new ComponentName("com.twitter.android", "com.twitter.android.ComposerActivity"), tweet.getComponent());
        assertEquals(shareText(id), tweet.getStringExtra(Intent.EXTRA_TEXT));
        settle();
        assertTrue(hasEvent(id, "13|twitter"));
    }

    @Test
    public void facebookShareOpensTheShareDialog() {
        String id = signIn("5550505050");
        ReferAFriendActivity a = open(ReferAFriendActivity.class);
        a.findViewById(R.id.button_facebook).performClick();
        Intent fb = shadowOf(a).getNextStartedActivity();
        assertNotNull(fb);
        // The Facebook button starts com.facebook.FacebookActivity, with no registration needed
        // beforehand.
        assertEquals("com.facebook.FacebookActivity", fb.getComponent().getClassName());
        settle();
        assertTrue(hasEvent(id, "13|facebook"));
    }

    @Test
    public void whatsAppShareNeedsTheWhatsAppApp() throws Exception {
        String id = signIn("5550606060");
        // With activity checking on, starting an intent that nothing resolves fails instead of
        // being recorded. That is why the first tap gives errorwhatsapp and logs no event.
        shadowOf(app).checkActivities(true);
        ReferAFriendActivity a = open(ReferAFriendActivity.class);
        a.findViewById(R.id.button_whatsapp).performClick();
        assertEquals(app.getString(R.string.errorwhatsapp), ShadowToast.getTextOfLatestToast());
        settle();
        assertFalse(hasEvent(id, "13|whatsapp"));

        registerApp("com.whatsapp", "com.whatsapp.ContactPicker");
        a.findViewById(R.id.button_whatsapp).performClick();
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Only the package is set, so whichever WhatsApp activity accepts ACTION_SEND takes the
        // share.
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals(shareText(id), share.getStringExtra(Intent.EXTRA_TEXT));
        settle();
        assertTrue(hasEvent(id, "13|whatsapp"));
    }
}
