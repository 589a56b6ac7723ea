/*
 * Shows a grid of output aspect-ratio choices and reports the tapped one as a setting change. The
 * constructor inflates the layout, builds the option list, and then binds that list to the grid
 * through IconGridAdapter, so the options must exist before setupGrid passes them to the adapter.
 * Each option carries an id from getIndex that differs from its grid position. That id is what
 * scaleIndex, refresh and getRatioForIndex use. setScaleIndex or setScaleRatio choose the current
 * id, and refresh copies it into the items' selected flags and redraws the grid.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.view.View;
import android.widget.GridView;

import androidx.annotation.NonNull;

import app.adapter.IconGridAdapter;
import app.editor.model.IconGroupItem;
import app.editor.model.MenuAction;

import com.dalmeren.ui.R;
import com.dalmeren.view.ItemClickListener;

import java.util.ArrayList;
import java.util.Locale;

/*****
 设置视频显示（输出）比例时，选择比例的UI
 ****/


public class SettingScaleFragment extends BaseView {
    private ArrayList<IconGroupItem> options;
    private GridView gridView;
    private IconGridAdapter adapter;
    private int scaleIndex;

    public SettingScaleFragment(@NonNull Context context) {
        this(context, false);
    }

    public SettingScaleFragment(@NonNull Context context, boolean includesVideoScale) {
        super(context);
        View.inflate(context, R.layout.fragment_setting_scale, this);
        addOptions(includesVideoScale);
        setupGrid();
    }

    /**
     * clear() rebuilds the list from scratch, so a repeated call cannot duplicate entries. Ids do
     * not follow list order: 16:9 sits at position 2 with id 5, and the last entry, id 7, is added
     * only when includesVideoScale is true.
     */
    private void addOptions(boolean includesVideoScale) {
        if (options == null) {
            options = new ArrayList<>();
        }

        options.clear();

        IconGroupItem itemNO = new IconGroupItem(0, "无", R.drawable.text_no64_ico);
        options.add(itemNO);

        IconGroupItem item1 = new IconGroupItem(1, "9:16", R.drawable.text_huabu_1);
        options.add(item1);

        IconGroupItem item1_5 = new IconGroupItem(5, "16:9", R.drawable.text_huabu_5);
        options.add(item1_5);

        IconGroupItem item2 = new IconGroupItem(2, "1:1", R.drawable.text_huabu_2);
        options.add(item2);

        IconGroupItem item3 = new IconGroupItem(3, "3:4", R.drawable.text_huabu_3);
        options.add(item3);

        IconGroupItem item4 = new IconGroupItem(4, "4:3", R.drawable.text_huabu_4);
        options.add(item4);

        IconGroupItem item5 = new IconGroupItem(6, "1080:1260", R.drawable.shipinhao);
        options.add(item5);

        if (includesVideoScale) {
            IconGroupItem item6 = new IconGroupItem(7, "原始比例", R.drawable.video_org_scale);
            options.add(item6);
        }


    }

    private void setupGrid() {
        gridView = (GridView) findViewById(R.id.gridView);

        adapter = new IconGridAdapter(getContext(), options);
        adapter.setItemClickListener(new ItemClickListener<IconGroupItem>() {
            @Override
            public void onItemClick(int position, IconGroupItem data) {
                //设置当前项选中
                for (int i = 0; i < options.size(); i++) {
                    // Exactly one item ends up selected, the one at the tapped position. The
                    // scaleIndex field is not changed here, so getScaleIndex still returns the
                    // last value set through setScaleIndex or setScaleRatio.
                    options.get(i).setSelected(i == position);
                }


                MenuAction menuAction = new MenuAction();
                menuAction.menuName = getMenuName();
                // menuIndex carries the grid position and the value carries the option id, so
                // tapping 16:9 sends menuIndex "2" and value "5".
                menuAction.menuIndex = String.valueOf(position);
                menuAction.setValue(data.getIndex() + "");

                sendSettingChangedEvent(42, menuAction);

                // Redraws the grid so the new selection flags become visible.
                adapter.notifyDataSetChanged();

            }
        });

        gridView.setAdapter(adapter);

    }

    public String getMenuName() {
        return "scale";
    }

    /**
     * Empty because the layout and the grid are set up in the constructor after super(context)
     * returns.
     */
    @Override
    protected void init(Context context) {}

    /**
     * Maps an option id to a width/height ratio that is rounded through a Locale.US string, which
     * keeps the decimal separator a dot for Float.parseFloat whatever the device locale. 9:16 is
     * rounded to two decimals (0.5625 becomes 0.56), while the others use three: 16:9 gives 1.778
     * and 1080:1260 gives 0.857. Ids 0 and 7, and any unknown id, return 0.
     */
    public static float getRatioForIndex(int index) {
        float ratio = 0;
        switch (index) {
            case 1://"9:16"
                ratio = Float.parseFloat(String.format(Locale.US, "%.2f", 9f / 16f));
                break;
            case 5://"16:9"
                ratio = Float.parseFloat(String.format(Locale.US, "%.3f", 16f / 9f));
                break;
            case 2: //"1:1"
                ratio = 1f;
                break;
            case 3: //"3:4"
                ratio = Float.parseFloat(String.format(Locale.US, "%.3f", 3f / 4f));
                break;
            case 4: //"4:3"
                ratio = Float.parseFloat(String.format(Locale.US, "%.3f", 4f / 3f));
                break;
            case 6: //1080:1260
                ratio = Float.parseFloat(String.format(Locale.US, "%.3f", 1080f / 1260f));
                break;
        }
        return ratio;
    }

    public int getScaleIndex() {
        return scaleIndex;
    }

    /**
     * 选中当前正在使用的比例项
     */
    public void refresh() {
        // Selection is matched by option id, not by position. With the default scaleIndex of 0,
        // the 无 entry is selected, and an id that is not in the list leaves nothing selected.
        for (int i = 0; i < options.size(); i++) {
            options.get(i).setSelected(options.get(i).getIndex() == scaleIndex);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Expects an option id such as 5 for 16:9, not a grid position.
     */
    public void setScaleIndex(int scaleIndex) {
        this.scaleIndex = scaleIndex;
        refresh();
    }

    /**
     * 根据输出比例，设置比例选项
     *
     * @param scaleRatio
     */
    public void setScaleRatio(float scaleRatio) {
        for (int i = 0; i < options.size(); i++) {
            float ratio = getRatioForIndex(options.get(i).getIndex());
            // The comparison is exact, so the caller's ratio must be rounded the same way as in
            // getRatioForIndex: 0.56f matches 9:16, but 0.5625f matches nothing. A ratio of 0
            // stops at 无 in the first position before the loop reaches 原始比例. When nothing matches,
            // scaleIndex keeps its previous value.
            if (ratio == scaleRatio) {
                scaleIndex = options.get(i).getIndex();
                break;
            }
        }
        refresh();
    }
}
