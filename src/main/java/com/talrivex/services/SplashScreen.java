/*
 * Startup screen that shows the animated logo, starts crash reporting and analytics, and then
 * decides where the user goes next. If there is no network it shows a notice and stops. Otherwise,
 * after a short delay, it asks for runtime permissions on Android 6.0 and later, and only when all
 * of them are granted does it call registerPhone. registerPhone reads the stored phone, email,
 * auth flags, user id and password. It then does one of four things: opens registration, looks up
 * the user id by phone (getuserInfo), checks the login on the server (AccountStatusCheck), or
 * shows an error. Results are shown through the static alertDialog, which depends on the static
 * activity, currentphone and errormessagetv set by this instance.
 */
package com.talrivex.services;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.talrivex.services.service.utils.GifImageView;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// ---------------------------------------------------------------------------------
public class SplashScreen extends Activity {
    /**
     * Intent extra key under which the user id is handed to RegistrationActivity, from
     * registerPhone, alertDialog and getuserInfo alike.
     */
    public static String USERID = "userid";
    /**
     * Set to this activity in onCreate; the delayed runnables and both AsyncTasks read preferences
     * and strings through it.
     */
    Context context;
    // ---------------------------------------------------------------------------------
    private static final int SPLASH_DISPLAY_TIME = 500;
    /**
     * Static because the static alertDialog writes its launch-failure text here; it is only valid
     * after onCreate has bound it.
     */
    private static TextView errormessagetv;
    public static String testphone = "";
    public static String newphone;
    /**
     * Stored phone captured by registerPhone; appended to the registration error dialogs and sent
     * with error logs.
     */
    public static String currentphone;
    /**
     * Exception text handed to the error-logging thread in alertDialog, which reads this field
     * when it runs, not when it is created.
     */
    public static String logerror;
    /**
     * Last user-facing message built by AccountStatusCheck before it is shown in alertDialog.
     */
    public static String account_check_result = "";
    /**
     * Static handle on the running splash so the static alertDialog's button handler can start the
     * next screen and finish this one.
     */
    public static Activity activity = null;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        // Both references must be set before anything below posts work or builds a dialog, because
        // those paths read them.
        context = this;
        activity = this;

        // add crashlytics
        Fabric.with(this, new Crashlytics(), new Crashlytics(), new CrashlyticsNdk());

        ///-----analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        // Value is in milliseconds, so a session counts only after 20 seconds.
        mFirebaseAnalytics.setMinimumSessionDuration(20000);
        ///-------------analytics

        GifImageView gifImageView = (GifImageView) findViewById(R.id
                .GifImageView);
        gifImageView.setGifImageResource(R.drawable.logoanimated1);

        // Add analytics
        try {
            // Analytics failures are swallowed so that they never stop startup.
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, null);
        } catch (Exception ex) {
        }

        // set Facebook appEventsLogger
        try {
            // Failure here is only printed; startup continues to the version label and network
            // check.
            AppEventsLogger logger = AppEventsLogger.newLogger(context);
            logger.logEvent("APP_OPEN");
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        /// app version -------
        Integer version = 30;
        String mainstr = "V1.1 (";
        // With version 30 this gives the label "V1.1 (30)".
        String BuildName = mainstr + version.toString() + ")";
        TextView versionTv = ((TextView) this.findViewById(R.id.version));
        versionTv.setText(BuildName);

        // error message
        errormessagetv = (TextView) findViewById(R.id.splash_error_tv);
        // Cleared so that the only text that ever appears here is the launch-failure message from
        // alertDialog.
        errormessagetv.setText("");

        // CHECK NETWORK AND INFORM THE USER
        if (!Utils.isNetworkConnected(context)) {
            // With no network, only this notice is shown; nothing is scheduled, so permissions and
            // registration never run in this launch.
            Utils.dialogOK(context, getString(R.string.no_internet),
                    getString(R.string.no_internet_subscribe),
                    getString(R.string.buttonOK));
        } else {

            // Waits SPLASH_DISPLAY_TIME (500 ms) so the logo shows before any permission prompt or
            // redirect.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // check for marshmallow permmission
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Marshmallow+
                        requestPermissions();
                    } else {
                        // Below Android 6.0 permissions are granted at install time, so there is
                        // nothing to request.
                        registerPhone();
                    }
                }
            }, SPLASH_DISPLAY_TIME);
        }
        ///-----------------------------------


    }

    // ---------------------------------------------------------------------------------
    private boolean addPermission(List<String> permissionsList, String permission) {
        // Adds the permission to the list only when it is not yet granted. Returns false only for
        // a missing permission whose rationale the platform says not to show; the caller treats
        // false as needing an explanation label. A granted permission returns true and adds
        // nothing.
        if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
                return false;
        }
        return true;
    }

    /**
     * Ties the request made in requestPermissions to its case in onRequestPermissionsResult; any
     * other code goes to super.
     */
    final private int REQUEST_CODE_ASK_PERMISSIONS = 123;

    // ---------------------------------------------------------------------------------
    private void requestPermissions() {
        // permissionsList collects every permission that is not yet granted, while
        // permissionsNeeded collects readable labels only for those where addPermission returned
        // false.
        final List<String> permissionsList = new ArrayList<>();
        final List<String> permissionsNeeded = new ArrayList<>();
        // Checked in a fixed order, which is also the order of the labels in the explanation
        // message.
        if (!addPermission(permissionsList, Manifest.permission.READ_CALL_LOG))
            permissionsNeeded.add("Read Call Log");
        if (!addPermission(permissionsList, Manifest.permission.WRITE_CALL_LOG))
            permissionsNeeded.add("Write Call Log");
        if (!addPermission(permissionsList, Manifest.permission.READ_PHONE_STATE))
            permissionsNeeded.add("Phone Dialer");
        if (!addPermission(permissionsList, Manifest.permission.READ_CONTACTS))
            permissionsNeeded.add("Read Contacts");
        if (!addPermission(permissionsList, Manifest.permission.WRITE_CONTACTS))
            permissionsNeeded.add("Write Contacts");
        if (!addPermission(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE))
            permissionsNeeded.add("Read Storage");
        if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            permissionsNeeded.add("Write Storage");
        if (!addPermission(permissionsList, Manifest.permission.CALL_PHONE))
            permissionsNeeded.add("Initiate a Phone Call");


        // When all eight permissions are already granted nothing is requested and startup goes
        // straight to registerPhone.
        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                // Need Rationale
                String message = "You need to grant access to " + permissionsNeeded.get(0);
                // Joins the labels with commas; for "Read Call Log" and "Read Contacts" the
                // message is "You need to grant access to Read Call Log, Read Contacts".
                for (int i = 1; i < permissionsNeeded.size(); i++)
                    message = message + ", " + permissionsNeeded.get(i);
                // The system request is made only from the dialog's OK button, so dismissing the
                // dialog another way leaves startup waiting on the splash.
                showMessageOKCancel(message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Requests the whole permissionsList, including permissions that got no
                        // label.
                        ActivityCompat.requestPermissions(SplashScreen.this, permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_PERMISSIONS);
                    }
                });
            } else {
                // No labels were needed, so the system prompt is shown without an explanation
                // first.
                ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_PERMISSIONS);
            }


        } else {
            registerPhone();
        }
    }

    // ---------------------------------------------------------------------------------
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        // Only a positive button is set, so the dialog has a single OK action wired to okListener.
        new AlertDialog.Builder(SplashScreen.this)
                .setMessage(message)
                .setPositiveButton(R.string.buttonOK, okListener)
                .create()
                .show();
    }

    // ---------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS: {
                // Pre-filling every permission as granted lets ones that were already granted, and
                // so were not part of this request, pass the check below; the loop then overwrites
                // the requested ones with the user's real answers.
                Map<String, Integer> perms = new HashMap<>();
                // Initialize the map with all permissions as granted
                perms.put(Manifest.permission.READ_CALL_LOG, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_CALL_LOG, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_CONTACTS, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.CALL_PHONE, PackageManager.PERMISSION_GRANTED);


                // Fill with actual results from user
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Each of the eight must be granted. For example, if only CALL_PHONE is denied,
                // the activity finishes and the app closes instead of continuing.
                if (perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.WRITE_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
                    registerPhone();
                } else {
                    finish();
                }
            }
            break;
            default:
                // Results for request codes this screen did not issue are passed to the default
                // handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Waits another 500 ms, then routes on the stored credentials. A phone of "0", as written by
     * the first branch, counts as non-empty on a later launch, so that launch goes to the lookup
     * or login branch instead.
     */
    public void registerPhone() {
        //// after all passed try to validate phone and email
        new Handler().postDelayed(new Runnable() {
                        public void run() {
                            // CHECK IF LOCAL DATA LOCATION HAS USER NAME, HASH STUFF
                            // check if the myphone exist in the preference file
                            String myphone = Utils
                                    .LoadMyPhoneTrimmed(context);
                            String myemail = Utils.GetMyEmail(context);
                            String authentificated = Utils
                                    .GetAuthenticated(context);
                            String myuserid = Utils.GetUserID(context);
                            String isdeviceauth = Utils.GetIsDeviceAuth(context);
                            String mypassword = Utils.GetPassword(context);

                            // Kept statically so later dialogs and error logs can quote the
                            // number.
                            currentphone = myphone;

                            // No stored phone: store "0", clear both auth flags and open
                            // registration with whatever user id is stored.
                            if (myphone == null || myphone.isEmpty()) {
                                // save new mobile number to the preference file
                                SharedPreferences sharedPrefs = PreferenceManager
                                        .getDefaultSharedPreferences(context);
                                SharedPreferences.Editor ed = sharedPrefs.edit();
                                // commit writes synchronously, so the value is stored before
                                // RegistrationActivity starts.
                                ed.putString("myphone", "0");
                                ed.commit();
                                Utils.SaveAuthenticated(context, "");
                                Utils.SaveIsDeviceAuth(context, "");
                                Intent intent = new Intent(activity,
                                        RegistrationActivity.class);
                                intent.putExtra(USERID,
                                        Utils.GetUserID(context));
                                activity.startActivity(intent);
                                activity.finish();

                            } else if (!myphone.isEmpty() &&
                                    (myemail == null || myemail.isEmpty()
                                            || (authentificated == null || authentificated
                                            .isEmpty())
                                            || (myuserid == null || myuserid
                                            .isEmpty())
                                            || (isdeviceauth == null || isdeviceauth
                                            .isEmpty()) || (mypassword == null || mypassword
                                            .isEmpty()))) {

                                // !!!!!!!!!!!!!!! START THREAD
                                String[] jobParams = new String[1];
                                // Phone is known but at least one of email, auth flag, user id,
                                // device-auth or password is missing, so the user id is looked up
                                // by phone in the background.
                                jobParams[0] = myphone;
                                new getuserInfo().execute(jobParams);
                                // !!!!!!!!!!!!!!!!!!!

                            } else if (!myphone.isEmpty() && !myemail.isEmpty()
                                    && authentificated.equals("yes")
                                    && !myuserid.isEmpty()
                                    && isdeviceauth.equals(myuserid)
                                    && !mypassword.isEmpty()) {

                                // !!!!!!!!!!!!!!! START THREAD
                                String[] jobParams = new String[3];
                                // Everything is stored, authentication is "yes" and device-auth
                                // equals the user id, so the three credentials are checked by a
                                // server login.
                                jobParams[0] = myuserid;
                                jobParams[1] = myemail;
                                jobParams[2] = mypassword;
                                new AccountStatusCheck().execute(jobParams);
                                // !!!!!!!!!!!!!!!!!!!

                            } else {

                                // Reached when all fields are present but authentication is not
                                // "yes" or device-auth differs from the user id; the "nonmain"
                                // action finishes the app unless the message text asks for login.
                                alertDialog(
                                        context,
                                        context.getString(R.string.titlealert),
                                        getString(R.string.errorverifycreds),
                                        getString(R.string.buttonOK), "nonmain");
                            }
                        }
                    },

                SPLASH_DISPLAY_TIME);
    }

    // ---------------------------------------------------------------------------------
    private static Dialog dialog = null;

    /**
     * Builds a one-button dialog whose action string decides what the button does. With "nonmain"
     * it opens registration if the message mentions a wrong user name or login, and otherwise
     * finishes. "registration" resets phone and auth then opens registration. "nonUS" clears the
     * phone and finishes. Any other value opens Main. If building the dialog throws, a support
     * message goes to the splash's error text and the exception is logged on a separate thread.
     */
    private static void alertDialog(final Context context, String title,
                                    final String message, final String button, final String action) {
        try {

            // Kept in the static field that the button handler dismisses.
            dialog = new Dialog(context);
            dialog.setContentView(R.layout.alert_dialog_layout);

            TextView tv = (TextView) dialog.findViewById(R.id.TextViewTitle);
            tv.setVisibility(View.VISIBLE);
            tv.setText(title);
            // Cancelling with Back only closes the dialog; no action runs and the splash stays
            // open.
            dialog.setCancelable(true);

            // Transparent window background so only the custom layout's own background shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            TextView text = (TextView) dialog.findViewById(R.id.TextView01);
            text.setText(message);

            Button btn = (Button) dialog.findViewById(R.id.Button01);
            btn.setText(button);

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (action.equals("nonmain")) {
                        // Lower-casing the message makes the match case-insensitive, so "Incorrect
                        // User Name" also leads to registration.
                        if (message.toLowerCase().contains(
                                "incorrect user name")
                                || message.toLowerCase().contains(
                                "button to login")) {
                            Utils.SaveAuthenticated(context, "");
                            Utils.SaveIsDeviceAuth(context, "");
                            // go to registration window
                            Intent intent = new Intent(activity,
                                    RegistrationActivity.class);
                            intent.putExtra(USERID,
                                    Utils.GetUserID(context));
                            activity.startActivity(intent);
                            activity.finish();

                        } else {
                            activity.finish();
                        }

                    } else if (action.equals("registration")) {
                        // Storing "0" means the next launch skips the empty-phone branch of
                        // registerPhone.
                        Utils.SaveMyPhone(context, "0");
                        Utils.SaveAuthenticated(context, "");
                        Utils.SaveIsDeviceAuth(context, "");
                        // go to registration window
                        Intent intent = new Intent(activity,
                                RegistrationActivity.class);
                        intent.putExtra(USERID,
                                Utils.GetUserID(context));
                        activity.startActivity(intent);
                        activity.finish();

                    } else if (action.equals("nonUS")) {
                        // Clearing the phone makes the next launch take the empty-phone branch and
                        // open registration.
                        Utils.SaveMyPhone(context, "");
                        dialog.dismiss();
                        activity.finish();
                    } else {
                        // go to main Activity
                        Intent intent = new Intent(activity, Main.class);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                    // dismiss dialog window
                    dialog.dismiss();
                }
            });
            dialog.show();

        } catch (Exception ex) {
            // The text is errorlaunch, then the support phone, " or ", then the support email.
            String errmessage = context.getString(R.string.errorlaunch) + " "
                    + context.getString(R.string.supportphone) + " or "
                    + context.getString(R.string.supportemail);
            errormessagetv.setText(errmessage);
            try {
                // Stored statically because the logging thread reads it from the field.
                logerror = ex.toString();
                Thread logErrorThread = new Thread("logErrorThread") {
                    @Override
                    public void run() {
                        // Gives this background thread a Looper before calling ServerAPI.logError.
                        Looper.prepare();
                        // Error code "18", tagged with the current phone, the exception and the
                        // dialog message that failed to show.
                        ServerAPI.logError(currentphone, "18",
                                "Splash.java -  " + logerror + " message: "
                                        + message);
                        Looper.myLooper().quit(); // so the loop below returns and the thread ends
                        Looper.loop();
                    }
                };
                logErrorThread.start();
            } catch (Exception e) {
            }
        }
    }

    // ---------------------------------------------------------------
    private class AccountStatusCheck extends
            AsyncTask<String[], Void, String> {

        // --------------------------------------------------
        @Override
        protected void onPreExecute() {
        }

        // --------------------------------------------------
        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        // --------------------------------------------------
        @Override
        protected String doInBackground(String[]... globalparams) {
            // Runs the server login off the UI thread with the array [userid, email, password]
            // built in registerPhone; onPostExecute then handles the reply on the UI thread.
            String server_response = null;
            // --------------------------------
            String[] params = globalparams[0];
            String myuserid = params[0];
            String myemail = params[1];
            String mypassword = params[2];

            server_response = ServerAPI.userLogin(myuserid, myemail, mypassword);

            return server_response;
        }

        // --------------------------------------------------
        protected void onPostExecute(String result) {

            // Any reply containing a comma counts as a successful login: Main opens and the splash
            // finishes so Back does not return to it.
            if (result.contains(",")) {

                Intent intent = new Intent(SplashScreen.this, Main.class);
                startActivity(intent);
                finish();
            } else {
                // clean the server response to remove layout stuff, tags
                String finalresult = Utils.cleanServerResponse(result);
                // Defaults to OK; only status code "1" switches it to the login label.
                String button = getString(R.string.buttonOK);
                // check if finalresult contains coded messages in order to produce correct message to the user
                String statuscode = "";

                // Coded replies are split on ":". The first field is the message and the third the
                // status code, e.g. "Locked:x:5" gives message "Locked" and code "5". A reply with
                // fewer fields is a plain message, shown whole.
                String[] parts = finalresult.split(":");
                if (parts.length > 2) {
                    finalresult = parts[0];
                    statuscode = parts[2];

                }
                // Code "5" replaces the whole message with the locked text and support phone. Code
                // "1" keeps the server message and adds the login hint. Any other code, including
                // the empty code of a plain reply, adds contact-support text. For example, "Bad
                // password:x:1" becomes "Bad password" plus the presslogin text, with the login
                // button.
                if (statuscode.equals("5")) {
                    finalresult = getString(R.string.accountlocked) + " " + getString(R.string.supportphone);
                } else if (statuscode.equals("1")) {
                    finalresult = finalresult + " " + getString(R.string.presslogin);
                    button = getString(R.string.buttonlogin);
                } else {
                    finalresult = finalresult + " " + getString(R.string.contactsupport) + " " + getString(R.string.supportphone);
                }
                account_check_result = finalresult;
                // Uses "nonmain", so the button opens registration when the message mentions login
                // or a wrong user name, and otherwise finishes the app.
                alertDialog(context, context.getString(R.string.titlealert),
                        account_check_result,
                        button, "nonmain");


            }

        }

    }

    // ----------------------------------------------------------------
    private class getuserInfo extends AsyncTask<String[], Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected String doInBackground(String[]... globalparams) {
            String server_response = null;
            // -----------------------------------------
            String[] params = globalparams[0];
            String myphone = params[0];

            // Blocking user-id lookup by phone, kept off the UI thread; its reply is parsed in
            // onPostExecute.
            server_response = ServerAPI.getUserIDbyPhone(myphone);
            return server_response;
        }

        protected void onPostExecute(String result) {
            // Both start empty, so a reply without a comma falls into the error handling below.
            String userId = "";
            String isactive = "";

            // A reply such as "1234,1" gives user id "1234", saved at once, and active flag "1"; "1234,"
            // gives an empty flag. A reply without a comma leaves both empty.
            if (result.contains(",")) {
                // The limit of -1 keeps a trailing empty field, so "1234," still has an element at
                // index 1 and get(1) does not throw.
                List<String> strlst = Arrays.asList(result.split(",", -1));
                userId = strlst.get(0);
                isactive = strlst.get(1);
                // save userid
                Utils.SaveUserID(context, userId);
            }
            // check if the is active = 0 then block user from using the app
            if (isactive.equals("0")) {
                // An active flag of exactly "0" ends the flow with a deactivated notice; the
                // activity itself is passed along to dialogOK.
                Utils.dialogOK(context, context.getString(R.string.titlealert), getString(R.string.erroraccountdeactivated) + " " + getString(R.string.supportphone), getString(R.string.buttonOK), SplashScreen.this);
            } else {

                // A non-empty reply that gave no user id is an error. An empty reply skips this
                // branch and opens registration with an empty user id.
                if (!result.isEmpty() && userId.isEmpty()) {

                    if (result.isEmpty()) {
                        result = getString(R.string.errorvalidatingaccount);
                    }

                    // Error codes ERR100 and ERR101 are removed from the text before display, and
                    // both use the "registration" action, which resets phone and auth and then
                    // opens registration.
                    if (result.contains("ERR100")) {
                        result = result.replace("ERR100", "");
                        alertDialog(
                                context,
                                getString(R.string.titlealert),
                                Utils.cleanServerResponse(result) + " \n"
                                        + getString(R.string.mobilenumberprefix) + ": "
                                        + currentphone,
                                getString(R.string.buttonOK), "registration");

                    } else if (result.contains("ERR101")) {
                        result = result.replace("ERR101", "");
                        alertDialog(
                                context,
                                getString(R.string.titlealert),
                                Utils.cleanServerResponse(result) + " \n"
                                        + getString(R.string.mobilenumberprefix) + ": "
                                        + currentphone,
                                getString(R.string.buttonOK), "registration");
                    } else {
                        // Any other error reply is shown with contact-support text through
                        // dialogOK instead of alertDialog.
                        Utils.dialogOK(context,
                                getString(R.string.titlealert),
                                Utils.cleanServerResponse(result) + " " + getString(R.string.contactsupport) + " " + getString(R.string.supportphone), getString(R.string.buttonOK), SplashScreen.this);
                    }

                } else {
                    // request for email and password
                    Intent intent = new Intent(SplashScreen.this,
                            RegistrationActivity.class);
                    // The user id from the reply; it is empty when the reply itself was empty.
                    intent.putExtra(USERID, userId);

                    startActivity(intent);
                    finish();
                }
            }

        }

    }

    // firebase_analytics_object
    private FirebaseAnalytics mFirebaseAnalytics;

}
