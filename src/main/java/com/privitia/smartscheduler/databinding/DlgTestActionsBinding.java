/*
 * Binds the dlg_test_actions layout: a LinearLayout root holding a title, a close button and a
 * LinearLayout container. inflate builds the views and passes the root to bind, which finds the
 * three children by ID and returns a binding whose references stay fixed. A caller that already
 * holds an inflated tree can call bind directly.
 */
package com.privitia.smartscheduler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.privitia.smartscheduler.R;

/**
 * Layout: dlg_test_actions
 * Root view is LinearLayout.
 */
public final class DlgTestActionsBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final MaterialButton testActionsBtnClose;
    /**
     * The container is held as a LinearLayout so that callers can add child views to it.
     */
    @NonNull
    public final LinearLayout testActionsContainer;
    @NonNull
    public final TextView testActionsTitle;

    private DlgTestActionsBinding(
            @NonNull LinearLayout rootView,
            @NonNull MaterialButton testActionsBtnClose,
            @NonNull LinearLayout testActionsContainer,
            @NonNull TextView testActionsTitle) {
        this.rootView = rootView;
        this.testActionsBtnClose = testActionsBtnClose;
        this.testActionsContainer = testActionsContainer;
        this.testActionsTitle = testActionsTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DlgTestActionsBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent, the root gets no LayoutParams from a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DlgTestActionsBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent is used for LayoutParams only; adding happens afterwards, so bind always sees
        // the layout's own root. A null parent with attachToParent true fails at addView.
        View root = inflater.inflate(R.layout.dlg_test_actions, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DlgTestActionsBinding bind(@NonNull View rootView) {
        // id is reassigned before each lookup, so the exception names the view that was missing.
        // The first absence stops the method; e.g. if testActionsContainer is missing, the close
        // button passes and the message names testActionsContainer.
        int id;
        id = R.id.testActionsBtnClose;
        MaterialButton testActionsBtnClose = ViewBindings.findChildViewById(rootView, id);
        if (testActionsBtnClose == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.testActionsContainer;
        LinearLayout testActionsContainer = ViewBindings.findChildViewById(rootView, id);
        if (testActionsContainer == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.testActionsTitle;
        TextView testActionsTitle = ViewBindings.findChildViewById(rootView, id);
        if (testActionsTitle == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        // An unchecked cast: a root that is not a LinearLayout throws ClassCastException.
        return new DlgTestActionsBinding(
                (LinearLayout) rootView,
                testActionsBtnClose,
                testActionsContainer,
                testActionsTitle);
    }
}
