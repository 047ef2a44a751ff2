// Stand-in for the Google Mobile Ads SDK (play-services-ads, not served here): ad services are not rebuilt; no ad is ever served.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Never loaded: loadAd reports no fill to the listener, so isLoaded() stays false and show()
 * has nothing to show.
 */
public final class InterstitialAd implements AdRequest.ListenerHolder {

    private AdListener mAdListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    @Override
    public AdListener getAdListener() {
        return mAdListener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.postNoFill(this);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
