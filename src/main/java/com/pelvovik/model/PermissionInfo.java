package com.pelvovik.model;

/**
 * A permission the app asks for, as the permission list shows it: icon, name, what it is for.
 */
public class PermissionInfo {

    private final int mIcon;
    private final String mPermission;
    private final String mName;
    private final String mMemo;

    public PermissionInfo(int icon, String permission, String name, String memo) {
        mIcon = icon;
        mPermission = permission;
        mName = name;
        mMemo = memo;
    }

    public int getIcon() {
        return mIcon;
    }

    public String getPermission() {
        return mPermission;
    }

    public String getName() {
        return mName;
    }

    public String getMemo() {
        return mMemo;
    }
}
