/*
 * Maps channel frequency JSON from the API into HbChannelFrequency objects. convertJSonObject
 * copies four string fields into a plain ApiMapDataBuilder map and wraps it, and the getters read
 * those same keys back through retrieveData. GetHbChannelFrequencyListFromJsonArray is an RxJava
 * Function that converts each array element in order.
 */
package tw.rallafen.project.hichannelandroid.models;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.rallafen.project.hichannelandroid.interfaces.HbChannelFrequency;
import tw.rallafen.project.rtbaseframework.models.BaseApiData;
import tw.rallafen.project.rtbaseframework.reactives.ApiCodeException;
import tw.rallafen.project.rtbaseframework.reactives.ApiHashMapDelegate;
import tw.rallafen.project.rtbaseframework.reactives.ApiMapDataBuilder;
import tw.rallafen.project.rtbaseframework.utils.JSONUtils;

public class HbChannelFrequencyImpl extends BaseApiData implements HbChannelFrequency
{
    @Override
    public String getIdentifier()
    {
        return retrieveData("CHANNEL_ID");
    }

    @Override
    public String getTitle()
    {
        return retrieveData("CHANNEL_TITLE");
    }

    @Override
    public String getType()
    {
        return retrieveData("FREQ");
    }

    @Override
    public String getFrequency()
    {
        return retrieveData("FREQ_VALUE");
    }

    /**
     * Private, so instances come only from convertJSonObject.
     */
    private HbChannelFrequencyImpl(final ApiHashMapDelegate mapDelegate)
    {
        super(mapDelegate.getDataMap());
    }

    private static String getLogTag()
    {
        return HbChannelFrequencyImpl.class.getSimpleName();
    }

    private static HbChannelFrequency convertJSonObject(final JSONObject jsonObject) throws ApiCodeException
    {
        // These keys must match the ones the getters read; a key left out here makes its getter
        // read a key that was never stored.
        final String[] keyForValue =
        {
            "CHANNEL_ID",
            "CHANNEL_TITLE",
            "FREQ",
            "FREQ_VALUE",
        };

        ApiMapDataBuilder builder = new ApiMapDataBuilder();

        for (final String key : keyForValue)
        {
            builder.setData(key, JSONUtils.getStringFromJSON(jsonObject, key, HbChannelFrequencyImpl.getLogTag(), true));
        }

        return new HbChannelFrequencyImpl(builder);
    }

    public static class GetHbChannelFrequencyListFromJsonArray implements Function<JSONArray, List<HbChannelFrequency>>
    {
        @Override
        public List<HbChannelFrequency> apply(JSONArray jsonArray) throws Exception
        {
            final List<HbChannelFrequency> frequencyList = new ArrayList<>();

            // An ApiCodeException from any element ends the whole conversion, so no partial list
            // is emitted. An empty array gives an empty list.
            for (int arrayIndex = 0; arrayIndex < jsonArray.length(); arrayIndex++)
            {
                frequencyList.add(HbChannelFrequencyImpl.convertJSonObject(
                        JSONUtils.getJSONObjectFromJSONArray(jsonArray, arrayIndex, HbChannelFrequencyImpl.getLogTag())));
            }

            return frequencyList;
        }
    }
}
