/*
 * Mutable key/value string pair, created empty or with both values, and changed through its
 * setters.
 */
package com.talrivex.services;

public class CountrySpinnerEntry {
    String key, value;
    public CountrySpinnerEntry() {}
    public CountrySpinnerEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }
    public String getValue() {
        return value;
    }
    public void setKey(String key) {
        this.key = key;
    }
    public void setValue(String value) {
        this.value = value;
    }

}
