// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.base.http;

/** A request parameter or header. */
public class NameValuePair {
    private final String name;
    private final String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() { return name; }
    public String getValue() { return value; }
}
