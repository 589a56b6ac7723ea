/*
 * Shows a grid of new-message notification sounds headed by a "none" entry (id -1) and reports the
 * choice as one of four event codes. A sound gives 108 or 111 and "none" gives 109 or 110, the
 * second of each pair when the apply-all box is checked. The grid is rebuilt from
 * CacheData.chatNewMessageAudioList at setup, and whenever the handler gets message 5021 while
 * that cache is non-empty. selectedPath, set by clicks or by setSelection, decides which entry is
 * highlighted after every rebuild. An empty path means the "none" entry.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;

import androidx.annotation.NonNull;

import com.dalmeren.common.ResourceCacheLoader;
import com.dalmeren.data.CacheData;
import com.dalmeren.subtitles.entity.Background;
import com.dalmeren.ui.R;
import com.dalmeren.view.ItemClickListener;

import java.util.ArrayList;

import app.adapter.DownloadGridAdapter2;

import app.editor.model.MenuAction;

public class SettingChatMessageComeAudioFragment extends BaseView {
    private DownloadGridAdapter2 adapter;
    private ArrayList<Background> audioList;
    private Handler handler;
    /**
     * Empty or null means no sound is selected.
     */
    private String selectedPath;
    private CheckBox applyAllCheckBox;
    // 是否显示“应用到全部”复选框
    private boolean applyAll = false;

    public SettingChatMessageComeAudioFragment(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.fragment_setting_chat_new_message_audio, this);

        GridView gridView = (GridView) findViewById(R.id.gridView);

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 5021) {
                    if (CacheData.chatNewMessageAudioList.size() > 0) {
                        loadAudioList();
                    }
                }
            }
        };
        audioList = new ArrayList<>();

        adapter = new DownloadGridAdapter2(context, audioList);
        adapter.setItemClickListener(new ItemClickListener<Background>() {
            @Override
            public void onItemClick(int position, Background data) {
                adapter.setSelectedPosition(position);
                // The "none" entry sends a MenuAction built without title or path. It clears
                // selectedPath so later rebuilds highlight this entry again.
                if (data.getId() == -1) {
                    MenuAction menuAction = new MenuAction();
                    menuAction.menuName = getMenuName();
                    menuAction.menuIndex = String.valueOf(position);

                    selectedPath = "";

                    if (applyAllCheckBox.isChecked()) {
                        sendSettingChangedEvent(110, menuAction);
                    } else {
                        sendSettingChangedEvent(109, menuAction);
                    }
                } else {
                    MenuAction menuAction = new MenuAction(1, 2, data.getTitle(), data.getPath());
                    menuAction.menuName = getMenuName();
                    menuAction.menuIndex = String.valueOf(position);

                    selectedPath = data.getPath();

                    if (applyAllCheckBox.isChecked()) {
                        sendSettingChangedEvent(111, menuAction);
                    } else {
                        sendSettingChangedEvent(108, menuAction);
                    }
                }
            }
        });
        gridView.setAdapter(adapter);

        applyAllCheckBox = (CheckBox) findViewById(R.id.applyAll);
        // applyAll only controls whether the box is visible. Its checked state is kept either way
        // and still picks the event code.
        applyAllCheckBox.setVisibility(applyAll ? View.VISIBLE : View.GONE);
        applyAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Toggling the box re-sends the current choice under the new scope. An empty path
                // sends 110 or 109 with no payload. A path sends 111 or 108 with a MenuAction
                // whose menuName and menuIndex are not filled in.
                if (TextUtils.isEmpty(selectedPath)) {
                    if (isChecked) {
                        sendSettingChangedEvent(110, null);
                    } else {
                        sendSettingChangedEvent(109, null);
                    }
                } else {
                    MenuAction menuAction = new MenuAction(1, 2, "", selectedPath);
                    if (isChecked) {
                        sendSettingChangedEvent(111, menuAction);
                    } else {
                        sendSettingChangedEvent(108, menuAction);
                    }
                }
            }
        });

        // 加载提示音列表
        ResourceCacheLoader resourceCacheLoader = new ResourceCacheLoader(handler);
        resourceCacheLoader.loadChatMessageAudio();

        loadAudioList();

    }

    /**
     * Rebuilds the list with the "none" entry always at position 0.
     */
    private void loadAudioList() {
        audioList.clear();

        Background background = new Background();
        background.setId(-1);
        audioList.add(background);

        // 列表较长时把前13项移到末尾
        if (CacheData.chatNewMessageAudioList.size() > 50) {
            for (int i = 13; i < CacheData.chatNewMessageAudioList.size(); i++) {
                audioList.add(CacheData.chatNewMessageAudioList.get(i));
            }
            for (int i = 0; i < 13; i++) {
                audioList.add(CacheData.chatNewMessageAudioList.get(i));
            }
        } else {
            audioList.addAll(CacheData.chatNewMessageAudioList);
        }


        selectCurrentItem();

        adapter.notifyDataSetChanged();
    }


    private void selectCurrentItem() {
        // Both branches keep the first match and stop. If nothing matches, the adapter keeps its
        // previous selection.
        if (TextUtils.isEmpty(selectedPath)) {
            for (int i = 0; i < audioList.size(); i++) {
                if (audioList.get(i).getId() == -1) {
                    adapter.setSelectedPosition(i);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        } else {
            for (int i = 0; i < audioList.size(); i++) {
                if (TextUtils.equals(audioList.get(i).getPath(), selectedPath)) {
                    adapter.setSelectedPosition(i);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * @param path     音效路径
     * @param applyAll 是否显示“应用到全部”复选框
     */
    public void setSelection(String path, boolean applyAll) {
        // initView also reads the stored applyAll when it creates the box, so the flag is applied
        // whether or not the box exists yet.
        selectedPath = path;
        this.applyAll = applyAll;
        if (applyAllCheckBox != null) {
            applyAllCheckBox.setVisibility(applyAll ? View.VISIBLE : View.GONE);
        }

        selectCurrentItem();
    }

    public String getMenuName() {
        return "chat_new_message_audio";
    }

}
