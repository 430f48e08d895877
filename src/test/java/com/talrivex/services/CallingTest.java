package com.talrivex.services;

import static com.talrivex.services.DeviceStandIn.addContact;
import static com.talrivex.services.DeviceStandIn.install;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.telephony.TelephonyManager;

import com.talrivex.services.service.constants.CarrierConstants;
import com.talrivex.services.service.services.TalrivexTelephonyListener;
import com.talrivex.services.service.ui.DialerActivity;
import com.talrivex.services.service.utils.ContactUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** Calls from the home screen: contact picker, keypad, the access-number dial and the call-log rewrite. */
public class CallingTest extends AppTestBase {
    private static final String PHONE = "3055550102";
    private static final String ACCESS = CarrierConstants.CARRIER_ACCESS_NUMBER;

    @Before
    public void resetStatics() {
        SplashScreen.testphone = "";
        DialerActivity.outgoingNumber = "";
    }

    @Test
    public void callContactPicksNumberAndDialsItAfterTheAccessNumber() {
        // Installed before Main opens, because Main writes the access-number contact on setup and
        // the picker result is read back from this provider.
        install(ContactsContract.AUTHORITY);
        signIn(PHONE);
        // Arguments come in number/type pairs; two numbers make the app ask which one to call.
        long contactId = addContact("Maria Lopez", "+52 (55) 1234-5678", Phone.TYPE_MOBILE,
                "(305) 555-0199", Phone.TYPE_HOME);
        Main main = open(Main.class);

        main.findViewById(R.id.ll_callcontact).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());

        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId)));
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Choose a Number", shadowOf(choose).getTitle().toString());
        // Rows keep insertion order and end with the phone type's label, as in "(Mobile)" and
        // "(Home)".
        assertEquals("+52 (55) 1234-5678 (Mobile)", choose.getListView().getAdapter().getItem(0).toString());
        assertEquals("(305) 555-0199 (Home)", choose.getListView().getAdapter().getItem(1).toString());

        // Item 0 is formatted to 011525512345678: the "+" becomes 011 and the spaces, brackets and
        // dash are dropped, then it is dialled after the access number with two pause commas.
        shadowOf(choose).clickOnItem(0);
        settle();
        // no balance: the backend registers no pre-call, so the number goes after the access number
        assertEquals("tel: " + ACCESS + ",,011525512345678", nextCall(main).getData().toString());
        assertEquals("011525512345678", DialerActivity.outgoingNumber);
        // The picked contact's info is cleared once the call has been placed.
        assertNull(Main.getContactInfo());

        // no contact picker on the device
        shadowOf(app).checkActivities(true);
        main.findViewById(R.id.ll_callcontact).performClick();
        assertEquals("Your contacts could not be opened.", dialogText(R.id.TextView01));
    }

    @Test
    public void keypadCallWithCreditDialsOnlyTheAccessNumber() {
        String id = signIn(PHONE);
        // The promo code gives the account credit, which makes the backend accept a pre-call for
        // the dialled number.
        ServerAPI.redeemPromoCode(PHONE, "WELCOME5", id, "addfunds", "");
        Main main = open(Main.class);

        main.findViewById(R.id.ll_keypad).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ManualDial.class.getName(), open.getComponent().getClassName());
        // The keypad screen is built from the intent Main started, so it gets whatever extras Main
        // put there.
        ManualDial dial = Robolectric.buildActivity(ManualDial.class, open).setup().get();

        dial.findViewById(R.id.button_dial_call).performClick(); // nothing typed: no call
        settle();
        assertNull(shadowOf(dial).getNextStartedActivity());

        // A "0044" prefix and a dash, which formatting turns into 011442079460958.
        type(dial, R.id.et_dial_number, "0044 20-7946-0958");
        dial.findViewById(R.id.button_dial_call).performClick();
        settle();
        // Because the backend now holds the destination as a pre-call, the dialled URI carries
        // only the access number.
        Intent call = nextCall(dial);
        assertEquals("tel: " + ACCESS, call.getData().toString());
        assertTrue((call.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("011442079460958", backend.lastPrecall(PHONE));
        // The listener service is started to rewrite the call-log entry after the call.
        assertEquals(new ComponentName(app, TalrivexTelephonyListener.class),
                shadowOf(dial).getNextStartedService().getComponent());
        assertTrue(hasEvent(id, "5"));
    }

    @Test
    public void callWithoutPhonePermissionExplainsHowToAllowIt() {
        signIn(PHONE);
        Main main = open(Main.class);
        // Denied after the screen opens, so only the call itself meets the missing permission.
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);

        Main.performCall(main, "+52 55 1234 5678");
        settle();

        assertEquals("Please allow Talrivex to make calls. Open settings and enable the phone permission for"
                + " Talrivex then try again.", dialogText(R.id.TextView01));
        // The refusal happens before the backend request and before the listener starts.
        assertNull(nextCall(main));
        assertNull(backend.lastPrecall(PHONE));
        assertNull(shadowOf(main).getNextStartedService());
    }

    @Test
    public void afterTheCallTheLogShowsTheDialledNumberInsteadOfTheAccessNumber() {
        install(CallLog.AUTHORITY);
        long older = logCall("1 (800) 555-0100", 1000);
        // The listener reads this static to know what number to write into the log.
        DialerActivity.outgoingNumber = "011525512345678"; // as Main.performCall leaves it
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

        // the phone app never logs the call: after the wait nothing has changed
        TalrivexTelephonyListener unlogged = startListener();
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // Waiting the listener's full entry time with no new log row makes it give up and stop
        // itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TalrivexTelephonyListener.ENTRY_WAIT_MS));
        assertTrue(shadowOf(unlogged).isStoppedBySelf());
        assertEquals("1 (800) 555-0100", loggedNumber(older));

        TalrivexTelephonyListener service = startListener();
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE); // idle before any call: nothing to do
        // Only an off-hook followed by idle counts as a finished call.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // as on a phone, the call's entry is written a moment after idle, here after another app's entry
        long other = logCall("3055550199", 5000);
        shadowOf(Looper.getMainLooper()).idle();
        // Another app's entry alone does not end the wait.
        assertFalse(shadowOf(service).isStoppedBySelf());
        long newest = logCall("1 (800) 555-0100", 3000);
        shadowOf(Looper.getMainLooper()).idle();

        // Only the entry logged after this call is rewritten; the older entry with the same number
        // and the other app's entry keep theirs.
        assertEquals("011525512345678", loggedNumber(newest));
        assertEquals("1 (800) 555-0100", loggedNumber(older));
        assertEquals("3055550199", loggedNumber(other));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void numbersAreFormattedForTheAccessNumber() {
        // Expected forms: "+" or "00" becomes 011, spaces, dots, brackets and dashes go, outer
        // spaces are trimmed, "+1" keeps the 1 with no 011, and "01152" is left as is.
        assertEquals("011525512345678", ContactUtils.formatPhoneNumber("+52 (55) 1234-5678"));
        assertEquals("011442079460958", ContactUtils.formatPhoneNumber("0044 20 7946 0958"));
        assertEquals("011442079460958", ContactUtils.formatPhoneNumber(" +44.20.7946.0958 "));
        assertEquals("3055550199", ContactUtils.formatPhoneNumber("(305) 555-0199"));
        assertEquals("01152", ContactUtils.formatPhoneNumber("01152"));
        assertEquals("17875550111", ContactUtils.formatPhoneNumber("+1 787 555 0111"));
    }

    @Test
    public void accessNumberIsAddedToTheContactsOnce() {
        install(ContactsContract.AUTHORITY);
        signIn(PHONE);
        // Opening the home screen twice must still leave a single raw contact.
        Robolectric.buildActivity(Main.class).setup();
        Robolectric.buildActivity(Main.class).setup();

        Cursor raw = app.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, null, null, null, null);
        assertEquals(1, raw.getCount());
        raw.close();
        Cursor c = app.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[] {ContactsContract.Data.MIMETYPE, "data1", "data2"}, null, null, "_id");
        assertTrue(c.moveToNext());
        assertEquals(StructuredName.CONTENT_ITEM_TYPE, c.getString(0));
        assertEquals("Talrivex", c.getString(2));
        assertTrue(c.moveToNext());
        assertEquals(Phone.CONTENT_ITEM_TYPE, c.getString(0));
        assertEquals(ACCESS, c.getString(1));
        assertEquals(String.valueOf(Phone.TYPE_HOME), c.getString(2));
        assertFalse(c.moveToNext());
        c.close();
    }

    // ---- helpers ----

    private static Intent nextCall(Activity a) {
        // Each intent read here is consumed, and anything that is not ACTION_CALL is skipped; null
        // when no call was started.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_CALL.equals(i.getAction())) return i;
        }
        return null;
    }

    private TalrivexTelephonyListener startListener() {
        // The service is created and given a start command as a real start would, before the test
        // changes call states.
        return Robolectric.buildService(TalrivexTelephonyListener.class,
                new Intent(app, TalrivexTelephonyListener.class)).create().startCommand(0, 1).get();
    }

    private long logCall(String number, long date) {
        ContentValues v = new ContentValues();
        v.put(CallLog.Calls.NUMBER, number);
        v.put(CallLog.Calls.DATE, date);
        v.put(CallLog.Calls.DURATION, 60);
        v.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
        return ContentUris.parseId(app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, v));
    }

    private String loggedNumber(long id) {
        Cursor c = app.getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[] {CallLog.Calls.NUMBER},
                "_id=?", new String[] {String.valueOf(id)}, null);
        try {
            // Null when the row no longer exists.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }
}
