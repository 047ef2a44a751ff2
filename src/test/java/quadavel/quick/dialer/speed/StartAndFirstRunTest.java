/*
 * Robolectric tests drive the app from its launcher through the splash, the first-run import and
 * the permission screen to the main screen. Screen changes are checked by taking started intents
 * in order with nextStarted(). Activity results and permission answers are delivered by hand
 * through shadow calls, because nothing routes them on its own. The dialer role is switched
 * through the shadow TelecomManager and permissions through the shadow application. The import
 * test seeds the phone's contacts and call log with PhoneDataProvider, then compares the app's
 * tables as pipe-joined rows.
 */
package quadavel.quick.dialer.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.telecom.TelecomManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.providers.phone.PhoneDataProvider;
import com.github.lzyzsd.circleprogress.ArcProgress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import quadavel.quick.dialer.speed.activities.DailerLauncher;
import quadavel.quick.dialer.speed.activities.DialerSplashScreen;
import quadavel.quick.dialer.speed.activities.MainActivity;
import quadavel.quick.dialer.speed.activities.PremissionReqActivity;
import quadavel.quick.dialer.speed.database.DBProvider;
import quadavel.quick.dialer.speed.fragments.BlockNumbers;
import quadavel.quick.dialer.speed.fragments.CallLog;
import quadavel.quick.dialer.speed.fragments.QuickDail;
import quadavel.quick.dialer.speed.fragments.ShowContacts;
import quadavel.quick.dialer.speed.preference.SharedPref;

/** J1 to J7: the launcher's routing, the splash and the first-run import, the guard, the main screen. */
public class StartAndFirstRunTest extends AppTestBase {

    /**
     * Any package other than the app's own; making it the default dialer takes the dialer role
     * away from the app.
     */
    private static final String OTHER_DIALER = "com.android.dialer";
    /**
     * Short names for the two results passed to answerPermissions.
     */
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    /** J1: the launcher sends each kind of user to the right screen. */
    @Test
    public void launcherRoutesEachUser() throws Exception {
        // A fresh install, with no flags stored, is sent to the splash.
        startLauncher();
        assertStarted(DialerSplashScreen.class);

        // With the dialer role and a finished first run but no permissions, the permission screen
        // comes next.
        setDefaultDialer();
        finishFirstRun();
        startLauncher();
        assertStarted(PremissionReqActivity.class);

        grant(PremissionReqActivity.mReqPermissions);
        startLauncher();
        assertStarted(MainActivity.class);

        // While another app holds the role, the launcher stays open on its request panel and
        // starts nothing until its button is pressed.
        setDialerPackage(OTHER_DIALER);
        DailerLauncher launcher = startLauncher();
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.wowview_dum2).getVisibility());
        assertNull(nextStarted());
        launcher.findViewById(R.id.default_btn).performClick();
        // The role request carries the app's own package name as the package asking to become the
        // default dialer.
        Intent request = assertStarted(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER);
        assertEquals(mApp.getPackageName(),
                request.getStringExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME));
        // The role is given before the OK result arrives, as the system would have done, so
        // whatever the launcher checks on that result sees the app as the default.
        setDefaultDialer();
        shadowOf(launcher).receiveResult(request, Activity.RESULT_OK, null);
        // Advancing the main looper clock by 300 ms runs any delayed step the launcher posts
        // before the start is checked.
        idleFor(300);
        assertStarted(MainActivity.class);
        assertTrue(launcher.isFinishing());
    }

    /** J1 refused: declining the default-dialer request shows the exit/retry panel. */
    @Test
    public void declinedDefaultDialerShowsExitOrRetry() throws Exception {
        setUpUser();
        setDialerPackage(OTHER_DIALER);
        DailerLauncher launcher = startLauncher();
        launcher.findViewById(R.id.default_btn).performClick();
        Intent request = assertStarted(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER);
        // A cancelled request swaps the panels: wowview_dum, which holds retry and exit, shows,
        // and wowview_dum2 hides.
        shadowOf(launcher).receiveResult(request, Activity.RESULT_CANCELED, null);

        assertEquals(View.VISIBLE, launcher.findViewById(R.id.wowview_dum).getVisibility());
        assertEquals(View.GONE, launcher.findViewById(R.id.wowview_dum2).getVisibility());
        // Retry sends the role request again. Exit finishes the launcher and starts nothing.
        launcher.findViewById(R.id.retry_btn).performClick();
        assertStarted(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER);
        launcher.findViewById(R.id.app_exitbtn).performClick();
        assertTrue(launcher.isFinishing());
        assertNull(nextStarted());
    }

    /** J2: the privacy link opens the policy in a WebView dialog; "Let's begin" stores the acceptance. */
    @Test
    public void splashTermsAndPrivacyDialog() throws Exception {
        DialerSplashScreen splash = newUserSplash().get();
        TextView terms = splash.findViewById(R.id.accept_text);
        Spanned text = (Spanned) terms.getText();
        // The terms text is a Spanned whose clickable span covers " Privacy Policy", leading space
        // included. Calling the span's onClick directly acts as a tap on the link.
        ClickableSpan[] link = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(" Privacy Policy", text.subSequence(text.getSpanStart(link[0]), text.getSpanEnd(link[0])).toString());
        link[0].onClick(terms);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView page = find(dialog.getWindow().getDecorView(), WebView.class);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("privacy-policy.html"));
        dialog.dismiss();

        // Opening the policy does not store the acceptance. Only Let's begin stores it, and that
        // click also hides the terms layout.
        assertFalse(pref().getBooleanPref(SharedPref.IS_TERMS_ACCEPTED));
        splash.findViewById(R.id.letsbeginsplash).performClick();
        assertTrue(pref().getBooleanPref(SharedPref.IS_TERMS_ACCEPTED));
        assertEquals(View.GONE, splash.findViewById(R.id.accept_privacy_layout).getVisibility());
    }

    /**
     * J3: after the terms the splash asks to be the default dialer, then for the permissions; a refusal
     * brings the rationale, a lasting one the settings dialog, and the grant starts the import.
     */
    @Test
    public void splashAsksDefaultDialerThenPermissions() throws Exception {
        ActivityController<DialerSplashScreen> controller = newUserSplash();
        DialerSplashScreen splash = controller.get();
        splash.findViewById(R.id.letsbeginsplash).performClick();
        // Let's begin asks for the dialer role first; the permissions are requested only after the
        // OK result.
        Intent request = assertStarted(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER);
        setDefaultDialer();
        shadowOf(splash).receiveResult(request, Activity.RESULT_OK, null);

        ShadowActivity.PermissionsRequest first = shadowOf(splash).getLastRequestedPermission();
        String[] asked = first.requestedPermissions;
        assertEquals(Arrays.asList(PremissionReqActivity.mReqPermissions), Arrays.asList(asked));
        // With the rationale flag set for READ_CALL_LOG, the platform treats a refusal as one the
        // user can be asked about again, so the rationale dialog appears.
        shadowOf(mApp.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CALL_LOG, true);
        answerPermissions(splash, asked, DENIED);
        AlertDialog rationale = latestAlertDialog();
        assertEquals(splash.getString(R.string.permission_req), titleOf(rationale));
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The rationale's positive button asks again, which shows up as a new request object.
        assertNotSame(first, shadowOf(splash).getLastRequestedPermission());

        // With the flag cleared, a refusal reads as lasting, so the dialog offers the app's
        // details page in the system settings instead.
        shadowOf(mApp.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CALL_LOG, false);
        answerPermissions(splash, asked, DENIED);
        AlertDialog settings = latestAlertDialog();
        assertEquals("Permissions Needed", titleOf(settings));
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertStarted(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

        // Granting in settings and coming back shows up as a pause and resume, after which the
        // splash runs the import. IS_IST_TIME_LAUNCH is awaited as the sign that the import ran,
        // and the status line then shows the copy-contacts message.
        grant(PremissionReqActivity.mReqPermissions);
        controller.pause().resume();
        waitFor(() -> pref().getBooleanPref(SharedPref.IS_IST_TIME_LAUNCH));
        TextView status = splash.findViewById(R.id.analyzing_data);
        assertEquals(splash.getString(R.string.copy_data_contacts), status.getText().toString());
    }

    /** J4: the first run copies the phone's calls and contacts into the app's tables, then opens the main screen. */
    @Test
    public void firstRunImportsCallsAndContacts() throws Exception {
        // The first contact has a formatted number, a bare number, a work number, an email and a
        // postal address. The second has one number and the third has none, so number cleanup,
        // grouping and skipping are all covered.
        long wren = PhoneDataProvider.insertContact(mResolver, "Wren Halvorsen", "+1 555-201-3344", "5552013344");
        PhoneDataProvider.insertData(mResolver, wren, Phone.CONTENT_ITEM_TYPE, "555-201-3399", String.valueOf(Phone.TYPE_WORK));
        PhoneDataProvider.insertData(mResolver, wren, Email.CONTENT_ITEM_TYPE, "wren.h@example.net");
        PhoneDataProvider.insertData(mResolver, wren, StructuredPostal.CONTENT_ITEM_TYPE, "7 Fennel Court", null, null,
                "7 Fennel Court", null, null, "Marlow", "WA", "6011", "NZ");
        long otto = PhoneDataProvider.insertContact(mResolver, "Otto Brisk", "555 908 7766");
        PhoneDataProvider.insertContact(mResolver, "Ines Paloma");
        // One day in milliseconds: 24 × 3600 × 1000 = 86,400,000. The calls are one day apart, so
        // sorting by log_date DESC gives them back in insertion order.
        long day = 24 * 3600 * 1000L;
        long d1 = 1715331600000L;
        // The incoming call uses the +1 form of the number and has no cached name. The import
        // still names it, and recentstb counts it with the bare number's calls.
        PhoneDataProvider.insertCall(mResolver, "+15552013344", null, Calls.INCOMING_TYPE, d1, 75);
        PhoneDataProvider.insertCall(mResolver, "5552013344", "Wren Halvorsen", Calls.OUTGOING_TYPE, d1 - day, 40);
        PhoneDataProvider.insertCall(mResolver, "5552013344", "Wren Halvorsen", Calls.MISSED_TYPE, d1 - 2 * day, 0);
        PhoneDataProvider.insertCall(mResolver, "5559087766", "Otto Brisk", Calls.REJECTED_TYPE, d1 - 3 * day, 0);
        PhoneDataProvider.insertCall(mResolver, "5559087766", "Otto Brisk", Calls.OUTGOING_TYPE, d1 - 4 * day, 12);
        // A call with no number and no name is still imported, with empty number and name columns.
        PhoneDataProvider.insertCall(mResolver, null, null, Calls.MISSED_TYPE, d1 - 5 * day, 0);
        setDefaultDialer();
        grant(PremissionReqActivity.mReqPermissions);

        DialerSplashScreen splash = newUserSplash().get();
        splash.findViewById(R.id.letsbeginsplash).performClick();
        // The import counts as done only when the first-run flag is set and the splash has started
        // its next screen. Waiting for both keeps the tables from being read part-way through.
        waitFor(() -> pref().getBooleanPref(SharedPref.IS_IST_TIME_LAUNCH) && shadowOf(mApp).peekNextStartedActivity() != null);
        // The progress arc ends at 100 when the import completes.
        assertEquals(100, ((ArcProgress) splash.findViewById(R.id.progressWithArrow)).getProgress());

        // In recentstb the first number's three calls fold into one row: 1 in, 1 out, 1 missed,
        // count 3, 75 seconds in, 40 seconds out, longest 75, first call at d1 − 2 days and last
        // at d1. The second number's longest call is its 12-second outgoing one.
        DBProvider db = new DBProvider(mApp);
        // log_calltype keeps the platform codes: 1 incoming, 2 outgoing, 3 missed, 5 rejected.
        // When the log has no name the contact's name is filled in, and rows() turns the null
        // number and name into empty fields.
        assertEquals(Arrays.asList(
                "Wren Halvorsen|+15552013344|1|75|" + d1,
                "Wren Halvorsen|5552013344|2|40|" + (d1 - day),
                "Wren Halvorsen|5552013344|3|0|" + (d1 - 2 * day),
                "Otto Brisk|5559087766|5|0|" + (d1 - 3 * day),
                "Otto Brisk|5559087766|2|12|" + (d1 - 4 * day),
                "||3|0|" + (d1 - 5 * day)),
                rows(db.fetchAllBySort("calllogtb", null, null, "log_date DESC"),
                        "log_name", "log_number", "log_calltype", "log_dur", "log_date"));
        // One row per number: in, out, missed, rejected, count, in and out seconds, longest, first and last call.
        assertEquals(Arrays.asList(
                "5552013344|1|1|1|0|3|75|40|75|" + (d1 - 2 * day) + "|" + d1,
                "5559087766|0|1|0|1|2|0|12|12|" + (d1 - 4 * day) + "|" + (d1 - 3 * day),
                "|0|0|1|0|1|0|0|0|" + (d1 - 5 * day) + "|" + (d1 - 5 * day)),
                rows(db.fetchAllBySort("recentstb", null, null, "_id"),
                        "recents_number", "recents_incall", "recents_outcall", "recents_mcall", "recents_rcall",
                        "recents_count", "recents_inmins", "recents_omins", "recents_longcall", "recents_istcall",
                        "recents_latcall"));
        // The address puts street and city on one line, then region, country, " - " and the
        // postcode on a second line.
        String address = "7 Fennel Court Marlow\nWA NZ - 6011";
        String email = "wren.h@example.net1X12X123X";
        // Each phone number becomes its own contact row, linked to the provider's contact id in
        // contact_association. Spaces and dashes are removed, so 555-201-3399 becomes 5552013399.
        // The work number keeps type 3, the provider's TYPE_WORK, and the contact with no number
        // gets no row.
        assertEquals(Arrays.asList(
                "Otto Brisk|5559087766|2|||" + otto,
                "Wren Halvorsen|+15552013344|2|" + email + "|" + address + "|" + wren,
                "Wren Halvorsen|5552013399|3|" + email + "|" + address + "|" + wren),
                rows(db.fetchAllBySort("contactstb", null, null, "_id"),
                        "contact_name", "contact_number", "contact_type", "contact_email", "contact_address",
                        "contact_association"));
        // The import ends by opening the main screen.
        follow(MainActivity.class);
    }

    /** J1 after an update: a database of an earlier version that already has the block table opens, rows kept. */
    @Test
    public void updateKeepsTheBlockTable() throws Exception {
        // The block row is written, then the stored database is marked as version 4. The
        // launcher's next open therefore meets an older version whose block table already exists.
        DBProvider db = new DBProvider(mApp);
        ContentValues row = new ContentValues();
        row.put(DBProvider.BLOCK_CONTACT_NUMBER, "5550100142");
        db.insert(DBProvider.BLOCK_NUM_TABLE, row);
        db.open().setVersion(4);
        db.close();
        setUpUser();
        startLauncher();
        follow(MainActivity.class);
        // The single row surviving shows that the update kept the table's data.
        assertEquals(1, CallLogTest.count(mApp, DBProvider.BLOCK_NUM_TABLE));
    }

    /** J5: the permission screen asks for the missing permissions and opens the main screen once granted. */
    @Test
    public void permissionScreenAllowOpensMain() throws Exception {
        setDefaultDialer();
        finishFirstRun();
        // Only READ_CONTACTS is held, so the screen must ask for just the two missing call-log
        // permissions, in this order.
        grant(Manifest.permission.READ_CONTACTS);
        startLauncher();
        PremissionReqActivity screen = follow(PremissionReqActivity.class);
        screen.findViewById(R.id.allow_permissions).performClick();
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG),
                Arrays.asList(asked));
        // The grant is applied to the app first and then reported to the screen, matching the
        // order the system uses.
        grant(asked);
        answerPermissions(screen, asked, GRANTED);
        assertStarted(MainActivity.class);
        assertTrue(screen.isFinishing());
    }

    /** J5: granted in the phone's settings while the screen shows, Allow opens the main screen. */
    @Test
    public void permissionScreenAllowWhenAlreadyGrantedOpensMain() throws Exception {
        setDefaultDialer();
        finishFirstRun();
        startLauncher();
        PremissionReqActivity screen = follow(PremissionReqActivity.class);
        // The permissions arrive while the screen is showing, so Allow finds none missing and goes
        // on to main.
        grant(PremissionReqActivity.mReqPermissions);
        screen.findViewById(R.id.allow_permissions).performClick();
        assertStarted(MainActivity.class);
        assertTrue(screen.isFinishing());
    }

    /** J6: a content screen left without the dialer role or a permission sends the user back. */
    @Test
    public void guardSendsBackWhenRoleOrPermissionIsLost() throws Exception {
        setUpUser();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // A user with both the role and the permissions stays on main, and nothing is started.
        assertNull(nextStarted());

        setDialerPackage(OTHER_DIALER);
        // Losing the role is noticed on resume: main sends the user to the launcher with the task
        // cleared, then finishes.
        main.pause().resume();
        Intent back = assertStarted(DailerLauncher.class);
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(main.get().isFinishing());

        setDefaultDialer();
        // With the role back but WRITE_CALL_LOG denied, a newly built main goes to the permission
        // screen instead.
        shadowOf(mApp).denyPermissions(Manifest.permission.WRITE_CALL_LOG);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertStarted(PremissionReqActivity.class);
    }

    /**
     * J7: each bottom-navigation item shows its tab and hides the others, and back first closes the
     * call log's search. (The block tab's permission result is BlockingTest's J29.)
     */
    @Test
    public void mainScreenSwitchesTabsAndRoutesToFragments() throws Exception {
        setUpUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] items = {R.id.nav_quick, R.id.nav_calllog, R.id.nav_contacts, R.id.nav_block, R.id.nav_settings};
        Class<?>[] tabs = {QuickDail.class, CallLog.class, ShowContacts.class, BlockNumbers.class,
                quadavel.quick.dialer.speed.fragments.Settings.class};
        // Items are clicked from last to first, so each click lands on a different tab from the
        // one before. After each click only that item's fragment is shown and all the others are
        // hidden.
        for (int i = tabs.length - 1; i >= 0; i--) {
            main.findViewById(items[i]).performClick();
            idle();
            for (int j = 0; j < tabs.length; j++) {
                assertEquals(tabs[j].getSimpleName(), i != j, fragment(main, tabs[j]).isHidden());
                // Every item keeps its title: the others show it small, the chosen one large.
                assertEquals(i != j ? View.VISIBLE : View.INVISIBLE, main.findViewById(items[j])
                        .findViewById(android.support.design.R.id.smallLabel).getVisibility());
            }
        }

        main.findViewById(R.id.nav_calllog).performClick();
        idle();
        CallLog calls = (CallLog) fragment(main, CallLog.class);
        // The search menu item puts the call log into selection mode. The first back press leaves
        // that mode and keeps the screen; 400 ms of looper time runs whatever it posts. Only the
        // second back press finishes main.
        shadowOf(main).clickMenuItem(R.id.seacrh_calls);
        assertTrue(calls.getSelectionmode());
        main.onBackPressed();
        idleFor(400);
        assertFalse(calls.getSelectionmode());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    // --- helpers ---

    private SharedPref pref() {
        return SharedPref.GetInstance(mApp);
    }

    /**
     * Stores the terms as accepted and the first-run import as done, which lets the launcher move
     * past the splash.
     */
    private void finishFirstRun() {
        pref().saveBooleanPref(SharedPref.IS_TERMS_ACCEPTED, true);
        pref().saveBooleanPref(SharedPref.IS_IST_TIME_LAUNCH, true);
    }

    private void setDialerPackage(String pkg) {
        // Sets the package the shadow TelecomManager reports as the default dialer. Any package
        // other than the app's takes the role away.
        shadowOf(mApp.getSystemService(TelecomManager.class)).setDefaultDialerPackage(pkg);
    }

    private static void idleFor(long millis) {
        // Moves the main looper's clock forward by the given time, running every task posted with
        // a delay up to that point.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** Taps the app's icon: starts its LAUNCHER activity and lets it decide. */
    private DailerLauncher startLauncher() {
        // The package's launch intent resolves to its LAUNCHER activity, so this also exercises
        // the manifest entry. The 300 ms idle lets the launcher's routing run.
        Intent intent = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
        DailerLauncher launcher = Robolectric.buildActivity(DailerLauncher.class, intent).setup().get();
        idleFor(300);
        return launcher;
    }

    /** A new user taps the icon and reaches the splash. */
    private ActivityController<DialerSplashScreen> newUserSplash() {
        startLauncher();
        // The splash is built from the intent the launcher actually started, so it gets the same
        // extras.
        Intent intent = assertStarted(DialerSplashScreen.class);
        return Robolectric.buildActivity(DialerSplashScreen.class, intent).setup();
    }

    /**
     * Takes the next started activity and checks its component class. It fails with the expected
     * screen's name when nothing was started.
     */
    private Intent assertStarted(Class<? extends Activity> screen) {
        Intent intent = nextStarted();
        assertNotNull("nothing started, expected " + screen.getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Same check by intent action, used for system screens that are started by action.
     */
    private Intent assertStarted(String action) {
        Intent intent = nextStarted();
        assertNotNull("nothing started, expected " + action, intent);
        assertEquals(action, intent.getAction());
        return intent;
    }

    /** The host's answer to a permission request, after it granted or refused. */
    private void answerPermissions(Activity activity, String[] asked, int result) {
        // Every requested permission gets the same result. For a refusal the shadow app is also
        // told to deny them, so a permission check made inside the callback agrees with the
        // result.
        int[] results = new int[asked.length];
        Arrays.fill(results, result);
        if (result == DENIED) {
            shadowOf(mApp).denyPermissions(asked);
        }
        // The request code is read from the last request, so it matches whatever code the activity
        // used.
        activity.onRequestPermissionsResult(
                shadowOf(activity).getLastRequestedPermission().requestCode, asked, results);
    }

    private static AlertDialog latestAlertDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return (AlertDialog) dialog;
    }

    private static String titleOf(AlertDialog dialog) {
        // Reads the dialog's title from the appcompat alert's title view.
        return ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    private static Fragment fragment(MainActivity main, Class<?> type) {
        // Returns the first fragment of the given type held by the fragment manager. With none,
        // the test fails instead of getting null.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first, pre-order search: returns the view itself when it matches, otherwise the
        // first match among its children, or null.
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The cursor's rows as "a|b|c" strings of the given columns (null as ""). */
    private static List<String> rows(Cursor cursor, String... columns) {
        List<String> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            List<String> row = new ArrayList<>();
            for (String column : columns) {
                // getColumnIndexOrThrow makes a misspelled column fail the test. Values are joined
                // with "|" in the order the columns are given, and the cursor is closed after the
                // last row.
                String value = cursor.getString(cursor.getColumnIndexOrThrow(column));
                row.add(value == null ? "" : value);
            }
            rows.add(String.join("|", row));
        }
        cursor.close();
        return rows;
    }
}
