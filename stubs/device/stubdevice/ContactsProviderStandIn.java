/*
 * Stand-in for the device's contacts provider (ContactsContract, authority com.android.contacts),
 * which is part of the phone and which Robolectric does not carry. It holds the groups and
 * contacts (with their phones, e-mails and group memberships) of stubs/device/contacts.json and
 * answers the queries the phonebook picker makes: contacts, data/phones, data/emails, groups, and
 * data (group membership rows). It returns the columns asked for (a projection is required),
 * applies selections of the form "column = ? AND column = ?" and no sort order, and is read-only.
 * The README's start (StartApp) and the tests register it:
 * Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY).
 */
package stubdevice;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Groups;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsProviderStandIn extends ContentProvider {
    public static final String DATA_FILE = "stubs/device/contacts.json";

    /** The data file's shape. */
    static class Book {
        List<Group> groups;
        List<Person> contacts;
    }

    static class Group {
        long id;
        String title;
    }

    static class Person {
        long id;
        String name;
        List<PhoneRow> phones;
        List<String> emails;
        List<Long> groups;
    }

    /** type is a Phone.TYPE_* value (1 home, 2 mobile, 3 work). */
    static class PhoneRow {
        String number;
        int type;
    }

    /** Rows by the path of their table's URI. */
    final Map<String, List<Map<String, Object>>> tables = new HashMap<>();

    @Override
    public boolean onCreate() {
        try (Reader reader = new FileReader(DATA_FILE)) {
            Book book = new Gson().fromJson(reader, Book.class);
            for (Group group : book.groups)
                row(Groups.CONTENT_URI, Groups._ID, group.id, Groups.TITLE, group.title);
            for (Person person : book.contacts) {
                row(Contacts.CONTENT_URI, Contacts._ID, person.id, Contacts.DISPLAY_NAME_PRIMARY, person.name);
                for (PhoneRow phone : person.phones)
                    row(Phone.CONTENT_URI, Phone.CONTACT_ID, person.id, Phone.NUMBER, phone.number, Phone.TYPE, phone.type);
                for (String email : person.emails)
                    row(Email.CONTENT_URI, Email.CONTACT_ID, person.id, Email.ADDRESS, email);
                for (Long group : person.groups)
                    row(ContactsContract.Data.CONTENT_URI, GroupMembership.CONTACT_ID, person.id, GroupMembership.MIMETYPE,
                            GroupMembership.CONTENT_ITEM_TYPE, GroupMembership.GROUP_ROW_ID, group);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return true;
    }

    void row(Uri table, Object... columnsAndValues) {
        Map<String, Object> row = new HashMap<>();
        for (int i = 0; i < columnsAndValues.length; i += 2)
            row.put((String) columnsAndValues[i], columnsAndValues[i + 1]);
        tables.computeIfAbsent(table.getPath(), path -> new ArrayList<>()).add(row);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] conditions = TextUtils.isEmpty(selection) ? new String[0] : selection.split(" AND ");
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Map<String, Object> row : tables.getOrDefault(uri.getPath(), new ArrayList<>())) {
            boolean matches = true;
            for (int i = 0; i < conditions.length; i++)
                matches &= String.valueOf(row.get(conditions[i].replace("= ?", "").trim())).equals(selectionArgs[i]);
            if (!matches)
                continue;
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++)
                values[i] = row.get(projection[i]);
            cursor.addRow(values);
        }
        return cursor;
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
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
