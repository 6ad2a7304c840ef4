/*
 * Reads a whole InputStream as UTF-8 text into one String, but only when call() runs, so the read
 * can be deferred and run as a Callable. Any read failure is logged and rethrown as
 * ApiCodeException with code "99999".
 */
package tw.rallafen.project.rtbaseframework.reactives;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;

import tw.rallafen.project.rtbaseframework.widgets.LogWrapper;

public class RawJSONStringCallable implements Callable<String> {

    private final InputStream mInputStream;

    public RawJSONStringCallable(InputStream inputStream) {
        mInputStream = inputStream;
    }

    @Override
    public String call() throws Exception {
        return getStringFromInputStream(mInputStream);
    }

    private String getLogTag() {
        return this.getClass().getSimpleName();
    }

    private String getStringFromInputStream(InputStream in) throws ApiCodeException {
        StringBuilder sb = new StringBuilder();
        String line;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            // readLine strips each line terminator and lines are appended with no separator, so
            // input "a\nb" yields "ab".
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e) {
            LogWrapper.showLog(Log.ERROR, getLogTag(), "Exception on getStringFromInputStream");
            throw new ApiCodeException("99999", e);
        } finally {
            // br is still null only if building the reader threw. Closing the BufferedReader also
            // closes the wrapped stream. A close failure is only logged, so the text already read
            // is still returned.
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    LogWrapper.showLog(Log.ERROR, getLogTag(), "Exception on BufferedReader.close()", e);
                }
            }
        }
        return sb.toString();
    }
}
