package com.privitia.smartscheduler.fragments;

import android.os.Bundle;

import com.privitia.smartscheduler.R;

/**
 * Hosts PendingEventFragment inside frl_main_cloud.
 */
public class CloudFragment extends BaseFragment {
    @Override
    public int getLayoutResource() {
        return R.layout.fragment_cloud;
    }

    @Override
    public void setupView(Bundle savedInstanceState) {
        // This runs on every view creation, so each time the child in frl_main_cloud is replaced
        // by a new instance. The child belongs to this fragment's own manager, as its container
        // is inside this fragment's view.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.frl_main_cloud, new PendingEventFragment())
                .commit();
    }
}
