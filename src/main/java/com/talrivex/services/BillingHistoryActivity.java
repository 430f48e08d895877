/*
 * Shows the user's billing history as a list, plus a side navigation drawer and a logo button that
 * returns to the main screen. onCreate reads the phone number and user id, shows the progress bar
 * and starts GetBillingHistory. Its doInBackground calls the server off the UI thread.
 * onPostExecute then parses the returned XML on the UI thread into BillingHistoryData records and
 * hands them to BillingHistoryDataAdapter. The task reads the fields and views that onCreate sets
 * before it starts, and onCreate also logs analytics, refreshes the balance and records an event
 * through Utils.
 */
package com.talrivex.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class BillingHistoryActivity extends Activity {

	ListView billingList;
	GetBillingHistory historyTask;
	TextView noRecordsView;
	/**
	 * Both values are sent with the server request in loadHistory, so they must be set before the
	 * task is executed.
	 */
	String phoneNumber;
	String userId;
	Context context;
	ProgressBar progressBar;
    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;    
    private RelativeLayout navigation_footer;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.billing_history);
        context = this;
        
    	// Obtain the FirebaseAnalytics instance.
    	mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    	// An analytics failure is swallowed here so it cannot stop the screen from loading.
    	try {mFirebaseAnalytics.logEvent("billing_history", null);} catch (Exception e2) {}
        
        phoneNumber = Utils.LoadMyPhoneTrimmed(context);
		userId = Utils.GetUserID(context);
		
        billingList = (ListView) findViewById(R.id.billinglist);

        noRecordsView = (TextView) findViewById(R.id.norecords);
        // The message stays hidden until the fetch or the parsing fails.
        noRecordsView.setVisibility(View.GONE);
        
        progressBar = (ProgressBar) findViewById(R.id.progress);
		// The bar stays visible until showHistory hides it, which it does on each of its result
		// paths.
		progressBar.setVisibility(View.VISIBLE);
		
		// start the background task
		historyTask = new GetBillingHistory();
		// The views that showHistory touches are looked up above this call, so they exist when the
		// result arrives.
		historyTask.execute();
		
        mNavigationView = (NavigationView) findViewById(R.id.navigation_view);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        mNavigationView.setItemIconTintList(null);
        
        Button logo_button = (Button) findViewById(R.id.logo_button);
        logo_button.setOnClickListener(new View.OnClickListener() {
	               @Override
	               public void onClick(View v) {
	            	   // return to the main screen
	            	    Intent intent = new Intent(context, Main.class);
	    	        	context.startActivity(intent);
	    	        	// Finishing this activity keeps it from reappearing when Back is pressed
	    	        	// on the main screen.
	    	        	finish();
	               }
	           });
        
        Button navmenu_button = (Button) findViewById(R.id.menu_button);
        navmenu_button.setOnClickListener(new View.OnClickListener() {
	               @Override
	               public void onClick(View v) {
	            	   //  clears the checked items and opens side menu
	                    int size = mNavigationView.getMenu().size();
	                   // Every item is unchecked first so no menu entry shows as selected when the
	                   // drawer opens.
	                   for (int i = 0; i < size; i++){
	                	   mNavigationView.getMenu().getItem(i).setChecked(false);
	                   }	            	   
	            	   mDrawerLayout.openDrawer(Gravity.LEFT);

	               }
	           });

	    Utils.sideNavListener(this,mDrawerLayout, mNavigationView, navigation_footer);
	    // refresh the balance
	    new Utils.GetBalance(context).execute();
        
        // record the event
		try {
			// A failure to record the event is only printed, so the screen still opens.
			Utils.insertEvent(userId, "8", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * Fetches the billing history from the server away from the main UI thread
     * and displays it in the list.
     */
	private class GetBillingHistory extends AsyncTask<Void, Void, String> {

		/**
		 * Runs on the background thread through doInBackground and returns the raw server
		 * response; showHistory treats it as XML.
		 */
		protected String loadHistory(Void... args) {
			
            // Get the users billing history from server
            String result = ServerAPI.BillingHistory(phoneNumber, userId);
            return result;
            
		}
		
		protected void reportProgress(Void... progress) {

		}
		
		/**
		 * Runs on the UI thread through onPostExecute. A START_TAG "transaction" begins a record,
		 * each TEXT event keeps the latest text, a field's END_TAG stores that text, and END_TAG
		 * "transaction" appends the record. For example,
		 * "<transaction><date>D</date><amount>5</amount></transaction>" yields one record with
		 * date "D" and amount "5".
		 */
		protected void showHistory(String result)
		{
			// 	First check for the proper token
        	if (result.contains("<transactions>")) {
        		
        		List<BillingHistoryData> billingRecords = new ArrayList<>();
				BillingHistoryData billingRecord = null;
        		
        		String text = "";
    			
        		// XML pull parser
				try {
					StringReader sreader = new StringReader(result);
	    			XmlPullParser parser = Xml.newPullParser();
	    			parser.setInput(sreader);
	
	    			int eventType = parser.getEventType();
	    			String name = null;
	    			while (eventType != XmlPullParser.END_DOCUMENT) {
	    				// For TEXT events the name is null, but it is only compared in the tag
	    				// cases.
	    				name = parser.getName();
	    				switch (eventType) {
	    				case XmlPullParser.START_TAG:
	    					// Tag names are matched without regard to case, so "Transaction" also
	    					// starts a record.
	    					if (name.equalsIgnoreCase("transaction")) {
	    						billingRecord = new BillingHistoryData();
	    					}
	    					break;
	    				case XmlPullParser.TEXT:
	    					text = parser.getText();
	    					break;
	
	    				case XmlPullParser.END_TAG:
	    					if (name.equalsIgnoreCase("transaction")) {
	    						billingRecords.add(billingRecord);
	    					} else if (name.equalsIgnoreCase("date")) {
	    						billingRecord.setdate(text);
	    					} else if (name.equalsIgnoreCase("time")) {
	    						billingRecord.settime(text);
	    					} else if (name.equalsIgnoreCase("type")) {
	    						billingRecord.settype(text);
	    					} else if (name.equalsIgnoreCase("invoicenumber")) {
	    						billingRecord.setinvoicenumber(text);
	    					} else if (name.equalsIgnoreCase("amount")) {
	    						billingRecord.setamount(text);
	    					} else if (name.equalsIgnoreCase("method")) {
	    						billingRecord.setmethod(text);
	    					} else if (name.equalsIgnoreCase("cardright")) {
	    						billingRecord.setcardright(text);
	    					} else if (name.equalsIgnoreCase("refunded")) {
	    						billingRecord.setrefunded(text);
	    					} else if (name.equalsIgnoreCase("comments")) {
	    						billingRecord.setcomments(text);
	    					} else if (name.equalsIgnoreCase("details")) {
	    						billingRecord.setdetails(text);
	    					}
	    					// Clearing after each end tag gives an empty element "" instead of the
	    					// previous element's text; after
	    					// "<amount>5</amount><comments></comments>", comments is "" rather
	    					// than "5".
	    					text = "";
	    					break;
	    				}
	    				// Advancing to the next event is what ends the loop once END_DOCUMENT is
	    				// reached.
	    				eventType = parser.next();
	    			}
				} catch (Exception e1) {
					// in case of a failure, stop the progress bar and display a message
					progressBar.setVisibility(View.INVISIBLE);
					noRecordsView.setVisibility(View.VISIBLE);
					noRecordsView.setText(context.getString(R.string.errorbillinghistory1));
				}
		        
                // This also runs after a parse error, so the list shows any records parsed before
                // the error, alongside the error message.
                try {
        			progressBar.setVisibility(View.INVISIBLE);
        			// populate data in the list
    	            mAdapter = new BillingHistoryDataAdapter(context, -1, billingRecords);
    	            // The resource id -1 goes unused because the adapter inflates its own row
    	            // layout.
    	            billingList.setAdapter(mAdapter);
                } catch (Exception e) { 
                }
        	} else {
        		// in case of a failure, stop the progress bar and display a message
        		progressBar.setVisibility(View.INVISIBLE);
				noRecordsView.setVisibility(View.VISIBLE);
				noRecordsView.setText(context.getString(R.string.errorbillinghistory2));
        	}
			
		}	

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(Void... args) {
			return loadHistory(args);
		}

		@Override
		protected void onProgressUpdate(Void... progress) {
			reportProgress(progress);
		}

		@Override
		protected void onPostExecute(String result) {
			showHistory(result);
		}
	}
	 /**
     * The FirebaseAnalytics used to log events.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
	
	/**
	 * Assigned in showHistory once the records have been parsed.
	 */
	private BillingHistoryDataAdapter mAdapter;
	
}
