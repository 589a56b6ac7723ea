/*
 * Lets the user set subtitle alignment through a row of three icon items and two seek bars, and
 * reports each change through sendSettingChangedEvent with a MenuAction. verticalLayout decides
 * whether the items offer horizontal or vertical choices. A click selects one item, stores its
 * index in horizontalIndex or verticalIndex, and sends code 70 or 71. When the user moves the
 * align or line-margin bar, the progress divided by 100 is stored and code 72 or 83 is sent;
 * changes made in code only push the stored value back into the bar. restoreAlignState may run
 * before or after onCreateView; before it, only the fields are stored, and onCreateView builds the
 * items and bars from them.
 */
package com.dalmeren.subtitles.subviews;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmeren.common.BaseFragment;
import com.dalmeren.subtitles.adapter.CaptionAlignAdapter;
import com.dalmeren.ui.R;
import com.dalmeren.view.ItemClickListener;

import java.util.ArrayList;

import app.editor.model.IconListItem;
import app.editor.model.MenuAction;

public class SettingTitleAlignFragment extends BaseFragment {
    /**
     * Decides which three items buildAlignItems creates, which index field a click writes, and
     * whether the click sends code 70 or 71.
     */
    private boolean verticalLayout = false;  //false is horizontal
    /**
     * The default of 1 selects the middle item, the one built with index 1.
     */
    private int horizontalIndex = 1;
    private int verticalIndex = 1;

    private CaptionAlignAdapter adapter;
    private ArrayList<IconListItem> alignItems;

    private SeekBar alignSeekBar; //对齐seekbar
    private SeekBar lineMarginSeekBar; //行间距seekbar
    /**
     * Holds the bar progress divided by 100, so a progress of 46 is stored as 0.46.
     */
    private float alignProgress = 0f; //对齐seekbar的进度
    private float lineMarginProgress = 0f; //行间距seekbar的进度

    private RecyclerView captionGrid;

    /**
     * 行间距
     */
    private void syncLineMarginProgressBar() {
        if (lineMarginSeekBar != null) {
            // Rounds to the nearest step, so 0.456 shows as 46.
            lineMarginSeekBar.setProgress(Math.round(lineMarginProgress * 100));
        }
    }

    /**
     * With fromUser false the stored value is pushed into the bar. The bar then calls back with
     * the rounded value, for example 0.456 to 46 to 0.46. It stops there because setting the
     * same progress again does not call back.
     */
    private void onAlignProgressChanged(boolean fromUser) {
        if (!fromUser) {
            syncAlignProgressBar();
        } else {
            MenuAction menuAction = new MenuAction();
            // The float is sent as text, so 0.46 becomes "0.46".
            menuAction.setValue("" + alignProgress);
            menuAction.menuName = getMenuName();
            menuAction.menuIndex = String.valueOf(-1);
            sendSettingChangedEvent(72, menuAction);
        }
    }

    private void syncAlignProgressBar() {
        if (alignSeekBar != null) {
            alignSeekBar.setProgress(Math.round(alignProgress * 100));
        }
    }

    private void initViews(View v) {
        captionGrid = v.findViewById(R.id.gridView);
        alignSeekBar = v.findViewById(R.id.seekBar);
        alignSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A value pushed from code also passes through here, which rounds the stored value
                // to the bar's step.
                alignProgress = progress * 1.f / 100;

                onAlignProgressChanged(fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        //行间距
        lineMarginSeekBar = v.findViewById(R.id.lineMarginSeekBar);
        lineMarginSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                lineMarginProgress = progress * 1.f / 100;

                onLineMarginProgressChanged(fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


        adapter = new CaptionAlignAdapter(activity, alignItems);
        adapter.setItemClickListener(new ItemClickListener<IconListItem>() {
            @Override
            public void onItemClick(int index, IconListItem data) {
                // Selection is by list position, not by item index. The two agree because
                // buildAlignItems adds the items with indexes 0, 1 and 2 in that order.
                for (int i = 0; i < alignItems.size(); i++) {
                    alignItems.get(i).setSelected(i == index);
                }
                adapter.notifyDataSetChanged();

                if (!verticalLayout) {
                    horizontalIndex = data.getIndex();
                    MenuAction menuAction = new MenuAction();
                    menuAction.setValue("" + horizontalIndex);
                    sendSettingChangedEvent(70, menuAction);
                } else {
                    verticalIndex = data.getIndex();
                    MenuAction menuAction = new MenuAction();
                    menuAction.setValue("" + verticalIndex);
                    sendSettingChangedEvent(71, menuAction);
                }

                //联动
                syncAlignProgressBar();
            }
        });

        // The items are laid out in one horizontal, scrolling row.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        captionGrid.setLayoutManager(linearLayoutManager);
        captionGrid.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Adds 7 pixels on each side of every item, so two neighbours end up 14 pixels
                // apart.
                outRect.set(7, 0, 7, 0);
            }
        });
        captionGrid.setAdapter(adapter);
    }

    private void buildAlignItems() {
        // The list is created only once and then reused. Clearing it stops the items from being
        // added twice when restoreAlignState rebuilds them.
        if (alignItems == null) {
            alignItems = new ArrayList<>();
        }
        alignItems.clear();
        if (!verticalLayout) {
            IconListItem iconListItem = new IconListItem(0, "左对齐", R.drawable.x_left);
            iconListItem.setSelected(iconListItem.getIndex() == horizontalIndex);
            alignItems.add(iconListItem);

            iconListItem = new IconListItem(1, "横向居中", R.drawable.x_center);
            iconListItem.setSelected(iconListItem.getIndex() == horizontalIndex);
            alignItems.add(iconListItem);

            iconListItem = new IconListItem(2, "右对齐", R.drawable.x_right);
            iconListItem.setSelected(iconListItem.getIndex() == horizontalIndex);
            alignItems.add(iconListItem);
        } else {
            IconListItem iconListItem = new IconListItem(0, "顶对齐", R.drawable.x_left);
            iconListItem.setSelected(iconListItem.getIndex() == verticalIndex);
            alignItems.add(iconListItem);

            iconListItem = new IconListItem(1, "居中", R.drawable.x_center);
            iconListItem.setSelected(iconListItem.getIndex() == verticalIndex);
            alignItems.add(iconListItem);

            iconListItem = new IconListItem(2, "底对齐", R.drawable.x_right);
            iconListItem.setSelected(iconListItem.getIndex() == verticalIndex);
            alignItems.add(iconListItem);
        }
    }

    /**
     * Matches on each item's index rather than its position. A value outside 0 to 2 leaves no item
     * selected. Whenever alignItems is non-null, the adapter already exists, because onCreateView
     * runs initViews straight after building the list.
     */
    private void selectAlignItem(int gravity) {
        if (alignItems != null) {
            for (int i = 0; i < alignItems.size(); i++) {
                alignItems.get(i).setSelected(alignItems.get(i).getIndex() == gravity);
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void onLineMarginProgressChanged(boolean fromUser) {
        if (!fromUser) {
            syncLineMarginProgressBar();
        } else {
            MenuAction menuAction = new MenuAction();
            menuAction.setValue("" + lineMarginProgress);
            menuAction.menuName = getMenuName();
            menuAction.menuIndex = String.valueOf(-1);
            // Unlike the item clicks, both seek bar events carry getMenuName and a menu index of
            // "-1".
            sendSettingChangedEvent(83, menuAction);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_setting_align, null);
        // The items must be built before initViews so that the adapter is created with a filled
        // list.
        buildAlignItems();
        initViews(v);
        if (!verticalLayout) {
            selectAlignItem(horizontalIndex);
        } else {
            selectAlignItem(verticalIndex);
        }
        // These calls must come after initViews, because the sync methods do nothing while the
        // seek bars are still null.
        onAlignProgressChanged(false);
        onLineMarginProgressChanged(false);
        return v;
    }

    public String getMenuName() {
        // This constant is sent as the menuName of the align and line-margin events.
        return "title_align";
    }

    /**
     * 恢复和显示对齐状态
     */
    public void restoreAlignState(boolean verticalLayout, int horizontalIndex, int verticalIndex, float alignProgress, float lineMarginProgress) {
        this.verticalLayout = verticalLayout;
        this.horizontalIndex = horizontalIndex;
        this.verticalIndex = verticalIndex;
        this.alignProgress = alignProgress;
        this.lineMarginProgress = lineMarginProgress;
        // Before onCreateView, alignItems is null, so the items are not built here.
        // selectAlignItem and both bar syncs then do nothing, and onCreateView applies the stored
        // fields later.
        if (alignItems != null) {
            buildAlignItems();
        }

        if (!verticalLayout) {
            selectAlignItem(horizontalIndex);
        } else {
            selectAlignItem(verticalIndex);
        }
        onAlignProgressChanged(false);
        onLineMarginProgressChanged(false);
    }
}
