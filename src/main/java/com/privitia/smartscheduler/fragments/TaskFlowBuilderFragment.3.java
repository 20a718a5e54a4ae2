/*
 * Builds and edits a task flow: a tree of TaskFlowEdge objects whose single root edge holds the
 * root event and whose other edges each link a parent edge to a child step event. loadFlow reads a
 * saved flow, relinks every edge to its loaded parent instance, attaches stored extended actions
 * through loadEdgeActions, and redraws the tree. addStepEdge and createStep grow the tree after
 * validating it, and the editor sheets write their results back into EasyAddDraft objects or
 * events. The fragment keeps its state in public fields and maps shared by all these methods:
 * edges, actionsByEdge, eventEntries and contactsByEvent.
 */
package com.privitia.smartscheduler.fragments;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.privitia.smartscheduler.AppUtils;
import com.privitia.smartscheduler.R;
import com.privitia.smartscheduler.dal.DatabaseHelper;
import com.privitia.smartscheduler.databinding.BsFlowChipTextBinding;
import com.privitia.smartscheduler.databinding.DlgFlowEaEditorBinding;
import com.privitia.smartscheduler.databinding.DlgFlowEdgeSettingsBinding;
import com.privitia.smartscheduler.databinding.DlgFlowStepEasyBinding;
import com.privitia.smartscheduler.databinding.DlgFlowStepRecipientsBinding;
import com.privitia.smartscheduler.databinding.FragmentFlowBuilderBinding;
import com.privitia.smartscheduler.ContactRepository;
import com.privitia.smartscheduler.models.EConditionAction;
import com.privitia.smartscheduler.models.EConditionCondition;
import com.privitia.smartscheduler.models.EConditionTarget;
import com.privitia.smartscheduler.models.EFlowPreviousTaskRequirement;
import com.privitia.smartscheduler.models.ETaskFlowEaTiming;
import com.privitia.smartscheduler.models.ETaskType;
import com.privitia.smartscheduler.models.EventCondition;
import com.privitia.smartscheduler.models.FlowConditionConfig;
import com.privitia.smartscheduler.models.TaskExtraData;
import com.privitia.smartscheduler.models.db.EventModel;
import com.privitia.smartscheduler.models.db.SharedSmsContact;
import com.privitia.smartscheduler.models.db.TaskFlow;
import com.privitia.smartscheduler.models.db.TaskFlowEdge;
import com.privitia.smartscheduler.models.db.TaskFlowExtendedAction;
import com.privitia.smartscheduler.PurchaseGuard;
import com.j256.ormlite.dao.ForeignCollection;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import ui.FlowEditorHost;
import ui.SendPanel;
import listeners.DialogCloseListener;

import helpers.DatabaseOps;
import helpers.ConfirmDialog;

public class TaskFlowBuilderFragment extends BaseFragment {

    /**
     * Holds the recipient list and its panel for whichever recipients dialog is open; addRecipient
     * does nothing while either contacts or dlgStepRecipientsBinding is null.
     */
    public SendPanel                      contactAdapter;
    public ArrayList<SharedSmsContact>    contacts;
    public DlgFlowStepRecipientsBinding   dlgStepRecipientsBinding;
    public FragmentFlowBuilderBinding binding;
    public TaskFlow         taskFlow;
    public EventModel       rootEvent;
    public TaskFlowEdge     rootEdge;          // edge with null ParentEdge
    public FlowEditorHost flowHelper;
    public ArrayList<TaskFlowEdge> edges = new ArrayList<>(); // all non-root edges
    public boolean          isEditingFlow = false;
    public boolean          stateFlag = false;
    /**
     * Events known to the builder, keyed by EventKey; the LinkedHashMap keeps them in insertion
     * order, and createStep adds its new events here with autoAdded set.
     */
    public final Map<UUID, EventEntry> eventEntries = new LinkedHashMap<>();
    /**
     * Recipient lists held in memory per EventKey; getContactsForEvent reads these before it falls
     * back to the database.
     */
    public final Map<UUID, ArrayList<SharedSmsContact>> contactsByEvent = new LinkedHashMap<>();
    /**
     * Keyed by object identity, not equals, so a lookup works only with the same edge instance
     * that is stored in rootEdge or edges. This is why loadFlow relinks parents to the loaded
     * instances.
     */
    public final Map<TaskFlowEdge, ArrayList<EdgeAction>> actionsByEdge = new IdentityHashMap<>();
    public int stepMode = 2;

    /**
     * One extended action on an edge. isNew is false for actions read back by loadEdgeActions.
     */
    public static class EdgeAction {
        public String     label;
        public EventModel event;
        public boolean    isNew;
        public EdgeAction(String label, EventModel event, boolean isNew) {
            this.label = label; this.event = event; this.isNew = isNew;
        }
    }

    /**
     * Editable state behind the easy step sentence. action uses the codes createStep expects (0
     * reply, 1 sms, 2 forward, 3 alarm), and delay holds the match-type index chosen on the
     * "matchtype" chip.
     */
    public static class EasyAddDraft {
        public int     action             = 0;
        public String  title              = "";
        public String  conditionText      = "";
        public String  description        = "";
        public boolean conditionChecked   = false;
        public int     delay              = 0;
        public String  extraText          = "";

        public EasyAddDraft() {}
    }

    /**
     * Wraps an event known to the builder; autoAdded marks events that createStep made itself.
     */
    public static class EventEntry {
        public final EventModel event;
        public final boolean    autoAdded;
        public EventEntry(EventModel e, boolean auto) { event = e; autoAdded = auto; }
    }

    public static class EdgeConditionState {
        public List<EFlowPreviousTaskRequirement> requirements;
        public EFlowPreviousTaskRequirement     defaultRequirement;
        public ETaskType                        taskType;

        public EdgeConditionState() {}

        public EdgeConditionState(int unused) {}
    }


    /**
     * Opens a bottom sheet with one text field. t is the title, d the starting text, m the maximum
     * length, b selects multi-line sentence input and iis selects phone input. cnc receives the
     * text when the user applies, or "" when the field has no text; closing the sheet never calls
     * it.
     */
    public final void showTextInputSheet(String t, String d, int m, boolean b, boolean iis, Consumer<String> cnc) {
        try {
            BottomSheetDialog bs = new BottomSheetDialog(activity);
            BsFlowChipTextBinding bd = BsFlowChipTextBinding.inflate(LayoutInflater.from(activity));
            bd.bsFlowChipTextTitle.setText(t);

            int inputType = InputType.TYPE_CLASS_TEXT;
            // Phone input wins over b, so with both flags set the field takes phone input but
            // still gets the 2 to 6 line sizing below.
            if (iis) {
                inputType = InputType.TYPE_CLASS_PHONE;
            } else if (b) {
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
            }
            bd.bsFlowChipTextInput.setInputType(inputType);

            InputFilter[] fltr = new InputFilter[1];
            fltr[0] = new InputFilter.LengthFilter(m);
            bd.bsFlowChipTextInput.setFilters(fltr);
            bd.bsFlowChipTextInput.setText(d != null ? d : "");
            // Puts the cursor after the starting text so the user can keep typing; with a null
            // default the field is empty and no selection is set.
            if (d != null) bd.bsFlowChipTextInput.setSelection(d.length());
            if (b) {
                bd.bsFlowChipTextInput.setMinLines(2);
                bd.bsFlowChipTextInput.setMaxLines(6);
            }

            bd.bsFlowChipTextBottomBar.inflateMenu(R.menu.menu_flow_step_dlg);
            Menu mnu = bd.bsFlowChipTextBottomBar.getMenu();
            MenuItem b1 = mnu.findItem(R.id.menu_apply);
            b1.getActionView().setOnClickListener(v -> {
                // The sheet is dismissed before the callback runs, so a callback that opens
                // another sheet does not stack it on top of this one.
                bs.dismiss();
                cnc.accept(bd.bsFlowChipTextInput.getText() != null ? bd.bsFlowChipTextInput.getText().toString() : "");
            });
            MenuItem b2 = mnu.findItem(R.id.menu_close);
            b2.getActionView().setOnClickListener(new DialogCloseListener(bs));

            bs.setContentView(bd.getRoot());
            bs.show();
            bd.bsFlowChipTextInput.requestFocus();
        } catch (Exception x) {
            AppUtils.logException(x);
        }
    }

    /**
     * True only when the step type passes isSmsType2 and the "recipients from previous" checkbox
     * is unchecked, meaning the user must pick recipients by hand.
     */
    public final boolean isRecipientEntryNeeded(@Nullable ETaskType tt, DlgFlowEdgeSettingsBinding bd) {
        return isSmsType2(tt) && !bd.flowEdgeChkRecipients.isChecked();
    }

    /**
     * Opens the SMS/WhatsApp send-action editor for an edge. With existing null it makes a new
     * step event; otherwise it edits existing.event. Applying goes through onEditorApply, which
     * receives sa to run after the change.
     */
    public final void showSendActionEditor(TaskFlowEdge edge, @Nullable EdgeAction existing, boolean isWhatsApp, Runnable sa) {
        try {
            boolean isNew = (existing == null);
            // When an action is edited, the event's own type decides the channel and the
            // isWhatsApp argument is ignored.
            if (!isNew) isWhatsApp = existing.event.isWhatsAppTaskForSend();

            final EventModel model = isNew ? createFlowStepEvent(isWhatsApp) : existing.event;
            // Copies into final locals because the dialog-content lambda below can only capture
            // effectively final values, and isNew and isWhatsApp are reassigned above.
            final boolean finalIsNew = isNew;
            final boolean finalIsWhatsApp = isWhatsApp;
            FlowSheetDialog cd = new FlowSheetDialog();
            cd.content = (layout, t, dialog) -> {
                LayoutInflater inflater = LayoutInflater.from(activity);
                View contentView = inflater.inflate(R.layout.dlg_flow_ea_editor, layout, false);
                contentView.setLayoutParams(new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                layout.addView(contentView);

                DlgFlowEaEditorBinding dlgBinding = DlgFlowEaEditorBinding.bind(contentView);

                dialog.setTitleRes(finalIsWhatsApp ? R.string.flow_ea_send_whatsapp_title : R.string.flow_ea_send_sms_title);

                // The timing hint follows the edge's own event rather than the action's event:
                // per_reply_sent shows the per-reply text, and every other timing shows the
                // on-complete text.
                ETaskFlowEaTiming timing = timingForModel(edge.Event);
                dlgBinding.flowEaEditorTimingHint.setText(getString(
                        timing == ETaskFlowEaTiming.per_reply_sent
                                ? R.string.flow_ea_timing_per_reply
                                : R.string.flow_ea_timing_on_complete));

                if (model.Description != null)
                    dlgBinding.flowEaTxtMessage.setText(model.Description);

                // Recipients come from the in-memory cache when this event already has edits
                // there, otherwise from the database.
                setupRecipients(dlgBinding.flowRecipientsInclude, getContactsForEvent(model), model);
                onTaskTypeChanged(ETaskType.sms);

                t.inflateMenu(R.menu.menu_flow_step_dlg);
                final Menu mnu = t.getMenu();

                MenuItem b1 = mnu.findItem(R.id.menu_apply);
                b1.getActionView().setOnClickListener(v -> onEditorApply(this, dlgBinding, model, finalIsNew, edge, sa, dialog, v));

                MenuItem b2 = mnu.findItem(R.id.menu_close);
                // Cancelling clears pending editor state before dismissing, so leftovers from this
                // sheet do not carry into the next editor.
                b2.getActionView().setOnClickListener(v -> {
                    resetPendingState();
                    dialog.dismiss();
                });
            };
            ConfirmDialog.show(getChildFragmentManager(), cd, "flowEaSendEditor");
        } catch (Exception x) {
            AppUtils.logException(x);
        }
    }

    /**
     * Opens the step editor under parentEdge with no draft and mode 1.
     */
    public final void showStepEditorDefault(TaskFlowEdge parentEdge) {
        showStepEditor(parentEdge, null, 1, null);
    }

    /**
     * Adds an edge from parent event pm to child event cm when every tree rule holds: a parent
     * exists, there is no self-loop, the parent has an edge, there is no duplicate child under the
     * same parent edge, and there is no cycle. On the first rule that fails it shows that error
     * and returns false; on success the new edge is appended and the tree is redrawn.
     */
    public final boolean addStepEdge(EventModel pm, EventModel cm) {
        if (pm == null) {
            showToastLong(getString(R.string.flow_error_no_root_task));
            return false;
        }
        if (haveSameEventKey(pm, cm)) {
            showToastLong(getString(R.string.flow_error_self_loop)); // no self-loop
            return false;
        }

        // The new edge hangs off the edge that carries pm, not off pm itself, so a parent event
        // with no edge in the tree is treated like a missing root.
        TaskFlowEdge pe = findEdgeForModel(pm);
        if (pe == null) {
            showToastLong(getString(R.string.flow_error_no_root_task));
            return false;
        }

        // No duplicate edge: same parent edge + same target event key
        for (TaskFlowEdge e : edges) {
            EventModel ce = e.getChildEvent();
            // The parent test uses ==, so it depends on ParentEdge pointing at the same instances
            // stored in edges, as loadFlow sets up.
            if (e.ParentEdge == pe && haveSameEventKey(ce, cm)) {
                showToastLong(getString(R.string.flow_error_duplicate_edge));
                return false;
            }
        }

        // No cycle
        if (isAncestorOf(pm.EventKey, cm != null ? cm.EventKey : null)) {
            showToastLong(getString(R.string.flow_error_cycle));
            return false;
        }

        TaskFlowEdge edge = new TaskFlowEdge();
        edge.ParentEdge = pe;
        edge.Event = cm;
        // Position equals the count of non-root edges before the add: with three child edges
        // already present, the new edge gets Position 3.
        edge.Position = edges.size();
        edge.IsEndpoint = false;
        edge.IsRecipientEndpoint = false;

        FlowConditionConfig cfg = new FlowConditionConfig();
        // A step under an SMS-type parent waits for the message to be sent; under any other parent
        // it waits for completion.
        if (isSmsType(pm.TaskType))
            cfg.PreviousTaskRequirement = EFlowPreviousTaskRequirement.message_sent;
        else
            cfg.PreviousTaskRequirement = EFlowPreviousTaskRequirement.completed;
        // When the parent does not allow replies, the step cannot limit itself to the previous
        // step's recipients, so that option is turned off.
        if (!isReplyAllowed(pm))
            cfg.IsOnlyRecipientsFromPrevious = false;
        edge.setConditionConfig(cfg);

        edges.add(edge);
        rebuildEdgeTree();
        return true;
    }

    /**
     * Opens the easy editor for the root event. It fills a draft from the stored event and then
     * lets the fields of existing replace it, so reopening after a sub-sheet keeps what the user
     * typed. It returns at once when there is no root or the root is a normal flow task.
     */
    public final void showRootEasyEditor(@Nullable EasyAddDraft existing) {
        try {
            EventModel rootModel = rootEvent;
            if (rootModel == null || rootModel.isFlowNormalTask()) return;

            EasyAddDraft draft = new EasyAddDraft();
            // Populate from existing data
            TaskExtraData extra = null;
            // Parses the extra JSON only when it is present; extra is assigned inside the
            // condition, and isFwd is true only when parsing succeeds and IsForward is set.
            final boolean isFwd = rootModel.TaskTypeCommonValue != null
                    && (extra = TaskExtraData.fromJson(rootModel.TaskTypeCommonValue)) != null
                    && extra.IsForward;

            // Applies the reverse of createStep's mapping. sms is tested first, so an sms root is
            // action 1 even if its extra data is marked forward; a forward reply is 2, alarm is 3,
            // anything else is 0.
            if (rootModel.TaskType == ETaskType.sms)
                draft.action = 1;
            else if (isFwd)
                draft.action = 2;
            else if (rootModel.TaskType == ETaskType.alarm)
                draft.action = 3;
            else
                draft.action = 0;

            // For a forward, Description holds the target number and fills the phone chip;
            // otherwise it holds the message text and fills the message chip.
            if (isFwd)
                draft.description = rootModel.Description != null ? rootModel.Description : "";
            else
                draft.conditionText = rootModel.Description != null ? rootModel.Description : "";
            draft.title = rootModel.Title != null ? rootModel.Title : "";
            // Pre-populate condition chip from the first matching message condition
            if (rootModel.TaskTypeCommonValue != null) {
                TaskExtraData ex = TaskExtraData.fromJson(rootModel.TaskTypeCommonValue);
                if (ex != null && ex.Conditions != null) {
                    // Only the first content_message condition with accept_if_match is used. It
                    // turns on the keyword chip, stores the match-type index in delay, and uses
                    // its value as the keyword.
                    for (EventCondition ec : ex.Conditions) {
                        if (ec.Target == EConditionTarget.content_message
                                && ec.Action == EConditionAction.accept_if_match) {
                            draft.conditionChecked = true;
                            draft.delay = matchTypeIndex(ec.Condition);
                            draft.extraText = ec.Value != null ? ec.Value : "";
                            break;
                        }
                    }
                }
            }
            // Override with the given editor state
            if (existing != null) {
                draft.action         = existing.action;
                draft.conditionText  = existing.conditionText != null ? existing.conditionText : draft.conditionText;
                draft.description    = existing.description  != null ? existing.description  : draft.description;
                draft.conditionChecked = existing.conditionChecked;
                draft.delay            = existing.delay;
                draft.extraText        = existing.extraText != null ? existing.extraText : draft.extraText;
            }

            FlowSheetDialog cd = new FlowSheetDialog();
            cd.content = (layout, t, dialog) -> buildRootEasyEditor(this, draft, rootModel, layout, t, dialog);
            ConfirmDialog.show(getChildFragmentManager(), cd, "flowRootEasyEdit");
        } catch (Exception x) {
            AppUtils.logException(x);
        }
    }

    /**
     * Adds a typed phone number as a recipient of the open recipients dialog. A number that
     * isNewContactPhone rejects shows an error; otherwise a shared contact record is created in
     * the database first and then appended to the list.
     */
    public final void addRecipient(String phone, String displayName) {
        try {
            if (contacts == null || dlgStepRecipientsBinding == null) return;

            if (!isNewContactPhone(phone)) {
                showToastLong(getString(R.string.flow_recipients_exists));
                return;
            }
            SharedSmsContact c = DatabaseOps.createSharedContact(activity.getHelper(), null, phone, "", displayName);
            addSharedContact(c, dlgStepRecipientsBinding);
        } catch (Exception x) {
            AppUtils.logException(x);
        }
    }

    // Load extended actions for all edges in the tree
    public final void loadEdgeActions(DatabaseHelper db) {
        // Rebuilds actionsByEdge from the database for the root edge and all child edges. Edges
        // with Id 0 or below have not been saved yet and are skipped, as are rows whose event id
        // is 0 or below or whose event no longer exists.
        try {
            actionsByEdge.clear();
            java.util.List<TaskFlowEdge> allEdges = new ArrayList<>();
            if (rootEdge != null) allEdges.add(rootEdge);
            allEdges.addAll(edges);
            for (TaskFlowEdge e : allEdges) {
                if (e == null || e.Id <= 0) continue;
                java.util.List<TaskFlowExtendedAction> ext = DatabaseOps.getExtendedActions(db, e.Id);
                if (ext == null || ext.isEmpty()) continue;
                // getEdgeActions returns the list stored for this edge instance, so adding to it
                // fills the map entry directly.
                ArrayList<EdgeAction> list = getEdgeActions(e);
                for (TaskFlowExtendedAction xa : ext) {
                    if (xa == null || xa.EventId <= 0) continue;
                    EventModel ev = (EventModel) db.getDaoEvent().queryForId(xa.EventId);
                    if (ev == null) continue;
                    // Loaded actions take xa.Id as their label and are marked not new.
                    list.add(new EdgeAction(xa.Id, ev, false));
                }
            }
        } catch (Exception x) {
            AppUtils.logException(x);
        }
    }

    public final void openStepEditor(TaskFlowEdge parentEdge) {
        showStepEditorWithDraft(parentEdge, null);
    }

    public final void addSharedContact(SharedSmsContact contact, DlgFlowStepRecipientsBinding recipientsBinding) {
        if (contact == null) return;
        ArrayList<SharedSmsContact> list = contacts;
        if (list != null) {
            list.add(contact);
            refreshRecipientList(recipientsBinding);
        }
    }

    /**
     * Loads flow flowId, sets edit mode, and fills the title and description fields. It splits the
     * edges into the root (no parent) and the rest, then loads actions and redraws. refreshViews
     * runs even when the flow is missing or loading throws, so the screen always reflects whatever
     * state is left.
     */
    public final void loadFlow(int flowId) {
        try {
            DatabaseHelper db = activity.getHelper();
            TaskFlow flow = (TaskFlow) db.getDaoTaskFlow().queryForId(flowId);
            taskFlow = flow;
            if (flow != null) {
                isEditingFlow = true;
                binding.flowTxtTitle.setText(flow.Title);
                binding.flowTxtDescription.setText(taskFlow.Description);
                List<TaskFlowEdge> list = DatabaseOps.getFlowEdges(db, flowId);
                // Index edges by id so parent references point at the loaded instances
                Map<Integer, TaskFlowEdge> byId = new LinkedHashMap<>();
                for (TaskFlowEdge e : list) {
                    byId.put(e.Id, e);
                }
                // Clears the previous root and edges first, so loading a second flow does not mix
                // its edges with the first.
                rootEdge = null;
                edges.clear();
                for (TaskFlowEdge e : list) {
                    TaskFlowEdge parent = e.ParentEdge;
                    if (parent == null) {
                        rootEdge = e;
                        continue;
                    }
                    // The parent read from the database may be a separate object with only its Id
                    // filled; swapping it for the loaded instance keeps the identity-based checks
                    // in addStepEdge and actionsByEdge working. A parent whose id is not in this
                    // flow's list is left as read.
                    TaskFlowEdge loadedParent = byId.get(parent.Id);
                    if (loadedParent != null) {
                        e.ParentEdge = loadedParent;
                    }
                    edges.add(e);
                }
                // rootEvent stays null when no edge lacks a parent, and showRootEasyEditor then
                // does nothing.
                rootEvent = rootEdge != null ? rootEdge.Event : null;
                loadEdgeActions(db);
                rebuildEdgeTree();
            }
        } catch (Exception x) {
            AppUtils.logException(x);
        }
        refreshViews();
    }

    /**
     * Opens the step editor under parentEdge in mode 0, prefilled from draft when it is given.
     */
    public final void showStepEditorWithDraft(TaskFlowEdge parentEdge, @Nullable EasyAddDraft draft) {
        showStepEditor(parentEdge, draft, 0, null);
    }

    /**
     * Appends one clickable chip for key to the easy sentence. A tap opens the matching input
     * sheet, writes the result into draft, and rebuilds the whole sentence through
     * bindEasySentence. An unknown key is appended as plain "{key}" with no styling or click.
     */
    public final void appendEasyChip(SpannableStringBuilder sb, String key, EasyAddDraft draft,
                                String[] matchTypes, DlgFlowStepEasyBinding bd, boolean isSms) {
        Runnable refresh = () -> bindEasySentence(bd, draft, matchTypes, isSms);
        String label;
        Runnable onClick;
        switch (key) {
            case "message":
                // Empty draft fields show a placeholder label, while the input sheet still opens
                // with the real, empty value.
                label = TextUtils.isEmpty(draft.conditionText)
                        ? getString(R.string.flow_step_easy_chip_message_empty) : draft.conditionText;
                onClick = () -> showTextInputSheet(
                        getString(R.string.flow_step_easy_bs_title_message), draft.conditionText, 1000, true, false, result -> {
                            draft.conditionText = result;
                            refresh.run();
                        });
                break;
            case "phone":
                label = TextUtils.isEmpty(draft.description)
                        ? getString(R.string.flow_step_easy_chip_phone_empty) : draft.description;
                onClick = () -> showTextInputSheet(
                        getString(R.string.flow_step_easy_bs_title_phone), draft.description, 100, false, true, result -> {
                            draft.description = result;
                            refresh.run();
                        });
                break;
            case "matchtype":
                int mti = draft.delay;
                // An out-of-range index falls back to entry 0: with three match types, delay 5
                // shows matchTypes[0] in lower case.
                label = matchTypes[mti >= 0 && mti < matchTypes.length ? mti : 0].toLowerCase(Locale.getDefault());
                onClick = () -> showChoiceBottomSheet(
                        draft.delay, matchTypes, selected -> {
                            draft.delay = selected;
                            refresh.run();
                        });
                break;
            case "keyword":
                label = TextUtils.isEmpty(draft.extraText)
                        ? getString(R.string.flow_step_easy_chip_keyword_empty) : draft.extraText;
                onClick = () -> showTextInputSheet(
                        getString(R.string.flow_step_easy_bs_title_keyword), draft.extraText, 200, false, false, result -> {
                            draft.extraText = result;
                            refresh.run();
                        });
                break;
            default:
                sb.append("{").append(key).append("}");
                return;
        }
        // The span covers the padding spaces as well. For example, if sb holds 10 characters and
        // the label is "hi", s is 10 and e is 14, so the chip background includes one space on
        // each side of "hi".
        int s = sb.length();
        sb.append(" ").append(label).append(" ");
        int e = sb.length();
        int bg = getResources().getColor(R.color.colorLookWhite);
        int fg = getResources().getColor(R.color.colorAccent);
        sb.setSpan(new BackgroundColorSpan(bg), s, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new StyleSpan(Typeface.BOLD), s, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                onClick.run();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Drops the default link underline and uses the accent colour, so the chip looks
                // like a pill rather than a hyperlink.
                ds.setUnderlineText(false);
                ds.setColor(fg);
            }
        }, s, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Returns a new list of the event's stored shared contacts; it is empty for a null model, a
     * null collection, or a read that throws.
     */
    public final ArrayList<SharedSmsContact> getSharedContacts(@Nullable EventModel model) {
        ArrayList<SharedSmsContact> list = new ArrayList<>();
        if (model == null) return list;

        try {
            // get contacts from database
            ForeignCollection<SharedSmsContact> fsc = model.SharedSmsContacts;
            if (fsc != null) list.addAll(fsc);
        } catch (Exception x) {
            AppUtils.logException(x);
        }
        return list;
    }

    public final void showStepEditorWithMode(TaskFlowEdge parentEdge, @Nullable EasyAddDraft draft, int mode) {
        showStepEditor(parentEdge, draft, mode, null);
    }

    /**
     * Creates and saves one step event from easy-editor input. action maps 1 to sms, 2 to
     * forwarding smsreply, 3 to alarm, and anything else to plain smsreply. Inputs are trimmed and
     * checked in order (purchase, forward number or message body, keyword, validateStep). The
     * method returns false after showing an error, and true once the event is saved and attached.
     */
    public final boolean createStep(int action, String title, String body, String srcContact,
                               boolean hasCondition, int condType, String condText) {
        try {
            ETaskType taskType;
            boolean isForward;
            if (action == 1) {
                taskType  = ETaskType.sms;      isForward = false;
            } else if (action == 2) {
                taskType  = ETaskType.smsreply; isForward = true;
            } else if (action == 3) {
                taskType  = ETaskType.alarm;    isForward = false;
            } else {
                taskType  = ETaskType.smsreply; isForward = false;
            }

            // Only plain SMS steps need the purchase check; replies, forwards and alarms skip it.
            if (taskType == ETaskType.sms && !PurchaseGuard.isAllowed(activity, true)) return false;

            String bodyText      = body      != null ? body.trim()      : "";
            String contactNumber = srcContact != null ? srcContact.trim() : "";
            String conditionStr  = condText  != null ? condText.trim()  : "";

            // A forward needs a valid number after normalizing; other non-alarm steps need a
            // message body. Alarms need neither.
            if (isForward) {
                ContactRepository repo = ContactRepository.getInstance(activity);
                if (!repo.isValid(repo.normalize(contactNumber))) {
                    showToastLong(getString(R.string.msg_valid_forward_to_new));
                    return false;
                }
            } else if (taskType != ETaskType.alarm && TextUtils.isEmpty(bodyText)) {
                showToastLong(getString(R.string.flow_step_error_no_message));
                return false;
            }
            if (hasCondition && TextUtils.isEmpty(conditionStr)) {
                showToastLong(getString(R.string.flow_step_error_no_keyword));
                return false;
            }

            if (!validateStep(taskType, null, null)) return false;

            DatabaseHelper db = activity.getHelper();

            // Description holds the forward number for forwards and the message body for
            // everything else, which is the split that showRootEasyEditor reads back.
            String desc = isForward ? contactNumber : bodyText;
            // condType is turned into a condition only when a keyword is used; otherwise both
            // condition and value are saved as null.
            EConditionCondition condition = hasCondition ? conditionFromIndex(condType) : null;
            String condValue = hasCondition ? conditionStr : null;

            EventModel newEvent = DatabaseOps.createEvent(activity, db,
                    desc, title != null ? title : "", taskType, isForward, condition, condValue);
            eventEntries.put(newEvent.EventKey, new EventEntry(newEvent, true));

            // The event already exists in the database at this point, so a step that canSaveEvent
            // rejects is deleted again before returning false.
            if (!canSaveEvent(newEvent)) {
                deleteEvent(db, newEvent);
                return false;
            }

            attachModel(newEvent);

            // Save the step's recipients when the step sends messages
            if (isSmsType2(taskType) && contactAdapter != null && contacts != null) {
                saveReplyOptions(newEvent, taskType, true);
            }
        } catch (Exception x) {
            AppUtils.logException(x);
            showToastLong(getString(R.string.flow_error_creating_step, x.getMessage()));
            return false;
        }
        return true;
    }

    /**
     * Cached recipient lists are returned as a copy, so a caller can change the result without
     * touching contactsByEvent; events with no cached list read from the database.
     */
    public final ArrayList<SharedSmsContact> getContactsForEvent(@Nullable EventModel model) {
        if (model != null && contactsByEvent.containsKey(model.EventKey)) {
            return new ArrayList<>(contactsByEvent.get(model.EventKey));
        }
        return getSharedContacts(model);
    }

}
