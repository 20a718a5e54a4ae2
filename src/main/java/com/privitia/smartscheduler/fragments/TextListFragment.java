/*
 * Screen that shows fragment_text_list. Its empty setupView also skips BaseFragment's
 * onViewCreated hook.
 */
package com.privitia.smartscheduler.fragments;

import android.os.Bundle;

import com.privitia.smartscheduler.R;

public class TextListFragment extends BaseFragment {
    @Override
    public int getLayoutResource() {
        return R.layout.fragment_text_list;
    }

    @Override
    public void setupView(Bundle savedInstanceState) {
    }
}
