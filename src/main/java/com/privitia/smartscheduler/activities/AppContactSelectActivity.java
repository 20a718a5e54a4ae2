// TEMP until issue 8/9 merges
/* Minimal stand-in for the app-contact picker issue 8/9 writes. */
package com.privitia.smartscheduler.activities;

import android.app.Activity;
import android.content.Context;

import com.privitia.smartscheduler.models.db.AppContact;

import java.util.ArrayList;
import java.util.List;

public class AppContactSelectActivity extends Activity {
    public static List<AppContact> loadSelectedContacts(Context context) {
        return new ArrayList<>();
    }
}
