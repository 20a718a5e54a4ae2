/*
 * Binds the dlg_flow_step_recipients layout, whose LinearLayout root holds a reply-option spinner,
 * a short-number checkbox, add, search and help buttons, a search field, a recipient ListView and
 * an empty-list label. It is used on its own through inflate and also as the nested binding that
 * DlgFlowStepEasyTabbedBinding builds by passing its included view to bind. bind resolves each
 * child by id in field order and throws a NullPointerException naming the first one missing, so a
 * returned binding never holds a null field.
 */
package com.privitia.smartscheduler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.privitia.smartscheduler.R;

import dev.doubledot.doki.views.DividerView;

public final class DlgFlowStepRecipientsBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final Spinner ddlReplyOption;
    @NonNull
    public final LinearLayout ddlReplyOptionContainer;
    @NonNull
    public final DividerView dividerViewList;
    @NonNull
    public final CheckBox eventChkShortNumber;
    @NonNull
    public final MaterialButton flowRecipientsBtnAdd;
    @NonNull
    public final ImageView flowRecipientsBtnHelp;
    @NonNull
    public final MaterialButton flowRecipientsBtnSearch;
    /**
     * Refers to the same object as the root; bind takes it by cast, not by lookup.
     */
    @NonNull
    public final LinearLayout flowRecipientsCard;
    @NonNull
    public final LinearLayout flowRecipientsContainer;
    @NonNull
    public final TextView flowRecipientsLblEmpty;
    @NonNull
    public final ListView flowRecipientsList;
    @NonNull
    public final TextInputLayout flowRecipientsSearchPanel;
    @NonNull
    public final TextInputEditText flowRecipientsTxtSearch;

    /**
     * Private, so instances come only from bind after every child has been found.
     */
    private DlgFlowStepRecipientsBinding(@NonNull LinearLayout rootView, @NonNull Spinner ddlReplyOption,
            @NonNull LinearLayout ddlReplyOptionContainer, @NonNull DividerView dividerViewList,
            @NonNull CheckBox eventChkShortNumber, @NonNull MaterialButton flowRecipientsBtnAdd,
            @NonNull ImageView flowRecipientsBtnHelp, @NonNull MaterialButton flowRecipientsBtnSearch,
            @NonNull LinearLayout flowRecipientsCard, @NonNull LinearLayout flowRecipientsContainer,
            @NonNull TextView flowRecipientsLblEmpty, @NonNull ListView flowRecipientsList,
            @NonNull TextInputLayout flowRecipientsSearchPanel, @NonNull TextInputEditText flowRecipientsTxtSearch) {
        this.rootView = rootView;
        this.ddlReplyOption = ddlReplyOption;
        this.ddlReplyOptionContainer = ddlReplyOptionContainer;
        this.dividerViewList = dividerViewList;
        this.eventChkShortNumber = eventChkShortNumber;
        this.flowRecipientsBtnAdd = flowRecipientsBtnAdd;
        this.flowRecipientsBtnHelp = flowRecipientsBtnHelp;
        this.flowRecipientsBtnSearch = flowRecipientsBtnSearch;
        this.flowRecipientsCard = flowRecipientsCard;
        this.flowRecipientsContainer = flowRecipientsContainer;
        this.flowRecipientsLblEmpty = flowRecipientsLblEmpty;
        this.flowRecipientsList = flowRecipientsList;
        this.flowRecipientsSearchPanel = flowRecipientsSearchPanel;
        this.flowRecipientsTxtSearch = flowRecipientsTxtSearch;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DlgFlowStepRecipientsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * A true attachToParent needs a non-null parent, because addView is called on it; the inflater
     * gets parent only to build the root's layout params.
     */
    @NonNull
    public static DlgFlowStepRecipientsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dlg_flow_step_recipients, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DlgFlowStepRecipientsBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            id = R.id.ddlReplyOption;
            // The first absent id stops the chain; for example, if ddlReplyOption and its
            // container are present but dividerViewList is not, id holds R.id.dividerViewList at
            // the break and no later view is searched.
            Spinner ddlReplyOption = ViewBindings.findChildViewById(rootView, id);
            if (ddlReplyOption == null) break missingId;

            id = R.id.ddlReplyOptionContainer;
            LinearLayout ddlReplyOptionContainer = ViewBindings.findChildViewById(rootView, id);
            if (ddlReplyOptionContainer == null) break missingId;

            id = R.id.dividerViewList;
            // Only presence is checked here; a view of another class under this id fails with
            // ClassCastException instead of the missing-id error.
            DividerView dividerViewList = ViewBindings.findChildViewById(rootView, id);
            if (dividerViewList == null) break missingId;

            id = R.id.eventChkShortNumber;
            CheckBox eventChkShortNumber = ViewBindings.findChildViewById(rootView, id);
            if (eventChkShortNumber == null) break missingId;

            id = R.id.flowRecipientsBtnAdd;
            MaterialButton flowRecipientsBtnAdd = ViewBindings.findChildViewById(rootView, id);
            if (flowRecipientsBtnAdd == null) break missingId;

            id = R.id.flowRecipientsBtnHelp;
            ImageView flowRecipientsBtnHelp = ViewBindings.findChildViewById(rootView, id);
            if (flowRecipientsBtnHelp == null) break missingId;

            id = R.id.flowRecipientsBtnSearch;
            MaterialButton flowRecipientsBtnSearch = ViewBindings.findChildViewById(rootView, id);
            if (flowRecipientsBtnSearch == null) break missingId;

            // The card is the root view itself, so no id is checked; flowRecipientsCard and
            // getRoot() return the same LinearLayout, and a root of any other type fails here with
            // ClassCastException before the remaining lookups run.
            LinearLayout flowRecipientsCard = (LinearLayout) rootView;

            id = R.id.flowRecipientsContainer;
            LinearLayout flowRecipientsContainer = ViewBindings.findChildViewById(rootView, id);
            if (flowRecipientsContainer == null) break missingId;

            id = R.id.flowRecipientsLblEmpty;
            TextView flowRecipientsLblEmpty = ViewBindings.findChildViewById(rootView, id);
            if (flowRecipientsLblEmpty == null) break missingId;

            id = R.id.flowRecipientsList;
            ListView flowRecipientsList = ViewBindings.findChildViewById(rootView, id);
            if (flowRecipientsList == null) break missingId;

            id = R.id.flowRecipientsSearchPanel;
            TextInputLayout flowRecipientsSearchPanel = ViewBindings.findChildViewById(rootView, id);
            if (flowRecipientsSearchPanel == null) break missingId;

            id = R.id.flowRecipientsTxtSearch;
            TextInputEditText flowRecipientsTxtSearch = ViewBindings.findChildViewById(rootView, id);
            if (flowRecipientsTxtSearch == null) break missingId;

            // rootView is cast again here, giving the same object already held as
            // flowRecipientsCard.
            return new DlgFlowStepRecipientsBinding((LinearLayout) rootView, ddlReplyOption, ddlReplyOptionContainer,
                    dividerViewList, eventChkShortNumber, flowRecipientsBtnAdd, flowRecipientsBtnHelp,
                    flowRecipientsBtnSearch, flowRecipientsCard, flowRecipientsContainer, flowRecipientsLblEmpty,
                    flowRecipientsList, flowRecipientsSearchPanel, flowRecipientsTxtSearch);
        }
        // getResourceName gives package:id/entry, so the message names the missing layout id
        // instead of showing a bare number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
