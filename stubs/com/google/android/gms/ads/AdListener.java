// Stand-in for the Google Mobile Ads SDK (play-services-ads, not served here): ad services are not rebuilt; no ad is ever served.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
