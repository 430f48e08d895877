package com.talrivex.services.service.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talrivex.services.Main;
import com.talrivex.services.R;

/**
 * The dial screen: the typed number is called through the access number (Main.performCall).
 */
public class DialerActivity extends Activity {

    /**
     * The number of the call in progress, set by Main.performCall. TalrivexTelephonyListener
     * writes it into the call log in place of the access number.
     */
    public static String outgoingNumber = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialer);

        final EditText numberEt = (EditText) findViewById(R.id.et_dial_number);
        Button callButton = (Button) findViewById(R.id.button_dial_call);
        callButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String number = numberEt.getText().toString().trim();
                if (!number.isEmpty()) {
                    Main.performCall(DialerActivity.this, number);
                }
            }
        });
    }
}
