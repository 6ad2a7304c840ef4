package tw.rallafen.project.hichannelandroid.reactives;

import java.io.IOException;
import java.util.Calendar;

import okhttp3.Request;
import okhttp3.Response;

import tw.rallafen.project.rtbaseframework.reactives.ApiCodeException;
import tw.rallafen.project.rtbaseframework.reactives.ApiParameterSetDelegate;
import tw.rallafen.project.rtbaseframework.reactives.ApiRequestBuilder;
import tw.rallafen.project.rtbaseframework.reactives.BaseApiRequestCallable;
import tw.rallafen.project.rtbaseframework.restapi.OkHttpUtils;
import tw.rallafen.project.rtbaseframework.utils.CryptUtils;

/**
 * Sends a request to getApiUrl with caching off and zero time gap. It can add Referer and
 * XuiteAuth headers.
 */
public class HiChannelApiRequestCallable extends BaseApiRequestCallable
{
    private static final String HEADER_KEY_REFERER = "Referer";
    private static final String HEADER_VALUE_REFERER = "https://radio-service.example/radio/index.do";

    private static final String HEADER_KEY_XUITE_AUTH = "XuiteAuth";

    private String mChannelId;
    private boolean mHasHeader;

    public HiChannelApiRequestCallable(ApiParameterSetDelegate apiParameterSetDelegate)
    {
        super(apiParameterSetDelegate);

        // Only this class's Builder carries the channel id and header flag. With any other
        // delegate, mHasHeader stays false and no auth headers are sent.
        if(apiParameterSetDelegate != null && apiParameterSetDelegate instanceof Builder)
        {
            Builder builder = (Builder) apiParameterSetDelegate;
            mChannelId = builder.bChannelId;
            mHasHeader = builder.bHasHeader;
        }
    }

    private static String getLogTag()
    {
        return HiChannelApiRequestCallable.class.getSimpleName();
    }

    public Response call() throws Exception
    {
        try
        {
            return issueApiRequest();
        }
        catch (Throwable throwable)
        {
            // IOException becomes 99997 and anything else 99998, so callers can tell network
            // failures apart.
            if(throwable instanceof IOException)
            {
                throw new ApiCodeException("99997", throwable);
            }
            throw new ApiCodeException("99998", throwable);
        }
    }

    @Override
    public boolean doesEnableCache()
    {
        return false;
    }

    @Override
    public long getTimeGap()
    {
        return 0;
    }

    private Response issueApiRequest() throws Exception
    {
        Request.Builder requestBuilder = new Request.Builder().url(getApiUrl());
        if(mHasHeader)
        {
            Calendar now = Calendar.getInstance();
            // Auth token: (9999 - channel id) + marker + current time, encrypted
            StringBuilder xuiteToBeEnc = new StringBuilder();
            // The plain token is (9999 - channel id), then the marker, then the current millis.
            // Channel 232 gives 9767, then the marker, then the time. The channel id must parse as
            // an int: null or non-numeric throws, and that becomes 99998.
            xuiteToBeEnc.append(9999-Integer.parseInt(mChannelId)).append("_suck@raDio_").
                    append(now.getTimeInMillis());

            CryptUtils cryptUtils = new CryptUtils();
            String xuiteAuth = cryptUtils.encrypt(xuiteToBeEnc.toString(),
                    "YOUR_CRYPT_KEY", "YOUR_CRYPT_IV");
            requestBuilder.addHeader(HEADER_KEY_REFERER, HEADER_VALUE_REFERER);
            // Surrounding whitespace from the encrypted output, such as a trailing line break, is
            // removed before it becomes a header value.
            requestBuilder.addHeader(HEADER_KEY_XUITE_AUTH, xuiteAuth.trim());
        }
        // The Response comes back open, so the caller owns its body and must close it.
        return OkHttpUtils.getInstance(false).newCall(requestBuilder.build()).execute();
    }

    public static class Builder extends ApiRequestBuilder
    {
        private String bChannelId;
        /**
         * Headers are off by default. Turning them on requires setChannelId, or the call fails.
         */
        private boolean bHasHeader = false;

        public Builder setChannelId(String channelId)
        {
            bChannelId = channelId;
            return this;
        }

        public Builder setHeaderFlag(boolean toSet)
        {
            bHasHeader = toSet;
            return this;
        }

        public ApiParameterSetDelegate toApiParameterSetDelegate()
        {
            return this;
        }
    }
}
