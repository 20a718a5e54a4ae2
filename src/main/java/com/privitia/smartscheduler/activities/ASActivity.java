/*
 * Screen that sends the user to the system accessibility settings and closes itself once the base
 * class reports the accessibility service as enabled. The check runs in onCreate and again in
 * onResume, which covers the user coming back from the settings screen after turning the service
 * on.
 */
package com.privitia.smartscheduler.activities;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.privitia.smartscheduler.databinding.ActivityAsBinding;
import com.privitia.smartscheduler.helpers.EdgeToEdgeHelper;

/** ASActivity (Accessibility Service Permission Activity). */
public class ASActivity extends BaseActivity {
    public ActivityAsBinding binding;

    public void setupViews() {
        binding = ActivityAsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        EdgeToEdgeHelper.applySystemBarsPadding(binding.getRoot());

        binding.btnContinue.setOnClickListener(v -> {
            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            startActivity(intent);
        });

        binding.btnClose.setOnClickListener(v -> finish());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupViews();

        if (isAccessibilityServiceEnabled()) {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked again on every resume because the service is switched on in the system settings
        // screen, outside this activity.
        if (isAccessibilityServiceEnabled()) {
            finish();
        }
    }
}
