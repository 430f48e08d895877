/*
 * Static helpers for an Android calling app. They read and write per-user values in
 * SharedPreferences, with the user ID, password and device-confirmation flag AES-encrypted under
 * ServerAPI.CHECKSUM_KEY. They build custom dialogs from a few shared layouts, look up device
 * contacts, and post events, feedback, balance checks and password resets to ServerAPI through
 * AsyncTasks. The dialog builders and the AsyncTask result handlers share static fields (the
 * current dialog, its buttons, its message view and the related contexts), so a task's
 * onPostExecute updates the views of whichever dialog last set those fields. The phone helpers
 * form a chain: LoadMyPhone caches the device number, LoadMyPhoneTrimmed strips it to digits, and
 * GetBalance sends those digits to the server and renders the reply into the calling Activity.
 */
package com.talrivex.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.talrivex.services.service.constants.VariableConstants;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Every member is static, so the values kept in the static fields below last for the whole process
 * and are shared by every screen that calls in.
 */
public class Utils {
    /**
     * Constants are declared in calendar order, so ordinal() gives the Calendar.MONTH value that
     * formatExpiration sets; reordering them would shift every formatted expiration month.
     */
    public enum Month {
        // 00 = Jan ... 11 = Dec
        // this should maintain the value of Calendar.MONTH
        JANUARY("Jan"),
        FEBRUARY("Feb"),
        MARCH("Mar"),
        APRIL("Apr"),
        MAY("May"),
        JUNE("Jun"),
        JULY("Jul"),
        AUGUST("Aug"),
        SEPTEMBER("Sep"),
        OCTOBER("Oct"),
        NOVEMBER("Nov"),
        DECEMBER("Dec");

        /**
         * Each constant is paired with its abbreviation; the static block fills it after all
         * twelve constants exist, so values() is complete when it runs.
         */
        private static final Map<Month, String> abbreviations = new HashMap<Month, String>(12);

        static {
            for (Month month : values()) {
                abbreviations.put(month, month.abbr);
            }
        }

        /**
         * Three-letter label that parse compares against, case-insensitively.
         */
        private final String abbr;

        private Month(String abbr) {
            this.abbr = abbr;
        }

        /**
         * Linear case-insensitive scan over all twelve constants: "mar" or "MAR" gives MARCH,
         * while "March", "" or any unknown text gives null, so callers must check for null. A null
         * argument also yields null because equalsIgnoreCase(null) is false for every constant.
         */
        public static Month parse(String abbr) {
            Month month = null;
            for (Month m : values()) {
                if (m.getAbbr().equalsIgnoreCase(abbr)) {
                    month = m;
                    break;
                }
            }
            return month;
        }

        public String getAbbr() {
            return this.abbr;
        }
    }

    private static final int CRITICAL_BALANCE_COUNT = 1;
    /**
     * Seeds defaultLDCounter, the value defaultLDDialerCount uses both as the fallback when no
     * count is stored and as the value it resets to after reaching zero.
     */
    private static final int DEFAULT_CARRIER_COUNT = 5;
    private static int defaultLDCounter = DEFAULT_CARRIER_COUNT;
    /**
     * The dialog most recently built by any helper here; click listeners call dismiss on this
     * field when clicked, not on the dialog they were attached to.
     */
    private static Dialog dialog;
    /**
     * Buttons of the most recent dialog; updateLostPasswordPost and insertFeedbackInfo change them
     * in onPostExecute, so they must still refer to the dialog that started the task.
     */
    private static Button dialogbutton1, dialogbutton2, dialogbutton3;
    /**
     * Carries the exception text from LoadMyPhoneTrimmed into its logging thread.
     */
    private static String logerror;
    /**
     * Body text view of the most recent dialog, also rewritten by both dialog-bound AsyncTasks
     * when their requests finish.
     */
    static TextView messageView;
    /**
     * Activity class opened by the dialogOK and dialogOKNewIntent buttons; it is read at click
     * time, so a later call with another class changes where an earlier open dialog navigates.
     */
    static Class targetActivity;
    /**
     * Set by feedbackAlert so insertFeedbackInfo can load the thank-you string after its request.
     */
    static Context feedbackContext;
    /**
     * Country list built once by getCountriesCodes and then returned to every caller as the same
     * list instance.
     */
    static List<CountrySpinnerEntry> countryEntries = new ArrayList<CountrySpinnerEntry>();
    /**
     * This context and the progress bar, fields and labels below are assigned by
     * UpdatePasswordAlert and read back by updateLostPasswordPost.onPostExecute.
     */
    private static Context context_lostpw;
    private static ProgressBar progressBar;
    private static EditText new_password, confirm_password, temp_password;
    private static TextView lostpassword_error, password_requirement;

    /**
     * Returns "change" when the current number (the device line number, or SplashScreen.testphone
     * when that is non-empty) is non-empty and differs from the saved "myphone" value; otherwise
     * returns "". Example: saved "5550100" and device "5550199" gives "change"; a device that
     * reports null or "" gives "" whatever is saved. The new number is not saved here; LoadMyPhone
     * and SaveMyPhone do that.
     */
    public static String CheckPhoneChange(Context context) {
        String phonechanged = "";
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            String savedphone = sharedPreferences.getString("myphone", "");
            String myphone = "";
            if (context != null) {
                TelephonyManager tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                myphone = tMgr.getLine1Number();
                // The test override is applied after the device read, so whenever it is set it
                // replaces the device number in the comparison.
                if(!SplashScreen.testphone.isEmpty()) myphone = SplashScreen.testphone;
            }
            // The null check comes before length(), so a device that reports no number simply
            // yields no change.
            if (!savedphone.equals(myphone) && (myphone != null && myphone.length() > 0)) {
                phonechanged = "change";
            }
        } catch (final Exception e) {
            // Message and top-frame line number are copied into finals so the anonymous logging
            // thread can use them after the catch block ends.
            final String m = e.getMessage();
            final Integer n = e.getStackTrace()[0].getLineNumber();
            Thread t1 = new Thread("logErrorThread") {
                @Override
                public void run() {
                    Looper.prepare();
                    // this.getClass() here is the anonymous Thread subclass, so the logged class
                    // name is that inner class rather than Utils.
                    ServerAPI.logError("", "18", this.getClass().getName() + " Line Number: " + n.toString() + " Exception: " + m);
                    Looper.myLooper().quit(); // so the loop below returns and the thread ends
                    Looper.loop(); //Loop in the message queue
                }
            };
            t1.start();
        }
        return phonechanged;
    }

    // **************************************************
    // CONTACT SUPPORT
    // **************************************************
    private static void ContactSupport(final Context context) {
        // Support dialog with call, email and cancel buttons, opened from the side navigation; it
        // stores itself and its views in the shared static fields, replacing any earlier dialog's
        // references.
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.alert_dialog_layout);
        TextView alerttitle = (TextView) dialog.findViewById(R.id.TextViewTitle);
        alerttitle.setVisibility(View.VISIBLE);
        alerttitle.setText(context.getString(R.string.support_contact));
        dialog.setCancelable(true);
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        dialog.getWindow().setBackgroundDrawable(colorDrawable);
        messageView = (TextView) dialog.findViewById(R.id.TextView01);
        String s = context.getResources().getString(R.string.support_contact_message1);
        messageView.setText(s);
        //**** CALL ********************************
        dialogbutton1 = (Button) dialog.findViewById(R.id.Button01);
        dialogbutton1.setText(context.getResources().getString(R.string.supportcallbutton));
        dialogbutton1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    // Event logging sits in its own try so a failure there still lets the call
                    // intent start below.
                    String userid = GetUserID(context);
                    insertEvent(userid, "14", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // ACTION_CALL places the call directly without a dialer confirmation step and
                // needs the CALL_PHONE permission; without it startActivity throws
                // SecurityException.
                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + context.getResources().getString(R.string.supportphone)));
                context.startActivity(callIntent);
            }
        });
        //**** EMAIL *******************************
        dialogbutton2 = (Button) dialog.findViewById(R.id.Button02);
        dialogbutton2.setVisibility(View.VISIBLE);
        dialogbutton2.setText(context.getResources().getString(R.string.supportemailbutton));
        dialogbutton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    String userid = GetUserID(context);
                    insertEvent(userid, "15", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The email body is the prefix string followed by LoadMyPhone's result; string
                // concatenation turns a null result into the text "null".
                String myphone = context.getResources().getString(R.string.support_myphonenumber) + LoadMyPhone(context);
                Intent Email = new Intent(Intent.ACTION_SEND);
                Email.setType("plain/text");
                Email.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getResources().getString(R.string.supportemail)});
                Email.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.supportemailsubject));
                Email.putExtra(Intent.EXTRA_TEXT, myphone);
                context.startActivity(Email);
            }
        });
        //**** CANCEL ******************************
        dialogbutton3 = (Button) dialog.findViewById(R.id.Button03);
        dialogbutton3.setVisibility(View.VISIBLE);
        dialogbutton3.setText(context.getResources().getString(R.string.buttonCancel));
        dialogbutton3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public static String GetAuthenticated(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString("isauthenticated", "");
    }

    public static String GetFirstName(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString("firstname", "");
    }

    /**
     * An empty value means never set or cleared through SaveIsDeviceAuth with ""; anything else is
     * decrypted, and decrypt returns null when the stored text cannot be decrypted with
     * CHECKSUM_KEY.
     */
    public static String GetIsDeviceAuth(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String deviceauth = sharedPreferences.getString("isconfirmed", "");
        if (!deviceauth.isEmpty()) {
            deviceauth = decrypt(deviceauth, ServerAPI.CHECKSUM_KEY);
        }
        return deviceauth;
    }

    public static String GetLastName(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString("lastname", "");
    }

    /**
     * Number of balance checks since the low-balance alert last showed; ShowLowBalanceAlert raises
     * and resets it.
     */
    public static Integer GetLowBalAlertCount(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt("lowbalalertcount", 0);
    }

    public static Boolean GetLowBalWarningShown(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("lowbalancewarningshow", false);
    }

    public static String GetMyEmail(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString("myemail", "");
    }

    /**
     * The stored key is spelled "overlystep"; SaveOverlayStep uses the same spelling, and step 1
     * is returned when nothing is stored.
     */
    public static Integer GetOverlayStep(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt("overlystep", 1);
    }

    public static String GetPassword(Context context) {
        // Stored encrypted with CHECKSUM_KEY; an empty value is returned as is
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String password = sharedPreferences.getString("pw", "");
        if (!password.isEmpty()) {
            // decrypt returns null on failure, so callers can receive null as well as "".
            password = decrypt(password, ServerAPI.CHECKSUM_KEY);
        }
        return password;
    }

    public static String GetReferCode(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString("refercode", "");
    }

    public static String GetShowOverlay(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString("showoverlay", "");
    }

    public static String GetUserID(Context context) {
        // Stored encrypted with CHECKSUM_KEY; an empty value is returned as is
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String userid = sharedPreferences.getString("userid", ""); // shared preference key and default value
        if (!userid.isEmpty()) {
            // A value that fails to decrypt comes back as null rather than as the stored text, so
            // callers such as insertEvent may be handed null.
            userid = decrypt(userid, ServerAPI.CHECKSUM_KEY);
        }
        return userid;
    }

    /**
     * Resolves the number in order: the saved "myphone" value, then SplashScreen.testphone unless
     * the saved value is the "0" sentinel, then, only if still empty, the device line number. A
     * device that reports null is stored as "0", so later calls return "0" without asking
     * TelephonyManager again and the test override no longer applies. A device that reports ""
     * returns null and nothing is saved. Any exception is logged and null is returned.
     */
    public static String LoadMyPhone(Context context) {
        String myphone = null;
        try {
            // If preferences cannot be read, myphone stays null and the device lookup below runs.
            try {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                myphone = sharedPreferences.getString("myphone", "");
            } catch (Exception e) {
            }
            // The "0" check keeps the sentinel saved for a device without a readable number from
            // being replaced by the test override.
            if (!SplashScreen.testphone.isEmpty() && !myphone.equals("0")) {
                myphone = SplashScreen.testphone;
            }
            if (myphone == null || myphone.length() == 0) {
                if (context != null) {
                    TelephonyManager tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    myphone = tMgr.getLine1Number();
                    if (myphone == null) {
                        myphone = "0";
                    }
                } else {
                    // Without a context there is no device lookup in this branch; only the log
                    // line is written before the length check below.
                    Crashlytics.getInstance().core.log("LoadMyPhone (context == null)");
                }
                // An empty device number is not cached, so the next call asks the device again
                // instead of reusing "".
                if (myphone.length() == 0) {
                    myphone = null;
                } else {
                    SaveMyPhone(context, myphone);
                }
            }
        } catch (final Exception e) {
            final String m = e.getMessage();
            final Integer n = e.getStackTrace()[0].getLineNumber();
            Thread t1 = new Thread("logErrorThread") {
                @Override
                public void run() {
                    Looper.prepare();
                    ServerAPI.logError("", "18", this.getClass().getName() + " Line Number: " + n.toString() + " Exception: " + m);
                    Looper.myLooper().quit(); // so the loop below returns and the thread ends
                    Looper.loop(); //Loop in the message queue
                }
            };
            t1.start();
            // Null tells callers that no number is known; LoadMyPhoneTrimmed and GetBalance pass
            // it on.
            myphone = null;
        }
        return myphone;
    }

    /**
     * Keeps only the digits of LoadMyPhone's result, e.g. "+1 (555) 010-2030" becomes
     * "15550102030", and the sentinel "0" stays "0". A null number makes replaceAll throw; that is
     * logged and null is returned.
     */
    public static String LoadMyPhoneTrimmed(Context context) {
        String trimmedphone = null;
        try {
            trimmedphone = LoadMyPhone(context).replaceAll("\\D+", "");
        } catch (Exception e) {
            // Stored in a static field so the anonymous logging thread can read it after the catch
            // block.
            logerror = e.toString();
            Thread t1 = new Thread("logErrorThread") {
                public void run() {
                    Looper.prepare();
                    ServerAPI.logError("", "18", "Utils.java " + logerror);
                    Looper.myLooper().quit(); // so the loop below returns and the thread ends
                    Looper.loop(); //Loop in the message queue
                }
            };
            t1.start();
        }
        return trimmedphone;
    }

    /**
     * Like every setter here, uses commit(), which writes synchronously before returning, so a
     * getter called on the next line sees the new value.
     */
    public static void SaveAuthenticated(Context context, String isauth) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("isauthenticated", isauth);
        editor.commit();
    }

    public static void SaveFirstName(Context context, String firstname) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("firstname", firstname);
        editor.commit();
    }

    /**
     * Empty is stored as plain "" so GetIsDeviceAuth can recognise the unset state without
     * decrypting; any other value is encrypted. A null argument throws on isEmpty().
     */
    public static void SaveIsDeviceAuth(Context context, String isconfirmed) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (isconfirmed.isEmpty()) {
            editor.putString("isconfirmed", "");
        } else {
            editor.putString("isconfirmed", encrypt(isconfirmed, ServerAPI.CHECKSUM_KEY));
        }
        editor.commit();
    }

    public static void SaveLastName(Context context, String lastname) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("lastname", lastname);
        editor.commit();
    }

    public static void SaveLowBalAlertCount(Context context, Integer count) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("lowbalalertcount", count);
        editor.commit();
    }

    public static void SaveLowBalanceWarningShown(Context context, Boolean isShown) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("lowbalancewarningshow", isShown);
        editor.commit();
    }

    public static void SaveMyEmail(Context context, String email) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("myemail", email);
        editor.commit();
    }

    /**
     * Stores the number as given, unencrypted, including the "0" sentinel written by LoadMyPhone
     * for a device without a readable number.
     */
    public static void SaveMyPhone(Context context, String phone) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("myphone", phone);
        editor.commit();
    }

    /**
     * Writes the same "overlystep" key that GetOverlayStep reads.
     */
    public static void SaveOverlayStep(Context context, Integer step) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("overlystep", step);
        editor.commit();
    }

    /**
     * encrypt returns null on failure, and putString with null removes the key, so GetPassword
     * would then return "".
     */
    public static void SavePassword(Context context, String pw) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("pw", encrypt(pw, ServerAPI.CHECKSUM_KEY));
        editor.commit();
    }

    public static void SaveReferCode(Context context, String refercode) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("refercode", refercode);
        editor.commit();
    }

    public static void SaveShowOverlay(Context context, String status) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("showoverlay", status);
        editor.commit();
    }

    /**
     * Same encryption path as SavePassword; a failed encrypt removes the key, and GetUserID then
     * returns "".
     */
    public static void SaveUserID(Context context, String userid) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("userid", encrypt(userid, ServerAPI.CHECKSUM_KEY));
        editor.commit();
    }

    public static void ShowLowBalanceAlert(final String curbalance, final Context context) {
        // Low Balance Alert STARTS ***************************************
        //****************************************************************
        if (!context.getClass().getName().contains("RechargeActivity")) {
            // Reached only when the calling context's class name lacks "RechargeActivity", so the
            // alert never opens over the recharge screen. The stored shown flag and counter
            // throttle it: while the flag is set each call only adds one to the counter, and once
            // a call finds the counter above VariableConstants.LOWBALANCEALERTSHOWINTERVAL both
            // reset and that same call checks the balance again. Example with an interval of 3:
            // the alert shows and the count becomes 1, the next three calls raise it to 2, 3 and
            // 4, and the fifth call resets and may show it again.
            Boolean isShowing = Utils.GetLowBalWarningShown(context);

            if (isShowing && Utils.GetLowBalAlertCount(context) > VariableConstants.LOWBALANCEALERTSHOWINTERVAL) {
                Utils.SaveLowBalanceWarningShown(context, false); // reset the warning flag
                Utils.SaveLowBalAlertCount(context, 0); // reset alert count
            }
            // Reads the flag again because the reset above may have just cleared it.
            if (Utils.GetLowBalWarningShown(context)) {
                Utils.SaveLowBalAlertCount(context, Utils.GetLowBalAlertCount(context) + 1);
            } else {
                // Count read before the dialog opens; the save after show() adds one to this
                // value.
                final Integer lowBalCount = Utils.GetLowBalAlertCount(context);
                try {
                    // check if user has low balance
                    Double curbal = Double.parseDouble(curbalance.replace("$", ""));
                    // "$" is stripped before parsing, so "$4.50" becomes 4.5; text with a comma or
                    // other characters fails to parse and the empty outer catch skips the alert
                    // without changing the stored flag or count. A balance exactly equal to
                    // LOWBALANCEALERTAMOUNT counts as low.
                    if (curbal <= VariableConstants.LOWBALANCEALERTAMOUNT) {
                        dialog = new Dialog(context);
                        dialog.setContentView(R.layout.alert_dialog_layout);
                        TextView alerttitle = (TextView) dialog.findViewById(R.id.TextViewTitle);
                        alerttitle.setVisibility(View.VISIBLE);
                        alerttitle.setText(context.getString(R.string.low_bal_alert_title));
                        dialog.setCancelable(true);
                        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
                        dialog.getWindow().setBackgroundDrawable(colorDrawable);
                        messageView = (TextView) dialog.findViewById(R.id.TextView01);
                        String s =
                                context.getString(R.string.low_bal_alert_message1) +
                                        " " +
                                        context.getString(R.string.app_name) +
                                        " " +
                                        context.getString(R.string.low_bal_alert_message2);
                        messageView.setText(s);

                        // DEFINE DIALOG BUTTONS HERE
                        // ADD BALANCE BUTTON
                        dialogbutton1 = (Button) dialog.findViewById(R.id.Button01);
                        dialogbutton1.setText(context.getString(R.string.low_bal_button1));
                        dialogbutton1.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                // Opens the recharge screen, then dismisses through the shared
                                // dialog field.
                                Intent intent = new Intent(context, RechargeActivity.class);
                                context.startActivity(intent);
                                dialog.dismiss();
                            }
                        });
                        // DISMISS BUTTON
                        dialogbutton2 = (Button) dialog.findViewById(R.id.Button02);
                        dialogbutton2.setVisibility(View.VISIBLE);
                        dialogbutton2.setText(context.getString(R.string.low_bal_button2));
                        dialogbutton2.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        // The counter and flag are saved only after the dialog is shown, so a
                        // balance above the threshold leaves both unchanged and the next call
                        // checks again.
                        dialog.show();

                        // increment alert count
                        Utils.SaveLowBalAlertCount(context, lowBalCount + 1);

                        // set alert shown to true
                        Utils.SaveLowBalanceWarningShown(context, true);

                        // Insert Event API
                        try {
                            String userid = GetUserID(context);
                            // The event ID string is passed to the server as given; a failure is
                            // only printed.
                            insertEvent(userid, "7", "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
        // Low Balance Alert ENDS ***************************************
        //****************************************************************
    }

    /**
     * The params array is [temp password, new password, userid, phone] as built in
     * UpdatePasswordAlert, and doInBackground reorders it into ServerAPI.updatelostPassword(phone,
     * temp, new, userid). onPostExecute runs on the main thread and writes to the static views
     * that UpdatePasswordAlert set, so the task belongs to that dialog only.
     */
    private static class updateLostPasswordPost extends AsyncTask<String[], Void, String> {
        protected String doInBackground(String[]... json) {
            String[] p = json[0];
            return ServerAPI.updatelostPassword(p[3], p[0], p[1], p[2]);
        }

        protected void onPostExecute(String results) {
            // Only the exact string "SUCCESS" counts; any other reply is shown as an error after
            // cleanServerResponse strips its ERROR marker and escaped newlines.
            if (results.equals("SUCCESS")) {
                // Password update succeeded
                messageView.setTextSize(18);
                messageView.setGravity(Gravity.CENTER);
                messageView.setText(context_lostpw.getString(R.string.lost_password_success));
                lostpassword_error.setVisibility(View.GONE);
                dialogbutton1.setVisibility(View.GONE);
                temp_password.setVisibility(View.GONE);
                new_password.setVisibility(View.GONE);
                confirm_password.setVisibility(View.GONE);
                password_requirement.setVisibility(View.GONE);
            } else {
                // Password update failed
                lostpassword_error.setVisibility(View.VISIBLE);
                lostpassword_error.setText(Utils.cleanServerResponse(results));
            }
            // Re-enabled in both branches because the click handler disabled it before starting
            // the task; the spinner is hidden for the same reason.
            dialogbutton1.setEnabled(true);
            progressBar.setVisibility(ProgressBar.GONE);
        }

        protected void onPreExecute() {
        }

        protected void onProgressUpdate(Void... values) {
        }
    }

    // **************************************************
    // UPDATE LOST PASSWORD DIALOG
    // **************************************************
    public static void UpdatePasswordAlert(final Context context, String useremail, final String userphone, final String userid) {
        // Shows the reset form for a user holding a temporary password, with [EMAIL] in the
        // message replaced by useremail. The submit handler validates locally in a fixed order and
        // only then starts updateLostPasswordPost; each failed check shows one message, focuses a
        // field, hides the spinner and re-enables the button.
        context_lostpw = context;
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.alert_dialog_layout_lostpassword);
        dialog.setCancelable(true);
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        dialog.getWindow().setBackgroundDrawable(colorDrawable);
        messageView = (TextView) dialog.findViewById(R.id.TextView01);
        String s = context.getResources().getString(R.string.lost_password_message).replace("[EMAIL]", useremail);
        messageView.setText(s);
        progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        temp_password = (EditText) dialog.findViewById(R.id.temp_password);
        new_password = (EditText) dialog.findViewById(R.id.new_password);
        confirm_password = (EditText) dialog.findViewById(R.id.confirm_password);
        password_requirement = (TextView) dialog.findViewById(R.id.password_requirement);
        lostpassword_error = (TextView) dialog.findViewById(R.id.TextViewErrorMessage);
        lostpassword_error.setVisibility(View.GONE);
        dialogbutton1 = (Button) dialog.findViewById(R.id.Button01);
        dialogbutton2 = (Button) dialog.findViewById(R.id.Button02);
        dialogbutton1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Button disabled and spinner shown first so repeated taps cannot start a second
                // request; every failing branch below undoes both.
                progressBar.setVisibility(ProgressBar.VISIBLE);
                dialogbutton1.setEnabled(false);
                // Insert app event
                try {
                    // This local userid shadows the parameter only inside the try block; the
                    // request array below uses the userid passed to UpdatePasswordAlert. The event
                    // is recorded on every tap, even one that then fails validation.
                    String userid = GetUserID(context);
                    insertEvent(userid, "18", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // All checks use trimmed text, so a field holding only spaces counts as empty.
                if (temp_password.getText().toString().trim().isEmpty()) {
                    lostpassword_error.setVisibility(View.VISIBLE);
                    lostpassword_error.setText(context.getString(R.string.missingtemppw));
                    temp_password.requestFocus();
                    progressBar.setVisibility(ProgressBar.INVISIBLE);
                    dialogbutton1.setEnabled(true);
                } else if (new_password.getText().toString().trim().isEmpty() ||
                        confirm_password.getText().toString().trim().isEmpty()) {
                    lostpassword_error.setVisibility(View.VISIBLE);
                    lostpassword_error.setText(context.getString(R.string.missingpw));
                    new_password.requestFocus();
                    progressBar.setVisibility(ProgressBar.INVISIBLE);
                    dialogbutton1.setEnabled(true);
                } else if (new_password.getText().toString().trim().length() < 8 ||
                        new_password.getText().toString().trim().length() > 20) {
                    lostpassword_error.setVisibility(View.VISIBLE);
                    lostpassword_error.setText(context.getString(R.string.invalidpw));
                    new_password.requestFocus();
                    progressBar.setVisibility(ProgressBar.INVISIBLE);
                    dialogbutton1.setEnabled(true);
                } else if (!new_password.getText().toString().trim().equals(confirm_password.getText().toString().trim())) {
                    lostpassword_error.setVisibility(View.VISIBLE);
                    lostpassword_error.setText(context.getString(R.string.passwordmatch));
                    new_password.requestFocus();
                    progressBar.setVisibility(ProgressBar.INVISIBLE);
                    dialogbutton1.setEnabled(true);
                } else {
                    lostpassword_error.setText("");
                    lostpassword_error.setVisibility(View.GONE);
                    // Order must match the indexes doInBackground reads; the trimmed passwords are
                    // what gets sent.
                    String[] passwordvalues = new String[]{
                            temp_password.getText().toString().trim(),                  // temp password
                            new_password.getText().toString().trim(),                   // new password
                            userid,                                                     // userid
                            userphone                                                   // myphone
                    };
                    updateLostPasswordPost updatelostPasswordPost = new updateLostPasswordPost();
                    updatelostPasswordPost.execute(passwordvalues);
                }
            }
        });
        dialogbutton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Parses a decimal year and accepts it only between the current Calendar's actual minimum and
     * maximum YEAR values. A non-number such as "20x5" and an out-of-range value both surface as
     * IllegalArgumentException, the first with the NumberFormatException as its cause.
     */
    public static int Year(String yearString) throws IllegalArgumentException {
        try {
            int year = Integer.parseInt(yearString);
            Calendar calendar = Calendar.getInstance();

            if (year < calendar.getActualMinimum(Calendar.YEAR)
                    || year > calendar.getActualMaximum(Calendar.YEAR)) {
                throw new IllegalArgumentException("Invalid year value=" + yearString);
            }

            return year;
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid year value=" + yearString, e);
        }
    }

    // **************************************************
    // ***** OK ALERT HANDLER
    // **************************************************
    public static void alertOK(Context context, String title, String message, final Runnable onYes) {
        // The OK button runs onYes, which must not be null; closing with back or an outside touch
        // does not run it.
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setMessage(message);
        alertDialog.setTitle(title);
        alertDialog.setButton(context.getString(R.string.buttonOK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                onYes.run();
            }
        });
        alertDialog.show();
    }

    public static void alertShowed(Context context) {
        // Writes to the separate private file "additionPreference" rather than the default
        // preferences the other helpers use, so anything reading this flag must open the same file
        // name.
        SharedPreferences sharedPreference = context.getSharedPreferences("additionPreference", Context.MODE_PRIVATE); // get the sharedPreference for edit
        SharedPreferences.Editor editor = sharedPreference.edit();
        String key = context.getResources().getString(R.string.pref_show_interceptor);
        editor.putBoolean(key, true);
        editor.commit();
    }

    // **************************************************
    // ***** ALWAYS USE BEHAVIOR
    // **************************************************
    public static boolean alwaysUse(Context context) {
        // setDefaultValues with readAgain false copies defaults from R.xml.preferences only the
        // first time it runs for the app, so for a key never written the XML default is what
        // getBoolean returns rather than the false fallback.
        String key = context.getResources().getString(R.string.pref_key);
        PreferenceManager.setDefaultValues(context, R.xml.preferences, false);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean alwaysUse = sharedPreferences.getBoolean(key, false);
        return alwaysUse;
    }

    public static void changeAlwaysUseTo(Context context, boolean isChecked) {
        // Writes the same resource-named key alwaysUse reads.
        String key = context.getResources().getString(R.string.pref_key);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, isChecked).commit();
    }

    public static String cleanServerResponse(String response) {
        // strip escaped newlines and the first ERROR marker from a server response
        response = response.replace("\\n", "");
        response = response.replaceFirst("ERROR", "");
        return response;
    }

    // **************************************************
    // ENCRYPTION AND DECRYPTION METHODS
    // **************************************************
    public static String decrypt(String strToDecrypt, String KEY) {
        // Inverse of encrypt: Base64-decodes the text, then runs AES/ECB/PKCS5Padding with the raw
        // bytes of KEY, which must be 16, 24 or 32 bytes long for AES. Any failure, such as a
        // wrong key size, bad Base64, a different key or bad padding, is logged at info level and
        // null is returned. Result bytes are turned into text with the platform default charset,
        // as encrypt's getBytes uses.
        String decryptedText = null;
        try {
            byte[] keyBytes = KEY.getBytes();
            SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] decoded = Base64.decode(strToDecrypt, Base64.DEFAULT);
            byte[] result = cipher.doFinal(decoded);
            decryptedText = new String(result);
        } catch (Exception ex) {
            Log.i("exception", ex.toString());
        }
        return decryptedText;
    }

    /**
     * Counts a stored value down and returns 1 only when it equals defaultLDCounter (5), otherwise
     * 0. Trace with no count stored: 5 stores 4 and returns 1; 4, 3, 2 and 1 each store one less
     * and return 0; at 0 it stores -1, immediately overwrites that with 5 and returns 0; the next
     * call returns 1 again, so 1 comes back once in every six calls.
     */
    public static int defaultLDDialerCount(Context context) {
        int countExceeded = 0;
        String name = context.getResources().getString(R.string.default_LD_count);
        PreferenceManager.setDefaultValues(context, R.xml.preferences, false);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int currentcount = sharedPreferences.getInt(name, defaultLDCounter);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (currentcount == defaultLDCounter) {
            int nextcount = currentcount - 1;
            editor.putInt(name, nextcount).commit();
            countExceeded = 1;
        } else {
            int nextcount = currentcount - 1;
            editor.putInt(name, nextcount).commit();
            // The reset overwrites the -1 written just above, so the stored value does not stay
            // negative.
            if (currentcount == 0)
                editor.putInt(name, defaultLDCounter).commit();
        }
        return countExceeded;
    }

    /**
     * Only type "phone" fills the message; any other type shows the same dialog with an empty
     * body. Both buttons finish the given activity, so the calling screen closes on either choice,
     * while back or an outside touch only dismisses the dialog.
     */
    public static void dialerDialog(final Context context, final Activity activity, String appname, String type) {
        String message = "";
        if (type.equals("phone")) { // IF CALL PERMISSIONS NOT ALLOWED
            message =
                    context.getResources().getString(R.string.errorcallpermission1) +
                            " " + appname + " " +
                            context.getResources().getString(R.string.errorcallpermission2) +
                            " " + appname + " " +
                            context.getResources().getString(R.string.errorcallpermission3);
        }
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.alert_dialog_layout);
        TextView alerttitle = (TextView) dialog.findViewById(R.id.TextViewTitle);
        alerttitle.setVisibility(View.VISIBLE);
        alerttitle.setText(context.getResources().getString(R.string.titlePermissionRequired));
        dialog.setCancelable(true);
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        dialog.getWindow().setBackgroundDrawable(colorDrawable);
        messageView = (TextView) dialog.findViewById(R.id.TextView01);
        messageView.setText(message);
        //**** REDIRECT SETTINGS ********************************
        dialogbutton1 = (Button) dialog.findViewById(R.id.Button01);
        dialogbutton1.setText(context.getResources().getString(R.string.buttonUpdateSettings));
        dialogbutton1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opens this app's system details page in a new task, kept out of history and
                // recents, so the user can grant the missing permission.
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                Uri uri = Uri.parse("package:" + context.getPackageName());
                intent.setData(uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                context.startActivity(intent);
                dialog.dismiss();
                activity.finish();
            }
        });
        //**** CANCEL ******************************
        dialogbutton2 = (Button) dialog.findViewById(R.id.Button02);
        dialogbutton2.setVisibility(View.VISIBLE);
        dialogbutton2.setText(context.getResources().getString(R.string.buttonCancel));
        dialogbutton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                activity.finish();
            }
        });
        dialog.show();
    }

    /**
     * Like the String overloads but takes formatted text and left-aligns it; getAboutUs, getTerms
     * and getPrivacy pass HTML through here. An empty title hides the title view; any exception,
     * such as a null title, skips the dialog and is reported through ServerAPI.logError.
     */
    public static void dialogOK(Context context, String title, Spanned message, String buttontext) {
        try {
            dialog = new Dialog(context);
            dialog.setContentView(R.layout.alert_dialog_layout);
            TextView alerttitle = (TextView) dialog.findViewById(R.id.TextViewTitle);
            if (title.isEmpty()) {
                alerttitle.setVisibility(View.GONE);
            } else {
                alerttitle.setVisibility(View.VISIBLE);
                alerttitle.setText(title);
            }
            dialog.setCancelable(true);
            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            dialog.getWindow().setBackgroundDrawable(colorDrawable);
            TextView textview = (TextView) dialog.findViewById(R.id.TextView01);
            textview.setGravity(Gravity.LEFT);
            textview.setText(message);
            Button button = (Button) dialog.findViewById(R.id.Button01);
            button.setText(buttontext);
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (final Exception e) {
            final String m = e.getMessage();
            final Integer n = e.getStackTrace()[0].getLineNumber();
            Thread t1 = new Thread("logErrorThread") {
                @Override
                public void run() {
                    Looper.prepare();
                    ServerAPI.logError("", "18", this.getClass().getName() + " Line Number: " + n.toString() + " Exception: " + m);
                    Looper.myLooper().quit(); // so the loop below returns and the thread ends
                    Looper.loop(); //Loop in the message queue
                }
            };
            t1.start();
        }
    }

    /**
     * Plain-text single-button dialog; as in the other overloads, any exception skips the dialog
     * and is reported to the server on a logging thread.
     */
    public static void dialogOK(Context context, String title, String message, String buttontext) {
        try {
            dialog = new Dialog(context);
            dialog.setContentView(R.layout.alert_dialog_layout);
            TextView alerttitle = (TextView) dialog.findViewById(R.id.TextViewTitle);
            if (title.isEmpty()) {
                alerttitle.setVisibility(View.GONE);
            } else {
                alerttitle.setVisibility(View.VISIBLE);
                alerttitle.setText(title);
            }
            dialog.setCancelable(true);
            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            dialog.getWindow().setBackgroundDrawable(colorDrawable);
            TextView textview = (TextView) dialog.findViewById(R.id.TextView01);
            textview.setText(message);
            Button button = (Button) dialog.findViewById(R.id.Button01);
            button.setText(buttontext);
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (final Exception e) {
            final String m = e.getMessage();
            final Integer n = e.getStackTrace()[0].getLineNumber();
            Thread t1 = new Thread("logErrorThread") {
                @Override
                public void run() {
                    Looper.prepare();
                    ServerAPI.logError("", "18", this.getClass().getName() + " Line Number: " + n.toString() + " Exception: " + m);
                    Looper.myLooper().quit(); // so the loop below returns and the thread ends
                    Looper.loop(); //Loop in the message queue
                }
            };
            t1.start();
        }
    }

    /**
     * Single-button dialog whose button also finishes the given activity after dismissing; back or
     * an outside touch only dismisses and leaves the activity open.
     */
    public static void dialogOK(Context context, String title, String message, String buttontext, final Activity activity) {
        try {
            dialog = new Dialog(context);
            dialog.setContentView(R.layout.alert_dialog_layout);
            TextView alerttitle = (TextView) dialog.findViewById(R.id.TextViewTitle);
            if (title.isEmpty()) {
                alerttitle.setVisibility(View.GONE);
            } else {
                alerttitle.setVisibility(View.VISIBLE);
                alerttitle.setText(title);
            }
            dialog.setCancelable(true);
            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            dialog.getWindow().setBackgroundDrawable(colorDrawable);
            TextView textview = (TextView) dialog.findViewById(R.id.TextView01);
            textview.setText(message);
            Button button = (Button) dialog.findViewById(R.id.Button01);
            button.setText(buttontext);
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                    activity.finish();
                }
            });
            dialog.show();
        } catch (final Exception e) {
            final String m = e.getMessage();
            final Integer n = e.getStackTrace()[0].getLineNumber();
            Thread t1 = new Thread("logErrorThread") {
                @Override
                public void run() {
                    Looper.prepare();
                    ServerAPI.logError("", "18", this.getClass().getName() + " Line Number: " + n.toString() + " Exception: " + m);
                    Looper.myLooper().quit(); // so the loop below returns and the thread ends
                    Looper.loop(); //Loop in the message queue
                }
            };
            t1.start();
        }
    }

    /**
     * Uses the multi-button layout: button 1 starts the class stored in Utils.targetActivity,
     * button 2 only dismisses. Button 2's text is set to the cancel string here and replaced by
     * the close string below, so the close label is what shows. Exceptions are dropped without
     * logging.
     */
    public static void dialogOK(final Context context, String title, String message, String buttontext, Class targetActivity) {
        try {
            Utils.targetActivity = targetActivity;
            dialog = new Dialog(context);
            dialog.setContentView(R.layout.alert_dialog_layout_multi_button);
            TextView alerttitle = (TextView) dialog.findViewById(R.id.TextViewTitle);
            alerttitle.setVisibility(View.VISIBLE);
            alerttitle.setText(title);
            dialog.setCancelable(true);
            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            dialog.getWindow().setBackgroundDrawable(colorDrawable);
            messageView = (TextView) dialog.findViewById(R.id.TextView01);
            messageView.setText(message);
            // DEFINE DIALOG BUTTONS HERE
            dialogbutton1 = (Button) dialog.findViewById(R.id.Button01);
            dialogbutton1.setText(buttontext);
            dialogbutton2 = (Button) dialog.findViewById(R.id.Button02);
            dialogbutton2.setText(context.getString(R.string.buttonCancel));
            dialogbutton1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Reads the static field when clicked, not the parameter, so a newer call with
                    // another class redirects this button too.
                    Intent intent = new Intent(context, Utils.targetActivity);
                    context.startActivity(intent);
                    dialog.dismiss();
                }
            });
            // DISMISS BUTTON
            dialogbutton2 = (Button) dialog.findViewById(R.id.Button02);
            dialogbutton2.setVisibility(View.VISIBLE);
            dialogbutton2.setText(context.getString(R.string.buttonclose));
            dialogbutton2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * After dismissal, action "updatepassword" opens UpdatePasswordAlert reading values as [phone,
     * email, userid]: values[1] becomes the email shown, values[0] the phone and values[2] the
     * userid, so callers must pass at least three values for that action. Any other action only
     * dismisses.
     */
    public static void dialogOK(final Context context, String title, String message, String buttontext, final String action, final String[] values) {
        try {
            dialog = new Dialog(context);
            dialog.setContentView(R.layout.alert_dialog_layout);
            TextView alerttitle = (TextView) dialog.findViewById(R.id.TextViewTitle);
            if (title.isEmpty()) {
                alerttitle.setVisibility(View.GONE);
            } else {
                alerttitle.setVisibility(View.VISIBLE);
                alerttitle.setText(title);
            }
            dialog.setCancelable(true);
            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            dialog.getWindow().setBackgroundDrawable(colorDrawable);
            TextView textview = (TextView) dialog.findViewById(R.id.TextView01);
            textview.setText(message);
            Button button = (Button) dialog.findViewById(R.id.Button01);
            button.setText(buttontext);
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                    if (action.equals("updatepassword")) {
                        if (values.length > 0) {
                            Utils.UpdatePasswordAlert(context, values[1], values[0], values[2]);
                        }
                    }

                }
            });
            dialog.show();
        } catch (final Exception e) {
            final String m = e.getMessage();
            final Integer n = e.getStackTrace()[0].getLineNumber();
            Thread t1 = new Thread("logErrorThread") {
                @Override
                public void run() {
                    Looper.prepare();
                    ServerAPI.logError("", "18", this.getClass().getName() + " Line Number: " + n.toString() + " Exception: " + m);
                    Looper.myLooper().quit(); // so the loop below returns and the thread ends
                    Looper.loop(); //Loop in the message queue
                }
            };
            t1.start();
        }
    }

    /**
     * Single-button version of the Class overload on the standard layout; back or an outside touch
     * just dismisses. Exceptions are dropped without logging.
     */
    public static void dialogOKNewIntent(final Context context, String title, String message, String buttontext, Class targetActivity) {
        try {
            Utils.targetActivity = targetActivity;
            dialog = new Dialog(context);
            dialog.setContentView(R.layout.alert_dialog_layout);
            TextView alerttitle = (TextView) dialog.findViewById(R.id.TextViewTitle);
            alerttitle.setVisibility(View.VISIBLE);
            alerttitle.setText(title);
            dialog.setCancelable(true);
            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            dialog.getWindow().setBackgroundDrawable(colorDrawable);
            messageView = (TextView) dialog.findViewById(R.id.TextView01);
            messageView.setText(message);
            // DEFINE DIALOG BUTTONS HERE
            dialogbutton1 = (Button) dialog.findViewById(R.id.Button01);
            dialogbutton1.setText(buttontext);
            dialogbutton1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent(context, Utils.targetActivity);
                    context.startActivity(intent);
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
        }
    }

    // **************************************************
    // DATABASE EXISTS TEST
    // **************************************************
    public static boolean doesDatabaseExist(Context context, String dbName) {
        // Checks for the file in the app's database directory without opening it, so an empty or
        // unreadable file still counts as existing.
        File dbFile = context.getDatabasePath(dbName);
        return dbFile.exists();
    }

    /**
     * Encrypts the default-charset bytes of the text with AES/ECB/PKCS5Padding under KEY's raw
     * bytes and returns Base64 text; Base64.DEFAULT wraps long output and ends with a newline,
     * which decrypt's Base64.DEFAULT accepts. On any failure, including a null input or a key of
     * unusable length, null is returned and nothing is logged.
     */
    public static String encrypt(String strToEncrypt, String KEY) {
        String encryptedText = null;
        try {
            byte[] keyBytes = KEY.getBytes();
            SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            encryptedText = new String(Base64.encode(cipher.doFinal(strToEncrypt.getBytes()), Base64.DEFAULT));
        } catch (Exception ex) {
        }
        return encryptedText;
    }

    /**
     * Shows a feedback question with two answer buttons and a close button; showbuttons "0" shows
     * the answers, any other value hides them so only close remains. Each choice posts [userid,
     * category, answer] through insertFeedbackInfo, with "Cancel" sent for close. The answer
     * buttons leave the dialog open so onPostExecute can show the thank-you text, while close
     * dismisses at once.
     */
    public static void feedbackAlert(final Context context, String message, final String option1, final String option2, final String category, final String userid, String showbuttons) {
        try {
            feedbackContext = context;
            dialog = new Dialog(context);
            dialog.setContentView(R.layout.alert_dialog_layout_multi_button);
            TextView alerttitle = (TextView) dialog.findViewById(R.id.TextViewTitle);
            alerttitle.setVisibility(View.VISIBLE);
            alerttitle.setText(context.getString(R.string.titlefeedback));
            dialog.setCancelable(true);
            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            dialog.getWindow().setBackgroundDrawable(colorDrawable);
            messageView = (TextView) dialog.findViewById(R.id.TextView01);
            messageView.setText(message);
            // DEFINE DIALOG BUTTONS HERE
            dialogbutton1 = (Button) dialog.findViewById(R.id.Button01);
            dialogbutton1.setText(option1);
            dialogbutton2 = (Button) dialog.findViewById(R.id.Button02);
            dialogbutton2.setText(option2);
            // SHOW OR HIDE THE BUTTONS;
            if (showbuttons.equals("0")) {
                dialogbutton1.setVisibility(View.VISIBLE);
                dialogbutton2.setVisibility(View.VISIBLE);
            } else {
                dialogbutton1.setVisibility(View.GONE);
                dialogbutton2.setVisibility(View.GONE);
            }
            dialogbutton1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Both answer buttons are disabled before the request so only one answer is
                    // posted per dialog, and the chosen button's label switches to the processing
                    // text.
                    dialogbutton1.setEnabled(false);
                    dialogbutton2.setEnabled(false);
                    dialogbutton1.setText(context.getString(R.string.buttonprocessing));
                    final String[] emailvalues = new String[]{
                            userid,
                            category,
                            option1
                    };
                    insertFeedbackInfo insertFeedbackInfoCall = new insertFeedbackInfo();
                    insertFeedbackInfoCall.execute(emailvalues);
                }
            });
            dialogbutton2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialogbutton1.setEnabled(false);
                    dialogbutton2.setEnabled(false);
                    dialogbutton2.setText(context.getString(R.string.buttonprocessing));
                    final String[] emailvalues = new String[]{
                            userid,
                            category,
                            option2
                    };
                    insertFeedbackInfo insertFeedbackInfoCall = new insertFeedbackInfo();
                    insertFeedbackInfoCall.execute(emailvalues);
                }
            });
            // DISMISS BUTTON
            dialogbutton3 = (Button) dialog.findViewById(R.id.Button03);
            dialogbutton3.setVisibility(View.VISIBLE);
            dialogbutton3.setText(context.getString(R.string.buttonclose));
            dialogbutton3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Close also posts, recording "Cancel" as the answer, and dismisses without
                    // waiting for the reply.
                    dialogbutton1.setEnabled(false);
                    dialogbutton2.setEnabled(false);
                    dialogbutton3.setText(context.getString(R.string.buttonprocessing));
                    final String[] emailvalues = new String[]{
                            userid,
                            category,
                            "Cancel"
                    };
                    insertFeedbackInfo insertFeedbackInfoCall = new insertFeedbackInfo();
                    insertFeedbackInfoCall.execute(emailvalues);
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Fetches the balance for the digits-only phone number off the main thread, then writes it
     * into the starting Activity's tv_balance and tv_unlimited views, so the context must be that
     * Activity and its layout must contain those IDs and ll_balance. The reply is read as
     * "balance,unlimited-text", e.g. "$3.20,<b>Unlimited</b>" shows "$3.20" and renders the second
     * part as HTML. An empty reply, one containing "error" in any case, or one without a comma
     * shows the unavailable string and skips ShowLowBalanceAlert.
     */
    public static class GetBalance extends AsyncTask<Void, Void, String> {
        private Context context;

        public GetBalance(Context context) {
            this.context = context;
        }

        protected String doInBackground(Void... voids) {
            String result = ServerAPI.CheckBalance(Utils.LoadMyPhoneTrimmed(context));
            return result;
        }

        protected void onPostExecute(String result) {
            TextView tv_balance, tv_unlimited;
            String balancestr = "";
            String unlimited = "";
            if (!result.isEmpty() && !result.toLowerCase().contains("error")) {
                // Balance and unlimited-minutes text are separated by a comma
                if (result.contains(",")) {
                    String[] keys = result.split(",");
                    // With more than two comma-separated parts only the first is used and the
                    // unlimited text stays empty.
                    if (keys.length == 2) {
                        balancestr = "" + keys[0];
                        unlimited = "" + keys[1];
                    } else {
                        balancestr = "" + keys[0];
                    }
                    // Only a well-formed reply feeds the low-balance check, which strips the "$"
                    // itself before parsing.
                    ShowLowBalanceAlert(balancestr, context);
                } else {
                    balancestr = context.getString(R.string.unavailable);
                }
            } else {
                balancestr = context.getString(R.string.unavailable);
            }
            tv_balance = (TextView) ((Activity) context).findViewById(R.id.tv_balance); // setting the value for balance
            LinearLayout linearLayout = (LinearLayout) ((Activity) context).findViewById(R.id.ll_balance);

            // Tapping the balance area opens the recharge screen; each run sets the listener
            // again, replacing the previous one.
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent("android.intent.category.DEFAULT");
                    intent.setClass(context, RechargeActivity.class);
                    context.startActivity(intent);
                }
            });

            tv_unlimited = (TextView) ((Activity) context).findViewById(R.id.tv_unlimited); // setting the value for unlimited balance
            tv_balance.setText(balancestr);
            // With no unlimited part, fromHtml("") gives empty text, clearing any earlier value.
            tv_unlimited.setText(Html.fromHtml(unlimited));
        }

        protected void onPreExecute() {
        }

        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Returns the two-digit month followed by the last two digits of the year, e.g. MARCH (ordinal
     * 2) gives "03" followed by the year's last two digits.
     */
    public static String formatExpiration(Month month, int year) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.MONTH, month.ordinal());
        // Day is set to 1 because the calendar starts on today's day; with today on the 31st and
        // FEBRUARY requested, the lenient fields would resolve into March and the wrong month
        // would print.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.YEAR, year);

        String expiration = new SimpleDateFormat("MMyy").format(c.getTime());
        return expiration;
    }

    private static void getAboutUs(Context context) {
        // Uses the Spanned overload so the about text's HTML is rendered.
        dialogOK(context, context.getString(R.string.nav_aboutus), Html.fromHtml(context.getString(R.string.about_us_text)), context.getString(R.string.buttonOK));
    }

    /**
     * Reads the stored photo blob from the contact's photo subdirectory and decodes it; returns
     * null when there is no row, the blob is null or the bytes do not decode. contactId must be
     * numeric or Long.parseLong throws. The finally block closes the cursor even if decoding
     * throws.
     */
    public static Bitmap getByteContactPhoto(Context context, String contactId) {
        Bitmap contactPhoto = null;
        Uri contactUri = ContentUris.withAppendedId(
                ContactsContract.Contacts.CONTENT_URI,
                Long.parseLong(contactId));
        Uri photoUri = Uri.withAppendedPath(
                contactUri,
                ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        Cursor cursor =
                context.getContentResolver().query(
                        photoUri,
                        new String[]{ContactsContract.Contacts.Photo.PHOTO},
                        null,
                        null,
                        null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    byte[] data = cursor.getBlob(0);
                    if (data != null) {
                        ByteArrayInputStream stream =
                                new ByteArrayInputStream(data);
                        contactPhoto = BitmapFactory.decodeStream(stream);

                    }
                }
            } finally {
                cursor.close();
            }
        }
        return contactPhoto;
    }

    /**
     * Checks the local MessagingDBHelper cache first, then the system PhoneLookup table. A found
     * ID is cached with "yes" or "no" for whether a photo exists, so the photo lookup runs once
     * per number; a number with no match is not cached and is looked up again on every call.
     */
    public static String getContactID(Context context, String phoneNumber) {
        String contactID = null;
        MessagingDBHelper messagingDBHelper = new MessagingDBHelper(context);
        contactID = messagingDBHelper.getContactID(context, phoneNumber);
        if (contactID == null || contactID.isEmpty()) {
            Cursor cursor = context.getContentResolver().query(
                    Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                            Uri.encode(phoneNumber)), new String[]{PhoneLookup._ID}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    contactID = cursor.getString(cursor.getColumnIndex(PhoneLookup._ID));
                }
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                if (contactID != null && !contactID.isEmpty()) {
                    Bitmap photo = getByteContactPhoto(context, contactID);
                    MessagingDBHelper.insertContactID(context, phoneNumber, contactID, photo == null ? "no" : "yes");
                }
            }
        }
        return contactID;
    }

    public static String getContactName(Context context, String phoneNumber) {
        String name = null;
        // A null or empty number returns null without querying; otherwise the first match's
        // display name is returned, or null when nothing matches.
        if (phoneNumber != null && !phoneNumber.isEmpty()) {
            Cursor cursor = context.getContentResolver().query(
                    Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                            Uri.encode(phoneNumber)), new String[]{PhoneLookup.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    name = cursor.getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME));
                }
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return name;
    }

    /**
     * Fire-and-forget request: the server reply is ignored and nothing updates the UI.
     */
    private static class insertEventCall extends AsyncTask<String[], Void, String> {
        protected String doInBackground(String[]... values) {
            String[] v = values[0];
            return ServerAPI.insertAppEvent(v[0], v[1], v[2]);
        }

        protected void onPostExecute(String results) {
        }

        protected void onPreExecute() {
        }

        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Packs [userid, eventid, customdata] in the order doInBackground reads and returns at once.
     * As an AsyncTask it is meant to be started from the main thread; callers here wrap it in
     * try/catch so a failure never blocks their own action.
     */
    public static void insertEvent(String userid, String eventid, String customdata) {
        final String[] params = new String[]{
                userid,
                eventid,
                customdata
        };
        insertEventCall insertEventCall = new insertEventCall();
        insertEventCall.execute(params);
    }

    /**
     * Returns false when there is no active network, true only if that network reports connected;
     * getActiveNetworkInfo is read twice.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connec = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return (connec.getActiveNetworkInfo() != null) && (connec.getActiveNetworkInfo().isConnected());
    }

    /**
     * onPostExecute hides the answer buttons and swaps the body for the thank-you text, using the
     * static fields that feedbackAlert set; the server reply is not inspected.
     */
    private static class insertFeedbackInfo extends AsyncTask<String[], Void, String> {
        protected String doInBackground(String[]... post) {
            String[] p = post[0];
            return ServerAPI.insertFeedback(p[0], p[1], p[2]);
        }

        protected void onPostExecute(String results) {
            dialogbutton1.setVisibility(View.GONE);
            dialogbutton2.setVisibility(View.GONE);
            messageView.setText(feedbackContext.getString(R.string.feedbackthankyou));
        }

        protected void onPreExecute() {
        }

        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Looks for a drawable named "i" plus the normalized ID, e.g. country "Canada" with any ID
     * looks up "i1403". getIdentifier returns 0 for a missing name, so the lookup falls back to
     * "no_flag_available", and 0 is returned if that is missing too.
     */
    public static Integer getCountryFlag(Context context, String countryID, String country) {
        String countryID_new = normalizeCountryFlag(country, countryID); // normalizing countryID
        int resId = context.getResources().getIdentifier("no_flag_available", "drawable", context.getPackageName());
        String flagfile = "";
        try {
            flagfile = "i" + countryID_new;
            int tmpID = context.getResources().getIdentifier(flagfile, "drawable", context.getPackageName());
            if(tmpID != 0) {
                resId = tmpID;
            }
            else {
                resId = context.getResources().getIdentifier("no_flag_available", "drawable", context.getPackageName());
            }
        } catch (Throwable t) {
            // image not found!
        }
        return resId;
    }

    public static List<CountrySpinnerEntry> getCountriesCodes(Context context) {
        // Builds once: later calls return the same list even with a null context, while a null
        // context before the first build returns the empty list. The two arrays are paired by
        // index, so country_value must be at least as long as country_display.
        if(context != null && countryEntries.isEmpty()) {
            // BUILD COUNTRY LIST
            String[] country_display = context.getResources().getStringArray(R.array.country_display);   // String array list for spinner display
            String[] country_values = context.getResources().getStringArray(R.array.country_value); // String array list for spinner values
            for (int pos = 0; pos < country_display.length; pos++) {
                countryEntries.add(new CountrySpinnerEntry(country_display[pos], country_values[pos]));
            }
        }
        return countryEntries;
    }

    /**
     * Checked in order: "canada" and "puerto rico" anywhere in the name, case-insensitive, then
     * "USA" case-sensitive; each replaces the given ID with a fixed one, otherwise the ID passes
     * through unchanged. "usa" in lowercase is not matched, and a null country throws.
     */
    public static String normalizeCountryFlag(String country, String countryID) {
        String countryID_new = countryID;
        if (country.toLowerCase().contains("canada")) {
            countryID_new = "1403";
        } else if (country.toLowerCase().contains("puerto rico")) {
            countryID_new = "1787";
        } else if (country.contains("USA")) {
            countryID_new = "1";
        }
        return countryID_new;
    }

    public static String getContactNamebyID(Context context, String id) {
        String name = null;
        if(id != null && !id.isEmpty()) {
            // id must be numeric for Long.parseLong; the row is read from the Contacts URI using
            // the column name PhoneLookup.DISPLAY_NAME.
            Cursor cursor = context.getContentResolver().query(
                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                            Long.parseLong(id)), new String[]{PhoneLookup.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    name = cursor.getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME));
                }
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return name;
    }

    /**
     * Fourteen digits from year to seconds on a 24-hour clock in the device's default time zone,
     * so values sort correctly as text; on an exception it returns "".
     */
    public static String getCurrentTimeStamp(){
        try {

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            String currentTimeStamp = dateFormat.format(new Date());

            return currentTimeStamp;
        }catch (Exception e){
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Picks the Spanish link and fallback text when getLanguage is "es", otherwise English. On a
     * worker thread it downloads the page and joins the lines with no separator; any failure,
     * including the null list getTextFromWeb returns, leaves str empty and the built-in text with
     * [EMAIL] replaced is shown instead. The dialog is built on this thread, whose prepared Looper
     * then runs to serve it.
     */
    private static void getPrivacy(final Context context) {
        final String link, terms;
        if (getLanguage().equals("es")) {
            link = VariableConstants.PRIVACYPOLICYLINK_ES;
            terms = VariableConstants.PRIVACYPOLICYTEXT_ES;
        } else {
            link = VariableConstants.PRIVACYPOLICYLINK_EN;
            terms = VariableConstants.PRIVACYPOLICYTEXT_EN;
        }
        final String usetext = terms.replace("[EMAIL]", context.getString(R.string.supportemail));
        Thread t1 = new Thread("getprivacy") {
            @Override
            public void run() {
                Looper.prepare();
                String str = "";
                try {
                    str = TextUtils.join("", getTextFromWeb(link));
                } catch (Exception e) {
                }
                if (str.isEmpty()) str = usetext;
                dialogOK(context, context.getString(R.string.nav_privacy), Html.fromHtml(str), context.getString(R.string.buttonOK));
                // loop() only returns if the Looper quits, so the thread stays alive processing
                // the dialog's messages.
                Looper.loop(); //Loop in the message queue
            }
        };
        t1.start();
    }

    /**
     * Same flow as getPrivacy but with the terms-of-service link and fallback text.
     */
    private static void getTerms(final Context context) {
        final String link, terms;
        if (getLanguage().equals("es")) {
            link = VariableConstants.TERMSOFSERVICELINK_ES;
            terms = VariableConstants.TERMSOFSERVICETEXT_ES;
        } else {
            link = VariableConstants.TERMSOFSERVICELINK_EN;
            terms = VariableConstants.TERMSOFSERVICETEXT_EN;
        }
        final String usetext = terms.replace("[EMAIL]", context.getString(R.string.supportemail));
        Thread t1 = new Thread("getterms") {
            @Override
            public void run() {
                Looper.prepare();
                String str = "";
                try {
                    str = TextUtils.join("", getTextFromWeb(link));
                } catch (Exception e) {
                }
                if (str.isEmpty()) str = usetext;
                dialogOK(context, context.getString(R.string.nav_terms), Html.fromHtml(str), context.getString(R.string.buttonOK));
                // As in getPrivacy, the thread keeps looping to serve the dialog it created.
                Looper.loop(); //Loop in the message queue
            }
        };
        t1.start();
    }

    /**
     * Returns the body as lines without terminators, decoded as UTF-8; on any error it prints the
     * trace and returns null rather than an empty list. The stream is closed in finally on both
     * paths.
     */
    public static List<String> getTextFromWeb(String link) {
        List<String> line = new ArrayList<String>();
        InputStream in = null;
        try {
            URL url = new URL(link);
            in = url.openConnection().getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String tt = null;
            while ((tt = br.readLine()) != null) {
                line.add(tt);
            }
        } catch (Exception e) {
            e.printStackTrace();
            line = null;
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException e) {
            }
        }
        return line;
    }

    public static String getLanguage() {
        // Lowercased language code of the default locale, e.g. "es", which selects the Spanish
        // texts in getTerms and getPrivacy.
        return Locale.getDefault().getLanguage().toLowerCase();
    }

    public static String getPhoneDiffMessage(Context context) {
        // Stored as plain text under "phonediffmessage"; "" when never set.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString("phonediffmessage", "");
    }

    public static void setPhoneDiffMessage(Context context, String diffmessage) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("phonediffmessage", diffmessage);
        editor.commit();
    }

    /**
     * Installs one listener that maps drawer item IDs to screens or dialogs; an unmatched ID still
     * runs the common tail, so the drawer always closes and the event is reported as handled.
     */
    public static void sideNavListener(final Context context, final DrawerLayout drawerLayout, NavigationView navigationView, final RelativeLayout linearLayout1) {
        navigationView.setNavigationItemSelectedListener(

                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        if (menuItem.getItemId() == R.id.nav_home) {
                            Intent i = new Intent(context, Main.class);
                            context.startActivity(i);
                        } else if (menuItem.getItemId() == R.id.nav_callhistory) {
                            Intent i = new Intent(context, CallHistory.class);
                            context.startActivity(i);
                        } else if (menuItem.getItemId() == R.id.nav_billinghistory) {
                            Intent i = new Intent(context, BillingHistoryActivity.class);
                            context.startActivity(i);
                        } else if (menuItem.getItemId() == R.id.nav_support) {
                            ContactSupport(context);
                        } else if (menuItem.getItemId() == R.id.nav_settings) {
                            Intent i = new Intent(context, Settings.class);
                            context.startActivity(i);
                        } else if (menuItem.getItemId() == R.id.nav_terms) {
                            getTerms(context);
                        } else if (menuItem.getItemId() == R.id.nav_privacy
                                ) {
                            getPrivacy(context);
                        } else if (menuItem.getItemId() == R.id.nav_aboutus) {
                            getAboutUs(context);
                        } else if (menuItem.getItemId() == R.id.nav_faqs) {
                            Intent i = new Intent(context, FAQ.class);
                            context.startActivity(i);
                        } else if (menuItem.getItemId() == R.id.nav_howitworks) {
                            // Both overlay values are committed before Main starts, so Main reads
                            // them when it is created and shows the walkthrough from step 1.
                            SaveShowOverlay(context, "yes"); // set show overlay = Yes
                            SaveOverlayStep(context, 1);     // set step
                            Intent i = new Intent(context, Main.class);
                            context.startActivity(i);
                        }
                        // Checking and then unchecking leaves no drawer item highlighted after the
                        // tap.
                        menuItem.setChecked(true);
                        menuItem.setChecked(false);
                        //Closing drawer on item click
                        drawerLayout.closeDrawers();
                        return true;
                    }
                });
    }
}
