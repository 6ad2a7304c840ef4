/*
 * Filters a snapshot of the channel list by keyword on an io thread, sorts the matches by place,
 * and stores the sorted list in ChannelManager before the callback receives it.
 */
package tw.rallafen.project.hichannelandroid.async;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Single;
import tw.rallafen.project.hichannelandroid.interfaces.IdPlaceWrapper;
import tw.rallafen.project.hichannelandroid.models.ChannelManager;
import tw.rallafen.project.rtbaseframework.interfaces.AsyncApiCallback;

/**
 * Keeps the channels whose title or frequency holds the keyword, in place order, and stores them
 * as ChannelManager's searched list.
 */
public class HbChannelKeywordSearch extends BaseAsyncCaller<List<IdPlaceWrapper>> {
    private final String mKeyword;
    private final List<IdPlaceWrapper> mAllChannels;

    public HbChannelKeywordSearch(String keyword, List<IdPlaceWrapper> allChannels,
                                  AsyncApiCallback<List<IdPlaceWrapper>> callback) {
        super(callback);
        mKeyword = keyword;
        // Copied so that later changes to the caller's list can't reach the iteration on the io
        // thread.
        mAllChannels = new ArrayList<>(allChannels);
    }

    @Override
    protected Single<List<IdPlaceWrapper>> buildSingle() {
        // The store in doOnSuccess runs on the io thread before the switch to the main thread; no
        // match still succeeds, so ChannelManager then holds an empty list.
        return Observable.fromIterable(mAllChannels)
                .filter(new ChannelManager.KeywordFilter(mKeyword))
                .toSortedList(new ChannelManager.ChannelPlaceComparator())
                .doOnSuccess(new ChannelManager.UpdateSearchedIdPlaceListDoOnSuccess());
    }
}
