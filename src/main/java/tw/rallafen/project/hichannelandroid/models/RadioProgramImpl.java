package tw.rallafen.project.hichannelandroid.models;

import java.util.UUID;

import org.json.JSONObject;

import tw.rallafen.project.hichannelandroid.interfaces.RadioProgram;
import tw.rallafen.project.rtbaseframework.models.BaseApiData;
import tw.rallafen.project.rtbaseframework.reactives.ApiCodeException;
import tw.rallafen.project.rtbaseframework.reactives.ApiMapDataBuilder;
import tw.rallafen.project.rtbaseframework.utils.JSONUtils;

/**
 * One program slot, read from the JSON keys name, start_time, end_time and on.
 */
public class RadioProgramImpl extends BaseApiData implements RadioProgram
{
    private final String identifier;
    private final boolean mHasBegun;

    @Override
    public String getIdentifier()
    {
        return identifier;
    }

    @Override
    public String getProgramName()
    {
        return retrieveData("name");
    }

    @Override
    public String getDurationStart()
    {
        return retrieveData("start_time");
    }

    @Override
    public String getDurationEnd()
    {
        return retrieveData("end_time");
    }

    @Override
    public boolean hasBegun()
    {
        return mHasBegun;
    }

    private RadioProgramImpl(Builder builder)
    {
        super(builder.getDataMap());
        mHasBegun = builder.bHasBegun;

        long timeNow = System.currentTimeMillis();
        // The identifier is random for each instance and does not come from the JSON. Parsing the
        // same program twice gives two different ids, shaped like "<uuid>_1500000000000".
        identifier = UUID.randomUUID().toString() + "_" + timeNow;
    }

    private static String getLogTag()
    {
        return RadioProgramImpl.class.getSimpleName();
    }

    protected static RadioProgram convertJSonObject(JSONObject jsonObject) throws ApiCodeException
    {
        String[] toTeaseOutKeys = {"name", "start_time", "end_time", "on"};
        Builder builder = new Builder();

        for(String everyKey : toTeaseOutKeys)
        {
            // "on" goes into the builder's flag, not the data map. It is read only through
            // hasBegun().
            if("on".equals(everyKey))
            {
                builder.setHasBegun(
                        JSONUtils.getBooleanFromJSON(jsonObject, everyKey, getLogTag(), true));
            }
            else
            {
                builder.setData(
                        everyKey, JSONUtils.getStringFromJSON(jsonObject, everyKey, getLogTag(), true));
            }
        }
        return builder.build();
    }

    public static class Builder extends ApiMapDataBuilder
    {
        private boolean bHasBegun;

        private void setHasBegun(boolean hasBegun)
        {
            bHasBegun = hasBegun;
        }

        public RadioProgram build()
        {
            return new RadioProgramImpl(this);
        }
    }
}
