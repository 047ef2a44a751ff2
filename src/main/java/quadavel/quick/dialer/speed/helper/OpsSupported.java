/*
 * Holds constant allow-lists of the messaging and calling app packages and of the contact-data
 * MIME types the app can act on. ContactDataLinks keeps only the Data rows whose MIME type appears
 * in sMimeTypeSupported.
 */
package quadavel.quick.dialer.speed.helper;

import java.util.Arrays;
import java.util.List;

public class OpsSupported {
    /**
     * The last two package names are the Duo and Allo account types that ContactDataLinks labels
     * specially.
     */
    public static String[] mAllowedApps = {
            "com.whatsapp","com.whatsapp.w4b","org.telegram.messenger","com.viber.voip",
            "com.google.android.apps.tachyon","com.google.android.apps.fireball"

    };

    /**
     * Arrays.asList returns a fixed-size list, so add or remove throws
     * UnsupportedOperationException; contains compares whole strings exactly, case included.
     */
    public static List<String> sMimeTypeSupported = Arrays.asList(
            "vnd.android.cursor.item/vnd.com.whatsapp.profile"

            ,"vnd.android.cursor.item/vnd.com.whatsapp.voip.call"
            ,"vnd.android.cursor.item/vnd.com.whatsapp.video.call"

            ,"vnd.android.cursor.item/vnd.com.whatsapp.w4b.profile"

            ,"vnd.android.cursor.item/vnd.com.whatsapp.w4b.voip.call"
            ,"vnd.android.cursor.item/vnd.com.whatsapp.w4b.video.call"

            ,"vnd.android.cursor.item/vnd.com.viber.voip.viber_number_message"
            ,"vnd.android.cursor.item/vnd.com.viber.voip.viber_number_call"

            ,"vnd.android.cursor.item/com.google.android.apps.fireball.profile"

            ,"vnd.android.cursor.item/vnd.org.telegram.messenger.android.profile"

            ,"vnd.android.cursor.item/com.google.android.apps.tachyon.phone"
            ,"vnd.android.cursor.item/com.google.android.apps.tachyon.phone.audio"
    );
}
