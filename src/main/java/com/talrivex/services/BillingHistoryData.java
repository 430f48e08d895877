/*
 * Holds one billing transaction as plain strings. showHistory fills each field from the text of
 * the matching XML element, and BillingHistoryDataAdapter reads them to build a row. A field stays
 * null when the response has no element for it.
 */
package com.talrivex.services;

public class BillingHistoryData {

	/**
	 * Values are kept exactly as the response text, so amount is not a number; the adapter only
	 * puts "$" in front of it.
	 */
	private String date;
	private String time;
	private String type;
	private String invoicenumber;
	private String amount;
	private String method;
	private String cardright;
	private String refunded;
	private String comments;
	private String details;
	
	@Override
	public String toString() {
		// Puts every field into one line of text.
		return "HistoryData [date=" + date + ", time=" + time + "type=" + type + ", invoicenumber=" + invoicenumber + ", amount=" + amount +", method=" + method 
			+ ", cardright=" + cardright + ", refunded=" + refunded + ", comments=" + comments +", details=" + details +  "]";
	}
	
	public String getcomments() {
		return comments;
	}
	
	public String getcardright() {
		return cardright;
	}

	public String getdate() {
		return date;
	}
	
	public String gettime() {
		return time;
	}

	public String getamount() {
		return amount;
	}

	public String gettype() {
		return type;
	}

	public String getinvoicenumber() {
		return invoicenumber;
	}
	
	public String getdetails() {
		return details;
	}
	public String getmethod() {
		return method;
	}
	
	public String getrefunded() {
		return refunded;
	}

	/**
	 * Each setter stores the value as given, including "" for an element with no text.
	 */
	public void setcomments(String newcomments) {
		comments = newcomments;
	}
	
	public void setcardright(String newcardright) {
		cardright = newcardright;
	}

	public void setdate(String newdate) {
		date = newdate;
	}
	public void settime(String newtime) {
		time = newtime;
	}

	public void setamount(String newamount) {
		amount = newamount;
	}

	public void settype(String newtype) {
		type = newtype;
	}

	public void setinvoicenumber(String newinvoicenumber) {
		invoicenumber = newinvoicenumber;
	}

	public void setdetails(String newdetails) {
		this.details = newdetails;
	}
	
	public void setmethod(String text) {
		this.method = text;
	}

	public void setrefunded(String text) {
		this.refunded = text;
	}


}
