package quadavel.quick.dialer.speed;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

import quadavel.quick.dialer.speed.helper.ThemeHelper;

/**
 * The app's Application. It is reachable statically through getInstance() once onCreate has run,
 * and it loads the stored theme before any screen reads the theme colours.
 */
public class QuickDailerApplication extends Application {

    private static QuickDailerApplication sInstance;
    private Tracker mTracker;

    public static QuickDailerApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        ThemeHelper.selectTheme();
    }

    /**
     * The shared Tracker, created on first use.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = new Tracker();
        }
        return mTracker;
    }
}
