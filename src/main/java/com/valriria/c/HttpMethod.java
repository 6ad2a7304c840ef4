/*
 * HTTP verbs; toString defers to the enum default, giving the constant name.
 */
package com.valriria.c;

public enum HttpMethod {
    GET,
    HEAD,
    POST,
    PUT,
    PATCH,
    DELETE,
    OPTIONS,
    TRACE;

    @Override
    public String toString() {
        return super.toString();
    }
}
