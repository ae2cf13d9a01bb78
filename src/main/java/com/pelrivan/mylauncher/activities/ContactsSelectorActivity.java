/*
 * Lets the user pick one phone number from the device contacts and returns it to the caller. An
 * AsyncTask queries contacts that have a phone number and at least one ASCII letter in their
 * display name. It expands each contact into one entry per distinct normalized number and fills
 * both the full and the filtered list. When loading finishes it builds the sectioned adapter. The
 * search listener rebuilds the filtered list by case-insensitive substring match on the name and
 * has the adapter regroup it into letter sections. Tapping a row records the selected contact, and
 * OK returns its number and name.
 */
package com.pelrivan.mylauncher.activities;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.SearchView;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrivan.mylauncher.adapters.CustomListView;
import com.pelrivan.mylauncher.adapters.SectionIndexAdapter;
import com.pelrivan.mylauncher.models.ContactInfo;
import com.pelrivan.mylauncher.utils.CommonUtils;
import com.pelrivan.mylauncher.utils.ContactComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContactsSelectorActivity extends BaseActivity {

    private static final String logTag = ContactsSelectorActivity.class.getSimpleName();
    private CustomListView contactList;
    private ArrayList<ContactInfo> contacts;
    /**
     * Backing list for the adapter. buildSections sorts this list in place and groups it, so every
     * change to it must be followed by adapter.refresh().
     */
    private ArrayList<ContactInfo> filteredContacts = new ArrayList<ContactInfo>();
    /**
     * Set only by a row tap and not cleared by refresh, so OK returns the last tapped contact even
     * when a later search leaves no row shown as checked.
     */
    private ContactInfo selectedContact = null;
    private RadioButton selectedButton;
    /**
     * Flat list position of the checked row. -1 means none; refresh resets it because positions
     * shift when the list is regrouped.
     */
    private int selectedPosition = -1;
    private SearchView searchView;
    private SearchView.OnQueryTextListener queryListener;
    private EditText searchEditText;
    private View searchPlate;
    private ContactsAdapter adapter;
    private ImageView clearButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contact_picker);

        contactList = (CustomListView) findViewById(R.id.lv_header_separated);
        searchView = (SearchView) findViewById(R.id.searchtext);

        // These ids are the appcompat SearchView's internal child views. They are looked up so the
        // clear button can be rebound and the text field and plate restyled.
        clearButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        clearButton.setOnClickListener(clearClickListener);
        searchView.setOnQueryTextListener(createQueryListener());
        searchView.setOnClickListener(searchClickListener);
        searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setBackgroundColor(getResources().getColor(R.color.fully_transparent));
        searchPlate = searchView.findViewById(R.id.search_plate);
        searchPlate.setBackgroundColor(getResources().getColor(R.color.white));
        // Started last because onLoadFinished uses contactList, which must already be bound.
        ContactsLoaderTask contactsLoaderTask = new ContactsLoaderTask();
        contactsLoaderTask.execute();
    }

    View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Emptying the field fires onQueryTextChange with an empty string, which restores the
            // full list.
            searchEditText.setText("");
        }
    };

    private View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            searchView.setIconified(false);
        }
    };

    private SearchView.OnQueryTextListener createQueryListener() {
        queryListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Nothing is filtered until the loader has filled contacts. The adapter is only
                // created once loading finishes.
                if (CommonUtils.isEmptyCollection(contacts)) {
                    return false;
                }

                filteredContacts.clear();

                // Both query and name are lowercased and matched by contains, so "an" matches
                // "Anna" and "Dan".
                newText = newText.toLowerCase();
                if (newText.isEmpty()) {
                    // An empty query restores every loaded contact instead of scanning for
                    // matches.
                    filteredContacts.addAll(contacts);
                    adapter.refresh();
                    return true;
                }

                for (ContactInfo contact : contacts) {
                    String contactName = contact.getContactName();
                    if (CommonUtils.hasText(contactName) && contactName.toLowerCase().contains(newText)) {
                        filteredContacts.add(contact);
                    }
                }

                adapter.refresh();
                return true;
            }

        };

        return queryListener;
    }

    public void onCancelClicked(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Returns the selection as "number" and "name" extras with RESULT_OK. Without a selection it
     * shows a toast and keeps the activity open.
     */
    public void onOkClicked(View v) {
        if (selectedContact != null) {
            Intent intent = new Intent();
            intent.putExtra("number", selectedContact.getContactNumber());
            intent.putExtra("name", selectedContact.getContactName());
            setResult(RESULT_OK, intent);
            finish();
        } else {
            Toast.makeText(this, "Select a contact or enter a number", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
     */
    private static final class ContactViewHolder {
        private RadioButton checkBox;
        private LinearLayout container;
        private TextView nameView;
        private TextView numberView;

        private ContactViewHolder() {
        }
    }

    /**
     * Positions are flat indexes running through the sections in order. With sections A of 2 and B
     * of 3, positions 0-1 fall in A and 2-4 in B.
     */
    private class ContactsAdapter extends SectionIndexAdapter {
        private  final LayoutInflater inflater = ContactsSelectorActivity.this.getLayoutInflater();
        /**
         * Maps each section letter to the index in filteredContacts where that section started. It
         * is filled by addSection.
         */
        private Map<Character, Integer> positionBySection = new HashMap();
        /**
         * Built when the adapter is constructed, which happens after the loader has filled
         * filteredContacts.
         */
        private ArrayList<Pair<Character, List<ContactInfo>>> sections = buildSections();

        @Override
        public Object getItem(int position) {
            return getContact(position);
        }

        @Override
        public Object[] getSections() {
            return getSectionTitles();
        }

        private ContactsAdapter() {
            ContactsSelectorActivity.this.contactList.setPinnedHeaderView(inflater.inflate(R.layout.add_anytime_list_item_header, ContactsSelectorActivity.this.contactList, false));
        }

        /**
         * Regroups the current filtered list and clears the on-screen selection, because old
         * positions no longer match the new rows.
         */
        public void refresh() {
            this.sections = buildSections();
            ContactsSelectorActivity.this.selectedButton = null;
            ContactsSelectorActivity.this.selectedPosition = -1;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            int count = 0;

            for (int i = 0; i < sections.size(); i++) {
                count += sections.get(i).second.size();
            }

            return count;
        }

        /**
         * Walks the sections with a running offset. With sizes 2 and 3, position 3 passes the
         * first section (offset 2) and returns index 1 of the second. A position outside
         * 0..count-1 returns null.
         */
        public ContactInfo getContact(int position) {
            ContactInfo contact = null;

            int size = 0;
            for (int i = 0; i < sections.size(); i++) {

                if (position >= size && position < size + sections.get(i).second.size()) {
                    contact = sections.get(i).second.get(position - size);
                    break;
                }
                size += sections.get(i).second.size();
            }

            return contact;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        protected void loadNextPage(int page) {

        }

        @Override
        protected void bindSectionView(View section, int position, boolean displaySectionHeaders) {
            if (displaySectionHeaders) {
                section.findViewById(R.id.tvHeader).setVisibility(View.VISIBLE);
                ((TextView) section.findViewById(R.id.tvHeader)).setText(getSectionTitles()[getSectionForPosition(position)]);
            } else {
                section.findViewById(R.id.tvHeader).setVisibility(View.GONE);
            }
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {
            return getContactView(getContact(position), convertView, inflater, position);
        }

        @Override
        public void bindItemView(View itemView, int position, int sectionIndex) {
            ((TextView) itemView).setText(getSectionTitles()[getSectionForPosition(position)]);
        }

        /**
         * Clamps the section index into range before walking. With sizes 2 and 3, section 5 clamps
         * to 1 and returns 2. With no sections the loop never runs and 0 is returned.
         */
        @Override
        public int getPositionForSection(int section) {
            if (section < 0) {
                section = 0;
            }
            if (section >= sections.size()) {
                section = sections.size() - 1;
            }
            int c = 0;
            for (int i = 0; i < sections.size(); i++) {
                if (section == i) {
                    return c;
                }
                c += sections.get(i).second.size();
            }
            return 0;
        }

        /**
         * Uses the same running-offset walk as getContact. It returns -1 for a position past the
         * last row.
         */
        @Override
        public int getSectionForPosition(int position) {
            int c = 0;
            for (int i = 0; i < sections.size(); i++) {
                if (position >= c && position < c + sections.get(i).second.size()) {
                    return i;
                }
                c += sections.get(i).second.size();
            }
            return -1;
        }

        /**
         * One single-character title per section, in section order, e.g. "#", "A", "B".
         */
        public String[] getSectionTitles() {
            String[] titles = new String[sections.size()];
            for (int i = 0; i < sections.size(); i++) {
                titles[i] = String.valueOf(sections.get(i).first);
            }
            return titles;
        }


        /**
         * Groups only adjacent contacts that share a key. It relies on the comparator's sort
         * putting equal keys together; otherwise one letter would produce two sections.
         */
        private ArrayList<Pair<Character, List<ContactInfo>>> buildSections() {
            ArrayList<Pair<Character, List<ContactInfo>>> sections = new ArrayList<Pair<Character, List<ContactInfo>>>();
            Collections.sort(filteredContacts, new ContactComparator(1));
            for (int i = 0; i < filteredContacts.size(); i++) {
                char first;
                ContactInfo contact = filteredContacts.get(i);
                String name = contact.getContactName();
                // The key is the uppercased first letter. A name that is empty or starts with a
                // non-letter goes under '#', so "1 Anna" and "+Bob" share the '#' section.
                if (name.length() <= 0 || !Character.isLetter(first = name.charAt(0))) {
                    first = '#';
                } else {
                    first = Character.toUpperCase(first);
                }

                if (sections.isEmpty()) {
                    // first section
                    addSection(sections, first, contact, i);
                } else {
                    Pair<Character, List<ContactInfo>> lastSection = sections.get(sections.size() - 1);
                    // lastSection.first is a Character and is unboxed here, so this compares char
                    // values rather than references.
                    if (first == lastSection.first) {
                        lastSection.second.add(contact);
                        sections.set(sections.size() - 1, lastSection);
                    } else {
                        addSection(sections, first, contact, i);
                    }
                }
            }

            return sections;
        }

        /**
         * Starts a section holding just this contact and records its starting index in
         * filteredContacts. ArrayList.add always returns true.
         */
        private boolean addSection(ArrayList<Pair<Character, List<ContactInfo>>> sections,
                                   char name, ContactInfo contact, int position) {
            List<ContactInfo> list = new ArrayList<ContactInfo>();
            list.add(contact);
            Pair<Character, List<ContactInfo>> section = new Pair<Character, List<ContactInfo>>(name, list);
            positionBySection.put(name, position);
            return sections.add(section);
        }
    }

    /**
     * Binds one row, reusing the recycled view's holder when present. The click listener is
     * rebound on every call so it captures this row's current position and contact.
     */
    private View getContactView(final ContactInfo contact, View convertView, LayoutInflater inflater, final int position) {
        ContactViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.add_anytime_contact_list_item, null);
            holder = new ContactViewHolder();
            holder.container = (LinearLayout) convertView.findViewById(R.id.ll_item);
            holder.checkBox = (RadioButton) convertView.findViewById(R.id.checkbox);
            holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
            holder.numberView = (TextView) convertView.findViewById(R.id.tvNumber);
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }

        String name = contact.getContactName();
        String number = contact.getContactNumber();

        // A contact whose name is null or equal to its number shows the number in the name slot
        // and hides the second line.
        if (hasNoName(contact)) {
            holder.nameView.setText(number);
            holder.numberView.setVisibility(View.GONE);
            holder.nameView.setGravity(Gravity.CENTER_VERTICAL);
        } else {
            holder.nameView.setText(name);
            holder.numberView.setVisibility(View.VISIBLE);
            holder.numberView.setText(number);
        }

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unchecks the previously checked button only when a different row is tapped.
                // Tapping the checked row again just re-checks it.
                if (position != selectedPosition && selectedButton != null) {
                    selectedButton.setChecked(false);
                }

                selectedPosition = position;
                selectedButton = (RadioButton) view.findViewById(R.id.checkbox);
                selectedButton.setChecked(true);
                selectedContact = contact;
            }
        });

        // Recycled views keep their old checked state, so it is reset from selectedPosition on
        // every bind.
        if (selectedPosition != position) {
            holder.checkBox.setChecked(false);
        } else {
            holder.checkBox.setChecked(true);
            // When the selected row is rebound into a different view, selectedButton follows it.
            // The next tap then unchecks the button that is actually on screen.
            if (null != selectedButton && holder.checkBox != selectedButton) {
                selectedButton = holder.checkBox;
            }
        }
        return convertView;
    }

    /**
     * True when the name is null or identical to the number, for example a contact saved under its
     * own number.
     */
    private boolean hasNoName(ContactInfo info) {
        String name = info.getContactName();
        String number = info.getContactNumber();
        return (name == null || name.equals(number));
    }

    /**
     * Loads contacts off the main thread with a progress dialog, then builds the adapter on the
     * main thread.
     */
    private class ContactsLoaderTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog = new ProgressDialog(ContactsSelectorActivity.this);

        @Override
        protected Void doInBackground(Void... params) {
            return loadContactsInBackground(params);
        }

        @Override
        protected void onPostExecute(Void response) {
            onLoadFinished(response);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(getString(R.string.loading_contacts));
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
            super.onPreExecute();
        }

        protected Void loadContactsInBackground(Void... params) {
            // Runs in the background. It fills both contacts and filteredContacts before the
            // adapter reads them in onLoadFinished.
            contacts = new ArrayList<ContactInfo>(loadContactList(ContactsSelectorActivity.this));
            filteredContacts.addAll(contacts);
            return null;
        }

        protected void onLoadFinished(Void data) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Created only after loading, so the adapter's initial sections reflect the full list.
            // It also serves as the list's scroll listener.
            adapter = new ContactsAdapter();
            contactList.setAdapter(adapter);
            contactList.setOnScrollListener(adapter);
            super.onPostExecute(data);
        }
    }

    /**
     * Queries contacts whose display name is non-null and non-empty and who have a phone number,
     * ordered by localized name. Each number becomes its own ContactInfo, so a contact with two
     * numbers appears as two rows with the same name.
     */
    private List<ContactInfo> loadContactList(Context context) {
        List<ContactInfo> contacts = new ArrayList<ContactInfo>();
        Uri contactUri = ContactsContract.Contacts.CONTENT_URI;
        String[] projection = { ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.PHOTO_ID, ContactsContract.Contacts.STARRED };
        String selection = "((" + ContactsContract.Contacts.DISPLAY_NAME + " IS NOT NULL) AND ("
                + ContactsContract.Contacts.HAS_PHONE_NUMBER + " = 1) AND ("
                + ContactsContract.Contacts.DISPLAY_NAME + " != '' ))";

        String sortOrder = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
        Cursor cursor = context.getContentResolver().query(contactUri, projection, selection, null, sortOrder);
        if(cursor != null) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                long contactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));

                // Keeps only names containing an ASCII letter and a non-zero id. "12345" is
                // dropped, while "Ana 2" is kept.
                if (name.matches(".*[a-zA-Z].*") && contactId != 0) {
                    Set<String> phoneNumbers = getPhoneNumbers(contactId, context);
                    for (String number : phoneNumbers) {
                        ContactInfo contact = new ContactInfo();
                        contact.setContactName(name);
                        contact.setContactId(contactId);
                        contact.setContactNumber(number);
                        contacts.add(contact);
                    }
                }
            }
            cursor.close();
        }
        return contacts;
    }

    /**
     * Reads every phone row for the contact id through a bound selection argument. Empty numbers
     * are skipped, and whitespace and hyphens are removed so that "555 123-4567" becomes
     * "5551234567". The set merges numbers that differ only in that formatting, and its iteration
     * order is not defined.
     */
    public static Set<String> getPhoneNumbers(long id, Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        String column = ContactsContract.CommonDataKinds.Phone.NUMBER;
        String[] projections = new String[]{column};
        String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?";
        String[] selectionArgs = new String[]{String.valueOf(id)};

        Cursor phones = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projections, selection, selectionArgs, null);
        Set<String> phoneNumberSet = new HashSet<>();
        // moveToFirst is false on an empty cursor, so a contact with no phone rows yields an empty
        // set.
        if (phones != null && phones.moveToFirst()) {
            int index = phones.getColumnIndex(column);

            while (!phones.isAfterLast()) {
                String number = phones.getString(index);
                if (CommonUtils.isEmptyText(number)) {
                    // The cursor must be advanced before continue, because the loop only ends once
                    // it moves past the last row.
                    phones.moveToNext();
                    continue;
                }
                number = number.replaceAll("\\s", "");
                number = number.replaceAll("-", "");
                phoneNumberSet.add(number);
                phones.moveToNext();
            }
        }
        if (phones != null) {
            phones.close();
        }

        return phoneNumberSet;
    }
}
