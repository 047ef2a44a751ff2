/*
 * Finds a contact photo URI for a phone number and reads app icons and labels from the
 * PackageManager. getphotoOfContact resolves the number to a contact through PhoneLookup, tests
 * for a full-size display photo, falls back to the photo thumbnail, and returns a URI only when
 * one of these tests found data. The icon and label helpers return null when the package cannot be
 * resolved.
 */
package quadavel.quick.dialer.speed.helper;

import android.content.ContentUris;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;

import java.io.IOException;
import java.io.InputStream;

public class PhotoHelper {

    /**
     * Returns null for an invalid number, for a number with no matching contact, and for a contact
     * without any photo.
     */
    public static String getphotoOfContact(Context ctx,String incomingNumber){
        Uri lookUpUri;
        // The sentinel survives when the lookup cursor is null, and is then parsed and compared at
        // the contact-id check so that no photo lookup is attempted.
        String CONTACT_ID = "-1111111111";
        Cursor phones;
        String display_name= null;
        Uri photoUri = null;
        boolean isPhoto = false;

        if(!CallHelper.isValidPhoneNumber(incomingNumber)){
            return null;
        }

       lookUpUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(incomingNumber));

        if(lookUpUri == null){
            return null;
        }

        String[] projection_lookuprs = new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME,
                ContactsContract.PhoneLookup._ID};




        phones = ctx.getContentResolver().query(lookUpUri, projection_lookuprs, null, null, null);

        if(phones != null){
            // When several contacts share the number, the last row read wins.
            while(phones.moveToNext()) {
                CONTACT_ID=phones.getString(phones.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
                display_name = phones.getString(phones.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));

            }
            phones.close();

            // An empty lookup result leaves display_name null, so the method returns here before
            // the contact id is parsed.
            if(display_name == null){
                return null;
            }
        }


        long aContactId = Long.parseLong(CONTACT_ID) ;
        if(aContactId != -1111111111){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                photoUri = Uri.withAppendedPath( ContentUris.withAppendedId( ContactsContract.Contacts.CONTENT_URI, aContactId )
                        ,  ContactsContract.Contacts.Photo.DISPLAY_PHOTO );

                try {

                    // A contact without a display photo shows up as an exception from this call;
                    // it is caught below and leaves isPhoto false, which triggers the thumbnail
                    // fallback.
                    AssetFileDescriptor fd = ctx.getContentResolver().openAssetFileDescriptor(photoUri, "r");
                    InputStream is = fd.createInputStream();

                    // The stream is opened only to prove the photo exists, then closed at once.
                    if(is != null){
                        is.close();
                        isPhoto = true;
                        fd.close();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if(!isPhoto) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    // no full-size photo, fall back to the thumbnail
                    try{
                        // On fallback photoUri is replaced by the thumbnail directory URI, and
                        // that is the URI returned if its PHOTO blob is non-null.
                        photoUri = Uri.withAppendedPath( ContentUris.withAppendedId( ContactsContract.Contacts.CONTENT_URI, aContactId )
                                , ContactsContract.Contacts.Photo.CONTENT_DIRECTORY );

                        Cursor photo = ctx.getContentResolver().query(
                                photoUri, new String[] {ContactsContract.Contacts.Photo.PHOTO}, null, null, null);

                        if( photo != null ){
                            try{
                                if (photo.moveToFirst() && aContactId != -1111111111) {
                                    byte[] data = photo.getBlob(0);
                                    if( data != null ){
                                        isPhoto = true;
                                    }
                                }
                            } finally {
                                if( photo != null ){
                                    photo.close();
                                }
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();

                    }
                } else {

                    // Before API 14 the lookup is repeated and the contact URI itself is returned
                    // when openContactPhotoInputStream yields a stream.
                    Cursor photo = ctx.getContentResolver().query(lookUpUri, projection_lookuprs, null, null, null);


                    if(photo != null) {
                        try{

                            if (photo.moveToFirst()) {
                                long nContactId = photo.getLong(photo.getColumnIndex(ContactsContract.PhoneLookup._ID));
                                photoUri = ContentUris.withAppendedId( ContactsContract.Contacts.CONTENT_URI,nContactId);

                                InputStream photo_stream = ContactsContract.Contacts.openContactPhotoInputStream(ctx.getContentResolver(),
                                        photoUri);



                                if( photo_stream != null ){
                                    photo_stream.close();
                                    isPhoto = true;
                                }

                            }


                        }catch(IOException e){
                            e.printStackTrace();
                        }finally{
                            if(photo != null){
                                photo.close();
                            }

                        }


                    }

                }

            }

        }


        // Returns whichever URI the successful test last set: the display photo, the thumbnail
        // directory, or the contact URI on old platforms.
        if (isPhoto ){
            if (photoUri != null) {
                return photoUri.toString();
            }
        }

        return null;
    }






    /**
     * getApplicationIcon throws for a package that is not installed; the exception is caught and
     * null returned.
     */
    public static Drawable fetchAddonIcon(Context ctx, String pkg_name){
        Drawable drawable = null;
        PackageManager pm = ctx.getPackageManager();
        try {
            drawable=pm.getApplicationIcon(pkg_name);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return drawable;
    }

    /**
     * accountName is used as a package name, and the result is the app's label or null if that
     * package is not installed.
     */
    public static String fetchAppName(Context ctx,String accountName){
        String name = null;
        PackageManager packageManager = ctx.getPackageManager();
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(accountName,
                    PackageManager.GET_META_DATA);

            name = appInfo.loadLabel(packageManager).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return name;
    }


}
