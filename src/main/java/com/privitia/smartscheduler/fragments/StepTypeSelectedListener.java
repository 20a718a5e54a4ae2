/*
 * Handles the type spinner in the easy step dialog. A paid SMS type the purchase check refuses is
 * rejected. Otherwise the position is recorded in the shared draft, the condition checkbox is
 * shown only for position 0, and the change and refresh callbacks run.
 */
package com.privitia.smartscheduler.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.privitia.smartscheduler.PurchaseGuard;
import com.privitia.smartscheduler.databinding.DlgFlowStepEasyBinding;
import com.privitia.smartscheduler.models.ETaskType;

class StepTypeSelectedListener implements AdapterView.OnItemSelectedListener {
	private final TaskFlowBuilderFragment fragment;
	private final TaskFlowBuilderFragment.EasyAddDraft draft;
	private final DlgFlowStepEasyBinding binding;
	private final Runnable onChanged;
	private final Runnable onRefresh;

	StepTypeSelectedListener(TaskFlowBuilderFragment fragment, TaskFlowBuilderFragment.EasyAddDraft draft, DlgFlowStepEasyBinding binding, Runnable onChanged, Runnable onRefresh) {
		this.fragment = fragment;
		this.draft = draft;
		this.binding = binding;
		this.onChanged = onChanged;
		this.onRefresh = onRefresh;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The position != draft.action test lets the current type be chosen again without asking.
		// On refusal the spinner returns to the previous action, which calls this listener again
		// with a position equal to draft.action, so that call is let through.
		if (fragment.taskTypeForOption(position) == ETaskType.sms && position != draft.action && !PurchaseGuard.canUseSms(fragment.activity, true)) {
			binding.flowStepEasySpnType.setSelection(draft.action);
			return;
		}

		draft.action = position;
		boolean showCondition = (position == 0);
		binding.flowStepEasyChkCondition.setVisibility(showCondition ? View.VISIBLE : View.GONE);
		// Leaving position 0 clears both the draft flag and the checkbox, so a hidden condition is
		// not kept.
		if (!showCondition && draft.conditionChecked) {
			draft.conditionChecked = false;
			binding.flowStepEasyChkCondition.setChecked(false);
		}
		// onChanged always runs before onRefresh.
		onChanged.run();
		onRefresh.run();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
