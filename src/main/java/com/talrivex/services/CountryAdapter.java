/*
 * Supplies spinner rows for the country list, pairing each name with a flag scaled from a
 * drawable. The rows come from parallel arrays of codes and names given to the constructor.
 * Position 0 is a prompt row, drawn without a flag, larger and in black.
 */
package com.talrivex.services;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class CountryAdapter extends BaseAdapter {
    Context context;
    String[] countryCodes;
    String[] countryNames;
    LayoutInflater inflater;
    public CountryAdapter(Context context, String[] countryCodes, String[] countryNames) {
        this.context = context;
        this.countryCodes = countryCodes;
        this.countryNames = countryNames;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The count comes from the names array, so the codes array must be at least as long.
        return countryNames.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call; convertView is not reused.
        convertView = inflater.inflate(R.layout.country_spinner_row, null);
        TextView countryName = (TextView) convertView.findViewById(R.id.tv_countryname);
        String strCountryName = countryNames[i];
        String strCountryCode = countryCodes[i];
        countryName.setText(strCountryName);

        ImageView countryFlag = (ImageView) convertView.findViewById(R.id.img_countryflag);

        if(i!=0){
            try{

                // The flag drawable is decoded and scaled to 100x50 pixels. Any failure leaves the
                // row showing only the name.
                int flagID=Utils.getCountryFlag(context, strCountryCode, strCountryName);
                Bitmap flagBitmap = BitmapFactory.decodeResource(context.getResources(),flagID);
                countryFlag.setVisibility(View.VISIBLE);
                countryFlag.setImageBitmap(Bitmap.createScaledBitmap(flagBitmap,100,50,false));
            }catch (Exception e) {

            }
        }

        // Prompt row: the flag is removed from the layout, and the text is size 20 in black.
        if(i==0){
            countryFlag.setVisibility(View.GONE);
            countryName.setTextSize(20);
            countryName.setTextColor(Color.BLACK);
        }

        return convertView;
    }
}
