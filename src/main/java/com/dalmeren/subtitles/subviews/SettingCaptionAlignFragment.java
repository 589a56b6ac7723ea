/*
 * Lets the user pick caption alignment from three icons and adjust word and line spacing with two
 * seek bars, reporting each change as a MenuAction settings event. init inflates the layout, sets
 * the alignment to index 1, builds the items and views, then pushes the stored margins into the
 * bars. Seek-bar changes made by the user send events. Programmatic changes only resync the bar,
 * so the setters update the display without sending an event. sendEvent routes each event to the
 * delayed or the immediate sender according to delayEvents.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmeren.subtitles.adapter.CaptionAlignAdapter;
import com.dalmeren.ui.R;
import com.dalmeren.view.ItemClickListener;

import java.util.ArrayList;

import app.editor.model.IconListItem;
import app.editor.model.MenuAction;

public class SettingCaptionAlignFragment extends BaseView {

    private SeekBar wordMarginSeekBar;
    private SeekBar lineMarginSeekBar;
    private RecyclerView recyclerView;
    private CaptionAlignAdapter alignAdapter;
    private ArrayList<IconListItem> alignItems;
    private float wordMargin;
    private float lineMargin;
    private int captionAlignIndex;
    /**
     * When true, events go through the delayed sender; only the three-argument constructor sets
     * it.
     */
    private boolean delayEvents = false;

    public SettingCaptionAlignFragment(@NonNull Context context) {
        super(context);
    }

    public SettingCaptionAlignFragment(@NonNull Context context, String positionString) {
        super(context);
        updateSelect(positionString);
    }

    public SettingCaptionAlignFragment(@NonNull Context context, boolean isHideGrid, boolean delayEvents) {
        super(context);
        if (isHideGrid) {
            // recyclerView must already be assigned when super returns; it is set only in
            // initViews, which is reached from init.
            recyclerView.setVisibility(GONE);
        }

        // Assigned after the field initializer has run, so this value is kept for all later
        // events.
        this.delayEvents = delayEvents;
    }

    /**
     * Reuses and clears the list so repeated calls do not duplicate entries. Indexes 0, 1 and 2
     * are left, centre and right, and only the item equal to captionAlignIndex starts out
     * selected.
     */
    private void initAlignItems() {
        if (alignItems == null) {
            alignItems = new ArrayList<>();
        }
        alignItems.clear();

        IconListItem left = new IconListItem(0, "左对齐", R.drawable.x_left);
        boolean selected = left.getIndex() == captionAlignIndex;
        left.setSelected(selected);
        alignItems.add(left);

        IconListItem center = new IconListItem(1, "横向居中", R.drawable.x_center);
        selected = center.getIndex() == captionAlignIndex;
        center.setSelected(selected);
        alignItems.add(center);

        IconListItem right = new IconListItem(2, "右对齐", R.drawable.x_right);
        selected = right.getIndex() == captionAlignIndex;
        right.setSelected(selected);
        alignItems.add(right);
    }

    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.gridView);

        alignAdapter = new CaptionAlignAdapter(getContext(), alignItems);
        alignAdapter.setItemClickListener(new ItemClickListener<IconListItem>() {
            @Override
            public void onItemClick(int position, IconListItem item) {
                // Marks only the tapped item, keeping a single selection.
                for (int i = 0; i < alignItems.size(); i++) {
                    alignItems.get(i).setSelected(i == position);
                }

                MenuAction menu = new MenuAction();
                // The value carries the item's alignment index and menuIndex carries its grid
                // position; for these three items the two are equal.
                menu.setValue("" + item.getIndex());
                menu.menuName = getMenuName();
                menu.menuIndex = String.valueOf(position);
                sendEvent(47, menu);

                alignAdapter.notifyDataSetChanged();
                // Stored so that later refreshAlignSelection calls keep this choice.
                captionAlignIndex = item.getIndex();
            }
        });

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Adds 7 pixels on each side of every icon, so neighbouring icons sit 14 pixels
                // apart.
                outRect.set(7, 0, 7, 0);
            }
        });
        recyclerView.setAdapter(alignAdapter);

        wordMarginSeekBar = view.findViewById(R.id.seekBar);
        wordMarginSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress maps to a fraction: progress 25 gives a word margin of 0.25.
                wordMargin = (progress * 1.0f) / 100;

                onWordMarginChanged(fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


        lineMarginSeekBar = view.findViewById(R.id.lineMarginSeekBar);
        lineMarginSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                lineMargin = (progress * 1.0f) / 100;

                onLineMarginChanged(fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Every event in this class passes through here, so delayEvents applies to alignment and to
     * both margins alike.
     */
    private void sendEvent(int eventType, Object data) {
        if (delayEvents) {
            sendSettingChangedEventDelay(eventType, data);
        } else {
            sendSettingChangedEvent(eventType, data);
        }
    }

    /**
     * Guarded on alignItems only. init builds both alignItems and alignAdapter, so after init
     * neither is null.
     */
    private void refreshAlignSelection() {
        if (alignItems != null) {
            for (int i = 0; i < alignItems.size(); i++) {
                alignItems.get(i).setSelected(alignItems.get(i).getIndex() == captionAlignIndex);
            }
            alignAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only user drags send event 62; for example, lineMargin 0.25 is sent as "0.25" with menuIndex
     * "-1". Programmatic changes, including those from setLineMargin, only round lineMargin back
     * onto the bar, so setters never produce an event.
     */
    private void onLineMarginChanged(boolean fromUser) {
        if (!fromUser) {
            updateLineMarginProgress();
            return;
        }

        MenuAction menu = new MenuAction();
        menu.setValue("" + lineMargin);
        menu.menuName = getMenuName();
        menu.menuIndex = String.valueOf(-1);
        sendEvent(62, menu);
    }

    private void updateLineMarginProgress() {
        if (lineMarginSeekBar != null) {
            // Rounds to the nearest step: a margin of 0.129 shows as progress 13.
            lineMarginSeekBar.setProgress(Math.round(lineMargin * 100));
        }
    }

    /**
     * Same rule as onLineMarginChanged, but word spacing is sent as event 48.
     */
    private void onWordMarginChanged(boolean fromUser) {

        if (!fromUser) {
            updateWordMarginProgress();
            return;
        }

        MenuAction menu = new MenuAction();
        menu.setValue("" + wordMargin);
        menu.menuName = getMenuName();
        menu.menuIndex = String.valueOf(-1);
        sendEvent(48, menu);
    }

    private void updateWordMarginProgress() {
        if (wordMarginSeekBar != null) {
            wordMarginSeekBar.setProgress(Math.round(wordMargin * 100));
        }
    }

    @Override
    protected void init(Context context) {

        View view = View.inflate(context, R.layout.fragment_setting_align, SettingCaptionAlignFragment.this);
        // Starts on the centre item, index 1.
        captionAlignIndex = 1;
        initAlignItems();
        initViews(view);
        refreshAlignSelection();

        // Passing false applies the current margins to the bars without sending events.
        onWordMarginChanged(false);
        onLineMarginChanged(false);
    }

    /**
     * Updates the highlight only; no event is sent.
     */
    public void setCaptionAlignIndex(int align) {
        this.captionAlignIndex = align;
        refreshAlignSelection();
    }

    public void setLineMargin(float lineMargin) {
        this.lineMargin = lineMargin;
        onLineMarginChanged(false);
    }

    /**
     * Example: 0.3 sets progress 30. The resulting non-user callback resyncs the bar and sends
     * nothing.
     */
    public void setWordMargin(float wordMargin) {
        this.wordMargin = wordMargin;
        onWordMarginChanged(false);
    }

    public String getMenuName() {
        return "caption_align";
    }
}
