/*
 * Builds and edits task flows, where each step is a child EventModel joined to its parent by a
 * TaskFlowEdge. showStepEditor turns a stored child event into an EasyAddDraft for the step
 * dialog. createStep, saveEditedStep and saveEdgeEdit check that draft and write it into an event,
 * either through DatabaseOps.createEvent or through applyFormToModel, then apply edge settings and
 * reply options. Every event touched in the session is recorded in eventEntries, where autoAdded
 * is true only for events inserted by createStep. The edges list, contactAdapter/contacts and
 * selectedReplyOption are shared by the dialogs and must be loaded before saving reply options,
 * which is skipped while they are null.
 */
package com.privitia.smartscheduler.fragments;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import androidx.annotation.Nullable;
import com.google.android.material.button.MaterialButton;
import com.privitia.smartscheduler.R;
import com.privitia.smartscheduler.dal.DatabaseHelper;
import com.privitia.smartscheduler.databinding.DlgFlowEaManagerBinding;
import com.privitia.smartscheduler.databinding.DlgFlowEdgeSettingsBinding;
import com.privitia.smartscheduler.databinding.DlgFlowStepRecipientsBinding;
import com.privitia.smartscheduler.AppUtils;
import com.privitia.smartscheduler.ContactRepository;
import com.privitia.smartscheduler.models.EConditionAction;
import com.privitia.smartscheduler.models.EConditionCondition;
import com.privitia.smartscheduler.models.EConditionTarget;
import com.privitia.smartscheduler.models.EFlowPreviousTaskRequirement;
import com.privitia.smartscheduler.models.EReplyOption;
import com.privitia.smartscheduler.models.ETaskFlowEaTiming;
import com.privitia.smartscheduler.models.ETaskType;
import com.privitia.smartscheduler.models.EventCondition;
import com.privitia.smartscheduler.models.FlowConditionConfig;
import com.privitia.smartscheduler.models.TaskExtraData;
import com.privitia.smartscheduler.models.db.EventModel;
import com.privitia.smartscheduler.models.db.SharedSmsContact;
import com.privitia.smartscheduler.models.db.TaskFlow;
import com.privitia.smartscheduler.models.db.TaskFlowEdge;
import com.privitia.smartscheduler.models.db.TaskFlowLog;
import com.privitia.smartscheduler.PermissionHelper;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import adapters.FlowEditorHost;
import adapters.SendPanel;
import adapters.LabelSpinnerAdapter;
import callbacks.DialogDismissListener;

import helpers.DatabaseOps;
import helpers.ConfirmDialog;

public class TaskFlowBuilderFragment extends BaseFragment{
	public TaskFlow taskFlow;
	public boolean isEditing = false;
	// IDs of events marked as edited in detail
	public final Set<Integer> editedEventIds = new HashSet<>();
	public boolean awaitingDetail = false;
	// Tracks all events created during this flow builder session, keyed by EventKey.
	// Stores the entry plus a flag indicating whether the event was newly auto-added
	// (true) vs. an existing edge child that the user may have edited (false).
	public final Map<UUID, EventEntry> eventEntries = new LinkedHashMap<>();
	public FlowEditorHost flowHelper;
	public ArrayList<TaskFlowEdge> edges = new ArrayList<>();
	public SendPanel contactAdapter;
	public ArrayList<SharedSmsContact> contacts;
	public LabelSpinnerAdapter<EReplyOption> replyOptionAdapter;
	public EReplyOption selectedReplyOption;
	public final Map<java.util.UUID, ArrayList<SharedSmsContact>> contactsByEvent = new LinkedHashMap<>();

	/**
	 * Builds the dialog prefill from the stored child event only when it is not a normal flow
	 * task; normal flow tasks get a default draft. The action codes are the reverse of the mapping
	 * in createStep: sms gives 1, a forward gives 2, alarm gives 3 and anything else gives 0. The
	 * forward test runs before the alarm test.
	 */
	public final void showStepEditor(TaskFlowEdge edge, @Nullable EasyAddDraft draft, int parentType, @Nullable TaskFlowEdge convertedEdge) {
		try {
			EventModel event = edge.getChildEvent();
			// Without a child event there is nothing to edit, so no dialog opens.
			if (event == null) return;
			boolean isFlowNormalTask = event.isFlowNormalTask();

			// Build type-aware draft
			EasyAddDraft prefill = new EasyAddDraft();
			if (!isFlowNormalTask) {
				String extraStr = event.TaskTypeCommonValue;
				TaskExtraData extra = null;
				boolean isForward = false;
				if (extraStr != null) {
					extra = TaskExtraData.fromJson(extraStr);
					isForward = extra.IsForward;
				}

				if (event.TaskType == ETaskType.sms) {
					prefill.action = 1;
				} else if (isForward) {
					prefill.action = 2;
				} else if (event.TaskType == ETaskType.alarm) {
					prefill.action = 3;
				} else {
					prefill.action = 0;
				}

				// A forward keeps its target number in Description, so the text goes to
				// description; other types keep their message there, so it goes to conditionText.
				if (isForward) {
					prefill.description = event.Description != null ? event.Description : "";
				} else {
					prefill.conditionText = event.Description != null ? event.Description : "";
				}

				prefill.title = event.Title != null ? event.Title : "";

				// Only the first content_message/accept_if_match condition is read. Its condition
				// index goes into delay through conditionToIndex, and its keyword goes into
				// extraText.
				if (extra != null && extra.Conditions != null) {
					for (EventCondition cond : extra.Conditions) {
						if (cond.Target == EConditionTarget.content_message
								&& cond.Action == EConditionAction.accept_if_match) {
							prefill.conditionChecked = true;
							prefill.delay = conditionToIndex(cond.Condition);
							prefill.extraText = cond.Value != null ? cond.Value : "";
							break;
						}
					}
				}

				// Carry over the user's in-progress draft
				if (draft != null) {
					// action, conditionChecked and delay always take the draft's values, while the
					// strings keep the stored values when the draft field is null. The title is
					// never taken from the draft.
					prefill.action = draft.action;
					prefill.conditionText = draft.conditionText != null ? draft.conditionText : prefill.conditionText;
					prefill.description = draft.description != null ? draft.description : prefill.description;
					prefill.conditionChecked = draft.conditionChecked;
					prefill.delay = draft.delay;
					prefill.extraText = draft.extraText != null ? draft.extraText : prefill.extraText;
				}
			}

			CrashReporter reporter = new CrashReporter();
			// Building the dialog is deferred to showStepEditDialog, which receives the prefill,
			// edges and event captured at this point.
			reporter.layoutListener = (vg, ab, crash) -> showStepEditDialog(this, parentType, isFlowNormalTask, prefill, edge, convertedEdge, event, vg, ab, crash);

			ConfirmDialog.show(getChildFragmentManager(), reporter, "flowStepEasyEdit");
		} catch (Exception e) {
			AppUtils.logException(e);
		}
	}

	/**
	 * Form state shared by the step dialogs. action uses the codes 0 reply, 1 sms, 2 forward and 3
	 * alarm, as decoded in createStep. delay is the index passed to conditionFromIndex.
	 */
	public static class EasyAddDraft {
		public int action = 0;
		public String title = "", conditionText = "", description = "";
		public boolean conditionChecked = false;
		public int delay = 0;
		public String extraText = "";

		public EasyAddDraft() {}
	}

	public static class EventEntry {
		public final EventModel event;
		public final boolean autoAdded;

		public EventEntry(EventModel event, boolean autoAdded) {
			this.event = event;
			this.autoAdded = autoAdded;
		}
	}

	/**
	 * Edge dialog state; taskType is the second argument that validateStep and needsRecipientStep
	 * receive.
	 */
	public static class EdgeConditionState {
		public List<EFlowPreviousTaskRequirement> requirementOptions;
		public EFlowPreviousTaskRequirement selectedRequirement;
		public ETaskType taskType;

		public EdgeConditionState() {}
	}

	/** Calls {@link #createEvent} with values from the given draft. */
	public final boolean submitForm(EasyAddDraft draft) {
		// Only extraText is trimmed here; createEvent gets the other strings as typed, with null
		// turned into an empty string.
		String extraText = draft.extraText != null ? draft.extraText.trim() : "";
		return createEvent(
			draft.action,
			normalizeTitle(draft.title),
			draft.conditionText != null ? draft.conditionText : "",
			draft.description != null ? draft.description : "",
			draft.conditionChecked,
			draft.delay,
			extraText);
	}

	/** Flag an event model as edited via detail activity. */
	public final void markEditedInDetail(EventModel event) {
		// Unsaved events (Id 0 or less) and null are ignored, so editedEventIds holds only
		// persisted ids.
		if (event == null || event.Id <= 0) return;
		event.EditedInDetail = true;
		event.SourceType = 1;
		editedEventIds.add(event.Id);
	}

	public final void showEaManager(TaskFlowEdge edge) {
		try {
			if (edge == null || edge.Event == null) {
				showToast(getString(R.string.flow_error_no_root_task));
				return;
			}

			View view = LayoutInflater.from(activity).inflate(R.layout.dlg_flow_ea_manager, null);
			DlgFlowEaManagerBinding binding = DlgFlowEaManagerBinding.bind(view);

			ETaskFlowEaTiming timing = timingForModel(edge.Event);
			binding.flowEaTimingHint.setText(getString(timing == ETaskFlowEaTiming.per_reply_sent
				? R.string.flow_ea_timing_per_reply
				: R.string.flow_ea_timing_on_complete));

			final androidx.appcompat.app.AlertDialog dlg = new androidx.appcompat.app.AlertDialog.Builder(activity)
				.setTitle(R.string.flow_ea_manager_title)
				.setView(view)
				.setPositiveButton(R.string.text_close, null)
				.create();

			// A one-element array lets the Runnable refer to itself. populateEaList and the add
			// dialog both receive the same runnable, so they can redraw the list after a change.
			final Runnable[] listener = new Runnable[1];
			listener[0] = () -> populateEaList(binding, edge, dlg, listener[0]);
			listener[0].run();

			binding.flowEaBtnAdd.setOnClickListener(v -> showAddActionDialog(edge, listener[0]));

			dlg.setOnDismissListener(new DialogDismissListener(this));

			dlg.show();
		} catch (Exception e) {
			AppUtils.logException(e);
		}
	}

	/**
	 * Steps run in this order: decode the action, check permission and fields, run validateStep,
	 * insert the event, run canSaveEvent, compare with isSameEvent, and finally configure the
	 * edge. Every failure after the insert deletes the new event and returns false.
	 */
	public final boolean createStep(EventModel parentEvent, EasyAddDraft draft, DlgFlowEdgeSettingsBinding edgeBinding, EdgeConditionState state) {
		try {
			int action = draft.action;
			ETaskType type;
			boolean isForward = false;
			if (action == 1) {
				type = ETaskType.sms;
			} else if (action == 2) {
				type = ETaskType.smsreply;
				isForward = true;
			} else if (action == 3) {
				type = ETaskType.alarm;
			} else {
				type = ETaskType.smsreply;
			}

			// A missing SMS permission returns false without showing a message from this method.
			if (type == ETaskType.sms && !PermissionHelper.hasSmsPermission(activity, true)) {
				return false;
			}

			String conditionText = draft.conditionText != null ? draft.conditionText.trim() : "";
			String descrpit = draft.description != null ? draft.description.trim() : "";
			String extraText = draft.extraText != null ? draft.extraText.trim() : "";
			// A forward must carry a valid phone number in description. Any other type except
			// alarm needs non-empty message text.
			if (isForward) {
				ContactRepository cr = ContactRepository.getInstance(activity);
				if (!cr.isValidNumber(cr.normalizeNumber(descrpit))) {
					showToast(getString(R.string.msg_valid_forward_to_new));
					return false;
				}
			} else {
				boolean isAlarm = (type == ETaskType.alarm);
				if (!isAlarm && TextUtils.isEmpty(conditionText)) {
					showToast(getString(R.string.flow_step_error_no_message));
					return false;
				}
			}

			// A checked keyword condition with a blank keyword is rejected for every type.
			if (draft.conditionChecked && TextUtils.isEmpty(extraText)) {
				showToast(getString(R.string.flow_step_error_no_keyword));
				return false;
			}

			if (!validateStep(type, state.taskType, edgeBinding)) return false;

			DatabaseHelper dbHelper = activity.getHelper();
			// Example: action 2 with description "+15550100" stores the number as the description;
			// action 0 stores conditionText instead.
			String description = isForward ? descrpit : conditionText;
			EConditionCondition condition = draft.conditionChecked
					? conditionFromIndex(draft.delay) : null;
			EventModel childModel = DatabaseOps.createEvent(activity, dbHelper, description,
					normalizeTitle(draft.title), type, isForward, condition,
					draft.conditionChecked ? extraText : null);
			// The new event is recorded as autoAdded before canSaveEvent runs.
			eventEntries.put(childModel.EventKey, new EventEntry(childModel, true));

			if (!canSaveEvent(childModel)) {
				deleteEvent(dbHelper, childModel);
				return false;
			}

			boolean validateChild = isSameEvent(parentEvent, childModel);

			if (validateChild) {
				// This assumes the new step's edge is the last entry in edges. An empty list
				// throws, and the catch below reports it as a creation error.
				TaskFlowEdge savedEdge = edges.get(edges.size() - 1);
				savedEdge.setConditionConfig(buildConditionConfig(edgeBinding, state));
				savedEdge.IsEndpoint = edgeBinding.flowEdgeChkEndpoint.isChecked();
				// The recipient endpoint flag can only be true for types that isRecipientCapable
				// accepts.
				savedEdge.IsRecipientEndpoint = isRecipientCapable(type) && edgeBinding.flowEdgeChkRecipientEndpoint.isChecked();

				if (isSmsType2(type)) {
					if (contactAdapter != null && contacts != null) {
						// For a new step, whether recipients are still pending depends on the edge
						// binding and on the parent task type.
						boolean hasPendingRecipients = needsRecipientStep(type, state.taskType, edgeBinding);
						saveReplyOptions(childModel, type, hasPendingRecipients);
					}
				}
				return true;
			} else {
				deleteEvent(dbHelper, childModel);
				return false;
			}
		} catch (Exception e) {
			AppUtils.logException(e);
			showToast(getString(R.string.flow_error_creating_step, e.getMessage()));
			return false;
		}
	}

	/**
	 * Matches when the filter is a case-insensitive substring of the display number, the raw
	 * number or the friendly name. Example: filter "555" matches a display number of "+1 555
	 * 0100". An empty filter, or an exception while reading the contact, counts as a match, so the
	 * contact stays in the list.
	 */
	public final boolean matchesFilter(SharedSmsContact contact, String normalizedFilter) {
		if (TextUtils.isEmpty(normalizedFilter)) return true;
		try {
			String lower = normalizedFilter.toLowerCase();
			String display = contact.GetDisplayPhoneNumber();
			if (display != null && display.toLowerCase().contains(lower)) return true;
			String raw = contact.GetPhoneNumber();
			if (raw != null && raw.toLowerCase().contains(lower)) return true;
			String name = contact.GetFriendlyName();
			if (name != null && name.toLowerCase().contains(lower)) return true;
		} catch (Exception e) {
			return true;
		}
		return false;
	}

	/**
	 * Shows up to 50 log rows for this flow in one dialog. Each entry gives the result, the parent
	 * → child titles, the contact, the timestamp and the detail, with a blank line between
	 * entries. Trimming removes the final blank line.
	 */
	public final void showLog() {
		if (taskFlow == null) return;
		try {
			DatabaseHelper db = activity.getHelper();
			List<TaskFlowLog> logs = DatabaseOps.loadFlowLogs(db, taskFlow.Id, 50);

			if (logs.isEmpty()) {
				showToast(getString(R.string.flow_log_empty));
				return;
			}

			StringBuilder sb = new StringBuilder();
			for (TaskFlowLog log : logs) {
				String resultStr;
				switch (log.Result) {
					case passed: resultStr = getString(R.string.flow_log_passed); break;
					case skipped: resultStr = getString(R.string.flow_log_skipped); break;
					case failed: resultStr = getString(R.string.flow_log_failed); break;
					// Results without a localized string are shown by their enum name.
					default: resultStr = log.Result.name(); break;
				}

				String parentTitle = "";
				// The arrow line appears only when the edge and both of its events are present; a
				// missing title is shown as "?".
				if (log.FlowEdge != null && log.FlowEdge.getParentEvent() != null && log.FlowEdge.getChildEvent() != null) {
					String pt = log.FlowEdge.getParentEvent().Title != null ? log.FlowEdge.getParentEvent().Title : "?";
					String ct = log.FlowEdge.getChildEvent().Title != null ? log.FlowEdge.getChildEvent().Title : "?";
					parentTitle = pt + " → " + ct;
				}

				sb.append(resultStr).append("\n");
				if (!parentTitle.isEmpty()) {
					sb.append(parentTitle).append("\n");
				}
				if (log.ContactIdentifier != null && !log.ContactIdentifier.isEmpty()) {
					sb.append(getString(R.string.flow_log_contact_format, log.ContactIdentifier)).append("\n");
				}
				sb.append(AppUtils.formatTimestamp(log.TriggeredOn));
				if (log.Detail != null && !log.Detail.isEmpty()) {
					sb.append("\n").append(log.Detail);
				}
				sb.append("\n\n");
			}

			new androidx.appcompat.app.AlertDialog.Builder(activity)
				.setTitle(R.string.flow_log_title)
				.setMessage(sb.toString().trim())
				.setPositiveButton(android.R.string.ok, null)
				.show();
		} catch (Exception e) {
			AppUtils.logException(e);
		}
	}

	/**
	 * Validates against the event's own type with no edge binding, then saves reply options with
	 * pending recipients always true. A null event reaches applyFormToModel, whose catch returns
	 * false.
	 */
	public final boolean saveEditedStep(EventModel event, EasyAddDraft draft) {
		ETaskType parentType = event != null ? event.TaskType : null;
		if (!validateStep(parentType, null, null)) return false;

		if (!applyFormToModel(event, draft)) return false;

		if (isSmsType2(parentType)) {
			if (contactAdapter != null && contacts != null && event != null) {
				saveReplyOptions(event, parentType, true);
			}
		}

		// The root task card may show this step, so it is redrawn after the save.
		refreshRootTaskCard();

		showToast(getString(R.string.flow_edit_step_saved));
		return true;
	}

	/**
	 * Corrects IsRecipientEndpoint and PreviousTaskRequirement on an edge pointing to the given event.
	 */
	public final void normalizePreviousRequirement(TaskFlowEdge edge) {
		// A null child is checked as type null. The requirement is resolved from the parent's task
		// type and the current value, and the config is written back only when the value changes.
		// A config created here is therefore kept only when the resolved value is not null.
		if (edge == null) return;
		EventModel child = edge.getChildEvent();
		if (!isRecipientCapable(child != null ? edge.getChildEvent().TaskType : null)) {
			edge.IsRecipientEndpoint = false;
		}
		FlowConditionConfig cfg = edge.getConditionConfig();
		EFlowPreviousTaskRequirement current = cfg != null ? cfg.PreviousTaskRequirement : null;
		EFlowPreviousTaskRequirement normalized = resolveRequirement(
				edge.getParentEvent() != null ? edge.getParentEvent().TaskType : null, current);
		if (cfg == null) cfg = new FlowConditionConfig();
		if (cfg.PreviousTaskRequirement != normalized) {
			cfg.PreviousTaskRequirement = normalized;
			edge.setConditionConfig(cfg);
		}
	}

	public final void showOpenTaskSheet(final EventModel event) {
		try {
			final com.google.android.material.bottomsheet.BottomSheetDialog dlg =
				new com.google.android.material.bottomsheet.BottomSheetDialog(activity);
			android.widget.LinearLayout layout = new android.widget.LinearLayout(activity);
			layout.setOrientation(android.widget.LinearLayout.VERTICAL);
			// Converts 16 dp to pixels; for example, density 2.0 gives 32 px for the padding and
			// the gap under the text.
			int p = (int)(16 * getResources().getDisplayMetrics().density);
			layout.setPadding(p, p, p, p);

			TextView desc = new TextView(activity);
			desc.setText(R.string.flow_open_task_desc);
			desc.setTextSize(14);
			desc.setPadding(0, 0, 0, p);
			layout.addView(desc);

			MaterialButton btn = new MaterialButton(activity);
			btn.setText(R.string.flow_open_task);
			btn.setOnClickListener(v -> {
				// The sheet is dismissed before openTaskDetail runs, so it does not stay open
				// behind the detail screen.
				dlg.dismiss();
				openTaskDetail(event);
			});
			layout.addView(btn);

			dlg.setContentView(layout);
			dlg.show();
		} catch (Exception e) {
			AppUtils.logException(e);
		}
	}

	/**
	 * When hasInvalidSourceType is true, validation, the model update and the reply options are
	 * all skipped. Only the edge settings are applied, and the save is still reported as
	 * successful.
	 */
	public final boolean saveEdgeEdit(TaskFlowEdge edge, EventModel event, EasyAddDraft easy, DlgFlowEdgeSettingsBinding edgeBinding, EdgeConditionState state, boolean hasInvalidSourceType) {
		ETaskType eventType = edge.getChildEvent() != null ? edge.getChildEvent().TaskType : null;

		if (!hasInvalidSourceType && !validateStep(eventType, state.taskType, edgeBinding)) return false;

		if (!hasInvalidSourceType) {
			if (!applyFormToModel(event, easy)) return false;
		}

		applyEdgeSettings(edge, eventType, edgeBinding, state);

		if (!hasInvalidSourceType && isSmsType2(eventType) && contactAdapter != null && contacts != null && event != null) {
			saveReplyOptions(event, eventType, needsRecipientStep(eventType, state.taskType, edgeBinding));
		}

		// Redraws the flow editor so the changed edge settings appear.
		flowHelper.notifyDataSetChanged();
		showToast(getString(R.string.flow_edit_step_saved));
		return true;
	}

	public final void showUnsupportedParentError() {
		showToast(getString(R.string.flow_rfp_unsupported_parent,
			getString(R.string.reply_options_list), getString(R.string.reply_options_everyone)));
	}

	/**
	 * Runs the same field checks as createStep, but reads the forward flag from the event's stored
	 * extra data instead of the draft action. Description and Title are set before the conditions
	 * are rebuilt.
	 */
	public final boolean applyFormToModel(EventModel event, EasyAddDraft easy) {
		try {
			boolean isForward = false;
			String extraStr = event.TaskTypeCommonValue;
			if (extraStr != null) {
				TaskExtraData extra = TaskExtraData.fromJson(extraStr);
				if (extra != null) isForward = extra.IsForward;
			}

			String text = easy.conditionText != null ? easy.conditionText.trim() : "";
			String descrpit = easy.description != null ? easy.description.trim() : "";
			String extraText = easy.extraText != null ? easy.extraText.trim() : "";
			if (isForward) {
				ContactRepository cr = ContactRepository.getInstance(activity);
				if (!cr.isValidNumber(cr.normalizeNumber(descrpit))) {
					showToast(getString(R.string.msg_valid_forward_to_new));
					return false;
				}
			} else {
				if (event.TaskType != ETaskType.alarm && TextUtils.isEmpty(text)) {
					showToast(getString(R.string.flow_step_error_no_message));
					return false;
				}
			}

			if (easy.conditionChecked && TextUtils.isEmpty(extraText)) {
				showToast(getString(R.string.flow_step_error_no_keyword));
				return false;
			}

			event.Description = isForward ? descrpit : text;
			event.Title = normalizeTitle(easy.title);
			// Removes every content_message/accept_if_match condition and adds back at most one,
			// so a step never ends up with duplicate keyword conditions. A failure in this block
			// is only logged, and the method still returns true with the new title and
			// description.
			try {
				TaskExtraData extra = TaskExtraData.fromJson(event.TaskTypeCommonValue);
				if (extra == null) extra = new TaskExtraData();
				if (extra.Conditions != null) {
					extra.Conditions.removeIf(cond ->
						cond.Target == EConditionTarget.content_message &&
						cond.Action == EConditionAction.accept_if_match);
				} else {
					extra.Conditions = new java.util.ArrayList<>();
				}
				if (easy.conditionChecked) {
					// delay holds the index chosen in the form, which conditionFromIndex turns
					// back into a condition.
					EConditionCondition cond = conditionFromIndex(easy.delay);
					extra.Conditions.add(new EventCondition(
						EConditionTarget.content_message, cond,
						EConditionAction.accept_if_match, extraText));
				}
				event.TaskTypeCommonValue = extra.toJson();
			} catch (Exception e) { AppUtils.logException(e); }
			// Events not tracked yet are registered as not auto-added
			if (eventEntries.get(event.EventKey) == null) {
				eventEntries.put(event.EventKey, new EventEntry(event, false));
			}
			return true;
		} catch (Exception e) {
			AppUtils.logException(e);
			return false;
		}
	}

	/**
	 * Applies a change to the reply-option spinner.
	 */
	public final void bindRecipientOption(DlgFlowStepRecipientsBinding binding) {
		try {
			EReplyOption option = getSelectedReplyOption();
			switch (option) {
				case phonebook:
				case not_phonebook:
					// Without the permission, restore the previous selection.
					if (!activity.checkPermissionContact()) {
						if (selectedReplyOption != null && replyOptionAdapter != null) {
							binding.ddlReplyOption.setSelection(replyOptionAdapter.getPosition(
									AppUtils.findOptionIndex(replyOptionAdapter.items, selectedReplyOption)));
							return;
						}
					}
					break;
				default:
					break;
			}

			// Switching to a different option unchecks the short-number box; picking the same
			// option again leaves it as it is.
			if (selectedReplyOption != null && selectedReplyOption != option) {
				binding.eventChkShortNumber.setChecked(false);
			}
			selectedReplyOption = option;
			updateRecipientsVisibility(binding);
		} catch (Exception e) {
			AppUtils.logException(e);
		}
	}

}
