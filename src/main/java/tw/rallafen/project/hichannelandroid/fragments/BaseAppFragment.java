/*
 * Base for app fragments that turns API failures into ApiErrorCode values. handleApiCodeException
 * takes any Throwable, keeps only an ApiCodeException, maps its status code to an ApiErrorCode and
 * passes that with the option code to handleApiErrorCode, a no-op hook for subclasses.
 */
package tw.rallafen.project.hichannelandroid.fragments;

import androidx.annotation.NonNull;

import tw.rallafen.project.hichannelandroid.enumerations.ApiErrorCode;
import tw.rallafen.project.rtbaseframework.app.fragments.BaseFragment;
import tw.rallafen.project.rtbaseframework.reactives.ApiCodeException;

public abstract class BaseAppFragment extends BaseFragment {

    public BaseAppFragment() {  }

    protected void setupActionBarX() {}

    protected void handleApiErrorCode(@NonNull ApiErrorCode aErrorCode, String aOptionCode) {}

    /**
     * Null input, and any exception that is not an ApiCodeException, returns without calling
     * handleApiErrorCode.
     */
    protected void handleApiCodeException(Throwable aException) {

        if (null == aException) {
            return;
        }

        if (false == (aException instanceof ApiCodeException)) {
            return;
        }

        ApiCodeException apiException = (ApiCodeException) aException;
        String statusCode = apiException.getStatusCode();
        String optionCode = apiException.getOptionCode();
        String description = "Error code: " + statusCode + ", message: " + aException.getLocalizedMessage();
        ApiErrorCode errorCode = handleApiCodeExceptionWithErrorCode(statusCode, description);
        handleApiErrorCode(errorCode, optionCode);
    }

    /**
     * Only "99998" and "99996" get their own values; any other status, including null, yields
     * DEFAULT, so handleApiErrorCode always receives a non-null code.
     */
    private ApiErrorCode handleApiCodeExceptionWithErrorCode(String aCode, String aDescription) {

        ApiErrorCode errorCode = ApiErrorCode.DEFAULT;
        if ("99998".equals(aCode)) {
            errorCode = ApiErrorCode.FAIL_TO_EXECUTE_API_REQUEST;
        } else if ("99996".equals(aCode)) {
            errorCode = ApiErrorCode.HTTP_RESPONSE_ERROR;
        }

        return errorCode;
    }
}
