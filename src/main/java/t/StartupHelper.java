/*
 * Start-up work run once per process by AppApplication: arms the hourly system job, which keeps
 * the app's scheduled work in order while the app is not open.
 */
package t;

import com.privitia.smartscheduler.managers.EventSyncManager;

public class StartupHelper {
    public static void initialize(AppPreferences.StartupSettings settings) {
        EventSyncManager.startSystemJob(settings.context);
    }
}
