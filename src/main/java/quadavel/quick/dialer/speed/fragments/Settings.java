/*
 * Settings screen fragment that applies the current theme background, preloads an interstitial ad
 * and wires each settings row to its action. Every row tap lowers the shared AdsHelper counter,
 * except a theme tap that shows an ad. The theme row calls AdsHelper.showAds only when an
 * interstitial is loaded. If the ad is shown, the theme picker opens from the ad's close callback
 * instead of directly. Both theme paths use the same request code, so a confirmed theme choice
 * reaches onActivityResult, which restarts the main activity with the new theme. The two native-ad
 * binders fill an ad view from a loaded ad.
 */
package quadavel.quick.dialer.speed.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import quadavel.quick.dialer.speed.R;
import quadavel.quick.dialer.speed.activities.GroupActivity;
import quadavel.quick.dialer.speed.activities.MainActivity;
import quadavel.quick.dialer.speed.activities.SelectThemeActivity;
import quadavel.quick.dialer.speed.activities.SpeedDailActivity;
import quadavel.quick.dialer.speed.helper.AdsHelper;
import quadavel.quick.dialer.speed.helper.ThemeHelper;

import java.util.List;

public class Settings extends Fragment {

    /**
     * Request code for the theme picker, used by both launch paths and checked again in
     * onActivityResult.
     */
    public static final int THEME_CHANGE_CALLED = 992;
    /**
     * Root of the inflated layout, kept so initView can look up the row views after onCreateView
     * returns it.
     */
    private View mView;
    private LinearLayout mAdLayout;
    private LinearLayout mAdLayoutfb;
    private NativeAd mFacebookNativeAd;
    /**
     * One interstitial instance reused for the fragment's lifetime; it is reloaded after every
     * close because a shown interstitial cannot be shown again.
     */
    private InterstitialAd mInterstitialAds;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.setting_layout, container, false);
        // The theme colour is read from ThemeHelper on each creation, so a recreated fragment
        // picks up a newly chosen theme.
        mView.findViewById(R.id.settings_top_layout).setBackgroundResource(ThemeHelper.sBackgroundColor);
        mInterstitialAds = new InterstitialAd(getActivity());
        mInterstitialAds.setAdUnitId(getString(R.string.ad_intersitial));
        // On the ad path, closing the ad is what opens the theme picker, so the click handler does
        // not start it as well.
        mInterstitialAds.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Intent intent = new Intent(getActivity(), SelectThemeActivity.class);
                startActivityForResult(intent, THEME_CHANGE_CALLED);
                // Loads the next ad right away so a later theme tap can show one again.
                requestNewInterstitial();
            }
        });
        // Loading starts at creation so the ad is usually ready before the first tap; the isLoaded
        // check in initView covers the case where it is not.
        requestNewInterstitial();
        initView();
        return mView;
    }

    private void requestNewInterstitial() {
        AdRequest.Builder builder = new AdRequest.Builder();
        mInterstitialAds.loadAd(builder.build());
    }

    /**
     * Binds each asset view of a content ad by id, colours the headline for the current theme,
     * then copies the ad's texts and images in. Only the first image is used; with no images the
     * image view keeps whatever it had. A missing logo makes the logo view INVISIBLE, so its space
     * stays in the layout.
     */
    private void populateContentAdView(NativeContentAd nativeContentAd,
                                       NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        if (!ThemeHelper.IsWhiteThemeSelected()) {
            ((TextView) adView.getHeadlineView()).setTextColor(getActivity().getResources().getColor(R.color.primary_text_dark));
        } else {
            ((TextView) adView.getHeadlineView()).setTextColor(getActivity().getResources().getColor(R.color.primary_text_light));
        }
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));
        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());
        List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeContentAd.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        com.google.android.gms.ads.formats.NativeAd.Image logoImage = nativeContentAd.getLogo();
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }
        // Registers the ad with the view last, after all asset views are set, so the SDK tracks
        // clicks on the bound views.
        adView.setNativeAd(nativeContentAd);
    }

    /**
     * Same binding for app-install ads, reusing the content-ad view ids plus a star rating. A
     * missing rating hides the stars with GONE, which, unlike the logo case above, removes their
     * space. Example: a rating of 4.5 sets the bar to 4.5 and makes it visible.
     */
    private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd,
                                          NativeAppInstallAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
        if (!ThemeHelper.IsWhiteThemeSelected()) {
            ((TextView) adView.getHeadlineView()).setTextColor(getActivity().getResources().getColor(R.color.primary_text_dark));
        } else {
            ((TextView) adView.getHeadlineView()).setTextColor(getActivity().getResources().getColor(R.color.primary_text_light));
        }
        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeAppInstallAd.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        if (nativeAppInstallAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAppInstallAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Attaches a click handler to each settings row; every id must exist in setting_layout, or
     * findViewById returns null and setOnClickListener throws.
     */
    private void initView() {
        mView.findViewById(R.id.change_theme).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The && short-circuits, so showAds, which resets the counter, runs only when an
                // ad is loaded and will really be shown. Example: with the counter at 1, a tap on
                // groups brings it to 0; the next theme tap with a loaded ad shows the ad and
                // resets the counter to 8.
                if (mInterstitialAds != null && mInterstitialAds.isLoaded() && AdsHelper.showAds()) {
                    mInterstitialAds.show();
                } else {
                    Intent intent = new Intent(getActivity(), SelectThemeActivity.class);
                    startActivityForResult(intent, THEME_CHANGE_CALLED);
                    // If no ad was loaded the counter keeps falling below zero, so the first theme
                    // tap after an ad loads will show it.
                    AdsHelper.decAdsCounter();
                }
            }
        });
        mView.findViewById(R.id.groups_create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GroupActivity.class);
                startActivity(intent);
                AdsHelper.decAdsCounter();
            }
        });
        mView.findViewById(R.id.speed_dails).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SpeedDailActivity.class);
                startActivity(intent);
                AdsHelper.decAdsCounter();
            }
        });
        mView.findViewById(R.id.privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the policy page in an in-app dialog rather than leaving the app.
                showPrivacyOrTermsDialog("https://dialerapp.example/privacy-policy.html");
                AdsHelper.decAdsCounter();
            }
        });
        mView.findViewById(R.id.rate_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the app's store listing with whatever app handles a view intent for that
                // web address.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://play.google.com/store/apps/details?id=quadavel.quick.dialer.speed"));
                startActivity(i);
                AdsHelper.decAdsCounter();
            }
        });
        mView.findViewById(R.id.share_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, getActivity().getString(R.string.app_name));
                share.putExtra(Intent.EXTRA_TEXT, getActivity().getString(R.string.share_app));
                // The chooser makes the system show the app picker on every share, even if the
                // user has set a default.
                startActivity(Intent.createChooser(share, getString(R.string.share_us)));
                AdsHelper.decAdsCounter();
            }
        });
    }

    /**
     * Builds a dialog whose only content is a WebView loading the given address.
     */
    private void showPrivacyOrTermsDialog(String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        WebView web = new WebView(getActivity());
        web.loadUrl(url);
        web.setWebViewClient(new WebViewClient() {

            // Loads followed links inside the same WebView and returns true, so navigation stays
            // in the dialog instead of opening a browser.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        builder.setView(web);
        builder.show();
    }

    /**
     * Receives the picker's result because it was started from this fragment; only an OK result
     * for the theme request does anything.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == THEME_CHANGE_CALLED && resultCode == Activity.RESULT_OK) {
            // The host activity is finished and MainActivity started again with the fromThemes
            // flag, so the whole UI is rebuilt with the new theme. finish only schedules the
            // close, so getActivity can still be used on the next lines.
            getActivity().finish();
            Intent i = new Intent(getActivity(), MainActivity.class);
            i.putExtra("fromThemes", true);
            startActivity(i);
        }
    }


}
