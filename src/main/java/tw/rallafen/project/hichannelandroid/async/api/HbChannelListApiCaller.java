/*
 * Fetches the channel list JSON array, converts it into a map of channel summaries, and stores
 * that map in ChannelManager. From the same map it builds one IdPlaceImpl per summary, as a
 * TYPE_ITEM cell holding the channel id and place, and sorts them with ChannelPlaceComparator for
 * the callback.
 */
package tw.rallafen.project.hichannelandroid.async.api;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Single;
import tw.rallafen.project.hichannelandroid.Constants;
import tw.rallafen.project.hichannelandroid.async.BaseAsyncCaller;
import tw.rallafen.project.hichannelandroid.interfaces.IdPlaceWrapper;
import tw.rallafen.project.hichannelandroid.models.ChannelManager;
import tw.rallafen.project.hichannelandroid.models.ChannelSummaryImpl;
import tw.rallafen.project.hichannelandroid.models.IdPlaceImpl;
import tw.rallafen.project.hichannelandroid.reactives.HiChannelApiRequestCallable;
import tw.rallafen.project.rtbaseframework.interfaces.AsyncApiCallback;
import tw.rallafen.project.rtbaseframework.reactives.RxHttpFunctions;

/**
 * The channel list: the summaries go into ChannelManager, and the caller gets each channel's id and
 * place in place order.
 */
public class HbChannelListApiCaller extends BaseAsyncCaller<List<IdPlaceWrapper>> {

    public HbChannelListApiCaller(AsyncApiCallback<List<IdPlaceWrapper>> callback) {
        super(callback);
    }

    @Override
    protected Single<List<IdPlaceWrapper>> buildSingle() {
        // doOnSuccess runs before flatMap, so ChannelManager already holds the summaries when the
        // callback sees the list; the wrappers come from the map's values, so a map of 30 channels
        // gives 30 sorted wrappers.
        return Single.fromCallable(new HiChannelApiRequestCallable(
                        new HiChannelApiRequestCallable.Builder().setApiUrl(Constants.Url.CHANNEL_LIST)))
                .map(new RxHttpFunctions.OkHttpResponseToJsonString())
                .map(new RxHttpFunctions.JsonStringToJsonArray())
                .map(new ChannelSummaryImpl.GetChannelSummaryFromJsonArray())
                .doOnSuccess(new ChannelManager.UpdateChannelSummaryMapDoOnSuccess())
                .flatMap(summaryMap -> Observable.fromIterable(summaryMap.values())
                        .map(summary -> (IdPlaceWrapper) new IdPlaceImpl(
                                summary.getChannelId(), summary.getPlace(), Constants.CellType.TYPE_ITEM))
                        .toSortedList(new ChannelManager.ChannelPlaceComparator()));
    }
}
