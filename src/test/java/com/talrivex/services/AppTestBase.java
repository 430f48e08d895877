package com.talrivex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talrivex.services.service.constants.CarrierConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import backend.CarrierBackend;

import com.sun.net.httpserver.HttpServer;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Starts the backend stand-in on loopback for each test and grants what an install and the user would;
 * holds the helpers the screen tests share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** What the app shows when the backend can't be reached. */
    protected static final String NOT_REACHABLE =
            "The server can not be reached right now. Please try again later Please contact support at 18005550100";

    protected CarrierBackend backend;
    protected Application app;
    private HttpServer replies;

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
        if (replies != null) replies.stop(0);
    }

    /**
     * From now on the named ServerAPI call gets this reply, in a form a real server may give and the
     * backend stand-in does not; every other call still reaches the backend.
     */
    protected void serverReplies(String method, String reply) {
        String backendUrl = backend.url();
        if (replies != null) replies.stop(0);
        try {
            replies = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        replies.createContext("/", ex -> {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath();
            if (path.equals("/" + method)) {
                body = reply.getBytes(UTF_8);
            } else {
                HttpURLConnection c = (HttpURLConnection) new URL(backendUrl + path.substring(1)).openConnection();
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body);
                }
                body = c.getInputStream().readAllBytes();
            }
            ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        replies.start();
        CarrierConstants.SERVER_URL = "http://127.0.0.1:" + replies.getAddress().getPort() + "/";
    }

    /** A new account for Ana Diaz (password secret123) on the backend; returns its user id. */
    protected static String account(String email, String phone) {
        return ServerAPI.CreateAccount(email, "Ana", "Diaz", "secret123", phone).split(",")[1];
    }

    /**
     * A registered user, stored on the device as a finished registration leaves it (overlay tutorial
     * already seen). Returns the user id.
     */
    protected String signIn(String phone) {
        String id = account(phone + "@example.com", phone);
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

    protected static SharedPreferences prefs(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c);
    }

    /** An address on loopback where nothing listens: calls fail at once, as with no server. */
    protected static String deadUrl() {
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "http://127.0.0.1:" + free.getLocalPort() + "/";
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- screens ----

    /** Opens the screen (created, started, resumed) and lets its first calls to the backend finish. */
    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T a = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return a;
    }

    protected static <T extends Activity> T open(Class<T> screen) {
        return open(screen, null);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Text of a TextView in a view, such as a list or spinner row. */
    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** A click the screen answers at once, without the server; the dialog on top is dismissed first. */
    protected static void tap(Activity a, int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null) d.dismiss();
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Dismisses the dialog on top, clicks, and lets the call to the server finish. */
    protected static void click(Activity a, int id) {
        tap(a, id);
        settle();
    }

    /** The next screen of this app the activity started, skipping the system's permission screen. */
    protected static Intent next(Activity a) {
        Intent i;
        do i = shadowOf(a).getNextStartedActivity();
        while (i != null && i.getComponent() == null);
        return i;
    }

    protected static Intent assertStarted(Activity a, Class<?> screen) {
        Intent i = next(a);
        assertNotNull("nothing started", i);
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    // ---- the app's dialogs: TextViewTitle, TextView01 (message), Button01-03 ----

    /** Text of a view in the dialog, or null if it has no such view. */
    protected static String text(Dialog d, int id) {
        TextView t = (TextView) d.findViewById(id);
        return t == null ? null : t.getText().toString();
    }

    protected static String title(Dialog d) {
        return text(d, R.id.TextViewTitle);
    }

    protected static String body(Dialog d) {
        return text(d, R.id.TextView01);
    }

    /** Text of a view in the latest dialog. */
    protected static String dialogText(int id) {
        return text(ShadowDialog.getLatestDialog(), id);
    }

    /** Message of the latest custom dialog, which must be showing. */
    protected static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        assertTrue("dialog not showing", d.isShowing());
        return ((TextView) d.findViewById(R.id.TextView01)).getText().toString();
    }

    protected static void clickDialogButton() {
        ShadowDialog.getLatestDialog().findViewById(R.id.Button01).performClick();
        settle();
    }

    /** Dialogs shown so far in this test with the given title, oldest first. */
    protected static List<Dialog> shown(String title) {
        List<Dialog> list = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) if (title.equals(title(d))) list.add(d);
        return list;
    }

    /** The overlay tutorial dialog last shown, or null. */
    protected static Dialog tutorial() {
        Dialog overlay = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.findViewById(R.id.nextbutton) != null) overlay = d;
        return overlay;
    }

    // ---- events the backend logged, as "userId|eventId|customData|time" ----

    protected int countEvents(String userId, String eventId) {
        return (int) backend.events().stream().filter(e -> e.startsWith(userId + "|" + eventId + "|")).count();
    }

    protected boolean hasEvent(String userId, String eventId) {
        return countEvents(userId, eventId) > 0;
    }

    protected List<String> eventsWithId(String eventId) {
        return backend.events().stream().filter(e -> e.split("\\|", -1)[1].equals(eventId)).collect(Collectors.toList());
    }
}
