/*
 * Plain mutable bean for one theme's settings: a theme code, a name, background, bottom, primary
 * and accent colour ints, and a selected flag. Setters store values as given and getters return
 * them, with no checks or derived values.
 */
package quadavel.quick.dialer.speed.models;

public class ThemeData {

    /**
     * Two int fields share one declaration; like every int here, they stay 0 until a setter is
     * called.
     */
    private int mBackgroundColorCode,themeCode;
    private int mBottomColor;

    public int getmBackgroundColorCode() {
        return mBackgroundColorCode;
    }

    public void setmBackgroundColorCode(int mBackgroundColorCode) {
        this.mBackgroundColorCode = mBackgroundColorCode;
    }

    public int getThemeCode() {
        return themeCode;
    }

    public void setThemeCode(int themeCode) {
        this.themeCode = themeCode;
    }

    public int getmBottomColor() {
        return mBottomColor;
    }

    public void setmBottomColor(int mBottomColor) {
        this.mBottomColor = mBottomColor;
    }

    private int mPrimaryColorCode;

    public int getmPrimaryColorCode() {
        return mPrimaryColorCode;
    }

    public void setmPrimaryColorCode(int mPrimaryColorCode) {
        this.mPrimaryColorCode = mPrimaryColorCode;
    }

    public int getmAccentColorCode() {
        return mAccentColorCode;
    }

    public void setmAccentColorCode(int mAccentColorCode) {
        this.mAccentColorCode = mAccentColorCode;
    }

    private int mAccentColorCode;

    /**
     * Stays null until setThemeName is called.
     */
    private String themeName;

    public String getThemeName() {
        return themeName;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    public boolean isThemeSel() {
        return themeSel;
    }

    public void setThemeSel(boolean themeSel) {
        this.themeSel = themeSel;
    }

    /**
     * Defaults to false, so a new instance reads as not selected until setThemeSel(true).
     */
    private boolean themeSel;
}
