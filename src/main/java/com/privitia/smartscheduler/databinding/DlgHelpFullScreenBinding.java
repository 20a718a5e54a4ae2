/*
 * Gives callers typed references to the views of the dlg_help_full_screen layout: a close button,
 * title, message, a content container, a scroll area and a scroll indicator with its arrow. Either
 * inflate overload builds the layout and passes its root to bind, which finds each child once and
 * returns an instance whose fields never change. bind can also be called on a view that was
 * inflated elsewhere. Because the constructor is private, every instance comes from bind, so every
 * field is non-null.
 */
package com.privitia.smartscheduler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.privitia.smartscheduler.R;

/**
 * Layout: dlg_help_full_screen
 */
public final class DlgHelpFullScreenBinding implements ViewBinding {

    /**
     * Private and reached through getRoot, which returns the same LinearLayout that bind cast, so
     * callers cannot swap it.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final MaterialButton helpFullScreenBtnClose;
    @NonNull
    public final LinearLayout helpFullScreenContent;
    @NonNull
    public final TextView helpFullScreenMessage;
    @NonNull
    public final ScrollView helpFullScreenScroll;
    @NonNull
    public final ImageView helpFullScreenScrollArrow;
    @NonNull
    public final LinearLayout helpFullScreenScrollIndicator;
    @NonNull
    public final TextView helpFullScreenTitle;

    private DlgHelpFullScreenBinding(
            @NonNull LinearLayout rootView,
            @NonNull MaterialButton helpFullScreenBtnClose,
            @NonNull LinearLayout helpFullScreenContent,
            @NonNull TextView helpFullScreenMessage,
            @NonNull ScrollView helpFullScreenScroll,
            @NonNull ImageView helpFullScreenScrollArrow,
            @NonNull LinearLayout helpFullScreenScrollIndicator,
            @NonNull TextView helpFullScreenTitle) {
        this.rootView = rootView;
        this.helpFullScreenBtnClose = helpFullScreenBtnClose;
        this.helpFullScreenContent = helpFullScreenContent;
        this.helpFullScreenMessage = helpFullScreenMessage;
        this.helpFullScreenScroll = helpFullScreenScroll;
        this.helpFullScreenScrollArrow = helpFullScreenScrollArrow;
        this.helpFullScreenScrollIndicator = helpFullScreenScrollIndicator;
        this.helpFullScreenTitle = helpFullScreenTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DlgHelpFullScreenBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the inflater creates no LayoutParams for the root; the root's
        // layout_* attributes have nothing to apply to until the view is added to a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DlgHelpFullScreenBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflates with attach set to false even when attaching is asked for. The parent still
        // supplies LayoutParams, and the view is added by hand afterwards, so the root passed to
        // bind is always this layout's own root and never the parent. When attachToParent is true,
        // parent must be non-null.
        View root = inflater.inflate(R.layout.dlg_help_full_screen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DlgHelpFullScreenBinding bind(@NonNull View rootView) {
        // id is reassigned before each lookup so that the exception names the view that failed.
        // Lookups run in a fixed order and stop at the first miss. For example, if
        // helpFullScreenMessage is absent, the button and content are found, and the message ends
        // with a name such as com.privitia.smartscheduler:id/helpFullScreenMessage.
        int id;
        id = R.id.helpFullScreenBtnClose;
        MaterialButton helpFullScreenBtnClose = ViewBindings.findChildViewById(rootView, id);
        if (helpFullScreenBtnClose == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.helpFullScreenContent;
        LinearLayout helpFullScreenContent = ViewBindings.findChildViewById(rootView, id);
        if (helpFullScreenContent == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.helpFullScreenMessage;
        TextView helpFullScreenMessage = ViewBindings.findChildViewById(rootView, id);
        if (helpFullScreenMessage == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.helpFullScreenScroll;
        ScrollView helpFullScreenScroll = ViewBindings.findChildViewById(rootView, id);
        if (helpFullScreenScroll == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.helpFullScreenScrollArrow;
        ImageView helpFullScreenScrollArrow = ViewBindings.findChildViewById(rootView, id);
        if (helpFullScreenScrollArrow == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.helpFullScreenScrollIndicator;
        LinearLayout helpFullScreenScrollIndicator = ViewBindings.findChildViewById(rootView, id);
        if (helpFullScreenScrollIndicator == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.helpFullScreenTitle;
        TextView helpFullScreenTitle = ViewBindings.findChildViewById(rootView, id);
        if (helpFullScreenTitle == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        // The cast is unchecked, so a root that is not a LinearLayout throws ClassCastException,
        // but only after all seven children were found.
        return new DlgHelpFullScreenBinding(
                (LinearLayout) rootView,
                helpFullScreenBtnClose,
                helpFullScreenContent,
                helpFullScreenMessage,
                helpFullScreenScroll,
                helpFullScreenScrollArrow,
                helpFullScreenScrollIndicator,
                helpFullScreenTitle);
    }
}
