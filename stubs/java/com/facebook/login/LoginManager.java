// Stand-in for the Facebook SDK's LoginManager (com.facebook.android:facebook-login). A sign-in
// starts FacebookActivity for result; when the host passes that result to the CallbackManager,
// the new token becomes the current one and the registered callback gets a LoginResult.

package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.Profile;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {

    private static LoginManager sInstance;

    private Set<String> mRequestedPermissions = Collections.emptySet();

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerHandler(FacebookSdk.LOGIN_REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                // Any result but RESULT_OK, or no data, goes to onCancel in this stub; the real
                // SDK reports failures through onError.
                if (resultCode != Activity.RESULT_OK || data == null) {
                    callback.onCancel();
                    return;
                }
                final AccessToken accessToken = new AccessToken(data.getStringExtra(FacebookActivity.EXTRA_TOKEN));
                AccessToken.setCurrentAccessToken(accessToken);
                // Every requested permission is passed on as granted, whatever the answer.
                callback.onSuccess(new LoginResult(accessToken, mRequestedPermissions));
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        mRequestedPermissions = new HashSet<>(permissions);
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class), FacebookSdk.LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
