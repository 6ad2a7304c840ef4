/*
 * Wraps one channel id in a Single whose value is the answer of the database existence check for
 * that id.
 */
package tw.rallafen.project.hichannelandroid.async.database;

import io.reactivex.Single;
import tw.rallafen.project.hichannelandroid.async.BaseAsyncCaller;
import tw.rallafen.project.hichannelandroid.reactives.DbRxFunctions;
import tw.rallafen.project.rtbaseframework.interfaces.AsyncApiCallback;

/**
 * Whether a channel is stored as a favourite.
 */
public class HbFavorChannelQuery extends BaseAsyncCaller<Boolean> {
    private final String mChannelId;

    public HbFavorChannelQuery(String channelId, AsyncApiCallback<Boolean> callback) {
        super(callback);
        mChannelId = channelId;
    }

    @Override
    protected Single<Boolean> buildSingle() {
        // The filter class is used here as a mapping function, so its test result becomes the
        // emitted Boolean instead of gating the stream.
        return Single.just(mChannelId).map(new DbRxFunctions.JsonChannelSummaryExistedInDbFilter());
    }
}
