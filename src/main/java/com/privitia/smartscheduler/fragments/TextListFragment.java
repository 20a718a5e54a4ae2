package com.privitia.smartscheduler.fragments;

import android.os.Bundle;
import android.widget.ListView;

import com.privitia.smartscheduler.AppUtils;
import com.privitia.smartscheduler.R;
import com.privitia.smartscheduler.controls.TextAdapter;
import com.privitia.smartscheduler.models.dto.DtoEventLogItem;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Uses fragment_text_list: lists the log items handed to it as JSON under ARG_LOGS (an array of
 * DtoEventLogItem), each as its time and text through TextAdapter.
 */
public class TextListFragment extends BaseFragment {
    public static final String ARG_LOGS = "logs";

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_text_list;
    }

    @Override
    public void setupView(Bundle savedInstanceState) {
        DtoEventLogItem[] logs = getArguments() == null ? null
                : AppUtils.fromJson(getArguments().getString(ARG_LOGS), DtoEventLogItem[].class);
        ArrayList<DtoEventLogItem> items = new ArrayList<>();
        if (logs != null)
            items.addAll(Arrays.asList(logs));
        ((ListView) view.findViewById(R.id.lstText)).setAdapter(new TextAdapter(activity, items));
    }
}
