/*
 * Lists stored task flows and lets the user start one now, switch it active or inactive, or open
 * it in the builder; creating a flow needs a purchase. The flows field is the adapter's backing
 * list and reloadFlows refills it in place, so one adapter keeps showing current data. Activating
 * a flow first checks its events with TokenManager, then writes the flag and update time and
 * schedules the flow. Deactivating writes the flag, unschedules the flow and clears its state.
 */
package com.privitia.smartscheduler.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.privitia.smartscheduler.AppUtils;
import com.privitia.smartscheduler.PurchaseGuard;
import com.privitia.smartscheduler.R;
import com.privitia.smartscheduler.ScreenNavigator;
import com.privitia.smartscheduler.TokenManager;
import com.privitia.smartscheduler.dal.DatabaseHelper;
import com.privitia.smartscheduler.databinding.FragmentFlowListBinding;
import com.privitia.smartscheduler.models.db.EventModel;
import com.privitia.smartscheduler.models.db.TaskFlow;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.privitia.smartscheduler.managers.DialogManager;
import com.privitia.smartscheduler.models.AppSetting;

import adapters.TaskFlowAdapter;

import dialogs.MessageDialogFragment;

import helpers.ToolbarHelper;
import helpers.DatabaseOps;

public class TaskFlowListFragment extends BaseFragment {
	public static final String TAG = "TaskFlowListFragment";
	public FragmentFlowListBinding binding;
	public TaskFlowAdapter flowAdapter;
	/**
	 * Shared with the adapter; only cleared and refilled, never reassigned.
	 */
	public ArrayList<TaskFlow> flows = new ArrayList<>();

	@Override
	public int getLayoutResId() {
		return R.layout.fragment_flow_list;
	}

	@Override
	public boolean hasMenu() {
		return true;
	}

	@Override
	public View createView(LayoutInflater inflater, @Nullable ViewGroup container) {
		binding = FragmentFlowListBinding.inflate(inflater, container, false);
		return binding.getRoot();
	}

	@Override
	public void onInitView(Bundle savedInstanceState) {
	}

	@Override
	public void onViewCreated(Bundle savedInstanceState) {
		// The adapter must exist before reloadFlows runs, since reloadFlows calls
		// notifyDataSetChanged on it.
		flowAdapter = new TaskFlowAdapter(activity, flows, activity.getHelper());
		binding.flowLstFlows.setAdapter(flowAdapter);
		flowAdapter.setListener(new TaskFlowAdapter.Listener() {
			@Override
			public void onStartClick(int position, TaskFlow flow) {
				confirmStartFlow(flow);
			}

			@Override
			public void onActiveChanged(int position, TaskFlow flow, boolean checked) {
				try {
					DatabaseHelper dbHelper = activity.getHelper();
					if (checked) {
						List<EventModel> relatedEvents = DatabaseOps.getFlowEvents(dbHelper, flow.Id);
						// Only a flow with events is checked. If the check refuses, the in-memory
						// flag is reset and the row redrawn, and the database is left unchanged.
						if (!relatedEvents.isEmpty() && !TokenManager.canActivateEvents(activity, true, relatedEvents, null)) {
							flow.IsActived = false;
							flowAdapter.notifyDataSetChanged();
							return;
						}
					}

					flow.IsActived = checked;
					// Updates only the isActived and updatedOn columns of the row with this id,
					// not the whole row.
					UpdateBuilder<TaskFlow, Integer> updateBuilder = dbHelper.getDaoTaskFlow().updateBuilder();
					updateBuilder.where().eq("id", flow.Id);
					updateBuilder.updateColumnValue("isActived", checked);
					updateBuilder.updateColumnValue("updatedOn", new Date());
					updateBuilder.update();

					// Unscheduling runs before the flow state is cleared; activation schedules the
					// flow only after the new flag is stored.
					if (!checked) {
						DatabaseOps.unscheduleFlow(dbHelper, activity, flow.Id);
						DatabaseOps.clearFlowState(dbHelper, flow.Id);
					} else
						DatabaseOps.scheduleFlow(activity, dbHelper, flow.Id);

					flowAdapter.notifyDataSetChanged();
				} catch (Exception ex) {
					AppUtils.logException(ex);
				}
			}

			@Override
			public void onEditClick(int position, TaskFlow flow) {
				openFlowBuilder(flow.Id);
			}
		});
		// Id 0 opens the builder for a new flow; without a purchase the user is prompted instead.
		binding.flowBtnAdd.setOnClickListener(v -> {
			if (!AppSetting.getInstant(activity).getPurchase().IsPurchased) {
				PurchaseGuard.promptPurchase(activity);
				return;
			}

			openFlowBuilder(0);
		});

		reloadFlows();
		refreshState();
		// Schedules are refreshed only when the view is created, not on each resume.
		DatabaseOps.refreshFlowSchedules(activity, activity.getHelper());
	}

	@Override
	public void onResume() {
		super.onResume();
		reloadFlows();
		refreshState();
	}

	public void setupMenu(Menu menu) {
		try {
			MenuItem convertItem = menu.findItem(R.id.menu_convert_business_warning);
			// The business-warning item is shown only when shouldShow allows it; after the
			// warning, the callback refreshes the state and this menu.
			convertItem.setVisible(TokenManager.BusinessWarning.shouldShow(activity));
			convertItem.setOnMenuItemClickListener(item -> {
				try {
					TokenManager.BusinessWarning.show(activity, () -> {
						refreshState();
						activity.invalidateOptionsMenu();
					});
				} catch (Exception ex) {
					AppUtils.logException(ex);
				}

				return true;
			});

			menu.findItem(R.id.menu_help).setOnMenuItemClickListener(item -> {
				try {
					showHelpDialog();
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
			ToolbarHelper.applyFlowListState(activity);
		} catch (Exception ex) {
			AppUtils.logException(ex);
		}
	}

	/**
	 * Loads before clearing, so a failed query leaves the current list in place; any error is
	 * logged.
	 */
	public final void reloadFlows() {
		try {
			List<TaskFlow> loaded = DatabaseOps.getTaskFlows(activity.getHelper());
			flows.clear();
			flows.addAll(loaded);
			flowAdapter.notifyDataSetChanged();
			binding.flowLblEmpty.setVisibility(flows.isEmpty() ? View.VISIBLE : View.GONE);
		} catch (Exception ex) {
			AppUtils.logException(ex);
		}
	}

	public final void openFlowBuilder(int flowId) {
		Bundle args = new Bundle();
		args.putInt("flowId", flowId);
		activity.screenNavigator.open(ScreenNavigator.Screen.FlowBuilder, args);
	}

	public final void showHelpDialog() {
		try {
			MessageDialogFragment.newInstance(R.string.flow_help_title, R.string.flow_help_message)
					.show(getChildFragmentManager(),
					"flow_help");
		} catch (Exception ex) {
			AppUtils.logException(ex);
		}
	}

	public final void confirmStartFlow(TaskFlow flow) {
		try {
			DialogManager.showConfirm(activity,
					getString(R.string.flow_start_confirm_title),
					getString(R.string.flow_start_confirm_message),
					() -> {
						try {
							// The boolean from startFlowNow picks the message, and the list is
							// reloaded either way.
							int resId = DatabaseOps.startFlowNow(activity, activity.getHelper(), flow.Id)
									? R.string.text_start_now
									: R.string.flow_start_unavailable;
							showToast(getString(resId));
							reloadFlows();
						} catch (Exception ex) {
							AppUtils.logException(ex);
						}
					});
		} catch (Exception ex) {
			AppUtils.logException(ex);
		}
	}
}
