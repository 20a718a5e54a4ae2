/*
 * Holds direct references to the views of the fragment_exclusion_list layout, whose root is a
 * CoordinatorLayout, so callers can reach them without repeated lookups. A caller either inflates
 * the layout through one of the inflate overloads or passes an already inflated root to bind. Both
 * paths end in bind, which finds the twelve child views by id and hands them to the private
 * constructor. If any view is absent, no binding is built and an exception names the first missing
 * id.
 */
package com.privitia.smartscheduler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.privitia.smartscheduler.R;

public final class FragmentExclusionListBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; it is the same object that was passed to bind,
   * cast to CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageView btnGlobalHelp;

  @NonNull
  public final ImageView btnUserHelp;

  @NonNull
  public final FloatingActionButton fabAddExclusionList;

  @NonNull
  public final FloatingActionButton fabExclusionMenu;

  @NonNull
  public final LinearLayout layoutFabAddListAction;

  @NonNull
  public final TextView lblGlobalCount;

  @NonNull
  public final TextView lblGlobalName;

  @NonNull
  public final TextView lblNoLists;

  @NonNull
  public final ListView lstExclusionLists;

  @NonNull
  public final LinearLayout pnlGlobalListItem;

  @NonNull
  public final LinearLayout pnlGlobalSystem;

  @NonNull
  public final View viewFabScrim;

  /**
   * Private so that instances come only from bind, which has already checked every argument
   * against null before calling here.
   */
  private FragmentExclusionListBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ImageView btnGlobalHelp, @NonNull ImageView btnUserHelp,
      @NonNull FloatingActionButton fabAddExclusionList,
      @NonNull FloatingActionButton fabExclusionMenu,
      @NonNull LinearLayout layoutFabAddListAction, @NonNull TextView lblGlobalCount,
      @NonNull TextView lblGlobalName, @NonNull TextView lblNoLists,
      @NonNull ListView lstExclusionLists, @NonNull LinearLayout pnlGlobalListItem,
      @NonNull LinearLayout pnlGlobalSystem, @NonNull View viewFabScrim) {
    this.rootView = rootView;
    this.btnGlobalHelp = btnGlobalHelp;
    this.btnUserHelp = btnUserHelp;
    this.fabAddExclusionList = fabAddExclusionList;
    this.fabExclusionMenu = fabExclusionMenu;
    this.layoutFabAddListAction = layoutFabAddListAction;
    this.lblGlobalCount = lblGlobalCount;
    this.lblGlobalName = lblGlobalName;
    this.lblNoLists = lblNoLists;
    this.lstExclusionLists = lstExclusionLists;
    this.pnlGlobalListItem = pnlGlobalListItem;
    this.pnlGlobalSystem = pnlGlobalSystem;
    this.viewFabScrim = viewFabScrim;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the root gets no LayoutParams from a container
   * until something adds it to one.
   */
  @NonNull
  public static FragmentExclusionListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentExclusionListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build the root's LayoutParams from that parent
    // while still returning the root itself; inflating with true would return the parent instead,
    // so attaching is done by hand below.
    View root = inflater.inflate(R.layout.fragment_exclusion_list, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentExclusionListBinding bind(@NonNull View rootView) {
    // Set just before each lookup, so after a break it still holds the id whose view was not
    // found.
    int id;
    // Breaking out of this labelled block skips the constructor and falls through to the
    // exception; finishing the block normally always returns.
    missingId: {
      id = R.id.btn_global_help;
      // Lookups run in this fixed order and stop at the first null. For example, if
      // btn_global_help is present but btn_user_help is absent, the break happens with id set to
      // R.id.btn_user_help, and the later ids are never checked.
      ImageView btnGlobalHelp = ViewBindings.findChildViewById(rootView, id);
      if (btnGlobalHelp == null) {
        break missingId;
      }

      id = R.id.btn_user_help;
      ImageView btnUserHelp = ViewBindings.findChildViewById(rootView, id);
      if (btnUserHelp == null) {
        break missingId;
      }

      id = R.id.fab_add_exclusion_list;
      FloatingActionButton fabAddExclusionList = ViewBindings.findChildViewById(rootView, id);
      if (fabAddExclusionList == null) {
        break missingId;
      }

      id = R.id.fab_exclusion_menu;
      FloatingActionButton fabExclusionMenu = ViewBindings.findChildViewById(rootView, id);
      if (fabExclusionMenu == null) {
        break missingId;
      }

      id = R.id.layout_fab_add_list_action;
      LinearLayout layoutFabAddListAction = ViewBindings.findChildViewById(rootView, id);
      if (layoutFabAddListAction == null) {
        break missingId;
      }

      id = R.id.lbl_global_count;
      TextView lblGlobalCount = ViewBindings.findChildViewById(rootView, id);
      if (lblGlobalCount == null) {
        break missingId;
      }

      id = R.id.lbl_global_name;
      TextView lblGlobalName = ViewBindings.findChildViewById(rootView, id);
      if (lblGlobalName == null) {
        break missingId;
      }

      id = R.id.lbl_no_lists;
      TextView lblNoLists = ViewBindings.findChildViewById(rootView, id);
      if (lblNoLists == null) {
        break missingId;
      }

      id = R.id.lst_exclusion_lists;
      ListView lstExclusionLists = ViewBindings.findChildViewById(rootView, id);
      if (lstExclusionLists == null) {
        break missingId;
      }

      id = R.id.pnl_global_list_item;
      LinearLayout pnlGlobalListItem = ViewBindings.findChildViewById(rootView, id);
      if (pnlGlobalListItem == null) {
        break missingId;
      }

      id = R.id.pnl_global_system;
      LinearLayout pnlGlobalSystem = ViewBindings.findChildViewById(rootView, id);
      if (pnlGlobalSystem == null) {
        break missingId;
      }

      id = R.id.view_fab_scrim;
      View viewFabScrim = ViewBindings.findChildViewById(rootView, id);
      if (viewFabScrim == null) {
        break missingId;
      }

      // The cast assumes the given root is a CoordinatorLayout; a root of any other type throws
      // ClassCastException here, even when every child was found.
      return new FragmentExclusionListBinding((CoordinatorLayout) rootView, btnGlobalHelp,
          btnUserHelp, fabAddExclusionList, fabExclusionMenu, layoutFabAddListAction, lblGlobalCount,
          lblGlobalName, lblNoLists, lstExclusionLists, pnlGlobalListItem, pnlGlobalSystem,
          viewFabScrim);
    }
    // Turns the numeric id into its full resource name in package:type/entry form, so the message
    // names the view rather than printing a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
