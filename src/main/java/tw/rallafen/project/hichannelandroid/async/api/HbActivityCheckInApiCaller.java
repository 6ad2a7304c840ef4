package tw.rallafen.project.hichannelandroid.async.api;

import org.json.JSONObject;

import io.reactivex.Single;
import tw.rallafen.project.hichannelandroid.Constants;
import tw.rallafen.project.hichannelandroid.async.BaseAsyncCaller;
import tw.rallafen.project.rtbaseframework.interfaces.AsyncApiCallback;
import tw.rallafen.project.rtbaseframework.reactives.ApiDataDelegate;

/**
 * Checks in to an activity with the data set last (email, channel, aid, facebookToken); the caller
 * gets the whole answer.
 */
public class HbActivityCheckInApiCaller extends BaseAsyncCaller<JSONObject> {
    private ApiDataDelegate mApiData;

    public HbActivityCheckInApiCaller(AsyncApiCallback<JSONObject> callback) {
        super(callback);
    }

    public HbActivityCheckInApiCaller setApiData(ApiDataDelegate apiData) {
        mApiData = apiData;
        return this;
    }

    @Override
    protected Single<JSONObject> buildSingle() {
        return HbActivityListApiCaller.postToEventsApi(Constants.Url.ACTIVITY_CHECK_IN, mApiData);
    }
}
