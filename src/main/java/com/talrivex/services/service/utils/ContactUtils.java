package com.talrivex.services.service.utils;

/**
 * Helpers for the numbers the user types or picks.
 */
public class ContactUtils {

    /**
     * Returns the digits the access number dials after ",,". The access number is in the US, so a
     * leading "+1" or "001" (the North American plan) becomes "1", and any other leading "+" or
     * "00" becomes the international prefix "011"; every other character that is not a digit is
     * dropped.
     */
    public static String formatPhoneNumber(String phoneNumber) {
        String number = phoneNumber.trim();
        String digits = number.replaceAll("[^0-9]", "");
        if (number.startsWith("+")) {
            return digits.startsWith("1") ? digits : "011" + digits;
        }
        if (digits.startsWith("001")) {
            return digits.substring(2);
        }
        if (digits.startsWith("00")) {
            return "011" + digits.substring(2);
        }
        return digits;
    }
}
