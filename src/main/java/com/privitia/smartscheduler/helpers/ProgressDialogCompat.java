/*
 * Rebuilds the platform progress dialog as an AlertDialog around an inflated layout that holds a
 * ProgressBar and a message TextView. The setters store their values in fields and also push them
 * to the live views when those views exist, so they can be called before or after show(). show()
 * builds a new dialog from the stored values on every call. Message changes are throttled:
 * setMessage keeps only the latest text and posts at most one pending runnable to
 * MainThread.handler, which draws whatever text is current when it runs. Most methods log
 * exceptions instead of throwing them.
 */
package com.privitia.smartscheduler.helpers;

import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.privitia.smartscheduler.R;
import com.privitia.smartscheduler.AppUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import com.privitia.smartscheduler.MainThread;

/**
 * Mirrors the android.app.ProgressDialog API using an AlertDialog with a ProgressBar.
 */
public class ProgressDialogCompat {

    /**
     * show() uses this to pick the layout; any value other than STYLE_HORIZONTAL gets the spinner
     * layout.
     */
    public static final int STYLE_SPINNER = 0;
    public static final int STYLE_HORIZONTAL = 1;

    // Minimum interval between UI updates of the message; only the latest
    // message is rendered when the pending update runs.
    private static final long MESSAGE_UPDATE_THROTTLE_MS = 200L;

    private final Context context;

    private DialogInterface.OnCancelListener onCancelListener;
    private AlertDialog.Builder builder;
    private AlertDialog dialog;

    /**
     * The field is volatile so that the view set in show() is visible to setMessage when
     * setMessage is called from another thread.
     */
    private volatile TextView messageView;
    private ProgressBar progressBar;

    // States to hold
    private CharSequence positiveButtonText;
    private DialogInterface.OnClickListener positiveButtonListener;
    private CharSequence negativeButtonText;
    private DialogInterface.OnClickListener negativeButtonListener;
    private CharSequence neutralButtonText;
    private DialogInterface.OnClickListener neutralButtonListener;
    /**
     * show() pushes indeterminate, max and progress to the bar only for the horizontal style, but
     * the setters push them to an existing bar in either style.
     */
    private boolean indeterminate = true;
    private boolean cancelable = true;

    private int progressStyle = STYLE_SPINNER;
    private int max = 100;
    private int progress = 0;
    /**
     * setMessage writes this field and messageUpdater reads it on the main thread, so only the
     * newest text is ever drawn.
     */
    private volatile String message;
    /**
     * This starts at 0, so the first throttled update sees a very large elapsed time and is posted
     * with no delay.
     */
    private volatile long lastMessageUpdateMs = 0;
    /**
     * This flag guarantees that at most one messageUpdater is queued. It is set when an update is
     * posted and cleared when the update runs or is removed.
     */
    private final AtomicBoolean isUpdatePending = new AtomicBoolean(false);

    private final Runnable messageUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                lastMessageUpdateMs = SystemClock.uptimeMillis();
                // The flag is cleared before the message is read. A setMessage that arrives after
                // this point therefore queues a fresh update, and its text is not lost.
                isUpdatePending.set(false);

                if (messageView != null && message != null) {
                    messageView.setText(message);
                }
            } catch (Exception e) {
                AppUtils.logException(e);
            }
        }
    };

    /**
     * Creates a new ProgressDialogCompat.
     *
     * @param context the context used to build the dialog
     */
    public ProgressDialogCompat(Context context) {
        this.context = context;
    }

    public void cancel() {
        try {
            if (dialog != null) {
                // The queued updater is removed and the flag is cleared together. Otherwise the
                // flag could stay true with nothing queued, and that would block every later
                // message update.
                MainThread.handler.removeCallbacks(messageUpdater);
                isUpdatePending.set(false);
                dialog.cancel();
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    public void dismiss() {
        try {
            if (dialog != null) {
                MainThread.handler.removeCallbacks(messageUpdater);
                isUpdatePending.set(false);
                dialog.dismiss();
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    public void hide() {
        try {
            if (dialog != null) {
                // Unlike cancel and dismiss, hiding keeps the dialog and leaves any queued message
                // update in place.
                dialog.hide();
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    public boolean isShowing() {
        try {
            return dialog != null && dialog.isShowing();
        } catch (Exception e) {
            AppUtils.logException(e);
            return false;
        }
    }

    /**
     * This only records the button's text and listener, which take effect at the next show(). A
     * button whose text is null is left out, and unknown whichButton values are ignored.
     */
    public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
        switch (whichButton) {
            case DialogInterface.BUTTON_NEUTRAL:
                neutralButtonText = text;
                neutralButtonListener = listener;
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                negativeButtonText = text;
                negativeButtonListener = listener;
                break;
            case DialogInterface.BUTTON_POSITIVE:
                positiveButtonText = text;
                positiveButtonListener = listener;
                break;
        }
    }


    public void setCancelable(boolean cancelable) {
        try {
            this.cancelable = cancelable;
            if (dialog != null) {
                // An already-built dialog is updated at once; otherwise show() applies the stored
                // value.
                dialog.setCancelable(cancelable);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    public void setIndeterminate(boolean indeterminate) {
        try {
            this.indeterminate = indeterminate;
            if (progressBar != null) {
                progressBar.setIndeterminate(indeterminate);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    public void setMax(int max) {
        try {
            this.max = max;
            if (progressBar != null) {
                progressBar.setMax(max);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    public void setMessage(String message) {
        try {
            // Text equal to the current message is skipped, so repeating the same message posts
            // nothing.
            if (this.message == null || !this.message.equals(message)) {
                this.message = message;

                // Before show() runs, messageView is null, so the text is only stored and show()
                // draws it directly. compareAndSet lets only one caller post while an update is
                // already queued; later callers just replace message.
                if (messageView != null && isUpdatePending.compareAndSet(false, true)) {
                    // The delay is whatever remains of the 200 ms window. If the last draw was 150
                    // ms ago the delay is 50 ms. If it was 300 ms ago, max(0, -100) gives 0 and
                    // the update runs immediately.
                    long elapsed = SystemClock.uptimeMillis() - lastMessageUpdateMs;
                    MainThread.handler.postDelayed(messageUpdater, Math.max(0, MESSAGE_UPDATE_THROTTLE_MS - elapsed));
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    public void setMessage(CharSequence message) {
        try {
            // A null CharSequence is passed on as null, so both overloads share one change check
            // and one throttle.
            setMessage(message != null ? message.toString() : null);
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        try {
            this.onCancelListener = listener;
            if (dialog != null) {
                dialog.setOnCancelListener(listener);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    public void setProgress(int progress) {
        try {
            this.progress = progress;
            if (progressBar != null) {
                progressBar.setProgress(progress);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    public void setProgressStyle(int style) {
        // This is only stored; the layout changes at the next show().
        progressStyle = style;
    }

    public void show() {
        try {
            int layoutResId = (progressStyle == STYLE_HORIZONTAL)
                ? R.layout.dialog_progress_horizontal
                : R.layout.dialog_progress;

            View view = LayoutInflater.from(context).inflate(layoutResId, null);

            progressBar = view.findViewById(R.id.progress_bar);
            messageView = view.findViewById(R.id.progress_message);

            // Text set before show() is drawn here without the throttle, and the time is stamped
            // so the next setMessage is spaced from this draw.
            if (message != null) {
                messageView.setText(message);
                lastMessageUpdateMs = SystemClock.uptimeMillis();
            }

            // For the spinner style, the stored indeterminate, max and progress values are not
            // applied here.
            if (progressStyle == STYLE_HORIZONTAL) {
                progressBar.setIndeterminate(indeterminate);
                progressBar.setMax(max);
                progressBar.setProgress(progress);
            }

            builder = new AlertDialog.Builder(context);
            builder.setView(view);
            builder.setCancelable(cancelable);

            if (positiveButtonText != null) {
                builder.setPositiveButton(positiveButtonText, positiveButtonListener);
            }

            if (negativeButtonText != null) {
                builder.setNegativeButton(negativeButtonText, negativeButtonListener);
            }

            if (neutralButtonText != null) {
                builder.setNeutralButton(neutralButtonText, neutralButtonListener);
            }

            // A dialog from an earlier show() is dismissed before its reference is replaced. The
            // cancelable flag is applied to the dialog as well as the builder, and it also
            // decides whether tapping outside the dialog cancels it.
            if (dialog != null) dialog.dismiss();
            dialog = builder.create();
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);

            if (onCancelListener != null) {
                dialog.setOnCancelListener(onCancelListener);
            }
            dialog.show();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }
}
