/*
 * Represents one channel summary parsed from JSON. The id, title, image and program name sit in
 * the base data map, while the radio type and list position are held as fields. convertJSonObject
 * reads the known keys through a private Builder: it maps the numeric radio_type code to a
 * RadioType and puts a base URL in front of channel_image. GetChannelSummaryFromJsonArray applies
 * this to each array element to produce a map keyed by channel id, and toJSONObject writes the
 * same keys back out, turning the radio type into its code again. Static helpers build the SQL for
 * a Summary table that stores each summary as JSON with its id and place.
 */
package tw.rallafen.project.hichannelandroid.models;

import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.rallafen.project.hichannelandroid.R;
import tw.rallafen.project.hichannelandroid.enumerations.RadioType;
import tw.rallafen.project.hichannelandroid.interfaces.ChannelSummary;
import tw.rallafen.project.rtbaseframework.models.BaseApiData;
import tw.rallafen.project.rtbaseframework.reactives.ApiCodeException;
import tw.rallafen.project.rtbaseframework.reactives.ApiMapDataBuilder;
import tw.rallafen.project.rtbaseframework.utils.JSONUtils;

public class ChannelSummaryImpl extends BaseApiData implements ChannelSummary{
    /**
     * Index of this summary in the source JSON array, as passed by GetChannelSummaryFromJsonArray.
     */
    private final int mPlace;
    private final RadioType mRadioType;

	@Override
	public int getPlace() {
		return mPlace;
	}

    @Override
    public String getChannelId() {
        // Falls back to an empty string, so this is never null and can serve as a map key.
        String channelId = retrieveData("channel_id");
        return channelId == null ? "" : channelId;
    }

    @Override
    public String getProgramName() {
        return retrieveData("program_name");
    }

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

	/**
	 * Maps each radio type to a rounded background drawable. A null type, or any type without a
	 * case here such as DEFAULT, gives 0.
	 */
	@Override
	public int getCategoryBackground() {
		int drawableId = 0;
		if (mRadioType ==  null) {
			drawableId = 0;
		}
		else {
			switch (mRadioType) {
				case LIVING :
					drawableId = R.drawable.radius_2_units_red1; break;
				case MIXTURE :
					drawableId = R.drawable.radius_2_units_pink; break;
				case MULTI_CULTURE :
					drawableId = R.drawable.radius_2_units_yellow; break;
				case FOREIGN_LANGUAGE :
					drawableId = R.drawable.radius_2_units_red2; break;
				case NEWS :
					drawableId = R.drawable.radius_2_units_blue; break;
				case MUSIC :
					drawableId = R.drawable.radius_2_units_green1; break;
				case TRANSPORTATION :
					drawableId = R.drawable.radius_2_units_green2; break;
			}
		}
		return drawableId;
	}

	/**
	 * Inverse of Builder.setRadioType. Example: NEWS gives "3", and reading "3" back gives NEWS.
	 * Null or unlisted types give "0".
	 */
	private String getRadioTypeString(RadioType radioType) {
		if (radioType == null) {
			return "0";
		}
		String type;
		switch (radioType) {
			case TRANSPORTATION :
				type = "7"; break;
			case MULTI_CULTURE :
				type = "6"; break;
			case FOREIGN_LANGUAGE :
				type = "5"; break;
			case MIXTURE :
				type = "4"; break;
			case NEWS :
				type = "3"; break;
			case LIVING :
				type = "2"; break;
			case MUSIC :
				type = "1"; break;
			default :
				type = "0";
		}
		return type;
	}

    @SuppressWarnings("RedundantThrows")
    @Override
	public JSONObject toJSONObject() throws ApiCodeException {
    	JSONObject selfObject = new JSONObject();
    	String[] keys = new String[]{"channel_id", "channel_title",
				"channel_image", "program_name", "radio_type"};
    	for (String key : keys) {
    		try {
                String value;
    			if ("radio_type".equals(key)) {
    				value = getRadioTypeString(mRadioType);
    			}
    			else {
    				value = retrieveData(key);
    			}
    			// With org.json, putting a null value removes the key, so data that was never set
    			// is left out of the object.
    			selfObject.put(key, value);
    		}
    		catch (Exception e) {
    			throw new ApiCodeException("99992", e);
    		}
    	}
		return selfObject;
	}

	private ChannelSummaryImpl(Builder builder) {
		super(builder.getDataMap());
		mRadioType = builder.bRadioType;
		mPlace = builder.bPlace;
	}

	/**
	 * Reads each key as a string and skips the missing ones. radio_type becomes the enum field
	 * instead of a data entry. channel_image is stored with a fixed base URL in front.
	 */
	public static ChannelSummary convertJSonObject(JSONObject jsonObject, int place) throws ApiCodeException {
		String[] keys = new String[] { "channel_id", "channel_title",
				"channel_image", "program_name", "radio_type"};
		Builder builder = new Builder();
		builder.setPlace(place);
		for(String key : keys) {
			String data = JSONUtils.getStringFromJSON(jsonObject, key, getLogTag(), false);
			if(data != null) {
				if("radio_type".equals(key)) {
					builder.setRadioType(data);
				}
				else {
					if ("channel_image".equals(key)) {
                        data = "https://media.example/upload/radio/channel/" + data;
                    }
					builder.setData(key, data);
				}
			}
		}
		return builder.build();
	}

    public static class Builder extends ApiMapDataBuilder {
		private RadioType bRadioType;
		private int bPlace;

		private Builder() {
		}

		private String getChannelId(String channelId) {
			Map<String, String> dataMap = getDataMap();
			if (dataMap != null && channelId != null && ! channelId.isEmpty()) {
				return dataMap.get(channelId);
			}
			return null;
		}

		private void setPlace(int place) {
			bPlace = place;
		}

		/**
		 * Only the codes "1" to "7" set a type. Any other string leaves it null, so getChannelType
		 * returns null and getRadioTypeString writes "0".
		 */
		private void setRadioType(String radioType) {
			if("1".equals(radioType)) {
				bRadioType = RadioType.MUSIC;
			}
			else if("2".equals(radioType)) {
				bRadioType = RadioType.LIVING;
			}
			else if("3".equals(radioType)) {
				bRadioType = RadioType.NEWS;
			}
			else if("4".equals(radioType)) {
				bRadioType = RadioType.MIXTURE;
			}
			else if("5".equals(radioType)) {
				bRadioType = RadioType.FOREIGN_LANGUAGE;
			}
			else if("6".equals(radioType)) {
				bRadioType = RadioType.MULTI_CULTURE;
			}
			else if("7".equals(radioType)) {
				bRadioType = RadioType.TRANSPORTATION;
			}
		}

		public ChannelSummary build() {
			return new ChannelSummaryImpl(this);
		}

	} /* Builder - End */

    /**
     * Uses each element's array index as its place. Summaries that share a channel id overwrite
     * one another, and the last one wins.
     */
    public static class GetChannelSummaryFromJsonArray implements Function<JSONArray, Map<String, ChannelSummary>> {
        @SuppressWarnings("RedundantThrows")
        @Override
        public Map<String, ChannelSummary> apply(JSONArray jsonArray) throws Exception {
            Map<String, ChannelSummary> allChannelSummaryMap = new HashMap<>();
            for(int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = JSONUtils.getJSONObjectFromJSONArray(jsonArray, i, getLogTag());
                ChannelSummary summary = ChannelSummaryImpl.convertJSonObject(jsonObject, i);
                allChannelSummaryMap.put(summary.getChannelId(), summary);
            }
            return allChannelSummaryMap;
        }
    } /* GetChannelSummaryFromJsonArray - End */

    /* Content Values Usage - Start */
    public static class ChannelSummaryJSONStringToJSONObject implements Function<String, JSONObject> {
        private int mPlace;
        public ChannelSummaryJSONStringToJSONObject(int place) {
            mPlace = place;
        }
        @Override
        public JSONObject apply(String json) throws Exception {
            try {
                JSONObject jsonObject = new JSONObject(json);
                jsonObject.put("place", mPlace);
                return jsonObject;
            }
            catch (JSONException je) {
                throw new ApiCodeException("99992", je);
            }
        }
    } /* ChannelSummaryJSONStringToJSONObject - End */

    /**
     * Each row keeps the channel id, its place, the summary as JSON text and an update timestamp,
     * with an autoincrement _id.
     */
    public static String getTableCreationSQL() {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE ").append("Summary").append(" (");
        builder.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT").append(", ");
        builder.append("channelid").append(" VARCHAR NOT NULL").append(", ");
        builder.append("place").append(" INTEGER NOT NULL").append(", ");
        builder.append("json").append(" TEXT NOT NULL").append(", ");
        builder.append("updatedAt").append(" INTEGER NOT NULL");
        builder.append(");");
        return builder.toString();
    }

    public static String getDropTableSQL() {
        return "DROP TABLE IF EXISTS " + "Summary";
    }

    /**
     * Example: equalTo true, ascending true, limit 10 and offset 20 give "SELECT * FROM Summary
     * WHERE channelid=? ORDER BY place ASC LIMIT 10 OFFSET 20;". With equalTo set, the caller must
     * bind one argument. A limit of 0 with offset 5 gives "LIMIT -1 OFFSET 5".
     */
    public static String findChannelSummaryOrderByWithEqualTo(boolean equalTo, boolean ascending, int limit
            , int offset) {
        StringBuilder stringBuilder = new StringBuilder("SELECT * FROM ").append("Summary");
        if (equalTo) {
            stringBuilder.append(" WHERE ").append("channelid").append("=?");
        }
        if (ascending) {
            stringBuilder.append(" ORDER BY ").append("place").append(" ASC");
        }

        if (limit > 0) {
            stringBuilder.append(" LIMIT ").append(limit);
        } else if (offset > 0) {
            // SQLite takes OFFSET only after a LIMIT; -1 means no limit.
            stringBuilder.append(" LIMIT -1");
        }
        if (offset > 0) {
            stringBuilder.append(" OFFSET ").append(offset);
        }
        stringBuilder.append(";");
        return stringBuilder.toString();
    }


    /* Content Values Usage - End */

    private static String getLogTag() {
        return ChannelSummaryImpl.class.getSimpleName();
    }
}
