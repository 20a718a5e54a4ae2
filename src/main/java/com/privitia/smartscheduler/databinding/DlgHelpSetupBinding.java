/*
 * Holds typed references to the five checkboxes and the description label of dlg_help_setup, with
 * a NestedScrollView as the root. inflate creates the layout and hands its root to bind, which
 * finds each required child by ID and builds the holder in one step. bind also works on a tree
 * inflated some other way. The references are final and are set only by the private constructor,
 * so a returned binding always has every view.
 */
package com.privitia.smartscheduler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.privitia.smartscheduler.R;

/**
 * Layout: dlg_help_setup
 * Root view is NestedScrollView.
 */
public final class DlgHelpSetupBinding implements ViewBinding {

    /**
     * Typed as NestedScrollView, matching the cast in bind and the return type of getRoot.
     */
    @NonNull
    private final NestedScrollView rootView;

    @NonNull
    public final CheckBox helpChkDelay;
    @NonNull
    public final CheckBox helpChkDnd;
    @NonNull
    public final CheckBox helpChkDrivingMode;
    @NonNull
    public final CheckBox helpChkMaxPerDay;
    @NonNull
    public final CheckBox helpChkScreenOff;
    @NonNull
    public final TextView helpLblDesc;

    private DlgHelpSetupBinding(
            @NonNull NestedScrollView rootView,
            @NonNull CheckBox helpChkDelay,
            @NonNull CheckBox helpChkDnd,
            @NonNull CheckBox helpChkDrivingMode,
            @NonNull CheckBox helpChkMaxPerDay,
            @NonNull CheckBox helpChkScreenOff,
            @NonNull TextView helpLblDesc) {
        this.rootView = rootView;
        this.helpChkDelay = helpChkDelay;
        this.helpChkDnd = helpChkDnd;
        this.helpChkDrivingMode = helpChkDrivingMode;
        this.helpChkMaxPerDay = helpChkMaxPerDay;
        this.helpChkScreenOff = helpChkScreenOff;
        this.helpLblDesc = helpLblDesc;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static DlgHelpSetupBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent means the root gets no container-derived LayoutParams; the caller supplies
        // them when adding the view.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DlgHelpSetupBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent, when given, supplies LayoutParams only. The add happens separately so that
        // bind always receives the layout root. Passing attachToParent true with a null parent
        // fails at addView.
        View root = inflater.inflate(R.layout.dlg_help_setup, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DlgHelpSetupBinding bind(@NonNull View rootView) {
        // One id variable is reused so that each error message reports the resource name of the
        // lookup that just failed. Checks stop at the first absent view; e.g. with help_chk_dnd
        // missing, help_chk_delay passes and the thrown message names help_chk_dnd.
        int id;
        id = R.id.help_chk_delay;
        CheckBox helpChkDelay = ViewBindings.findChildViewById(rootView, id);
        if (helpChkDelay == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.help_chk_dnd;
        CheckBox helpChkDnd = ViewBindings.findChildViewById(rootView, id);
        if (helpChkDnd == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.help_chk_driving_mode;
        CheckBox helpChkDrivingMode = ViewBindings.findChildViewById(rootView, id);
        if (helpChkDrivingMode == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.help_chk_max_per_day;
        CheckBox helpChkMaxPerDay = ViewBindings.findChildViewById(rootView, id);
        if (helpChkMaxPerDay == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.help_chk_screen_off;
        CheckBox helpChkScreenOff = ViewBindings.findChildViewById(rootView, id);
        if (helpChkScreenOff == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.help_lbl_desc;
        TextView helpLblDesc = ViewBindings.findChildViewById(rootView, id);
        if (helpLblDesc == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        // The root is cast unchecked, so a root of any other type throws ClassCastException after
        // all six children resolve.
        return new DlgHelpSetupBinding(
                (NestedScrollView) rootView,
                helpChkDelay,
                helpChkDnd,
                helpChkDrivingMode,
                helpChkMaxPerDay,
                helpChkScreenOff,
                helpLblDesc);
    }
}
