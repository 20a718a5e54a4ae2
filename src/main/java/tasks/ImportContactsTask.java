/*
 * The phonebook picker's import, run off the main thread by AppFlags.runWithProgress: it hands
 * the chosen contacts over through PhonebookSelectActivity.saveTransferContacts.
 */
package tasks;

import com.privitia.smartscheduler.AppFlags;
import com.privitia.smartscheduler.activities.PhonebookSelectActivity;
import com.privitia.smartscheduler.helpers.ProgressDialogCompat;
import com.privitia.smartscheduler.models.PhonebookContact;

import java.util.List;

import io.reactivex.ObservableEmitter;

public class ImportContactsTask implements AppFlags.Work {
    final PhonebookSelectActivity activity;
    final List<PhonebookContact> contacts;

    public ImportContactsTask(PhonebookSelectActivity activity, List<PhonebookContact> contacts) {
        this.activity = activity;
        this.contacts = contacts;
    }

    @Override
    public Object run(ObservableEmitter<Object> emitter, ProgressDialogCompat dialog) {
        return PhonebookSelectActivity.saveTransferContacts(activity, contacts, emitter, dialog);
    }
}
