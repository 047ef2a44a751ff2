/*
 * Robolectric tests for the main screen's contacts tab and the single contact screen, run on
 * contacts inserted through PhoneDataProvider and checked against the app's tables through
 * DBProvider. openContactsTab sets up the user, builds the main screen and switches to the
 * contacts tab. refresh then confirms the tab's Refresh dialog so that contactstb is rebuilt from
 * the phone's contacts, and waitForList waits for the progress dialog to close and for the list to
 * reach a given count. Tests that use mMain must call the instance openContactsTab first. The
 * static helpers are also imported by other test classes, so changing them changes those tests.
 */
package quadavel.quick.dialer.speed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.providers.phone.PhoneDataProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import quadavel.quick.dialer.speed.activities.MainActivity;
import quadavel.quick.dialer.speed.activities.SingleContactActivity;
import quadavel.quick.dialer.speed.customviews.CircleImageView;
import quadavel.quick.dialer.speed.database.DBProvider;

/**
 * The contacts tab (J21 to J23) and the contact screen (J24), driven from the main screen on
 * contacts given to the phone's stand-in provider; contactstb is filled by the tab's Refresh.
 */
public class ContactsTest extends AppTestBase {

    /**
     * The main screen opened by the instance openContactsTab; shownRows() and openContact read
     * from it.
     */
    private MainActivity mMain;

    @Test
    public void contactsTabListsContactstbWithLetterHeaders() throws Exception {
        openContactsTab();
        // With no contacts the empty layout shows, with the no_contact_saved text.
        assertEquals(View.VISIBLE, tab(mMain).findViewById(R.id.empty_lay).getVisibility());
        assertEquals(mApp.getString(R.string.no_contact_saved), text(tab(mMain), R.id.emptytext));

        PhoneDataProvider.insertContact(mResolver, "Bruno Vale", "5550103");
        PhoneDataProvider.insertContact(mResolver, "Bella Stone", "5550101");
        PhoneDataProvider.insertContact(mResolver, "Carla Frost", "5550102");
        // A contact with an empty name still gets a row, with an empty header and an empty name,
        // which shows as " " at the top.
        PhoneDataProvider.insertContact(mResolver, "", "5550104");
        refresh(mMain, 4);
        // Rows are in name order; only the first row of each initial has a letter header, so the
        // others show an empty header and begin with a space.
        assertEquals(Arrays.asList(" ", "B Bella Stone", " Bruno Vale", "C Carla Frost"), shownRows());
        // With rows shown, the empty layout hides again.
        assertEquals(View.GONE, tab(mMain).findViewById(R.id.empty_lay).getVisibility());
    }

    @Test
    public void searchNarrowsOnEachKeystrokeAndClosingRestores() throws Exception {
        PhoneDataProvider.insertContact(mResolver, "Bruno Vale", "5550103");
        long bella = PhoneDataProvider.insertContact(mResolver, "Bella Stone", "5550101");
        PhoneDataProvider.insertContact(mResolver, "Carla Frost", "5550102");
        openContactsTab();
        // Contacts inserted before the tab opens reach contactstb only through this refresh.
        refresh(mMain, 3);

        assertTrue(menuItem(mMain, R.id.seacrh_contacts).isVisible());
        clickMenu(mMain, R.id.seacrh_contacts);
        EditText box = tab(mMain).findViewById(R.id.edit_text_search);
        // Each appended letter runs a new search, so the list narrows per keystroke.
        box.append("b");
        waitFor(() -> shownRows().equals(Arrays.asList("B Bella Stone", " Bruno Vale")));
        box.append("r");
        // A tap while that search's load finishes opens the contact shown under the finger.
        Thread.sleep(500);
        // The tap comes while the "br" search is still loading, so row 0 still holds the earlier
        // result's first contact, and the started screen gets that contact's id.
        list(mMain).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(String.valueOf(bella), nextStarted().getStringExtra("contact_id"));
        // When the load finishes only the one match is left, and it gets its own header.
        waitFor(() -> shownRows().equals(Collections.singletonList("B Bruno Vale")));
        // "brx" matches nothing, which shows the empty layout with the search's own
        // no_contact_saved_seacrh text.
        box.append("x");
        waitFor(() -> tab(mMain).findViewById(R.id.empty_lay).getVisibility() == View.VISIBLE);
        assertEquals(mApp.getString(R.string.no_contact_saved_seacrh), text(tab(mMain), R.id.emptytext));

        // The back arrow closes the search: all three rows return, the search bar hides, and the
        // app bar shows again.
        tab(mMain).findViewById(R.id.search_backarrow).performClick();
        waitFor(() -> shownRows().size() == 3
                && tab(mMain).findViewById(R.id.custom_contact_search).getVisibility() == View.GONE);
        assertEquals(View.GONE, tab(mMain).findViewById(R.id.empty_lay).getVisibility());
        assertEquals(View.VISIBLE, mMain.findViewById(R.id.app_bar).getVisibility());
    }

    @Test
    public void addResyncsOnSaveAndRefreshRebuildsFromThePhone() throws Exception {
        // Two copies of the number written with a dash and with a space are stored without them,
        // as one row each.
        long id = PhoneDataProvider.insertContact(mResolver, "Dario Hale", "555-0110", "555 0111");
        PhoneDataProvider.insertData(mResolver, id, Email.CONTENT_ITEM_TYPE, "dario@example.org", "1");
        // A postal data row with street, city, region, postcode and country, all later joined into
        // contact_address.
        PhoneDataProvider.insertData(mResolver, id, StructuredPostal.CONTENT_ITEM_TYPE, "12 Elm Road", "1", null,
                "12 Elm Road", null, null, "Lakeside", "Avon", "AB1 2CD", "Utopia");
        openContactsTab();

        // Refresh first asks for confirmation with the sync_contacts message; nothing is rebuilt
        // until the positive button is tapped.
        clickMenu(mMain, R.id.refresh_contacts);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(mApp.getString(R.string.sync_contacts),
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForList(mMain, 1);
        // Each number row repeats the contact's email column and address; the address puts street
        // and city, a newline, region and country, then a dash and the postcode.
        String row = "Dario Hale|%s|dario@example.org1X12X123X|12 Elm Road Lakeside\nAvon Utopia - AB1 2CD|" + id;
        assertEquals(Arrays.asList(String.format(row, "5550110"), String.format(row, "5550111")),
                table("contactstb", "contact_name", "contact_number", "contact_email", "contact_address",
                        "contact_association"));

        // Add starts the contacts insert intent and asks the contacts app to finish once the
        // contact is saved.
        clickMenu(mMain, R.id.add_contacts);
        Intent insert = nextStarted();
        assertEquals(ContactsContract.Intents.Insert.ACTION, insert.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_TYPE, insert.getType());
        assertTrue(insert.getBooleanExtra("finishActivityOnSaveCompleted", false));
        // The contact is saved on the phone's side before the result comes back, as the contacts
        // app would do.
        PhoneDataProvider.insertContact(mResolver, "Elsa Park", "5550112");
        // RESULT_OK makes the tab resync from the phone, so both contacts show without a Refresh.
        shadowOf(mMain).receiveResult(insert, Activity.RESULT_OK, new Intent());
        waitForList(mMain, 2);
        assertEquals(Arrays.asList("D Dario Hale", "E Elsa Park"), shownRows());
    }

    @Test
    public void contactScreenShowsTheContactAndActsOnIt() throws Exception {
        long id = PhoneDataProvider.insertContact(mResolver, "Elena Marsh", "5550120", "5550121");
        PhoneDataProvider.insertData(mResolver, id, Email.CONTENT_ITEM_TYPE, "elena@example.org", "1");
        PhoneDataProvider.insertData(mResolver, id, StructuredPostal.CONTENT_ITEM_TYPE, "3 Mill Lane", "1", null,
                "3 Mill Lane", null, null, "Brook", null, null, null);
        insertPhoto(mResolver, id);
        // The permission is granted because tapping a number row places a call.
        grant(Manifest.permission.CALL_PHONE);
        openContactsTab();
        refresh(mMain, 1);

        SingleContactActivity contact = openContact();
        assertEquals("Elena Marsh", text(contact, R.id.contact_name_pic));
        // With region, postcode and country null, the address is just street and city joined by a
        // space.
        assertEquals("3 Mill Lane Brook", text(contact, R.id.addr_loc));
        CircleImageView photo = contact.findViewById(R.id.contact_pic);
        // The photo loads after the screen shows, so the test waits; then it must be a rounded
        // bitmap, with the initials text hidden.
        waitFor(() -> photo.getDrawable() != null);
        assertTrue(photo.getDrawable() instanceof RoundedBitmapDrawable);
        assertEquals(View.INVISIBLE, contact.findViewById(R.id.contact_pictext).getVisibility());
        // No ad filled: its "Sponsored" label is hidden with it.
        assertFalse(contact.findViewById(R.id.spom_text).isShown());

        TextView email = contact.findViewById(R.id.email_txt);
        assertEquals("elena@example.org", email.getText().toString());
        // The email tap starts an intent wrapping, in EXTRA_INTENT, an ACTION_SEND to the address.
        email.performClick();
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[] {"elena@example.org"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));

        RecyclerView numbers = contact.findViewById(R.id.numberrcy);
        // Number rows follow the order the numbers were inserted, so row 1 is the second number.
        assertEquals("5550121", ((TextView) row(numbers, 1).findViewById(R.id.number_con)).getText().toString());
        row(numbers, 1).performClick();
        assertEquals("tel:5550121", nextStarted().getDataString());
        // The SMS button of row 0 sends to the first number in the address extra.
        row(numbers, 0).findViewById(R.id.ops_sms).performClick();
        assertEquals("5550120", nextStarted().getStringExtra("address"));
        // Pinning shows a toast and writes a quicktb row with group Pinned, place 1, and the
        // contact's id as its association.
        row(numbers, 0).findViewById(R.id.ops_pin).performClick();
        assertEquals(mApp.getString(R.string.contact_pinned), ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("Elena Marsh|5550120|Pinned|1|" + id),
                table("quicktb", "qcontact_name", "qcontact_number", "qcontact_group", "qcontact_place",
                        "qcontact_association"));

        RecyclerView actions = contact.findViewById(R.id.options_recycler_view);
        // The quick actions load later; at least two must exist before Message, at position 1, is
        // read.
        waitFor(() -> actions.getAdapter().getItemCount() >= 2);
        assertEquals("Message", ((TextView) row(actions, 1).findViewById(R.id.options_text))
                .getText().toString());
        // Message opens a popup listing the contact's numbers, and row 1 sends to the second one.
        row(actions, 1).performClick();
        PopupWindow popup = shadowOf(mApp).getLatestPopupWindow();
        RecyclerView smsOptions = popup.getContentView().findViewById(R.id.options_header_second);
        row(smsOptions, 1).performClick();
        assertEquals("5550121", nextStarted().getStringExtra("address"));

        // Coming back to the contact, the pin shows as its group, which can be removed.
        contact.finish();
        // The reopened screen reads the pin back from quicktb and shows it as the contact's group.
        SingleContactActivity reopened = openContact();
        waitFor(() -> reopened.findViewById(R.id.catagory_layout).getVisibility() == View.VISIBLE);
        assertEquals("Pinned", text(reopened, R.id.catagory_name_extra));
        // Deleting the group and confirming it hides the chip and empties quicktb.
        reopened.findViewById(R.id.delete_lay_extra).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> reopened.findViewById(R.id.catagory_layout).getVisibility() == View.GONE);
        assertEquals(Collections.emptyList(), table("quicktb", "qcontact_name"));
    }

    @Test
    public void pinningANumberKeepsItsOtherGroups() throws Exception {
        PhoneDataProvider.insertContact(mResolver, "Elena Marsh", "5550120");
        openContactsTab();
        refresh(mMain, 1);
        // An existing Gym row for the same number, written straight into quicktb.
        insertRow("quicktb", "qcontact_name", "Elena Marsh", "qcontact_number", "5550120", "qcontact_group", "Gym");
        SingleContactActivity contact = openContact();
        row(contact.findViewById(R.id.numberrcy), 0).findViewById(R.id.ops_pin).performClick();
        // Pinning adds its own Pinned row and leaves the Gym row in place.
        assertEquals(Arrays.asList("5550120|Gym", "5550120|Pinned"), table("quicktb", "qcontact_number", "qcontact_group"));
    }

    /** Taps the first contact of the list and starts the contact screen it opens. */
    private SingleContactActivity openContact() throws Exception {
        // Taps the first list row; follow is given the activity class the tap is expected to
        // start.
        row(list(mMain), 0).performClick();
        SingleContactActivity contact = follow(SingleContactActivity.class);
        // The contact's name is filled only once its data has loaded, so the test waits for it.
        waitFor(() -> text(contact, R.id.contact_name_pic).length() > 0);
        return contact;
    }

    /** Gives the contact a photo: a Photo data row whose data15 holds a small PNG. */
    static void insertPhoto(ContentResolver resolver, long rawContactId) {
        // An 8 by 8 red bitmap, compressed to PNG; the quality argument has no effect on lossless
        // PNG.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        ContentValues values = new ContentValues();
        // The row is tied to the contact by RAW_CONTACT_ID; the callers pass the id insertContact
        // returned.
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        values.put(ContactsContract.Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
        values.put(Photo.PHOTO, png.toByteArray());
        resolver.insert(ContactsContract.Data.CONTENT_URI, values);
    }

    private void openContactsTab() throws Exception {
        mMain = openContactsTab(this);
    }

    /** The main screen of a set-up user, on its contacts tab once the tab's first load is shown. */
    static MainActivity openContactsTab(AppTestBase test) throws Exception {
        // The user is set up before the activity is built, so MainActivity starts as a set-up
        // user.
        test.setUpUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.nav_contacts).performClick();
        // The first load is over when either the empty layout shows or the list has rows.
        waitFor(() -> tab(main).findViewById(R.id.empty_lay).getVisibility() == View.VISIBLE
                || list(main).getAdapter().getItemCount() > 0);
        return main;
    }

    /**
     * On the main screen: the contacts tab, Refresh, confirmed; contactstb is rebuilt from the
     * phone's contacts and the list then shows the given number of contacts.
     */
    static void refresh(MainActivity main, int contacts) throws Exception {
        // Switching to the contacts tab first puts its Refresh item in the toolbar menu.
        main.findViewById(R.id.nav_contacts).performClick();
        clickMenu(main, R.id.refresh_contacts);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the rebuild has finished and the list shows the given number of contacts.
        waitForList(main, contacts);
    }

    private static void waitForList(MainActivity main, int contacts) throws Exception {
        waitFor(() -> {
            // The latest dialog is the refresh's progress dialog; requiring it closed keeps a list
            // that still shows the old count, when it matches the expected one, from ending the
            // wait early.
            Dialog progress = ShadowDialog.getLatestDialog();
            return !progress.isShowing() && list(main).getAdapter().getItemCount() == contacts;
        });
    }

    static RecyclerView list(MainActivity main) {
        // Looked up inside the contacts tab's view, since other tabs use some of the same ids.
        return tab(main).findViewById(R.id.contact_recyclerview);
    }

    private List<String> shownRows() {
        return shownRows(list(mMain));
    }

    /** A contacts list as shown: each row's letter header and name. */
    static List<String> shownRows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        // A hidden list, as when the empty layout shows, counts as no rows.
        if (list.getVisibility() != View.VISIBLE) {
            return rows;
        }
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            // Header, a space, then name; a row without a header therefore starts with a space.
            rows.add(((TextView) row.findViewById(R.id.catagory_alpha)).getText() + " "
                    + ((TextView) row.findViewById(R.id.simple_contact_callerName)).getText());
        }
        return rows;
    }

    /** The row view shown at a list position, laying the list out first when it has not been. */
    static View row(RecyclerView list, int position) {
        // Idling first lets pending updates bind before the holder is looked up.
        idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            // In a test the list may never have been measured; an exact 1080 by 4000 layout
            // creates holders for the positions that fit.
            list.forceLayout();
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            holder = list.findViewHolderForAdapterPosition(position);
        }
        return holder.itemView;
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The contacts tab's view: the other tabs use some of the same ids. */
    static View tab(MainActivity main) {
        // The fragment tagged "contacts" limits view lookups to that tab, since other tabs reuse
        // some ids.
        return main.getSupportFragmentManager().findFragmentByTag("contacts").getView();
    }

    /** The real item of the screen's toolbar menu. */
    static MenuItem menuItem(Activity activity, int id) {
        // Idling first lets the toolbar's menu be inflated before its item is looked up.
        idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar_view)).getMenu().findItem(id);
    }

    /** Taps a toolbar menu item, as the toolbar does. */
    static void clickMenu(Activity activity, int id) {
        // Asserting that the item exists makes a missing id fail here instead of the action
        // silently doing nothing.
        assertNotNull(menuItem(activity, id));
        ((Toolbar) activity.findViewById(R.id.toolbar_view)).getMenu().performIdentifierAction(id, 0);
        // Idling runs what the tapped item posts before the caller goes on.
        idle();
    }

    /** Stores one row of the given column, value pairs, as the app's tables hold them. */
    static void insertRow(String table, String... pairs) {
        ContentValues row = new ContentValues();
        // The arguments alternate column name and value, so their count is even.
        for (int i = 0; i < pairs.length; i += 2) {
            row.put(pairs[i], pairs[i + 1]);
        }
        DBProvider db = new DBProvider(RuntimeEnvironment.getApplication());
        db.insert(table, row);
        db.close();
    }

    /** The given columns of a table of the app's database, one "|"-joined string per row, by _id. */
    static List<String> table(String table, String... columns) {
        DBProvider db = new DBProvider(RuntimeEnvironment.getApplication());
        // Rows are read in _id order, so the list follows the order the rows were inserted.
        Cursor cursor = db.fetchAllBySort(table, null, null, "_id");
        List<String> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            List<String> row = new ArrayList<>();
            for (String column : columns) {
                // getColumnIndexOrThrow fails on an unknown column name instead of returning -1.
                row.add(cursor.getString(cursor.getColumnIndexOrThrow(column)));
            }
            // A null column value is joined as the text "null".
            rows.add(String.join("|", row));
        }
        cursor.close();
        db.close();
        return rows;
    }
}
