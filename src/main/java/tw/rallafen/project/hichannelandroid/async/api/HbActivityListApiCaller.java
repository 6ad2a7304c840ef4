/*
 * Fetches the activity list from the events API and turns it into HbActivity objects.
 * postToEventsApi holds the shared request path: it builds an AES-configured request, decodes and
 * parses the reply, and passes it through ApiUtils.DoesJsonObjectHasValidCode.
 * HbActivityCheckInApiCaller reuses it with its own URL and data. The list caller then takes the
 * array under Constants.UsageKey.DATA and maps it.
 */
package tw.rallafen.project.hichannelandroid.async.api;

import org.json.JSONObject;

import java.util.List;

import io.reactivex.Single;
import tw.rallafen.project.hichannelandroid.Constants;
import tw.rallafen.project.hichannelandroid.async.BaseAsyncCaller;
import tw.rallafen.project.hichannelandroid.interfaces.HbActivity;
import tw.rallafen.project.hichannelandroid.models.HbActivityImpl;
import tw.rallafen.project.hichannelandroid.reactives.RTApiRequestCallable;
import tw.rallafen.project.hichannelandroid.utils.ApiUtils;
import tw.rallafen.project.rtbaseframework.interfaces.AsyncApiCallback;
import tw.rallafen.project.rtbaseframework.reactives.ApiDataDelegate;
import tw.rallafen.project.rtbaseframework.reactives.ApiRequestBuilder;
import tw.rallafen.project.rtbaseframework.reactives.RxHttpFunctions;

/**
 * The activities that can be checked in now, from the events API.
 */
public class HbActivityListApiCaller extends BaseAsyncCaller<List<HbActivity>> {

    public HbActivityListApiCaller(AsyncApiCallback<List<HbActivity>> callback) {
        super(callback);
    }

    @Override
    protected Single<List<HbActivity>> buildSingle() {
        // The list request sends no data delegate, so apiData is null here, and the array is read
        // from the object only after its code has been checked.
        return postToEventsApi(Constants.Url.ACTIVITY_LIST, null)
                .map(new RxHttpFunctions.GetDataArrayFromJsonObject(Constants.UsageKey.DATA))
                .map(new HbActivityImpl.GetHbActivitiesFromJsonArray());
    }

    /**
     * Posts the request envelope (AES-encrypted as Constants.ParameterValue says) and gives the
     * decrypted answer once its code is "200".
     */
    static Single<JSONObject> postToEventsApi(String apiUrl, ApiDataDelegate apiData) {
        // The request builder and the response reader both get the same AES flag, key and IV from
        // Constants.ParameterValue. It is package-private and static, so the check-in caller uses
        // this path without an instance of this class.
        return Single.fromCallable(new RTApiRequestCallable(new ApiRequestBuilder()
                        .setApiUrl(apiUrl)
                        .setApiDataDelegate(apiData)
                        .setAesEncodingEnableFlag(Constants.ParameterValue.AES_ENABLE)
                        .setAesKey(Constants.ParameterValue.AES_128_KEY)
                        .setAesIv(Constants.ParameterValue.AES_128_IV)))
                .map(new RxHttpFunctions.OkHttpResponseToJsonString()
                        .setAesEncodingEnableFlag(Constants.ParameterValue.AES_ENABLE)
                        .setAesKey(Constants.ParameterValue.AES_128_KEY)
                        .setAesIv(Constants.ParameterValue.AES_128_IV))
                .map(new RxHttpFunctions.JsonStringToJsonObject())
                .map(new ApiUtils.DoesJsonObjectHasValidCode());
    }
}
