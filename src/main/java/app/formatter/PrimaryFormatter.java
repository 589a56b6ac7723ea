package app.formatter;

import android.os.Bundle;

import app.array.LogText;
import app.util2.ObjectFormatter;

/** Log text of a Bundle: its class and each key with its value. */
public class PrimaryFormatter implements ObjectFormatter<Bundle> {

    @Override
    public Class<Bundle> getType() {
        return Bundle.class;
    }

    @Override
    public String format(Bundle obj) {
        StringBuilder sb = new StringBuilder(obj.getClass().getName()).append(" [").append(lineSeparator);
        for (String key : obj.keySet()) {
            sb.append(String.format("'%s' => %s", key, LogText.toText(obj.get(key)))).append(lineSeparator);
        }
        return sb.append("]").toString();
    }
}
