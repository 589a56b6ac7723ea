/*
 * Menu entry carrying an id, an action code, a display name, a string value, a selection flag and
 * a public type field. The ACTION_ constants give shared action codes, with zero and negative
 * values alongside the positive custom ones. copy builds a separate instance with the same field
 * values, so later setter calls on either object leave the other unchanged.
 */
package app.editor.model;

import com.dalmeren.common.BaseObject;

public class MenuAction extends BaseObject {
    public static int ACTION_RECOMMEND = 0;
    public static int ACTION_CLEAR = -1;
    public static int ACTION_COLOR_PAD = -2;
    public static int ACTION_CUSTOM = 1;
    public static int ACTION_CUSTOM2 = 2;

    public String menuName ="menu_name";
    public String menuIndex ="menu_index";

    private int id;//菜单id
    private int action;//动作
    private String name;//菜单名
    private String value;//值
    private boolean isSelected;//是否选中
    public int type;//类型

    /**
     * Copies every instance field one by one, including the public menuName, menuIndex and type.
     * The strings are shared, which has no side effects because strings are immutable.
     */
    public MenuAction copy() {
        MenuAction menu = new MenuAction();
        menu.id = this.id;
        menu.action = this.action;
        menu.name = this.name;
        menu.value = this.value;
        menu.isSelected = this.isSelected;
        menu.type = this.type;
        menu.menuName = this.menuName;
        menu.menuIndex = this.menuIndex;
        return menu;
    }

    public int getAction() {
        return action;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setAction(int actionId) {
        this.action = actionId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public MenuAction() {
    }

    /**
     * Chains to the empty constructor first. isSelected and type keep their defaults of false and
     * 0.
     */
    public MenuAction(int id, int action, String name, String value) {
        this();
        this.id = id;
        this.action = action;
        this.name = name;
        this.value = value;

    }
}
