/*
 * Screen that shows fragment_sms_request. Its empty setupView also skips BaseFragment's
 * onViewCreated hook.
 */
package com.privitia.smartscheduler.fragments;

import android.os.Bundle;

import com.privitia.smartscheduler.R;

public class SmsRequestFragment extends BaseFragment {

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_sms_request;
    }

    @Override
    public void setupView(Bundle savedInstanceState) {

    }
}
