/*
 * Builds one list row per BillingHistoryData from the billing_history_row layout, showing its
 * date, type, amount and details. A recycled row is reused when the list offers one, and all four
 * texts are written on every call, so no values remain from an earlier record.
 */
package com.talrivex.services;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class BillingHistoryDataAdapter extends ArrayAdapter<BillingHistoryData> {
	
	public BillingHistoryDataAdapter(Context context,
            int resource, List<BillingHistoryData> objects) {
        // The resource is only passed through, since getView inflates its own layout; this is why
        // -1 works.
        super(context, resource, objects);
	}
		
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout rootView = (RelativeLayout) convertView;

        if (rootView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the row is not attached here; the ListView attaches the
            // returned view itself.
            rootView = (RelativeLayout) inflater.inflate(R.layout.billing_history_row, null);
        }

        TextView date = (TextView) rootView.findViewById(R.id.date);
        TextView type = (TextView) rootView.findViewById(R.id.type);
        TextView amount = (TextView) rootView.findViewById(R.id.amount);
        TextView details = (TextView) rootView.findViewById(R.id.details);
        // The pipe character separates detail lines, so "A|B" is shown as "A" and "B" on separate
        // lines. A transaction without details shows none.
        String detailLines = this.getItem(position).getdetails();
        details.setText(detailLines == null ? "" : detailLines.replace("|", " \n"));
        date.setText(this.getItem(position).getdate());
        type.setText(this.getItem(position).gettype());
        // The amount text gets a leading "$"; "12.50" shows as "$12.50".
        amount.setText("$" + this.getItem(position).getamount());
        return rootView;
        
	}

}
