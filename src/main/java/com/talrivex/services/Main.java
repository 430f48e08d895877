/*
 * Runs the app's home screen. On create it may first show a four-step intro overlay, then wires
 * the buttons that open other screens, fetches balance, promotions and any pending feedback
 * question, adds the access number as a contact, and loads policy text when none is held yet. A
 * call goes through performCall, which formats the number, may start the telephony listener
 * service, asks the server on a worker thread whether to dial the access number alone, then calls
 * dial on the UI thread. A promo code goes to the server through redeemCode, whose static
 * redeemAction picks the request; a response with a products list opens a plan dialog, whose apply
 * button goes through the policy dialog in ReasonableUsePolicy before sending "addunlimited". Most
 * views, the shared dialog and appContext are static fields set in onCreate, so the static tasks
 * and dialogs must only run after an instance has been created.
 */
package com.talrivex.services;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.talrivex.services.fcm.MyFirebaseInstanceIDService;
import com.talrivex.services.service.constants.CarrierConstants;
import com.talrivex.services.service.constants.VariableConstants;
import com.talrivex.services.service.services.TalrivexTelephonyListener;
import com.talrivex.services.service.ui.DialerActivity;
import com.talrivex.services.service.utils.ContactUtils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class Main extends Activity {

  /**
   * Set in onCreate and used by static code that needs an Activity: starting the dialer, showing
   * dialogs from the tasks and registering the broadcast receiver.
   */
  static Main activeInstance;
  /**
   * One Dialog shared by the plan dialog and the policy dialog. Each builder replaces it, so every
   * listener dismisses whichever dialog was built last.
   */
  private static Dialog dialog;
  static Button applyButton;
  static Button cancelButton;
  static Button addFundsButton;
  static ProgressBar progressBar;
  /**
   * Read by redeemCode.doInBackground when the task runs, not when it is created, so it must be
   * set before execute. This file sets "checkunlimited", "addunlimited" or "addfunds".
   */
  static String redeemAction;
  static Spinner planSpinner;
  static EditText promoCodeInput;
  static LinearLayout promotionsLayout;
  static TextView promotionsText;
  static TextView dialogMessageView;
  static String selectedPlanId;
  /**
   * Set to this activity in onCreate; static methods use it for resources, preferences and
   * dialogs.
   */
  static Context appContext;
  private static String devicephone = "";
  /**
   * Filled from the calling string resource in onCreate.
   */
  public static String callingString = "";
  private static String logerror = "";
  /**
   * These three start out holding the extra key names but are overwritten with the extra values
   * once an alert arrives, so they cannot be used as keys afterwards.
   */
  public static String MESSAGE_DISPLAY_ALERT = "displayalert";
  public static String MESSAGE_TITLE = "messagetitle";
  public static String MESSAGE_BODY = "messagebody";
  /**
   * planNames and planIds are parallel arrays rebuilt from the last products response, each in
   * document order; spinner positions index into planIds.
   */
  static String[] planNames;
  static String[] planIds;
  /**
   * Built in onCreate; performCall starts the listener service with it, so it is null before the
   * first onCreate.
   */
  private static Intent telephonyListener;
  public static final String ACCESS_NUMBER = CarrierConstants.CARRIER_ACCESS_NUMBER;
  /**
   * Filled when the contact picker returns and cleared once a number is chosen.
   */
  private static ContactInfo contact = null;
  LinearLayout callContactLayout;
  LinearLayout keypadLayout;
  LinearLayout ratesLayout;
  LinearLayout referLayout;
  LinearLayout promoCodeLayout;
  /**
   * Lists that collect names and ids during XML parsing before they are copied into the arrays.
   */
  static ArrayList<String> planNameList = new ArrayList<String>();
  static ArrayList<String> planIdList = new ArrayList<String>();
  /**
   * Holds phone, user id, promo code and plan id in that order, which is the order doInBackground
   * reads them.
   */
  static String[] redeemParams = new String[4];
  /**
   * Sent with the feedback request. It is taken from field 4 of the response and reset to empty
   * after the question is shown.
   */
  private String feedbackid = "";
  private static FirebaseAnalytics mFirebaseAnalytics;
  private NavigationView mNavigationView;
  private RelativeLayout navigation_footer;
  private DrawerLayout mDrawerLayout;
  /**
   * Written on the terms worker thread and read on the UI thread when the policy text is set.
   */
  String termsText;

  /**
   * Shows the policy dialog for a chosen plan. Agreeing sends the stored values with action
   * "addunlimited"; cancelling rebuilds the plan spinner and logs an analytics event. Needs
   * appContext, progressBar and planSpinner from earlier steps.
   */
  public static void ReasonableUsePolicy(String[] redeemCodeValues) {
    // Kept in a static field because the agree listener runs later and reads it from there.
    redeemParams = redeemCodeValues; // save redeem code items

    dialog = new Dialog(appContext);
    dialog.setContentView(R.layout.alert_dialog_layout);
    TextView title = (TextView) dialog.findViewById(R.id.TextViewTitle);
    title.setVisibility(View.VISIBLE);
    title.setText(appContext.getString(R.string.titlereasonableusepolicy));
    dialog.setCancelable(true);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

    // display message
    String openingText = appContext.getString(R.string.messagereasonableusepolicy);
    // Uses whatever REASONABLEUSEPOLICYTEXT holds when the dialog opens. onCreate fills it on a
    // background thread only when it is empty, so the text shown depends on whether that fetch has
    // finished.
    String text = openingText + " " + VariableConstants.REASONABLEUSEPOLICYTEXT;
    dialogMessageView = (TextView) dialog.findViewById(R.id.TextView01);
    dialogMessageView.setGravity(Gravity.START);
    dialogMessageView.setText(text);
    applyButton = (Button) dialog.findViewById(R.id.Button01);
    applyButton.setText(appContext.getString(R.string.buttoniagree));
    applyButton.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View arg0) {
        // The action must be set before execute because the task reads the static field.
        // redeemParams carries the plan id at index 3.
        progressBar.setVisibility(View.VISIBLE);
        redeemAction = "addunlimited";
        new redeemCode().execute(redeemParams);
        dialog.dismiss();
      }
    });
    addFundsButton = (Button) dialog.findViewById(R.id.Button02);
    addFundsButton.setVisibility(View.GONE);
    cancelButton = (Button) dialog.findViewById(R.id.Button03);
    cancelButton.setVisibility(View.VISIBLE);
    cancelButton.setText(appContext.getString(R.string.buttonCancel));
    cancelButton.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View arg0) {
        // Resets the adapter of the plan dialog's spinner with the current planIds and planNames.
        StandardAdapter adapter = new StandardAdapter(appContext,
            planIds, planNames, 18);
        planSpinner.setAdapter(adapter);

        // Analytics plan
        try {
          Bundle bundleAnalytics = new Bundle();
          bundleAnalytics.putString("event", "Add Plan");
          // Analytics failures are printed and do not stop the dialog from closing.
          mFirebaseAnalytics.logEvent("Promo_Code", bundleAnalytics);
        } catch (Exception e) {
          e.printStackTrace();
        }

        dialog.dismiss();
      }
    });
    dialog.show();

  }

  /**
   * Empty until onCreate loads the trimmed phone number.
   */
  static String getDevicePhone() {
    return devicephone;
  }

  public static void clearContactInfo() {
    contact = null;
  }

  /**
   * Starts the system dialer with a CALL intent. When useAccessOnly is true only the access number
   * is dialed. Otherwise the dial string is the access number, two commas and the destination,
   * where commas are pause characters, so the destination is sent after the access line answers.
   * Analytics events are logged after either permission branch.
   */
  private static void dial(Activity activity, String phoneNumberOnly, boolean useAccessOnly) {
    Intent phoneIntent = new Intent("android.intent.action.CALL");
    // Create Uri of dial number string to pass to dialer
    if (useAccessOnly) {
      phoneIntent.setData(Uri.parse("tel: " + ACCESS_NUMBER));
    } else {
      phoneIntent.setData(Uri.parse("tel: " + ACCESS_NUMBER + ",," + phoneNumberOnly));
    }
    // Start the dialer standard dialer
    phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // The permission is checked again here because dial runs later, on the UI thread, after the
    // server round trip.
    int checkResult = appContext.getPackageManager().checkPermission(
        Manifest.permission.CALL_PHONE,
        appContext.getPackageName());

    if (checkResult == PackageManager.PERMISSION_GRANTED) {
      // A null activity falls back to the last created Main instance.
      if (null == activity) {
        activeInstance.startActivity(phoneIntent);
      } else {
        activity.startActivity(phoneIntent);
      }
    } else {
      Utils.dialogOK(appContext, appContext.getString(R.string.titlealert),
          appContext.getString(R.string.errorcallsettings),
          appContext.getString(R.string.buttonOK));

    }
    // Analytics call Made
    try {
      // Records an event through Utils for the stored user id. A failure is printed and does not
      // stop the Firebase and Facebook logging below.
      Utils.insertEvent(Utils.GetUserID(appContext), "5", "");
    } catch (Exception e) {
      e.printStackTrace();
    }

    // A country prefix is taken for analytics. For example, "011442071234567" becomes
    // "442071234567" after each "011" is dropped, and substring(0, 4) gives "4420". Numbers
    // shorter than four digits after the replace throw inside the try blocks, and no event is
    // logged.
    String coutNumb = phoneNumberOnly.replace("011", "");
    try {
      Bundle bundleCall = new Bundle();
      bundleCall.putString("COUNTRY", coutNumb.substring(0, 4));
      mFirebaseAnalytics.logEvent("MAKE_A_CALL", bundleCall);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Facebook call made
    try {
      Bundle parameters = new Bundle();
      AppEventsLogger headerLogger = AppEventsLogger
          .newLogger(appContext);
      parameters.putString("COUNTRY", coutNumb.substring(0, 4));
      headerLogger.logEvent("MAKE_A_CALL", parameters);
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  public static ContactInfo getContactInfo() {
    return contact;
  }

  /**
   * With CALL_PHONE granted, formats the number, stores it in DialerActivity.outgoingNumber,
   * starts the telephony listener unless the caller is the dialer screen, then asks the server on
   * a worker thread before dialing. Without the permission it only shows a dialog that names the
   * app.
   */
  public static void performCall(final Activity activity, String phoneNumberToCall) {
    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE)
        == PackageManager.PERMISSION_GRANTED) {
      // The chained assignment stores the formatted number both in DialerActivity's static field
      // and in the local used by the thread below.
      final String phoneNumberFull = DialerActivity.outgoingNumber = ContactUtils
          .formatPhoneNumber(phoneNumberToCall);

      // Skips starting the listener service when the calling activity's local class name equals
      // "DialerActivity".
      if (!activity.getLocalClassName().equals("DialerActivity")) {
        try {
          activity.startService(telephonyListener);
        } catch (Exception e1) {
          // The message is kept in the static logerror so the logging thread can read it.
          logerror = e1.toString();
          // Reports the failure on its own thread with a prepared Looper, so the caller carries on
          // to place the call.
          Thread errorThread = new Thread("logErrorThread") {
            public void run() {
              Looper.prepare();
              ServerAPI.logError(getDevicePhone(), "18", "Main.java - activity.startService  "
                  + logerror);
              Looper.myLooper().quit(); // so the loop below returns and the thread ends
              Looper.loop();
            }
          };
          errorThread.start();
        }
      }
      // The server call runs off the UI thread. Its boolean answer picks the dial mode. If it
      // throws, useAccessOnly stays false and the full access-plus-destination string is dialed.
      new Thread("PrecallThread") {
        @Override
        public void run() {
          boolean useAccessOnly = false;
          try {
            useAccessOnly = ServerAPI.PlaceCall(Utils
                    .LoadMyPhoneTrimmed(activity),
                phoneNumberFull);
          } catch (Exception e) {
            logerror = e.toString();
            Thread errorThread = new Thread("logErrorThread") {
              public void run() {
                Looper.prepare();
                ServerAPI
                    .logError(getDevicePhone(), "18", "Main.java - ServerAPI.PlaceCall  "
                        + logerror);
                Looper.myLooper().quit(); // so the loop below returns and the thread ends
                Looper.loop();
              }
            };
            errorThread.start();
          }
          // Copied into final locals so the Runnable can capture them.
          final boolean isAccessOnly = useAccessOnly;
          final String numberToCall = phoneNumberFull;
          // dial starts an activity and may show a dialog, so it is posted back to the UI thread.
          activity.runOnUiThread(new Runnable() {
            public void run() {
              dial(activity, numberToCall, isAccessOnly);
            }

          });
        }
      }.start();
    } else {
      try {

        // The message is built from three resource parts with the app name inserted twice.
        String appName = activity.getString(R.string.app_name);
        String callerrorString = activity.getString(R.string.errorcallsettings1) + " " + appName + " "
            + activity.getString(R.string.errorcallsettings2) + " " + appName + " "
            + activity.getString(R.string.errorcallsettings3);
        Utils.dialogOK(activity, activity.getString(R.string.titlealert),
            callerrorString,
            activity.getString(R.string.buttonOK));

      } catch (Exception e) {
        Log.i("callerror", e.getMessage().toString());
      }

    }

  }

  /**
   * Adds a contact with the given name and a home phone number unless one exists. It returns -1
   * when any Data row's data1 column equals displayName, whatever its mimetype, the new raw
   * contact id on success, and 0 when the batch fails or gives no first result.
   */
  public int insert(String accountType, String displayName, String phoneNumber) {
    Cursor c = this.getContentResolver().query(
            ContactsContract.Data.CONTENT_URI,
            new String[]{ContactsContract.Data._ID},
            "data1 = ?",
            new String[]{displayName}, null);
    //check contact exist by displayName
    if (c != null && c.moveToNext()) {
      // The cursor is closed on both the found and not-found paths before any insert.
      c.close();
      return -1;
    }
    if (c != null) c.close();

    ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

    // Adding insert operation to operations list
    // to insert a new raw contact in the table ContactsContract.RawContacts
    ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI);
    // Null account type and name create the raw contact without an account.
    builder.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null);
    builder.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null);
    ops.add(builder.build());

    // Adding insert operation to operations list
    // to insert the name in the table ContactsContract.Data
    builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
    // Back reference 0 takes the raw contact id from the result of the first operation in the
    // batch, so the insert order in ops must stay as is.
    builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0);
    builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
    builder.withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, displayName);
    ops.add(builder.build());

    // Adding insert operation to operations list
    // to insert Home Phone Number in the table ContactsContract.Data
    builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
    builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0);
    builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
    builder.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber);
    builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
    ops.add(builder.build());

    try {
      // "com.android.contacts" is the contacts provider authority. The three inserts are sent
      // together in one batch.
      ContentProviderResult[] res = this.getContentResolver().applyBatch("com.android.contacts", ops);
      if (res != null && res[0] != null) {
        // The first result's URI path is the new raw contact, such as "/raw_contacts/57". The
        // 14-character prefix "/raw_contacts/" is cut off, leaving 57.
        return Integer.valueOf(res[0].uri.getPath().substring(14));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return 0;
  }

  /**
   * Handles only the contact picker result, and only when it returns RESULT_OK. The picked contact
   * is loaded and its numbers are offered in a list; the tapped index selects from numbers, so
   * getPhoneNumbers and getPhoneNumbersWithType must list numbers in the same order.
   */
  @Override
  public void onActivityResult(int reqCode, int resultCode, Intent data) {

    super.onActivityResult(reqCode, resultCode, data);
    if (null != data) {
      // Logs the returned data URI when there is one.
      Log.d("reqCode", data.getData() + " 3");
    }
    switch (reqCode) {
      case ReferAFriendActivity.SELECT_PHONE_NUMBER:
        if (resultCode == Activity.RESULT_OK) {
          Uri contactData = data.getData();
          contact = ContactInfo.loadContact(getResources(),
              this.getContentResolver(), contactData);
          // prompt user
          AlertDialog.Builder alertdialog = new AlertDialog.Builder(this);
          alertdialog.setTitle(getString(R.string.titlechoosenumber));
          final String[] numbers = getContactInfo().getPhoneNumbers().toArray(new String[0]);
          alertdialog.setItems(getContactInfo().getPhoneNumbersWithType().toArray(new String[0]),
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  // Remove formatting
                  String chosenNumber = numbers[which].replace("(", "").replace(")", "")
                      .replace(" ", "");
                  // The contact is cleared before calling, so getContactInfo returns null
                  // afterwards.
                  clearContactInfo();
                  performCall(Main.this, chosenNumber.replace("-", ""));

                }
              });
          AlertDialog alert = alertdialog.create();
          alert.show();
        }
        break;
    }
  }

  /**
   * Called when the activity is first started
   */
  @SuppressWarnings("deprecation")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Static context fields are set first because the overlay, the dialogs and the tasks below
    // read appContext and activeInstance.
    super.onCreate(savedInstanceState);
    activeInstance = this;
    appContext = this;
    // The overlay is shown on every launch until the user skips it, which saves "no".
    if (!Utils.GetShowOverlay(appContext).equals("no")) {
      // overlay first!!
      onOverLay();
    }
    Main.callingString = appContext.getString(R.string.calling);

    // Must be set before any click handler or task logs analytics, since those use the static
    // instance.
    mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    // subscribe to topic
    try {
      // Subscription failures are ignored.
      FirebaseMessaging.getInstance().subscribeToTopic("All");
    } catch (Exception e) {
    }

    setContentView(R.layout.main);
    // The spinner stays visible until GetPromo finishes or a task hides it.
    progressBar = (ProgressBar) findViewById(R.id.progress);
    progressBar.setVisibility(View.VISIBLE);
    // Loaded before GetPromo and the click handlers read it through getDevicePhone.
    Main.devicephone = Utils.LoadMyPhoneTrimmed(this);

    // phone change detection
    if (Utils.getPhoneDiffMessage(this).isEmpty()) {
      if (Utils.CheckPhoneChange(this).equals("change")) {
        Utils.dialogOK(this,
            getString(R.string.titlealert),
            getString(R.string.phone_change_detected),
            getString(R.string.buttonSettings), Settings.class);
        Utils.setPhoneDiffMessage(this, "yes");
      }
    }

    telephonyListener = new Intent(this, TalrivexTelephonyListener.class);
    // Register for FCM
    Thread fcmThread = new Thread() {
      public void run() {
        // register for fcm
        MyFirebaseInstanceIDService fbInstance = new MyFirebaseInstanceIDService();
        fbInstance.onTokenRefresh(Main.this);
      }
    };
    fcmThread.start();

    // Any non-null extras bundle triggers the dialog, with whatever title and body those keys
    // hold.
    Bundle showAlert = this.getIntent().getExtras();
    if (showAlert != null) {
      MESSAGE_DISPLAY_ALERT = showAlert.getString("displayalert");
      MESSAGE_BODY = showAlert.getString("messagebody");
      MESSAGE_TITLE = showAlert.getString("messagetitle");
      Utils.dialogOK(this, MESSAGE_TITLE, MESSAGE_BODY,
          appContext.getString(R.string.buttonOK));
    }

    // call contact button
    callContactLayout = (LinearLayout) findViewById(R.id.ll_callcontact);
    // Opens the system contact picker. Its result comes back in onActivityResult under
    // SELECT_PHONE_NUMBER. If starting the picker throws, an error dialog is shown.
    callContactLayout.setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        try {
          Intent callContactIntent = new Intent(Intent.ACTION_PICK,
              ContactsContract.Contacts.CONTENT_URI);
          startActivityForResult(callContactIntent, ReferAFriendActivity.SELECT_PHONE_NUMBER);

        } catch (Exception e) {
          Utils.dialogOK(activeInstance,
              appContext.getString(R.string.titlealert),
              appContext.getString(R.string.errorcontactaccess),
              appContext.getString(R.string.buttonOK));
        }
      }

    });

    // keypad (advanced) button
    keypadLayout = (LinearLayout) findViewById(R.id.ll_keypad);
    // Each navigation button uses the default category string as the intent action, and setClass
    // makes the intent explicit.
    keypadLayout.setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        Intent i = new Intent(Intent.CATEGORY_DEFAULT);
        i.setClass(getBaseContext(),
            ManualDial.class);
        startActivity(i);
      }
    });
    // rates button
    ratesLayout = (LinearLayout) findViewById(R.id.ll_rates);
    ratesLayout.setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        Intent i = new Intent(Intent.CATEGORY_DEFAULT);
        i.setClass(getBaseContext(),
            CheckRates.class);
        startActivity(i);
      }
    });
    // refer a friend button
    referLayout = (LinearLayout) findViewById(R.id.ll_referafriend);
    referLayout.setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        Intent i = new Intent(Intent.CATEGORY_DEFAULT);
        i.setClass(getBaseContext(),
            ReferAFriendActivity.class);
        startActivity(i);
      }
    });

    // Add credits button
    LinearLayout addCreditsButton = (LinearLayout) findViewById(R.id.button_recharge);
    addCreditsButton.setClickable(true);
    addCreditsButton.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View arg0) {
        Intent i = new Intent(Intent.CATEGORY_DEFAULT);
        i.setClass(getBaseContext(),
            RechargeActivity.class);
        startActivity(i);

      }
    });

    // Promotions button
    promotionsLayout = (LinearLayout) findViewById(R.id.ll_promotions);
    // Hidden until GetPromo returns non-blank text.
    promotionsLayout.setVisibility(View.GONE); // hide until retrieved
    promotionsText = (TextView) findViewById(R.id.tv_promotions);
    promotionsText.setVisibility(View.GONE);

    // set name text
    TextView nameText = (TextView) findViewById(R.id.tv_name);
    // Builds the greeting from the welcome string and the saved first and last names.
    nameText.setText(getString(R.string.welcomeuser) + " " + Utils.GetFirstName(this)
        + " " + Utils.GetLastName(this));

    // promo code input
    promoCodeInput = (EditText) findViewById(R.id.et_entercode);

    // ApplyCode button
    promoCodeLayout = (LinearLayout) findViewById(R.id.button_promocode);
    promoCodeLayout.setClickable(true);
    promoCodeLayout.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View arg0) {
        // A code made only of whitespace counts as empty.
        if (promoCodeInput.getText().toString().trim().isEmpty()) {
          Utils.dialogOK(appContext, getString(R.string.titlealert),
              getString(R.string.messageentercode),
              getString(R.string.buttonOK));
        } else {
          progressBar.setVisibility(View.VISIBLE);
          // The plan id is empty here because no plan has been chosen yet; a products response
          // leads to the plan dialog.
          String[] redeemCodeValues = {getDevicePhone(),
              Utils.GetUserID(appContext), promoCodeInput.getText().toString().trim(), ""};
          // Must be set before execute because doInBackground reads it.
          redeemAction = "checkunlimited";
          new redeemCode().execute(redeemCodeValues);
          // Analytics code used
          try {
            Bundle bundleCouponAnalytics = new Bundle();
            bundleCouponAnalytics.putString("coupon", redeemCodeValues[2]);
            mFirebaseAnalytics.logEvent("COUPON", bundleCouponAnalytics);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }

    });
    // Instantiate NavigationView
    mNavigationView = (NavigationView) findViewById(R.id.navigation_view);

    // Instantiate DrawerLayout
    mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);

    // set icons to the colors from the design
    mNavigationView.setItemIconTintList(null);

    // Open the navigation drawer with no menu item checked
    Button menuButton = (Button) findViewById(R.id.menu_button);
    // Every menu item is unchecked before opening, so the drawer opens with nothing highlighted.
    menuButton.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View arg0) {
        int size = mNavigationView.getMenu().size();
        for (int i = 0; i < size; i++) {
          mNavigationView.getMenu().getItem(i).setChecked(false);
        }
        mDrawerLayout.openDrawer(Gravity.LEFT);

      }
    });

    Utils.sideNavListener(this, mDrawerLayout, mNavigationView, navigation_footer);

    // get account balance automatically
    new Utils.GetBalance(this).execute();
    new GetPromo().execute(); // get promotions

    // Add the access number to contacts
    String contactName = getString(R.string.contact_name);

    // Repeated launches do not duplicate the contact, because insert returns -1 once the name
    // exists. The return value is not used.
    insert("", contactName, ACCESS_NUMBER);

    // term of service string fetching
    // terms of service and disclaimers
    String termsofserviceURL = "";
    String termsofserviceText = "";
    // Spanish devices get the Spanish link and text; every other language gets English. The
    // [EMAIL] placeholder is replaced with the support email resource.
    if (Utils.getLanguage().equals("es")) {
      termsofserviceURL = VariableConstants.TERMSOFSERVICELINK_ES;
      termsofserviceText = VariableConstants.TERMSOFSERVICETEXT_ES.replace("[EMAIL]", appContext.getString(R.string.supportemail));
    } else {
      termsofserviceURL = VariableConstants.TERMSOFSERVICELINK_EN;
      termsofserviceText = VariableConstants.TERMSOFSERVICETEXT_EN.replace("[EMAIL]", appContext.getString(R.string.supportemail));
    }
    // Because the text is static, a later onCreate in the same process finds it filled and skips
    // the fetch.
    if (VariableConstants.REASONABLEUSEPOLICYTEXT.isEmpty()) {
      try {
        final String link = termsofserviceURL;
        final String body = termsofserviceText;
        Thread termThread = new Thread(new Runnable() {

          @Override
          public void run() {
            // Runs on the worker thread; the fetched lines are joined with no separator before
            // HTML is stripped.
            List<String> contentList = Utils.getTextFromWeb(link);
            try {
              termsText = TextUtils.join("", contentList);
              // The parsed text is assigned on the UI thread. If the join throws, for instance on
              // a null list, the built-in text for the current language is used instead.
              runOnUiThread(new Runnable() {
                public void run() {
                  VariableConstants.REASONABLEUSEPOLICYTEXT = Html
                      .fromHtml(termsText).toString();
                }
              });

            } catch (Exception e) {
              VariableConstants.REASONABLEUSEPOLICYTEXT = Html.fromHtml(body).toString();
            }

          }
        });
        termThread.start();
      } catch (Exception e) {
        // Reached only if creating or starting the thread throws. The built-in text is used and
        // the error is reported on a separate thread.
        VariableConstants.REASONABLEUSEPOLICYTEXT = Html.fromHtml(termsofserviceText).toString();
        logerror = e.toString();
        Thread errorThread = new Thread("logErrorThread") {
          public void run() {
            Looper.prepare();
            ServerAPI.logError(getDevicePhone(), "18", "Main.java - get terms of service  "
                + logerror);
            Looper.myLooper().quit(); // so the loop below returns and the thread ends
            Looper.loop();
          }
        };
        errorThread.start();
      }

    }

  }

  /**
   * Builds the intro overlay dialog. The current step is stored through Utils, so next and back
   * change the saved step and then redraw it with onOverLayNavigation. Skip dismisses the overlay,
   * saves "no" so it is not shown again, and resets the step to 1. Closing it with an outside
   * touch saves nothing, so it appears again on the next launch.
   */
  public void onOverLay() {
    final Dialog fragment_overlay;
    fragment_overlay = new Dialog(this);
    fragment_overlay.requestWindowFeature(Window.FEATURE_NO_TITLE);
    fragment_overlay.getWindow().setBackgroundDrawable(
        new ColorDrawable(android.graphics.Color.TRANSPARENT));
    fragment_overlay.setContentView(R.layout.overlay);
    fragment_overlay.setCanceledOnTouchOutside(true);
    // set up views buttons
    final ImageView overlayimage = (ImageView) fragment_overlay
        .findViewById(R.id.overlayimage);
    final ImageButton backbutton = (ImageButton) fragment_overlay
        .findViewById(R.id.backbutton);
    final ImageButton nextbutton = (ImageButton) fragment_overlay
        .findViewById(R.id.nextbutton);
    final TextView overlaymessage = (TextView) fragment_overlay
        .findViewById(R.id.tv_overlaymessage);
    final ImageView circle_image1 = (ImageView) fragment_overlay
        .findViewById(R.id.circle_step1);
    final ImageView circle_image2 = (ImageView) fragment_overlay
        .findViewById(R.id.circle_step2);
    final ImageView circle_image3 = (ImageView) fragment_overlay
        .findViewById(R.id.circle_step3);
    final ImageView circle_image4 = (ImageView) fragment_overlay
        .findViewById(R.id.circle_step4);

    // set view initial
    overlayimage.setImageResource(R.drawable.background_overlay_image1);
    overlaymessage.setText(R.string.overlay_1);
    // overlaystep will be 1 at this point by default
    backbutton.setVisibility(View.GONE); // hide back button


    nextbutton.setVisibility(View.VISIBLE);
    circle_image1.setImageResource(R.drawable.circle_yellow);
    circle_image2.setImageResource(R.drawable.circle_darkblue);
    circle_image3.setImageResource(R.drawable.circle_darkblue);
    circle_image4.setImageResource(R.drawable.circle_darkblue);
    // Every showing starts from step 1, whatever step was saved before.
    Utils.SaveOverlayStep(appContext, 1);
    nextbutton.setOnClickListener(new OnClickListener() {

      public void onClick(View v) {
        // Both buttons are disabled first, and onOverLayNavigation re-enables the ones the new
        // step allows. This blocks a second tap from skipping a step before the redraw.
        backbutton.setEnabled(false);
        nextbutton.setEnabled(false);
        // Saved step 1 becomes 2, and so on; step 4 hides next, so taps cannot push the step past
        // 4.
        int newval = (Utils.GetOverlayStep(appContext) + 1);
        Utils.SaveOverlayStep(appContext, newval);
        onOverLayNavigation(overlayimage, backbutton, nextbutton,
            overlaymessage, circle_image1, circle_image2, circle_image3,
            circle_image4);


      }

    });
    backbutton.setOnClickListener(new OnClickListener() {

      public void onClick(View v) {
        // Back is hidden on step 1, so it only moves from 2 to 1, 3 to 2 or 4 to 3.
        int newval = (Utils.GetOverlayStep(appContext) - 1);
        Utils.SaveOverlayStep(appContext, newval);
        onOverLayNavigation(overlayimage, backbutton, nextbutton,
            overlaymessage, circle_image1, circle_image2, circle_image3,
            circle_image4);

      }

    });
    final LinearLayout skip = (LinearLayout) fragment_overlay
        .findViewById(R.id.ll_skip);
    skip.setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        fragment_overlay.dismiss();
        Utils.SaveShowOverlay(appContext, "no");
        Utils.SaveOverlayStep(appContext, 1);
      }
    });
    fragment_overlay.show();
  }

  /**
   * Redraws the overlay for the saved step: image, message, which buttons show and are enabled,
   * and which of the four indicator circles is yellow. Any step outside 1 to 4 is drawn like step
   * 1.
   */
  public void onOverLayNavigation(ImageView overlayimage,
                                  ImageButton backbutton, ImageButton nextbutton,
                                  TextView overlaymessage, ImageView circle_image1,
                                  ImageView circle_image2, ImageView circle_image3,
                                  ImageView circle_image4) {
// nav step
    int overlaystep = Utils.GetOverlayStep(appContext);
    switch (overlaystep) {

      case 1:
        overlayimage.setImageResource(R.drawable.background_overlay_image1);
        overlaymessage.setText(R.string.overlay_1);
        backbutton.setVisibility(View.GONE); // hide back button
        backbutton.setEnabled(false);
        nextbutton.setEnabled(true);
        nextbutton.setVisibility(View.VISIBLE);
        circle_image1.setImageResource(R.drawable.circle_yellow);
        circle_image2.setImageResource(R.drawable.circle_darkblue);
        circle_image3.setImageResource(R.drawable.circle_darkblue);
        circle_image4.setImageResource(R.drawable.circle_darkblue);
        break;
      case 2:
        overlayimage.setImageResource(R.drawable.background_overlay_image2);
        overlaymessage.setText(R.string.overlay_2);
        backbutton.setVisibility(View.VISIBLE);
        backbutton.setEnabled(true);
        nextbutton.setEnabled(true);
        nextbutton.setVisibility(View.VISIBLE);
        circle_image1.setImageResource(R.drawable.circle_darkblue);
        circle_image2.setImageResource(R.drawable.circle_yellow);
        circle_image3.setImageResource(R.drawable.circle_darkblue);
        circle_image4.setImageResource(R.drawable.circle_darkblue);
        break;
      case 3:
        overlayimage.setImageResource(R.drawable.background_overlay_image3);
        overlaymessage.setText(R.string.overlay_3);
        backbutton.setVisibility(View.VISIBLE);
        backbutton.setEnabled(true);
        nextbutton.setEnabled(true);
        nextbutton.setVisibility(View.VISIBLE);
        circle_image1.setImageResource(R.drawable.circle_darkblue);
        circle_image2.setImageResource(R.drawable.circle_darkblue);
        circle_image3.setImageResource(R.drawable.circle_yellow);
        circle_image4.setImageResource(R.drawable.circle_darkblue);
        break;
      // The last step hides and disables next, leaving back as the only button.
      case 4:
        overlayimage.setImageResource(R.drawable.background_overlay_image4);
        overlaymessage.setText(R.string.overlay_4);
        backbutton.setVisibility(View.VISIBLE);
        nextbutton.setVisibility(View.GONE);
        nextbutton.setEnabled(false);
        backbutton.setEnabled(true);
        circle_image1.setImageResource(R.drawable.circle_darkblue);
        circle_image2.setImageResource(R.drawable.circle_darkblue);
        circle_image3.setImageResource(R.drawable.circle_darkblue);
        circle_image4.setImageResource(R.drawable.circle_yellow);
        break;
      default:
        overlayimage.setImageResource(R.drawable.background_overlay_image1);
        overlaymessage.setText(R.string.overlay_1);
        backbutton.setVisibility(View.GONE); // hide back button
        backbutton.setEnabled(false);
        nextbutton.setEnabled(true);
        nextbutton.setVisibility(View.VISIBLE);
        circle_image1.setImageResource(R.drawable.circle_yellow);
        circle_image2.setImageResource(R.drawable.circle_darkblue);
        circle_image3.setImageResource(R.drawable.circle_darkblue);
        circle_image4.setImageResource(R.drawable.circle_darkblue);
        break;

    }

  }

  @Override
  protected void onPause() {

    super.onPause();
    try {
      // Pairs with the registration in onResume. Unregistering a receiver that is not registered
      // throws, and that exception is ignored.
      Main.activeInstance.unregisterReceiver(mMessageReceiver);
    } catch (Exception e) {
    }
  }

  // Register to receive messages.
  // We are registering an observer (mMessageReceiver) to receive Intents
  // with actions named "main_screen".
  @Override
  protected void onResume() {

    super.onResume();
    // Alerts sent with action "main_screen" are handled only while this screen is resumed.
    Main.activeInstance.registerReceiver(mMessageReceiver, new IntentFilter(
        "main_screen"));
    // Balance, promotions and the feedback question are fetched again on every resume.
    new Utils.GetBalance(this).execute();
    new GetPromo().execute(); // get promotions
    // fetch pending feedback request and show it if present
    new getFeedbackInfo().execute();

  }

  /**
   * Asks the server for a pending feedback question, sending the stored feedbackid and the user
   * id, and shows any question it gets on the UI thread.
   */
  private class getFeedbackInfo extends AsyncTask<Void, Void, String> {

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(Void... params) {
      final String userid = Utils.GetUserID(appContext);
      String result = ServerAPI.getFeedback(feedbackid, userid);
      return result;

    }

    @Override
    protected void onPostExecute(String result) {
      showFeedback(result);
    }

    @Override
    protected void onProgressUpdate(Void... values) {

    }

    /**
     * Expects a comma-separated reply: question, option 1, option 2, showbuttons, feedback id.
     * Inside a field "~" stands for a comma, so "How was it~ really?,Yes,No,1,42" gives the
     * question "How was it, really?" and id "42". A reply without a comma does nothing. A reply
     * with an empty question field shows the feedback error dialog.
     */
    private void showFeedback(String result) {
      progressBar.setVisibility(View.GONE);

      String option1 = "";
      String option2 = "";
      String showbuttons = "";
      String ESCAPED_COMMA = "~";

      if (result.contains(",")) {
        List<String> fields = Arrays.asList(result.split(","));

        if (!fields.get(0).isEmpty()) {

          option1 = fields.get(1).replace(ESCAPED_COMMA, ",");
          option2 = fields.get(2).replace(ESCAPED_COMMA, ",");
          showbuttons = fields.get(3).trim();
          feedbackid = fields.get(4).trim();
          String question = fields.get(0).replace(ESCAPED_COMMA, ",");
          // Each "<br>" becomes a blank line in the alert text.
          question = question.replace("<br>", "\n\n");
          try {
            Utils.feedbackAlert(appContext, question, option1, option2, feedbackid, Utils.GetUserID(appContext), showbuttons);
          } catch (Exception e) {
            //dialog cannot be started
          }
          // Reset after showing, so the next request sends an empty id.
          feedbackid = "";

        } else {
          Utils.dialogOK(appContext,
              appContext.getString(R.string.titlealert),
              appContext.getString(R.string.errorfeedback),
              appContext.getString(R.string.buttonOK));
        }
      }
    }
  }

  /**
   * Shows an alert dialog built from the extras of each "main_screen" broadcast received while the
   * screen is resumed.
   */
  private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      Bundle showAlert = intent.getExtras();
      MESSAGE_DISPLAY_ALERT = showAlert.getString("displayalert");
      MESSAGE_BODY = showAlert.getString("messagebody");
      MESSAGE_TITLE = showAlert.getString("messagetitle");

      Utils.dialogOK(context, MESSAGE_TITLE, MESSAGE_BODY, context.getString(R.string.buttonOK));

    }
  };

  /**
   * Sends a redeem request with the four values phone, user id, code and plan id, using the
   * current redeemAction. The reply is handled on the UI thread.
   */
  public static class redeemCode extends AsyncTask<String[], Void, String> {

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String[]... values) {
      // Only the first array passed to execute is used.
      String[] params = values[0];

      final String phoneNumber = params[0];
      final String deviceUID = params[1];
      final String code = params[2];
      final String planid = params[3];

      // The argument order differs from the array order: phone, code, user id, action, plan id.
      String result = ServerAPI.redeemPromoCode(phoneNumber, code, deviceUID, redeemAction,
          planid);
      return result;

    }

    @Override
    protected void onPostExecute(String result) {
      handleRedeemResponse(result);
    }
    @Override
    protected void onProgressUpdate(Void... values) {

    }

    /**
     * A reply containing "<products>" is parsed as XML into plan names and ids and opens the plan
     * dialog. Any other reply is shown as a status message.
     */
    private void handleRedeemResponse(String result) {
      progressBar.setVisibility(View.GONE);
      if (result.contains("<products>")) {
        // Cleared first so plans from an earlier reply do not carry over.
        planNames = new String[0];
        planIds = new String[0];
        planNameList.clear();
        planIdList.clear();
        String productname = "";
        String productid = "";
        String message = "";
        String text = "";

        try {
          // Create a new instance of XmlPullParser
          XmlPullParser xpp = Xml.newPullParser();

          // Set the input for the parser
          xpp.setInput(new StringReader(result));

          // Get the initial event of the parser
          int event = xpp.getEventType();
          // Continue processing while not at the end, break out when at the
          // end.
          while (event != XmlPullParser.END_DOCUMENT) {
            // getName is null for text events. It is only dereferenced in the END_TAG branch,
            // where a name is present.
            String tagname = xpp.getName();// variable created for the element
            // name example : <numbers><number>
            // tagname will be numbers or name
            // of the element, checking with our
            // .equalsIgnoreCase()
            switch (event) {
              case XmlPullParser.START_DOCUMENT:
                break;
              case XmlPullParser.START_TAG:
                break;

              case XmlPullParser.TEXT:
                // Holds the text of the latest text event until the next end tag uses it.
                text = xpp.getText();
                break;

              case XmlPullParser.END_TAG:
                // For "<productname>Gold</productname><productid>7</productid>" the lists gain
                // "Gold" and "7". A closing "product" tag adds nothing but still clears text
                // below.
                if (tagname.equalsIgnoreCase("product")) {
                } else if (tagname.equalsIgnoreCase("productname")) {
                  productname = text;
                  planNameList.add(productname);
                } else if (tagname.equalsIgnoreCase("productid")) {
                  productid = text;
                  planIdList.add(productid);
                } else if (tagname.equalsIgnoreCase("message")) {
                  // When several message elements occur, the last one wins.
                  message = text;
                }

                // Cleared after every end tag, so an element with no text yields an empty string.
                text = "";
                break;

              default:
                break;
            }

            event = xpp.next();
          }

          planNames = planNameList.toArray(new String[planNameList.size()]);
          planIds = planIdList.toArray(new String[planIdList.size()]);
          // get message and create dialog
          dialog = new Dialog(appContext);

          // PROMO CODES
          dialog.setContentView(R.layout.alert_dialog_layout_spinner);

          TextView title = (TextView) dialog.findViewById(R.id.TextViewTitle);
          title.setVisibility(View.VISIBLE);
          title.setText(appContext.getString(R.string.titleunlimitedplan));
          dialog.setCancelable(true);
          dialog.getWindow().setBackgroundDrawable(
              new ColorDrawable(android.graphics.Color.TRANSPARENT));

          // display message
          dialogMessageView = (TextView) dialog.findViewById(R.id.TextView01);
          // The server message is shown as HTML.
          dialogMessageView.setText(Html.fromHtml(message));

          // set up plan spinner
          planSpinner = (Spinner) dialog.findViewById(R.id.spinnerPlans);
          StandardAdapter adapter = new StandardAdapter(appContext,
              planIds, planNames, 18);
          planSpinner.setAdapter(adapter);
          planSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {
              // The position indexes planIds, which matches the spinner only while the two arrays
              // stay parallel.
              selectedPlanId = planIds[position];
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
          });

          applyButton = (Button) dialog.findViewById(R.id.Button01);
          applyButton.setText(appContext
              .getString(R.string.buttonapplyunlimitedplan));
          applyButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
              // addFundsButton here is the button assigned further down in this method, since
              // clicks only happen after the dialog is built.
              applyButton.setEnabled(false);
              addFundsButton.setEnabled(false);
              applyButton.setText(appContext
                  .getString(R.string.buttonprocessing));
              String[] redeemCodeValues = {getDevicePhone(),
                  Utils.GetUserID(appContext), promoCodeInput.getText().toString().trim(),
                  selectedPlanId};
              dialog.dismiss();
              // The plan is applied only after the user agrees in the policy dialog, which sets
              // "addunlimited" itself.
              ReasonableUsePolicy(redeemCodeValues); // go to terms first!
            }
          });

          addFundsButton = (Button) dialog.findViewById(R.id.Button02);
          addFundsButton.setVisibility(View.VISIBLE);
          addFundsButton.setText(appContext
              .getString(R.string.buttonaddfunds));
          addFundsButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
              // Add funds sends the code with an empty plan id and action "addfunds". The reply
              // goes through this same handler.
              progressBar.setVisibility(View.VISIBLE);
              applyButton.setEnabled(false);
              addFundsButton.setEnabled(false);
              addFundsButton.setText(appContext
                  .getString(R.string.buttonprocessing));
              String[] redeemCodeValues = {getDevicePhone(),
                  Utils.GetUserID(appContext), promoCodeInput.getText().toString().trim(), ""};
              redeemAction = "addfunds";
              new redeemCode().execute(redeemCodeValues);

              // Analytics funds added
              try {
                Bundle bundleAnalytics = new Bundle();
                bundleAnalytics.putString("event", "Funds Added");
                mFirebaseAnalytics.logEvent("Promo_Code", bundleAnalytics);
              } catch (Exception e) {
                e.printStackTrace();
              }
              //Analytics Added Funds source
              try {
                // Records an event through Utils for the user id. A failure is printed and does
                // not stop the dialog from closing.
                Utils.insertEvent(Utils.GetUserID(appContext), "6", "");
              } catch (Exception e) {
                e.printStackTrace();
              }

              dialog.dismiss();
            }
          });

          cancelButton = (Button) dialog.findViewById(R.id.Button03);
          cancelButton.setVisibility(View.VISIBLE);
          cancelButton.setText(appContext.getString(R.string.buttonCancel));
          cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
              dialog.dismiss();
            }
          });

          dialog.show();

        } catch (Exception e) {
          // Any parsing or dialog error is logged and shown to the user as an invalid code
          // message.
          Log.i("error1", e.toString());
          // handle exception

          Utils.dialogOK(activeInstance,
              appContext.getString(R.string.titlealert),
              appContext.getString(R.string.messageinvalidcode),
              appContext.getString(R.string.buttonOK));

        }

      } else {
        // get result message and create dialog
        String text;
        // A reply containing "$" also triggers a balance refresh. Replies containing "$" or "<"
        // are stripped of HTML, and plain replies go through cleanServerResponse.
        if (result.contains("$")) {
          new Utils.GetBalance(activeInstance).execute();
          text = Html.fromHtml(result).toString();
        } else if (result.contains("<")) {
          text = Html.fromHtml(result).toString();

        } else {
          text = Utils.cleanServerResponse(result);
        }

        Utils.dialogOK(activeInstance,
            appContext.getString(R.string.titleredeemstatus), text,
            appContext.getString(R.string.buttonOK));

      }

    }
  }

  /**
   * Fetches the promotions and shows them on the main screen
   */
  public static class GetPromo extends AsyncTask<Void, Void, String> {

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(Void... values) {
      // This local shadows the static field of the same name but reads the same value.
      final String devicephone = Main.getDevicePhone();
      String result = ServerAPI.PromoManager(devicephone, "getpromos",
          Utils.GetUserID(activeInstance));
      return result;

    }

    @Override
    protected void onPostExecute(String result) {
      showPromos(result);
    }

    @Override
    protected void onProgressUpdate(Void... values) {

    }

    /**
     * A blank or whitespace-only reply hides the promotions area. Any other reply is shown as
     * HTML. The spinner is hidden in both cases.
     */
    private void showPromos(String result) {
      if (result.trim().isEmpty()) {
        promotionsLayout.setVisibility(View.GONE);
        promotionsText.setVisibility(View.GONE);
      } else {
        promotionsLayout.setVisibility(View.VISIBLE);
        promotionsText.setVisibility(View.VISIBLE);
        // promotion
        promotionsText.setText(Html.fromHtml(result));
      }
      progressBar.setVisibility(View.GONE);
    }
  }
}
