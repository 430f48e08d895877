package com.talrivex.services;

import android.util.Log;

/**
 * Wrapper object for the summary of a given Android call log entry
 */
public class CallLogEntry {
	/**
	 * CallLogEntry is a summary of one Android call log entry. Only the four-argument constructor
	 * fills every field.
	 */
	static final String TAG = CallLogEntry.class.getName();

	String callFrom;
	String callTo;
	String callDate;
	String duration;

	public CallLogEntry() {

	}

	/**
	 * Called with an unexpected number of fields: the values are logged as an error, the third
	 * is dropped, and callDate and duration stay null.
	 */
	public CallLogEntry(String callFrom, String callTo, String extra) {
		Log.e(TAG, "Unknown set of fields in call log: " + callFrom + " : " + callTo
				+ " : " + extra);
		this.callFrom = callFrom;
		this.callTo = callTo;
	}

	public CallLogEntry(String callFrom, String callTo) {
		Log.e(TAG, "Unknown set of fields in call log: " + callFrom + " : " + callTo);
		this.callFrom = callFrom;
		this.callTo = callTo;
	}

	/**
	 * Only callFrom is kept; the other three fields stay null.
	 */
	public CallLogEntry(String callFrom) {
		Log.e(TAG, "Unknown set of fields in call log: " + callFrom);
		this.callFrom = callFrom;
	}

	public CallLogEntry(String callFrom, String callTo, String callDate, String duration) {
		this.callFrom = callFrom;
		this.callTo = callTo;
		this.callDate = callDate;
		this.duration = duration;
	}

	public String getCallDate() {
		return callDate;
	}

	public String getCallFrom() {
		return callFrom;
	}

	public String getCallTo() {
		return callTo;
	}

	public String getDuration() {
		return duration;
	}

	public void setCallDate(String callDate) {
		this.callDate = callDate;
	}

	public void setCallFrom(String callFrom) {
		this.callFrom = callFrom;
	}

	public void setCallTo(String callTo) {
		this.callTo = callTo;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	@Override
	public String toString() {
		return "From: " + callFrom + " To: " + callTo + " Date: " + callDate
				+ " Duration=" + duration;
	}
}
