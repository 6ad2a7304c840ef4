// Stand-in for the Facebook SDK's ShareDialog (com.facebook.android:facebook-share). show() starts
// FacebookActivity for result with the link; when the host passes that result to the
// CallbackManager, the registered callback gets a Sharer.Result with the post's id.

package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    public enum Mode {
        AUTOMATIC
    }

    private final Activity mActivity;

    public ShareDialog(Activity activity) {
        mActivity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerHandler(FacebookSdk.SHARE_REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK || data == null) {
                    callback.onCancel();
                    return;
                }
                callback.onSuccess(new Sharer.Result(data.getStringExtra(FacebookActivity.EXTRA_POST_ID)));
            }
        });
    }

    public void show(ShareLinkContent content, Mode mode) {
        final Intent intent = new Intent(mActivity, FacebookActivity.class)
                .putExtra(FacebookActivity.EXTRA_LINK, String.valueOf(content.getContentUrl()));
        mActivity.startActivityForResult(intent, FacebookSdk.SHARE_REQUEST_CODE);
    }
}
