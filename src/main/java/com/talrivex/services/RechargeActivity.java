/*
 * Runs a recharge screen where the user pays for a product by credit card, can save the card, and
 * can set up or stop automatic reloads. onCreate binds the form widgets to static fields,
 * registers spinner and click listeners, and starts background tasks that fetch the product list,
 * the saved cards and the current auto-recharge state. Three of those tasks bump a shared counter
 * when they finish, and the progress bar hides once the count reaches three. Spinner listeners
 * copy each choice into static selection fields. The recharge click validates those fields in a
 * fixed order and hands them to RechargeAccount, whose reply drives analytics and a success or
 * error dialog. The nested tasks and helper methods are static, so they reach the widgets and
 * selections only through these shared fields.
 */
package com.talrivex.services;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.text.InputFilter;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.talrivex.services.service.constants.VariableConstants;

import java.io.StringReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Nearly all state sits in static fields so the static nested AsyncTask classes and static helpers
 * can reach the widgets and selections. Each onCreate overwrites these fields with the newest
 * instance's views.
 */
public class RechargeActivity extends Activity
{
	private DrawerLayout mDrawerLayout;
	private RelativeLayout navigation_footer;
	private NavigationView mNavigationView;
	/**
	 * Widgets below are assigned in onCreate and read later by the static tasks and listeners
	 * after their background work ends.
	 */
	static Button rechargeButton;
	static LinearLayout autoReloadLowBalanceLayout;
	static Spinner amountsSpinner;
	static Spinner lowBalanceSpinner;
	static Spinner reloadAmountSpinner;
	static Spinner expMonthSpinner;
	static Spinner expYearSpinner;
	static EditText firstNameField;
	static EditText lastNameField;
	static EditText addressField;
	static EditText cityField;
	static Spinner stateSpinner;
	static EditText zipField;
	static EditText creditCardNumberField;
	static EditText cvvField;
	static LinearLayout rechargeButtonLayout;

	/**
	 * Intent extra key under which the auto-recharge dialog tells Settings which section to open;
	 * the value sent is "autorecharge".
	 */
	public static String SETTINGSTYPE = "settingstype";

	/**
	 * One dialog slot is reused for both the unlimited-use policy prompt and the active
	 * auto-recharge prompt, and its button fields are rebound each time a dialog is built.
	 */
	static Dialog dialog;
	static Button dialogOkButton;
	static Button dialogStopButton;
	static Button dialogCloseButton;
	static TextView dialogMessageView;
	/**
	 * Id of the existing auto-reload, taken from the first field of the getdetails reply and sent
	 * back when the user stops auto-recharge.
	 */
	static String autoReloadId;
	/**
	 * Type of the product picked in the amounts spinner, compared case-insensitively against
	 * "unlimited" and "recharge"; declining the unlimited policy sets it to empty.
	 */
	static String rechargeMode;

	/**
	 * Set to the latest instance in onCreate so static code can reach resources, build dialogs and
	 * call finish().
	 */
	static Context appContext;
	static Activity activity;
	static ProgressBar progressBar;
	static LinearLayout creditCardFieldsLayout;

	static CheckBox storeCardCheckbox;
	static String phoneNumber;
	static RelativeLayout autoRechargeLayout;

	/**
	 * Working lists filled while parsing the getamounts reply; each is cleared before a new parse
	 * so repeated replies do not pile up.
	 */
	static ArrayList<String> discountNameList = new ArrayList<String>();
	static ArrayList<String> productIdList = new ArrayList<String>();
	static ArrayList<String> productNameList = new ArrayList<String>();
	static ArrayList<String> productAmountList = new ArrayList<String>();
	static ArrayList<String> productTypeList = new ArrayList<String>();
	static ArrayList<String> unlimitedRemainingDaysList = new ArrayList<String>();
	static ArrayList<String> rechargeProductIdList = new ArrayList<String>();
	static ArrayList<String> rechargeNameList = new ArrayList<String>();
	static ArrayList<String> rechargeAmountList = new ArrayList<String>();
	static ArrayList<String> rechargeTypeList = new ArrayList<String>();

	/**
	 * Array snapshots of those lists, indexed by spinner position. The product arrays share one
	 * index per product; the recharge arrays hold a prompt at index 0 followed only by products
	 * whose type is recharge.
	 */
	static String[] discountNames;
	static String[] productIds;
	static String[] productAmounts;
	static String[] productNames;
	static String[] productTypeNames;
	static String[] unlimitedRemainingDays;
	static String[] rechargeProductIds;
	static String[] rechargeNames;
	static String[] rechargeAmounts;
	static String[] rechargeTypes;

	/**
	 * Current amount-spinner choice; an empty productId means no amount is picked and blocks the
	 * recharge.
	 */
	static String productId;
	static String productAmount;
	static String productName;
	/**
	 * Low-balance threshold id and reload amount start empty; when the auto-recharge section is
	 * visible, the click handler accepts both set or both empty but not one without the other.
	 */
	static String lowBalanceId = "";
	static String selectedReloadAmount = "";
	/**
	 * Product id picked in the reload spinner; a non-empty value marks a successful purchase as
	 * auto-recharged in analytics.
	 */
	static String selectedProductId;

	/**
	 * stateCodes maps state spinner positions to codes, and is also searched to select a saved
	 * card's state.
	 */
	static String stateCode;
	static String[] stateCodes;
	static String stateName;
	static Spinner storedCardsSpinner;
	static LinearLayout storedCardsLayout;
	/**
	 * storeCard mirrors the checkbox and is sent as "true" or "false"; storedCardId holds the
	 * chosen saved card's id and is empty when a new card is typed.
	 */
	static Boolean storeCard = false;
	static FirebaseAnalytics analyticsLogger;
	static String storedCardId = "";
	/**
	 * Month ids and names are parallel resource arrays; expYears holds a prompt at index 0 and
	 * numeric years after it.
	 */
	static String[] monthIds;
	static String[] monthNames;
	static String[] expYears;
	static String expYear;
	static String expMonthName;
	static String expMonthId;
	/**
	 * Chooses which call GetAutoRechargeInfo makes: "getdetails" reads the current auto-recharge
	 * and "disableautoreload" stops it.
	 */
	static String pendingAction;
	/**
	 * Counts finished startup tasks. The progress bar hides when it reaches expectedTaskCount,
	 * which equals the three counting tasks started in onCreate: GetAmounts, GetStoredCreditCards
	 * and the getdetails run of GetAutoRechargeInfo.
	 */
	static Integer completedTaskCount;
	static Integer expectedTaskCount = 3;
	/**
	 * Two-slot reload choices for an unlimited product: slot 0 is the prompt with an empty id and
	 * amount, and slot 1 is the product itself.
	 */
	static String[] reloadProductIds = new String[2];
	static String[] reloadProductNames =  new String[2];
	static String[] reloadProductAmounts =  new String[2];


	/**
	 * Builds the form, registers listeners, then starts the background fetches; the progress bar
	 * shown here is hidden by whichever counted task finishes last.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge);

		// Obtain the FirebaseAnalytics instance.
		analyticsLogger = FirebaseAnalytics.getInstance(this);

		// These fields are static and outlive the previous instance, so each new screen must start
		// counting from zero and in getdetails mode, with no card to store and no stored card picked.
		completedTaskCount = 0;
		pendingAction = "getdetails";
		storeCard = false;
		storedCardId = "";
		appContext = this;
		activity = this;

		progressBar = (ProgressBar) findViewById(R.id.progress);
		progressBar.setVisibility(View.VISIBLE);
		// The trimmed phone number is read once here and used by every ServerAPI call in this
		// class.
		phoneNumber = Utils.LoadMyPhoneTrimmed(this);

		creditCardFieldsLayout = (LinearLayout) findViewById(R.id.ll_storecc);
		storeCardCheckbox = (CheckBox) findViewById(R.id.storecc_checkbox);
		firstNameField = (EditText) findViewById(R.id.et_fname);
		// Length caps per field: first name, last name and city 20, address 30, zip 11, card
		// number 16 and CVV 4 characters.
		firstNameField.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(20) });
		lastNameField = (EditText) findViewById(R.id.et_lname);
		lastNameField.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(20) });
		addressField = (EditText) findViewById(R.id.et_address);
		addressField.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(30) });
		cityField = (EditText) findViewById(R.id.et_city);
		cityField.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(20) });
		zipField = (EditText) findViewById(R.id.et_zip);
		zipField.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(11) });
		creditCardNumberField = (EditText) findViewById(R.id.et_creditcard);
		creditCardNumberField.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(16) });
		cvvField = (EditText) findViewById(R.id.et_cvv);
		cvvField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
		autoRechargeLayout = (RelativeLayout) findViewById(R.id.rl_autorecharge);

		rechargeButton = (Button) findViewById(R.id.rechargeButton);
		autoReloadLowBalanceLayout = (LinearLayout) findViewById(R.id.autoreloadlowbalance_layout);
		rechargeButtonLayout = (LinearLayout) findViewById(R.id.ll_rechargebutton);
		// Keeps storeCard in step with the checkbox so the click handler reads the current value
		// without querying the widget.
		storeCardCheckbox.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				storeCard = isChecked;
			}
		});
		// The click is taken on the surrounding layout, not the button. The button text turns
		// white while processing and goes back to black when a check fails or when the request
		// returns.
		rechargeButtonLayout.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				rechargeButton.setTextColor(Color.WHITE);
				// Stays true whenever a validation alert was shown, so the text colour is restored
				// at the end of the handler.
				Boolean hasFeedback = true;

				// Checks run in a fixed order and stop at the first failure, each with its own
				// alert: names, address, city, state, zip, card number, CVV, month, year, amount,
				// then the auto-reload pair.
				if (firstNameField.getText().toString().trim().equals(""))
				{
					Utils.dialogOK(appContext, getString(R.string.titlealert), getResources().getString(R.string.recharge_fname_alert), appContext.getString(R.string.buttonOK));
				}
				else if (lastNameField.getText().toString().trim().equals(""))
				{
					Utils.dialogOK(appContext, getString(R.string.titlealert), getResources().getString(R.string.recharge_lname_alert), appContext.getString(R.string.buttonOK));
				}
				else if (addressField.getText().toString().trim().equals(""))
				{
					Utils.dialogOK(appContext, getString(R.string.titlealert), getResources().getString(R.string.recharge_address_alert), appContext.getString(R.string.buttonOK));
				}
				else if (cityField.getText().toString().trim().equals(""))
				{
					Utils.dialogOK(appContext, getString(R.string.titlealert), getResources().getString(R.string.recharge_city_alert), appContext.getString(R.string.buttonOK));
				}
				else if (stateCode.isEmpty())
				{
					Utils.dialogOK(appContext, getString(R.string.titlealert), getResources().getString(R.string.recharge_state_alert), appContext.getString(R.string.buttonOK));
				}
				else if (zipField.getText().toString().trim().equals(""))
				{
					Utils.dialogOK(appContext, getString(R.string.titlealert), getResources().getString(R.string.recharge_zip_alert), appContext.getString(R.string.buttonOK));
				}
				else if (creditCardNumberField.getText().toString().trim().equals(""))
				{
					Utils.dialogOK(appContext, getString(R.string.titlealert), getResources().getString(R.string.recharge_cc_alert), appContext.getString(R.string.buttonOK));
				}
				else if (cvvField.getText().toString().trim().equals(""))
				{
					Utils.dialogOK(appContext, getString(R.string.titlealert), getResources().getString(R.string.recharge_cvv_alert), appContext.getString(R.string.buttonOK));
				}
				else if (expMonthId.isEmpty())
				{
					Utils.dialogOK(appContext, getString(R.string.titlealert), getResources().getString(R.string.recharge_expmonth_alert), appContext.getString(R.string.buttonOK));
				}
				else if (!expYear.matches("-?\\d+(\\.\\d+)?"))
				{
					Utils.dialogOK(appContext, getString(R.string.titlealert), getResources().getString(R.string.recharge_expyear_alert), appContext.getString(R.string.buttonOK));
				}
				else if (productId.isEmpty())
				{
					Utils.dialogOK(appContext, getString(R.string.titlealert), getResources().getString(R.string.recharge_amount_alert), appContext.getString(R.string.buttonOK));
				}
				else if (autoRechargeLayout.getVisibility() == View.VISIBLE && autoReloadLowBalanceLayout.getVisibility() == View.VISIBLE && (selectedReloadAmount.isEmpty() && !lowBalanceId.isEmpty()))
				{
					Utils.dialogOK(appContext, getString(R.string.titlealert), getResources().getString(R.string.recharge_amount_error), appContext.getString(R.string.buttonOK));
				}
				else if (autoRechargeLayout.getVisibility() == View.VISIBLE && autoReloadLowBalanceLayout.getVisibility() == View.VISIBLE && (!selectedReloadAmount.isEmpty() && lowBalanceId.isEmpty()))
				{
					Utils.dialogOK(appContext, getString(R.string.titlealert), getResources().getString(R.string.recharge_low_bal_error), appContext.getString(R.string.buttonOK));
				}
				else
				{
					// All checks passed. The button layout stays disabled until onPostExecute
					// re-enables it, which blocks a second submit while the request is in flight.
					hasFeedback = false;
					progressBar.setVisibility(View.VISIBLE);
					rechargeButtonLayout.setEnabled(false);
					// Unlimited products carry no low-balance threshold, so the id sent is forced
					// to "0"; the field keeps that value afterwards.
					if (rechargeMode.toLowerCase().equals("unlimited"))
					{
						lowBalanceId = "0";
					}
					// Argument order must match the index reads in RechargeAccount.doInBackground.
					// The expiry joins month id and year: for example, month id "05" and year
					// "2030" give "052030".
					new RechargeAccount().execute(productId,
							Boolean.toString(storeCard),
							creditCardNumberField.getText().toString().trim(),
							expMonthId+expYear,
							cvvField.getText().toString().trim(),
							firstNameField.getText().toString().trim(),
							lastNameField.getText().toString().trim(),
							addressField.getText().toString().trim(),
							cityField.getText().toString().trim(),
							stateCode,
							zipField.getText().toString().trim(),
							lowBalanceId,
							selectedReloadAmount,
							storedCardId,
							selectedProductId);
				}

				if (hasFeedback)
				{
					rechargeButton.setTextColor(Color.BLACK);
				}
			}

		});

		// State codes and names are parallel resource arrays, so one spinner position picks both.
		stateCodes = getResources().getStringArray(R.array.states_id_array);
		storedCardsLayout = (LinearLayout) findViewById(R.id.ll_storedcards);
		storedCardsLayout.setVisibility(View.GONE);
		storedCardsSpinner = (Spinner) findViewById(R.id.spinnerCards);
		stateSpinner = (Spinner) findViewById(R.id.spinnerState);
		final String[] stateNames = appContext.getResources().getStringArray(R.array.states_array);
		StandardAdapter adapter_state = new StandardAdapter(this,stateCodes,stateNames, 15);
		stateSpinner.setAdapter(adapter_state);
		stateSpinner.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			// Copies the name and code at this position; an index outside the arrays is caught and
			// reported with the missing-state alert.
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{

				try
				{
					stateName = stateNames[arg2];
					stateCode = stateCodes[arg2];

				}
				catch (Exception ex2)
				{
					Utils.dialogOK(appContext, getString(R.string.titlealert),  getString(R.string.missingstate), appContext.getString(R.string.buttonOK));
				}
			}

			public void onNothingSelected(AdapterView<?> arg0)
			{
			}

		});

		monthIds = getResources().getStringArray(R.array.month_id);

		expMonthSpinner = (Spinner) findViewById(R.id.spinnerExpMonth);
		monthNames = appContext.getResources().getStringArray(R.array.month_array);
		StandardAdapter monthAdapter = new StandardAdapter(this, monthIds, monthNames, 18);
		expMonthSpinner.setAdapter(monthAdapter);
		expMonthSpinner.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				expMonthName = monthNames[arg2];
				expMonthId = monthIds[arg2];
			}

			public void onNothingSelected(AdapterView<?> arg0)
			{
			}
		});

		// Builds 19 year entries: index 0 is the prompt, and indices 1 to 18 count up from the
		// current year. For a current year Y, that gives Y through Y+17.
		final Integer yearRange = 19;
		expYears = new String[yearRange];
		final Calendar cal = Calendar.getInstance();
		final Integer currentYear = cal.get(Calendar.YEAR);
		Integer year = currentYear;
		for (int i=0; i<yearRange; i++)
		{
			if (i == 0)
			{
				expYears[i] = appContext.getString(R.string.exp_year);
			}
			else
			{
				expYears[i] = Integer.toString(year);
				year++;
			}
		}
		expYearSpinner = (Spinner) findViewById(R.id.spinnerExpYear);
		// The same array serves as both ids and labels, so the selected year string is both shown
		// and sent.
		StandardAdapter yearAdapter = new StandardAdapter(this, expYears, expYears, 18);
		expYearSpinner.setAdapter(yearAdapter);
		expYearSpinner.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				expYear = expYears[arg2];
			}
			public void onNothingSelected(AdapterView<?> arg0)
			{
			}
		});

		amountsSpinner = (Spinner) findViewById(R.id.spinnerAmounts);
		lowBalanceSpinner = (Spinner) findViewById(R.id.lowbalanceSpinner);
		reloadAmountSpinner = (Spinner) findViewById(R.id.reloadAmountSpinner);
		// Low-balance choices come from parallel constant arrays; the listener stores only the id
		// for the chosen position.
		StandardAdapter lbAdapter = new StandardAdapter(this,VariableConstants.LOWBALANCEAMOUNTIDS, VariableConstants.LOWBALANCEAMOUNTLIST, 17);
		lowBalanceSpinner.setAdapter(lbAdapter);
		lowBalanceSpinner.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				lowBalanceId = VariableConstants.LOWBALANCEAMOUNTIDS[arg2];
			}

			public void onNothingSelected(AdapterView<?> arg0)
			{
			}
		});

		//NAVIGATION VIEW INFLATE
		mNavigationView = (NavigationView) findViewById(R.id.navigation_view);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
		mNavigationView.setItemIconTintList(null);

		// The logo opens Main and finishes this screen, so it is not left behind Main on the back
		// stack.
		Button logoButton = (Button) findViewById(R.id.logo_button);
		logoButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				Intent myIntent = new Intent(appContext, Main.class);
				appContext.startActivity(myIntent);
				RechargeActivity.this.finish();
			}

		});

		Button menuButton = (Button) findViewById(R.id.menu_button);
		menuButton.setOnClickListener(new OnClickListener()
		{
			// Unchecks every drawer menu item before opening the drawer, so no entry appears
			// selected.
			public void onClick(View v)
			{
				for (int i = 0; i < mNavigationView.getMenu().size(); i++)
				{
					mNavigationView.getMenu().getItem(i).setChecked(false);
				}
				mDrawerLayout.openDrawer(Gravity.LEFT);
			}

		});

		// GetAmounts, GetAutoRechargeInfo and GetStoredCreditCards each increment
		// completedTaskCount in onPostExecute; Utils.GetBalance is not counted by this class.
		new GetAmounts().execute();
		Utils.sideNavListener(this, mDrawerLayout, mNavigationView,navigation_footer);
		new Utils.GetBalance(this).execute();
		new GetAutoRechargeInfo().execute();
		new GetStoredCreditCards().execute();

		// The screen-view event is logged inside a try, so an analytics failure only prints a
		// trace and does not stop the screen from opening.
		try{
			Bundle params = new Bundle();
			params.putString("event", "View Screen");
			analyticsLogger.logEvent("Recharge", params);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Submits the payment off the UI thread and reports the outcome. After the reply arrives, it
	 * reads the amount and reload selections from the static fields.
	 */
	public static class RechargeAccount extends AsyncTask<String, Void, String>
	{
		@Override
		protected void onPreExecute(){}

		@Override
		protected String doInBackground(String... params)
		{
			String productId = params[0];
			String storeCard = params[1];
			String creditCardNumber = params[2];
			String expiryDate = params[3];
			String CVV = params[4];
			String firstName = params[5];
			String lastName = params[6];
			String address = params[7];
			String city = params[8];
			String state = params[9];
			String zip = params[10];
			String lowBalanceId = params[11];
			String selectedReloadAmount = params[12];
			String storedCardId = params[13];
			String selectedProductId = params[14];

			return ServerAPI.reloadByCreditCard(phoneNumber, Utils.GetUserID(appContext), productId, storeCard, storedCardId, creditCardNumber, expiryDate, CVV, firstName, lastName, address, city, state, zip, lowBalanceId, selectedReloadAmount, selectedProductId);
		}

		protected void onProgressUpdate(Void... progress){}

		@Override
		protected void onPostExecute(String result)
		{
			rechargeButton.setTextColor(Color.BLACK);
			rechargeButtonLayout.setEnabled(true);
			// A reply containing "OK" counts as success; any other reply is cleaned and shown as
			// the alert text.
			if (result.contains("OK"))
			{
				// A "$" inside a successful reply triggers a balance refresh.
				if (result.contains("$"))
				{
					new Utils.GetBalance(appContext).execute();
				}
				// Purchase analytics parses productAmount as a number. If it does not parse, the
				// exception is swallowed and only this event is skipped.
				try
				{
					String autoRecharged = "no";
					if (!selectedProductId.isEmpty())
					{
						autoRecharged = "yes";
					}
					Bundle params = new Bundle();
					params.putDouble(FirebaseAnalytics.Param.VALUE, Double.parseDouble(productAmount));
					params.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
					params.putString(FirebaseAnalytics.Param.TRANSACTION_ID, "");
					params.putString(FirebaseAnalytics.Param.COUPON, "");
					params.putString("AUTORECHARGED", autoRecharged);
					analyticsLogger.logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, params);
				}
				catch (Exception e) {}
				// The same amount is logged as a USD purchase to the Facebook app-events logger; a
				// failure only prints a trace.
				try {
					AppEventsLogger logger = AppEventsLogger.newLogger(appContext);
					logger.logPurchase(
							BigDecimal.valueOf(Double.parseDouble(productAmount)),
							Currency.getInstance("USD"),
							null
					);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The success dialog is given Main.class as the screen to open next.
				Utils.dialogOKNewIntent(appContext, appContext.getString(R.string.titlerechargesuccessful), appContext.getString(R.string.recharge_successul), appContext.getString(R.string.buttonOK), Main.class);
				try {
					// Records an event with code "2" for this user; a failure here only prints a
					// trace and leaves the success dialog in place.
					Utils.insertEvent(Utils.GetUserID(appContext), "2", "");
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			else
			{
				Utils.dialogOK(appContext, appContext.getString(R.string.titlealert), Utils.cleanServerResponse(result), appContext.getString(R.string.buttonOK));
			}
			// The progress bar is hidden on both the success and error paths.
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs when the user agrees to the unlimited-use policy. It hides the low-balance section and
	 * offers a prompt plus a single reload choice: the product at this position. It relies on
	 * productId having been set by the amounts listener before the dialog appeared.
	 */
	private static void UnlimitedProductSelect(Integer position)
	{
		autoReloadLowBalanceLayout.setVisibility(View.GONE);
		reloadProductIds[0] = "";
		reloadProductIds[1] = productId;
		reloadProductNames[0] = appContext.getString(R.string.selectamount);
		reloadProductNames[1] = productNames[position];
		reloadProductAmounts[0] = "";
		reloadProductAmounts[1] = productAmounts[position];
		AutoReloadAmountSpinner(reloadProductIds, reloadProductNames);
	}

	/**
	 * Replaces the reload spinner's adapter and listener. In unlimited mode, position i reads
	 * index i of the reloadProduct arrays; in recharge mode, index i of the recharge arrays. Which
	 * arrays are read does not depend on the id and name arrays given to the adapter. Any other
	 * mode leaves the selection untouched. The listener also rewrites rechargeMode into a fixed
	 * casing.
	 */
	private static void AutoReloadAmountSpinner(String[] id, String[] name)
	{
		StandardAdapter adapter = new StandardAdapter(appContext, id, name, 17);
		reloadAmountSpinner.setAdapter(adapter);
		reloadAmountSpinner.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				if (rechargeMode.toLowerCase().equals("unlimited"))
				{
					selectedReloadAmount = reloadProductAmounts[arg2];
					selectedProductId = reloadProductIds[arg2];
					rechargeMode = "Unlimited";
				}
				else if (rechargeMode.toLowerCase().equals("recharge"))
				{
					selectedReloadAmount = rechargeAmounts[arg2];
					selectedProductId = rechargeProductIds[arg2];
					rechargeMode = "Recharge";
				}
			}
			public void onNothingSelected(AdapterView<?> arg0)
			{
			}
		});
	}

	/**
	 * Fetches the product list, splits it into general and recharge-only arrays, and installs the
	 * amounts spinner and its listener.
	 */
	public static class GetAmounts extends AsyncTask<Void, Void, String>
	{
		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected String doInBackground(Void... params)
		{
			return ServerAPI.PromoManager(phoneNumber, "getamounts", Utils.GetUserID(appContext));
		}
		protected void onProgressUpdate(Void... progress)
		{
		}

		@Override
		protected void onPostExecute(String result)
		{
			// Everything is reset before parsing, so a failed or unexpected reply leaves empty
			// arrays rather than old products.
			discountNameList.clear();
			productIdList.clear();
			productAmountList.clear();
			productTypeList.clear();
			productNameList.clear();
			unlimitedRemainingDaysList.clear();
			rechargeProductIdList.clear();
			rechargeNameList.clear();
			rechargeAmountList.clear();
			rechargeTypeList.clear();
			discountNames = new String[]{};
			productIds = new String[]{};
			productAmounts = new String[]{};
			productNames = new String[]{};
			productTypeNames = new String[]{};
			unlimitedRemainingDays = new String[]{};
			rechargeProductIds = new String[]{};
			rechargeNames = new String[]{};
			rechargeAmounts = new String[]{};
			rechargeTypes = new String[]{};

			// Only a reply containing "<products>" is parsed. Any other reply, or any exception
			// while parsing, shows the pricing-access alert tied to the activity.
			if (result.contains("<products>"))
			{
				try
				{
					String xmlText = "";
					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(new StringReader(result));
					int eventType = parser.getEventType();
					// Flat pull parse: text from each TEXT event is kept and added to the list
					// named by the next end tag, then cleared. An element with no text of its own
					// gets whatever text was seen since the previous end tag. The lists stay
					// aligned by index only when every product carries each tag once.
					while (eventType != XmlPullParser.END_DOCUMENT)
					{
						String name = parser.getName();
						switch (eventType)
						{
							case XmlPullParser.START_TAG:
								break;
							case XmlPullParser.TEXT:
								xmlText = parser.getText();
								break;
							case XmlPullParser.END_TAG:
								if (name.equalsIgnoreCase("product"))
								{
								}
								else if(name.equalsIgnoreCase("namediscount"))
								{
									discountNameList.add(xmlText);
								}
								else if(name.equalsIgnoreCase("name"))
								{
									productNameList.add(xmlText);
								}
								else if(name.equalsIgnoreCase("productid"))
								{
									productIdList.add(xmlText);
								}
								else if(name.equalsIgnoreCase("amount"))
								{
									productAmountList.add(xmlText);
								}
								else if(name.equalsIgnoreCase("type"))
								{
									productTypeList.add(xmlText);
								}
								else if(name.equalsIgnoreCase("unlimitedremainingdays"))
								{
									unlimitedRemainingDaysList.add(xmlText);
								}
								xmlText="";
								break;
						}
						eventType = parser.next();
					}

					discountNames = discountNameList.toArray(new String[discountNameList.size()]);
					productIds = productIdList.toArray(new String[productIdList.size()]);
					productNames = productNameList.toArray(new String[productNameList.size()]);
					productAmounts = productAmountList.toArray(new String[productAmountList.size()]);
					productTypeNames = productTypeList.toArray(new String[productAmountList.size()]);
					unlimitedRemainingDays = unlimitedRemainingDaysList.toArray(new String[unlimitedRemainingDaysList.size()]);

					// Adds a prompt entry with empty id, amount and type so recharge index 0 means
					// nothing is chosen, then copies products whose type is recharge, ignoring
					// case. For example, types [unlimited, recharge, recharge] give recharge
					// arrays of length 3: the prompt plus products 1 and 2.
					rechargeNameList.add(appContext.getString(R.string.selectamount));
					rechargeProductIdList.add("");
					rechargeAmountList.add("");
					rechargeTypeList.add("");
					for (int i=0; i<productTypeNames.length; i++)
					{
						if (productTypeNames[i].toLowerCase().equals("recharge"))
						{
							rechargeNameList.add(productNames[i]);
							rechargeProductIdList.add(productIds[i]);
							rechargeAmountList.add(productAmounts[i]);
							rechargeTypeList.add(productTypeNames[i]);
						}
					}

					rechargeProductIds = rechargeProductIdList.toArray(new String[rechargeProductIdList.size()]);
					rechargeNames = rechargeNameList.toArray(new String[rechargeNameList.size()]);
					rechargeAmounts = rechargeAmountList.toArray(new String[rechargeAmountList.size()]);
					rechargeTypes = rechargeTypeList.toArray(new String[rechargeTypeList.size()]);
					
					// The spinner shows discount names but is indexed against the product arrays,
					// so discountNames must share positions with productIds, productNames,
					// productAmounts and productTypeNames.
					StandardAdapter adapter_amounts = new StandardAdapter(appContext, productIds, discountNames, 18);
					amountsSpinner.setAdapter(adapter_amounts);
					amountsSpinner.setOnItemSelectedListener(new OnItemSelectedListener()
					{
						public void onItemSelected(AdapterView<?> arg0, View arg1, final int arg2, long arg3)
						{
							productId = productIds[arg2];
							productName = productNames[arg2];
							// The literal amount "Select Amount" is swapped for the localized
							// prompt string.
							if (productAmounts[arg2].equals("Select Amount"))
							{
								productAmount = appContext.getString(R.string.selectamount);
							}
							else
							{
								productAmount = productAmounts[arg2];
							}

							rechargeMode = productTypeNames[arg2];
							// Unlimited products need the reasonable-use policy accepted before
							// reload choices are set up. Other types show the low-balance section
							// and set reload choices right away.
							if (rechargeMode.toLowerCase().equals("unlimited"))
							{
								dialog = new Dialog(appContext);
								dialog.setContentView(R.layout.alert_dialog_layout);
								TextView dialogTitle = (TextView) dialog.findViewById(R.id.TextViewTitle);
								dialogTitle.setVisibility(View.VISIBLE);
								dialogTitle.setText(appContext.getString(R.string.titlereasonableusepolicy));
								dialog.setCancelable(true);
								dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
								dialogMessageView = (TextView) dialog.findViewById(R.id.TextView01);
								dialogMessageView.setGravity(Gravity.LEFT);
								dialogMessageView.setText(appContext.getString(R.string.messagereasonableusepolicy)+ " " + VariableConstants.REASONABLEUSEPOLICYTEXT);
								dialogOkButton = (Button)dialog.findViewById(R.id.Button01);
								dialogOkButton.setText(appContext.getString(R.string.buttoniagree));
								// Agreeing builds the single-choice unlimited reload list for the
								// position selected when the dialog opened.
								dialogOkButton.setOnClickListener(new OnClickListener()
								{
									public void onClick(View v)
									{
										UnlimitedProductSelect(arg2);
										dialog.dismiss();
									}
								});

								dialogStopButton = (Button)dialog.findViewById(R.id.Button02);
								dialogStopButton.setVisibility(View.GONE);

								dialogCloseButton = (Button) dialog.findViewById(R.id.Button03);
								dialogCloseButton.setVisibility(View.VISIBLE);
								dialogCloseButton.setText(appContext.getString(R.string.buttonCancel));
								// Cancelling reinstalls the amounts adapter, then clears the
								// product id, amount and mode and sets the name back to the
								// prompt.
								dialogCloseButton.setOnClickListener(new OnClickListener()
								{
									public void onClick(View v) {

										StandardAdapter adapter_amounts = new StandardAdapter(appContext, productIds, discountNames, 18);
										amountsSpinner.setAdapter(adapter_amounts);
										productId = "";
										productName = appContext.getString(R.string.selectamount);
										productAmount = "";
										rechargeMode = "";
										dialog.dismiss();
									}
								});
								dialog.show();
							}
							else
							{
								autoReloadLowBalanceLayout.setVisibility(View.VISIBLE);
								// An empty productId falls back to the full product list, and a
								// recharge type gets the recharge-only list. Any other type leaves
								// the reload spinner as it was.
								if (productId.isEmpty())
								{
									AutoReloadAmountSpinner(productIds, productNames);
								}
								else if (rechargeMode.toLowerCase().equals("recharge"))
								{
									AutoReloadAmountSpinner(rechargeProductIds, rechargeNames);
								}
							}
						}
						public void onNothingSelected(AdapterView<?> arg0)
						{
						}
					});

					// Until an amount is chosen, the reload spinner starts on the full product
					// list.
					AutoReloadAmountSpinner(productIds, productNames);
				}

				catch (Exception ex)
				{
					Utils.dialogOK(appContext, appContext.getString(R.string.titlealert), appContext.getString(R.string.pricingaccess), appContext.getString(R.string.buttonOK), activity);
				}
			}
			else
			{
				Utils.dialogOK(appContext, appContext.getString(R.string.titlealert), appContext.getString(R.string.pricingaccess), appContext.getString(R.string.buttonOK), activity);
			}

			// Counted whether parsing worked or not, so a failed fetch still lets the progress bar
			// hide.
			completedTaskCount = completedTaskCount + 1;
			if (completedTaskCount >= expectedTaskCount)
			{
				progressBar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Turns the saved-card reply into a list headed by a select-card placeholder with an empty id,
	 * shows the saved-card row, and binds a listener that fills or clears the form. An exception
	 * during parsing stops it before the row is shown, so the row stays hidden.
	 */
	public static void parseCCXML(String xml)
	{
		final List<CreditCardData> cards = new ArrayList<CreditCardData>();
		try
		{
			String xmlText = "";
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			int eventType = parser.getEventType();
			// Placeholder at index 0; the listener relies on its empty id to tell a new card from
			// a saved one.
			CreditCardData item = new CreditCardData();
			item.setCcnum(appContext.getResources().getString(R.string.recharge_selectcard));
			item.setCctype("");
			item.setCcid("");
			item.setCcmonth("");
			item.setCcyear("");
			cards.add(item);
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				String name = parser.getName();
				// A card start tag begins a fresh item and its end tag adds that item to the list;
				// each child field is set from the text when its own end tag arrives.
				switch (eventType)
				{
					case XmlPullParser.START_TAG:
						if (name.equalsIgnoreCase("card"))
						{
							item = new CreditCardData();
						}
						break;
					case XmlPullParser.TEXT:
						xmlText = parser.getText();
						break;
					case XmlPullParser.END_TAG:
						if(name.equalsIgnoreCase("card"))
						{
							cards.add(item);
						}
						else if(name.equalsIgnoreCase("CCStoreID"))
						{
							item.setCcid(xmlText);
						}
						else if(name.equalsIgnoreCase("CCRight"))
						{
							item.setCcnum(xmlText);
						}
						else if(name.equalsIgnoreCase("CCMonth"))
						{
							item.setCcmonth(xmlText);
						}
						else if(name.equalsIgnoreCase("CCYearLong"))
						{
							item.setCcyear(xmlText);
						}
						else if(name.equalsIgnoreCase("FName"))
						{
							item.setCcfname(xmlText);
						}
						else if(name.equalsIgnoreCase("LName"))
						{
							item.setCclname(xmlText);
						}
						else if(name.equalsIgnoreCase("Address"))
						{
							item.setCcaddress(xmlText);
						}
						else if(name.equalsIgnoreCase("City"))
						{
							item.setCccity(xmlText);
						}
						else if(name.equalsIgnoreCase("State"))
						{
							item.setCcstate(xmlText);
						}
						else if(name.equalsIgnoreCase("Zip"))
						{
							item.setCczip(xmlText);
						}
						else if(name.equalsIgnoreCase("EmailAddress"))
						{
							item.setCcemail(xmlText);
						}
						else if(name.equalsIgnoreCase("IsAutoReload"))
						{
							item.setCcautoreload(xmlText);
						}
						else if(name.equalsIgnoreCase("CCType"))
						{
							item.setCctype(xmlText);
						}
						xmlText="";
						break;
				}
				eventType = parser.next();
			}

			storedCardsLayout.setVisibility(View.VISIBLE);

			CreditCardAdapter CCAdapter = new CreditCardAdapter(
					appContext,
					cards
			);

			storedCardsSpinner.setAdapter(CCAdapter);

			storedCardsSpinner.setOnItemSelectedListener(new OnItemSelectedListener()
			{
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
				{
					try
					{
						// A saved card hides the new-card fields and fills the billing fields. The
						// number is shown as ten X characters before the stored digits, the number
						// field is locked, and storedCardId is set for the recharge request.
						if (!cards.get(arg2).getCcid().isEmpty())
						{
							creditCardFieldsLayout.setVisibility(View.GONE);
							String ccNumber = "XXXXXXXXXX" + cards.get(arg2).getCcnum();
							firstNameField.setText(cards.get(arg2).getCcfname());
							lastNameField.setText(cards.get(arg2).getCclname());
							addressField.setText(cards.get(arg2).getCcaddress());
							cityField.setText(cards.get(arg2).getCccity());
							zipField.setText(cards.get(arg2).getCczip());
							creditCardNumberField.setText(ccNumber);
							creditCardNumberField.setEnabled(false);
							storedCardId = cards.get(arg2).getCcid();
							// Setting these spinner selections lets the spinners' own listeners
							// update stateCode, expMonthId and expYear, as if the user had picked
							// them.
							for (int i=0; i<stateCodes.length; i++)
							{
								if (stateCodes[i].equals(cards.get(arg2).getCcstate()))
								{
									stateSpinner.setSelection(i);
								}
							}
							for (int i=0; i<monthIds.length; i++)
							{
								// The month is matched by position number: a stored month "3"
								// selects index 3, compared as the decimal string of the index.
								if (Integer.toString(i).equals(cards.get(arg2).getCcmonth()))
								{
									expMonthSpinner.setSelection(i);
									break;
								}
							}
							for (int i=0; i<expYears.length; i++)
							{
								if (expYears[i].equals(cards.get(arg2).getCcyear()))
								{
									expYearSpinner.setSelection(i);
									break;
								}
							}
						}
						else
						{
							// The placeholder restores the new-card form: blank fields, first
							// spinner entries, an editable number and no saved-card id.
							creditCardFieldsLayout.setVisibility(View.VISIBLE);
							firstNameField.setText("");
							lastNameField.setText("");
							addressField.setText("");
							cityField.setText("");
							zipField.setText("");
							creditCardNumberField.setText("");
							expMonthSpinner.setSelection(0);
							expYearSpinner.setSelection(0);
							stateSpinner.setSelection(0);
							creditCardNumberField.setEnabled(true);
							storedCardId = "";
						}
					}
					catch (Exception ex){}
				}

				public void onNothingSelected(AdapterView<?> arg0){}
			});
		}
		catch (Exception ex) {}
	}

	/**
	 * Fetches all saved cards with the "selectall" action; the remaining arguments are sent empty.
	 */
	public static class GetStoredCreditCards extends AsyncTask<Void, Void, String>
	{
		@Override
		protected void onPreExecute(){}

		@Override
		protected String doInBackground(Void ... params)
		{
			return ServerAPI.creditcardManager(
					"selectall",
					phoneNumber,
					Utils.GetUserID(appContext),
					"",
					"",
					"",
					"",
					"",
					"",
					"",
					"",
					"");
		}

		@Override
		protected void onProgressUpdate(Void... values) {}

		@Override
		protected void onPostExecute(String result)
		{
			// Parses only a reply that is not empty, contains neither "FAIL" nor "ERROR", and
			// contains "<card>". Otherwise the saved-card row stays hidden as onCreate left it.
			if (!result.contains("FAIL") && !result.contains("ERROR") && !result.isEmpty())
			{
				if (result.contains("<card>"))
				{
					parseCCXML(result);
				}
			}

			// Counted on every outcome so the shared progress bar can hide.
			completedTaskCount = completedTaskCount + 1;
			if (completedTaskCount >= expectedTaskCount)
			{
				progressBar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Serves two roles chosen by pendingAction: reading the current auto-recharge at startup, or
	 * stopping it after the user presses the stop button.
	 */
	public static class GetAutoRechargeInfo extends AsyncTask<Void, Void, String>
	{
		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected String doInBackground(Void ... params)
		{
			String result;
			// The disable call sends autoReloadId from an earlier getdetails reply, with "yes" as
			// a flag.
			if (pendingAction.equals("disableautoreload"))
			{
				result = ServerAPI.autoReloadManager(
						"disableautoreload",
						phoneNumber,
						Utils.GetUserID(appContext),
						"",
						"",
						autoReloadId,
						"yes",
						"");
			}
			else
			{
				result = ServerAPI.autoReloadManager(
						"getdetails",
						phoneNumber,
						Utils.GetUserID(appContext),
						"",
						"",
						"",
						"",
						"");
			}
			return result;
		}

		protected void onProgressUpdate(Void... progress){}

		@Override
		protected void onPostExecute(String result)
		{
			// Disable replies are checked for "ERROR" first, then for empty. Anything else is
			// shown as a success message and the auto-recharge section reappears. This path hides
			// the progress bar directly and leaves completedTaskCount alone.
			if (pendingAction.equals("disableautoreload"))
			{
				if (result.contains("ERROR"))
				{
					Utils.dialogOK(appContext, appContext.getString(R.string.titlealert), Utils.cleanServerResponse(result), appContext.getString(R.string.buttonOK));
				}
				else if (result.isEmpty())
				{
					Utils.dialogOK(appContext, appContext.getString(R.string.titlealert), appContext.getString(R.string.autorecharge_disablefailure), appContext.getString(R.string.buttonOK));
				}
				else
				{
					Utils.dialogOK(appContext, appContext.getString(R.string.titlesuccess), result, appContext.getString(R.string.buttonOK));
					autoRechargeLayout.setVisibility(View.VISIBLE);
				}
				progressBar.setVisibility(View.GONE);
			}
			else
			{
				String message="";
				// The details reply is comma-separated: field 0 is the id, 1 the remaining amount,
				// 2 the remaining days, 4 the product name and 5 the reload type; field 3 is not
				// read. For example, "17,5.00,3,x,Plan,Recharge" gives the standard message with
				// amount 5.00 and 3 days.
				if (result.contains(","))
				{
					String[] items = result.split(",");
					// Six or more fields mean an auto-recharge exists: a dialog offers update,
					// stop or close, and the setup section is hidden. Fewer fields show the setup
					// section. A reply with no comma leaves the section as it is.
					if (items.length >=6)
					{
						autoReloadId = items[0];
						String remainingday = items[2];
						String remainingamount = items[1];
						String productname = items[4];
						String reloadtype = items[5];

						dialog = new Dialog(appContext);
						dialog.setContentView(R.layout.alert_dialog_layout);
						TextView dialogTitle = (TextView) dialog.findViewById(R.id.TextViewTitle);
						dialogTitle.setVisibility(View.VISIBLE);
						dialogTitle.setText(appContext.getResources().getString(R.string.recharge_enabled));
						dialog.setCancelable(true);
						dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

						// Unlimited reloads are described by product name; other types by the
						// remaining amount and days.
						if (reloadtype.toLowerCase().equals("unlimited"))
						{
							message = appContext.getResources().getString(R.string.autorecharge_unlimited) + " " + productname;
						}
						else
						{
							message = appContext.getResources().getString(R.string.autorecharge_standard1) + remainingamount + " " + appContext.getResources().getString(R.string.autorecharge_standard2) + remainingday;
						}

						dialogMessageView = (TextView) dialog.findViewById(R.id.TextView01);
						dialogMessageView.setText(message);
						dialogOkButton = (Button)dialog.findViewById(R.id.Button01);
						dialogOkButton.setText(appContext.getString(R.string.buttonupdateautorecharge));
						// Update opens Settings on its auto-recharge section and finishes this
						// screen.
						dialogOkButton.setOnClickListener(new OnClickListener()
						{
							public void onClick(View v)
							{
								Intent intent = new Intent(Intent.CATEGORY_DEFAULT);
								intent.setClass(appContext, Settings.class);
								intent.putExtra(SETTINGSTYPE,"autorecharge");
								appContext.startActivity(intent);
								dialog.dismiss();
								activity.finish();
							}
						});

						dialogStopButton = (Button)dialog.findViewById(R.id.Button02);
						dialogStopButton.setVisibility(View.VISIBLE);
						dialogStopButton.setText(appContext.getString(R.string.buttonstopautorecharge));
						// Stop switches pendingAction and runs this task again, so both its
						// background call and its result handling take the disable branch.
						dialogStopButton.setOnClickListener(new OnClickListener()
						{
							public void onClick(View v)
							{
								pendingAction = "disableautoreload";
								new GetAutoRechargeInfo().execute();
								progressBar.setVisibility(View.VISIBLE);
								dialog.dismiss();
							}
						});

						dialogCloseButton = (Button)dialog.findViewById(R.id.Button03);
						dialogCloseButton.setVisibility(View.VISIBLE);
						dialogCloseButton.setText(appContext.getString(R.string.buttonclose));
						dialogCloseButton.setOnClickListener(new OnClickListener()
						{
							public void onClick(View v)
							{
								dialog.dismiss();
							}
						});
						dialog.show();
						autoRechargeLayout.setVisibility(View.GONE);
					}
					else
					{
						autoRechargeLayout.setVisibility(View.VISIBLE);
					}
				}

				// Only the details run counts toward completedTaskCount, matching the three tasks
				// expectedTaskCount waits for.
				completedTaskCount = completedTaskCount + 1;
				if (completedTaskCount >= expectedTaskCount)
				{
					progressBar.setVisibility(View.GONE);
				}
			}
		}
	}

}
