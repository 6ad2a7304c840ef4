/*
 * Requests one channel's program data from Constants.Url.CHANNEL_PROGRAM with the channel id
 * appended. It then saves the raw JSON to SQLite, parses it into a ChannelDetail, and records that
 * detail in ChannelManager for the given wrapper before the callback receives it.
 */
package tw.rallafen.project.hichannelandroid.async.api;

import io.reactivex.Single;
import tw.rallafen.project.hichannelandroid.Constants;
import tw.rallafen.project.hichannelandroid.async.BaseAsyncCaller;
import tw.rallafen.project.hichannelandroid.interfaces.ChannelDetail;
import tw.rallafen.project.hichannelandroid.interfaces.IdPlaceWrapper;
import tw.rallafen.project.hichannelandroid.models.ChannelDetailImpl;
import tw.rallafen.project.hichannelandroid.models.ChannelManager;
import tw.rallafen.project.hichannelandroid.reactives.DbRxFunctions;
import tw.rallafen.project.hichannelandroid.reactives.HiChannelApiRequestCallable;
import tw.rallafen.project.rtbaseframework.interfaces.AsyncApiCallback;
import tw.rallafen.project.rtbaseframework.reactives.RxHttpFunctions;

/**
 * One channel's detail and today's program list, always from the server (the on-air program
 * changes); the answer also refreshes the SQLite cache and ChannelManager.
 */
public class HbChannelDetailApiCaller extends BaseAsyncCaller<ChannelDetail> {
    /**
     * The wrapper keys the SQLite save and the ChannelManager update, while the id is used only to
     * form the URL, appended as given.
     */
    private final IdPlaceWrapper mIdPlaceWrapper;
    private final String mChannelId;

    public HbChannelDetailApiCaller(IdPlaceWrapper idPlaceWrapper, String channelId,
                                    AsyncApiCallback<ChannelDetail> callback) {
        super(callback);
        mIdPlaceWrapper = idPlaceWrapper;
        mChannelId = channelId;
    }

    @Override
    protected Single<ChannelDetail> buildSingle() {
        // Order matters: the SQLite save sees the raw JSONObject before parsing, so a save still
        // happens when parsing then fails, while ChannelManager is updated only after a successful
        // parse; both side effects run on the io thread.
        return Single.fromCallable(new HiChannelApiRequestCallable(
                        new HiChannelApiRequestCallable.Builder().setApiUrl(Constants.Url.CHANNEL_PROGRAM + mChannelId)))
                .map(new RxHttpFunctions.OkHttpResponseToJsonString())
                .map(new RxHttpFunctions.JsonStringToJsonObject())
                .doOnSuccess(new DbRxFunctions.SaveDetailToSQLiteDoOnSuccess(mIdPlaceWrapper))
                .map(new ChannelDetailImpl.GetChannelDetailFromJsonObject())
                .doOnSuccess(detail -> ChannelManager.getInstance().updateChannelDetail(mIdPlaceWrapper, detail));
    }
}
