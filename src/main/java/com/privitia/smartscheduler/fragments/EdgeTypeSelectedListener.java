/*
 * Handles the type spinner in the dialog that also holds edge settings. It applies the same SMS
 * purchase check, draft update and condition-checkbox rule as for a plain step. It then shows the
 * recipient endpoint row only for types the fragment reports as recipient-capable.
 */
package com.privitia.smartscheduler.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.privitia.smartscheduler.PurchaseGuard;
import com.privitia.smartscheduler.databinding.DlgFlowEdgeSettingsBinding;
import com.privitia.smartscheduler.databinding.DlgFlowStepEasyBinding;
import com.privitia.smartscheduler.models.ETaskType;

class EdgeTypeSelectedListener implements AdapterView.OnItemSelectedListener {
	private final TaskFlowBuilderFragment fragment;
	private final TaskFlowBuilderFragment.EasyAddDraft draft;
	private final DlgFlowStepEasyBinding binding;
	private final Runnable onChanged;
	private final DlgFlowEdgeSettingsBinding edgeBinding;
	private final Runnable onRefresh;

	EdgeTypeSelectedListener(TaskFlowBuilderFragment fragment, TaskFlowBuilderFragment.EasyAddDraft draft, DlgFlowStepEasyBinding binding, DlgFlowEdgeSettingsBinding edgeBinding, Runnable onChanged, Runnable onRefresh) {
		this.fragment = fragment;
		this.draft = draft;
		this.binding = binding;
		this.edgeBinding = edgeBinding;
		this.onChanged = onChanged;
		this.onRefresh = onRefresh;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Reselecting the current type skips the purchase check. On refusal the spinner goes back
		// to draft.action, and that call passes because its position equals draft.action.
		if (fragment.taskTypeForOption(position) == ETaskType.sms && position != draft.action && !PurchaseGuard.canUseSms(fragment.activity, true)) {
			binding.flowStepEasySpnType.setSelection(draft.action);
			return;
		}

		draft.action = position;
		boolean showCondition = (position == 0);
		binding.flowStepEasyChkCondition.setVisibility(showCondition ? View.VISIBLE : View.GONE);
		// Leaving position 0 clears the condition in both the draft and the checkbox.
		if (!showCondition && draft.conditionChecked) {
			draft.conditionChecked = false;
			binding.flowStepEasyChkCondition.setChecked(false);
		}
		// Uses the same code-to-type conversion as the purchase check above. When the row is
		// hidden its checkbox is also unchecked, so the edge never keeps a recipient endpoint
		// setting the user cannot see.
		boolean canUseRecipientEndpoint = fragment.supportsRecipientEndpoint(fragment.taskTypeForOption(position));
		edgeBinding.flowEdgeRecipientEndpointRow.setVisibility(canUseRecipientEndpoint ? View.VISIBLE : View.GONE);
		if (!canUseRecipientEndpoint) {
			edgeBinding.flowEdgeChkRecipientEndpoint.setChecked(false);
		}
		// Runs after both checkbox updates, onChanged before onRefresh.
		onChanged.run();
		onRefresh.run();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
