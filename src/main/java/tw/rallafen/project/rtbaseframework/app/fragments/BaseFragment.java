package tw.rallafen.project.rtbaseframework.app.fragments;

import android.content.DialogInterface;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import tw.rallafen.project.rtbaseframework.app.BaseActivity;

/**
 * Base fragment. A parent that shrouds itself with a child screen sets the shroud flag and gets
 * the child's onViewDestroyListener called when the child's view goes. Alerts, dialogs and the
 * keyboard go through the host BaseActivity and do nothing once the fragment has left it.
 */
public class BaseFragment extends Fragment {

    private boolean mHasBeenShroudedByChild;
    private onViewDestroyListener mOnViewDestroyListener;

    public interface onViewDestroyListener {
        void onDestroyViewGetCalled();
    }

    public void setonViewDestroyListener(onViewDestroyListener listener) {
        mOnViewDestroyListener = listener;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mOnViewDestroyListener != null) {
            mOnViewDestroyListener.onDestroyViewGetCalled();
        }
    }

    protected boolean getHasBeenShroudedByChildFlag() {
        return mHasBeenShroudedByChild;
    }

    protected void setHasBeenShroudedByChildFlag(boolean hasBeenShrouded) {
        mHasBeenShroudedByChild = hasBeenShrouded;
    }

    /**
     * True only while added to an activity that is not finishing and has not saved its state.
     */
    protected boolean isAllowedToCommitFragmentTransaction() {
        FragmentActivity activity = getActivity();
        return isAdded() && activity != null && !activity.isFinishing()
                && !activity.getSupportFragmentManager().isStateSaved();
    }

    /**
     * Sets the action bar title; showTitle shows or hides it. The home icon is left to the host,
     * whose drawer toggle draws it, so showHomeAsUp is not applied to the action bar.
     */
    protected void setUpActionBar(String title, boolean showHomeAsUp, boolean showTitle) {
        ActionBar actionBar = getActivity() instanceof AppCompatActivity
                ? ((AppCompatActivity) getActivity()).getSupportActionBar() : null;
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayShowTitleEnabled(showTitle);
        }
    }

    protected void showAlertDialog(boolean cancelable, String title, String message, String positiveText, String negativeText,
                                   DialogInterface.OnClickListener onPositive, DialogInterface.OnClickListener onNegative) {
        if (isAdded() && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showAlertDialog(cancelable, title, message, positiveText, negativeText,
                    onPositive, onNegative);
        }
    }

    protected void showDialogFragment(DialogFragment fragment) {
        if (isAdded() && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showDialogFragment(fragment);
        }
    }

    protected void hideSoftKeyboard() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).hideSoftKeyboard();
        }
    }

    /**
     * Goes back as the back key does, which closes this screen.
     */
    protected void backToPrevious() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    protected String getLogTag() {
        return getClass().getSimpleName();
    }

    /**
     * Closes the dialog, then goes back to the previous screen.
     */
    public class BackPressedCallback implements DialogInterface.OnClickListener {

        public BackPressedCallback() {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            backToPrevious();
        }
    }
}
