package quadavel.quick.dialer.speed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.telecom.TelecomManager;

import com.android.providers.phone.PhoneDataProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import quadavel.quick.dialer.speed.activities.PremissionReqActivity;
import quadavel.quick.dialer.speed.preference.SharedPref;

/**
 * The host's part for every test: a phone with the stand-in contacts and call-log providers, and
 * helpers to grant the default-dialer role and the permissions, and to follow started screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application mApp;
    protected ContentResolver mResolver;

    @Before
    public void setUpPhone() throws Exception {
        // SharedPref keeps the first test's preferences in a static field.
        Field self = SharedPref.class.getDeclaredField("mSelf");
        self.setAccessible(true);
        self.set(null, null);
        mApp = RuntimeEnvironment.getApplication();
        mResolver = mApp.getContentResolver();
        Robolectric.setupContentProvider(PhoneDataProvider.class, "call_log;com.android.contacts");
    }

    protected void setDefaultDialer() {
        shadowOf(mApp.getSystemService(TelecomManager.class))
                .setDefaultDialerPackage(mApp.getPackageName());
    }

    protected void grant(String... permissions) {
        shadowOf(mApp).grantPermissions(permissions);
    }

    /** A user who went through the first run: terms, default dialer, permissions. */
    protected void setUpUser() {
        setDefaultDialer();
        grant(PremissionReqActivity.mReqPermissions);
        SharedPref pref = SharedPref.GetInstance(mApp);
        pref.saveBooleanPref(SharedPref.IS_TERMS_ACCEPTED, true);
        pref.saveBooleanPref(SharedPref.IS_IST_TIME_LAUNCH, true);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, letting background work finish, until the condition holds. A condition
     * that throws (a list row not laid out yet while background work changes the list) is not yet.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        RuntimeException last = null;
        for (int i = 0; i < 500; i++) {
            idle();
            try {
                if (condition.call()) {
                    return;
                }
            } catch (RuntimeException e) {
                last = e;
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        throw new AssertionError("timed out", last);
    }

    protected Intent nextStarted() {
        return shadowOf(mApp).getNextStartedActivity();
    }

    /** Starts the screen that the given intent names, as the phone would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T launch(Intent intent) throws Exception {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Starts the screen that the app started last, and checks its class. */
    protected <T extends Activity> T follow(Class<T> expected) throws Exception {
        Intent intent = nextStarted();
        if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + ", started " + intent);
        }
        return launch(intent);
    }
}
