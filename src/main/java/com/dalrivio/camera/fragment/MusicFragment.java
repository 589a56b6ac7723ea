/*
 * Lets the user choose camera music from two tabs: cloud categories that a SortLoader loads into a
 * two-column grid, and a local list filled by a scan, a document picker or audio extracted from a
 * video. Each path ends in selectMusic, which reports a MusicInfo2 to the MusicListener and then
 * calls confirmOrClose. That call hides the cloud sound panel if it is open, and otherwise reports
 * onSure. onCreateView wires the views in a fixed order, and the one child transaction begun in
 * initViews is committed on the first category click.
 */
package com.dalrivio.camera.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.vecore.base.lib.utils.FileUtils;
import com.dalrivio.camera.R;
import com.dalrivio.camera.adapter.MusicSortAdapter;
import com.dalrivio.camera.adapter.SoundAdapter;
import com.dalrivio.publik.fragment.BaseFragment;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.demo.recorder.activity.ExtractAudioActivity;
import com.pelvovik.model.ISortApi;
import com.dalrivio.camera.model.MusicInfo2;
import com.dalrivio.camera.model.SortLoader;
import com.dalrivio.camera.utils.LocalMusicLoader;
import com.dalrivio.camera.utils.MediaPathUtils;

import java.util.ArrayList;
import java.util.List;

import importer.AudioImportHelper;

/**
 * Screen state lives in instance fields that onCreateView sets up; the source type and data come
 * from the arguments read in onAttach.
 */
public class MusicFragment extends BaseFragment {

    private TextView name, title, tv_selected_music, tv_local_music;
    private AppBarLayout app_bar;
    private RecyclerView rv_sort_sound,rv_local_music;
    /**
     * The same list instance is passed to the sort adapter each time, and it is cleared and
     * refilled on every load result.
     */
    private final ArrayList<ISortApi> sortList = new ArrayList<>();
    private MusicListener musicListener;
    private MusicSortAdapter sortAdapter;
    /**
     * Begun once in initViews and committed only the first time showCloudSound runs, so later
     * category clicks reuse cloudSoundFragment instead of committing again.
     */
    private FragmentTransaction fragmentTransaction;
    private CloudSoundFragment cloudSoundFragment;
    private SortLoader cloudLoader;
    private String sourceType, sourceData;
    private SoundAdapter soundAdapter;
    private AudioImportHelper musicScanHelper;
    /**
     * Replaced with a new list by reloadLocalMusic; while it is empty, opening the local tab
     * triggers a scan.
     */
    private ArrayList<MusicInfo2> localMusicList = new ArrayList<>();
    private ActivityResultLauncher<String[]> pickFileLauncher;

    String id = null;


    /**
     * A null info or a missing listener makes this a no-op. After a selection is reported,
     * confirmOrClose either closes an open cloud panel (returning -2) or confirms with onSure.
     */
    private void selectMusic(MusicInfo2 soundInfo2) {
        if (soundInfo2 != null && musicListener != null) {
            musicListener.onMusicSelected(soundInfo2);
            confirmOrClose();
        }
    }

    private void launchFilePicker() {
        if (pickFileLauncher != null) {
            // OpenDocument accepts MIME patterns, so only audio documents are offered.
            pickFileLauncher.launch(new String[]{"audio/*"});
        }
    }

    /**
     * Fallback used when the URI has no readable file path: MediaPathUtils is asked for a local
     * path under the "audio" tag, and an empty result shows a parsing-error toast instead of
     * selecting anything.
     */
    private void handlePickedUri(Uri uri) {
        String audioPath = MediaPathUtils.saveToLocalPath(getContext(), uri, "audio");
        if (!TextUtils.isEmpty(audioPath)) {
            selectLocalFile(audioPath);
        } else {
            Toast.makeText(getContext(), getString(R.string.vecamera_error_parsing), Toast.LENGTH_SHORT).show();
        }
    }

    private void initSortList() {
        if (getActivity() == null) {
            return;
        }

        rv_sort_sound.setLayoutManager(new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false));
        sortAdapter = new MusicSortAdapter(Glide.with(this), getContext());
        sortAdapter.setOnItemClickListener((position, data) -> onSortClick(position, data));
        rv_sort_sound.setAdapter(sortAdapter);

        // Without both a type and data, no loader is created and the grid is hidden with an empty
        // list, so cloudLoader stays null and onDestroy skips cancel.
        if (TextUtils.isEmpty(sourceType) || TextUtils.isEmpty(sourceData)) {
            rv_sort_sound.setVisibility(View.GONE);
            sortList.clear();
            sortAdapter.setItems(sortList, 0);
            return;
        }

        // Only onSortLoaded and onFailed act here; the data and list callbacks are left empty.
        cloudLoader = new SortLoader(new SortLoader.SortLoadCallback() {
            @Override
            public void onDataLoaded(List list, String dataSource) {
            }

            @Override
            public void onSortLoaded(ArrayList<ISortApi> list) {
                sortList.clear();
                if (list != null && list.size() > 0) {
                    sortList.addAll(list);
                }
                sortAdapter.setItems(sortList, 0);
                // An empty result is handled like a failure and hides the grid, for example when
                // the loader returns a null or zero-size list.
                if (sortList.size() <= 0) {
                    onFailed();
                }
            }

            @Override
            public void onFailed() {
                rv_sort_sound.setVisibility(View.GONE);
            }

            @Override
            public void onListLoaded(List list) {
            }
        }, sourceType, sourceData, "cloud_music");
        cloudLoader.load();
    }

    private void onSortClick(int index, Object data) {
        // The sort adapter hands back ISortApi items, so the cast holds for its click data.
        showCloudSound((ISortApi) data);
    }

    private void onSureClick(View view) {
        confirmOrClose();
    }

    /**
     * The title appears once the bar has scrolled past the name view's bottom edge or reached its
     * full scroll range. For example, height 60 and y 40 shows it from offset -100 on.
     */
    private void onAppBarOffsetChanged(AppBarLayout appBarLayout, int offset) {
        // The offset is zero when the bar is fully expanded and negative while it collapses, so
        // its magnitude is compared against the name view's bottom and the scroll range.
        if (Math.abs(offset) >= name.getHeight() + name.getY()
                || Math.abs(offset) >= appBarLayout.getTotalScrollRange()) {
            findView(R.id.tvTitle).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.tvTitle).setVisibility(View.GONE);
        }
    }

    /**
     * Shows the category grid and hides the local list together with its import and extract row.
     * initViews calls this before initSortList, which may hide the grid again.
     */
    private void showSelectedTab(View view) {
        tv_selected_music.setSelected(true);
        tv_local_music.setSelected(false);
        rv_local_music.setVisibility(View.GONE);
        rv_sort_sound.setVisibility(View.VISIBLE);
        localLayout.setVisibility(View.GONE);
        name.setText(getResources().getText(R.string.vecamera_selected_music));  // 切换回精选音乐时恢复原标题
        title.setText(getResources().getText(R.string.vecamera_selected_music));
    }

    private void showLocalTab(View view) {
        // Scans only when nothing has been loaded yet. The helper was built with refreshLocalMusic
        // as its callback, which reloads the list.
        if (localMusicList == null || localMusicList.size() == 0) {
            musicScanHelper.scan();
        }
        tv_selected_music.setSelected(false);
        tv_local_music.setSelected(true);
        rv_local_music.setVisibility(View.VISIBLE);
        rv_sort_sound.setVisibility(View.GONE);
        localLayout.setVisibility(View.VISIBLE);
        name.setText(getResources().getText(R.string.vecamera_local_music));
        title.setText(getResources().getText(R.string.vecamera_local_music));
    }

    private void refreshLocalMusic() {
        reloadLocalMusic();
    }

    private void onFilePicked(Uri uri) {
        Context context = getContext();
        // OpenDocument delivers null when the picker is dismissed, so there is nothing to do.
        if (uri == null || context == null) {
            return;
        }
        String path = null;
        try {
            // A resolvable path to an existing file is selected directly. A missing path, a path
            // to a file that does not exist, or an exception all fall back to handlePickedUri.
            path = MediaPathUtils.getRealPath(context, uri);
            if (!TextUtils.isEmpty(path) && FileUtils.isExist(path)) {
                selectLocalFile(path);
            } else {
                handlePickedUri(uri);
            }
        } catch (Exception e) {
            Log.e(TAG, "onCreate: " + e.getMessage());
            handlePickedUri(uri);
        }
    }

    private void onImportClick(View view) {
        launchFilePicker();
    }

    private void onLocalMusicClick(int position, Object data) {
        selectMusic((MusicInfo2) data);
    }

    /**
     * The "type" and "data" keys are read back in onAttach.
     */
    public static MusicFragment newInstance(String sourceType, String data) {
        MusicFragment fragment = new MusicFragment();
        Bundle args = new Bundle();
        args.putString("type", sourceType);
        args.putString("data", data);
        fragment.setArguments(args);
        return fragment;
    }

    private LinearLayout localLayout;
    private TextView extractView, importFromFileView;

    private void initLocalViews() {
        // Picker results go to onFilePicked; the launcher must exist before onImportClick can
        // launch it.
        pickFileLauncher = registerForActivityResult(new ActivityResultContracts.OpenDocument(), uri -> onFilePicked(uri));

        localLayout = (LinearLayout) findView(R.id.ll_local);
        extractView = (TextView) findView(R.id.tv_extract);

        importFromFileView = (TextView) findView(R.id.tv_import_from_file);
        rv_local_music = (RecyclerView) findView(R.id.rv_local_music);
        extractView.setOnClickListener(view -> onExtractClick(view));
        importFromFileView.setOnClickListener(view -> onImportClick(view));
        rv_local_music.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        soundAdapter = new SoundAdapter(mContext, Glide.with(this));
        rv_local_music.setAdapter(soundAdapter);
        soundAdapter.setOnItemClickListener((position, data) -> onLocalMusicClick(position, data));
    }

    private void onExtractClick(View view) {
        // Request code 100 starts the chain that RecorderActivity hands to onActivityResult.
        SdkEntry.extractMusic(requireActivity(), 100);
    }

    /**
     * 100 returns the video picked from the album, handed to ExtractAudioActivity under 101; 101
     * returns its extracted sound, which becomes the camera's music.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == 100) {
            ArrayList<String> mediaList = data.getStringArrayListExtra("album_result");
            // Only the first path from the album result is passed on for extraction.
            if (mediaList != null && mediaList.size() > 0) {
                Intent intent = new Intent(requireActivity(), ExtractAudioActivity.class);
                intent.putExtra("album_result", mediaList.get(0));
                // The extraction is started from the activity with request code 101, so its result
                // comes back through the second branch.
                requireActivity().startActivityForResult(intent, 101);
            }
        } else if (requestCode == 101) {
            // The extracted audio path comes back under the same "album_result" key that carried
            // the video.
            selectLocalFile(data.getStringExtra("album_result"));
        }
    }

    /**
     * Wraps a bare file path so that imported, extracted and picked files reach the listener the
     * same way cloud picks do.
     */
    private void selectLocalFile(String audioPath) {
        MusicInfo2 info = new MusicInfo2(audioPath);
        selectMusic(info);
    }

    private void showCloudSound(ISortApi data) {
        // The first call creates the child fragment and commits the shared transaction. Later
        // calls only reset its source, title and listener.
        if (cloudSoundFragment == null) {
            cloudSoundFragment = new CloudSoundFragment();
            fragmentTransaction.replace(R.id.ll_fragment, cloudSoundFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
        // 保存排序id
        if (id == null) id = data.getId();
        // Uses the clicked category id with the same source data and "cloud_music" tag that the
        // category loader uses.
        cloudSoundFragment.setSource(data.getId(), sourceData, "cloud_music");
        cloudSoundFragment.setTitle(data.getName());
        cloudSoundFragment.setListener(new CloudSoundFragment.SoundSelectListener() {
            @Override
            public void onSoundSelected(MusicInfo2 info) {
                selectMusic(info);
            }

            @Override
            public void onComplete() {
                // Completion hides the panel, so a later confirmOrClose goes straight to onSure.
                findView(R.id.ll_fragment).setVisibility(View.GONE);
            }
        });
        findView(R.id.ll_fragment).setVisibility(View.VISIBLE);
    }

    private void reloadLocalMusic() {
        localMusicList.clear();
        // The loader's result replaces the list reference, and the adapter is given that new list.
        localMusicList = LocalMusicLoader.loadLocalMusic(mContext);
        soundAdapter.setSounds(localMusicList);
    }


    /**
     * Must run after initLocalViews, because showSelectedTab touches rv_local_music and
     * localLayout. It must also run before initSortList, which needs rv_sort_sound.
     */
    public void initViews() {
        fragmentTransaction = getChildFragmentManager().beginTransaction();
        findView(R.id.iv_sure).setOnClickListener(view -> onSureClick(view));
        rv_sort_sound = (RecyclerView) findView(R.id.rv_sort_sound);
        app_bar = (AppBarLayout) findView(R.id.app_bar);
        name = (TextView) findView(R.id.tv_name);
        title = (TextView) findView(R.id.tvTitle);
        app_bar.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, offset) -> onAppBarOffsetChanged(appBarLayout, offset));
        tv_selected_music = (TextView) findView(R.id.tv_selected_music);
        tv_local_music = (TextView) findView(R.id.tv_local_music);
        //选中状态
        showSelectedTab(tv_selected_music);
        tv_selected_music.setOnClickListener(view -> showSelectedTab(view));
        tv_local_music.setOnClickListener(view -> showLocalTab(view));
    }

    /**
     * Returns -2 when it only closed the open cloud panel and 0 when it confirmed. Playback is
     * paused first in both cases, so soundAdapter must already exist.
     */
    public int confirmOrClose() {
        soundAdapter.pausePlayback();
        if (findView(R.id.ll_fragment).getVisibility() == View.VISIBLE) {
            findView(R.id.ll_fragment).setVisibility(View.GONE);
            return -2;
        }
        if (musicListener != null) {
            musicListener.onSure();
        }
        return 0;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Bundle args = getArguments();
        if (args != null) {
            sourceType = args.getString("type");
            sourceData = args.getString("data");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // The order matters: the helper and local views come first, then the shared views and the
        // initial tab, then the category load that uses them.
        mRoot = inflater.inflate(R.layout.vecamera_fragment_recorder_music, container, false);

        // 初始化本地音乐扫描助手
        musicScanHelper = new AudioImportHelper(requireActivity(), this, this::refreshLocalMusic);
        initLocalViews();
        initViews();
        initSortList();
        return mRoot;
    }


    @Override
    public void onDestroy() {
        // Cancels the category load only if one was started, which happens only when both source
        // fields were present.
        super.onDestroy();
        if (cloudLoader != null) {
            cloudLoader.cancel();
        }
    }

    /**
     * onMusicSelected fires for every non-null selection. onSure fires only when confirmOrClose
     * runs with the cloud panel hidden.
     */
    public interface MusicListener {
        void onMusicSelected(MusicInfo2 music);

        void onSure();
    }

    /**
     * Without a listener, selections are dropped and confirming never reports onSure.
     */
    public void setMusicListener(MusicListener listener) {
        this.musicListener = listener;
    }


}
