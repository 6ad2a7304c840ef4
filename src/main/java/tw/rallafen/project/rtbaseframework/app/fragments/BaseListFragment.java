/*
 * Base for paged list screens, where a subclass supplies the adapter and calls setupRecyclerView
 * and setupSwipeRefreshLayout. Once the activity exists, and only if the internet permission is
 * granted, paging starts at page 1 and the overridable loadingMoreData hook runs. Each finished
 * batch is handed to postLoadingMoreData, which appends it to mMainList, advances the page and
 * re-arms mNeedToLoadMore; after a pull-to-refresh it first empties the list so the new batch
 * replaces the old one. Adapter changes are not made directly: the send*Message methods post codes
 * to MyHandler, which runs them on the looper captured in onViewCreated.
 */
package tw.rallafen.project.rtbaseframework.app.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.List;

import tw.rallafen.project.rtbaseframework.R;
import tw.rallafen.project.rtbaseframework.adapters.AbstractRecycleListAdapter;
import tw.rallafen.project.rtbaseframework.adapters.EmptyStateListAdapter;
import tw.rallafen.project.rtbaseframework.utils.SystemPermissionUtils;
import tw.rallafen.project.rtbaseframework.widgets.LogWrapper;

/**
 * Base fragment for displaying list of items.
 */

public abstract class BaseListFragment<T> extends BaseFragment {

    /**
     * These are the what codes that MyHandler switches on; each send*Message method posts exactly
     * one of them.
     */
    public static final int ADD_INCOMING_LIST = 51;
    public static final int ADAPTER_NOTIFY = 52;
    public static final int LIST_DISABLE_FOOTER = 53;
    public static final int REPLACE_EMPTY_STATE_ADAPTER = 54;

    @Nullable private RecyclerView mRecyclerView;
    @Nullable private AbstractRecycleListAdapter mAdapter;
    @Nullable private SwipeRefreshLayout mSwipeRefresh;
    private boolean isSwipeRefresh;
    /**
     * A zero-length array used as a monitor: resetMainList holds it while clearing, and because it
     * is protected, subclasses can synchronize on the same object.
     */
    protected final byte[] mLock = new byte[0];
    /**
     * Created by the first loadFirstPatchOfData that passes the permission check, then kept across
     * reloads; postLoadingMoreData and resetMainList therefore need that first load to have
     * happened.
     */
    private List<T> mMainList;
    /**
     * Set true when a first load starts and after each non-empty batch, and cleared by the base
     * loadingMoreData; an empty batch therefore leaves it false, which ends paging.
     */
    private boolean mNeedToLoadMore;
    /**
     * This is the next page to request: it is 1 after loadFirstPatchOfData, then goes up by one
     * per non-empty batch, so 1 becomes 2 once the first batch arrives.
     */
    private int mCurrentPage;
    private int mScrollPosition;

    @Nullable private Handler mUiHandler;
    @Nullable private EmptyStateListAdapter mEmptyAdapter;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds the handler to the looper of the thread running onViewCreated, which is the main
        // thread for fragment callbacks, so messages sent from any thread touch the adapter there;
        // before this point the send methods do nothing.
        mUiHandler = new MyHandler(Looper.myLooper());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogWrapper.showLog(Log.INFO, getLogTag(), "onActivityCreated");
        loadFirstPatchOfData();
    }

    @Override
    public void onResume() {
        super.onResume();
        onResumeHandler();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keeps the refresh indicator from staying visible while paused; isSwipeRefresh is left
        // untouched, so the next postLoadingMoreData still treats its batch as a refresh.
        if (null != mSwipeRefresh) {
            mSwipeRefresh.setRefreshing(false);
            mSwipeRefresh.destroyDrawingCache();
            mSwipeRefresh.clearAnimation();
        }
    }

    protected void onResumeHandler() {
        // Provide a function hook for subclasses use
    }

    protected void setupSwipeRefreshLayout(@Nullable SwipeRefreshLayout swipeRefresh) {
        if(null == swipeRefresh) {
            return;
        }
        mSwipeRefresh = swipeRefresh;
        mSwipeRefresh.setOnRefreshListener(new ListRefreshHandler());
        // Set the progress indicator's color
        mSwipeRefresh.setColorSchemeResources(android.R.color.white);
        // A subclass can keep pull-to-refresh off from the start by overriding
        // doesNeedToDisableSwipeRefresh; reEnableSwipeRefresh can switch it back on later.
        if(doesNeedToDisableSwipeRefresh()) {
            mSwipeRefresh.setEnabled(false);
        }
        else {
            mSwipeRefresh.setEnabled(true);
        }
    }

    /**
     * Runs first in postLoadingMoreData and hides the spinner. If this batch answers a refresh, it
     * clears the flag, and only for a non-empty batch it empties mMainList so the new data
     * replaces the old list instead of extending it; a null or empty refresh keeps the old items.
     */
    private void resetSwipeRefresh(List<T> data) {
        if (mSwipeRefresh != null && mSwipeRefresh.isRefreshing()) {
            mSwipeRefresh.setRefreshing(false);
            mSwipeRefresh.destroyDrawingCache();
            mSwipeRefresh.clearAnimation();
        }
        if(isSwipeRefresh) {
            LogWrapper.showLog(Log.INFO, getLogTag(), "resetSwipeRefresh");
            isSwipeRefresh = false;
            if(data != null && (!data.isEmpty())) {
                resetMainList();
                resetCurrentDataHolder();
            }
        }
    }

    /**
     * This hook lets a subclass drop its own cached state at the same moment the main list is
     * cleared on refresh.
     */
    protected void resetCurrentDataHolder() {
        // empty implementation
    }

    protected boolean getSwipeRefreshState() {
        return isSwipeRefresh;
    }

    protected void reEnableSwipeRefresh() {
        LogWrapper.showLog(Log.INFO, getLogTag(), "reEnableSwipeRefresh");
        if(null != mSwipeRefresh) {
            mSwipeRefresh.setEnabled(true);
        }
    }

    protected void disableSwipeRefresh(){
        LogWrapper.showLog(Log.INFO, getLogTag(), "disableSwipeRefresh");
        if(null != mSwipeRefresh) {
            mSwipeRefresh.setEnabled(false);
        }
    }

    protected List<T> getMainDataList() {
        return mMainList;
    }

    protected void resetMainList() {
        synchronized (mLock) {
            mMainList.clear();
        }
    }

    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if(null == mSwipeRefresh) {
            return;
        }
    }

    protected void setupRecyclerView(@Nullable RecyclerView recyclerView) {
        if(null == recyclerView) {
            return;
        }
        mRecyclerView = recyclerView;
        // Set layout manager to position the items
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Disable item animation
        mRecyclerView.setItemAnimator(null);
        // Retrieve the adapter and setup the adapter to the RecyclerView
        mAdapter = getListAdapter();
        // Built once here from the two empty-state hooks and held until
        // sendReplaceEmptyStateAdapterMessage swaps it in; the adapter from getListAdapter is the
        // one shown first.
        mEmptyAdapter = new EmptyStateListAdapter(getStringForEmptyState(), getResourceIdForEmptyState());
        // Finally assign the adapter to the RecyclerView
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Does nothing until setupRecyclerView has stored a view. The given adapter also becomes
     * mAdapter, so later notifications and isEmptyStateAdapter refer to it.
     */
    protected void setAdapterToRecyclerView(AbstractRecycleListAdapter adapter) {
        if(null == mRecyclerView || null == adapter) {
            return;
        }
        mAdapter = adapter;
        mRecyclerView.setAdapter(mAdapter);
    }

    protected void setRecyclerViewBackgroundColor(@ColorInt int color) {
        try {
            if(null != mRecyclerView) {
                mRecyclerView.setBackgroundColor(color);
            }
        }
        catch(Exception e) {
            LogWrapper.showLog(Log.ERROR, getLogTag(), "Exception RecyclerView#setBackgroundColor", e);
        }
    }

    protected boolean isEmptyStateAdapter() {
        LogWrapper.showLog(Log.INFO, getLogTag(), "isEmptyStateAdapter - current Adapter: "
                + ((mAdapter != null) ? mAdapter.getClass().getSimpleName() : "null"));
        // Returns true once REPLACE_EMPTY_STATE_ADAPTER has put the empty adapter in place, or
        // when an EmptyStateListAdapter was passed to setAdapterToRecyclerView.
        return (mAdapter != null) && ((mAdapter instanceof EmptyStateListAdapter));
    }

    private void optimize() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }
        });
    }

    protected boolean doesNeedToDisableSwipeRefresh() {
        // subclass to implement the logic
        return false;
    }

    protected boolean doesNeedToLoadMore() {
        return mNeedToLoadMore;
    }

    protected int getCurrentPageNumber() {
        return mCurrentPage;
    }

    protected abstract AbstractRecycleListAdapter getListAdapter();

    protected String getStringForEmptyState() {
        return "";
    }

    /**
     * Called by pull-to-refresh. Setting isSwipeRefresh first makes the next postLoadingMoreData
     * clear the old list; without the internet permission the flag stays set and no load starts.
     */
    protected void requestToReloadData() {
        LogWrapper.showLog(Log.INFO, getLogTag(), "requestToReloadData");
        isSwipeRefresh = true;
        loadFirstPatchOfData();
    }

    private void loadFirstPatchOfData() {
        LogWrapper.showLog(Log.INFO, getLogTag(), "loadFirstPatchOfData");
        // Without the permission it returns early, leaving the page, the flag and the list
        // unchanged.
        if (!SystemPermissionUtils.hasInternetPermissionBeenGranted(getContext())) {
            return;
        }
        // Resetting the page to 1 and arming the flag before loadingMoreData makes a reload
        // restart paging from the first page.
        mCurrentPage = 1;
        LogWrapper.showLog(Log.INFO, getLogTag(), "loadFirstPatchOfData - Current Page: " + mCurrentPage);
        mNeedToLoadMore = true;
        if(null == mMainList) {
            mMainList = new ArrayList<>();
        }
        loadingMoreData();
    }

    /**
     * The base version fetches nothing and only clears mNeedToLoadMore, which stays false until
     * postLoadingMoreData receives a non-empty batch; overrides can use doesNeedToLoadMore and
     * getCurrentPageNumber to decide what to fetch.
     */
    protected void loadingMoreData() {
        if(mNeedToLoadMore) {
            mNeedToLoadMore = false;
        }
    }

    /**
     * This is the entry point for a finished load. For example, if page 1 returns 20 items, the
     * page becomes 2, the list holds 20 and the flag is true; a later empty batch leaves the page
     * unchanged and the flag as loadingMoreData left it.
     */
    protected void postLoadingMoreData(List<T> incomingData) {
        LogWrapper.showLog(Log.INFO, getLogTag(), "postLoadingMoreData");

        // Reset swipe refresh
        resetSwipeRefresh(incomingData);

        if (null != incomingData && incomingData.size() > 0) {
            mCurrentPage++;
            // Only the backing list changes here; nothing in this method notifies the adapter,
            // since the send*Message methods exist for that.
            mMainList.addAll(incomingData);
            mNeedToLoadMore = true;
        }
        // This reads mAdapter, so setupRecyclerView must have run before results are posted.
        LogWrapper.showLog(Log.INFO, getLogTag(), "postLoadingMoreData - "
                                                        + "Current Page: " + mCurrentPage
                                                        + ", Adapter's Real Count: " + mAdapter.getRealDataCount()
                                                        + ", Adapter's Item Count: " + mAdapter.getItemCount());

        // Called even for a null or empty batch, so a subclass also hears about the end of data
        // and can send the footer or empty-state message.
        onQueriedDataAvailable(incomingData);
    }

    // Provide empty implementation
    protected void onQueriedDataAvailable(List<T> incomingData){
        // subclass implementation
    }

    /**
     * Any exception, including one caused by a RecyclerView that was never set, is logged and
     * swallowed.
     */
    protected void scrollToSpecifiedPosition(int position) {
        try {
            LogWrapper.showLog(Log.INFO, getLogTag(), "scrollToSpecifiedPosition: " + position);
            mRecyclerView.scrollToPosition(position);
        }
        catch (Exception e) {
            LogWrapper.showLog(Log.ERROR, getLogTag(), "Exception on RecyclerView#scrollToPosition", e);
        }
    }

    /**
     * Requires setupRecyclerView to have run, because it casts the layout manager installed there
     * to LinearLayoutManager.
     */
    protected int getScrollPosition() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        // Stores and returns the first partly visible row; it is -1 with no rows.
        mScrollPosition = layoutManager.findFirstVisibleItemPosition();
        LogWrapper.showLog(Log.INFO, getLogTag(), "getScrollPosition: " + mScrollPosition);
        return mScrollPosition;
    }

    protected int getResourceIdForEmptyState() {
        return R.layout.base_empty_state_header;
    }

    private class ListRefreshHandler implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            requestToReloadData();
        }
    }

    /**
     * Only the range and the what code are filled in; the adapter call happens later on the
     * handler's thread, so the range must still match the list when the message is handled.
     */
    protected void sendNotifyAdapterInsertedMessage(int positionStart, int itemCount) {
        if(null == mUiHandler) {
            return;
        }
        Message msg = mUiHandler.obtainMessage();
        msg.arg1 = positionStart;
        msg.arg2 = itemCount;
        msg.what = ADD_INCOMING_LIST;
        mUiHandler.sendMessage(msg);
    }

    protected void sendNotifyAdapterChangeMessage(int posToChange, int itemCount) {
        if(null == mUiHandler) {
            return;
        }
        Message msg = mUiHandler.obtainMessage();
        msg.arg1 = posToChange;
        msg.arg2 = itemCount;
        msg.what = ADAPTER_NOTIFY;
        mUiHandler.sendMessage(msg);
    }

    /**
     * The message carries no arguments; the handler redraws the adapter's last row.
     */
    protected void sendDisableListFooterMessage() {
        if(null == mUiHandler) {
            return;
        }
        Message msg = mUiHandler.obtainMessage();
        msg.what = LIST_DISABLE_FOOTER;
        mUiHandler.sendMessage(msg);
    }

    protected void sendReplaceEmptyStateAdapterMessage() {
        if(null == mUiHandler) {
            return;
        }
        Message msg = mUiHandler.obtainMessage();
        msg.what = REPLACE_EMPTY_STATE_ADAPTER;
        mUiHandler.sendMessage(msg);
    }

    /**
     * Runs on the looper given in onViewCreated. Every case except the empty-state swap skips its
     * work when mAdapter is null.
     */
    private class MyHandler extends Handler {

        MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ADD_INCOMING_LIST:
                    if (null != mAdapter) {
                        LogWrapper.showLog(Log.INFO, getLogTag(), "handleMessage: ADAPTER_NOTIFY!");
                        mAdapter.notifyItemRangeInserted(msg.arg1, msg.arg2);
                    }
                    break;

                case ADAPTER_NOTIFY:
                    if (null != mAdapter) {
                        LogWrapper.showLog(Log.INFO, getLogTag(), "handleMessage: ADAPTER_NOTIFY!");
                        mAdapter.notifyItemRangeChanged(msg.arg1, msg.arg2);
                    }
                    break;

                case LIST_DISABLE_FOOTER:
                    if (null != mAdapter) {
                        LogWrapper.showLog(Log.INFO, getLogTag(), "handleMessage: LIST_DISABLE_FOOTER!");
                        // Redraws the last position, getItemCount() - 1; for example, with 21
                        // items that is position 20.
                        mAdapter.notifyItemChanged(mAdapter.getItemCount() - 1);
                        // When the list condition is zero, re-enable swipe to refresh
                        if (mAdapter.getRealDataCount() == 0) {
                            reEnableSwipeRefresh();
                        }
                    }
                    break;

                case REPLACE_EMPTY_STATE_ADAPTER:
                    if (null != mEmptyAdapter) {
                        LogWrapper.showLog(Log.INFO, getLogTag(), "handleMessage: REPLACE_EMPTY_STATE_ADAPTER!");
                        // This also makes mEmptyAdapter the current mAdapter, so later insert,
                        // change and footer messages go to it.
                        setAdapterToRecyclerView(mEmptyAdapter);
                    }
                    break;

                default:
                    // Codes not listed above fall through to the default Handler behaviour.
                    super.handleMessage(msg);
            }
        }
    }
}
