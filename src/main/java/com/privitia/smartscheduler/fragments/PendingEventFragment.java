/*
 * The tasks other users shared with this account and not yet answered (shown inside the cloud
 * screen). The list comes from the server on a worker thread; Accept or Reject on a row sends the
 * answer, reloads the list and, after an accept, starts a sync so the task arrives on this phone.
 * Signed out, the screen asks the user to sign in.
 */
package com.privitia.smartscheduler.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.privitia.smartscheduler.AppUtils;
import com.privitia.smartscheduler.MainThread;
import com.privitia.smartscheduler.R;
import com.privitia.smartscheduler.managers.ApiManager;
import com.privitia.smartscheduler.managers.EventSyncManager;
import com.privitia.smartscheduler.models.AppSetting;
import com.privitia.smartscheduler.models.dto.PendingEventDTO;

import java.util.ArrayList;
import java.util.List;

public class PendingEventFragment extends BaseFragment {
    ListView lstPendingEvents;

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_pending_event;
    }

    @Override
    public void setupView(Bundle savedInstanceState) {
        lstPendingEvents = view.findViewById(R.id.lstPendingEvents);
        TextView txtEmpty = view.findViewById(R.id.txtPendingEmpty);
        lstPendingEvents.setEmptyView(txtEmpty);
        boolean signedIn = !TextUtils.isEmpty(AppSetting.getInstant(activity).getAppToken());
        txtEmpty.setText(signedIn ? R.string.pending_empty : R.string.msg_need_login_required);
        // Signed out there is nothing to load: the user is asked to sign in (its OK starts sign-in).
        if (signedIn)
            load(null, false);
        else
            activity.showLoginRequired();
    }

    /** Sends the answer for the given event (none when null), then reloads the list. */
    void load(PendingEventDTO answered, boolean accept) {
        Context context = activity.getApplicationContext();
        String token = AppSetting.getInstant(context).getAppToken();
        new Thread(() -> {
            try {
                ApiManager api = ApiManager.getInstant(context);
                if (answered != null) {
                    String serverId = answered.ServerId.toString();
                    boolean done = accept ? api.AcceptEvent(token, serverId) : api.RejectEvent(token, serverId);
                    if (done && accept)
                        EventSyncManager.startEventSyncOnTimeNow(context, null);
                }
                List<PendingEventDTO> events = api.GetPendingEvents(token);
                MainThread.runOnUI(() -> show(events == null ? new ArrayList<>() : events));
            } catch (Exception e) {
                AppUtils.logException(e);
            }
        }).start();
    }

    void show(List<PendingEventDTO> events) {
        if (getView() == null)
            return;
        lstPendingEvents.setAdapter(new ArrayAdapter<PendingEventDTO>(activity, 0, events) {
            @Override
            public View getView(int position, View row, ViewGroup parent) {
                if (row == null)
                    row = LayoutInflater.from(getContext()).inflate(R.layout.listview_item_pending_event, parent, false);
                PendingEventDTO item = getItem(position);
                ((TextView) row.findViewById(R.id.txtPendingTitle)).setText(item.Title);
                ((TextView) row.findViewById(R.id.txtPendingOwner))
                        .setText(getString(R.string.pending_shared_by, item.AppOwnerEmail));
                row.findViewById(R.id.btnPendingAccept).setOnClickListener(v -> load(item, true));
                row.findViewById(R.id.btnPendingReject).setOnClickListener(v -> load(item, false));
                return row;
            }
        });
    }
}
