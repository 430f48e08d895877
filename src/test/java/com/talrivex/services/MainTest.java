/*
 * Checks the home screen Main across its start-up work and the dialogs it raises. Each test signs
 * in a user and often sets up server-side state through ServerAPI or the backend. It then builds
 * Main with Robolectric and calls settle() before reading views, dialogs found by title through
 * shown, values stored by Utils, or events logged for the user. Several tests drive pause() and
 * resume() on the ActivityController to trigger a refresh and count what each refresh does. The
 * reasonable-use policy text is set before each test and restored after it.
 */
package com.talrivex.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.talrivex.services.service.constants.VariableConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

/** The home screen: set-up, promo codes, tutorial, notices, push alerts, feedback and the low-balance alert. */
public class MainTest extends AppTestBase {
    /**
     * Phone the user signs in with. The phone-change test also sets it as the device's line number
     * so that no alert shows at first.
     */
    private static final String PHONE = "3055550101";

    /**
     * Holds the policy text from before the test, so restorePolicyText can put it back.
     */
    private String policyText;

    @Before
    public void resetStatics() {
        SplashScreen.testphone = "";
        policyText = VariableConstants.REASONABLEUSEPOLICYTEXT;
        VariableConstants.REASONABLEUSEPOLICYTEXT = "No resale of minutes."; // as if fetched already
    }

    @After
    public void restorePolicyText() {
        VariableConstants.REASONABLEUSEPOLICYTEXT = policyText;
    }

    @Test
    public void homeShowsNameBalancePromotionAndRegistersForPush() {
        String id = signIn(PHONE);
        ServerAPI.redeemPromoCode(PHONE, "WELCOME5", id, "addfunds", "");
        // Topics are cleared first, so the single topic found afterwards must have been subscribed
        // by this Main.
        FirebaseMessaging.getInstance().getTopics().clear();

        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();
        // settle lets the name, balance and promotion load before the views are read.
        settle();

        assertEquals("Welcome, Ana Diaz", text(main, R.id.tv_name));
        assertEquals("$5.00", text(main, R.id.tv_balance));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_promotions).getVisibility());
        assertEquals("Call Mexico from $0.021/min", text(main, R.id.tv_promotions));
        assertEquals(View.GONE, main.findViewById(R.id.progress).getVisibility());
        assertTrue(shown("Low Balance").isEmpty()); // $5.00 is above the alert amount
        assertEquals(Collections.singletonList("All"), FirebaseMessaging.getInstance().getTopics());
        // The push token the backend holds for this user must equal the device's Firebase token.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), backend.pushToken(id));

        main.findViewById(R.id.ll_balance).performClick();
        assertEquals(RechargeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Changing the stored phone after start-up makes the next balance request fail.
        Utils.SaveMyPhone(app, "3055550999"); // no account has this phone: the balance can't be had
        // Pausing and resuming makes Main ask for the balance again. The failed request must show
        // Unavailable, not keep the old $5.00.
        controller.pause().resume();
        settle();
        assertEquals("Unavailable", text(main, R.id.tv_balance));
    }

    @Test
    public void promoCodeWithPlansActivatesTheChosenPlanAfterThePolicyIsAccepted() {
        signIn(PHONE);
        Main main = open(Main.class);

        main.findViewById(R.id.button_promocode).performClick();
        // An empty code field is refused with a dialog before anything is redeemed.
        assertEquals("Please enter a promo code.", dialogText(R.id.TextView01));

        type(main, R.id.et_entercode, "flex5");
        main.findViewById(R.id.button_promocode).performClick();
        settle();
        // This code offers a choice. The dialog's spinner holds two options, and index 1 picks the
        // 30-day plan.
        Dialog plans = shown("Unlimited Plan").get(0);
        assertEquals("This code can activate an unlimited plan or add $5.00 to your balance.", body(plans));
        Spinner spinner = (Spinner) plans.findViewById(R.id.spinnerPlans);
        assertEquals(2, spinner.getCount());
        spinner.setSelection(1); // Unlimited 30 days
        settle();

        // Button01 confirms the plan. The plans dialog closes and the policy dialog opens, with
        // the text set in resetStatics after a fixed sentence.
        plans.findViewById(R.id.Button01).performClick();
        Dialog policy = ShadowDialog.getLatestDialog();
        assertFalse(plans.isShowing());
        assertEquals("Reasonable Use Policy", title(policy));
        assertEquals("Unlimited plans are for personal use only. No resale of minutes.", body(policy));

        policy.findViewById(R.id.Button01).performClick(); // I Agree
        settle();
        // The plan is active only after agreeing. CheckBalance confirms it on the server with all
        // 30 days left, and the home screen shows the same.
        assertTrue(body(shown("Promo Code").get(0)).startsWith("Your Unlimited 30 days plan is active until"));
        assertTrue(ServerAPI.CheckBalance(PHONE).contains("<b>Unlimited 30 days</b>: 30 days left"));
        assertEquals("Unlimited 30 days: 30 days left", text(main, R.id.tv_unlimited));
    }

    @Test
    public void promoCodeAddedAsFundsRaisesTheBalance() {
        String id = signIn(PHONE);
        Main main = open(Main.class);

        type(main, R.id.et_entercode, "FLEX5");
        main.findViewById(R.id.button_promocode).performClick();
        settle();
        shown("Unlimited Plan").get(0).findViewById(R.id.Button02).performClick(); // Add as Funds
        settle();

        // Adding as funds puts the whole $5.00 into a new user's balance, so both texts read
        // $5.00. Event 6 is logged for this user.
        assertEquals("$5.00 was added to your balance. Your balance is $5.00", body(shown("Promo Code").get(0)));
        assertEquals("$5.00", text(main, R.id.tv_balance));
        assertTrue(hasEvent(id, "6"));

        main.findViewById(R.id.button_promocode).performClick(); // the same code again
        settle();
        // The refusal arrives as a second Promo Code dialog, so index 1 is read.
        assertEquals("You have already used this code", body(shown("Promo Code").get(1)));
    }

    @Test
    public void tutorialStepsForwardAndBackAndSkipTurnsItOff() {
        signIn(PHONE);
        Utils.SaveShowOverlay(app, "yes");
        // With show-overlay saved as yes, creating Main opens the tutorial at step 1.
        Robolectric.buildActivity(Main.class).setup();
        Dialog overlay = tutorial();
        View next = overlay.findViewById(R.id.nextbutton), back = overlay.findViewById(R.id.backbutton);
        TextView message = (TextView) overlay.findViewById(R.id.tv_overlaymessage);

        assertEquals("Tap Call a Contact to call anyone in your phone book.", message.getText().toString());
        // Back is hidden on step 1 and Next on step 4, the last step. Three Next taps move from 1
        // to 2 to 3 to 4.
        assertEquals(View.GONE, back.getVisibility());
        next.performClick();
        next.performClick();
        next.performClick();
        assertEquals("Recharge your balance at any time.", message.getText().toString());
        assertEquals(4, (int) Utils.GetOverlayStep(app));
        assertEquals(View.GONE, next.getVisibility());

        // Stepping back makes Next visible and enabled again. Reaching step 1 hides Back, and the
        // stored step follows each move.
        back.performClick();
        assertEquals("Check the rate to any country before you call.", message.getText().toString());
        assertEquals(View.VISIBLE, next.getVisibility());
        assertTrue(next.isEnabled());
        back.performClick();
        assertEquals("Use the keypad to dial any number.", message.getText().toString());
        assertEquals(View.VISIBLE, next.getVisibility());
        back.performClick();
        assertEquals(View.GONE, back.getVisibility());
        assertEquals(1, (int) Utils.GetOverlayStep(app));

        // Next moves to step 2 before skip. After skip the tutorial is off and the stored step
        // reads 1.
        next.performClick();
        overlay.findViewById(R.id.ll_skip).performClick();
        assertFalse(overlay.isShowing());
        assertEquals("no", Utils.GetShowOverlay(app));
        assertEquals(1, (int) Utils.GetOverlayStep(app));
    }

    @Test
    public void phoneChangeIsPointedOutOnce() {
        signIn(PHONE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The device's line number matches the signed-in phone, so the first Main raises no alert.
        shadowOf(tm).setLine1Number(PHONE);
        Robolectric.buildActivity(Main.class).setup();
        assertTrue(shown("Alert").isEmpty());

        // A different line number makes the next Main raise the notice.
        shadowOf(tm).setLine1Number("7865550111");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        Dialog notice = shown("Alert").get(0);
        assertEquals("Your phone number seems to have changed. Please update it in Settings.", body(notice));
        // Button01 on the notice opens Settings.
        notice.findViewById(R.id.Button01).performClick();
        assertEquals(Settings.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A third Main with the same changed number adds no alert, leaving one Alert dialog in
        // total.
        Robolectric.buildActivity(Main.class).setup();
        assertEquals(1, shown("Alert").size());
    }

    @Test
    public void pushAlertShowsFromLaunchExtrasAndFromTheBroadcastWhileOnScreen() {
        signIn(PHONE);
        Intent push = new Intent(app, Main.class).putExtra("messagetitle", "Weekend offer")
                .putExtra("messagebody", "Calls to Mexico at half price");
        // A launch intent with messagetitle and messagebody shows that alert during setup, with no
        // settle needed.
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class, push).setup();
        assertEquals("Calls to Mexico at half price", body(shown("Weekend offer").get(0)));

        // While resumed, Main listens for the main_screen broadcast, which carries the same
        // extras.
        app.sendBroadcast(new Intent("main_screen").putExtra("messagetitle", "Service notice")
                .putExtra("messagebody", "Maintenance tonight"));
        settle();
        assertEquals("Maintenance tonight", body(shown("Service notice").get(0)));

        controller.pause(); // off screen: no longer listening
        app.sendBroadcast(new Intent("main_screen").putExtra("messagetitle", "Service notice")
                .putExtra("messagebody", "Second notice"));
        settle();
        // The second notice is not shown, so there is still one Service notice dialog.
        assertEquals(1, shown("Service notice").size());
    }

    @Test
    public void feedbackQuestionsAreAnsweredForThisUserAndQuestion() {
        String id = signIn(PHONE);
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        settle();

        // The first question has answer buttons. Tapping one replaces the body with thanks and
        // hides the buttons.
        Dialog first = shown("Feedback").get(0);
        assertEquals("How was the sound of your last calls?", body(first));
        TextView good = (TextView) first.findViewById(R.id.Button01);
        assertEquals("Clear, no problems", good.getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.Button02).getVisibility());
        good.performClick();
        settle();
        assertEquals("Thank you for your feedback!", body(first));
        assertEquals(View.GONE, good.getVisibility());
        // The regex removes everything after the last pipe, so "id|1|Clear, no problems|X" becomes
        // "id|1|Clear, no problems|" and the last field is not compared.
        assertEquals(id + "|1|Clear, no problems|", backend.feedbackAnswers().get(0).replaceAll("[^|]*$", ""));

        controller.pause().resume(); // the next question has no answer buttons, only Close
        settle();
        Dialog second = shown("Feedback").get(1);
        assertEquals("Thank you for calling with us!\n\nShare your referral code with friends and you both get a bonus.",
                body(second));
        assertEquals(View.GONE, second.findViewById(R.id.Button01).getVisibility());
        second.findViewById(R.id.Button03).performClick();
        settle();
        // Closing with Button03 records Cancel as the answer to question 2.
        assertEquals(id + "|2|Cancel|", backend.feedbackAnswers().get(1).replaceAll("[^|]*$", ""));

        controller.pause().resume(); // all answered: no more prompts
        settle();
        assertEquals(2, shown("Feedback").size());
    }

    @Test
    public void lowBalanceAlertShowsAtOneDollarThenWaitsOutItsInterval() {
        String id = signIn(PHONE);
        // Creating and validating a registration code adds the $1.00 bonus, and the alert shows at
        // that balance.
        ServerAPI.regCodeManager(id, PHONE, "", "create", "");
        ServerAPI.regCodeManager(id, PHONE, backend.lastSmsCode(PHONE), "validate", "3"); // $1.00 sign-up bonus
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        settle();

        assertEquals("$1.00", text(controller.get(), R.id.tv_balance));
        List<Dialog> alerts = shown("Low Balance");
        assertEquals(1, alerts.size());
        assertEquals("Your balance is low. Recharge now to keep calling with Talrivex without interruption.",
                body(alerts.get(0)));
        // The alert's Button01 opens RechargeActivity, and event 7 stands at 1 after this first
        // alert.
        alerts.get(0).findViewById(R.id.Button01).performClick(); // Add Balance
        assertEquals(RechargeActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, countEvents(id, "7"));

        for (int i = 0; i < 3; i++) { // every balance refresh counts; no alert within the interval
            controller.pause().resume();
            settle();
        }
        // Start-up and the three refreshes make four balance loads, and only the first one alerts.
        // The fifth load alerts again. Event 7 reaches 2 though the second alert is never tapped,
        // so it is logged when the alert shows, not on the tap.
        assertEquals(1, shown("Low Balance").size());
        controller.pause().resume();
        settle();
        assertEquals(2, shown("Low Balance").size());
        assertEquals(2, countEvents(id, "7"));
    }
}
