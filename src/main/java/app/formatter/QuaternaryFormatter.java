package app.formatter;

import java.util.Map;

import app.array.LogText;
import app.util2.ObjectFormatter;

/** Log text of a Map: each key with its value. */
public class QuaternaryFormatter implements ObjectFormatter<Map> {

    @Override
    public Class<Map> getType() {
        return Map.class;
    }

    @Override
    public String format(Map obj) {
        return LogText.toText(obj);
    }
}
