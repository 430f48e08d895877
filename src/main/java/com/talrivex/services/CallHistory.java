/*
 * Shows the signed-in user's call history and lets them call a number again or hide an entry. On
 * creation it reads the user's phone and ID and starts GetCallHistory. That task asks
 * ServerAPI.CallHistoryManager for the "GetCallHistory" action, parses the XML reply into
 * CallHistoryData records and binds them to the list through CallHistoryDataAdapter. Tapping a row
 * dials its callto number through Main.performCall. Long-pressing a row opens a confirm dialog,
 * and its Delete button runs DeleteCall, which sends that row's fields with a "HideCall" action
 * and then removes the row from the adapter.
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
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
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

public class CallHistory extends Activity {
	String userId;
	GetCallHistory callHistoryTask;
	ListView callList;
	/**
	 * Null until parseCallHistory handles a reply containing "<calls>". The row click handler and
	 * DeleteCall both read it, and neither can run before the list has been bound.
	 */
	private CallHistoryDataAdapter mhAdapter;
	ProgressBar progressBar;
	TextView noRecordsView;
	Context context;
	String myPhone;
	Dialog alertDialog;
	Button deleteButton;
	Button cancelButton;
	/**
	 * Row index of the entry being hidden. DeleteCall.deleteCall writes it on the background
	 * thread, and handleDeleteResult reads it afterwards, so it always holds the most recent
	 * delete's position.
	 */
	Integer selectedPosition;
	private FirebaseAnalytics mFirebaseAnalytics;
	private DrawerLayout mDrawerLayout;
	private RelativeLayout navigation_footer;
    private NavigationView mNavigationView;

	/**
	 * The network fetch runs in doInBackground, off the UI thread. The parse runs in onPostExecute
	 * on the UI thread because it updates views and the list adapter.
	 */
	private class GetCallHistory extends AsyncTask<Void, Void, String> {

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		/**
		 * The method ran before the actual background process starts.
		 */
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(Void... params) {
			return fetchCallHistory(params);

		}

		@Override
		protected void onPostExecute(String result) {
			parseCallHistory(result);
		}

		/**
		 * Only the phone, the action name and the user ID carry values; every call-detail argument
		 * is empty. The raw server reply string is returned unchanged.
		 */
		protected String fetchCallHistory(Void[] params) {
			String type = "GetCallHistory";
			String myresponse = ServerAPI.CallHistoryManager(myPhone, "", "",
					"", "", "", "", "", type, userId);
			return myresponse;

		}

		/**
		 * A reply without the "<calls>" substring shows error message 2 instead of a list.
		 * Otherwise a pull parser walks the XML: a <call> start tag creates a new record, each
		 * TEXT event saves its text, and each closing field tag copies the saved text into the
		 * current record. For example, <call><cost>0.12</cost></call> calls setcost("0.12") at
		 * </cost> and adds the record at </call>.
		 */
		protected void parseCallHistory(String result) {

			if (result.contains("<calls>")) {
				List<CallHistoryData> callhistories = new ArrayList<CallHistoryData>();
				CallHistoryData callhistory = null;
				int eventType;
				String text = "";
				try {
					XmlPullParser xpp = Xml.newPullParser();
					xpp.setInput(new StringReader(result)); // pass the server's xml

					eventType = xpp.getEventType();

					while (eventType != XmlPullParser.END_DOCUMENT) {
						// getName is null for document and TEXT events, so only the START_TAG and
						// END_TAG branches compare the name.
						String name = xpp.getName();
						switch (eventType) {
						case XmlPullParser.START_DOCUMENT:
							break;
						case XmlPullParser.START_TAG:
							if (name.equalsIgnoreCase("call")) {
								callhistory = new CallHistoryData();
							}
							break;
						case XmlPullParser.TEXT:
							text = xpp.getText();
							break;

						case XmlPullParser.END_TAG:
							if (name.equalsIgnoreCase("call")) {
								callhistories.add(callhistory);
							} else if (name.equalsIgnoreCase("type")) {
								callhistory.settype(text);
							} else if (name.equalsIgnoreCase("callfrom")) {
								callhistory.setcallfrom(text);
							} else if (name.equalsIgnoreCase("callto")) {
								callhistory.setcallto(text);
							} else if (name.equalsIgnoreCase("calldatetime")) {
								callhistory.setdatetime(text);
							} else if (name.equalsIgnoreCase("duration")) {
								callhistory.setduration(text);
							} else if (name
									.equalsIgnoreCase("durationseconds")) {
								callhistory.setdurationseconds(text);
							} else if (name.equalsIgnoreCase("rate")) {
								callhistory.setrate(text);
							} else if (name.equalsIgnoreCase("cost")) {
								callhistory.setcost(text);
							} else if (name.equalsIgnoreCase("date")) {
								callhistory.setdate(text);
							} else if (name.equalsIgnoreCase("time")) {
								callhistory.settime(text);
							}
							break;

						default:
							break;
						}
						eventType = xpp.next();
					}
				}

				catch (Exception e) {

					progressBar.setVisibility(View.INVISIBLE);
					noRecordsView.setVisibility(View.VISIBLE);
					noRecordsView.setText(context
							.getString(R.string.errorcallhistory1));

				}
				try {
					progressBar.setVisibility(View.INVISIBLE);
					mhAdapter = new CallHistoryDataAdapter(context, -1,
							callhistories);
					callList.setAdapter(mhAdapter);
					// Returning true consumes the long press, so the normal item click does not
					// also fire and dial the number.
					callList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(AdapterView<?> arg0,
								View arg1, final int position, long arg3) {
							AlertMessage(position);
							return true;
						}
					});
					callList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> adapter,
								View view,final int position, long id) {
							 // Reads from the adapter's current list, so the positions stay in
							 // step after hidden rows are removed.
							 String callto = mhAdapter.getItem(position).getcallto();
							 Main.performCall(CallHistory.this, callto);
						}
					});
					
				} catch (Exception ex) {
					Log.e("Call History parse fail", ex.getMessage(), ex);
				}
			} else {
				progressBar.setVisibility(View.INVISIBLE);
				noRecordsView.setVisibility(View.VISIBLE);
				noRecordsView.setText(context.getString(R.string.errorcallhistory2));
			}
		}
	}

	private void AlertMessage(final Integer position) {

		// Reuses the shared alert_dialog_layout and fills in its title, message and two buttons
		// with the delete-specific strings.
		alertDialog = new Dialog(context);
		alertDialog.setContentView(R.layout.alert_dialog_layout);

		TextView tv = (TextView) alertDialog
				.findViewById(R.id.TextViewTitle);
		tv.setVisibility(View.VISIBLE);
		tv.setText(context.getString(R.string.call_history_delete_call));
		TextView message = (TextView) alertDialog.findViewById(R.id.TextView01);
		message.setText(context.getString(R.string.call_history_delete_call_message));
		alertDialog.setCancelable(true);
		// A transparent window background lets only the layout's own background show, without the
		// default dialog frame.
		alertDialog.getWindow()
				.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		deleteButton = (Button) alertDialog.findViewById(R.id.Button01);
		deleteButton.setText(context.getString(R.string.buttonDelete));
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The progress bar is shown here and hidden again in handleDeleteResult. The
				// dialog is dismissed right away without waiting for the request to finish.
				progressBar.setVisibility(View.VISIBLE);
				new DeleteCall().execute(position);
				alertDialog.dismiss();
			}
		});

		cancelButton = (Button) alertDialog.findViewById(R.id.Button02);
		cancelButton.setVisibility(View.VISIBLE);
		cancelButton.setText(context.getString(R.string.buttonCancel));
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alertDialog.dismiss();
			}
		});

		alertDialog.show();
	}

	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_history);
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		// An analytics failure is swallowed so it cannot stop the screen from opening.
		try {
			mFirebaseAnalytics.logEvent("call_history", null);
		}catch (Exception e){ }
		// context, myPhone and userId must be set before callHistoryTask.execute, because
		// fetchCallHistory reads them.
		context = this;
		myPhone = Utils.LoadMyPhoneTrimmed(context);
		userId = Utils.GetUserID(context);
		callList = (ListView) findViewById(R.id.calllist);
		noRecordsView = (TextView) findViewById(R.id.norecords);
		noRecordsView.setVisibility(View.GONE);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		// Stays visible until parseCallHistory hides it, on either success or error.
		progressBar.setVisibility(View.VISIBLE);
		callHistoryTask = new GetCallHistory();
		callHistoryTask.execute();

		mNavigationView = (NavigationView) findViewById(R.id.navigation_view);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
		mNavigationView.setItemIconTintList(null);

		Button   logo = (Button) findViewById(R.id.logo_button);
		logo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mainIntent = new Intent(context,
						Main.class);
				context.startActivity(mainIntent);
				// finish() removes this screen from the back stack after returning to Main.
				finish();
			}
		});

		Button menu_button = (Button) findViewById(R.id.menu_button);
		menu_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unchecks every menu item before opening the drawer, so no entry appears
				// selected.
				int size = mNavigationView.getMenu().size();
				for (int i = 0; i < size; i++) {
					mNavigationView.getMenu().getItem(i).setChecked(false);
				}
				mDrawerLayout.openDrawer(Gravity.LEFT);
			}
		});
		Utils.sideNavListener(this, mDrawerLayout, mNavigationView, navigation_footer);
		new Utils.GetBalance(this).execute();
		// A failure to record the event only prints a stack trace and does not affect the screen.
		try {
			Utils.insertEvent(Utils.GetUserID(context), "12", "");
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	private class DeleteCall extends AsyncTask<Integer, Void, String> {

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		/**
		 * The method ran before the actual background process starts.
		 */
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(Integer... params) {
			return deleteCall(params);

		}

		@Override
		protected void onPostExecute(String result) {
			handleDeleteResult(result);
		}

		/**
		 * Reads the chosen row's fields from mhAdapter and sends them with the "HideCall" action
		 * to identify the call. The row's type and date are not sent.
		 */
		protected String deleteCall(Integer[] params) {
			String action = "HideCall";
			selectedPosition = params[0];
			Integer position = selectedPosition;

			String result = "";

			result = ServerAPI
					.CallHistoryManager(
							myPhone,
							mhAdapter.getItem(position).getcallfrom(),
							mhAdapter.getItem(position).getcallto(),
							mhAdapter.getItem(position).getdatetime(),
							mhAdapter.getItem(position).getdurationseconds(),
							mhAdapter.getItem(position).getrate(),
							mhAdapter.getItem(position).getcost(), "", action,
							userId);

			return result;
		}

		/**
		 * Runs on the UI thread and removes the row at selectedPosition from the adapter's list,
		 * then refreshes the list view.
		 */
		protected void handleDeleteResult(String result) {
			progressBar.setVisibility(View.INVISIBLE);

			mhAdapter.remove(mhAdapter.getItem(selectedPosition));
			mhAdapter.notifyDataSetChanged();

		}

	}
}
