package app.formatter;

import java.util.Collection;

import app.array.LogText;
import app.util2.ObjectFormatter;

/** Log text of a Collection: its size and each element on its own line. */
public class TertiaryFormatter implements ObjectFormatter<Collection> {

    @Override
    public Class<Collection> getType() {
        return Collection.class;
    }

    @Override
    public String format(Collection obj) {
        return LogText.toText(obj);
    }
}
