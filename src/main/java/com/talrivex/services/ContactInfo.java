/*
 * Holds one contact's id, display name, photo and phone numbers with their type labels, and builds
 * that data from the Android contacts provider. loadContact resolves a lookup URI and reads the
 * contact row only if the contact has phone numbers. It then decodes the photo through
 * loadContactPhoto and walks the phone data rows, filling the number and type lists in step.
 * lookupContactByPhoneNumber fills only the id and the name, from the phone-lookup filter. Both
 * methods return a new object even when nothing matches, leaving the id at 0, the name null and
 * the lists empty.
 */
package com.talrivex.services;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

public class ContactInfo {

	long contactId;
	String displayName;
	Bitmap photo;
	/**
	 * phoneNumbers and phoneTypes get one entry each per phone row, so index i of one belongs with
	 * index i of the other; labels is never filled by this class.
	 */
	List<String> phoneNumbers = new LinkedList<String>();
	List<String> phoneTypes = new LinkedList<String>();
	List<String> labels = new LinkedList<String>();


	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public Bitmap getPhoto() {
		return photo;
	}

	public void setPhoto(Bitmap photo) {
		this.photo = photo;
	}

	public List<String> getPhoneNumbers() {
		return phoneNumbers;
	}

	public void setPhoneNumbers(List<String> phoneNumbers) {
		this.phoneNumbers = phoneNumbers;
	}


	public void addPhoneNumber(String phoneNumber) {
		this.phoneNumbers.add(phoneNumber);
	}


	public List<String> getTypes() {
		return phoneTypes;
	}

	public void setTypes(List<String> types) {
		this.phoneTypes = types;
	}

	/**
	 * The loop is bounded by phoneTypes, so phoneNumbers must be at least as long. Example: number
	 * "5550100" with type "Mobile" gives "5550100 (Mobile)".
	 */
	public List<String> getPhoneNumbersWithType() {
		List<String> phoneNumbersWithType = new LinkedList<String>();
		for (int i = 0; i < phoneTypes.size(); i++) {
			phoneNumbersWithType.add(phoneNumbers.get(i) + " (" + phoneTypes.get(i) + ")");
		}
		return phoneNumbersWithType;
	}

	public List<String> getLabels() {
		return labels;
	}

	public void setLabels(List<String> labels) {
		this.labels = labels;
	}

	public long getId() {
		return contactId;
	}

	public void setId(long id) {
		this.contactId = id;
	}

	public static ContactInfo loadContact(Resources res, ContentResolver contentResolver, Uri uri) {
		ContactInfo contactInfo = new ContactInfo();
		Uri contactUri = ContactsContract.Contacts.lookupContact(contentResolver, uri);
		// The selection keeps only rows whose HAS_PHONE_NUMBER is '1'. A contact without phones
		// therefore yields an empty cursor, and the returned object stays blank.
		Cursor cursor = contentResolver.query(contactUri, new String[] {
				ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
				ContactsContract.Contacts.HAS_PHONE_NUMBER
		}, ContactsContract.Contacts.HAS_PHONE_NUMBER + "='1'", null, null);
		try {
			if (cursor.moveToFirst()) {
				// Logs every column of the first row at info level before the values are copied.
				for (String colname : cursor.getColumnNames()) {
					String colvalue = cursor.getString(cursor.getColumnIndex(colname));
					Log.i(ContactInfo.class.getName(), "Col[" + colname + "] = " + colvalue);
				}
				contactInfo.setId(Long.parseLong(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID))));
				contactInfo
						.setDisplayName(cursor.getString(cursor
								.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
				// Column 0 is _ID by the projection order, so this matches the id set just above.
				long id = cursor.getLong(0);
				contactInfo.setPhoto(loadContactPhoto(contentResolver, id));
				String hasPhones = cursor.getString(cursor
						.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
				Log.i(ContactInfo.class.getName(), "ContactInfo[" + contactInfo.getId()
						+ "] hasPhone = " + hasPhones);
				// The query already required '1', so this branch normally runs; the else branch
				// only logs.
				if (hasPhones.equals("1")) {
					// A null projection returns all phone columns. The rows are filtered by the
					// contact's id.
					Cursor phones = contentResolver.query(
							ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = "
									+ contactInfo.getId(), null, null);
					try {
						if (phones.moveToFirst()) {
							while (phones.isAfterLast() == false) {
								String theNumber = phones
										.getString(phones
												.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
								Log.d(ContactInfo.class.getName(), "ContactInfo[" + contactInfo.getId()
										+ "] has phone=" + theNumber);
								contactInfo.phoneNumbers.add(theNumber);

								int typeCode = phones.getInt(phones
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
								String labelName = phones
										.getString(phones
												.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
								// getTypeLabel turns the numeric type into a localized name, and
								// it uses the stored LABEL when the type is custom.
								CharSequence typeLabel = ContactsContract.CommonDataKinds.Phone
										.getTypeLabel(res, typeCode, labelName);
								contactInfo.phoneTypes.add(typeLabel.toString());
								phones.moveToNext();
							}
						}
					} finally {
						// Closing in finally releases the phone cursor even when reading a row
						// throws.
						phones.close();
					}
				} else {
					Log.d(ContactInfo.class.getName(), "ContactInfo[" + contactInfo.getId()
							+ "] has no phones");
				}
			}
		} finally {
			// Releases the contact cursor on every path, including exceptions while reading.
			cursor.close();
		}
		if (contactInfo != null) {
			// Logging is wrapped in catch Throwable so a failure while building log text cannot
			// stop the contact from being returned.
			try {
				Log.i(ContactInfo.class.getName(), "ContactInfo[" + contactInfo.getId()
						+ "] Name=" + contactInfo.getDisplayName());
				if (contactInfo.getPhoto() != null) {
					Log.i(ContactInfo.class.getName(), "Photo="
							+ contactInfo.getPhoto().getHeight() + "x"
							+ contactInfo.getPhoto().getWidth());
				}
				StringBuilder sb = new StringBuilder();
				for (String number : contactInfo.getPhoneNumbers()) {
					sb.append("Phone: " + number + " ");
				}

				Log.i(ContactInfo.class.getName(), "Name=" + contactInfo.getDisplayName() + " "
						+ sb.toString());
			} catch (Throwable tr) {
				Log.e(ContactInfo.class.getName(), "ERROR: " + tr.getMessage(), tr);
			}
		}
		return contactInfo;
	}

	/**
	 * Returns null when the contact has no photo stream. Otherwise the stream is decoded and then
	 * closed, and a close failure is ignored.
	 */
	private static Bitmap loadContactPhoto(ContentResolver cr, long id) {
		Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
		InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri);
		if (input == null) {
			return null;
		}
		Bitmap photo = BitmapFactory.decodeStream(input);
		try {
			input.close();
		} catch (IOException e) {
		}
		return photo;
	}

	public static ContactInfo lookupContactByPhoneNumber(ContentResolver contentResolver,
			String phoneNumber) {
		// Uri.encode escapes the number so that it forms a single path segment of the filter URI.
		Uri phoneLookupUri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
		ContactInfo contactInfo = new ContactInfo();
		Cursor cursor = contentResolver.query(phoneLookupUri, new String[] {
				ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
				ContactsContract.PhoneLookup.NUMBER
		}, ContactsContract.PhoneLookup.NUMBER + "=?", new String[] { phoneNumber }, null);
		try {
			if (cursor.moveToFirst()) {
				// The id and the name are set inside the column loop, so the same values from the
				// first row are written once per column; later rows are not read.
				for (String colname : cursor.getColumnNames()) {
					String colvalue = cursor.getString(cursor.getColumnIndex(colname));
					Log.i(ContactInfo.class.getName(), "Col[" + colname + "] = " + colvalue);

					contactInfo.setId(Long.parseLong(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID))));
					contactInfo
							.setDisplayName(cursor.getString(cursor
									.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
				}
			}
		} catch (Throwable t) {
			// Any failure is logged and the object is returned with whatever fields were set
			// before the error.
			Log.e(ContactInfo.class.getName(), "Error looking up contact by phone number");
		} finally {
			cursor.close();
		}
		return contactInfo;
	}

}
