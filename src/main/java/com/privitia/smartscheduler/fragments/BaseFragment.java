package com.privitia.smartscheduler.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.privitia.smartscheduler.FragmentCenter;
import com.privitia.smartscheduler.MessageCenter;
import com.privitia.smartscheduler.activities.MainActivity;

/**
 * Inflates the layout, binds views, takes the hosting MainActivity and its services, and then
 * calls setupView.
 */
abstract public class BaseFragment extends Fragment {
    abstract public int getLayoutResource();
    abstract public void setupView(Bundle savedInstanceState);

    private Unbinder unbinder;
    protected View view;
    protected MessageCenter messageCenter;
    protected MainActivity activity;
    protected FragmentCenter navigationManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The navigator is rebuilt on every attach.
        navigationManager = new FragmentCenter(getFragmentManager(), getLifecycleActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(getLayoutResource(), container, false);
        unbinder = ButterKnife.bind(this, view);

        // The cast fails if the fragment is hosted by any activity other than MainActivity.
        activity = (MainActivity) getLifecycleActivity();
        messageCenter = activity.getMessageCenter();
        inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // This runs last, so subclasses can already use the bound views, activity, messageCenter
        // and inputManager.
        setupView(savedInstanceState);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bindings once the view is gone. A second destroy without a new onCreateView
        // would throw.
        unbinder.unbind();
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
     * Walks the whole view tree from va. EditText views keep their own touch handling, but their
     * children are still visited.
     */
    void setupViewHideKeyboard(View va) {
        //Set up touch listener for non-text box views to hide keyboard.
        if(!(va instanceof EditText)) {
            va.setOnTouchListener(hideKeyboardClick);
        }

        //If a layout container, iterate over children and seed recursion.
        if (va instanceof ViewGroup) {
            ViewGroup vb = (ViewGroup) va;
            int childCount = vb.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View innerView = vb.getChildAt(i);
                setupViewHideKeyboard(innerView);
            }
        }
    }
    //endregion
}
