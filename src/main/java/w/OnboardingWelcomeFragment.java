/*
 * The first onboarding page: the app's welcome. Its button moves the pager on.
 */
package w;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.privitia.smartscheduler.activities.OnboardingActivity;
import com.privitia.smartscheduler.databinding.FragmentOnboardingWelcomeBinding;

/**
 * The binding is a local of onCreateView, so the fragment keeps no reference to its views after
 * they are destroyed.
 */
public class OnboardingWelcomeFragment extends Fragment {
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentOnboardingWelcomeBinding binding = FragmentOnboardingWelcomeBinding.inflate(inflater, container, false);
        // OnboardingTest clicks btnGetStarted on page 0. The cast requires the host to be an
        // OnboardingActivity.
        binding.btnGetStarted.setOnClickListener(v -> ((OnboardingActivity) requireActivity()).goToNextPage());
        return binding.getRoot();
    }
}
