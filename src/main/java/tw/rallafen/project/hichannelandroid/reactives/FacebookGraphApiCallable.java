package tw.rallafen.project.hichannelandroid.reactives;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.util.concurrent.Callable;

import tw.rallafen.project.rtbaseframework.reactives.ApiCodeException;

public class FacebookGraphApiCallable implements Callable<GraphResponse>
{
    private final Bundle mParameters;

    private String getLogTag()
    {
        return getClass().getSimpleName();
    }

    public FacebookGraphApiCallable(Bundle parameters)
    {
        mParameters = parameters;
    }

    /**
     * Sends a blocking /me Graph request with the current access token. Only thrown exceptions
     * become 99998; errors reported inside the GraphResponse are returned as is.
     */
    public GraphResponse call() throws Exception
    {
        try
        {
            GraphRequest mGraphRequest =
                    GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), null);
            mGraphRequest.setParameters(mParameters);
            return mGraphRequest.executeAndWait();
        }
        catch (Exception exception)
        {
            throw new ApiCodeException("99998", exception);
        }
    }
}
