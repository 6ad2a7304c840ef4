/*
 * Robolectric tests of BaseActivity's fragment navigation and its alert dialog. HostActivity
 * replays deferred navigation through replacePushOrShroudFragment into the content frame, and
 * ScreenFragment gives each screen a bare view. The tests check three things. SHROUD stacks a
 * screen over the root and pop brings the root back. A request made while the activity is stopped
 * waits until it resumes. A dialog tagged "ConfirmDialog" is gone after recreate.
 */
package tw.rallafen.project.rtbaseframework.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import tw.rallafen.project.rtbaseframework.app.fragments.BaseFragment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseActivityNavigationTest {

    /**
     * The activity's own content frame, so the tests need no layout of their own to hold
     * fragments.
     */
    private static final int CONTAINER = android.R.id.content;

    /** Replays deferred navigation the way the app's activities do. */
    public static class HostActivity extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Set before super.onCreate so the theme is in place before the base class sets up the
            // window.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }

        @Override
        protected void pendingNavigationHandler(Fragment to, Fragment from, NavigationMode mode, int trace) {
            // The handler receives (to, from), while replacePushOrShroudFragment takes (from, to);
            // the swap keeps the queued target as the fragment shown.
            replacePushOrShroudFragment(from, to, mode, CONTAINER);
        }
    }

    public static class ScreenFragment extends BaseFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // A bare View is enough for getView() to be non-null without inflating a layout.
            return new View(inflater.getContext());
        }
    }

    @Test
    public void shroudAddsOnTopOfTheRootAndPopBringsTheRootBack() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        FragmentManager manager = activity.getSupportFragmentManager();
        ScreenFragment root = new ScreenFragment();
        ScreenFragment child = new ScreenFragment();
        // A one-element array so the lambda can set the flag, since a captured local must be
        // effectively final.
        boolean[] childViewDestroyed = {false};
        child.setonViewDestroyListener(() -> childViewDestroyed[0] = true);

        activity.replacePushOrShroudFragment(null, root, BaseActivity.NavigationMode.REPLACE, CONTAINER);
        manager.executePendingTransactions();
        activity.replacePushOrShroudFragment(null, child, BaseActivity.NavigationMode.SHROUD, CONTAINER);
        manager.executePendingTransactions();
        // After a shroud, the child is the top fragment in CONTAINER, and the root is still
        // resumed with its view. The shroud is the one back-stack entry.
        assertSame(child, manager.findFragmentById(CONTAINER));
        assertTrue(root.isResumed());
        assertNotNull(root.getView());
        assertEquals(1, manager.getBackStackEntryCount());

        // Popping the shroud entry destroys the child's view, which fires its listener, and leaves
        // the back stack empty.
        activity.pop();
        manager.executePendingTransactions();
        assertTrue(childViewDestroyed[0]);
        assertSame(root, manager.findFragmentById(CONTAINER));
        assertEquals(0, manager.getBackStackEntryCount());

        // With the back stack empty again, a REPLACE takes the root out of the manager entirely.
        ScreenFragment next = new ScreenFragment();
        activity.replacePushOrShroudFragment(null, next, BaseActivity.NavigationMode.REPLACE, CONTAINER);
        manager.executePendingTransactions();
        assertFalse(root.isAdded());
        assertSame(next, manager.findFragmentById(CONTAINER));
        assertEquals(0, manager.getBackStackEntryCount());
    }

    @Test
    public void navigationAskedForWhileStoppedIsReplayedAfterResume() {
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        FragmentManager manager = controller.get().getSupportFragmentManager();
        ScreenFragment child = new ScreenFragment();

        // Saving state before stop means the FragmentManager state is already saved, so the SHROUD
        // request must be held back rather than committed.
        controller.pause().saveInstanceState(new Bundle()).stop();
        controller.get().replacePushOrShroudFragment(null, child, BaseActivity.NavigationMode.SHROUD, CONTAINER);
        manager.executePendingTransactions();
        assertFalse(child.isAdded());

        // The held request is replayed only once the activity runs through restart, resume and
        // postResume.
        controller.restart().resume().postResume();
        manager.executePendingTransactions();
        assertSame(child, manager.findFragmentById(CONTAINER));
    }

    @Test
    public void aShownAlertClosesWhenTheActivityIsRecreated() {
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        // Only the message is given; the dialog is found afterwards by its tag.
        controller.get().showAlertDialog(true, null, "message", null, null, null, null);
        controller.get().getSupportFragmentManager().executePendingTransactions();
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag("ConfirmDialog"));

        // recreate destroys the activity and builds a new one from saved state. The assertion
        // shows the dialog fragment is not restored into the new manager.
        controller.recreate();
        FragmentManager manager = controller.get().getSupportFragmentManager();
        manager.executePendingTransactions();
        assertNull(manager.findFragmentByTag("ConfirmDialog"));
    }
}
