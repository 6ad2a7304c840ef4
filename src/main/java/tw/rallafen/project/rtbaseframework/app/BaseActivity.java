package tw.rallafen.project.rtbaseframework.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import tw.rallafen.project.rtbaseframework.app.dialogs.ConfirmDialog;

/**
 * Base activity: fragment navigation into a container, alerts and dialog fragments, the toolbar as
 * action bar and keyboard hiding.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * REPLACE puts the fragment in place of the container's fragments, without a back-stack
     * entry. SHROUD adds it on top of the current one, which keeps its view, with a back-stack
     * entry, so pop() brings the one below back.
     */
    public enum NavigationMode {
        REPLACE,
        SHROUD
    }

    /**
     * Navigation asked for while the state is saved, replayed after the next resume.
     */
    private final List<Runnable> mPendingNavigation = new ArrayList<>();

    @Override
    protected void onPostResume() {
        super.onPostResume();
        while (!mPendingNavigation.isEmpty()) {
            mPendingNavigation.remove(0).run();
        }
    }

    /**
     * from may be null; the transaction acts on the container. While the state is saved nothing is
     * committed: after the next resume the request goes to pendingReplacementHandler (REPLACE) or
     * pendingNavigationHandler (SHROUD) as (to, from, mode, back-stack count at the request).
     */
    public void replacePushOrShroudFragment(@Nullable Fragment from, Fragment to, NavigationMode mode, @IdRes int containerId) {
        FragmentManager manager = getSupportFragmentManager();
        if (manager.isStateSaved()) {
            final int stackingTrace = manager.getBackStackEntryCount();
            mPendingNavigation.add(mode == NavigationMode.REPLACE
                    ? () -> pendingReplacementHandler(to, from, mode, stackingTrace)
                    : () -> pendingNavigationHandler(to, from, mode, stackingTrace));
            return;
        }
        if (mode == NavigationMode.REPLACE) {
            manager.beginTransaction().replace(containerId, to).commit();
        } else {
            manager.beginTransaction().add(containerId, to).addToBackStack(null).commit();
        }
    }

    /**
     * Receives a deferred REPLACE; does nothing unless a subclass replays it.
     */
    protected void pendingReplacementHandler(Fragment to, Fragment from, NavigationMode mode, int stackingTrace) {
    }

    /**
     * Receives a deferred SHROUD; does nothing unless a subclass replays it.
     */
    protected void pendingNavigationHandler(Fragment to, Fragment from, NavigationMode mode, int stackingTrace) {
    }

    /**
     * Removes the top shrouding fragment; ignored while the state is saved.
     */
    protected void pop() {
        FragmentManager manager = getSupportFragmentManager();
        if (!manager.isStateSaved()) {
            manager.popBackStack();
        }
    }

    protected void setupToolbarAsActionBar(Toolbar toolbar, boolean showHomeAsUp) {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
        }
    }

    public void hideSoftKeyboard() {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * An empty or null title is left out. A button is shown when it has a text or a listener; with
     * no text it is labelled OK or Cancel. A button without a listener only closes the dialog.
     */
    public void showAlertDialog(boolean cancelable, String title, String message, String positiveText, String negativeText,
                                DialogInterface.OnClickListener onPositive, DialogInterface.OnClickListener onNegative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(message);
        if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }
        if (positiveText != null || onPositive != null) {
            builder.setPositiveButton(positiveText != null ? positiveText : getString(android.R.string.ok), onPositive);
        }
        if (negativeText != null || onNegative != null) {
            builder.setNegativeButton(negativeText != null ? negativeText : getString(android.R.string.cancel), onNegative);
        }
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setAlertDialogBuilder(builder);
        dialog.setCancelable(cancelable);
        showDialogFragment(dialog);
    }

    /**
     * Dropped while the state is saved.
     */
    public void showDialogFragment(DialogFragment fragment) {
        if (!getSupportFragmentManager().isStateSaved()) {
            fragment.show(getSupportFragmentManager(), fragment.getClass().getSimpleName());
        }
    }

    protected String getLogTag() {
        return getClass().getSimpleName();
    }
}
