/*
 * Binds the dlg_use_email_task layout, a FrameLayout root with one required checkbox labelled as a
 * do-not-show-again option. inflate creates the view and bind finds the checkbox by ID, so callers
 * read or change it through the final field.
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
 * Layout: dlg_use_email_task
 * Root view is FrameLayout.
 */
public final class DlgUseEmailTaskBinding implements ViewBinding {

    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final CheckBox chkUseEmailDoNotShowAgain;

    private DlgUseEmailTaskBinding(
            @NonNull FrameLayout rootView,
            @NonNull CheckBox chkUseEmailDoNotShowAgain) {
        this.rootView = rootView;
        this.chkUseEmailDoNotShowAgain = chkUseEmailDoNotShowAgain;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DlgUseEmailTaskBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DlgUseEmailTaskBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent supplies only LayoutParams here. Attaching happens afterwards so that the
        // root handed to bind is the layout's own, and it needs a non-null parent.
        View root = inflater.inflate(R.layout.dlg_use_email_task, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DlgUseEmailTaskBinding bind(@NonNull View rootView) {
        // Only one view is looked up, so id is set once; a missing checkbox produces an error
        // naming this resource.
        int id = R.id.chkUseEmailDoNotShowAgain;
        CheckBox chkUseEmailDoNotShowAgain = ViewBindings.findChildViewById(rootView, id);
        if (chkUseEmailDoNotShowAgain == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        // A root that is not a FrameLayout fails this unchecked cast with ClassCastException.
        return new DlgUseEmailTaskBinding((FrameLayout) rootView, chkUseEmailDoNotShowAgain);
    }
}
