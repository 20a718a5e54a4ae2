/*
 * The task screen: makes and edits a task. It is opened with "model" (the event id; 0 makes a new
 * task of type "taskType", an ETaskType value, with "isForward" for a forwarding reply task and
 * "isWhatsApp" for an SMS task sent through WhatsApp) and "isFromFlowBuilder". It edits the
 * title and message (a reply task's answer, a forward task's number), the date and time
 * (DatePickerFragment / TimePickerFragment write them into their labels) and the repeat (weekdays
 * for daily, every N units), the recipients of an SMS task (typed numbers and app contacts), the
 * addresses of an e-mail task (a cloud task of the signed-in user, marked for sync and synced at
 * once, as an edit of the user's own cloud task is), and a reply task's option, recipient list
 * and content condition, kept in TaskTypeCommonValue as the flow builder keeps a reply step's. Save stores the task and goes back: a step opened from the
 * flow builder is only stored (the builder keeps its recipients and reply settings, reloads it by
 * id and schedules it when the flow is saved), any other task is saved with its recipients and
 * scheduled, and a task that sends or answers SMS asks for the SMS permissions.
 */
package com.privitia.smartscheduler.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.privitia.smartscheduler.AppUtils;
import com.privitia.smartscheduler.ContactRepository;
import com.privitia.smartscheduler.R;
import com.privitia.smartscheduler.Uti;
import com.privitia.smartscheduler.activities.AppContactSelectActivity;
import com.privitia.smartscheduler.controls.SimpleItemSpinnerAdapter;
import com.privitia.smartscheduler.managers.CoreServiceManager;
import com.privitia.smartscheduler.managers.EventSyncManager;
import com.privitia.smartscheduler.models.AppSetting;
import com.privitia.smartscheduler.models.EConditionAction;
import com.privitia.smartscheduler.models.EConditionCondition;
import com.privitia.smartscheduler.models.EConditionTarget;
import com.privitia.smartscheduler.models.EEventSmsStatus;
import com.privitia.smartscheduler.models.EMsgType;
import com.privitia.smartscheduler.models.EReplyOption;
import com.privitia.smartscheduler.models.ERepeatType;
import com.privitia.smartscheduler.models.ETaskType;
import com.privitia.smartscheduler.models.EventCondition;
import com.privitia.smartscheduler.models.SimpleItemModel;
import com.privitia.smartscheduler.models.TaskExtraData;
import com.privitia.smartscheduler.models.db.AppContact;
import com.privitia.smartscheduler.models.db.EventModel;
import com.privitia.smartscheduler.models.db.SharedContact;
import com.privitia.smartscheduler.models.db.SharedSmsContact;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Widgets are filled from event when the view is made, and copied back into it only in save;
 * leaving without saving stores nothing from this screen.
 */
public class TaskDetailFragment extends BaseFragment {
    /**
     * Loaded by id, or a new task when the id is 0 or nothing is found; save writes the edits into
     * this object.
     */
    EventModel event;
    /** The SMS and reply tasks' TaskTypeCommonValue; null for other kinds. */
    TaskExtraData extra;
    /**
     * From the flow builder, the recipient and reply widgets are not set up, and save stores only
     * the task's own fields.
     */
    boolean isFromFlowBuilder;
    EditText txtTitle;
    EditText txtMessage;
    EditText txtRecipients;
    EditText txtKeyword;
    EditText txtEvery;
    /**
     * The date and time labels are the only copy of the chosen moment: readDoOnDate parses their
     * text back when saving or when opening a picker.
     */
    TextView lblDate;
    TextView lblTime;
    /**
     * Left null for a reply task, whose schedule is never set up; save reads them only for other
     * kinds.
     */
    Spinner spnRepeat;
    Spinner spnEveryType;
    Spinner spnReplyOption;
    Spinner spnCondition;
    LinearLayout layDays;
    /** Recipients' names by number, from the stored recipients and the app contacts picked. */
    final Map<String, String> names = new HashMap<>();
    /**
     * Registered in registerResultLaunchers, ahead of the view, because AndroidX requires result
     * launchers to be registered before the fragment is started.
     */
    ActivityResultLauncher<Intent> appContactLauncher;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_task_detail;
    }

    @Override
    public boolean hasBackNavigation() {
        return true;
    }

    @Override
    public void registerResultLaunchers() {
        appContactLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // The picked contacts are read from the activity before the result code is checked;
            // nothing changes when the picker was cancelled or returned no list.
            List<AppContact> picked = AppContactSelectActivity.loadSelectedContacts(activity);
            if (result.getResultCode() != Activity.RESULT_OK || picked == null)
                return;
            // Merges into what is typed: an address already listed is not added again, but its
            // name is still stored. For example, typed "555, 777" plus picked 777 and 888 gives
            // "555, 777, 888".
            List<String> recipients = readRecipients();
            for (AppContact contact : picked) {
                String address = event.isEmailTask() ? contact.Email : contact.PhoneNumber;
                if (!recipients.contains(address))
                    recipients.add(address);
                names.put(address, contact.FriendlyName);
            }
            txtRecipients.setText(TextUtils.join(", ", recipients));
        });
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState) {
        txtTitle = view.findViewById(R.id.txtTaskTitle);
        txtMessage = view.findViewById(R.id.txtTaskMessage);
        txtRecipients = view.findViewById(R.id.txtTaskRecipients);
        txtKeyword = view.findViewById(R.id.txtTaskKeyword);
        txtEvery = view.findViewById(R.id.txtTaskEvery);
        lblDate = view.findViewById(R.id.lblTaskDate);
        lblTime = view.findViewById(R.id.lblTaskTime);
        layDays = view.findViewById(R.id.layTaskDays);
        try {
            Bundle args = requireArguments();
            isFromFlowBuilder = args.getBoolean("isFromFlowBuilder");
            int id = args.getInt("model", 0);
            // An id of 0 or a missing argument gives null here, and a null from getEvent is
            // treated the same way, so either path leads to a new task.
            event = id > 0 ? CoreServiceManager.getEvent(activity.getHelper(), id) : null;
            if (event == null) {
                event = CoreServiceManager.createEmptyEvent(activity.getHelper(),
                        ETaskType.valueOf(args.getInt("taskType", 0)));
                // Every new task gets these extra settings serialized, but only SMS and reply
                // tasks read them back below; IsForward is false unless the new-task menu set
                // isForward.
                TaskExtraData data = new TaskExtraData();
                data.IsForward = args.getBoolean("isForward");
                if (args.getBoolean("isWhatsApp"))
                    data.MsgType = EMsgType.WA;
                event.TaskTypeCommonValue = data.toJson();
            }
            boolean isReply = event.TaskType == ETaskType.smsreply;
            if (event.TaskType == ETaskType.sms || isReply) {
                // When fromJson gives null, a fresh TaskExtraData is used, so extra is non-null
                // for these two kinds from here on.
                extra = TaskExtraData.fromJson(event.TaskTypeCommonValue);
                if (extra == null)
                    extra = new TaskExtraData();
            }
            // titleOf reads extra for a reply task, so it must run after extra is set.
            activity.getSupportActionBar().setTitle(titleOf());
            txtTitle.setText(event.Title);
            txtMessage.setText(event.Description);
            if (isReply && extra.IsForward)
                txtMessage.setHint(R.string.hint_forward_to);
            setupSchedule();
            if (!isFromFlowBuilder)
                setupRecipients(isReply);
        } catch (Exception e) {
            // A failure here leaves the rest of the form unset; the save button below is still
            // wired, since it sits outside the try.
            AppUtils.logException(e);
        }
        view.findViewById(R.id.btnTaskSave).setOnClickListener(v -> save());
    }

    /** The kind of task, as the new-task menu names it. */
    int titleOf() {
        switch (event.TaskType) {
            case sms:
                return event.isWhatsAppTaskForSend() ? R.string.frg_title_sms_whats_task : R.string.pg_event_btn_menu_sms;
            case smsreply:
                return extra.IsForward ? R.string.frg_title_sms_forward_task : R.string.pg_event_btn_menu_sms_auto_reply;
            case email:
                return R.string.pg_event_btn_menu_email;
            case volume:
                return R.string.pg_event_btn_menu_volume;
            default:
                return R.string.pg_event_btn_menu_alarm;
        }
    }

    static <T> Spinner bindSpinner(Spinner spinner, List<SimpleItemModel<T>> items, T selected) {
        SimpleItemSpinnerAdapter<T> adapter = new SimpleItemSpinnerAdapter<>(spinner.getContext(), R.layout.spinner_item_repeat_type, items);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item_repeat_type);
        spinner.setAdapter(adapter);
        // The item whose value equals selected is chosen; with no match, the spinner stays on its
        // first item.
        SimpleItemModel<T> item = AppUtils.findByValue(items, selected);
        if (item != null)
            spinner.setSelection(adapter.getPosition(item));
        return spinner;
    }

    @SuppressWarnings("unchecked")
    static <T> T selected(Spinner spinner) {
        // Unchecked: the caller's T must be the value type of the spinner's items, or the
        // assignment fails with ClassCastException.
        return ((SimpleItemModel<T>) spinner.getSelectedItem()).Value;
    }

    static void onSelected(Spinner spinner, Runnable action) {
        // Android also calls onItemSelected for the first selection after the adapter is set, so
        // the action runs once at setup and the linked visibility starts out right.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                action.run();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /** Date, time and repeat; a reply task runs on incoming messages and has none. */
    void setupSchedule() {
        if (event.TaskType == ETaskType.smsreply) {
            // The schedule widgets and their spinners stay unset, which save allows by skipping
            // the schedule for reply tasks.
            view.findViewById(R.id.layTaskSchedule).setVisibility(View.GONE);
            return;
        }
        // Formatted with the pattern DatePickerFragment uses, so readDoOnDate can parse the label
        // back.
        lblDate.setText(new SimpleDateFormat(DatePickerFragment.DATE_PATTERN).format(event.DoOnDate));
        lblTime.setText(Uti.GetTimeString(event.DoOnDate));
        lblDate.setOnClickListener(v -> {
            DatePickerFragment picker = new DatePickerFragment();
            picker.InputCalendar = readDoOnDate();
            picker.InputId = R.id.lblTaskDate;
            picker.show(getChildFragmentManager(), "date");
        });
        lblTime.setOnClickListener(v -> {
            TimePickerFragment picker = new TimePickerFragment();
            picker.InputCalendar = readDoOnDate();
            picker.InputId = R.id.lblTaskTime;
            picker.show(getChildFragmentManager(), "time");
        });
        // getShortWeekdays is indexed by Calendar's day constants, SUNDAY being 1 through SATURDAY
        // 7, so the loop reads indexes 1 to 7.
        String[] weekdays = new DateFormatSymbols().getShortWeekdays();
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            CheckBox box = new CheckBox(activity);
            box.setText(weekdays[day]);
            // The tag is the day number that save joins into RepeatDaily. Monday (2) and Friday
            // (6) checked give "26", and contains on that string ticks them again.
            box.setTag(day);
            box.setChecked(event.RepeatDaily != null && event.RepeatDaily.contains(String.valueOf(day)));
            layDays.addView(box);
        }
        txtEvery.setText(String.valueOf(event.EveryTypeValue));
        spnEveryType = bindSpinner(view.findViewById(R.id.spnTaskEveryType),
                CoreServiceManager.GetRepeatEveryTypes(activity, event.TaskType), event.EveryType);
        spnRepeat = bindSpinner(view.findViewById(R.id.spnTaskRepeat), CoreServiceManager.GetRepeatTypes(activity), event.RepeatType);
        onSelected(spnRepeat, () -> {
            ERepeatType repeat = selected(spnRepeat);
            // The weekday boxes show only for daily repeat, and the every-N row only for every;
            // any other repeat hides both, though save still reads their values.
            layDays.setVisibility(repeat == ERepeatType.daily ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.layTaskEvery).setVisibility(repeat == ERepeatType.every ? View.VISIBLE : View.GONE);
        });
    }

    /** The date and time as the labels show them, to the minute. */
    Calendar readDoOnDate() {
        // Both calendars start at now, so an unparseable date label falls back to today with the
        // current time, and an unparseable time label to the current time.
        Calendar date = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        try {
            date.setTime(new SimpleDateFormat(DatePickerFragment.DATE_PATTERN).parse(lblDate.getText().toString()));
            time.setTime(DateFormat.getTimeInstance(DateFormat.SHORT).parse(lblTime.getText().toString()));
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        // Only hour and minute come from the time label, and seconds and milliseconds are zeroed;
        // for example, a time label of 9:05 PM on the chosen date gives 21:05:00.000.
        date.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
        date.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        return date;
    }

    /** Recipients of an SMS or e-mail task, and a reply task's option, list and condition. */
    void setupRecipients(boolean isReply) {
        View layRecipients = view.findViewById(R.id.layTaskRecipients);
        List<String> recipients = new ArrayList<>();
        // Stored SMS recipients give numbers and remembered names; e-mail recipients follow with
        // no names.
        for (SharedSmsContact contact : event.SharedSmsContacts) {
            recipients.add(contact.PhoneNumber);
            names.put(contact.PhoneNumber, contact.FriendlyName);
        }
        for (SharedContact contact : event.SharedContacts)
            recipients.add(contact.Email);
        txtRecipients.setText(TextUtils.join(", ", recipients));
        view.findViewById(R.id.btnTaskAppContacts).setOnClickListener(v -> {
            Intent intent = new Intent(activity, AppContactSelectActivity.class);
            // The flag tells the picker the task's kind; the callback takes e-mail addresses for
            // an e-mail task and phone numbers otherwise.
            intent.putExtra("isForEmail", event.isEmailTask());
            appContactLauncher.launch(intent);
        });
        // For a reply task this starts hidden, and the reply-option listener below sets it when
        // the spinner's first selection fires.
        layRecipients.setVisibility(event.TaskType == ETaskType.sms || event.isEmailTask() ? View.VISIBLE : View.GONE);
        if (!isReply)
            return;
        view.findViewById(R.id.layTaskReply).setVisibility(View.VISIBLE);
        spnReplyOption = bindSpinner(view.findViewById(R.id.spnTaskReplyOption),
                CoreServiceManager.GetReplyOptions(activity, false),
                extra.ReplyOption != null ? extra.ReplyOption : EReplyOption.everyone);
        // save reads recipients only while this row is visible, so an option without a contact
        // list saves an empty recipient list.
        onSelected(spnReplyOption, () -> layRecipients.setVisibility(TaskFlowBuilderFragment.hasContactList(selected(spnReplyOption)) ? View.VISIBLE : View.GONE));
        List<SimpleItemModel<EConditionCondition>> conditions = new ArrayList<>();
        int[] labels = {R.string.flow_edge_keyword_equals, R.string.flow_edge_keyword_contains,
                R.string.flow_edge_keyword_starts_with, R.string.flow_edge_keyword_ends_with,
                R.string.flow_edge_keyword_not_contains};
        // Labels map by position to EConditionCondition.valueOf(0) through valueOf(4), so their
        // order must follow the enum's values.
        for (int i = 0; i < labels.length; i++)
            conditions.add(new SimpleItemModel<>(EConditionCondition.valueOf(i), getString(labels[i])));
        EventCondition keyword = contentCondition();
        spnCondition = bindSpinner(view.findViewById(R.id.spnTaskCondition), conditions,
                keyword != null ? keyword.Condition : EConditionCondition.equal);
        if (keyword != null)
            txtKeyword.setText(keyword.Value);
    }

    EventCondition contentCondition() {
        // The first condition on message content with accept_if_match is the one this screen
        // edits; any other conditions are kept unchanged.
        for (EventCondition condition : extra.Conditions)
            if (condition.Target == EConditionTarget.content_message && condition.Action == EConditionAction.accept_if_match)
                return condition;
        return null;
    }

    /** The typed recipients, trimmed, without empty entries. */
    List<String> readRecipients() {
        List<String> recipients = new ArrayList<>();
        // Commas, semicolons and newlines all separate entries; for example, "555 ,; 777" gives
        // 555 and 777, with the empty piece dropped.
        for (String item : txtRecipients.getText().toString().split("[,;\n]")) {
            if (!item.trim().isEmpty())
                recipients.add(item.trim());
        }
        return recipients;
    }

    void save() {
        try {
            event.Title = txtTitle.getText().toString();
            event.Description = txtMessage.getText().toString().trim();
            boolean isReply = event.TaskType == ETaskType.smsreply;
            // Checked before anything is stored, so a bad forward number keeps the screen open and
            // saves nothing.
            if (isReply && extra.IsForward && !ContactRepository.isValidPhone(event.Description)) {
                showToast(getString(R.string.msg_valid_forward_to_new));
                return;
            }
            if (!isReply) {
                event.DoOnDate = readDoOnDate().getTime();
                event.RepeatType = selected(spnRepeat);
                StringBuilder days = new StringBuilder();
                for (int i = 0; i < layDays.getChildCount(); i++) {
                    CheckBox box = (CheckBox) layDays.getChildAt(i);
                    if (box.isChecked())
                        days.append(box.getTag());
                }
                event.RepeatDaily = days.toString();
                event.EveryType = selected(spnEveryType);
                // The leading 0 makes an empty field parse as 0 and leaves digits unchanged; for
                // example, 12 becomes 012 and parses as 12. A non-digit throws
                // NumberFormatException, which is caught below, and the task is not stored.
                event.EveryTypeValue = Integer.parseInt("0" + txtEvery.getText().toString().trim());
            }
            if (isFromFlowBuilder) {
                // Stores only the edited fields and schedules nothing; the recipient and reply
                // widgets were never set up for this path.
                CoreServiceManager.saveEvent(activity.getHelper(), event);
                activity.screenNavigator.navigateBack();
                return;
            }
            // Stays null for kinds that send no SMS; a non-null list also triggers the SMS
            // permission request after saving.
            ArrayList<SharedSmsContact> smsContacts = null;
            if (event.TaskType == ETaskType.sms || isReply) {
                smsContacts = new ArrayList<>();
                // A hidden row, as for a reply task whose option has no contact list, saves an
                // empty list without checking.
                if (view.findViewById(R.id.layTaskRecipients).getVisibility() == View.VISIBLE) {
                    for (String number : readRecipients()) {
                        if (!ContactRepository.isValidPhone(number)) {
                            showToast(getString(R.string.flow_recipients_invalid));
                            return;
                        }
                        // names supplies the friendly name for stored or picked numbers; a number
                        // that was only typed gets null.
                        smsContacts.add(new SharedSmsContact(null, number, EEventSmsStatus.pending, names.get(number)));
                    }
                    if (smsContacts.isEmpty()) {
                        showToast(getString(R.string.flow_step_error_no_recipients));
                        return;
                    }
                }
            }
            List<String> emails = null;
            if (event.isEmailTask()) {
                emails = readRecipients();
                for (String address : emails) {
                    if (!Patterns.EMAIL_ADDRESS.matcher(address).matches()) {
                        showToast(getString(R.string.msg_invalid_email));
                        return;
                    }
                }
                if (emails.isEmpty()) {
                    showToast(getString(R.string.flow_step_error_no_recipients));
                    return;
                }
                // A new e-mail task is a cloud task of the signed-in user, which the server sends.
                if (event.Id == 0) {
                    // Id 0 means the task has not been stored yet, so an edited e-mail task keeps
                    // its existing owner and cloud flags.
                    AppSetting setting = AppSetting.getInstant(activity);
                    event.IsCloud = true;
                    event.IsNeedToSync = true;
                    // UUID.fromString throws on a null or malformed user id, which the catch below
                    // logs, so nothing is saved.
                    event.AppOwnerId = UUID.fromString(setting.getUserId());
                    event.AppOwnerEmail = setting.getGoogleEmail();
                }
            }
            if (isReply) {
                extra.setReplyOption(selected(spnReplyOption));
                // The old content condition is removed first, so saving replaces it, and an empty
                // keyword leaves none.
                extra.Conditions.remove(contentCondition());
                String keyword = txtKeyword.getText().toString().trim();
                if (!keyword.isEmpty())
                    extra.Conditions.add(new EventCondition(EConditionTarget.content_message,
                            selected(spnCondition), EConditionAction.accept_if_match, keyword));
            }
            if (extra != null)
                event.TaskTypeCommonValue = extra.toJson();
            // An edit of the user's own cloud task is marked for sync, so the next sync uploads it.
            if (event.Id > 0)
                CoreServiceManager.updateEventAndSync(activity.getHelper(), event, activity, false);
            CoreServiceManager.fullSaveAndStartEvent(activity, event, emails, smsContacts);
            // Set for a new e-mail task above or for an edit marked for sync; the sync then starts
            // at once instead of waiting.
            if (event.IsNeedToSync)
                EventSyncManager.startEventSyncOnTimeNow(activity, null);
            // The permission request comes after leaving the screen, so the save does not wait for
            // the user's answer.
            activity.screenNavigator.navigateBack();
            if (smsContacts != null)
                activity.checkPermissionSMS();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }
}
