/*
 * Builds a Single that removes one favourite by id. The existence filter gates the removal, which
 * runs as a side effect, and on success the wrapper given to the constructor is emitted.
 */
package tw.rallafen.project.hichannelandroid.async.database;

import io.reactivex.Single;
import tw.rallafen.project.hichannelandroid.async.BaseAsyncCaller;
import tw.rallafen.project.hichannelandroid.interfaces.IdPlaceWrapper;
import tw.rallafen.project.hichannelandroid.reactives.DbRxFunctions;
import tw.rallafen.project.rtbaseframework.interfaces.AsyncApiCallback;

/**
 * Removes a channel from the favourites if it is stored; the caller gets the channel back either way.
 */
public class HbFavorChannelRemoval extends BaseAsyncCaller<IdPlaceWrapper> {
    private final String mChannelId;
    private final IdPlaceWrapper mIdPlaceWrapper;

    public HbFavorChannelRemoval(String channelId, IdPlaceWrapper idPlaceWrapper,
                                 AsyncApiCallback<IdPlaceWrapper> callback) {
        super(callback);
        mChannelId = channelId;
        mIdPlaceWrapper = idPlaceWrapper;
    }

    @Override
    protected Single<IdPlaceWrapper> buildSingle() {
        // When the id fails the filter, the Maybe is empty, so the removal is skipped and toSingle
        // supplies the wrapper. The caller cannot tell from the result whether anything was
        // removed.
        return Single.just(mChannelId)
                .filter(new DbRxFunctions.IdStringChannelSummaryExistedInDbFilter())
                .doOnSuccess(new DbRxFunctions.RemoveExistingChannelSummary())
                .map(channelId -> mIdPlaceWrapper)
                .toSingle(mIdPlaceWrapper);
    }
}
