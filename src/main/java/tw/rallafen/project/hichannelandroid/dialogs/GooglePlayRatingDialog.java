/*
 * Shows a rating prompt that cannot be cancelled and whose two buttons only report a decision to
 * the listener given through the chained setter: confirm sends CONFIRM and later sends CANCEL.
 * With no listener set, clicks notify no one, and neither branch dismisses the dialog itself, so
 * closing it is left to the listener.
 */
package tw.rallafen.project.hichannelandroid.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tw.rallafen.project.hichannelandroid.R;
import tw.rallafen.project.rtbaseframework.app.dialogs.BaseDialogFragment;

public class GooglePlayRatingDialog extends BaseDialogFragment {

    private OnDecisionMadeListener mCallback;

    public GooglePlayRatingDialog setDecisionMadeListener(OnDecisionMadeListener callback) {
        mCallback = callback;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_app_google_play_rating, root);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        uiInitialization(view);
    }

    private void uiInitialization(View view) {
        // With cancel turned off, the two buttons are the dialog's only inputs for leaving it.
        setCancelable(false);
        Integer viewIds[] = new Integer[] { R.id.confirmButton, R.id.laterButton };
        for (int count = 0; count < viewIds.length; count++) { Integer currId = viewIds[count];
            View currView = view.findViewById(currId);
            if (currView != null) {
                currView.setOnClickListener(new MyViewsClickCallback());
            }
        }
    }

    private class MyViewsClickCallback implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The clicked view is disabled on entry and enabled again after the switch, whichever
            // branch ran.
            view.setEnabled(false);
            switch (view.getId()) {
                case R.id.confirmButton:
                    if (mCallback != null) {
                        mCallback.onNotification(GooglePlayRatingDialog.this,
                                DialogAction.CONFIRM);
                    }
                    break;
                case R.id.laterButton:
                    if (mCallback != null) {
                        mCallback.onNotification(GooglePlayRatingDialog.this,
                                DialogAction.CANCEL);
                    }
                    break;
                default:
                    break;
            }
            view.setEnabled(true);
        }
    }

}
