/*
 * Builds spinner rows for a list of saved cards, each row showing the card number text, the expiry
 * as month/year and a type icon. Rows are drawn by position in the list given to the constructor,
 * while getItem and getItemId return a fixed null and 0.
 */
package com.talrivex.services;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class CreditCardAdapter extends BaseAdapter {

    Context context;
    List<CreditCardData> cards;
    LayoutInflater inflater;

    public CreditCardAdapter(Context context, List<CreditCardData> cards) {
        this.context = context;
        this.cards = cards;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return cards.size();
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
        convertView = inflater.inflate(R.layout.credit_card_spinner_row, null);
        TextView ccnum          = (TextView) convertView.findViewById(R.id.tv_cardnum);
        TextView ccexpiry       = (TextView) convertView.findViewById(R.id.tv_cardexp);
        ImageView cardtypeimg   = (ImageView) convertView.findViewById(R.id.cardtypeimage);

        String fullCardNum = cards.get(i).getCcnum();
        String cardnum ;
        // Only values such as "1234" or "-12.5" get the prefix, so "1234" is shown as
        // "XXXXXXXX-1234", while text such as "abc" appears unchanged.
        if (fullCardNum.matches("-?\\d+(\\.\\d+)?")) { // match a number with optional '-' and decimal.
            cardnum = "XXXXXXXX-"+fullCardNum;
        } else {
            cardnum = fullCardNum;
        }

        ccnum.setText(cardnum);
        String cardExpiry = "";

        // The expiry is shown as month, slash, year only when the month is non-empty, so the month
        // must not be null; otherwise the field stays blank.
        if (!cards.get(i).getCcmonth().isEmpty())
            cardExpiry =cards.get(i).getCcmonth()+"/"+cards.get(i).getCcyear();

        ccexpiry.setText(cardExpiry);

        // The type is lowercased, so "VISA" and "visa" pick the same icon. The four known codes
        // each select their drawable, and any other code gets a transparent image. A null type
        // would throw here.
        switch (cards.get(i).getCctype().toLowerCase()){

            case "visa":
                cardtypeimg.setImageResource(R.drawable.creditcard_visa);
                break;
            case "mc":
                cardtypeimg.setImageResource(R.drawable.creditcard_mastercard);
                break;
            case "amex":
                cardtypeimg.setImageResource(R.drawable.creditcard_amex);
                break;
            case "discover":
                cardtypeimg.setImageResource(R.drawable.creditcard_discover);
                break;
            default:
                cardtypeimg.setImageResource(android.R.color.transparent);
                break;
        }

        return convertView;
    }
}
