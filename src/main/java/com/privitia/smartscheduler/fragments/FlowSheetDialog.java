/*
 * The builder's full-screen sheet (dlg_flow_full_screen): a title, a close button, a content
 * frame and a bottom bar. Whoever opens it sets content, which fills the frame and the bar's
 * menu once the view exists. Close dismisses unless an on-close listener is set.
 */
package com.privitia.smartscheduler.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.privitia.smartscheduler.databinding.DlgFlowFullScreenBinding;

public class FlowSheetDialog extends DialogFragment {

    public interface ContentBuilder {
        void build(FrameLayout content, BottomAppBar bar, FlowSheetDialog dialog);
    }

    public ContentBuilder content;
    DlgFlowFullScreenBinding binding;
    int titleRes;
    View.OnClickListener onClose;

    public FlowSheetDialog() {
    }

    public void setTitle(int titleRes) {
        this.titleRes = titleRes;
        if (binding != null)
            binding.flowFullScreenTitle.setText(titleRes);
    }

    public void setOnCloseListener(View.OnClickListener listener) {
        onClose = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DlgFlowFullScreenBinding.inflate(inflater, container, false);
        if (titleRes != 0)
            binding.flowFullScreenTitle.setText(titleRes);
        binding.flowFullScreenBtnClose.setOnClickListener(v -> {
            if (onClose != null) onClose.onClick(v);
            else dismiss();
        });
        // Rebuilt from a saved state there is no content to build: the sheet stays empty.
        if (content != null)
            content.build(binding.flowFullScreenContent, binding.flowFullScreenBottomBar, this);
        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null)
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
