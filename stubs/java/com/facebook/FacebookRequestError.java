// Stand-in for the Facebook SDK's FacebookRequestError (com.facebook.android:facebook-core): the
// error part of a GraphResponse.

package com.facebook;

public final class FacebookRequestError {

    private final FacebookException mException;

    FacebookRequestError(FacebookException exception) {
        mException = exception;
    }

    public FacebookException getException() {
        return mException;
    }
}
