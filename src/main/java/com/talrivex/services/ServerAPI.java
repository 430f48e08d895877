/*
 * Each public method is a thin wrapper that gives post its failure value, the backend method name
 * and alternating name/value strings. post then builds the urlencoded body, sends it and reads the
 * reply. The wrappers keep no state of their own. Their one shared input is
 * CarrierConstants.SERVER_URL, which is read on every call, so changing it sends later calls
 * elsewhere. Some wrappers fall back to "" and others to UNREACHABLE, while autoReloadManager and
 * ReferManager choose between the two by their action argument. Each call blocks its thread for
 * the whole exchange, bounded by the timeouts set in post.
 */
package com.talrivex.services;

import android.os.Looper;

import com.talrivex.services.service.constants.CarrierConstants;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The app's only way to the carrier's backend. Every call is one form POST to
 * CarrierConstants.SERVER_URL + the method's name, with the arguments under the names used here
 * (null is sent as ""). The reply body is returned trimmed. When the server can't be reached a
 * method returns the failure value its callers expect: "" or an "ERROR" text, false for PlaceCall.
 * Nothing here returns null or throws.
 */
public class ServerAPI {
    /** Local AES key for the values Utils keeps in the preferences; never sent. 16 ASCII characters. */
    public static final String CHECKSUM_KEY = "Tx7qL2mVr9cW4kZp";

    /**
     * The "ERROR" marker is followed directly by the message text with no separator, so dropping
     * the first five characters leaves just the sentence.
     */
    private static final String UNREACHABLE = "ERRORThe server can not be reached right now. Please try again later";

    /** POSTs the name/value pairs to the named method; returns the trimmed body, or failure. */
    private static String post(String failure, String method, String... pairs) {
        // Declared outside the try so the finally block can disconnect whatever was opened, even
        // when a later step throws.
        HttpURLConnection conn = null;
        try {
            StringBuilder form = new StringBuilder();
            // Reads pairs two at a time, and the i + 1 < length test skips an odd trailing name,
            // so ("a", "1", "b") posts only a=1.
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                // The separator goes only between pairs, so a call with no pairs, such as
                // getRegistrationPromo, posts an empty body.
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(pairs[i], "UTF-8")).append('=')
                        .append(URLEncoder.encode(pairs[i + 1] == null ? "" : pairs[i + 1], "UTF-8"));
            }
            // The bytes are built before connecting because the fixed-length mode below needs
            // their exact count up front.
            byte[] body = form.toString().getBytes("UTF-8");
            // Plain concatenation, so SERVER_URL must end in "/" for the method name to become its
            // own path segment, giving ".../CheckBalance" and not "...CheckBalance".
            conn = (HttpURLConnection) new URL(CarrierConstants.SERVER_URL + method).openConnection();
            // Connecting waits at most 15 s and each read at most 30 s. A timeout throws and ends
            // in the failure value rather than a hang.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Sends a Content-Length equal to body.length and streams without buffering, so
            // writing any other number of bytes would make the request fail.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            // Any status other than 200, other 2xx codes included, gives the failure value without
            // the body being read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return failure;
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Copies the whole reply into memory in 4096-byte chunks until read returns -1 at the
            // end of the stream.
            for (int n; (n = in.read(buf)) != -1; ) reply.write(buf, 0, n);
            in.close();
            // Trimming drops leading and trailing whitespace, so PlaceCall's exact "true"
            // comparison still matches a reply of "true\n".
            return reply.toString("UTF-8").trim();
        } catch (Exception e) {
            // Covers a bad URL, I/O errors, timeouts and runtime exceptions alike, but Errors are
            // not caught here.
            return failure;
        } finally {
            // Runs on every exit, including both the non-200 return and the normal return.
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * Fails with UNREACHABLE, while an empty reply from the server comes back as "", so the two
     * cases stay distinct.
     */
    public static String userLogin(String userId, String email, String password) {
        return post(UNREACHABLE, "userLogin", "userId", userId, "email", email, "password", password);
    }

    public static String getUserIDbyPhone(String phone) {
        return post(UNREACHABLE, "getUserIDbyPhone", "phone", phone);
    }

    public static String getUserIDbyEmail(String email, String phone) {
        return post(UNREACHABLE, "getUserIDbyEmail", "email", email, "phone", phone);
    }

    public static String CreateAccount(String email, String firstName, String lastName, String password, String phone) {
        return post(UNREACHABLE, "CreateAccount", "email", email, "firstName", firstName, "lastName", lastName,
                "password", password, "phone", phone);
    }

    /**
     * Fails with "", which a caller cannot tell apart from an empty reply.
     */
    public static String getRegistrationPromo() {
        return post("", "getRegistrationPromo");
    }

    public static String regCodeManager(String userId, String phone, String regCode, String mode, String bonusId) {
        return post(UNREACHABLE, "regCodeManager", "userId", userId, "phone", phone, "regCode", regCode,
                "mode", mode, "bonusId", bonusId);
    }

    public static String lostPassword(String userId, String phone, String reasonCode) {
        return post(UNREACHABLE, "lostPassword", "userId", userId, "phone", phone, "reasonCode", reasonCode);
    }

    public static String updatelostPassword(String phone, String tempPassword, String newPassword, String userId) {
        return post(UNREACHABLE, "updatelostPassword", "phone", phone, "tempPassword", tempPassword,
                "newPassword", newPassword, "userId", userId);
    }

    public static String UserManager(String action, String email, String firstName, String lastName, String password,
                                     String emailContactPref, String smsContactPref, String userId, String phone,
                                     String newPhone, String emailMarketingPref) {
        return post(UNREACHABLE, "UserManager", "action", action, "email", email, "firstName", firstName,
                "lastName", lastName, "password", password, "emailContactPref", emailContactPref,
                "smsContactPref", smsContactPref, "userId", userId, "phone", phone, "newPhone", newPhone,
                "emailMarketingPref", emailMarketingPref);
    }

    /**
     * As with getRegistrationPromo, an unreachable server and an empty reply both give "".
     */
    public static String CheckBalance(String phone) {
        return post("", "CheckBalance", "phone", phone);
    }

    public static String PromoManager(String phone, String action, String userId) {
        return post("", "PromoManager", "phone", phone, "action", action, "userId", userId);
    }

    public static String redeemPromoCode(String phone, String code, String userId, String action, String planId) {
        return post(UNREACHABLE, "redeemPromoCode", "phone", phone, "code", code, "userId", userId,
                "action", action, "planId", planId);
    }

    public static String CheckRates(String phoneNumber, String countryCode, String searchType) {
        return post("", "CheckRates", "phoneNumber", phoneNumber, "countryCode", countryCode, "searchType", searchType);
    }

    /**
     * Every argument is posted under its parameter name, unused8 included, in the same order as
     * the parameters.
     */
    public static String CallHistoryManager(String phone, String callFrom, String callTo, String callDateTime,
                                            String durationSeconds, String rate, String cost, String unused8,
                                            String type, String userId) {
        return post("", "CallHistoryManager", "phone", phone, "callFrom", callFrom, "callTo", callTo,
                "callDateTime", callDateTime, "durationSeconds", durationSeconds, "rate", rate, "cost", cost,
                "unused8", unused8, "type", type, "userId", userId);
    }

    public static String BillingHistory(String phone, String userId) {
        return post("", "BillingHistory", "phone", phone, "userId", userId);
    }

    /**
     * unused5 is posted like any other field, and goes out as "" when it is null.
     */
    public static String creditcardManager(String action, String phone, String userId, String cardId, String unused5,
                                           String expDate, String firstName, String lastName, String address,
                                           String city, String state, String zip) {
        return post(UNREACHABLE, "creditcardManager", "action", action, "phone", phone, "userId", userId,
                "cardId", cardId, "unused5", unused5, "expDate", expDate, "firstName", firstName,
                "lastName", lastName, "address", address, "city", city, "state", state, "zip", zip);
    }

    /**
     * All seventeen fields go in one body, and a null among them is sent as an empty value rather
     * than left out.
     */
    public static String reloadByCreditCard(String phone, String userId, String productId, String storeCard,
                                            String storedCardId, String cardNumber, String expiryDate, String cvv,
                                            String firstName, String lastName, String address, String city,
                                            String state, String zip, String lowBalanceId, String autoReloadAmount,
                                            String autoReloadProductId) {
        return post(UNREACHABLE, "reloadByCreditCard", "phone", phone, "userId", userId, "productId", productId,
                "storeCard", storeCard, "storedCardId", storedCardId, "cardNumber", cardNumber,
                "expiryDate", expiryDate, "cvv", cvv, "firstName", firstName, "lastName", lastName,
                "address", address, "city", city, "state", state, "zip", zip, "lowBalanceId", lowBalanceId,
                "autoReloadAmount", autoReloadAmount, "autoReloadProductId", autoReloadProductId);
    }

    public static String autoReloadManager(String action, String phone, String userId, String lowBalanceId,
                                           String reloadAmount, String autoReloadId, String disableFlag,
                                           String productId) {
        // The failure value depends on the action: "getdetails" gives "" and any other value, null
        // included, gives UNREACHABLE. Calling equals on the constant keeps a null action from
        // throwing.
        return post("getdetails".equals(action) ? "" : UNREACHABLE, "autoReloadManager", "action", action,
                "phone", phone, "userId", userId, "lowBalanceId", lowBalanceId, "reloadAmount", reloadAmount,
                "autoReloadId", autoReloadId, "disableFlag", disableFlag, "productId", productId);
    }

    public static String ReferManager(String userId, String action) {
        // An "insert" action fails with "", and every other action fails with UNREACHABLE.
        return post("insert".equals(action) ? "" : UNREACHABLE, "ReferManager", "userId", userId, "action", action);
    }

    public static String getFeedback(String feedbackId, String userId) {
        return post("", "getFeedback", "feedbackId", feedbackId, "userId", userId);
    }

    public static String insertFeedback(String userId, String feedbackId, String answer) {
        return post("", "insertFeedback", "userId", userId, "feedbackId", feedbackId, "answer", answer);
    }

    public static String insertAppEvent(String userId, String eventId, String customData) {
        return post("", "insertAppEvent", "userId", userId, "eventId", eventId, "customData", customData);
    }

    /** Hands the device's FCM token to the backend, which keeps it on the account. */
    public static String updatePushToken(String userId, String token) {
        return post(UNREACHABLE, "updatePushToken", "userId", userId, "token", token);
    }

    /** True when only the access number is to be dialled; false (also on any failure) adds the number as DTMF. */
    public static boolean PlaceCall(String phone, String numberToCall) {
        // post fails with "false", so an unreachable server and a refusal look the same. Only a
        // trimmed reply of exactly "true" counts as true, so "TRUE" or "1" give false.
        return "true".equals(post("false", "PlaceCall", "phone", phone, "numberToCall", numberToCall));
    }

    /**
     * Sends a client error. Called on a "logErrorThread" that runs Looper.loop() afterwards, so when
     * done it quits that thread's Looper (never the main one) and the thread can end.
     */
    public static void logError(String phone, String errorTypeId, String message) {
        // post already swallows Exceptions, and catching Throwable here also keeps an Error from
        // skipping the Looper quit below.
        try {
            post("", "logError", "phone", phone, "errorTypeId", errorTypeId, "message", message);
        } catch (Throwable ignored) {
        }
        try {
            // myLooper is null on a thread without a Looper, and then nothing is quit. quitSafely
            // lets messages that are already due finish before loop() returns.
            Looper looper = Looper.myLooper();
            if (looper != null && looper != Looper.getMainLooper()) looper.quitSafely();
        } catch (Throwable ignored) {
        }
    }
}
