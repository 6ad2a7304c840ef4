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
        // Requires setAlertDialogBuilder to have been called before the dialog is shown.
        return mBuilder.create();
    }

}
