// Stand-in for the Facebook SDK's GraphRequest (com.facebook.android:facebook-core). Only the
// "/me" request exists; the stand-in answers it itself, with no network: an error unless the
// token is the current one, else the user's id, made from the token (it knows no other field).

package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

import org.json.JSONObject;

public class GraphRequest {

    private final AccessToken mAccessToken;
    private final GraphJSONObjectCallback mCallback;
    private Bundle mParameters = new Bundle();

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        mAccessToken = accessToken;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    public GraphResponse executeAndWait() {
        if (mAccessToken == null || mAccessToken != AccessToken.getCurrentAccessToken()) {
            return new GraphResponse(null, new FacebookRequestError(new FacebookException("No valid access token.")));
        }
        final String id = Integer.toHexString(mAccessToken.getToken().hashCode());
        return new GraphResponse(new JSONObject(Collections.singletonMap("id", id)), null);
    }

    /**
     * The callback gets the response on the main looper.
     */
    public void executeAsync() {
        final GraphResponse response = executeAndWait();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }
}
