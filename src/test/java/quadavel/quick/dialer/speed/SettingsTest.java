/*
 * Robolectric tests for the Settings tab: each one opens the main screen on that tab, clicks one
 * entry and follows what that entry starts. Started intents are taken in order with nextStarted(),
 * then launched or followed into their activity, and a child screen's result is handed back to its
 * caller by hand. The theme test checks the stored pick and the restarted main screen. The
 * speed-dial test checks the slot rows and the speed-dial table, and the last test checks the
 * policy dialog and the rate and share intents.
 */
package quadavel.quick.dialer.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.providers.phone.PhoneDataProvider;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import quadavel.quick.dialer.speed.activities.GroupActivity;
import quadavel.quick.dialer.speed.activities.MainActivity;
import quadavel.quick.dialer.speed.activities.SelectContactActivity;
import quadavel.quick.dialer.speed.activities.SelectThemeActivity;
import quadavel.quick.dialer.speed.activities.SpeedDailActivity;
import quadavel.quick.dialer.speed.adapters.SpeedDailAdapter;
import quadavel.quick.dialer.speed.database.DBProvider;
import quadavel.quick.dialer.speed.helper.ThemeHelper;
import quadavel.quick.dialer.speed.holderview.SpeedDialView;
import quadavel.quick.dialer.speed.holderview.ThemeView;
import quadavel.quick.dialer.speed.preference.SharedPref;
import quadavel.quick.dialer.speed.task.ContactAsync;

/** J31 to J33: the Settings tab's theme picker, speed dials, groups, privacy policy, rate us and share. */
public class SettingsTest extends AppTestBase {

    /** The main screen of a set-up user, on its Settings tab. */
    private MainActivity openSettings() throws Exception {
        setUpUser();
        MainActivity main = launch(new Intent(mApp, MainActivity.class));
        BottomNavigationView navigation = main.findViewById(R.id.main_navigation);
        // Clicking the item inside the navigation view switches tabs as a tap would, and idle()
        // then runs the fragment transaction before the caller looks up any views.
        navigation.findViewById(R.id.nav_settings).performClick();
        idle();
        return main;
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // idle() lets the list finish any pending layout first, because
        // findViewHolderForAdapterPosition gives null for a position that has not been laid out
        // yet.
        idle();
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void changeThemeSavesPickAndReopensMainInIt() throws Exception {
        MainActivity main = openSettings();
        main.findViewById(R.id.change_theme).performClick();
        // Change theme only starts the picker. Taking that intent here lets the picker be launched
        // from it, and lets its result be sent back against the same intent.
        Intent pick = nextStarted();
        SelectThemeActivity themes = launch(pick);
        RecyclerView list = themes.findViewById(R.id.theme_recycler_view);
        // Rows are looked up by adapter position, so of the eight themes, row 1 is the second and
        // row 4 is the fifth.
        assertEquals(8, list.getAdapter().getItemCount());
        // Nothing stored yet: greyish black (second row) is marked as in use.
        assertEquals(View.VISIBLE, ((ThemeView) row(list, 1)).getThemeSelView().getVisibility());
        ThemeView lightRed = (ThemeView) row(list, 4);
        assertEquals("Light Red", lightRed.getThemeName().getText().toString());

        lightRed.itemView.performClick();
        // Choosing a theme stores the pick as an int under the "show_app_intro" key, and the test
        // compares that stored value directly.
        assertEquals(110, SharedPref.GetInstance(mApp).getIntPref("show_app_intro"));
        assertTrue(themes.isFinishing());
        // Robolectric does not pass a finishing activity's result back on its own, so the picker's
        // result code and intent are delivered to main by hand.
        shadowOf(main).receiveResult(pick, shadowOf(themes).getResultCode(), shadowOf(themes).getResultIntent());

        // On that result main finishes and starts a fresh main carrying fromThemes. The fresh
        // instance must show the Light Red style, both in ThemeHelper's static field and as its
        // own theme, and must open with the Settings tab selected and its fragment visible.
        assertTrue(main.isFinishing());
        Intent reopen = nextStarted();
        assertTrue(reopen.getBooleanExtra("fromThemes", false));
        MainActivity again = launch(reopen);
        assertEquals(R.style.AppThemeLightRed, ThemeHelper.mSelectedTheme);
        assertEquals(R.style.AppThemeLightRed, (int) shadowOf(again).callGetThemeResId());
        assertEquals(R.id.nav_settings, ((BottomNavigationView) again.findViewById(R.id.main_navigation)).getSelectedItemId());
        assertTrue(again.getSupportFragmentManager().findFragmentByTag("settings").isVisible());
    }

    @Test
    public void speedDialSlotIsAssignedFromContactsAndRemoved() throws Exception {
        // The contact gets a photo so that slot 3, once filled, hides its photo text, which the
        // check on the reused row depends on.
        ContactsTest.insertPhoto(mResolver, PhoneDataProvider.insertContact(mResolver, "Odile Brannock", "5550173"));
        MainActivity main = openSettings();
        ContactAsync sync = new ContactAsync(main);
        // The contact task runs on the thread pool and is awaited until FINISHED, so its work is
        // done before the speed-dial screens read any contacts.
        sync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        waitFor(() -> sync.getStatus() == AsyncTask.Status.FINISHED);

        main.findViewById(R.id.speed_dails).performClick();
        SpeedDailActivity speed = follow(SpeedDailActivity.class);
        RecyclerView slots = speed.findViewById(R.id.speed_recycler_view);
        SpeedDialView slot = (SpeedDialView) row(slots, 2);
        // Slots are numbered from 1, so adapter position 2 shows "3", and the same key travels as
        // assign_key in the pick intent.
        assertEquals("3", slot.getmSpeedDialSno().getText().toString());
        assertEquals(View.VISIBLE, slot.getmSpeedAddNew().getVisibility());

        slot.itemView.performClick();
        Intent pick = nextStarted();
        assertEquals("3", pick.getStringExtra("assign_key"));
        SelectContactActivity select = launch(pick);
        RecyclerView contacts = select.findViewById(R.id.contact_recyclerview);
        // The pick list fills asynchronously, and waiting for a row avoids clicking a holder that
        // does not exist yet.
        waitFor(() -> contacts.getAdapter().getItemCount() > 0);
        row(contacts, 0).itemView.performClick();
        assertTrue(select.isFinishing());
        shadowOf(speed).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());

        slot = (SpeedDialView) row(slots, 2);
        assertEquals("Odile Brannock", slot.getmSpeedContactName().getText().toString());
        assertEquals("5550173", slot.getmSpeedContactNumber().getText().toString());
        assertEquals(View.VISIBLE, slot.getmRemoveContact().getVisibility());
        // A row that showed her photo, rebound to an empty slot, shows its "+".
        SpeedDailAdapter adapter = (SpeedDailAdapter) slots.getAdapter();
        // A new holder is bound first to the filled slot and then to the empty first slot. Its
        // photo text must go from INVISIBLE back to VISIBLE, so a bind that sets that view on only
        // one branch fails here.
        SpeedDialView reused = adapter.onCreateViewHolder(slots, 0);
        adapter.onBindViewHolder(reused, 2);
        assertEquals(View.INVISIBLE, reused.getmSpeedContactPhotoText().getVisibility());
        adapter.onBindViewHolder(reused, 0);
        assertEquals(View.VISIBLE, reused.getmSpeedContactPhotoText().getVisibility());

        // Remove restores the slot's "+" on screen and deletes its row from the speed-dial table,
        // which is checked directly in the database by its key "3".
        slot.getmRemoveContact().performClick();
        slot = (SpeedDialView) row(slots, 2);
        assertEquals(View.VISIBLE, slot.getmSpeedAddNew().getVisibility());
        DBProvider db = new DBProvider(mApp);
        db.open();
        Cursor cursor = db.fetchall(DBProvider.SPEED_DIAL_TABLE, DBProvider.SPEED_KEY + " = ?", "3");
        assertEquals(0, cursor.getCount());
        cursor.close();
        db.close();
    }

    @Test
    public void groupsPrivacyRateAndShare() throws Exception {
        MainActivity main = openSettings();
        main.findViewById(R.id.groups_create).performClick();
        GroupActivity groups = follow(GroupActivity.class);
        assertFalse(groups.isFinishing());

        main.findViewById(R.id.privacy_policy).performClick();
        // The policy opens as a dialog. Its WebView is found by walking the dialog window's views,
        // and the check reads the last URL that view was asked to load.
        Dialog policy = ShadowDialog.getLatestDialog();
        assertTrue(policy.isShowing());
        WebView web = findWebView(policy.getWindow().getDecorView());
        assertEquals("https://dialerapp.example/privacy-policy.html", shadowOf(web).getLastLoadedUrl());
        policy.dismiss();

        main.findViewById(R.id.rate_us).performClick();
        // Rate us opens a VIEW intent for the store listing, built from the app's own package
        // name.
        Intent rate = nextStarted();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + mApp.getPackageName(), rate.getDataString());

        main.findViewById(R.id.share_us).performClick();
        // Share us wraps an ACTION_SEND text intent in a chooser, so the share intent itself is
        // read from the chooser's EXTRA_INTENT.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(main.getString(R.string.share_app), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Depth-first, pre-order search: returns the view itself when it is a WebView, otherwise the
     * first WebView among its children, or null when the tree has none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
