// Stands in for the carrier backend's account records (the real backend can't be had here): one
// subscriber's data, kept in memory only.
package backend;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Account {
    final String id;
    String email, first, last, phone, passwordHash;
    int failedLogins;
    boolean locked, phoneVerified, deactivated;
    String smsCode, tempPassword;
    LocalDateTime smsExpires, tempExpires;
    int smsTries;
    String emailPref = "1", smsPref = "1", marketingPref = "0";
    String referCode, referredBy, pushToken;
    BigDecimal balance = new BigDecimal("0.00");
    Catalog.Product plan;
    LocalDateTime planEnds;
    /** Auto reload: product, low-balance id ("1"-"5", "0" for unlimited) and card; null product = off. */
    Catalog.Product reloadProduct;
    String reloadLowBalanceId, reloadCardId, reloadId;
    final Set<String> bonusesGranted = new HashSet<>(), promoCodesUsed = new HashSet<>(), feedbackDone = new HashSet<>();
    /** Records kept as tag -> value, in the order the app's XML parsers read them. */
    final List<Map<String, String>> calls = new ArrayList<>(), hiddenCalls = new ArrayList<>(),
            billing = new ArrayList<>(), cards = new ArrayList<>();

    Account(String id) {
        this.id = id;
    }

    Map<String, String> card(String cardId) {
        for (Map<String, String> c : cards) if (c.get("CCStoreID").equals(cardId)) return c;
        return null;
    }

    static Map<String, String> record(String... tagValues) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < tagValues.length; i += 2) m.put(tagValues[i], tagValues[i + 1]);
        return m;
    }
}
