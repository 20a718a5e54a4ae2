// TEMP until issue 8/9 merges
/* Minimal stand-in for the phone-number helpers issue 8/9 writes. */
package com.privitia.smartscheduler;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

public class ContactRepository {
    public static ContactRepository getInstance(Context context) {
        return new ContactRepository();
    }

    public String normalizeNumber(String number) {
        return number == null ? "" : PhoneNumberUtils.normalizeNumber(number);
    }

    public boolean isValidNumber(String number) {
        return isValidPhone(number);
    }

    public static boolean isValidPhone(String number) {
        return !TextUtils.isEmpty(number) && PhoneNumberUtils.isGlobalPhoneNumber(number);
    }
}
