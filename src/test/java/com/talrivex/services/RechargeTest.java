/*
 * Drives the recharge screen under Robolectric against the test backend. Each test signs in its
 * own phone number, opens RechargeActivity, fills the billing and card form through the pick and
 * type helpers, and taps pay. It then checks the screen, the latest dialog, and the backend's
 * balance, stored cards, auto-reload details and event counts. Purchases that must exist before
 * the screen opens go straight through ServerAPI in buyOnBackend, with the same card details
 * fillNewCard types, so stored-card rows match the form. The declined-card test leaves charge
 * approval unset, and every test that expects a successful charge calls
 * backend.setCardChargesApproved(true) before paying.
 */
package com.talrivex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.talrivex.services.service.constants.CarrierConstants;
import com.talrivex.services.service.constants.VariableConstants;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/** Recharge screen (J54-J65). */
public class RechargeTest extends AppTestBase {

    // amounts spinner rows, as the backend's catalogue lists them after the prompt
    private static final int R5 = 1, R10 = 2, U7 = 4;
    /**
     * Three years past the current year. Row 1 of the expiry-year spinner is the current year, so
     * this value is row 4, the row fillNewCard picks. buyOnBackend sends "03" plus this value, so
     * a card typed on screen and one bought on the backend carry the same expiry.
     */
    private static final String EXPIRY_YEAR = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 3);

    /**
     * setSelection only queues the spinner's item-selected callback on the main looper. Idling the
     * looper runs it, so effects such as the form fill, the policy dialog or the reload-list
     * change are visible to the next assertion.
     */
    private static void pick(Activity screen, int spinnerId, int position) {
        ((Spinner) screen.findViewById(spinnerId)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Position of value in a string-array resource, or -1 if it is absent. The state spinner's
     * selected position is compared against this, so it is expected to list states_id_array in the
     * same order.
     */
    private static int indexOf(Activity screen, int arrayId, String value) {
        return Arrays.asList(screen.getResources().getStringArray(arrayId)).indexOf(value);
    }

    /**
     * Asks the spinner's adapter to build the row view at position and reads TextView textId from
     * it, so labels are checked as drawn. The amount and year spinners use tv_itemname; the card
     * spinner uses tv_cardnum and tv_cardexp.
     */
    private static String rowLabel(Activity screen, int spinnerId, int position, int textId) {
        Spinner spinner = screen.findViewById(spinnerId);
        return text(spinner.getAdapter().getView(position, null, spinner), textId);
    }

    /**
     * Most recently shown dialog. Read or click it before any later step opens another one.
     */
    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Follows the click with settle(), where tapPay only idles the main looper. Use it when the
     * tap passes the field checks and a charge is sent.
     */
    private static void pay(Activity screen) {
        screen.findViewById(R.id.ll_rechargebutton).performClick();
        settle();
    }

    /** A tap the field checks answer at once, with no request. */
    private static void tapPay(Activity screen) {
        screen.findViewById(R.id.ll_rechargebutton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A complete billing and new-card entry (Visa ending 1111, March of EXPIRY_YEAR, Florida). */
    private static void fillNewCard(Activity screen) {
        // Fills the fields in the same order payRefusesIncompleteFormInOrder expects them and
        // leaves the amount for the caller. Year row 4 lands on EXPIRY_YEAR.
        type(screen, R.id.et_fname, "Ana");
        type(screen, R.id.et_lname, "Diaz");
        type(screen, R.id.et_address, "1 Main St");
        type(screen, R.id.et_city, "Miami");
        pick(screen, R.id.spinnerState, indexOf(screen, R.array.states_id_array, "FL"));
        type(screen, R.id.et_zip, "33101");
        type(screen, R.id.et_creditcard, "4111111111111111");
        type(screen, R.id.et_cvv, "123");
        pick(screen, R.id.spinnerExpMonth, 3);
        pick(screen, R.id.spinnerExpYear, 4);
    }

    /** A purchase made earlier with a new card (setup through ServerAPI). */
    private String buyOnBackend(String phone, String userId, String product, String storeCard, String lowBalanceId,
            String reloadAmount, String reloadProductId) {
        // The arguments line up with what fillNewCard types: card 4111111111111111, expiry "03"
        // plus EXPIRY_YEAR, CVV 123 and the Miami billing address. storeCard "true" leaves a
        // stored card. The last three arguments, left empty by most callers, set an auto reload
        // (trigger, amount, product). Callers expect a reply starting with "OK".
        return ServerAPI.reloadByCreditCard(phone, userId, product, storeCard, "", "4111111111111111", "03" + EXPIRY_YEAR,
                "123", "Ana", "Diaz", "1 Main St", "Miami", "FL", "33101", lowBalanceId, reloadAmount, reloadProductId);
    }

    private String autoReloadDetails(String phone, String userId) {
        // Only the action and the ids are filled in. The tests read an empty reply as no auto
        // reload and a comma-separated reply otherwise.
        return ServerAPI.autoReloadManager("getdetails", phone, userId, "", "", "", "", "");
    }

    @Test
    public void screenLoadsProductsAndCardForm() {
        signIn("3055550301");
        RechargeActivity screen = open(RechargeActivity.class);

        Spinner amounts = screen.findViewById(R.id.spinnerAmounts);
        // A prompt row plus five products, so the named rows R5, R10 and U7 sit at positions 1, 2
        // and 4.
        assertEquals(6, amounts.getAdapter().getCount());
        assertEquals("Select Amount", rowLabel(screen, R.id.spinnerAmounts, 0, R.id.tv_itemname));
        assertEquals("$10.00", rowLabel(screen, R.id.spinnerAmounts, R10, R.id.tv_itemname));
        assertEquals("Unlimited 7 days - $5.99", rowLabel(screen, R.id.spinnerAmounts, U7, R.id.tv_itemname));
        // before an amount is chosen the reload list offers every product
        assertEquals(6, ((Spinner) screen.findViewById(R.id.reloadAmountSpinner)).getAdapter().getCount());

        SpinnerAdapter years = ((Spinner) screen.findViewById(R.id.spinnerExpYear)).getAdapter();
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        // A prompt row plus 18 years: row 1 is this year and row 18 is this year plus 17.
        assertEquals(19, years.getCount());
        assertEquals(String.valueOf(thisYear), rowLabel(screen, R.id.spinnerExpYear, 1, R.id.tv_itemname));
        assertEquals(String.valueOf(thisYear + 17), rowLabel(screen, R.id.spinnerExpYear, 18, R.id.tv_itemname));

        // three loads reported: progress hidden; no auto reload and no stored card yet
        assertEquals(View.GONE, screen.findViewById(R.id.progress).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_autorecharge).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_storedcards).getVisibility());
        // Nothing has been bought on this number yet, so the balance shows zero.
        assertEquals("$0.00", text(screen, R.id.tv_balance));

        // Twenty digits are typed but only the first sixteen are kept, so the card field holds at
        // most 16 characters.
        type(screen, R.id.et_creditcard, "41111111111111112222");
        assertEquals("4111111111111111", text(screen, R.id.et_creditcard));

        // auto-recharge details with fewer than six fields: no notice, the setup stays offered
        serverReplies("autoReloadManager", "501,$5.00,2");
        // A second visit is needed because the canned reply only answers calls made after
        // serverReplies. The first screen already read the real, empty details.
        RechargeActivity again = open(RechargeActivity.class);
        assertTrue(shown("Auto Recharge Active").isEmpty());
        assertEquals(View.VISIBLE, again.findViewById(R.id.rl_autorecharge).getVisibility());
    }

    @Test
    public void pricesThatCannotLoadCloseTheScreen() {
        signIn("3055550302");
        CarrierConstants.SERVER_URL = "http://127.0.0.1:1/"; // nothing listens there
        RechargeActivity screen = open(RechargeActivity.class);
        // The load failure appears as a dialog, and its OK button (Button01) finishes the screen
        // rather than leaving an empty price list.
        Dialog alert = dialog();
        assertTrue(alert.isShowing());
        assertEquals("The prices could not be loaded.", dialogText(R.id.TextView01));
        alert.findViewById(R.id.Button01).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void payRefusesIncompleteFormInOrder() {
        String phone = "3055550303";
        String userId = signIn(phone);
        RechargeActivity screen = open(RechargeActivity.class);

        // Messages in the order the screen checks its fields. alerts[i] is what a tap shows while
        // only fields 0 to i-1 are filled, so reordering either array breaks the pairing.
        String[] alerts = {"Please enter the first name.", "Please enter the last name.",
                "Please enter the billing address.", "Please enter the city.", "Please choose the state.",
                "Please enter the zip code.", "Please enter a valid card number.", "Please enter the CVV.",
                "Please choose the expiry month.", "Please choose the expiry year.", "Please choose an amount."};
        // fixes[i] fills exactly the field alerts[i] complains about, using fillNewCard's values;
        // the last fix picks R10.
        Runnable[] fixes = {() -> type(screen, R.id.et_fname, "Ana"), () -> type(screen, R.id.et_lname, "Diaz"),
                () -> type(screen, R.id.et_address, "1 Main St"), () -> type(screen, R.id.et_city, "Miami"),
                () -> pick(screen, R.id.spinnerState, indexOf(screen, R.array.states_id_array, "FL")),
                () -> type(screen, R.id.et_zip, "33101"), () -> type(screen, R.id.et_creditcard, "4111111111111111"),
                () -> type(screen, R.id.et_cvv, "123"), () -> pick(screen, R.id.spinnerExpMonth, 3),
                () -> pick(screen, R.id.spinnerExpYear, 4), () -> pick(screen, R.id.spinnerAmounts, R10)};
        // Each round taps pay, expects only the first missing field to be reported, then fills it.
        // After the eleventh fix the form is complete, but no tap is made with it.
        for (int i = 0; i < alerts.length; i++) {
            tapPay(screen);
            assertEquals(alerts[i], dialogText(R.id.TextView01));
            fixes[i].run();
        }
        // a recharge amount shows the low-balance row and reloads only recharge products
        assertEquals(View.VISIBLE, screen.findViewById(R.id.autoreloadlowbalance_layout).getVisibility());
        // Choosing R10 narrows the reload list from 6 rows to 4: the prompt plus the recharge
        // products.
        assertEquals(4, ((Spinner) screen.findViewById(R.id.reloadAmountSpinner)).getAdapter().getCount());

        // auto reload needs both the trigger and the amount
        pick(screen, R.id.lowbalanceSpinner, 2);
        tapPay(screen);
        assertEquals("Please choose a reload amount.", dialogText(R.id.TextView01));
        // The opposite half-filled case: trigger back on its prompt row, reload amount set.
        pick(screen, R.id.lowbalanceSpinner, 0);
        pick(screen, R.id.reloadAmountSpinner, 1);
        tapPay(screen);
        assertEquals("Please choose a low balance amount.", dialogText(R.id.TextView01));

        // No tap got past the field checks, so the billing history holds no transaction.
        assertFalse(ServerAPI.BillingHistory(phone, userId).contains("<transaction>"));
    }

    @Test
    public void declinedCardShowsErrorAndChargesNothing() {
        String phone = "3055550304";
        String userId = signIn(phone);
        RechargeActivity screen = open(RechargeActivity.class);
        fillNewCard(screen);
        pick(screen, R.id.spinnerAmounts, R10);
        // Charge approval is never turned on in this test, so the backend declines the card.
        pay(screen);

        assertEquals("Alert", dialogText(R.id.TextViewTitle));
        assertEquals("The card was declined. Please check the card details or use another card",
                dialogText(R.id.TextView01));
        // After the decline the button is enabled and progress hidden again, so the user can
        // retry.
        assertTrue(screen.findViewById(R.id.ll_rechargebutton).isEnabled());
        assertEquals(View.GONE, screen.findViewById(R.id.progress).getVisibility());
        // CheckBalance replies with a trailing comma. $0.00, an empty card list and no event of
        // kind "2" show the decline left nothing behind.
        assertEquals("$0.00,", ServerAPI.CheckBalance(phone));
        assertTrue(backend.cards(userId).isEmpty());
        assertEquals(0, countEvents(userId, "2"));
    }

    @Test
    public void approvedRechargeCreditsBalanceAndStoresCardWhenAsked() {
        String phone = "3055550305";
        String userId = signIn(phone);
        backend.setCardChargesApproved(true);
        RechargeActivity screen = open(RechargeActivity.class);
        fillNewCard(screen);
        // Ticking the box asks for the card to be kept. The stored row then holds the last four
        // digits, month 3 and EXPIRY_YEAR from fillNewCard.
        screen.findViewById(R.id.storecc_checkbox).performClick();
        pick(screen, R.id.spinnerAmounts, R10);
        pay(screen);

        assertEquals("Recharge Successful", dialogText(R.id.TextViewTitle));
        assertEquals("Your recharge was successful.", dialogText(R.id.TextView01));
        assertEquals("$10.00", text(screen, R.id.tv_balance));
        assertEquals("$10.00,", ServerAPI.CheckBalance(phone));
        List<Map<String, String>> cards = backend.cards(userId);
        assertEquals(1, cards.size());
        assertEquals("1111", cards.get(0).get("CCRight"));
        assertEquals("3", cards.get(0).get("CCMonth"));
        assertEquals(EXPIRY_YEAR, cards.get(0).get("CCYearLong"));
        assertEquals("FL", cards.get(0).get("State"));
        assertEquals("", autoReloadDetails(phone, userId)); // no auto reload was chosen
        assertEquals(1, countEvents(userId, "2"));

        // OK on the success dialog moves on to Main.
        dialog().findViewById(R.id.Button01).performClick();
        assertStarted(screen, Main.class);
    }

    @Test
    public void unlimitedPlanNeedsPolicyConsentAndStartsPlan() {
        String phone = "3055550306";
        String userId = signIn(phone);
        backend.setCardChargesApproved(true);
        VariableConstants.REASONABLEUSEPOLICYTEXT = "Calls to premium numbers are excluded.";
        RechargeActivity.storeCard = false; // a static the app keeps across visits (see report)
        RechargeActivity screen = open(RechargeActivity.class);
        fillNewCard(screen);
        Spinner amounts = screen.findViewById(R.id.spinnerAmounts);

        // Cancel drops the choice
        pick(screen, R.id.spinnerAmounts, U7);
        // Selecting the unlimited row opens the policy dialog at once: a fixed sentence followed
        // by REASONABLEUSEPOLICYTEXT, with Button02 hidden.
        assertEquals("Reasonable Use Policy", dialogText(R.id.TextViewTitle));
        assertEquals("Unlimited plans are for personal use only. Calls to premium numbers are excluded.",
                dialogText(R.id.TextView01));
        assertEquals(View.GONE, dialog().findViewById(R.id.Button02).getVisibility());
        // Button03 cancels. settle() lets the screen put the amounts spinner back on prompt row 0.
        dialog().findViewById(R.id.Button03).performClick();
        settle();
        assertEquals(0, amounts.getSelectedItemPosition());
        tapPay(screen);
        assertEquals("Please choose an amount.", dialogText(R.id.TextView01));

        // I agree keeps it: no low-balance trigger, the plan itself is the only reload choice
        pick(screen, R.id.spinnerAmounts, U7);
        // Button01 agrees; the dialog closes and the U7 selection stays.
        dialog().findViewById(R.id.Button01).performClick();
        settle();
        assertFalse(dialog().isShowing());
        assertEquals(View.GONE, screen.findViewById(R.id.autoreloadlowbalance_layout).getVisibility());
        Spinner reload = screen.findViewById(R.id.reloadAmountSpinner);
        // The prompt plus the chosen plan, listed by name without its price.
        assertEquals(2, reload.getAdapter().getCount());
        assertEquals("Unlimited 7 days", rowLabel(screen, R.id.reloadAmountSpinner, 1, R.id.tv_itemname));

        pay(screen);
        assertEquals("Recharge Successful", dialogText(R.id.TextViewTitle));
        // For an unlimited plan, both the balance reply and tv_unlimited name the plan.
        assertTrue(ServerAPI.CheckBalance(phone).contains("Unlimited 7 days"));
        assertTrue(text(screen, R.id.tv_unlimited).contains("Unlimited 7 days"));
        assertTrue(backend.cards(userId).isEmpty()); // save-card left off, no auto reload
        assertEquals("", autoReloadDetails(phone, userId));
    }

    @Test
    public void storedCardFillsFormAndPaysWithAutoReload() {
        String phone = "3055550307";
        String userId = signIn(phone);
        backend.setCardChargesApproved(true);
        // The earlier $10 purchase with storeCard "true" leaves one stored card, which becomes the
        // card spinner's second row.
        assertTrue(buyOnBackend(phone, userId, "R10", "true", "", "", "").startsWith("OK"));
        RechargeActivity screen = open(RechargeActivity.class);

        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_storedcards).getVisibility());
        Spinner cards = screen.findViewById(R.id.spinnerCards);
        assertEquals(2, cards.getAdapter().getCount());
        assertEquals("Select a stored card", rowLabel(screen, R.id.spinnerCards, 0, R.id.tv_cardnum));
        assertEquals("XXXXXXXX-1111", rowLabel(screen, R.id.spinnerCards, 1, R.id.tv_cardnum));
        // Expiry shown as month/year with no leading zero, for example 3/ followed by EXPIRY_YEAR.
        assertEquals("3/" + EXPIRY_YEAR, rowLabel(screen, R.id.spinnerCards, 1, R.id.tv_cardexp));

        // Picking the stored card copies its billing data into the form, masks and disables the
        // card number, and hides the save-card option.
        pick(screen, R.id.spinnerCards, 1);
        assertEquals("Ana", text(screen, R.id.et_fname));
        assertEquals("Miami", text(screen, R.id.et_city));
        assertEquals("33101", text(screen, R.id.et_zip));
        assertEquals("XXXXXXXXXX1111", text(screen, R.id.et_creditcard));
        assertFalse(screen.findViewById(R.id.et_creditcard).isEnabled());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_storecc).getVisibility());
        assertEquals(indexOf(screen, R.array.states_id_array, "FL"),
                ((Spinner) screen.findViewById(R.id.spinnerState)).getSelectedItemPosition());
        // Month row 3 and year row 4 are the same rows fillNewCard would pick for this card.
        assertEquals(3, ((Spinner) screen.findViewById(R.id.spinnerExpMonth)).getSelectedItemPosition());
        assertEquals(4, ((Spinner) screen.findViewById(R.id.spinnerExpYear)).getSelectedItemPosition());

        // pay $5 with the stored card and ask for $10 whenever the balance falls to $3
        type(screen, R.id.et_cvv, "123");
        pick(screen, R.id.spinnerAmounts, R5);
        // Reload row 2 is $10 and trigger row 3 is the $3 threshold.
        pick(screen, R.id.reloadAmountSpinner, 2);
        pick(screen, R.id.lowbalanceSpinner, 3);
        pay(screen);
        assertEquals("Recharge Successful", dialogText(R.id.TextViewTitle));
        // $10 from the earlier backend purchase plus the $5 just paid.
        assertEquals("$15.00,", ServerAPI.CheckBalance(phone));
        List<Map<String, String>> stored = backend.cards(userId);
        assertEquals(1, stored.size());
        // The auto reload is tied to the card already stored; no second card row is added.
        assertEquals("1", stored.get(0).get("IsAutoReload"));
        // The details reply ends with the chosen reload amount, trigger 3 and product R10.
        assertTrue(autoReloadDetails(phone, userId).endsWith(",$10.00,3,R10,$10.00,recharge"));

        // the placeholder brings manual entry back
        pick(screen, R.id.spinnerCards, 0);
        // Row 0 clears the copied fields and brings back manual card entry and the save-card
        // option.
        assertEquals("", text(screen, R.id.et_fname));
        assertEquals("", text(screen, R.id.et_creditcard));
        assertTrue(screen.findViewById(R.id.et_creditcard).isEnabled());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_storecc).getVisibility());
    }

    @Test
    public void aNewVisitForgetsTheCardChoicesOfTheLastOne() {
        String phone = "3055550310";
        String userId = signIn(phone);
        backend.setCardChargesApproved(true);
        // save-card ticked on one visit, left unticked on the next: the new card is not stored
        open(RechargeActivity.class).findViewById(R.id.storecc_checkbox).performClick();
        // A fresh screen: its save-card box starts unticked, even though the previous visit ticked
        // it.
        RechargeActivity screen = open(RechargeActivity.class);
        fillNewCard(screen);
        pick(screen, R.id.spinnerAmounts, R5);
        pay(screen);
        assertEquals("Recharge Successful", dialogText(R.id.TextViewTitle));
        // The card typed on this visit was not kept.
        assertTrue(backend.cards(userId).isEmpty());

        // a stored card picked on one visit and deleted before the next: a new card typed then pays
        assertTrue(buyOnBackend(phone, userId, "R5", "true", "", "", "").startsWith("OK"));
        // The stored card is picked on a screen that is then abandoned; the card is deleted before
        // the next visit.
        pick(open(RechargeActivity.class), R.id.spinnerCards, 1);
        // The only stored card, left by the buyOnBackend call just above.
        String cardId = backend.cards(userId).get(0).get("CCStoreID");
        ServerAPI.creditcardManager("delete", phone, userId, cardId, "", "", "", "", "", "", "", "");
        // The new visit must not keep the deleted card selected; it pays with the card fillNewCard
        // types.
        screen = open(RechargeActivity.class);
        fillNewCard(screen);
        pick(screen, R.id.spinnerAmounts, R5);
        pay(screen);
        assertEquals("Recharge Successful", dialogText(R.id.TextViewTitle));
        // $5 from the first visit, $5 from buyOnBackend and $5 now.
        assertEquals("$15.00,", ServerAPI.CheckBalance(phone));
    }

    @Test
    public void activeAutoReloadNoticeCanStopIt() {
        String phone = "3055550308";
        String userId = signIn(phone);
        backend.setCardChargesApproved(true);
        // Trigger "2" with a 5.00 reload of product R5 is set at purchase time, so the active
        // notice appears as soon as the screen opens.
        assertTrue(buyOnBackend(phone, userId, "R10", "false", "2", "5.00", "R5").startsWith("OK"));
        RechargeActivity screen = open(RechargeActivity.class);

        assertEquals("Auto Recharge Active", dialogText(R.id.TextViewTitle));
        String notice = dialogText(R.id.TextView01);
        assertTrue(notice, notice.startsWith("Auto recharge adds $") && notice.contains("5.00"));
        assertTrue(notice, notice.endsWith("below $2"));
        // While auto reload is active, the setup block is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.rl_autorecharge).getVisibility());

        assertEquals("Stop Auto Recharge", dialogText(R.id.Button02));
        // Button02 sends the stop request. settle() lets it finish before the success dialog and
        // the empty details are checked.
        dialog().findViewById(R.id.Button02).performClick();
        settle();
        assertEquals("Success", dialogText(R.id.TextViewTitle));
        assertEquals("Auto reload is off", dialogText(R.id.TextView01));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_autorecharge).getVisibility());
        assertEquals("", autoReloadDetails(phone, userId));
    }

    @Test
    public void unlimitedAutoReloadNoticeNamesPlanAndOpensSettings() {
        String phone = "3055550309";
        String userId = signIn(phone);
        backend.setCardChargesApproved(true);
        // Trigger "0" with the plan itself as the reload product makes the notice name the plan
        // instead of an amount and threshold.
        assertTrue(buyOnBackend(phone, userId, "U7", "false", "0", "5.99", "U7").startsWith("OK"));
        RechargeActivity screen = open(RechargeActivity.class);

        assertEquals("Auto recharge renews your plan: Unlimited 7 days", dialogText(R.id.TextView01));
        // Button01 opens Settings on its auto-recharge page and finishes this screen without
        // touching the auto reload.
        dialog().findViewById(R.id.Button01).performClick();
        Intent next = assertStarted(screen, Settings.class);
        assertEquals("autorecharge", next.getStringExtra(RechargeActivity.SETTINGSTYPE));
        assertTrue(screen.isFinishing());
        assertFalse(autoReloadDetails(phone, userId).isEmpty()); // Update leaves it as it is
    }
}
