/*
 * Tests the SMS verification screen, opened with the extras the registration screen passes: user
 * id, phone and, optionally, a sign-up bonus. Send Code makes the backend text a six-digit code,
 * which the test reads back through backend.lastSmsCode, and reveals the code field and Validate
 * button. Validating the right code stores the device-auth, authenticated and user-id preferences,
 * starts Main and has the backend credit the bonus. freshDevice clears the shared preferences
 * before each test so no earlier sign-in carries over.
 */
package com.talrivex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The SMS code screen: set-up from the registration screen's extras, send and validate (J17-J19). */
public class RegistrationCodeTest extends AppTestBase {
    static final String PHONE = "3055550123";
    /**
     * Appended to the intro message after a blank line, but only when the bonus extras are sent.
     */
    static final String BONUS = "Get $1.00 free after verifying your phone";

    @Before
    public void freshDevice() {
        // commit() writes synchronously, so the clear is complete before the test body reads
        // preferences.
        prefs(app).edit().clear().commit();
    }

    @Test
    public void screenShowsPhoneAndBonusWithCodeEntryHidden() {
        RegistrationCodeActivity c = open("1001", PHONE, true);
        assertEquals("We will send you a verification code by SMS.\n\n" + BONUS, text(c, R.id.tv_regmessage));
        assertEquals("The code goes to 3055550123 by SMS.", text(c, R.id.tv_regmessage2));
        assertEquals("Send Code", text(c, R.id.button_send_code));
        assertEquals(View.GONE, c.findViewById(R.id.et_regcode).getVisibility());
        assertEquals(View.GONE, c.findViewById(R.id.button_validate_code).getVisibility());

        // Same screen without bonus extras: the intro keeps only its first sentence.
        c = open("1001", PHONE, false);
        assertEquals("We will send you a verification code by SMS.", text(c, R.id.tv_regmessage));
    }

    @Test
    public void sendCodeTextsItAndShowsCodeEntry() {
        String id = account("ana@example.com", PHONE);
        RegistrationCodeActivity c = open(id, PHONE, true);
        click(c, R.id.button_send_code);
        // The code the backend recorded for this phone must be six digits; its value doubles as
        // the failure message.
        assertTrue(String.valueOf(backend.lastSmsCode(PHONE)), String.valueOf(backend.lastSmsCode(PHONE)).matches("\\d{6}"));
        assertEquals("Code Sent", dialogText(R.id.TextViewTitle));
        assertEquals("The code was sent.", dialogText());
        assertEquals("Enter the code you received, then tap Validate Code.", text(c, R.id.tv_regmessage));
        assertEquals(View.VISIBLE, c.findViewById(R.id.et_regcode).getVisibility());
        assertEquals(View.VISIBLE, c.findViewById(R.id.button_validate_code).getVisibility());
        assertEquals("Resend Code", text(c, R.id.button_send_code));
        assertTrue(c.findViewById(R.id.button_send_code).isEnabled());

        // the server refuses (no such account): its text, and the code entry stays hidden
        c = open("9999", "3055550999", true);
        click(c, R.id.button_send_code);
        assertEquals("We could not find your account", dialogText());
        assertEquals(View.GONE, c.findViewById(R.id.et_regcode).getVisibility());
        assertNull(backend.lastSmsCode("3055550999"));
    }

    @Test
    public void validateCodeConfirmsDeviceAndOpensMain() {
        String id = account("ana@example.com", PHONE);
        RegistrationCodeActivity c = open(id, PHONE, true);
        click(c, R.id.button_send_code);
        // A plain click is enough here because the empty-field check answers without a request.
        c.findViewById(R.id.button_validate_code).performClick();
        assertEquals("Please enter the code.", dialogText());

        String code = backend.lastSmsCode(PHONE);
        // A code that is always wrong: 000000, or 111111 when the real code is 000000.
        type(c, R.id.et_regcode, code.equals("000000") ? "111111" : "000000");
        click(c, R.id.button_validate_code);
        assertEquals("The code is not correct", dialogText());
        // A wrong code leaves device auth empty and starts nothing.
        assertEquals("", Utils.GetIsDeviceAuth(app));
        assertNull(next(c));

        type(c, R.id.et_regcode, code);
        click(c, R.id.button_validate_code);
        assertStarted(c, Main.class);
        assertTrue(c.isFinishing());
        assertEquals(id, Utils.GetIsDeviceAuth(app));
        assertFalse(id.equals(prefs(app).getString("isconfirmed", "")));
        assertEquals("yes", Utils.GetAuthenticated(app));
        assertEquals(id, Utils.GetUserID(app));
        assertTrue(backend.events().toString(), hasEvent(id, "17"));
        // the sign-up bonus id came with the validation, so the backend credited it
        assertEquals("$1.00,", ServerAPI.CheckBalance(PHONE));
    }

    // ---- helpers ----

    /** Opens the screen with the extras the registration screen sends (its static keys). */
    private RegistrationCodeActivity open(String userId, String phone, boolean bonus) {
        // The extra keys are static fields; USERID is set to a fixed key before it is used, so it
        // is known and the same for every test.
        RegistrationActivity.USERID = "userid";
        Intent i = new Intent(app, RegistrationCodeActivity.class)
                .putExtra(RegistrationActivity.USERID, userId)
                .putExtra(RegistrationActivity.DEVICE_PHONE, phone);
        if (bonus) i.putExtra(RegistrationActivity.BONUSID, "3").putExtra(RegistrationActivity.BONUSAMOUNT, "1.00")
                .putExtra(RegistrationActivity.BONUSDESCRIPTION, BONUS);
        // Built straight from the intent, because the screen reads its extras when it is created.
        return Robolectric.buildActivity(RegistrationCodeActivity.class, i).setup().get();
    }
}
