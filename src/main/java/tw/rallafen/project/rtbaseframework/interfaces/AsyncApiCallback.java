/*
 * Callback for an asynchronous call that delivers the response and an error together in one
 * method.
 */
package tw.rallafen.project.rtbaseframework.interfaces;

public interface AsyncApiCallback<T> {
    void onApiHasResponse(T response, Throwable error);
}
