/*
 * Mutable record of one saved payment card, with every value kept as a string: id, number, expiry
 * month and year, holder names, billing address, email, an auto-reload setting and a type code.
 * Fields start null and are set only through setters, with no validation or conversion.
 * CreditCardAdapter reads the number, month, year and type to draw its rows, and toString lists
 * every field on one line.
 */
package com.talrivex.services;

public class CreditCardData {
    private String ccid;
    /**
     * CreditCardAdapter shows this value as it is, or with a masking prefix when it is purely
     * numeric.
     */
    private String ccnum;
    private String ccyear;
    /**
     * CreditCardAdapter calls isEmpty on this value, so it must be non-null for a row to draw; an
     * empty month hides the expiry.
     */
    private String ccmonth;
    private String ccfname;
    private String cclname;
    private String ccaddress;
    private String cccity;
    private String ccstate;
    private String cczip;
    private String ccemail;
    /**
     * Stored as raw text; this class does not parse it into a flag.
     */
    private String ccautoreload;
    /**
     * Matched case-insensitively by CreditCardAdapter against "visa", "mc", "amex" and "discover";
     * it must be non-null there.
     */
    private String cctype;

    public String getCcaddress() {
        return ccaddress;
    }

    public String getCcautoreload() {
        return ccautoreload;
    }

    public String getCccity() {
        return cccity;
    }

    public String getCcemail() {
        return ccemail;
    }

    public String getCcfname() {
        return ccfname;
    }

    public String getCcid() {
        return ccid;
    }

    public String getCclname() {
        return cclname;
    }

    public String getCcmonth() {
        return ccmonth;
    }

    public String getCcnum() {
        return ccnum;
    }

    public String getCcstate() {
        return ccstate;
    }

    public String getCctype() {
        return cctype;
    }

    public String getCcyear() {
        return ccyear;
    }

    public String getCczip() {
        return cczip;
    }

    public void setCcaddress(String ccaddress) {
        this.ccaddress = ccaddress;
    }

    public void setCcautoreload(String ccautoreload) {
        this.ccautoreload = ccautoreload;
    }

    public void setCccity(String cccity) {
        this.cccity = cccity;
    }

    public void setCcemail(String ccemail) {
        this.ccemail = ccemail;
    }

    public void setCcfname(String ccfname) {
        this.ccfname = ccfname;
    }

    public void setCcid(String ccid) {
        this.ccid = ccid;
    }

    public void setCclname(String cclname) {
        this.cclname = cclname;
    }

    public void setCcmonth(String ccmonth) {
        this.ccmonth = ccmonth;
    }

    public void setCcnum(String ccnum) {
        this.ccnum = ccnum;
    }

    public void setCcstate(String ccstate) {
        this.ccstate = ccstate;
    }

    public void setCctype(String cctype) {
        this.cctype = cctype;
    }

    public void setCcyear(String ccyear) {
        this.ccyear = ccyear;
    }

    public void setCczip(String cczip) {
        this.cczip = cczip;
    }

    /**
     * Every field, including the full number and the contact details, appears in the output text.
     */
    @Override
    public String toString() {
        return "CCData [ccid=" + ccid + ", ccnum=" + ccnum + ", ccyear="
                + ccyear + ", ccmonth=" + ccmonth + ", ccfname=" + ccfname
                + ", cclname=" + cclname + ", ccaddress=" + ccaddress
                + ", cccity=" + cccity + ", ccstate=" + ccstate + ", cczip="
                + cczip + ", ccemail=" + ccemail + ", ccautoreload="
                + ccautoreload + ", cctype=" + cctype + "]";
    }


}
