package com.valriria.c;

/**
 * Why an ad did not load; getMessage is the text handed to onAdFailLoaded.
 */
public enum ErrorCode {
    ERROR_ID_NULL("AppId and AppKey is required."),
    ERROR_CONNECTION("Connection error."),
    ERROR_SERVICE("Service error."),
    ERROR_JSON_EMPTY("No ad."),
    ERROR_DATA("Data error."),
    ERROR_UUID_EMPTY("Can't get Advertising Id.");

    private String message;

    ErrorCode(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
