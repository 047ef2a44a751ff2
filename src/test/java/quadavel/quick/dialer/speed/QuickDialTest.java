/*
 * Robolectric tests of the quick-dial tab's strips (pinned, latest callers, user groups and
 * contact groups) and of how the call-log import fills recentstb and calllogtb. Tests seed the
 * phone's contacts and call log through PhoneDataProvider, sometimes add quicktb rows directly,
 * and then open MainActivity with startMain. Results are read both from what the strips show
 * (texts, item, click) and from the app's tables through DBProvider (count, recents). A tap
 * returns the next started intent, so calls, messages and picker launches are checked as intents.
 * Pausing and resuming mController reruns the call import, and waitForImports waits for it to
 * finish.
 */
package quadavel.quick.dialer.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.providers.phone.PhoneDataProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import quadavel.quick.dialer.speed.activities.GroupActivity;
import quadavel.quick.dialer.speed.activities.MainActivity;
import quadavel.quick.dialer.speed.activities.SelectContactActivity;
import quadavel.quick.dialer.speed.activities.SelectMultipleContactsActivity;
import quadavel.quick.dialer.speed.database.DBProvider;
import quadavel.quick.dialer.speed.fragments.QuickDail;
import quadavel.quick.dialer.speed.preference.SharedPref;
import quadavel.quick.dialer.speed.task.ContactAsync;

/** The quick-dial tab (J8 to J14) and the rules it rests on. */
public class QuickDialTest extends AppTestBase {

    /**
     * Base time in milliseconds; every call is placed at an offset from it, so the offsets alone
     * set which call is newer.
     */
    private static final long DAY = 1717400000000L;
    /**
     * The MIME type used both to insert the account's call data row and to check the type of the
     * intent that row launches.
     */
    private static final String WHATSAPP_CALL = "vnd.android.cursor.item/vnd.com.whatsapp.voip.call";

    /**
     * Kept so a test can pause and resume the activity, which reruns the call import.
     */
    private ActivityController<MainActivity> mController;
    private MainActivity mMain;

    // ---- J8 to J14 ----

    @Test
    public void pinnedAddMorePicksAContactIntoTheStrip() throws Exception {
        PhoneDataProvider.insertContact(mResolver, "Ivo Brandt", "555-020-0101");
        startMain();
        importContacts();
        RecyclerView pinned = strip(R.id.pinned_recycler_view);
        waitFor(() -> texts(pinned).contains("Add More"));

        Intent pick = click(pinned, "Add More");
        assertEquals(SelectContactActivity.class.getName(), pick.getComponent().getClassName());
        SelectContactActivity select = launch(pick);
        RecyclerView list = select.findViewById(R.id.contact_recyclerview);
        waitFor(() -> texts(list).contains("Ivo Brandt"));
        click(list, "Ivo Brandt");
        returnResult(pick, select);
        // A tap on "Add More" while the strip's reload finishes still opens the picker.
        Thread.sleep(500);
        // Only the component is compared, since each tap starts a new intent.
        assertEquals(pick.getComponent(), click(pinned, "Add More").getComponent());

        waitFor(() -> texts(pinned).contains("Ivo Brandt"));
        assertEquals("Add More", texts(pinned).get(1));
    }

    /**
     * Caller i calls from "55503000" + (10 + i) at DAY + i minutes, so the numbers run from
     * 5550300011 to 5550300022 and Caller 12 is newest. The strip keeps the ten newest distinct
     * numbers, Caller 12 down to Caller 3. The extra "555-030-0022" call is older and matches
     * Caller 12's number, so it takes no slot.
     */
    @Test
    public void latestCallersShowTheTenNewestDistinctNumbers() throws Exception {
        for (int i = 1; i <= 12; i++) {
            PhoneDataProvider.insertCall(mResolver, "55503000" + (10 + i), "Caller " + i,
                    CallLog.Calls.INCOMING_TYPE, DAY + i * 60000L, 30);
        }
        // An older call from the newest caller's number, in another form, counts once.
        PhoneDataProvider.insertCall(mResolver, "555-030-0022", "Caller 12", CallLog.Calls.OUTGOING_TYPE, DAY, 10);
        startMain();
        RecyclerView latest = strip(R.id.freq_recycler_view);
        waitFor(() -> latest.getAdapter().getItemCount() == 10);

        List<String> shown = texts(latest);
        for (int i = 0; i < 10; i++) {
            assertEquals("Caller " + (12 - i), shown.get(i));
        }
    }

    /**
     * Covers a user group: naming it (an empty name is refused), filling it through the
     * multi-picker with type 0, and adding more members from its members dialog. Removing a member
     * deletes that member's quicktb row only.
     */
    @Test
    public void userGroupIsNamedFilledOpenedAndEdited() throws Exception {
        PhoneDataProvider.insertContact(mResolver, "Lena Ortiz", "555-040-0101");
        PhoneDataProvider.insertContact(mResolver, "Milo Grant", "555-040-0202");
        startMain();
        importContacts();
        RecyclerView groups = strip(R.id.mygroup_recycler_view);
        waitFor(() -> texts(groups).contains("Add Group"));

        // A null intent means the tap started nothing and only opened the name dialog.
        assertNull(click(groups, "Add Group"));
        AlertDialog nameDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The dialog is looked up again after the empty submit, and its name field must now carry
        // the warning_group error.
        nameDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = nameDialog.findViewById(R.id.group_name);
        assertEquals(mApp.getString(R.string.warning_group), String.valueOf(name.getError()));
        name.setText("Hikers");
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent select = nextStarted();
        assertEquals(SelectMultipleContactsActivity.class.getName(), select.getComponent().getClassName());
        assertEquals("Hikers", select.getStringExtra("catagory"));
        assertEquals(0, select.getIntExtra("type", -1));
        pickSeveral(select, "Lena Ortiz");
        waitFor(() -> texts(groups).contains("Hikers"));

        assertNull(click(groups, "Hikers"));
        Dialog members = ShadowDialog.getLatestDialog();
        TextView header = members.findViewById(R.id.usergroup_text);
        RecyclerView memberList = members.findViewById(R.id.usergroup_recycler_view);
        // The header uses "contact" for one member and "contacts" for more.
        waitFor(() -> header.getText().toString().equals("Hikers (1 contact)"));
        Intent addMore = click(memberList, "Add More");
        assertEquals("Hikers", addMore.getStringExtra("catagory"));
        assertEquals(0, addMore.getIntExtra("type", -1));
        pickSeveral(addMore, "Milo Grant");
        waitFor(() -> header.getText().toString().equals("Hikers (2 contacts)"));

        longPress(memberList, "Lena Ortiz");
        confirmDelete(ShadowDialog.getLatestDialog());
        waitFor(() -> header.getText().toString().equals("Hikers (1 contact)"));
        assertEquals(0, count("quicktb", "qcontact_name = ?", "Lena Ortiz"));
        // The remaining member is still stored at place 0, the place for user-group rows.
        assertEquals(1, count("quicktb", "qcontact_group = ? AND qcontact_place = 0", "Hikers"));
    }

    /**
     * Contact groups chosen in GroupActivity get strips of their own. Their "Add More" opens the
     * picker with type 1. A member with one number is called at once, while a member with two
     * numbers first opens a number chooser.
     */
    @Test
    public void contactGroupsFromGroupActivityGetStripsThatCall() throws Exception {
        PhoneDataProvider.insertContact(mResolver, "Nora Finch", "555-050-0101", "555-050-0102");
        PhoneDataProvider.insertContact(mResolver, "Omar Reyes", "555-050-0203");
        startMain();
        importContacts();
        // Granted first so that taps call at once instead of requesting the permission.
        grant(Manifest.permission.CALL_PHONE);

        mMain.findViewById(R.id.add_group_lay).performClick();
        Intent choose = nextStarted();
        GroupActivity groupActivity = launch(choose);
        ListView list = groupActivity.findViewById(R.id.listview_sel);
        // Positions 0 and 1 select Family and Friends.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        groupActivity.onBackPressed();
        returnResult(choose, groupActivity);
        RecyclerView family = groupStrip("Family");
        assertNotNull(groupStrip("Friends"));
        assertEquals(2, ((ViewGroup) mMain.findViewById(R.id.groupView)).getChildCount());
        waitFor(() -> texts(family).contains("Add More"));

        Intent select = click(family, "Add More");
        assertEquals("Family", select.getStringExtra("catagory"));
        assertEquals(1, select.getIntExtra("type", -1));
        pickSeveral(select, "Nora Finch", "Omar Reyes");
        waitFor(() -> texts(family).contains("Omar Reyes"));

        // Omar has one number, so the tap places the call directly. The number is stored without
        // separators, so the call goes to tel:5550500203 although the contact was inserted as
        // "555-050-0203".
        assertCall("5550500203", click(family, "Omar Reyes"));
        assertNull(click(family, "Nora Finch"));
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup numbers = chooser.findViewById(R.id.fill_number_lay);
        assertEquals(2, numbers.getChildCount());
        // The chooser lists the same separator-free forms, so its text doubles as the expected
        // call number.
        assertCall("5550500102", click(numbers, "5550500102"));
    }

    /**
     * Without CALL_PHONE, a tap only requests the permission under
     * REQUEST_ID_PERMISSION_QUICKDIAL. Delivering a granted result for that code then places the
     * pending call, with the number as the call log stored it.
     */
    @Test
    public void tapCallsAfterTheCallPermissionIsGranted() throws Exception {
        PhoneDataProvider.insertCall(mResolver, "555-060-0101", "Pia Holm", CallLog.Calls.INCOMING_TYPE, DAY, 60);
        startMain();
        RecyclerView latest = strip(R.id.freq_recycler_view);
        waitFor(() -> texts(latest).contains("Pia Holm"));

        click(latest, "Pia Holm");
        assertEquals(QuickDail.REQUEST_ID_PERMISSION_QUICKDIAL,
                shadowOf(mMain).getLastRequestedPermission().requestCode);
        grant(Manifest.permission.CALL_PHONE);
        // Robolectric does not deliver permission results itself, so the activity callback is
        // called by hand.
        mMain.onRequestPermissionsResult(QuickDail.REQUEST_ID_PERMISSION_QUICKDIAL,
                new String[] {Manifest.permission.CALL_PHONE}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertCall("555-060-0101", nextStarted());
    }

    /**
     * A long press opens a full-width options dialog with three actions for the contact: call,
     * send a message, and the account's call row. The dialog's delete action removes the pinned
     * row.
     */
    @Test
    public void longPressOffersCallMessageAccountsAndDelete() throws Exception {
        long id = PhoneDataProvider.insertContact(mResolver, "Rhea Lind", "555-070-0101");
        // The data row's label doubles as the action text checked below, and its id is what the
        // action's intent must carry.
        long dataId = whatsApp(id, "Voice call 555-070-0101");
        // The contact id is stored as the association, which joins this quicktb row to the contact
        // whose account data row was added above.
        quickRow("Pinned", 1, "Rhea Lind", "555-070-0101", id);
        startMain();
        grant(Manifest.permission.CALL_PHONE);
        RecyclerView pinned = strip(R.id.pinned_recycler_view);
        waitFor(() -> texts(pinned).contains("Rhea Lind"));

        RecyclerView actions = openOptions(pinned, "Rhea Lind");
        // Full width is checked by matching the dialog's decor width with the main window's.
        assertEquals(mMain.getWindow().getDecorView().getWidth(),
                ShadowDialog.getLatestDialog().getWindow().getDecorView().getWidth());
        assertEquals(3, actions.getAdapter().getItemCount());
        assertTrue(texts(actions).contains("Voice call 555-070-0101"));
        assertCall("555-070-0101", click(actions, "Call 555-070-0101"));

        Intent sms = click(openOptions(pinned, "Rhea Lind"), "Send SMS 555-070-0101");
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("555-070-0101", sms.getStringExtra("address"));

        Intent app = click(openOptions(pinned, "Rhea Lind"), "Voice call 555-070-0101");
        assertEquals("com.whatsapp", app.getPackage());
        assertEquals(WHATSAPP_CALL, app.getType());
        // The intent's data URI ends in the data row's id, which ties the action to that row.
        assertEquals(dataId, ContentUris.parseId(app.getData()));

        openOptions(pinned, "Rhea Lind");
        confirmDelete(ShadowDialog.getLatestDialog());
        waitFor(() -> !texts(pinned).contains("Rhea Lind"));
        assertEquals(0, count("quicktb", "qcontact_group = ?", "Pinned"));
    }

    /**
     * A resume imports only calls newer than the last imported one. Ulla's call at DAY - 60000 is
     * older than Sven's at DAY, so it is skipped even though it was added after the first import.
     * Tove's outgoing 45-second call adds outcall 1 and omins '45'.
     */
    @Test
    public void resumeImportsCallsNewerThanTheLastImport() throws Exception {
        PhoneDataProvider.insertCall(mResolver, "555-080-0101", "Sven Aho", CallLog.Calls.INCOMING_TYPE, DAY, 60);
        startMain();
        RecyclerView latest = strip(R.id.freq_recycler_view);
        waitFor(() -> texts(latest).contains("Sven Aho"));

        PhoneDataProvider.insertCall(mResolver, "555-080-0202", "Tove Berg", CallLog.Calls.OUTGOING_TYPE, DAY + 60000, 45);
        PhoneDataProvider.insertCall(mResolver, "555-080-0303", "Ulla Dahl", CallLog.Calls.MISSED_TYPE, DAY - 60000, 0);
        // Pausing and resuming reruns the import.
        mController.pause().resume();
        waitFor(() -> texts(latest).contains("Tove Berg"));

        assertEquals("Tove Berg", texts(latest).get(0));
        assertEquals(2, count("calllogtb", null, null));
        assertEquals(0, count("calllogtb", "log_number = ?", "555-080-0303"));
        assertEquals(1, count("recentstb", "recents_number = ? AND recents_outcall = 1 AND recents_omins = '45'",
                "555-080-0202"));
    }

    /** Withheld calls (the phone stores their number as "") get a row of their own. */
    @Test
    public void withheldCallLeavesOtherRecentsRowsAsTheyWere() throws Exception {
        // Two named callers are imported first, so the later withheld imports must leave their
        // rows unchanged.
        PhoneDataProvider.insertCall(mResolver, "555-081-0101", "Yves Lund", CallLog.Calls.INCOMING_TYPE, DAY, 60);
        PhoneDataProvider.insertCall(mResolver, "555-081-0202", "Zoe Kim", CallLog.Calls.OUTGOING_TYPE, DAY + 1000, 30);
        startMain();
        RecyclerView latest = strip(R.id.freq_recycler_view);
        waitFor(() -> texts(latest).contains("Yves Lund") && texts(latest).contains("Zoe Kim"));

        // A number of "" and no name is how the call is stored when the caller is withheld.
        PhoneDataProvider.insertCall(mResolver, "", null, CallLog.Calls.INCOMING_TYPE, DAY + 60000, 20);
        mController.pause().resume();
        waitForImports();
        assertEquals(3, count("recentstb", null, null));
        for (String number : new String[] {"555-081-0101", "555-081-0202", ""}) {
            // All three rows, the withheld one included, hold one call each.
            assertEquals(1, count("recentstb", "recents_number = ? AND recents_count = 1", number));
        }
        // Zoe's row still has her name, so the withheld call wrote to no other row.
        assertEquals(1, count("recentstb", "recents_name = ?", "Zoe Kim"));

        // A second withheld call adds to that row, and removing its tile resets that row alone.
        PhoneDataProvider.insertCall(mResolver, "", null, CallLog.Calls.MISSED_TYPE, DAY + 120000, 0);
        mController.pause().resume();
        waitForImports();
        // The second withheld call adds to the same row: count 2, one missed, latest call at DAY +
        // 120000.
        assertEquals(1, count("recentstb", "recents_number = '' AND recents_count = 2 AND recents_mcall = 1"
                + " AND recents_latcall = ?", String.valueOf(DAY + 120000)));
        waitFor(() -> texts(latest).contains(""));
        // item() cannot be used, because collect never gathers an empty text, and texts maps the
        // withheld tile to "". Its index is used with itemAt instead.
        itemAt(latest, texts(latest).indexOf("")).performLongClick();
        idle();
        confirmDelete(ShadowDialog.getLatestDialog());
        waitFor(() -> !texts(latest).contains(""));
        // Removing the tile sets recents_frqcount to 0 on the withheld row; no other row has a
        // zero there.
        assertEquals(1, count("recentstb", "recents_frqcount = 0", null));
    }

    /** The options of a contact group's member name and call the member's number. */
    @Test
    public void contactGroupMemberOptionsCallItsNumber() throws Exception {
        long id = PhoneDataProvider.insertContact(mResolver, "Chiara Russo", "555-052-0101");
        // Place 1 and the contact id as association, the way a contact-group member is stored.
        quickRow("Coworkers", 1, "Chiara Russo", "5550520101", id);
        // Saved before startMain, so the Coworkers strip is built as the main screen opens.
        SharedPref.GetInstance(mApp).savePrefMap("show_groups", Collections.singletonMap("Coworkers", true));
        startMain();
        grant(Manifest.permission.CALL_PHONE);
        RecyclerView coworkers = groupStrip("Coworkers");
        waitFor(() -> texts(coworkers).contains("Chiara Russo"));

        // The call uses the number exactly as the quicktb row holds it.
        assertCall("5550520101", click(openOptions(coworkers, "Chiara Russo"), "Call 5550520101"));
    }

    // ---- rules ----

    /**
     * Numbers match on their end: a leading "+" and two more characters, or a leading "0", are
     * dropped, and rows ending in what is left are the same number.
     */
    @Test
    public void numberSuffixMatchingFindsAndDeletesOtherFormsOfANumber() throws Exception {
        // With "+44" dropped, "+445550900100" leaves 5550900100; with "0" dropped, "05550900100"
        // leaves the same. Walt's 5550900101 differs in its last digit and stays separate.
        PhoneDataProvider.insertCall(mResolver, "+445550900100", "Vera Moss", CallLog.Calls.INCOMING_TYPE, DAY + 3000, 40);
        PhoneDataProvider.insertCall(mResolver, "05550900100", "Vera Moss", CallLog.Calls.OUTGOING_TYPE, DAY + 2000, 20);
        PhoneDataProvider.insertCall(mResolver, "5550900101", "Walt Ny", CallLog.Calls.INCOMING_TYPE, DAY + 1000, 10);
        quickRow("Pinned", 1, "Vera Moss", "+445550900100", 1);
        quickRow("Pinned", 1, "Vera Moss", "05550900100", 1);
        quickRow("Pinned", 1, "Walt Ny", "5550900101", 2);
        quickRow("Hikers", 0, "Vera Moss", "5550900100", 1);
        startMain();
        RecyclerView latest = strip(R.id.freq_recycler_view);
        RecyclerView pinned = strip(R.id.pinned_recycler_view);
        waitFor(() -> texts(latest).contains("Walt Ny") && texts(pinned).contains("Walt Ny"));
        // The import finds the first row of a number by its end and counts the other forms in it.
        assertEquals(2, count("recentstb", null, null));
        assertEquals(1, count("recentstb", "recents_name = ? AND recents_count = 2 AND recents_incall = 1"
                + " AND recents_outcall = 1", "Vera Moss"));

        // Both forms show once; deleting it deletes both, and no other number or group.
        assertEquals(3, pinned.getAdapter().getItemCount());
        openOptions(pinned, "Vera Moss");
        confirmDelete(ShadowDialog.getLatestDialog());
        waitFor(() -> !texts(pinned).contains("Vera Moss"));
        assertEquals(0, count("quicktb", "qcontact_name = ? AND qcontact_group = 'Pinned'", "Vera Moss"));
        assertEquals(1, count("quicktb", "qcontact_name = ?", "Walt Ny"));
        // The delete also matches by the number's end, but only within Pinned, so the Hikers row
        // survives.
        assertEquals(1, count("quicktb", "qcontact_group = ?", "Hikers"));

        // Removing a latest caller resets its recents row, which keeps both forms out of the strip.
        openOptions(latest, "Vera Moss");
        confirmDelete(ShadowDialog.getLatestDialog());
        waitFor(() -> !texts(latest).contains("Vera Moss"));
        assertEquals(Collections.singletonList("Walt Ny"), texts(latest));
        assertEquals(1, count("recentstb", "recents_name = ? AND recents_frqcount = 0", "Vera Moss"));
        // The reset leaves calllogtb untouched; all three imported calls remain.
        assertEquals(3, count("calllogtb", null, null));
    }

    /**
     * recentstb keeps one row per number: missed and voicemail count as missed, rejected and
     * blocked as rejected, incoming and outgoing with their summed seconds; the longest call, the
     * first call, and the count of calls that changed the row.
     */
    @Test
    public void recentsCountCallsPerType() throws Exception {
        String n = "555-091-0100";
        PhoneDataProvider.insertCall(mResolver, n, "Xena Roe", CallLog.Calls.REJECTED_TYPE, DAY + 6000, 0);
        PhoneDataProvider.insertCall(mResolver, n, "Xena Roe", CallLog.Calls.INCOMING_TYPE, DAY + 5000, 40);
        PhoneDataProvider.insertCall(mResolver, n, "Xena Roe", CallLog.Calls.INCOMING_TYPE, DAY + 4000, 20);
        PhoneDataProvider.insertCall(mResolver, n, "Xena Roe", CallLog.Calls.OUTGOING_TYPE, DAY + 3000, 30);
        PhoneDataProvider.insertCall(mResolver, n, "Xena Roe", CallLog.Calls.MISSED_TYPE, DAY + 2000, 0);
        startMain();
        RecyclerView latest = strip(R.id.freq_recycler_view);
        waitFor(() -> texts(latest).contains("Xena Roe"));
        assertEquals("count 5/5, missed 1, in 2 60s, out 1 30s, rejected 1, longest 40s, first " + (DAY + 2000),
                recents(n));

        // Calls after the import add to the same row; a call that changes no counter is not counted.
        PhoneDataProvider.insertCall(mResolver, n, "Xena Roe", CallLog.Calls.VOICEMAIL_TYPE, DAY + 7000, 0);
        PhoneDataProvider.insertCall(mResolver, n, "Xena Roe", CallLog.Calls.BLOCKED_TYPE, DAY + 8000, 0);
        PhoneDataProvider.insertCall(mResolver, n, "Xena Roe", CallLog.Calls.OUTGOING_TYPE, DAY + 9000, 50);
        PhoneDataProvider.insertCall(mResolver, n, "Xena Roe", CallLog.Calls.ANSWERED_EXTERNALLY_TYPE, DAY + 10000, 0);
        mController.pause().resume();
        waitForImports();
        assertEquals(9, count("calllogtb", null, null));
        assertEquals("count 8/8, missed 2, in 2 60s, out 2 80s, rejected 2, longest 50s, first " + (DAY + 2000),
                recents(n));
    }

    /** The counters of the number's recentstb row, as one line. */
    private String recents(String number) {
        DBProvider db = db();
        Cursor row = db.fetchall("recentstb", "recents_number = ?", number);
        assertEquals(1, row.getCount());
        row.moveToFirst();
        String line = "count " + row.getInt(row.getColumnIndex("recents_count"))
                + "/" + row.getInt(row.getColumnIndex("recents_frqcount"))
                + ", missed " + row.getInt(row.getColumnIndex("recents_mcall"))
                + ", in " + row.getInt(row.getColumnIndex("recents_incall"))
                + " " + row.getString(row.getColumnIndex("recents_inmins")) + "s"
                + ", out " + row.getInt(row.getColumnIndex("recents_outcall"))
                + " " + row.getString(row.getColumnIndex("recents_omins")) + "s"
                + ", rejected " + row.getInt(row.getColumnIndex("recents_rcall"))
                + ", longest " + row.getString(row.getColumnIndex("recents_longcall")) + "s"
                + ", first " + row.getString(row.getColumnIndex("recents_istcall"));
        row.close();
        db.close();
        return line;
    }

    // ---- helpers ----

    /** The main screen of a user past the first run, on its quick-dial tab. */
    private void startMain() {
        setUpUser();
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mMain = mController.get();
    }

    /** Waits for the call imports queued on the app's serial executor. */
    private static void waitForImports() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        waitFor(() -> done.getCount() == 0);
    }

    /** Copies the phone's contacts into contactstb, as the app's contact sync does. */
    private void importContacts() throws Exception {
        new ContactAsync(mMain).execute();
        waitFor(() -> !ContactAsync.IS_CONTACTS_LOADING);
    }

    /** A WhatsApp call row joined to the contact; returns its data id. */
    private long whatsApp(long contactId, String label) {
        ContentValues raw = new ContentValues();
        raw.put(ContactsContract.RawContacts.ACCOUNT_TYPE, "com.whatsapp");
        raw.put(ContactsContract.RawContacts.CONTACT_ID, contactId);
        long rawId = ContentUris.parseId(mResolver.insert(ContactsContract.RawContacts.CONTENT_URI, raw));
        return ContentUris.parseId(PhoneDataProvider.insertData(mResolver, rawId, WHATSAPP_CALL, null, null, label));
    }

    /**
     * A quicktb row as the app's pickers store it: pinned (group "Pinned", place 1) or a member of
     * a user group (place 0).
     */
    private void quickRow(String group, int place, String name, String number, long association) {
        // The association is stored as a string, as the pickers store it.
        ContentValues cv = new ContentValues();
        cv.put("qcontact_name", name);
        cv.put("qcontact_number", number);
        cv.put("qcontact_association", String.valueOf(association));
        cv.put("qcontact_group", group);
        cv.put("qcontact_place", place);
        DBProvider db = db();
        db.insert("quicktb", cv);
        db.close();
    }

    /**
     * Opens a new DBProvider; the caller has to close it, as count, recents and quickRow do.
     */
    private DBProvider db() {
        DBProvider db = new DBProvider(mApp);
        db.open();
        return db;
    }

    /**
     * A null where counts every row; the single argument fills the where's placeholder.
     */
    private int count(String table, String where, String arg) {
        DBProvider db = db();
        Cursor cursor = db.fetchall(table, where, arg);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }

    private RecyclerView strip(int id) {
        return mMain.findViewById(id);
    }

    /** The strip of a shown contact group, found by its title. */
    private RecyclerView groupStrip(String title) {
        ViewGroup groups = mMain.findViewById(R.id.groupView);
        for (int i = 0; i < groups.getChildCount(); i++) {
            View group = groups.getChildAt(i);
            TextView text = group.findViewById(R.id.generic_groupvw_text);
            if (title.equals(text.getText().toString())) {
                return group.findViewById(R.id.generic_groupvw_view);
            }
        }
        return null;
    }

    /** The view of the list's item at the position, scrolled into sight and laid out. */
    private static View itemAt(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(Math.max(list.getWidth(), 480), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(Math.max(list.getHeight(), 480), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getLeft() + list.getMeasuredWidth(),
                list.getTop() + list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The first text of each item of a list. */
    private static List<String> texts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            List<String> itemTexts = new ArrayList<>();
            collect(itemAt(list, i), itemTexts);
            texts.add(itemTexts.isEmpty() ? "" : itemTexts.get(0));
        }
        return texts;
    }

    /**
     * Keeps text views that are visible themselves and hold more than one character;
     * single-character texts are skipped. Visibility is checked on each text view, not on its
     * parents.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && ((TextView) view).getText().length() > 1) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * True only for an exact, whole-text match.
     */
    private static boolean shows(View view, String text) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts.contains(text);
    }

    /**
     * A RecyclerView is searched by adapter position, laying out each item; any other group is
     * searched through its direct children, such as the chooser's fill_number_lay. The search
     * fails if no item shows the text.
     */
    private View item(ViewGroup list, String text) {
        boolean recycler = list instanceof RecyclerView;
        int count = recycler ? ((RecyclerView) list).getAdapter().getItemCount() : list.getChildCount();
        for (int i = 0; i < count; i++) {
            View item = recycler ? itemAt((RecyclerView) list, i) : list.getChildAt(i);
            if (shows(item, text)) {
                return item;
            }
        }
        throw new AssertionError("no item shows " + text);
    }

    /** Taps the item that shows the text; returns the screen it starts, or null. */
    private Intent click(ViewGroup list, String text) {
        // The tap goes to the first clickable view found depth-first, starting at the item itself.
        // idle() runs the posted work, so any started activity is recorded before it is read.
        clickable(item(list, text)).performClick();
        idle();
        return nextStarted();
    }

    private static View clickable(View view) {
        if (view.isClickable()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = clickable(((ViewGroup) view).getChildAt(i));
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /**
     * The long press goes to the item's root view, not to a clickable child.
     */
    private void longPress(RecyclerView list, String text) {
        item(list, text).performLongClick();
        idle();
    }

    /** Long-presses the item and returns its options dialog's actions, once they are listed. */
    private RecyclerView openOptions(RecyclerView list, String text) throws Exception {
        longPress(list, text);
        RecyclerView actions = ShadowDialog.getLatestDialog().findViewById(R.id.quick_actions_rcy);
        waitFor(() -> actions.getAdapter() != null && actions.getAdapter().getItemCount() > 0);
        return actions;
    }

    /**
     * Deleting takes two taps: delete_lay shows the confirmation, and delete_ops_ok carries it
     * out.
     */
    private static void confirmDelete(Dialog options) {
        options.findViewById(R.id.delete_lay).performClick();
        options.findViewById(R.id.delete_ops_ok).performClick();
        idle();
    }

    /** Picks the named contacts in SelectMultipleContactsActivity, taps Done and returns. */
    private void pickSeveral(Intent started, String... names) throws Exception {
        SelectMultipleContactsActivity select = launch(started);
        RecyclerView list = select.findViewById(R.id.contact_recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        for (String name : names) {
            click(list, name);
        }
        shadowOf(select).clickMenuItem(R.id.multi_done_contacts);
        returnResult(started, select);
    }

    /** Hands a finished screen's result to the main screen, as the phone does. */
    private void returnResult(Intent started, Activity done) {
        assertTrue(done.isFinishing());
        shadowOf(mMain).receiveResult(started, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        idle();
    }

    /**
     * Expects ACTION_CALL with data exactly "tel:" plus the number, so separators must match too.
     */
    private static void assertCall(String number, Intent call) {
        assertNotNull(call);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + number, call.getDataString());
    }
}
