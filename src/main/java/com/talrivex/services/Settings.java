/*
 * Shows an account settings screen with collapsible sections for call settings, account details,
 * contact preferences, stored credit cards and automatic reload, and sends each section's edits to
 * the server. onCreate binds views into static fields, wires listeners and starts the initial
 * loads, each a nested AsyncTask whose onPostExecute reads and writes those same static fields.
 * Each initial load raises completedLoads, and once it reaches totalLoads HideProgress hides the
 * spinner and enables the section headers. Save actions pack positional string arrays, hand them
 * to a task that calls ServerAPI, and show the server's reply in a dialog.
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
import android.text.InputFilter;
import android.util.Log;
import android.util.Patterns;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.talrivex.services.service.constants.VariableConstants;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class Settings extends Activity {

	/**
	 * Static handle to the running activity, which the static tasks and parseCCXML use for
	 * resources, dialogs and adapters; onCreate sets it, so those must not run before onCreate.
	 */
	static Context context;

	//maindata
	static String myPhone;
        static String userId;
	/**
	 * True while a user request is outstanding; the contact-preference listeners send nothing
	 * while it is true, so the setChecked calls made when the GetUser reply fills the checkboxes
	 * do not post updates back. UserInfoManager clears it only at the very end of onPostExecute.
	 */
	static Boolean isLoading;
	/**
	 * Section to open once loading ends; onCreate overwrites it from the launching intent (empty
	 * when there are no extras), and HideProgress acts on "autorecharge" and then resets it to "".
	 */
	public static String SETTINGSTYPE = "settingstype";

	//autoreloadinfo
	static ToggleButton autoReloadToggle;
	static TextView autoReloadMessage;
	static LinearLayout lowBalanceLayout, reloadAmountLayout, autoReloadButton, autoReloadSection, autoReloadHeader;
	static ImageView autoReloadPlusIcon;
	static Spinner lowBalanceSpinner, reloadAmountSpinner;
	//automanager
	static String autoReloadStatus, savedLowBalance, lowBalanceLimit, lowBalanceId, savedProductId, reloadAmount, selectedProductId, autoReloadAction, amountType;
	//amountinfo
	static ArrayList<String> amountList = new ArrayList<String>();
	/**
	 * Filled by GetAmounts from the lists below; the reload spinner listener reads all of them at
	 * the same position, so entry i of each array must describe the same product.
	 */
	static String[] discountNames, productIds, amountValues, productNames, productTypes;
	static ArrayList<String> discountNameList = new ArrayList<String>();
	static ArrayList<String> productIdList = new ArrayList<String>();
	static ArrayList<String> productNameList = new ArrayList<String>();
	static ArrayList<String> productTypeList = new ArrayList<String>();
	
	//checkloadcompletion
	static Integer completedLoads = 0;
	/**
	 * Initial loads that must report before HideProgress runs: the GetUser reply, the stored card
	 * list, the auto-reload details and the product amounts. When the auto-reload details do not
	 * lead to GetAmounts, GetAutoRechargeInfo counts twice so four is still reached. Later update
	 * actions set completedLoads to this value so their single increment reaches it again.
	 */
	static Integer totalLoads = 4;
	/**
	 * Shared by every task; shown at start and by save actions, hidden by HideProgress or by
	 * UpdateAutoRechargeInfo.
	 */
	static ProgressBar progressBar;

	private LinearLayout button_account_settings;
	private RelativeLayout navigation_footer;
	private LinearLayout ll_account_section, ll_contact_prefs_section;
	private ImageView image_plus_account, image_plus_contact_prefs, image_plus_credit_cards;
	private NavigationView mNavigationView;
	private DrawerLayout mDrawerLayout;

	/**
	 * Digits-only phone from the last account save; UserInfoManager compares it with myPhone after
	 * an UpdateUser reply to decide whether to store a new number.
	 */
	private static String newphone = "";
	static TextView devicePhoneField;
	static EditText firstNameField, lastNameField, emailField, passwordField, confirmPasswordField;
	static LinearLayout callSettingsHeader, callSettingsSection;
	static ImageView callPlusIcon;

	static EditText ccFirstNameField, ccLastNameField, ccAddressField, ccCityField, ccZipField;
	static Spinner creditCardSpinner, stateSpinner, expMonthSpinner, expYearSpinner;
	static LinearLayout storedCardsMenu, storedCardFields, ccSettingsButton, creditCardsSection, creditCardsHeader, accountSettingsHeader, contactPrefsHeader;
	static CheckBox emailContactCheckBox, smsContactCheckBox, emailMarketingCheckBox, deleteCardCheckBox;
	private CheckBox viaTocatel;
	static TextView creditCardsMessage;
	//emailcontactpref, smscontactpref
	static String emailContactPref, smsContactPref, emailMarketingPref, selectedCardId, cardAction, stateName, stateId, expMonthName, expMonth, expYear;
	/**
	 * Action of the most recently started UserInfoManager, written in doInBackground and read in
	 * onPostExecute to choose how to handle the reply.
	 */
	static String requestAction;
	/**
	 * Id arrays that parseCCXML searches to move the state, month and year spinners to a stored
	 * card's values; expYears is built in onCreate instead of read from resources.
	 */
	static String[] stateIds, monthIds, monthNames, expYears;

	private FirebaseAnalytics mFirebaseAnalytics;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		// Must be set before any task is started below, since they all read it statically.
		context = this;
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		Bundle extras = getIntent().getExtras();

		// With extras, the value stored under RechargeActivity's key picks the section to open
		// after loading; for example "autorecharge" makes HideProgress expand the auto-reload
		// section.
		if (extras != null) {
			SETTINGSTYPE = extras.getString(RechargeActivity.SETTINGSTYPE);
		} else {
			SETTINGSTYPE = "";
		}

		// Reset on every creation because static fields keep values from an earlier instance;
		// completedLoads counts up from zero toward totalLoads, and isLoading stays true until the
		// GetUser reply is handled.
		isLoading = true;
		completedLoads = 0;
		
		// Stays visible until every initial load has reported and HideProgress runs.
		progressBar = (ProgressBar) findViewById(R.id.progress);
		progressBar.setVisibility(View.VISIBLE);
		// Phone and user id are read once here and reused as request parameters by the tasks
		// below.
		myPhone = Utils.LoadMyPhoneTrimmed(context);
		userId = Utils.GetUserID(context);

		// Current always-use preference, shown by the viaTocatel checkbox set up further down.
		boolean alwaysUse = Utils.alwaysUse(this);

		//ccrelated
		ccFirstNameField = (EditText) findViewById(R.id.et_cc_fname);
		ccLastNameField = (EditText) findViewById(R.id.et_cc_lname);
		ccAddressField = (EditText) findViewById(R.id.et_cc_address);
		ccCityField = (EditText) findViewById(R.id.et_cc_city);
		ccZipField = (EditText) findViewById(R.id.et_cc_zip);
		deleteCardCheckBox = (CheckBox) findViewById(R.id.checkbox_cc_delete);
		ccSettingsButton = (LinearLayout) findViewById(R.id.button_cc_settings);
		ccSettingsButton.setClickable(true);
		//save credit card settings
		ccSettingsButton.setOnClickListener(new View.OnClickListener() {
			
			// Checks the billing form in order and shows only the first failure. stateId, expMonth
			// and expYear come from the spinner listeners, so they hold whatever row was last
			// selected in each spinner.
			@Override
			public void onClick(View v) {
				//GET ERROR CHECKS
				//check first name
				if(ccFirstNameField.getText().toString().trim().equals("")) {
					Utils.dialogOK(context, context.getString(R.string.titlealert),
									getResources().getString(R.string.recharge_fname_alert),
									context.getString(R.string.buttonOK));
				} else if(ccLastNameField.getText().toString().trim().equals("")) {
					//last name
					Utils.dialogOK(context, context.getString(R.string.titlealert),
							getResources().getString(R.string.recharge_lname_alert),
							context.getString(R.string.buttonOK));					
				} else if(ccAddressField.getText().toString().trim().equals("")) {
					//address
					Utils.dialogOK(context, context.getString(R.string.titlealert),
							getResources().getString(R.string.settings_billing_address),
							context.getString(R.string.buttonOK));
				} else if(ccCityField.getText().toString().trim().equals("")) {
					//city
					Utils.dialogOK(context, context.getString(R.string.titlealert),
							getResources().getString(R.string.recharge_city_alert),
							context.getString(R.string.buttonOK));
				} else if(stateId.isEmpty()) {
					//state
					Utils.dialogOK(context, context.getString(R.string.titlealert),
							getResources().getString(R.string.recharge_state_alert),
							context.getString(R.string.buttonOK));
				} else if(ccZipField.getText().toString().trim().equals("")) {
					//zip
					Utils.dialogOK(context, context.getString(R.string.titlealert),
							getResources().getString(R.string.recharge_zip_alert),
							context.getString(R.string.buttonOK));
				} else if(expMonth.isEmpty()) {
					//exp month
					Utils.dialogOK(context, context.getString(R.string.titlealert),
							getResources().getString(R.string.recharge_expmonth_alert),
							context.getString(R.string.buttonOK));
				} else if(!expYear.matches("-?\\d+(\\.\\d+)?")) {
					//exp year
					Utils.dialogOK(context, context.getString(R.string.titlealert),
							getResources().getString(R.string.recharge_expyear_alert),
							context.getString(R.string.buttonOK));
				} else {
					// Reached only when the year matched a pattern of an optional minus sign,
					// digits and an optional decimal part; the year rows built from
					// Integer.toString pass it, while a label row that is not numeric is turned
					// away. The month id is followed directly by the year with no separator, so
					// month id "MM" and year "YYYY" give "MMYYYY".
					String expDate = expMonth + expYear;
					//proceed
					if(deleteCardCheckBox.isChecked()) {
						// cardAction is static because UpdateStoredCreditCards.onPostExecute reads
						// it to pick its success message; a checked delete box turns this save
						// into a delete of the selected card.
						cardAction = "delete";
					} else {
						cardAction = "update";
					}
					// Positional layout that UpdateStoredCreditCards unpacks: 0 first name, 1 last
					// name, 2 address, 3 city, 4 state id, 5 zip, 6 expiry, 7 action. The card id
					// is not in the array; the task reads selectedCardId, set when a stored card
					// is picked.
					String[] updateData = {ccFirstNameField.getText().toString().trim(), ccLastNameField.getText().toString().trim(), ccAddressField.getText().toString().trim(), ccCityField.getText().toString().trim(), stateId, ccZipField.getText().toString().trim(), expDate, cardAction};

					new UpdateStoredCreditCards().execute(updateData);
					// Analytics logging is wrapped so any exception there is only printed and does
					// not affect the request already started.
					try {
						Bundle bundle = new Bundle();
						mFirebaseAnalytics.logEvent("Update_Stored_Billing", bundle);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		//get states, and months, regardless, needed for add card
		//populate spinners
		//get states ids array
	    stateIds = getResources().getStringArray(R.array.states_id_array);
		//list view
		stateSpinner = (Spinner) findViewById(R.id.spinnerState);
		// State ids and names are two resource arrays read by the same position, so row i of one
		// must match row i of the other; the month id and name arrays below follow the same rule.
		final String[] stateNames = context.getResources().getStringArray(R.array.states_array);
		final StandardAdapter stateAdapter = new StandardAdapter(this, stateIds, stateNames, 15);
		stateSpinner.setAdapter(stateAdapter);
		stateSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

    		@Override
    		public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
				// Stores both the label and the id of the chosen row; an index outside either
				// array is caught and reported in a dialog instead of ending the activity.
				try {
					stateName = stateNames[position];
					stateId = stateIds[position];	
				} catch (Exception e) {
					Utils.dialogOK(context, context.getString(R.string.titlealert),
										context.getString(R.string.settings_state_info),
										context.getString(R.string.buttonOK));
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
        });
      	
	//get month ids array
		monthIds = getResources().getStringArray(R.array.month_id);
		//list view
		expMonthSpinner = (Spinner) findViewById(R.id.spinnerExpMonth);
		monthNames = context.getResources().getStringArray(R.array.month_array);
		final StandardAdapter monthAdapter = new StandardAdapter(this, monthIds, monthNames, 18);
		expMonthSpinner.setAdapter(monthAdapter);
		expMonthSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
    		@Override
    		public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
				// expMonth is the id that goes into the expiry string; expMonthName is only the
				// label.
				expMonthName = monthNames[position];
				expMonth = monthIds[position];	
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
        });
      	//create exp years
		int listnumber = 19;
		// Nineteen rows: row 0 holds the exp_year label and rows 1 to 18 hold consecutive years
		// starting at the current one, so with current year Y the list is label, Y, Y+1, up to
		// Y+17.
		expYears = new String[listnumber];
		final Calendar c = Calendar.getInstance();
		int thisYear = c.get(Calendar.YEAR);
		for(int x=0; x < listnumber; x++) {
			if(x == 0) {
				expYears[x] = context.getString(R.string.exp_year);
			} else {
				expYears[x] = Integer.toString(thisYear);
				thisYear++;	
			} 
		}
		//list view
		expYearSpinner = (Spinner) findViewById(R.id.spinnerExpYear);
		// Passing expYears as both ids and names makes each stored value equal its shown text,
		// which is what parseCCXML compares against a card's CCYearLong.
		final StandardAdapter yearAdapter = new StandardAdapter(this, expYears, expYears, 18);
		expYearSpinner.setAdapter(yearAdapter);
		expYearSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
	  		@Override
	  		public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
	  			expYear = expYears[position];
			}
	
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
	    });

		///////////////////////////////////////////////////////////////////////////////////
		// Populate initial
		//populate CC
		creditCardsMessage = (TextView) findViewById(R.id.tv_credit_cards_message);
		creditCardSpinner = (Spinner) findViewById(R.id.settings_spinnerCards);
		//POPULATE AUTO RELOAD INFO
		//populate auto reload info UI
		autoReloadMessage = (TextView) findViewById(R.id.tv_auto_reload_message);
		lowBalanceSpinner = (Spinner) findViewById(R.id.settings_ar_lowbalancespinner);
        reloadAmountSpinner = (Spinner) findViewById(R.id.settings_ar_amount_spinner);
		lowBalanceLayout = (LinearLayout) findViewById(R.id.ll_settings_ar_lowbal);
		reloadAmountLayout = (LinearLayout) findViewById(R.id.ll_settings_ar_reloadamount);
		autoReloadButton = (LinearLayout) findViewById(R.id.button_autoreload_settings);
		autoReloadToggle = (ToggleButton) findViewById(R.id.settings_autoreload_toggle);
		// The toggle, both spinner rows and the save button stay hidden until GetAutoRechargeInfo
		// and GetAmounts decide there is something to show.
		autoReloadToggle.setVisibility(View.GONE);
		lowBalanceLayout.setVisibility(View.GONE);
		reloadAmountLayout.setVisibility(View.GONE);
		autoReloadButton.setVisibility(View.GONE);
		autoReloadToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// setChecked with the state the button already has does not notify listeners
				// again, so these calls do not recurse; they only refresh the label. Turning the
				// toggle off shows a notice at once, but nothing is sent until the save button is
				// pressed.
				if(autoReloadToggle.isChecked()) {
					//set toggle to enabled
					autoReloadToggle.setTextOn(context.getString(R.string.settings_enabled));
					autoReloadToggle.setChecked(true);
				} else {
        			autoReloadToggle.setTextOff(context.getString(R.string.settings_disabled));
        			autoReloadToggle.setChecked(false);
        			//display disable alert
        			Utils.dialogOK(context, getResources().getString(R.string.titleconfirm),
									getResources().getString(R.string.settings_auto_reload_disable),
									context.getString(R.string.buttonOK));
				}
			}
		});
		//save auto reload settings
		autoReloadButton.setOnClickListener(new View.OnClickListener() {
				
			// The low-balance choice is required only while its row is visible, which the product
			// spinner ties to the product type, since an "unlimited" product hides that row. A
			// product must be chosen in every case, and a toggle left off turns the save into a
			// disable request.
			@Override
			public void onClick(View v) {
				//get data needed
				//autoreloadstatus, lowbalanceid, reloadamount, productid
				if(lowBalanceId.isEmpty() && lowBalanceLayout.getVisibility() == View.VISIBLE) {
					//error
					Utils.dialogOK(context, context.getString(R.string.titlealert),
							getResources().getString(R.string.recharge_low_bal_error), 
							context.getString(R.string.buttonOK));
				} else if(selectedProductId.isEmpty()) {
					//error
					Utils.dialogOK(context, context.getString(R.string.titlealert),
							getResources().getString(R.string.recharge_amount_error), 
							context.getString(R.string.buttonOK));
				} else {
					//we good
					progressBar.setVisibility(View.VISIBLE);		
					if(autoReloadToggle.isChecked()) {
						autoReloadAction = "updateautoreload";
					} else {
						autoReloadAction = "disableautoreload";
					}
					//if unlimited, set lowbalance id
					if(amountType.toLowerCase().equals("unlimited")) {
						// Unlimited products use no low-balance trigger, so "0" is sent in place
						// of the spinner's id.
						lowBalanceId = "0";
					}
					// Order 0 status, 1 low-balance id, 2 reload amount, 3 product id, matching
					// UpdateAutoRechargeInfo.doInBackground; autoReloadAction reaches the task
					// through its static field instead.
					String[] autoReloadData = {autoReloadStatus, lowBalanceId, reloadAmount, selectedProductId};
					new UpdateAutoRechargeInfo().execute(autoReloadData);
					try {
						Bundle bundle = new Bundle();
						mFirebaseAnalytics.logEvent("Update_Auto_Recharge", bundle);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});		
		
		//populate initial lowbalance data arrays
		StandardAdapter balanceAdapter = new StandardAdapter(this, VariableConstants.LOWBALANCEAMOUNTIDS, VariableConstants.LOWBALANCEAMOUNTLIST, 17);
		// Low-balance ids and labels come from VariableConstants as parallel arrays;
		// GetAutoRechargeInfo later selects the row whose id equals the saved limit.
		lowBalanceSpinner.setAdapter(balanceAdapter);
		lowBalanceSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

    		@Override
    		public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
				lowBalanceId = VariableConstants.LOWBALANCEAMOUNTIDS[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
        });
		
		//confirm card deletion
		deleteCardCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView , boolean isChecked) {
				// Only checking the box shows the warning; unchecking is silent. The delete itself
				// happens only when the billing save button is pressed with the box checked.
				if(isChecked) {
					//check and show
					Utils.dialogOK(context, getResources().getString(R.string.titleconfirm),
							getResources().getString(R.string.settings_cc_disable),
							context.getString(R.string.buttonOK));
				}
			}
		});
		//setup sidemenu
		viaTocatel = (CheckBox) findViewById(R.id.viaTocatel);
		viaTocatel.setChecked(alwaysUse);
		viaTocatel.setTextColor(Color.WHITE);
		viaTocatel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView , boolean isChecked) {
				// Stores the new choice at once through Utils, with no server request.
				Utils.changeAlwaysUseTo(Settings.this, isChecked);
			}
		});
    	
    			//////////////////////////////////////////////////////////////////////////////////////
		// For Nav Drawer to work
		mNavigationView = (NavigationView) findViewById(R.id.navigation_view);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
		
		// A null tint list keeps the menu icons in their own colours instead of the default tint.
		mNavigationView.setItemIconTintList(null);
		
		//Add listener for Header Logo icon
		Button headerLogoButton = (Button) findViewById(R.id.logo_button);
		headerLogoButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens Main and finishes this screen so it is not left on the back stack.
				Intent intent = new Intent(context, Main.class);
				context.startActivity(intent);
				finish();
			}
		});
		
		// Add listener for Header Menu icon
		Button headerMenuButton = (Button) findViewById(R.id.menu_button);
		headerMenuButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unchecks every menu item so none shows as selected when the drawer opens from
				// the left edge.
				int nsize = mNavigationView.getMenu().size();
				for (int i = 0; i < nsize; i++) {
					mNavigationView.getMenu().getItem(i).setChecked(false);
				}

				mDrawerLayout.openDrawer(Gravity.LEFT);

			}
		});
		//////////////////////////////////////////////////////////////////////////////////////
		//CALL SETTINGS SECTION
		devicePhoneField = (EditText) findViewById(R.id.et_settings_device_phone);
		// Caps typed input at ten characters, matching the ten-digit check the account save
		// applies after stripping non-digits.
		devicePhoneField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
		callSettingsHeader = (LinearLayout) findViewById(R.id.ll_call_settings_header);
		callSettingsHeader.setClickable(true);
		callPlusIcon = (ImageView) findViewById(R.id.image_plus_call);
		callSettingsSection = (LinearLayout) findViewById(R.id.ll_call_settings_section);
		//Add listener for CALL SETTINGS header
		callSettingsHeader.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each section header toggles its section between VISIBLE and GONE and swaps the
				// plus/minus icon to match; a section in any other state is left as it is. The
				// headers below follow the same pattern.
				if (callSettingsSection.getVisibility() == View.VISIBLE) {
					callPlusIcon.setImageResource(R.drawable.icon_plus);
					callSettingsSection.setVisibility(View.GONE);
				} else if (callSettingsSection.getVisibility() == View.GONE) {
					callPlusIcon.setImageResource(R.drawable.icon_minus);
					callSettingsSection.setVisibility(View.VISIBLE);
				}
			}
		});
		
		//////////////////////////////////////////////////////////////////////////////////////
		//ACCOUNT SETTINGS HEADER
		accountSettingsHeader = (LinearLayout) findViewById(R.id.ll_account_settings_header);
		// The account, contact-preference, card and auto-reload headers start disabled and
		// unclickable; HideProgress enables them once every initial load has reported.
		accountSettingsHeader.setClickable(false);
		accountSettingsHeader.setEnabled(false);
		image_plus_account = (ImageView) findViewById(R.id.image_plus_account);
		ll_account_section = (LinearLayout) findViewById(R.id.ll_account_section);

		//Add listener for ACCOUNT SETTINGS button
		accountSettingsHeader.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (ll_account_section.getVisibility() == View.VISIBLE) {
					image_plus_account.setImageResource(R.drawable.icon_plus);
					ll_account_section.setVisibility(View.GONE);
				} else if (ll_account_section.getVisibility() == View.GONE) {
					image_plus_account.setImageResource(R.drawable.icon_minus);
					ll_account_section.setVisibility(View.VISIBLE);
				}
			}
		});


		//CONTACT PREF HEADER
		contactPrefsHeader = (LinearLayout) findViewById(R.id.ll_contact_prefs_header);
		contactPrefsHeader.setClickable(false);
		contactPrefsHeader.setEnabled(false);
		image_plus_contact_prefs = (ImageView) findViewById(R.id.image_plus_contact_prefs);
		ll_contact_prefs_section = (LinearLayout) findViewById(R.id.ll_contact_prefs_section);

		//Add listener for CONTACT PREFS button
		contactPrefsHeader.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (ll_contact_prefs_section.getVisibility() == View.VISIBLE) {
					image_plus_contact_prefs.setImageResource(R.drawable.icon_plus);
					ll_contact_prefs_section.setVisibility(View.GONE);
				} else if (ll_contact_prefs_section.getVisibility() == View.GONE) {
					image_plus_contact_prefs.setImageResource(R.drawable.icon_minus);
					ll_contact_prefs_section.setVisibility(View.VISIBLE);
				}
			}
		});
		
		//get contact pref checkboxes
		emailContactCheckBox = (CheckBox) findViewById(R.id.checkbox_emailcontact);
		emailMarketingCheckBox = (CheckBox) findViewById(R.id.checkbox_emailmarketing);
		smsContactCheckBox = (CheckBox) findViewById(R.id.checkbox_smscontact);

		//////////////////////////////////////////////////////////////////////////////////////
		//STORED CREDIT CARDS HEADER
		creditCardsHeader = (LinearLayout) findViewById(R.id.ll_stored_credit_cards_header);
		creditCardsHeader.setClickable(false);
		creditCardsHeader.setEnabled(false);
		//hide card fields
		storedCardFields = (LinearLayout) findViewById(R.id.ll_storedcard_fields);
		// The card form stays hidden until a real stored card is picked in the spinner built by
		// parseCCXML; the cards menu likewise appears only once a card list has been parsed.
		storedCardFields.setVisibility(View.GONE);
		image_plus_credit_cards = (ImageView) findViewById(R.id.image_plus_credit_cards);
		creditCardsSection = (LinearLayout) findViewById(R.id.ll_credit_cards_section);
		storedCardsMenu = (LinearLayout) findViewById(R.id.ll_storedcards_menu);
		//hide menu
		storedCardsMenu.setVisibility(View.GONE);

		//Add listener for CREDIT CARDS button
		creditCardsHeader.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (creditCardsSection.getVisibility() == View.VISIBLE) {
					image_plus_credit_cards.setImageResource(R.drawable.icon_plus);
					creditCardsSection.setVisibility(View.GONE);
				} else if (creditCardsSection.getVisibility() == View.GONE) {
					image_plus_credit_cards.setImageResource(R.drawable.icon_minus);
					creditCardsSection.setVisibility(View.VISIBLE);
				}
			}
		});
		
		//////////////////////////////////////////////////////////////////////////////////////
		//AUTO RELOAD INFO HEADER
		autoReloadHeader = (LinearLayout) findViewById(R.id.ll_auto_reload_header);
		autoReloadHeader.setClickable(false);
		autoReloadHeader.setEnabled(false);
		autoReloadPlusIcon = (ImageView) findViewById(R.id.image_plus_auto_reload);
		autoReloadSection = (LinearLayout) findViewById(R.id.ll_auto_reload_section);

		//Add listener for AUTO RELOAD button
		autoReloadHeader.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
				// Unlike the other headers, this one shows the progress bar when its section is
				// neither VISIBLE nor GONE.
				if (autoReloadSection.getVisibility() == View.VISIBLE) {
				autoReloadPlusIcon.setImageResource(R.drawable.icon_plus);
				autoReloadSection.setVisibility(View.GONE);
				} else if (autoReloadSection.getVisibility() == View.GONE) {
				autoReloadPlusIcon.setImageResource(R.drawable.icon_minus);
				autoReloadSection.setVisibility(View.VISIBLE);
				} else {
				progressBar.setVisibility(View.VISIBLE);
				}
				}
		});
		//////////////////////////////////////////////////////////////////////////////////////
		//set listeners
		emailContactCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			// Any change to one of the three contact checkboxes sends all three current values,
			// read by GetContactPrefs, in one UpdateContactPrefs request, and is ignored while
			// isLoading is true. Pinning completedLoads at totalLoads first means the reply's
			// increment reaches the total and HideProgress hides the bar shown here.
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				//call update
				if(!isLoading) {
					progressBar.setVisibility(View.VISIBLE);
					completedLoads = totalLoads;
					GetContactPrefs();
					// Same nine-slot layout as every UserInfoManager call: 0 first name, 1 last
					// name, 2 email, 3 password, 4 email contact pref, 5 SMS pref, 6 action, 7 new
					// phone, 8 email marketing pref; unused slots are sent empty.
					String[] userData = {"", "", "", "", emailContactPref, smsContactPref, "UpdateContactPrefs", "", emailMarketingPref};
					new UserInfoManager().execute(userData);
					try {
						Bundle bundle = new Bundle();
						mFirebaseAnalytics.logEvent("Update_Email_Pref", bundle);
					} catch (Exception e) { 
						e.printStackTrace();
					}
					
				}
			}
		});
		// Same flow as the email contact checkbox above, logged under its own event name.
		smsContactCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				//call update
				if(!isLoading) {
					progressBar.setVisibility(View.VISIBLE);
					completedLoads = totalLoads;
					GetContactPrefs();
					String[] userData = {"", "", "", "", emailContactPref, smsContactPref, "UpdateContactPrefs", "", emailMarketingPref};
					new UserInfoManager().execute(userData);
					try {
						Bundle bundle = new Bundle();
						mFirebaseAnalytics.logEvent("Update_SMS_Pref", bundle);
					} catch (Exception e) { 
						e.printStackTrace();
					}
				}
			}
		});
		// Same flow again for the marketing checkbox; all three values are still sent together.
		emailMarketingCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				//call update
				if(!isLoading) {
					progressBar.setVisibility(View.VISIBLE);
					completedLoads = totalLoads;
					GetContactPrefs();
					String[] userData = {"", "", "", "", emailContactPref, smsContactPref, "UpdateContactPrefs", "", emailMarketingPref};
					new UserInfoManager().execute(userData);
					try {
						Bundle bundle = new Bundle();
						mFirebaseAnalytics.logEvent("Update_Email_MarketingPref", bundle);
					} catch (Exception e) { 
						e.printStackTrace();
					}
				}
			}
		});
		
		//////////////////////////////////////////////////////////////////////////////////////
		//get first name last name email here and retrieve info from server
		firstNameField = (EditText) findViewById(R.id.et_settings_fname);
		lastNameField = (EditText) findViewById(R.id.et_settings_lname);
		emailField = (EditText) findViewById(R.id.et_settings_email);
		passwordField = (EditText) findViewById(R.id.et_settings_pw);
		confirmPasswordField = (EditText) findViewById(R.id.et_settings_pw2);
		//call user settings
		//accountinfo 
		String[] userData = {"", "", "", "", "", "", "GetUser", "", ""};
		// The initial GetUser request carries only the action; its reply fills the account fields
		// and checkboxes and counts as one of the initial loads.
		new UserInfoManager().execute(userData);
		button_account_settings = (LinearLayout) findViewById(R.id.button_account_settings);

		//////////////////////////////////////////////////////////////////////////////////////
		// Add listener to button
		button_account_settings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every input is trimmed before it is checked and sent.
				String this_firstname = firstNameField.getText().toString().trim();
				String this_lastname = lastNameField.getText().toString().trim();
				String this_email = emailField.getText().toString().trim();
				String this_password = passwordField.getText().toString().trim();
				String this_password2 = confirmPasswordField.getText().toString().trim();
				
				//get phone
				newphone = devicePhoneField.getText().toString().trim();
				// Everything but digits is removed, so "(123) 456-7890" becomes "1234567890"; the
				// result stays in the static newphone for the reply handler.
				newphone = newphone.replaceAll("\\D+", "");
				//check if valid
				if (this_firstname.isEmpty()) {
					// Checks stop at the first failure. A password left blank together with its
					// confirmation passes and goes out empty; a filled one must have a trimmed
					// length of 8 to 20 and an equal, non-empty confirmation. Length and mismatch
					// failures also clear both password fields.
					Utils.dialogOK(context, getString(R.string.titlealert),
							getString(R.string.enterfirstname),
							getString(R.string.buttonOK));
				} else if (this_lastname.isEmpty()) {
					Utils.dialogOK(context, getString(R.string.titlealert),
							getString(R.string.enterlastname),
							getString(R.string.buttonOK));
				} else if (	this_email.isEmpty() 	||
							!Patterns.EMAIL_ADDRESS.matcher(this_email).matches()) {
					Utils.dialogOK(context, getString(R.string.titlealert),
							getString(R.string.enteremail),
							getString(R.string.buttonOK));
				} else if (newphone.isEmpty() || newphone.length() != 10) {
						Utils.dialogOK(context, getString(R.string.titlealert),
								getString(R.string.invalidphone),
								getString(R.string.buttonOK));					
				} else if (!this_password.isEmpty() && (this_password.trim().length() < 8 || this_password.trim().length() > 20)) {
					Utils.dialogOK(context, getString(R.string.titlealert),
							getString(R.string.invalidpw),
							getString(R.string.buttonOK));
					passwordField.setText("");
					confirmPasswordField.setText("");
				} else if (!this_password.isEmpty() && this_password2.isEmpty()) {
					Utils.dialogOK(context, getString(R.string.titlealert),
							getString(R.string.passwordconfirmempty),
							getString(R.string.buttonOK));					
				} else if (this_password.isEmpty() && !this_password2.isEmpty()) {
					Utils.dialogOK(context, getString(R.string.titlealert),
							getString(R.string.passwordempty),
							getString(R.string.buttonOK));					
				} else if (!this_password.isEmpty() && !this_password2.isEmpty() && !this_password.equals(this_password2)) {
					Utils.dialogOK(context, getString(R.string.titlealert),
							getString(R.string.passwordmatch),
							getString(R.string.buttonOK));
					passwordField.setText("");
					confirmPasswordField.setText("");
				} else {
					//Send requests
					progressBar.setVisibility(View.VISIBLE);
					// Pinning the counter at totalLoads lets the reply's single increment trigger
					// HideProgress, hiding the bar shown just above.
					completedLoads = totalLoads;
					// Account save fills slots 0 to 3 and 7 (first name, last name, email,
					// password, new phone) with action UpdateUser; the preference slots stay
					// empty.
					String [] settings_values = {this_firstname, this_lastname, this_email, this_password, "", "", "UpdateUser", newphone, ""};
					new UserInfoManager().execute(settings_values);
					try {
						Bundle bundle = new Bundle();
						mFirebaseAnalytics.logEvent("Update_Account", bundle);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} 
		});

		// load stored cards and auto reload info
		new GetStoredCreditCards().execute();
		// The card list and the auto-reload details load alongside GetUser; each counts toward
		// totalLoads when its reply is handled, in whatever order that happens.
		new GetAutoRechargeInfo().execute();

		//////////////////////////////////////////////////////////////////////////////////////
		// SIDE NAVIGATION
		Utils.sideNavListener(this, mDrawerLayout, mNavigationView, navigation_footer);

		// GET USER BALANCE
		new Utils.GetBalance(this).execute();

		// Log analytic
		try {
			Bundle bundle = new Bundle();
			// Records that the screen was opened; as with the other analytics calls, any exception
			// is only printed.
			mFirebaseAnalytics.logEvent("Settings", bundle);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	//read contact prefs from the checkboxes
	private static void GetContactPrefs() {
		// Maps each checkbox to "1" when checked and "0" otherwise, the same values the GetUser
		// reply uses for these settings.
		if(emailContactCheckBox.isChecked()){
			emailContactPref = "1";
		} else {
			emailContactPref = "0";
		}
		if(smsContactCheckBox.isChecked()){
			smsContactPref = "1";
		} else {
			smsContactPref = "0";
		}
		if(emailMarketingCheckBox.isChecked()){
			emailMarketingPref = "1";
		} else {
			emailMarketingPref = "0";
		}
	}
	//hide progress and enable the section headers
	private static void HideProgress() {
		// Runs when completedLoads reaches totalLoads, and again after each later request that
		// pinned the counter; repeating the enable calls leaves the headers as they were.
		progressBar.setVisibility(View.GONE);
		autoReloadHeader.setClickable(true);
		autoReloadHeader.setEnabled(true);
                accountSettingsHeader.setClickable(true);
		accountSettingsHeader.setEnabled(true);
		contactPrefsHeader.setClickable(true);
		contactPrefsHeader.setEnabled(true);
		creditCardsHeader.setClickable(true);
		creditCardsHeader.setEnabled(true);
                // When the screen was opened for auto-recharge, the auto-reload section is
                // expanded and call settings collapsed once; clearing SETTINGSTYPE keeps later
                // calls from doing it again.
                if(SETTINGSTYPE.equals("autorecharge")) {
			autoReloadPlusIcon.setImageResource(R.drawable.icon_minus);
			autoReloadSection.setVisibility(View.VISIBLE);
			callPlusIcon.setImageResource(R.drawable.icon_plus);
			callSettingsSection.setVisibility(View.GONE);
			SETTINGSTYPE = "";
                }
	}

	//populate create credit spinner
    public static void parseCCXML(String responseXML) {
	    //parse response
	    	final List<CreditCardData> cardList = new ArrayList<CreditCardData>();
	    	// Builds the card list from the XML reply: a first placeholder entry with an empty
	    	// card id, then one CreditCardData per card element. The parser keeps the latest text
	    	// and, at each closing tag, stores it into the current card by tag name, compared
	    	// without case. A parse failure is caught and logged before the spinner is given a new
	    	// adapter.
	    	try {     
		      String text="";

		      XmlPullParser xpp = Xml.newPullParser();
		      xpp.setInput(new StringReader(responseXML)); // pass input xml to the xmlpull parser
		      int eventType = xpp.getEventType();
		      //default data for spinner
		      CreditCardData addData = new CreditCardData();
	    		addData.setCcnum(context.getResources().getString(R.string.recharge_selectcard));
	    		addData.setCctype("");
	    		addData.setCcid("");
	    		addData.setCcmonth("");
	    		addData.setCcyear("");
	    		
	    		cardList.add(addData);//add data to list
		      //host data
		      CreditCardData data = addData;
		      while (eventType != XmlPullParser.END_DOCUMENT){ // keep going through the document until u get to the end
		        String tagname = xpp.getName();
		        switch (eventType){
		          case XmlPullParser.START_TAG:
				    if(tagname.equalsIgnoreCase("card")){	    
				    		// A fresh object per card element; it joins the list only at the
				    		// matching closing tag.
				    		data = new CreditCardData();
				    } 
			      break;
		          case XmlPullParser.TEXT:
				     text = xpp.getText();//just text, no tags
				  	break;
		          case XmlPullParser.END_TAG:
			            if (tagname.equalsIgnoreCase("card")) {  
			             	cardList.add(data);//add data to list
			            //set each node
					    } else if (tagname.equalsIgnoreCase("CCStoreID"))  {
			            	data.setCcid(text);
					    } else if (tagname.equalsIgnoreCase("CCRight"))  {
			            	data.setCcnum(text);
					    } else if (tagname.equalsIgnoreCase("CCMonth"))  {
			            	data.setCcmonth(text);
					    } else if (tagname.equalsIgnoreCase("CCYearLong"))  {
			            	data.setCcyear(text);
					    } else if (tagname.equalsIgnoreCase("FName"))  {
			            	data.setCcfname(text);
			            } else if (tagname.equalsIgnoreCase("LName"))  {
			            	data.setCclname(text);
			            } else if (tagname.equalsIgnoreCase("Address"))  {
			            	data.setCcaddress(text);
			            } else if (tagname.equalsIgnoreCase("City"))  {
			            	data.setCccity(text);
			            } else if (tagname.equalsIgnoreCase("State"))  {
			            	data.setCcstate(text);
			            } else if (tagname.equalsIgnoreCase("Zip"))  {
			            	data.setCczip(text);
			            } else if (tagname.equalsIgnoreCase("EmailAddress"))  {
			            	data.setCcemail(text);
			            } else if (tagname.equalsIgnoreCase("IsAutoReload"))  {
			            	data.setCcautoreload(text);
			            } else if (tagname.equalsIgnoreCase("CCType"))  {
			            	data.setCctype(text); 
			            }
			            // Cleared after every closing tag so one element's text does not carry
			            // over into the next element.
			            text = "";
			  	  break;
		          default:
			      break;
		        }
		        eventType = xpp.next(); //move to next element 
		      }
		      
		      // Reached only after the whole reply was parsed without an exception.
		      storedCardsMenu.setVisibility(View.VISIBLE);//show

		      //show cards
		      //populate array adapters
			  //display message
		      creditCardsMessage.setVisibility(View.VISIBLE);
		      creditCardsMessage.setText(R.string.settings_stored_credit_cards_text);
			  //credit cards
			  CreditCardAdapter creditCardAdapter = new CreditCardAdapter(context, cardList);
			  creditCardSpinner.setAdapter(creditCardAdapter);
			  creditCardSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
		    		@Override
		    		public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
		    			try {
			    			// A non-empty card id marks a real card: its billing fields fill the
			    			// form and the state, month and year spinners move to the matching
			    			// rows. The placeholder's empty id instead hides the form, clears it
			    			// and puts the three spinners back on row 0.
			    			if(!cardList.get(position).getCcid().isEmpty()) {
			    				//tap to get selected card data
			    				storedCardFields.setVisibility(View.VISIBLE);
			    				//show fields
			    				ccFirstNameField.setText(cardList.get(position).getCcfname());
			    				ccLastNameField.setText(cardList.get(position).getCclname());
			    				ccAddressField.setText(cardList.get(position).getCcaddress());
			    				ccCityField.setText(cardList.get(position).getCccity());
			    				ccZipField.setText(cardList.get(position).getCczip());
			    				//selectedCardId
			    				selectedCardId = cardList.get(position).getCcid();
	
			    				//select state
			    				for(int x = 0; x < stateIds.length; x++) {
			    					// No break here, so if several ids match, the last one wins.
			    					if(stateIds[x].equals(cardList.get(position).getCcstate())) {
			    						stateSpinner.setSelection(x);
			    					}
			    				}
	                            //select months
			    				for(int x = 0; x < monthIds.length; x++) {
			    					// Months match by position: the card month is compared with
			    					// Integer.toString of the row index, so a card month of "3"
			    					// selects row 3.
			    					if(Integer.toString(x).equals(cardList.get(position).getCcmonth())) {
			    						expMonthSpinner.setSelection(x);
			    						break;
			    					}
			    				}
	                            //select year
			    				for(int x = 0; x < expYears.length; x++) {
			    					// Years match by text; a year outside the eighteen generated
			    					// rows leaves the spinner where it was.
			    					if(expYears[x].equals(cardList.get(position).getCcyear())) {
			    						expYearSpinner.setSelection(x);
			    						break;
			    					}
			    				}	    				
			    			} else {
			    				//reset
			    				storedCardFields.setVisibility(View.GONE);
			    				//clear fields
			    				ccFirstNameField.setText("");
			    				ccLastNameField.setText("");
			    				ccAddressField.setText("");
			    				ccCityField.setText("");
			    				ccZipField.setText("");
			    				//select state
			    				stateSpinner.setSelection(0);
	                            //select months
			    				expMonthSpinner.setSelection(0);
	                            //select year
			    				expYearSpinner.setSelection(0);
			    			}
		    			} catch (Exception e) {
		    				// Errors while filling the form are only logged, so the screen stays
		    				// up.
		    				Log.i("creditcardlogerror", e.toString());
		    			}
					}
	
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
			   });
	     } catch (Exception e) {
	        Log.e("CC List Pasrse fail", e.getMessage(), e);
	     }   
	}

//getAmounts | UpdateAutoReloadData | GetAutoReloadData
	
    //getAmounts
    public static class GetAmounts extends AsyncTask<Void, Void, String> {

    		@Override
    		protected void onPreExecute() {
    		}

    		@Override
    		protected String doInBackground(Void... param) {
    			// Asks the promo endpoint for the reload products with action "getamounts".
    			return ServerAPI.PromoManager(myPhone, "getamounts",
											  Utils.GetUserID(context));
    		}

    		@Override
    		protected void onProgressUpdate(Void... params) {
    		}

    		/**
    		 * Empties the shared lists and arrays first, so a failed reply leaves empty arrays
    		 * instead of an earlier run's values. Only a reply containing "<products>" is parsed;
    		 * anything else hides the controls and shows the error text.
    		 */
    		@Override
    		protected void onPostExecute(final String results) {
    			//parse list here
    			// Parse the results and create a list

                //reset vars
                discountNameList.clear();
                productIdList.clear();
                productNameList.clear();
                amountList.clear();
				productTypeList.clear();

                discountNames = new String[0];
                productIds = new String[0];
                amountValues = new String[0];
                productNames = new String[0];
				productTypes = new String[0];

    			if(results.contains("<products>")) {	
    				try {   
    				      String text="";
    				      XmlPullParser xpp = Xml.newPullParser();
    				      xpp.setInput(new StringReader(results)); // pass input xml to the xmlpull parser
    				      int eventType = xpp.getEventType();
    				      // Each closing product field appends its text to its own list in
    				      // document order, so the lists stay aligned by product only when every
    				      // product carries each of these elements.
    				      while (eventType != XmlPullParser.END_DOCUMENT){ // keep going through the document until u get to the end
    				        String tagname = xpp.getName();
    				        switch (eventType){
    				          case XmlPullParser.START_TAG:
    				          break;
    				          case XmlPullParser.TEXT:
    						     text = xpp.getText();//just text, no tags
    						  	break;
    				          case XmlPullParser.END_TAG:
    				            if (tagname.equalsIgnoreCase("product")) {  
    				            		//No Action
    				            }
    				            else if (tagname.equalsIgnoreCase("namediscount"))  
    				            {	      	
    				    	      	discountNameList.add(text);
    				            } else if (tagname.equalsIgnoreCase("name"))  
    							{ 
    								productNameList.add(text);
    							}
    							else if (tagname.equalsIgnoreCase("productid"))  
    							{ 
    								productIdList.add(text); 
    							}
    							else if (tagname.equalsIgnoreCase("amount"))  
    							{ 
    								amountList.add(text); 
    							}
								else if (tagname.equalsIgnoreCase("Type"))
								{
									productTypeList.add(text);
								}
    							text = "";
    				  	  break;
    				          default:
    					      break;
    				        }
    				        eventType = xpp.next();  //move to next element 
    				      }
    			    	discountNames =  discountNameList.toArray(new String[discountNameList.size()]);
    			      	productIds = productIdList.toArray(new String[productIdList.size()]);
						
						productNames = productNameList.toArray(new String[productNameList.size()]);
						amountValues = amountList.toArray(new String[amountList.size()]);
						productTypes = productTypeList.toArray(new String[amountList.size()]);
   	
    					//setup Adapter
    					final StandardAdapter amountAdapter = new StandardAdapter(context, productIds, productNames, 17);
    					reloadAmountSpinner.setAdapter(amountAdapter);
    					reloadAmountSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                    		// Picking a product records its id, amount and type for the save
                    		// button; a type equal to "unlimited" in any case hides the
                    		// low-balance row, which also makes the save button skip the
                    		// low-balance check.
                    		@Override
                    		public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                            	//pick amount here
				    			selectedProductId = productIds[position];
				    			reloadAmount = amountValues[position];
								amountType = productTypes[position];
								//check if amount type is unlimited and show or hide lowbalance layout
								if(amountType.toLowerCase().equals("unlimited"))
								{
									lowBalanceLayout.setVisibility(View.GONE);
								} else {
									lowBalanceLayout.setVisibility(View.VISIBLE);
								}
						    }
    		
    						@Override
    						public void onNothingSelected(AdapterView<?> arg0) {
    						}
                    	});
				    	//set selection here once
				    	for(int x = 0; x < productIds.length; x++) {
				    		// Preselects the product saved on the server, read earlier by
				    		// GetAutoRechargeInfo; with no match the spinner stays on its first
				    		// row.
				    		if(productIds[x].equals(savedProductId)) {
				    			reloadAmountSpinner.setSelection(x);
				    			break;
				    		}
				    	}
						//SHOW CONTROLS
				         autoReloadMessage.setVisibility(View.VISIBLE);
					     autoReloadMessage.setText(R.string.settings_auto_reload_text);
				         // The controls appear only after the adapter and the preselection
				         // completed without an exception.
				         autoReloadToggle.setVisibility(View.VISIBLE);
				         lowBalanceLayout.setVisibility(View.VISIBLE);
				         reloadAmountLayout.setVisibility(View.VISIBLE);
				         autoReloadButton.setVisibility(View.VISIBLE);
				         autoReloadButton.setClickable(true);
	
    				     } catch (Exception e) {
    		                 //show
    				         autoReloadMessage.setVisibility(View.VISIBLE);
    				         // Any failure while parsing or building the spinner hides the
    				         // controls and shows the error text, the same outcome as a reply
    				         // without "<products>".
    				         autoReloadMessage.setText(R.string.settings_auto_reload_error);
    			      	 autoReloadToggle.setVisibility(View.GONE);
    			      	 lowBalanceLayout.setVisibility(View.GONE);
    			      	 reloadAmountLayout.setVisibility(View.GONE);
    			      	 autoReloadButton.setVisibility(View.GONE);
    				        Log.e("Amount Data Parse fail", e.getMessage(), e);
    				     } 	
    			} else {
                    //show
			         autoReloadMessage.setVisibility(View.VISIBLE);
			         autoReloadMessage.setText(R.string.settings_auto_reload_error);
		      	     autoReloadToggle.setVisibility(View.GONE);
		      	     lowBalanceLayout.setVisibility(View.GONE);
		      	     reloadAmountLayout.setVisibility(View.GONE);
		      	     autoReloadButton.setVisibility(View.GONE);
    			}
    			//check completion
    			completedLoads++;
    			// GetAmounts runs only when GetAutoRechargeInfo found saved details, and this
    			// increment is the load GetAutoRechargeInfo left for it.
    			if(completedLoads >= totalLoads) {
    				HideProgress();
    			}    			
    		}

    }
    
    //UpdateAutoRechargeInfo
	private static class UpdateAutoRechargeInfo extends AsyncTask<String[], Void, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String[]... param) {

			// Unpacks the array built by the save button: 0 status, 1 low-balance id, 2 reload
			// amount, 3 product id.
			String[] autoData = param[0];
			String this_autoreloadstatus = autoData[0];
			String this_lowbalanceid = autoData[1];
			String this_reloadamount = autoData[2];
			String this_productid = autoData[3];
			// A disable request sends the status and the "yes" flag but blanks the low-balance id,
			// amount and product id; an update sends all four values and no flag.
			if(autoReloadAction.equals("disableautoreload")) {
				return ServerAPI.autoReloadManager(autoReloadAction, myPhone,
								   Utils.GetUserID(context), "", "",
								   this_autoreloadstatus, "yes", "");
			} else {
				return ServerAPI.autoReloadManager(autoReloadAction, myPhone,
								   Utils.GetUserID(context),
								   this_lowbalanceid, this_reloadamount,
								   this_autoreloadstatus, "", this_productid);
			}
		}

		@Override
		protected void onProgressUpdate(Void... params) {
		}

		/**
		 * A reply containing "ERROR" shows the cleaned server text, an empty reply a generic
		 * update error, and anything else is shown as the success message. Only a successful
		 * disable hides the controls and shows the setup instructions. The progress bar is hidden
		 * directly because this task leaves completedLoads alone.
		 */
		@Override
		protected void onPostExecute(final String results) {

			//check errors
			if(results.contains("ERROR")) {
			//show alert
			Utils.dialogOK(context, context.getString(R.string.titlealert),
							Utils.cleanServerResponse(results),
							context.getString(R.string.buttonOK));
			} else if(results.isEmpty()) {
			//show and continue
			Utils.dialogOK(context, context.getString(R.string.titlealert),
			context.getString(R.string.errorautorechargeupdate),
			context.getString(R.string.buttonOK));
			} else {
			//success
			Utils.dialogOK(context, context.getString(R.string.titlesuccess),
							results,
							context.getString(R.string.buttonOK));
			if(autoReloadAction.equals("disableautoreload")) {
				autoReloadMessage.setVisibility(View.VISIBLE);
				autoReloadMessage.setText(R.string.settings_auto_reload_instruct);
				autoReloadToggle.setVisibility(View.GONE);
				lowBalanceLayout.setVisibility(View.GONE);
				reloadAmountLayout.setVisibility(View.GONE);
				autoReloadButton.setVisibility(View.GONE);
				}
			}
			  progressBar.setVisibility(View.GONE);		
		}

	}
		
	//GetAutoReloadData
	private static class GetAutoRechargeInfo extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
		}

		/**
		 * Requests the saved auto-reload details with "getdetails" and every other argument empty.
		 */
		@Override
		protected String doInBackground(Void... param) {
			//return all 4 values if auto reload is on
			return ServerAPI.autoReloadManager("getdetails", myPhone, Utils.GetUserID(context), "", "", "", "", "");
		}

		@Override
		protected void onProgressUpdate(Void... params) {
		}

		@Override
		protected void onPostExecute(final String results) {
			//check if autoreload is turned off and act accordingly
			Boolean hasLoaded = false;
			// A reply with a comma is split into status, saved low balance, low-balance limit and
			// saved product id. Fewer than four fields, or no comma at all, is treated as
			// auto-reload not set up and only the instructions are shown; for example "a,b,c"
			// gives three fields and takes the instruction branch.
			if(results.contains(",")) {
				String[] thisStatusInfo = results.split(",");
				if(thisStatusInfo.length < 4){
					//remind the user that they need to get the account ready to be charged
					autoReloadMessage.setText(R.string.settings_auto_reload_instruct);
					autoReloadMessage.setVisibility(View.VISIBLE);
					autoReloadToggle.setVisibility(View.GONE);
					lowBalanceLayout.setVisibility(View.GONE);
					reloadAmountLayout.setVisibility(View.GONE);
					autoReloadButton.setVisibility(View.GONE);
				} else {
					//populate data if auto reload is on
					hasLoaded = true;
					autoReloadStatus = thisStatusInfo[0];
					savedLowBalance = thisStatusInfo[1];
					lowBalanceLimit = thisStatusInfo[2];
					savedProductId = thisStatusInfo[3];
					//get low balance index
					for(int x = 0; x < VariableConstants.LOWBALANCEAMOUNTIDS.length; x++) {
						// The low-balance spinner is placed by the limit field at index 2, not by
						// savedLowBalance; with no match it keeps its current row.
						if(VariableConstants.LOWBALANCEAMOUNTIDS[x].equals(lowBalanceLimit)) {
							lowBalanceSpinner.setSelection(x);
							break;
						}
					}//now preload remaining data, but before we do that, lets get the amounts
					//get amounts		        
					autoReloadMessage.setText(R.string.settings_auto_reload_text);					
					autoReloadMessage.setVisibility(View.VISIBLE);
					// The product amounts are fetched only in this branch; GetAmounts shows the
					// controls and counts its own load when it finishes.
					new GetAmounts().execute();
					autoReloadToggle.setTextOn("Enabled");
					autoReloadToggle.setChecked(true);

					autoReloadButton.setClickable(true);
				}

			} else {		
	            //remind the user that they need to get the account ready to be charged
				autoReloadMessage.setText(R.string.settings_auto_reload_instruct);
				autoReloadMessage.setVisibility(View.VISIBLE);
				autoReloadToggle.setVisibility(View.GONE);
				lowBalanceLayout.setVisibility(View.GONE);
				reloadAmountLayout.setVisibility(View.GONE);
				autoReloadButton.setVisibility(View.GONE);

			}
					
			//check completion
			//amounts are not loaded, so count their load as well
			if(!hasLoaded) {
				// Without saved details GetAmounts never runs, so its load is counted here. This
				// reply therefore adds 2 when there are no details, and 1 when there are, with
				// GetAmounts adding the other.
				completedLoads++;
			}
			completedLoads++;
			if(completedLoads >= totalLoads) {
				HideProgress();
			}	
		}

	}
	
	//UpdateStoredCreditCards
	public static class UpdateStoredCreditCards extends AsyncTask<String[], Void, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String[]... param) {
			// Unpacks the eight-slot array built by the billing save button; the card id comes
			// from the static selectedCardId instead.
			String[] cardUpdateData = param[0];
			String this_firstname = cardUpdateData[0];
			String this_lastname = cardUpdateData[1];
			String this_address = cardUpdateData[2];
			String this_city = cardUpdateData[3];
			String this_state = cardUpdateData[4];
			String this_zip = cardUpdateData[5];
			String this_expdate = cardUpdateData[6];
			String this_action = cardUpdateData[7];
			// A delete sends only the card id; an update also sends the combined expiry and the
			// billing fields, with the fifth argument left empty either way.
			if(this_action.equals("delete")) {
				return ServerAPI.creditcardManager(this_action, myPhone, Utils.GetUserID(context), selectedCardId, "", "", "", "", "", "", "", "");
			} else {
				return ServerAPI.creditcardManager(this_action, myPhone, Utils.GetUserID(context), selectedCardId, "", this_expdate, this_firstname, this_lastname, this_address, this_city, this_state, this_zip);
			}
		}

		@Override
		protected void onProgressUpdate(Void... params) {
		}

		@Override
		protected void onPostExecute(final String results) {
            // A reply containing "FAIL" or "ERROR", or an empty one, counts as a failure. On
            // success a delete also unchecks the delete box and hides the form, and the list is
            // reloaded so the spinner matches the server.
            if(results.contains("FAIL") || results.contains("ERROR") || results.isEmpty()) {
            	//show error
            	Utils.dialogOK(context, context.getString(R.string.titlealert),
						context.getString(R.string.errorupdatecreditcard),
						context.getString(R.string.buttonOK));
            } else {
            	//show success
    			if(cardAction.equals("delete")) {
    				// Unchecking fires the checkbox listener, which warns only on checking, so no
    				// extra dialog appears here.
    				deleteCardCheckBox.setChecked(false);
    				storedCardFields.setVisibility(View.GONE);
    				Utils.dialogOK(context, context.getString(R.string.titlesuccess),
    									context.getString(R.string.creditcarddeleted),
    									context.getString(R.string.buttonOK));					
    			} else {
    				Utils.dialogOK(context, context.getString(R.string.titlesuccess),
    						context.getString(R.string.creditcardupdate),
    						context.getString(R.string.buttonOK));
    			}
    			//refresh screen
    			new GetStoredCreditCards().execute();
            }
	    }

	}
	
	/**
	 * Fetches every stored card with "selectall" and, for a usable reply, rebuilds the spinner
	 * through parseCCXML; it runs at start and again after each successful card update.
	 */
	public static class GetStoredCreditCards extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(Void... param) {

			return ServerAPI.creditcardManager("selectall", myPhone, Utils.GetUserID(context), "", "", "", "", "", "", "", "", "");
		}

		@Override
		protected void onProgressUpdate(Void... params) {
		}

		/**
		 * "FAIL" or "ERROR" shows the error message, an empty reply the enrollment instructions,
		 * and anything else is parsed as card XML; the menu stays hidden in the first two cases.
		 * Every outcome counts one load.
		 */
		@Override
		protected void onPostExecute(final String results) {
			  //check the results
			  if(results.contains("FAIL") || results.contains("ERROR")) {
			     //we have a problem
			      storedCardsMenu.setVisibility(View.GONE);//hide
			      //display message
			      creditCardsMessage.setVisibility(View.VISIBLE);
			      creditCardsMessage.setText(R.string.settings_stored_credit_cards_error);
			  } else if(results.isEmpty()) {
			     //not yet enrolled error
			      storedCardsMenu.setVisibility(View.GONE);//hide
			      //display message
			      creditCardsMessage.setVisibility(View.VISIBLE);
			      creditCardsMessage.setText(R.string.settings_stored_credit_cards_instruct);
			  } else {
			   //parse response
			      parseCCXML(results);
			  }  
			  //complete load
			  completedLoads++;
			  // After the initial loads completedLoads already meets totalLoads, so a reload after
			  // a card update reaches HideProgress too.
			  if(completedLoads >= totalLoads) {
				  HideProgress();
			  }	
		}

	}
	
	//UserInfoManager
	public static class UserInfoManager extends AsyncTask<String[], Void, String> {

		@Override
		protected void onPreExecute() {
		}

		/**
		 * Sets isLoading before the request so checkbox changes made while the reply is pending
		 * send nothing, unpacks the nine-slot array, and records the action in requestAction for
		 * onPostExecute.
		 */
		@Override
		protected String doInBackground(String[]... params) {
	    	//mark that we are loading here and run stuff on post execute
			isLoading = true;
			String[] thisUserData = params[0];
			String this_firstname = thisUserData[0];
			String this_lastname = thisUserData[1];
			String this_email = thisUserData[2];
			String this_password = thisUserData[3];
			String this_emailcontactpref = thisUserData[4];
			String this_smscontactpref = thisUserData[5];
			String this_action = thisUserData[6];
			String this_phone = thisUserData[7];//used to check if the phone number has been changed
			String this_emailmarketingpref = thisUserData[8];
			//what type of request
			requestAction = this_action;
			// Sends the stored userId and myPhone alongside the new phone, so the server receives
			// both the current and the new number.
			return ServerAPI.UserManager(this_action, this_email, this_firstname, this_lastname,
										  this_password, this_emailcontactpref, this_smscontactpref,
										  userId, myPhone, this_phone, this_emailmarketingpref);
		}

		@Override
		protected void onProgressUpdate(Void... params) {
		}

		@Override
		protected void onPostExecute(final String results) {
			//parse stuff here
			if(requestAction.equals("GetUser")) {
    			// The GetUser response is comma separated and needs at least seven fields: 0 first
    			// name, 1 last name, 2 email, 3 email contact pref, 4 SMS pref, 5 phone, 6 email
    			// marketing pref. "1" means checked. Empty trailing fields count; a shorter reply
    			// shows the load error.
				List<String> userItems = Arrays.asList(results.split(",", -1));
    			if(userItems.size() >= 7){
					firstNameField.setText(userItems.get(0));
					lastNameField.setText(userItems.get(1));
					emailField.setText(userItems.get(2));
					devicePhoneField.setText(userItems.get(5));
    				// Any value other than "1" unchecks the box; isLoading is still true here, so
    				// these changes send nothing.
    				if(userItems.get(3).equals("1")) {
    					emailContactCheckBox.setChecked(true);
    				} else {
    					emailContactCheckBox.setChecked(false);
    				}
    				if(userItems.get(4).equals("1")) {
    					smsContactCheckBox.setChecked(true);
    				} else {
    					smsContactCheckBox.setChecked(false);
    				}
					if(userItems.get(6).equals("1")) {
						emailMarketingCheckBox.setChecked(true);
					} else {
						emailMarketingCheckBox.setChecked(false);
					}
    			} else {
    				//error
					Utils.dialogOK(context, context.getString(R.string.titlealert),
							context.getString(R.string.unabletogetacctsettings),
							context.getString(R.string.buttonOK));
    			}
			} else if(requestAction.equals("UpdateUser") || requestAction.equals("UpdateContactPrefs")) {
    			// For both update actions, a reply containing "error" in any case, or an empty
    			// reply, is an error; the reply text, or a generic message when empty, is cleaned
    			// and shown. Otherwise the reply itself is shown as the success text.
    			if(results.toLowerCase().contains("error") || results.isEmpty()) {
        		  String message = "";
        		  if(results.isEmpty()) {
        			  message = context.getString(R.string.unabletoudpateacctsettings);
        		  } else {
        			  message = results;
        		  }				
					Utils.dialogOK(context, context.getString(R.string.titlealert),
							Utils.cleanServerResponse(message), context.getString(R.string.buttonOK));  
        	  } else {
					Utils.dialogOK(context, context.getString(R.string.titlesuccess),
										results, context.getString(R.string.buttonOK));
			  //if update user, save user details. if phone changed, save new phone number
			  if(requestAction.equals("UpdateUser")) {
				  // The new phone is saved locally only when it differs from the current one and
				  // the server's reply includes the new number.
				  if(!myPhone.equals(newphone)) {
					  //has changed
					  if (results.contains(newphone)) {
						  Utils.SaveMyPhone(context, newphone); //save user's phone number
					  }
				  }
                  // Names and email are saved as entered, trimmed; the password only when its
                  // field is not empty. Both password fields are cleared afterwards.
                  Utils.SaveFirstName(context, firstNameField.getText().toString().trim());
                  Utils.SaveLastName(context, lastNameField.getText().toString().trim());
                  Utils.SaveMyEmail(context, emailField.getText().toString().trim()); //save user's email address
                  //save password only if it isn't empty, otherwise, dont update
                  if(!passwordField.getText().toString().isEmpty()) {
					Utils.SavePassword(context, passwordField.getText().toString().trim());
                  }
                  //clear password fields
                  passwordField.setText("");
                  confirmPasswordField.setText("");
			  }
        	  }
			
			}
			//check completion
			//complete load
			  completedLoads++;
			  // Each UserInfoManager reply counts one load: the first GetUser reply toward the
			  // initial total, later ones after the counter was pinned at totalLoads. isLoading is
			  // cleared only after this, so the checkboxes set above never trigger an update.
			  if(completedLoads >= totalLoads) {
				  HideProgress();
			  }
			  //there's no way we are still loading after this, no matter what
			  isLoading = false;
		}

	}
	    
}
