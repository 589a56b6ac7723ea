package record;

import java.util.ArrayList;

/**
 * One undo step of the editor: the kind of change, its label, a copy of the items as they were,
 * and an extra value the change attaches (such as the id of the changed item).
 */
public class EditRecord {
    private final int type;
    private final String label;
    private final ArrayList data;
    private Object extra;

    public EditRecord(int type, String label, ArrayList data) {
        this.type = type;
        this.label = label;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public ArrayList getData() {
        return data;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }
}
