/*
 * Shows a row of sticker categories above a row of stickers and reports a chosen sticker URL, or a
 * locally picked image path, as setting event 53. A Handler built in init ties loading to display.
 * Message 5011 copies the cached categories into the top row and preloads the first category's
 * stickers, and message 5012 copies the cached stickers into the bottom row. Both rows read the
 * static CacheData lists, and tapping a category starts a new sticker load through
 * requestStickers.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmeren.common.MediaSelector;
import com.dalmeren.common.ResourceCacheLoader;
import com.dalmeren.data.CacheData;
import com.dalmeren.request.StickerData;
import com.dalmeren.request.StickerType;
import com.dalmeren.subtitles.adapter.StickerDataAdapter;
import com.dalmeren.subtitles.adapter.StickerTypeAdapter;
import com.dalmeren.ui.R;
import com.dalmeren.view.ItemClickListener;

import java.io.File;
import java.util.ArrayList;

import app.editor.model.MenuAction;

/**
 * 贴纸
 */
public class SettingStickerFragment extends BaseView {

    private Button localSelectButton;

    /**
     * Adapter-owned lists: refreshes clear and refill these same instances, so the adapters
     * created in init keep pointing at current data.
     */
    private ArrayList<StickerType> typeList;
    private ArrayList<StickerData> dataList;
    private StickerTypeAdapter typeAdapter;
    private StickerDataAdapter dataAdapter;
    /**
     * Created in init; requestStickers and each ResourceCacheLoader here use it, so they can only
     * run after init has set it.
     */
    private Handler handler;

    public SettingStickerFragment(@NonNull Context context) {
        super(context);
    }

    /**
     * Clearing queued 5012 messages first means that only refreshes posted after this call reach
     * refreshStickerList.
     */
    private void requestStickers(String typeId) {
        handler.removeMessages(5012);
        new ResourceCacheLoader(handler).loadStickerData(typeId);
    }

    /**
     * Replaces the sticker row with whatever CacheData.stickerDataList holds at the moment the
     * message is handled.
     */
    private void refreshStickerList() {
        dataList.clear();
        dataList.addAll(CacheData.stickerDataList);
        dataAdapter.notifyDataSetChanged();
    }

    private void refreshTypeList() {
        typeList.clear();
        typeList.addAll(CacheData.stickerTypeList);
        typeAdapter.notifyDataSetChanged();
        // An empty category list leaves the sticker row untouched. Otherwise the first category's
        // stickers are requested so the bottom row is not blank.
        if (typeList.size() > 0) {
            requestStickers(typeList.get(0).getId());//preload data
        }
    }

    @Override
    protected void init(Context context) {
        inflate(context, R.layout.fragment_setting_sticker_type, this);
        // The no-argument Handler binds to the Looper of the thread running init, so both
        // refreshes run on that thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 5011:
                        refreshTypeList();
                        break;
                    case 5012:
                        refreshStickerList();
                        break;
                    default:
                        break;
                }
            }
        };

        RecyclerView typeListView = findViewById(R.id.sticker_type_view);
        typeList = new ArrayList<>();
        typeAdapter = new StickerTypeAdapter(context, typeList);
        typeAdapter.setItemClickListener(new ItemClickListener<StickerType>() {
            @Override
            public void onItemClick(int position, StickerType data) {
                String typeId = data.getId();
                requestStickers(typeId);
            }
        });
        typeListView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        typeListView.setAdapter(typeAdapter);
        // Shows any categories already cached, before loadStickerTypes below runs.
        refreshTypeList();

        RecyclerView dataListView = findViewById(R.id.sticker_data_view);
        dataList = new ArrayList<>();
        dataAdapter = new StickerDataAdapter(context, dataList);
        dataListView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        dataListView.setAdapter(dataAdapter);
        dataAdapter.setItemClickListener(new ItemClickListener<String>() {
            @Override
            public void onItemClick(int position, String stickerUrl) {

                // The sticker URL travels as the MenuAction value and its row position as
                // menuIndex.
                MenuAction item = new MenuAction(1, 2, "", stickerUrl);
                item.menuName = getMenuName();
                item.menuIndex = String.valueOf(position);
                //send settings event
                sendSettingChangedEvent(53, item);
            }
        });

        ResourceCacheLoader loader = new ResourceCacheLoader(handler);
        loader.loadStickerTypes();

        localSelectButton = this.findViewById(R.id.local_select);
        localSelectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker needs a FragmentActivity, so this view must be created with one as
                // its context; any other context throws ClassCastException on tap.
                MediaSelector mediaSelector = new MediaSelector((FragmentActivity) context);
                mediaSelector.selectImage(new MediaSelector.MediaCallback() {
                    @Override
                    public void onMediaCaptured(String path) {
                        // Only a non-empty path naming an existing file is sent. menuIndex is
                        // fixed at 0 because a local image has no position in the sticker row.
                        if (!TextUtils.isEmpty(path)) {
                            File file = new File(path);
                            if (file.exists()) {
                                MenuAction item = new MenuAction(1, 2, "", path);
                                item.menuName = getMenuName();
                                item.menuIndex = String.valueOf(0);
                                //发送设置事件
                                sendSettingChangedEvent(53, item);
                            }
                        }
                    }
                });
            }
        });
    }

    public String getMenuName() {
        return "sticker_data";
    }

}
