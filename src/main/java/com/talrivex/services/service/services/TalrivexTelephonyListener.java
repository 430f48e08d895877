package com.talrivex.services.service.services;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.provider.CallLog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.talrivex.services.CallLogEntry;
import com.talrivex.services.service.constants.CarrierConstants;
import com.talrivex.services.service.ui.DialerActivity;

/**
 * Started by Main.performCall before each call. When the call ends (off-hook, then idle) the
 * newest call-log entry to the access number gets the dialled number
 * (DialerActivity.outgoingNumber) instead, and the service stops.
 */
@SuppressWarnings("deprecation")
public class TalrivexTelephonyListener extends Service {
    static final String TAG = TalrivexTelephonyListener.class.getName();

    private TelephonyManager telephonyManager;
    private boolean offhookSeen = false;

    private final PhoneStateListener callStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                offhookSeen = true;
            } else if (state == TelephonyManager.CALL_STATE_IDLE && offhookSeen) {
                offhookSeen = false;
                rewriteCallLog();
                telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
                stopSelf();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Puts outgoingNumber in place of the access number on the newest call-log entry to the
     * access number. Without such an entry, or without the provider, the log stays as it is.
     */
    private void rewriteCallLog() {
        try {
            Cursor cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI,
                    new String[] {CallLog.Calls.NUMBER, CallLog.Calls.DATE,
                            CallLog.Calls.DURATION, CallLog.Calls._ID},
                    null, null, CallLog.Calls.DATE + " DESC");
            if (cursor == null) {
                return;
            }
            CallLogEntry entry = null;
            String id = null;
            while (cursor.moveToNext()) {
                String number = cursor.getString(0);
                if (number != null && number.replaceAll("[^0-9]", "")
                        .contains(CarrierConstants.CARRIER_ACCESS_NUMBER)) {
                    entry = new CallLogEntry();
                    entry.setCallTo(number);
                    entry.setCallDate(cursor.getString(1));
                    entry.setDuration(cursor.getString(2));
                    id = cursor.getString(3);
                    break;
                }
            }
            cursor.close();
            if (entry == null) {
                return;
            }
            ContentValues values = new ContentValues();
            values.put(CallLog.Calls.NUMBER, DialerActivity.outgoingNumber);
            getContentResolver().update(CallLog.Calls.CONTENT_URI, values, "_id=?",
                    new String[] {id});
            Log.d(TAG, "Call log rewritten: " + entry + " -> " + DialerActivity.outgoingNumber);
        } catch (Exception e) {
            Log.e(TAG, "Call log not rewritten: " + e.toString());
        }
    }
}
