/*
 * Reads the favourite channels from SQLite on an io thread, flattens them, and keeps only those
 * that pass ChannelManager's radio-type filter for the given type.
 */
package tw.rallafen.project.hichannelandroid.async;

import java.util.List;

import io.reactivex.Single;
import tw.rallafen.project.hichannelandroid.enumerations.RadioType;
import tw.rallafen.project.hichannelandroid.interfaces.IdPlaceWrapper;
import tw.rallafen.project.hichannelandroid.models.ChannelManager;
import tw.rallafen.project.hichannelandroid.reactives.DbRxFunctions;
import tw.rallafen.project.rtbaseframework.interfaces.AsyncApiCallback;

/**
 * The favourite channels stored in SQLite, in place order, narrowed to one radio type.
 */
public class HbFavoriteChannelQuery extends BaseAsyncCaller<List<IdPlaceWrapper>> {
    private final RadioType mRadioType;

    public HbFavoriteChannelQuery(RadioType radioType, AsyncApiCallback<List<IdPlaceWrapper>> callback) {
        super(callback);
        mRadioType = radioType;
    }

    @Override
    protected Single<List<IdPlaceWrapper>> buildSingle() {
        // flattenAsObservable emits each stored channel and toList collects the ones kept, giving
        // an empty list rather than an error when nothing is stored or nothing matches.
        return Single.fromCallable(new DbRxFunctions.FindFavorChannelsCallable())
                .flattenAsObservable(list -> list)
                .filter(new ChannelManager.RadioTypeFilter(mRadioType))
                .toList();
    }
}
