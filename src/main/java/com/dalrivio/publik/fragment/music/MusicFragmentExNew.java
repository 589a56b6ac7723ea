/*
 * Music picker with two panes, a grid of online music categories and a list of songs stored on the
 * device, switched by two radio tabs. onAttach takes the host as player and mix-config source and
 * reads the URLs from the "uiconfig" argument. onCreateView builds both panes and then starts
 * CloudMusicLoader, whose callback fills the category grid. The local list is rebuilt on a pool
 * thread by refreshLocalMusic, which feeds the adapter through uiHandler messages and posts. Picks
 * from either pane go to the listener given to setListener and pause the host player.
 */
package com.dalrivio.publik.fragment.music;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.pelvovik.manager.UIConfiguration;
import com.dalrivio.publik.R;
import com.dalrivio.publik.adapter.MusicDataAdapter;
import com.dalrivio.publik.adapter.MusicSortAdapter;
import com.dalrivio.publik.adapter.MusicAdapter;
import com.dalrivio.publik.fragment.BaseFragment;
import com.dalrivio.publik.fragment.SoundSelectionFragment;
import com.pelvovik.model.AudioMusicInfo;
import com.dalrivio.publik.model.LocalMusic;
import com.dalrivio.publik.model.MenuItem;
import com.dalrivio.publik.model.MusicTrack;
import com.dalrivio.publik.model.LocalMusicList;
import com.dalrivio.publik.model.LocalMusicModel;
import com.dalrivio.publik.utils.MusicMixConfig;
import com.dalrivio.publik.utils.MixConfigProvider;

import cloudmusic.CloudMusicLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.nordanix.EditorControl;

public class MusicFragmentExNew extends BaseFragment {
    private SoundSelectionFragment.OnSoundSelectListener soundListener;
    /**
     * The host activity cast to EditorControl in onAttach; it is paused when a sound is picked or
     * the local pane is cancelled.
     */
    private EditorControl musicPlayer;
    private MusicMixConfig soundController;
    private String soundUrl = null;
    private String soundTypeUrl = null;
    /**
     * Replaced by onMusicLoaded; a click at grid position p reads entry p, so this list has to
     * stay aligned with the menu items given to sortAdapter.
     */
    private ArrayList<String> cloudCategories = new ArrayList<>();
    private TextView titleView, sortNameView, cancelView;
    private RadioButton selectedTab, localTab;
    private RecyclerView cloudRecycler;
    private RecyclerView localRecycler;
    private UIConfiguration uiConfig;
    private String newMusicUrl;

    private MusicSortAdapter sortAdapter;
    private MusicDataAdapter localAdapter;
    private String localTitle = null;
    private LocalMusicList localMusicList;
    /**
     * Path handed to the adapter as the current selection; it is reset to empty when the file no
     * longer exists.
     */
    private String selectedMusicPath = "";
    /**
     * Filled on the pool thread under its own lock and handed to the adapter on msgListRefresh.
     */
    private ArrayList<MusicAdapter.MusicAdapterItem> musicItems = new ArrayList<>();
    /**
     * groupId and itemCounter are reset by loadLocalItems at the start of every rebuild, so each
     * row's index equals its position in musicItems.
     */
    private int groupId = 0;
    private int itemCounter = 0;
    /**
     * Message codes for uiHandler; msgCloudLoaded has no case and ends in default.
     */
    private final int msgLocalLoaded = 1;
    private final int msgListRefresh = 2;
    private final int msgCloudLoaded = 3;
    private CloudMusicLoader cloudLoader;
    /**
     * Created without a Looper argument, so it runs on the looper of the thread that constructs
     * the fragment; pool-thread work reaches the adapter only through it.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgLocalLoaded:
                    // Queued before any addItem post of the same rebuild, and the queue runs in
                    // order, so the adapter is emptied before new rows arrive.
                    localAdapter.clearItems();
                    break;
                case msgListRefresh:
                    // if the selected file no longer exists, clear the path
                    if (!TextUtils.isEmpty(selectedMusicPath)
                            && !new File(selectedMusicPath).exists()) {
                        selectedMusicPath = "";
                    }

                    // Replaces the rows added one by one with the complete list once the scan is
                    // done.
                    localAdapter.setItems(musicItems, selectedMusicPath);

                    break;

                default:
                    break;
            }
        }
    };

    public MusicFragmentExNew() {
    }

    private CloudMusicLoader.CloudMusicCallback cloudCallback = new CloudMusicLoader.CloudMusicCallback() {
        @Override
        public void onCategoriesLoaded(List categories) {

        }

        @Override
        public void onMusicListLoaded(ArrayList<MenuItem> music) {
        }

        // Only this callback acts: it stores the category keys read on grid clicks and passes the
        // menu items to the sort adapter with -1; the other callbacks are ignored.
        @Override
        public void onMusicLoaded(ArrayList<String> categories, ArrayList<MenuItem> menuItems) {
            cloudCategories = categories;
            sortAdapter.setItems(menuItems, -1);
        }

        @Override
        public void onFailed() {

        }
    };

    /**
     * Called from initLocalList and again on every onResume.
     */
    private void refreshLocalMusic() {
        // musicItems is cleared on the pool thread, and loads run one at a time.
        ThreadPoolUtils.executeEx(() -> {
            // Clearing and refilling inside one lock keeps two refreshes from interleaving rows in
            // musicItems.
            synchronized (musicItems) {
                uiHandler.sendEmptyMessage(msgLocalLoaded);
                musicItems.clear();
                loadLocalItems();
            }
        });
    }

    private void loadCloudMusic() {
        // Needs sortAdapter from initCloudList, so onCreateView calls this after initViews; the
        // loader is kept so that onDestroy can cancel it.
        cloudLoader = new CloudMusicLoader(cloudCallback);
        cloudLoader.loadData(soundTypeUrl, "cloud_music");
    }

    private void initLocalList() {
        // localTitle must be set before refreshLocalMusic at the end of this method, because the
        // header row copies it.
        localTitle = getString(R.string.local_music);
        localMusicList = new LocalMusicList(getContext());
        localRecycler = (RecyclerView) findViewById(R.id.flLocal);
        localRecycler.setLayoutManager(new GridLayoutManager(context, 1, GridLayoutManager.VERTICAL, false));
        localAdapter = new MusicDataAdapter(getContext(), Glide.with(context));
        localAdapter.setSoundListener(new SoundSelectionFragment.OnSoundSelectListener() {
            @Override
            public void onSoundSelected(AudioMusicInfo entry) {
                // After a local pick the UI returns to the selected tab and the online grid, then
                // forwards the entry and pauses the player.
                selectedTab.setChecked(true);
                localTab.setChecked(false);
                findViewById(R.id.rv_music).setVisibility(View.VISIBLE);
                findViewById(R.id.flLocal).setVisibility(View.GONE);
                if (soundListener != null) {
                    soundListener.onSoundSelected(entry);
                }
                musicPlayer.pause();
            }

            @Override
            public void onCancel() {
            }
        });
        localRecycler.setAdapter(localAdapter);
        localRecycler.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // The app bar's y is 0 or more while it is fully shown, so the toolbar title is
                // hidden; once it is scrolled up (negative y) the title appears. The cloud grid
                // uses the same rule.
                float y = MusicFragmentExNew.this.findViewById(R.id.appbar).getY();
                if (y >= 0) {
                    titleView.setVisibility(View.GONE);
                } else {
                    titleView.setVisibility(View.VISIBLE);
                }
            }
        });

        refreshLocalMusic();
    }

    private void initCloudList() {
        cloudRecycler = (RecyclerView) findViewById(R.id.rv_music);
        cloudRecycler.setLayoutManager(new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false));
        sortAdapter = new MusicSortAdapter(context, Glide.with(context));
        // Opens a CloudSoundFragmentNew for the clicked category in the flData overlay; both pick
        // and cancel hide the overlay and remove the sub-fragment, but only a pick is forwarded
        // and pauses the player.
        sortAdapter.setOnItemClickListener((position, item) -> {
            findViewById(R.id.flData).setVisibility(View.VISIBLE);
            CloudSoundFragmentNew soundFragment = new CloudSoundFragmentNew();
            soundFragment.setListener(new SoundSelectionFragment.OnSoundSelectListener() {
                @Override
                public void onSoundSelected(AudioMusicInfo entry) {
                    if (soundListener != null) {
                        soundListener.onSoundSelected(entry);
                    }
                    findViewById(R.id.flData).setVisibility(View.GONE);
                    removeFragment(soundFragment);
                    musicPlayer.pause();
                }

                @Override
                public void onCancel() {
                    findViewById(R.id.flData).setVisibility(View.GONE);
                    removeFragment(soundFragment);
                }
            });
            soundFragment.setData(cloudCategories.get(position),
                    soundUrl,
                    "cloud_music");
            loadFragment(R.id.flData, soundFragment, false, true);
        });
        cloudRecycler.setAdapter(sortAdapter);
        cloudRecycler.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                float y = MusicFragmentExNew.this.findViewById(R.id.appbar).getY();
                if (y >= 0) {
                    titleView.setVisibility(View.GONE);
                } else {
                    titleView.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    private void initViews() {

        selectedTab = (RadioButton) findViewById(R.id.btn_selected);
        titleView = (TextView) findViewById(R.id.tvTitle);
        sortNameView = (TextView) findViewById(R.id.tvSortName);
        cancelView = (TextView) findViewById(R.id.tvCancel);
        localTab = (RadioButton) findViewById(R.id.btn_local);

        // Cancel returns to the online pane, and the two radio buttons switch panes.
        cancelView.setOnClickListener(this::onCancelClicked);
        selectedTab.setOnClickListener(this::onSelectedTabClicked);
        localTab.setOnClickListener(this::onLocalTabClicked);
        /**
         * 在线音乐分类列表
         */
        initCloudList();

        /**
         * 本地音乐分类列表
         */
        initLocalList();
    }

    private void loadLocalItems() {
        // Row 0 is a header (itemType 1) titled localTitle, followed by one row (itemType 0) per
        // track, all in group 2 with mode 2; e.g. three tracks give indexes 0 to 3.
        itemCounter = 0;
        groupId = 2;
        MusicAdapter.MusicAdapterItem item = new MusicAdapter.MusicAdapterItem();
        item.musicModel = null;
        item.itemType = 1;
        item.title = localTitle;
        item.mode = 2;
        item.group = groupId;
        item.index = itemCounter++;

        if (localAdapter != null) {
            // Rows are posted to the main-thread queue one at a time, so the adapter grows during
            // the scan, while musicItems is updated here on the pool thread.
            uiHandler.post(() -> localAdapter.addItem(item));
        }
        musicItems.add(item);

        appendMusicItems(1, null);
        // Sent after the scan so that the handler swaps in the full list.
        uiHandler.sendEmptyMessage(msgListRefresh);
        uiHandler.sendEmptyMessage(msgCloudLoaded);
    }

    /**
     * Resets the tabs to the online pane, releases the adapter's player, and pauses then refreshes
     * the host player.
     */
    private void onCancelClicked(View view) {
        selectedTab.setChecked(true);
        localTab.setChecked(false);
        findViewById(R.id.rv_music).setVisibility(View.VISIBLE);
        findViewById(R.id.flLocal).setVisibility(View.GONE);
        if (localAdapter != null) {
            localAdapter.releasePlayer();
        }
        musicPlayer.pause();
        musicPlayer.refresh();
    }

    /**
     * 已选列表
     */
    private void onSelectedTabClicked(View view) {
        titleView.setText(getResources().getString(R.string.vepub_splice_selected_music));
        sortNameView.setText(getResources().getString(R.string.vepub_splice_selected_music));
        findViewById(R.id.flLocal).setVisibility(View.GONE);
        findViewById(R.id.rv_music).setVisibility(View.VISIBLE);
    }

    /**
     * 本地列表
     */
    private void onLocalTabClicked(View view) {
        titleView.setText(getResources().getString(R.string.vepub_splice_local_music));
        sortNameView.setText(getResources().getString(R.string.vepub_splice_local_music));
        findViewById(R.id.flLocal).setVisibility(View.VISIBLE);
        findViewById(R.id.rv_music).setVisibility(View.GONE);
    }

    /**
     * Asks localMusicList to load with the given type and paths, then turns every non-null track
     * into a LocalMusicModel row, continuing itemCounter after the header.
     */
    private void appendMusicItems(int type, ArrayList<String> paths) {
        localMusicList.loadMusicItems(type, paths);
        MusicAdapter.MusicAdapterItem item;
        for (int i = 0; i < localMusicList.size(); ++i) {
            MusicTrack track = localMusicList.get(i);
            if (track == null) {
                continue;
            }
            LocalMusic lm = new LocalMusic();
            lm.setLocalPath(track.getPath());
            lm.setMusicName(track.getName());
            lm.setDuration(track.getDuration());
            item = new MusicAdapter.MusicAdapterItem();
            item.musicModel = new LocalMusicModel(lm);
            item.mode = 2;
            item.itemType = 0;
            item.group = groupId;
            item.index = itemCounter++;
            if (localAdapter != null) {
                // A copy is taken because item is reassigned on each pass, and a lambda may
                // capture only effectively final locals.
                MusicAdapter.MusicAdapterItem added = item;
                uiHandler.post(() -> localAdapter.addItem(added));
            }
            musicItems.add(item);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement both EditorControl and MixConfigProvider, otherwise these casts
        // throw ClassCastException.
        musicPlayer = (EditorControl) context;
        MixConfigProvider provider = (MixConfigProvider) context;
        soundController = provider.getMixConfig();
        if (getArguments() != null) {
            // Without arguments the URLs stay null; with them, newMusicUrl is trimmed and the two
            // sound URLs are copied.
            uiConfig = getArguments().getParcelable("uiconfig");
            newMusicUrl = uiConfig.newMusicUrl.trim();
            soundTypeUrl = uiConfig.soundTypeUrl;
            soundUrl = uiConfig.soundUrl;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vepub_music_fragment_new, container, false);
        initViews();

        loadCloudMusic();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases local playback and cancels the cloud loader that onCreateView started.
        if (localAdapter != null) {
            localAdapter.releasePlayer();
        }
        cloudLoader.cancel();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Playback stops when the fragment leaves the foreground; onResume then scans local music
        // again.
        if (localAdapter != null) {
            localAdapter.stopPlayback();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshLocalMusic();
    }

    public void setListener(SoundSelectionFragment.OnSoundSelectListener listener) {
        this.soundListener = listener;
    }
}
