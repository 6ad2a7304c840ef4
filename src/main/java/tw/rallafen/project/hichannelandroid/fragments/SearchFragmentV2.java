/*
 * Shows channel search results: a keyword submitted from the search layout is stored, a reload
 * queries ChannelManager with it, and the result (an empty list on error) is handed to the
 * inherited list display. searchLock and the inherited isLoadingData flag stop a second submit or
 * reload from starting while a query runs, and the lock is released only in the result callback.
 * Tapping a result makes it ChannelManager's current channel, records the search list type and
 * shrouds this fragment with a details screen. When that screen's view is destroyed, this
 * fragment's menu, action bar and list are restored.
 */
package tw.rallafen.project.hichannelandroid.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import tw.rallafen.project.hichannelandroid.R;
import tw.rallafen.project.hichannelandroid.activities.MainActivity;
import tw.rallafen.project.hichannelandroid.enumerations.ListType;
import tw.rallafen.project.hichannelandroid.interfaces.IdPlaceWrapper;
import tw.rallafen.project.hichannelandroid.models.ChannelManager;
import tw.rallafen.project.rtbaseframework.app.BaseActivity;
import tw.rallafen.project.rtbaseframework.app.fragments.BaseFragment;
import tw.rallafen.project.rtbaseframework.widgets.SimpleSearchLayout;

public class SearchFragmentV2 extends BaseChannelListFragment {

    /**
     * Keyword of the pending query. A submit sets it and it is reset to empty when the result
     * arrives, so a reload not started by a submit queries with the empty keyword.
     */
    private String searchKeyword;
    /**
     * True from a submit until the query result callback runs; any submit in between is ignored.
     */
    private boolean searchLock;

    public SearchFragmentV2() {
        searchKeyword = "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_searching, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        setupRecyclerView(recyclerView);

        SimpleSearchLayout simpleSearchLayout = view.findViewById(R.id.searchView);
        simpleSearchLayout.init().setSearchLayoutCallback(new MySearchLayoutCallback())
                .setHint(R.string.search).setSearchIconResourceId(R.drawable.search_icon_grey);
    }

    @Override
    public void onResume() {
        super.onResume();

        setUpActionBar(getString(R.string.search_title), true, true);
        ((MainActivity) getActivity()).setDrawerToggleIcon(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Closes the keyboard so it does not stay open after the search screen's view is gone.
        hideSoftKeyboard();
    }

    @Override
    protected final void requestToReloadData() {
        // Inherited flag: a second reload while one is in progress is dropped, not queued.
        if (isLoadingData) {
            return;
        }

        isLoadingData = true;
        recyclerViewDisplaysLoadingLooks();
        getFilteredIdPlaceWrapperList(searchKeyword);
    }

    @Override
    protected final String getStringForEmptyState() {
        return getString(R.string.empty_state_search);
    }

    @Override
    protected final void holderCellClicker(IdPlaceWrapper object, int position) {
        IdPlaceWrapper compare = ChannelManager.getInstance().getIdPlaceWrapper();
        // With no current channel, the tapped one becomes current. If it has the same id as the
        // current one, nothing changes, so playback of that channel goes on.
        if (compare == null) {
            ChannelManager.getInstance().updateIdPlaceWrapper(object);
        }
        else if (!compare.getId().equals(object.getId())) {
            ChannelManager.getInstance().updateIdPlaceWrapper(object);

            // Switching to a different channel while the player is playing sends the
            // stop-foreground command to the service.
            if (ChannelManager.getInstance().isMediaPlayerPlaying()) {
                sendIntentToService("_service_stop_foreground");
            }
        }

        ChannelManager.getInstance().updateListType(ListType.SEARCH);
        conductNavigation(new DetailsOfChannelSwipeBack());
    }

    private void sendIntentToService(String command) {
        // Both guards skip the command when the fragment is not attached, since there is then no
        // host activity to send through.
        if (!isAdded()) {
            return;
        }

        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity == null) {
            return;
        }

        mainActivity.sendIntentToService(command, "");
    }

    private void conductNavigation(BaseFragment fragment) {
        if (!isAdded()) {
            return;
        }

        BaseActivity mainActivity = (BaseActivity) getActivity();
        if (mainActivity == null) {
            return;
        }

        // While covered, this fragment's options menu is hidden and the shroud flag is set.
        // onDestroyViewGetCalled undoes both when the child's view is destroyed.
        setMenuVisibility(false);
        setHasBeenShroudedByChildFlag(true);

        //  set listener to get called when destroy view of fragment
        fragment.setonViewDestroyListener(() -> onDestroyViewGetCalled());
        mainActivity.replacePushOrShroudFragment(null, fragment, BaseActivity.NavigationMode.SHROUD, R.id.fragment_container);
    }

    /**
     * Runs when the details fragment's view is destroyed, possibly after this fragment has been
     * detached, in which case nothing is touched.
     */
    private void onDestroyViewGetCalled() {
        if (!isAdded()) {
            return;
        }

        setMenuVisibility(true);
        setHasBeenShroudedByChildFlag(false);
        setUpActionBar(getString(R.string.search_title), true, true);
        recyclerViewRefreshCurrentLooks();
    }

    //////////////////////////// calls back ////////////////////////////

    private void getFilteredIdPlaceWrapperList(String keyword) {
        ChannelManager.getInstance().getIdPlaceListByKeyword(keyword, (channels, throwable) -> {
            keywordIdPlaceWrapperListCallback(channels, throwable);
        });
    }

    private void keywordIdPlaceWrapperListCallback(List<IdPlaceWrapper> list, Throwable throwable) {
        // The keyword is cleared before the list is handed on, whether the query succeeded or
        // failed.
        searchKeyword = "";
        if (throwable != null) {
            // A failed query is shown as an empty result.
            onQueriedDataAvailable(new ArrayList<>());
        }
        else {
            onQueriedDataAvailable(list);
        }
        // Released last, so a new submit can start only after this result has been passed on.
        searchLock = false;
    }

    //////////////////////////// override super-view related methods ////////////////////////////

    @Override
    protected final int getResourceIdForEmptyState() {
        return R.layout.empty_state_header_search;
    }

    //////////////////////////// new class - query text call back ////////////////////////////

    private class QueryTextCallback implements SearchView.OnQueryTextListener {

        @Override
        public boolean onQueryTextSubmit(String query) {
            if (!searchLock) {
                searchLock = true;
                searchKeyword = query;
                requestToReloadData();
            }
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            return true;
        }
    }

    private class MySearchLayoutCallback implements SimpleSearchLayout.SearchLayoutCallback {

        @Override
        public void onQueryActionSubmitted(String queryStr) {
            // The keyboard is hidden on every submit, even one that is ignored because a query is
            // still running.
            hideSoftKeyboard();
            if (!searchLock) {
                searchLock = true;
                searchKeyword = queryStr;
                requestToReloadData();
            }
        }
    }
}
