package tw.rallafen.project.hichannelandroid.models;

import io.reactivex.functions.Function;

import org.json.JSONObject;

import tw.rallafen.project.rtbaseframework.models.BaseApiData;
import tw.rallafen.project.rtbaseframework.reactives.ApiCodeException;
import tw.rallafen.project.rtbaseframework.reactives.ApiMapDataBuilder;
import tw.rallafen.project.rtbaseframework.utils.CryptUtils;
import tw.rallafen.project.rtbaseframework.utils.JSONUtils;

/**
 * Holds playback details: the program name under "_c2" and the stream URL under "_c3". Both values
 * arrive encrypted and are stored already decrypted.
 */
public class PlaybackResponse extends BaseApiData
{
    public String getUrl()
    {
        return retrieveData("_c3");
    }

    public String getProgramName()
    {
        return retrieveData("_c2");
    }

    private PlaybackResponse(Builder builder)
    {
        super(builder.getDataMap());
    }

    private static String getLogTag()
    {
        return PlaybackResponse.class.getSimpleName();
    }

    private static PlaybackResponse convertJSonObject(JSONObject jsonObject) throws ApiCodeException
    {
        // Only these two keys are read. A key missing from the JSON is left unset, not stored as
        // an empty value.
        String[] toTeaseOutKeys = {"_c2", "_c3"};
        Builder builder = new Builder();

        for(String everyKey : toTeaseOutKeys)
        {
            final String jsonValue = JSONUtils.getStringFromJSON(jsonObject, everyKey, getLogTag(), false);
            if(jsonValue != null)
            {
                String decryptedData = decrypt(jsonValue);
                if("_c3".equals(everyKey))
                {
                    builder.setData(everyKey, decryptedData.replace("http://", "https://"));
                }
                else
                {
                    builder.setData(everyKey, decryptedData);
                }
            }
        }

        return builder.build();
    }

    private static String decrypt(String rawData) throws ApiCodeException
    {
        try
        {
            CryptUtils cryptUtils = new CryptUtils();
            return  cryptUtils.decrypt(rawData,
                    "YOUR_CRYPT_KEY", "YOUR_CRYPT_IV");
        }
        catch (Exception exception)
        {
            // Any decryption failure surfaces as code 99987, so the Rx chain reports it like any
            // other API error.
            throw new ApiCodeException("99987", exception);
        }
    }

    public static class GetPlaybackResponseFromJSONObject implements
            Function<JSONObject, PlaybackResponse>
    {
        @Override
        public PlaybackResponse apply(JSONObject jsonObject) throws Exception
        {
            return convertJSonObject(jsonObject);
        }
    }

    private static class Builder extends ApiMapDataBuilder
    {
        private PlaybackResponse build()
        {
            return new PlaybackResponse(this);
        }
    }
}
