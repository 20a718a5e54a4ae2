/*
 * Builds and shows Material alert dialogs over an activity: a custom-layout family keyed by
 * resource ids, a text family keyed by strings, and simpler confirm, error and opt-in prompts. The
 * longest overloads of CreateCustomDialog and showMessageDialog do the real work, and the shorter
 * overloads fill in zeros and nulls and forward to them. Those two builders add buttons with null
 * listeners and then attach their own click handlers in the show listener, so a click runs the
 * caller's action, dismisses only when asked, and sends exceptions to Uti.CatchEXC. The opt-in
 * prompts record acceptance as AppSetting run codes so they are skipped afterwards.
 */
package com.privitia.smartscheduler.managers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.privitia.smartscheduler.MainThread;
import com.privitia.smartscheduler.R;
import com.privitia.smartscheduler.AppUtils;
import com.privitia.smartscheduler.Uti;
import com.privitia.smartscheduler.activities.BaseActivity;
import com.privitia.smartscheduler.models.AppSetting;

public class DialogManager {


    /**
     * Forwards with a negative text id of 0, so a cancelable dialog gets the platform cancel
     * label. It adds no neutral button and no show listener.
     */
    public static AlertDialog CreateCustomDialog(BaseActivity activity, int titleId, int layoutId, int buttonPositiveMessageResId, Uti.DialogAction positiveAction,
                                                 boolean isCancelable, boolean dismissOnAction) {
        return CreateCustomDialog(activity, titleId, layoutId, buttonPositiveMessageResId, positiveAction,
                0, null, isCancelable, dismissOnAction, null);

    }

    /**
     * Forwards with a neutral text id of 0 and a null neutral action, so no neutral button is
     * added.
     */
    public static AlertDialog CreateCustomDialog(BaseActivity activity, int titleId, int layoutId,
                                                   int buttonPositiveMessageResId, Uti.DialogAction positiveAction,
                                                   int buttonNegativeTextResId, Uti.DialogAction negativeAction,
                                                   boolean isCancelable, boolean dismissOnAction, DialogInterface.OnShowListener onShowListener) {

        return CreateCustomDialog(activity, titleId, layoutId, buttonPositiveMessageResId, positiveAction, buttonNegativeTextResId, negativeAction, 0, null,
                isCancelable, dismissOnAction, onShowListener);

    }

    /**
     * A title or button id of 0 or less leaves that part out; for example, titleId 0 gives an
     * untitled dialog. The returned dialog has not been shown, so the caller must call show().
     */
    public static AlertDialog CreateCustomDialog(BaseActivity activity, int titleId, int layoutId,
                                                   int buttonPositiveMessageResId, Uti.DialogAction positiveAction,
                                                   int buttonNegativeTextResId, Uti.DialogAction negativeAction,
                                                   int buttonNeutralTextResId, Uti.DialogAction neutralAction,
                                                   boolean isCancelable, boolean dismissOnAction, DialogInterface.OnShowListener onShowListener) {

        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(activity)
                .setCancelable(isCancelable)
                .setView(layoutId);

        if (titleId > 0) {
            dialogBuilder = dialogBuilder.setTitle(titleId);
        }

        if (buttonPositiveMessageResId > 0) {
            // The listener is null here; the real click handler is attached in the show listener
            // below, which replaces the builder's default behaviour of dismissing on every click.
            dialogBuilder = dialogBuilder.setPositiveButton(buttonPositiveMessageResId, null);
        }

        // The negative button exists only when the dialog is cancelable. A non-cancelable dialog
        // gets no negative button even when buttonNegativeTextResId is above 0.
        if (isCancelable) {
            if (buttonNegativeTextResId > 0) {
                dialogBuilder = dialogBuilder.setNegativeButton(buttonNegativeTextResId, null);
            } else {
                dialogBuilder = dialogBuilder.setNegativeButton(android.R.string.cancel, null);
            }
        }

        if (buttonNeutralTextResId > 0) {
            dialogBuilder = dialogBuilder.setNeutralButton(buttonNeutralTextResId, null);
        }

        AlertDialog dialog = dialogBuilder.create();
        // Touch-outside cancelling is set on the dialog itself, because the builder only carries
        // the general cancelable flag.
        dialog.setCanceledOnTouchOutside(isCancelable);
        dialog.setCancelable(isCancelable);
        // getButton is only reliable once the dialog is shown, so the handlers are attached here.
        // The caller's onShowListener runs last, after the buttons have been rewired.
        dialog.setOnShowListener(di -> {
            if (buttonPositiveMessageResId > 0) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
                    try {
                        if (positiveAction != null) {
                            positiveAction.onClick(dialog);
                        }
                        // With dismissOnAction false the dialog stays open, so the action must
                        // dismiss it itself, for example after checking input in the custom
                        // layout.
                        if (dismissOnAction) {
                            dialog.dismiss();
                        }

                    } catch (Exception e) {
                        // If the action throws, dismiss is skipped, so the dialog stays open after
                        // the exception is reported.
                        Uti.CatchEXC(e, true, activity);
                    }
                });
            }

            if (isCancelable) {
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(v -> {
                    try {
                        if (negativeAction != null) {
                            negativeAction.onClick(dialog);
                        }

                        // The negative button always dismisses, whatever dismissOnAction is,
                        // unlike the positive and neutral buttons.
                        dialog.dismiss();

                    } catch (Exception e) {
                        Uti.CatchEXC(e, true, activity);
                    }
                });
            }

            if (buttonNeutralTextResId > 0) {
                dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(v -> {
                    try {
                        if (neutralAction != null) {
                            neutralAction.onClick(dialog);
                        }
                        if (dismissOnAction) {
                            dialog.dismiss();
                        }

                    } catch (Exception e) {
                        Uti.CatchEXC(e, true, activity);
                    }
                });
            }

            if (onShowListener != null) {
                onShowListener.onShow(di);
            }
        });
        return dialog;
    }

    /**
     * Shows a dialog with only a positive button, because the negative and neutral texts passed on
     * are null.
     */
    public static void showMessageDialog(BaseActivity activity, String title, String message,
                                         String textPositive, Uti.DialogAction positiveAction,
                                         boolean isCancelable, boolean dismissOnAction) {

        showMessageDialog(activity, title, message, textPositive, positiveAction,
                null, null, null, null, isCancelable, dismissOnAction).show();
    }

    /**
     * Shows at once a dialog with a positive button and, if textNegative is not empty, a negative
     * button.
     */
    public static void showMessageDialog(BaseActivity activity, String title, String message,
                                         String textPositive, Uti.DialogAction positiveAction,
                                         String textNegative, Uti.DialogAction negativeAction,
                                         boolean isCancelable, boolean dismissOnAction) {

        showMessageDialog(activity, title, message, textPositive, positiveAction, textNegative, negativeAction, null, null, isCancelable, dismissOnAction).show();
    }

    /**
     * The positive button is always added, while the title, negative and neutral buttons are added
     * only for non-empty text. Unlike CreateCustomDialog, the negative button here does not depend
     * on isCancelable, and it dismisses only when dismissOnAction is true. Returns the dialog
     * without showing it.
     */
    public static AlertDialog showMessageDialog(BaseActivity activity, String title, String message,
                                                  String textPositive, Uti.DialogAction positiveAction,
                                                  String textNegative, Uti.DialogAction negativeAction,
                                                  String textNeutral, Uti.DialogAction neutralAction,
                                                  boolean isCancelable, boolean dismissOnAction) {

        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(activity).setCancelable(isCancelable)
                .setMessage(message)
                .setPositiveButton(textPositive, null);
        if (!TextUtils.isEmpty(title)) {
            dialogBuilder = dialogBuilder.setTitle(title);
        }

        if (!TextUtils.isEmpty(textNegative)) {
            dialogBuilder = dialogBuilder.setNegativeButton(textNegative, null);
        }
        if (!TextUtils.isEmpty(textNeutral)) {
            dialogBuilder = dialogBuilder.setNeutralButton(textNeutral, null);
        }
        AlertDialog dialog = dialogBuilder.create();
        dialog.setCanceledOnTouchOutside(isCancelable);
        dialog.setCancelable(isCancelable);
        dialog.setOnShowListener(di -> {
            // No check is needed here because the builder above always adds a positive button.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
                try {
                    if (positiveAction != null) {
                        positiveAction.onClick(dialog);
                    }
                    if (dismissOnAction) {
                        dialog.dismiss();
                    }

                } catch (Exception e) {
                    Uti.CatchEXC(e, true, activity);
                }
            });

            if (!TextUtils.isEmpty(textNegative)) {
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(v -> {
                    try {
                        if (negativeAction != null) {
                            negativeAction.onClick(dialog);
                        }
                        if (dismissOnAction) {
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                        Uti.CatchEXC(e, true, activity);
                    }
                });
            }

            if (!TextUtils.isEmpty(textNeutral)) {
                dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(v -> {
                    try {
                        if (neutralAction != null) {
                            neutralAction.onClick(dialog);
                        }
                        if (dismissOnAction) {
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                        Uti.CatchEXC(e, true, activity);
                    }
                });
            }


        });
        return dialog;
    }

    /**
     * Goes through MainThread.runOnUI, as the name of that helper suggests, so the call can be
     * made off the UI thread. Any failure while building or showing the dialog is logged instead
     * of thrown. The dialog has a single OK button that dismisses it.
     */
    public static void showErrorDialog(Activity activity, int msgResId) {
        MainThread.runOnUI(() -> {
            try {
                MaterialAlertDialogBuilder b = new MaterialAlertDialogBuilder(activity)
                        .setMessage(msgResId)
                        .setPositiveButton(android.R.string.ok, null);
                b.show();
            } catch (Exception ex) {
                AppUtils.logException(ex);
            }
        });
    }

    /**
     * A callback with no arguments, used by the overloads below that have no use for the dialog.
     */
    public interface RequestAction {
        void onOk();
    }

    /**
     * OK-only dialog. The adapter lambda ignores the dialog argument, and the dialog always
     * dismisses after the action because dismissOnAction is true.
     */
    public static void showMessageDialog(BaseActivity activity, boolean isCancelable, String title, String message, RequestAction action) {
        String positiveText = activity.getString(android.R.string.ok);
        showMessageDialog(activity, title, message, positiveText, d -> {
            if (action != null) action.onOk();
        }, isCancelable, true);
    }

    /**
     * Cancelable dialog with an OK button and no action, so OK just dismisses it.
     */
    public static void showMessageDialog(BaseActivity activity, String title, String message) {
        showMessageDialog(activity, title, message, activity.getString(android.R.string.ok), null, true, true);
    }

    /**
     * The null title is skipped by the TextUtils.isEmpty check, so the dialog is untitled.
     */
    public static void showMessageDialog(BaseActivity activity, String message) {
        showMessageDialog(activity, null, message);
    }

    /**
     * Confirms sign-out with OK and Cancel buttons. For a purchased account an extra paragraph is
     * added after a blank line. Cancel has no action and only dismisses.
     */
    public static void showSignOutWarning(BaseActivity activity, Uti.DialogAction positiveAction) {
        //SIGN OUT
        String message = activity.getString(R.string.msg_logout_remove_events);
        if (AppSetting.getInstant(activity).getPurchase().IsPurchased) {
            message = message + "\n\n" + activity.getString(R.string.msg_logout_attention);
        }
        showMessageDialog(activity, activity.getString(R.string.dlg_title_sign_out), message
                , activity.getString(android.R.string.ok), positiveAction
                , activity.getString(android.R.string.cancel), null
                , true, true);
    }

    public static void showPremiumRequired(BaseActivity activity) {
        showMessageDialog(activity, activity.getString(R.string.dlg_title_message), activity.getString(R.string.msg_premium_account_required));
    }

    /**
     * This dialog is not cancelable, so back and touch-outside do nothing and the user must choose
     * one of the two buttons. It is returned without being shown.
     */
    public static AlertDialog showRelogin(BaseActivity activity, Uti.DialogAction positiveAction, Uti.DialogAction negativeAction) {
        return showMessageDialog(activity, activity.getString(R.string.dlg_title_login_require), activity.getString(R.string.msg_relogin)
                , activity.getString(R.string.dlg_btn_sign_in), positiveAction
                , activity.getString(R.string.dlg_btn_complete_sign_out), negativeAction
                , null, null, false, true);
    }

    /**
     * Uses the builder's own button listeners, so each button dismisses the dialog automatically
     * after its callback runs. A title of 0 is skipped. A negative text id of 0 falls back to a
     * plain cancel button that has no callback.
     */
    public static void showConfirm(Context ctx, int title, int message, int positiveTextId, Uti.Action onPositive, int negativeTextId, Uti.Action onNegative) {
        MaterialAlertDialogBuilder b = new MaterialAlertDialogBuilder(ctx)
                .setCancelable(true);
        if (title > 0) {
            b = b.setTitle(title);
        }
        b = b.setMessage(message).setPositiveButton(positiveTextId, (di, i) -> {
            if (onPositive != null) {
                onPositive.onCompleted();
            }
        });
        if (negativeTextId > 0) {
            b = b.setNegativeButton(negativeTextId, (di, i) -> {
                if (onNegative != null) {
                    onNegative.onCompleted();
                }
            });
        } else {
            b = b.setNegativeButton(android.R.string.cancel, null);
        }

        AlertDialog dialog = b.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * String version with fixed OK and Cancel buttons. An empty or null title is left out, and
     * Cancel only dismisses.
     */
    public static void showConfirm(Context ctx, String title, String message, Uti.Action onPositive) {
        MaterialAlertDialogBuilder b = new MaterialAlertDialogBuilder(ctx)
                .setCancelable(true);
        if (!TextUtils.isEmpty(title)) {
            b = b.setTitle(title);
        }
        b = b.setMessage(message)
                .setPositiveButton(android.R.string.ok, (di, i) -> {
                    if (onPositive != null) {
                        onPositive.onCompleted();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);
        AlertDialog dialog = b.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * The "UseCloudTask" run code works as a one-time consent flag. If it is set, the action runs
     * at once with no dialog. Otherwise OK sets the flag before running the action, so later calls
     * skip the prompt; Cancel leaves the flag unset, so the prompt comes back next time.
     */
    public static void showUseCloudTask(BaseActivity activity, RequestAction action) {
        boolean isTurnOn = AppSetting.getInstant(activity).getRunCode("UseCloudTask");
        if (isTurnOn) {
            if (action != null) action.onOk();
        } else {
            showMessageDialog(activity, null, activity.getString(R.string.msg_use_cloud), activity.getString(android.R.string.ok), d->{
                AppSetting.getInstant(activity).setRunCode("UseCloudTask");
                if (action != null) action.onOk();
            }, activity.getString(android.R.string.cancel), null, true, true);
        }
    }

    /**
     * Same consent flow as showUseCloudTask, using the "UseEmailTask" run code and the email
     * message.
     */
    public static void showUseEmailTask(BaseActivity activity, RequestAction action) {

        boolean isTurnOn = AppSetting.getInstant(activity).getRunCode("UseEmailTask");
        if (isTurnOn) {
            if (action != null) action.onOk();
        } else {
            showMessageDialog(activity, null, activity.getString(R.string.msg_use_email), activity.getString(android.R.string.ok), d -> {
                AppSetting.getInstant(activity).setRunCode("UseEmailTask");
                if (action != null) action.onOk();
            }, activity.getString(android.R.string.cancel), null, true, true);
        }
    }
}
