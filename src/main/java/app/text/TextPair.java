/*
 * Key/value pair plus an extra string taken from the constructor's type argument. It has no
 * setters, and only the key and value can be read.
 */
package app.text;

public class TextPair {
    private String key;
    private String value;
    private String extra;

    public TextPair(String key, String value, String type) {
        this.key = key;
        this.value = value;
        this.extra = type;
    }

    public String getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }
}
