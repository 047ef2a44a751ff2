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
 * Rebuilds the "contactstb" table from the device contacts, storing one row per distinct phone
 * number of each contact; the static flags report progress to other code.
 */
public class ContactAsync extends AsyncTask<String, Integer, Boolean> {
	
	private Context context;
	private ArrayList<CallerContactData> mCallerContacts;
	private DBProvider mDbContactInsert;

	private int mState = 0;
	private int LOADING_START = 1;
	private int LOADING_DONE = 2;
	/**
	 * These flags are static, so every instance shares them. Loading counts as in progress until
	 * the first task finishes.
	 */
	public static boolean IS_CONTACTS_LOADING = true;
	public static boolean ERROR_CONTACTS_LOADING=false;
	private Activity activity;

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
			// A second run on the same instance returns false, which onPostExecute reports as an
			// error.
			if (mState == LOADING_START) {
				return false;
			} else {
				mState = LOADING_START;
			}

			// The table is emptied before any contact is read, so an empty contact list or a
			// failure leaves it empty or only partly refilled.
			mDbContactInsert.deletefromTable("contactstb", null, null);
			mCallerContacts.clear();

			String name, association, email, photoUri, number, contactType, addr;
			ContentResolver cr = context.getContentResolver();
			String selection = Contacts.DISPLAY_NAME + " ASC";
			Cursor cursor = cr.query(Contacts.CONTENT_URI, null, null, null,
					selection);
			if (cursor == null || cursor.getCount() == 0) {
				if (cursor != null) {
					cursor.close();
				}
				return false;
			}
			Cursor cur1;

			// If there are contacts..
			if (cursor.getCount() > 0 && (cursor.moveToFirst())) {
				mCallerContacts.clear();

				do {
					email = "";
					addr="";

					association = cursor.getString(cursor
							.getColumnIndex(Contacts._ID));
					name = cursor.getString(cursor
							.getColumnIndex(Contacts.DISPLAY_NAME));
					String mThumbUri = cursor.getString(cursor
							.getColumnIndex(Contacts.PHOTO_THUMBNAIL_URI));
					photoUri = cursor.getString(cursor
							.getColumnIndex(Contacts.PHOTO_URI));

					cur1 = cr.query(Email.CONTENT_URI, null, Email.CONTACT_ID
							+ " = ?", new String[] { association }, null);

					// Only the last non-empty value that contains "@" is kept. If there is none,
					// the email stays "".
					if (cur1 != null && cur1.moveToFirst()) {
						while (true) {
							String str = cur1.getString(cur1
									.getColumnIndex(Email.DATA));
							if (str != null) {
								if (str.length() > 0 && str.contains("@")) {
									email = str + "1X12X123X";
								}
							}
							if (!cur1.moveToNext())
								break;
						}
						cur1.close();
					}
					if(cur1!=null&& !cur1.isClosed()){
						cur1.close();
					}
					
					cur1 = cr.query(ContactsContract.Data.CONTENT_URI,
							null,
							ContactsContract.Data.CONTACT_ID + " = ? AND "
									+ ContactsContract.Data.MIMETYPE + " = ?",
							new String[] { association,
									StructuredPostal.CONTENT_ITEM_TYPE }, null);

					if (cur1 != null && cur1.moveToFirst()) {
						String str6, str7, str8, str9, str10;
						// Only the last postal address of the contact is kept
						while (true) {
							String str3 = cur1
									.getString(cur1
											.getColumnIndex(StructuredPostal.POBOX));
							str6 = cur1
									.getString(cur1
											.getColumnIndex(StructuredPostal.STREET));
							str7 = cur1
									.getString(cur1
											.getColumnIndex(StructuredPostal.CITY));
							str8 = cur1
									.getString(cur1
											.getColumnIndex(StructuredPostal.REGION));
							str9 = cur1
									.getString(cur1
											.getColumnIndex(StructuredPostal.POSTCODE));
							str10 = cur1
									.getString(cur1
											.getColumnIndex(StructuredPostal.COUNTRY));
							String str11 = cur1
									.getString(cur1
											.getColumnIndex(StructuredPostal.TYPE));

							if (!cur1.moveToNext())
								break;
						}
						cur1.close();

						// Parts are joined in the order street, city, region, country, postcode.
						// For example "1 Main St", "Springfield", "IL", "US", "62701" gives "1
						// Main St Springfield\nIL US - 62701".
						if (str6 != null && str6.length() > 0) {
							addr += str6;
						}
						if (str7 != null && str7.length() > 0) {
							addr += " " + str7;
						}
						if (str8 != null && str8.length() > 0) {
							addr += "\n" + str8;
						}
						if (str10 != null && str10.length() > 0) {
							addr += " " + str10;
						}
						if (str9 != null && str9.length() > 0) {
							addr += " - " + str9;
						}

					}
					if(cur1!=null&& !cur1.isClosed()){
						cur1.close();
					}

					// If there are phone number with contact
					// Get phone numbers
					if (Integer
							.parseInt(cursor.getString(cursor
									.getColumnIndex(Contacts.HAS_PHONE_NUMBER))) > 0) {
						// Reached only when HAS_PHONE_NUMBER parses above zero, so contacts
						// without numbers add no rows.
						CallerContactData emailObject;
						boolean exist = false;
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
								emailObject = new CallerContactData();
								number = pCur
										.getString(pCur
												.getColumnIndex(Phone.NUMBER));
								int arrayList = numberList != null ? numberList
										.size() : 0;
								// Search number in number list
								for (int i = 0; i < arrayList; i++) {
									// Duplicates are found with PhoneNumberUtils.compare rather
									// than string equality, so differently formatted copies of one
									// number count once. The first form seen is the one kept.
									if (PhoneNumberUtils.compare(number,
											numberList.get(i))) {
										exist = true;
										break;
									}
								}

								if (!exist) {
									emailObject.setContact_name(name);
									numberList.add(number);
									contactType = pCur.getString(pCur
											.getColumnIndex(Phone.TYPE));
									if (number != null) {
										// Dashes and whitespace are stripped, so "+1 555-123-4567"
										// is stored as "+15551234567".
										number = number.replaceAll("-", "");
									}
									if (number != null) {
										number = number.replaceAll("\\s", "");
									}

									emailObject.setContact_number(number);
									if (email != null) {
										emailObject.setContact_email(email);
									} else {
										emailObject
												.setContact_email("");
									}

									emailObject
											.setContact_association(association);

									if (addr != null&&addr.length()>0) {
										emailObject.setContact_addr(addr);
									} else {
										emailObject
												.setContact_addr("");
									}
									// Falls back to the thumbnail URI, which may itself be null.
									if (photoUri != null) {
										emailObject.setContact_photouri(photoUri);
									} else {
										emailObject.setContact_photouri(mThumbUri);
									}
									
									
									emailObject.setContact_type(contactType);
									mCallerContacts.add(emailObject);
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
					// Rows are written in batches to bound memory. A batch can exceed 51 rows
					// because each contact adds all of its numbers before this check.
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
			// Writes whatever is left below the batch threshold.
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
			// Any exception reports failure, but rows from batches already inserted stay in the
			// table.
			e.printStackTrace();
			mState = LOADING_DONE;
			return false;
		}

	}
}
