/*
 * Robolectric tests that drive the app's call blocking end to end: they seed contacts and blocked
 * numbers, launch real activities, click their views, and read the outcome back from
 * CallHelper.checkBlockedNumber and the names on the blocked grid's tiles. An incoming call is
 * simulated by broadcasting a PHONE_STATE intent to the receivers the manifest declares. The
 * TelecomManager shadow installed by @Config counts endCall invocations, so each test can assert
 * how many ringing calls the app ended. The tests that touch activities or the receiver call
 * setUpUser first and wait on background work with waitFor or idle before asserting.
 */
package quadavel.quick.dialer.speed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.View;

import com.android.providers.phone.PhoneDataProvider;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTelecomManager;

import java.util.ArrayList;
import java.util.List;

import quadavel.quick.dialer.speed.activities.CallNumberLogActivity;
import quadavel.quick.dialer.speed.activities.MainActivity;
import quadavel.quick.dialer.speed.activities.SelectMultipleContactsActivity;
import quadavel.quick.dialer.speed.adapters.BlockNumberAdapter;
import quadavel.quick.dialer.speed.fragments.BlockNumbers;
import quadavel.quick.dialer.speed.helper.BlockNumberHelper;
import quadavel.quick.dialer.speed.helper.CallHelper;
import quadavel.quick.dialer.speed.holderview.FavContactView;
import quadavel.quick.dialer.speed.preference.SharedPref;
import quadavel.quick.dialer.speed.task.ContactAsync;

/** Blocking: the blocked grid (J28), the block switch (J29) and the incoming-call blocker (J30). */
@Config(shadows = BlockingTest.RecordingTelecomManager.class)
public class BlockingTest extends AppTestBase {

    /** Stands in for the phone's telecom service: records the calls the app ends. */
    @Implements(TelecomManager.class)
    public static class RecordingTelecomManager extends ShadowTelecomManager {
        /**
         * Incremented by every endCall the app makes on the shadowed service and read back by
         * endedCalls; it starts at zero, so counts are cumulative within a test.
         */
        int mEnded;

        @Implementation
        @Override
        public boolean endCall() {
            // Returning true tells the app the call was ended.
            mEnded++;
            return true;
        }
    }

    /**
     * The exact permissions, in order, that the block switch must request; assertArrayEquals also
     * compares the order, and grant reuses the same array.
     */
    private static final String[] PHONE_PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.ANSWER_PHONE_CALLS};

    @Test
    public void blockedGridFillsFromNumberScreenAndBlockMoreAndRemoves() throws Exception {
        // The only contact inserted, so it becomes row 0 of the contact picker later on, and its
        // number 5550181 must end up blocked.
        PhoneDataProvider.insertContact(mResolver, "Orla Vance", "5550181");
        setUpUser();
        MainActivity main = launchMain();
        // The phone's contacts copied into contactstb, as the app does after a contact is saved.
        new ContactAsync(main).execute();
        // Polls the static loading flag until the copy into contactstb has finished; without this,
        // the picker could open on an empty table.
        waitFor(() -> !ContactAsync.IS_CONTACTS_LOADING);

        // J20: an unknown caller blocked on its number screen, opened as a call-log row opens it.
        CallNumberLogActivity screen = launch(new Intent(main, CallNumberLogActivity.class)
                .putExtra("number", "5550199"));
        RecyclerView actions = screen.findViewById(R.id.options_recycler_view);
        // The block action is the fourth option, at adapter position 3, so at least four rows must
        // be laid out before it is clicked.
        waitFor(() -> actions.getChildCount() >= 4);
        actions.findViewHolderForAdapterPosition(3).itemView.performClick();
        // Waits until the number reads as blocked, so the grid opened next is loaded with it
        // already present.
        waitFor(() -> CallHelper.checkBlockedNumber("5550199", mApp));

        RecyclerView grid = openBlockTab(main);
        // An unknown number has no name, so its tile shows the number itself, and tiles finds it
        // as "5550199".
        waitFor(() -> tiles(grid).contains("5550199"));

        // "Block More" -> pick a contact -> Done -> back in the grid.
        grid.findViewHolderForAdapterPosition(grid.getAdapter().getItemCount() - 1).itemView.performClick();
        // The grid's last item is the "Block More" tile; clicking it started the contact picker,
        // whose intent is checked here.
        Intent pick = nextStarted();
        assertEquals("blocked", pick.getStringExtra("catagory"));
        // The picker's type extra must carry this exact value; 0 is the default if it is missing.
        assertEquals(-1009, pick.getIntExtra("type", 0));
        SelectMultipleContactsActivity select = launch(pick);
        RecyclerView contacts = select.findViewById(R.id.contact_recyclerview);
        waitFor(() -> contacts.getChildCount() > 0);
        contacts.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Choosing Done must finish the picker and leave a result and a result intent behind,
        // which are then handed back.
        shadowOf(select).clickMenuItem(R.id.multi_done_contacts);
        assertTrue(select.isFinishing());
        // receiveResult delivers the picker's recorded result code and intent to the main screen,
        // as the system would when the picker closes.
        shadowOf(main).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        waitFor(() -> tiles(grid).contains("Orla Vance"));

        // Long-press turns on remove mode; the remove button deletes the number.
        int pos = tiles(grid).indexOf("5550199");
        grid.findViewHolderForAdapterPosition(pos).itemView.performLongClick();
        // Lets the long click's rebind run before the remove button is read.
        idle();
        // The holder is fetched again after idle, so the check sees the tile as it was rebound
        // after the long press.
        View remove = ((FavContactView) grid.findViewHolderForAdapterPosition(pos)).getmRemoveData();
        assertEquals(View.VISIBLE, remove.getVisibility());
        remove.performClick();
        waitFor(() -> !tiles(grid).contains("5550199"));
        // Removing one tile deletes only that number; the number blocked through the picker stays
        // blocked.
        assertFalse(CallHelper.checkBlockedNumber("5550199", mApp));
        assertTrue(CallHelper.checkBlockedNumber("5550181", mApp));

        // A reload that finishes while the user taps "Block More" leaves that tile in its place.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        // After the removal, the grid holds one contact tile and "Block More", so position 1 is
        // the last tile and opens the picker.
        pick = nextStarted();
        // Written straight to the database before the result arrives, so the reload that the
        // result triggers returns one more entry than the grid shows.
        BlockNumberHelper.addtoDatabase(mApp, "5550144", null, "Pia Lund", null);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, null);
        // Sleeps in real time without running the main looper, so the reload can complete while
        // the laid-out views still show the old list.
        Thread.sleep(500);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Only components are compared, because each click starts a new Intent object.
        assertEquals(pick.getComponent(), nextStarted().getComponent());
    }

    @Test
    public void blockSwitchAsksForPhonePermissionsAndHintFollowsThem() throws Exception {
        // The hint is checked before any phone permission is granted, when it must still be
        // visible.
        setUpUser();
        MainActivity main = launchMain();
        openBlockTab(main);
        View hint = main.findViewById(R.id.callblock_pertext);
        assertEquals(View.VISIBLE, hint.getVisibility());

        // A single click turns the preference on even though the permissions are not granted yet,
        // and that same click triggers the request.
        main.findViewById(R.id.enable_switch_block).performClick();
        assertTrue(SharedPref.GetInstance(mApp).getBooleanPref(SharedPref.BLOCK_PREF_ENABLED));
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(BlockNumbers.REQUEST_ID_IMP_PERMISSIONS, request.requestCode);
        assertArrayEquals(PHONE_PERMISSIONS, request.requestedPermissions);

        // Granted in the shadow application before the callback runs, so any permission check made
        // by the hint logic sees them as well.
        grant(PHONE_PERMISSIONS);
        // The result goes through MainActivity, which must pass it on to the block fragment for
        // the hint to hide.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(View.GONE, hint.getVisibility());
    }

    @Test
    public void ringingBlockedCallerIsEndedOnlyWhileBlockingIsOn() throws Exception {
        setUpUser();
        // Blocked before the app opens, so the switch is the only thing that changes between the
        // first ring and the later ones.
        BlockNumberHelper.addtoDatabase(mApp, "5550123", null, "Ned Pike", null);
        MainActivity main = launchMain();
        openBlockTab(main);
        // Blocking is still off, so even a blocked caller is left ringing.
        ring("5550123");
        assertEquals(0, endedCalls());

        main.findViewById(R.id.enable_switch_block).performClick();
        grant(PHONE_PERMISSIONS);
        // With blocking on, a number not on the list is left alone; only the blocked number below
        // brings the count to 1.
        ring("5550177");
        assertEquals(0, endedCalls());
        ring("5550123");
        assertEquals(1, endedCalls());

        // A withheld caller (number "") is blocked only once "" itself is.
        ring("");
        assertEquals(1, endedCalls());
        // Blocking "" itself is what makes the next withheld ring end, taking the count from 1 to
        // 2.
        BlockNumberHelper.addtoDatabase(mApp, "", null, null, null);
        ring("");
        assertEquals(2, endedCalls());

        // Its tile on the grid unblocks "" alone.
        RecyclerView grid = openBlockTab(launchMain());
        waitFor(() -> tiles(grid).contains("Ned Pike") && tiles(grid).contains(""));
        // A tile that showed Ned, rebound to the nameless entry, keeps no number of his.
        BlockNumberAdapter adapter = (BlockNumberAdapter) grid.getAdapter();
        // A holder made directly by the adapter with view type 0 lies outside the grid, so the two
        // binds below run one after the other with no layout in between.
        FavContactView tile = adapter.onCreateViewHolder(grid, 0);
        adapter.onBindViewHolder(tile, tiles(grid).indexOf("Ned Pike"));
        adapter.onBindViewHolder(tile, tiles(grid).indexOf(""));
        assertEquals("", tile.getmContactNumber().getText().toString());
        // Looks up the position after the rebinds, by the empty name the nameless entry shows.
        int pos = tiles(grid).indexOf("");
        grid.findViewHolderForAdapterPosition(pos).itemView.performLongClick();
        idle();
        ((FavContactView) grid.findViewHolderForAdapterPosition(pos)).getmRemoveData().performClick();
        waitFor(() -> !tiles(grid).contains(""));
        // Unblocking "" must not remove the other blocked number.
        assertTrue(CallHelper.checkBlockedNumber("5550123", mApp));
    }

    @Test
    public void checkBlockedNumberMatchesPlusAndLeadingZeroForms() {
        // One number is stored with a +91 prefix and one with a leading 0; the lookups below check
        // every way of writing each.
        BlockNumberHelper.addtoDatabase(mApp, "+919876543210", null, "Ida Roth", null);
        BlockNumberHelper.addtoDatabase(mApp, "0221234567", null, null, null);
        // Matches: the stored +91 number without its prefix or with a 0 instead of it, and the
        // stored 0 number without its 0 or with +91 instead of it.
        for (String number : new String[]{"+919876543210", "9876543210", "09876543210",
                "0221234567", "221234567", "+91221234567"}) {
            assertTrue(number, CallHelper.checkBlockedNumber(number, mApp));
        }
        // Non-matches: a number that differs in its last digit, a short number not blocked in any
        // form, a string with a quote in it, and null. Each must return false rather than throw.
        for (String number : new String[]{"9876543211", "+915550100", "05550100", "55'01", null}) {
            assertFalse(number, CallHelper.checkBlockedNumber(number, mApp));
        }
    }

    @Test
    public void incomingCallSkipsOtherStatesMissingExtrasAndMissingRights() {
        setUpUser();
        grant(Manifest.permission.READ_PHONE_STATE);
        // Blocking is turned on through the preference directly, skipping the switch and its
        // permission request.
        SharedPref.GetInstance(mApp).saveBooleanPref(SharedPref.BLOCK_PREF_ENABLED, true);
        BlockNumberHelper.addtoDatabase(mApp, "5550123", null, "Ned Pike", null);

        // Off-hook and idle states, and a broadcast with no extras at all, must none of them end
        // the call.
        send(TelephonyManager.EXTRA_STATE_OFFHOOK, "5550123");
        send(TelephonyManager.EXTRA_STATE_IDLE, "5550123");
        mApp.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        // Ringing, but without ANSWER_PHONE_CALLS the call cannot be ended.
        ring("5550123");
        assertEquals(0, endedCalls());

        // Neither the default dialer nor the app's permissions: the broadcast is ignored.
        grant(Manifest.permission.ANSWER_PHONE_CALLS);
        shadowOf(mApp).denyPermissions(Manifest.permission.READ_CONTACTS);
        // The shadow's default dialer is set to another package, so the app is no longer the
        // default dialer.
        shadowOf(mApp.getSystemService(TelecomManager.class)).setDefaultDialerPackage("com.example.other");
        ring("5550123");
        assertEquals(0, endedCalls());

        // Running setUpUser again, with ANSWER_PHONE_CALLS still granted, is enough for the same
        // ring to be ended, bringing the count to 1.
        setUpUser();
        ring("5550123");
        assertEquals(1, endedCalls());
    }

    private MainActivity launchMain() throws Exception {
        return launch(new Intent(mApp, MainActivity.class));
    }

    /** The phone's PHONE_STATE broadcast, delivered to the receivers the manifest declares. */
    private void send(String state, String number) {
        // Both extras are set, as the phone sets them on a state change; the state decides whether
        // the receivers act.
        mApp.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        // Runs the main looper so the receivers handle the broadcast before the caller reads
        // endedCalls.
        idle();
    }

    private void ring(String number) {
        send(TelephonyManager.EXTRA_STATE_RINGING, number);
    }

    private int endedCalls() {
        // Shadow.extract returns the RecordingTelecomManager because @Config installs it for
        // TelecomManager.
        return ((RecordingTelecomManager) Shadow.extract(mApp.getSystemService(TelecomManager.class))).mEnded;
    }

    private RecyclerView openBlockTab(MainActivity main) throws Exception {
        // Switches to the block tab through the navigation item, then idles so the fragment's view
        // exists before its grid is looked up.
        main.findViewById(R.id.nav_block).performClick();
        idle();
        return main.findViewById(R.id.block_recycler_view);
    }

    /** The names shown on the grid's tiles, in order. */
    private static List<String> tiles(RecyclerView grid) {
        // Positions that are not laid out give null, so indexOf and contains only see tiles that
        // are on screen; a blank name ("") is not the same as null.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(i);
            names.add(holder == null ? null : ((FavContactView) holder).getmContactName().getText().toString());
        }
        return names;
    }
}
