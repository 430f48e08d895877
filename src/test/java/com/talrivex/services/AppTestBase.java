package com.talrivex.services;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.talrivex.services.service.constants.CarrierConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import backend.CarrierBackend;

/** Starts the backend stand-in on loopback for each test and grants what an install and the user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected CarrierBackend backend;
    protected Application app;

    @Before
    public void startBackend() {
        backend = CarrierBackend.start(0);
        CarrierConstants.SERVER_URL = backend.url();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE);
        // no Google Play services here, as on a device without them: Facebook's ad-id lookup finds no service
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * A registered user, stored on the device as a finished registration leaves it (overlay tutorial
     * already seen). Returns the user id.
     */
    protected String signIn(String phone) {
        String id = ServerAPI.CreateAccount(phone + "@example.com", "Ana", "Diaz", "secret123", phone).split(",")[1];
        Utils.SaveMyPhone(app, phone);
        Utils.SaveMyEmail(app, phone + "@example.com");
        Utils.SavePassword(app, "secret123");
        Utils.SaveUserID(app, id);
        Utils.SaveFirstName(app, "Ana");
        Utils.SaveLastName(app, "Diaz");
        Utils.SaveAuthenticated(app, "yes");
        Utils.SaveIsDeviceAuth(app, id);
        Utils.SaveShowOverlay(app, "no");
        return id;
    }

    /** Runs the main looper's due work and lets background calls to the backend finish. */
    protected static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            try { Thread.sleep(30); } catch (InterruptedException e) { return; }
        }
    }
}
