/*
 * Builds a Single that adds one favourite channel. A filter on the summary JSON decides whether to
 * write, the JSON is turned into an object carrying the channel's place, and the write happens as
 * a side effect; on success the wrapper given to the constructor is emitted.
 */
package tw.rallafen.project.hichannelandroid.async.database;

import io.reactivex.Single;
import tw.rallafen.project.hichannelandroid.async.BaseAsyncCaller;
import tw.rallafen.project.hichannelandroid.interfaces.IdPlaceWrapper;
import tw.rallafen.project.hichannelandroid.models.ChannelSummaryImpl;
import tw.rallafen.project.hichannelandroid.reactives.DbRxFunctions;
import tw.rallafen.project.rtbaseframework.interfaces.AsyncApiCallback;

/**
 * Stores a channel summary (its JSON, with the channel's place) as a favourite unless it is stored
 * already; the caller gets the channel back either way.
 */
public class HbFavorChannelAddition extends BaseAsyncCaller<IdPlaceWrapper> {
    private final String mSummaryJson;
    private final IdPlaceWrapper mIdPlaceWrapper;

    public HbFavorChannelAddition(String summaryJson, IdPlaceWrapper idPlaceWrapper,
                                  AsyncApiCallback<IdPlaceWrapper> callback) {
        super(callback);
        mSummaryJson = summaryJson;
        mIdPlaceWrapper = idPlaceWrapper;
    }

    @Override
    protected Single<IdPlaceWrapper> buildSingle() {
        // filter turns the Single into a Maybe. When the filter rejects the JSON, the mapping and
        // the write are skipped and toSingle completes with the wrapper instead, while an error in
        // any step still fails the Single.
        return Single.just(mSummaryJson)
                .filter(new DbRxFunctions.JsonChannelSummaryExistedInDbFilter().turnOnInverseFlag())
                .map(new ChannelSummaryImpl.ChannelSummaryJSONStringToJSONObject(mIdPlaceWrapper.getPlace()))
                .doOnSuccess(new DbRxFunctions.FavorChannelAdditionDoOnSuccess())
                .map(json -> mIdPlaceWrapper)
                .toSingle(mIdPlaceWrapper);
    }
}
