/*
 * Draws each CallHistoryData as a call_history_row view for the call-history list, showing the
 * contact's name when one is found and otherwise the dialled number, along with the date, time,
 * cost, rate and duration.
 */
package com.talrivex.services;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class CallHistoryDataAdapter extends ArrayAdapter<CallHistoryData> {

	public CallHistoryDataAdapter(Context context, int textViewResourceId,
			List<CallHistoryData> objects) {
		super(context, textViewResourceId, objects);
	}

	/**
	 * Reuses convertView when the list supplies one and inflates a new row only otherwise. The
	 * cast requires the row layout's root to be a LinearLayout.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout v = (LinearLayout) convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = (LinearLayout) vi.inflate(R.layout.call_history_row, null);
		}

		TextView details = (TextView) v.findViewById(R.id.details);
		TextView date = (TextView) v.findViewById(R.id.date);
		TextView costTV = (TextView) v.findViewById(R.id.cost);
		TextView rateTV = (TextView) v.findViewById(R.id.rate);
		TextView timeTV = (TextView) v.findViewById(R.id.time);
		TextView duration = (TextView) v.findViewById(R.id.duration);

		String callTo = getItem(position).getcallto();
		// Looks up a contact ID from the callto number and then a name from that ID. If the name
		// is null, the text "null" or empty, the number itself is displayed instead.
		String contactID = Utils.getContactID(getContext(), getItem(position).getcallto());
		String contactName = Utils.getContactNamebyID(getContext(), contactID);
		if(contactName == null || contactName.equals("null") || contactName.isEmpty())
			contactName = callTo;
		details.setText(contactName);
		date.setText(getItem(position).getdate());
		// Values are shown as stored with fixed text added around them: cost "0.12" becomes
		// "$0.12", rate "0.02" becomes "$0.02/min", and duration "3" becomes "(3 min)".
		costTV.setText("$" + getItem(position).getcost());
		rateTV.setText("$" + getItem(position).getrate()
				+ "/min");
		timeTV.setText(getItem(position).gettime());
		duration.setText("(" + getItem(position).getduration()
				+ " min)");

		return v;
	}
}
