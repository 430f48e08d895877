/*
 * Screen that looks up call rates, either by a typed phone number or by a country picked from a
 * spinner, and then shows the rate, country name, dialing code and flag. onCreate binds the views
 * into static fields. The spinner listener records the chosen country in selectedCountryName and
 * selectedCountryCode. onClick builds the query and starts GetPricing, which calls
 * ServerAPI.CheckRates off the UI thread. GetPricing's onPostExecute then parses the
 * comma-separated reply into those same static views, using the searchType that onClick set.
 * Because GetPricing is a static nested class, the state it needs is shared through static fields,
 * and onCreate must fill them before any check runs.
 */
package com.talrivex.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Arrays;
import java.util.List;

public class CheckRates extends Activity implements View.OnClickListener {
    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;
    private RelativeLayout navigation_footer;
    /**
     * Set to this activity in onCreate; it is static so the static GetPricing task can reach
     * strings, resources and views.
     */
    static Context appContext;
    EditText phoneNumberInput;
    static TextView currentRateText;
    static TextView countryNameText;
    static ImageView countryFlagImage;
    static TextView countryCodeText;
    static Spinner countrySpinner;
    static Button checkButton;
    static ProgressBar progressBar;
    /**
     * The name and code of the latest spinner choice; showResult reads both in country mode.
     */
    static String selectedCountryName;
    static String selectedCountryCode;
    /**
     * Written by onClick as "number" or "country" before the task starts; showResult reads it to
     * choose how to parse the reply.
     */
    static String searchType;
    static RelativeLayout infoArea;
    static FirebaseAnalytics analytics;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_rates);
        appContext = CheckRates.this;
        analytics = FirebaseAnalytics.getInstance(this);
        mNavigationView = findViewById(R.id.navigation_view);
        mDrawerLayout = findViewById(R.id.drawerLayout);
        mNavigationView.setItemIconTintList(null);

        // country_code and country_names are parallel arrays indexed by spinner position, and
        // index 0 is the prompt row.
        final String[] country_code = getResources().getStringArray(R.array.country_value);

        phoneNumberInput = (EditText) findViewById(R.id.txtPhoneNumber);
        countryNameText = (TextView) findViewById(R.id.txtCountryName);
        countryFlagImage = (ImageView) findViewById(R.id.imgCountryFlag);
        checkButton = (Button) findViewById(R.id.btn_do_check_rates);
        countrySpinner = (Spinner) findViewById(R.id.spinnerCountry);
        final String[] country_names = appContext.getResources().getStringArray(R.array.country_display);

        CountryAdapter adapter = new CountryAdapter(this,country_code,country_names);
        countrySpinner.setAdapter(adapter);

        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Clearing the typed number on every selection lets a country choice take effect,
                // because onClick prefers a non-empty number over the country.
                phoneNumberInput.setText("");
                try {
                    // Position 0 is the prompt row, so its display name comes from the
                    // select_country string, while its code is still read from country_code[0].
                    if (position == 0) {
                        selectedCountryName = appContext.getString(R.string.select_country);
                    } else {
                        selectedCountryName = country_names[position];
                    }
                    selectedCountryCode = country_code[position];
                } catch (Exception ex) {
                    Utils.dialogOK(appContext, appContext.getString(R.string.titlealert),
                            appContext.getString(R.string.check_rates_no_country_info),
                            appContext.getString(R.string.buttonOK));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });


        Button button = (Button)findViewById(R.id.logo_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes back to Main and finishes this screen so it does not stay on the back
                // stack.
                Intent main = new Intent(appContext, Main.class);
                appContext.startActivity(main);
                finish();
            }
        });


        Button menu_button = (Button) findViewById(R.id.menu_button);
        menu_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unchecks every drawer item before opening, so no entry shows as selected.
                int count = mNavigationView.getMenu().size();

                for (int i = 0; i < count; i++) {
                    mNavigationView.getMenu().getItem(i).setChecked(false);
                }

                mDrawerLayout.openDrawer(Gravity.LEFT);
            }

        });

        Utils.sideNavListener(this,mDrawerLayout,mNavigationView,navigation_footer);


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The progress bar and the result area stay hidden until a query starts or a reply
        // arrives.
        progressBar.setVisibility(ProgressBar.INVISIBLE);

        infoArea = (RelativeLayout) findViewById(R.id.rl_infoarea);
        infoArea.setVisibility(View.GONE);


        // Starts the balance fetch as soon as the screen opens, independent of any rate check.
        new Utils.GetBalance(CheckRates.this).execute();

        checkButton.setOnClickListener(this);
        checkButton.setEnabled(true);

        currentRateText = (TextView) findViewById(R.id.txtCurrentRate);
        countryCodeText = (TextView) findViewById(R.id.txtCountryCode);
    }

    @Override
    public void onClick(View v) {

        // Clears the previous result before each query, so stale values do not remain when the new
        // reply has fewer fields.
        countryNameText.setText("");
        countryCodeText.setText("");
        currentRateText.setText("");
        countryFlagImage.setVisibility(View.GONE);

        // The alert is shown, and no request is started, only when there is neither a country code
        // nor a typed number.
        if (selectedCountryCode.isEmpty() && phoneNumberInput.getText().toString().trim().isEmpty()) {
            Utils.dialogOK(appContext, appContext.getString(R.string.titlealert),
                    appContext.getString(R.string.check_rates_enter_info),
                    appContext.getString(R.string.buttonOK));
            return;
        } else {
            // Only slots 0 to 2 are filled, as number, country code and search type; slot 3 stays
            // null and fetchRate never reads it. Example: typing "441234" gives ["441234", "",
            // "number", null].
            String[] getRatesArgs = new String[4];

            // A typed number takes precedence, so with both a number and a country present the
            // search goes by number.
            if (!phoneNumberInput.getText().toString().trim().isEmpty()) {
                searchType = "number";
                getRatesArgs[0] = phoneNumberInput.getText().toString().trim();
                getRatesArgs[1] = "";
                getRatesArgs[2] = searchType;
            } else if (!selectedCountryCode.isEmpty()) {
                searchType = "country";
                getRatesArgs[0] = "";
                getRatesArgs[1] = selectedCountryCode;
                getRatesArgs[2] = searchType;
            }

            // Shown here and hidden again at the end of showResult, whatever the reply.
            progressBar.setVisibility(ProgressBar.VISIBLE);

            // The argument array is wrapped in a String[][] so that doInBackground receives it as
            // the single query at index 0.
            new GetPricing().execute(new String[][]{getRatesArgs});

            // If no view has focus, getCurrentFocus returns null and the call throws; the
            // exception is swallowed, so the request already started is unaffected.
            try {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

            } catch (Exception e) {
            }
        }
    }

    /**
     * Raw AsyncTask: parameters, progress and result are all plain Object and are cast back in the
     * helper methods below.
     */
    public static class GetPricing extends AsyncTask {


        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Object[] args) {
            // The Object[] here is the String[][] built in onClick, so the cast holds.
            return fetchRate((String[][]) args);
        }

        protected String fetchRate(String[]... queries) {
            // Only the first query is used, as phone number, country code and search type.
            String[] args=queries[0];
            return ServerAPI.CheckRates(args[0], args[1], args[2]);
        }


        @Override
        protected void onPostExecute(Object result) {
            // onPostExecute runs on the UI thread, so showResult may touch the static views
            // directly.
            showResult((String)result);
        }


        @Override
        protected void onProgressUpdate(Object[] values) {
            updateProgress((Void[]) values);
        }

        protected void updateProgress(Void... values) {

        }

        protected void showResult(String result) {
            // runs on the UI thread

            infoArea.setVisibility(View.VISIBLE);
            String countryName = "";

            // The reply counts as "no rate" when it is empty, equals "0", or contains "error" or
            // "not found" in any letter case.
            if (result.isEmpty() || result.equalsIgnoreCase("0")
                    || result.toLowerCase().contains("error")
                    || result.toLowerCase().contains("not found")) {
                currentRateText.setText(appContext.getString(R.string.check_rates_no_rate));
                currentRateText.setTextColor(Color.WHITE);

            } else {
                String returnedVal = "";
                // Example in number mode: "$0.05,Canada,1" splits into rate "$0.05" (shown as
                // "$0.05/min"), name "Canada" and code "1"; missing trailing parts simply leave
                // their fields blank.
                List<String> items = Arrays.asList(result.split(","));

                if (searchType.equals("number")) {
                    // rate, country name, country code
                    if (items.size() >= 1) {
                        // "/min" is appended only when the rate carries a "$"; otherwise the first
                        // value is shown as it came.
                        if (items.get(0).contains("$")) {
                            returnedVal = items.get(0) + "/min";
                        }else{
                            returnedVal = items.get(0);
                        }
                        currentRateText.setText(returnedVal);
                        currentRateText.setTextColor(Color.WHITE);
                    }

                    if (items.size() >= 2) {
                        countryName = items.get(1);
                        countryNameText.setText(countryName);
                        countryNameText.setTextColor(Color.WHITE);
                    }

                    int countryFlag;

                    if (items.size() >= 3) {
                        returnedVal = items.get(2);
                        countryCodeText.setText(appContext.getString(R.string.check_rates_country_code) + returnedVal);
                        // The flag is looked up from the returned code and name; countryName stays
                        // "" when the reply had fewer than two parts.
                        countryFlag = Utils.getCountryFlag(appContext, returnedVal, countryName);
                        // The id of the no_flag_available drawable is compared with the lookup
                        // result. On a match the placeholder is set but hidden as INVISIBLE, so it
                        // still takes its layout space.
                        int resIdCountryFlag = appContext.getResources().getIdentifier("no_flag_available", "drawable", appContext.getPackageName());
                        if (resIdCountryFlag != countryFlag) {
                            countryFlagImage.setImageResource(countryFlag);
                            countryFlagImage.setVisibility(View.VISIBLE);
                        } else {
                            countryFlagImage.setImageResource(countryFlag);
                            countryFlagImage.setVisibility(View.INVISIBLE);
                        }
                    }

                    // Analytics failures are ignored so they cannot stop the result from showing.
                    try {
                        Bundle params = new Bundle();
                        params.putString("COUNTRY", countryName);
                        params.putString("SEARCH_TYPE", "phonenumber");

                        analytics.logEvent("CHECK_RATES", params);
                    } catch (Exception e) {
                    }

                    try {
                        // Records event code "9" with the country name taken from the reply;
                        // failures are only printed.
                        Utils.insertEvent(Utils.GetUserID(appContext), "9", countryName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (searchType.equals("country")) {
                    // up to three rate lines, joined one per line
                    if (items.size() >= 1) {
                        returnedVal = items.get(0);
                    }

                    if (items.size() >= 2) {
                        returnedVal += "\n" + items.get(1);
                    }

                    if (items.size() >= 3) {
                        returnedVal += "\n" + items.get(2);
                    }

                    currentRateText.setText(returnedVal);
                    currentRateText.setTextColor(Color.WHITE);

                    // In country mode the name and code come from the spinner selection, not from
                    // the reply.
                    countryNameText.setText(selectedCountryName);
                    countryNameText.setTextColor(Color.WHITE);

                    countryCodeText.setText(appContext.getString(R.string.check_rates_country_code) + selectedCountryCode);
                    int countryFlag = Utils.getCountryFlag(appContext,selectedCountryCode,selectedCountryName);
                    countryFlagImage.setImageResource(countryFlag);
                    countryFlagImage.setVisibility(View.VISIBLE);

                    // Resets the spinner to the prompt row. When the selection changes, the
                    // listener fires and the selected country reverts to the prompt row's values.
                    countrySpinner.setSelection(0);

                    try {
                        Bundle params = new Bundle();
                        params.putString("COUNTRY", selectedCountryName);
                        params.putString("SEARCH_TYPE", "country");

                        analytics.logEvent("CHECK_RATES", params);
                    } catch (Exception e) {
                    }

                    try {
                        // Records event code "10" with the spinner's country name.
                        Utils.insertEvent(Utils.GetUserID(appContext), "10", selectedCountryName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            // Reached on every path, including the no-rate branch, so the progress bar never stays
            // visible after a reply.
            progressBar.setVisibility(ProgressBar.INVISIBLE);
        }

    }

    public void onDestroy(){
        super.onDestroy();
        finish();
    }
}
