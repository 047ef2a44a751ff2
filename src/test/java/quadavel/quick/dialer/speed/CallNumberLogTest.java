/*
 * Drives the screen that shows one number's calls, using Robolectric, from the main screen's calls
 * tab. openCalls fills the phone's contacts and call log, launches the main screen and switches to
 * the calls tab, where row 0 is an unknown number and row 1 a saved contact. openNumber taps a
 * row, checks that the started intent names CallNumberLogActivity, and builds that activity from
 * the same intent. The private helpers then read the screen's history list, its quick action list
 * and its status banner pager. Every test opens the main screen before calling openNumber, and
 * mWhatsAppDataId is only valid once openCalls has run.
 */
package quadavel.quick.dialer.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.providers.phone.PhoneDataProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import quadavel.quick.dialer.speed.activities.CallNumberLogActivity;
import quadavel.quick.dialer.speed.activities.MainActivity;
import quadavel.quick.dialer.speed.activities.SingleContactActivity;
import quadavel.quick.dialer.speed.database.DBProvider;

/** The screen of one number, opened from a row of the call log tab (J20). */
public class CallNumberLogTest extends AppTestBase {

    /**
     * One hour in milliseconds, used to date each inserted call back from the current time.
     */
    private static final long HOUR = 3_600_000L;
    /**
     * MIME type of the data row given to the contact's account; the account option's intent must
     * carry this type.
     */
    private static final String WHATSAPP_CALL = "vnd.android.cursor.item/vnd.com.whatsapp.voip.call";
    private long mWhatsAppDataId;

    /**
     * Mira (with a WhatsApp account) called in and was called; then, while the quick dial tab
     * shows, a call from 5550202 (unknown) is rejected, which the calls tab imports when shown.
     */
    private MainActivity openCalls() throws Exception {
        // Every call time is an offset from this one reading, so their order (five hours, one
        // hour, half an hour ago) holds however long the setup takes.
        long now = System.currentTimeMillis();
        // The returned id is used below as the raw contact's CONTACT_ID, linking the account to
        // this contact.
        long miraId = PhoneDataProvider.insertContact(mResolver, "Mira Okafor", "5550101");
        ContentValues raw = new ContentValues();
        raw.put(ContactsContract.RawContacts.ACCOUNT_TYPE, "com.whatsapp");
        raw.put(ContactsContract.RawContacts.CONTACT_ID, miraId);
        // parseId takes the trailing id of the returned row URI; insertData then attaches the call
        // data row to that raw contact.
        long rawId = ContentUris.parseId(mResolver.insert(ContactsContract.RawContacts.CONTENT_URI, raw));
        mWhatsAppDataId = ContentUris.parseId(
                PhoneDataProvider.insertData(mResolver, rawId, WHATSAPP_CALL, null, null, "Voice call 5550101"));
        // Two calls for the saved contact, an incoming one lasting 30 and an outgoing one lasting
        // 60; the history later shows them newest first, as 00:01:00 then 00:00:30.
        PhoneDataProvider.insertCall(mResolver, "5550101", null, Calls.INCOMING_TYPE, now - 5 * HOUR, 30);
        PhoneDataProvider.insertCall(mResolver, "5550101", null, Calls.OUTGOING_TYPE, now - HOUR, 60);
        setUpUser();
        final MainActivity main = launch(new Intent(mApp, MainActivity.class));
        // Both calls are in calllogtb before the rejected call is added, so that call can reach
        // the app only through the import the calls tab runs when shown.
        waitFor(() -> CallLogTest.count(mApp, "calllogtb") == 2);
        // At half an hour ago this call is the newest, which puts the unknown number at row 0 and
        // the saved contact at row 1.
        PhoneDataProvider.insertCall(mResolver, "5550202", null, Calls.REJECTED_TYPE, now - HOUR / 2, 0);
        main.findViewById(R.id.nav_calllog).performClick();
        // Rows are listed newest first, and an unknown number shows its number as its name.
        waitFor(() -> CallLogTest.names(main).equals(Arrays.asList("5550202", "Mira Okafor")));
        return main;
    }

    /** Taps the row and opens the screen it starts; waits for the call history. */
    private ActivityController<CallNumberLogActivity> openNumber(MainActivity main, int position,
                                                               final int calls) throws Exception {
        // The tap starts an activity instead of showing it; nextStarted hands back that intent.
        CallLogTest.row(main, position).performClick();
        Intent intent = nextStarted();
        assertEquals(CallNumberLogActivity.class.getName(), intent.getComponent().getClassName());
        // Building the screen from the very intent the row started checks that the intent carries
        // everything the screen needs.
        final ActivityController<CallNumberLogActivity> controller =
                Robolectric.buildActivity(CallNumberLogActivity.class, intent).setup();
        // Both lists fill after setup, so the controller is returned only once the history holds
        // the given count and at least one quick action exists.
        waitFor(() -> history(controller.get()).getAdapter().getItemCount() == calls
                && actions(controller.get()).getAdapter().getItemCount() > 0);
        return controller;
    }

    private static RecyclerView history(Activity screen) {
        return (RecyclerView) screen.findViewById(R.id.my_recycler_view);
    }

    private static RecyclerView actions(Activity screen) {
        return (RecyclerView) screen.findViewById(R.id.options_recycler_view);
    }

    /** The labels of the quick actions, in order. */
    private static List<String> actionLabels(Activity screen) {
        RecyclerView actions = actions(screen);
        List<String> labels = new ArrayList<>();
        // Each position is fetched through action, which scrolls to it first, because the
        // RecyclerView binds holders only for positions on screen.
        for (int i = 0; i < actions.getAdapter().getItemCount(); i++) {
            labels.add(String.valueOf(((TextView) action(actions, i).findViewById(R.id.options_text)).getText()));
        }
        return labels;
    }

    private static View action(RecyclerView actions, int position) {
        // Scrolling and then idling lays the position out, so findViewHolderForAdapterPosition
        // finds a holder for it.
        actions.scrollToPosition(position);
        idle();
        return actions.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tapAction(Activity screen, String label) {
        // indexOf gives -1 for a label that is not shown, so asking for a missing action does not
        // tap some other action.
        action(actions(screen), actionLabels(screen).indexOf(label)).performClick();
    }

    /**
     * Reads the text of the given id in each child the group holds right now, in child order; for
     * a ViewPager these are only the pages it has created so far.
     */
    private static List<String> texts(ViewGroup group, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            texts.add(CallLogTest.text(group.getChildAt(i), id));
        }
        return texts;
    }

    @Test
    public void showsHistoryAndStatusBannerThatStopsWhenLeft() throws Exception {
        // Row 1 is the saved contact, with its two calls.
        ActivityController<CallNumberLogActivity> controller = openNumber(openCalls(), 1, 2);
        CallNumberLogActivity screen = controller.get();
        assertEquals("Mira Okafor", CallLogTest.text(screen.getWindow().getDecorView(), R.id.contact_info_name));
        // No title is drawn over the quick actions.
        assertEquals("", ((CollapsingToolbarLayout) screen.findViewById(R.id.collapsing_toolbar)).getTitle().toString().trim());
        // Durations newest first: the 60 second outgoing call, then the 30 second incoming one.
        assertEquals(Arrays.asList("00:01:00", "00:00:30"), texts(history(screen), R.id.callduration));

        ViewPager banner = (ViewPager) screen.findViewById(R.id.pager_introduction);
        // The pager holds only some of the seven pages as children, so the page texts are checked
        // with contains instead of as a full list.
        assertEquals(7, banner.getAdapter().getCount());
        List<String> pages = texts(banner, R.id.status_text);
        assertTrue(pages.toString(), pages.contains("2 Total calls"));
        assertTrue(pages.toString(), pages.contains("1 Dialed calls"));

        // The banner moves on while the screen is shown, stops once it is left and goes on on return.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        // Nine seconds on the shown screen move the banner from page 0 to page 1.
        assertEquals(1, banner.getCurrentItem());
        // Pausing stands for leaving the screen; twenty seconds while paused must leave the page
        // where it is.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(1, banner.getCurrentItem());
        // After resuming, another nine seconds move the banner one page further, to 2.
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(2, banner.getCurrentItem());
    }

    @Test
    public void quickActionsCallMessageBlockAndAccountApps() throws Exception {
        // Installing a package named after the account type makes its action appear, labelled with
        // nonLocalizedLabel.
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        whatsApp.applicationInfo = new ApplicationInfo();
        whatsApp.applicationInfo.packageName = "com.whatsapp";
        whatsApp.applicationInfo.nonLocalizedLabel = "WhatsApp";
        shadowOf(mApp.getPackageManager()).installPackage(whatsApp);
        CallNumberLogActivity screen = openNumber(openCalls(), 1, 2).get();
        // The quick actions for a saved contact whose account app is installed, in this order.
        assertEquals(Arrays.asList("Call", "Message", "View Contact", "Block", "WhatsApp"), actionLabels(screen));
        // The permission is granted before Call is tapped, which must start ACTION_CALL with a
        // tel: URI for the number.
        grant(Manifest.permission.CALL_PHONE);

        tapAction(screen, "Call");
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550101", call.getDataString());

        tapAction(screen, "Message");
        Intent message = nextStarted();
        // The message intent uses the SMS MIME type and carries the number in the address extra.
        assertEquals("vnd.android-dir/mms-sms", message.getType());
        assertEquals("5550101", message.getStringExtra("address"));

        tapAction(screen, "WhatsApp");
        // The account action opens a popup whose list holds that account's data rows; the first
        // row is the call row from openCalls.
        View popup = shadowOf(mApp).getLatestPopupWindow().getContentView();
        RecyclerView options = (RecyclerView) popup.findViewById(R.id.options_header_second);
        // Idling lets the popup's list bind its rows before its first child is read.
        idle();
        options.getChildAt(0).performClick();
        Intent app = nextStarted();
        assertEquals("content://com.android.contacts/data/" + mWhatsAppDataId, app.getDataString());
        assertEquals(WHATSAPP_CALL, app.getType());
        assertEquals("com.whatsapp", app.getPackage());

        tapAction(screen, "Block");
        // Blocking shows a toast and writes exactly one row to blocktb.
        assertEquals("Number is blocked", ShadowToast.getTextOfLatestToast());
        assertEquals(1, CallLogTest.count(mApp, "blocktb"));
        // The Block action is removed once the action list reloads, so the test polls for it.
        waitFor(() -> !actionLabels(screen).contains("Block"));
    }

    @Test
    public void saveNumberThenNameShowsAndViewContactOpens() throws Exception {
        // Row 0 is the unknown number, which has a single rejected call.
        final CallNumberLogActivity screen = openNumber(openCalls(), 0, 1).get();
        assertEquals("5550202", CallLogTest.text(screen.getWindow().getDecorView(), R.id.contact_info_name));
        ViewPager banner = (ViewPager) screen.findViewById(R.id.pager_introduction);
        // With one rejected call the banner has just these two pages, so the whole list is
        // compared.
        assertEquals(Arrays.asList("1 Total calls", "1 Rejected calls"), texts(banner, R.id.status_text));

        tapAction(screen, "Save Number");
        // Save Number starts ACTION_INSERT for a result and passes the number in the PHONE extra.
        ShadowActivity.IntentForResult insert = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_INSERT, insert.intent.getAction());
        assertEquals("5550202", insert.intent.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        // The contacts app saves the contact and returns.
        final long inesId = PhoneDataProvider.insertContact(mResolver, "Ines Varga", "5550202");
        // Meanwhile a second rejected call was imported: the banner shows it once the screen reloads.
        DBProvider db = new DBProvider(mApp);
        // Writes straight into the app's database what an import would: one more call row of the
        // same type for the number, and recentstb counts of 2 for it.
        db.open();
        ContentValues call = new ContentValues();
        call.put("log_number", "5550202");
        call.put("log_calltype", "5");
        db.insert("calllogtb", call);
        ContentValues counts = new ContentValues();
        counts.put("recents_count", 2);
        counts.put("recents_rcall", 2);
        db.updateTable("recentstb", "recents_number = ?", counts, "5550202");
        db.close();
        // Returning RESULT_OK for the insert intent makes the screen reload, which picks up both
        // the new contact and the extra call.
        shadowOf(screen).receiveResult(insert.intent, Activity.RESULT_OK, null);
        waitFor(() -> history(screen).getAdapter().getItemCount() == 2);
        // The reloaded banner counts two rejected calls.
        assertTrue(texts(banner, R.id.status_text).contains("2 Rejected calls"));
        // One dot a page, the earlier ones replaced.
        assertEquals(banner.getAdapter().getCount(),
                ((android.view.ViewGroup) screen.findViewById(R.id.viewPagerCountDots)).getChildCount());

        // After the reload the header shows the saved name instead of the number.
        assertEquals("Ines Varga", CallLogTest.text(screen.getWindow().getDecorView(), R.id.contact_info_name));
        // The name in calllogtb, the contactstb rows and the View Contact action are updated
        // later, so the test waits for all three together.
        waitFor(() -> "Ines Varga".equals(logName("5550202")) && CallLogTest.count(mApp, "contactstb") > 0
                && actionLabels(screen).contains("View Contact"));
        tapAction(screen, "View Contact");
        Intent view = nextStarted();
        assertEquals(SingleContactActivity.class.getName(), view.getComponent().getClassName());
        // The contact screen gets the new contact's id as a string extra.
        assertEquals(String.valueOf(inesId), view.getStringExtra("contact_id"));
    }

    /**
     * Returns log_name of the first calllogtb row for the number, or null when there is none; the
     * cursor and the database are closed before returning.
     */
    private String logName(String number) {
        DBProvider db = new DBProvider(mApp);
        Cursor cursor = db.fetchall("calllogtb", "log_number = ?", number);
        String name = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("log_name")) : null;
        cursor.close();
        db.close();
        return name;
    }

    /**
     * A withheld caller (the phone stores its number as "") called in, then missed while the quick
     * dial tab showed: its screen shows its own calls and groups.
     */
    @Test
    public void withheldNumberShowsItsOwnCallsAndGroups() throws Exception {
        // Same order as openCalls: two calls are imported first, then a missed call is added while
        // the quick dial tab shows.
        long now = System.currentTimeMillis();
        PhoneDataProvider.insertCall(mResolver, "5550101", null, Calls.OUTGOING_TYPE, now - HOUR, 60);
        // An incoming withheld call three hours ago, lasting 20, stored with an empty number.
        PhoneDataProvider.insertCall(mResolver, "", null, Calls.INCOMING_TYPE, now - 3 * HOUR, 20);
        setUpUser();
        final MainActivity main = launch(new Intent(mApp, MainActivity.class));
        waitFor(() -> CallLogTest.count(mApp, "calllogtb") == 2);
        // The missed withheld call, half an hour ago, is imported only when the calls tab is
        // shown.
        PhoneDataProvider.insertCall(mResolver, "", null, Calls.MISSED_TYPE, now - HOUR / 2, 0);
        main.findViewById(R.id.nav_calllog).performClick();
        // The two withheld calls keep separate rows around the known number, newest first.
        waitFor(() -> CallLogTest.names(main).equals(Arrays.asList("", "5550101", "")));
        // Exactly one recentstb row for the empty number has the missed call's time as its latest
        // call.
        assertEquals(1, CallLogTest.count(mApp, "recentstb", "recents_number = '' AND recents_latcall = ?",
                String.valueOf(now - HOUR / 2)));
        // The known number at row 1 goes into Work and Choir, and the withheld number at row 0
        // into Choir, giving three quicktb rows.
        CallLogTest.addToNewGroup(main, 1, "Work");
        CallLogTest.addToNewGroup(main, 1, "Choir");
        CallLogTest.addToNewGroup(main, 0, "Choir");

        // The withheld number's screen lists both withheld calls and none of the known number's.
        CallNumberLogActivity screen = openNumber(main, 0, 2).get();
        // The banner counts only the withheld calls: two in all, one of them received.
        assertEquals(Arrays.asList("2 Total calls", "1 Received calls"),
                texts((ViewPager) screen.findViewById(R.id.pager_introduction), R.id.status_text));
        // Removing the withheld number from Choir must leave the known number's two group rows in
        // quicktb.
        removeChipGroup(screen, "Choir");
        assertEquals(2, CallLogTest.count(mApp, "quicktb", "qcontact_number = '5550101'", null));
        assertEquals(2, CallLogTest.count(mApp, "quicktb"));
    }

    @Test
    public void groupChipRemovesTheNumberFromItsGroup() throws Exception {
        final MainActivity main = openCalls();
        CallLogTest.addToNewGroup(main, 1, "Choir");
        CallNumberLogActivity screen = openNumber(main, 1, 2).get();
        removeChipGroup(screen, "Choir");
        // The number's only group row is gone once the chip is deleted.
        assertEquals(0, CallLogTest.count(mApp, "quicktb"));
    }

    /** The group chip shows only the group; its delete, once confirmed, hides the chip. */
    private static void removeChipGroup(Activity screen, String group) throws Exception {
        View chip = screen.findViewById(R.id.catagory_layout);
        // The chip shows once the number's group has loaded.
        waitFor(() -> chip.getVisibility() == View.VISIBLE);
        assertEquals(group, CallLogTest.text(chip, R.id.catagory_name_extra));
        screen.findViewById(R.id.delete_lay_extra).performClick();
        // Deleting asks for confirmation; only the positive button removes the group.
        CallLogTest.press(DialogInterface.BUTTON_POSITIVE);
        // The chip hides after the removal.
        waitFor(() -> chip.getVisibility() == View.GONE);
    }
}
