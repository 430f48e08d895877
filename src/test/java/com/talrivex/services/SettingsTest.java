/*
 * Drives the Settings screen under Robolectric against the in-process backend: the account,
 * stored-card and auto-reload loads on open, saving the account form, contact preference toggles,
 * editing and deleting a stored card, changing and turning off auto reload, section headers and
 * the always-use checkbox. Each test signs in a fresh phone number with signIn, giving an account
 * for Ana Diaz with a phone-based email, and storeCard adds a card through a paid recharge. press
 * is used for refusals checked on the device and submit when a request goes out and its reply must
 * be waited for. Results are read back through user(), autoReload() and the prefs Utils reads.
 */
package com.talrivex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.ToggleButton;

import android.os.Looper;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class SettingsTest extends AppTestBase {

    /**
     * Three years ahead, so the stored card is not expired; in the year spinner ("Year", this
     * year, +1, +2, +3) it lands at position 4.
     */
    private static final String CARD_YEAR = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 3);

    /** Stores a card on the backend through a paid recharge; with a product, auto reload is set on it. */
    private void storeCard(String id, String phone, String reloadProductId, String lowBalanceId) {
        // Approving charges lets the recharge pass, so the backend keeps the card.
        backend.setCardChargesApproved(true);
        // "03" plus CARD_YEAR sets expiry month 3 of that year; empty lowBalanceId and
        // reloadProductId leave auto reload unset.
        String r = ServerAPI.reloadByCreditCard(phone, id, "R5", "true", "", "4111111111111111", "03" + CARD_YEAR,
                "123", "Ana", "Diaz", "1 Main St", "Austin", "TX", "73301", lowBalanceId, "", reloadProductId);
        // The reply is printed as the failure message when it does not start with "OK".
        assertTrue(r, r.startsWith("OK"));
    }

    private static String user(String id) {
        return ServerAPI.UserManager("GetUser", "", "", "", "", "", "", id, "", "", "");
    }

    private static List<String> autoReload(String id, String phone) {
        // Entries 2 and 3 of the split are the low balance id and the reload product; once auto
        // reload is off the reply is empty and splits to [""].
        return Arrays.asList(ServerAPI.autoReloadManager("getdetails", phone, id, "", "", "", "", "").split(","));
    }

    private static void press(Settings s, int id) {
        // No wait: for refusals shown on the device or steps that send nothing.
        s.findViewById(id).performClick();
    }

    /** A click that sends something to the backend: waits for the reply to be shown. */
    private static void submit(Settings s, int id) {
        s.findViewById(id).performClick();
        settle();
    }

    private static void select(Settings s, int spinnerId, int position) {
        ((Spinner) s.findViewById(spinnerId)).setSelection(position);
        // Running the looper for 100 ms lets the spinner's selection listener run and fill or hide
        // the fields it controls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static int selected(Settings s, int spinnerId) {
        return ((Spinner) s.findViewById(spinnerId)).getSelectedItemPosition();
    }

    private static boolean visible(Settings s, int id) {
        return s.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void openingLoadsAccountCardsAndAutoReloadAndOpensAutoReloadSection() {
        String id = signIn("5550001111");
        // The R10 product with low balance id 3 turns auto reload on for the card.
        storeCard(id, "5550001111", "R10", "3");

        // The SETTINGSTYPE extra "autorecharge" picks the section that opens once loading ends.
        Settings s = open(Settings.class,
                new Intent(app, Settings.class).putExtra(RechargeActivity.SETTINGSTYPE, "autorecharge"));

        // account details (J67)
        assertEquals("Ana", text(s, R.id.et_settings_fname));
        assertEquals("Diaz", text(s, R.id.et_settings_lname));
        assertEquals("5550001111@example.com", text(s, R.id.et_settings_email));
        assertEquals("5550001111", text(s, R.id.et_settings_device_phone));
        assertTrue(((CheckBox) s.findViewById(R.id.checkbox_emailcontact)).isChecked());
        assertTrue(((CheckBox) s.findViewById(R.id.checkbox_smscontact)).isChecked());
        assertFalse(((CheckBox) s.findViewById(R.id.checkbox_emailmarketing)).isChecked());
        // stored cards: placeholder + the card
        assertTrue(visible(s, R.id.ll_storedcards_menu));
        // Two items: the placeholder and the one stored card.
        assertEquals(2, ((Spinner) s.findViewById(R.id.settings_spinnerCards)).getAdapter().getCount());
        assertEquals(app.getString(R.string.settings_stored_credit_cards_text), text(s, R.id.tv_credit_cards_message));
        // auto reload (J72): low balance preset to id 3, reload amount preset to R10 (placeholder, R5, R10, ...)
        assertTrue(((ToggleButton) s.findViewById(R.id.settings_autoreload_toggle)).isChecked());
        assertTrue(visible(s, R.id.settings_autoreload_toggle));
        assertTrue(visible(s, R.id.button_autoreload_settings));
        assertEquals(3, selected(s, R.id.settings_ar_lowbalancespinner));
        assertEquals(2, selected(s, R.id.settings_ar_amount_spinner));
        assertEquals(app.getString(R.string.settings_auto_reload_text), text(s, R.id.tv_auto_reload_message));
        // all four loads done (J66): progress hidden, headers enabled, auto reload section opened
        assertFalse(visible(s, R.id.progress));
        assertTrue(s.findViewById(R.id.ll_account_settings_header).isEnabled());
        assertTrue(s.findViewById(R.id.ll_auto_reload_header).isEnabled());
        assertTrue(visible(s, R.id.ll_auto_reload_section));
        // Only the requested section opens; call settings, opened when no extra is given, stay
        // closed.
        assertFalse(visible(s, R.id.ll_call_settings_section));
    }

    @Test
    public void accountWithoutCardsShowsInstructionsAndUnknownAccountShowsLoadErrors() {
        signIn("5550001212");
        // No card was stored, and without the extra the call settings section is the one opened.
        Settings s = open(Settings.class);
        assertEquals(app.getString(R.string.settings_stored_credit_cards_instruct), text(s, R.id.tv_credit_cards_message));
        assertFalse(visible(s, R.id.ll_storedcards_menu));
        assertEquals(app.getString(R.string.settings_auto_reload_instruct), text(s, R.id.tv_auto_reload_message));
        assertFalse(visible(s, R.id.settings_autoreload_toggle));
        assertFalse(visible(s, R.id.button_autoreload_settings));
        // without the auto reload amounts the loads still count as complete
        assertFalse(visible(s, R.id.progress));
        assertTrue(s.findViewById(R.id.ll_stored_credit_cards_header).isEnabled());
        assertTrue(s.findViewById(R.id.ll_contact_prefs_header).isEnabled());
        assertTrue(visible(s, R.id.ll_call_settings_section));

        // An id and phone with no account on the backend, so every load fails.
        Utils.SaveUserID(app, "999999");
        Utils.SaveMyPhone(app, "5559990000");
        Settings unknown = open(Settings.class);
        // The alert's body is in TextView01 of the latest dialog.
        assertEquals(app.getString(R.string.unabletogetacctsettings), dialogText(R.id.TextView01));
        assertEquals("", text(unknown, R.id.et_settings_fname));
        // The failed load leaves the form empty and puts the card error text in place of the list.
        assertEquals(app.getString(R.string.settings_stored_credit_cards_error), text(unknown, R.id.tv_credit_cards_message));
    }

    @Test
    public void accountReplyWithEmptyLastFieldFillsTheFormAndShorterReplyIsALoadError() {
        signIn("5550001313");
        // Seven fields with an empty last one: the form is filled, and the empty marketing flag
        // leaves that box unchecked.
        serverReplies("UserManager", "Ana,Diaz,ana@example.com,1,0,5550001313,");
        Settings s = open(Settings.class);
        assertEquals("5550001313", text(s, R.id.et_settings_device_phone));
        assertTrue(((CheckBox) s.findViewById(R.id.checkbox_emailcontact)).isChecked());
        assertFalse(((CheckBox) s.findViewById(R.id.checkbox_emailmarketing)).isChecked());

        // Six fields, with no trailing comma, are refused as a load error.
        serverReplies("UserManager", "Ana,Diaz,ana@example.com,1,0,5550001313");
        Settings shorter = open(Settings.class);
        assertEquals(app.getString(R.string.unabletogetacctsettings), dialogText(R.id.TextView01));
        assertEquals("", text(shorter, R.id.et_settings_fname));
    }

    @Test
    public void savingTheAccountUpdatesBackendAndPrefs() {
        String id = signIn("5550002222");
        Settings s = open(Settings.class);
        // Opens the account section so its fields can be typed in.
        press(s, R.id.ll_account_settings_header);
        type(s, R.id.et_settings_fname, "Bea");
        type(s, R.id.et_settings_lname, "Ruiz");
        type(s, R.id.et_settings_email, "bea@example.com");
        type(s, R.id.et_settings_device_phone, "5550003333");
        type(s, R.id.et_settings_pw, "newpass99");
        type(s, R.id.et_settings_pw2, "newpass99");
        submit(s, R.id.button_account_settings);

        assertEquals(app.getString(R.string.titlesuccess), dialogText(R.id.TextViewTitle));
        assertEquals("Your account was updated. Your phone number is 5550003333", dialogText(R.id.TextView01));
        // The backend record shows the new values, both contact flags still 1 and marketing 0.
        assertEquals("Bea,Ruiz,bea@example.com,1,1,5550003333,0", user(id));
        // The new password logs in with the new email.
        assertFalse(ServerAPI.userLogin(id, "bea@example.com", "newpass99").startsWith("ERROR"));
        assertEquals("Bea", Utils.GetFirstName(app));
        assertEquals("Ruiz", Utils.GetLastName(app));
        assertEquals("bea@example.com", Utils.GetMyEmail(app));
        assertEquals("newpass99", Utils.GetPassword(app));
        assertEquals("5550003333", Utils.LoadMyPhone(app));
        // After a save both password fields are cleared.
        assertEquals("", text(s, R.id.et_settings_pw));
        assertEquals("", text(s, R.id.et_settings_pw2));

        // an empty password field keeps the stored password
        type(s, R.id.et_settings_fname, "Cleo");
        submit(s, R.id.button_account_settings);
        assertTrue(user(id).startsWith("Cleo,Ruiz,"));
        assertEquals("Cleo", Utils.GetFirstName(app));
        assertEquals("newpass99", Utils.GetPassword(app));
        assertFalse(ServerAPI.userLogin(id, "bea@example.com", "newpass99").startsWith("ERROR"));
    }

    @Test
    public void savingTheAccountRefusesBadInputAndReportsServerRefusal() {
        String id = signIn("5550004444");
        ServerAPI.CreateAccount("taken@example.com", "Cy", "Lo", "secret123", "5550005555");
        Settings s = open(Settings.class);
        press(s, R.id.ll_account_settings_header);

        // A name of only a space is refused like an empty one.
        type(s, R.id.et_settings_fname, " ");
        press(s, R.id.button_account_settings);
        assertEquals(app.getString(R.string.enterfirstname), dialogText(R.id.TextView01));

        type(s, R.id.et_settings_fname, "Bea");
        type(s, R.id.et_settings_lname, "");
        press(s, R.id.button_account_settings);
        assertEquals(app.getString(R.string.enterlastname), dialogText(R.id.TextView01));

        type(s, R.id.et_settings_lname, "Ruiz");
        type(s, R.id.et_settings_email, "not-an-email");
        press(s, R.id.button_account_settings);
        assertEquals(app.getString(R.string.enteremail), dialogText(R.id.TextView01));

        type(s, R.id.et_settings_email, "bea@example.com");
        // A phone with a dash and fewer than ten digits is refused.
        type(s, R.id.et_settings_device_phone, "555-1234");
        press(s, R.id.button_account_settings);
        assertEquals(app.getString(R.string.invalidphone), dialogText(R.id.TextView01));

        type(s, R.id.et_settings_device_phone, "5550004444");
        type(s, R.id.et_settings_pw, "short");
        type(s, R.id.et_settings_pw2, "short");
        press(s, R.id.button_account_settings);
        assertEquals(app.getString(R.string.invalidpw), dialogText(R.id.TextView01));
        // A refused password clears both password fields.
        assertEquals("", text(s, R.id.et_settings_pw));
        assertEquals("", text(s, R.id.et_settings_pw2));

        // The confirmation field is still empty from the clearing above, so the confirmation check
        // fires.
        type(s, R.id.et_settings_pw, "longenough1");
        press(s, R.id.button_account_settings);
        assertEquals(app.getString(R.string.passwordconfirmempty), dialogText(R.id.TextView01));

        type(s, R.id.et_settings_pw, "");
        type(s, R.id.et_settings_pw2, "longenough1");
        press(s, R.id.button_account_settings);
        assertEquals(app.getString(R.string.passwordempty), dialogText(R.id.TextView01));

        // The confirmation is still "longenough1" from above, so the two differ and both fields
        // are cleared.
        type(s, R.id.et_settings_pw, "longenough2");
        press(s, R.id.button_account_settings);
        assertEquals(app.getString(R.string.passwordmatch), dialogText(R.id.TextView01));
        assertEquals("", text(s, R.id.et_settings_pw));
        assertEquals("", text(s, R.id.et_settings_pw2));
        // nothing was sent
        assertEquals("Ana,Diaz,5550004444@example.com,1,1,5550004444,0", user(id));

        // the backend refuses an email of another account: shown cleaned, prefs untouched
        type(s, R.id.et_settings_email, "taken@example.com");
        // submit, as this one reaches the backend and the refusal comes back in its reply.
        submit(s, R.id.button_account_settings);
        assertEquals(app.getString(R.string.titlealert), dialogText(R.id.TextViewTitle));
        assertEquals("This email address belongs to another account", dialogText(R.id.TextView01));
        assertEquals("Ana", Utils.GetFirstName(app));
        assertEquals("5550004444@example.com", Utils.GetMyEmail(app));
        assertEquals("Ana,Diaz,5550004444@example.com,1,1,5550004444,0", user(id));
    }

    @Test
    public void contactPreferenceTogglesAreSavedOnTheBackend() {
        String id = signIn("5550006666");
        Settings s = open(Settings.class);
        press(s, R.id.ll_contact_prefs_header);

        // Each checkbox click saves at once; email contact goes from 1 to 0 in the record.
        submit(s, R.id.checkbox_emailcontact);
        assertEquals("Your contact preferences were saved", dialogText(R.id.TextView01));
        assertEquals("Ana,Diaz,5550006666@example.com,0,1,5550006666,0", user(id));
        submit(s, R.id.checkbox_smscontact);
        // SMS goes from 1 to 0 and marketing from 0 to 1, with email contact still 0.
        submit(s, R.id.checkbox_emailmarketing);
        assertEquals("Ana,Diaz,5550006666@example.com,0,0,5550006666,1", user(id));
        // The progress view is hidden again after the three saves.
        assertFalse(visible(s, R.id.progress));
    }

    @Test
    public void storedCardIsPickedUpdatedAndDeleted() {
        String id = signIn("5550007777");
        // Empty reload values store the card without auto reload.
        storeCard(id, "5550007777", "", "");
        Settings s = open(Settings.class);
        press(s, R.id.ll_stored_credit_cards_header);

        // Position 0 is the placeholder, so 1 is the card; picking it shows and fills the card
        // fields.
        select(s, R.id.settings_spinnerCards, 1);
        assertTrue(visible(s, R.id.ll_storedcard_fields));
        assertEquals("Ana", text(s, R.id.et_cc_fname));
        assertEquals("1 Main St", text(s, R.id.et_cc_address));
        assertEquals("Austin", text(s, R.id.et_cc_city));
        assertEquals("73301", text(s, R.id.et_cc_zip));
        // The state spinner sits at the index of "TX" in the state id array.
        assertEquals(Arrays.asList(app.getResources().getStringArray(R.array.states_id_array)).indexOf("TX"),
                selected(s, R.id.spinnerState));
        // Expiry month 3 from storeCard lands at position 3.
        assertEquals(3, selected(s, R.id.spinnerExpMonth));
        assertEquals(4, selected(s, R.id.spinnerExpYear)); // Year, this year, +1, +2, +3

        // the year placeholder is refused
        type(s, R.id.et_cc_city, "Dallas");
        select(s, R.id.spinnerExpYear, 0);
        // press, as the placeholder year is refused on the device; the backend still has Austin.
        press(s, R.id.button_cc_settings);
        assertEquals(app.getString(R.string.recharge_expyear_alert), dialogText(R.id.TextView01));
        assertEquals("Austin", backend.cards(id).get(0).get("City"));

        // Position 5 is one year past the stored one, hence CARD_YEAR + 1 below.
        select(s, R.id.spinnerExpYear, 5);
        submit(s, R.id.button_cc_settings);
        assertEquals(app.getString(R.string.creditcardupdate), dialogText(R.id.TextView01));
        Map<String, String> card = backend.cards(id).get(0);
        assertEquals("Dallas", card.get("City"));
        assertEquals("3", card.get("CCMonth"));
        assertEquals(String.valueOf(Integer.parseInt(CARD_YEAR) + 1), card.get("CCYearLong"));
        // the list was reloaded: back on the placeholder, fields hidden and cleared
        assertFalse(visible(s, R.id.ll_storedcard_fields));
        assertEquals("", text(s, R.id.et_cc_city));

        select(s, R.id.settings_spinnerCards, 1);
        assertEquals("Dallas", text(s, R.id.et_cc_city));
        // Ticking delete only warns; the save button then does the deleting.
        press(s, R.id.checkbox_cc_delete);
        assertEquals(app.getString(R.string.settings_cc_disable), dialogText(R.id.TextView01));
        submit(s, R.id.button_cc_settings);
        assertEquals(app.getString(R.string.creditcarddeleted), dialogText(R.id.TextView01));
        assertTrue(backend.cards(id).isEmpty());
        assertFalse(((CheckBox) s.findViewById(R.id.checkbox_cc_delete)).isChecked());
        // With no cards left the card menu is hidden and the instruction text returns.
        assertFalse(visible(s, R.id.ll_storedcards_menu));
        assertEquals(app.getString(R.string.settings_stored_credit_cards_instruct), text(s, R.id.tv_credit_cards_message));
    }

    @Test
    public void autoReloadIsChangedToUnlimitedAndDisabled() {
        String id = signIn("5550008888");
        storeCard(id, "5550008888", "R10", "3");
        Settings s = open(Settings.class);
        press(s, R.id.ll_auto_reload_header);

        // field checks
        select(s, R.id.settings_ar_lowbalancespinner, 0);
        press(s, R.id.button_autoreload_settings);
        assertEquals(app.getString(R.string.recharge_low_bal_error), dialogText(R.id.TextView01));
        // Position 5 stands for low balance id 5, as sent below; amount placeholder 0 is refused
        // next.
        select(s, R.id.settings_ar_lowbalancespinner, 5);
        select(s, R.id.settings_ar_amount_spinner, 0);
        press(s, R.id.button_autoreload_settings);
        assertEquals(app.getString(R.string.recharge_amount_error), dialogText(R.id.TextView01));
        // Neither refusal reached the backend: the values are still the ones storeCard set.
        assertEquals(Arrays.asList("3", "R10"), autoReload(id, "5550008888").subList(2, 4));

        // placeholder, R5, R10, R20, U7, U30
        select(s, R.id.settings_ar_amount_spinner, 3);
        submit(s, R.id.button_autoreload_settings);
        assertEquals("Auto reload is on: $20.00 when your balance is $5.00 or less", dialogText(R.id.TextView01));
        assertEquals(Arrays.asList("5", "R20"), autoReload(id, "5550008888").subList(2, 4));

        // unlimited: no low balance row, "0" sent
        select(s, R.id.settings_ar_amount_spinner, 4);
        assertFalse(visible(s, R.id.ll_settings_ar_lowbal));
        submit(s, R.id.button_autoreload_settings);
        assertEquals(Arrays.asList("0", "U7"), autoReload(id, "5550008888").subList(2, 4));

        // switching off only warns; saving disables
        press(s, R.id.settings_autoreload_toggle);
        assertEquals(app.getString(R.string.settings_auto_reload_disable), dialogText(R.id.TextView01));
        assertEquals("U7", autoReload(id, "5550008888").get(3));
        submit(s, R.id.button_autoreload_settings);
        assertEquals("Auto reload is off", dialogText(R.id.TextView01));
        // Turning it off empties the reply, and the screen goes back to its instruction text with
        // the toggle and button hidden.
        assertEquals(Arrays.asList(""), autoReload(id, "5550008888"));
        assertEquals(app.getString(R.string.settings_auto_reload_instruct), text(s, R.id.tv_auto_reload_message));
        assertFalse(visible(s, R.id.settings_autoreload_toggle));
        assertFalse(visible(s, R.id.button_autoreload_settings));
        assertFalse(visible(s, R.id.progress));
    }

    @Test
    public void sectionHeadersExpandAndCollapseTheirSections() {
        signIn("5550009999");
        Settings s = open(Settings.class);
        // Each header paired with the section it opens and closes.
        int[][] pairs = {
                {R.id.ll_call_settings_header, R.id.ll_call_settings_section},
                {R.id.ll_account_settings_header, R.id.ll_account_section},
                {R.id.ll_contact_prefs_header, R.id.ll_contact_prefs_section},
                {R.id.ll_stored_credit_cards_header, R.id.ll_credit_cards_section},
                {R.id.ll_auto_reload_header, R.id.ll_auto_reload_section}};
        // Pressing a header twice must flip its section and then restore it, whatever it showed at
        // the start.
        for (int[] p : pairs) {
            boolean before = visible(s, p[1]);
            press(s, p[0]);
            assertEquals(!before, visible(s, p[1]));
            press(s, p[0]);
            assertEquals(before, visible(s, p[1]));
        }
    }

    @Test
    public void alwaysUseToggleIsStoredInPrefs() {
        signIn("5550001313");
        // Set before opening, so the checkbox starts checked.
        Utils.changeAlwaysUseTo(app, true);
        Settings s = open(Settings.class);
        CheckBox always = (CheckBox) s.findViewById(R.id.viaTocatel);
        assertTrue(always.isChecked());
        // Each click writes the pref at once, with no save button.
        always.performClick();
        assertFalse(Utils.alwaysUse(app));
        always.performClick();
        assertTrue(Utils.alwaysUse(app));
    }
}
