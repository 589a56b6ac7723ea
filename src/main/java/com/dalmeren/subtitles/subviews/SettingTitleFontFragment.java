/*
 * Presents a font picker with two tabs. The "all" tab lists a none entry (id -1, empty path)
 * followed by CacheData.fontList in reverse order. The "recent" tab lists the fonts stored by
 * LocalData. Picking a font sends event 29 with its path, and picks made on the all tab are also
 * recorded as recent with the current time. A local-file button sends event 29 only for a path
 * that exists on disk. ResourceCacheLoader receives the handler, and message 5001 with a non-empty
 * cache rebuilds the all list and re-highlights selectedPath.
 */
package com.dalmeren.subtitles.subviews;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmeren.common.BaseFragment;
import com.dalmeren.common.MediaSelector;
import com.dalmeren.common.ResourceCacheLoader;
import com.dalmeren.data.CacheData;
import com.dalmeren.data.LocalData;
import com.dalmeren.fonts.RecentBackground;
import com.dalmeren.subtitles.adapter.SettingFontSelectAdapter;
import com.dalmeren.subtitles.entity.Background;
import com.dalmeren.ui.R;
import com.dalmeren.view.ItemClickListener;

import java.io.File;
import java.util.ArrayList;

public class SettingTitleFontFragment extends BaseFragment {
    private Handler handler;
    private ArrayList<Background> fontList;
    private String selectedPath;

    private SettingFontSelectAdapter fontAdapter;
    private View recentFontTab;
    private View allFontTab;

    @Override
    public @Nullable View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_font_select, null);

        // Must exist before initViews, which hands it to ResourceCacheLoader.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A 5001 message is ignored while the cache is still empty, so the current list
                // stays as it is.
                if (msg.what == 5001 && CacheData.fontList.size() > 0) {
                    loadAllFonts();
                }
            }
        };

        initViews(view);
        loadAllFonts();

        recentFontTab = view.findViewById(R.id.recent_font);
        allFontTab = view.findViewById(R.id.all_font);
        // The all tab starts selected to match the list just loaded. Item taps record recent fonts
        // only while it stays selected.
        recentFontTab.setSelected(false);
        allFontTab.setSelected(true);
        recentFontTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // loadRecentFonts does not call selectCurrentFont, so the adapter keeps its
                // previous selected index.
                loadRecentFonts();
                v.setSelected(true);
                allFontTab.setSelected(false);
            }
        });
        allFontTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(true);
                recentFontTab.setSelected(false);
                loadAllFonts();
            }
        });

        return view;
    }

    private void initViews(View view) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list_view);

        View selectLocalFont = view.findViewById(R.id.local_font);
        selectLocalFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MediaSelector mediaSelector = new MediaSelector((FragmentActivity) getContext());
                mediaSelector.selectLocalFont(new MediaSelector.MediaCallback() {
                    @Override
                    public void onMediaCaptured(String localPath) {
                        // Ignores a cancelled or empty pick and a path whose file does not exist.
                        if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
                            sendSettingChangedEvent(29, localPath);
                        }
                    }
                });
            }
        });

        fontList = new ArrayList<>();
        fontAdapter = new SettingFontSelectAdapter(activity, fontList);
        fontAdapter.setItemClickListener(new ItemClickListener<Background>() {
            @Override
            public void onItemClick(int posotion, Background background) {
                fontAdapter.setSelectedPosition(posotion);
                // Kept so that a later rebuild of the all list can highlight the same font again.
                selectedPath = background.getPath();
                // Sends for the none entry and for any entry with a non-empty path. An entry with
                // an empty path and another id is highlighted but sends nothing.
                if (background.getId() == -1 || !TextUtils.isEmpty(background.getPath())) {
                    sendSettingChangedEvent(29, background.getPath());
                }
                // Only picks made on the all tab are added, so re-picking from the recent list
                // does not add it again.
                if (allFontTab.isSelected()) {
                    LocalData.get().addRecentFont(new RecentBackground(background, System.currentTimeMillis()));
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(0, 0, 0, 0);
            }
        });
        recyclerView.setAdapter(fontAdapter);

        // Passes the handler so the loader can post message 5001, which rebuilds the list.
        new ResourceCacheLoader(handler).loadFonts();
        loadAllFonts();
    }

    /**
     * For example, a cache of [A, B, C] gives [none, C, B, A], so the last cached font comes
     * first.
     */
    private void loadAllFonts() {
        fontList.clear();

        Background nullBG = new Background();
        nullBG.setId(-1);
        nullBG.setPath("");
        fontList.add(nullBG);

        for (int i = CacheData.fontList.size() - 1; i >= 0; i--) {
            fontList.add(CacheData.fontList.get(i));
        }
        selectCurrentFont();
        fontAdapter.notifyDataSetChanged();
    }

    /**
     * Shows exactly what LocalData stored, with no none entry added in front.
     */
    private void loadRecentFonts() {
        ArrayList<RecentBackground> recentFontList = LocalData.get().getRecentFontList();
        fontList.clear();
        for (int i = 0; i < recentFontList.size(); i++) {
            fontList.add(recentFontList.get(i).getBackground());
        }
        fontAdapter.notifyDataSetChanged();
    }

    /**
     * Highlights the first row whose path equals selectedPath. If no row matches, the adapter's
     * selection is left unchanged.
     */
    private void selectCurrentFont() {
        for (int i = 0; i < fontList.size(); i++) {
            if (TextUtils.equals(fontList.get(i).getPath(), selectedPath)) {
                fontAdapter.setSelectedPosition(i);
                fontAdapter.notifyDataSetChanged();
                break;
            }
        }
    }
}
