package tw.rallafen.project.hichannelandroid.async;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import tw.rallafen.project.rtbaseframework.interfaces.AsyncApiCallback;

/**
 * Runs the Single that a subclass builds on an io thread and answers the callback once on the main
 * thread: (value, null) on success, (null, error) on failure. executeApiCall can be called again on
 * the same instance; it drops the previous run first. After rxDisposableIfNeeded nothing is
 * delivered.
 */
public abstract class BaseAsyncCaller<T> {
    private final AsyncApiCallback<T> mCallback;
    private Disposable mDisposable;

    protected BaseAsyncCaller(AsyncApiCallback<T> callback) {
        mCallback = callback;
    }

    protected abstract Single<T> buildSingle() throws Exception;

    public void executeApiCall() {
        rxDisposableIfNeeded();
        mDisposable = Single.defer(this::buildSingle)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(value -> mCallback.onApiHasResponse(value, null),
                        error -> mCallback.onApiHasResponse(null, error));
    }

    public void rxDisposableIfNeeded() {
        if (mDisposable != null) {
            mDisposable.dispose();
            mDisposable = null;
        }
    }
}
