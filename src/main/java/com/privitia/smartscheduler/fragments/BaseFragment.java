package com.privitia.smartscheduler.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.privitia.smartscheduler.MessageCenter;
import com.privitia.smartscheduler.ScreenNavigator;
import com.privitia.smartscheduler.activities.MainActivity;

/**
 * Inflates the layout (or takes the view a binding-based screen builds in createView), binds
 * views, takes the hosting MainActivity and its services, and then calls setupView. Screens
 * written against the hooks below get them called in that order: registerResultLaunchers at
 * creation, onInitView before the view, onViewCreated after it, and setupMenu with the screen's
 * options menu when hasMenu is true; hasBackNavigation shows the toolbar's up arrow.
 */
abstract public class BaseFragment extends Fragment {
    public int getLayoutResource() {
        return getLayoutResId();
    }

    public void setupView(Bundle savedInstanceState) {
        onViewCreated(savedInstanceState);
    }

    public int getLayoutResId() {
        return 0;
    }

    /** A screen that builds its view through a binding returns it here; null inflates the layout id. */
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    public void onInitView(Bundle savedInstanceState) {
    }

    public void onViewCreated(Bundle savedInstanceState) {
    }

    public boolean hasMenu() {
        return false;
    }

    public void setupMenu(Menu menu) {
    }

    /** True shows the toolbar's up arrow, which goes back (MainActivity.onSupportNavigateUp). */
    public boolean hasBackNavigation() {
        return false;
    }

    /** Registers the screen's activity-result launchers; runs in onCreate, before STARTED. */
    public void registerResultLaunchers() {
    }

    private Unbinder unbinder;
    protected View view;
    protected MessageCenter messageCenter;
    protected MainActivity activity;
    protected ScreenNavigator navigationManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host's navigator is taken on every attach.
        navigationManager = ((MainActivity) getActivity()).screenNavigator;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerResultLaunchers();
        setHasOptionsMenu(hasMenu());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast fails if the fragment is hosted by any activity other than MainActivity.
        activity = (MainActivity) getActivity();
        messageCenter = activity.getMessageCenter();
        inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        onInitView(savedInstanceState);
        view = createView(inflater, container);
        if (view == null) {
            view = inflater.inflate(getLayoutResource(), container, false);
        }
        unbinder = ButterKnife.bind(this, view);

        // This runs last, so subclasses can already use the bound views, activity, messageCenter
        // and inputManager.
        setupView(savedInstanceState);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(hasBackNavigation());

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bindings once the view is gone. A second destroy without a new onCreateView
        // would throw.
        unbinder.unbind();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        int menuRes = ScreenNavigator.Screen.menuOf(this);
        if (menuRes != 0) {
            inflater.inflate(menuRes, menu);
        }
        setupMenu(menu);
    }

    public void showToast(String message)
    {
        activity.showToast(message);
    }

    public void showToastLong(String message)
    {
        activity.showToastLong(message);
    }

    //region "Hide keyboard on touch"
    View currentFocus;
    InputMethodManager inputManager;
    IBinder windowToken;

    /**
     * One listener is shared by every view wired through setupViewHideKeyboard.
     */
    final View.OnTouchListener hideKeyboardClick = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            currentFocus = activity.getCurrentFocus();
            if (currentFocus != null)
            {
                windowToken = currentFocus.getWindowToken();
                // HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
                inputManager.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
                currentFocus.clearFocus();
            }
            return false;//not consume. Let other listener works normally.
        }
    };

    /**
     * Walks the whole view tree from root. EditText views keep their own touch handling, but their
     * children are still visited.
     */
    void setupViewHideKeyboard(View root) {
        //Set up touch listener for non-text box views to hide keyboard.
        if(!(root instanceof EditText)) {
            root.setOnTouchListener(hideKeyboardClick);
        }

        //If a layout container, iterate over children and seed recursion.
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            int childCount = group.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View innerView = group.getChildAt(i);
                setupViewHideKeyboard(innerView);
            }
        }
    }
    //endregion
}
