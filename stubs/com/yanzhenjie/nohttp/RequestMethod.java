// Stand-in for com.yanzhenjie.nohttp.RequestMethod (NoHttp 1.x, not served by a registry): the HTTP method
// of a request.
package com.yanzhenjie.nohttp;

public enum RequestMethod {
    GET("GET"), POST("POST"), PUT("PUT"), MOVE("MOVE"), COPY("COPY"), DELETE("DELETE"), HEAD("HEAD"),
    PATCH("PATCH"), OPTIONS("OPTIONS"), TRACE("TRACE"), CONNECT("CONNECT");

    private final String value;

    RequestMethod(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
