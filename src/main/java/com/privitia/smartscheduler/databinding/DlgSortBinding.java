/*
 * Provides typed access to the dlg_sort layout: two radio groups and seven radio buttons, five for
 * a sort key and two for order, under a NestedScrollView root. inflate creates the layout and bind
 * finds all nine controls by ID, failing on the first absent one. Reading or setting a selection
 * is left to callers through these fields. The private constructor is reached only from bind, so
 * every field of a returned binding is set and non-null.
 */
package com.privitia.smartscheduler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.privitia.smartscheduler.R;

/**
 * Layout: dlg_sort
 * Root view is NestedScrollView.
 */
public final class DlgSortBinding implements ViewBinding {

    @NonNull
    private final NestedScrollView rootView;

    /**
     * These button fields and the two group fields are separate references; nothing here links a
     * button to the group it sits in.
     */
    @NonNull
    public final RadioButton rbOrderAsc;
    @NonNull
    public final RadioButton rbOrderDesc;
    @NonNull
    public final RadioButton rbSortDoOnDate;
    @NonNull
    public final RadioButton rbSortId;
    @NonNull
    public final RadioButton rbSortPosition;
    @NonNull
    public final RadioButton rbSortStatus;
    @NonNull
    public final RadioButton rbSortTitle;
    @NonNull
    public final RadioGroup rgSortBy;
    @NonNull
    public final RadioGroup rgSortOrder;

    private DlgSortBinding(
            @NonNull NestedScrollView rootView,
            @NonNull RadioButton rbOrderAsc,
            @NonNull RadioButton rbOrderDesc,
            @NonNull RadioButton rbSortDoOnDate,
            @NonNull RadioButton rbSortId,
            @NonNull RadioButton rbSortPosition,
            @NonNull RadioButton rbSortStatus,
            @NonNull RadioButton rbSortTitle,
            @NonNull RadioGroup rgSortBy,
            @NonNull RadioGroup rgSortOrder) {
        this.rootView = rootView;
        this.rbOrderAsc = rbOrderAsc;
        this.rbOrderDesc = rbOrderDesc;
        this.rbSortDoOnDate = rbSortDoOnDate;
        this.rbSortId = rbSortId;
        this.rbSortPosition = rbSortPosition;
        this.rbSortStatus = rbSortStatus;
        this.rbSortTitle = rbSortTitle;
        this.rgSortBy = rgSortBy;
        this.rgSortOrder = rgSortOrder;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static DlgSortBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent leaves the root without LayoutParams from a container until a caller adds
        // it somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DlgSortBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated unattached so that the returned root is this layout's root; the parent, if
        // present, only provides LayoutParams. attachToParent true requires a non-null parent.
        View root = inflater.inflate(R.layout.dlg_sort, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DlgSortBinding bind(@NonNull View rootView) {
        // Each lookup reassigns id before the null check so that the error names the exact missing
        // control. The order is buttons first, then groups, and only the first miss is reported.
        // For example, if both rb_sort_title and rg_sort_by were absent, the message would name
        // rb_sort_title.
        int id;
        id = R.id.rb_order_asc;
        RadioButton rbOrderAsc = ViewBindings.findChildViewById(rootView, id);
        if (rbOrderAsc == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.rb_order_desc;
        RadioButton rbOrderDesc = ViewBindings.findChildViewById(rootView, id);
        if (rbOrderDesc == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.rb_sort_do_on_date;
        RadioButton rbSortDoOnDate = ViewBindings.findChildViewById(rootView, id);
        if (rbSortDoOnDate == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.rb_sort_id;
        RadioButton rbSortId = ViewBindings.findChildViewById(rootView, id);
        if (rbSortId == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.rb_sort_position;
        RadioButton rbSortPosition = ViewBindings.findChildViewById(rootView, id);
        if (rbSortPosition == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.rb_sort_status;
        RadioButton rbSortStatus = ViewBindings.findChildViewById(rootView, id);
        if (rbSortStatus == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.rb_sort_title;
        RadioButton rbSortTitle = ViewBindings.findChildViewById(rootView, id);
        if (rbSortTitle == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        // Lookup searches the whole tree under the root, so this succeeds wherever the group sits
        // inside the layout; nesting is not checked.
        id = R.id.rg_sort_by;
        RadioGroup rgSortBy = ViewBindings.findChildViewById(rootView, id);
        if (rgSortBy == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.rg_sort_order;
        RadioGroup rgSortOrder = ViewBindings.findChildViewById(rootView, id);
        if (rgSortOrder == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        // The root is cast without a check; a root that is not a NestedScrollView throws
        // ClassCastException even though all nine children were found.
        return new DlgSortBinding(
                (NestedScrollView) rootView,
                rbOrderAsc,
                rbOrderDesc,
                rbSortDoOnDate,
                rbSortId,
                rbSortPosition,
                rbSortStatus,
                rbSortTitle,
                rgSortBy,
                rgSortOrder);
    }
}
