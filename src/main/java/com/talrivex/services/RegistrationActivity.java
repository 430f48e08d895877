/*
 * Runs a registration screen that takes a user from an unknown phone or email to either logging
 * into an existing account or creating a new one, then hands off to RegistrationCodeActivity. The
 * accountState string ("nouserid", "newuser" or "existing") decides what the single confirm button
 * does in onClick, together with the static USERID and devicephone. Each press starts one
 * AsyncTask, and its onPostExecute rewrites that state and the visible layouts. When devicephone
 * is "0", a phone lookup must succeed first, and the screen then switches to the email step. Bonus
 * values filled in by the promo task are forwarded to the next screen, and the buttons stay
 * disabled while a request is in flight.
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
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Patterns;
import android.util.Xml;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.talrivex.services.service.constants.VariableConstants;

import java.io.StringReader;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class RegistrationActivity extends Activity implements View.OnClickListener {

	/**
	 * Promo description parsed by getRegistrationPromo and forwarded as an extra; it stays null if
	 * no promo was parsed.
	 */
	String bonusDescription;
	/**
	 * These are static, so the bonus id, amount and phone outlive this activity instance. USERID
	 * starts as the literal "userid", but onCreate replaces it with the launching intent's value
	 * and the lookup tasks reassign it. The remaining constants are intent-extra keys for
	 * RegistrationCodeActivity.
	 */
	public static String regBonusID, regBonusAmount, devicephone,
			USERID = "userid",
			DEVICE_PHONE = "phone", 
			BONUSAMOUNT = "amount",
			BONUSID = "id",
			BONUSDESCRIPTION = "description";
	/**
	 * Mirrors the terms checkbox; the login and create-account branches refuse to proceed while it
	 * is false.
	 */
	boolean termsAccepted = false;
	/**
	 * Digits-only phone from the first phone field, set in onClick and read by CheckUserByPhone
	 * when a lookup succeeds.
	 */
	String enteredPhone = "";
	/**
	 * Holds whichever custom dialog is open (lost password or email match), so
	 * lostPassword.processResults dismisses the current one.
	 */
	private Dialog dialog;
	String termsHtml;
	TextView regMessageView, passwordMessageView, promoView, termsView, dialogMessageView;
	EditText phoneField, confirmPhoneField, emailField, passwordField, confirmPasswordField, firstNameField, lastNameField;
	Button dialogRecoveryButton, dialogEmailRecoveryButton, dialogCancelButton, confirmButton, lostPasswordButton;
	LinearLayout emailLayout, phoneLayout, nameLayout, termsLayout, termsAgreeLayout, passwordLayout, passwordMessageLayout;
	Context context;
	/**
	 * One of "nouserid" (email not yet checked), "newuser" (create-account form shown) or
	 * "existing" (login form shown); onClick branches on it.
	 */
	String accountState;
	private FirebaseAnalytics mFirebaseAnalytics;
	ProgressBar progressBar;

	/**
	 * The confirm button validates the fields visible for the current step and starts the matching
	 * network task. A validation failure shows a dialog and re-enables the buttons at once, while
	 * a started task leaves them disabled until its processResults runs.
	 */
	@Override
	public void onClick(View v) {
		String message = "";

		switch (v.getId()) {
		case R.id.buttonConfirm:
			// "0" marks that no phone number is known, so the phone-entry step runs before
			// anything else.
			if (devicephone.equals("0")) {
				// Non-digits are stripped before checking, so an entry needs exactly 10 digits.
				// The field filter caps typed characters at 10, so any separator leaves too few
				// digits: "555-123-45" becomes "55512345" and fails.
				enteredPhone = phoneField.getText().toString().replaceAll("\\D+", "");
				String enteredPhone2 = confirmPhoneField.getText().toString().replaceAll("\\D+", "");

				// Checks run in order, and only the first failure's message is kept.
				if (enteredPhone.isEmpty() || enteredPhone.length() != 10)
					message = getString(R.string.invalidphone);
				else if (enteredPhone2.isEmpty() || enteredPhone2.length() != 10)
					message = getString(R.string.invalidphone2);
				else if (!enteredPhone.equals(enteredPhone2))
					message = getString(R.string.phonenomatch);

				// An empty message means every check passed.
				if (message.isEmpty()) {
					progressBar.setVisibility(View.VISIBLE);
					confirmButton.setEnabled(false);

					// Wrapping in an array matches AsyncTask<String[], ...>, so doInBackground
					// finds the whole array at params[0].
					String[] params = new String[] { enteredPhone };
					new CheckUserByPhone().execute(params);
				}
				else {
					Utils.dialogOK(context, getString(R.string.titlealert), message, getString(R.string.buttonOK));
					progressBar.setVisibility(View.INVISIBLE);
					confirmButton.setEnabled(true);
					lostPasswordButton.setEnabled(true);
				}
			}
			else {
				// Buttons are disabled up front. Each failure path below re-enables them, and a
				// started task re-enables them in its processResults.
				progressBar.setVisibility(View.VISIBLE);
				confirmButton.setEnabled(false);
				lostPasswordButton.setEnabled(false);

				// In the first email step, only the email format is checked before the server is
				// asked whether it belongs to an account.
				if (accountState.equals("nouserid")) {
					String enteredEmail = emailField.getText().toString().trim();

					if (!Patterns.EMAIL_ADDRESS.matcher(enteredEmail).matches())
						message = getString(R.string.invalidemail);

					if (message.isEmpty()) {
						String[] params = new String[] { enteredEmail, devicephone };
						new getUserbyEmail().execute(params);
					}
					else {
						Utils.dialogOK(context, getString(R.string.titlealert), message, getString(R.string.buttonOK));
						progressBar.setVisibility(View.INVISIBLE);
						confirmButton.setEnabled(true);
						lostPasswordButton.setEnabled(true);					}
				}
				else if (accountState.equals("existing") || accountState.equals("newuser")) {
					String emailString, passwordString, confirmPasswordString, firstNameString, lastNameString;

					emailString = emailField.getText().toString();
					passwordString = passwordField.getText().toString();

					// Terms must be accepted for both creating an account and logging in.
					if (!termsAccepted) {
						message = getString(R.string.readterms);
						Utils.dialogOK(context, getString(R.string.titlealert), message, getString(R.string.buttonOK));
						progressBar.setVisibility(View.INVISIBLE);
						confirmButton.setEnabled(true);
						lostPasswordButton.setEnabled(true);
					} else if (USERID.isEmpty()) {
						confirmPasswordString = confirmPasswordField.getText().toString();
						firstNameString = firstNameField.getText().toString();
						lastNameString = lastNameField.getText().toString();

						Boolean confirmPhoneEntered = false;

						// If the phone step was shown, the confirmed number is locked and its
						// repeat field hidden, so it cannot change during account creation.
						if (phoneField.getVisibility() == View.VISIBLE && confirmPhoneField.getVisibility() == View.VISIBLE)
							confirmPhoneEntered = true;

						if (confirmPhoneEntered) {
							phoneField.setEnabled(false);
							confirmPhoneField.setVisibility(View.GONE);
						}

						String title = getString(R.string.titlemissinginfo);

						// Checked in order: both names, email format, both passwords present,
						// trimmed length 8 to 20, then match. For example, a 7-character password
						// fails before the match check. Only a mismatch switches the title to the
						// generic alert.
						if (firstNameString.trim().isEmpty() || lastNameString.trim().isEmpty())
							message = getString(R.string.missingname);
						else if (emailString.trim().isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(emailString).matches())
							message = getString(R.string.missingemail);
						else if (passwordString.trim().isEmpty() || confirmPasswordString.trim().isEmpty())
							message = getString(R.string.missingpw);
						else if (passwordString.trim().length() < 8 || passwordString.trim().length() > 20)
							message = getString(R.string.invalidpw);
						else if (!passwordString.trim().equals(confirmPasswordString.trim())) {
							message = getString(R.string.passwordmatch);
							title = getString(R.string.titlealert);
						}

						if (message.isEmpty()) {
							// Values are trimmed here, and CreateNewAccount re-reads and trims the
							// same fields when saving, so both agree.
							String[] params = new String[] { emailString.trim(), firstNameString.trim(), lastNameString.trim(), passwordString.trim(), devicephone };
							new CreateNewAccount().execute(params);
						}
						else {
							Utils.dialogOK(context, title, message, getString(R.string.buttonOK));
							progressBar.setVisibility(View.INVISIBLE);
							confirmButton.setEnabled(true);
							lostPasswordButton.setEnabled(true);
						}
					} else if (emailString.trim().isEmpty() || passwordString.trim().isEmpty()) {
						message = getString(R.string.missingemailpw);
						Utils.dialogOK(context, getString(R.string.titlealert), message,getString(R.string.buttonOK));
						progressBar.setVisibility(View.INVISIBLE);
						confirmButton.setEnabled(true);
						lostPasswordButton.setEnabled(true);					} else if (!Patterns.EMAIL_ADDRESS.matcher(emailString).matches()) {
						message = getString(R.string.missingemail);
						Utils.dialogOK(context, getString(R.string.titlemissinginfo), message, getString(R.string.buttonOK));
						progressBar.setVisibility(View.INVISIBLE);
						confirmButton.setEnabled(true);
						lostPasswordButton.setEnabled(true);					} else {
						// The server authenticates with the user id plus email and password.
						String[] params = new String[] { USERID, emailString.trim(), passwordString.trim() };
						new userLogin().execute(params);
					}
				}
			}

			break;
		case R.id.button_lost_password:
			// Passes the current USERID and devicephone, which may still be empty or "0" if no
			// lookup has succeeded yet.
			lostPasswordAlert(context, USERID, devicephone);
			break;
		}
	}

	/**
	 * The launching intent must carry a string extra under SplashScreen.USERID, because its value
	 * is used with isEmpty without a null check. Sets up the phone, email or login step and starts
	 * the terms download.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registrationscreen);

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		USERID = bundle.getString(SplashScreen.USERID);

		context = this;
		devicephone = Utils.LoadMyPhoneTrimmed(this);

		phoneLayout = (LinearLayout) findViewById(R.id.ll_enterphone);
		phoneField = (EditText) findViewById(R.id.et_phone);
		confirmPhoneField = (EditText) findViewById(R.id.et_phone2);
		emailLayout = (LinearLayout) findViewById(R.id.ll_enteremailfield);

		// Without a known phone only the phone fields show; the email field appears after
		// CheckUserByPhone succeeds.
		if (devicephone.equals("0")) {
			phoneLayout.setVisibility(View.VISIBLE);
			phoneField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
			confirmPhoneField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
			emailLayout.setVisibility(View.GONE);
		} else
		{
			phoneLayout.setVisibility(View.GONE);
			emailLayout.setVisibility(View.VISIBLE);
		}

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setVisibility(View.INVISIBLE);

		emailField = (EditText) findViewById(R.id.et_email);
		emailField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });

		termsView = (TextView) findViewById(R.id.tv_terms);
		termsView.setMovementMethod(new ScrollingMovementMethod());

		regMessageView = (TextView) findViewById(R.id.tv_regmessage);
		promoView = (TextView) findViewById(R.id.tv_regpromo);
		promoView.setText("");
		promoView.setVisibility(View.GONE);

		nameLayout = (LinearLayout) findViewById(R.id.ll_entername);
		passwordMessageLayout = (LinearLayout) findViewById(R.id.ll_pwmessage);
		passwordLayout = (LinearLayout) findViewById(R.id.ll_enterpwfield);
		termsLayout = (LinearLayout) findViewById(R.id.ll_terms);
		termsAgreeLayout = (LinearLayout) findViewById(R.id.terms_agree);

		passwordMessageView = (TextView) findViewById(R.id.tv_pwmessage);

		passwordField = (EditText) findViewById(R.id.et_pw);
		passwordField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });

		confirmPasswordField = (EditText) findViewById(R.id.et_pw2);
		confirmPasswordField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });

		firstNameField = (EditText) findViewById(R.id.et_fname);
		firstNameField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });

		lastNameField = (EditText) findViewById(R.id.et_lname);
		lastNameField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });

		confirmButton = (Button) findViewById(R.id.buttonConfirm);
		lostPasswordButton = (Button) findViewById(R.id.button_lost_password);

		// A user id plus a known phone means a returning user: the name and confirm-password
		// fields are hidden, and the phone replaces the message placeholder.
		if (!USERID.isEmpty() && !devicephone.equals("0"))
		{
			accountState = "existing";

			nameLayout.setVisibility(View.GONE);

			String message = getString(R.string.reg_message_existing);
			message = message.replace("XXX-XXX-XXXX", devicephone);
			regMessageView.setText(message);

			passwordMessageView.setText(getString(R.string.reg_pw_existing));

			confirmPasswordField.setVisibility(View.GONE);
		}
		else {
			// The promo is fetched now only when a phone is known; otherwise it is fetched after
			// the email lookup returns "No Match".
			if (!devicephone.equals("0"))
				new getRegistrationPromo().execute();

			accountState = "nouserid";

			// The "nouserid" state hides the name, password, terms and lost-password controls, so
			// only the email or phone step is visible.
			String message = devicephone.equals("0") ? getString(R.string.reg_message_new_no_phone) : getString(R.string.reg_message_new);
			regMessageView.setText(message);
			confirmButton.setText(getString(R.string.buttoncontinue));

			nameLayout.setVisibility(View.GONE);
			passwordMessageLayout.setVisibility(View.GONE);
			passwordLayout.setVisibility(View.GONE);
			termsLayout.setVisibility(View.GONE);
			termsAgreeLayout.setVisibility(View.GONE);

			lostPasswordButton.setVisibility(View.GONE);

			passwordMessageView.setText(getString(R.string.reg_pw));

			confirmPasswordField.setVisibility(View.GONE);
		}

		CheckBox termsCheckBox = (CheckBox) findViewById(R.id.agree_checkbox);
		termsCheckBox.setChecked(termsAccepted);
		termsCheckBox.setTextColor(Color.BLACK);
		// Keeps termsAccepted in sync with the checkbox, which onClick checks before login or
		// account creation.
		termsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				termsAccepted = isChecked;
			}
		});

		final String termsUrl;
		final String defaultTerms;

		// The terms link and fallback text are chosen by language, with the support email
		// substituted for the "[EMAIL]" placeholder.
		if (Utils.getLanguage().equals("es")) {
			termsUrl = VariableConstants.TERMSOFSERVICELINK_ES;

			defaultTerms = VariableConstants.TERMSOFSERVICETEXT_ES.replace("[EMAIL]",context.getString(R.string.supportemail));
		} else {
			termsUrl = VariableConstants.TERMSOFSERVICELINK_EN;

			defaultTerms = VariableConstants.TERMSOFSERVICETEXT_EN.replace("[EMAIL]",context.getString(R.string.supportemail));
		}

		// Load the terms from the web; fall back to the bundled text on failure
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The fetch runs off the UI thread, and the view update is posted back with
				// runOnUiThread. Only exceptions from joining and posting are caught; for example,
				// a null list makes TextUtils.join throw and selects the bundled text.
				List<String> terms = Utils.getTextFromWeb(termsUrl);

				try {

					termsHtml = TextUtils.join("", terms);

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							termsView.setText(Html.fromHtml(termsHtml));
						}
					});
				} catch (Exception e) {
					showDefaultTerms(defaultTerms);
				}
			}
		}).start();

		confirmButton.setOnClickListener(this);
		lostPasswordButton.setOnClickListener(this);

		// Analytics failures are printed and ignored, so they never stop the screen from opening.
		try {
			Bundle params = new Bundle();
			params.putString("event", "View Screen");
			mFirebaseAnalytics.logEvent("Registration", params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts to the UI thread because the terms worker thread calls it.
	 */
	public void showDefaultTerms(final String defaultText) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				termsView.setText(Html.fromHtml(defaultText));
			}
		});
	}

	/**
	 * Switches from the email step to the create-account form. After this, onClick's "newuser"
	 * branch with an empty USERID validates and submits the full form.
	 */
	private void newUserFields() {
		regMessageView.setText(getString(R.string.reg_message_create));
		confirmButton.setText(getString(R.string.buttonSubmit));
		
		nameLayout.setVisibility(View.VISIBLE);
		passwordMessageLayout.setVisibility(View.VISIBLE);
		passwordLayout.setVisibility(View.VISIBLE);
		termsLayout.setVisibility(View.VISIBLE);
		termsAgreeLayout.setVisibility(View.VISIBLE);
		confirmPasswordField.setVisibility(View.VISIBLE);

		accountState = "newuser";
	}
	
	/**
	 * Builds a three-button dialog: Button01 requests password recovery ("lostpw"), Button02
	 * username recovery ("lostun") and Button03 cancels. Either request disables both dialog
	 * buttons and the screen buttons; lostPassword.processResults re-enables them and dismisses
	 * the dialog.
	 */
	public void lostPasswordAlert(Context mContext, final String userID, final String phoneNumber) {
		dialog = new Dialog(mContext);
		dialog.setContentView(R.layout.alert_dialog_layout);
		TextView title = (TextView) dialog.findViewById(R.id.TextViewTitle);
		title.setVisibility(View.VISIBLE);
		title.setText(getString(R.string.lostunpw));

		dialog.setCancelable(true);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		dialogMessageView = (TextView) dialog.findViewById(R.id.TextView01);
		dialogMessageView.setText(getText(R.string.lost_password_alert));

		dialogRecoveryButton = (Button) dialog.findViewById(R.id.Button01);
		dialogRecoveryButton.setText(getString(R.string.buttonPWrecovery));
		dialogRecoveryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				progressBar.setVisibility(View.VISIBLE);

				dialogRecoveryButton.setEnabled(false);
				dialogEmailRecoveryButton.setEnabled(false);
				dialogRecoveryButton.setText(getString(R.string.buttonprocessing));

				confirmButton.setEnabled(false);
				lostPasswordButton.setEnabled(false);

				// The third value is the reason code sent to ServerAPI.lostPassword.
				String[] params = new String[] { userID, phoneNumber, "lostpw" };
				new lostPassword().execute(params);
			}
		});

		dialogEmailRecoveryButton = (Button) dialog.findViewById(R.id.Button02);
		dialogEmailRecoveryButton.setVisibility(View.VISIBLE);
		dialogEmailRecoveryButton.setText(getString(R.string.buttonemailrecovery));
		dialogEmailRecoveryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				progressBar.setVisibility(View.VISIBLE);

				dialogRecoveryButton.setEnabled(false);
				dialogEmailRecoveryButton.setEnabled(false);
				dialogEmailRecoveryButton.setText(getString(R.string.buttonprocessing));

				confirmButton.setEnabled(false);
				lostPasswordButton.setEnabled(false);

				String[] params = new String[] { userID, phoneNumber, "lostun" };
				new lostPassword().execute(params);
			}
		});

		dialogCancelButton = (Button) dialog.findViewById(R.id.Button03);
		dialogCancelButton.setVisibility(View.VISIBLE);
		dialogCancelButton.setText(getString(R.string.buttonCancel));
		dialogCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();

		try {
			Bundle params = new Bundle();
			params.putString("event", "View Lost Password");
			mFirebaseAnalytics.logEvent("Registration", params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Logs in with {USERID, email, password}; on success it stores the account locally and opens
	 * RegistrationCodeActivity.
	 */
	private class userLogin extends AsyncTask<String[], Void, String> 
	{
		@Override
		protected void onPreExecute() { }

		@Override
		protected String doInBackground(String[]... params)
		{
			// params[0] is the single array passed to execute.
			String[] param = params[0];

			return userLogin(param[0], param[1], param[2]);
		}

		protected void onProgressUpdate(Void... progress) { reportProgress(progress); }

		@Override
		protected void onPostExecute(String results) { processResults(results); }

		protected String userLogin(String userID, String emailAddress, String password) {
			return ServerAPI.userLogin(userID, emailAddress, password);
		}

		/**
		 * A comma means success. The fields are first name, last name and email, then an optional
		 * phone at index 3, and a refer code only when exactly five fields arrive. At least three
		 * fields are needed, or list.get throws.
		 */
		protected void processResults(String results) {
			if (results.contains(",")) 
			{
				List<String> list = Arrays.asList(results.split(","));
				String firstName = list.get(0);
				String lastName = list.get(1);
				String emailAddress = list.get(2);
				String phoneNumber = "";
				String referCode = "";

				if (list.size() >= 4)
					phoneNumber = list.get(3);

				if (list.size() == 5)
					referCode = list.get(4);

				// Login is accepted only when the server returns no phone or the device phone
				// contains it. With devicephone "5551234567", a returned "1234567" passes but
				// "5559990000" does not.
				if (phoneNumber.isEmpty() || devicephone.contains(phoneNumber)) 
				{
					Utils.SaveAuthenticated(context, "yes");
					Utils.SaveFirstName(context, firstName);
					Utils.SaveLastName(context, lastName);
					Utils.SaveUserID(context, USERID);
					Utils.SaveMyEmail(context, emailAddress);
					// The saved password is re-read from the field and trimmed, matching what was
					// sent.
					Utils.SavePassword(context, passwordField.getText().toString().trim());
					Utils.SaveReferCode(context, referCode);

					try {
						Bundle params = new Bundle();
						mFirebaseAnalytics.logEvent("login", params);
					} catch (Exception e) {
						e.printStackTrace();
					}

					final Intent regCodeIntent = new Intent(context, RegistrationCodeActivity.class);
					regCodeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// Bonus extras come from getRegistrationPromo and are null if no promo was
					// parsed.
					regCodeIntent.putExtra(BONUSID, regBonusID);
					regCodeIntent.putExtra(BONUSAMOUNT, regBonusAmount);
					regCodeIntent.putExtra(BONUSDESCRIPTION, bonusDescription);
					regCodeIntent.putExtra(USERID, USERID);
					regCodeIntent.putExtra(DEVICE_PHONE, devicephone);

					startActivity(regCodeIntent);
					finish();
				} 
				else 
				{
					Utils.dialogOK(context, getString(R.string.titlealert), getString(R.string.loginerrordevicemismatch) + " \n" + getString(R.string.mobilenumberprefix) + ": " + devicephone, getString(R.string.buttonOK));
				}
			}
			else 
			{
				// Failure text may have colon-separated parts; with three or more, part 0 is the
				// message and part 2 the reason code. "Bad login:x:1" shows "Bad login" plus
				// lost-password help, reason "5" replaces the text with the locked-account
				// message, and any other reason appends contact-support text.
				String message = Utils.cleanServerResponse(results);
				String reason = "";

				String[] messageArray = message.split(":");
				if (messageArray.length > 2)
				{
					message = messageArray[0];
					reason = messageArray[2];
				}

				message = reason.equals("5") ? getString(R.string.loginaccountlocked) + " " + getString(R.string.supportphone) : reason.equals("1") ? message + " " + getString(R.string.lost_password_help) : message + " " + getString(R.string.contactsupport) + " " + getString(R.string.supportphone);
				Utils.dialogOK(context, getString(R.string.titlealert), Utils.cleanServerResponse(message), getString(R.string.buttonOK));

				try {
					Bundle params = new Bundle();
					params.putString("event", "User Locked");
					mFirebaseAnalytics.logEvent("Registration", params);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Runs for every result, including the success path after finish.
			progressBar.setVisibility(View.INVISIBLE);
			confirmButton.setEnabled(true);
			lostPasswordButton.setEnabled(true);
		}

		protected void reportProgress(Void... values) { }
	}

	/**
	 * Sends a recovery request and reports the outcome. On "SUCCESS", comma fields 1 to 3 are
	 * message, user id and type, which are passed to Utils.dialogOK with the "updatepassword"
	 * action and the current USERID.
	 */
	private class lostPassword extends AsyncTask<String[], Void, String> 
	{
		@Override
		protected void onPreExecute() { }

		@Override
		protected String doInBackground(String[]... params)
		{
			String[] param = params[0];

			return lostPassword(param[0], param[1], param[2]);
		}

		protected void onProgressUpdate(Void... progress) { reportProgress(progress); }

		@Override
		protected void onPostExecute(String results) { processResults(results); }

		protected String lostPassword(String userID, String phoneNumber, String reasonCode) {
			return ServerAPI.lostPassword(userID, phoneNumber, reasonCode);
		}

		protected void processResults(String results) {
			// A response containing "SUCCESS" must have at least four comma-separated fields, or
			// list.get throws.
			if (results.contains("SUCCESS")) 
			{
				List<String> list = Arrays.asList(results.split(","));
				String message = list.get(1);
				String userID = list.get(2);
				String type = list.get(3);

				String[] params = new String[] { USERID, userID, type };

				Utils.dialogOK(context, getString(R.string.titlesuccess), message, getString(R.string.buttonOK), "updatepassword", params);
			}
			else 
			{
				Utils.dialogOK(context, getString(R.string.titlealert), Utils.cleanServerResponse(results), getString(R.string.buttonOK));
			}

			// Every outcome re-enables the screen and dialog buttons and closes the dialog held in
			// the dialog field.
			progressBar.setVisibility(View.INVISIBLE);

			confirmButton.setEnabled(true);
			lostPasswordButton.setEnabled(true);
			dialogRecoveryButton.setEnabled(true);
			dialogEmailRecoveryButton.setEnabled(true);

			try {
				Bundle params = new Bundle();
				mFirebaseAnalytics.logEvent("LOST_USERNAME_OR_PASSWORD", params);
			} catch (Exception e) {
				e.printStackTrace();
			}

			dialog.dismiss();
		}

		protected void reportProgress(Void... values) { }
	}
	
	/**
	 * Creates an account from {email, first, last, password, phone}; on a response containing
	 * "SUCCESS", the new user id is comma field 1.
	 */
	private class CreateNewAccount extends AsyncTask<String[], Void, String> 
	{
		@Override
		protected void onPreExecute() { }

		@Override
		protected String doInBackground(String[]... params)
		{
			String[] param = params[0];

			return CreateAccount(param[0], param[1], param[2], param[3], param[4]);
		}

		protected void onProgressUpdate(Void... progress) { reportProgress(progress); }

		@Override
		protected void onPostExecute(String results) { processResults(results); }

		protected String CreateAccount(String email, String firstname, String lastname, String password, String phone) {
			return ServerAPI.CreateAccount(email, firstname, lastname, password, phone);
		}

		protected void processResults(String results) {
			if (results.contains("SUCCESS")) 
			{
				List<String> list = Arrays.asList(results.split(","));
				String userID = list.get(1);

				// The stored values come from the form fields, not from the response.
				Utils.SaveAuthenticated(context, "yes");
				Utils.SaveFirstName(context, firstNameField.getText().toString().trim());
				Utils.SaveLastName(context, lastNameField.getText().toString().trim());
				Utils.SaveMyEmail(context, emailField.getText().toString().trim());
				Utils.SavePassword(context, passwordField.getText().toString().trim());
				Utils.SaveUserID(context, userID);

				// insertEvent failures are swallowed, so navigation still happens.
				try {
					Utils.insertEvent(userID, "1", "");
				} catch (Exception e) {
					e.printStackTrace();
				}

				final Intent regCodeIntent = new Intent(context, RegistrationCodeActivity.class);
				regCodeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				regCodeIntent.putExtra(BONUSID, regBonusID);
				regCodeIntent.putExtra(BONUSAMOUNT, regBonusAmount);
				regCodeIntent.putExtra(BONUSDESCRIPTION, bonusDescription);
				regCodeIntent.putExtra(USERID, userID);
				regCodeIntent.putExtra(DEVICE_PHONE, devicephone);

				startActivity(regCodeIntent);
				finish();
			}
			else 
			{
				// An empty response falls back to the generic failure string; otherwise the server
				// text is shown.
				String message = results.isEmpty() ? getString(R.string.unabletocreateaccount) : results;
				Utils.dialogOK(context, getString(R.string.titlealert), Utils.cleanServerResponse(message), getString(R.string.buttonOK));
			}

			progressBar.setVisibility(View.INVISIBLE);
			confirmButton.setEnabled(true);
			lostPasswordButton.setEnabled(true);
			// only a created account counts as a sign-up
			if (!results.contains("SUCCESS")) return;

			try {
				Bundle params = new Bundle();
				mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, params);
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				Bundle params = new Bundle();
				AppEventsLogger logger = AppEventsLogger.newLogger(context);
				params.putString("fb_registration_method", "COMPLETED REGISTRATION");
				logger.logEvent("fb_mobile_complete_registration", params);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		protected void reportProgress(Void... values) { }
	}

	/**
	 * Looks up an account by email and device phone. A comma response means the email is
	 * registered; exactly "No Match" means it is free, and the create-account form opens.
	 */
	private class getUserbyEmail extends AsyncTask<String[], Void, String> 
	{
		@Override
		protected void onPreExecute() { }

		@Override
		protected String doInBackground(String[]... params)
		{
			String[] param = params[0];

			return getUserbyEmail(param[0], param[1]);
		}

		protected void onProgressUpdate(Void... progress) { reportProgress(progress); }

		@Override
		protected void onPostExecute(String results) { processResults(results); }

		protected String getUserbyEmail(String email, String phoneNumber) {
			return ServerAPI.getUserIDbyEmail(email, phoneNumber);
		}

		protected void processResults(String results) {
			if (results.contains(",")) 
			{
				// Needs at least six comma fields: field 0 is the user id and field 3 the
				// account's phone. The message and button text from fields 2 and 4 are replaced
				// below by local strings chosen by the phone match.
				List<String> list = Arrays.asList(results.split(","));
				final String userID = list.get(0);
				String message = list.get(2);
				final String phoneNumber = list.get(3);
				String buttonText = list.get(4);
				String buttonAction = list.get(5);

				// Uses the same phone rule as login: the account's phone must be empty or
				// contained in devicephone. Otherwise the user is told to contact support and
				// offered only Cancel.
				if (devicephone.contains(phoneNumber) || phoneNumber.isEmpty()) {
					message = getString(R.string.emailmatch);
					buttonText = getString(R.string.buttonlogintoexisting);
				}
				else {
					message = getString(R.string.emailmatchnophoneprefix) + " " + devicephone + " " + getString(R.string.emailmatchnophonesuffix) + " " + getString(R.string.supportphone);
					buttonText = getString(R.string.buttonCancel);
				}

				// Reuses the shared dialog layout and the dialog field. Button01 always clears the
				// email so another can be entered.
				dialog = new Dialog(context);
				dialog.setContentView(R.layout.alert_dialog_layout);
				TextView title = (TextView) dialog.findViewById(R.id.TextViewTitle);
				title.setVisibility(View.VISIBLE);
				title.setText(getString(R.string.buttonemailmatches));

				dialog.setCancelable(true);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

				dialogMessageView = (TextView) dialog.findViewById(R.id.TextView01);
				dialogMessageView.setText(message);

				dialogRecoveryButton = (Button) dialog.findViewById(R.id.Button01);
				dialogRecoveryButton.setText(getString(R.string.buttonenterdifferentemail));
				dialogRecoveryButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						emailField.setText("");
						dialog.dismiss();
					}
				});

				dialogEmailRecoveryButton = (Button) dialog.findViewById(R.id.Button02);
				dialogCancelButton = (Button) dialog.findViewById(R.id.Button03);

				// The chosen buttonText decides which second button shows: Cancel for a phone
				// mismatch, otherwise the login button.
				if (buttonText.equals(getString(R.string.buttonCancel))) {
					dialogEmailRecoveryButton.setVisibility(View.GONE);
					dialogCancelButton.setVisibility(View.VISIBLE);
					dialogCancelButton.setText(getString(R.string.buttonCancel));
					dialogCancelButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}
				else {
					dialogCancelButton.setVisibility(View.GONE);

					dialogEmailRecoveryButton.setVisibility(View.VISIBLE);
					dialogEmailRecoveryButton.setText(buttonText);
					dialogEmailRecoveryButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// On a match the screen turns into the login form. USERID takes the
							// looked-up id, so the next onClick takes the login path instead of
							// account creation.
							if (devicephone.contains(phoneNumber) || phoneNumber.isEmpty()) {
								USERID = userID;
								regMessageView.setText(getString(R.string.reg_message_existing_email));

								passwordMessageLayout.setVisibility(View.VISIBLE);
								passwordMessageView.setVisibility(View.VISIBLE);
								passwordMessageView.setText(getString(R.string.reg_pw_existing));
								passwordLayout.setVisibility(View.VISIBLE);
								termsLayout.setVisibility(View.VISIBLE);
								termsAgreeLayout.setVisibility(View.VISIBLE);

								confirmPasswordField.setVisibility(View.GONE);
								confirmButton.setText(context.getString(R.string.buttonlogin));

								lostPasswordButton.setVisibility(View.VISIBLE);
								accountState = "existing";
							}

							dialog.dismiss();
						}
					});
				}

				dialog.show();
			}
			else if (results.toLowerCase().contains("error")) {
				Utils.dialogOK(context, getString(R.string.titlealert), Utils.cleanServerResponse(results), getString(R.string.buttonOK));				
			}
			else if (results.equals("No Match")) {
				new getRegistrationPromo().execute();

				// Hiding the keyboard fails when no view has focus and getCurrentFocus returns
				// null; that exception is ignored.
				try {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				}
				catch(Exception e) {	}

				newUserFields();
			}

			progressBar.setVisibility(View.INVISIBLE);
			confirmButton.setEnabled(true);
			lostPasswordButton.setEnabled(true);
		}

		protected void reportProgress(Void... values) { }
	} 

	/**
	 * Looks up an account by the entered phone. The response is "userid,status", and an empty
	 * response means no account exists.
	 */
	private class CheckUserByPhone extends AsyncTask<String[], Void, String> 
	{
		@Override
		protected void onPreExecute() { }

		@Override
		protected String doInBackground(String[]... params)
		{
			String[] param = params[0];

			return getUserByPhone(param[0]);
		}

		protected void onProgressUpdate(Void... progress) { reportProgress(progress); }

		@Override
		protected void onPostExecute(String results) { processResults(results); }

		protected String getUserByPhone(String phoneNumber) {
			return ServerAPI.getUserIDbyPhone(phoneNumber);
		}

		protected void processResults(String results) 
		{
			String userID = "";
			String status = "";

			// Only the confirm button is re-enabled here, because the phone step did not disable
			// the lost-password button.
			progressBar.setVisibility(View.INVISIBLE);
			confirmButton.setEnabled(true);

			if (results.contains(",")) 
			{
				// Limit -1 keeps trailing empty fields, so "123," yields ["123", ""] with status
				// "" rather than failing on list.get(1).
				List<String> list = Arrays.asList(results.split(",", -1));
				userID = list.get(0);
				status = list.get(1);

				// The id is stored before the status check, so a deactivated account's id is saved
				// too.
				Utils.SaveUserID(context, userID);
			}

			// Status "0" marks a deactivated account; this dialogOK overload also receives the
			// activity.
			if (status.equals("0")) {
				Utils.dialogOK(context, getString(R.string.titlealert), getString(R.string.deactivatedaccount) + " " + getString(R.string.supportphone), getString(R.string.buttonOK), RegistrationActivity.this);
			}
			else if (results.isEmpty() || !userID.isEmpty()) 
			{
				Utils.SaveMyPhone(context, enteredPhone);

				devicephone = enteredPhone;
				USERID = userID;

				// An empty id leads to the email step as a new user; a found id opens the login
				// form directly.
				if (userID.isEmpty()) {
					accountState = "nouserid";
					regMessageView.setText(getString(R.string.reg_message_new));
				}
				else {
					accountState = "existing";

					nameLayout.setVisibility(View.GONE);

					String message = getString(R.string.reg_message_existing);
					message = message.replace("XXX-XXX-XXXX", devicephone);
					regMessageView.setText(message);

					passwordMessageView.setText(getString(R.string.reg_pw_existing));
					passwordMessageLayout.setVisibility(View.VISIBLE);
					passwordLayout.setVisibility(View.VISIBLE);
					termsLayout.setVisibility(View.VISIBLE);
					termsAgreeLayout.setVisibility(View.VISIBLE);
					lostPasswordButton.setVisibility(View.VISIBLE);

					confirmPasswordField.setVisibility(View.GONE);
				}

				// The phone step ends in both cases: the email field replaces the phone fields.
				phoneLayout.setVisibility(View.GONE);
				emailLayout.setVisibility(View.VISIBLE);
			}
			else {
				if (results.isEmpty()) {
					results = getString(R.string.errorvalidatingaccount);
				}

				if (results.contains("ERR100")) {
					results = results.replace("ERR100", "");
					results = Utils.cleanServerResponse(results);

					Utils.dialogOK(context, getString(R.string.titlealert), results + " \n" + getString(R.string.mobilenumberprefix) + ": " + devicephone, getString(R.string.buttonOK));			
				}
				else if (results.contains("ERR101")) {
					results = results.replace("ERR101", "");
					results = Utils.cleanServerResponse(results);

					Utils.dialogOK(context, getString(R.string.titlealert), results + " \n" + getString(R.string.mobilenumberprefix) + ": " + devicephone, getString(R.string.buttonOK));
				}
				else {
					results = Utils.cleanServerResponse(results);

					Utils.dialogOK(context, getString(R.string.titlealert), results + " " + getString(R.string.contactsupport) + " " + getString(R.string.supportphone), getString(R.string.buttonOK));
				}
			}
		}

		protected void reportProgress(Void... values) { }
	}

	/**
	 * Fetches registration bonus details and shows the description on the form.
	 */
	private class getRegistrationPromo extends AsyncTask<Void, Void, String> 
	{
		@Override
		protected void onPreExecute() { }

		@Override
		protected String doInBackground(Void... params)
		{
			return getRegistrationPromo();
		}

		protected void onProgressUpdate(Void... progress) { reportProgress(progress); }

		@Override
		protected void onPostExecute(String results) { processResults(results); }

		protected String getRegistrationPromo() {
			return ServerAPI.getRegistrationPromo();
		}

		protected void processResults(String results) 
		{
			// Only a response containing "</promo>" is parsed; anything else hides the promo view.
			if (results.contains("</promo>"))
			{
				try
				{
					XmlPullParser xmlPullParser = Xml.newPullParser();
					xmlPullParser.setInput(new StringReader(results));
					String text = "";

					// Keeps the most recent TEXT event and assigns it when a bonustypeid, amount
					// or description end tag closes, so "<amount>5</amount>" sets regBonusAmount
					// to "5". An element with no text of its own takes whatever text came before
					// it.
					int eventType = xmlPullParser.getEventType();
					while (eventType != XmlPullParser.END_DOCUMENT) 
					{
						String eltName = null; 

						switch (eventType) 
						{
						case XmlPullParser.TEXT:
							text = xmlPullParser.getText();
							break;
						case XmlPullParser.END_TAG:
							eltName = xmlPullParser.getName();

							if (eltName.equalsIgnoreCase("bonustypeid"))
								regBonusID = text;
							else if (eltName.equalsIgnoreCase("amount"))
								regBonusAmount = text;
							else if (eltName.equalsIgnoreCase("description"))
								bonusDescription = text;
							
							break;
						}

						eventType = xmlPullParser.next();  
					}

					promoView.setText(bonusDescription);
					promoView.setVisibility(View.VISIBLE);
				}
				catch (Exception e) {
					promoView.setText("");
					promoView.setVisibility(View.GONE);
				}
			}
			else {
				promoView.setText("");
				promoView.setVisibility(View.GONE);
			}
		}

		protected void reportProgress(Void... values) { }
	}
}
