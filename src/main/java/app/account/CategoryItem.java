/*
 * Holds one category entry with a code, title, icon, badge and sort key, and orders entries by
 * sort so a list of them can be sorted.
 */
package app.account;

import com.dalmeren.common.BaseObject;

public class CategoryItem extends BaseObject implements Comparable<CategoryItem> {
    public String code;
    public String badge;
    public String title;
    public String icon;
    public int sort;

    public CategoryItem() {
    }

    public CategoryItem(String code, String title, String icon, String badge, int sort) {
        this.code = code;
        this.title = title;
        this.icon = icon;
        this.badge = badge;
        this.sort = sort;
    }

    @Override
    public int compareTo(CategoryItem o) {
        // Ascending by sort: comparing sort 3 with sort 5 gives -2, so the entry with 3 comes
        // first.
        return sort - o.sort;
    }
}
