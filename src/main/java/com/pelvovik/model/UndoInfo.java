package com.pelvovik.model;

import java.util.ArrayList;

/**
 * One undo step: the kind of edit (mode), its label, and the state the edit replaced.
 */
public class UndoInfo {

    private final int mMode;
    private final String mName;
    private final ArrayList mList;

    public UndoInfo(int mode, String name, ArrayList list) {
        mMode = mode;
        mName = name;
        mList = list;
    }

    public int getMode() {
        return mMode;
    }

    public String getName() {
        return mName;
    }

    public ArrayList getList() {
        return mList;
    }
}
