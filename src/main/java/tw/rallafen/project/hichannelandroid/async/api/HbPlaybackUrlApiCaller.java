/*
 * Turns one channel id into a lazy Single that fetches and parses the playback response. The
 * callable makes the HTTP request, then three mapping steps read the body as a string, parse it as
 * JSON and build a PlaybackResponse.
 */
package tw.rallafen.project.hichannelandroid.async.api;

import io.reactivex.Single;
import tw.rallafen.project.hichannelandroid.Constants;
import tw.rallafen.project.hichannelandroid.async.BaseAsyncCaller;
import tw.rallafen.project.hichannelandroid.models.PlaybackResponse;
import tw.rallafen.project.hichannelandroid.reactives.HiChannelApiRequestCallable;
import tw.rallafen.project.rtbaseframework.interfaces.AsyncApiCallback;
import tw.rallafen.project.rtbaseframework.reactives.RxHttpFunctions;

/**
 * A channel's stream URL and on-air program, asked with the channel's auth headers.
 */
public class HbPlaybackUrlApiCaller extends BaseAsyncCaller<PlaybackResponse> {
    private final String mChannelId;

    public HbPlaybackUrlApiCaller(String channelId, AsyncApiCallback<PlaybackResponse> callback) {
        super(callback);
        mChannelId = channelId;
    }

    @Override
    protected Single<PlaybackResponse> buildSingle() {
        HiChannelApiRequestCallable.Builder builder = new HiChannelApiRequestCallable.Builder()
                .setChannelId(mChannelId).setHeaderFlag(true);
        // The id is appended directly to the constant base, so the base must end where the id
        // belongs; an id of "123" gives CHANNEL_PLAYBACK followed by "123".
        builder.setApiUrl(Constants.Url.CHANNEL_PLAYBACK + mChannelId);
        // fromCallable defers the request until subscription, and an exception from the request or
        // from any mapping step ends the Single with that error instead of a value.
        return Single.fromCallable(new HiChannelApiRequestCallable(builder))
                .map(new RxHttpFunctions.OkHttpResponseToJsonString())
                .map(new RxHttpFunctions.JsonStringToJsonObject())
                .map(new PlaybackResponse.GetPlaybackResponseFromJSONObject());
    }
}
