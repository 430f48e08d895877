/*
 * Drives the splash screen of a freshly reset device through each of its gates and routes, then
 * checks where it sends the user. It starts with process start and layout, then the connectivity
 * gate, then the permission gate, then the routing on stored credentials, then the server's
 * replies to the phone lookup and to the silent login. Every test starts from the state
 * `freshDevice` leaves: no stored preferences and an empty static test phone. Most tests then seed
 * `Utils` preferences or server state before launching.
 */
package com.talrivex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.talrivex.services.service.constants.CarrierConstants;
import com.talrivex.services.service.utils.GifImageView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Process start, the splash screen's gates and its routing on the stored credentials (J1-J8). */
public class SplashScreenTest extends AppTestBase {
    static final String PHONE = "3055550123";

    /**
     * `testphone` is static, so it keeps its value across tests in the same JVM. Resetting it
     * here, together with the preferences, keeps one test's phone and credentials out of the next.
     */
    @Before
    public void freshDevice() {
        SplashScreen.testphone = "";
        prefs(app).edit().clear().commit();
    }

    @Test
    public void processStartCreatesMessagingDatabase() {
        assertTrue(app instanceof TalrivexApplication);
        assertTrue(Utils.doesDatabaseExist(app, CarrierConstants.DATABASE_NAME));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(CarrierConstants.DATABASE_NAME).getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        for (String table : new String[]{"messagethreads", "messages", "contactimages"})
            db.rawQuery("SELECT * FROM " + table, null).close();  // throws if the table is missing
        db.close();
    }

    @Test
    public void splashShowsVersionWithItsRealLayoutAndTheme() {
        // Robolectric's `setup()` runs the activity through create, start, post-create, resume and
        // visible, so the assertions see the inflated layout.
        SplashScreen s = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals("V1.1 (30)", text(s, R.id.version));
        assertEquals("", text(s, R.id.splash_error_tv));
        assertTrue(s.findViewById(R.id.GifImageView) instanceof GifImageView);
        assertEquals(R.style.AppTheme, app.getApplicationInfo().theme);
    }

    @Test
    public void offlineShowsNoInternetDialogAndGoesNowhere() {
        signIn(PHONE);
        // With no active network info the device counts as offline. The null permission request
        // below shows the connectivity gate stops the flow before the permission gate is reached.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashScreen s = launch();
        assertEquals("Please connect to the internet and try again.", dialogText());
        assertNull(next(s));
        assertNull(shadowOf(s).getLastRequestedPermission());
        assertFalse(s.isFinishing());
    }

    @Test
    public void permissionsAllowedRouteOnAndAnyDenialFinishes() {
        signIn(PHONE);
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
        SplashScreen s = launch();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The message lists the denied permissions in the order shown, Read Contacts before
        // Initiate a Phone Call.
        assertEquals("You need to grant access to Read Contacts, Initiate a Phone Call", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The explanation dialog's positive button sends the permission request with request code
        // 123.
        assertEquals(123, shadowOf(s).getLastRequestedPermission().requestCode);
        String[] asked = shadowOf(s).getLastRequestedPermission().requestedPermissions;
        assertEquals(2, asked.length);
        shadowOf(app).grantPermissions(asked);
        // 0 is `PackageManager.PERMISSION_GRANTED` for each of the two asked permissions, so
        // routing continues to `Main`.
        s.onRequestPermissionsResult(123, asked, new int[]{0, 0});
        settle();
        assertStarted(s, Main.class);

        // refused before: no explanation, the request goes out directly; a denial closes the app
        ShadowAlertDialog.reset();
        // The grants from the first half stay in place, so on this launch only `WRITE_CALL_LOG` is
        // asked for.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_CALL_LOG);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_CALL_LOG, true);
        s = launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        asked = shadowOf(s).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_CALL_LOG, asked[0]);
        // -1 is `PackageManager.PERMISSION_DENIED`.
        s.onRequestPermissionsResult(123, asked, new int[]{-1});
        settle();
        assertTrue(s.isFinishing());
        assertNull(next(s));
    }

    @Test
    public void routingWithoutPhoneOrWithUnconfirmedCredentialsGoesToRegistration() {
        // (a) no stored phone and the SIM gives none: phone "0", flags cleared, registration
        Utils.SaveUserID(app, "4242");
        // The flags are set to non-empty values first, so the assertions below prove the splash
        // screen clears them rather than finding them already empty.
        Utils.SaveAuthenticated(app, "yes");
        Utils.SaveIsDeviceAuth(app, "4242");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("");
        SplashScreen s = launch();
        assertEquals("4242", assertStarted(s, RegistrationActivity.class).getStringExtra(SplashScreen.USERID));
        assertEquals("0", prefs(app).getString("myphone", null));
        assertEquals("", Utils.GetAuthenticated(app));
        assertEquals("", Utils.GetIsDeviceAuth(app));
        assertTrue(s.isFinishing());

        // (d) all stored but not confirmed on this device: the alert asks to log in again, so its
        // button clears the flags and opens registration
        String id = signIn(PHONE);
        // "9999" differs from the id that `signIn` returned, which makes the stored credentials
        // unconfirmed for this device.
        Utils.SaveIsDeviceAuth(app, "9999");
        s = launch();
        assertNull(next(s));
        assertEquals(app.getString(R.string.errorverifycreds), dialogText());
        clickDialogButton();
        assertEquals(id, assertStarted(s, RegistrationActivity.class).getStringExtra(SplashScreen.USERID));
        assertEquals("", Utils.GetAuthenticated(app));
        assertEquals("", Utils.GetIsDeviceAuth(app));
    }

    @Test
    public void lookupByPhoneHandsTheFoundIdToRegistration() {
        // (b) only the phone is stored: the server's id for it is saved and handed on
        String id = account("ana@example.com", PHONE);
        Utils.SaveMyPhone(app, PHONE);
        SplashScreen s = launch();
        assertEquals(id, assertStarted(s, RegistrationActivity.class).getStringExtra(SplashScreen.USERID));
        assertEquals(id, Utils.GetUserID(app));

        // ERR100 (not a valid phone): its text without the code, with the phone; OK resets the phone
        Utils.SaveMyPhone(app, "12345");
        s = launch();
        assertNull(next(s));
        assertEquals("This is not a valid 10-digit phone number \nMobile number: 12345", dialogText());
        clickDialogButton();
        assertStarted(s, RegistrationActivity.class);
        assertEquals("0", prefs(app).getString("myphone", null));

        // a reply with an empty active flag: the id is still handed on
        Utils.SaveMyPhone(app, PHONE);
        // The forced reply has the shape "id,flag" with the flag left empty. The test expects
        // routing to go only by the id, 1234.
        serverReplies("getUserIDbyPhone", "1234,");
        s = launch();
        assertEquals("1234", assertStarted(s, RegistrationActivity.class).getStringExtra(SplashScreen.USERID));
    }

    @Test
    public void lookupByPhoneStopsOnDeactivatedAccountOrServerError() {
        // A deactivated account makes the phone lookup answer with the id and a flag of 0 instead
        // of 1.
        backend.setActive(account("x@example.com", PHONE), false);
        Utils.SaveMyPhone(app, PHONE);
        SplashScreen s = launch();
        assertEquals("Your account is deactivated. Please call support at 18005550100", dialogText());
        clickDialogButton();
        assertTrue(s.isFinishing());
        assertNull(next(s));

        // any other text: shown with the support phone, and OK closes the app
        prefs(app).edit().clear().commit();
        Utils.SaveMyPhone(app, PHONE);
        // Pointing the server URL at a dead address makes the request fail. The app then shows its
        // not-reachable text.
        CarrierConstants.SERVER_URL = deadUrl();
        s = launch();
        assertEquals(NOT_REACHABLE, dialogText());
        clickDialogButton();
        assertTrue(s.isFinishing());
        assertNull(next(s));
    }

    @Test
    public void silentLoginOpensMain() {
        signIn(PHONE);
        SplashScreen s = launch();
        assertStarted(s, Main.class);
        assertTrue(s.isFinishing());
    }

    @Test
    public void silentLoginErrorsByCode() {
        // code 1 (wrong password): the hint to log in, and its "Log In" button opens registration
        String id = signIn(PHONE);
        // Storing a different password makes the silent login fail once with code 1.
        Utils.SavePassword(app, "oldsecret9");
        SplashScreen s = launch();
        assertEquals("Incorrect user name or password Please press the button to login.", dialogText());
        assertEquals("Log In", dialogText(R.id.Button01));
        clickDialogButton();
        assertEquals(id, assertStarted(s, RegistrationActivity.class).getStringExtra(SplashScreen.USERID));
        // The code-1 route clears the authenticated flag, which is why the loop below saves it
        // again before each launch.
        assertEquals("", Utils.GetAuthenticated(app));

        // code 5 (locked after five failures), then any other reply: the text, and OK closes the app
        for (int i = 0; i < 4; i++) ServerAPI.userLogin(id, PHONE + "@example.com", "oldsecret9");
        String[] expected = {"Your account is locked. Please call support at 18005550100", NOT_REACHABLE};
        for (String text : expected) {
            // The first pass hits the locked account. The second pass switches to a dead server,
            // so it covers the "any other reply" case.
            if (text.equals(NOT_REACHABLE)) CarrierConstants.SERVER_URL = deadUrl();
            // Re-saving both flags on each pass restores the silent-login route, because each pass
            // ends by closing the app after the dialog.
            Utils.SaveAuthenticated(app, "yes");
            Utils.SaveIsDeviceAuth(app, id);
            s = launch();
            assertEquals(text, dialogText());
            clickDialogButton();
            assertTrue(s.isFinishing());
            assertNull(next(s));
        }

        // a plain message with a colon, not coded: shown whole, with the support phone
        serverReplies("userLogin", "ERRORService paused: please try again later");
        Utils.SaveAuthenticated(app, "yes");
        Utils.SaveIsDeviceAuth(app, id);
        launch();
        assertEquals("Service paused: please try again later Please contact support at 18005550100", dialogText());
    }

    @Test
    public void storedSecretsAreEncryptedAndReadBack() {
        Utils.SaveUserID(app, "1001");
        Utils.SavePassword(app, "secret123");
        Utils.SaveIsDeviceAuth(app, "1001");
        String stored = prefs(app).getString("pw", "");
        // The stored password must be non-empty and must not contain the plain text, yet it must
        // decrypt back to "secret123" with `CHECKSUM_KEY`.
        assertFalse(stored.isEmpty() || stored.contains("secret123"));
        assertEquals("secret123", Utils.decrypt(stored, ServerAPI.CHECKSUM_KEY));
        // Encrypting "1001" again gives exactly the stored value, so the test expects user-id
        // encryption to be repeatable for the same input.
        assertEquals(Utils.encrypt("1001", ServerAPI.CHECKSUM_KEY), prefs(app).getString("userid", ""));
        assertEquals("1001", Utils.GetUserID(app));
        assertEquals("secret123", Utils.GetPassword(app));
        assertEquals("1001", Utils.GetIsDeviceAuth(app));
        Utils.SaveIsDeviceAuth(app, "");  // cleared, not encrypted
        assertEquals("", prefs(app).getString("isconfirmed", null));
        assertEquals("", Utils.GetIsDeviceAuth(app));
    }

    /**
     * Each call opens a new `SplashScreen`. The tests that launch more than once reassign it, so
     * the later assertions read the newest activity.
     */
    private static SplashScreen launch() {
        return open(SplashScreen.class);
    }
}
