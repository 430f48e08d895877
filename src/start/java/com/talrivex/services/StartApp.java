package com.talrivex.services;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.talrivex.services.service.constants.CarrierConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.CarrierBackend;

/**
 * The app's start, with Robolectric as its host: starts the backend stand-in on loopback, points
 * ServerAPI at it, grants the manifest's normal permissions as an install would, launches
 * SplashScreen, allows its permission request as a user would, and prints where the app lands.
 * Then it tries a new account on the registration screen. Run by the README's run command only.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        CarrierBackend backend = CarrierBackend.start(0);
        CarrierConstants.SERVER_URL = backend.url();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // no Google Play services here, as on a device without them: Facebook's ad-id lookup finds no service
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");

        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        run();
        show("SplashScreen", splash);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        if (ask != null && ask.isShowing()) ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        int[] granted = new int[asked.length];
        shadowOf(app).grantPermissions(asked);
        for (int i = 0; i < asked.length; i++) granted[i] = PackageManager.PERMISSION_GRANTED;
        splash.onRequestPermissionsResult(123, asked, granted);
        run();

        Intent next = nextScreen(app);
        Dialog alert = ShadowDialog.getLatestDialog();
        if (next == null && alert != null && alert.isShowing() && alert.findViewById(R.id.Button01) != null) {
            show("SplashScreen", splash);
            alert.findViewById(R.id.Button01).performClick();
            run();
            next = nextScreen(app);
        }
        if (next == null) { show("SplashScreen", splash); backend.stop(); return; }
        Activity reg = Robolectric.buildActivity(RegistrationActivity.class, next).setup().get();
        run();
        show("RegistrationActivity", reg);

        // a new user: the phone, then the email, then the account
        type(reg, R.id.et_phone, "3055550123");
        type(reg, R.id.et_phone2, "3055550123");
        click(reg, R.id.buttonConfirm);
        show("RegistrationActivity after the phone", reg);
        type(reg, R.id.et_email, "new.user@example.com");
        click(reg, R.id.buttonConfirm);
        show("RegistrationActivity after the email", reg);
        type(reg, R.id.et_fname, "Ana");
        type(reg, R.id.et_lname, "Diaz");
        type(reg, R.id.et_pw, "secret123");
        type(reg, R.id.et_pw2, "secret123");
        ((CheckBox) reg.findViewById(R.id.agree_checkbox)).setChecked(true);
        click(reg, R.id.buttonConfirm);
        next = shadowOf(reg).getNextStartedActivity();
        show(next == null ? "RegistrationActivity after submit" : next.getComponent().getClassName(), reg);
        backend.stop();
    }

    /** The next screen of this app that was started, skipping the system's permission screen. */
    private static Intent nextScreen(Application app) {
        Intent next;
        do next = shadowOf(app).getNextStartedActivity();
        while (next != null && next.getComponent() == null);
        return next;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) throws InterruptedException {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null) d.dismiss();
        a.findViewById(id).performClick();
        run();
    }

    /** Lets the screens' handlers and background calls run, as a device would in a few seconds. */
    private static void run() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            Thread.sleep(50);
        }
    }

    private static void show(String where, Activity a) {
        System.out.println("== on top: " + where);
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) System.out.println("   dialog: " + texts(d.getWindow().getDecorView()));
    }

    private static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText() + " | ";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }
}
