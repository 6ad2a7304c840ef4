package com.valriria.coverad.utils;

/**
 * One finished request: a() its request type, d() the response body ("" when there was none).
 */
public class CustomConnection {
    private int requestType;
    private String body;

    CustomConnection(int requestType, String body) {
        this.requestType = requestType;
        this.body = body == null ? "" : body;
    }

    public int a() {
        return requestType;
    }

    public String d() {
        return body;
    }
}
