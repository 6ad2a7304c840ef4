/*
 * Holds app-wide channel state in one lazily created singleton: the selected channel, the visible
 * and searched lists, the current radio, list and tab types, the player state, and cached summary,
 * detail and frequency data keyed by channel id. Nested Rx consumers write fetched maps and search
 * results into that cache, and the nested predicates and comparator read it back while filtering
 * and ordering channels. getIdPlaceListByRadioType and getIdPlaceListByKeyword start async tasks
 * over the stored id/place list, so updateIdPlaceList and the summary map must be filled first.
 * onTerminate disposes any tasks still held.
 */
package tw.rallafen.project.hichannelandroid.models;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tw.rallafen.project.hichannelandroid.async.HbChannelKeywordSearch;
import tw.rallafen.project.hichannelandroid.async.HbChannelTypeFilter;
import tw.rallafen.project.hichannelandroid.async.HbFavoriteChannelQuery;
import tw.rallafen.project.hichannelandroid.enumerations.ListType;
import tw.rallafen.project.hichannelandroid.enumerations.RadioType;
import tw.rallafen.project.hichannelandroid.enumerations.TabType;
import tw.rallafen.project.hichannelandroid.interfaces.ChannelDetail;
import tw.rallafen.project.hichannelandroid.interfaces.ChannelSummary;
import tw.rallafen.project.hichannelandroid.interfaces.HbChannelFrequency;
import tw.rallafen.project.hichannelandroid.interfaces.IdPlaceWrapper;
import tw.rallafen.project.rtbaseframework.interfaces.AsyncApiCallback;
import tw.rallafen.project.rtbaseframework.reactives.ApiCodeException;

@SuppressWarnings("WeakerAccess")
public class ChannelManager {
    /**
     * Marked volatile so that a thread passing the unsynchronized null check sees a fully
     * constructed instance, not one still being built.
     */
    private static volatile ChannelManager instance;

    public static ChannelManager getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads that both saw null from each building one.
        if(instance == null) {
            synchronized (ChannelManager.class) {
                if(instance == null) {
                    instance = new ChannelManager();
                }
            }
        }
        return instance;
    }

    /*
     * Prevent of being instantiate from outside.
     */
    private ChannelManager() {
    }

    /**
     * Disposes all three async tasks this manager may hold. Each dispose method also clears its
     * field, so a later call starts fresh.
     */
    public void onTerminate() {
        disposeHbChannelTypeFilter();
        disposeHbFavoriteChannelQuery();
        disposeHbChannelKeywordSearch();
    }

    private static String getLogTag() {
        return ChannelManager.class.getSimpleName();
    }

    /* ChannelManager - Start */
    /*
     * IdPlaceWrapper Block
     */
    private IdPlaceWrapper mSelectedWrapper;
    /**
     * A null wrapper is ignored, so the previous selection stays in place.
     */
    public void updateIdPlaceWrapper(IdPlaceWrapper wrapper) {
        if (wrapper != null) {
            mSelectedWrapper = wrapper;
        }
    }
    /**
     * Returns a new IdPlaceImpl built from the selection's id, place and cell type. Callers get a
     * separate object rather than the stored reference.
     */
    public IdPlaceWrapper getIdPlaceWrapper() {
        return mSelectedWrapper != null ?
                new IdPlaceImpl(mSelectedWrapper.getId(),mSelectedWrapper.getPlace(),mSelectedWrapper.getCellType())
                : null;
    }
    /**
     * Steps through the list matching the current ListType, wrapping at both ends. Example: in a
     * list of 3 with the selection at index 2, forward gives 3, which wraps to 0. Backward from
     * index 0 gives -1, which wraps to 2. Returns null when nothing is selected or the list has
     * fewer than two entries.
     */
    public IdPlaceWrapper getNextIdPlaceWrapper(boolean forward) {
        IdPlaceWrapper nextIdPlaceWrapper;
        if (mSelectedWrapper == null) {
            nextIdPlaceWrapper = null;
        }
        else {
            ListType listType = getListType();
            List<IdPlaceWrapper> currentChannelList;
            // Only MAIN_PAGE and SEARCH have a list to step through. Any other type uses an empty
            // list, which yields null below.
            switch (listType) {
                case MAIN_PAGE :
                    currentChannelList = mCurrentChannelIdPlaceList;
                    break;
                case SEARCH :
                    currentChannelList = mSearchedIdPlaceList;
                    break;
                default :
                    currentChannelList = new ArrayList<>();
                    break;
            }

            if (currentChannelList.isEmpty() || currentChannelList.size() == 1) {
                nextIdPlaceWrapper = null;
            }
            else {
                // indexOf relies on the wrapper's equals. If the selection is not found it returns
                // -1. Forward then gives index 0, and backward gives -2, which wraps to the last
                // entry.
                int index = currentChannelList.indexOf(mSelectedWrapper);
                if (forward) {
                    index++;
                    if (index >= currentChannelList.size()) {
                        index = 0;
                    }
                }
                else {
                    index--;
                    if (index < 0) {
                        index = currentChannelList.size() - 1;
                    }
                }

                nextIdPlaceWrapper = currentChannelList.get(index);
            }
        }
        return nextIdPlaceWrapper;
    }


    /*
     * Retrieve current list of Channel data
     */
    private List<IdPlaceWrapper> mCurrentChannelIdPlaceList = new ArrayList<>();
    /**
     * Replaces the contents in place rather than swapping the reference, so the list handed out by
     * getCurrentChannelList sees the change. An empty list clears it, and the argument must not be
     * null.
     */
    public void updateCurrentChannelList(List<IdPlaceWrapper> currentChannelIdPlaceList) {
        mCurrentChannelIdPlaceList.clear();
        mCurrentChannelIdPlaceList.addAll(currentChannelIdPlaceList);
    }
    /**
     * Returns the live internal list, not a copy. It is the list getNextIdPlaceWrapper walks on
     * MAIN_PAGE.
     */
    public List<IdPlaceWrapper> getCurrentChannelList() {
        return mCurrentChannelIdPlaceList;
    }


    private RadioType mRadioType = RadioType.DEFAULT;
    public void updateRadioType(RadioType radioType) {
        if (radioType != null) {
            mRadioType = radioType;
        }
    }
    public RadioType getRadioType() {
        return mRadioType;
    }

    private ListType mListType = ListType.DEFAULT;
    public void updateListType(ListType listType) {
        if (listType != null) {
            mListType = listType;
        }
    }
    /**
     * Private; it is read only by getNextIdPlaceWrapper to pick which list to navigate.
     */
    private ListType getListType() {
        return mListType;
    }

    private TabType mTabType = TabType.DEFAULT;
    public void updateTabType(TabType tabType) {
        if (tabType != null) {
            mTabType = tabType;
        }
    }
    public TabType getTabType() {
        return mTabType;
    }

    private boolean isMediaPlayerPlaying;
    /**
     * Only the exact started-state string counts as playing. Any other value, including null, sets
     * the flag to false.
     */
    public void updateMediaPlayerPlayingFlag(String mediaPlayerState) {
        this.isMediaPlayerPlaying = "_media_player_state_started".equals(mediaPlayerState);
    }
    public boolean isMediaPlayerPlaying() {
        return this.isMediaPlayerPlaying;
    }

    /**
     * Builds a channel title for analytics by turning hyphens, full-width hyphens, dots and
     * whitespace into underscores. Example: "Hit FM-91.5" becomes "Hit_FM_91_5". Returns an empty
     * string when there is no selection or no cached summary for it.
     */
    public String getAnalyticChannelTitle() {
        IdPlaceWrapper idPlaceWrapper = ChannelManager.getInstance().getIdPlaceWrapper();
        if (idPlaceWrapper != null) {
            ChannelSummary channelSummary = ChannelManager.getInstance().retrieveChannelSummary(idPlaceWrapper);
            if (channelSummary != null) {
                return channelSummary.getChannelTitle().replaceAll("-", "_").replaceAll("－", "_")
                        .replaceAll("\\.", "_").replaceAll("\\s", "_");
            }
        }
        return "";
    }
    /* ChannelManager - End */

    /* ChannelManager Channel Summary and Channel Detail Query - Start */
    /*
     * Available Channel Summary
     */

    private Map<String, ChannelSummary> mChannelSummaryMap = new HashMap<>();
    /**
     * Lookup by the wrapper's id. It returns null for a null wrapper, a null or empty id, or an id
     * not in the cache.
     */
    public ChannelSummary retrieveChannelSummary(IdPlaceWrapper wrapper) {
        if(wrapper != null && wrapper.getId() != null && !wrapper.getId().isEmpty() &&
                mChannelSummaryMap.containsKey(wrapper.getId())) {
            return mChannelSummaryMap.get(wrapper.getId());
        }
        return null;
    }
    /**
     * Null or empty maps are ignored, so a failed or empty fetch keeps the previously cached
     * summaries. Otherwise the whole cache is replaced.
     */
    private void updateChannelSummaryMap(Map<String, ChannelSummary> map) {
        if (map != null && ! map.isEmpty()){
            mChannelSummaryMap.clear();
            mChannelSummaryMap.putAll(map);
        }
    }


    private Map<String, ChannelDetail> mChannelDetailMap = new HashMap<>();
    public ChannelDetail retrieveChannelDetail(IdPlaceWrapper wrapper) {
        if (wrapper != null && wrapper.getId() != null && !wrapper.getId().isEmpty() &&
                mChannelDetailMap.containsKey(wrapper.getId())) {
            return mChannelDetailMap.get(wrapper.getId());
        }
        return null;
    }
    /**
     * Same replace-all rule as the summary map: null or empty input keeps the old details.
     */
    private void updateChannelDetailMap(Map<String, ChannelDetail> map) {
        if (map != null && ! map.isEmpty()){
            mChannelDetailMap.clear();
            mChannelDetailMap.putAll(map);
        }
    }
    /**
     * Only replaces details for ids already in the map. Unknown ids and a null detail are ignored,
     * so this never adds new entries.
     */
    public void updateChannelDetail(IdPlaceWrapper idPlaceWrapper, ChannelDetail channelDetail) {
        if (idPlaceWrapper != null && idPlaceWrapper.getId() != null && !idPlaceWrapper.getId().isEmpty() &&
                mChannelDetailMap.containsKey(idPlaceWrapper.getId()) && channelDetail != null) {
            mChannelDetailMap.remove(idPlaceWrapper.getId());
            mChannelDetailMap.put(idPlaceWrapper.getId(), channelDetail);
        }
    }
    /* ChannelManager Channel Summary and Channel Detail Query - End */

    /* ChannelManager Channel Type Filter - Start */
    /*
     * All Id and Place
     */
    private List<IdPlaceWrapper> mIdPlaceList = new ArrayList<>();
    /**
     * Null or empty lists are ignored. This list is the source for the radio-type filter and
     * keyword search below, and they do nothing useful until it is filled.
     */
    public void updateIdPlaceList(List<IdPlaceWrapper> totalList) {
        if (totalList != null && !totalList.isEmpty()) {
            mIdPlaceList.clear();
            mIdPlaceList.addAll(totalList);
        }
    }

    /*
     * Channel Frequency Map API
     * Here, 'String' means 'ChannelId'
     */
    private Map<String, List<HbChannelFrequency>> mChannelFrequencyMap;
    /**
     * The map is stored by reference, not copied. An empty map keeps the previous one, and the
     * argument must not be null.
     */
    public void updateChannelFrequencyMap(Map<String, List<HbChannelFrequency>> map) {
        if(!map.isEmpty()) {
            mChannelFrequencyMap = map;
        }
    }
    /**
     * True once any non-empty frequency map has been stored; it stays true afterwards.
     */
    public boolean isChannelFrequencyMapAvailable() {
        return mChannelFrequencyMap != null;
    }
    /**
     * Returns null when no map is stored yet or the id is absent. KeywordFilter treats that as no
     * frequency match.
     */
    private List<HbChannelFrequency> retrieveHbChannelFrequencyList(String channelId) {
        return mChannelFrequencyMap != null && mChannelFrequencyMap.containsKey(channelId)
                ? mChannelFrequencyMap.get(channelId) : null;
    }

    private HbChannelTypeFilter mChannelTypeFilter;
    /**
     * Disposes the running task and clears the field, so at most one type-filter task is held at a
     * time.
     */
    private void disposeHbChannelTypeFilter() {
        if (mChannelTypeFilter != null) {
            mChannelTypeFilter.rxDisposableIfNeeded();
            mChannelTypeFilter = null;
        }
    }
    /* ChannelManager Channel Type Filter - End */

    /* ChannelManager Favorite Method - Start */
    private HbFavoriteChannelQuery mFavoriteChannelQuery;
    private void disposeHbFavoriteChannelQuery() {
        if (mFavoriteChannelQuery != null) {
            mFavoriteChannelQuery.rxDisposableIfNeeded();
            mFavoriteChannelQuery = null;
        }
    }

    /* ChannelManager Favorite Method - End */

    /* ChannelManager Keyword Search Method - Start */
    /*
     * Searched Id and Place
     */
    private List<IdPlaceWrapper> mSearchedIdPlaceList = new ArrayList<>();
    /**
     * An empty result does not clear the previous search list; it is ignored. The list must not be
     * null.
     */
    public void updateSearchedIdPlaceList(List<IdPlaceWrapper> searchedList) {
        if (! searchedList.isEmpty()) {
            mSearchedIdPlaceList.clear();
            mSearchedIdPlaceList.addAll(searchedList);
        }
    }
    /**
     * Live internal list, used by getNextIdPlaceWrapper when the list type is SEARCH.
     */
    public List<IdPlaceWrapper> getSearchedIdPlaceList() {
        return mSearchedIdPlaceList;
    }

    private HbChannelKeywordSearch mChannelKeywordSearch;
    private void disposeHbChannelKeywordSearch() {
        if (mChannelKeywordSearch != null) {
            mChannelKeywordSearch.rxDisposableIfNeeded();
            mChannelKeywordSearch = null;
        }
    }
    /* ChannelManager Keyword Search Method - End */

    /* ChannelManager Routine Method - Start */
    public void getIdPlaceListByRadioType(
            RadioType radioType, TabType tabType, AsyncApiCallback<List<IdPlaceWrapper>> allIdPlaceCallback) {
        // Without a callback there is nothing to report to, so no work is started.
        if (allIdPlaceCallback == null) {
            return;
        }
        // A null tab answers at once with an empty list and a null second argument.
        if(tabType == null) {
            allIdPlaceCallback.onApiHasResponse(new ArrayList<IdPlaceWrapper>(), null);
        }
        else {
            // When the id/place list or summary map is still empty, no branch runs and the
            // callback is never invoked.
            if (mIdPlaceList != null && !mIdPlaceList.isEmpty() && mChannelSummaryMap != null &&
                    !mChannelSummaryMap.isEmpty()) {
                switch (tabType) {
                    case FAVORITE:
                        // FAVORITE queries favourites by radio type alone. Every other tab filters
                        // the cached id/place list. Each branch disposes its previous task before
                        // starting a new one.
                        disposeHbFavoriteChannelQuery();
                        mFavoriteChannelQuery = new HbFavoriteChannelQuery(radioType, allIdPlaceCallback);
                        mFavoriteChannelQuery.executeApiCall();
                        break;
                    default:
                        disposeHbChannelTypeFilter();
                        mChannelTypeFilter = new HbChannelTypeFilter(radioType, mIdPlaceList, allIdPlaceCallback);
                        mChannelTypeFilter.executeApiCall();
                        break;
                }
            }
        }
    }

    public void getIdPlaceListByKeyword(String keyword, AsyncApiCallback<List<IdPlaceWrapper>> callback) {
        if (callback == null) {
            return;
        }
        // An empty source list, null keyword or empty keyword gives an immediate empty result
        // instead of starting a search.
        if (mIdPlaceList.isEmpty() || keyword == null || keyword.isEmpty()) {
            callback.onApiHasResponse(new ArrayList<IdPlaceWrapper>(), null);
        }
        else {
            disposeHbChannelKeywordSearch();
            mChannelKeywordSearch = new HbChannelKeywordSearch(keyword, mIdPlaceList, callback);
            mChannelKeywordSearch.executeApiCall();
        }
    }

    /* ChannelManager Routine Method - End */

    /* ChannelManager - Inner Class - Start */
    public static class RadioTypeFilter implements Predicate<IdPlaceWrapper> {
        private final RadioType mRadioType;

        public RadioTypeFilter(RadioType radioType) {
            mRadioType = radioType;
        }

        /**
         * DEFAULT accepts every wrapper. Otherwise the cached summary's channel type must match. A
         * missing summary makes the call chain throw, and that is rethrown as ApiCodeException
         * with code "99999".
         */
        @Override
        public boolean test(IdPlaceWrapper wrapper) throws Exception {
            try {
                return RadioType.DEFAULT == mRadioType || mRadioType == ChannelManager.
                        getInstance().retrieveChannelSummary(wrapper).getChannelType();
            }
            catch (Exception e) {
                throw new ApiCodeException("99999", e);
            }
        }


    }

    public static class KeywordFilter implements Predicate<IdPlaceWrapper> {
        private final String mKeyword;

        public KeywordFilter(String keyword) {
            mKeyword = keyword;
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        public boolean test(IdPlaceWrapper wrapper) throws Exception {
            try {
                ChannelSummary summary = ChannelManager.getInstance().retrieveChannelSummary(wrapper);
                // Title matching ignores case. Example: keyword "FM" matches title "Classic fm".
                boolean isChannelTitleFulfilled = summary. getChannelTitle().toLowerCase().contains(mKeyword.toLowerCase());
                boolean isFrequencyFulfilled = false;
                List<HbChannelFrequency> frequencyList = ChannelManager.getInstance().
                        retrieveHbChannelFrequencyList(summary.getChannelId());
                if (frequencyList != null && ! frequencyList.isEmpty()) {
                    for (HbChannelFrequency frequency : frequencyList) {
                        String freq = frequency.getFrequency();
                        if (freq != null && ! freq.isEmpty()) {
                            // Frequency matching is case-sensitive, unlike the title. Once one
                            // frequency matches, the flag stays true for the rest of the loop.
                            if (isFrequencyFulfilled || freq.contains(mKeyword)) {
                                isFrequencyFulfilled = true;
                            }
                        }
                    }
                }
                return isChannelTitleFulfilled || isFrequencyFulfilled;
            }
            catch (Exception e) {
                throw new ApiCodeException("99999", e);
            }
        }
    }

    /**
     * Orders wrappers by ascending place. If either wrapper is null, the pair compares as equal.
     */
    public static class ChannelPlaceComparator implements Comparator<IdPlaceWrapper> {
        @SuppressWarnings("UseCompareMethod")
        @Override
        public int compare(IdPlaceWrapper wrapper1, IdPlaceWrapper wrapper2) {
            if(wrapper1 != null && wrapper2 != null) {
                if (wrapper1.getPlace() > wrapper2.getPlace()) {
                    return 1;
                } else if (wrapper1.getPlace() < wrapper2.getPlace()) {
                    return -1;
                }
            }
            return 0;
        }
    } /* ChannelPlaceComparator - End */

    /* Consumer Inner Class - Start */
    public static class UpdateChannelSummaryMapDoOnSuccess implements Consumer<Map<String, ChannelSummary>> {
        @Override
        public void accept(Map<String, ChannelSummary> map) throws Exception {
            ChannelManager.getInstance().updateChannelSummaryMap(map);
        }
    }

    /**
     * Stores an emitted detail map in the singleton, under the same non-empty rule.
     */
    public static class UpdateChannelDetailMapDoOnSuccess implements Consumer<Map<String, ChannelDetail>> {
        @Override
        public void accept(Map<String, ChannelDetail> map) throws Exception {
            ChannelManager.getInstance().updateChannelDetailMap(map);
        }
    }

    /**
     * Stores emitted search results as the searched list. An empty result leaves the old list in
     * place.
     */
    public static class UpdateSearchedIdPlaceListDoOnSuccess implements Consumer<List<IdPlaceWrapper>> {
        @Override
        public void accept(List<IdPlaceWrapper> list) throws Exception {
            ChannelManager.getInstance().updateSearchedIdPlaceList(list);
        }
    }
    /* ChannelManager Inner Class - End */
}
