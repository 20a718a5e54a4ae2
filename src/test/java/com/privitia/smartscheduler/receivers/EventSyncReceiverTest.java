/*
 * One end-to-end check of cloud sync against a local stub server listening on the port of the
 * app's server_end_point URL. It sets up two cloud events. The first is changed locally and
 * flagged for sync. The second is stored on the server through ApiManager with a newer title, as
 * if another device had changed it. Firing SystemJobReceiver's alarm must arm EventSyncReceiver's
 * alarm, and firing that one runs the sync. When the sync ends, a MsgBusEvent with IsNotify
 * reaches this test over EventBus. The test then checks the upload, the cleared flag and the
 * server's title taken back.
 */
package com.privitia.smartscheduler.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.privitia.smartscheduler.R;
import com.privitia.smartscheduler.dal.DatabaseHelper;
import com.privitia.smartscheduler.managers.ApiManager;
import com.privitia.smartscheduler.managers.CoreServiceManager;
import com.privitia.smartscheduler.models.AppSetting;
import com.privitia.smartscheduler.models.ETaskType;
import com.privitia.smartscheduler.models.db.EventModel;
import com.privitia.smartscheduler.models.dto.EventDTO;
import com.privitia.smartscheduler.models.dto.EventListDTO;
import com.privitia.smartscheduler.msgBus.MsgBusEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.net.URI;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class EventSyncReceiverTest {

    final Context context = RuntimeEnvironment.getApplication();
    /**
     * Opened by the first notifying MsgBusEvent; later ones change nothing.
     */
    final CountDownLatch synced = new CountDownLatch(1);

    /**
     * Called by EventBus only while this test is registered, which lasts from the start of the
     * test to the finally block.
     */
    @Subscribe
    public void onEvents(MsgBusEvent msg) {
        if (msg.IsNotify)
            synced.countDown();
    }

    EventModel saveCloudEvent(DatabaseHelper helper, String title, boolean needToSync) throws Exception {
        EventModel event = CoreServiceManager.createEmptyEvent(helper, ETaskType.sms);
        event.Title = title;
        event.IsCloud = true;
        event.IsNeedToSync = needToSync;
        CoreServiceManager.saveEvent(helper, event);
        return event;
    }

    /**
     * Fires every alarm armed for the given receiver class, then idles the main looper so that the
     * receiver runs. If no alarm is armed for it, nothing fires.
     */
    void fireAlarmOf(Class<?> receiver) {
        AlarmManager alarms = context.getSystemService(AlarmManager.class);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms())
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName()))
                shadowOf(alarms).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The hourly job armed at start arms the periodic sync, which uploads and takes the server's change back. */
    @Test
    public void periodicSyncUploadsAChangedEventAndAppliesTheServersChange() throws Exception {
        ReplacementServer server = new ReplacementServer();
        server.start(URI.create(context.getString(R.string.server_end_point)).getPort());
        DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        EventBus.getDefault().register(this);
        try {
            // The issued token is used both for the direct call below and, through AppSetting, by
            // the sync run.
            String token = server.issueToken("me@example.com");
            EventModel changedHere = saveCloudEvent(helper, "Changed here", true);
            // Synced before, then changed on the server by another device of the user.
            EventModel changedThere = saveCloudEvent(helper, "Old title", false);
            // The server copy gets the new title, while the local row keeps "Old title" and is not
            // flagged. Only the ServerId and AppOwnerId from the reply are written back, so the
            // newer title exists only on the server.
            EventDTO other = EventSyncReceiver.toDto(changedThere);
            other.Title = "Changed there";
            EventListDTO stored = ApiManager.getInstant(context).SyncEvent(other, token);
            changedThere.ServerId = stored.Event.ServerId;
            changedThere.AppOwnerId = stored.Event.AppOwnerId;
            CoreServiceManager.updateEventOnly(helper, changedThere);
            AppSetting.getInstant(context).setAppInfo(stored.Event.AppOwnerId.toString(), token);

            // The order matters: the system job arms the sync alarm, so firing the sync receiver
            // first would find nothing to fire.
            fireAlarmOf(SystemJobReceiver.class);
            fireAlarmOf(EventSyncReceiver.class);
            // The sync finishes off the test thread, so the test waits up to 20 seconds for the
            // notify message and fails if none comes.
            assertTrue(synced.await(20, TimeUnit.SECONDS));

            EventModel uploaded = CoreServiceManager.getEvent(helper, changedHere.Id);
            assertFalse(uploaded.IsNeedToSync);
            assertEquals("Changed here", server.event(uploaded.ServerId.toString()).get("Title").getAsString());
            assertEquals("Changed there", CoreServiceManager.getEvent(helper, changedThere.Id).Title);
        } finally {
            EventBus.getDefault().unregister(this);
            OpenHelperManager.releaseHelper();
            server.stop();
        }
    }
}
