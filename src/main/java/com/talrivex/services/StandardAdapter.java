/*
 * Supplies list rows, one for each entry of items, each inflated from standard_spinner_row and
 * styled with the given text size and dark gray text; the literal entry "Select Amount" is shown
 * as its localized string.
 */
package com.talrivex.services;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class StandardAdapter extends BaseAdapter {

	Context context;
	String[] values;
	LayoutInflater inflater;
    String[] items;
    Integer textSize;

	
	public StandardAdapter(Context context, String[] values, String[] items, Integer textSize) {
		this.context = context;
		this.values = values;
        this.items = items;
        this.textSize = textSize;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		// Row count comes from items, so items must not be null.
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = inflater.inflate(R.layout.standard_spinner_row, null);
        TextView name = (TextView) convertView.findViewById(R.id.tv_itemname);
        name.setTextSize(textSize);
        name.setTextColor(Color.DKGRAY);
        String option = items[position];
        // Only this exact English literal is swapped for the resource text; every other entry is
        // shown as given.
        if (option.equals("Select Amount")) {
            option = context.getString(R.string.selectamount);
        }
        name.setText(option);
		return convertView;
	}

}
