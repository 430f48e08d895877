package com.talrivex.services.service.services;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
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
 * call-log entry to the access number that this call added gets the dialled number
 * (DialerActivity.outgoingNumber) instead, and the service stops. The phone app writes that entry
 * a moment after idle, so it is waited for up to ENTRY_WAIT_MS; entries that were in the log when
 * the service started are never touched.
 */
@SuppressWarnings("deprecation")
public class TalrivexTelephonyListener extends Service {
    static final String TAG = TalrivexTelephonyListener.class.getName();

    public static final long ENTRY_WAIT_MS = 5000;

    private TelephonyManager telephonyManager;
    private boolean offhookSeen = false;
    /** The highest call-log _id when the service started; this call's entry comes after it. */
    private long lastIdAtStart = Long.MAX_VALUE;
    private final Handler handler = new Handler();

    private final ContentObserver callLogObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange) {
            if (rewriteCallLog()) {
                finish();
            }
        }
    };

    private final Runnable giveUp = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    private final PhoneStateListener callStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                offhookSeen = true;
            } else if (state == TelephonyManager.CALL_STATE_IDLE && offhookSeen) {
                offhookSeen = false;
                telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
                if (rewriteCallLog()) {
                    stopSelf();
                } else {
                    getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true,
                            callLogObserver);
                    handler.postDelayed(giveUp, ENTRY_WAIT_MS);
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        try {
            Cursor cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI,
                    new String[] {CallLog.Calls._ID}, null, null, CallLog.Calls._ID + " DESC");
            if (cursor != null) {
                lastIdAtStart = cursor.moveToFirst() ? cursor.getLong(0) : 0;
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Call log not read: " + e.toString());
        }
    }

    private void finish() {
        getContentResolver().unregisterContentObserver(callLogObserver);
        handler.removeCallbacks(giveUp);
        stopSelf();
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
     * access number that was added after the service started. Returns whether it did; without
     * such an entry, or without the provider, the log stays as it is.
     */
    private boolean rewriteCallLog() {
        try {
            Cursor cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI,
                    new String[] {CallLog.Calls.NUMBER, CallLog.Calls.DATE,
                            CallLog.Calls.DURATION, CallLog.Calls._ID},
                    CallLog.Calls._ID + " > ?", new String[] {String.valueOf(lastIdAtStart)},
                    CallLog.Calls.DATE + " DESC");
            if (cursor == null) {
                return false;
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
                return false;
            }
            ContentValues values = new ContentValues();
            values.put(CallLog.Calls.NUMBER, DialerActivity.outgoingNumber);
            getContentResolver().update(CallLog.Calls.CONTENT_URI, values, CallLog.Calls._ID + "=?",
                    new String[] {id});
            Log.d(TAG, "Call log rewritten: " + entry + " -> " + DialerActivity.outgoingNumber);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Call log not rewritten: " + e.toString());
            return false;
        }
    }
}
