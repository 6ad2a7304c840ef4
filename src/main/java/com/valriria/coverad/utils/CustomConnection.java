package com.valriria.coverad.utils;

/**
 * One finished request: its request type, and the response body ("" when there was none).
 */
public class CustomConnection {
    private int requestType;
    private String body;

    CustomConnection(int requestType, String body) {
        this.requestType = requestType;
        this.body = body == null ? "" : body;
    }

    public int getRequestType() {
        return requestType;
    }

    public String getBody() {
        return body;
    }
}
