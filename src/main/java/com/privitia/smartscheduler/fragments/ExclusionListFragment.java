/*
 * Shows one global exclusion list and the user-created exclusion lists, with item and assignment
 * counts read from the database, and lets the user create a new list from a floating action menu.
 * Both onViewCreated and onResume reapply screen state, refresh the global count and rebuild the
 * list adapter, so the counts are read again each time the fragment returns. The menu's open state
 * is held in fabExpanded and always changes through setFabMenuOpen, with or without animation.
 * Every route to a list's detail screen goes through openListDetail, which closes the menu first
 * and passes the list id.
 */
package com.privitia.smartscheduler.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.privitia.smartscheduler.AppUtils;
import com.privitia.smartscheduler.R;
import com.privitia.smartscheduler.ScreenNavigator;
import com.privitia.smartscheduler.dal.DatabaseHelper;
import com.privitia.smartscheduler.databinding.FragmentExclusionListBinding;
import com.privitia.smartscheduler.models.db.ExclusionList;

import java.util.ArrayList;
import java.util.List;

import adapters.ExclusionListAdapter;

import com.privitia.smartscheduler.managers.DialogManager;
import helpers.ToolbarHelper;
import helpers.DatabaseOps;
import helpers.TooltipHelper;

public class ExclusionListFragment extends BaseFragment {
    /**
     * Set in createView and cleared in onDestroyView; methods that may run after the view is gone
     * check it for null first.
     */
    public FragmentExclusionListBinding binding;
    public ExclusionListAdapter listAdapter;
    /**
     * Loaded once in onViewCreated and not reloaded in onResume; updateGlobalCount does nothing
     * while it is null.
     */
    public ExclusionList globalList;
    /**
     * Read by toggleFabMenu to decide which way to flip, and by the close animations' end actions
     * so they skip hiding views if the menu was reopened in the meantime.
     */
    public boolean fabExpanded;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_exclusion_list;
    }

    @Override
    public boolean hasMenu() {
        return true;
    }

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container) {
        binding = FragmentExclusionListBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onInitView(Bundle savedInstanceState) {
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState) {
        refreshState();
        // The global row's click lambda reads this field when tapped, so it opens whatever list is
        // loaded at that moment. updateGlobalCount below also needs this field set first.
        globalList = DatabaseOps.getGlobalExclusionList(activity.getHelper());
        binding.pnlGlobalListItem.setOnClickListener(v -> openListDetail(globalList));
        setupFabListeners();
        binding.btnGlobalHelp.setOnClickListener(v -> TooltipHelper.showTooltip(v, getString(R.string.exclusion_list_global_system_info)));
        binding.btnUserHelp.setOnClickListener(v -> TooltipHelper.showTooltip(v, getString(R.string.exclusion_list_user_created_info)));
        updateGlobalCount();
        loadLists();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the view-creation refresh so state, counts and lists are read again on every
        // return, and shuts a menu left open without animating.
        refreshState();
        closeFabMenu(false);
        updateGlobalCount();
        loadLists();
    }

    /**
     * Only the tasks item is wired, switching to the Dashboard screen; a missing item or a failed
     * switch is logged instead of thrown.
     */
    public void setupMenu(Menu menu) {
        try {
            menu.findItem(R.id.menu_tasks).setOnMenuItemClickListener(item -> {
                try {
                    activity.screenNavigator.switchTo(ScreenNavigator.Screen.Dashboard);
                } catch (Exception ex) {
                    AppUtils.logException(ex);
                }
                return true;
            });
        } catch (Exception ex) {
            AppUtils.logException(ex);
        }
    }

    public void refreshState() {
        try {
            ToolbarHelper.applyExclusionListState(activity);
        } catch (Exception ex) {
            AppUtils.logException(ex);
        }
    }

    /**
     * Queries the count on every call; for example, a global list with 3 items gives the
     * exclusion_list_items_count text formatted with 3.
     */
    public void updateGlobalCount() {
        if (globalList == null || binding == null) {
            return;
        }
        int count = DatabaseOps.countExclusionItems(activity.getHelper(), globalList);
        binding.lblGlobalCount.setText(getString(R.string.exclusion_list_items_count, count));
    }

    /**
     * Builds a new adapter on each call instead of updating the old one, after filling every
     * list's cached item and assignment counts so the rows can show them. That costs two count
     * queries per list.
     */
    public void loadLists() {
        if (binding == null) {
            return;
        }
        DatabaseHelper dbHelper = activity.getHelper();
        List<ExclusionList> lists = DatabaseOps.getUserExclusionLists(dbHelper);
        for (ExclusionList list : lists) {
            list.cachedItemCount = DatabaseOps.countExclusionItems(dbHelper, list);
            list.cachedAssignmentCount = DatabaseOps.countExclusionAssignments(dbHelper, list);
        }

        // The adapter gets a copy of the loaded list, and tapping a row opens that list's detail
        // screen.
        listAdapter = new ExclusionListAdapter(activity, new ArrayList<>(lists), this::openListDetail);
        binding.lstExclusionLists.setAdapter(listAdapter);
        // With zero user lists the empty label replaces the list view; otherwise the list view is
        // shown and the label hidden.
        if (lists.isEmpty()) {
            binding.lblNoLists.setVisibility(View.VISIBLE);
            binding.lstExclusionLists.setVisibility(View.GONE);
        } else {
            binding.lblNoLists.setVisibility(View.GONE);
            binding.lstExclusionLists.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The main button toggles the menu, a tap on the scrim collapses it, and both the action row
     * and its small button open the create dialog. The menu then starts closed without animation.
     */
    public void setupFabListeners() {
        try {
            if (binding == null) {
                return;
            }
            binding.fabExclusionMenu.setOnClickListener(v -> toggleFabMenu());
            binding.viewFabScrim.setOnClickListener(v -> collapseFabMenu());
            View.OnClickListener createListener = v -> {
                try {
                    collapseFabMenu();
                    showCreateListDialog();
                } catch (Exception ex) {
                    AppUtils.logException(ex);
                }
            };
            binding.layoutFabAddListAction.setOnClickListener(createListener);
            binding.fabAddExclusionList.setOnClickListener(createListener);
            closeFabMenu(false);
        } catch (Exception ex) {
            AppUtils.logException(ex);
        }
    }

    /**
     * Flips the current fabExpanded value, always animated.
     */
    public void toggleFabMenu() {
        try {
            setFabMenuOpen(!fabExpanded, true);
        } catch (Exception ex) {
            AppUtils.logException(ex);
        }
    }

    public void collapseFabMenu() {
        closeFabMenu(true);
    }

    /**
     * The non-animated form is used on lifecycle and navigation paths, where the menu must be
     * reset at once.
     */
    public void closeFabMenu(boolean animated) {
        try {
            setFabMenuOpen(false, animated);
        } catch (Exception ex) {
            AppUtils.logException(ex);
        }
    }

    /**
     * fabExpanded is set before any animation starts, so the end action of an earlier close sees a
     * later reopen and leaves the views visible.
     */
    public void setFabMenuOpen(boolean open, boolean animated) {
        try {
            if (binding == null) {
                return;
            }
            fabExpanded = open;
            binding.fabExclusionMenu.setImageResource(open ? R.drawable.ic_close : R.drawable.ic_plus);
            binding.fabExclusionMenu.setContentDescription(getString(R.string.text_actions));
            // 16 dp converted to pixels; at density 2.0 the action row sits 32 px below its
            // resting place while hidden.
            float translationDistance = 16f * getResources().getDisplayMetrics().density;
            // Instant path: running animations are cancelled first so a tween still in progress
            // cannot keep changing alpha or translation after the final values are set here.
            if (!animated) {
                binding.viewFabScrim.animate().cancel();
                binding.layoutFabAddListAction.animate().cancel();
                binding.viewFabScrim.setAlpha(open ? 1f : 0f);
                binding.viewFabScrim.setVisibility(open ? View.VISIBLE : View.GONE);
                binding.layoutFabAddListAction.setAlpha(open ? 1f : 0f);
                binding.layoutFabAddListAction.setTranslationY(open ? 0f : translationDistance);
                binding.layoutFabAddListAction.setVisibility(open ? View.VISIBLE : View.GONE);
                return;
            }

            // Opening makes both views visible and resets the action row to transparent and offset
            // before animating. The row then fades in and slides up over 180 ms, and the scrim
            // fades in over 150 ms.
            if (open) {
                binding.viewFabScrim.animate().cancel();
                binding.layoutFabAddListAction.animate().cancel();
                binding.viewFabScrim.setVisibility(View.VISIBLE);
                binding.layoutFabAddListAction.setVisibility(View.VISIBLE);
                binding.layoutFabAddListAction.setAlpha(0f);
                binding.layoutFabAddListAction.setTranslationY(translationDistance);
                binding.viewFabScrim.animate().alpha(1f).setDuration(150).start();
                binding.layoutFabAddListAction.animate().alpha(1f).translationY(0f).setDuration(180).start();
            } else {
                // Closing fades both views out over 120 ms and hides them only when the fade ends.
                binding.viewFabScrim.animate().cancel();
                binding.layoutFabAddListAction.animate().cancel();
                binding.viewFabScrim.animate()
                        .alpha(0f)
                        .setDuration(120)
                        .withEndAction(() -> {
                            try {
                                // Skips hiding if the view was destroyed or the menu reopened
                                // before the fade finished.
                                if (binding != null && !fabExpanded) {
                                    binding.viewFabScrim.setVisibility(View.GONE);
                                }
                            } catch (Exception ex) {
                                AppUtils.logException(ex);
                            }
                        })
                        .start();
                binding.layoutFabAddListAction.animate()
                        .alpha(0f)
                        .translationY(translationDistance)
                        .setDuration(120)
                        .withEndAction(() -> {
                            try {
                                if (binding != null && !fabExpanded) {
                                    binding.layoutFabAddListAction.setVisibility(View.GONE);
                                }
                            } catch (Exception ex) {
                                AppUtils.logException(ex);
                            }
                        })
                        .start();
            }
        } catch (Exception ex) {
            AppUtils.logException(ex);
        }
    }

    public void showCreateListDialog() {
        try {
            // The menu is closed instantly before the input dialog opens; the two trailing
            // booleans are passed to CreateCustomDialog as given.
            closeFabMenu(false);
            DialogManager.CreateCustomDialog(activity,
                    R.string.exclusion_list_create,
                    R.layout.dlg_input,
                    android.R.string.ok,
                    dialog -> {
                        try {
                            EditText input = dialog.findViewById(R.id.txt_input);
                            // A missing input field or null text counts as an empty name.
                            String name = input != null && input.getText() != null
                                    ? input.getText().toString().trim()
                                    : "";
                            // A blank or whitespace-only name shows a message and returns without
                            // dismissing, so the user can correct the input.
                            if (TextUtils.isEmpty(name)) {
                                showToast(getString(R.string.exclusion_list_name_required));
                                return;
                            }

                            // Lists are reloaded before dismissing so the new list shows up. The
                            // detail screen opens only if creation returned a list.
                            ExclusionList createdList = DatabaseOps.createExclusionList(activity.getHelper(), name);
                            loadLists();
                            dialog.dismiss();
                            if (createdList != null) {
                                openListDetail(createdList);
                            }
                        } catch (Exception ex) {
                            AppUtils.logException(ex);
                        }
                    },
                    true,
                    false).show();
        } catch (Exception ex) {
            AppUtils.logException(ex);
        }
    }

    public void openListDetail(ExclusionList list) {
        // Expects a non-null list; its Id is passed to the detail screen under "exclusionListId".
        closeFabMenu(false);
        Bundle bundle = new Bundle();
        bundle.putInt("exclusionListId", list.Id);
        activity.screenNavigator.open(ScreenNavigator.Screen.ExclusionListDetail, bundle);
    }

    @Override
    public void onDestroyView() {
        // The menu views are reset while binding is still set, because it is cleared just after.
        closeFabMenu(false);
        super.onDestroyView();
        binding = null;
    }

}
