/*
 * Wraps a SwipeRefreshLayout handed in by a subclass so that each pull gesture calls the
 * overridable requestToReloadData hook. setupSwipeRefreshLayout must run first; until then the
 * other helpers do nothing, and isSwipeRefreshing reports false. onPause clears the spinner
 * through resetSwipeRefresh.
 */
package tw.rallafen.project.rtbaseframework.app.fragments;

import android.util.Log;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;

import tw.rallafen.project.rtbaseframework.widgets.LogWrapper;

public abstract class BaseSwipeRefreshFragment extends BaseFragment {
    private SwipeRefreshLayout swipeRefresh;

    @Override
    public void onPause() {
        super.onPause();
        resetSwipeRefresh();
    }

    protected final void setupSwipeRefreshLayout(final SwipeRefreshLayout swipeRefreshLayout) {
        swipeRefresh = swipeRefreshLayout;
        // The listener forwards each pull to requestToReloadData through the private callback,
        // which logs it first.
        swipeRefresh.setOnRefreshListener(() -> swipeRefreshLayoutOnRefreshCallback());
        swipeRefresh.setColorSchemeResources(android.R.color.white);
    }

    protected final void resetSwipeRefresh() {
        if (swipeRefresh == null) {
            return;
        }
        swipeRefresh.setRefreshing(false);
        swipeRefresh.destroyDrawingCache();
        swipeRefresh.clearAnimation();
        LogWrapper.showLog(Log.INFO, getLogTag(), "resetSwipeRefresh");
    }

    protected final boolean isSwipeRefreshing() {
        if (swipeRefresh == null) {
            return false;
        }
        return swipeRefresh.isRefreshing();
    }

    protected final void enableSwipeRefresh() {
        LogWrapper.showLog(Log.INFO, getLogTag(), "reEnableSwipeRefresh");
        if (swipeRefresh != null) {
            swipeRefresh.setEnabled(true);
        }
    }

    protected final void disableSwipeRefresh() {
        LogWrapper.showLog(Log.INFO, getLogTag(), "disableSwipeRefresh");
        if (swipeRefresh != null) {
            swipeRefresh.setEnabled(false);
        }
    }

    private void swipeRefreshLayoutOnRefreshCallback() {
        LogWrapper.showLog(Log.INFO, getLogTag(), "swipeRefreshLayoutOnRefreshCallback");
        requestToReloadData();
    }

    /**
     * Has the AppBarLayout offset callback's signature, but only checks whether setup has happened
     * and changes no state.
     */
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (swipeRefresh == null) {
            return;
        }
    }

    /**
     * Empty by default, so a pull reloads nothing unless overridden; the spinner stays until
     * resetSwipeRefresh or onPause clears it.
     */
    protected void requestToReloadData() {

    }
}
