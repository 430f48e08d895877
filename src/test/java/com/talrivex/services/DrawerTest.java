/*
 * Checks that each side-drawer entry on the home screen starts the right screen, dialog or
 * tutorial reset. Before each test, the English terms and privacy links are pointed at pages under
 * the backend's address and a user is signed in. Main is then opened and kept in main, and after
 * each test the saved links are put back. Every test reaches the drawer through select, which taps
 * the menu button and fires one menu item. It then reads the next intent started from main or the
 * latest dialog.
 */
package com.talrivex.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.Menu;

import com.talrivex.services.service.constants.VariableConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The side drawer's items, as opened from the home screen. */
public class DrawerTest extends AppTestBase {
    /**
     * Phone the user signs in with. The support e-mail body must end with it.
     */
    private static final String PHONE = "3055550103";
    /**
     * Link values saved before they are replaced, so restoreLinks can put them back for tests that
     * run later.
     */
    private String termsLink, privacyLink;
    private Main main;
    private String userId;

    @Before
    public void openHome() {
        SplashScreen.testphone = "";
        // the published documents can't be fetched: a missing page on the stand-in makes that certain
        termsLink = VariableConstants.TERMSOFSERVICELINK_EN;
        privacyLink = VariableConstants.PRIVACYPOLICYLINK_EN;
        // Both links are replaced before signing in and opening Main, so every test in this class
        // runs with these addresses.
        VariableConstants.TERMSOFSERVICELINK_EN = backend.url() + "terms-en";
        VariableConstants.PRIVACYPOLICYLINK_EN = backend.url() + "privacy-en";
        userId = signIn(PHONE);
        main = open(Main.class);
    }

    @After
    public void restoreLinks() {
        // Restores the values saved in openHome. Without this, the altered addresses would stay in
        // the static fields for any later test in the same process.
        VariableConstants.TERMSOFSERVICELINK_EN = termsLink;
        VariableConstants.PRIVACYPOLICYLINK_EN = privacyLink;
    }

    @Test
    public void itemsOpenTheirScreensAndFaqShowsTheAnswers() {
        int[] items = {R.id.nav_home, R.id.nav_callhistory, R.id.nav_billinghistory, R.id.nav_settings, R.id.nav_faqs};
        Class<?>[] screens = {Main.class, CallHistory.class, BillingHistoryActivity.class, Settings.class, FAQ.class};
        Intent open = null;
        // items and screens are parallel arrays: item i must start screens[i]. For example, index
        // 2, nav_billinghistory, must start BillingHistoryActivity.
        for (int i = 0; i < items.length; i++) {
            select(items[i]);
            // getNextStartedActivity takes the intent off the queue, so each pass sees only what
            // its own selection started. After the loop, open still holds the last one, the FAQ
            // intent.
            open = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), open.getComponent().getClassName());
        }
        // The FAQ screen is built from the exact intent the drawer sent, so it runs with whatever
        // that intent carries.
        FAQ faq = Robolectric.buildActivity(FAQ.class, open).setup().get();
        assertTrue(text(faq, R.id.tv_faq)
                .startsWith("What is the access number?\nIt is a local number that connects your call abroad."));
    }

    @Test
    public void supportOffersCallAndEmailAndRecordsWhichWasUsed() {
        select(R.id.nav_support);
        Dialog support = ShadowDialog.getLatestDialog();
        assertEquals("Contact Support", title(support));

        // Each button starts its intent from main, so the started intent is read from main's
        // shadow, not from the dialog.
        support.findViewById(R.id.Button01).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:18005550100", call.getData().toString());

        support.findViewById(R.id.Button02).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("plain/text", mail.getType());
        assertEquals(Arrays.asList("support@example.com"), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        assertEquals("Support Request", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("My phone number: " + PHONE, mail.getStringExtra(Intent.EXTRA_TEXT));
        // The event log is read only after settle(). The first assert passes the whole log as its
        // failure message. Events 14 and 15 must both be present, one per button used, each
        // prefixed with this user's id.
        settle();
        assertTrue(backend.events().toString(), backend.events().toString().contains(userId + "|14|"));
        assertTrue(backend.events().toString().contains(userId + "|15|"));

        // Button03 only dismisses the dialog, so the check is that it is no longer showing.
        support.findViewById(R.id.Button03).performClick();
        assertFalse(support.isShowing());
    }

    @Test
    public void termsPrivacyAndAboutShowTheBundledTexts() {
        select(R.id.nav_terms);
        // waitFor is needed because this dialog appears only after background work. The text must
        // be the app's bundled copy, with the placeholder replaced by the support address.
        String terms = body(waitFor("Terms of Service"));
        assertTrue(terms.startsWith("World Chat Terms of Use"));
        assertTrue(terms.contains("support@example.com"));
        assertFalse(terms.contains("[EMAIL]"));

        select(R.id.nav_privacy);
        String privacy = body(waitFor("Privacy Policy"));
        assertTrue(privacy.startsWith("Privacy Policy"));
        assertFalse(privacy.contains("[EMAIL]"));

        // About is a plain dialog with fixed text, so it is read at once without waiting.
        select(R.id.nav_aboutus);
        assertEquals("Talrivex\nLow-cost international calls through a local access number.\n"
                + "Questions? Use Contact Support in the menu.", dialogText(R.id.TextView01));
    }

    @Test
    public void howItWorksRestartsTheTutorialOnTheHomeScreen() {
        // Step 3 is stored first, so the checks below prove that the menu item resets the tutorial
        // to step 1.
        Utils.SaveOverlayStep(app, 3);
        select(R.id.nav_howitworks);
        assertEquals("yes", Utils.GetShowOverlay(app));
        assertEquals(1, (int) Utils.GetOverlayStep(app));
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(Main.class.getName(), home.getComponent().getClassName());

        // The Main already on screen shows no tutorial. Only the new Main built from the started
        // intent shows it, at its first message.
        assertNull(tutorial());
        Robolectric.buildActivity(Main.class, home).setup();
        assertEquals("Tap Call a Contact to call anyone in your phone book.", text(tutorial(), R.id.tv_overlaymessage));
    }

    /** The first dialog with this title, once the background thread that builds it has shown it. */
    private static Dialog waitFor(String title) {
        // Runs up to 10 settle rounds, stopping as soon as a dialog with this title exists. If
        // none ever appears, get(0) throws IndexOutOfBoundsException and the test fails there.
        for (int i = 0; i < 10 && shown(title).isEmpty(); i++) settle();
        return shown(title).get(0);
    }

    private void select(int item) {
        // The drawer is opened with the menu button first, as a user would open it. The assert
        // fails if performIdentifierAction reports that the item was not handled.
        main.findViewById(R.id.menu_button).performClick();
        Menu menu = ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu();
        assertTrue(menu.performIdentifierAction(item, 0));
    }
}
