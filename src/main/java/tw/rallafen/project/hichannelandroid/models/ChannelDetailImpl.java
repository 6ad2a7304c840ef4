package tw.rallafen.project.hichannelandroid.models;

import android.content.Context;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.rallafen.project.hichannelandroid.MainApplication;
import tw.rallafen.project.hichannelandroid.R;
import tw.rallafen.project.hichannelandroid.enumerations.RadioType;
import tw.rallafen.project.hichannelandroid.interfaces.ChannelDetail;
import tw.rallafen.project.hichannelandroid.interfaces.RadioProgram;
import tw.rallafen.project.rtbaseframework.models.BaseApiData;
import tw.rallafen.project.rtbaseframework.reactives.ApiCodeException;
import tw.rallafen.project.rtbaseframework.reactives.ApiMapDataBuilder;
import tw.rallafen.project.rtbaseframework.utils.JSONUtils;

/**
 * Definitions:
 *   Channel details, retrieved by channel API.
 */
public class ChannelDetailImpl extends BaseApiData implements ChannelDetail {

    @Override
    public String getChannelDescription() {
        return retrieveData("channel_desc");
    }

    @Override
    public String getChannelArea() {
        return retrieveData("channel_area");
    }

    /**
     * Null when channel_type matched none of the known radio type strings.
     */
    @Override
    public RadioType getChannelType() {
        return mRadioType;
    }

    @Override
    public String getChannelTitle() {
        return retrieveData("channel_title");
    }

    @Override
    public String getChannelImage() {
        return retrieveData("channel_image");
    }

    @Override
    public List<RadioProgram> getProgramList() {
        return mProgramList;
    }

    private List<RadioProgram> mProgramList;
    private RadioType mRadioType;

    /**
     * Constructor, by builder
     * @param builder The builder
     */
    private ChannelDetailImpl(Builder builder) {
        // The data map holds only the string fields; the program list and the type are kept
        // outside it.
        super(builder.getDataMap());
        mProgramList = builder.bProgramList;
        mRadioType = builder.bRadioType;
    }

    private static String getLogTag() {
        return ChannelDetailImpl.class.getSimpleName();
    }

    /**
     * Convert a [JSONObject] into a channel detail.
     * @param jsonChannel The JSON object representation of the channel
     * @return The channel detail, with its program list
     * @throws ApiCodeException Error in data retrieval / parsing
     */
    public static ChannelDetail convertJSonObject(JSONObject jsonChannel) throws ApiCodeException {
        // Same key list as getSlimJSONObject; keep both in step when adding a field.
        final String[] channelKeys = {
                "channel_title",
                "channel_image",
                "channel_area",
                "channel_type",
                "channel_desc"
        };
        Builder builder = new Builder();
        for (String key : channelKeys) {
            final String value = JSONUtils.getStringFromJSON(jsonChannel, key, getLogTag(), true);
            // channel_type is turned into mRadioType and never stored in the data map, so
            // retrieveData cannot return it.
            if ("channel_type".equals(key)) {
                builder.setRadioType(value);
            } else {
                builder.setData(key, value);
            }
        }
        List<RadioProgram> programList = new ArrayList<>();
        JSONArray jProgramList = JSONUtils.getJSONArrayFromJSON(jsonChannel, "list", getLogTag(), false);
        // The "list" key is optional. When it is missing, the program list stays empty rather than
        // null.
        if (jProgramList != null) {
            for (int i = 0; i < jProgramList.length(); i++) {
                // Programs keep the order of the JSON array.
                programList.add(RadioProgramImpl.convertJSonObject(
                        JSONUtils.getJSONObjectFromJSONArray(jProgramList, i, getLogTag())
                ));
            }
        }
        builder.setProgramList(programList);
        return builder.build();
    }

    /**
     * Generate a summary of the channel, without its programs.
     * @param jsonChannel Detailed content of the channel
     * @return Summary JSONObject of that object
     * @throws ApiCodeException Exception in parsing operations
     */
    public static JSONObject getSlimJSONObject(JSONObject jsonChannel) throws ApiCodeException {
        // Unlike convertJSonObject, channel_type stays the raw string here and the program list is
        // not copied.
        JSONObject summaryJSON = new JSONObject();
        final String[] channelKeys = {
                "channel_title",
                "channel_image",
                "channel_area",
                "channel_type",
                "channel_desc"
        };
        for (String key : channelKeys) {
            final String value = JSONUtils.getStringFromJSON(jsonChannel, key, getLogTag(), true);
            try {
                summaryJSON.put(key, value);
            } catch (JSONException e) {
                // Wraps the JSONException so callers only have to handle ApiCodeException.
                throw new ApiCodeException("99992", e);
            }
        }
        return summaryJSON;
    }

    /**
     * Builder of the container.
     * Needs List<RadioProgram>
     */
    private static class Builder extends ApiMapDataBuilder {
        private List<RadioProgram> bProgramList;
        private RadioType bRadioType;

        private void setProgramList(List<RadioProgram> programList) {
            this.bProgramList = programList;
        }

        /**
         * Matches against the app's string resources, so MainApplication must already be
         * initialised. A title that matches none leaves bRadioType unchanged, which is null on a
         * fresh builder.
         */
        private void setRadioType(String radioTitle) {
            Context appContext = MainApplication.getInstance().getApplicationContext();
            if (appContext.getString(R.string.radio_type_music).equals(radioTitle)) {
                bRadioType = RadioType.MUSIC;
            } else if (appContext.getString(R.string.radio_type_living).equals(radioTitle)){
                bRadioType = RadioType.LIVING;
            } else if (appContext.getString(R.string.radio_type_news).equals(radioTitle)) {
                bRadioType = RadioType.NEWS;
            } else if (appContext.getString(R.string.radio_type_mixture).equals(radioTitle)) {
                bRadioType = RadioType.MIXTURE;
            } else if (appContext.getString(R.string.radio_type_foreign_language).equals(radioTitle)) {
                bRadioType = RadioType.FOREIGN_LANGUAGE;
            } else if (appContext.getString(R.string.radio_type_multi_culture).equals(radioTitle)) {
                bRadioType = RadioType.MULTI_CULTURE;
            } else if (appContext.getString(R.string.radio_type_transportation).equals(radioTitle)) {
                bRadioType = RadioType.TRANSPORTATION;
            }
        }

        private ChannelDetail build() {
            return new ChannelDetailImpl(this);
        }
    }

    /**
     * For retrieving [ChannelDetail] from [JSONObject]
     */
    public static class GetChannelDetailFromJsonObject implements Function<JSONObject, ChannelDetail> {
        /**
         * Lets the conversion be used as an RxJava mapping step.
         */
        @Override
        public ChannelDetail apply(JSONObject o) throws Exception {
            return convertJSonObject(o);
        }
    }

    /**
     * Each row stores a channel's JSON as text under its channelid. updatedAt is what
     * findChannelDetailWithEqualTo sorts on.
     */
    public static String getTableCreationSQL() {
        return new StringBuilder()
                .append("CREATE TABLE Detail (")
                .append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append("channelid VARCHAR NOT NULL, ")
                .append("json TEXT NOT NULL, ")
                .append("updatedAt INTEGER NOT NULL")
                .append(");")
                .toString();
    }

    public static String getDropTableSQL() {
        return "DROP TABLE IF EXISTS Detail";
    }

    /**
     * Create a string which creates a table which links to another with foreign key.
     * @return Table creation sql
     */
    public static String getTableCreationWithForeignKeySQL(String referenceTableName, String referenceColumnName, String yourColumnName) {
        return new StringBuilder()
                .append("CREATE TABLE Detail (")
                .append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append("channelid VARCHAR NOT NULL, ")
                .append("json TEXT NOT NULL, ")
                .append("updatedAt INTEGER NOT NULL, ")
                .append(" FOREIGN KEY (" + yourColumnName + ") REFERENCES ")
                .append(referenceTableName + "(" + referenceColumnName + ")")
                .append(");")
                .toString();
    }

    /**
     * Find detail by the given arguments.
     * @param hasChannelId If need to find with channelId or not
     * @param sortByUpdatedAt Sort by updated time or not, descending.
     * @param limitCount How many rows to read?
     * @param offset From which row should it be read?
     * @return SQL statement to find it.
     */
    public static String findChannelDetailWithEqualTo(boolean hasChannelId, boolean sortByUpdatedAt, int limitCount, int offset) {
        // With hasChannelId, the caller must bind exactly one argument for the channelid
        // placeholder. Example: (true, true, 10, 20) gives "SELECT * FROM Detail WHERE channelid=?
        // ORDER BY updatedAt DESC LIMIT 10 OFFSET 20;".
        String statement;
        if (hasChannelId) {
            statement =  "SELECT * FROM Detail WHERE channelid=?";
        } else {
            statement = "SELECT * FROM Detail";
        }
        if (sortByUpdatedAt) {
            statement += " ORDER BY updatedAt DESC";
        }
        // A limitCount or offset of zero or less drops that clause; an offset alone needs LIMIT -1,
        // which SQLite reads as no limit.
        if (limitCount > 0) {
            statement += " LIMIT " + limitCount;
        } else if (offset > 0) {
            statement += " LIMIT -1";
        }
        if (offset > 0) {
            statement += " OFFSET " + offset;
        }
        statement += ";";
        return statement;
    }

}
