// Stand-in for the Facebook Audience Network SDK: ad services are not rebuilt here; no ad is ever served.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * render() gives an empty frame of the type's height in the attributes' background colour.
 */
public class NativeAdView {

    public enum Type {
        HEIGHT_300(300);

        private final int mHeight;

        Type(int height) {
            mHeight = height;
        }

        public int getHeight() {
            return mHeight;
        }
    }

    public static View render(Context context, NativeAd nativeAd, Type type, NativeAdViewAttributes attributes) {
        return frame(context, type.getHeight(), attributes);
    }

    static View frame(Context context, int heightDp, NativeAdViewAttributes attributes) {
        FrameLayout view = new FrameLayout(context);
        view.setMinimumHeight(Math.round(heightDp * context.getResources().getDisplayMetrics().density));
        if (attributes != null) {
            view.setBackgroundColor(attributes.getBackgroundColor());
        }
        return view;
    }
}
