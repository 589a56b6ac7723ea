/*
 * Presents a fixed grid of single-line text animations and reports the tapped one as setting event
 * 17. loadEffects builds the list, where each MenuAction's value is the effect code that gets
 * sent. The codes skip ranges, so grid position and code only coincide for the first nine entries.
 * init fills the grid and highlights the entry whose code equals selectedValue. setData changes
 * that code and re-highlights once the adapter exists.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.annotation.NonNull;

import com.dalmeren.ui.R;

import java.util.ArrayList;

import app.adapter.ActionGridAdapter;

import app.editor.model.MenuAction;

/**
 * Single line title animation
 */
public class SettingSingleLineEffectFragment extends BaseView {

    private ArrayList<MenuAction> items;
    /**
     * Effect code currently chosen, compared against item values rather than grid positions; the
     * default 0 matches the first entry.
     */
    private int selectedValue = 0;

    public SettingSingleLineEffectFragment(@NonNull Context context) {
        super(context);
    }

    /**
     * Linear search that turns selectedValue back into a grid position by parsing each item's
     * value, e.g. code 14 gives position 9. A missing list or an unknown code falls back to
     * position 0.
     */
    private int getItemIndex() {
        if (items == null) {
            return 0;
        }
        for (int i = 0; i < items.size(); i++) {
            if (Integer.parseInt(items.get(i).getValue()) == selectedValue) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Rebuilds the list from scratch on each call. The first constructor argument follows the grid
     * position, while the last is the effect code as a string.
     */
    public void loadEffects() {
        items = new ArrayList<>();
        items.add(new MenuAction(0, -1, "", String.valueOf(0)));
        items.add(new MenuAction(1, 0, "text_zimuxiaoguo_kalaok", String.valueOf(1)));
        items.add(new MenuAction(2, 0, "text_zimuxiaoguo_zhuzi", String.valueOf(2)));
        items.add(new MenuAction(3, 0, "text_zimuxiaoguo_dandan", String.valueOf(3)));
        items.add(new MenuAction(4, 0, "text_zimuxiaoguo_zuoyou", String.valueOf(4)));
        items.add(new MenuAction(5, 0, "text_zimuxiaoguo_youzuo", String.valueOf(5)));
        items.add(new MenuAction(6, 0, "text_zimuxiaoguo_shangxia", String.valueOf(6)));
        items.add(new MenuAction(7, 0, "text_zimuxiaoguo_xiashang", String.valueOf(7)));
        items.add(new MenuAction(8, 0, "text_zimuxiaoguo_xuanzhuan", String.valueOf(8)));
        // From here on the code runs ahead of the position (position 9 carries code 14), which is
        // why getItemIndex searches by value.
        items.add(new MenuAction(9, 0, "text_zimuxiaoguo_zhuzifangda", String.valueOf(14)));
        items.add(new MenuAction(10, 0, "text_zimuxiaoguo_diaoluo", String.valueOf(15)));
        items.add(new MenuAction(11, 0, "text_zimuxiaoguo_suoxiao", String.valueOf(16)));
        items.add(new MenuAction(12, 0, "text_zimuxiaoguo_zhuandong", String.valueOf(17)));
        items.add(new MenuAction(13, 0, "text_zimuxiaoguo_fashe", String.valueOf(18)));
        items.add(new MenuAction(14, 0, "text_zimixiaoguo_tiaodong", String.valueOf(19)));
        items.add(new MenuAction(15, 0, "text_zhuanchangdonghua20", String.valueOf(23)));
        items.add(new MenuAction(16, 0, "text_zimuxiaoguo_word_flip_x", String.valueOf(26)));
        items.add(new MenuAction(17, 0, "text_zimuxiaoguo_word_dance", String.valueOf(27)));
        items.add(new MenuAction(18, 0, "text_zimuxiaoguo_word_pop", String.valueOf(28)));
        items.add(new MenuAction(19, 0, "text_shouxie", String.valueOf(41)));
        items.add(new MenuAction(20, 0, "text_shuaidong", String.valueOf(42)));
        items.add(new MenuAction(21, 0, "text_gather", String.valueOf(43)));
        items.add(new MenuAction(22, 0, "anim_bzd_4", String.valueOf(44)));
        items.add(new MenuAction(23, 0, "anim_bzd_2", String.valueOf(45)));
        items.add(new MenuAction(24, 0, "anim_bzd_3", String.valueOf(46)));
        items.add(new MenuAction(25, 0, "anim_bzd_1", String.valueOf(47)));
        items.add(new MenuAction(26, 0, "anim_rotate", String.valueOf(48)));
     }

    @Override
    protected void init(Context context) {
        inflate(context, R.layout.fragment_setting_grid, this);
        GridView gridView = (GridView) this.findViewById(R.id.gridView);

        // The list must exist before the adapter is built from it, and the initial highlight reads
        // selectedValue as it stands at this point.
        loadEffects();
        mAdapter = new ActionGridAdapter(context, items);
        mAdapter.selectIndex(getItemIndex());
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MenuAction item = items.get(position);
                mAdapter.selectIndex(position);
                // The list's own MenuAction is stamped, so menuName and menuIndex stay on it and
                // are overwritten by later taps. menuIndex holds the grid position, while the
                // value still carries the effect code.
                item.menuName = getMenuName();//set menu name
                item.menuIndex = String.valueOf(position);
                //发送事件
                sendSettingChangedEvent(17, item);
            }
        });
    }

    /**
     * Stores the code even when the grid is not built yet; in that case init picks it up through
     * getItemIndex.
     */
    public void setData(int singleLineEffect) {
        selectedValue = singleLineEffect;
        if (mAdapter != null) {
            mAdapter.selectIndex(getItemIndex());
        }
    }

    /**
     * Constant tag stamped onto every item sent from this grid.
     */
    public String getMenuName() {
        return "effect";
    }

}
