/*
 * Screen that shows fragment_sms_input_contact. Its empty setupView also skips BaseFragment's
 * onViewCreated hook.
 */
package com.privitia.smartscheduler.fragments;

import android.os.Bundle;

import com.privitia.smartscheduler.R;

public class SmsInputContactFragment extends BaseFragment {

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_sms_input_contact;
    }

    @Override
    public void setupView(Bundle savedInstanceState) {

    }
}
