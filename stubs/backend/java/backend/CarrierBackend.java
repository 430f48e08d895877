// Stands in for the carrier's backend, which can't be had here: a small HTTP server on 127.0.0.1
// that answers every ServerAPI call (a form POST to /<methodName>) from its own state, kept in
// memory only. Gateways it can't reach are replaced: SMS codes and e-mails are written to
// System.out and kept for tests, and card charges are declined unless a test approves them.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

public class CarrierBackend {
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"),
            DAY = DateTimeFormatter.ofPattern("MM/dd/yyyy"), CLOCK = DateTimeFormatter.ofPattern("h:mm a", Locale.US);
    private static final int MAX_LOGIN_TRIES = 5, MAX_CODE_TRIES = 5;
    private static final String NO_ACCOUNT = "ERRORWe could not find your account", UNKNOWN = "ERRORUnknown request";

    private final HttpServer server;
    private final Catalog catalog = new Catalog();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> smsSent = new HashMap<>(), tempPasswordsSent = new HashMap<>(), precalls = new HashMap<>();
    private final List<String> events = new ArrayList<>(), errors = new ArrayList<>(), feedbackAnswers = new ArrayList<>();
    private boolean cardChargesApproved;
    private int nextUserId = 1001, nextInvoice = 100001, nextCardId = 71, nextReloadId = 501;
    private Map<String, String> in; // form of the request being answered

    private CarrierBackend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::exchange);
        server.start();
    }

    /** Starts the server on 127.0.0.1 (port 0 = any free port). */
    public static CarrierBackend start(int port) {
        try {
            return new CarrierBackend(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] a) throws InterruptedException {
        CarrierBackend backend = start(a.length > 0 ? Integer.parseInt(a[0]) : 8585);
        log("listening at " + backend.url());
        Thread.currentThread().join();
    }

    // ---- for tests: the gateways' stand-ins and state the app's screens don't show ----

    /** Code last sent by "SMS" to this phone (any form; the last 10 digits count), or null. */
    public synchronized String lastSmsCode(String phone) {
        return smsSent.get(phone10(phone));
    }

    /** Temporary password last sent by "e-mail" to this account, or null. */
    public synchronized String lastTempPassword(String userId) {
        return tempPasswordsSent.get(userId);
    }

    /** Card charges are declined until a test approves them. */
    public synchronized void setCardChargesApproved(boolean approved) {
        cardChargesApproved = approved;
    }

    /** The carrier's staff deactivating (or reactivating) an account; no request of the app does it. */
    public synchronized void setActive(String userId, boolean active) {
        accounts.get(userId).deactivated = !active;
    }

    /** "userId|eventId|customData|time" per app event, oldest first. */
    public synchronized List<String> events() {
        return new ArrayList<>(events);
    }

    /** "phone|errorTypeId|message|time" per logged client error, oldest first. */
    public synchronized List<String> errors() {
        return new ArrayList<>(errors);
    }

    /** "userId|feedbackId|answer|time" per feedback answer, oldest first. */
    public synchronized List<String> feedbackAnswers() {
        return new ArrayList<>(feedbackAnswers);
    }

    public synchronized String pushToken(String userId) {
        Account a = accounts.get(userId);
        return a == null ? null : a.pushToken;
    }

    /** Stored cards of the account, tag -> value as in the selectall reply (copies). */
    public synchronized List<Map<String, String>> cards(String userId) {
        List<Map<String, String>> list = new ArrayList<>();
        Account a = accounts.get(userId);
        if (a != null) for (Map<String, String> c : a.cards) list.add(new LinkedHashMap<>(c));
        return list;
    }

    /** Destination last registered by PlaceCall for this subscriber phone, or null. */
    public synchronized String lastPrecall(String phone) {
        return precalls.get(phone10(phone));
    }

    // ---- HTTP ----

    private void exchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        String reply;
        int status = 200;
        try {
            reply = answer(path.substring(path.lastIndexOf('/') + 1), form);
            if (reply == null) {
                status = 404;
                reply = "ERRORUnknown call " + path;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            reply = "ERRORServer error";
        }
        byte[] body = reply.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized String answer(String method, Map<String, String> form) {
        in = form;
        switch (method) {
            case "getUserIDbyPhone": return userIdByPhone();
            case "getUserIDbyEmail": return userIdByEmail();
            case "CreateAccount": return createAccount();
            case "userLogin": return login();
            case "getRegistrationPromo": return registrationPromo();
            case "regCodeManager": return regCode();
            case "lostPassword": return lostPassword();
            case "updatelostPassword": return resetPassword();
            case "UserManager": return userManager();
            case "CheckBalance": return balance();
            case "PromoManager": return promoManager();
            case "redeemPromoCode": return redeem();
            case "CheckRates": return rates();
            case "CallHistoryManager": return callHistory();
            case "BillingHistory": {
                Account a = account();
                return a == null ? NO_ACCOUNT : list("transactions", "transaction", a.billing);
            }
            case "creditcardManager": return cardManager();
            case "reloadByCreditCard": return reload();
            case "autoReloadManager": return autoReloadManager();
            case "ReferManager": return referManager();
            case "getFeedback": return feedback();
            case "insertFeedback": {
                Account a = accounts.get(p("userId"));
                if (a != null) a.feedbackDone.add(p("feedbackId"));
                feedbackAnswers.add(p("userId") + "|" + p("feedbackId") + "|" + p("answer") + "|" + now());
                return "SUCCESS";
            }
            case "insertAppEvent":
                events.add(p("userId") + "|" + p("eventId") + "|" + p("customData") + "|" + now());
                return "SUCCESS";
            case "logError":
                errors.add(p("phone") + "|" + p("errorTypeId") + "|" + p("message") + "|" + now());
                log("client error from " + p("phone") + ": " + p("message"));
                return "SUCCESS";
            case "updatePushToken": {
                Account a = accounts.get(p("userId"));
                if (a == null) return NO_ACCOUNT;
                a.pushToken = p("token");
                return "SUCCESS";
            }
            case "PlaceCall": return placeCall();
            default: return null;
        }
    }

    // ---- accounts ----

    private String userIdByPhone() {
        String phone = phone10(p("phone"));
        if (phone.length() != 10) return "ERR100This is not a valid 10-digit phone number";
        Account a = byPhone(phone);
        return a == null ? "" : a.id + (a.deactivated ? ",0" : ",1");
    }

    private String userIdByEmail() {
        Account a = byEmail(p("email"));
        return a == null ? "No Match" : a.id + ",0,This email address already has an account," + a.phone + ",Log in,login";
    }

    private String createAccount() {
        String email = p("email"), phone = phone10(p("phone"));
        if (email.isEmpty() || f("firstName").isEmpty() || f("lastName").isEmpty() || p("password").isEmpty())
            return "ERRORPlease fill in every field";
        if (phone.length() != 10) return "ERRORThe phone number of this device is not valid";
        if (byEmail(email) != null) return "ERRORThis email address already has an account";
        if (byPhone(phone) != null) return "ERRORThis phone number already has an account";
        Account a = new Account(String.valueOf(nextUserId++));
        a.email = email;
        a.first = f("firstName");
        a.last = f("lastName");
        a.phone = phone;
        a.passwordHash = hash(p("password"));
        accounts.put(a.id, a);
        return "SUCCESS," + a.id;
    }

    private String login() {
        Account a = accounts.get(p("userId"));
        if (a == null) a = byEmail(p("email"));
        if (a == null) return "ERRORIncorrect user name or password:0:1";
        if (a.locked) return "ERRORYour account is locked:" + a.failedLogins + ":5";
        if (!a.email.equalsIgnoreCase(p("email")) || !a.passwordHash.equals(hash(p("password")))) {
            if (++a.failedLogins < MAX_LOGIN_TRIES) return "ERRORIncorrect user name or password:" + a.failedLogins + ":1";
            a.locked = true;
            return "ERRORYour account is locked after too many failed logins:" + a.failedLogins + ":5";
        }
        a.failedLogins = 0;
        return a.first + "," + a.last + "," + a.email + "," + a.phone + "," + referCode(a);
    }

    private String registrationPromo() {
        String id = catalog.text("registration.bonustypeid");
        return id.isEmpty() ? "" : "<promo>" + tag("bonustypeid", id) + tag("amount", catalog.text("registration.amount"))
                + tag("description", catalog.text("registration.description")) + "</promo>";
    }

    private String regCode() {
        Account a = account();
        if (a == null) return NO_ACCOUNT;
        if (p("mode").equals("create")) {
            String phone = phone10(p("phone")).length() == 10 ? phone10(p("phone")) : a.phone;
            a.smsCode = String.format("%06d", random.nextInt(1000000));
            a.smsExpires = LocalDateTime.now().plusMinutes(15);
            a.smsTries = 0;
            smsSent.put(phone, a.smsCode);
            log("SMS to " + phone + ": your verification code is " + a.smsCode);
            return "SUCCESS";
        }
        if (!p("mode").equals("validate")) return UNKNOWN;
        if (a.smsCode == null || a.smsExpires.isBefore(LocalDateTime.now()))
            return "ERRORThis code is no longer valid. Please ask for a new code";
        if (!a.smsCode.equals(p("regCode"))) {
            if (++a.smsTries >= MAX_CODE_TRIES) a.smsCode = null;
            return "ERRORThe code is not correct";
        }
        a.smsCode = null;
        a.phoneVerified = true;
        String bonus = catalog.text("registration.bonustypeid");
        if (!bonus.isEmpty() && bonus.equals(p("bonusId")) && a.bonusesGranted.add(bonus))
            credit(a, amount("registration.amount"), "Bonus", "Sign-up bonus");
        return "SUCCESS";
    }

    private String lostPassword() {
        Account a = account();
        if (a == null) return NO_ACCOUNT;
        boolean lostEmail = p("reasonCode").equals("lostun");
        if (!lostEmail && !p("reasonCode").equals("lostpw")) return UNKNOWN;
        StringBuilder temp = new StringBuilder();
        String chars = "ABCDEFGHJKMNPQRSTUVWXYZabcdefghjkmnpqrstuvwxyz23456789";
        while (temp.length() < 8) temp.append(chars.charAt(random.nextInt(chars.length())));
        a.tempPassword = temp.toString();
        a.tempExpires = LocalDateTime.now().plusHours(24);
        tempPasswordsSent.put(a.id, a.tempPassword);
        log("E-MAIL to " + a.email + ": " + (lostEmail ? "you log in with " + a.email + "; " : "")
                + "temporary password " + a.tempPassword);
        return "SUCCESS," + (lostEmail ? "Your login email and a temporary password were sent to "
                : "A temporary password was sent to ") + a.email + "," + a.email + "," + a.id;
    }

    private String resetPassword() {
        Account a = accounts.get(p("userId"));
        if (a == null) a = accounts.get(p("phone")); // the app sends the user id in this slot too
        if (a == null) return NO_ACCOUNT;
        if (a.tempPassword == null || a.tempExpires.isBefore(LocalDateTime.now()))
            return "ERRORThe temporary password is no longer valid. Please ask for a new one";
        if (!a.tempPassword.equals(p("tempPassword"))) return "ERRORThe temporary password is not correct";
        a.passwordHash = hash(p("newPassword"));
        a.tempPassword = null;
        a.failedLogins = 0;
        a.locked = false;
        return "SUCCESS";
    }

    private String userManager() {
        Account a = account();
        if (a == null) return NO_ACCOUNT;
        switch (p("action")) {
            case "GetUser":
                return a.first + "," + a.last + "," + a.email + "," + a.emailPref + "," + a.smsPref + "," + a.phone + "," + a.marketingPref;
            case "UpdateUser": {
                String email = p("email"), phone = phone10(p("newPhone"));
                Account other = byEmail(email);
                if (other != null && other != a) return "ERRORThis email address belongs to another account";
                if (!phone.isEmpty() && phone.length() != 10) return "ERRORThe phone number is not valid";
                other = byPhone(phone);
                if (other != null && other != a) return "ERRORThis phone number belongs to another account";
                if (!email.isEmpty()) a.email = email;
                if (!f("firstName").isEmpty()) a.first = f("firstName");
                if (!f("lastName").isEmpty()) a.last = f("lastName");
                if (!p("password").isEmpty()) a.passwordHash = hash(p("password"));
                if (!phone.isEmpty()) a.phone = phone;
                return "Your account was updated. Your phone number is " + a.phone;
            }
            case "UpdateContactPrefs":
                a.emailPref = p("emailContactPref").equals("1") ? "1" : "0";
                a.smsPref = p("smsContactPref").equals("1") ? "1" : "0";
                a.marketingPref = p("emailMarketingPref").equals("1") ? "1" : "0";
                return "Your contact preferences were saved";
            default:
                return UNKNOWN;
        }
    }

    private String balance() {
        Account a = account();
        if (a == null) return NO_ACCOUNT;
        refresh(a);
        if (a.plan == null) return "$" + money(a.balance) + ",";
        long days = Math.max(1, (Duration.between(LocalDateTime.now(), a.planEnds).toHours() + 23) / 24);
        return "$" + money(a.balance) + ",<b>" + esc(a.plan.name) + "</b>: " + days + (days == 1 ? " day" : " days") + " left";
    }

    // ---- promotions, products, promo and referral codes ----

    private String promoManager() {
        if (p("action").equals("getpromos")) return catalog.text("promotions");
        if (!p("action").equals("getamounts")) return "";
        StringBuilder x = new StringBuilder("<products>")
                .append(product("", "Select Amount", "Select Amount", "Select Amount", "", "0"));
        for (Catalog.Product pr : catalog.products.values())
            x.append(product(pr.id, pr.name, pr.nameDiscount, money(pr.amount), pr.type, String.valueOf(pr.days)));
        return x.append("</products>").toString();
    }

    private static String product(String id, String name, String nameDiscount, String amount, String type, String days) {
        return "<product>" + tag("productid", id) + tag("name", name) + tag("namediscount", nameDiscount)
                + tag("amount", amount) + tag("type", type) + tag("unlimitedremainingdays", days) + "</product>";
    }

    private String redeem() {
        Account a = account();
        if (a == null) return NO_ACCOUNT;
        String code = p("code").toUpperCase(), action = p("action");
        Catalog.Promo promo = catalog.promos.get(code);
        if (promo == null) return referral(a, code);
        if (promo.validUntil.isBefore(LocalDate.now())) return "ERRORThis code has expired";
        if (a.promoCodesUsed.contains(code)) return "ERRORYou have already used this code";
        if (action.equals("checkunlimited") && !promo.productIds.isEmpty()) {
            StringBuilder x = new StringBuilder("<products>").append(tag("message", promo.message));
            for (String id : promo.productIds)
                x.append("<product>").append(tag("productid", id))
                        .append(tag("productname", catalog.products.get(id).name)).append("</product>");
            return x.append("</products>").toString();
        }
        if (action.equals("addunlimited")) {
            Catalog.Product pr = catalog.products.get(p("planId"));
            if (pr == null || !promo.productIds.contains(pr.id)) return "ERRORPlease choose one of the plans this code offers";
            a.promoCodesUsed.add(code);
            startPlan(a, pr);
            txn(a, "Promo", BigDecimal.ZERO, "Promo code", "", pr.name + " with code " + code + "|Active until " + DAY.format(a.planEnds));
            return "Your " + pr.name + " plan is active until " + DAY.format(a.planEnds) + ". Your balance is $" + money(a.balance);
        }
        if (!action.equals("checkunlimited") && !action.equals("addfunds")) return UNKNOWN;
        if (promo.amount.signum() <= 0) return "ERRORThis code can only activate an unlimited plan";
        a.promoCodesUsed.add(code);
        credit(a, promo.amount, "Promo", "Promo code " + code);
        return "$" + money(promo.amount) + " was added to your balance. Your balance is $" + money(a.balance);
    }

    /** A code that is another subscriber's referral code credits both once. */
    private String referral(Account a, String code) {
        Account referrer = null;
        for (Account b : accounts.values()) if (code.equals(b.referCode)) referrer = b;
        if (code.isEmpty() || referrer == null) return "ERRORThis code is not valid";
        if (referrer == a) return "ERRORYou can not use your own referral code";
        if (a.referredBy != null) return "ERRORYou have already used a referral code";
        a.referredBy = referrer.id;
        credit(referrer, amount("referral.referrerbonus"), "Referral", "Referral bonus|Your friend " + a.first + " used your code");
        credit(a, amount("referral.refereebonus"), "Referral", "Referral code " + code);
        return "$" + money(amount("referral.refereebonus")) + " was added to your balance. Your balance is $" + money(a.balance);
    }

    private String referManager() {
        if (p("action").equals("getmessage"))
            return "<refermessage>" + tag("referrer", catalog.text("referral.referrer")) + tag("referee", catalog.text("referral.referee"))
                    + tag("refereebonus", "$" + money(amount("referral.refereebonus"))) + "</refermessage>";
        Account a = accounts.get(p("userId"));
        return p("action").equals("insert") && a != null ? referCode(a) : "";
    }

    private static String referCode(Account a) {
        if (a.referCode == null) {
            String letters = a.first.toUpperCase().replaceAll("[^A-Z]", "");
            a.referCode = (letters.isEmpty() ? "TX" : letters.substring(0, Math.min(4, letters.length()))) + a.id;
        }
        return a.referCode;
    }

    // ---- rates, calls, history ----

    private String rates() {
        if (p("searchType").equals("number")) {
            Catalog.Rate r = catalog.rate(p("phoneNumber"));
            return r == null ? "Rate not found" : "$" + r.rate.toPlainString() + "," + r.country + "," + r.countryId;
        }
        List<String> lines = catalog.countryLines(p("countryCode"));
        return lines.isEmpty() ? "Rate not found" : String.join(",", lines);
    }

    /**
     * Registers the destination for the caller's phone and records a call of one minute at the
     * destination's rate (free on an active unlimited plan). "true" (dial the access number only)
     * when the account may call; otherwise "false".
     */
    private String placeCall() {
        Account a = byPhone(phone10(p("phone")));
        String to = p("numberToCall").replaceAll("[^0-9]", "");
        Catalog.Rate r = catalog.rate(to);
        if (a == null || r == null) return "false";
        refresh(a);
        BigDecimal cost = a.plan != null ? new BigDecimal("0.00") : r.rate.setScale(2, RoundingMode.UP);
        if (a.balance.compareTo(cost) < 0 || a.plan == null && a.balance.signum() <= 0) return "false";
        precalls.put(a.phone, to);
        a.balance = a.balance.subtract(cost);
        LocalDateTime t = LocalDateTime.now();
        a.calls.add(0, Account.record("type", "outbound", "callfrom", a.phone, "callto", to, "calldatetime", STAMP.format(t),
                "duration", "1", "durationseconds", "60", "rate", r.rate.toPlainString(), "cost", money(cost),
                "date", DAY.format(t), "time", CLOCK.format(t)));
        refresh(a);
        return "true";
    }

    private String callHistory() {
        Account a = account();
        if (a == null) return NO_ACCOUNT;
        if (p("type").equals("GetCallHistory")) return list("calls", "call", a.calls);
        if (!p("type").equals("HideCall")) return UNKNOWN;
        for (Map<String, String> c : a.calls)
            if (c.get("callto").equals(p("callTo")) && c.get("calldatetime").equals(p("callDateTime"))) {
                a.calls.remove(c);
                a.hiddenCalls.add(c);
                return "SUCCESS";
            }
        return "ERRORThis call was not found";
    }

    // ---- cards, recharge, auto reload ----

    private String cardManager() {
        Account a = account();
        if (a == null) return NO_ACCOUNT;
        if (p("action").equals("selectall")) return a.cards.isEmpty() ? "" : list("cards", "card", a.cards);
        Map<String, String> card = a.card(p("cardId"));
        if (card == null) return "ERRORThis card was not found";
        if (p("action").equals("delete")) {
            a.cards.remove(card);
            if (card.get("CCStoreID").equals(a.reloadCardId)) a.reloadProduct = null;
            return "The card was deleted";
        }
        if (!p("action").equals("update")) return UNKNOWN;
        if (!p("expDate").isEmpty()) {
            String[] exp = expiry(p("expDate"));
            if (exp == null) return "ERRORThe expiry date is not valid";
            card.put("CCMonth", exp[0]);
            card.put("CCYearLong", exp[1]);
        }
        String[][] fields = {{"FName", "firstName"}, {"LName", "lastName"}, {"Address", "address"}, {"City", "city"},
                {"State", "state"}, {"Zip", "zip"}};
        for (String[] fl : fields) if (!f(fl[1]).isEmpty()) card.put(fl[0], f(fl[1]));
        return "The card was updated";
    }

    private String reload() {
        Account a = account();
        if (a == null) return NO_ACCOUNT;
        Catalog.Product pr = catalog.products.get(p("productId"));
        if (pr == null) return "ERRORPlease select an amount";
        if (p("cvv").isEmpty()) return "ERRORPlease enter the security code of the card";
        Map<String, String> card;
        boolean stored = !p("storedCardId").isEmpty();
        if (stored) {
            card = a.card(p("storedCardId"));
            if (card == null) return "ERRORThe stored card was not found";
        } else {
            String number = p("cardNumber").replaceAll("[^0-9]", "");
            String[] exp = expiry(p("expiryDate"));
            if (number.length() < 12 || exp == null) return "ERRORPlease check the card number and the expiry date";
            String type = number.startsWith("4") ? "visa" : number.matches("3[47].*") ? "amex" : number.startsWith("6") ? "discover" : "mc";
            card = Account.record("CCStoreID", String.valueOf(nextCardId++), "CCRight", number.substring(number.length() - 4),
                    "CCMonth", exp[0], "CCYearLong", exp[1], "FName", f("firstName"), "LName", f("lastName"),
                    "Address", f("address"), "City", f("city"), "State", f("state"), "Zip", f("zip"),
                    "EmailAddress", a.email, "IsAutoReload", "0", "CCType", type);
        }
        if (!charge(card, pr.amount)) return "ERRORThe card was declined. Please check the card details or use another card";
        Catalog.Product reloadPr = catalog.products.get(p("autoReloadProductId"));
        boolean autoReload = reloadPr != null && (reloadPr.unlimited() || p("lowBalanceId").matches("[1-5]"));
        if (!stored && (p("storeCard").equals("true") || autoReload)) a.cards.add(card);
        String done = apply(a, pr, card, pr.unlimited() ? "Unlimited plan" : "Recharge");
        if (autoReload) setAutoReload(a, reloadPr, p("lowBalanceId"), card);
        return "OK " + done;
    }

    private String autoReloadManager() {
        Account a = account();
        boolean details = p("action").equals("getdetails");
        if (a == null) return details ? "" : NO_ACCOUNT;
        Catalog.Product r = a.reloadProduct;
        if (details) return r == null ? "" : a.reloadId + ",$" + money(r.amount) + "," + a.reloadLowBalanceId + "," + r.id + "," + r.name + "," + r.type;
        if (p("action").equals("disableautoreload")) {
            if (r == null) return "ERRORAuto reload is not set up";
            a.reloadProduct = null;
            for (Map<String, String> c : a.cards) c.put("IsAutoReload", "0");
            return "Auto reload is off";
        }
        if (!p("action").equals("updateautoreload")) return UNKNOWN;
        r = catalog.products.get(p("productId"));
        if (r == null) return "ERRORPlease select a reload amount";
        if (!r.unlimited() && !p("lowBalanceId").matches("[1-5]")) return "ERRORPlease select a low balance amount";
        Map<String, String> card = a.card(String.valueOf(a.reloadCardId));
        if (card == null && !a.cards.isEmpty()) card = a.cards.get(0);
        if (card == null) return "ERRORPlease save a card first: recharge once and choose to store the card";
        setAutoReload(a, r, p("lowBalanceId"), card);
        return r.unlimited() ? "Auto reload is on: your " + r.name + " plan renews when it ends"
                : "Auto reload is on: $" + money(r.amount) + " when your balance is $" + a.reloadLowBalanceId + ".00 or less";
    }

    private void setAutoReload(Account a, Catalog.Product r, String lowBalanceId, Map<String, String> card) {
        if (a.reloadId == null) a.reloadId = String.valueOf(nextReloadId++);
        a.reloadProduct = r;
        a.reloadLowBalanceId = r.unlimited() ? "0" : lowBalanceId;
        a.reloadCardId = card.get("CCStoreID");
        for (Map<String, String> c : a.cards) c.put("IsAutoReload", c == card ? "1" : "0");
    }

    /** Ends an expired plan, then runs the auto reload if it is due (low balance, or the plan just ended). */
    private void refresh(Account a) {
        boolean ended = a.plan != null && !a.planEnds.isAfter(LocalDateTime.now());
        if (ended) a.plan = null;
        Catalog.Product r = a.reloadProduct;
        Map<String, String> card = a.card(String.valueOf(a.reloadCardId));
        if (r == null || card == null) return;
        boolean due = r.unlimited() ? ended : a.balance.compareTo(new BigDecimal(a.reloadLowBalanceId)) <= 0;
        if (due && charge(card, r.amount)) apply(a, r, card, "Auto reload");
    }

    /** The card gateway's stand-in: declines unless a test approved charges. */
    private boolean charge(Map<String, String> card, BigDecimal amount) {
        log("CARD charge of $" + money(amount) + " to card ending " + card.get("CCRight") + ": "
                + (cardChargesApproved ? "approved" : "declined"));
        return cardChargesApproved;
    }

    /** Credits a paid product (balance or plan), records it, and returns the message for the user. */
    private String apply(Account a, Catalog.Product pr, Map<String, String> card, String type) {
        String method = card.get("CCType").equals("mc") ? "MasterCard" : card.get("CCType").equals("amex") ? "Amex"
                : card.get("CCType").substring(0, 1).toUpperCase() + card.get("CCType").substring(1);
        if (pr.unlimited()) startPlan(a, pr);
        else a.balance = a.balance.add(pr.amount);
        String what = pr.unlimited() ? pr.name + " until " + DAY.format(a.planEnds) : "Recharge $" + money(pr.amount);
        txn(a, type, pr.amount, method, card.get("CCRight"), what + "|Card ending " + card.get("CCRight"));
        return (pr.unlimited() ? "Your " + pr.name + " plan is active until " + DAY.format(a.planEnds)
                : "Your account was recharged with $" + money(pr.amount)) + ". Your balance is $" + money(a.balance);
    }

    private static void startPlan(Account a, Catalog.Product pr) {
        LocalDateTime now = LocalDateTime.now();
        boolean extend = a.plan == pr && a.planEnds.isAfter(now);
        a.planEnds = (extend ? a.planEnds : now).plusDays(pr.days);
        a.plan = pr;
    }

    private void credit(Account a, BigDecimal amount, String type, String details) {
        a.balance = a.balance.add(amount);
        txn(a, type, amount, type, "", details);
    }

    private void txn(Account a, String type, BigDecimal amount, String method, String cardRight, String details) {
        LocalDateTime t = LocalDateTime.now();
        a.billing.add(0, Account.record("date", DAY.format(t), "time", CLOCK.format(t), "type", type,
                "invoicenumber", String.valueOf(nextInvoice++), "amount", money(amount), "method", method,
                "cardright", cardRight, "refunded", "No", "comments", "", "details", details));
    }

    // ---- feedback ----

    private String feedback() {
        Account a = accounts.get(p("userId"));
        if (a == null) return "";
        for (String[] q : catalog.questions)
            if (!a.feedbackDone.contains(q[0]))
                return q[1].replace(",", "~") + "," + q[2].replace(",", "~") + "," + q[3].replace(",", "~") + "," + q[4] + "," + q[0];
        return "";
    }

    // ---- helpers ----

    /** Form value, trimmed, "" when absent. */
    private String p(String name) {
        String v = in.get(name);
        return v == null ? "" : v.trim();
    }

    /** Form value for a text that comes back inside comma-separated replies: commas dropped. */
    private String f(String name) {
        return p(name).replace(",", "");
    }

    /** The account named by the request's userId, else the one with its phone. */
    private Account account() {
        Account a = accounts.get(p("userId"));
        return a != null ? a : byPhone(phone10(p("phone")));
    }

    private Account byPhone(String phone10) {
        for (Account a : accounts.values()) if (a.phone.equals(phone10)) return a;
        return null;
    }

    private Account byEmail(String email) {
        for (Account a : accounts.values()) if (!email.isEmpty() && a.email.equalsIgnoreCase(email)) return a;
        return null;
    }

    /** Digits only, the last 10 of them. */
    private static String phone10(String phone) {
        String d = phone == null ? "" : phone.replaceAll("[^0-9]", "");
        return d.length() > 10 ? d.substring(d.length() - 10) : d;
    }

    /** "<month><yyyy>" -> {month without padding, year}, or null. */
    private static String[] expiry(String exp) {
        if (!exp.matches("\\d{1,2}\\d{4}")) return null;
        int month = Integer.parseInt(exp.substring(0, exp.length() - 4));
        return month < 1 || month > 12 ? null : new String[]{String.valueOf(month), exp.substring(exp.length() - 4)};
    }

    private BigDecimal amount(String key) {
        return new BigDecimal(catalog.text(key));
    }

    private static String money(BigDecimal b) {
        return b.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String now() {
        return STAMP.format(LocalDateTime.now());
    }

    private static String list(String root, String item, List<Map<String, String>> records) {
        StringBuilder x = new StringBuilder("<" + root + ">");
        for (Map<String, String> r : records) {
            x.append('<').append(item).append('>');
            for (Map.Entry<String, String> e : r.entrySet()) x.append(tag(e.getKey(), e.getValue()));
            x.append("</").append(item).append('>');
        }
        return x.append("</").append(root).append('>').toString();
    }

    private static String tag(String name, String value) {
        return "<" + name + ">" + esc(value) + "</" + name + ">";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String hash(String password) {
        try {
            return new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(password.getBytes(UTF_8))).toString(16);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void log(String line) {
        System.out.println("[carrier backend] " + line);
    }
}
