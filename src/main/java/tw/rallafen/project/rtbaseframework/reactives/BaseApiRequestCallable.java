/*
 * Base for request callables. It keeps the settings delegate and answers every
 * ApiParameterDelegate getter by forwarding to it, while subclasses make the request itself in
 * call().
 */
package tw.rallafen.project.rtbaseframework.reactives;

import java.util.concurrent.Callable;

import okhttp3.Response;

/**
 * An API call whose settings come from the given delegate; with no delegate they read as null,
 * false and 0. Subclasses make the request in call().
 */
public abstract class BaseApiRequestCallable implements Callable<Response>, ApiParameterDelegate {

    /**
     * Stored by reference, not copied, so values changed on the builder after construction show up
     * in later getter calls. The constructor takes an ApiParameterSetDelegate but keeps it as the
     * narrower ApiParameterDelegate type.
     */
    private final ApiParameterDelegate mDelegate;

    public BaseApiRequestCallable(ApiParameterSetDelegate delegate) {
        mDelegate = delegate;
    }

    @Override
    public String getApiUrl() {
        return mDelegate == null ? null : mDelegate.getApiUrl();
    }

    @Override
    public String getDeviceToken() {
        return mDelegate == null ? null : mDelegate.getDeviceToken();
    }

    @Override
    public String getAccessToken() {
        return mDelegate == null ? null : mDelegate.getAccessToken();
    }

    @Override
    public String getAesKey() {
        return mDelegate == null ? null : mDelegate.getAesKey();
    }

    @Override
    public String getAesIv() {
        return mDelegate == null ? null : mDelegate.getAesIv();
    }

    /**
     * The boolean getters use &&, so a null delegate gives false without calling anything.
     */
    @Override
    public boolean doesEnableAesEncoding() {
        return mDelegate != null && mDelegate.doesEnableAesEncoding();
    }

    @Override
    public boolean doesEnableHttpLog() {
        return mDelegate != null && mDelegate.doesEnableHttpLog();
    }

    @Override
    public boolean doesEnableCache() {
        return mDelegate != null && mDelegate.doesEnableCache();
    }

    @Override
    public ApiDataDelegate getApiDataDelegate() {
        return mDelegate == null ? null : mDelegate.getApiDataDelegate();
    }

    @Override
    public long getTimeGap() {
        return mDelegate == null ? 0 : mDelegate.getTimeGap();
    }
}
