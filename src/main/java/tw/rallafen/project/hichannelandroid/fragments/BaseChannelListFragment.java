/*
 * Shared list handling for channel-list screens with swipe-to-refresh. A subclass calls
 * setupRecyclerView once with its list view; that creates a ChannelListAdapterV2 and points its
 * click, empty-layout and empty-text callbacks at overridable methods here. The subclass then
 * swaps placeholder lists in (loading, unavailable) and hands query results to
 * onQueriedDataAvailable, which ends the refresh, shows the results and clears isLoadingData. Each
 * display method does nothing until setupRecyclerView has run.
 */
package tw.rallafen.project.hichannelandroid.fragments;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import tw.rallafen.project.hichannelandroid.R;
import tw.rallafen.project.hichannelandroid.interfaces.IdPlaceWrapper;
import tw.rallafen.project.hichannelandroid.models.ChannelManager;
import tw.rallafen.project.hichannelandroid.recyclerview.adapters.ChannelListAdapterV2;
import tw.rallafen.project.hichannelandroid.utils.AnalyticUtils;
import tw.rallafen.project.rtbaseframework.app.fragments.BaseSwipeRefreshFragment;

abstract class BaseChannelListFragment extends BaseSwipeRefreshFragment {

    private RecyclerView recyclerView;
    private ChannelListAdapterV2 recyclerAdapter;

    protected boolean isLoadingData;

    protected final void setupRecyclerView(RecyclerView aRecyclerView) {

        recyclerAdapter = new ChannelListAdapterV2();
        // Method references dispatch virtually, so a subclass override of these three methods is
        // what the adapter calls.
        recyclerAdapter.holderCellClickCallback = this::holderCellClicker;
        recyclerAdapter.unavailableLayoutCallback = this::getResourceIdForEmptyState;
        recyclerAdapter.unavailableStringCallback = this::getStringForEmptyState;


        this.recyclerView = aRecyclerView;
        aRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        aRecyclerView.setAdapter(recyclerAdapter);
    }

    @LayoutRes
    protected int getResourceIdForEmptyState() {

        return R.layout.empty_state_header_channel_list;
    }

    @NonNull
    protected String getStringForEmptyState() {

        return "";
    }

    protected final boolean isRecyclerAdapterEmpty() {

        // False before setupRecyclerView has run, so a missing adapter never counts as empty.
        return null != recyclerAdapter && recyclerAdapter.getItemCount() == 0;
    }

    protected final void recyclerViewDisplaysLoadingLooks() {

        if (null != recyclerAdapter) {
            recyclerAdapter.submitList(ChannelListAdapterV2.getLoadingList());
        }
    }

    protected final void recyclerViewDisplaysUnavailableLoadingLooks() {

        if (null != recyclerAdapter) {
            recyclerAdapter.submitList(ChannelListAdapterV2.getUnavailableList());
        }
    }

    protected final void recyclerViewRefreshCurrentLooks() {

        if (null != recyclerAdapter) {
            recyclerAdapter.notifyDataSetChanged();
        }
    }

    protected void holderCellClicker(IdPlaceWrapper aWrapper, int aPosition) {}

    protected final void onQueriedDataAvailable(List<IdPlaceWrapper> aWrappers) {

        resetSwipeRefresh();
        // An empty result is shown as the unavailable placeholder list instead of an empty list;
        // either way a new list instance is submitted. aWrappers must not be null.
        List<IdPlaceWrapper> resultList = new ArrayList<>(aWrappers.isEmpty()? ChannelListAdapterV2.getUnavailableList() : aWrappers);
        if (null != recyclerAdapter) {
            recyclerAdapter.submitList(resultList);
        }
        afterRecyclerAdapterHasSubmittedList();
        // Cleared last, after afterRecyclerAdapterHasSubmittedList, so the hook still sees the
        // load as in progress.
        isLoadingData = false;
    }

    protected void afterRecyclerAdapterHasSubmittedList() {}

    protected final void reportFirebaseAnalyticsWhenHolderCellIsClicked(String aEventName) {

        ChannelManager manager = ChannelManager.getInstance();
        String analyticChannelTitle = manager.getAnalyticChannelTitle();
        // No event is sent while the channel title is empty. Example: title "X" with event name E
        // logs E with "Topbar_列表_X頻道".
        if (analyticChannelTitle.length() > 0) {
            String analyticsETitle = "Topbar_列表_" + analyticChannelTitle + "頻道";
            AnalyticUtils.googleLogCustomEvent(aEventName, analyticsETitle);
        }
    }
}
