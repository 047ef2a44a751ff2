// Stand-in for the Facebook Audience Network SDK: ad services are not rebuilt here; no ad is ever served.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/**
 * render() gives an empty frame of the type's height in the attributes' background colour.
 */
public class NativeBannerAdView {

    public enum Type {
        HEIGHT_100(100);

        private final int mHeight;

        Type(int height) {
            mHeight = height;
        }

        public int getHeight() {
            return mHeight;
        }
    }

    public static View render(Context context, NativeBannerAd nativeBannerAd, Type type, NativeAdViewAttributes attributes) {
        return NativeAdView.frame(context, type.getHeight(), attributes);
    }
}
