/*
 * Lets the user pick a background sound from a grid of cloud music categories or from a local
 * music list, then turns the choice into a SoundInfo placed on the editor timeline. Arguments read
 * in onAttach decide the category source, whether the local tab opens first, and whether results
 * go to the host EditorView or to a MusicListener. Tapping a category opens CloudSoundFragment in
 * a child panel. The local tab offers device music, a document-picker import and an extraction
 * flow that runs through onActivityResult. Every selection route ends in addMusicToTimeline, which
 * computes trim and placement, delivers the sound and puts the UI back on the category tab.
 */
package com.pelvovik.fragment.edit;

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
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.pelvovik.R;
import com.pelvovik.adapter.MusicSortAdapter;
import com.pelvovik.adapter.SoundAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.contracts.SAFContract;
import com.pelvovik.contracts.OpenDocumentRequest;
import com.pelvovik.demo.recorder.activity.ExtractAudioActivity;
import com.pelvovik.fragment.CloudSoundFragment;
import com.pelvovik.model.AudioMusicInfo;
import com.pelvovik.model.CloudAuthorizationInfo;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.WebMusicInfo;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.vecore.base.lib.utils.FileUtils;
import com.dalrivio.camera.utils.MediaPathUtils;

import java.io.File;
import java.util.ArrayList;

import app.edit.callback.EditorView;
import app.edit.callback.MusicPickListener;

import helper.LocalMusicRequester;

import com.dalrivio.publik.utils.DragListener;
import app.media.TimeUtils;

public class MusicFragment extends BaseFragment {

    /**
     * Category type and data read from the "type" and "data" arguments in onAttach; if either is
     * empty, initCloudList skips loading and leaves the category grid hidden.
     */
    private String sortType;
    private String sortData;
    private EditorView editorCallback;
    private SortModel cloudMusicLoader;
    private LocalMusicRequester sortController;
    private SoundAdapter soundAdapter;
    /**
     * Backing list for sortAdapter, cleared and refilled on every onSortData call.
     */
    private final ArrayList<ISortApi> sortList = new ArrayList<>();
    private MusicSortAdapter sortAdapter;
    private RecyclerView sortRecycler;
    private TextView nameTitle;
    private TextView titleView;
    private AppBarLayout appBar;
    private TextView selectedTab;
    private TextView localTab;
    private ActivityResultLauncher<OpenDocumentRequest> pickLauncher;
    private LinearLayout localContainer;
    private TextView extractButton;
    private TextView importButton;
    private RecyclerView localMusicRecycler;
    private CustomLoadingView loadingView;
    /**
     * Started once in initViews and committed only by the first showCloudSound call, because
     * cloudSoundFragment is non-null after that.
     */
    private FragmentTransaction fragmentTransaction;
    private CloudSoundFragment cloudSoundFragment;
    private boolean isPad = false;
    /**
     * Set from the "_local_video" argument; when true, onCreateView opens on the local tab and
     * starts the local music request at once.
     */
    private boolean localVideoMode = false;
    private ArrayList<WebMusicInfo> webMusicList = new ArrayList<>();
    /**
     * Id of the first category opened; the child fragment's selection callback hides the loading
     * view only when it reports this id.
     */
    String sortId = null;
    /**
     * Receives the result and the cancel signal only when editorCallback is null, which is the
     * case when the fragment was created with enableCallback set.
     */
    private MusicListener musicListener;


    public static MusicFragment newInstance(String sortId, String sortData,  CloudAuthorizationInfo authorizationInfo) {
        return newInstanceWithAuth(sortId, sortData, authorizationInfo, false);
    }

    /**
     * The authorization info is not stored in the arguments; only the type, the data and the
     * callback flag are.
     */
    public static MusicFragment newInstanceWithAuth(String sortId, String sortData, CloudAuthorizationInfo authorizationInfo, boolean useDirectCallbacks) {
        MusicFragment musicFragment = new MusicFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", sortId);
        bundle.putString("data", sortData);
        bundle.putBoolean("enableCallback", useDirectCallbacks);
        musicFragment.setArguments(bundle);
        return musicFragment;
    }

    /**
     * Same as newInstanceWithAuth, plus the "_local_video" flag that makes onCreateView start on
     * the local tab.
     */
    public static MusicFragment newInstanceLocal(String sortId, String sortData, boolean isLocalVideo, boolean enableCallback) {
        MusicFragment musicFragment = new MusicFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", sortId);
        bundle.putString("data", sortData);
        bundle.putBoolean("_local_video", isLocalVideo);
        bundle.putBoolean("enableCallback", enableCallback);
        musicFragment.setArguments(bundle);
        return musicFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The pad flag picks the layout and also stops addMusicToTimeline from calling
        // selectScene.
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad)
            rootView = inflater.inflate(R.layout.fragment_edit_pad_music, container, false);
        else
            rootView = inflater.inflate(R.layout.fragment_edit_music, container, false);
        // The requester gets reloadLocalSounds as its callback, so completed requests refill the
        // local list through loadLocalSounds.
        sortController = new LocalMusicRequester(requireActivity(), this, this::reloadLocalSounds);
        // The order matters: initViews and initLocalViews bind the views and adapters that
        // initCloudList and the local-mode block below use.
        initViews();
        initLocalViews();
        initCloudList();
        // Repeats showLocalMusic's tab switch, but always issues the request instead of checking
        // whether webMusicList is empty.
        if (localVideoMode) {
            sortController.request();
            selectedTab.setSelected(false);
            localTab.setSelected(true);
            localMusicRecycler.setVisibility(View.VISIBLE);
            sortRecycler.setVisibility(View.GONE);
            localContainer.setVisibility(View.VISIBLE);
            nameTitle.setText(getResources().getText(R.string.local_music));
            titleView.setText(getResources().getText(R.string.local_music));
        }


        return rootView;

    }

    @Override
    public int onBackPressed2() {
        // Back closes an open category panel first and returns -2, leaving this fragment on
        // screen.
        if (findView(R.id.ll_fragment).getVisibility() == View.VISIBLE) {
            findView(R.id.ll_fragment).setVisibility(View.GONE);
            return -2;
        }
        // If the local tab is showing, switch back to the category tab so the fragment reopens in
        // its default state.
        if (localMusicRecycler.getVisibility() == View.VISIBLE) {
            selectedTab.setSelected(true);
            localTab.setSelected(false);
            nameTitle.setText(getResources().getText(R.string.vemultitrack_selected_music));
            titleView.setText(getResources().getText(R.string.vemultitrack_selected_music));
            localMusicRecycler.setVisibility(View.GONE);
            localContainer.setVisibility(View.GONE);
            sortRecycler.setVisibility(View.VISIBLE);
        }
        // With a host editor, back unlocks it; otherwise the listener is told the pick was
        // cancelled. Either case returns -1.
        if (null != editorCallback) {
            editorCallback.setLocked(false);
            return -1;
        } else if (musicListener != null) {
            musicListener.onCancel();
            return -1;
        }
        return super.onBackPressed2();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loader exists only if initCloudList got a non-empty type and data, hence the null
        // check.
        if (null != cloudMusicLoader) {
            cloudMusicLoader.recycle();
        }
    }

    public void setMusicListener(MusicListener listener) {
        musicListener = listener;
    }

    private void initCloudList() {
        if (getActivity() == null) return;
        // Categories are shown in a two-column vertical grid.
        sortRecycler.setLayoutManager(new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false));
        sortAdapter = new MusicSortAdapter(Glide.with(this), getContext());
        sortAdapter.setOnItemClickListener((position, textView) -> {
            ISortApi sortApi = (ISortApi) textView;
            showCloudSound(sortApi);
        });
        sortRecycler.setAdapter(sortAdapter);
        // With no category source there is nothing to load: the loading view, grid and local
        // container are hidden and the adapter gets an empty list.
        if (TextUtils.isEmpty(sortType) || TextUtils.isEmpty(sortData)) {
            loadingView.setVisibility(View.GONE);
            sortRecycler.setVisibility(View.GONE);
            localContainer.setVisibility(View.GONE);
            sortList.clear();
            sortAdapter.updateItems(sortList, 0);
            return;
        }

        // Results arrive through this callback; the empty-result and error paths call into each
        // other, so both must be kept in step.
        cloudMusicLoader = new SortModel(getContext(), sortType,
                sortData, "cloud_music", new SortModel.SortResultCallback() {
            @Override
            public void onSortData(ArrayList<ISortApi> sortApiArrayList) {
                sortList.clear();
                // A null or empty result leaves sortList empty, and the check below then reports
                // it through onFailed with the data_null text.
                if (null != sortApiArrayList && sortApiArrayList.size() > 0) {
                    sortList.addAll(sortApiArrayList);
                }
                sortAdapter.updateItems(sortList, 1);
                if (sortList.size() <= 0) {
                    onFailed(getString(R.string.data_null));
                }
            }

            @Override
            public void onFailed(String errStr) {
                // A network error hides the spinner and grid and goes through onSortData(null), so
                // the outcome is decided by onSortData's empty-list check. Any other message is
                // shown in the loading view's error state, whose reload calls getApiSort again.
                if (hostContext.getString(R.string.please_check_network).equals(errStr)) {
                    loadingView.setVisibility(View.GONE);
                    sortRecycler.setVisibility(View.GONE);
                    onSortData(null);
                } else {
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.loadError(errStr);
                }
            }
        });

        cloudMusicLoader.getApiSort();

    }

    private void initViews() {
        sortRecycler = (RecyclerView) findView(R.id.rv_sort_sound);
        appBar = (AppBarLayout) findView(R.id.app_bar);
        nameTitle = (TextView) findView(R.id.tv_name);
        titleView = (TextView) findView(R.id.tvTitle);
        appBar.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, offset) -> {
            // The collapsed title is shown only when the app bar has scrolled by exactly the name
            // view's height plus its Y offset, meaning the large title is fully out of view.
            if (Math.abs(offset) == nameTitle.getHeight() + nameTitle.getY()) {
                findView(R.id.tvTitle).setVisibility(View.VISIBLE);
            } else {
                findView(R.id.tvTitle).setVisibility(View.GONE);
            }
        });
        selectedTab = (TextView) findView(R.id.tv_selected_music);
        localTab = (TextView) findView(R.id.tv_local_music);
        loadingView = (CustomLoadingView) findView(R.id.loading);

        // Select by default
        selectedTab.setSelected(true);
        // Returning to the category tab also pauses any local preview that is playing.
        selectedTab.setOnClickListener(view -> {
            selectedTab.setSelected(true);
            localTab.setSelected(false);
            localMusicRecycler.setVisibility(View.GONE);
            sortRecycler.setVisibility(View.VISIBLE);
            localContainer.setVisibility(View.GONE);
            nameTitle.setText(getResources().getText(R.string.vemultitrack_selected_music));
            titleView.setText(getResources().getText(R.string.vemultitrack_selected_music));
            if (null != soundAdapter) {
                soundAdapter.pausePlayback();
            }

        });
        localTab.setOnClickListener(view -> {
            showLocalMusic();
        });

        // The loading view's cancel action is routed to onBackPressed2; its reload returns false
        // when no loader was created, so nothing is retried.
        loadingView.setHideCancel(true);
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public void onCancel() {
                onBackPressed2();
            }

            @Override
            public boolean reloadLoading() {
                if (null != cloudMusicLoader) {
                    cloudMusicLoader.getApiSort();
                    return true;
                }
                return false;
            }
        });

        // Begun here but committed later in showCloudSound; a transaction can be committed only
        // once.
        fragmentTransaction = getChildFragmentManager().beginTransaction();
        findView(R.id.tvCancel).setOnClickListener(view -> {
            soundAdapter.pausePlayback();
            onBackPressed2();
        });


    }

    private void showLocalMusic() {
        // Local music is queried only while the list is empty; after the first load, switching
        // tabs reuses the list already held.
        if (webMusicList == null || webMusicList.size() == 0) {
            sortController.request();

        }
        selectedTab.setSelected(false);
        localTab.setSelected(true);
        localMusicRecycler.setVisibility(View.VISIBLE);
        sortRecycler.setVisibility(View.GONE);
        localContainer.setVisibility(View.VISIBLE);
        nameTitle.setText(getResources().getText(R.string.local_music));
        titleView.setText(getResources().getText(R.string.local_music));
    }

    private void initLocalViews() {
        // Registration runs during onCreateView, before the fragment is started, as the Activity
        // Result API requires.
        pickLauncher = registerForActivityResult(new SAFContract(), result -> {
            Context context = getContext();
            if (result == null || context == null) return;


            // Only the first returned Uri is used; the request asks for a single document.
            Uri uri = result.getUris().get(0);
            String path;
            try {
                // Only the read and write grant bits of the result flags are kept, because
                // takePersistableUriPermission accepts only those.
                int flags = result.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                context.getContentResolver().takePersistableUriPermission(uri, flags);
                path = MediaPathUtils.getPath(context, uri);
                // A readable file path is used directly; otherwise, and also when any step above
                // throws, importAudioUri copies the content into a file instead.
                if (!TextUtils.isEmpty(path) && FileUtils.isExist(path)) {
                    addLocalPath(path);
                } else {
                    importAudioUri(uri);
                }
            } catch (Exception e) {
                Log.e(instanceTag, "onCreate: " + e.getMessage());
                importAudioUri(uri);
            }
        });

        localContainer = (LinearLayout) findView(R.id.ll_local);
        extractButton = (TextView) findView(R.id.tv_extract);
        importButton = (TextView) findView(R.id.tv_import_from_file);
        localMusicRecycler = (RecyclerView) findView(R.id.rv_local_music);
        extractButton.setOnClickListener(this::onExtractClick);
        importButton.setOnClickListener(this::onImportFileClick);
        localMusicRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        soundAdapter = new SoundAdapter(hostContext, Glide.with(this));
        localMusicRecycler.setAdapter(soundAdapter);
        soundAdapter.setOnItemClickListener((position, o) -> {
            WebMusicInfo audioMusicInfo = (WebMusicInfo) o;
            // A range end of -1 means no end was chosen, so the track's full duration is used as
            // the end. For example, a 30000 ms track with range start 5000 becomes start 5000, end
            // 30000.
            if (soundAdapter.getRangeEnd() == -1) {
                addMusicToTimeline(new AudioMusicInfo(audioMusicInfo.getLocalPath(), audioMusicInfo.getMusicName(), soundAdapter.getRangeStart(), (int) audioMusicInfo.getDuration(), (int) audioMusicInfo.getDuration()));
            } else {
                addMusicToTimeline(new AudioMusicInfo(audioMusicInfo.getLocalPath(), audioMusicInfo.getMusicName(), soundAdapter.getRangeStart(), soundAdapter.getRangeEnd(), (int) audioMusicInfo.getDuration()));
            }
        });

    }

    private void showCloudSound(ISortApi api) {
        // The child fragment is created and attached once; later taps only change its source,
        // title and listeners.
        if (null == cloudSoundFragment) {
            cloudSoundFragment = new CloudSoundFragment();
            fragmentTransaction.replace(R.id.ll_fragment, cloudSoundFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
        if (null == sortId) {
            sortId = api.getId();
        }
        cloudSoundFragment.setSource(api.getId(), sortData, "cloud_music");
        cloudSoundFragment.setTitle(api.getName());
        cloudSoundFragment.setListener(new MusicPickListener() {
            @Override
            public void onMusicSelected(AudioMusicInfo musicInfo) {
                addMusicToTimeline(musicInfo);
            }

            @Override
            public void onCancel() {
                MusicFragment.this.findView(R.id.ll_fragment).setVisibility(View.GONE);
            }
        });
        // When the child reports the first category's id, the loading view behind it is hidden.
        cloudSoundFragment.setSelectionListener(id -> {
            if (TextUtils.equals(id, sortId)) {
                loadingView.setVisibility(View.GONE);
            }
        });
        // Shows the child panel; onBackPressed2, the child's onCancel and addMusicToTimeline hide
        // it again.
        findView(R.id.ll_fragment).setVisibility(View.VISIBLE);
    }

    private void onExtractClick(View ignoredView) {
        // Request code 100 matches the branch in onActivityResult that passes the picked media on
        // to ExtractAudioActivity.
        SdkEntry.extractMusic(hostContext, 100);
    }

    private void reloadLocalSounds() {
        loadLocalSounds();
    }

    private void onImportFileClick(View ignoredView) {
        openAudioPicker();
    }

    private void openAudioPicker() {
        if (pickLauncher != null) {
            // Audio MIME types only; the false argument is passed as the request's second option.
            pickLauncher.launch(new OpenDocumentRequest(new String[]{"audio/*"}, false));
        }
    }

    private void importAudioUri(Uri uri) {
        // Fallback for content that has no direct file path: the content is copied into a file and
        // that file's path is used. An empty result shows a parsing-error toast and nothing is
        // added.
        String path = MediaPathUtils.copyToFile(getContext(), uri, "audio");
        if (!TextUtils.isEmpty(path)) {
            addLocalPath(path);
        } else Toast.makeText(getContext(), getString(R.string.vecamera_error_parsing), Toast.LENGTH_SHORT).show();
    }

    private void addLocalPath(String path) {
        SoundInfo info = new SoundInfo();
        info.setPath(path);
        File file = new File(path);
        // The SoundInfo is used only to read the file's duration, which is converted to
        // milliseconds and used as both the clip end and the total length.
        int length = TimeUtils.toMilliseconds(info.getDuration());
        addMusicToTimeline(new AudioMusicInfo(path, file.getName(), 0, length, length));
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity becomes the editor callback when it implements EditorView; this runs
        // before onCreateView, so the arguments read below are ready for it.
        if (context instanceof EditorView) {
            editorCallback = (EditorView) context;
        }
        Bundle arguments = getArguments();
        if (null != arguments) {
            sortType = arguments.getString("type");
            sortData = arguments.getString("data");

            localVideoMode = arguments.getBoolean("_local_video");
            // With enableCallback set, the editor reference is dropped so that results and cancels
            // go to musicListener instead.
            boolean useCallbacks = arguments.getBoolean("enableCallback");
            if (useCallbacks) {
                editorCallback = null;
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // First stage of extraction: the first path in "album_result" is handed to
        // ExtractAudioActivity, started on the host activity with request code 101.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<String> mediaList = data.getStringArrayListExtra("album_result");
                if (mediaList.size() > 0) {
                    String path = mediaList.get(0);
                    Intent intent = new Intent(hostContext, ExtractAudioActivity.class);
                    intent.putExtra("album_result", path);
                    ((Activity) hostContext).startActivityForResult(intent, 101);
                }
            }
        } else if (requestCode == 101) {
            // Second stage: the extracted audio path is added with its full duration as the trim
            // range, the same way addLocalPath does it.
            if (resultCode == Activity.RESULT_OK) {
                String path = data.getStringExtra("album_result");
                SoundInfo info = new SoundInfo();
                info.setPath(path);
                File file = new File(path);
                int length = TimeUtils.toMilliseconds(info.getDuration());
                addMusicToTimeline(new AudioMusicInfo(path, file.getName(), 0, length, length));
            }
        }
    }


    private void loadLocalSounds() {
        webMusicList.clear();
        // The query result replaces the list, so the adapter and later emptiness checks see the
        // new list.
        webMusicList = DragListener.queryLocalMusic(hostContext);
        soundAdapter.setMusicList(webMusicList);
    }


    private void addMusicToTimeline(AudioMusicInfo audioMusicInfo) {
        if (audioMusicInfo != null) {


            // Without an editor the clip starts at 0 and keeps the source's own end.
            int start = 0, end = audioMusicInfo.getEnd();
            if (null != editorCallback) {
                // Place the clip at the current position and keep it within the timeline's duration
                start = editorCallback.getCurrentPosition();
                // Caps the clip so it does not run past the timeline: the source length from its
                // start is laid from the playhead and clamped to the editor duration.
                end = Math.min(audioMusicInfo.getEnd() + start - audioMusicInfo.getStart(), editorCallback.getDuration());
                // Converts the clamped timeline end back into a source trim end. For example,
                // start 2000, end 10000, playhead 5000, duration 9000 give min(13000, 9000) =
                // 9000, then trim end 9000 - 5000 + 2000 = 6000.
                end = end - start + audioMusicInfo.getStart();
            }
            String name = audioMusicInfo.getName();
            SoundInfo newSound = new SoundInfo();
            newSound.setName(name);
            newSound.setTrimStart(audioMusicInfo.getStart());
            newSound.setTrimEnd(end);
            newSound.setStart(start);
            // The timeline end equals start plus the trimmed length; in the example above that is
            // 5000 + 6000 - 2000 = 9000.
            newSound.setEnd(start + newSound.getTrimEnd() - newSound.getTrimStart());
            newSound.setId(TimeUtils.generateId());
            newSound.setPath(audioMusicInfo.getPath());
            if (null != editorCallback) {
                editorCallback.getParamHandler().addSound(newSound, true);
                // On phone layouts the new sound is selected in the editor right away.
                if (!isPad) {
                    editorCallback.selectScene(newSound.getId());
                }
            } else if (musicListener != null) {
                musicListener.onMusicSelected(newSound);
            }
        }
        // Whatever the source of the selection, the UI returns to the category tab and any open
        // child panel is closed.
        if (localMusicRecycler.getVisibility() == View.VISIBLE) {
            selectedTab.setSelected(true);
            localTab.setSelected(false);
            nameTitle.setText(getResources().getText(R.string.vemultitrack_selected_music));
            titleView.setText(getResources().getText(R.string.vemultitrack_selected_music));
            localMusicRecycler.setVisibility(View.GONE);
            localContainer.setVisibility(View.GONE);
            sortRecycler.setVisibility(View.VISIBLE);
        }
        if (findView(R.id.ll_fragment).getVisibility() == View.VISIBLE) {
            findView(R.id.ll_fragment).setVisibility(View.GONE);
        }
        // Finishes the pick the same way onBackPressed2 does: the editor is unlocked or the
        // listener gets onCancel, including after a null selection.
        if (null != editorCallback) {
            editorCallback.setLocked(false);
        } else if (musicListener != null) {
            musicListener.onCancel();
        }
    }

    /**
     * Callback used when no EditorView is attached. onMusicSelected gets the placed SoundInfo, and
     * onCancel runs after every pick as well as on back.
     */
    public interface MusicListener{
        void onMusicSelected(SoundInfo soundInfo);

        void onCancel();
    }
}
