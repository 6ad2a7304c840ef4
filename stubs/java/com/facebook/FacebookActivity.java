// Stand-in for the Facebook SDK's FacebookActivity (com.facebook.android:facebook-core), the
// screen a share or a sign-in goes through. It finishes at once with RESULT_OK: a share gets a
// post id made from the shared link, a sign-in gets a new token. No network.

package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class FacebookActivity extends Activity {

    public static final String EXTRA_LINK = "com.facebook.LINK";
    public static final String EXTRA_POST_ID = "com.facebook.POST_ID";
    public static final String EXTRA_TOKEN = "com.facebook.TOKEN";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String link = getIntent().getStringExtra(EXTRA_LINK);
        final Intent answer = new Intent();
        if (link != null) {
            answer.putExtra(EXTRA_POST_ID, "post_" + Integer.toHexString(link.hashCode()));
        } else {
            answer.putExtra(EXTRA_TOKEN, UUID.randomUUID().toString());
        }
        setResult(RESULT_OK, answer);
        finish();
    }
}
