package tw.rallafen.project.hichannelandroid.reactives;

import java.io.IOException;

import okhttp3.Response;

import tw.rallafen.project.hichannelandroid.utils.ApiUtils;
import tw.rallafen.project.rtbaseframework.reactives.ApiCodeException;
import tw.rallafen.project.rtbaseframework.reactives.ApiParameterSetDelegate;
import tw.rallafen.project.rtbaseframework.reactives.BaseApiRequestCallable;
import tw.rallafen.project.rtbaseframework.restapi.OkHttpUtils;

/**
 * Sends a form body with a single "data" field. It holds the JSON from ApiUtils, which may be
 * AES-encoded depending on doesEnableAesEncoding.
 */
public class RTApiRequestCallable extends BaseApiRequestCallable
{
    public RTApiRequestCallable(ApiParameterSetDelegate apiParameterSetDelegate)
    {
        super(apiParameterSetDelegate);
    }

    private String getLogTag()
    {
        return this.getClass().getSimpleName();
    }

    @Override
    public Response call() throws Exception
    {
        try
        {
            return OkHttpUtils.generateRequestCall(
                                    OkHttpUtils.getFormBodyBuilder("data",
                                    ApiUtils.getMainJsonString(doesEnableAesEncoding(), getAccessToken(),
                                            getDeviceToken(),
                                            getApiDataDelegate() != null
                                                    ? getApiDataDelegate().convertIntoJSON() : null,
                                    getAesKey(), getAesIv())).build(),
                                    getApiUrl(), doesEnableHttpLog()).execute();
        }
        catch (Exception exception)
        {
            // Uses the same codes as HiChannelApiRequestCallable: 99997 for IOException and 99998
            // otherwise.
            if(exception instanceof IOException)
            {
                throw new ApiCodeException("99997", exception);
            }
            throw new ApiCodeException("99998", exception);
        }
    }

    @Override
    public long getTimeGap()
    {
        return 0;
    }

    @Override
    public boolean doesEnableCache()
    {
        return false;
    }

    /**
     * HTTP logging is always off for this request type, whatever the base class defaults to.
     */
    @Override
    public boolean doesEnableHttpLog()
    {
        return false;
    }
}
