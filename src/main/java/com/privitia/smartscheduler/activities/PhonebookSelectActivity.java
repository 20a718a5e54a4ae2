/*
 * Shows the device phonebook as a paged, multi-select list and imports the picked contacts.
 * onCreate wires the listeners, then reloadContacts copies the group, filter and sort state into
 * the shared query, loads the first page into a fresh adapter, and installs a scroll listener that
 * appends further pages. The filter sheet, sort sheet and group spinner all change that state and
 * call reloadContacts again; filter edits are debounced on a background scheduler and posted back
 * to the main thread. The select button collects the flagged rows, runs ImportContactsTask under a
 * progress dialog, and finishes with RESULT_OK.
 */
package com.privitia.smartscheduler.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;

import com.google.android.material.sidesheet.SideSheetDialog;
import com.privitia.smartscheduler.R;
import com.privitia.smartscheduler.databinding.ActivityPhonebookSelectBinding;
import com.privitia.smartscheduler.AppFlags;
import com.privitia.smartscheduler.helpers.EdgeToEdgeHelper;
import com.privitia.smartscheduler.helpers.ProgressDialogCompat;
import com.privitia.smartscheduler.AppUtils;
import com.privitia.smartscheduler.models.PhonebookContact;
import com.privitia.smartscheduler.models.PhonebookFilterModel;
import com.privitia.smartscheduler.models.AppContactSortModel;
import com.privitia.smartscheduler.models.SimpleItemModel;

import io.reactivex.ObservableEmitter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import com.privitia.smartscheduler.MainThread;

import tasks.ImportContactsTask;

import adapters.ContactScrollListener;
import ui.ContactListAdapter;
import adapters.LabelSpinnerAdapter;

import data.TransferStore;
import com.privitia.smartscheduler.ContactRepository;

public class PhonebookSelectActivity extends BaseActivity {
    /**
     * Rows fetched per page: the first load reads rows 0 to 99, and each scroll load starts at the
     * current row count, so the next page is rows 100 to 199.
     */
    public static final int PAGE_SIZE = 100;
    /**
     * TransferStore key under which saveTransferContacts and loadTransferContacts share the
     * contact list.
     */
    public static final String TRANSFER_KEY = "obj_transfer_phonebook";

    public ActivityPhonebookSelectBinding binding;

    /**
     * The same instance is assigned to query.filter, so the filter sheet's edits reach the query
     * on the next reload.
     */
    public PhonebookFilterModel filterModel = new PhonebookFilterModel();
    public ContactRepository.ContactQuery query = new ContactRepository.ContactQuery();
    /**
     * A null value means all groups; reloadContacts copies it into the query on every reload.
     */
    public Long groupId = null;

    /**
     * Starts true so the spinner's first onItemSelected callback is skipped. onCreate has already
     * loaded the list, so that callback would otherwise reload it a second time.
     */
    public boolean ignoreNextGroupSelect = true;
    /**
     * Incremented once at the end of every reloadContacts call.
     */
    public int refreshCount = 0;
    /**
     * Number of rows already loaded; select-all continues reading from this position.
     */
    public int offset = 0;
    public ContactListAdapter adapter;
    /**
     * Single thread used only to delay filter runs; the delayed work is posted back to the main
     * thread before it touches views.
     */
    public ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    /**
     * Pending debounced filter run, kept so the next edit can cancel it.
     */
    public ScheduledFuture<?> searchTask;

    /**
     * Runs on the progress worker and reads every row from offset to the end of the result. It
     * appends those rows, sets offset to the adapter size, then flags every row. For example, with
     * 100 rows shown and 350 matching, it loads 250, offset becomes 350, and all 350 get
     * isChecked. Unchecking follows the same path, so it also loads the remaining rows.
     */
    public static void selectAllContacts(PhonebookSelectActivity activity, CompoundButton btn, boolean isChecked) {
        // Load every remaining contact first so that the whole list gets (de)selected
        AppFlags.runWithProgress(activity, (emitter, dialog) -> {
            return activity.query.load(activity, activity.offset, Long.MAX_VALUE);
        }, result -> {
            // With no result, nothing is appended, but the rows already shown are still flagged
            // below.
            if (result != null && result.result != null) {
                var list = (List<PhonebookContact>) result.result;
                for (var item : list) {
                    activity.adapter.add(item);
                }
            }

            // Keeps offset equal to the loaded row count, so a later select-all does not read the
            // same rows again.
            activity.offset = activity.adapter.items.size();

            for (var item : activity.adapter.items) {
                item.isSelected = isChecked;
            }

            activity.adapter.notifyDataSetChanged();
            activity.updateSelectButton();
        }, null, null, null, null, false, true);
    }

    /**
     * Tints the select button with the accent colour when at least one loaded row is flagged, and
     * with the default colour otherwise. It returns early before the binding exists, and any
     * failure is ignored.
     */
    private void updateSelectButton() {
        try {
            if (this.binding == null)
                return;

            boolean hasSelected = false;

            if (this.adapter != null) {
                for (var item : this.adapter.items) {
                    if (item.isSelected) {
                        hasSelected = true;
                        break;
                    }
                }
            }

            int iconColorId;

            if (hasSelected) {
                iconColorId = R.color.colorAccent;
            } else {
                iconColorId = R.color.icon_default_color;
            }

            int buttonColor = ContextCompat.getColor(this, iconColorId);

            this.binding.btnSelect.setIconTintResource(iconColorId);
            this.binding.btnSelect.setTextColor(buttonColor);
        } catch (Exception e) {
        }
    }

    /**
     * Uses the accent tint only while the saved sort differs from the default, which marks a
     * custom sort.
     */
    private void updateSortButton() {
        try {
            if (this.binding == null)
                return;

            var current = AppContactSortModel.getCurrent(this);

            if (current.isDefault()) {
                this.binding.btnSort.setIconTintResource(R.color.icon_default_color);
            } else {
                this.binding.btnSort.setIconTintResource(R.color.colorAccent);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The order matters: offset is reset and group, filter and sort are copied into the query
     * before prepare() and load(), because load reads them. A new adapter is created on each call,
     * so earlier selections are dropped. The first page is read synchronously on the calling
     * thread.
     */
    private void reloadContacts() {
        this.offset = 0;
        this.query.groupId = this.groupId;
        this.query.filter = this.filterModel;
        this.query.sort = AppContactSortModel.getCurrent(this);
        this.query.prepare();

        var initialList = this.query.load(this, offset, PAGE_SIZE);
        this.offset = initialList.size(); // offset counts the loaded rows, so select-all does not read them again
        // Copies the page into a new ArrayList, so the adapter owns a list it can append to.
        var listAdapter = new ContactListAdapter(this, new ArrayList<>(initialList));
        this.adapter = listAdapter;
        listAdapter.selectionMode = true;
        // The adapter calls this whenever a row's selection changes, which keeps the button tint
        // current.
        listAdapter.onSelectionChanged = () -> {
            this.updateSelectButton();
        };

        this.binding.lstContacts.setAdapter(listAdapter);
        this.updateSelectButton();

        // The listener is replaced on every reload. totalItemCount is used as the offset, so each
        // page starts right after the last row shown.
        this.binding.lstContacts.setOnScrollListener(new ContactScrollListener() {
            @Override
            public void onLoadMore(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                offset = totalItemCount;
                var moreData = query.load(PhonebookSelectActivity.this, totalItemCount, PAGE_SIZE);
                for (var item : moreData) {
                    adapter.add(item);
                }
                offset += moreData.size(); // as above
            }
        });

        // While a search filter is active, the second filter button replaces the first to show
        // that a filter is on.
        if (this.filterModel.isSearching()) {
            this.binding.btnFilter.setVisibility(View.GONE);
            this.binding.btnFilter2.setVisibility(View.VISIBLE);
        } else {
            this.binding.btnFilter.setVisibility(View.VISIBLE);
            this.binding.btnFilter2.setVisibility(View.GONE);
        }

        this.updateSortButton();

        this.refreshCount += 1;
    }

    //region Transfer objects
    // Stores the selected contacts under the transfer key; runs as the import task's work
    public static Object saveTransferContacts(PhonebookSelectActivity activity, List list, ObservableEmitter emitter,
            ProgressDialogCompat dialog) {
        // Stores a copy of the list, so later changes to the caller's list are not stored; the
        // null return becomes the task result.
        TransferStore.put(activity, new ArrayList<>(list), TRANSFER_KEY, null, null);
        return null;
    }

    /**
     * Returns the stored list, or a new empty list when the key holds nothing or holds a non-List
     * value. The element type is not checked by the cast.
     */
    public static List<PhonebookContact> loadTransferContacts(Context context) {
        var transferData = TransferStore.get(context, TRANSFER_KEY);
        if (transferData instanceof List) {
            return (List<PhonebookContact>) transferData;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * The activity finishes only from the result callback, after the progress run ends, and
     * returns an empty Intent with RESULT_OK.
     */
    private void importSelectedContacts(List<PhonebookContact> contacts) {
        var task = new ImportContactsTask(this, contacts);

        AppFlags.runWithProgress(this, task, result -> {
            this.setResult(Activity.RESULT_OK, new Intent());
            this.finish();
        }, null, null, null, null, false, true);
    }
    //endregion

    //region Filter

    public void scheduleFilter(PhonebookFilterModel model, final EditText txtName, final CheckBox chkEmail, final CheckBox chkPhone) {
        // Debounce: each change cancels the pending run and schedules a new one 500 ms later, so
        // quickly typing three letters gives a single reload. cancel(false) does not interrupt a
        // run that has already started.
        if (this.searchTask != null) {
            this.searchTask.cancel(false);
        }

        this.searchTask = this.scheduler.schedule(() -> {
            // reloadContacts changes views and the adapter, so the work is moved to the main
            // thread.
            MainThread.post(() -> {
                try {
                    // Reads the widget values when the run executes, not when it was scheduled, so
                    // the last edit always wins.
                    model.set(this, txtName, chkEmail, chkPhone);

                    this.reloadContacts();
                } catch (Exception e) {
                    AppUtils.logException(e);
                }
            });
        }, 500, TimeUnit.MILLISECONDS);

    }

    /**
     * Builds a new side sheet on each call. filterModel fills the widgets before any listener is
     * attached, so filling them does not schedule a reload.
     */
    public void showFilterSheet() {
        try {
            var sideSheetDialog = new SideSheetDialog(this, R.style.ThemeOverlay_App_SideSheet);
            sideSheetDialog.setContentView(R.layout.side_sheet_appcontact_filter);

            final EditText txtName = sideSheetDialog.findViewById(R.id.adv_txt_search);
            final CheckBox chkEmail = sideSheetDialog.findViewById(R.id.chk_contain_email);
            final CheckBox chkPhone = sideSheetDialog.findViewById(R.id.chk_contain_phone);
            final View btnClear = sideSheetDialog.findViewById(R.id.btn_clear_filter);

            // If any view is missing from the layout, the sheet is never shown.
            if (txtName == null || chkEmail == null || chkPhone == null || btnClear == null)
                return;

            btnClear.setOnClickListener(v -> {
                try {
                    // Clearing applies at once, without the 500 ms delay, and closes the sheet.
                    this.filterModel.reset(this.getApplicationContext());

                    this.reloadContacts();
                    sideSheetDialog.dismiss();
                } catch (Exception e) {
                    AppUtils.logException(e);
                }
            });

            this.filterModel.fill(txtName, chkEmail, chkPhone);

            // Enter only hides the keyboard and consumes the key; the text watcher has already
            // scheduled the filter.
            txtName.setOnEditorActionListener((v, actionId, event) -> {
                if (event != null) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        var imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        return true;
                    }
                }
                return false;
            });

            txtName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    scheduleFilter(filterModel, txtName, chkEmail, chkPhone);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            chkEmail.setOnCheckedChangeListener((v, isChecked) -> {
                scheduleFilter(filterModel, txtName, chkEmail, chkPhone);
            });

            chkPhone.setOnCheckedChangeListener((v, isChecked) -> {
                scheduleFilter(filterModel, txtName, chkEmail, chkPhone);
            });

            // Once the sheet is visible, focuses the search field and asks for the keyboard. A
            // forced show 200 ms later follows the window's soft-input request.
            sideSheetDialog.setOnShowListener(dialog -> {
                try {
                    txtName.requestFocus();

                    var window = sideSheetDialog.getWindow();
                    if (window != null) {
                        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    }

                    txtName.postDelayed(() -> {
                        try {
                            var imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null) {
                                imm.showSoftInput(txtName, InputMethodManager.SHOW_FORCED);
                            }
                        } catch (Exception e) {
                            AppUtils.logException(e);
                        }
                    }, 200);
                } catch (Exception e) {
                    AppUtils.logException(e);
                }
            });

            sideSheetDialog.show();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    //endregion

    public void setupGroupSpinner() {
        // Builds the spinner items from the contact groups, with a null-valued all-groups item
        // inserted at index 0. It preselects the group that matches groupId without firing an
        // animation.
        try {
            var groups = ContactRepository.getGroups(this);

            var list = new ArrayList<SimpleItemModel>();

            SimpleItemModel selectedGroupItem = null;
            for (var item : groups) {
                var m = new SimpleItemModel(item, item.name);
                list.add(m);

                // The ids are compared as numbers after unboxing; the first matching group wins.
                if (selectedGroupItem == null
                    && this.groupId != null
                    && item.id == this.groupId) {
                    selectedGroupItem = m;
                }
            }

            var m = new SimpleItemModel(null, this.getString(R.string.text_all_group));
            // Inserted after the loop, so each group sits one position after its index in groups,
            // and spinner positions map straight to list indices.
            list.add(0, m);

            var spnAdapter = new LabelSpinnerAdapter(this, R.layout.spinner_item_label, R.id.itemSpnLabel, list);
            spnAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_label);

            this.binding.spnGroup.setAdapter(spnAdapter);

            var pos = spnAdapter.getPosition(selectedGroupItem);
            this.binding.spnGroup.setSelection(pos, false);

            this.binding.spnGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                    // Swallows only the first callback, which can come from the initial selection,
                    // since onCreate already loaded the list.
                    if (PhonebookSelectActivity.this.ignoreNextGroupSelect) {
                        PhonebookSelectActivity.this.ignoreNextGroupSelect = false;
                    } else {
                        PhonebookSelectActivity.this.offset = 0;
                        // The all-groups item carries a null Value, which clears the group filter.
                        PhonebookSelectActivity.this.groupId = list.get(pos).Value == null
                                ? null
                                : ((ContactRepository.ContactGroup) list.get(pos).Value).id;
                        reloadContacts();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    public void showSortSheet(final View anchor) {
        try {
            // A single sort object is shared by every listener in this sheet. Each change mutates
            // it, saves it, and reloads right away.
            var currentSort = AppContactSortModel.getCurrent(this);
            var sideSheetDialog = new SideSheetDialog(this, R.style.ThemeOverlay_App_SideSheet);

            sideSheetDialog.setContentView(R.layout.side_sheet_appcontact_sort);

            final View btnResetSort = sideSheetDialog.findViewById(R.id.btn_reset_sort);
            final RadioGroup rgSort = sideSheetDialog.findViewById(R.id.rg_sort_by);
            final RadioGroup rgOrder = sideSheetDialog.findViewById(R.id.rg_sort_order);

            if (btnResetSort == null || rgSort == null || rgOrder == null)
                return;

            btnResetSort.setOnClickListener(v -> {
                try {
                    currentSort.reset();
                    currentSort.save(this);

                    this.query.sort = currentSort;
                    this.reloadContacts();

                    this.updateSortButton();
                    sideSheetDialog.dismiss();
                } catch (Exception e) {
                    AppUtils.logException(e);
                }
            });

            // Any unrecognised sortBy value shows the name option as checked.
            switch (currentSort.sortBy) {
                case "email":
                    rgSort.check(R.id.rb_sort_email);
                    break;
                case "phoneNumber":
                    rgSort.check(R.id.rb_sort_phone_number);
                    break;
                default:
                    rgSort.check(R.id.rb_sort_name);
                    break;
            }

            // The radio buttons are checked before their listeners are attached, so the initial
            // state is not saved or reloaded.
            if (currentSort.ascending) {
                rgOrder.check(R.id.rb_order_asc);
            } else {
                rgOrder.check(R.id.rb_order_desc);
            }

            rgSort.setOnCheckedChangeListener((group, checkedId) -> {
                if (checkedId == R.id.rb_sort_email) {
                    currentSort.sortBy = "email";
                } else if (checkedId == R.id.rb_sort_phone_number) {
                    currentSort.sortBy = "phoneNumber";
                } else {
                    currentSort.sortBy = "name";
                }

                currentSort.save(PhonebookSelectActivity.this);

                this.query.sort = currentSort;
                this.reloadContacts();

                this.updateSortButton();
            });

            rgOrder.setOnCheckedChangeListener((group, checkedId) -> {
                // Ascending is true only when the ascending radio is checked; any other id means
                // descending.
                currentSort.ascending = checkedId == R.id.rb_order_asc;

                currentSort.save(PhonebookSelectActivity.this);

                this.query.sort = currentSort;
                this.reloadContacts();

                this.updateSortButton();
            });

            sideSheetDialog.show();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.binding = ActivityPhonebookSelectBinding.inflate(getLayoutInflater());

        final var view = binding.getRoot();
        setContentView(view);

        EdgeToEdgeHelper.applySystemBarsPadding(view);

        // If permission is denied, the activity finishes before any listener is wired or any
        // contacts are read.
        if (!this.checkPermissionContact()) {
            this.finish();
            return;
        }

        // Set up front so the query is complete before the first load; reloadContacts sets them
        // again on each call.
        this.query.sort = AppContactSortModel.getCurrent(this);
        this.query.filter = this.filterModel;

        this.binding.btnClose.setOnClickListener(v -> this.getOnBackPressedDispatcher().onBackPressed());

        this.binding.lstContacts.setOnItemClickListener((parent, v, position, id) -> {
            try {
                // Checks the position against the loaded rows, then toggles that one row and
                // redraws the whole list.
                if (this.adapter != null && position >= 0 && position < this.adapter.items.size()) {
                    var item = this.adapter.items.get(position);
                    item.isSelected = !item.isSelected;

                    this.adapter.notifyDataSetChanged();
                    this.updateSelectButton();
                }
            } catch (Exception e) {
                AppUtils.logException(e);
            }
        });

        // Fires on both check and uncheck, and passes the new state through to flag or unflag
        // every row.
        this.binding.chkSelect.setOnCheckedChangeListener((v, isChecked) -> {
            selectAllContacts(this, v, isChecked);
        });

        this.binding.btnFilter.setOnClickListener(v -> this.showFilterSheet());
        this.binding.btnFilter2.setOnClickListener(v -> this.showFilterSheet());
        this.binding.btnSort.setOnClickListener(this::showSortSheet);
        this.binding.btnSelect.setOnClickListener(v -> {
            List<PhonebookContact> selectedList = new ArrayList<>();
            // Only loaded rows are examined; rows not yet paged in can be picked only after
            // select-all has loaded them.
            for (var item : this.adapter.items) {
                if (item.isSelected) {
                    selectedList.add(item);
                }
            }

            if (selectedList.isEmpty()) {
                this.showToast(this.getString(R.string.msg_select_contact));
            } else {
                this.importSelectedContacts(selectedList);
            }
        });

        // The list is loaded before the spinner is wired, which is why the spinner's first
        // selection callback is ignored.
        this.reloadContacts();
        this.setupGroupSpinner();
        this.updateSortButton();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Hides the support action bar, if there is one, after creation finishes.
        var actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    @Override
    protected void onDestroy() {
        // The filter thread lives as long as the screen; a pending filter run is dropped.
        scheduler.shutdownNow();
        super.onDestroy();
    }
}
