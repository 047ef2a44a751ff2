/*
 * Robolectric tests of the calls tab: they seed contacts and phone calls, open the main screen on
 * that tab, act on rows, menus and dialogs, and read back both the screen and the app's own
 * tables. Rows are read one position at a time, with each scrolled into view first, so off-screen
 * rows are seen as well. Long presses are real touch events timed on the main looper, and dialogs
 * are driven through the latest dialog Robolectric recorded. The static helpers are
 * package-visible so the other call log tests can reuse them.
 */
package quadavel.quick.dialer.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.android.providers.phone.PhoneDataProvider;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import quadavel.quick.dialer.speed.activities.CallNumberLogActivity;
import quadavel.quick.dialer.speed.activities.MainActivity;
import quadavel.quick.dialer.speed.database.DBProvider;
import quadavel.quick.dialer.speed.holderview.CallLogView;
import quadavel.quick.dialer.speed.holderview.TagGroupViewHolder;

/**
 * The call log tab of the main screen (J15 to J19). Its static helpers serve CallNumberLogTest and
 * CallLogRulesTest too.
 */
public class CallLogTest extends AppTestBase {

    private static final long HOUR = 3_600_000L;
    /**
     * Fixed when the test is created, so every inserted call time and expected date is relative to
     * the same instant.
     */
    private final long mNow = System.currentTimeMillis();
    /**
     * Raw contact id of the contact with a photo; the photo row and the expected photo URI both
     * use it.
     */
    private long mMiraId;

    /** Mira (a contact with a photo) called in and was called, 5550202 missed, Tove called in. */
    private void givenCalls() {
        mMiraId = PhoneDataProvider.insertContact(mResolver, "Mira Okafor", "5550101");
        ContentValues photo = new ContentValues();
        photo.put(ContactsContract.Data.RAW_CONTACT_ID, mMiraId);
        photo.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
        // Any non-empty bytes make the contact have a photo, so its row carries a photo URI.
        photo.put(ContactsContract.CommonDataKinds.Photo.PHOTO, new byte[] {1, 2, 3});
        mResolver.insert(ContactsContract.Data.CONTENT_URI, photo);
        PhoneDataProvider.insertContact(mResolver, "Tove Lind", "5550303");
        PhoneDataProvider.insertCall(mResolver, "5550101", null, Calls.INCOMING_TYPE, mNow - 5 * HOUR, 30);
        PhoneDataProvider.insertCall(mResolver, "5550303", null, Calls.INCOMING_TYPE, mNow - 3 * HOUR, 45);
        PhoneDataProvider.insertCall(mResolver, "5550202", null, Calls.MISSED_TYPE, mNow - 2 * HOUR, 0);
        // Newest call per number: 5550101 an hour ago, 5550202 two hours ago, 5550303 three hours
        // ago, which is the order openCalls expects.
        PhoneDataProvider.insertCall(mResolver, "5550101", null, Calls.OUTGOING_TYPE, mNow - HOUR, 60);
    }

    /** Opens the main screen, goes to the calls tab and waits for the imported list. */
    private MainActivity openCalls(String... rows) throws Exception {
        setUpUser();
        final MainActivity main = launch(new Intent(mApp, MainActivity.class));
        main.findViewById(R.id.nav_calllog).performClick();
        final List<String> expected = Arrays.asList(rows);
        // Polls because the list is imported in the background; comparing the whole list also
        // checks the order.
        waitFor(() -> names(main).equals(expected));
        return main;
    }

    private static View tab(MainActivity main) {
        // The fragment is found by its tag, so the lookups stay inside the calls tab even though
        // other tabs may have views with the same ids.
        return main.getSupportFragmentManager().findFragmentByTag("calllog").getView();
    }

    static RecyclerView list(MainActivity main) {
        return (RecyclerView) tab(main).findViewById(R.id.calllog_rcy_view);
    }

    /** The names of the rows, each scrolled into view; null for a row not laid out yet. */
    static List<String> names(MainActivity main) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list(main).getAdapter().getItemCount(); i++) {
            View row = row(main, i);
            // The callerNumber view shows the contact name when there is one, and the raw number,
            // or "" for a withheld caller, when there is not.
            names.add(row == null ? null : text(row, R.id.callerNumber));
        }
        return names;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static View row(MainActivity main, int position) {
        RecyclerView list = list(main);
        // Scrolls first and idles so the row at that position is laid out; otherwise a row off
        // screen would give no holder and null.
        list.scrollToPosition(position);
        idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** The row's views (the adapter turns their ids into the row's position). */
    private static CallLogView holder(MainActivity main, int position) {
        // Resolves the holder from the row's view, so the row is first scrolled into view by row.
        return (CallLogView) list(main).getChildViewHolder(row(main, position));
    }

    /** Picks an entry of the toolbar's menu as a user would. */
    static void menu(MainActivity main, int id) {
        ((Toolbar) main.findViewById(R.id.toolbar_view)).getMenu().performIdentifierAction(id, 0);
    }

    private static String emptyText(MainActivity main) {
        View empty = tab(main).findViewById(R.id.call_emptylayout);
        // Null while the empty layout is hidden, so a test can tell "no message" apart from a
        // particular message.
        return empty.getVisibility() == View.VISIBLE ? text(empty, R.id.emptytext) : null;
    }

    private void assertCall(String uri) {
        // The next activity the app started must be a call to the given tel: URI.
        Intent call = nextStarted();
        assertNotNull(call);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(uri, call.getDataString());
    }

    /** A finger held on the view past the long-press timeout, then lifted. */
    static void longPress(View view) {
        long down = SystemClock.uptimeMillis();
        // Same coordinates for down and up; the up event keeps the down time so both belong to one
        // gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Advances the main looper's clock 200 ms past the long-press timeout so the posted
        // long-press callback fires before the finger is lifted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String selectionText(MainActivity main) {
        return text(tab(main), R.id.select_all);
    }

    private static String chip(MainActivity main, int position) {
        View chip = row(main, position).findViewById(R.id.calllog_group_lay);
        // Null when the group layout is hidden, that is when the row belongs to no group.
        return chip.getVisibility() == View.VISIBLE
                ? holder(main, position).getmCallGroupText().getText().toString() : null;
    }

    /** Presses a button of the latest dialog; the dialog handles it on the main looper. */
    static void press(int button) {
        // Uses the real button so any listener that keeps the dialog open, for example on
        // validation, still applies.
        dialog().getButton(button).performClick();
        idle();
    }

    /** Picks an entry of the latest dialog's list. */
    static void pick(int position) {
        // Clicks by position with no item view, which is enough for the dialog's item listener.
        dialog().getListView().performItemClick(null, position, 0);
        idle();
    }

    /** Long-presses the row and adds it to a new user group of the given name. */
    static void addToNewGroup(MainActivity main, int position, String group) {
        longPress(row(main, position));
        tab(main).findViewById(R.id.add_group_op).performClick();
        // When groups already exist, the dialog shows a list, and its last entry is picked to get
        // to the name field; with none, the name field is shown at once.
        if (dialog().getListView() != null) {
            pick(dialog().getListView().getCount() - 1);
        }
        ((TextView) dialog().findViewById(R.id.group_name)).setText(group);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    static int count(Context context, String table) {
        return count(context, table, null, null);
    }

    static int count(Context context, String table, String where, String arg) {
        // Opens its own DBProvider and closes both the cursor and the database afterwards, so
        // counting leaves nothing open.
        DBProvider db = new DBProvider(context);
        Cursor cursor = db.fetchall(table, where, arg);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }

    @Test
    public void listsNewestFirstOneRowPerNumberWithFilters() throws Exception {
        givenCalls();
        final MainActivity main = openCalls("Mira Okafor", "5550202", "Tove Lind");
        // Unfiltered, the subtitle reads "All calls" and the empty layout stays hidden.
        assertEquals("All calls", main.getSupportActionBar().getSubtitle());
        assertEquals(null, emptyText(main));

        menu(main, R.id.menu_recv_call);
        // Only incoming calls are left; the older incoming call of the photo contact comes after
        // Tove's, since the filter orders by the calls it keeps.
        waitFor(() -> names(main).equals(Arrays.asList("Tove Lind", "Mira Okafor")));
        assertEquals("Received calls", main.getSupportActionBar().getSubtitle());

        menu(main, R.id.menu_miss_call);
        waitFor(() -> names(main).equals(Arrays.asList("5550202")));
        assertEquals("Missed calls", main.getSupportActionBar().getSubtitle());

        menu(main, R.id.menu_recj_call);
        waitFor(() -> names(main).isEmpty());
        assertEquals("Rejected calls", main.getSupportActionBar().getSubtitle());
        // The rejected filter matches none of the seeded calls, so the list is empty and the empty
        // message shows.
        assertEquals("No calls yet", emptyText(main));
    }

    @Test
    public void searchesByNameOrNumber() throws Exception {
        givenCalls();
        final MainActivity main = openCalls("Mira Okafor", "5550202", "Tove Lind");
        menu(main, R.id.seacrh_calls);
        TextView search = (TextView) tab(main).findViewById(R.id.edit_text_search);

        // Matches a name regardless of case, and a number by a run of digits within it.
        search.setText("tove");
        waitFor(() -> names(main).equals(Arrays.asList("Tove Lind")));
        search.setText("0202");
        waitFor(() -> names(main).equals(Arrays.asList("5550202")));
        search.setText("Zed");
        waitFor(() -> names(main).isEmpty());
        assertEquals("No calls match your search", emptyText(main));
    }

    @Test
    public void opensAndCallsFromARow() throws Exception {
        givenCalls();
        MainActivity main = openCalls("Mira Okafor", "5550202", "Tove Lind");

        // Clicking row 0 opens the number screen with the row's number, name and photo URI as
        // extras.
        row(main, 0).performClick();
        Intent open = nextStarted();
        assertEquals(CallNumberLogActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("5550101", open.getStringExtra("number"));
        assertEquals("Mira Okafor", open.getStringExtra("name"));
        assertEquals("content://com.android.contacts/contacts/" + mMiraId + "/display_photo",
                open.getStringExtra("photoUrl"));

        // CALL_PHONE is asked for on the first call, and the main screen hands the grant back.
        holder(main, 1).getmLogOptionClickLay().performClick();
        assertEquals(55501, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted().getAction());
        grant(Manifest.permission.CALL_PHONE);
        // Handing back the grant must place the pending call, to row 1's number.
        main.onRequestPermissionsResult(55501, new String[] {Manifest.permission.CALL_PHONE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertCall("tel:5550202");

        // Once granted, a tap calls straight away with no further request.
        holder(main, 0).getmLogOptionClickLay().performClick();
        assertCall("tel:5550101");

        // A filter's load that finishes while the user taps a row opens the row as shown.
        menu(main, R.id.menu_miss_call);
        // Sleeps without running the main looper, so the filter's results arrive while the rows on
        // screen still show the full list; position 0 must open the number shown there, 5550101,
        // not the first missed call.
        Thread.sleep(500);
        list(main).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("5550101", nextStarted().getStringExtra("number"));
    }

    @Test
    public void selectsAndDeletesAndAddsToGroups() throws Exception {
        givenCalls();
        final MainActivity main = openCalls("Mira Okafor", "5550202", "Tove Lind");

        longPress(row(main, 1));
        assertEquals(View.VISIBLE, tab(main).findViewById(R.id.custom_lay_top).getVisibility());
        // The count runs over all rows of the list: one of three rows is selected after the long
        // press.
        assertEquals("1 of 3 selected", selectionText(main));
        row(main, 2).performClick();
        assertEquals("2 of 3 selected", selectionText(main));

        // A new group: an empty name warns, then the named group shows on both rows.
        tab(main).findViewById(R.id.add_group_op).performClick();
        // Confirming with an empty name sets an error on the field and keeps the dialog open, so
        // the same field is then filled in.
        press(DialogInterface.BUTTON_POSITIVE);
        TextView name = (TextView) dialog().findViewById(R.id.group_name);
        assertEquals("Enter a group name", name.getError().toString());
        name.setText("Padel");
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "Padel".equals(chip(main, 1)) && "Padel".equals(chip(main, 2)));
        // Adding to a group ends selection mode and hides the selection bar.
        assertEquals(View.GONE, tab(main).findViewById(R.id.custom_lay_top).getVisibility());

        // An existing group is offered by name.
        longPress(row(main, 0));
        tab(main).findViewById(R.id.add_group_op).performClick();
        // Existing group names are listed first, so "Padel" is item 0.
        assertEquals("Padel", dialog().getListView().getAdapter().getItem(0).toString());
        pick(0);
        waitFor(() -> "Padel".equals(chip(main, 0)));

        // Select all, then delete behind the confirm dialog.
        longPress(row(main, 0));
        ((TextView) tab(main).findViewById(R.id.select_all)).performClick();
        // Once everything is selected, the same control reads "Deselect all".
        assertEquals("Deselect all", selectionText(main));
        tab(main).findViewById(R.id.delete_toolbar_op).performClick();
        // Deleting clears the phone's call log as well as the app's calllogtb and recentstb
        // tables.
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> names(main).isEmpty());
        Cursor phoneLog = mResolver.query(Calls.CONTENT_URI, null, null, null, null);
        assertEquals(0, phoneLog.getCount());
        phoneLog.close();
        assertEquals(0, count(mApp, "calllogtb"));
        assertEquals(0, count(mApp, "recentstb"));
    }

    /** Two withheld calls (the phone stores their number as ""): their row acts on them alone. */
    @Test
    public void withheldRowGroupsAndDeletesItsOwnCallsOnly() throws Exception {
        givenCalls();
        PhoneDataProvider.insertCall(mResolver, "", null, Calls.INCOMING_TYPE, mNow - 4 * HOUR, 20);
        PhoneDataProvider.insertCall(mResolver, "", null, Calls.MISSED_TYPE, mNow - HOUR / 2, 0);
        // Withheld calls are not merged into one row: the missed one half an hour ago is row 0,
        // and the incoming one four hours ago is row 4.
        final MainActivity main = openCalls("", "Mira Okafor", "5550202", "Tove Lind", "");
        addToNewGroup(main, 1, "Work");
        waitFor(() -> "Work".equals(chip(main, 1)));
        assertEquals(null, chip(main, 0));
        // Grouping another number adds no chip to either withheld row.
        assertEquals(null, chip(main, 4));

        longPress(row(main, 0));
        tab(main).findViewById(R.id.add_group_op).performClick();
        pick(0);
        waitFor(() -> "Work".equals(chip(main, 0)));
        // Each group member is one quicktb row keyed by its number, so the withheld row adds a
        // single '' row.
        assertEquals(1, count(mApp, "quicktb", "qcontact_number = '5550101'", null));
        assertEquals(1, count(mApp, "quicktb", "qcontact_number = ''", null));

        longPress(row(main, 0));
        tab(main).findViewById(R.id.delete_toolbar_op).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // Deleting either withheld row removes both withheld calls: the six calls drop to four,
        // and both rows vanish.
        waitFor(() -> names(main).equals(Arrays.asList("Mira Okafor", "5550202", "Tove Lind")));
        Cursor phoneLog = mResolver.query(Calls.CONTENT_URI, null, null, null, null);
        assertEquals(4, phoneLog.getCount());
        phoneLog.close();
        assertEquals(4, count(mApp, "calllogtb"));
        // recentstb is left with one row for each of the three remaining numbers.
        assertEquals(3, count(mApp, "recentstb"));
    }

    @Test
    public void groupChipListsAndRemovesGroups() throws Exception {
        givenCalls();
        final MainActivity main = openCalls("Mira Okafor", "5550202", "Tove Lind");
        addToNewGroup(main, 0, "Choir");
        addToNewGroup(main, 0, "Padel");
        // With two groups, the chip shows the first group's name and the number of the others,
        // "Choir +1".
        waitFor(() -> "Choir +1".equals(chip(main, 0)));

        // Tapping the chip opens a dialog listing the row's groups; idle lets its list lay out
        // before it is read.
        holder(main, 0).getmCallGroupText().performClick();
        AlertDialog groups = dialog();
        RecyclerView tags = (RecyclerView) groups.findViewById(R.id.tag_group_rcy);
        idle();
        assertEquals(2, tags.getAdapter().getItemCount());
        TagGroupViewHolder choir = (TagGroupViewHolder) tags.getChildViewHolder(tags.getChildAt(0));
        assertEquals("Choir", choir.getName().getText().toString());
        // Deleting a group here drops it from the dialog's list, and once the dialog is dismissed
        // the chip shows only "Padel".
        choir.getDeleteLay().performClick();
        idle();
        assertEquals(1, tags.getAdapter().getItemCount());
        groups.dismiss();
        waitFor(() -> "Padel".equals(chip(main, 0)));
        // Only the membership in the remaining group is left in quicktb.
        assertEquals(1, count(mApp, "quicktb"));
    }
}
