/*
 * Binds the dlg_rcs_support layout, whose FrameLayout root contains one required checkbox labelled
 * as a do-not-show-again option. inflate creates the view and passes it to bind, which looks the
 * checkbox up once and stores it.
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
 * Layout: dlg_rcs_support
 * Root view is FrameLayout.
 */
public final class DlgRcsSupportBinding implements ViewBinding {

    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final CheckBox chkRcsSupportDoNotShowAgain;

    private DlgRcsSupportBinding(
            @NonNull FrameLayout rootView,
            @NonNull CheckBox chkRcsSupportDoNotShowAgain) {
        this.rootView = rootView;
        this.chkRcsSupportDoNotShowAgain = chkRcsSupportDoNotShowAgain;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DlgRcsSupportBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DlgRcsSupportBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Attaching, when asked for, is done by hand after inflation, so bind always gets the
        // layout's root. A parent is required in that case.
        View root = inflater.inflate(R.layout.dlg_rcs_support, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DlgRcsSupportBinding bind(@NonNull View rootView) {
        // With only one lookup, id is set once; if it is missing, the message names that resource.
        int id = R.id.chkRcsSupportDoNotShowAgain;
        CheckBox chkRcsSupportDoNotShowAgain = ViewBindings.findChildViewById(rootView, id);
        if (chkRcsSupportDoNotShowAgain == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        // An unchecked cast, so a root that is not a FrameLayout throws ClassCastException.
        return new DlgRcsSupportBinding((FrameLayout) rootView, chkRcsSupportDoNotShowAgain);
    }
}
