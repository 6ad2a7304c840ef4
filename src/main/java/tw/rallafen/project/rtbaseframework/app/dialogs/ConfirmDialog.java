package tw.rallafen.project.rtbaseframework.app.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

public class ConfirmDialog extends DialogFragment {

    private AlertDialog.Builder mBuilder;

    /**
     * Not cancelable: back press and outside touches never dismiss it.
     */
    public ConfirmDialog() {
        setCancelable(false);
    }

    public void setAlertDialogBuilder(AlertDialog.Builder builder) {
        mBuilder = builder;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Recreated after a rotation or a restored process, the fragment has no builder and its
        // listeners are gone: it closes instead of showing an empty dialog.
        if (mBuilder == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
            return super.onCreateDialog(savedInstanceState);
        }
        return mBuilder.create();
    }

}
