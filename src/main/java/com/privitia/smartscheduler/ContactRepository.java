/*
 * The device's phonebook (the contacts provider) and the checks of numbers the user types.
 * getGroups lists the phonebook's groups. A ContactQuery reads the contacts with their phones and
 * e-mails, keeps those of its group that pass its filter, puts them in the order of its sort and
 * hands them out a page at a time. normalizeNumber, isValidNumber and the static isValidPhone
 * check a typed number; isInPhonebook looks a number up among the contacts' phones.
 */
package com.privitia.smartscheduler;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.privitia.smartscheduler.models.AppContactSortModel;
import com.privitia.smartscheduler.models.PhonebookContact;
import com.privitia.smartscheduler.models.PhonebookFilterModel;
import com.privitia.smartscheduler.models.PhonebookPhone;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContactRepository {
    static final ContactRepository INSTANCE = new ContactRepository();

    public static ContactRepository getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * The number without formatting: "+1 (555) 010-1234" gives "+15550101234". Letters stay, so
     * isValidNumber refuses a name (PhoneNumberUtils.normalizeNumber would turn it into digits).
     */
    public String normalizeNumber(String number) {
        return number == null ? "" : number.replaceAll("[\\s().-]", "");
    }

    /** A number of digits with an optional leading "+" (as normalizeNumber gives it). */
    public boolean isValidNumber(String number) {
        return !TextUtils.isEmpty(number) && PhoneNumberUtils.isGlobalPhoneNumber(number);
    }

    public static boolean isValidPhone(String phone) {
        return INSTANCE.isValidNumber(INSTANCE.normalizeNumber(phone));
    }

    /** Whether a phonebook contact has this number (as PhoneNumberUtils.compare matches them). */
    public boolean isInPhonebook(Context context, String number) {
        for (PhonebookContact contact : new ContactQuery().read(context))
            for (PhonebookPhone phone : contact.Phones)
                if (PhoneNumberUtils.compare(number, phone.Number))
                    return true;
        return false;
    }

    /** A group of the phonebook. */
    public static class ContactGroup {
        public long id;
        public String name;
    }

    public static Iterable<ContactGroup> getGroups(Context context) {
        List<ContactGroup> groups = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(Groups.CONTENT_URI,
                new String[]{Groups._ID, Groups.TITLE}, null, null, Groups.TITLE)) {
            while (cursor != null && cursor.moveToNext()) {
                ContactGroup group = new ContactGroup();
                group.id = cursor.getLong(0);
                group.name = cursor.getString(1);
                groups.add(group);
            }
        }
        return groups;
    }

    /**
     * The contacts of groupId (all when null) that have a phone (filter.isContainPhone) or an
     * e-mail (filter.isContainEmail) and whose name, a phone or an e-mail holds filter.Search (any
     * case), ordered by sort. prepare takes changed settings: the next load reads the phonebook
     * again; load hands out the rows from offset on, at most limit of them.
     */
    public static class ContactQuery {
        public Long groupId;
        public PhonebookFilterModel filter;
        public AppContactSortModel sort;
        List<PhonebookContact> rows;

        public void prepare() {
            rows = null;
        }

        public List<PhonebookContact> load(Context context, int offset, long limit) {
            if (rows == null)
                rows = read(context);
            int from = Math.min(offset, rows.size());
            int to = (int) Math.min(rows.size(), from + Math.min(limit, rows.size()));
            return new ArrayList<>(rows.subList(from, to));
        }

        List<PhonebookContact> read(Context context) {
            ContentResolver resolver = context.getContentResolver();
            Set<Long> members = null;
            if (groupId != null) {
                members = new HashSet<>();
                try (Cursor cursor = resolver.query(Data.CONTENT_URI, new String[]{GroupMembership.CONTACT_ID},
                        Data.MIMETYPE + " = ? AND " + GroupMembership.GROUP_ROW_ID + " = ?",
                        new String[]{GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(groupId)}, null)) {
                    while (cursor != null && cursor.moveToNext())
                        members.add(cursor.getLong(0));
                }
            }
            Map<Long, PhonebookContact> contacts = new LinkedHashMap<>();
            try (Cursor cursor = resolver.query(Contacts.CONTENT_URI, new String[]{Contacts._ID,
                    Contacts.DISPLAY_NAME_PRIMARY, Contacts.PHOTO_URI, Contacts.PHOTO_THUMBNAIL_URI}, null, null, null)) {
                while (cursor != null && cursor.moveToNext()) {
                    PhonebookContact contact = new PhonebookContact();
                    contact.Id = cursor.getLong(0);
                    contact.DisplayName = cursor.getString(1);
                    contact.PhotoUri = cursor.getString(2);
                    contact.ThumbnailUri = cursor.getString(3);
                    if (members == null || members.contains(contact.Id))
                        contacts.put(contact.Id, contact);
                }
            }
            try (Cursor cursor = resolver.query(Phone.CONTENT_URI,
                    new String[]{Phone.CONTACT_ID, Phone.NUMBER, Phone.TYPE, Phone.LABEL}, null, null, null)) {
                while (cursor != null && cursor.moveToNext()) {
                    PhonebookContact contact = contacts.get(cursor.getLong(0));
                    if (contact == null)
                        continue;
                    PhonebookPhone phone = new PhonebookPhone();
                    phone.Number = cursor.getString(1);
                    phone.TypeLabel = Phone.getTypeLabel(context.getResources(), cursor.getInt(2), cursor.getString(3)).toString();
                    contact.Phones.add(phone);
                }
            }
            try (Cursor cursor = resolver.query(Email.CONTENT_URI, new String[]{Email.CONTACT_ID, Email.ADDRESS}, null, null, null)) {
                while (cursor != null && cursor.moveToNext()) {
                    PhonebookContact contact = contacts.get(cursor.getLong(0));
                    if (contact != null && cursor.getString(1) != null)
                        contact.Emails.add(cursor.getString(1));
                }
            }
            List<PhonebookContact> result = new ArrayList<>();
            for (PhonebookContact contact : contacts.values())
                if (passes(contact))
                    result.add(contact);
            Collections.sort(result, (a, b) -> sortKey(a).compareToIgnoreCase(sortKey(b)));
            if (sort != null && !sort.ascending)
                Collections.reverse(result);
            return result;
        }

        boolean passes(PhonebookContact contact) {
            if (filter == null)
                return true;
            if (!(filter.isContainPhone && !contact.Phones.isEmpty()) && !(filter.isContainEmail && !contact.Emails.isEmpty()))
                return false;
            String search = filter.Search == null ? "" : filter.Search.trim().toLowerCase();
            List<String> texts = new ArrayList<>(contact.Emails);
            texts.add(contact.DisplayName);
            for (PhonebookPhone phone : contact.Phones)
                texts.add(phone.Number);
            for (String text : texts)
                if (text != null && text.toLowerCase().contains(search))
                    return true;
            return false;
        }

        String sortKey(PhonebookContact contact) {
            String by = sort == null ? AppContactSortModel.SORT_BY_NAME : sort.sortBy;
            if (AppContactSortModel.SORT_BY_EMAIL.equals(by))
                return contact.getFirstEmail();
            if (AppContactSortModel.SORT_BY_PHONE_NUMBER.equals(by))
                return contact.getFirstPhone();
            return contact.DisplayName == null ? "" : contact.DisplayName;
        }
    }
}
