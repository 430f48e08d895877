// Stands in for the carrier backend's reference data (the real backend can't be had here): rates,
// products, promo codes, feedback questions and program texts, read once from the data files on
// the class path into memory.
package backend;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

class Catalog {
    static class Rate {
        String prefix, countryId, country, label;
        BigDecimal rate;
    }

    static class Product {
        String id, name, nameDiscount, type;
        BigDecimal amount;
        int days;

        boolean unlimited() {
            return type.equalsIgnoreCase("unlimited");
        }
    }

    static class Promo {
        String code, message;
        BigDecimal amount;
        List<String> productIds;
        LocalDate validUntil;
    }

    final List<Rate> rates = new ArrayList<>();
    final Map<String, Product> products = new LinkedHashMap<>();
    final Map<String, Promo> promos = new LinkedHashMap<>();
    final List<String[]> questions = new ArrayList<>();
    final Properties program = new Properties();

    Catalog() {
        for (String[] f : rows("/rates.csv", ",", 5)) {
            Rate r = new Rate();
            r.prefix = f[0];
            r.countryId = f[1];
            r.country = f[2];
            r.label = f[3];
            r.rate = new BigDecimal(f[4]);
            rates.add(r);
        }
        for (String[] f : rows("/products.csv", ",", 6)) {
            Product p = new Product();
            p.id = f[0];
            p.name = f[1];
            p.nameDiscount = f[2];
            p.amount = new BigDecimal(f[3]);
            p.type = f[4];
            p.days = Integer.parseInt(f[5]);
            products.put(p.id, p);
        }
        for (String[] f : rows("/promocodes.csv", ",", 5)) {
            Promo p = new Promo();
            p.code = f[0].toUpperCase();
            p.amount = new BigDecimal(f[1]);
            p.productIds = f[2].isEmpty() ? new ArrayList<String>() : Arrays.asList(f[2].split(" "));
            p.validUntil = LocalDate.parse(f[3]);
            p.message = f[4];
            promos.put(p.code, p);
        }
        questions.addAll(rows("/feedback.txt", "\\|", 5));
        try (InputStream in = open("/program.properties")) {
            program.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("program.properties", e);
        }
    }

    String text(String key) {
        return program.getProperty(key, "").trim();
    }

    /** Rate row for a dialled number: longest prefix wins. 011/00 are dropped; else 10 digits mean a US number. */
    Rate rate(String number) {
        String d = number.replaceAll("[^0-9]", "");
        if (d.startsWith("011")) d = d.substring(3);
        else if (d.startsWith("00")) d = d.substring(2);
        else if (d.length() == 10) d = "1" + d;
        Rate best = null;
        for (Rate r : rates)
            if (d.startsWith(r.prefix) && d.length() > r.prefix.length()
                    && (best == null || r.prefix.length() > best.prefix.length())) best = r;
        return best;
    }

    /** Distinct display lines ("Mobile $0.035/min") for a country id, at most three. */
    List<String> countryLines(String countryId) {
        Set<String> lines = new LinkedHashSet<>();
        for (Rate r : rates)
            if (r.countryId.equals(countryId)) lines.add(r.label + " $" + r.rate.toPlainString() + "/min");
        List<String> list = new ArrayList<>(lines);
        return list.size() > 3 ? list.subList(0, 3) : list;
    }

    private static InputStream open(String name) {
        InputStream in = Catalog.class.getResourceAsStream(name);
        if (in == null) throw new IllegalStateException("data file not on the class path: " + name);
        return in;
    }

    /** Non-blank, non-# lines split into exactly n fields (the last one keeps any separators). */
    private static List<String[]> rows(String name, String sep, int n) {
        List<String[]> rows = new ArrayList<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(open(name), StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                if (line.trim().isEmpty() || line.startsWith("#")) continue;
                String[] f = line.split(sep, n);
                if (f.length != n) throw new IllegalStateException(name + ": bad line " + line);
                for (int i = 0; i < n; i++) f[i] = f[i].trim();
                rows.add(f);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(name, e);
        }
        return rows;
    }
}
