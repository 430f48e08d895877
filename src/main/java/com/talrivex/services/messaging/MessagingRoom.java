/*
 * Plain holder for one conversation-list row. Each setter stores its value as given, null
 * included, and each getter returns it unchanged, with no checks or conversions between fields.
 */
package com.talrivex.services.messaging;

import android.graphics.Bitmap;

/**
 * One row of the conversation list: the newest message of a thread (MessagingDBHelper.threadsfromdb).
 */
public class MessagingRoom {

    /**
     * No field is final and no constructor fills them, so a fresh row reads null for every String
     * and object and 0 for the count.
     */
    private String threadid;
    private String messageid;
    private String message;
    private String phonenumbers;
    private String datecreated;
    /**
     * The read flag is kept as the text that was set, and nothing here turns it into a boolean.
     */
    private String isread;
    private String typeid;
    private String phonenumber;
    private String altphonenumber;
    /**
     * An int, so it reads 0 until setnewcount is called, while the String fields read null.
     */
    private int newcount;
    /**
     * Held by reference, so getcontactimage returns the same Bitmap that was set and any change to
     * it is seen by every holder.
     */
    private Bitmap contactimage;
    private String contactname;

    public String getthreadid() {
        return threadid;
    }

    public void setthreadid(String threadid) {
        this.threadid = threadid;
    }

    public String getmessageid() {
        return messageid;
    }

    public void setmessageid(String messageid) {
        this.messageid = messageid;
    }

    public String getmessage() {
        return message;
    }

    public void setmessage(String message) {
        this.message = message;
    }

    public String getphonenumbers() {
        return phonenumbers;
    }

    public void setphonenumbers(String phonenumbers) {
        this.phonenumbers = phonenumbers;
    }

    public String getdatecreated() {
        return datecreated;
    }

    public void setdatecreated(String datecreated) {
        this.datecreated = datecreated;
    }

    public String getisread() {
        return isread;
    }

    public void setisread(String isread) {
        this.isread = isread;
    }

    public String gettypeid() {
        return typeid;
    }

    public void settypeid(String typeid) {
        this.typeid = typeid;
    }

    public String getphonenumber() {
        return phonenumber;
    }

    public void setphonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public String getaltphonenumber() {
        return altphonenumber;
    }

    public void setaltphonenumber(String altphonenumber) {
        this.altphonenumber = altphonenumber;
    }

    public int getnewcount() {
        return newcount;
    }

    public void setnewcount(int newcount) {
        this.newcount = newcount;
    }

    public Bitmap getcontactimage() {
        return contactimage;
    }

    public void setcontactimage(Bitmap contactimage) {
        this.contactimage = contactimage;
    }

    public String getcontactname() {
        return contactname;
    }

    public void setcontactname(String contactname) {
        this.contactname = contactname;
    }
}
