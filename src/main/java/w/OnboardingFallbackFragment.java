/*
 * The last onboarding page (also shown when a page cannot be built): what the app keeps private.
 * Its button moves on, which on the last page ends onboarding.
 */
package w;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.privitia.smartscheduler.activities.OnboardingActivity;
import com.privitia.smartscheduler.databinding.FragmentOnboardingTrustBinding;

public class OnboardingFallbackFragment extends Fragment {
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentOnboardingTrustBinding binding = FragmentOnboardingTrustBinding.inflate(inflater, container, false);
        binding.btnContinue.setOnClickListener(v -> ((OnboardingActivity) requireActivity()).goToNextPage());
        return binding.getRoot();
    }
}
