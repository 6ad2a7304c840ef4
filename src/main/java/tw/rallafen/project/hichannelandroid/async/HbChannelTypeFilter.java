package tw.rallafen.project.hichannelandroid.async;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Single;
import tw.rallafen.project.hichannelandroid.enumerations.RadioType;
import tw.rallafen.project.hichannelandroid.interfaces.IdPlaceWrapper;
import tw.rallafen.project.hichannelandroid.models.ChannelManager;
import tw.rallafen.project.rtbaseframework.interfaces.AsyncApiCallback;

/**
 * Keeps the channels of one radio type (all of them for DEFAULT), in place order.
 */
public class HbChannelTypeFilter extends BaseAsyncCaller<List<IdPlaceWrapper>> {
    private final RadioType mRadioType;
    private final List<IdPlaceWrapper> mAllChannels;

    public HbChannelTypeFilter(RadioType radioType, List<IdPlaceWrapper> allChannels,
                               AsyncApiCallback<List<IdPlaceWrapper>> callback) {
        super(callback);
        mRadioType = radioType;
        // A copy, because the caller's list keeps changing on the main thread.
        mAllChannels = new ArrayList<>(allChannels);
    }

    @Override
    protected Single<List<IdPlaceWrapper>> buildSingle() {
        return Observable.fromIterable(mAllChannels)
                .filter(new ChannelManager.RadioTypeFilter(mRadioType))
                .toSortedList(new ChannelManager.ChannelPlaceComparator());
    }
}
