/*
 * Robolectric tests that drive the app's contact pickers from the main screen and check what they
 * write to the app's tables. Each test first seeds three phone contacts (Hana Ito with two numbers
 * and a photo, Ivo Kral, Jon Bell) and imports them through the contacts tab's Refresh. It then
 * opens a picker and checks the rows that land in quicktb, sdialtb or blocktb. A picker is taken
 * from the intent the main screen started, then waited on until its dialog has closed and its list
 * holds the expected count. Its result is handed back to mMain with receiveResult, which makes the
 * main screen reload the affected strip. Small helpers read row texts, selected names and
 * photo-load state from the lists.
 */
package quadavel.quick.dialer.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static quadavel.quick.dialer.speed.ContactsTest.clickMenu;
import static quadavel.quick.dialer.speed.ContactsTest.insertRow;
import static quadavel.quick.dialer.speed.ContactsTest.openContactsTab;
import static quadavel.quick.dialer.speed.ContactsTest.refresh;
import static quadavel.quick.dialer.speed.ContactsTest.row;
import static quadavel.quick.dialer.speed.ContactsTest.shownRows;
import static quadavel.quick.dialer.speed.ContactsTest.table;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.providers.phone.PhoneDataProvider;
import com.bumptech.glide.request.target.DrawableImageViewTarget;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import quadavel.quick.dialer.speed.activities.GroupActivity;
import quadavel.quick.dialer.speed.activities.MainActivity;
import quadavel.quick.dialer.speed.activities.SelectContactActivity;
import quadavel.quick.dialer.speed.activities.SelectMultipleContactsActivity;
import quadavel.quick.dialer.speed.activities.SpeedDailActivity;
import quadavel.quick.dialer.speed.holderview.SelContactView;
import quadavel.quick.dialer.speed.holderview.SimpleContactView;
import quadavel.quick.dialer.speed.preference.SharedPref;

/**
 * The contact pickers (J25, J26) and the groups settings (J27), reached from the main screen's
 * tabs on contacts imported by the contacts tab's Refresh.
 */
public class PickersTest extends AppTestBase {

    /**
     * Set by openMainWithContacts, which every test calls first, so test bodies can use it without
     * a null check.
     */
    private MainActivity mMain;

    /**
     * The pinned strip starts with a single item, and tapping it opens SelectContactActivity.
     * Picking Hana, who has two numbers, goes through a number chooser and stores only the chosen
     * number in group Pinned at place 1. The same picker, opened from a speed-dial slot, writes to
     * sdialtb instead.
     */
    @Test
    public void pickOneContactPinsItOrFillsASpeedDialSlot() throws Exception {
        openMainWithContacts();
        mMain.findViewById(R.id.nav_quick).performClick();
        RecyclerView pinned = mMain.findViewById(R.id.pinned_recycler_view);
        // The strip fills asynchronously after the main screen opens, so the test polls instead of
        // reading it at once.
        waitFor(() -> pinned.getAdapter().getItemCount() == 1);
        row(pinned, 0).performClick();
        // The started intent is peeked, not consumed, and kept so the picker's result can be
        // delivered back to mMain against it later.
        Intent pickIntent = shadowOf(mApp).peekNextStartedActivity();
        SelectContactActivity picker = follow(SelectContactActivity.class);
        // Three rows, one per imported contact.
        waitForList(picker, 3);

        clickMenu(picker, R.id.seacrh_contacts);
        ((EditText) picker.findViewById(R.id.edit_text_search)).append("it");
        // The query "it" matches only Hana Ito among the three names.
        waitFor(() -> shownRows(list(picker)).equals(Collections.singletonList("H Hana Ito")));
        row(list(picker), 0).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // Hana has more than one number, so the tap opens a chooser listing both instead of saving
        // at once.
        assertEquals(Arrays.asList("5550150", "5550151"), texts(chooser.findViewById(R.id.fill_number_lay)));
        ((ViewGroup) chooser.findViewById(R.id.fill_number_lay)).getChildAt(1).performClick();
        assertEquals(Collections.singletonList("Hana Ito|5550151|Pinned|1"),
                table("quicktb", "qcontact_name", "qcontact_number", "qcontact_group", "qcontact_place"));
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Robolectric does not route results between activities by itself; without this call the
        // pinned strip would never reload to two items.
        shadowOf(mMain).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        waitFor(() -> pinned.getAdapter().getItemCount() == 2);
        // The new contact is placed at position 0, ahead of the item that opens the picker.
        assertEquals("Hana Ito", ((TextView) row(pinned, 0).findViewById(R.id.fav_contact_name)).getText().toString());

        // With "assign_key", from the speed dials of the settings tab.
        mMain.findViewById(R.id.nav_settings).performClick();
        mMain.findViewById(R.id.speed_dails).performClick();
        SpeedDailActivity speedDials = follow(SpeedDailActivity.class);
        // The slot tapped at position 1 ends up stored with scontact_group "2".
        row(speedDials.findViewById(R.id.speed_recycler_view), 1).performClick();
        SelectContactActivity slotPicker = follow(SelectContactActivity.class);
        waitForList(slotPicker, 3);
        // A tap while a search's load finishes picks the contact shown under the finger.
        clickMenu(slotPicker, R.id.seacrh_contacts);
        ((EditText) slotPicker.findViewById(R.id.edit_text_search)).append("j");
        // The sleep lets the search for "j" begin loading before the tap. Position 1 still shows
        // Ivo Kral from the unfiltered list (Hana, Ivo, Jon), and that contact is stored, although
        // the filtered list would leave only Jon.
        Thread.sleep(500);
        list(slotPicker).findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(Collections.singletonList("Ivo Kral|5550152|2"),
                table("sdialtb", "scontact_name", "scontact_number", "scontact_group"));
        assertTrue(slotPicker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(slotPicker).getResultCode());
    }

    /**
     * The multi-picker on the block tab refuses an empty Done, closes its search after a pick and
     * warns on a duplicate. Its Done stores one blocktb row for each number of every selected
     * contact.
     */
    @Test
    public void pickSeveralContactsIntoTheBlockList() throws Exception {
        openMainWithContacts();
        mMain.findViewById(R.id.nav_block).performClick();
        RecyclerView blocked = mMain.findViewById(R.id.block_recycler_view);
        waitFor(() -> blocked.getAdapter().getItemCount() == 1);
        row(blocked, 0).performClick();
        SelectMultipleContactsActivity picker = follow(SelectMultipleContactsActivity.class);
        waitForList(picker, 3);
        View strip = picker.findViewById(R.id.selected_lay);
        RecyclerView selected = picker.findViewById(R.id.selected_recyclerview);

        // Done with nothing selected shows a warning dialog instead of finishing.
        clickMenu(picker, R.id.multi_done_contacts);
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(mApp.getString(R.string.block_group), ((TextView) warning.findViewById(
                android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(mApp.getString(R.string.no_contact),
                ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the warning only dismisses it; the picker stays open for a selection.
        assertFalse(picker.isFinishing());

        clickMenu(picker, R.id.multi_seacrh_contacts);
        ((EditText) picker.findViewById(R.id.edit_text_search)).append("it");
        waitFor(() -> shownRows(list(picker)).equals(Collections.singletonList("H Hana Ito")));
        row(list(picker), 0).performClick();
        // The strip of selected contacts appears once the first contact is added.
        assertEquals(View.VISIBLE, strip.getVisibility());
        // After a pick the search closes and the full three-row list returns, so positions 0 to 2
        // below are Hana, Ivo and Jon again.
        waitFor(() -> shownRows(list(picker)).size() == 3
                && picker.findViewById(R.id.custom_contact_search).getVisibility() == View.GONE);
        // Hana is already selected, so this tap only raises the already_added toast and adds
        // nothing.
        row(list(picker), 0).performClick();
        assertEquals(mApp.getString(R.string.already_added), ShadowToast.getTextOfLatestToast());
        row(list(picker), 1).performClick();
        row(list(picker), 2).performClick();
        // The strip keeps the order of selection.
        assertEquals(Arrays.asList("Hana Ito", "Ivo Kral", "Jon Bell"), selectedNames(selected));
        // A row that started Hana's photo, rebound to Ivo, keeps no load that could land on him.
        rebindDropsPhotoLoad(list(picker), row -> ((SimpleContactView) row).getmContactImage());
        // The same check on the selected strip's holders, whose image view is reached through
        // SelContactView.
        rebindDropsPhotoLoad(selected, row -> ((SelContactView) row).getmContactImage());
        ((SelContactView) selected.findViewHolderForAdapterPosition(1)).getmRemoveSelected().performClick();
        assertEquals(Arrays.asList("Hana Ito", "Jon Bell"), selectedNames(selected));

        clickMenu(picker, R.id.multi_done_contacts);
        // Hana's two numbers each get their own row; Ivo, removed above, gets none.
        assertEquals(Arrays.asList("Hana Ito|5550150", "Hana Ito|5550151", "Jon Bell|5550153"),
                table("blocktb", "bcontact_name", "bcontact_number"));
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
    }

    /**
     * GroupActivity opens with both switches on. Its item clicks save the chosen contact groups to
     * SharedPref at once, before the screen is left. On return, the main screen shows one strip
     * per chosen group, hides the user-group card and keeps the pinned card.
     */
    @Test
    public void groupsSettingsChooseTheQuickDialStrips() throws Exception {
        openMainWithContacts();
        mMain.findViewById(R.id.nav_quick).performClick();
        idle();
        mMain.findViewById(R.id.add_group_lay).performClick();
        Intent groupsIntent = shadowOf(mApp).peekNextStartedActivity();
        GroupActivity groups = follow(GroupActivity.class);
        SwitchCompat userGroups = groups.findViewById(R.id.groups_create_lay);
        SwitchCompat pinned = groups.findViewById(R.id.pinned_group_lay);
        assertTrue(userGroups.isChecked() && pinned.isChecked());
        // Turns the user-groups switch off, which later hides quickdail_mygroup_card.
        userGroups.performClick();
        ListView list = groups.findViewById(R.id.listview_sel);
        // Positions 0 and 2 are Family and Coworkers; position 1, Friends, stays unchecked.
        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(2);
        SharedPref pref = SharedPref.GetInstance(mApp);
        // Both kinds of setting are already stored here, while GroupActivity is still open.
        assertFalse(pref.getBooleanPrefDefault(SharedPref.SHOW_USER_GROUPS, true));
        Map<String, Boolean> shown = pref.loadPrefMap(SharedPref.SHOW_GROUPS);
        assertEquals(Boolean.TRUE, shown.get("Family"));
        assertEquals(Boolean.TRUE, shown.get("Coworkers"));
        assertEquals(Boolean.FALSE, shown.get("Friends"));
        groups.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(groups).getResultCode());

        // Delivering the result makes the main screen rebuild groupView from the saved choices.
        shadowOf(mMain).receiveResult(groupsIntent, Activity.RESULT_OK, shadowOf(groups).getResultIntent());
        idle();
        ViewGroup groupView = mMain.findViewById(R.id.groupView);
        List<String> strips = new ArrayList<>();
        for (int i = 0; i < groupView.getChildCount(); i++) {
            strips.add(((TextView) groupView.getChildAt(i).findViewById(R.id.generic_groupvw_text)).getText().toString());
        }
        // Sorted so the check does not depend on the order in which the strips are added.
        Collections.sort(strips);
        assertEquals(Arrays.asList("Coworkers", "Family"), strips);
        assertEquals(View.GONE, mMain.findViewById(R.id.quickdail_mygroup_card).getVisibility());
        assertEquals(View.VISIBLE, mMain.findViewById(R.id.quickdail_fav_card).getVisibility());

        // Reopened from the settings tab, the screen shows the choices again.
        mMain.findViewById(R.id.nav_settings).performClick();
        // Opened from the settings tab this time, without a result that the test waits for.
        mMain.findViewById(R.id.groups_create).performClick();
        GroupActivity reopened = follow(GroupActivity.class);
        ListView again = reopened.findViewById(R.id.listview_sel);
        assertEquals("Family", again.getItemAtPosition(0));
        // The saved map is read back into the list's checked state: positions 0 and 2 on, 1 off.
        assertTrue(again.isItemChecked(0) && again.isItemChecked(2));
        assertFalse(again.isItemChecked(1));
        assertFalse(((SwitchCompat) reopened.findViewById(R.id.groups_create_lay)).isChecked());
        assertTrue(((SwitchCompat) reopened.findViewById(R.id.pinned_group_lay)).isChecked());
    }

    /**
     * Three Done taps on the multi-picker, with type 1 for a contact group and 0 for a user group,
     * which become qcontact_place. A repeated pick of the same contact into the same group adds no
     * rows.
     */
    @Test
    public void doneSavesEveryNumberOfEachPickWithItsGroupsPlace() throws Exception {
        openMainWithContacts();
        // As the quick dial tab opens the picker: type 1 for a contact group, 0 for a user group.
        pickAndSave("Family", 1, 0);
        // Rows 0 and 2 are Hana and Jon; every number of each is saved under Gym.
        pickAndSave("Gym", 0, 0, 2);
        // Hana's two Family rows already exist, so this second save leaves the table unchanged.
        pickAndSave("Family", 1, 0);
        assertEquals(Arrays.asList("Hana Ito|5550150|Family|1", "Hana Ito|5550151|Family|1",
                "Hana Ito|5550150|Gym|0", "Hana Ito|5550151|Gym|0", "Jon Bell|5550153|Gym|0"),
                table("quicktb", "qcontact_name", "qcontact_number", "qcontact_group", "qcontact_place"));
    }

    /** A contact stored without a name is listed by both pickers; a pin keeps the number's other groups. */
    @Test
    public void pickersListANamelessContactAndPinningKeepsGroups() throws Exception {
        openMainWithContacts();
        // Written straight into contactstb, outside Refresh, giving four contacts in all.
        insertRow("contactstb", "contact_name", "", "contact_number", "5550160", "contact_association", "99");
        // Ivo is already a Gym member before he is pinned.
        insertRow("quicktb", "qcontact_name", "Ivo Kral", "qcontact_number", "5550152", "qcontact_group", "Gym");
        // The multi-picker for Gym is only checked to list all four rows, the nameless one
        // included.
        waitForList(launch(new Intent(mApp, SelectMultipleContactsActivity.class).putExtra("catagory", "Gym")), 4);
        SelectContactActivity picker = launch(new Intent(mApp, SelectContactActivity.class));
        waitForList(picker, 4);
        // The nameless row sorts ahead of the named ones, so position 2 is Ivo; the result shows
        // his Pinned row added beside the kept Gym row.
        row(list(picker), 2).performClick();
        assertEquals(Arrays.asList("Ivo Kral|5550152|Gym", "Ivo Kral|5550152|Pinned"),
                table("quicktb", "qcontact_name", "qcontact_number", "qcontact_group"));
    }

    /**
     * Rows are list positions once the three contacts have loaded; a result other than RESULT_OK
     * fails the test.
     */
    private void pickAndSave(String group, int type, int... rows) throws Exception {
        SelectMultipleContactsActivity picker = launch(new Intent(mApp, SelectMultipleContactsActivity.class)
                .putExtra("catagory", group).putExtra("type", type));
        waitForList(picker, 3);
        for (int row : rows) {
            row(list(picker), row).performClick();
        }
        clickMenu(picker, R.id.multi_done_contacts);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
    }

    /** The main screen with three phone contacts imported into contactstb by Refresh. */
    private void openMainWithContacts() throws Exception {
        // The returned contact id gets a photo, so Hana is the row whose image load
        // rebindDropsPhotoLoad can detect.
        ContactsTest.insertPhoto(mResolver, PhoneDataProvider.insertContact(mResolver, "Hana Ito", "5550150", "5550151"));
        PhoneDataProvider.insertContact(mResolver, "Ivo Kral", "5550152");
        PhoneDataProvider.insertContact(mResolver, "Jon Bell", "5550153");
        // Opens the main screen on its contacts tab; refresh then waits until all three contacts
        // are imported.
        mMain = openContactsTab(this);
        refresh(mMain, 3);
    }

    /**
     * Both pickers use the same view id for their contact list.
     */
    private static RecyclerView list(Activity picker) {
        return picker.findViewById(R.id.contact_recyclerview);
    }

    /**
     * The list is ready only after the picker's latest dialog has closed and the adapter holds
     * exactly the expected count.
     */
    private static void waitForList(Activity picker, int contacts) throws Exception {
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()
                && list(picker).getAdapter().getItemCount() == contacts);
    }

    /**
     * A fresh holder is created and bound outside the laid-out list. Binding position 0 (Hana, who
     * has a photo) must leave a pending image request. Rebinding the same holder to position 1
     * must clear it. Glide keeps the request on the image view, so a new target over that view
     * reads it back.
     */
    @SuppressWarnings("unchecked")
    private static void rebindDropsPhotoLoad(RecyclerView list, Function<RecyclerView.ViewHolder, ImageView> image) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.onBindViewHolder(row, 0);
        assertNotNull(new DrawableImageViewTarget(image.apply(row)).getRequest());
        adapter.onBindViewHolder(row, 1);
        assertNull(new DrawableImageViewTarget(image.apply(row)).getRequest());
    }

    /**
     * One name per selected item, in adapter order, read from each item's sel_fav_contact_name.
     */
    private static List<String> selectedNames(RecyclerView selected) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < selected.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(selected, i).findViewById(R.id.sel_fav_contact_name)).getText().toString());
        }
        return names;
    }

    /** The non-empty texts of the visible text views inside a view, in layout order. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
