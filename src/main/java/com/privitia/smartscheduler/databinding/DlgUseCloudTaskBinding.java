/*
 * Binds the dlg_use_cloud_task layout, whose FrameLayout root contains one required checkbox
 * labelled as a do-not-show-again option. inflate creates the view, and bind, also usable on its
 * own, finds the checkbox once and stores it.
 */
package com.privitia.smartscheduler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.privitia.smartscheduler.R;

/**
 * Layout: dlg_use_cloud_task
 * Root view is FrameLayout.
 */
public final class DlgUseCloudTaskBinding implements ViewBinding {

    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final CheckBox chkUseCloudDoNotShowAgain;

    private DlgUseCloudTaskBinding(
            @NonNull FrameLayout rootView,
            @NonNull CheckBox chkUseCloudDoNotShowAgain) {
        this.rootView = rootView;
        this.chkUseCloudDoNotShowAgain = chkUseCloudDoNotShowAgain;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DlgUseCloudTaskBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DlgUseCloudTaskBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflates without attaching, so bind gets the layout's root; if attaching was asked for,
        // the view is then added by hand, which needs a non-null parent.
        View root = inflater.inflate(R.layout.dlg_use_cloud_task, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DlgUseCloudTaskBinding bind(@NonNull View rootView) {
        // If the checkbox is absent, the NullPointerException names its resource.
        int id = R.id.chkUseCloudDoNotShowAgain;
        CheckBox chkUseCloudDoNotShowAgain = ViewBindings.findChildViewById(rootView, id);
        if (chkUseCloudDoNotShowAgain == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        // The cast is unchecked; a root that is not a FrameLayout throws ClassCastException.
        return new DlgUseCloudTaskBinding((FrameLayout) rootView, chkUseCloudDoNotShowAgain);
    }
}
