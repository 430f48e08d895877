/*
 * Drives RegistrationActivity under Robolectric through its three modes, which the stored device
 * phone and the user id extra select, and checks phone entry and lookup, email lookup, new-account
 * creation, login, and the lost-password and reset dialogs. Each test starts from cleared
 * preferences and an empty test phone, with the terms links on an address where nothing answers.
 * Accounts are seeded on the in-process backend with account(). Inputs go through type, then tap
 * for checks that stay on the device or click when a request reaches the backend. Results are read
 * from view visibility and text, the latest dialog, prefs, RegistrationActivity's static fields
 * and the backend's records.
 */
package com.talrivex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talrivex.services.service.constants.CarrierConstants;
import com.talrivex.services.service.constants.VariableConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The registration screen: modes, phone and email look-ups, new account, login, lost password (J9-J16, J40). */
public class RegistrationTest extends AppTestBase {
    /**
     * PHONE is the number most tests seed with account(); OTHER_PHONE has no account until a test
     * gives it one, so a lookup on it finds nothing.
     */
    static final String PHONE = "3055550123", OTHER_PHONE = "3055550456", EMAIL = "ana@example.com";
    private String termsEn, termsEs;

    @Before
    public void freshDevice() {
        // A stored phone, user id or auth flag left by an earlier test would pick another screen
        // mode, so the test phone and every pref are cleared first.
        SplashScreen.testphone = "";
        prefs(app).edit().clear().commit();
        // the terms links point at the web: keep them on loopback, where nothing answers
        termsEn = VariableConstants.TERMSOFSERVICELINK_EN;
        termsEs = VariableConstants.TERMSOFSERVICELINK_ES;
        // The chained assignment gives both languages the same loopback URL, so the English and
        // Spanish fetches fail alike.
        VariableConstants.TERMSOFSERVICELINK_EN = VariableConstants.TERMSOFSERVICELINK_ES = deadUrl() + "terms";
    }

    @After
    public void restoreLinks() {
        // Runs after every test, a failing one too, since VariableConstants fields are static and
        // outlive this class.
        VariableConstants.TERMSOFSERVICELINK_EN = termsEn;
        VariableConstants.TERMSOFSERVICELINK_ES = termsEs;
    }

    @Test
    public void screenModesFollowPhoneAndUserId() {
        // "0" is the stored phone value the screen treats as unknown, so only the phone entry
        // fields show.
        RegistrationActivity r = open("0", "");  // device number unknown: phone entry
        assertEquals(View.VISIBLE, vis(r, R.id.ll_enterphone));
        assertEquals(View.GONE, vis(r, R.id.ll_enteremailfield));
        assertEquals("Enter your mobile number and email address to start.", text(r, R.id.tv_regmessage));

        r = open(PHONE, "1001");  // known phone and user id: login
        assertEquals("Log in to the account for 3055550123.", text(r, R.id.tv_regmessage));
        assertEquals(View.GONE, vis(r, R.id.ll_entername));
        assertEquals(View.GONE, vis(r, R.id.et_pw2));
        assertEquals(View.VISIBLE, vis(r, R.id.button_lost_password));

        r = open(PHONE, "");  // known phone, no user id: email first, with the sign-up promo (J15)
        assertEquals("Continue", text(r, R.id.buttonConfirm));
        assertEquals(View.GONE, vis(r, R.id.ll_enterpwfield));
        assertEquals(View.GONE, vis(r, R.id.button_lost_password));
        assertEquals(View.VISIBLE, vis(r, R.id.tv_regpromo));
        assertEquals("Get $1.00 free after verifying your phone", text(r, R.id.tv_regpromo));
        // regBonusID is static on RegistrationActivity and is set when the promo is shown; the
        // same "3" is later passed on as the BONUSID extra to the code screen.
        assertEquals("3", RegistrationActivity.regBonusID);
    }

    @Test
    public void termsFallBackToBundledTextWhenTheWebFails() {
        // The loopback fetch fails, so the text shown must be the bundled one: it holds "Terms of
        // Use" and the support address, and no "[EMAIL]" marker is left, so the placeholder was
        // filled in.
        String terms = text(open(PHONE, "1001"), R.id.tv_terms);
        assertTrue(terms, terms.contains("Terms of Use"));
        assertTrue(terms.contains("support@example.com"));
        assertFalse(terms.contains("[EMAIL]"));
    }

    @Test
    public void phoneEntryIsCheckedThenLookedUp() {
        String id = account(EMAIL, PHONE);
        RegistrationActivity r = open("0", "");
        // Each bad pair is tapped, not clicked, as it is refused on the device before any lookup;
        // the three cases are a short first number, a short confirmation, then two ten-digit
        // numbers that differ.
        enterPhone(r, "305555012", PHONE, false);
        assertEquals("The phone number must have 10 digits.", dialogText());
        enterPhone(r, PHONE, "305555012", false);
        assertEquals("The confirmation number must have 10 digits.", dialogText());
        enterPhone(r, PHONE, "3055550124", false);
        assertEquals("The phone numbers do not match.", dialogText());
        // After three refusals the stored phone is still the "0" that open() saved, so the phone
        // is stored only once a pair passes.
        assertEquals("0", prefs(app).getString("myphone", ""));

        enterPhone(r, PHONE, PHONE, true);  // it has an account: login to it
        assertEquals(View.GONE, vis(r, R.id.ll_enterphone));
        assertEquals("Log in to the account for 3055550123.", text(r, R.id.tv_regmessage));
        assertEquals(View.VISIBLE, vis(r, R.id.button_lost_password));
        assertEquals(id, RegistrationActivity.USERID);
        assertEquals(PHONE, prefs(app).getString("myphone", ""));

        // A fresh screen is needed because the one above is now in login mode; USERID is static
        // and the email step sets it to "".
        r = open("0", "");
        enterPhone(r, OTHER_PHONE, OTHER_PHONE, true);  // it has none: the email step
        assertEquals("Enter your email address to start.", text(r, R.id.tv_regmessage));
        assertEquals("", RegistrationActivity.USERID);
        assertEquals(OTHER_PHONE, prefs(app).getString("myphone", ""));

        // serverReplies makes the backend answer this call with the given text; "1234," is an id
        // with an empty active flag, and the screen still takes the login path with 1234 as the
        // user id.
        serverReplies("getUserIDbyPhone", "1234,");  // an empty active flag: login to that account
        r = open("0", "");
        enterPhone(r, OTHER_PHONE, OTHER_PHONE, true);
        assertEquals("Log in to the account for 3055550456.", text(r, R.id.tv_regmessage));
        assertEquals("1234", RegistrationActivity.USERID);
    }

    @Test
    public void emailLookupOffersLoginOrNewAccount() {
        String id = account(EMAIL, PHONE);
        account("ben@example.com", "3055550999");
        RegistrationActivity r = open(PHONE, "");
        // "ana@example" has no dot after the @, so the format check refuses it on the device,
        // hence tap.
        type(r, R.id.et_email, "ana@example");
        tap(r, R.id.buttonConfirm);
        assertEquals("Please enter a valid email address.", dialogText());

        type(r, R.id.et_email, EMAIL);  // its account is on this phone: log in to it
        click(r, R.id.buttonConfirm);
        assertEquals("This email is already registered for this phone.", dialogText());
        // Button02 on this dialog logs in to the found account: USERID takes its id and the
        // confirm button turns to "Log In".
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.Button02).performClick();
        assertEquals(id, RegistrationActivity.USERID);
        assertEquals("Log In", text(r, R.id.buttonConfirm));
        assertEquals(View.VISIBLE, vis(r, R.id.button_lost_password));

        // Ben's account sits on 3055550999, not on the device phone, which gives the other-phone
        // dialog.
        r = open(PHONE, "");
        type(r, R.id.et_email, "ben@example.com");  // its account is on another phone: Cancel only
        click(r, R.id.buttonConfirm);
        d = ShadowDialog.getLatestDialog();
        String text = dialogText();
        assertTrue(text, text.startsWith("This email is registered to the phone") && text.endsWith("support at 18005550100"));
        // With the account on another phone, the log-in button is hidden and only Button01 and
        // Button03 remain.
        assertEquals(View.GONE, d.findViewById(R.id.Button02).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.Button03).getVisibility());
        d.findViewById(R.id.Button01).performClick();  // "Use Another Email"
        assertEquals("", text(r, R.id.et_email));

        type(r, R.id.et_email, "new.user@example.com");  // no match: the new-account fields
        click(r, R.id.buttonConfirm);
        assertEquals("Submit", text(r, R.id.buttonConfirm));
        assertEquals(View.VISIBLE, vis(r, R.id.ll_entername));
        assertEquals(View.VISIBLE, vis(r, R.id.et_pw2));
    }

    @Test
    public void newAccountIsCheckedThenCreatedAndGoesToCodeScreen() {
        account("ben@example.com", "3055550999");
        RegistrationActivity r = open(PHONE, "");
        type(r, R.id.et_email, "new.user@example.com");
        click(r, R.id.buttonConfirm);
        // Each row differs from a good entry in one field, in the order the screen checks them, so
        // every message shows the first check that fails; the first row is only missing the terms
        // tick.
        String[][] refused = {  // first name, last name, email, password, confirmation -> message
                {"Ana", "Diaz", "new.user@example.com", "secret123", "secret123", "Please accept the Terms of Service."},
                {"", "Diaz", "new.user@example.com", "secret123", "secret123", "Please enter your first and last name."},
                {"Ana", "Diaz", "new.user@", "secret123", "secret123", "Please enter your email address."},
                {"Ana", "Diaz", "new.user@example.com", "secret123", "", "Please enter and confirm your password."},
                {"Ana", "Diaz", "new.user@example.com", "secret1", "secret1", "The password must have 8 to 20 characters."},
                {"Ana", "Diaz", "new.user@example.com", "secret123", "secret124", "The passwords do not match."},
                {"Ana", "Diaz", "ben@example.com", "secret123", "secret123", "This email address already has an account"}};
        for (String[] c : refused) {
            fill(r, c);
            if (c == refused[refused.length - 1]) click(r, R.id.buttonConfirm);  // only this one reaches the server
            else tap(r, R.id.buttonConfirm);
            assertEquals(c[5], dialogText());
            // The box is ticked once, after the first row, so every later row gets past the terms
            // check to its own field check.
            if (c == refused[0]) tap(r, R.id.agree_checkbox);  // J10
        }
        // next(r) is null: no refused row started another activity.
        assertNull(next(r));

        fill(r, new String[]{"Ana", "Diaz", "new.user@example.com", "secret123", "secret123"});
        click(r, R.id.buttonConfirm);
        // assertStarted returns the intent the screen started, which carries the new id and the
        // values passed on.
        Intent code = assertStarted(r, RegistrationCodeActivity.class);
        assertTrue((code.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        String id = code.getStringExtra(RegistrationActivity.USERID);
        // The login reply lists first name, last name, email, phone and refer code; the expected
        // refer code is "ANA" followed by the new id.
        assertEquals("Ana,Diaz,new.user@example.com," + PHONE + ",ANA" + id,
                ServerAPI.userLogin(id, "new.user@example.com", "secret123"));
        assertEquals(PHONE, code.getStringExtra(RegistrationActivity.DEVICE_PHONE));
        assertEquals("3", code.getStringExtra(RegistrationActivity.BONUSID));
        assertEquals("Get $1.00 free after verifying your phone", code.getStringExtra(RegistrationActivity.BONUSDESCRIPTION));
        // Creation stores the auth flag, user id and password in prefs before the screen leaves.
        assertEquals("yes", Utils.GetAuthenticated(app));
        assertEquals(id, Utils.GetUserID(app));
        assertEquals("secret123", Utils.GetPassword(app));
        // The backend's full event list is the failure message, so a missing event of type "1" for
        // the new id shows what was logged instead.
        assertTrue(backend.events().toString(), hasEvent(id, "1"));
        // The screen finishes itself once the code screen is started.
        assertTrue(r.isFinishing());
    }

    @Test
    public void loginToExistingAccountIsCheckedThenGoesToCodeScreen() {
        String id = account(EMAIL, PHONE);
        // Passing the account's id as the extra opens the screen in login mode.
        RegistrationActivity r = open(PHONE, id);
        type(r, R.id.et_email, EMAIL);
        type(r, R.id.et_pw, "secret123");
        tap(r, R.id.buttonConfirm);
        assertEquals("Please accept the Terms of Service.", dialogText());
        tap(r, R.id.agree_checkbox);
        // Only the password is cleared, so the empty check is seen firing while the email is still
        // valid.
        type(r, R.id.et_pw, "");
        tap(r, R.id.buttonConfirm);
        assertEquals("Please enter your email and password.", dialogText());
        type(r, R.id.et_email, "ana@example");
        type(r, R.id.et_pw, "secret123");
        tap(r, R.id.buttonConfirm);
        // A non-empty but badly formed email gets its own message, checked after the empty fields.
        assertEquals("Please enter your email address.", dialogText());

        type(r, R.id.et_email, EMAIL);
        click(r, R.id.buttonConfirm);
        Intent code = assertStarted(r, RegistrationCodeActivity.class);
        assertEquals(id, code.getStringExtra(RegistrationActivity.USERID));
        assertEquals(PHONE, code.getStringExtra(RegistrationActivity.DEVICE_PHONE));
        assertEquals("yes", Utils.GetAuthenticated(app));
        assertEquals(id, Utils.GetUserID(app));
        assertEquals("secret123", Utils.GetPassword(app));
        // The refer code from the login reply is stored with the other account values.
        assertEquals("ANA" + id, Utils.GetReferCode(app));
        assertTrue(r.isFinishing());
    }

    @Test
    public void loginRefusesOtherPhoneAndShowsErrorsByCode() {
        // the account is on another phone; the reply has 5 fields (phone and refer code, slip S6)
        String id = account(EMAIL, PHONE);
        // The device phone is OTHER_PHONE while the account sits on PHONE, and the refusal names
        // the device phone.
        RegistrationActivity r = open(OTHER_PHONE, id);
        tap(r, R.id.agree_checkbox);
        type(r, R.id.et_email, EMAIL);
        type(r, R.id.et_pw, "secret123");
        click(r, R.id.buttonConfirm);
        assertEquals("This account belongs to another phone. \nMobile number: " + OTHER_PHONE, dialogText());
        // A refused login stores nothing: the auth flag stays empty.
        assertEquals("", Utils.GetAuthenticated(app));

        type(r, R.id.et_pw, "secret999");  // code 1: wrong password
        click(r, R.id.buttonConfirm);
        assertEquals("Incorrect user name or password Use the Lost Password button if you forgot your password.", dialogText());

        // The click above was the first wrong password; these three direct calls make four, so the
        // next click is the fifth.
        for (int i = 0; i < 3; i++) ServerAPI.userLogin(id, EMAIL, "secret999");
        click(r, R.id.buttonConfirm);  // code 5: locked on the fifth failure
        assertEquals("Too many attempts. Your account is locked. Call support at 18005550100", dialogText());

        // The text after "ERROR" is shown as it stands, with the support line added after it.
        serverReplies("userLogin", "ERRORService paused: please try again later");  // not coded: shown whole
        click(r, R.id.buttonConfirm);
        assertEquals("Service paused: please try again later Please contact support at 18005550100", dialogText());

        // SERVER_URL points at the dead address, so the call gets no reply at all.
        CarrierConstants.SERVER_URL = deadUrl();  // any other reply
        click(r, R.id.buttonConfirm);
        assertEquals(NOT_REACHABLE, dialogText());
        assertNull(next(r));
        // After the failure the confirm button is enabled again, so the user can retry.
        assertTrue(r.findViewById(R.id.buttonConfirm).isEnabled());
    }

    @Test
    public void lostPasswordSendsTemporaryPasswordThatResetsIt() {
        String id = account(EMAIL, PHONE);
        RegistrationActivity r = open(PHONE, id);
        tap(r, R.id.button_lost_password);
        Dialog lost = ShadowDialog.getLatestDialog();
        // Dismisses the lost-password dialog and sends the request.
        clickDialogButton();  // "Reset Password"
        assertFalse(lost.isShowing());
        assertEquals("A temporary password was sent to ana@example.com", dialogText());
        // Closing the notice opens the reset dialog checked below.
        clickDialogButton();

        // J40: the reset dialog, with the temporary password from the e-mail
        assertEquals("A temporary password was sent to ana@example.com. Enter it below with your new password.", dialogText());
        Dialog reset = ShadowDialog.getLatestDialog();
        // lastTempPassword reads the temporary password the backend made for this id, as the
        // e-mail would carry it.
        fillReset(reset, backend.lastTempPassword(id), "newsecret1", "newsecret1");
        // settle waits for the reset reply to be shown.
        settle();
        assertEquals("Your password was changed.", dialogText());
        // After a change, the temporary password field and the submit button are hidden, so the
        // dialog cannot be sent again.
        assertEquals(View.GONE, reset.findViewById(R.id.temp_password).getVisibility());
        assertEquals(View.GONE, reset.findViewById(R.id.Button01).getVisibility());
        // A reply with commas is the account data, so the new password logs in; refusals start
        // with "ERROR".
        assertTrue(ServerAPI.userLogin(id, EMAIL, "newsecret1").contains(","));
        // Some backend event holds "|18|"; the event list is the failure message.
        assertTrue(backend.events().toString(), backend.events().stream().anyMatch(e -> e.contains("|18|")));
    }

    @Test
    public void resetDialogChecksFieldsAndShowsServerRefusal() {
        String id = account(EMAIL, PHONE);
        // lostPassword makes a temporary password on the backend, so the dialog has one to check
        // against; "TEMP1234" in the last case is then a wrong one.
        ServerAPI.lostPassword(id, PHONE, "lostpw");
        // The reset dialog is opened straight from Utils on top of a login screen, skipping the
        // lost-password steps.
        Utils.UpdatePasswordAlert(open(PHONE, id), EMAIL, id, id);
        Dialog reset = ShadowDialog.getLatestDialog();
        String[][] cases = {  // temporary, new, confirmation -> error
                {"", "newsecret1", "newsecret1", "Please enter the temporary password."},
                {"TEMP1234", "", "newsecret1", "Please enter and confirm your password."},
                {"TEMP1234", "short", "short", "The password must have 8 to 20 characters."},
                {"TEMP1234", "newsecret1", "newsecret2", "The passwords do not match."},
                {"TEMP1234", "newsecret1", "newsecret1", "The temporary password is not correct"}};
        for (String[] c : cases) {
            fillReset(reset, c[0], c[1], c[2]);
            if (c == cases[cases.length - 1]) settle();  // only this one reaches the server
            else shadowOf(Looper.getMainLooper()).idle();
            TextView error = reset.findViewById(R.id.TextViewErrorMessage);
            assertEquals(View.VISIBLE, error.getVisibility());
            assertEquals(c[3], error.getText().toString());
            // The submit button is enabled after each error, so the fields can be fixed and sent
            // again.
            assertTrue(reset.findViewById(R.id.Button01).isEnabled());
        }
        // After every refusal the old password still logs in.
        assertTrue(ServerAPI.userLogin(id, EMAIL, "secret123").contains(","));
    }

    @Test
    public void lostPasswordShowsServerTextOnFailureAndRecoversUsername() {
        RegistrationActivity r = open(OTHER_PHONE, "9999");  // no such account: the server's text (slip S7)
        tap(r, R.id.button_lost_password);
        clickDialogButton();
        assertEquals("We could not find your account", dialogText());
        // The confirm button is enabled again after the server's refusal.
        assertTrue(r.findViewById(R.id.buttonConfirm).isEnabled());

        String id = account(EMAIL, PHONE);  // "Recover Username" asks for the login email
        r = open(PHONE, id);
        tap(r, R.id.button_lost_password);
        // Button02 of the lost-password dialog is "Recover Username".
        ShadowDialog.getLatestDialog().findViewById(R.id.Button02).performClick();
        settle();
        assertEquals("Your login email and a temporary password were sent to ana@example.com", dialogText());
    }

    // ---- helpers ----

    /** Opens the screen as the splash does: the stored phone, and the user id as extra. */
    private RegistrationActivity open(String phone, String userId) {
        // Stores the phone where the screen reads the device number on start.
        Utils.SaveMyPhone(app, phone);
        // The user id goes under SplashScreen's extra key, as the splash sends it.
        Intent i = new Intent(app, RegistrationActivity.class).putExtra(SplashScreen.USERID, userId);
        return open(RegistrationActivity.class, i);
    }

    /**
     * toServer picks click, which waits for the lookup reply, over tap, which runs only on-device
     * checks.
     */
    private static void enterPhone(Activity a, String phone, String confirm, boolean toServer) {
        type(a, R.id.et_phone, phone);
        type(a, R.id.et_phone2, confirm);
        if (toServer) click(a, R.id.buttonConfirm);
        else tap(a, R.id.buttonConfirm);
    }

    /**
     * Fills the five new-account fields from c[0] to c[4]; a sixth entry, the expected message, is
     * ignored.
     */
    private static void fill(Activity a, String[] c) {
        int[] ids = {R.id.et_fname, R.id.et_lname, R.id.et_email, R.id.et_pw, R.id.et_pw2};
        for (int i = 0; i < ids.length; i++) type(a, ids[i], c[i]);
    }

    private static void fillReset(Dialog d, String temp, String pw, String confirm) {
        ((EditText) d.findViewById(R.id.temp_password)).setText(temp);
        ((EditText) d.findViewById(R.id.new_password)).setText(pw);
        ((EditText) d.findViewById(R.id.confirm_password)).setText(confirm);
        // Button01 submits the reset dialog with the three values just typed.
        d.findViewById(R.id.Button01).performClick();
    }

    private static int vis(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }
}
