/*
 * An emoji grid page with a seek bar for icon size. Grid taps select an entry of
 * CacheData.textEmojiList and send it with event code 18. User drags on the bar send the size as a
 * string value with event code 45. setEmojiPath moves the grid selection to the entry whose value
 * equals the path, and setIconSize moves the bar without sending any event.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SeekBar;

import androidx.annotation.NonNull;

import com.dalmeren.common.ResourceCacheLoader;
import com.dalmeren.data.CacheData;
import com.dalmeren.ui.R;

import app.adapter.ActionGridAdapter;

import app.editor.model.MenuAction;

public class SettingEmojiFragment extends BaseView {

    private SeekBar seekBar;

    private String emojiPath;

    /**
     * Default 20.
     */
    private int iconSize = 20;

    public SettingEmojiFragment(@NonNull Context context) {
        super(context);
        // seekBar is assigned only in init, so init has already run inside super(context). At that
        // point this field's initialiser had not yet applied, so init set the progress to 0, and
        // this line applies 20.
        seekBar.setProgress(iconSize);
    }

    /**
     * Returns the first index whose value equals emojiPath. It returns 0 when the path is empty,
     * the list is null or empty, or nothing matches, so an unknown path selects the first entry.
     */
    private int getEmojiPosition() {
        int position = 0;
        if (TextUtils.isEmpty(emojiPath)) {
            return position;
        }

        if (CacheData.textEmojiList == null || CacheData.textEmojiList.isEmpty()) {
            return position;
        }

        for (int i = 0; i < CacheData.textEmojiList.size(); i++) {
            MenuAction menuAction = CacheData.textEmojiList.get(i);
            if (TextUtils.equals(menuAction.getValue(), emojiPath)) {
                position = i;
                break;
            }
        }

        return position;
    }

    @Override
    protected void init(Context context) {
        inflate(context, R.layout.fragment_setting_emoji, this);

        // Called before the grid adapter is built on CacheData.textEmojiList.
        new ResourceCacheLoader().initAll();

        seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBar.setProgress(iconSize);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Only drags by the user send an event. The programmatic setProgress calls in
                // setIconSize and the constructor stay silent.
                if (b) {
                    MenuAction item = new MenuAction();
                    item.menuName = getMenuName();
                    // The size is sent as text; progress 24 sends "24".
                    item.setValue(i + "");
                    sendSettingChangedEvent(45, item);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        GridView gridView = (GridView) findViewById(R.id.gridView);
        final ActionGridAdapter adapter = new ActionGridAdapter(context, CacheData.textEmojiList);
        mAdapter = adapter;
        // emojiPath is still null during init, so the grid starts with index 0 selected.
        adapter.selectIndex(getEmojiPosition());

        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The shared list entry is modified directly before it is sent.
                MenuAction item = CacheData.textEmojiList.get(i);
                mAdapter.selectIndex(i);
                item.menuName = getMenuName();
                item.menuIndex = String.valueOf(i);
                sendSettingChangedEvent(18, item);
            }
        });
    }

    public SettingEmojiFragment(@NonNull Context context, String menu) {
        this(context);
        // The saved menu value is applied after the page, including its adapter, has been fully
        // built.
        updateSelect(menu);
    }

    public String getMenuName() {
        return "emoji";
    }

    public void setEmojiPath(String emojiPath) {
        this.emojiPath = emojiPath;
        // Before init has set the adapter, only the path is stored.
        if (mAdapter != null) {
            mAdapter.selectIndex(getEmojiPosition());
        }
    }

    public void setIconSize(int size) {
        iconSize = size;
        if (seekBar != null) {
            // Moving the bar from code does not send event 45, because the change listener filters
            // on fromUser.
            seekBar.setProgress(size);
        }
    }
}
