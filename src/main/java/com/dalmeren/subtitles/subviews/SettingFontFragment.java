/*
 * Lets the user pick a subtitle font from three tabs that share one RecyclerView: recent fonts
 * (tab 0), all cached fonts (tab 1) and font files imported on the device (tab 2). The recent and
 * all tabs fill backgrounds behind fontAdapter, the local tab fills localFonts behind
 * localFontAdapter, and each load swaps the matching adapter into the view. fontPath holds the
 * chosen path; picks send event 2 with it, and refreshSelection highlights the matching entry in
 * both lists. Cached fonts come from ResourceCacheLoader, whose message 5001 reloads the all tab.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmeren.common.FileManager;
import com.dalmeren.common.MediaSelector;
import com.dalmeren.common.ResourceCacheLoader;
import com.dalmeren.data.CacheData;
import com.dalmeren.data.LocalData;
import com.dalmeren.fonts.RecentBackground;
import com.dalmeren.subtitles.adapter.LocalFontSelectAdapter;
import com.dalmeren.subtitles.adapter.SettingFontSelectAdapter;
import com.dalmeren.subtitles.entity.Background;
import com.dalmeren.ui.R;
import com.dalmeren.view.ItemClickListener;

import java.io.File;
import java.util.ArrayList;

import app.editor.model.FontBackground;

/**
 * 选择字体
 *
 */
public class SettingFontFragment extends BaseView {
    /**
     * Receives the loader's completion message; it is created in initView before the loader that
     * posts to it.
     */
    private Handler handler;

    private View selectLocalButton;

    private RecyclerView recyclerView;
    private SettingFontSelectAdapter fontAdapter;
    /**
     * Shared by the recent and all tabs; each reload clears and refills it.
     */
    private ArrayList<Background> backgrounds;

    private LocalFontSelectAdapter localFontAdapter;
    private ArrayList<FontBackground> localFonts;

    private View recentTab, allTab, localTab;
    /**
     * 0 is recent, 1 is all, 2 is local; updateTabs turns it into the tabs' selected states.
     */
    private int tabIndex = 0;

    /**
     * Compared by refreshSelection against every entry. An empty string matches the leading
     * no-font entry of the all tab, while null matches only entries whose path is also null.
     */
    private String fontPath;
    // ----------------------------------------------------------------------------
    public SettingFontFragment(@NonNull Context context) {
        super(context);
    }


    private void initView(Context context) {
        inflate(context, R.layout.fragment_setting_font_select, this);
        recyclerView = findViewById(R.id.list_view);

        localTab = findViewById(R.id.local_font);
        localTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                tabIndex = 2;
                updateTabs();
                loadLocalFonts();
            }
        });

        selectLocalButton = findViewById(R.id.select_local);
        selectLocalButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The context must be a FragmentActivity, or this cast throws ClassCastException.
                MediaSelector mediaSelector = new MediaSelector((FragmentActivity) context);
                mediaSelector.selectLocalFont(new MediaSelector.MediaCallback() {
                    @Override
                    public void onMediaCaptured(String path) {
                        // A cancelled pick or a path to no file returns early, so no event is sent
                        // and fontPath keeps its old value.
                        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                            return;
                        }
                        /** 通知设置改变 */
                        sendSettingChangedEvent(2, path);
                        fontPath = path;
                        // Re-highlights across both lists, then redraws the local list so a picked
                        // file that is listed there shows as selected.
                        refreshSelection();
                        localFontAdapter.notifyDataSetChanged();
                    }
                });


            }
        });

        /** 消息机制获取资源数据 */
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Reloads only when the font cache has entries and the all tab is showing, so a
                // late load does not replace the recent or local list.
                if (msg.what == 5001 && CacheData.fontList.size() > 0 && allTab.isSelected()) {
                    loadAllFonts();
                }
            }
        };


        backgrounds = new ArrayList<Background>();
        fontAdapter = new SettingFontSelectAdapter(context, backgrounds);
        fontAdapter.setItemClickListener(new ItemClickListener<Background>() {

            @Override
            public void onItemClick(int index, Background background) {
                fontAdapter.setSelectedPosition(index);
                // The no-font entry (id -1) is reported with its empty path; other entries are
                // reported only when they have a path, though fontPath is updated either way.
                if (background.getId() == -1 || !TextUtils.isEmpty(background.getPath())) {
                    sendSettingChangedEvent(2, background.getPath());
                }
                // Only picks made from the all tab go into the recent list, stamped with the
                // current time.
                if (allTab.isSelected()) {
                    LocalData.get().addRecentFont(new RecentBackground(background, System.currentTimeMillis()));
                }

                fontPath = background.getPath();
            }
        });


        localFonts = new ArrayList<FontBackground>();
        localFontAdapter = new LocalFontSelectAdapter(mContext, localFonts);
        localFontAdapter.setItemClickListener(new ItemClickListener<FontBackground>() {
            @Override
            public void onItemClick(int index, FontBackground localFont) {
                localFontAdapter.setSelectedPosition(index);
                // Local entries are reported without the path checks the other list applies.
                sendSettingChangedEvent(2, localFont.getFontPath());
                fontPath = localFont.getFontPath();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.addItemDecoration(
                new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                        super.getItemOffsets(outRect, view, parent, state);
                        // Zero offsets on every side, so list items sit flush against each other.
                        outRect.set(0, 0, 0, 0);
                    }
                }
        );

        // The all tab is the starting view: its adapter is set, the cache load is started, and the
        // list is filled from whatever the cache holds now.
        recyclerView.setAdapter(fontAdapter);
        ResourceCacheLoader resourceCacheLoader = new ResourceCacheLoader(handler);
        resourceCacheLoader.loadFonts();
        loadAllFonts();

        recentTab = findViewById(R.id.recent_font);
        allTab = findViewById(R.id.all_font);
        // Only recent and all are set here; localTab keeps its layout state until updateTabs runs.
        recentTab.setSelected(false);
        allTab.setSelected(true);


        recentTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabIndex = 0;
                updateTabs();
                loadRecentFonts();
            }
        });
        allTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabIndex = 1;
                updateTabs();
                loadAllFonts();
            }
        });
    }


    /**
     * Puts a no-font entry with id -1 and an empty path first, then CacheData.fontList in reverse.
     * A cache of [A, B, C] gives [none, C, B, A].
     */
    private void loadAllFonts() {
        backgrounds.clear();
        Background noBackground = new Background();
        noBackground.setId(-1);
        noBackground.setPath("");
        backgrounds.add(noBackground);
        for (int i = CacheData.fontList.size() - 1; i >= 0; i--) {
            backgrounds.add(CacheData.fontList.get(i));
        }
        refreshSelection();
        recyclerView.setAdapter(fontAdapter);
    }


    private void loadLocalFonts() {
        FileManager.get();
        String fontRootPath = FileManager.getImportFileRoot();
        File file = new File(fontRootPath);
        // File.list returns null when the path is not a readable directory; the loop guard then
        // leaves localFonts empty.
        String[] fontFiles = file.list();
        localFonts.clear();
        for (int i = 0; fontFiles != null && i < fontFiles.length; i++) {
            // Builds each entry's full path by joining the folder and the file name with a slash.
            String fontFile = fontRootPath + "/" + fontFiles[i];
            localFonts.add(new FontBackground(fontFile));
        }
        refreshSelection();
        recyclerView.setAdapter(localFontAdapter);
    }

    private void loadRecentFonts() {
        ArrayList<RecentBackground> recentBackgrounds = LocalData.get().getRecentFontList();
        backgrounds.clear();
        for (int i = 0; i < recentBackgrounds.size(); i++) {
            backgrounds.add(recentBackgrounds.get(i).getBackground());
        }
        refreshSelection();
        recyclerView.setAdapter(fontAdapter);
    }

    /**
     * Highlights the first entry whose path equals fontPath in each list, or clears the highlight
     * with -1 when none matches.
     */
    private void refreshSelection() {
        int selectIndex = -1;

        for (int i = 0; i < backgrounds.size(); i++) {
            Background background = backgrounds.get(i);
            if (TextUtils.equals(background.getPath(), fontPath)) {
                selectIndex = i;
                // A match in backgrounds is also written to the recent list with the current time,
                // so setData and every tab load can add recent entries.
                LocalData.get().addRecentFont(new RecentBackground(background, System.currentTimeMillis()));
                break;
            }
        }
        fontAdapter.setSelectedPosition(selectIndex);

        selectIndex = -1;
        for (int i = 0; i < localFonts.size(); i++) {
            FontBackground fontBackground = localFonts.get(i);
            if (TextUtils.equals(fontBackground.getFontPath(), fontPath)) {
                selectIndex = i;
                break;
            }
        }
        localFontAdapter.setSelectedPosition(selectIndex);

    }

    /**
     * Exactly one tab is marked selected; the handler and the font click read allTab's state to
     * know which tab is showing.
     */
    private void updateTabs() {
        recentTab.setSelected(tabIndex == 0);
        allTab.setSelected(tabIndex == 1);
        localTab.setSelected(tabIndex == 2);
    }
    // ----------------------------------------------------------------------------

    @Override
    protected void init(Context context) {
        initView(context);
    }

    /**
     * Stores the path and re-highlights without sending any event.
     */
    public void setData(String thefontPath) {
        this.fontPath = thefontPath;
        refreshSelection();
    }


    public String getMenuName() {
        return "font";
    }
}
