/*
 * Describes one chat participant: id, name, color, font, text size, avatar shape, and two avatar
 * sources (a drawable resource name and a file path) together with the flag isHeaderImgRes. The
 * shorter constructors chain into the six-argument one, which generates a random id when none is
 * given. clone copies through a Gson JSON round trip rather than Object.clone.
 */
package com.valnero.animation.widget.chat;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.valnero.animation.utils.UID;

import java.io.Serializable;

/**
 * 角色的定义
 */
public class RoleInfo implements Serializable, Cloneable {

    /**
     * Reserved ids; isSystem tests a role against the first of them.
     */
    public static final String ROLE_ID_SYSTEM = "roleId_system";
    public static final String ROLE_ID_ADD_NEW = "roleId_add_new";
    public static final String ROLE_ID_DELETE = "roleId_remove";

    private boolean isHeaderImgRes;
    private boolean isSelf;
    //角色id
    private String roleId;
    //角色颜色
    private String roleColor;
    //角色名字
    private String roleName;
    //角色头像路径
    private String headerImgPath;
    //角色头像地址，资源名字，不带后缀
    private String headImgResName = "";
    //字体路径
    private String fontPath;
    //文字编辑大小，为0时按1处理
    private float textSize = 1.0f;
    /**
     * 头像形状
     */
    private int headerImgShape = 0;

    public RoleInfo(boolean isSelf) {
        this(isSelf, "");
    }

    public String getFontPath() {
        return fontPath;
    }

    public String getHeadImgResName() {
        return headImgResName;
    }

    public String getHeaderImgPath() {
        return headerImgPath;
    }

    public int getHeaderImgShape() {
        return headerImgShape;
    }

    public String getRoleColor() {
        return roleColor;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    /**
     * A stored 0 is rewritten to 1.0 in the field itself, so this getter has a side effect. Other
     * values, negatives included, pass through unchanged.
     */
    public float getTextSize() {
        if (textSize == 0) {
            textSize = 1.0f;
        }
        return textSize;
    }

    public boolean isHeaderImgRes() {
        return isHeaderImgRes;
    }

    public boolean isSelf() {
        return isSelf;
    }

    public boolean isSystem() {
        // TextUtils.equals tolerates null, so a null roleId gives false rather than throwing.
        return TextUtils.equals(roleId, ROLE_ID_SYSTEM);
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    public void setHeadImgResName(String headImgResName) {
        this.headImgResName = headImgResName;
    }

    public void setHeaderImgPath(String headerImgPath) {
        this.headerImgPath = headerImgPath;
    }

    public void setHeaderImgRes(boolean headerImgRes) {
        isHeaderImgRes = headerImgRes;
    }

    public void setHeaderImgShape(int shape) {
        this.headerImgShape = shape;
    }

    public void setRoleColor(String roleColor) {
        this.roleColor = roleColor;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setSelf(boolean self) {
        isSelf = self;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public RoleInfo(boolean isSelf, String roleId) {
        // Defaults to a drawable avatar with an empty path and an empty name, and picks the
        // resource name by isSelf. For example, RoleInfo(true) gets ico_self_header_default and a
        // generated id.
        this(isSelf, roleId, true, "", isSelf ? "ico_self_header_default" : "ico_other_header_default", "");
    }

    @Override
    public RoleInfo clone() {
        // Writes this object to JSON with Gson and parses it back, so the result is a separate
        // RoleInfo carrying the field values Gson writes.
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(this), RoleInfo.class);
    }

    public RoleInfo(boolean isSelf, String roleId, boolean isHeaderImgRes, String headerImgPath, String headImgResName, String roleName) {
        this.isSelf = isSelf;
        // TextUtils.isEmpty counts both null and "" as missing, so either one gets a generated
        // "roleId_" id.
        if (TextUtils.isEmpty(roleId)) {
            //如果角色id为空，随机生成
            this.roleId = "roleId_" + UID.next();
        } else {
            this.roleId = roleId;
        }
        this.isHeaderImgRes = isHeaderImgRes;
        this.headerImgPath = headerImgPath;
        this.headImgResName = headImgResName;
        this.roleName = roleName;
    }
}
