// TEMP until issue 8/9 merges
/* Minimal stand-in while the real PhonebookSelectActivity stays excluded from the build (the pom
 * excludes it by its path, so this file, kept outside the package folders, is compiled instead). */
package com.privitia.smartscheduler.activities;

import android.app.Activity;
import android.content.Context;

import com.privitia.smartscheduler.models.PhonebookContact;

import java.util.ArrayList;
import java.util.List;

public class PhonebookSelectActivity extends Activity {
    public static List<PhonebookContact> loadTransferContacts(Context context) {
        return new ArrayList<>();
    }
}
