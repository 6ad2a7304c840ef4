/*
 * Fetches the app-version JSON from Constants.Url.CHECK_APP_VERSION on an io thread and hands the
 * callback the string stored under its "android" key.
 */
package tw.rallafen.project.hichannelandroid.async.api;

import io.reactivex.Single;
import tw.rallafen.project.hichannelandroid.Constants;
import tw.rallafen.project.hichannelandroid.async.BaseAsyncCaller;
import tw.rallafen.project.hichannelandroid.reactives.HiChannelApiRequestCallable;
import tw.rallafen.project.rtbaseframework.interfaces.AsyncApiCallback;
import tw.rallafen.project.rtbaseframework.reactives.RxHttpFunctions;
import tw.rallafen.project.rtbaseframework.utils.JSONUtils;

/**
 * The latest app version for Android, read from the "android" key of appVersion.json.
 */
public class CheckAppVersionApiCaller extends BaseAsyncCaller<String> {

    public CheckAppVersionApiCaller(AsyncApiCallback<String> callback) {
        super(callback);
    }

    @Override
    protected Single<String> buildSingle() {
        // Each step is its own map, so an exception at any of them, such as a body that is not a
        // JSON object, ends the chain and reaches the callback as (null, error).
        return Single.fromCallable(new HiChannelApiRequestCallable(
                        new HiChannelApiRequestCallable.Builder().setApiUrl(Constants.Url.CHECK_APP_VERSION)))
                .map(new RxHttpFunctions.OkHttpResponseToJsonString())
                .map(new RxHttpFunctions.JsonStringToJsonObject())
                .map(json -> JSONUtils.getStringFromJSON(json, "android",
                        CheckAppVersionApiCaller.class.getSimpleName(), true));
    }
}
