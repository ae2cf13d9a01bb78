/*
 * Tests the three pickers the add screen hands a response choice to, and the GestureObj each one
 * leaves saved: an app (type 0, with its package and label), a tool (type 1, with its number as
 * text) and a contact for a call (type 2) or an SMS (type 3), with the number. Contacts come from
 * a ContentProvider registered under the contacts authority. It is backed by an in-memory SQLite
 * database held in a static field, so addContacts must register the provider before inserting any
 * rows. The app drawer pages launchable apps sixteen to a grid, and the app itself is counted.
 */
package com.pelrivan.mylauncher;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrivan.mylauncher.activities.AddGestureActivity;
import com.pelrivan.mylauncher.activities.AppDrawerActivity;
import com.pelrivan.mylauncher.activities.ContactsSelectorActivity;
import com.pelrivan.mylauncher.activities.R;
import com.pelrivan.mylauncher.activities.ToolsDialogActivity;
import com.pelrivan.mylauncher.adapters.CustomListView;
import com.pelrivan.mylauncher.adapters.SectionIndexAdapter;
import com.pelrivan.mylauncher.models.ContactInfo;
import com.pelrivan.mylauncher.models.GestureObj;
import com.pelrivan.mylauncher.utils.ContactComparator;
import com.pelrivan.mylauncher.utils.ProgressBarGreenTint;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The installed apps, tools and contacts that a response is picked from. */
public class PickersTest extends Device {

    /** The device's contacts, as its contacts provider holds them. */
    public static class Contacts extends ContentProvider {
        /**
         * The field is static so that add, called from the test, reaches the database the provider
         * created. Every onCreate replaces it, so each registration starts with no contacts.
         */
        static SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, which is lost once it is closed or
            // replaced.
            db = SQLiteDatabase.create(null);
            // The column names are the ones ContactsContract.Contacts uses, so queries written
            // against that contract run here unchanged.
            db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, photo_id INTEGER,"
                    + " starred INTEGER, has_phone_number INTEGER)");
            // contact_id and data1 are the column names behind CommonDataKinds.Phone.CONTACT_ID
            // and NUMBER.
            db.execSQL("CREATE TABLE phones (contact_id INTEGER, data1 TEXT)");
            return true;
        }

        static void add(String name, String... numbers) {
            ContentValues contact = new ContentValues();
            contact.put("display_name", name);
            // has_phone_number is 1 only when at least one number is given. Dave gets 0 and the
            // picker leaves him out.
            contact.put("has_phone_number", numbers.length > 0 ? 1 : 0);
            // Because _id is an INTEGER PRIMARY KEY, insert returns the new _id, and that value
            // links each phone row to its contact.
            long id = db.insert("contacts", null, contact);
            for (String number : numbers) {
                ContentValues phone = new ContentValues();
                phone.put("contact_id", id);
                phone.put("data1", number);
                db.insert("phones", null, phone);
            }
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the phone content URI reads the phones table; every other URI, whatever its
            // path, reads contacts. The caller's projection, selection, arguments and sort order
            // go to SQLite as given, with no grouping.
            String table = uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI) ? "phones" : "contacts";
            return db.query(table, projection, selection, args, null, null, order);
        }

        @Override
        public String getType(Uri uri) {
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

    /** Alice has three numbers, two alike once spaces and hyphens go; Dave has none. */
    private static void addContacts() {
        // Registering runs onCreate and so creates a fresh database, which add needs before it can
        // insert.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // The first two numbers both become 5551234567 once spaces and hyphens are dropped, so
        // Alice is listed with two numbers, not three.
        Contacts.add("Alice", "555 123-4567", "555-1234567", "555-0000");
        Contacts.add("bob", "777");
        Contacts.add("Carol", "888");
        // Dave has no number, so the picker shows four rows: Alice twice, then bob and Carol.
        Contacts.add("Dave");
    }

    private static ContactsSelectorActivity contactsFor(AddGestureActivity add) {
        ContactsSelectorActivity picker = picker(add, ContactsSelectorActivity.class);
        // Gives the picker time to load its contacts before its adapter is read.
        idle(100);
        return picker;
    }

    private static SectionIndexAdapter contacts(ContactsSelectorActivity picker) {
        return (SectionIndexAdapter) ((CustomListView) picker.findViewById(R.id.lv_header_separated)).getAdapter();
    }

    private static String number(SectionIndexAdapter contacts, int position) {
        return ((ContactInfo) contacts.getItem(position)).getContactNumber();
    }

    /** Picks the contact at the position, then OK, and hands the result back to the add screen. */
    private static void pick(AddGestureActivity add, ContactsSelectorActivity picker, int position) {
        CustomListView list = picker.findViewById(R.id.lv_header_separated);
        // The click goes to the row's ll_item view rather than through the ListView's item click.
        list.getAdapter().getView(position, null, list).findViewById(R.id.ll_item).performClick();
        click(picker, "OK");
        // The picker's result goes back to the add screen, after which the gesture shows up in
        // saved().
        returnResult(add, picker);
    }

    /** Launchable apps org.example.app0, app1, ... labelled App 0, App 1, ... */
    private static void installApps(int count) {
        for (int i = 0; i < count; i++) {
            // The last argument marks each app as launchable. The drawer shows only launchable
            // apps, which the two packages installed with false below confirm.
            installApp("org.example.app" + i, "App " + i, true);
        }
    }

    @Test
    public void appDrawerPagesLaunchableAppsAndSavesThePick() {
        installApps(20);
        installApp("org.example.service", "Service", false);
        installApp("org.example.library", "Library", false);
        AddGestureActivity add = drawAndChoose(V, 0);
        AppDrawerActivity drawer = picker(add, AppDrawerActivity.class);
        assertEquals(View.GONE, drawer.findViewById(R.id.progressBarDetail).getVisibility());
        assertTrue(((ViewGroup) drawer.findViewById(R.id.progressBarDetail)).getChildAt(0) instanceof ProgressBarGreenTint);
        ViewPager pager = drawer.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount()); // 20 apps and this one
        GridView first = drawer.findViewById(R.id.grid_view);
        // 21 apps at 16 per page give a full first grid of 16 and a second grid of 5.
        assertEquals(16, first.getCount());
        // findViewById on the activity finds only the first page's grid, so the second grid is
        // reached through its fragment.
        android.support.v4.app.Fragment last = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1);
        assertEquals(5, ((GridView) last.getView().findViewById(R.id.grid_view)).getCount());

        recordApp(RIGHT, "org.example.app7");
        GestureObj app = saved().get(0);
        // Type 0 is an app: the intent holds its package and the name holds its label.
        assertEquals(0, app.getType());
        assertEquals("org.example.app7", app.getIntent());
        assertEquals("App 7", app.getName());
    }

    @Test
    public void appDrawerMakesNoEmptyLastPageAndKeepsItsPagesWhenTurned() {
        // 31 apps plus the app itself make 32, exactly two full pages, so no third, empty page may
        // appear.
        installApps(31);
        ActivityController<AppDrawerActivity> drawer = Robolectric.buildActivity(AppDrawerActivity.class).setup();
        // Lets the drawer finish loading before the device is turned.
        idle(0);
        RuntimeEnvironment.setQualifiers("+land");
        // configurationChange may recreate the activity, so the drawer is fetched again through
        // get() afterwards.
        drawer.configurationChange();
        ViewPager pager = drawer.get().findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        GridView grid = drawer.get().findViewById(R.id.grid_view);
        // After the turn a page still holds sixteen apps, the same as upright.
        assertEquals(16, grid.getCount());
        clickRow(grid, 0);
        // Clicking an app closes the drawer.
        assertTrue(drawer.get().isFinishing());

        // Deleting apps 15 to 30 leaves 15 plus the app itself, exactly one page of 16.
        for (int i = 15; i < 31; i++) {
            shadowOf(app().getPackageManager()).deletePackage("org.example.app" + i);
        }
        // A new drawer reads the installed apps again, so the removals show.
        pager = open(AppDrawerActivity.class).findViewById(R.id.pager);
        assertEquals(1, pager.getAdapter().getCount()); // 15 apps and this one
    }

    @Test
    public void toolsPickerAsksForAPickAndSavesIt() {
        ToolsDialogActivity tools = open(ToolsDialogActivity.class);
        assertEquals(8, ((ListView) tools.findViewById(R.id.lv_tools)).getAdapter().getCount());
        click(tools, "OK");
        assertEquals("Please Select", ShadowToast.getTextOfLatestToast());

        recordTool(V, 3);
        GestureObj tool = saved().get(0);
        // Type 1 is a tool, saved as the text of its number with its label as name: 3 gives "3"
        // and Bluetooth.
        assertEquals(1, tool.getType());
        assertEquals("3", tool.getIntent());
        assertEquals("Bluetooth", tool.getName());
    }

    @Test
    public void contactsPickerListsSearchesAndSavesACallOrAnSms() {
        addContacts();
        AddGestureActivity add = drawAndChoose(V, 2);
        ContactsSelectorActivity picker = contactsFor(add);
        SectionIndexAdapter contacts = contacts(picker);
        // The four rows are Alice's two distinct numbers, bob and Carol; Dave, who has none, is
        // left out.
        assertEquals(4, contacts.getCount());
        // Sections are upper-cased first letters, so bob falls under B.
        assertEquals("[A, B, C]", Arrays.toString(contacts.getSections()));
        List<String> alice = Arrays.asList(number(contacts, 0), number(contacts, 1));
        // Numbers are stored with spaces and hyphens removed, and Alice's two that then match
        // count once.
        assertTrue(alice.contains("5551234567") && alice.contains("5550000"));

        SearchView search = picker.findViewById(R.id.searchtext);
        // The search field opens expanded rather than as an icon.
        assertFalse(search.isIconified());
        assertEquals("Search", search.getQueryHint().toString());
        // "car" finds only Carol, even though the case differs.
        search.setQuery("car", false);
        assertEquals(1, contacts.getCount());
        assertEquals("Carol", ((ContactInfo) contacts.getItem(0)).getContactName());
        // Clearing the query brings back all four rows.
        search.setQuery("", false);
        assertEquals(4, contacts.getCount());
        click(picker, "OK");
        assertEquals("Select a contact or enter a number", ShadowToast.getTextOfLatestToast());

        // The rows run Alice at 0 and 1, bob at 2 and Carol at 3, so this picks Carol. Type 2 is a
        // call to her number.
        pick(add, picker, 3);
        GestureObj call = saved().get(0);
        assertEquals(2, call.getType());
        assertEquals("888", call.getIntent());
        assertEquals("Carol", call.getName());

        add = drawAndChoose(Z, 3);
        // Row 2 is bob. This second saved gesture is an SMS, type 3.
        pick(add, contactsFor(add), 2);
        GestureObj sms = saved().get(1);
        assertEquals(3, sms.getType());
        assertEquals("777", sms.getIntent());
        assertEquals("bob", sms.getName());
    }

    @Test
    public void sectionsPinTheirHeaderAndSortLettersFirst() throws Exception {
        addContacts();
        ContactsSelectorActivity picker = contactsFor(drawAndChoose(V, 2));
        SectionIndexAdapter contacts = contacts(picker);
        // A position outside the list (-1) gives 0, and the first row of a section gives 1.
        assertEquals(0, contacts.getSectionItemType(-1));
        assertEquals(1, contacts.getSectionItemType(0));
        assertEquals(2, contacts.getSectionItemType(1)); // Alice's last row: bob's header comes next
        assertEquals(1, contacts.getSectionItemType(3)); // the last section has no next header

        CustomListView list = picker.findViewById(R.id.lv_header_separated);
        list.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100));
        idle(100); // a short screen, so that the list scrolls
        // Scrolls in steps of 20 until bob's row, position 2, is the first one visible, and gives
        // up after 20 steps.
        for (int i = 0; i < 20 && list.getFirstVisiblePosition() < 2; i++) {
            list.scrollListBy(20); // a finger's scroll: no new layout
        }
        // The pinned header view is a private field, so it is read by reflection.
        Field header = CustomListView.class.getDeclaredField("headerView");
        header.setAccessible(true);
        // With bob's row at the top, the pinned header shows his section, B.
        assertEquals("B", ((TextView) header.get(list)).getText().toString());

        List<ContactInfo> people = new ArrayList<>();
        for (String name : new String[]{"", "#1", "bob", "Alice"}) {
            ContactInfo person = new ContactInfo();
            person.setContactName(name);
            people.add(person);
        }
        // Names starting with a letter sort first and without regard to case, so Alice comes
        // before bob. "#1" follows, and the empty name comes last.
        Collections.sort(people, new ContactComparator(1));
        // The empty name, joined last, leaves a trailing space.
        assertEquals("Alice bob #1 ", names(people));
    }

    private static String names(List<ContactInfo> people) {
        StringBuilder names = new StringBuilder();
        for (ContactInfo person : people) {
            // The space goes before a name only once the builder holds some text, so an empty
            // first name would also drop the space before the second name.
            names.append(names.length() > 0 ? " " : "").append(person.getContactName());
        }
        return names.toString();
    }
}
