/*
 * Kinds of API request failure, plus a DEFAULT constant.
 */
package tw.rallafen.project.hichannelandroid.enumerations;

public enum ApiErrorCode {
    SERVER_OPERATION_FAILURE,
    ACCESS_TOKEN_EXPIRED,
    HTTP_RESPONSE_ERROR,
    FAIL_TO_EXECUTE_API_REQUEST,
    DEFAULT
}
