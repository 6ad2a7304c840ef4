/*
 * Turns activity JSON from the API into HbActivity objects and answers when and where each
 * activity may be shown. convertJSonObject copies six string fields into a private Builder's data
 * map, reads a tab flag and a set of channel ids, then builds the instance. The two nested
 * Function classes apply that conversion to a single object or to every element of an array, for
 * use in RxJava chains. The time checks read the start and end fields lazily and cache them in
 * milliseconds.
 */
package tw.rallafen.project.hichannelandroid.models;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.rallafen.project.hichannelandroid.interfaces.HbActivity;
import tw.rallafen.project.rtbaseframework.models.BaseApiData;
import tw.rallafen.project.rtbaseframework.reactives.ApiCodeException;
import tw.rallafen.project.rtbaseframework.reactives.ApiHashMapDelegate;
import tw.rallafen.project.rtbaseframework.reactives.ApiMapDataBuilder;
import tw.rallafen.project.rtbaseframework.utils.JSONUtils;

public class HbActivityImpl extends BaseApiData implements HbActivity
{
    /**
     * Cached end and start times in milliseconds. Long.MIN_VALUE means not parsed yet, so
     * isAvailableToCheckIn parses them on first use and tries again after a parse failure.
     */
    private long mDurationEnd = Long.MIN_VALUE;
    private long mCheckInAvailable = Long.MIN_VALUE;

    private Map<String, String> mChannelIdMap;
    private boolean mDedicatedForTab;

    @Override
    public String getIdentifier()
    {
        return retrieveData("aid");
    }

    @Override
    public String getImageUrl()
    {
        return retrieveData("imagefile");
    }

    @Override
    public String getTitle()
    {
        return retrieveData("activity_title");
    }

    @Override
    public boolean isAvailableToCheckIn(final long currentTime)
    {
        boolean available = false;

        try
        {
            // The API values are seconds, so each is multiplied by 1000 to compare with a
            // millisecond clock; for example activity_start "100" becomes 100000.
            if (Long.MIN_VALUE == mDurationEnd)
                mDurationEnd = Long.parseLong(retrieveData("activity_end")) * 1000L;

            if (Long.MIN_VALUE == mCheckInAvailable)
                mCheckInAvailable = Long.parseLong(retrieveData("activity_start")) * 1000L;

            // The window is half-open: true at the start instant, false at the end instant. Any
            // exception, such as a missing or non-numeric field, leaves the result false.
            available = currentTime >= mCheckInAvailable && currentTime < mDurationEnd;
        }
        catch (Exception e) { }

        return available;
    }

    @Override
    public boolean isAvailableForChannel(final String channelId)
    {
        // Looks up the id in the set filled by Builder.addChannelId, which stores each id as both
        // key and value.
        return mChannelIdMap.containsKey(channelId);
    }

    @Override
    public boolean isAvailableForTab()
    {
        return mDedicatedForTab;
    }

    private HbActivityImpl(final ApiHashMapDelegate builder)
    {
        super(builder.getDataMap());

        // Only a Builder supplies the channel map and tab flag. Builder.build is the only caller
        // shown, so instances made here always have a non-null channel map.
        if (builder instanceof Builder)
        {
            this.mChannelIdMap = ((Builder) builder).bChannelIdMap;
            this.mDedicatedForTab = ((Builder) builder).bDedicatedForTab;
        }
    }

    private static String getLogTag()
    {
        return HbActivityImpl.class.getSimpleName();
    }

    private static HbActivityImpl convertJSonObject(final JSONObject jsonObject) throws ApiCodeException
    {
        final String[] keyForValue =
        {
            "aid",
            "activity_title",
            "activity_on_shelf",
            "activity_end",
            "activity_start",
            "imagefile",
        };

        final Builder builder = new Builder();

        for (final String key : keyForValue)
        {
            builder.setData(key, JSONUtils.getStringFromJSON(jsonObject, key, HbActivityImpl.getLogTag(), true));
        }

        // The tab flag is true only when icon_footer_menu is exactly 1.
        builder.bDedicatedForTab = JSONUtils.getIntegerFromJSON(jsonObject, "icon_footer_menu", HbActivityImpl.getLogTag(), true) == 1;

        final JSONArray channelIdArray = JSONUtils.getJSONArrayFromJSON(jsonObject, "icon_in_radio", HbActivityImpl.getLogTag(), true);
        // Each entry goes through addChannelId, which drops empty strings and merges duplicates.
        for (int index = 0; index < channelIdArray.length(); index++)
            builder.addChannelId(JSONUtils.getStringFromJSONArray(channelIdArray, index, HbActivityImpl.getLogTag()));

        return builder.build();
    }

    public static class GetHbActivitiesFromJsonObject implements Function<JSONObject, List<HbActivity>>
    {
        @Override
        public List<HbActivity> apply(JSONObject jsonObject) throws Exception
        {
            final List<HbActivity> hbActivityList = new ArrayList<>();
            // Wraps the single activity in a one-element list so both Functions emit the same
            // type.
            hbActivityList.add(HbActivityImpl.convertJSonObject(jsonObject));
            return hbActivityList;
        }
    }

    public static class GetHbActivitiesFromJsonArray implements Function<JSONArray, List<HbActivity>>
    {
        @Override
        public List<HbActivity> apply(JSONArray jsonArray) throws Exception
        {
            final List<HbActivity> hbActivityList = new ArrayList<>();

            // Elements are converted in array order; an ApiCodeException from any one of them
            // propagates, so no list is returned.
            for (int arrayIndex = 0; arrayIndex < jsonArray.length(); arrayIndex++)
            {
                hbActivityList.add(HbActivityImpl.convertJSonObject(
                        JSONUtils.getJSONObjectFromJSONArray(jsonArray, arrayIndex, HbActivityImpl.getLogTag())));
            }

            return hbActivityList;
        }
    }

    private static class Builder extends ApiMapDataBuilder
    {
        private Map<String, String> bChannelIdMap = new HashMap<>();
        private boolean bDedicatedForTab = false;

        private void addChannelId(final String channelId)
        {
            if (!channelId.isEmpty())
                bChannelIdMap.put(channelId, channelId);
        }

        private HbActivityImpl build()
        {
            return new HbActivityImpl(this);
        }
    }
}
