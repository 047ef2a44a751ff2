/*
 * Copies the device's contacts into the local "contactstb" table on a background thread, replacing
 * what was there. doInBackground empties the table and walks the contacts sorted by display name.
 * For each contact it reads the last usable email and the last postal address, then builds one
 * CallerContactData per distinct phone number. These records are written to DBProvider in batches.
 * onPostExecute reports the outcome through the two static flags and closes the database if a
 * batch opened it.
 */
package quadavel.quick.dialer.speed.task;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.telephony.PhoneNumberUtils;

import quadavel.quick.dialer.speed.database.DBProvider;
import quadavel.quick.dialer.speed.models.CallerContactData;

import java.util.ArrayList;
import java.util.List;

/**
 * The String params are never read. The result is false on re-entry, on an empty contacts provider
 * or on any exception; otherwise it is true.
 */
public class ContactAsync extends AsyncTask<String, Integer, Boolean> {
	
	private Context context;
	private ArrayList<CallerContactData> mCallerContacts;
	private DBProvider mDbContactInsert;

	/**
	 * Compared against LOADING_START at the start of doInBackground so a run that is already under
	 * way is refused.
	 */
	private int mState = 0;
	private int LOADING_START = 1;
	private int LOADING_DONE = 2;
	/**
	 * Shared status for other code to poll; it is set true on construction and in onPreExecute,
	 * and cleared only in onPostExecute.
	 */
	public static boolean IS_CONTACTS_LOADING = true;
	public static boolean ERROR_CONTACTS_LOADING=false;
	private Activity activity;

	/**
	 * The activity serves as the Context for both the content resolver and DBProvider; the
	 * database is opened lazily, only when a batch is first written.
	 */
	public ContactAsync(Activity activity) {
		this.activity = activity;
		context=this.activity;
		mCallerContacts = new ArrayList<CallerContactData>();
		mDbContactInsert = new DBProvider(context);
	}

	@Override
	protected void onPreExecute() {
		IS_CONTACTS_LOADING = true;
	}

	

	/**
	 * Runs on the UI thread; loading always ends here, and the error flag is simply the inverse of
	 * the result.
	 */
	@Override
	protected void onPostExecute(Boolean result) {
		if (result) {
			IS_CONTACTS_LOADING = false;
			ERROR_CONTACTS_LOADING=false;
		}else{
			IS_CONTACTS_LOADING = false;
			ERROR_CONTACTS_LOADING=true;
		}
		if(mDbContactInsert!=null&&mDbContactInsert.IsDbOpened()){
			mDbContactInsert.close();
		}
		
	}

	@Override
	protected Boolean doInBackground(String... params) {
		try {
			if (mState == LOADING_START) {
				return false;
			} else {
				mState = LOADING_START;
			}

			// Old rows are deleted before any contact is read, so after this point the table holds
			// only what this run inserts.
			mDbContactInsert.deletefromTable("contactstb", null, null);
			mCallerContacts.clear();

			String name, association, email, photoUri, number, contactType, addr;
			ContentResolver cr = context.getContentResolver();
			String sortOrder = Contacts.DISPLAY_NAME + " ASC";
			Cursor cursor = cr.query(Contacts.CONTENT_URI, null, null, null,
					sortOrder);
			// No contacts means false, with the table already emptied above.
			if (cursor == null || cursor.getCount() == 0) {
				if (cursor != null) {
					cursor.close();
				}
				return false;
			}
			Cursor dataCursor;

			// If there are contacts..
			if (cursor.getCount() > 0 && (cursor.moveToFirst())) {
				mCallerContacts.clear();

				do {
					// Reset for each contact so one contact's email or address never carries over
					// to the next.
					email = "";
					addr="";

					association = cursor.getString(cursor
							.getColumnIndex(Contacts._ID));
					name = cursor.getString(cursor
							.getColumnIndex(Contacts.DISPLAY_NAME));
					String thumbUri = cursor.getString(cursor
							.getColumnIndex(Contacts.PHOTO_THUMBNAIL_URI));
					photoUri = cursor.getString(cursor
							.getColumnIndex(Contacts.PHOTO_URI));

					dataCursor = cr.query(Email.CONTENT_URI, null, Email.CONTACT_ID
							+ " = ?", new String[] { association }, null);

					// Every email row is scanned, and a later valid address (non-empty, containing
					// '@') overwrites an earlier one.
					if (dataCursor != null && dataCursor.moveToFirst()) {
						while (true) {
							String emailAddress = dataCursor.getString(dataCursor
									.getColumnIndex(Email.DATA));
							if (emailAddress != null) {
								if (emailAddress.length() > 0 && emailAddress.contains("@")) {
									// A fixed suffix is appended to the stored email as is.
									email = emailAddress + "1X12X123X";
								}
							}
							if (!dataCursor.moveToNext())
								break;
						}
						dataCursor.close();
					}
					// Covers a cursor that came back non-null but empty, which the block above
					// never closes.
					if(dataCursor!=null&& !dataCursor.isClosed()){
						dataCursor.close();
					}
					
					dataCursor = cr.query(ContactsContract.Data.CONTENT_URI,
							null,
							ContactsContract.Data.CONTACT_ID + " = ? AND "
									+ ContactsContract.Data.MIMETYPE + " = ?",
							new String[] { association,
									StructuredPostal.CONTENT_ITEM_TYPE }, null);

					if (dataCursor != null && dataCursor.moveToFirst()) {
						String street, city, region, postcode, country;
						// Only the last postal address of the contact is kept
						while (true) {
							String poBox = dataCursor
									.getString(dataCursor
											.getColumnIndex(StructuredPostal.POBOX));
							street = dataCursor
									.getString(dataCursor
											.getColumnIndex(StructuredPostal.STREET));
							city = dataCursor
									.getString(dataCursor
											.getColumnIndex(StructuredPostal.CITY));
							region = dataCursor
									.getString(dataCursor
											.getColumnIndex(StructuredPostal.REGION));
							postcode = dataCursor
									.getString(dataCursor
											.getColumnIndex(StructuredPostal.POSTCODE));
							country = dataCursor
									.getString(dataCursor
											.getColumnIndex(StructuredPostal.COUNTRY));
							String addressType = dataCursor
									.getString(dataCursor
											.getColumnIndex(StructuredPostal.TYPE));

							if (!dataCursor.moveToNext())
								break;
						}
						dataCursor.close();

						// For example, street "1 Main St", city "Springfield", region "IL",
						// country "USA" and postcode "62701" give "1 Main St Springfield\nIL USA -
						// 62701"; a missing street leaves a leading space.
						if (street != null && street.length() > 0) {
							addr += street;
						}
						if (city != null && city.length() > 0) {
							addr += " " + city;
						}
						if (region != null && region.length() > 0) {
							addr += "\n" + region;
						}
						if (country != null && country.length() > 0) {
							addr += " " + country;
						}
						if (postcode != null && postcode.length() > 0) {
							addr += " - " + postcode;
						}

					}
					if(dataCursor!=null&& !dataCursor.isClosed()){
						dataCursor.close();
					}

					// If there are phone number with contact
					// Get phone numbers
					if (Integer
							.parseInt(cursor.getString(cursor
									.getColumnIndex(Contacts.HAS_PHONE_NUMBER))) > 0) {
						// Reached only when HAS_PHONE_NUMBER parses above zero; a null or
						// non-numeric value throws, and the catch ends the whole run with false.
						CallerContactData contactData;
						boolean exist = false;
						// Holds the raw numbers already emitted for this contact so that repeated
						// numbers produce a single record.
						List<String> numberList = new ArrayList<String>();
						Cursor pCur = cr.query(
								Phone.CONTENT_URI,
								null,
								Phone.CONTACT_ID + " = ?",
								new String[] { association },
								null);

						if (pCur != null && pCur.moveToFirst()) {
							while (true) {
								exist = false;
								contactData = new CallerContactData();
								number = pCur
										.getString(pCur
												.getColumnIndex(Phone.NUMBER));
								int numberCount = numberList != null ? numberList
										.size() : 0;
								// Search number in number list
								for (int i = 0; i < numberCount; i++) {
									// PhoneNumberUtils.compare is applied to the raw, unstripped
									// strings, so differently formatted copies of one number can
									// still match.
									if (PhoneNumberUtils.compare(number,
											numberList.get(i))) {
										exist = true;
										break;
									}
								}

								if (!exist) {
									contactData.setContact_name(name);
									numberList.add(number);
									contactType = pCur.getString(pCur
											.getColumnIndex(Phone.TYPE));
									if (number != null) {
										// Dashes and whitespace are stripped only from the stored
										// value, so "555-01 00" is saved as "5550100".
										number = number.replaceAll("-", "");
									}
									if (number != null) {
										number = number.replaceAll("\\s", "");
									}

									contactData.setContact_number(number);
									if (email != null) {
										contactData.setContact_email(email);
									} else {
										contactData
												.setContact_email("");
									}

									contactData
											.setContact_association(association);

									if (addr != null&&addr.length()>0) {
										contactData.setContact_addr(addr);
									} else {
										contactData
												.setContact_addr("");
									}
									// The full photo URI is preferred, with the thumbnail URI as a
									// fallback, which may itself be null.
									if (photoUri != null) {
										contactData.setContact_photouri(photoUri);
									} else {
										contactData.setContact_photouri(thumbUri);
									}
									
									
									contactData.setContact_type(contactType);
									mCallerContacts.add(contactData);
								}

								if (!pCur.moveToNext()){
									numberList.clear();
									break;
									}
							}
							pCur.close();
						}
						if(pCur!=null&& !pCur.isClosed()){
							pCur.close();
						}
					}
					// The flush check runs once per contact, so a batch can exceed 51 records; for
					// example, 48 pending plus a contact with 4 numbers flushes 52.
					if (mCallerContacts.size() > 50) {
						if (!mDbContactInsert.IsDbOpened()) {
							mDbContactInsert.open();
						}
						mDbContactInsert.blukInsert(mCallerContacts);
						mCallerContacts.clear();
					}

				} while (cursor.moveToNext());

				cursor.close();
				
			}
			// Writes the remainder below the batch threshold, which is the only write when there
			// are 50 or fewer records in total.
			if (mCallerContacts.size() > 0) {
				if (!mDbContactInsert.IsDbOpened()) {
					mDbContactInsert.open();
				}
				mDbContactInsert.blukInsert(mCallerContacts);
				mCallerContacts.clear();
			}
			if(cursor!=null && !cursor.isClosed())
				cursor.close();
			
			mState = LOADING_DONE;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			mState = LOADING_DONE;
			return false;
		}

	}
}
