/*
 * Holds one call-history entry exactly as text read from the server's XML. CallHistory's parser
 * fills it through the setters, CallHistoryDataAdapter reads it for display, and DeleteCall reads
 * its fields to name the call to hide.
 */
package com.talrivex.services;

public class CallHistoryData {

	/**
	 * Every value is kept as a raw string with no number or date parsing. A field stays null if
	 * its tag never appears inside the <call> element.
	 */
	private String type;
	private String callfrom;
	private String callto;
	private String datetime;
	private String cost;
	private String rate;
	private String duration;
	/**
	 * Sent to the server when hiding a call, while duration is the value the row displays in
	 * minutes.
	 */
	private String durationseconds;
	private String date;
	private String time;

 

	public String getcallfrom() {
		return callfrom;
	}

	public String getcallto() {
		return callto;
	}

	public String getcost() {
		return cost;
	}

	public String getdate() {
		return date;
	}

	public String getdatetime() {
		return datetime;
	}

	public String getduration() {
		return duration;
	}

	public String getdurationseconds() {
		return durationseconds;
	}

	public String getrate() {
		return rate;
	}

	public String gettime() {
		return time;
	}

	public String gettype() {
		return type;
	}

	public void setcallfrom(String callfrom) {
		this.callfrom = callfrom;
	}

	public void setcallto(String callto) {
		this.callto = callto;
	}

	public void setcost(String cost) {
		this.cost = cost;
	}

	public void setdate(String date) {
		this.date = date;
	}

	public void setdatetime(String datetime) {
		this.datetime = datetime;
	}

	public void setduration(String duration) {
		this.duration = duration;
	}

	public void setdurationseconds(String durationseconds) {
		this.durationseconds = durationseconds;
	}

	public void setrate(String rate) {
		this.rate = rate;
	}

	public void settime(String time) {
		this.time = time;
	}

	public void settype(String type) {
		this.type = type;
	}

	/**
	 * Prints every field under the label "HistoryData", and a field that was never set appears as
	 * "null".
	 */
	@Override
	public String toString() {
		return "HistoryData [type=" + type + ", callfrom=" + callfrom
				+ ", callto=" + callto + ", datetime=" + datetime + ", cost="
				+ cost + ", rate=" + rate + ", duration=" + duration
				+ ", durationseconds=" + durationseconds + ", date=" + date
				+ ", time=" + time + "]";
	}

}
