/*
 * Checks the rates screen: the country spinner's rows and flags, a search by typed number, a
 * search by chosen country, and the refusal of empty or unknown input. Results are read from the
 * screen's views and from events the backend logged, which eventsWithId filters by event id
 * regardless of user. Flags are compared by resolving drawable names with getIdentifier and by
 * reading the resource the ImageView was last given. Each test signs in its own phone number so
 * its events have their own user id.
 */
package com.talrivex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Rates screen (jobs J49a-J49c). */
public class CheckRatesTest extends AppTestBase {

    private int drawable(String name) {
        // getIdentifier gives 0 when no drawable has the name, so a missing flag fails the asserts
        // against a real resource.
        return app.getResources().getIdentifier(name, "drawable", app.getPackageName());
    }

    /** The resource the result's flag ImageView was last given. */
    private static int imageResource(ImageView view) {
        // setImageResource keeps the id in ImageView's private mResource, which has no public
        // getter.
        return (Integer) ReflectionHelpers.getField(view, "mResource");
    }

    @Test
    public void spinnerListsEveryCountryWithItsOwnFlag() {
        signIn("3055550101");
        CheckRates screen = open(CheckRates.class);
        Spinner spinner = screen.findViewById(R.id.spinnerCountry);
        SpinnerAdapter adapter = spinner.getAdapter();
        String[] codes = app.getResources().getStringArray(R.array.country_value);
        String[] names = app.getResources().getStringArray(R.array.country_display);
        // One row for each display name, the placeholder included.
        assertEquals(names.length, adapter.getCount());

        View placeholder = adapter.getView(0, null, spinner);
        assertEquals("Select Country", text(placeholder, R.id.tv_countryname));
        assertEquals(View.GONE, placeholder.findViewById(R.id.img_countryflag).getVisibility());
        // The placeholder row has no code, so it gets no flag.
        assertEquals("", codes[0]);

        int noFlag = drawable("no_flag_available");
        for (int i = 1; i < names.length; i++) {
            View row = adapter.getView(i, null, spinner);
            assertEquals(names[i], text(row, R.id.tv_countryname));
            assertEquals(names[i], View.VISIBLE, row.findViewById(R.id.img_countryflag).getVisibility());
            // the row's flag is found by the dial code (slip S3), never the no-flag picture
            int flag = Utils.getCountryFlag(screen, codes[i], names[i]);
            assertNotEquals(names[i], noFlag, flag);
            // The flag's resource name is "i" plus the dial code, e.g. code 52 gives i52.
            assertEquals(names[i], drawable("i" + codes[i]), flag);
        }
        // Canada's area codes share one flag; an unknown code falls back to the no-flag picture
        assertEquals(drawable("i1403"), (int) Utils.getCountryFlag(screen, "1416", "Canada"));
        // An unknown code yields the no-flag picture rather than 0 or an error.
        assertEquals(noFlag, (int) Utils.getCountryFlag(screen, "999", "Atlantis"));
    }

    @Test
    public void numberSearchShowsRateCountryCodeAndFlag() {
        String userId = signIn("3055550102");
        CheckRates screen = open(CheckRates.class);
        // Outer spaces, inner spaces and a 011 prefix must not stop the number resolving to
        // Mexico.
        type(screen, R.id.txtPhoneNumber, " 011 52 1 55 1234 5678 ");
        screen.findViewById(R.id.btn_do_check_rates).performClick();
        settle();

        assertEquals("$0.035/min", text(screen, R.id.txtCurrentRate));
        assertEquals("Mexico", text(screen, R.id.txtCountryName));
        assertEquals("Country code: +52", text(screen, R.id.txtCountryCode));
        ImageView flag = screen.findViewById(R.id.imgCountryFlag);
        assertEquals(View.VISIBLE, flag.getVisibility());
        assertEquals(drawable("i52"), imageResource(flag));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_infoarea).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.progressBar).getVisibility());

        // The event's custom data is the country name; the row format is
        // "userId|eventId|customData|time".
        List<String> nine = eventsWithId("9");
        assertEquals(1, nine.size());
        assertTrue(nine.get(0).startsWith(userId + "|9|Mexico|"));
    }

    @Test
    public void pickingCountryClearsNumberAndSearchesByCountry() {
        String userId = signIn("3055550103");
        CheckRates screen = open(CheckRates.class);
        EditText number = screen.findViewById(R.id.txtPhoneNumber);
        number.setText("447700900123");
        Spinner spinner = screen.findViewById(R.id.spinnerCountry);
        // Choosing a country must clear the typed number so the search goes by country.
        spinner.setSelection(4); // Mexico
        settle();
        assertEquals("", number.getText().toString());

        screen.findViewById(R.id.btn_do_check_rates).performClick();
        settle();

        // A country search shows a landline and a mobile rate on two lines, where a number search
        // shows one rate.
        assertEquals("Landline $0.021/min\nMobile $0.035/min", text(screen, R.id.txtCurrentRate));
        assertEquals("Mexico", text(screen, R.id.txtCountryName));
        assertEquals("Country code: +52", text(screen, R.id.txtCountryCode));
        ImageView flag = screen.findViewById(R.id.imgCountryFlag);
        assertEquals(View.VISIBLE, flag.getVisibility());
        assertEquals(drawable("i52"), imageResource(flag));
        // After the search the spinner is back on the placeholder row.
        assertEquals(0, spinner.getSelectedItemPosition());

        // A country search logs event 10, not the event 9 a number search logs.
        assertTrue(eventsWithId("9").isEmpty());
        List<String> ten = eventsWithId("10");
        assertEquals(1, ten.size());
        // (not its country text: Robolectric's spinner shadow runs the listener inside the reset to
        // row 0, which a device does only after the event is sent)
        assertTrue(ten.get(0).startsWith(userId + "|10|"));
    }

    @Test
    public void missingInputAndUnknownDestinationAreRefused() {
        signIn("3055550104");
        CheckRates screen = open(CheckRates.class);
        Spinner spinner = screen.findViewById(R.id.spinnerCountry);
        // Selected explicitly so the placeholder row is chosen before the first click.
        spinner.setSelection(0);
        settle();
        EditText number = screen.findViewById(R.id.txtPhoneNumber);

        // nothing typed, placeholder selected: a prompt and no request
        screen.findViewById(R.id.btn_do_check_rates).performClick();
        settle();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals("Enter a number or choose a country.", body(prompt));
        // No request is made, so the result area stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.rl_infoarea).getVisibility());

        // a known number first, then one with no rate: the old result must not stay on screen
        number.setText("442071234567");
        screen.findViewById(R.id.btn_do_check_rates).performClick();
        settle();
        assertEquals("United Kingdom", text(screen, R.id.txtCountryName));

        number.setText("0119991234567");
        screen.findViewById(R.id.btn_do_check_rates).performClick();
        settle();
        assertEquals("No rate was found.", text(screen, R.id.txtCurrentRate));
        // The United Kingdom result is cleared rather than left beside the new message.
        assertEquals("", text(screen, R.id.txtCountryName));
        assertEquals("", text(screen, R.id.txtCountryCode));
        assertEquals(View.GONE, screen.findViewById(R.id.imgCountryFlag).getVisibility());
        // Only the United Kingdom search logged event 9; the number with no rate logged none.
        assertEquals(1, eventsWithId("9").size());
    }
}
