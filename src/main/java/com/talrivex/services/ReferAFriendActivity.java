/*
 * Shows the user's referral code and bonus messages loaded from the server, and lets the user
 * share the code by email, SMS, Twitter, Facebook or WhatsApp. onCreate stores the views in static
 * fields, wires the share and navigation buttons, then starts two AsyncTasks whose onPostExecute
 * methods fill those static views on the UI thread. The tasks also write the static referralCode
 * and shareSubject, which the share handlers read when clicked, so an early click uses whatever
 * those fields hold at that moment. Email and SMS first open the contacts picker; onActivityResult
 * then lists the picked contact's addresses or numbers in a dialog whose click builds the send
 * intent. Each share logs a Firebase "SHARE_FRIEND" event and a server event through
 * Utils.insertEvent.
 */
package com.talrivex.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * The fields are static so that the static nested AsyncTasks can reach the views and context; they
 * point at whichever instance ran onCreate most recently.
 */
public class ReferAFriendActivity extends Activity {
    /**
     * Set in onCreate and used by the tasks, dialogs and event logging as the context for strings
     * and user ID lookups.
     */
    static Context appContext;
    static Activity activity;
    private FirebaseAnalytics mFirebaseAnalytics;
    static ProgressBar progressBar;
    static TextView referralCodeView;
    static TextView referrerBonusView;
    static TextView refereeBonusView;
    static TextView referrerBonusHeaderView;
    static TextView refereeBonusHeaderView;
    static LinearLayout sectionsLayout;
    static String referralCode; //the actual referral code
    /**
     * Filled from the <refereebonus> tag and joined into shareSubject.
     */
    static String refereeBonus;
    /**
     * Built in GetReferralMessages.showMessages and null until a <refereebonus> tag has been
     * parsed.
     */
    static String shareSubject; //the email subject
    private RelativeLayout navigation_footer;
    ImageButton emailButton;
    ImageButton smsButton;
    ImageButton facebookButton;
    ImageButton twitterButton;
    ImageButton whatsappButton;

    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;

    /**
     * Request codes that let onActivityResult tell the two contact picks apart; the values only
     * need to differ from each other.
     */
    static final int SELECT_PHONE_NUMBER = 86;
    private static final int SELECT_EMAIL = 87;
    /**
     * Last contact loaded from a picker result, exposed through getContactInfo; the SMS path sets
     * it back to null after sending.
     */
    private static ContactInfo contact = null;
    String selectedPhone;
    String selectedEmail;
    /**
     * Filled in onActivityResult and read by the dialog's click listener, so a clicked item index
     * maps to the same index here.
     */
    String[] emailAddresses;
    String[] emailTypes;

    /**
     * Returns null until a picker result has loaded a contact, and again after an SMS has been
     * sent.
     */
    public static ContactInfo getContactInfo() {
        return contact;
    }

    @Override
    protected void onActivityResult(final int reqCode, final int resultCode, final Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        switch (reqCode) {
            case SELECT_PHONE_NUMBER:
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactUri = data.getData();
                    // Loads the picked contact so its phone numbers can be offered in the dialog.
                    contact = ContactInfo.loadContact(getResources(), getContentResolver(), contactUri);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    // The dialog shows the typed labels but the click reads this plain list at the
                    // same index, so both lists must have the same length and order.
                    final String[] phoneNumbers = getContactInfo().getPhoneNumbers().toArray(new String[0]);
                    String[] typedPhoneNumbers = getContactInfo().getPhoneNumbersWithType().toArray(new String[0]);
                    final AlertDialog dialog;
                    // With no numbers the dialog has only the "no number" title and no items.
                    if(phoneNumbers.length==0) builder.setTitle(appContext.getString(R.string.titlenophonenumber));
                    else builder.setTitle(appContext.getString(R.string.titlechoosenumber));
                    builder.setItems(typedPhoneNumbers, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            selectedPhone = phoneNumbers[which];
                            // From API 19 a default SMS app can be queried; older versions use
                            // ACTION_VIEW with the mms-sms type and pass the recipient as an
                            // extra.
                            if (Build.VERSION.SDK_INT >= 19)
                            {
                                String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(getBaseContext());
                                Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                                sendIntent.setType("text/plain");
                                // The smsto: URI carries the recipient number chosen in the
                                // dialog.
                                sendIntent.setData(Uri.parse("smsto:" + selectedPhone));
                                // Body is prefix, code and suffix joined with single spaces; with
                                // code "AB12" it reads "<prefix> AB12 <suffix>".
                                sendIntent.putExtra("sms_body", getString(R.string.referfriend_body_prefix) + " " + referralCode + " " + getString(R.string.referfriend_body_suffix));
                                // Targets the default SMS app directly when one is known; when it
                                // is null the system resolves the intent itself.
                                if (defaultSmsPackageName != null) sendIntent.setPackage(defaultSmsPackageName);
                                startActivity(sendIntent);
                            }
                            else {
                                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                                sendIntent.setType("vnd.android-dir/mms-sms");
                                sendIntent.putExtra("address", selectedPhone);
                                sendIntent.putExtra("sms_body",getString(R.string.referfriend_body_prefix) + " " + referralCode + " " + getString(R.string.referfriend_body_suffix));
                                startActivity(sendIntent);
                            }
                            // A logging failure is only printed, so the send already started is
                            // not affected.
                            try {
                                Utils.insertEvent(Utils.GetUserID(appContext), "13", "sms");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Clears the loaded contact once a number has been used.
                            contact = null;
                        }
                    });
                    dialog = builder.create();

                    dialog.show();
                    // An empty dialog closes itself after 1000 ms, so the "no number" title shows
                    // only briefly.
                    if(phoneNumbers.length==0) {
                        final Handler handler = new Handler();
                        final Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        };
                        // Removing the pending runnable on dismiss means a dialog closed by the
                        // user does not leave the delayed callback queued.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                handler.removeCallbacks(runnable);
                            }
                        });
                        handler.postDelayed(runnable, 1000);
                    }
                }
                break;
            case SELECT_EMAIL:
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactUri = data.getData();
                    contact = ContactInfo.loadContact(getResources(), getContentResolver(), contactUri);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    final AlertDialog dialog;
                    // The contact ID is the last segment of the picked URI; a URI ending in "/42"
                    // gives "42", which is matched against the Email rows' CONTACT_ID.
                    String cId = contactUri.getLastPathSegment();
                    // Selects every email row of the picked contact; the ID is joined straight
                    // into the selection string.
                    Cursor emails = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + cId, null, null);
                    // On an empty cursor isAfterLast is already true, so the loop below is skipped
                    // and both lists stay empty.
                    emails.moveToFirst();

                    ArrayList<String> emailAddressList = new ArrayList<String>();
                    ArrayList<String> emailTypeList = new ArrayList<String>();
                    while (!emails.isAfterLast())
                    {
                        String emailAddress = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                        // The type is collected alongside the address but the dialog lists only
                        // the addresses.
                        String emailType = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
                        emailAddressList.add(emailAddress);
                        emailTypeList.add(emailType);
                        emails.moveToNext();
                    }
                    emails.close();

                    // toArray fills the presized array, giving arrays in the same order as the
                    // cursor rows.
                    emailAddresses = new String[emailAddressList.size()];
                    emailAddresses = emailAddressList.toArray(emailAddresses);
                    emailTypes = new String[emailTypeList.size()];
                    emailTypes = emailTypeList.toArray(emailTypes);

                    if(emailAddresses.length==0) builder.setTitle(appContext.getString(R.string.titlenoemail));
                    else builder.setTitle(appContext.getString(R.string.titlechooseemail));
                    // The addresses themselves are the dialog items, so the clicked index selects
                    // the address directly.
                    builder.setItems(emailAddresses, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            selectedEmail = emailAddresses[which];

                            Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                            sendIntent.setType("text/html");
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
                            sendIntent.putExtra(Intent.EXTRA_TEXT,
                                    getString(R.string.referfriend_body_prefix) + " " + referralCode
                                            + " " + getString(R.string.referfriend_body_suffix)
                            );

                            // The mailto: URI names the recipient; subject and body travel as
                            // extras.
                            sendIntent.setData(Uri.parse("mailto:" + selectedEmail));

                            startActivity(sendIntent);

                            try {
                                // Logged after the mail app has been started; failures are only
                                // printed.
                                Utils.insertEvent(Utils.GetUserID(appContext), "13", "email");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    dialog = builder.create();

                    dialog.show();
                    // Same one-second auto-close as the SMS dialog when the contact has no email
                    // address.
                    if(emailAddresses.length==0) {
                        final Handler handler = new Handler();
                        final Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        };
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                handler.removeCallbacks(runnable);
                            }
                        });
                        handler.postDelayed(runnable, 1000);
                    }

                }
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static context and activity are set first because the tasks started below read them
        // when they finish.
        super.onCreate(savedInstanceState);
        appContext=this;
        activity=this;

        // The layout must be set before the findViewById calls below, or they find nothing.
        this.setContentView(R.layout.referafriend);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        referralCodeView = (TextView) findViewById(R.id.tv_referralcode);
        referrerBonusView = (TextView) findViewById(R.id.tv_referbonus_message);
        refereeBonusView = (TextView) findViewById(R.id.tv_refereebonus_message);

        referrerBonusHeaderView = (TextView) findViewById(R.id.tv_referbonus_header);
        refereeBonusHeaderView = (TextView) findViewById(R.id.tv_refereebonus_header);

        sectionsLayout = (LinearLayout) this.findViewById(R.id.ll_sections);

        progressBar = (ProgressBar)findViewById(R.id.progress);

        emailButton =  (ImageButton) findViewById(R.id.button_email);
        smsButton = (ImageButton) findViewById(R.id.button_sms);
        facebookButton = (ImageButton) findViewById(R.id.button_facebook);
        twitterButton = (ImageButton) findViewById(R.id.button_twitter);
        whatsappButton = (ImageButton) findViewById(R.id.button_whatsapp);

        // Opens the contacts picker; the mail itself is sent from onActivityResult. The Firebase
        // event is logged when the picker opens, whether or not a mail is sent, and any error
        // there is ignored.
        emailButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, SELECT_EMAIL);
                try
                {
                    Bundle params = new Bundle();
                    params.putString("SOCIAL_NETWORK", "Email");
                    params.putString("coupon", referralCode);
                    mFirebaseAnalytics.logEvent("SHARE_FRIEND", params);
                }
                catch (Exception e) {}
            }
        });

        // Same picker flow as email, but the result is handled under SELECT_PHONE_NUMBER.
        smsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, SELECT_PHONE_NUMBER);
                try
                {
                    Bundle params = new Bundle();
                    params.putString("SOCIAL_NETWORK", "SMS");
                    params.putString("coupon", referralCode);
                    mFirebaseAnalytics.logEvent("SHARE_FRIEND", params);
                }
                catch (Exception e) {}
            }
        });

        // Shares the text only through an installed Twitter app: it lists activities accepting
        // plain-text ACTION_SEND and pins the intent to the first one whose package starts with
        // "com.twitter.android"; if none match, an error toast is shown and nothing is logged.
        twitterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent tweetIntent = new Intent(Intent.ACTION_SEND);
                tweetIntent.setType("text/plain");
                tweetIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
                tweetIntent.putExtra(Intent.EXTRA_TEXT,
                        getString(R.string.referfriend_body_prefix) + " " + referralCode
                                + " " + getString(R.string.referfriend_body_suffix)
                );
                PackageManager pm = getPackageManager();
                // MATCH_DEFAULT_ONLY keeps only activities that declare the default category,
                // which are the ones startActivity can launch for this intent.
                List<ResolveInfo> resolvedActivities = pm.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);
                Toast toast = Toast.makeText(getBaseContext(), appContext.getString(R.string.errortwitter), Toast.LENGTH_SHORT);
                boolean resolved = false;
                for(ResolveInfo ri: resolvedActivities){
                    if(ri.activityInfo.packageName.startsWith("com.twitter.android")){
                        tweetIntent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
                        resolved = true;
                        break;
                    }
                }
                if(resolved){
                    startActivity(tweetIntent);
                    try
                    {
                        Bundle params = new Bundle();
                        params.putString("SOCIAL_NETWORK", "Twitter");
                        params.putString("coupon", referralCode);
                        mFirebaseAnalytics.logEvent("SHARE_FRIEND", params);
                    }
                    catch (Exception e) {}

                    try {
                        Utils.insertEvent(Utils.GetUserID(appContext), "13", "twitter");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                else{
                    toast.show();
                }
            }
        });

        // Shares the site URL as a link through the Facebook share dialog; the referral code is
        // not part of this share. Events are logged only when canShow reports the dialog can be
        // shown, otherwise an error toast appears.
        facebookButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShareLinkContent linkContent =  new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(getString(R.string.site_url)))
                        .build();
                ShareDialog shareDialog = new ShareDialog(activity);
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    shareDialog.show(linkContent);
                    try
                    {
                        Bundle params = new Bundle();
                        params.putString("SOCIAL_NETWORK", "Facebook");
                        params.putString("coupon", referralCode);
                        mFirebaseAnalytics.logEvent("SHARE_FRIEND", params);
                    }
                    catch (Exception e) {}

                    try {
                        Utils.insertEvent(Utils.GetUserID(appContext), "13", "facebook");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                else Toast.makeText(getBaseContext(), appContext.getString(R.string.errorfacebook), Toast.LENGTH_SHORT).show();
            }
        });

        whatsappButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // Limiting the intent to the WhatsApp package makes startActivity throw
                // ActivityNotFoundException when that app is missing, which the catch below turns
                // into a toast.
                sendIntent.setPackage("com.whatsapp");
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.referfriend_body_prefix) + " " + referralCode + " " + getString(R.string.referfriend_body_suffix));
                try {
                    startActivity(sendIntent);
                    // Logging sits inside the outer try after startActivity, so it only runs once
                    // the app has actually been launched.
                    try
                    {
                        Bundle params = new Bundle();
                        params.putString("SOCIAL_NETWORK", "Whatsapp");
                        params.putString("coupon", referralCode);
                        mFirebaseAnalytics.logEvent("SHARE_FRIEND", params);
                    }
                    catch (Exception e) {}

                    try {
                        Utils.insertEvent(Utils.GetUserID(appContext), "13", "whatsapp");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getBaseContext(), appContext.getString(R.string.errorwhatsapp), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The bar stays visible until GetReferralCode finishes; GetReferralMessages hides it only
        // when its XML parsing fails.
        progressBar.setVisibility(View.VISIBLE);
        new GetReferralCode().execute();
        new GetReferralMessages().execute();

        mNavigationView = (NavigationView) findViewById(R.id.navigation_view);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        // A null tint list keeps the menu icons in their own colours.
        mNavigationView.setItemIconTintList(null);
        final Button logoButton = (Button) findViewById(R.id.logo_button);
        Button menuButton = (Button) findViewById(R.id.menu_button);

        // Returns to the Main screen and finishes this one so it is not left on the back stack.
        logoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(appContext, Main.class);
                appContext.startActivity(intent);
                finish();
            }
        });
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unchecks every menu item so no entry is highlighted when the drawer opens.
                int size = mNavigationView.getMenu().size();
                for (int i = 0; i <size; i++) {
                    mNavigationView.getMenu().getItem(i).setChecked(false);
                }
                mDrawerLayout.openDrawer(Gravity.LEFT);
            }
        });
        Utils.sideNavListener(this, mDrawerLayout, mNavigationView, navigation_footer);
        new Utils.GetBalance(this).execute();

        try {
            // Logs the screen visit with an empty detail string; share handlers log the same event
            // ID with the channel name.
            Utils.insertEvent(Utils.GetUserID(appContext), "13", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

  /**
   * doInBackground asks the server for the user's code with the "insert" action; onPostExecute
   * runs on the UI thread, which lets showReferralCode update the static views.
   */
  public static class GetReferralCode extends AsyncTask<Void, Void, String> {

       protected String fetchReferralCode(Void... params) {
           return ServerAPI.ReferManager(Utils.GetUserID(appContext), "insert");
       }

       protected void updateProgress(Void... params) {
       }

       /**
        * Upper-cases the server reply and stores it for the share handlers. An empty reply shows
        * an error text; otherwise "ab12" becomes "AB12" and is shown in bold between the two share
        * strings.
        */
       protected void showReferralCode(String ref)
       {
           // Hidden here whether the code loaded or not, so the bar does not outlive this task.
           progressBar.setVisibility(View.GONE);
           referralCode = ref.toUpperCase();
           if (referralCode.isEmpty())
           {
               referralCodeView.setText(appContext.getString(R.string.errorreferralcode));
           }
           else
           {
               String referralCodeHtml = appContext.getString(R.string.referfriend_share1) + " <b>" + referralCode + "</b> " + appContext.getString(R.string.referfriend_share2);
               referralCodeView.setText(Html.fromHtml(referralCodeHtml));
           }
       }

       @Override
       protected String doInBackground(Void[] params) {
           return fetchReferralCode(params);
       }

       @Override
       protected void onPreExecute() {
           super.onPreExecute();
       }

       @Override
       protected void onPostExecute(String result) {
           showReferralCode(result);
       }

       @Override
       protected void onProgressUpdate(Void[] values) {
           updateProgress(values);
       }
   }

    /**
     * Fetches the bonus texts and share subject with an empty user ID and the "getmessage" action,
     * then applies them on the UI thread.
     */
    public static class GetReferralMessages extends AsyncTask<Void, Void, String> {

        protected String fetchMessages(Void... params) {
            return ServerAPI.ReferManager("", "getmessage");
        }

        protected void updateProgress(Void... params) {
        }

        /**
         * A reply containing "<refermessage>" is parsed as XML; any other reply is treated as an
         * error text, cleaned and shown in an alert.
         */
        protected void showMessages(String result)
        {
            if(result.contains("<refermessage>"))
            {
                try
                {
                    //normal result
                    XmlPullParser parser = Xml.newPullParser();
                    StringReader stringReader = new StringReader(result);
                    parser.setInput( stringReader );
                    // Pull-parsing loop: each TEXT event stores its text in value, and each
                    // END_TAG applies value to the matching view, then resets it, so a tag with no
                    // text of its own sees the empty string.
                    int event = parser.getEventType();
                    String tagName = null;
                    String value = "";
                    while (event != XmlPullParser.END_DOCUMENT) {
                        // getName is null for TEXT events, but the name is only read on END_TAG.
                        tagName = parser.getName();
                        switch (event)
                        {
                            case XmlPullParser.START_TAG:
                                break;
                            case XmlPullParser.TEXT:
                                value = parser.getText();
                                break;
                            case XmlPullParser.END_TAG:
                                // Tag names match case-insensitively; tags other than the three
                                // below are ignored apart from resetting value.
                                if (tagName.equalsIgnoreCase("referrer"))
                                {
                                    // An empty referrer text hides both the message and its
                                    // header.
                                    if (value.isEmpty())
                                    {
                                        referrerBonusView.setVisibility(View.GONE);
                                        referrerBonusHeaderView.setVisibility(View.GONE);
                                    }
                                    else
                                    {
                                        // Message values are HTML and are rendered through
                                        // Html.fromHtml.
                                        referrerBonusView.setText(Html.fromHtml(value));
                                        referrerBonusView.setVisibility(View.VISIBLE);
                                        referrerBonusHeaderView.setVisibility(View.VISIBLE);
                                    }
                                }
                                else if (tagName.equalsIgnoreCase("referee"))
                                {
                                    if (value.isEmpty())
                                    {
                                        refereeBonusView.setVisibility(View.GONE);
                                        refereeBonusHeaderView.setVisibility(View.GONE);
                                    }
                                    else
                                    {
                                        refereeBonusView.setText(Html.fromHtml(value));
                                        refereeBonusView.setVisibility(View.VISIBLE);
                                        refereeBonusHeaderView.setVisibility(View.VISIBLE);
                                    }
                                }
                                else if (tagName.equalsIgnoreCase("refereebonus"))
                                {
                                    // The bonus is joined with no added spaces: subject1 + bonus +
                                    // subject2 + contact name.
                                    refereeBonus = value;
                                    shareSubject = appContext.getString(R.string.referfriend_subject1) + refereeBonus + appContext.getString(R.string.referfriend_subject2) +appContext.getString(R.string.contact_name);
                                }
                                // Resetting here keeps one tag's text from leaking into the next
                                // tag.
                                value = "";
                                break;
                        }
                        event = parser.next() ;
                    }

                    // give the shorter bonus text the height of the taller one
                    int refereeBonusLength = refereeBonusView.getLineCount()*refereeBonusView.getLineHeight();
                    // Height is line count times line height in pixels; 3 lines of 40 px (120)
                    // against 2 lines (80) sets the referrer view to 130, and equal heights leave
                    // both unchanged.
                    int referrerBonusLength = referrerBonusView.getLineCount()*referrerBonusView.getLineHeight();
                    if(refereeBonusLength>referrerBonusLength) referrerBonusView.setHeight(refereeBonusLength+10);
                    else if(refereeBonusLength<referrerBonusLength) refereeBonusView.setHeight(referrerBonusLength+10);
                }
                catch(Exception e)
                {
                    // Any parsing or view error hides the progress bar and shows a generic
                    // load-failure alert.
                    progressBar.setVisibility(View.GONE);
                    Utils.dialogOK(appContext, appContext.getString(R.string.titlealert), appContext.getString(R.string.errorreferralloadinfo), appContext.getString(R.string.buttonOK), activity);
                }
            }
            else
            {
                // The raw reply is cleaned by Utils.cleanServerResponse and shown as the alert
                // message.
                result = Utils.cleanServerResponse(result);
                Utils.dialogOK(appContext, appContext.getString(R.string.titlealert), result, appContext.getString(R.string.buttonOK), activity);
            }
        }

        @Override
        protected String doInBackground(Void[] params) {
            return fetchMessages(params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            showMessages(result);
        }

        @Override
        protected void onProgressUpdate(Void[] values) {
            updateProgress(values);
        }
    }

}
