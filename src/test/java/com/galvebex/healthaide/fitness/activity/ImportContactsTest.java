/*
 * Lets membership staff import a phone contact as a potential member, with a stub contacts
 * provider standing in for the phone's address book. The test registers the stub, opens the import
 * screen and checks that both contacts are listed. It then tries to confirm with nothing chosen,
 * filters by pinyin, selects one row and confirms. The import request must carry exactly that
 * contact, and the screen shows a success toast and closes.
 */
package com.galvebex.healthaide.fitness.activity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.fitness.Staff;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The screen size qualifier fixes the layout at 480 by 1600 dp for the list and buttons.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class ImportContactsTest {

    /** The phone's contacts: two people with a number each. */
    public static class PhoneContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true reports the provider as ready.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection as its columns, so every row below must
            // give exactly three values in that column order; MatrixCursor rejects a row whose
            // length differs from the column count. The third value is the lowercase pinyin that
            // the search box matches.
            MatrixCursor people = new MatrixCursor(projection);
            people.addRow(new Object[]{"张三", "13900000000", "zhang san"});
            people.addRow(new Object[]{"李四", "13700000000", "li si"});
            return people;
        }

        @Override
        public String getType(Uri uri) {
            // This and the remaining operations do nothing, because the screen only reads
            // contacts.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void membershipStaffImportsAContactFoundByPinyin() throws Exception {
        BackendServer backend = Backend.load("staff-import");
        // Registers the stub under the contacts authority, so that queries for contacts reach it.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        Staff.logIn("membership");
        ActivityImportPotentialMember.redirectToActivity(RuntimeEnvironment.getApplication());
        ActivityImportPotentialMember screen = Robolectric.buildActivity(ActivityImportPotentialMember.class, Staff.started()).setup().get();
        Staff.idle(800);
        ListView contacts = screen.findViewById(R.id.lv_import_potential_member);
        // Both stub rows are listed before any filter is applied.
        assertEquals(2, contacts.getAdapter().getCount());

        // Confirming before anyone is chosen gives the prompt checked next.
        screen.findViewById(R.id.tv_sure_selected_person).performClick();
        assertEquals("请选择联系人", Staff.toast());
        ((EditText) screen.findViewById(R.id.et_search)).setText("zh");
        // "zh" matches the start of "zhang san" but not "li si", so one of the two rows stays.
        assertEquals(1, contacts.getAdapter().getCount());
        // Staff.row supplies the view at position 0; the click selects that contact and updates
        // the selected count label.
        contacts.performItemClick(Staff.row(contacts, 0), 0, 0);
        assertEquals("已选1人", ((TextView) screen.findViewById(R.id.tv_selected_number_of_person)).getText().toString());
        screen.findViewById(R.id.tv_sure_selected_person).performClick();
        Staff.idle(800);

        // The chosen contacts travel as one JSON array string in a single form field, which is
        // parsed here to check each entry.
        JSONArray sent = new JSONArray(backend.lastRequest("club/membership/maintain/batch-add-potential-user").fields.get("potentialUserArray"));
        assertEquals(1, sent.length());
        assertEquals("张三", sent.getJSONObject(0).getString("name"));
        assertEquals("13900000000", sent.getJSONObject(0).getString("phone"));
        assertEquals("导入成功", Staff.toast());
        // After a successful import the screen finishes itself.
        assertTrue(screen.isFinishing());
    }
}
