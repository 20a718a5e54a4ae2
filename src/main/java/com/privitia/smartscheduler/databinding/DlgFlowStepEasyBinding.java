/*
 * Holds typed references to every view of the dlg_flow_step_easy layout, whose root is a
 * ScrollView, so callers reach the step's title input, type spinner, condition switch, sentence
 * text and buttons without doing their own lookups. Every instance comes from bind, either called
 * directly on an already inflated view or reached through the inflate overloads, which inflate the
 * layout and then hand the root to bind. bind looks up each child by id in a fixed order and stops
 * at the first id it cannot find by throwing a NullPointerException that names it. A returned
 * binding therefore always has the root and all fourteen child fields set, and because the fields
 * are final it stays tied to that one view tree.
 */
package com.privitia.smartscheduler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.privitia.smartscheduler.R;

public final class DlgFlowStepEasyBinding implements ViewBinding {
    /**
     * Kept private and exposed through getRoot, which returns it typed as ScrollView rather than
     * as a plain View.
     */
    @NonNull
    private final ScrollView rootView;
    @NonNull
    public final LinearLayout chooseSubTaskTypeHeaderContainer;
    @NonNull
    public final View flowStepContentDivider;
    @NonNull
    public final ImageView flowStepEasyBtnHelpSentence;
    @NonNull
    public final ImageView flowStepEasyBtnHelpTop;
    @NonNull
    public final MaterialButton flowStepEasyBtnOpenExternal;
    @NonNull
    public final LinearLayout flowStepEasyBtnOpenExternalContainer;
    @NonNull
    public final TextView flowStepEasyBtnPickExisting;
    @NonNull
    public final SwitchCompat flowStepEasyChkCondition;
    @NonNull
    public final TextView flowStepEasySectionTitle;
    @NonNull
    public final LinearLayout flowStepEasySentenceContainer;
    @NonNull
    public final Spinner flowStepEasySpnType;
    @NonNull
    public final TextInputLayout flowStepEasyTitleContainer;
    @NonNull
    public final TextInputEditText flowStepEasyTitleInput;
    @NonNull
    public final TextView flowStepEasyTxtSentence;

    /**
     * Private, so every instance passes through bind's presence checks; it only stores the
     * references and validates nothing itself.
     */
    private DlgFlowStepEasyBinding(@NonNull ScrollView rootView,
            @NonNull LinearLayout chooseSubTaskTypeHeaderContainer,
            @NonNull View flowStepContentDivider,
            @NonNull ImageView flowStepEasyBtnHelpSentence,
            @NonNull ImageView flowStepEasyBtnHelpTop,
            @NonNull MaterialButton flowStepEasyBtnOpenExternal,
            @NonNull LinearLayout flowStepEasyBtnOpenExternalContainer,
            @NonNull TextView flowStepEasyBtnPickExisting,
            @NonNull SwitchCompat flowStepEasyChkCondition,
            @NonNull TextView flowStepEasySectionTitle,
            @NonNull LinearLayout flowStepEasySentenceContainer,
            @NonNull Spinner flowStepEasySpnType,
            @NonNull TextInputLayout flowStepEasyTitleContainer,
            @NonNull TextInputEditText flowStepEasyTitleInput,
            @NonNull TextView flowStepEasyTxtSentence) {
        this.rootView = rootView;
        this.chooseSubTaskTypeHeaderContainer = chooseSubTaskTypeHeaderContainer;
        this.flowStepContentDivider = flowStepContentDivider;
        this.flowStepEasyBtnHelpSentence = flowStepEasyBtnHelpSentence;
        this.flowStepEasyBtnHelpTop = flowStepEasyBtnHelpTop;
        this.flowStepEasyBtnOpenExternal = flowStepEasyBtnOpenExternal;
        this.flowStepEasyBtnOpenExternalContainer = flowStepEasyBtnOpenExternalContainer;
        this.flowStepEasyBtnPickExisting = flowStepEasyBtnPickExisting;
        this.flowStepEasyChkCondition = flowStepEasyChkCondition;
        this.flowStepEasySectionTitle = flowStepEasySectionTitle;
        this.flowStepEasySentenceContainer = flowStepEasySentenceContainer;
        this.flowStepEasySpnType = flowStepEasySpnType;
        this.flowStepEasyTitleContainer = flowStepEasyTitleContainer;
        this.flowStepEasyTitleInput = flowStepEasyTitleInput;
        this.flowStepEasyTxtSentence = flowStepEasyTxtSentence;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static DlgFlowStepEasyBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent the inflater has no container to build layout params from, so the
        // root's layout_ attributes are not applied until the view is added somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DlgFlowStepEasyBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing parent with attachToRoot false lets the inflater build the root's layout params
        // from parent without adding it, and the same bind path then runs whether or not the view
        // is attached.
        View root = inflater.inflate(R.layout.dlg_flow_step_easy, parent, false);
        // A true attachToParent needs a non-null parent, because addView is called on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DlgFlowStepEasyBinding bind(@NonNull View rootView) {
        // Declared outside the labelled block and reassigned before each lookup, so after any
        // break it still holds the id of the view that was not found.
        int id;
        // A break out of this block skips the return and falls through to the throw; the only
        // normal exit is the return at the end of the block.
        missingId:
        {
            id = R.id.chooseSubTaskTypeHeaderContainer;
            // The found view is assigned to the declared type with no check of its own, so a view
            // of another class under this id fails with ClassCastException instead of the
            // missing-id error.
            LinearLayout chooseSubTaskTypeHeaderContainer = ViewBindings.findChildViewById(rootView, id);
            if (chooseSubTaskTypeHeaderContainer == null) break missingId;

            id = R.id.flowStepContentDivider;
            View flowStepContentDivider = ViewBindings.findChildViewById(rootView, id);
            if (flowStepContentDivider == null) break missingId;

            id = R.id.flowStepEasyBtnHelpSentence;
            ImageView flowStepEasyBtnHelpSentence = ViewBindings.findChildViewById(rootView, id);
            if (flowStepEasyBtnHelpSentence == null) break missingId;

            id = R.id.flowStepEasyBtnHelpTop;
            ImageView flowStepEasyBtnHelpTop = ViewBindings.findChildViewById(rootView, id);
            if (flowStepEasyBtnHelpTop == null) break missingId;

            id = R.id.flowStepEasyBtnOpenExternal;
            MaterialButton flowStepEasyBtnOpenExternal = ViewBindings.findChildViewById(rootView, id);
            if (flowStepEasyBtnOpenExternal == null) break missingId;

            id = R.id.flowStepEasyBtnOpenExternalContainer;
            LinearLayout flowStepEasyBtnOpenExternalContainer = ViewBindings.findChildViewById(rootView, id);
            if (flowStepEasyBtnOpenExternalContainer == null) break missingId;

            id = R.id.flowStepEasyBtnPickExisting;
            TextView flowStepEasyBtnPickExisting = ViewBindings.findChildViewById(rootView, id);
            if (flowStepEasyBtnPickExisting == null) break missingId;

            id = R.id.flowStepEasyChkCondition;
            SwitchCompat flowStepEasyChkCondition = ViewBindings.findChildViewById(rootView, id);
            if (flowStepEasyChkCondition == null) break missingId;

            id = R.id.flowStepEasySectionTitle;
            TextView flowStepEasySectionTitle = ViewBindings.findChildViewById(rootView, id);
            if (flowStepEasySectionTitle == null) break missingId;

            id = R.id.flowStepEasySentenceContainer;
            LinearLayout flowStepEasySentenceContainer = ViewBindings.findChildViewById(rootView, id);
            if (flowStepEasySentenceContainer == null) break missingId;

            id = R.id.flowStepEasySpnType;
            Spinner flowStepEasySpnType = ViewBindings.findChildViewById(rootView, id);
            if (flowStepEasySpnType == null) break missingId;

            id = R.id.flowStepEasyTitleContainer;
            TextInputLayout flowStepEasyTitleContainer = ViewBindings.findChildViewById(rootView, id);
            if (flowStepEasyTitleContainer == null) break missingId;

            id = R.id.flowStepEasyTitleInput;
            TextInputEditText flowStepEasyTitleInput = ViewBindings.findChildViewById(rootView, id);
            if (flowStepEasyTitleInput == null) break missingId;

            id = R.id.flowStepEasyTxtSentence;
            TextView flowStepEasyTxtSentence = ViewBindings.findChildViewById(rootView, id);
            if (flowStepEasyTxtSentence == null) break missingId;

            // The cast means bind also requires the passed view to be the layout's ScrollView
            // root; any other root type raises ClassCastException, but only after every child
            // lookup has succeeded.
            return new DlgFlowStepEasyBinding((ScrollView) rootView, chooseSubTaskTypeHeaderContainer,
                    flowStepContentDivider, flowStepEasyBtnHelpSentence, flowStepEasyBtnHelpTop,
                    flowStepEasyBtnOpenExternal, flowStepEasyBtnOpenExternalContainer,
                    flowStepEasyBtnPickExisting, flowStepEasyChkCondition,
                    flowStepEasySectionTitle, flowStepEasySentenceContainer,
                    flowStepEasySpnType, flowStepEasyTitleContainer,
                    flowStepEasyTitleInput, flowStepEasyTxtSentence);
        }
        // Turns the failing numeric id into its resource name, of the form package:id/entry; for
        // example, if the flowStepEasySpnType lookup fails, the message ends with
        // id/flowStepEasySpnType and the three lookups after it never run.
        String missingId = rootView.getResources().getResourceName(id);
        // A NullPointerException is thrown even though nothing was dereferenced, so callers that
        // catch by type must catch this class.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
