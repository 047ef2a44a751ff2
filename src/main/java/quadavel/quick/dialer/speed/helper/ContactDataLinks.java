/*
 * Reads the contact Data rows whose display name equals a given name and turns rows of supported
 * messaging and calling MIME types into QuickNumberActionsData entries. getHeaderOptions groups
 * the entries into one NumberHeaderData per account type, while getConnectAccountOptions returns a
 * flat list and drops rows from other com.google-prefixed accounts. Both run the same query and
 * filter against OpsSupported.sMimeTypeSupported. Both return null when the query gives no cursor
 * or no rows, but an empty list when rows exist and none pass the filters. Duo and Allo rows get a
 * fixed label in place of the DATA3 value.
 */
package quadavel.quick.dialer.speed.helper;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import quadavel.quick.dialer.speed.models.NumberHeaderData;
import quadavel.quick.dialer.speed.models.QuickNumberActionsData;

import java.util.ArrayList;
import java.util.List;

public class ContactDataLinks {


    /**
     * Headers come out in the order each account type first appears in the cursor, and each
     * header's id is the data id of the first row of that type; for example, rows of types A, B, A
     * give two headers, A holding two entries and B holding one.
     */
    public static List<NumberHeaderData> getHeaderOptions(Context ctx,String user_name){

        // DATA3 is the value shown for ordinary rows, and ACCOUNT_TYPE is a raw-contact column
        // that the Data view also exposes, so one query yields both.
        String[] projection = new String[] {

                ContactsContract.Data._ID,
                ContactsContract.Data.CONTACT_ID,
                ContactsContract.Data.DISPLAY_NAME
                ,ContactsContract.Data.MIMETYPE,
                ContactsContract.RawContacts.ACCOUNT_TYPE
                ,ContactsContract.Data.DATA3
        };


        // Only rows whose display name equals user_name match; the name is bound as an argument
        // rather than pasted into the SQL.
        String selection = ContactsContract.Data.DISPLAY_NAME+" = ? ";
        String[] selectionArgs = new String[]{user_name};


        Cursor cursor = ctx.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                projection,selection,selectionArgs,
                null);

        // A null cursor and an empty result both give null, so callers must treat null as "nothing
        // found" and not expect an empty list.
        if(cursor == null){
            return null;
        }

        if(cursor.getCount() == 0){
            cursor.close();
            return null;
        }

        List<NumberHeaderData> mApplist = new ArrayList<>();



        while (cursor.moveToNext()){

            long lid = cursor.getLong(cursor.getColumnIndex(ContactsContract.Data._ID));
            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
            String data3Str = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA3));
            String accType = cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE));
            String mimeData = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE));


            // duo and allo entries are kept even without a number
            if(mimeData != null && OpsSupported.sMimeTypeSupported.contains(mimeData) && accType != null
                    && (data3Str != null || accType.equals("com.google.android.apps.tachyon")
                    || accType.equals("com.google.android.apps.fireball"))){

                // Reached only for a supported MIME type with a non-null account type and either a
                // DATA3 value or a Duo or Allo account, so mimeData and accType are non-null from
                // here on.
                QuickNumberActionsData data;


                data = new QuickNumberActionsData();
                data.setData_id(lid);
                data.setContact_id(contactId);
                data.setData_accType(accType);
                data.setData_mimeType(mimeData);
                // The MIME type picks the label; for example, a tachyon.phone.audio row is stored
                // as "Duo Call", and any other supported type keeps its DATA3 value, which may be
                // null only for Duo or Allo rows with an unlisted MIME type.
                if (mimeData.equals("vnd.android.cursor.item/com.google.android.apps.tachyon.phone")) {
                    data.setData_number("Duo Video Call");
                } else if (mimeData != null && mimeData.equals("vnd.android.cursor.item/com.google.android.apps.tachyon.phone.audio")) {
                    data.setData_number("Duo Call");
                }else if (mimeData != null && mimeData.equals("vnd.android.cursor.item/com.google.android.apps.fireball.profile")) {
                    data.setData_number("Allo Profile");
                }else {
                    data.setData_number(data3Str);
                }
                // Every entry here gets -1 as its icon; no icon is resolved in this class.
                data.setData_icon(-1);

                // Linear search over the headers built so far; because the loop breaks on a match,
                // j is left at the matching header's index.
                boolean acc_exists = false;
                int j;
                for (j = 0; j < mApplist.size(); j++) {
                    if (accType.equals(mApplist.get(j).getPkg_name())) {
                        acc_exists = true;
                        break;
                    }
                }

                // The entry is appended to the existing header's option list, keeping rows of one
                // account type together in cursor order.
                if (acc_exists) {
                    NumberHeaderData headerData = mApplist.get(j);
                    List<QuickNumberActionsData> options = mApplist.get(j).getmListOptions();
                    options.add(data);
                    headerData.setmListOptions(options);
                } else {
                    // First row of a new account type starts a header holding a one-item list.
                    NumberHeaderData headerData = new NumberHeaderData();
                    headerData.set_id(lid);
                    headerData.setPkg_name(accType);
                    headerData.setApp_icon(-1);

                    List<QuickNumberActionsData> options = new ArrayList<>();
                    options.add(data);
                    headerData.setmListOptions(options);

                    mApplist.add(headerData);
                }

            }



        }

        // Closed only after the whole cursor has been read; an exception inside the loop would
        // leave it open.
        cursor.close();

        return  mApplist;

    }


    /**
     * Unlike getHeaderOptions, rows from accounts whose type starts with com.google are kept only
     * for the two Duo call types and the Allo profile type, each with a fixed label.
     */
    public static List<QuickNumberActionsData> getConnectAccountOptions(Context ctx, String user_name){

        String[] projection = new String[] {

                ContactsContract.Data._ID,
                ContactsContract.Data.CONTACT_ID,
                ContactsContract.Data.DISPLAY_NAME
                ,ContactsContract.Data.MIMETYPE,
                ContactsContract.RawContacts.ACCOUNT_TYPE
                ,ContactsContract.Data.DATA3
        };


        String selection = ContactsContract.Data.DISPLAY_NAME+" = ? ";
        String[] selectionArgs = new String[]{user_name};


        Cursor cursor = ctx.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                projection,selection,selectionArgs,
                null);

        if(cursor == null){
            return null;
        }

        if(cursor.getCount() == 0){
            cursor.close();
            return null;
        }

        List<QuickNumberActionsData> mApplist = new ArrayList<>();

        QuickNumberActionsData data;

        while (cursor.moveToNext()){

            long lid = cursor.getLong(cursor.getColumnIndex(ContactsContract.Data._ID));
            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
            String data3Str = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA3));
            String accType = cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE));
            String mimeData = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE));



            // Rows with an unsupported or missing MIME type are skipped entirely; the three checks
            // below are tried in order and each match adds one entry and moves on.
            if(mimeData !=null && OpsSupported.sMimeTypeSupported.contains(mimeData)){

                //don't display google accounts - beside for duo and allo
                if(accType !=null && !accType.startsWith("com.google") && data3Str != null){
                    // Non-Google account with a value in DATA3; a non-Google row without DATA3
                    // falls through the later checks and is dropped.
                    data = new QuickNumberActionsData();
                    data.setData_id(lid);
                    data.setContact_id(contactId);
                    data.setData_accType(accType);
                    data.setData_mimeType(mimeData);
                    data.setData_number(data3Str);
                    data.setData_icon(-1);

                    mApplist.add(data);
                    continue;
                }

                // Any Duo row ends here through the continue below, so a Duo MIME type other than
                // the two call types adds nothing.
                if(accType !=null && accType.equals("com.google.android.apps.tachyon")){
                    if(mimeData !=null && mimeData.equals("vnd.android.cursor.item/com.google.android.apps.tachyon.phone")){
                        data = new QuickNumberActionsData();
                        data.setData_id(lid);
                        data.setContact_id(contactId);
                        data.setData_accType(accType);
                        data.setData_mimeType(mimeData);
                        data.setData_number("Duo Video Call");
                        data.setData_icon(-1);

                        mApplist.add(data);
                        continue;
                    }
                    if(mimeData !=null && mimeData.equals("vnd.android.cursor.item/com.google.android.apps.tachyon.phone.audio")){
                        data = new QuickNumberActionsData();
                        data.setData_id(lid);
                        data.setContact_id(contactId);
                        data.setData_accType(accType);
                        data.setData_mimeType(mimeData);
                        data.setData_number("Duo Call");
                        data.setData_icon(-1);

                        mApplist.add(data);
                    }
                    continue;
                }

                // Allo profile rows are the only other Google rows kept; any remaining Google
                // account row is dropped.
                if(accType !=null && accType.equals("com.google.android.apps.fireball") && mimeData !=null
                        && mimeData.equals("vnd.android.cursor.item/com.google.android.apps.fireball.profile")){
                    data = new QuickNumberActionsData();
                    data.setData_id(lid);
                    data.setContact_id(contactId);
                    data.setData_accType(accType);
                    data.setData_mimeType(mimeData);
                    data.setData_number("Allo Profile");
                    data.setData_icon(-1);

                    mApplist.add(data);
                }
            }



        }

        cursor.close();

        return  mApplist;

    }


}
