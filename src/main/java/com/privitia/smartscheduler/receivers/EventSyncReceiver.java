/*
 * Runs the cloud sync EventSyncManager schedules (one-time, full, or every 15 minutes) on a
 * worker thread: uploads each event that needs sync (ApiManager.SyncEvent) and takes the server's
 * ids back, then applies the server's list of the user's events to the local database (new and
 * changed ones are saved and scheduled, ones the server no longer lists are deleted; a full sync
 * rewrites every listed one) and posts MsgBusEvent so the event screens reload. Nothing happens
 * while signed out; a failed call leaves the events marked for the next sync.
 */
package com.privitia.smartscheduler.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.stmt.SelectArg;
import com.privitia.smartscheduler.AppUtils;
import com.privitia.smartscheduler.dal.DatabaseHelper;
import com.privitia.smartscheduler.managers.ApiManager;
import com.privitia.smartscheduler.managers.CoreServiceManager;
import com.privitia.smartscheduler.managers.EventSyncManager;
import com.privitia.smartscheduler.models.AppSetting;
import com.privitia.smartscheduler.models.db.EventModel;
import com.privitia.smartscheduler.models.db.SharedContact;
import com.privitia.smartscheduler.models.db.SharedSmsContact;
import com.privitia.smartscheduler.models.dto.EventDTO;
import com.privitia.smartscheduler.models.dto.EventListDTO;
import com.privitia.smartscheduler.msgBus.MsgBusEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class EventSyncReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Without the bundle, or without the flag in it, the sync runs as a normal one rather than
        // a full one.
        Bundle bundle = intent.getBundleExtra(EventSyncManager.SYNC_BUNDLE);
        boolean isFull = bundle != null && bundle.getBoolean(EventSyncManager.SYNC_IS_FULL, false);
        Context appContext = context.getApplicationContext();
        // goAsync keeps the broadcast alive after onReceive returns, so the worker thread can do
        // network and database work; finish must be called exactly once, which the finally block
        // guarantees.
        PendingResult pending = goAsync();
        new Thread(() -> {
            try {
                sync(appContext, OpenHelperManager.getHelper(appContext, DatabaseHelper.class), isFull);
            } catch (Exception e) {
                AppUtils.logException(e);
            } finally {
                OpenHelperManager.releaseHelper();
                pending.finish();
            }
        }).start();
    }

    static void sync(Context context, DatabaseHelper helper, boolean isFull) throws Exception {
        AppSetting setting = AppSetting.getInstant(context);
        String token = setting.getAppToken();
        // When signed out (no token or no user id), the method returns before any call or database
        // change, and no MsgBusEvent is posted.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(setting.getUserId()))
            return;
        UUID ownerId = UUID.fromString(setting.getUserId());
        ApiManager api = ApiManager.getInstant(context);

        // Events the user owns and events shared with the user are uploaded in one pass; addAll
        // adds to the list that getEventsSync returned.
        List<EventModel> changed = CoreServiceManager.getEventsSync(helper, ownerId);
        changed.addAll(CoreServiceManager.getSharedEventsSync(helper, ownerId));
        EventListDTO answer = null;
        for (EventModel event : changed) {
            // Only the reply to the last upload is kept, and its Events list drives the download
            // step below.
            answer = api.SyncEvent(toDto(event), token);
            // A failed upload stops the whole sync: events already answered stay saved, and the
            // rest keep IsNeedToSync for the next run.
            if (answer == null)
                return;
            // A reply without Event leaves this event marked, so it is uploaded again next time.
            if (answer.Event != null) {
                event.ServerId = answer.Event.ServerId;
                event.AppOwnerId = answer.Event.AppOwnerId;
                event.AppOwnerEmail = answer.Event.AppOwnerEmail;
                event.IsNeedToSync = false;
                event.LastSync = new Date();
                CoreServiceManager.updateEventOnly(helper, event);
            }
        }
        // With nothing to upload an empty event asks for the list alone.
        if (answer == null)
            answer = api.SyncEvent(new EventDTO(), token);
        // With no list from the server there is nothing to compare against, so no local event is
        // changed or deleted.
        if (answer == null || answer.Events == null)
            return;

        MsgBusEvent msg = new MsgBusEvent();
        Set<UUID> listed = new HashSet<>();
        for (EventDTO dto : answer.Events) {
            listed.add(dto.ServerId);
            // Matching by ServerId comes first; the EventKey lookup finds a local event whose
            // stored ServerId does not match the listed one.
            EventModel event = CoreServiceManager.getEventByServerId(helper, dto.ServerId);
            if (event == null && dto.EventKey != null)
                event = CoreServiceManager.getEventByEventKey(helper, dto.EventKey);
            // A local change not yet uploaded wins; an unchanged event is left as it is.
            if (event != null && (event.IsNeedToSync || (!isFull && AppUtils.toJson(toDto(event)).equals(AppUtils.toJson(dto)))))
                continue;
            // An event the device does not have yet is created and marked IsCloud, so the deletion
            // pass below can later remove it. For example, with isFull false, a local event whose
            // JSON equals the server's is skipped; with isFull true, the same event is rewritten
            // and scheduled again.
            if (event == null) {
                event = CoreServiceManager.createEmptyEvent(helper, dto.TaskType);
                event.IsCloud = true;
            }
            fromDto(dto, event);
            // The SMS recipient list is copied into a new ArrayList; a null list stays null.
            CoreServiceManager.resetEventAndCancelAlarm(context, helper, event, dto.SharedContacts,
                    dto.SharedSmsContacts == null ? null : new ArrayList<>(dto.SharedSmsContacts));
            // Scheduling runs after the reset so the event's alarm is set again from the new field
            // values.
            CoreServiceManager.handleSchedule(context, helper, event);
            msg.IsNotify = true;
        }
        // Synced cloud events the server no longer lists were deleted there or unshared.
        for (EventModel event : helper.getDaoEvent().queryBuilder().where().eq("isCloud", new SelectArg(true)).query()) {
            if (event.ServerId != null && !event.IsNeedToSync && !listed.contains(event.ServerId)) {
                CoreServiceManager.deleteEvent(helper, event.ServerId, context);
                msg.IsNotify = true;
            }
        }
        // The message is posted even when nothing changed; IsNotify is then false.
        EventBus.getDefault().post(msg);
    }

    /**
     * The same DTO is used both for upload and for the JSON equality check in sync. SMS recipients
     * are copied with a null first argument, so the copies carry no reference to the local row.
     */
    static EventDTO toDto(EventModel event) {
        EventDTO dto = new EventDTO();
        dto.ServerId = event.ServerId;
        dto.IsActived = event.IsActived;
        dto.EventKey = event.EventKey;
        dto.Title = event.Title;
        dto.Description = event.Description;
        dto.DoOnDate = event.DoOnDate;
        dto.StopDate = event.StopDate;
        dto.RepeatType = event.RepeatType;
        dto.EveryType = event.EveryType;
        dto.EveryTypeValue = event.EveryTypeValue;
        dto.RepeatDaily = event.RepeatDaily;
        dto.TaskType = event.TaskType;
        dto.TaskTypeCommonValue = event.TaskTypeCommonValue;
        dto.AppOwnerId = event.AppOwnerId;
        dto.AppOwnerEmail = event.AppOwnerEmail;
        dto.SharedContacts = new ArrayList<>();
        for (SharedContact contact : event.SharedContacts)
            dto.SharedContacts.add(contact.Email);
        dto.SharedSmsContacts = new ArrayList<>();
        for (SharedSmsContact contact : event.SharedSmsContacts)
            dto.SharedSmsContacts.add(new SharedSmsContact(null, contact.PhoneNumber, contact.Status, contact.FriendlyName));
        return dto;
    }

    /**
     * Recipients are not copied here; resetEventAndCancelAlarm receives them separately. The event
     * is marked as synced now.
     */
    static void fromDto(EventDTO dto, EventModel event) {
        event.ServerId = dto.ServerId;
        event.IsActived = dto.IsActived;
        event.EventKey = dto.EventKey;
        event.Title = dto.Title;
        event.Description = dto.Description;
        event.DoOnDate = dto.DoOnDate;
        event.StopDate = dto.StopDate;
        event.RepeatType = dto.RepeatType;
        event.EveryType = dto.EveryType;
        event.EveryTypeValue = dto.EveryTypeValue;
        event.RepeatDaily = dto.RepeatDaily;
        event.TaskType = dto.TaskType;
        event.TaskTypeCommonValue = dto.TaskTypeCommonValue;
        event.AppOwnerId = dto.AppOwnerId;
        event.AppOwnerEmail = dto.AppOwnerEmail;
        event.IsNeedToSync = false;
        event.LastSync = new Date();
    }
}
