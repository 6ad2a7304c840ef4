package tw.rallafen.project.rtbaseframework.app.dialogs;

import androidx.fragment.app.DialogFragment;

/**
 * Base for dialogs with their own layout, which report the user's decision to a listener. The
 * listener dismisses the dialog.
 */
public class BaseDialogFragment extends DialogFragment {

    public enum DialogAction {
        CONFIRM,
        CANCEL
    }

    public interface OnDecisionMadeListener {
        void onNotification(DialogFragment dialog, DialogAction action);
    }
}
