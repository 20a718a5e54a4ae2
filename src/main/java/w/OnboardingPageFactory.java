/*
 * Builds the onboarding feature pages 0 to 2: each shows a title and two features of the app on
 * the fragment_onboarding_feature layout, and its button moves the pager on.
 */
package w;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.privitia.smartscheduler.R;
import com.privitia.smartscheduler.activities.OnboardingActivity;
import com.privitia.smartscheduler.databinding.FragmentOnboardingFeatureBinding;

public class OnboardingPageFactory {
    /**
     * This is the Bundle key under which createPage stores the page number that FeaturePage reads
     * back.
     */
    static final String ARG_INDEX = "index";

    /** Title, first feature and second feature of each page. */
    static final int[][] PAGES = {
            {R.string.onboarding_page_schedule_title, R.string.onboarding_page_schedule_feature1, R.string.onboarding_page_schedule_feature2},
            {R.string.onboarding_page_flow_title, R.string.onboarding_page_flow_feature1, R.string.onboarding_page_flow_feature2},
            {R.string.onboarding_page_contacts_title, R.string.onboarding_page_contacts_feature1, R.string.onboarding_page_contacts_feature2},
    };

    /**
     * Only the index goes into the arguments, so the FragmentManager can rebuild the page from its
     * Bundle alone. The index must be 0 to 2, the rows of PAGES. Any other value is not rejected
     * here; it fails later in onCreateView with ArrayIndexOutOfBoundsException.
     */
    public static Fragment createPage(int index, OnboardingActivity activity) {
        Fragment page = new FeaturePage();
        Bundle args = new Bundle();
        args.putInt(ARG_INDEX, index);
        page.setArguments(args);
        return page;
    }

    /**
     * The class is public and static with the default constructor, because the FragmentManager
     * re-creates fragments by reflection and needs that constructor.
     */
    public static class FeaturePage extends Fragment {
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FragmentOnboardingFeatureBinding binding = FragmentOnboardingFeatureBinding.inflate(inflater, container, false);
            // requireArguments throws if the page was made without createPage. For example, index
            // 1 selects the flow row and its title and two feature strings.
            int[] page = PAGES[requireArguments().getInt(ARG_INDEX)];
            binding.tvPageTitle.setText(page[0]);
            binding.tvFeature1.setText(page[1]);
            binding.tvFeature2.setText(page[2]);
            // The cast assumes an OnboardingActivity host; under any other activity a click throws
            // ClassCastException.
            binding.btnContinue.setOnClickListener(v -> ((OnboardingActivity) requireActivity()).goToNextPage());
            return binding.getRoot();
        }
    }
}
