/*
 * A dialog with a title, a message and an OK button, both given as string resources.
 */
package dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class MessageDialogFragment extends DialogFragment {

    /**
     * The resource ids go into the fragment arguments, which the framework keeps when it recreates
     * the dialog, so onCreateDialog can read them again.
     */
    public static DialogFragment newInstance(int titleRes, int messageRes) {
        MessageDialogFragment dialog = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putInt("title", titleRes);
        args.putInt("message", messageRes);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Passing a null listener to the OK button means a tap only dismisses the dialog.
        return new AlertDialog.Builder(requireContext())
                .setTitle(requireArguments().getInt("title"))
                .setMessage(requireArguments().getInt("message"))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
