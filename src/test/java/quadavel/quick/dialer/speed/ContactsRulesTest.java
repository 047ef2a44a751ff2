package quadavel.quick.dialer.speed;

import static org.junit.Assert.assertEquals;
import static quadavel.quick.dialer.speed.ContactsTest.clickMenu;
import static quadavel.quick.dialer.speed.ContactsTest.list;
import static quadavel.quick.dialer.speed.ContactsTest.openContactsTab;
import static quadavel.quick.dialer.speed.ContactsTest.refresh;
import static quadavel.quick.dialer.speed.ContactsTest.shownRows;
import static quadavel.quick.dialer.speed.ContactsTest.tab;
import static quadavel.quick.dialer.speed.ContactsTest.table;

import android.provider.ContactsContract.CommonDataKinds.Email;
import android.widget.EditText;

import com.android.providers.phone.PhoneDataProvider;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import quadavel.quick.dialer.speed.activities.MainActivity;

/** The rules the contacts tab rests on: what the import keeps, and where letter headers go. */
public class ContactsRulesTest extends AppTestBase {

    @Test
    public void importKeepsOneRowPerDistinctNumberOfEachContact() throws Exception {
        long fay = PhoneDataProvider.insertContact(mResolver, "Fay Orton", "555-0130", "555 0130", "5550131");
        long gil = PhoneDataProvider.insertContact(mResolver, "Gil Orton", "5550131");
        long nora = PhoneDataProvider.insertContact(mResolver, "Nora Webb");
        PhoneDataProvider.insertData(mResolver, nora, Email.CONTENT_ITEM_TYPE, "nora@example.org", "1");
        MainActivity main = openContactsTab(this);
        refresh(main, 2);

        // Copies of one number count once per contact (stored without dashes or spaces); a number
        // two contacts share stays with each; a contact with no number has no row.
        assertEquals(Arrays.asList("Fay Orton|5550130|2|" + fay, "Fay Orton|5550131|2|" + fay,
                "Gil Orton|5550131|2|" + gil),
                table("contactstb", "contact_name", "contact_number", "contact_type", "contact_association"));
    }

    @Test
    public void letterHeaderMarksTheFirstShownContactOfEachInitial() throws Exception {
        String[] names = {"bill Cole", "Bob Ray", "Ana Ruiz", "Abe Lind", "5 Star Taxi"};
        for (int i = 0; i < names.length; i++) {
            PhoneDataProvider.insertContact(mResolver, names[i], "555014" + i);
        }
        MainActivity main = openContactsTab(this);
        refresh(main, 5);

        // Rows come in contactstb's name order; initials compare without case.
        assertEquals(Arrays.asList("5 5 Star Taxi", "A Abe Lind", " Ana Ruiz", "B Bob Ray", " bill Cole"),
                shownRows(list(main)));

        // A search result gets its own headers.
        clickMenu(main, R.id.seacrh_contacts);
        ((EditText) tab(main).findViewById(R.id.edit_text_search)).append("ru");
        waitFor(() -> shownRows(list(main)).equals(Collections.singletonList("A Ana Ruiz")));
    }
}
