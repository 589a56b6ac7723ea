package app.formatter;

import app.array.LogText;
import app.util2.ObjectFormatter;

/** Log text of a Throwable: its message and stack trace. */
public class QuinaryFormatter implements ObjectFormatter<Throwable> {

    @Override
    public Class<Throwable> getType() {
        return Throwable.class;
    }

    @Override
    public String format(Throwable obj) {
        return LogText.toText(obj);
    }
}
