// Stand-in for the Firebase Analytics SDK, which can't be had here: the served versions need
// Google Play services and Google's servers. It only keeps the logged events (name + Bundle).
package com.google.firebase.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

public final class FirebaseAnalytics {

    public static class Event {
        public static final String APP_OPEN = "app_open";
        public static final String ECOMMERCE_PURCHASE = "ecommerce_purchase";
        public static final String SIGN_UP = "sign_up";
    }

    public static class Param {
        public static final String COUPON = "coupon";
        public static final String CURRENCY = "currency";
        public static final String TRANSACTION_ID = "transaction_id";
        public static final String VALUE = "value";
    }

    private static FirebaseAnalytics instance;

    private final List<Pair<String, Bundle>> loggedEvents =
            Collections.synchronizedList(new ArrayList<Pair<String, Bundle>>());

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Only keeps the event in memory, unlike Firebase, which queues it for upload to Google
     * Analytics.
     */
    public void logEvent(String name, Bundle params) {
        loggedEvents.add(new Pair<String, Bundle>(name, params));
    }

    public List<Pair<String, Bundle>> getLoggedEvents() {
        return loggedEvents;
    }

    /**
     * Empty body: collection is never switched off, unlike Firebase.
     */
    public void setAnalyticsCollectionEnabled(boolean enabled) {
    }

    public void setMinimumSessionDuration(long milliseconds) {
    }
}
