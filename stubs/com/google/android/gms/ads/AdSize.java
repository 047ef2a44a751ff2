// Stand-in for the Google Mobile Ads SDK (play-services-ads, not served here): ad services are not rebuilt; no ad is ever served.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
