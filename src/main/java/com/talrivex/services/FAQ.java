package com.talrivex.services;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

/**
 * Shows the FAQs (string faq_text, HTML) in a scrolling text view.
 */
public class FAQ extends Activity {

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faq);

        TextView faqTv = (TextView) findViewById(R.id.tv_faq);
        faqTv.setText(Html.fromHtml(getString(R.string.faq_text)));
    }
}
