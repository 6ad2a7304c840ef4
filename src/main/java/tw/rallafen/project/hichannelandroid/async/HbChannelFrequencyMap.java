/*
 * Loads the channel frequency table on an io thread through BaseAsyncCaller: the raw resource is
 * read as a string, parsed into a JSON array, converted into HbChannelFrequency rows and grouped
 * by channel identifier. onErrorReturnItem turns a failure in reading, parsing or grouping into a
 * successful empty HashMap.
 */
package tw.rallafen.project.hichannelandroid.async;

import android.content.Context;

import androidx.annotation.RawRes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Single;
import tw.rallafen.project.hichannelandroid.interfaces.HbChannelFrequency;
import tw.rallafen.project.hichannelandroid.models.HbChannelFrequencyImpl;
import tw.rallafen.project.rtbaseframework.interfaces.AsyncApiCallback;
import tw.rallafen.project.rtbaseframework.reactives.RawJSONStringCallable;
import tw.rallafen.project.rtbaseframework.reactives.RxHttpFunctions;

/**
 * Reads the frequency table (a JSON array) from a raw resource and groups its rows by channel id.
 * A table that can't be read gives an empty map, never null.
 */
public class HbChannelFrequencyMap extends BaseAsyncCaller<Map<String, List<HbChannelFrequency>>> {
    private final Context mContext;
    private final int mRawResId;

    public HbChannelFrequencyMap(Context context, @RawRes int rawResId,
                                 AsyncApiCallback<Map<String, List<HbChannelFrequency>>> callback) {
        super(callback);
        mContext = context;
        mRawResId = rawResId;
    }

    @Override
    protected Single<Map<String, List<HbChannelFrequency>>> buildSingle() {
        // openRawResource runs while buildSingle builds the chain, before onErrorReturnItem is
        // attached, so a missing resource id throws here and reaches the callback as (null, error)
        // through Single.defer instead of as an empty map.
        return Single.fromCallable(new RawJSONStringCallable(mContext.getResources().openRawResource(mRawResId)))
                .map(new RxHttpFunctions.JsonStringToJsonArray())
                .map(new HbChannelFrequencyImpl.GetHbChannelFrequencyListFromJsonArray())
                .map(HbChannelFrequencyMap::groupByChannelId)
                .onErrorReturnItem(new HashMap<>());
    }

    /**
     * Rows keep their list order inside each group; for example rows A1, B1, A2 give {A=[A1, A2],
     * B=[B1]}.
     */
    private static Map<String, List<HbChannelFrequency>> groupByChannelId(List<HbChannelFrequency> frequencyList) {
        Map<String, List<HbChannelFrequency>> map = new HashMap<>();
        for (HbChannelFrequency frequency : frequencyList) {
            if (!map.containsKey(frequency.getIdentifier())) {
                map.put(frequency.getIdentifier(), new ArrayList<>());
            }
            map.get(frequency.getIdentifier()).add(frequency);
        }
        return map;
    }
}
