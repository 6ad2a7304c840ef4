package tw.rallafen.project.hichannelandroid.reactives;

import android.content.ContentValues;
import android.database.DatabaseUtils;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

import tw.rallafen.project.hichannelandroid.interfaces.ChannelDetail;
import tw.rallafen.project.hichannelandroid.interfaces.IdPlaceWrapper;
import tw.rallafen.project.hichannelandroid.models.ChannelDetailImpl;
import tw.rallafen.project.hichannelandroid.models.MyDbHelper;
import tw.rallafen.project.rtbaseframework.reactives.ApiCodeException;
import tw.rallafen.project.rtbaseframework.reactives.ApiParameterSetDelegate;
import tw.rallafen.project.rtbaseframework.reactives.RxHttpFunctions;
import tw.rallafen.project.rtbaseframework.utils.JSONUtils;

/**
 * RxJava steps that read and write the Summary and Detail tables through the MyDbHelper singleton.
 */
public class DbRxFunctions
{
    private static String getLogTag()
    {
        return DbRxFunctions.class.getSimpleName();
    }

    public static class FindFavorChannelsCallable implements Callable<List<IdPlaceWrapper>>
    {
        @Override
        public List<IdPlaceWrapper> call() throws Exception
        {
            return MyDbHelper.getInstance().findSummaryAscendingOrderByPlace(0, 0);
        }
    }

    public static class FindChannelSummaryIdInDb implements Function<String, JSONObject>
    {
        @Override
        public JSONObject apply(String channelId) throws Exception
        {
            return MyDbHelper.getInstance().findSummaryMatchValue(channelId);
        }
    }

    public static class FavorChannelAdditionDoOnSuccess implements Consumer<JSONObject>
    {
        @Override
        public void accept(JSONObject channelSummaryJson) throws Exception
        {
            saveJsonIntoDatabase(channelSummaryJson);
        }

        /**
         * Stores the full summary JSON with its channel id, place and the time in epoch millis. It
         * always inserts and never checks for an existing row.
         */
        private void saveJsonIntoDatabase(JSONObject channelSummaryJson) throws ApiCodeException
        {
            final String channelId = JSONUtils.getStringFromJSON(
                    channelSummaryJson, "channel_id", getLogTag(), true);
            final int channelPlace = JSONUtils.getIntegerFromJSON(
                    channelSummaryJson, "place", getLogTag(), true);

            Date now = new Date();
            ContentValues contentValues = new ContentValues();
            contentValues.put("channelid", channelId);
            contentValues.put("place", channelPlace);
            contentValues.put("json", channelSummaryJson.toString());
            contentValues.put("updatedAt", now.getTime());

            MyDbHelper.getInstance().insertSingleItem("Summary", contentValues);
        }
    }

    public static class RemoveExistingChannelSummary implements Consumer<String>
    {
        @Override
        public void accept(String channelId) throws Exception
        {
            // sqlEscapeString quotes the id, so abc becomes 'abc' and O'Brien becomes 'O''Brien'.
            // The id cannot change the where clause.
            String whereClause = "channelid=" + DatabaseUtils.sqlEscapeString(channelId);
            MyDbHelper.getInstance().deleteSingleItem("Summary", whereClause);
        }
    }

    public static class FindChannelDetailFlatMap
            implements Function<IdPlaceWrapper, SingleSource<ChannelDetail>>
    {
        @Override
        public SingleSource<ChannelDetail> apply(IdPlaceWrapper idPlaceWrapper) throws Exception
        {
            // Cache first: if a Detail row exists, its stored JSON is used and no request is sent.
            // updatedAt is not consulted.
            if(findChannelIdFromSQLite(idPlaceWrapper))
            {
                return Single.fromCallable(new FindChannelDetailFromSQLite(idPlaceWrapper));
            }
            return getChannelDetailByApi(idPlaceWrapper);
        }

        private boolean findChannelIdFromSQLite(IdPlaceWrapper idPlaceWrapper) throws ApiCodeException
        {
            return MyDbHelper.getInstance().findDetailIdMatchValue(idPlaceWrapper.getId()) > 0;
        }

        private SingleSource<ChannelDetail> getChannelDetailByApi(
                IdPlaceWrapper idPlaceWrapper) throws Exception
        {
            RxHttpFunctions.OkHttpResponseToJsonString okHttpResponseToJsonString =
                    new RxHttpFunctions.OkHttpResponseToJsonString();

            RxHttpFunctions.JsonStringToJsonObject jsonStringToJsonObject =
                    new RxHttpFunctions.JsonStringToJsonObject();

            SaveDetailToSQLiteDoOnSuccess saveDetailToSQLiteDoOnSuccess =
                    new SaveDetailToSQLiteDoOnSuccess(idPlaceWrapper);

            ChannelDetailImpl.GetChannelDetailFromJsonObject getChannelDetailFromJsonObject =
                    new ChannelDetailImpl.GetChannelDetailFromJsonObject();

            StringBuilder apiUrlBuilder = new StringBuilder();
            apiUrlBuilder.append("https://radio-service.example/radio/getProgramList.do?");
            apiUrlBuilder.append("channelId=").append(idPlaceWrapper.getId());

            ApiParameterSetDelegate apiParameterSetDelegate =
                    new HiChannelApiRequestCallable.Builder()
                    .setApiUrl(apiUrlBuilder.toString());

            // doOnSuccess runs before the final map. The raw server JSON is therefore cached even
            // if converting it to ChannelDetail then fails.
            return Single.fromCallable(new HiChannelApiRequestCallable(apiParameterSetDelegate))
                    .map(okHttpResponseToJsonString)
                    .map(jsonStringToJsonObject)
                    .doOnSuccess(saveDetailToSQLiteDoOnSuccess)
                    .map(getChannelDetailFromJsonObject);
        }
    }

    /**
     * Writes the detail JSON for one channel, updating the existing row or inserting a new one.
     */
    public static class SaveDetailToSQLiteDoOnSuccess implements Consumer<JSONObject>
    {
        private IdPlaceWrapper mIdPlaceWrapper;
        public SaveDetailToSQLiteDoOnSuccess(IdPlaceWrapper idPlaceWrapper)
        {
            mIdPlaceWrapper = idPlaceWrapper;
        }

        @Override
        public void accept(JSONObject channelDetailJson) throws Exception
        {
            final String channelId = mIdPlaceWrapper.getId();
            Date rawDate = new Date();
            ContentValues contentValues = new ContentValues();
            contentValues.put("channelid", channelId);
            contentValues.put("json", channelDetailJson.toString());
            contentValues.put("updatedAt", rawDate.getTime());

            // A row id above 0 means the channel already has a Detail row, so that row is updated.
            // This path keeps one Detail row per channel id.
            long id = MyDbHelper.getInstance().findDetailIdMatchValue(channelId);
            if(id > 0)
            {
                MyDbHelper.getInstance().updateSingleItem("Detail", contentValues, id);
            }
            else
            {
                MyDbHelper.getInstance().insertSingleItem("Detail", contentValues);
            }
        }
    }

    private static class FindChannelDetailFromSQLite implements Callable<ChannelDetail>
    {
        private IdPlaceWrapper mIdPlaceWrapper;
        private FindChannelDetailFromSQLite(IdPlaceWrapper idPlaceWrapper)
        {
            mIdPlaceWrapper = idPlaceWrapper;
        }

        @Override
        public ChannelDetail call() throws Exception
        {
            final String channelId = mIdPlaceWrapper.getId();
            JSONObject detailJson = MyDbHelper.getInstance().findDetailMatchValue(channelId);
            return ChannelDetailImpl.convertJSonObject(detailJson);
        }
    }

    /**
     * Takes a plain channel id and skips JSON parsing. It still honours the inverse flag.
     */
    public static class IdStringChannelSummaryExistedInDbFilter
            extends JsonChannelSummaryExistedInDbFilter
    {
        @Override
        public boolean test(String channelId) throws Exception
        {
            return execute(channelId);
        }
    }

    /**
     * Tells whether a summary for a channel is stored. turnOnInverseFlag flips the answer, so the
     * same class can keep only absent channels. apply passes its argument to execute unparsed, so
     * it must be a channel id.
     */
    public static class JsonChannelSummaryExistedInDbFilter
            implements Function<String, Boolean>, Predicate<String>
    {
        private boolean mHasToBeInverse = false;
        public JsonChannelSummaryExistedInDbFilter()
        {
        }

        public JsonChannelSummaryExistedInDbFilter turnOnInverseFlag()
        {
            mHasToBeInverse = true;
            return this;
        }

        @Override
        public Boolean apply(String channelId) throws Exception
        {
            return execute(channelId);
        }

        @Override
        public boolean test(String jsonString) throws Exception
        {
            final String channelId;
            try
            {
                JSONObject jsonObject = new JSONObject(jsonString);
                channelId = JSONUtils.getStringFromJSON(jsonObject, "channel_id", getLogTag(), true);
            }
            catch (JSONException exception)
            {
                // Malformed JSON is reported as code 99991.
                throw new ApiCodeException("99991", exception);
            }

            return execute(channelId);
        }

        protected boolean execute(String channelId) throws ApiCodeException
        {
            boolean existing;
            try
            {
                JSONObject summaryJson = MyDbHelper.getInstance().findSummaryMatchValue(channelId);
                existing = false;
                if(summaryJson != null)
                {
                    // Counts as existing only if the stored channel_id equals the requested id
                    // exactly. A null id with a stored row throws here and becomes 99999.
                    existing = channelId.equals(summaryJson.getString("channel_id"));
                }
            }
            catch (Exception exception)
            {
                // Lookup failures, including a stored row without channel_id, become 99999 rather
                // than false.
                throw new ApiCodeException("99999", exception);
            }
            // The inversion applies only to a successful lookup. Errors are never turned into a
            // result.
            if(mHasToBeInverse)
            {
                existing = !existing;
            }
            return existing;
        }
    }
}
