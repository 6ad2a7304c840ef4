package tw.rallafen.project.rtbaseframework.reactives;

import android.util.Log;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.functions.Consumer;

import tw.rallafen.project.rtbaseframework.widgets.LogWrapper;

/**
 * The global sink for RxJava errors that have no subscriber left, such as a failed request that
 * was disposed; they are logged rather than crashing the app.
 */
public class AppRxJavaErrorHandler implements Consumer<Throwable> {

    private final String mLogTag;

    public AppRxJavaErrorHandler(String logTag) {
        mLogTag = logTag;
    }

    @Override
    public void accept(Throwable throwable) throws Exception {
        Throwable error = throwable instanceof UndeliverableException && throwable.getCause() != null
                ? throwable.getCause() : throwable;
        LogWrapper.showLog(Log.WARN, mLogTag, "Undeliverable RxJava error", error);
    }
}
