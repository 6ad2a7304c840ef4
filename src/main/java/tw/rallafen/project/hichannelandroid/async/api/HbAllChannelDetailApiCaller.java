package tw.rallafen.project.hichannelandroid.async.api;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.Single;
import tw.rallafen.project.hichannelandroid.async.BaseAsyncCaller;
import tw.rallafen.project.hichannelandroid.interfaces.ChannelDetail;
import tw.rallafen.project.hichannelandroid.interfaces.IdPlaceWrapper;
import tw.rallafen.project.hichannelandroid.models.ChannelManager;
import tw.rallafen.project.hichannelandroid.reactives.DbRxFunctions;
import tw.rallafen.project.rtbaseframework.interfaces.AsyncApiCallback;

/**
 * The details of every listed channel (SQLite first, else the server), stored in ChannelManager for
 * the list's area labels. A channel whose detail can't be had is left out; the caller gets the
 * count found.
 */
public class HbAllChannelDetailApiCaller extends BaseAsyncCaller<String> {
    private final List<IdPlaceWrapper> mAllChannels;

    public HbAllChannelDetailApiCaller(List<IdPlaceWrapper> allChannels, AsyncApiCallback<String> callback) {
        super(callback);
        mAllChannels = new ArrayList<>(allChannels);
    }

    @Override
    protected Single<String> buildSingle() {
        return Observable.fromIterable(mAllChannels)
                .flatMapMaybe(wrapper -> Single.just(wrapper)
                        .flatMap(new DbRxFunctions.FindChannelDetailFlatMap())
                        .map(detail -> (Map.Entry<String, ChannelDetail>) new AbstractMap.SimpleEntry<>(wrapper.getId(), detail))
                        .toMaybe()
                        .onErrorComplete())
                .toMap(Map.Entry::getKey, Map.Entry::getValue)
                .doOnSuccess(new ChannelManager.UpdateChannelDetailMapDoOnSuccess())
                .map(detailMap -> String.valueOf(detailMap.size()));
    }
}
