/*
 * Writes an Intent's fields one per line between brackets, with its extras nested through the
 * Bundle formatter.
 */
package app.formatter;

import android.content.Intent;

import app.array.LogText;
import app.util2.ObjectFormatter;

/** Log text of an Intent: action, data, component, flags and extras. */
public class SecondaryFormatter implements ObjectFormatter<Intent> {

    @Override
    public Class<Intent> getType() {
        return Intent.class;
    }

    @Override
    public String format(Intent obj) {
        StringBuilder sb = new StringBuilder(obj.getClass().getSimpleName()).append(" [").append(lineSeparator);
        sb.append("Action = ").append(obj.getAction()).append(lineSeparator);
        sb.append("Data = ").append(obj.getDataString()).append(lineSeparator);
        sb.append("Type = ").append(obj.getType()).append(lineSeparator);
        sb.append("Component = ").append(obj.getComponent()).append(lineSeparator);
        // Flags in hex, so the set bits can be read against the Intent flag constants.
        sb.append("Flags = ").append(Integer.toHexString(obj.getFlags())).append(lineSeparator);
        // Extras may be null; otherwise their keys and values appear as a nested block.
        sb.append("Extras = ").append(obj.getExtras() == null ? "null" : new PrimaryFormatter().format(obj.getExtras())).append(lineSeparator);
        return sb.append("]").toString();
    }
}
