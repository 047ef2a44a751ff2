/*
 * Holds the app's theme state in static fields and resolves colors for it. selectTheme reads a
 * stored theme id from SharedPref. For each of eight known ids it sets the style resource, a
 * light/dark flag and a set of R.color resource ids in the shared statics, which other code then
 * reads. The dialog methods check the light/dark flag and, for dark themes, recolor a dialog
 * window background. isThemeLight and getThemeColor answer the same questions for any given theme
 * id without touching the shared state. isRtlSelected and getSelectedLocale read the application's
 * current Configuration.
 */
package quadavel.quick.dialer.speed.helper;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;

import quadavel.quick.dialer.speed.QuickDailerApplication;
import quadavel.quick.dialer.speed.R;
import quadavel.quick.dialer.speed.preference.SharedPref;

import java.util.Locale;

public class ThemeHelper {

    /**
     * Preference key under which the chosen theme id is stored. selectTheme reads the int saved
     * under this key, so a stored theme choice is only seen if it was written under the same key.
     */
    private static final String SELECTED_THEME_KEY = "show_app_intro";

    /**
     * Stored theme ids, the values persisted under SELECTED_THEME_KEY. Changing one makes a
     * previously saved choice match no branch in selectTheme. Ids 0 to 10 are dark and 100 to 112
     * are light, while 113 is dark despite its range, as isThemeLight shows.
     */
    private static final int THEME_BLACK = 0;
    private static final int THEME_BLACK_GREYISH = 5;
    private static final int THEME_BLACK_GREY = 10;
    private static final int THEME_LIGHT_INDIGO = 100;
    private static final int THEME_LIGHT_RED = 110;
    private static final int THEME_LIGHT_GREEN = 111;
    private static final int THEME_LIGHT_PINK = 112;
    private static final int THEME_BLACK_COFFEE = 113;

    /**
     * Selectors for getThemeColor's second argument; any other value makes it return 0.
     */
    private static final int THEME_TYPE_PRIMARY = 1;
    private static final int THEME_TYPE_BACKGROUND = 2;
    private static final int THEME_TYPE_VIEW_BG = 3;

    /**
     * These are the defaults until selectTheme runs: light, with the AppThemeLight style. They are
     * also kept if the stored id matches none of selectTheme's branches.
     */
    public static boolean isLighTheme = true;
    public static int mSelectedTheme = R.style.AppThemeLight;

    /**
     * Each of these holds an R.color resource id, not an ARGB value, so a caller must resolve it
     * with Resources.getColor before drawing. All stay 0 until selectTheme picks a known theme.
     */
    public static int sPrimaryColor;
    public static int sDialpadColor;
    public static int sBackgroundViewColor;
    public static int sBackgroundColor;
    public static int sAccentColor;
    public static int sAdBackgdColor;
    public static int sContactBgAdColor;

    public static boolean isRtlSelected(){
        Resources resources = QuickDailerApplication.getInstance().
                getApplicationContext().getResources();
        Configuration configuration = resources.getConfiguration();
        // Configuration.getLayoutDirection exists only from API 17 (JELLY_BEAN_MR1); below that
        // the method returns false without checking.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            return configuration.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        }
        return false;
    }

    /**
     * Reads the locale from the application context's resources, the same Configuration that
     * isRtlSelected checks.
     */
    public static Locale getSelectedLocale(){
        Resources resources = QuickDailerApplication.getInstance().
                getApplicationContext().getResources();
        Configuration configuration = resources.getConfiguration();
        return  configuration.locale;
    }

    /**
     * Loads the saved theme id and fills every shared static from it, so it must run before
     * anything reads the s*Color fields or mSelectedTheme. With nothing saved, the id defaults to
     * THEME_BLACK_GREYISH (5), which gives AppThemeGreyishBlack, isLighTheme false and orange_dark
     * as accent. An id outside the eight constants, say 42, matches no branch and leaves every
     * field as it was.
     */
    public static void selectTheme() {
        Context context = QuickDailerApplication.getInstance().getApplicationContext();
        int mTheme = SharedPref.GetInstance(context).getIntPrefDefault(SELECTED_THEME_KEY, THEME_BLACK_GREYISH);
        if (mTheme == THEME_BLACK) {
            isLighTheme = false;
            mSelectedTheme = R.style.AppThemeBlack;

            sBackgroundViewColor = R.color.pblack_view_background;
            sBackgroundColor = R.color.pblack_background;

            sAccentColor = R.color.orange_light;
            sDialpadColor = R.color.pblack_primary;
            sPrimaryColor = R.color.pblack_primary;
            // Copies the value just assigned to sBackgroundColor, so in every branch this line has
            // to stay after that assignment.
            sAdBackgdColor = sBackgroundColor;
            sContactBgAdColor = R.color.off_white_color;
        } else if (mTheme == THEME_BLACK_GREYISH) {
            isLighTheme = false;
            mSelectedTheme = R.style.AppThemeGreyishBlack;

            sBackgroundViewColor = R.color.blac_greyish_view_background;
            sBackgroundColor = R.color.blac_greyish_background;

            sDialpadColor = R.color.blac_greyish_primary;
            sPrimaryColor = R.color.blac_greyish_primary;
            sAccentColor = R.color.orange_dark;
            sAdBackgdColor = sBackgroundColor;
            sContactBgAdColor = R.color.off_white_color;
        } else if (mTheme ==  THEME_BLACK_GREY){
            isLighTheme = false;
            mSelectedTheme = R.style.AppThemeGrey;

            sBackgroundViewColor = R.color.gblack_view_background;
            sBackgroundColor = R.color.gblack_background;

            sDialpadColor = R.color.gblack_primary;
            sPrimaryColor = R.color.gblack_primary;
            sAccentColor = R.color.orange_dark;
            sAdBackgdColor = sBackgroundColor;
            sContactBgAdColor = R.color.off_white_color;
        } else if (mTheme ==  THEME_LIGHT_INDIGO){
            isLighTheme = true;
            mSelectedTheme = R.style.AppThemeLight;

            sBackgroundViewColor = R.color.background_card;
            sBackgroundColor = R.color.white_circle;

            sDialpadColor = R.color.nav_white_color;
            sPrimaryColor = R.color.white_circle;
            sAccentColor = R.color.blueAccentColor;
            sAdBackgdColor = sBackgroundColor;
            sContactBgAdColor = R.color.material_grey_3001;

        } else if (mTheme ==  THEME_LIGHT_RED){
            isLighTheme = true;
            mSelectedTheme = R.style.AppThemeLightRed;
            sBackgroundViewColor = R.color.background_card;
            sBackgroundColor = R.color.white_circle;

            sDialpadColor = R.color.nav_white_color;
            sPrimaryColor = R.color.white_circle;
            sAccentColor = R.color.redAccentColor;
            sAdBackgdColor = sBackgroundColor;
            sContactBgAdColor = R.color.material_grey_3001;

        }  else if (mTheme ==  THEME_LIGHT_GREEN){
            isLighTheme = true;
            mSelectedTheme = R.style.AppThemeLightGreen;
            sBackgroundViewColor = R.color.background_card;
            sBackgroundColor = R.color.white_circle;

            sDialpadColor = R.color.nav_white_color;
            sPrimaryColor = R.color.white_circle;
            sAccentColor = R.color.greencolorAccent;
            sAdBackgdColor = sBackgroundColor;
            sContactBgAdColor = R.color.material_grey_3001;

        }
        else if (mTheme ==  THEME_LIGHT_PINK){
            isLighTheme = true;
            mSelectedTheme = R.style.AppThemePink;
            sBackgroundViewColor = R.color.pink_view_bg;
            sBackgroundColor = R.color.white_circle;

            sDialpadColor = R.color.pinkDarkPrimaryColor;
            sPrimaryColor = R.color.pinkPrimaryColor;
            sAccentColor = R.color.pinkAccentColor;
            sAdBackgdColor = sBackgroundColor;
            sContactBgAdColor = R.color.material_grey_3001;
        } else if (mTheme ==  THEME_BLACK_COFFEE){
            isLighTheme = false;
            mSelectedTheme = R.style.AppThemeCoffee;

            sBackgroundViewColor = R.color.coffee_view_background;
            sBackgroundColor = R.color.coffee_background;

            sDialpadColor = R.color.coffee_primary;
            sPrimaryColor = R.color.coffee_primary;
            sAccentColor = R.color.orange_dark;
            sAdBackgdColor = sBackgroundColor;
            sContactBgAdColor = R.color.off_white_color;
        }
    }

    /**
     * For dark themes, recolors the dialog window's background drawable to the color resource
     * bgViewColor; light themes leave the dialog untouched. LightingColorFilter computes each RGB
     * channel as channel * mul / 255 + add. Here mul is 0xFF000000, whose RGB is zero, so every
     * pixel's color becomes exactly bgViewColor's RGB while the drawable keeps its alpha and
     * shape. bgViewColor must be a color resource id, such as sBackgroundViewColor, since it goes
     * through getColor.
     */
    public static void applyThemeonDialog(AlertDialog alertDialog, int bgViewColor){
        Context context = QuickDailerApplication.getInstance().getApplicationContext();
        if(!IsWhiteThemeSelected()){
            Window window = alertDialog.getWindow();
            View decorView = window.getDecorView();
            if(decorView != null){
                Drawable background = decorView.getBackground();
                ColorFilter color = new LightingColorFilter(0xFF000000, context.getResources().getColor(bgViewColor));
                background.setColorFilter(color);
            }
        }
    }

    /**
     * Same recoloring as the AlertDialog overload, for a plain android.app.Dialog.
     */
    public static void applyThemeonDialog(Dialog alertDialog, int bgViewColor){
        Context context = QuickDailerApplication.getInstance().getApplicationContext();
        if(!IsWhiteThemeSelected()){
            Window window = alertDialog.getWindow();
            View decorView = window.getDecorView();
            if(decorView != null){
                Drawable background = decorView.getBackground();
                ColorFilter color = new LightingColorFilter(0xFF000000, context.getResources().getColor(bgViewColor));
                background.setColorFilter(color);
            }
        }
    }

    /**
     * Recolors with sBackgroundViewColor instead of a caller-supplied color. Within this class,
     * isLighTheme becomes false only in selectTheme's dark branches, and each of those also sets
     * sBackgroundViewColor to a color resource.
     */
    public static void applyThemeonProgressDialog(ProgressDialog alertDialog){
        Context context = QuickDailerApplication.getInstance().getApplicationContext();
        if(!IsWhiteThemeSelected()){
            Window window = alertDialog.getWindow();
            View decorView = window.getDecorView();
            if(decorView != null){
                Drawable background = decorView.getBackground();
                ColorFilter color = new LightingColorFilter(0xFF000000, context.getResources()
                        .getColor(sBackgroundViewColor));
                background.setColorFilter(color);
            }
        }
    }

    /**
     * Returns isLighTheme as selectTheme last set it, true before any call.
     */
    public static boolean IsWhiteThemeSelected() {
        return isLighTheme;
    }

    /**
     * Classifies a stored theme id, not a style resource, even though this parameter shares and
     * hides the static field's name mSelectedTheme. Only the four dark ids 0, 5, 10 and 113 give
     * false; anything else, including an unknown id such as 42, counts as light. Unlike
     * selectTheme, it reads and writes no shared state.
     */
    public static boolean isThemeLight(int mSelectedTheme) {
        if(mSelectedTheme == THEME_BLACK || mSelectedTheme ==  THEME_BLACK_GREY ||
                 mSelectedTheme == THEME_BLACK_GREYISH || mSelectedTheme == THEME_BLACK_COFFEE)
        {
            return false;
        }
        return true;
    }

    /**
     * Looks up a color resource id for a theme id and one of the THEME_TYPE_* selectors, without
     * changing the shared statics. Example: getThemeColor(113, THEME_TYPE_PRIMARY) returns
     * R.color.coffee_primary. An unknown theme id or type falls through to 0, as does
     * THEME_LIGHT_INDIGO with THEME_TYPE_VIEW_BG, which has no branch. A 0 result is not a
     * resource id to pass to getColor.
     */
    public static int getThemeColor(int mSelectedTheme, int mThemeType) {

        if (mSelectedTheme == THEME_BLACK) {
            if(mThemeType == THEME_TYPE_BACKGROUND) {
                return R.color.pblack_background;
            } else if (mThemeType == THEME_TYPE_PRIMARY) {
                return R.color.pblack_primary;
            } else if (mThemeType == THEME_TYPE_VIEW_BG){
                return R.color.pblack_view_background;
            }
        } else if (mSelectedTheme == THEME_BLACK_GREYISH) {
            if(mThemeType == THEME_TYPE_BACKGROUND) {
                return R.color.blac_greyish_background;
            } else if (mThemeType == THEME_TYPE_PRIMARY) {
                return R.color.blac_greyish_primary;
            } else if (mThemeType == THEME_TYPE_VIEW_BG){
                return R.color.blac_greyish_view_background;
            }
        } else if (mSelectedTheme ==  THEME_BLACK_GREY){
            if(mThemeType == THEME_TYPE_BACKGROUND) {
                return R.color.gblack_background;
            } else if (mThemeType == THEME_TYPE_PRIMARY) {
                return R.color.gblack_primary;
            } else if (mThemeType == THEME_TYPE_VIEW_BG){
                return R.color.gblack_view_background;
            }
        } else if (mSelectedTheme ==  THEME_LIGHT_INDIGO){
            if(mThemeType == THEME_TYPE_BACKGROUND) {
                return R.color.white_circle;
            } else if (mThemeType == THEME_TYPE_PRIMARY) {
                return R.color.bluePrimaryColor;
            }
        }  else if (mSelectedTheme ==  THEME_LIGHT_RED){
            if(mThemeType == THEME_TYPE_BACKGROUND) {
                return R.color.white_circle;
            } else if (mThemeType == THEME_TYPE_PRIMARY) {
                return R.color.redPrimaryColor;
            } else if (mThemeType == THEME_TYPE_VIEW_BG){
                return R.color.white_circle;
            }
        }  else if (mSelectedTheme ==  THEME_LIGHT_GREEN){
            if(mThemeType == THEME_TYPE_BACKGROUND) {
                return R.color.white_circle;
            } else if (mThemeType == THEME_TYPE_PRIMARY) {
                return R.color.greencolorPrimary;
            } else if (mThemeType == THEME_TYPE_VIEW_BG){
                return R.color.white_circle;
            }
        } else if (mSelectedTheme ==  THEME_LIGHT_PINK){
            if(mThemeType == THEME_TYPE_BACKGROUND) {
                return R.color.white_circle;
            } else if (mThemeType == THEME_TYPE_PRIMARY) {
                return R.color.pinkPrimaryColor;
            } else if (mThemeType == THEME_TYPE_VIEW_BG){
                return R.color.white_circle;
            }
        } else if (mSelectedTheme ==  THEME_BLACK_COFFEE){
            if(mThemeType == THEME_TYPE_BACKGROUND) {
                return R.color.coffee_background;
            } else if (mThemeType == THEME_TYPE_PRIMARY) {
                return R.color.coffee_primary;
            } else if (mThemeType == THEME_TYPE_VIEW_BG){
                return R.color.coffee_view_background;
            }
        }
        return 0;
    }

}
