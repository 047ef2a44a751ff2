/*
 * Counts down taps between interstitials in one shared static counter; showAds resets it to 8.
 */
package quadavel.quick.dialer.speed.helper;

public class AdsHelper {

    public static int sAdsCounter;

    public static void decAdsCounter() {
        sAdsCounter--;
    }

    public static boolean showAds() {
        // The counter starts at 0, so the first check shows an ad.
        if (sAdsCounter <= 0) {
            sAdsCounter = 8;
            return true;
        }
        return false;
    }
}
