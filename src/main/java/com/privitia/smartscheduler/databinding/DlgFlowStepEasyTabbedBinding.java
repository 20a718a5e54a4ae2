/*
 * Binds the dlg_flow_step_easy_tabbed layout, a LinearLayout root holding a TabLayout, three
 * FrameLayout panes and three included sub-layouts, so one object exposes the tab frame and the
 * nested bindings for the step, recipients and edge settings parts. Each include is found by its
 * id and passed to that part's own bind, so inner views are reached through chains such as
 * flowStepEasyInclude.flowStepEasyTitleInput. The inflate and bind entry points work as in the
 * other bindings: lookups run in a fixed order and the first missing id ends the call with a
 * NullPointerException naming it.
 */
package com.privitia.smartscheduler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.privitia.smartscheduler.R;

public final class DlgFlowStepEasyTabbedBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    /**
     * Nested bindings are built once in bind and refer to views inside this same tree.
     */
    @NonNull
    public final DlgFlowEdgeSettingsBinding flowEdgeInclude;
    @NonNull
    public final DlgFlowStepRecipientsBinding flowRecipientsInclude;
    @NonNull
    public final DlgFlowStepEasyBinding flowStepEasyInclude;
    @NonNull
    public final FrameLayout flowStepEasyTabContent;
    @NonNull
    public final TabLayout flowStepEasyTabLayout;
    @NonNull
    public final FrameLayout flowStepEasyTabRecipients;
    @NonNull
    public final FrameLayout flowStepEasyTabSettings;

    private DlgFlowStepEasyTabbedBinding(@NonNull LinearLayout rootView,
            @NonNull DlgFlowEdgeSettingsBinding flowEdgeInclude,
            @NonNull DlgFlowStepRecipientsBinding flowRecipientsInclude,
            @NonNull DlgFlowStepEasyBinding flowStepEasyInclude,
            @NonNull FrameLayout flowStepEasyTabContent,
            @NonNull TabLayout flowStepEasyTabLayout,
            @NonNull FrameLayout flowStepEasyTabRecipients,
            @NonNull FrameLayout flowStepEasyTabSettings) {
        this.rootView = rootView;
        this.flowEdgeInclude = flowEdgeInclude;
        this.flowRecipientsInclude = flowRecipientsInclude;
        this.flowStepEasyInclude = flowStepEasyInclude;
        this.flowStepEasyTabContent = flowStepEasyTabContent;
        this.flowStepEasyTabLayout = flowStepEasyTabLayout;
        this.flowStepEasyTabRecipients = flowStepEasyTabRecipients;
        this.flowStepEasyTabSettings = flowStepEasyTabSettings;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DlgFlowStepEasyTabbedBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DlgFlowStepEasyTabbedBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.dlg_flow_step_easy_tabbed, parent, false);
        if (attachToParent) {
            // A true attachToParent needs a non-null parent, because addView is called on it
            // directly.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DlgFlowStepEasyTabbedBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            id = R.id.flowEdgeInclude;
            View flowEdgeInclude = ViewBindings.findChildViewById(rootView, id);
            if (flowEdgeInclude == null) break missingId;
            // Each nested bind runs as soon as its include is found, so a missing view inside an
            // include is reported before any later id in this method is even checked.
            DlgFlowEdgeSettingsBinding flowEdgeBinding = DlgFlowEdgeSettingsBinding.bind(flowEdgeInclude);

            id = R.id.flowRecipientsInclude;
            View rcpInclude = ViewBindings.findChildViewById(rootView, id);
            if (rcpInclude == null) break missingId;
            // The included view must be a LinearLayout, since DlgFlowStepRecipientsBinding.bind
            // casts it and also uses it as flowRecipientsCard.
            DlgFlowStepRecipientsBinding rcpBinding = DlgFlowStepRecipientsBinding.bind(rcpInclude);

            id = R.id.flowStepEasyInclude;
            View easyInclude = ViewBindings.findChildViewById(rootView, id);
            if (easyInclude == null) break missingId;
            // DlgFlowStepEasyBinding.bind casts its argument to ScrollView, so this view must be
            // that layout's root, and a missing inner child throws with that child's id rather
            // than flowStepEasyInclude.
            DlgFlowStepEasyBinding easyBinding = DlgFlowStepEasyBinding.bind(easyInclude);

            id = R.id.flowStepEasyTabContent;
            FrameLayout content = ViewBindings.findChildViewById(rootView, id);
            if (content == null) break missingId;

            id = R.id.flowStepEasyTabLayout;
            TabLayout tabs = ViewBindings.findChildViewById(rootView, id);
            if (tabs == null) break missingId;

            id = R.id.flowStepEasyTabRecipients;
            FrameLayout tabRcp = ViewBindings.findChildViewById(rootView, id);
            if (tabRcp == null) break missingId;

            id = R.id.flowStepEasyTabSettings;
            FrameLayout tabSettings = ViewBindings.findChildViewById(rootView, id);
            if (tabSettings == null) break missingId;

            return new DlgFlowStepEasyTabbedBinding((LinearLayout) rootView,
                    flowEdgeBinding, rcpBinding, easyBinding,
                    content, tabs, tabRcp, tabSettings);
        }
        // Reached only through a break; id then holds the last id assigned, which is the include
        // or pane that was not found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
