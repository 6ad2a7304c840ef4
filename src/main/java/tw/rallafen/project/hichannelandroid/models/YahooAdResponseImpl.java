package tw.rallafen.project.hichannelandroid.models;

import io.reactivex.functions.Function;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import tw.rallafen.project.hichannelandroid.YahooAdXmlParser;
import tw.rallafen.project.hichannelandroid.interfaces.YahooAdResponse;
import tw.rallafen.project.rtbaseframework.models.BaseApiData;
import tw.rallafen.project.rtbaseframework.reactives.ApiCodeException;
import tw.rallafen.project.rtbaseframework.reactives.ApiMapDataBuilder;

/**
 * An ad parsed from XML. Impression URLs are kept as a list, and the other URLs sit in the data
 * map under their element names.
 */
public class YahooAdResponseImpl extends BaseApiData implements YahooAdResponse
{
    private List<String> mImpressionList;

    @Override
    public List<String> getImpressionUrlList()
    {
        return mImpressionList;
    }

    @Override
    public String getTrackingEventUrl(boolean isComplete)
    {
        // true selects the "complete" tracking URL, and false selects "midpoint".
        return retrieveData(isComplete ? "complete" : "midpoint");
    }

    @Override
    public String getClickThroughUrl()
    {
        return retrieveData("ClickThrough");
    }

    @Override
    public String getAdMediaUrl()
    {
        return retrieveData("MediaFile");
    }

    private YahooAdResponseImpl(Builder builder)
    {
        super(builder.getDataMap());
        // The builder's list is shared, not copied. Adding impressions to the same builder
        // afterwards changes this object's list too.
        mImpressionList = builder.bImpressionList;
    }

    private static String getLogTag()
    {
        return YahooAdResponseImpl.class.getSimpleName();
    }

    public static class GetYahooAdResponseFromXmlString implements
            Function<String, YahooAdResponseImpl>
    {
        @Override
        public YahooAdResponseImpl apply(String rawXmlResponse) throws Exception
        {
            return parsingXmlResponse(rawXmlResponse);
        }

        private YahooAdResponseImpl parsingXmlResponse(String rawXmlResponse) throws
                ApiCodeException
        {
            InputStream inputStream = null;
            try
            {
                // The string is encoded as UTF-8 because the parser reads bytes. A null string
                // fails here and is reported as 99974.
                inputStream =
                        new ByteArrayInputStream(rawXmlResponse.getBytes("UTF-8"));
                YahooAdXmlParser parser = new YahooAdXmlParser();
                return parser.parseAdResponse(inputStream);
            }
            catch (Exception exception)
            {
                // Any encoding or parsing failure becomes code 99974.
                throw new ApiCodeException("99974", exception);
            }
            finally
            {
                // Close errors are ignored, so they cannot replace the parsed result or the 99974
                // exception.
                try
                {
                    if(inputStream != null)
                    {
                        inputStream.close();
                    }
                }
                catch (Exception ignore) {}
            }
        }
    }

    public static class Builder extends ApiMapDataBuilder
    {
        private List<String> bImpressionList;

        public Builder()
        {
            bImpressionList = new ArrayList<>();
        }

        public void addImpressionUrl(String impressionUrl)
        {
            // Null and empty URLs are dropped. The list may be empty but never holds them.
            if(impressionUrl != null && !impressionUrl.isEmpty())
            {
                bImpressionList.add(impressionUrl);
            }
        }

        public YahooAdResponseImpl build()
        {
            return new YahooAdResponseImpl(this);
        }
    }
}
