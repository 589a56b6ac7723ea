/*
 * Builds a reusable video template from the draft held by DraftManager, previews it, and can
 * upload it to a category chosen from a server list. onCreate reads the draft and its
 * configurations, initViews wires the UI and requests the category list, and init builds the scene
 * list, the ParamHandler and the replaceList that both track lists show. The export button works
 * in two stages: the first checks locking and opens the info panel with groups built by
 * buildGroups. The second runs a callback chain: saveAndExport, generateMediaCovers, one-by-one
 * music export, generateCover, then either finishWithResult when uploadContent is empty, or
 * exportCover, packTemplate and uploadTemplate. replaceList, templateInfo, pendingSounds and the
 * exporting flag are shared across these steps, and each step starts the next from its completion
 * callback.
 */
package com.pelvovik.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.GroupAdapter;
import com.pelvovik.adapter.TrackAdapter;
import com.pelvovik.adapter.TrackInfoAdapter;
import com.pelvovik.adapter.UploadAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.api.SdkEntryHandler;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ExportInfo;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.VideoObjectPack;
import com.pelvovik.model.WordInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.template.LockingType;
import com.pelvovik.model.template.ReplaceMedia;
import com.pelvovik.model.template.ReplaceType;
import com.pelvovik.model.template.TemplateInfo;
import com.pelvovik.model.template.UploadModel;
import com.pelvovik.model.template.bean.TemplateBase;
import com.pelvovik.model.template.bean.TemplateMedia;
import com.pelvovik.model.template.bean.TemplateOverlay;
import com.pelvovik.model.template.bean.TemplateScenes;
import com.pelvovik.model.template.bean.TemplateSubtitle;
import com.pelvovik.model.template.bean.TemplateWordExt;
import com.pelvovik.model.template.bean.TemplateWordTemplate;
import com.pelvovik.model.template.group.GroupFragment;
import com.pelvovik.model.template.group.GroupInfo;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.LoadingDialog;
import com.pelvovik.ui.Select2Dialog;
import com.pelvovik.ui.SwitchButton;
import com.vecore.BaseVirtual;
import com.vecore.CoreHelper;
import com.vecore.PlayerControl;
import com.vecore.VirtualVideo;
import com.vecore.VirtualVideoView;
import com.vecore.base.lib.ui.PreviewFrameLayout;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.base.lib.utils.InputUtls;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.exception.InvalidStateException;
import com.vecore.listener.ExportListener;
import com.vecore.models.EffectInfo;
import com.vecore.models.MediaObject;
import com.vecore.models.MediaType;
import com.vecore.models.Scene;
import com.vecore.models.VideoConfig;
import com.vecore.models.caption.CaptionLiteObject;

import app.edit.ui.ExportHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.edit.data.ParamHandler;

import app.edit.callback.PlayerControls;
import app.edit.callback.IndexedCallback;

import app.media.TimeUtils;
import app.media.RemoteData;
import app.media.PathUtils2;
import app.media.BitmapSaver;
import app.media.TimelineConstants;

import app.editor.EndingVideoHolder;

import vh.GroupPopup;
import vh.LockingLimitPopup;

import resource.ResourceManager;

import static com.pelvovik.model.template.LockingType.Locking;
import static com.pelvovik.model.template.LockingType.LockingImage;
import static com.pelvovik.model.template.LockingType.LockingNone;
import static com.pelvovik.model.template.LockingType.LockingVideo;
import static com.pelvovik.model.template.ReplaceType.TypeCover;
import static com.pelvovik.model.template.ReplaceType.TypeEnding;
import static com.pelvovik.model.template.ReplaceType.TypePip;
import static com.pelvovik.model.template.ReplaceType.TypeScene;
import static com.pelvovik.model.template.ReplaceType.TypeTitle;
import static com.pelvovik.model.template.ReplaceType.TypeWater;
import static com.pelvovik.model.template.ReplaceType.TypeWord;

/**
 * Implements PlayerControls so other components, such as the ParamHandler, can read duration and
 * position through this activity and ask it to pause.
 */
public class TemplateMakeActivity extends BaseActivity implements PlayerControls {
    private VirtualVideoView videoView;
    private VirtualVideo editorVideo;
    private ImageView playButton;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private ExtSeekBar2 progressSeekBar;
    /**
     * Timeline length in milliseconds. init first sets it from the draft, then onPlayerPrepared
     * replaces it with the player's reported duration. It is the divisor for every seek-bar
     * mapping and the upper bound for clamping.
     */
    private int totalDuration = 0;

    private ShortVideoInfoImp shortVideoInfo;
    /**
     * Holds the draft's overlay data: collages, watermark, words and cover caption.
     * buildReplaceList reads it, and DataManager.loadPreview reads it when the preview is rebuilt.
     */
    private ParamHandler timelineEditor;
    /**
     * Copy of the draft's main-track scenes, plus an ending scene appended in init. Its order
     * defines the timeline that findSceneAt and the preview walk.
     */
    private final List<Scene> sceneList = new ArrayList<>();

    private ExportInfo exportInfo;

    private EditText nameEdit;
    private EditText descriptionEdit;
    private TextView nameCountText;
    private TextView descriptionCountText;
    private SwitchButton draftSwitch;
    private RelativeLayout reverseLayout;
    private SwitchButton reverseSwitch;
    private TextView exportButton;
    private TextView mediaInfoText;
    private ScrollView infoScroll;

    private RecyclerView trackInfoRecycler;
    private TrackInfoAdapter trackInfoAdapter;
    private TrackAdapter trackAdapter;
    private GroupAdapter groupAdapter;

    /**
     * Counts filled by buildReplaceList and shown only as the media summary in buildGroups.
     */
    private int videoCount = 0;
    private int imageCount = 0;
    private int wordCount = 0;
    private int musicCount = 0;

    private ExportConfiguration exportConfig;
    private UIConfiguration uiConfig;
    /**
     * Set to false in onCreate and not changed anywhere in this class. GroupAdapter and
     * TemplateInfo receive it.
     */
    private boolean writeGroup;
    private SortModel templateSortModel;
    private String uploadContent;
    private String uploadType;
    /**
     * One of "templateapi", "templateapi_books" or "templateapi_theme", matching spinner positions
     * 0, 1 and 2. It drives the category request, thumbnail skipping, cover size and the upload
     * call.
     */
    private String sortType;

    private TextView groupButton;
    private TextView groupCancelButton;

    private LoadingDialog loadingDialog;
    private UploadModel uploadModel;
    private TemplateInfo templateInfo;
    /**
     * Rebuilt from scratch on every buildGroups call and then handed to groupAdapter.
     */
    private final ArrayList<GroupInfo> groupInfoList = new ArrayList<>();

    /**
     * True while a preview-video or cover export runs. Those export listeners return it from
     * onExporting, so clearing it asks the export to stop. onBackPressed uses it to swallow one
     * back press.
     */
    private boolean exporting = false;
    /**
     * Section titles for the left track list, one per TypeTitle header entry in replaceList, in
     * the same order.
     */
    private final ArrayList<String> trackTitles = new ArrayList<>();
    /**
     * Flat list in which each TypeTitle header entry (duration -1) is followed by its section's
     * items. It feeds trackInfoAdapter, the export lock check, templateInfo and thumbnail
     * generation.
     */
    private final ArrayList<ReplaceMedia> replaceList = new ArrayList<>();

    private UploadAdapter uploadAdapter;
    private TextView speciesText;
    private EditText typeEdit;
    private Select2Dialog speciesDialog;
    private TextView typeTipText;
    /**
     * Queue of music to convert. exportMusic always handles index 0 and removes it before moving
     * on.
     */
    private final ArrayList<SoundInfo> pendingSounds = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_make);
        // Without a draft there is nothing to turn into a template, so the activity closes before
        // any view is touched.
        shortVideoInfo = DraftManager.getInstance().getShortVideoInfoImp();
        if (shortVideoInfo == null) {
            finish();
            return;
        }
        Intent intent = getIntent();
        // ExportInfo is optional. A default instance still supplies the getMinSide value that
        // saveAndExport uses for template dimensions when the draft has no preview size.
        exportInfo = intent.getParcelableExtra("ExportInfo");
        if (exportInfo == null) {
            exportInfo = new ExportInfo();
        }
        uiConfig = shortVideoInfo.getUIConfiguration();
        exportConfig = shortVideoInfo.getExportConfiguration();
        // If either configuration is missing, both are taken from the SDK service, so the UI and
        // export settings always come from the same source.
        if (uiConfig == null || exportConfig == null) {
            uiConfig = SdkEntry.getSdkService().getUIConfig();
            exportConfig = SdkEntry.getSdkService().getExportConfig();
        }
        writeGroup = false;
        uploadContent = uiConfig.uploadContent;
        uploadType = uiConfig.uploadType;
        // Starts as the plain template type, matching the spinner's initial selection 0.
        sortType = "templateapi";

        // initViews must run first because init calls buildReplaceList, which fills trackAdapter
        // and trackInfoAdapter, and those are created in initViews.
        initViews();
        init();
    }

    private void initViews() {
        findView(R.id.btnClose).setOnClickListener(v -> onCloseClick(v));
        exportButton = findView(R.id.btnExport);
        exportButton.setText(getString(R.string.next_step));
        exportButton.setOnClickListener(v -> onExportClick(v));
        initInfoViews();
        mediaInfoText = findView(R.id.media_info);
        RecyclerView recyclerView = findView(R.id.rv_group);
        // writeGroup is always false at this point, so the group list is created in its
        // non-writing mode.
        groupAdapter = new GroupAdapter(this, writeGroup);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(groupAdapter);
        initSwitches();
        initPlayer();
        initTrackViews();
        initTypeSpinner();
        speciesText = findView(R.id.species);
        typeEdit = findView(R.id.et_type);
        uploadAdapter = new UploadAdapter();
        uploadAdapter.setOnItemClickListener(
                (IndexedCallback<ISortApi>) (position, uploadInfo) -> onTypeSelected(position, uploadInfo));
        speciesText.setOnClickListener(v -> onSpeciesClick(v));
        // The callback fills uploadAdapter with categories for the current sortType. The same
        // request is repeated whenever the spinner changes type.
        templateSortModel = new SortModel(this, uiConfig.mResTypeUrl, uiConfig.getEffectUrl(), sortType,
                new SortModel.SortResultCallback() {
                    @Override
                    public void onSortData(final ArrayList<ISortApi> sortInfoArray) {
                        // Copies into a new list so the appended entry never changes the caller's
                        // array. A null or empty result gives an empty list.
                        ArrayList<ISortApi> list = new ArrayList<>();
                        if (sortInfoArray != null && sortInfoArray.size() > 0) {
                            list.addAll(sortInfoArray);
                        }
                        // When an upload-type URL is configured, a synthetic "new type" entry with
                        // id "-1" is appended. The type name box is shown only when the server
                        // returned no categories, because then the user must type one. Example: 3
                        // server categories give 4 entries and the box stays hidden.
                        if (!TextUtils.isEmpty(uploadType)) {
                            if (list.size() <= 0) {
                                typeEdit.setVisibility(View.VISIBLE);
                            } else {
                                typeEdit.setVisibility(View.GONE);
                            }
                            list.add(new ISortApi("-1", getString(R.string.new_type)));
                        }
                        // The label defaults to the first entry. If nothing was returned and no
                        // upload type is set, the list stays empty and the label is left as it
                        // was.
                        if (list.size() > 0) {
                            speciesText.setText(list.get(0).getName());
                        }
                        uploadAdapter.setData(list);
                    }

                    @Override
                    public void onFailed(String error) {
                        // A checkNetworkInfo result of 0 means no network: only the label changes
                        // and the adapter keeps its old data. Any other failure is treated as an
                        // empty result, so at most the "new type" entry appears.
                        if (CoreUtils.checkNetworkInfo(TemplateMakeActivity.this) == 0) {
                            String txt = getString(R.string.new_type) + "(" + getString(R.string.please_check_network) + ")";
                            speciesText.setText(txt);
                        } else {
                            onSortData(null);
                        }
                    }
                });
        // Initial fetch for the default type. initTypeSpinner repeats it on every selection.
        templateSortModel.getTemplateSort(sortType);
    }

    private void initInfoViews() {
        infoScroll = findView(R.id.sv_info);
        nameEdit = findView(R.id.et_name);
        descriptionEdit = findView(R.id.et_description);
        nameCountText = findView(R.id.tv_name_num);
        descriptionCountText = findView(R.id.tv_description_num);
        // Shows the current length against 14 for the name and 60 for the description. This code
        // only displays the counts and does not cut the text.
        nameCountText.setText(getString(R.string.edit_num, 0, 14));
        descriptionCountText.setText(getString(R.string.edit_num, 0, 60));
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A null or empty Editable counts as length 0.
                int length = 0;
                if (s != null && !TextUtils.isEmpty(s.toString())) {
                    length = s.toString().length();
                }
                nameCountText.setText(getString(R.string.edit_num, length, 14));
            }
        });

        descriptionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = 0;
                if (s != null && !TextUtils.isEmpty(s.toString())) {
                    length = s.toString().length();
                }
                descriptionCountText.setText(getString(R.string.edit_num, length, 60));
            }
        });
        // Tapping the info panel hides the soft keyboard. Hiding through nameEdit is enough
        // because the whole window's input is dismissed.
        infoScroll.setOnClickListener(v -> onInfoClick(v));
    }

    private void initTrackViews() {
        groupButton = findView(R.id.btn_group);
        groupCancelButton = findView(R.id.btn_group_cancel);
        groupButton.setOnClickListener(v -> onGroupClick(v));
        groupCancelButton.setOnClickListener(v -> onGroupCancelClick(v));

        RecyclerView trackTitleRecycler = findView(R.id.rv_track);
        trackTitleRecycler.setLayoutManager(new WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false));
        trackAdapter = new TrackAdapter();
        // Clicking a section title in the left list scrolls the detail list to that section's
        // header.
        trackAdapter.setOnItemClickListener(new IndexedCallback<String>() {
            @Override
            public void onItemUpdated(int position, String value) {
                // A result above 0 scrolls to the header. Anything else, including a header at row
                // 0, scrolls to the top.
                int selected = trackInfoAdapter.findTitlePosition(value);
                if (selected > 0) {
                    // For one of the last two titles, the target is one row past the header.
                    // Example: with 5 titles, clicking index 3 gives 5-3=2, so the target is
                    // selected+1.
                    if (trackTitles.size() - position <= 2) {
                        scrollToPosition(trackInfoRecycler, selected + 1);
                    } else {
                        scrollToPosition(trackInfoRecycler, selected);
                    }
                } else {
                    scrollToPosition(trackInfoRecycler, 0);
                }
            }

            // If the target row is already laid out, it is scrolled by its top offset so it lands
            // at the top edge, which smoothScrollToPosition would not do for a visible row. Rows
            // outside the visible range use smoothScrollToPosition.
            private void scrollToPosition(RecyclerView recyclerView, int position) {
                int first = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0));
                int last = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1));
                if (position < first) {
                    recyclerView.smoothScrollToPosition(position);
                } else if (position <= last) {
                    int top = position - first;
                    // The index into visible children is derived from layout positions, so it is
                    // bounds-checked before getChildAt is used.
                    if (top >= 0 && top < recyclerView.getChildCount()) {
                        recyclerView.smoothScrollBy(0, recyclerView.getChildAt(top).getTop());
                    }
                } else {
                    recyclerView.smoothScrollToPosition(position);
                }
            }
        });
        trackTitleRecycler.setAdapter(trackAdapter);
        trackInfoRecycler = findView(R.id.rv_track_info);
        trackInfoRecycler.setLayoutManager(new WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The adapter gets templateWriteGroup, which changes how it groups and what it lets the
        // user select.
        trackInfoAdapter = new TrackInfoAdapter(this, uiConfig.templateWriteGroup, Glide.with(this));
        trackInfoAdapter.setOnTrackItemListener(new TrackInfoAdapter.OnTrackItemListener() {
            @Override
            public void onEditClick(View view, ReplaceMedia item, int groupId) {
                LockingLimitPopup lockingLimitPopup = new LockingLimitPopup();
                // The popup reports a locking choice together with the item's group id, so locking
                // is applied per group through the adapter.
                lockingLimitPopup.show(TemplateMakeActivity.this, view, item, sortType, (type, group) -> applyLocking(type, group),
                        groupId);
            }

            private void applyLocking(LockingType lockingType, int groupId) {
                trackInfoAdapter.setLockingType(lockingType, groupId);
            }

            @Override
            public void onGroupArrowClick(View view, int positionId) {
                GroupPopup groupPopup = new GroupPopup();
                // The popup returns the position to ungroup, and the adapter splits that group.
                groupPopup.show(TemplateMakeActivity.this, view, position -> ungroup(position), positionId);
            }

            private void ungroup(int positionId) {
                trackInfoAdapter.ungroup(positionId);
            }
        });
        trackInfoRecycler.setAdapter(trackInfoAdapter);
    }

    private void initSwitches() {
        draftSwitch = findView(R.id.sw_draft);
        // The draft switch starts on and the reverse switch starts off. onExportClick shows the
        // reverse row only when some media is reversed, and saveAndExport reads both switches into
        // templateInfo.
        draftSwitch.toggle(true);
        draftSwitch.setShadowEffect(false);
        draftSwitch.setEnableEffect(true);
        draftSwitch.setChecked(true);
        reverseLayout = findView(R.id.rl_reverse);
        reverseSwitch = findView(R.id.sw_reverse);
        reverseSwitch.toggle(true);
        reverseSwitch.setShadowEffect(false);
        reverseSwitch.setEnableEffect(true);
        reverseSwitch.setChecked(false);
    }

    private void initTypeSpinner() {
        typeTipText = findView(R.id.tvTypeTip);
        Spinner spinner = findView(R.id.spinnerType);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.template, R.layout.vemultitrack_spinner_layout);
        adapter.setDropDownViewResource(R.layout.vemultitrack_spinner_layout_item);
        spinner.setBackgroundColor(Color.TRANSPARENT);
        spinner.setDropDownVerticalOffset(CoreUtils.dip2px(this, 25));
        spinner.setAdapter(adapter);
        spinner.setSelection(0);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Books (position 1) and theme (position 2) hide the group button, so any pending
                // group selection is cancelled first. Otherwise the adapter would be left in
                // select mode with no button to confirm or cancel it.
                if (position == 1) {
                    if (trackInfoAdapter.isSelectMode()) {
                        trackInfoAdapter.setSelectMode(false);
                        groupButton.setText(getString(R.string.group));
                        groupCancelButton.setVisibility(View.GONE);
                    }
                    sortType = "templateapi_books";
                    typeTipText.setText(getString(R.string.tip_books));
                    groupButton.setVisibility(View.GONE);
                } else if (position == 2) {
                    if (trackInfoAdapter.isSelectMode()) {
                        trackInfoAdapter.setSelectMode(false);
                        groupButton.setText(getString(R.string.group));
                        groupCancelButton.setVisibility(View.GONE);
                    }
                    sortType = "templateapi_theme";
                    // Switching to theme also clears every locking choice the user made.
                    trackInfoAdapter.resetLocking();
                    typeTipText.setText(getString(R.string.tip_theme));
                    groupButton.setVisibility(View.GONE);
                } else {
                    sortType = "templateapi";
                    typeTipText.setText(getString(R.string.tip_template));
                    groupButton.setVisibility(View.VISIBLE);
                }
                // The adapter learns the new type, and the category list is fetched again, because
                // categories differ per type.
                trackInfoAdapter.setTemplateType(sortType);
                templateSortModel.getTemplateSort(sortType);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void initPlayer() {
        PreviewFrameLayout previewLayout = findView(R.id.pfl_video);
        // The preview frame takes the draft's aspect ratio so the video is not stretched.
        previewLayout.setAspectRatio(shortVideoInfo.getProportionAsp());
        videoView = findView(R.id.vvp_video);
        playButton = findView(R.id.btn_full_play);
        currentTimeText = findView(R.id.tv_current_time);
        totalTimeText = findView(R.id.tv_total_time);
        progressSeekBar = findView(R.id.sb_time);
        playButton.setOnClickListener(v -> onPlayClick(v));
        progressSeekBar.setHidePrompt();
        progressSeekBar.setProgress(0);
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            boolean isPlaying = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Maps bar progress to milliseconds. Example: max 1000, progress 250 and an
                    // 8000 ms timeline give 2000 ms.
                    int time = (int) (progress * 1f / progressSeekBar.getMax() * totalDuration);
                    onSeekTo(time, false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Remembers whether playback was running when the drag began, so it resumes after
                // the drag only in that case.
                isPlaying = isPlaying();
                pausePlayback();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (isPlaying) {
                    startPlayback();
                }
            }
        });
        editorVideo = new VirtualVideo();
        videoView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            // On the first prepare, the draft's data is restored and the preview is built again.
            // The rebuild prepares the player again, but the flag is now false, so this runs once.
            boolean firstPrepare = true;

            @Override
            public void onGetCurrentPosition(float current) {
                int currentMs = TimeUtils.toMillis(current);
                onProgress(currentMs);
            }

            @Override
            public void onPlayerCompletion() {
                // At the end, playback pauses and rewinds to 0, so the next play starts from the
                // beginning.
                pausePlayback();
                onSeekTo(0, false);
                onProgress(TimeUtils.toMillis(0));
            }

            @Override
            public void onPlayerPrepared() {
                // The player's duration replaces the draft-based value from init, and from here on
                // it drives the labels and seek mapping.
                totalDuration = TimeUtils.toMillis(videoView.getDuration());
                totalTimeText.setText(formatTime(totalDuration));
                progressSeekBar.setProgress(0);
                if (firstPrepare) {
                    firstPrepare = false;
                    shortVideoInfo.restoreData(TemplateMakeActivity.this, true);
                    buildPreview();
                }
            }
        });
    }

    private void onInfoClick(View v) {
        InputUtls.hideKeyboard(nameEdit);
    }

    private void onGroupClick(View v) {
        // Two-stage button. The first press enters select mode and relabels the button; the second
        // commits through groupSelected. The adapter stays in select mode if groupSelected returns
        // false.
        if (trackInfoAdapter.isSelectMode()) {
            // In write-group mode a group must contain at least one scene.
            if (uiConfig.templateWriteGroup && !trackInfoAdapter.hasSceneSelected()) {
                showToast2(getString(R.string.group_prompt_1));
                return;
            }
            if (trackInfoAdapter.groupSelected()) {
                trackInfoAdapter.setSelectMode(false);
                groupButton.setText(getString(R.string.group));
                findView(R.id.btn_group_cancel).setVisibility(View.GONE);
            }
        } else {
            trackInfoAdapter.setSelectMode(true);
            groupButton.setText(getString(R.string.sure));
            findView(R.id.btn_group_cancel).setVisibility(View.VISIBLE);
        }
    }

    private void onGroupCancelClick(View v) {
        trackInfoAdapter.setSelectMode(false);
        groupButton.setText(getString(R.string.group));
        groupCancelButton.setVisibility(View.GONE);
    }

    private void onPlayClick(View v) {
        togglePlay();
    }

    private void onCloseClick(View v) {
        onBackPressed();
    }

    private void onExportClick(View v) {
        pausePlayback();
        // First stage, while the info panel is hidden: check the media, then open the panel.
        // Second stage, with the panel visible: start saving.
        if (infoScroll.getVisibility() != View.VISIBLE) {
            // true while every media met so far is locked
            boolean allLocked = true;
            boolean hasReverse = false;
            for (ReplaceMedia replaceMedia : replaceList) {
                MediaObject mediaObject = replaceMedia.getMediaObject();
                if (mediaObject != null) {
                    if (!replaceMedia.isLocking()) {
                        // Each break fires only once both results are final, meaning an unlocked
                        // media and a reversed media have both been seen. The loop then stops
                        // early.
                        if (hasReverse) {
                            allLocked = false;
                            break;
                        }
                        allLocked = false;
                    }
                    if (!hasReverse) {
                        VideoOb videoOb = (VideoOb) mediaObject.getTag();
                        if (videoOb != null) {
                            VideoObjectPack videoObjectPack = videoOb.getVideoObjectPack();
                            if (videoObjectPack != null && videoObjectPack.isReverse) {
                                hasReverse = true;
                                if (!allLocked) {
                                    break;
                                }
                            }
                        }
                    }
                }
                // In write-group mode, a picture-in-picture entry with group 0 or below stops the
                // export with a prompt. Entries after an early break are not checked.
                if (uiConfig.templateWriteGroup) {
                    if (replaceMedia.getMediaType() == ReplaceType.TypePip && replaceMedia.getGroup() <= 0) {
                        showToast2(getString(R.string.group_prompt_2));
                        return;
                    }
                }
            }
            // A template with nothing left to replace is refused.
            if (allLocked) {
                showToast2(getString(R.string.error_locking));
                return;
            }
            if (infoScroll.getVisibility() == View.GONE) {
                // The reverse switch is offered only when some media plays reversed.
                if (hasReverse) {
                    reverseLayout.setVisibility(View.VISIBLE);
                } else {
                    reverseLayout.setVisibility(View.GONE);
                }
                infoScroll.setVisibility(View.VISIBLE);
                exportButton.setText(getString(R.string.export_template));
                // Groups are rebuilt each time the panel opens, so locking or grouping changes
                // made in the first stage are picked up.
                buildGroups();
            }
        } else {
            // With a custom export guide, the host app is notified and this activity waits for the
            // "msg_export_template" broadcast, which then calls saveAndExport. Without one, saving
            // starts at once.
            if (exportConfig.isUseCustomExportGuide()) {
                LocalBroadcastManager.getInstance(this).registerReceiver(exportReceiver, new IntentFilter("msg_export_template"));
                SdkEntryHandler.getInstance().onExportTemplateClick(this);
            } else {
                saveAndExport();
            }
        }
    }

    private void onTypeSelected(int position, ISortApi uploadInfo) {
        if (speciesDialog != null) {
            speciesDialog.dismiss();
        }
        speciesText.setText(uploadInfo.getName());
        String id = uploadInfo.getId();
        // "-1" is the id of the synthetic "new type" entry added in the SortModel callback, so
        // only that entry asks for a typed name.
        if ("-1".equals(id)) {
            typeEdit.setVisibility(View.VISIBLE);
        } else {
            typeEdit.setVisibility(View.GONE);
        }
        // When the box is shown, it gets focus and the keyboard, with the cursor at the end of any
        // existing text.
        if (typeEdit.getVisibility() == View.VISIBLE) {
            focusInput(typeEdit);
            Editable editable = typeEdit.getText();
            if (!TextUtils.isEmpty(editable)) {
                typeEdit.setSelection(editable.length());
            }
        }
    }

    private void onSpeciesClick(View v) {
        // The dialog is built once and reused. It shares uploadAdapter, so it always shows the
        // latest fetched categories.
        if (speciesDialog == null) {
            speciesDialog = new Select2Dialog.Builder(this)
                    .setCancelable(true)
                    .setTitle(getString(R.string.upload_species))
                    .setCanceledOnTouchOutside(true)
                    .setAdapter(uploadAdapter)
                    .create();
        }
        // Without a network (result 0), the dialog is not shown.
        if (CoreUtils.checkNetworkInfo(this) == 0) {
            return;
        }
        speciesDialog.show();
    }

    private void init() {
        AnalyzerManager.getInstance().init(this);
        // Provisional duration until onPlayerPrepared reports the real one.
        totalDuration = TimeUtils.toMillis(shortVideoInfo.getDuration());

        // Copies the draft's scenes so the ending scene added below never changes the draft's own
        // list.
        sceneList.addAll(shortVideoInfo.getSceneList());
        timelineEditor = new ParamHandler(this, null, null);
        timelineEditor.setShortVideoInfo(shortVideoInfo);
        // buildReplaceList runs before the ending scene is appended, so the ending never appears
        // as a main-track scene. It gets its own section instead, and only when templateWriteGroup
        // is off.
        buildReplaceList();
        if (shortVideoInfo.isEnding()) {
            EndingVideoHolder holder = new EndingVideoHolder(this);
            String endingPath = holder.getEndingVideoPath();
            try {
                // If the ending file cannot be opened, the exception is only logged, and neither
                // the ParamHandler nor sceneList gets an ending.
                MediaObject endingObject = new MediaObject(this, endingPath);
                timelineEditor.setEnding(endingObject);
                Scene scene = VirtualVideo.createScene();
                scene.addMedia(endingObject);
                sceneList.add(scene);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
        // Only the getters matter here: the ParamHandler gets the editor video, the view and the
        // scene list from this activity. The callbacks are no-ops because this screen has no
        // timeline editing.
        timelineEditor.setListener(new ParamHandler.EditorListener() {
            @Override
            public FrameLayout getContainer() {
                return null;
            }

            @Override
            public void onTimeChanged(float currentPosition) {
            }

            @Override
            public void onTrackChanged(int lastPosition) {
            }

            @Override
            public void onEditorChanged() {
            }

            @Override
            public void onSeekTo(int to, boolean reset) {
            }

            @Override
            public void onRefresh() {
            }

            @Override
            public void onEditModeChanged(boolean isEdit) {
            }

            @Override
            public boolean isEditing() {
                return false;
            }

            @Override
            public VirtualVideo getEditorVideo() {
                return editorVideo;
            }

            @Override
            public VirtualVideoView getEditor() {
                return videoView;
            }

            @Override
            public int getSelectedIndex() {
                return 0;
            }

            @Override
            public void onTrackSelected(int index, boolean selected) {
            }

            @Override
            public void onSceneListChanged(ArrayList<Scene> scenes) {
            }

            @Override
            public void onTimeDataChanged(TimeDataInfo dataInfo, int index) {
            }

            @Override
            public void onStateChanged(boolean timeData) {
            }

            @Override
            public List<Scene> getSceneList() {
                return sceneList;
            }
        });
        if (shortVideoInfo.isTemplate()) {
            // Loads the resource set when the KEY entry is missing, and only for template drafts.
            if (ResourceManager.getInstance().find(ResourceManager.KEY) == null) {
                ResourceManager.getInstance().load();
            }
        }
        templateInfo = new TemplateInfo();
        ArrayList<ExtEffectInfo> extEffectInfoList = timelineEditor.getEffectList();
        ArrayList<CollageInfo> collageInfoList = timelineEditor.getCollageList();
        // For each effect applied to the whole timeline (apply range 0) that carries a
        // picture-in-picture media object, the object is replaced with the current media of the
        // collage whose id matches the tag's pip id. This keeps effects and collages on the same
        // instance.
        if (extEffectInfoList != null && extEffectInfoList.size() > 0) {
            if (collageInfoList != null && collageInfoList.size() > 0) {
                for (EffectInfo effectInfo : extEffectInfoList) {
                    if (effectInfo.getApplyRange() == 0) {
                        if (effectInfo.getPIPMediaobject() != null) {
                            EffectsTag effectsTag = (EffectsTag) effectInfo.getTag();
                            if (effectsTag != null) {
                                for (int i = 0; i < collageInfoList.size(); i++) {
                                    if (collageInfoList.get(i).getId() == effectsTag.getPipId()) {
                                        effectInfo.setPIPMediaobject(collageInfoList.get(i).getMediaObject());
                                        // Setting i to the size ends the inner loop at the first
                                        // matching collage.
                                        i = collageInfoList.size();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Builds the preview once the scene list and overlays are final.
        buildPreview();
    }

    @Override
    public int getDuration() {
        return totalDuration;
    }

    @Override
    public ParamHandler getParamHandler() {
        return timelineEditor;
    }

    @Override
    public void onVideoPause() {
        pausePlayback();
    }

    @Override
    public int getCurrentPosition() {
        // The player reports seconds. TimeUtils converts to milliseconds so callers get the same
        // unit as getDuration.
        return videoView == null ? 0 : TimeUtils.toMillis(videoView.getCurrentPosition());
    }

    /**
     * 是否播放中
     */
    @Override
    public boolean isPlaying() {
        return videoView != null && videoView.isPlaying();
    }

    /**
     * 刷新时间
     */
    private void onProgress(int time) {
        // The label is clamped to [0, totalDuration], but the bar uses the raw time. Example: 3000
        // ms of 12000 with max 1000 sets progress 250.
        String strTime = formatTime(Math.max(0, Math.min(time, totalDuration)));
        currentTimeText.setText(strTime);
        int max = progressSeekBar.getMax();
        progressSeekBar.setProgress((int) (time * 1f / totalDuration * max));
    }

    /**
     * 搜索到具体位置
     */
    @Override
    public void onSeekTo(int time, boolean reset) {
        // Only the player receives the clamped time, converted to seconds. The progress display
        // gets the time as passed in.
        int clamped = Math.max(0, Math.min(time, totalDuration));
        if (videoView != null) {
            videoView.seekTo(TimeUtils.toSeconds(clamped));
        }
        onProgress(time);
    }

    private void buildPreview() {
        // Both the view and the virtual video are reset before scenes are added again, so a
        // rebuild never stacks a second copy of each scene. A build failure is only logged.
        videoView.reset();
        editorVideo.reset();
        videoView.setBackgroundColor(Color.BLACK);
        videoView.setPreviewAspectRatio(shortVideoInfo.getProportionAsp());
        addScenesToVideo(editorVideo);
        try {
            editorVideo.build(videoView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scenes are added first. Then AnalyzerManager processes the scene list, and DataManager
     * layers the ParamHandler's overlays onto the same editor from time 0.
     */
    private void addScenesToVideo(VirtualVideo editor) {
        for (Scene scene : sceneList) {
            editor.addScene(scene);
        }
        AnalyzerManager.getInstance().extraMedia(sceneList, false);
        DataManager.loadPreview(editor, timelineEditor, 0, false);
    }

    private void startPlayback() {
        videoView.start();
        playButton.setImageResource(R.drawable.btn_edit_pause);
    }

    private void pausePlayback() {
        if (videoView != null) {
            videoView.pause();
        }
        playButton.setImageResource(R.drawable.btn_edit_play);
    }

    private void togglePlay() {
        if (isPlaying()) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    private void stopPlayback() {
        if (videoView != null) {
            videoView.stop();
        }
        playButton.setImageResource(R.drawable.btn_edit_play);
    }

    /**
     * Nulls both references after release, so a second call (for example, onDestroy after a finish
     * path) does nothing.
     */
    private void releaseVideo() {
        if (videoView != null) {
            videoView.cleanUp();
            videoView = null;
        }
        if (editorVideo != null) {
            editorVideo.release();
            editorVideo = null;
        }
    }

    /**
     * 获取指定时间所属场景
     *
     * @param time 所求点的时间
     */
    public Scene findSceneAt(int time) {
        // Walks the cumulative scene durations in milliseconds. Example: scenes of 3000 and 2000
        // ms put time 4000 in the second scene. A time past the total falls back to the first
        // scene, and an empty list makes get(0) throw.
        int _time = 0;
        for (Scene scene : sceneList) {
            _time += TimeUtils.toMillis(scene.getDuration());
            if (time <= _time) {
                return scene;
            }
        }
        return sceneList.get(0);
    }

    private void buildReplaceList() {
        // Sections are added in this order: main track, picture-in-picture, then watermark, text,
        // cover and ending (the last four only when templateWriteGroup is off). Each section
        // starts with a TypeTitle header whose title is also pushed to trackTitles.
        videoCount = 0;
        imageCount = 0;
        wordCount = 0;
        musicCount = shortVideoInfo.getMusicNum();
        int start = 0;
        ReplaceMedia replaceMedia = new ReplaceMedia(TypeTitle);
        replaceMedia.setName(getString(R.string.track_main));
        replaceMedia.setDuration(-1);
        replaceList.add(replaceMedia);
        trackTitles.add(getString(R.string.track_main));
        // 创建替换列表用于导出工程文件 - 主轨
        for (int i = 0; i < sceneList.size(); i++) {
            Scene scene = sceneList.get(i);
            // Only the first media of each scene is offered for replacement. It is copied so
            // locking or edits on the entry do not touch the scene that plays in the preview.
            MediaObject mediaObject = scene.getAllMedia().get(0);
            ReplaceMedia replaceMedia1 = new ReplaceMedia(scene.identifier, TypeScene);
            replaceMedia1.setCover(mediaObject.getMediaPath());
            replaceMedia1.setMediaObject(mediaObject.copy());
            replaceMedia1.setDuration(TimeUtils.toMillis(mediaObject.getDuration()));
            replaceMedia1.setBackgroundMedia(scene.getBackground());
            replaceMedia1.setBackgroundColor(scene.getBackgroundColor());
            replaceMedia1.setTransitionInfo(scene.getTransition());
            // Timeline starts add up the scenes' timeline durations. Example: scenes of 3000 and
            // 2500 ms start at 0 and 3000.
            replaceMedia1.setTimeLineStart(start);
            start += TimeUtils.toMillis(scene.getTimeLineDuation());
            // The locking type follows the media type. Media that is neither image nor video keeps
            // the entry's default locking and is not counted.
            if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                replaceMedia1.setLockingType(LockingImage);
                imageCount++;
            } else if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                replaceMedia1.setLockingType(LockingVideo);
                videoCount++;
            }
            replaceList.add(replaceMedia1);
        }
        // 创建替换列表用于导出工程文件 - 画中画
        ArrayList<CollageInfo> collageInfoList = timelineEditor.getCollageList();
        // The picture-in-picture header exists only when there is at least one collage.
        if (collageInfoList.size() > 0) {
            replaceMedia = new ReplaceMedia(TypeTitle);
            replaceMedia.setName(getString(R.string.edit_menu_pip));
            replaceMedia.setDuration(-1);
            replaceList.add(replaceMedia);
            trackTitles.add(getString(R.string.edit_menu_pip));
            for (int i = 0; i < collageInfoList.size(); i++) {
                CollageInfo collageInfo = collageInfoList.get(i);
                MediaObject mediaObject = collageInfo.getMediaObject();
                ReplaceMedia replaceMedia1 = new ReplaceMedia(collageInfo.identifier, TypePip);
                replaceMedia1.setMid(collageInfo.getId());
                replaceMedia1.setCover(mediaObject.getMediaPath());
                replaceMedia1.setMediaObject(mediaObject.copy());
                // Stores the scene the collage is bound to, next to its own id set through setMid.
                replaceMedia1.setIdentifierOther(collageInfo.getBindSceneId());
                replaceMedia1.setDuration(TimeUtils.toMillis(mediaObject.getDuration()));
                replaceMedia1.setTimeLineStart(collageInfo.getStart());
                if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                    replaceMedia1.setLockingType(LockingImage);
                    imageCount++;
                } else if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    replaceMedia1.setLockingType(LockingVideo);
                    videoCount++;
                }
                // Text-to-image data moves to the entry only when the collage actually has added
                // text.
                if (collageInfo.getAddTextList() != null && collageInfo.getAddTextList().size() > 0) {
                    replaceMedia1.setAddTextList(collageInfo.getAddTextList());
                    replaceMedia1.setAddTextReplaceType(collageInfo.isAddTextReplaceType());
                    replaceMedia1.setAddTextCrop(collageInfo.getAddTextCrop());
                    replaceMedia1.setAddTextOriginalImageUrl(collageInfo.getAddTextOriginalImageUrl());
                }
                replaceList.add(replaceMedia1);
            }
        }
        if (!uiConfig.templateWriteGroup) {
            // 创建替换列表用于导出工程文件 - 水印
            CollageInfo waterMark = timelineEditor.getWatermark();
            if (waterMark != null) {
                replaceMedia = new ReplaceMedia(TypeTitle);
                replaceMedia.setName(getString(R.string.edit_menu_watermark));
                replaceMedia.setDuration(-1);
                replaceList.add(replaceMedia);
                trackTitles.add(getString(R.string.edit_menu_watermark));
                ReplaceMedia replaceMedia1 = new ReplaceMedia(TypeWater);
                // The watermark spans the whole timeline, is fully locked, and counts as one
                // image.
                replaceMedia1.setDuration(totalDuration);
                replaceMedia1.setMediaObject(waterMark.getMediaObject().copy());
                replaceMedia1.setLockingType(Locking);
                replaceMedia1.setCover(waterMark.getMediaObject().getMediaPath());
                replaceList.add(replaceMedia1);
                imageCount++;
            }
            // 创建替换列表用于导出工程文件 - 文字
            ArrayList<WordInfoExt> extWordInfos = timelineEditor.getWordInfoExtList();
            ArrayList<WordTemplateInfo> wordTemplateInfos = timelineEditor.getTemplateList();
            ArrayList<WordInfo> wordInfos = new ArrayList<>();
            // The single caption, if any, is treated as one more word item alongside the two word
            // lists.
            if (timelineEditor.getCaptionInfo() != null) wordInfos.add(timelineEditor.getCaptionInfo());
            if (extWordInfos.size() > 0 || wordTemplateInfos.size() > 0 || wordInfos.size() > 0) {
                replaceMedia = new ReplaceMedia(TypeTitle);
                replaceMedia.setName(getString(R.string.edit_menu_text));
                replaceMedia.setDuration(-1);
                replaceList.add(replaceMedia);
                trackTitles.add(getString(R.string.edit_menu_text));
            }
            // wordCount covers all three kinds, even though each loop below adds its own entries.
            wordCount = extWordInfos.size() + wordTemplateInfos.size() + wordInfos.size();
            if (wordTemplateInfos.size() > 0) {
                for (int i = 0; i < wordTemplateInfos.size(); i++) {
                    WordTemplateInfo wordTemplateInfo = wordTemplateInfos.get(i);
                    ReplaceMedia replaceMedia1 = new ReplaceMedia(TypeWord);
                    replaceMedia1.setWordInfoTemplate(wordTemplateInfo.copy());
                    replaceMedia1.setDuration(TimeUtils.toMillis(wordTemplateInfo.getDuration()));
                    replaceMedia1.setLockingType(LockingNone);
                    // The thumbnail of a word item is the first media of the scene at its start
                    // time. Here the start is passed unconverted, while the caption loop below
                    // converts with toMillis first.
                    replaceMedia1.setCover(findSceneAt(wordTemplateInfo.getStart()).getAllMedia().get(0).getMediaPath());
                    replaceList.add(replaceMedia1);
                }
            }
            if (extWordInfos.size() > 0) {
                for (int i = 0; i < extWordInfos.size(); i++) {
                    WordInfoExt wordInfoExt = extWordInfos.get(i);
                    ReplaceMedia replaceMedia1 = new ReplaceMedia(wordInfoExt.getIdentifier(), TypeWord);
                    replaceMedia1.setWordInfoExt(wordInfoExt.copy());
                    replaceMedia1.setDuration(TimeUtils.toMillis(wordInfoExt.getDuration()));
                    replaceMedia1.setLockingType(LockingNone);
                    replaceMedia1.setCover(findSceneAt(wordInfoExt.getStart()).getAllMedia().get(0).getMediaPath());
                    replaceList.add(replaceMedia1);
                }
            }
            if (wordInfos.size() > 0) {
                for (int i = 0; i < wordInfos.size(); i++) {
                    WordInfo wordInfo = wordInfos.get(i);
                    ReplaceMedia replaceMedia1 = new ReplaceMedia(TypeWord);
                    replaceMedia1.setWordInfo(wordInfo.copy());
                    replaceMedia1.setDuration(TimeUtils.toMillis(wordInfo.getDuration()));
                    replaceMedia1.setLockingType(LockingNone);
                    replaceMedia1.setCover(findSceneAt(TimeUtils.toMillis(wordInfo.getStart())).getAllMedia().get(0).getMediaPath());
                    replaceList.add(replaceMedia1);
                }
            }
            // 创建替换列表用于导出工程文件 - 封面
            CaptionLiteObject cover = timelineEditor.getCoverCaption();
            if (cover != null) {
                String path = cover.getPath();
                try {
                    MediaObject mediaObject = new MediaObject(this, path);
                    replaceMedia = new ReplaceMedia(TypeTitle);
                    replaceMedia.setName(getString(R.string.edit_menu_cover));
                    replaceMedia.setDuration(-1);
                    replaceList.add(replaceMedia);
                    trackTitles.add(getString(R.string.edit_menu_cover));
                    ReplaceMedia replaceMedia1 = new ReplaceMedia(TypeCover);
                    replaceMedia1.setDuration(TimeUtils.toMillis(TimelineConstants.DEFAULT_COVER_DURATION));
                    replaceMedia1.setMediaObject(mediaObject);
                    replaceMedia1.setLockingType(Locking);
                    replaceMedia1.setCover(path);
                    replaceList.add(replaceMedia1);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
            // 创建替换列表用于导出工程文件 - 片尾
            if (shortVideoInfo.isEnding()) {
                EndingVideoHolder holder = new EndingVideoHolder(this);
                String path = holder.getEndingVideoPath();
                try {
                    MediaObject mediaObject = new MediaObject(this, path);
                    replaceMedia = new ReplaceMedia(TypeTitle);
                    replaceMedia.setName(getString(R.string.edit_menu_ending));
                    replaceMedia.setDuration(-1);
                    replaceList.add(replaceMedia);
                    trackTitles.add(getString(R.string.edit_menu_ending));
                    ReplaceMedia replaceMedia1 = new ReplaceMedia(TypeEnding);
                    replaceMedia1.setDuration(TimeUtils.toMillis(mediaObject.getDuration()));
                    replaceMedia1.setMediaObject(mediaObject);
                    replaceMedia1.setLockingType(Locking);
                    replaceMedia1.setCover(path);
                    replaceList.add(replaceMedia1);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        // Both adapters get the finished lists in one call each, after every section is added.
        trackAdapter.setItems(trackTitles);
        trackInfoAdapter.setData(replaceList);
    }

    private void saveAndExport() {
        // Name, description and, when shown, the custom type name are required. Each empty field
        // focuses its box and stops the save.
        String name = nameEdit.getText().toString().trim();
        String description = descriptionEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToast2(getString(R.string.edit_name));
            focusInput(nameEdit);
            return;
        }
        if (TextUtils.isEmpty(description)) {
            showToast2(getString(R.string.edit_description));
            focusInput(descriptionEdit);
            return;
        }
        if (typeEdit.getVisibility() == View.VISIBLE) {
            Editable editable = typeEdit.getText();
            if (TextUtils.isEmpty(editable)) {
                showToast2(getString(R.string.edit_type_prompt));
                focusInput(typeEdit);
                return;
            }
        }
        InputUtls.hideKeyboard(nameEdit);

        showLoading(getString(R.string.loading));

        Window window = getWindow();
        if (null != window) {
            // Keeps the screen on for the long export and upload chain that follows.
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 屏幕常亮
        }

        templateInfo.setDraft(draftSwitch.isChecked());
        templateInfo.enabledReverse(reverseSwitch.isChecked());

        // Group data from the adapter goes into the template only in write-group mode.
        if (uiConfig.templateWriteGroup) {
            templateInfo.setGroupInfoList(groupAdapter.getGroups());
        }
        TemplateBase template = templateInfo.getBase();
        template.mName = name;
        template.mDescription = description;
        RadioButton radioButton = findView(R.id.rbAlbum);
        // Media source is 0 when the album option is checked, otherwise 1.
        if (radioButton.isChecked()) {
            template.mMediaSource = 0;
        } else {
            template.mMediaSource = 1;
        }
        // Uses the draft's preview size when both sides are known. Otherwise the size comes from
        // the aspect ratio and ExportInfo's minimum side, with the short side equal to that
        // minimum. Example: minimum 720 and ratio 16/9 give 1280x720; ratio 9/16 gives 720x1280.
        if (shortVideoInfo.getPreviewWidth() > 0 && shortVideoInfo.getPreviewHeight() > 0) {
            template.mWidth = shortVideoInfo.getPreviewWidth();
            template.mHeight = shortVideoInfo.getPreviewHeight();
        } else {
            float proportion = shortVideoInfo.getProportionAsp();
            // A ratio of 0 means the draft has none, so it is taken from the first media of the
            // draft's first scene.
            if (proportion == 0) {
                Scene scene = shortVideoInfo.getSceneList().get(0);
                MediaObject mediaObject = scene.getAllMedia().get(0);
                proportion = mediaObject.getWidth() * 1f / mediaObject.getHeight();
            }
            if (proportion > 1) {
                template.mWidth = (int) (exportInfo.getMinSide() * proportion);
                template.mHeight = exportInfo.getMinSide();
            } else {
                template.mWidth = exportInfo.getMinSide();
                template.mHeight = (int) (exportInfo.getMinSide() / proportion);
            }
        }
        // Continues the chain in the background: thumbnails, music, preview cover, then finish or
        // upload.
        generateMediaCovers();
    }

    @Override
    public void onBackPressed() {
        // During an export, the first back press only clears the flag, which the running export's
        // onExporting returns, and the activity stays open.
        if (exporting) {
            exporting = false;
            return;
        }
        // Back from the info panel returns to the track stage. From the track stage it cancels the
        // whole screen.
        if (infoScroll.getVisibility() == View.VISIBLE) {
            infoScroll.setVisibility(View.GONE);
            exportButton.setText(getString(R.string.next_step));
        } else {
            cancelEdit();
        }
    }

    /**
     * 触发模版导出
     */
    private final BroadcastReceiver exportReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "msg_export_template")) {
                //取消订阅
                LocalBroadcastManager.getInstance(TemplateMakeActivity.this).unregisterReceiver(exportReceiver);
                saveAndExport();
            }
        }
    };

    /**
     * 输入错误后光标移到对应的地方
     */
    private void focusInput(EditText mEditText) {
        // Accepts null so callers can pass any of the inputs without checks.
        if (mEditText == null) {
            return;
        }
        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);
        mEditText.requestFocus();
        InputUtls.showInput(mEditText);
    }

    /**
     * 分组设置数据
     */
    private void buildGroups() {
        // Shows the counts from buildReplaceList and hands templateInfo the draft and replaceList,
        // which provide the scene, overlay and text lists used below.
        mediaInfoText.setText(getString(R.string.media_info_num, videoCount, imageCount, wordCount, musicCount));
        exportButton.setText(getString(R.string.export_template));
        templateInfo.setShortVideo(shortVideoInfo);
        templateInfo.setWriteGroup(writeGroup);
        templateInfo.setReplaceList(replaceList);
        groupInfoList.clear();
        ArrayList<TemplateScenes> scenesList = templateInfo.getScenesList();
        ArrayList<TemplateOverlay> overlayList = templateInfo.getOverlayList();
        ArrayList<TemplateSubtitle> subtitleList = templateInfo.getSubtitleList();
        ArrayList<TemplateWordExt> wordExtList = templateInfo.getWordExtList();
        ArrayList<TemplateWordExt> speechWordExtList = templateInfo.getSpeechWordExtList();
        ArrayList<TemplateWordTemplate> wordTemplateList = templateInfo.getWordTemplateList();
        // maxGroup is the highest group id on any scene or overlay. Ids 0 through maxGroup are
        // each visited once, and group 0 means ungrouped.
        int maxGroup = 0;
        for (TemplateScenes scenes : scenesList) {
            int group = scenes.groupId;
            if (maxGroup < group) {
                maxGroup = group;
            }
        }
        for (TemplateOverlay overlay : overlayList) {
            int group = overlay.groupId;
            if (maxGroup < group) {
                maxGroup = group;
            }
        }
        if (uiConfig.templateWriteGroup) {
            for (int groupId = 0; groupId <= maxGroup; groupId++) {
                float startDuration;
                float duration;
                // Write-group mode: each ungrouped scene or overlay becomes its own narrator
                // group. New ids are numbered from maxGroup+1 and written back into the item.
                // Example: maxGroup 2 and two ungrouped scenes give groups 3 and 4. The new ids
                // are never visited again because the loop bound is fixed.
                if (groupId == 0) {
                    int tempGroupId = maxGroup + 1;
                    for (TemplateScenes scenes : scenesList) {
                        int group = scenes.groupId;
                        if (groupId == group) {
                            TemplateMedia media = scenes.getMediaList().get(0);
                            if (media == null) {
                                continue;
                            }
                            duration = media.trimTimeEnd - media.trimTimeStart;
                            GroupInfo groupInfo = new GroupInfo(tempGroupId);
                            groupInfo.setIsNarrator(1);
                            scenes.setGroupId(groupInfo.groupId);
                            // A scene's own group fragment spans 0 to its trimmed length, not its
                            // timeline position, and takes no overlays or text.
                            GroupFragment groupFragment = new GroupFragment(0, duration, media.path, scenes.identifier,
                                    new ArrayList<>(), new ArrayList<>());
                            groupInfo.addFragment(groupFragment);
                            groupFragment.setDefaultFragment(true);
                            groupInfoList.add(groupInfo);
                            tempGroupId++;
                        }
                    }

                    for (TemplateOverlay overlay : overlayList) {
                        int group = overlay.groupId;
                        if (groupId == group) {
                            TemplateMedia media = overlay.media;
                            if (media == null) {
                                continue;
                            }
                            ArrayList<String> overlayIds = new ArrayList<>();
                            overlayIds.add(overlay.identifier);
                            GroupInfo groupInfo = new GroupInfo(tempGroupId);
                            overlay.setGroupId(groupInfo.groupId);
                            groupInfo.setIsNarrator(1);
                            // An ungrouped overlay keeps its own timeline window and id in its
                            // fragment, with no text attached.
                            GroupFragment groupFragment = new GroupFragment(overlay.timelineFrom,
                                    overlay.timelineTo, overlay.media.path, null, overlayIds, new ArrayList<>());
                            groupFragment.setDefaultFragment(true);
                            groupInfo.addFragment(groupFragment);
                            groupInfoList.add(groupInfo);
                            tempGroupId++;
                        }
                    }
                } else {
                    boolean isDefault = true;
                    GroupInfo groupInfo = new GroupInfo(groupId);
                    boolean isBind = false;
                    startDuration = 0;
                    // Scenes are walked in order, and each trimmed length advances the window
                    // start. A scene in this group gets the window [start, start+duration) and
                    // collects the items whose start falls inside. Example: scenes of 2 and 3 with
                    // group 1 on the second scene give [2,5); an overlay starting at 2.5 is
                    // included, a text starting at 5 is not.
                    for (TemplateScenes scenes : scenesList) {
                        TemplateMedia media = scenes.getMediaList().get(0);
                        if (media == null) {
                            continue;
                        }
                        duration = media.trimTimeEnd - media.trimTimeStart;
                        int group = scenes.groupId;
                        if (groupId == group) {
                            ArrayList<String> overlayIds = new ArrayList<>();
                            ArrayList<String> textIds = new ArrayList<>();
                            // In this mode overlays are gathered by time alone, whatever their own
                            // group. Text items that fall in the window are stamped with this
                            // group id.
                            for (TemplateOverlay overlay : overlayList) {
                                float start = overlay.timelineFrom;
                                if (start >= startDuration && start < startDuration + duration) {
                                    overlayIds.add(overlay.identifier);
                                }
                            }
                            for (TemplateSubtitle subtitle : subtitleList) {
                                float start = subtitle.timelineFrom;
                                if (start >= startDuration && start < startDuration + duration) {
                                    subtitle.groupId = groupId;
                                    textIds.add(subtitle.identifier);
                                }
                            }
                            for (TemplateWordExt wordExt : wordExtList) {
                                float start = wordExt.timelineFrom;
                                if (start >= startDuration && start < startDuration + duration) {
                                    wordExt.groupId = groupId;
                                    textIds.add(wordExt.identifier);
                                }
                            }
                            for (TemplateWordExt wordExt : speechWordExtList) {
                                float start = wordExt.timelineFrom;
                                if (start >= startDuration && start < startDuration + duration) {
                                    wordExt.groupId = groupId;
                                    textIds.add(wordExt.identifier);
                                }
                            }
                            for (TemplateWordTemplate wordTemplate : wordTemplateList) {
                                float start = wordTemplate.timelineFrom;
                                if (start >= startDuration && start < startDuration + duration) {
                                    wordTemplate.groupId = groupId;
                                    textIds.add(wordTemplate.identifier);
                                }
                            }
                            GroupFragment groupFragment = new GroupFragment(startDuration, startDuration + duration,
                                    media.path, scenes.identifier, overlayIds, textIds);
                            // Only the first fragment of a group is marked default.
                            groupFragment.setDefaultFragment(groupId > 0 && isDefault);
                            groupInfo.addFragment(groupFragment);
                            isBind = true;
                            isDefault = false;
                        }
                        startDuration += duration;
                    }
                    // A group with no scene is built from its overlays instead. Each overlay
                    // becomes a fragment whose window is the overlay's own time range, used to
                    // collect text.
                    if (!isBind) {
                        for (TemplateOverlay overlay : overlayList) {
                            int group = overlay.groupId;
                            if (groupId == group) {
                                ArrayList<String> overlayIds = new ArrayList<>();
                                ArrayList<String> textIds = new ArrayList<>();
                                overlayIds.add(overlay.identifier);
                                for (TemplateSubtitle subtitle : subtitleList) {
                                    float start = subtitle.timelineFrom;
                                    if (start >= overlay.timelineFrom && start < overlay.timelineTo) {
                                        subtitle.groupId = groupId;
                                        textIds.add(subtitle.identifier);
                                    }
                                }
                                for (TemplateWordExt wordExt : wordExtList) {
                                    float start = wordExt.timelineFrom;
                                    if (start >= overlay.timelineFrom && start < overlay.timelineTo) {
                                        wordExt.groupId = groupId;
                                        textIds.add(wordExt.identifier);
                                    }
                                }
                                for (TemplateWordExt wordExt : speechWordExtList) {
                                    float start = wordExt.timelineFrom;
                                    if (start >= overlay.timelineFrom && start < overlay.timelineTo) {
                                        wordExt.groupId = groupId;
                                        textIds.add(wordExt.identifier);
                                    }
                                }
                                for (TemplateWordTemplate wordTemplate : wordTemplateList) {
                                    float start = wordTemplate.timelineFrom;
                                    if (start >= overlay.timelineFrom && start < overlay.timelineTo) {
                                        wordTemplate.groupId = groupId;
                                        textIds.add(wordTemplate.identifier);
                                    }
                                }
                                GroupFragment groupFragment = new GroupFragment(overlay.timelineFrom, overlay.timelineTo,
                                        overlay.media.path, null, overlayIds, textIds);
                                groupFragment.setDefaultFragment(isDefault);
                                groupInfo.addFragment(groupFragment);
                                isDefault = false;
                            }
                        }
                    }
                    // Groups that ended up with no fragments are left out of the list.
                    if (groupInfo.fragmentList.size() > 0) {
                        groupInfoList.add(groupInfo);
                    }
                }
            }
        } else {
            // Non-write-group mode: group 0 is handled like any other id, but its fragments are
            // never default because of the groupId > 0 test.
            for (int groupId = 0; groupId <= maxGroup; groupId++) {
                boolean isDefault = true;
                GroupInfo groupInfo = new GroupInfo(groupId);
                boolean isBind = false;
                float startDuration = 0;
                for (TemplateScenes scenes : scenesList) {
                    TemplateMedia media = scenes.getMediaList().get(0);
                    if (media == null) {
                        continue;
                    }
                    // Locked scenes are skipped before the window start advances, so windows here
                    // count only unlocked scenes.
                    if (media.replaceType == Locking) {
                        // 锁定的替换素材无法编辑
                        continue;
                    }
                    float duration = media.trimTimeEnd - media.trimTimeStart;
                    int group = scenes.groupId;
                    if (groupId == group) {
                        ArrayList<String> overlayIds = new ArrayList<>();
                        ArrayList<String> textIds = new ArrayList<>();
                        for (TemplateOverlay overlay : overlayList) {
                            int group1 = overlay.groupId;
                            // Unlike write-group mode, an overlay must also carry this group id to
                            // join the fragment.
                            if (groupId == group1) {
                                float start = overlay.timelineFrom;
                                if (start >= startDuration && start < startDuration + duration) {
                                    overlayIds.add(overlay.identifier);
                                }
                            }
                        }
                        for (TemplateSubtitle subtitle : subtitleList) {
                            float start = subtitle.timelineFrom;
                            if (start >= startDuration && start < startDuration + duration) {
                                subtitle.groupId = groupId;
                                textIds.add(subtitle.identifier);
                            }
                        }
                        for (TemplateWordExt wordExt : wordExtList) {
                            float start = wordExt.timelineFrom;
                            if (start >= startDuration && start < startDuration + duration) {
                                wordExt.groupId = groupId;
                                textIds.add(wordExt.identifier);
                            }
                        }
                        for (TemplateWordExt wordExt : speechWordExtList) {
                            float start = wordExt.timelineFrom;
                            if (start >= startDuration && start < startDuration + duration) {
                                wordExt.groupId = groupId;
                                textIds.add(wordExt.identifier);
                            }
                        }
                        for (TemplateWordTemplate wordTemplate : wordTemplateList) {
                            float start = wordTemplate.timelineFrom;
                            if (start >= startDuration && start < startDuration + duration) {
                                wordTemplate.groupId = groupId;
                                textIds.add(wordTemplate.identifier);
                            }
                        }
                        GroupFragment groupFragment = new GroupFragment(startDuration, startDuration + duration,
                                media.path, scenes.identifier, overlayIds, textIds);
                        groupFragment.setDefaultFragment(groupId > 0 && isDefault);
                        groupInfo.addFragment(groupFragment);
                        isBind = true;
                        isDefault = false;
                    }
                    startDuration += duration;
                }
                if (!isBind) {
                    for (TemplateOverlay overlay : overlayList) {
                        if (groupId == overlay.groupId) {
                            // Locked overlays are left out of the overlay-based fragments as well.
                            if (overlay.media.replaceType == Locking) {
                                // 锁定的替换素材无法编辑
                                continue;
                            }
                            ArrayList<String> overlayIds = new ArrayList<>();
                            ArrayList<String> textIds = new ArrayList<>();
                            overlayIds.add(overlay.identifier);
                            for (TemplateSubtitle subtitle : subtitleList) {
                                float start = subtitle.timelineFrom;
                                if (start >= overlay.timelineFrom && start < overlay.timelineTo) {
                                    subtitle.groupId = groupId;
                                    textIds.add(subtitle.identifier);
                                }
                            }
                            for (TemplateWordExt wordExt : wordExtList) {
                                float start = wordExt.timelineFrom;
                                if (start >= overlay.timelineFrom && start < overlay.timelineTo) {
                                    wordExt.groupId = groupId;
                                    textIds.add(wordExt.identifier);
                                }
                            }
                            for (TemplateWordExt wordExt : speechWordExtList) {
                                float start = wordExt.timelineFrom;
                                if (start >= overlay.timelineFrom && start < overlay.timelineTo) {
                                    wordExt.groupId = groupId;
                                    textIds.add(wordExt.identifier);
                                }
                            }
                            for (TemplateWordTemplate wordTemplate : wordTemplateList) {
                                float start = wordTemplate.timelineFrom;
                                if (start >= overlay.timelineFrom && start < overlay.timelineTo) {
                                    wordTemplate.groupId = groupId;
                                    textIds.add(wordTemplate.identifier);
                                }
                            }
                            GroupFragment groupFragment = new GroupFragment(overlay.timelineFrom, overlay.timelineTo,
                                    overlay.media.path, null, overlayIds, textIds);
                            groupFragment.setDefaultFragment(isDefault);
                            groupInfo.addFragment(groupFragment);
                            isDefault = false;
                        }
                    }
                }
                if (groupInfo.fragmentList.size() > 0) {
                    groupInfoList.add(groupInfo);
                }
            }
        }
        // The adapter is replaced with the freshly built groups.
        groupAdapter.setGroups(groupInfoList);
    }

    /**
     * 生成素材缩略图
     */
    private void generateMediaCovers() {
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                // Books templates skip thumbnail generation entirely.
                if ("templateapi_books".equals(sortType)) {
                    return;
                }
                for (ReplaceMedia replaceMedia : replaceList) {
                    if (replaceMedia.isLocking()) {
                        continue;
                    }
                    MediaObject mediaObject = replaceMedia.getMediaObject();
                    if (mediaObject == null) {
                        continue;
                    }
                    // Theme templates skip picture-in-picture thumbnails. Locked entries and
                    // entries without media are always skipped.
                    if ("templateapi_theme".equals(sortType) && replaceMedia.getMediaType() == ReplaceType.TypePip) {
                        continue;
                    }
                    try {
                        // A fresh MediaObject built from the path keeps the entry's copy, with its
                        // trims and edits, out of the snapshot.
                        mediaObject = new MediaObject(mediaObject.getMediaPath());
                    } catch (InvalidArgumentException e) {
                        continue;
                    }
                    // The cache path is derived from the media path, so a thumbnail already on
                    // disk is reused without rendering.
                    String path = PathUtils2.getMediaCachePath(mediaObject.getMediaPath());
                    if (!FileUtils.isExist(path)) {
                        int width = mediaObject.getWidth();
                        int height = mediaObject.getHeight();
                        int exportWidth = 560;
                        int exportHeight = 560;
                        // The longer side is capped at 560 and the aspect ratio kept. Example:
                        // 1920x1080 gives p≈1.78 and 560x315; 1080x1920 gives 315x560. Media at or
                        // under 560 keeps its size.
                        if (Math.max(width, height) > exportWidth) {
                            float p = 1f * width / height;
                            if (width > height) {
                                width = exportWidth;
                                height = (int) (width / p);
                            } else {
                                height = exportHeight;
                                width = (int) (height * p);
                            }
                        }
                        VirtualVideo virtualVideo = new VirtualVideo();
                        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        Scene scene = VirtualVideo.createScene();
                        scene.addMedia(mediaObject);
                        virtualVideo.addScene(scene);
                        // Takes the frame at 0.1 into the bitmap. If that fails, the entry keeps
                        // no thumbnail and templateInfo is not updated for it.
                        boolean result = virtualVideo.getSnapshot(TemplateMakeActivity.this, 0.1f, bitmap);

                        if (!result) {
                            virtualVideo.release();
                            continue;
                        }
                        virtualVideo.release();
                        BitmapSaver.save(bitmap, path);
                    }
                    // Reached for both cached and newly saved thumbnails, so every processed entry
                    // points at its cache file.
                    templateInfo.updateMedia(replaceMedia.getIdentifier(), path);
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // The queue is rebuilt on each save. If there is music to convert, the chain
                // continues through exportMusic, which ends in generateCover; otherwise
                // generateCover runs directly.
                pendingSounds.clear();
                collectMusic();
                if (pendingSounds.size() > 0) {
                    showLoading(getString(R.string.export_music));
                    exportMusic(pendingSounds.get(0));
                } else {
                    generateCover();
                }
            }
        });
    }

    private void generateCover() {
        // The preview video path lives in the template directory. If the file exists, only the
        // cover snapshot is made; otherwise the whole draft is exported there first.
        String videoPath = templateInfo.getBase().getVideoPath(templateInfo.getPath());
        if (FileUtils.isExist(videoPath)) {
            ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
                @Override
                public void onBackground() {
                    String coverPath = templateInfo.getBase().getCoverPath(templateInfo.getPath());
                    // An existing cover file is kept. A new one is the frame at time 0, sized to
                    // the template dimensions.
                    if (!FileUtils.isExist(coverPath)) {
                        try {
                            MediaObject mediaObject = new MediaObject(videoPath);
                            VirtualVideo virtualVideo = new VirtualVideo();
                            Scene scene = VirtualVideo.createScene();
                            scene.addMedia(mediaObject);
                            virtualVideo.addScene(scene);
                            Bitmap bitmap = Bitmap.createBitmap(templateInfo.getWidth(), templateInfo.getHeight(), Bitmap.Config.ARGB_8888);
                            boolean result = virtualVideo.getSnapshot(TemplateMakeActivity.this, 0, bitmap);
                            if (result) {
                                BitmapSaver.save(bitmap, templateInfo.getBase().getCoverPath(templateInfo.getPath()));
                            }
                            bitmap.recycle();
                            virtualVideo.release();
                        } catch (InvalidArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onEnd() {
                    super.onEnd();
                    // Without upload content the flow ends here with a result, so packTemplate and
                    // uploadTemplate only run when uploading.
                    if (TextUtils.isEmpty(uploadContent)) {
                        finishWithResult();
                    } else {
                        exportCover();
                    }
                }
            });
        } else {
            ExportHelper exportHelper = new ExportHelper();
            try {
                stopPlayback();
                exporting = true;
                // Starts at 0%, then each progress callback shows one decimal. Example: current 30
                // of total 120 shows "25.0 %".
                showLoading(getString(R.string.export_preview) + "0%");
                exportHelper.exportVideo(this, shortVideoInfo, videoPath, false, new ExportListener() {
                    @Override
                    public void onExportStart() {
                    }

                    @Override
                    public boolean onExporting(int current, int total) {
                        showLoading(getString(R.string.export_preview) + String.format(Locale.CHINA, "%.1f %%", current * 100.0f / total));
                        // Returning the flag lets a back press, which clears it, stop the export.
                        return exporting;
                    }

                    @Override
                    public void onExportEnd(int result, int extra, String inPath) {
                        exporting = false;
                        if (result >= BaseVirtual.RESULT_SUCCESS) {
                            // After a successful export, a cover already set on the draft skips
                            // the snapshot. Otherwise one is taken from the new video. A failed
                            // export stays on this screen with an error.
                            MediaCoverInfo coverInfo = shortVideoInfo.getCoverInfo();
                            if (coverInfo != null && coverInfo.getCover() != null) {
                                if (TextUtils.isEmpty(uploadContent)) {
                                    finishWithResult();
                                } else {
                                    exportCover();
                                }
                            } else {
                                generateCoverFromPath(videoPath);
                            }
                        } else {
                            dismissLoading();
                            showToast2(getString(R.string.loading_error));
                        }
                    }
                });
            } catch (InvalidArgumentException e) {
                exporting = false;
                showToast2(e.toString());
                dismissLoading();
            }
        }
    }

    /**
     * Saves the frame at time 0 of the given video as the template cover, sized to the template,
     * then finishes or continues to exportCover just like generateCover's snapshot path.
     */
    private void generateCoverFromPath(String path) {
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                try {
                    MediaObject mediaObject = new MediaObject(path);
                    VirtualVideo virtualVideo = new VirtualVideo();
                    Scene scene = VirtualVideo.createScene();
                    scene.addMedia(mediaObject);
                    virtualVideo.addScene(scene);
                    Bitmap bitmap = Bitmap.createBitmap(templateInfo.getWidth(), templateInfo.getHeight(), Bitmap.Config.ARGB_8888);
                    boolean result = virtualVideo.getSnapshot(TemplateMakeActivity.this, 0, bitmap);
                    if (result) {
                        BitmapSaver.save(bitmap, templateInfo.getBase().getCoverPath(templateInfo.getPath()));
                    }
                    bitmap.recycle();
                    virtualVideo.release();
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                if (TextUtils.isEmpty(uploadContent)) {
                    finishWithResult();
                } else {
                    exportCover();
                }
            }
        });
    }

    private void collectMusic() {
        ArrayList<SoundInfo> soundInfoList = shortVideoInfo.getMusicInfos();
        if (soundInfoList != null && soundInfoList.size() > 0) {
            for (SoundInfo soundInfo : soundInfoList) {
                String path = soundInfo.getPath();
                // Paths that need resolving are turned into a readable file path before the MIME
                // lookup.
                if (com.dalrivio.camera.utils.MediaPathUtils.needsResolve(path)) {
                    path = com.dalrivio.camera.utils.MediaPathUtils.resolvePath(this, path);
                }
                String fType = CoreHelper.getMimeType(path);
                // A track is queued when its MIME type is unknown or audio, its path is empty, or
                // its path contains ".mp4".
                if (TextUtils.isEmpty(fType) || fType.contains("audio") || TextUtils.isEmpty(path) || path.toLowerCase(Locale.ROOT).contains(".mp4")) {
                    pendingSounds.add(soundInfo);
                }
            }
        }
    }

    private void exportMusic(SoundInfo soundInfo) {
        // Each track's converted file lives at a path derived from its original path, so a file
        // converted earlier is reused.
        String path = PathUtils2.getAppKeyPath(soundInfo.getPath());
        if (FileUtils.isExist(path)) {
            // An existing file only dequeues the track and moves to the next; templateInfo is not
            // updated in this branch.
            pendingSounds.remove(soundInfo);
            if (pendingSounds.size() > 0) {
                exportMusic(pendingSounds.get(0));
            } else {
                generateCover();
            }
        } else {
            // The track is exported through an otherwise empty VirtualVideo that holds only this
            // music, using the fixed audio parameters set below.
            VirtualVideo virtualVideo = new VirtualVideo();
            try {
                SoundInfo soundInfo1 = new SoundInfo();
                soundInfo1.setPath(soundInfo.getPath());
                virtualVideo.addMusic(soundInfo1.getMusic());
            } catch (InvalidArgumentException e) {
                // A track that cannot be loaded is dropped from the queue and the chain continues,
                // so one bad file never stalls the export.
                virtualVideo.release();
                pendingSounds.remove(soundInfo);
                if (pendingSounds.size() > 0) {
                    exportMusic(pendingSounds.get(0));
                } else {
                    generateCover();
                }
                return;
            }
            VideoConfig config = new VideoConfig();
            config.setAudioEncodingParameters(2, 44100, 128 * 1000);
            virtualVideo.export(this, path, config, new ExportListener() {
                @Override
                public void onExportStart() {

                }

                @Override
                public boolean onExporting(int current, int total) {
                    // Always continues, so a back press cannot stop a music export.
                    return true;
                }

                @Override
                public void onExportEnd(int result, int extra, String outFile) {
                    virtualVideo.release();
                    if (result >= BaseVirtual.RESULT_SUCCESS) {
                        // On success the SoundInfo's path is switched to the converted file and
                        // the template is told. The track is dequeued whether the export succeeded
                        // or not.
                        soundInfo.setPath(path);
                        templateInfo.updateMusic(soundInfo);
                    }
                    pendingSounds.remove(soundInfo);
                    if (pendingSounds.size() > 0) {
                        exportMusic(pendingSounds.get(0));
                    } else {
                        generateCover();
                    }
                }
            });
        }
    }

    /**
     * 导出封面
     */
    private void exportCover() {
        // The cover is cover.webp in the template directory. If it already exists it is reused and
        // packing starts at once.
        String coverPath = PathUtils2.join(templateInfo.getPath(), "cover.webp");
        if (FileUtils.isExist(coverPath)) {
            templateInfo.setCoverPath(coverPath);
            packTemplate();
        } else {
            showLoading(getString(R.string.export_cover));
            String videoPath = templateInfo.getBase().getVideoPath(templateInfo.getPath());
            ExportHelper exportHelper = new ExportHelper();
            stopPlayback();
            exporting = true;
            int maxCoverSize = 500;
            // The cover size is the shorter side of the preview video, capped at 500, and halved
            // for theme templates. Example: 720x1280 gives 500, or 250 for theme; 480x854 gives
            // 480. If the video cannot be opened, the size stays 500.
            int coverSize = maxCoverSize;
            try {
                MediaObject mediaObject = new MediaObject(videoPath);
                int min = Math.min(mediaObject.getWidth(), mediaObject.getHeight());
                coverSize = Math.min(maxCoverSize, min);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
            if ("templateapi_theme".equals(sortType)) {
                coverSize = coverSize / 2;
            }
            exportHelper.exportCoverImage(this, coverPath, videoPath, shortVideoInfo.getProportionAsp(), coverSize, new ExportListener() {
                @Override
                public void onExportStart() {

                }

                @Override
                public boolean onExporting(int current, int total) {
                    return exporting;
                }

                @Override
                public void onExportEnd(int result, int extra, String inPath) {
                    exporting = false;
                    if (result >= BaseVirtual.RESULT_SUCCESS) {
                        templateInfo.setCoverPath(coverPath);
                    }
                    // Packing runs even when the cover export fails; only the cover path is then
                    // left unset.
                    packTemplate();
                }
            });
        }
    }

    private void packTemplate() {
        showLoading(getString(R.string.pack));
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            String error;

            @Override
            public void onBackground() {
                // writeInfo returns an error message, and an empty value means the template was
                // written.
                error = templateInfo.writeInfo();
            }

            @Override
            public void onEnd() {
                super.onEnd();
                if (TextUtils.isEmpty(error)) {
                    showLoading(getString(R.string.save_template_complete));
                    uploadTemplate();
                } else {
                    dismissLoading();
                    showToast2("Error:" + error);
                }
            }
        });
    }

    /**
     * 上传模版
     */
    private void uploadTemplate() {
        showLoading(getString(R.string.uploading));
        // The upload model and its listener are created once and reused on later attempts.
        if (uploadModel == null) {
            uploadModel = new UploadModel(this, new UploadModel.OnTemplateUploadListener() {
                @Override
                public void onProgress(String progress) {
                    // Progress is posted to the UI thread before the dialog text changes.
                    runOnUiThread(() -> {
                        showUploadProgress(progress);
                    });
                }

                private void showUploadProgress(String progress) {
                    showLoading(getString(R.string.upload) + progress);
                }

                @Override
                public void onFailed(String error) {
                    dismissLoading();
                    showToast2(error);
                }

                @Override
                public void onSuccess() {
                    dismissLoading();
                    finishWithUpload();
                }

                @Override
                public void createTypeId(String id) {
                    // After a new type is created, its id is needed for the upload. An empty id
                    // aborts with an error.
                    if (TextUtils.isEmpty(id)) {
                        dismissLoading();
                        showToast2(getString(R.string.error_type));
                    } else {
                        uploadModel.uploadTemplateFile(templateInfo, uploadContent, RemoteData.getAppKey(), id, sortType);
                    }
                }
            });
        }
        // A typed type name means the "new type" entry is in use: the type is created first, and
        // createTypeId then starts the file upload. Otherwise the adapter's selected category id
        // is used directly.
        if (typeEdit.getVisibility() == View.VISIBLE) {
            Editable editable = typeEdit.getText();
            if (TextUtils.isEmpty(editable)) {
                dismissLoading();
                showToast2(getString(R.string.edit_type_prompt));
                focusInput(typeEdit);
            } else {
                if (TextUtils.isEmpty(uploadType)) {
                    showToast2(getString(R.string.url_none));
                } else {
                    uploadModel.createType(uploadType, RemoteData.getAppKey(), editable.toString().trim(), sortType);
                }
            }
        } else {
            ISortApi selectedInfo = uploadAdapter.getSelectedItem();
            if (selectedInfo == null) {
                dismissLoading();
                showToast2(getString(R.string.error_type));
            } else {
                uploadModel.uploadTemplateFile(templateInfo, uploadContent, RemoteData.getAppKey(), selectedInfo.getId(), sortType);
            }
        }
    }

    /**
     * 取消编辑
     */
    private void cancelEdit() {
        releaseVideo();
        Intent intent = new Intent();
        // Puts 21 under TemplateMakeExtra, unlike the 20 that both finishing paths use.
        intent.putExtra("TemplateMakeExtra", 21);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void finishWithResult() {
        releaseVideo();
        Intent intent = new Intent();
        intent.putExtra("TemplateMakeExtra", 20);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void finishWithUpload() {
        releaseVideo();
        Intent intent = new Intent();
        intent.putExtra("TemplateMakeExtra", 20);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void showLoading(String progress) {
        // One non-cancelable dialog is reused for every step. Each call only changes its text, and
        // shows it if it is hidden.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog.Builder(this)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .create();
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        loadingDialog.setProgress(progress);
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops when the screen leaves the foreground.
        pausePlayback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player resources and removes the export receiver, in case the activity is
        // destroyed while waiting for the export broadcast.
        releaseVideo();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(exportReceiver);
    }

}
