/*
 * Runs a two-step phone verification screen. Pressing send asks the server to send a code
 * ("create"). The user then types that code and validates it ("validate"). onClick records the
 * mode and code in static fields, disables both buttons and starts a SendRegCode task. The task
 * calls ServerAPI.regCodeManager off the UI thread, then branches on the mode and on whether the
 * reply contains "SUCCESS". The validate button and code input stay hidden until a create request
 * succeeds. A successful validation stores the authenticated user, logs the event, opens Main and
 * closes this screen.
 */
package com.talrivex.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

public class RegistrationCodeActivity extends Activity implements View.OnClickListener {

    /**
     * Set to this activity in onCreate; the dialogs shown from the background task's result
     * handler use it.
     */
    Context activityContext;
    Button sendCodeButton;
    Button validateCodeButton;
    EditText regCodeInput;
    ProgressBar progressBar;
    /**
     * Written on the UI thread in onClick and read by SendRegCode on its worker thread, so it must
     * hold the typed code before the task is started.
     */
    static String regCode;
    /**
     * Selects both the server call in sendCodeRequest and the branch in handleResponse; it must be
     * set before execute() or the task uses the previous mode.
     */
    static String regCodeMode;
    /**
     * These start as key-like strings but are overwritten in onCreate when extras exist. A key
     * absent from the extras then leaves the field null.
     */
    public static String BONUSID = "bonusid";
    public static String BONUSAMOUNT = "bonusamount";
    public static String BONUSDESCRIPTION = "bonusdescription";
    public static String USERID = "userid";
    public static String DEVICE_PHONE = "phone";
    TextView messageView;
    TextView phoneMessageView;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.button_send_code:
                progressBar.setVisibility(View.VISIBLE);
                sendCodeButton.setEnabled(false);
                validateCodeButton.setEnabled(false);
                // Set before the task starts so the background call sends a create request; the
                // button is relabelled so a second press reads as a resend.
                regCodeMode = "create";
                sendCodeButton.setText(getString(R.string.regcode_resend));
                sendCodeButton.setBackgroundResource(R.drawable.rectangular_button_lightblue);
                sendCodeButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                // QUERY REGISTRATION API WITH CREATE CODE
                new SendRegCode().execute();
                break;

            case R.id.button_validate_code:
                progressBar.setVisibility(View.VISIBLE);
                sendCodeButton.setEnabled(false);
                validateCodeButton.setEnabled(false);
                regCodeMode = "validate";
                regCode = regCodeInput.getText().toString();
                // An empty code never reaches the server: the spinner is hidden, both buttons are
                // re-enabled and an alert asks for the code.
                if(regCode.isEmpty()) {
                    progressBar.setVisibility(View.INVISIBLE);
                    sendCodeButton.setEnabled(true);
                    validateCodeButton.setEnabled(true);
                    Utils.dialogOK(activityContext, activityContext.getString(R.string.titlealert), getString(R.string.enterregcode), activityContext.getString(R.string.buttonOK));
                }else{
                    // QUERY REGISTRATION API WITH VALIDATE CODE & REGCODE
                    new SendRegCode().execute();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_code);

        // set activity context
        activityContext = this;

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // get params passed to activity
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Extras are read with RegistrationActivity's key constants, so the two screens must
            // agree on those names.
            BONUSID = bundle.getString(RegistrationActivity.BONUSID);
            BONUSAMOUNT = bundle.getString(RegistrationActivity.BONUSAMOUNT);
            BONUSDESCRIPTION = bundle.getString(RegistrationActivity.BONUSDESCRIPTION);
            USERID = bundle.getString(RegistrationActivity.USERID);
            DEVICE_PHONE = bundle.getString(RegistrationActivity.DEVICE_PHONE);
        }

        // set send code button value
        sendCodeButton = (Button) findViewById(R.id.button_send_code);
        sendCodeButton.setText(getString(R.string.regcode_send));

        // set message on top of registration code activity
        messageView = (TextView) findViewById(R.id.tv_regmessage);
        String message = getString(R.string.regcode_message_create);
        // show bonusdescription if it exists
        if (BONUSDESCRIPTION != null) {
            message = message + "\n\n" + BONUSDESCRIPTION;
        }
        messageView.setText(message);

        // display device phone to confirm
        phoneMessageView = (TextView) findViewById(R.id.tv_regmessage2);
        String phoneMessage = getString(R.string.regcode_sub_message1) + " " + DEVICE_PHONE + " " + getString(R.string.regcode_sub_message2);
        phoneMessageView.setText(phoneMessage);

        // set validate code button
        validateCodeButton = (Button) findViewById(R.id.button_validate_code);

        // set button states
        sendCodeButton.setEnabled(true);
        validateCodeButton.setEnabled(true);

        // hide validate codes button
        validateCodeButton.setVisibility(View.GONE);

        // set listener on button
        sendCodeButton.setOnClickListener(this);
        validateCodeButton.setOnClickListener(this);

        // registration code input
        regCodeInput = (EditText) findViewById(R.id.et_regcode);
        InputFilter[] FilterArray = new InputFilter[1];
        // Caps the typed code at 10 characters; an 11th keystroke is dropped.
        FilterArray[0] = new InputFilter.LengthFilter(10);
        regCodeInput.setFilters(FilterArray);
        // hide reg code input
        regCodeInput.setVisibility(View.GONE);

        // set progress bar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // INVISIBLE rather than GONE, so the layout keeps the spinner's space and nothing shifts
        // when it appears.
        progressBar.setVisibility(View.INVISIBLE);

    }

    // class to send regcode request to server
    private class SendRegCode extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs on a worker thread, so the blocking network call does not stall the UI.
            return sendCodeRequest(params);
        }

        @Override
        protected void onPostExecute(String response) {
            // Runs back on the UI thread, which is why handleResponse may touch views directly.
            handleResponse(response);
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
            updateProgress(progress);
        }

        // send send code request to server depending on the mode (create or validate)
        protected String sendCodeRequest(Void... params) {
            // Stays empty if the mode matches neither branch; handleResponse then only re-enables
            // the buttons.
            String response = "";

            if (regCodeMode.equals("create")) {
                // A create request sends empty strings for the code and the bonus id.
                response = ServerAPI.regCodeManager(USERID, DEVICE_PHONE, "", regCodeMode, "");
            }
            if (regCodeMode.equals("validate")) {
                // Only validation passes the typed code and the bonus id from the extras.
                response = ServerAPI.regCodeManager(USERID, DEVICE_PHONE, regCode, regCodeMode, BONUSID);
            }

            return response;
        }

        // handle send code response response from server
        protected void handleResponse(String response) {

            // hide progress bar once response is received
            progressBar.setVisibility(View.INVISIBLE);
            // enable send code button
            sendCodeButton.setEnabled(true);
            // enable validate code button
            validateCodeButton.setEnabled(true);

            // Both buttons are re-enabled before branching, so the user can retry after any
            // outcome.
            if (regCodeMode.equals("validate")) {
                // if authentication was successful
                if (response.contains("SUCCESS")) {
                    // save device as authenticated
                    Utils.SaveIsDeviceAuth(activityContext, USERID);
                    // Success is a substring test: any reply containing "SUCCESS", such as
                    // "STATUS:SUCCESS", counts as authenticated.
                    Utils.SaveAuthenticated(activityContext, "yes");
                    Utils.SaveUserID(activityContext, USERID);
                    // Log user authentication to Firebase Analytics
                    try
                    {
                        // Any analytics exception is swallowed, so logging can never block the
                        // move to the main screen.
                        Bundle bundle = new Bundle();
                        bundle.putString("value", USERID);
                        mFirebaseAnalytics.logEvent("CODE_VALIDATION", bundle);
                    }
                    catch(Exception e)
                    {
                        //silent fail
                    }

                    //insert activity into events table
                    try {
                        // A failure here is only printed; the user still proceeds to Main.
                        Utils.insertEvent(USERID, "17", "");
                    }catch(Exception e) {
                        e.printStackTrace();
                        //silent fail
                    }
                    // start main activity

                    Intent intent = new Intent(RegistrationCodeActivity.this, Main.class);
                    // The finish() that follows removes this screen from the back stack, so Back
                    // does not return to verification.
                    startActivity(intent);

                    // finish & close authentication activity
                    finish();
                    // load failed, show error message from server
                } else {
                    // The server's reply is shown after Utils.cleanServerResponse. The input stays
                    // visible, so the user can fix the code and retry.
                    Utils.dialogOK(activityContext, activityContext.getString(R.string.titlealert), Utils.cleanServerResponse(response), activityContext.getString(R.string.buttonOK));
                }

            } else if (regCodeMode.equals("create")) {
                // On success the message switches to the validate prompt and the hidden input and
                // validate button appear.
                if (response.contains("SUCCESS")) {
                    // show validation message
                    messageView.setText(getText(R.string.regcode_message_validate));
                    // show regcode validation button
                    validateCodeButton.setVisibility(View.VISIBLE);
                    // show regcode input
                    regCodeInput.setVisibility(View.VISIBLE);
                    Utils.dialogOK(activityContext, activityContext.getString(R.string.titlesent), activityContext.getString(R.string.regmessagesent), activityContext.getString(R.string.buttonOK));
                } else {
                    Utils.dialogOK(activityContext, activityContext.getString(R.string.titlealert), Utils.cleanServerResponse(response), activityContext.getString(R.string.buttonOK));
                }
            }

        }

        protected void updateProgress(Void... progress) {
        }

    }
}
