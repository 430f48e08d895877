package com.talrivex.services.fcm;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.talrivex.services.ServerAPI;
import com.talrivex.services.Utils;

/**
 * Hands the current push token to the backend for the stored user. Main calls onTokenRefresh on
 * a worker thread, so it does its work right there.
 */
public class MyFirebaseInstanceIDService {

    public MyFirebaseInstanceIDService() {
    }

    public void onTokenRefresh(Context ctx) {
        String token = FirebaseInstanceId.getInstance().getToken();
        ServerAPI.updatePushToken(Utils.GetUserID(ctx), token);
    }
}
