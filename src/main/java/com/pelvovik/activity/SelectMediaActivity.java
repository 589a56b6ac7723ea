/*
 * A media picking screen: the user takes photos and videos from device album pages (all, video,
 * photo), a material library, an optional book library, the system document picker or the camera,
 * and the picks build up a checked list that is prepared by MediaPreparer and then returned to the
 * caller or handed on to an edit, trim or splice screen. Intent extras written by the static
 * starters are read once in init() and decide the format, the limits, the return shape and which
 * checked-list adapter is used. Template mode (a non-empty "template_info" list) uses
 * MediaCheckedTemplateAdapter slots and leaves checkedAdapter null; free mode does the reverse,
 * and most methods branch on that null test. The view models must exist before init() runs, and
 * the album pager is built only once permission is granted, so fragment fields stay null until
 * then. pendingEditIndex ties a click on a checked item to the crop, trim or ext-photo result that
 * later replaces that item.
 */
package com.pelvovik.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.DirectoryAdapter;
import com.pelvovik.adapter.MediaCheckedAdapter;
import com.pelvovik.adapter.MediaCheckedTemplateAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.contracts.TrimContract;
import com.pelvovik.contracts.OpenDocumentRequest;
import com.pelvovik.demo.splice.SpliceActivity;
import com.pelvovik.fragment.MaterialLibraryFragment;
import com.pelvovik.fragment.PhotoSelectFragment;
import com.pelvovik.fragment.VideoPhotoSelectFragment;
import com.pelvovik.fragment.VideoSelectFragment;
import com.pelvovik.listener.RecycItemTouchHelperCallback;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.DirectoryInfo;
import com.pelvovik.model.ExtPicInfo;
import com.pelvovik.model.ImageItem;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.template.LockingType;
import com.pelvovik.model.template.ReplaceMedia;
import com.pelvovik.mvp.model.MediaPreparer;
import com.pelvovik.ui.RecyclerViewCornerRadius;
import com.pelvovik.vm.AlbumTemplateViewModel;
import com.pelvovik.vm.AlbumViewModel;
import com.vecore.VirtualVideo;
import com.vecore.base.cache.GalleryImageFetcher;
import com.vecore.base.cache.ImageCache;
import com.vecore.base.lib.ui.ExtButton;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.MediaObject;
import com.vecore.models.MediaType;
import com.vecore.models.Scene;

import app.edit.ui.CameraPopupMenu;

import java.util.ArrayList;
import java.util.List;

import app.edit.callback.ImageListController;
import app.edit.callback.ReadyChecker;

import listener.EffectCallback;

import album.MediaSourceTabs;
import album.SafAlbumPicker;

import camera.CameraUtils;

import app.media.AppInitializer;
import app.media.BookFragmentFactory;
import app.media.DialogUtils;
import app.media.ThreadPoolManager;
import app.media.TimeUtils;

/**
 * The checked list is filled through insertImage, onItemSelected, the material, book and system
 * pickers and activity results, and each path ends in addSelectedMedia or scrollToAddedMedia after
 * canAddMedia passes; setEditable then turns the list into the result.
 */
public class SelectMediaActivity extends BaseActivity implements ImageListController, ReadyChecker, EffectCallback {

    /**
     * Single album-only pick without the replace flag: with "append_max" 1 and "album_only", init
     * hides the bottom bar, and the first pick calls setEditable, which returns the media paths
     * under "album_result".
     */
    public static void startSingleAlbum(Context context, int requestCode) {
        Intent intent = new Intent(context, SelectMediaActivity.class);
        intent.putExtra("action_append", true);
        intent.putExtra("append_max", 1);
        intent.putExtra("album_only", true);
        intent.putExtra("hide_text", true);
        ((Activity) context).startActivityForResult(intent, requestCode);
        ((Activity) context).overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    /**
     * Single video pick that replaces a clip: a video shorter than minTime (ms) is refused, and
     * with replace set the result carries the prepared MediaObjects.
     */
    public static void startSelectVideo(Context context, int showFirst, boolean isBook, int minTime, int requestCode, boolean replace) {
        Intent intent = new Intent(context, SelectMediaActivity.class);
        // Format type 1 puts the pager into its one-page video mode and makes the camera and
        // system picker ask for video.
        intent.putExtra("album_format_type", 1);
        intent.putExtra("replace_min_time", minTime);
        putReplaceExtras(intent, showFirst, isBook, replace);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Single pick of a photo or video that replaces a clip.
     */
    public static void startSelectMedia(Context context, int showFirst, boolean isBook, int requestCode, boolean replace) {
        Intent intent = new Intent(context, SelectMediaActivity.class);
        putReplaceExtras(intent, showFirst, isBook, replace);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Extras shared by the single replace picks: "show_first" chooses the first page (1 video, 2
     * photo in setupViewPager), "is_book" shows the book tab in place of the material tab, and
     * "is_replace" makes setEditable return prepared MediaObjects instead of paths.
     */
    private static void putReplaceExtras(Intent intent, int showFirst, boolean isBook, boolean replace) {
        intent.putExtra("action_append", true);
        intent.putExtra("album_only", true);
        intent.putExtra("append_max", 1);
        intent.putExtra("hide_text", true);
        intent.putExtra("show_first", showFirst);
        intent.putExtra("is_book", isBook);
        intent.putExtra("is_replace", replace);
    }

    /**
     * Video-only single pick with "camera_hide", so updateMoreButtonVisibility keeps the
     * camera/system menu button invisible.
     */
    public static void startVideoPickerForResult(Context context, int requestCode) {
        Intent intent = new Intent(context, SelectMediaActivity.class);
        intent.putExtra("action_append", true);
        intent.putExtra("album_only", true);
        intent.putExtra("album_format_type", 1);
        intent.putExtra("append_max", 1);
        intent.putExtra("hide_text", true);
        intent.putExtra("camera_hide", true);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Free-mode pick of up to max items; "_custom_image_duration" makes addSelectedMedia give each
     * still, non-motion image the duration from AppInitializer.getImageDuration(). A max of 0 is
     * read by canAddMedia as no limit.
     */
    public static void startCustomDurationForResult(Context context, int max, int requestCode) {
        Intent intent = new Intent(context, SelectMediaActivity.class);
        intent.putExtra("action_append", true);
        intent.putExtra("_custom_image_duration", true);
        intent.putExtra("is_typesetting", false);
        intent.putExtra("hide_text", true);
        intent.putExtra("append_max", max);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Template pick: the ReplaceMedia list becomes the slots of the checked list, and the result
     * is the "extra_media_list" built once every slot is filled. item 1 limits the album to video
     * and 2 to photos; any other value leaves "album_format_type" unset, so init falls back to the
     * UI configuration's format.
     */
    public static void startTemplateForResult(Context context, int item, ArrayList<ReplaceMedia> replaceTimes, int requestCode, String url, boolean recordUi) {
        Intent intent = new Intent(context, SelectMediaActivity.class);
        intent.putExtra("is_typesetting", false);
        intent.putExtra("show_first", item);
        intent.putExtra("action_append", true);
        intent.putExtra("hide_text", true);
        if (item == 1) {
            intent.putExtra("album_format_type", 1);
        } else if (item == 2) {
            intent.putExtra("album_format_type", 2);
        }
        intent.putParcelableArrayListExtra("template_info", replaceTimes);
        intent.putExtra("template_preview_url", url);
        intent.putExtra("template_record_ui", recordUi);
        ((Activity) context).startActivityForResult(intent, requestCode);
        ((Activity) context).overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    /**
     * Free list for an AE template: up to picNum + videoNum media, photo only when it needs no
     * video and video only when it needs no photo; the result is "extra_media_list".
     */
    public static void startForAE(Context context, int picNum, int videoNum, int requestCode, boolean enableRepeat) {
        Intent intent = new Intent(context, SelectMediaActivity.class);
        intent.putExtra("action_append", true);
        intent.putExtra("is_typesetting", false);
        intent.putExtra("hide_text", true);
        intent.putExtra("append_max", picNum + videoNum);
        // Worked cases: picNum 0 and videoNum 3 gives a cap of 3 and video only; picNum 2 and
        // videoNum 0 gives a cap of 2 and photos only; both non-zero leaves the configured format.
        // Both zero takes the video branch with a cap of 0, which canAddMedia reads as no limit.
        if (picNum == 0) {
            intent.putExtra("album_format_type", 1);
        } else if (videoNum == 0) {
            intent.putExtra("album_format_type", 2);
        }
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Thumbnail loader shared with the DirectoryAdapter; it is created in onCreate before init so
     * initDirectoryList can use it, paused in onPause, resumed in onResume and cleaned up in
     * onDestroy.
     */
    private GalleryImageFetcher thumbnailFetcher;
    private RecyclerView checkedMediaList;
    /**
     * Free-mode checked list; null in template mode, which many methods use to tell the two modes
     * apart.
     */
    private MediaCheckedAdapter checkedAdapter;
    /**
     * Template-mode slot list; created only when templateMedia is non-empty, and null otherwise.
     */
    private MediaCheckedTemplateAdapter templateAdapter;
    private ExtButton importButton, typesettingButton;
    private TextView importInfoText, titleText, materialLibraryButton, bookLibraryButton;
    private RadioGroup menuGroup;
    private RadioButton photoRadio, allRadio, videoRadio;
    private ImageView arrowImage;
    private RecyclerView directoryView;
    private DirectoryAdapter directoryAdapter;
    private RelativeLayout directoryContainer;
    private View mediaHintView;
    private ViewPager mediaViewPager;
    /**
     * Fragment currently shown in the fragment_material container, compared by showFragment so a
     * repeated open does no transaction.
     */
    private BaseFragment currentFragment;
    private MaterialLibraryFragment materialLibraryFragment;
    private BookFragmentFactory bookFragmentFactory;
    private MediaPagerAdapter pagerAdapter;
    private VideoSelectFragment videoSelectFragment;
    private PhotoSelectFragment photoSelectFragment;
    private VideoPhotoSelectFragment videoPhotoSelectFragment;
    private BaseFragment bookFragment;

    /**
     * Read from the "typesetting" extra in initViews; when true the import button opens the splice
     * screen and the typesetting button is hidden.
     */
    private boolean typesetting = false;
    private boolean appendMode = false;
    /**
     * Starts as the configured limit, is replaced by "append_max" when that is 0 or more, and in
     * template mode by the slot count; in free mode 0 means no limit.
     */
    private int maxMediaCount;
    /**
     * 0 shows all three pages, 1 only video and 2 only photos, as the MIME filters, camera calls
     * and titles show.
     */
    private int albumFormatType = 0;
    private boolean albumOnly = false;
    private UIConfiguration uiConfiguration;
    /**
     * Configured minimum count for free-mode import; 0 turns the check off in setEditable.
     */
    private int minMediaCount = 0;
    private AlbumViewModel albumViewModel;
    private AlbumTemplateViewModel templateViewModel;
    private boolean hideText = true;
    private View managerView;
    private ViewStub barStub;
    private boolean cameraHide = false;
    private CameraPopupMenu mediaMenu;
    /**
     * Answer given to canAddItem: false for album-only picks unless in replace mode, and false in
     * template mode.
     */
    private boolean allowAdd = false;
    private boolean directExport = false;
    /**
     * Index of the checked item being re-edited, or -1 so that a crop result is appended; consumed
     * by onTrimResult and the 990 and 992 results, and reset on any cancelled result.
     */
    private int pendingEditIndex = -1;
    private boolean replaceMode = false;

    /**
     * Template slots from "template_info"; may be null when the extra is absent, and a non-empty
     * list selects template mode.
     */
    private ArrayList<ReplaceMedia> templateMedia;
    /**
     * Shortest allowed video for a single album pick, in milliseconds, compared after
     * TimeUtils.toSeconds; 0 turns the check off.
     */
    private int replaceMinTime;
    private MediaSourceTabs templateHelper;
    /**
     * Trim launcher whose result replaces the item at pendingEditIndex.
     */
    private ActivityResultLauncher<MediaObject> trimLauncher;
    /**
     * Trim launcher whose result is appended to the checked list; getTrimLauncher hands this one
     * out.
     */
    private ActivityResultLauncher<MediaObject> replaceTrimLauncher;
    private boolean customImageDuration = false;
    /**
     * Forwards page selections to onTabChanged so a swipe updates the radio buttons and title;
     * removed again in onDestroy.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // ViewPager does not call this for the page set when the adapter is first attached,
            // which is why setupViewPager posts its own tab selection.
            onTabChanged(position);
        }
    };
    /**
     * System document picker; each picked path goes to addMaterialMedia.
     */
    private SafAlbumPicker mediaPicker;
    /**
     * Page shown first: 0 all, 1 video, 2 photo; taken from "show_first", or from the first
     * template slot's locking type.
     */
    private int initialPage = 0;

    /**
     * Reads the launch extras into fields and builds the views. Order matters: typesettingButton
     * is found before initCheckedList sets its visibility, initCheckedList can override
     * maxMediaCount and initialPage, albumFormatType is read before initViews uses it, and
     * initViews finds directoryView before initDirectoryList configures it.
     */
    private void init() {
        barStub = (ViewStub) findView(R.id.vStubBarLayout);
        uiConfiguration = SdkEntry.getSdkService().getUIConfig();
        Intent intent = getIntent();
        customImageDuration = intent.getBooleanExtra("_custom_image_duration", false);
        minMediaCount = uiConfiguration.getMediaLimitMin();
        appendMode = intent.getBooleanExtra("action_append", false);
        albumOnly = intent.getBooleanExtra("album_only", false);
        replaceMode = intent.getBooleanExtra("is_replace", false);
        templateMedia = intent.getParcelableArrayListExtra("template_info");
        // templateViewModel is created in onCreate before init, so it is set here even when no
        // template was passed.
        templateViewModel.setTemplate(intent.getStringExtra("template_preview_url"), templateMedia);
        replaceMinTime = intent.getIntExtra("replace_min_time", 0);
        boolean isBook = intent.getBooleanExtra("is_book", false);
        // A book pick shows the book tab and hides the material tab.
        findView(R.id.ll_book).setVisibility(isBook ? View.VISIBLE : View.GONE);
        if (isBook) {
            findView(R.id.ll_material).setVisibility(View.GONE);
        }
        cameraHide = intent.getBooleanExtra("camera_hide", false);
        int appendMax = intent.getIntExtra("append_max", -1);
        maxMediaCount = uiConfiguration.mediaCountLimit;
        // Example: no "append_max" extra gives -1 and keeps the configured limit; "append_max" 1
        // sets the limit to 1.
        if (appendMax > -1) {
            maxMediaCount = appendMax;
        }
        // Worked cases: album-only gives allowAdd false, free mode true, and replace mode forces
        // true either way.
        if (albumOnly) {
            allowAdd = false;
            // A single album pick finishes as soon as addSelectedMedia calls setEditable, so the
            // import bar is not needed.
            if (maxMediaCount == 1) {
                findView(R.id.rlAlbumBottomBar).setVisibility(View.GONE);
            }
        } else {
            allowAdd = true;
        }
        if (replaceMode) {
            allowAdd = true;
        }
        typesettingButton = (ExtButton) findView(R.id.typesetting);
        initialPage = intent.getIntExtra("show_first", initialPage);
        initCheckedList();
        albumFormatType = intent.getIntExtra("album_format_type", uiConfiguration.getFormatType());
        // The adapter is null in template mode, hence the checks here and below.
        if (albumOnly) {
            if (checkedAdapter != null) {
                checkedAdapter.setAlbumOnly(true);
            }
        }
        directExport = intent.getBooleanExtra("direct_export", false);
        // Menu behind the more button: the system picker is filtered by albumFormatType, and
        // camera captures use request code 988, whose result reloads the album pages.
        mediaMenu = new CameraPopupMenu(this, new CameraPopupMenu.OnMenuClickListener() {
            @Override
            public void onSystemAlbumClick() {
                // Free mode allows multiple selection unless the limit is 1; in template mode only
                // while more than one slot is empty, e.g. 5 slots with 3 filled leaves 2, so true,
                // while 4 filled leaves 1, so false.
                boolean multiple = maxMediaCount != 1;
                if (templateAdapter != null) {
                    multiple = templateMedia.size() - templateAdapter.getCheckedCount() > 1;
                }
                if (albumFormatType == 2) {
                    mediaPicker.launch(new OpenDocumentRequest(new String[]{"image/*"}, multiple));
                } else if (albumFormatType == 1) {
                    mediaPicker.launch(new OpenDocumentRequest(new String[]{"video/*"}, multiple));
                } else {
                    // Format 0 passes no MIME type list to OpenDocumentRequest.
                    mediaPicker.launch(new OpenDocumentRequest(null, multiple));
                }
            }

            @Override
            public void onCameraClick() {
                if (albumFormatType == 2) {
                    CameraUtils.capturePhoto(SelectMediaActivity.this, 988);
                } else if (albumFormatType == 1) {
                    CameraUtils.captureVideo(SelectMediaActivity.this, 988);
                } else {
                    CameraUtils.captureMedia(SelectMediaActivity.this, 988);
                }
            }
        });
        if (albumFormatType != 0) {
            if (checkedAdapter != null) {
                checkedAdapter.setSingleType(true);
            }
        }
        hideText = intent.getBooleanExtra("hide_text", hideText);
        initViews();
        initDirectoryList();
        requestAllPermissions();
        // The default is true, so the typesetting button is hidden only when a caller passes false
        // explicitly.
        if (!intent.getBooleanExtra("is_typesetting", true)) {
            typesettingButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Observer of the current template slot: moves the pager to the page that fits the slot's
     * locking type. It switches only when the pager has all three pages; otherwise the value is
     * only stored in initialPage for setupViewPager.
     */
    private void onTemplateMediaChanged(ReplaceMedia m) {
        Log.e(tag, "onCreate: " + m);
        if (null != m) {
            int position = getPageForLocking(m.getLockingType());
            if (position >= 0) {
                initialPage = position;
                if (pagerAdapter != null && pagerAdapter.getCount() == 3) {
                    selectTab(initialPage);
                }
            }
        }
    }

    /**
     * Paths from the system picker are added with isPreloading false, so images skip
     * MediaConvertTask and go straight to addSelectedMedia.
     */
    private void addMaterialMedia(String path) {
        addMediaFromPath(path, false);
    }

    /**
     * Result of trimLauncher: the first media of the trimmed scene replaces the item at
     * pendingEditIndex, and the index is reset even when the trim returned no scene.
     */
    private void onTrimResult(Scene scene) {
        if (pendingEditIndex >= 0) {
            if (scene != null) {
                checkedAdapter.replaceMedia(pendingEditIndex, scene.getAllMedia().get(0));
            }
            pendingEditIndex = -1;
        }
    }

    /**
     * Result of replaceTrimLauncher: the trimmed media is appended and counted against the limit
     * like any other pick.
     */
    private void onReplaceTrimResult(Scene scene) {
        if (scene != null) {
            addSelectedMedia(scene.getAllMedia().get(0), true);
        }
    }

    /**
     * Closes the empty-selection dialog after resetting DialogUtils' dialog state.
     */
    private static void onAlbumEmptyConfirm(DialogInterface dialog, int which) {
        DialogUtils.resetDialog();
        dialog.dismiss();
    }

    private static void onUnsupportedConfirm(DialogInterface dialog, int which) {
        DialogUtils.resetDialog();
        dialog.dismiss();
    }

    /**
     * Lets the user revise partial media access from the manager bar.
     */
    private void onManagerClick(View view) {
        requestMediaPermission();
    }

    /** Asks for the album's permissions; the answer comes to onPermissionGranted or onPermissionDenied. */
    private void checkPermissions() {
        requestAllPermissions();
    }

    /** Lets the user choose again which media the app may see (partial media access). */
    private void showPermissionManager() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            requestMediaPermission();
        }
    }

    /**
     * Shows the manager bar while hasAllPermissions holds and hides it otherwise. The bar comes
     * from a ViewStub, which can be inflated once only, so later calls reuse managerView. The
     * first grant builds the pager; later grants reload the already built fragments.
     */
    @Override
    protected void onPermissionGranted() {
        if (hasAllPermissions()) {
            if (managerView == null) {
                managerView = barStub.inflate();
            } else if (managerView.getVisibility() != View.VISIBLE) {
                managerView.setVisibility(View.VISIBLE);
            }
            managerView.findViewById(R.id.btnUManager).setOnClickListener(this::onManagerClick);
        } else {
            if (null != managerView) {
                managerView.setVisibility(View.GONE);
            }
        }
        if (null == pagerAdapter) {
            setupViewPager();
        } else {
            refreshSelectFragments();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tag is set before super.onCreate; the thread pool started here is shut down in
        // onDestroy.
        tag = "SelectMediaActivity";
        ThreadPoolManager.getInstance().start();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_media_layout);

        // Both view models and their observers are set up before init: init calls setTemplate, and
        // initCheckedList posts the first template slot, which reaches onTemplateMediaChanged
        // through the observer registered here.
        albumViewModel = new ViewModelProvider(this).get(AlbumViewModel.class);
        albumViewModel.getDirsUpdated().observe(this, type -> {
            updateDirectoryList(type);
        });
        templateViewModel = new ViewModelProvider(this).get(AlbumTemplateViewModel.class);
        templateViewModel.getValidState().observe(this, this::updateBottomBar);
        templateViewModel.getErrorMessage().observe(this, this::addMediaIfExists);
        templateViewModel.getReplaceMediaLive().observe(this, this::onTemplateMediaChanged);
        // The image fetcher must exist before init, since initDirectoryList passes it to
        // DirectoryAdapter.
        initImageFetcher();
        logTag = getString(R.string.select_medias);
        init();
        mediaPicker = new SafAlbumPicker(this, this::addMaterialMedia);
        // registerForActivityResult must be called before the activity is started, so both
        // launchers are registered here in onCreate.
        trimLauncher = registerForActivityResult(new TrimContract(), this::onTrimResult);
        replaceTrimLauncher = registerForActivityResult(new TrimContract(), this::onReplaceTrimResult);
        boolean recordUi = getIntent().getBooleanExtra("template_record_ui", false);
        // The helper is given whether the template is valid and whether the record UI was asked
        // for; onBackPressed asks it for its record selection.
        templateHelper = new MediaSourceTabs(this, templateViewModel.isValid(), recordUi);
    }

    @Override
    protected void onDestroy() {
        // Releases the thumbnail cache, the checked adapter's resources, the page listener and the
        // thread pool started in onCreate.
        super.onDestroy();
        if (null != thumbnailFetcher) {
            thumbnailFetcher.cleanUpCache();
            thumbnailFetcher = null;
        }
        if (checkedAdapter != null) {
            checkedAdapter.recycle();
        }
        if (mediaViewPager != null) {
            mediaViewPager.removeOnPageChangeListener(pageChangeListener);
        }
        ThreadPoolManager.getInstance().shutdown();
    }

    /**
     * Routes an edit request to the fragment whose radio button is checked; the all-media page
     * toggles the item's selection instead.
     */
    @Override
    public void onEdit(int position) {
        if (photoSelectFragment != null && photoRadio.isChecked()) {
            photoSelectFragment.onItemClicked(position);
        } else if (videoSelectFragment != null && videoRadio.isChecked()) {
            videoSelectFragment.onItemClicked(position);
        } else if (videoPhotoSelectFragment != null && allRadio.isChecked()) {
            videoPhotoSelectFragment.toggleItemSelection(position);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != thumbnailFetcher) {
            thumbnailFetcher.setPauseWork(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != thumbnailFetcher) {
            thumbnailFetcher.setPauseWork(false);
        }
    }

    /**
     * Ready when the caller asked to hide text or the UI configuration hides it.
     */
    @Override
    public boolean isReady() {
        return hideText || SdkEntry.getSdkService().getUIConfig().isHideText();
    }

    @Override
    public void onItemTouch(ImageItem item, MotionEvent event, int[] shapePaths) {

    }

    /**
     * Returns 2 when the path gives no valid MediaObject or the limit is reached, 1 when a single
     * album pick was added directly, and 0 otherwise. Template mode fills a slot; replace mode and
     * free mode send videos to trim and photos to the crop editor, whose results are appended
     * later; a multi album pick adds at once.
     */
    @Override
    public int insertImage(ImageItem item, boolean isPreloading) {
        MediaObject mediaObject = createMediaObject(item.image.getDataPath());
        if (mediaObject == null) {
            return 2;
        }
        if (!canAddMedia()) {
            return 2;
        }
        if (checkedAdapter == null) {
            scrollToAddedMedia(mediaObject, true);
        } else if (albumOnly && replaceMode) {
            MediaObject i = mediaObject;
            if (i.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                List<MediaObject> medias = new ArrayList<>();
                medias.add(i);
                new MediaPreparer(this).prepare(medias, new MediaPreparer.PreparedCallback() {
                    @Override
                    public void onPrepared(List<MediaObject> list) {
                        replaceTrimLauncher.launch(list.get(0));
                    }

                    @Override
                    public void onFailed() {
                    }
                }, isPreloading);
            } else {
                openCropEditor(convertMediaObject(i));
            }
            return 0;
        } else if (albumOnly && maxMediaCount == 1) {
            checkedAdapter.addMedia(mediaObject);
            checkedMediaList.scrollToPosition(checkedAdapter.getItemCount() - 1);
            return 1;
        } else if (!albumOnly) {
            MediaObject i = mediaObject;
            if (i.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                List<MediaObject> medias = new ArrayList<>();
                medias.add(i);
                new MediaPreparer(this).prepare(medias, new MediaPreparer.PreparedCallback() {
                    @Override
                    public void onPrepared(List<MediaObject> list) {
                        replaceTrimLauncher.launch(list.get(0));
                    }

                    @Override
                    public void onFailed() {
                    }
                }, isPreloading);
            } else {
                openCropEditor(convertMediaObject(i));
            }
        } else {
            addSelectedMedia(mediaObject, isPreloading);
        }
        return 0;
    }

    /**
     * Recounts the free-mode list and refreshes the import text, e.g. 5 items with 2 videos shows
     * 2 videos and 3 photos; template mode leaves the text to updateTemplateCounts.
     */
    @Override
    public void clearSelection() {
        if (checkedAdapter != null) {
            List<MediaObject> medias = checkedAdapter.getMediaList();
            int videoCount = 0;
            int photoCount = 0;
            if (medias != null) {
                int size = medias.size();
                for (int i = 0; i < size; i++) {
                    MediaObject mediaObject = medias.get(i);
                    if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                        videoCount++;
                    }
                }
                photoCount = size - videoCount;
            }
            updateImportInfo(videoCount, photoCount);
        }
    }

    @Override
    public boolean canAddItem() {
        return allowAdd;
    }

    /**
     * Hands out the launcher whose result is appended, not the one that replaces an edited item.
     */
    public ActivityResultLauncher<MediaObject> getTrimLauncher() {
        return replaceTrimLauncher;
    }

    @Override
    public boolean showExtEntry() {
        return appendMode;
    }

    /**
     * Uses the image's path, not its data path as insertImage does, and adds without preloading.
     */
    @Override
    public void onItemSelected(ImageItem item, boolean isPreloading) {
        addMediaFromPath(item.image.getPath(), false);
    }

    /**
     * Stops all album page loading once the activity is finishing.
     */
    @Override
    public void finish() {
        super.finish();
        if (null != photoSelectFragment) {
            photoSelectFragment.stopLoading();
        }
        if (null != videoSelectFragment) {
            videoSelectFragment.stopLoading();
        }
        if (null != videoPhotoSelectFragment) {
            videoPhotoSelectFragment.stopLoading();
        }
    }

    /**
     * Builds the result from the checked list. Template mode waits until every slot is filled,
     * then returns the slot media in slot order under "extra_media_list". Free mode checks count
     * and minimum, prepares the media with the screen kept on, and routes the prepared list by
     * albumOnly, replaceMode, "trim_mode" and appendMode.
     */
    @Override
    public void setEditable(final boolean isPreloading) {
        if (checkedAdapter == null) {
            if (templateAdapter.getCheckedCount() >= templateMedia.size()) {
                pauseSelectFragments();
                ArrayList<ReplaceMedia> replaceMediaList = templateAdapter.getReplaceMediaList();
                List<MediaObject> mediaObjectList = new ArrayList<>();
                for (ReplaceMedia r : replaceMediaList) {
                    mediaObjectList.add(r.getMediaObject());
                }
                // The screen stays on while MediaPreparer works and the flag is cleared when it
                // reports success.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                new MediaPreparer(SelectMediaActivity.this).prepare(mediaObjectList, new MediaPreparer.PreparedCallback() {
                    @Override
                    public void onPrepared(List<MediaObject> medias) {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        Intent intent = new Intent();
                        ArrayList<MediaObject> rst = new ArrayList<>();
                        if (medias != null) {
                            rst.addAll(medias);
                        }
                        intent.putParcelableArrayListExtra("extra_media_list", rst);
                        setResult(RESULT_OK, intent);
                        finish();
                        overridePendingTransition(0, 0);
                    }

                    @Override
                    public void onFailed() {

                    }
                }, isPreloading);
            }
            return;
        }
        // Returns early when the video page does not exist yet, which is the case for every format
        // except photo-only until permission has built the pager.
        if (albumFormatType != 2 && videoSelectFragment == null) {
            return;
        }
        if (checkedAdapter.getItemCount() == 0) {
            DialogUtils.createAlertDialog(SelectMediaActivity.this, getString(R.string.media_select),
                    getString(R.string.album_no_all),
                    getString(R.string.album_dialog_ok), SelectMediaActivity::onAlbumEmptyConfirm, null, null).show();
            return;
        }
        int size = checkedAdapter.getItemCount();
        // Example: a minimum of 3 with 2 picks shows the at-least toast and keeps the screen open.
        if (minMediaCount != 0 && size < minMediaCount) {
            showToast2(getString(R.string.select_media_at_least_limit, minMediaCount));
            return;
        } else if (size == 0) {
            DialogUtils.createAlertDialog(SelectMediaActivity.this, getString(R.string.media_select), getString(R.string.unsupport_video_o_photo), getString(R.string.album_dialog_ok), SelectMediaActivity::onUnsupportedConfirm, null, null).show();
            return;
        }
        // Album page loading is paused so it does not compete with preparation.
        pauseSelectFragments();
        final List<MediaObject> medias = checkedAdapter.getMediaList();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        new MediaPreparer(SelectMediaActivity.this).prepare(medias, new MediaPreparer.PreparedCallback() {
            @Override
            public void onPrepared(List<MediaObject> medias) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                int size = medias.size();
                // Album-only results: replace mode returns the prepared MediaObjects; a
                // "trim_mode" of 0 or more forwards to a trim screen; otherwise only the media
                // paths are returned, both under "album_result".
                if (albumOnly) {
                    if (replaceMode) {
                        Intent intent = new Intent();
                        ArrayList<MediaObject> rst = new ArrayList<>();
                        rst.addAll(medias);
                        intent.putParcelableArrayListExtra("album_result", rst);
                        setResult(RESULT_OK, intent);
                        finish();
                        return;
                    }
                    // A pick for SdkEntry.videoTrim goes on to the trim screen of its mode (0 free,
                    // 1 fixed length), whose result goes to this screen's caller.
                    int trimMode = getIntent().getIntExtra("trim_mode", -1);
                    if (trimMode >= 0) {
                        Intent trim = trimMode == 0 ? TrimMediaActivity.createIntent(SelectMediaActivity.this, medias.get(0))
                                : new Intent(SelectMediaActivity.this, TrimFixedActivity.class)
                                .putExtra("intent_extra_scene", VirtualVideo.createScene().addMedia(medias.get(0)))
                                .putExtra("duration", (float) SdkEntry.getSdkService().getTrimConfig().trimDuration1);
                        // FLAG_ACTIVITY_FORWARD_RESULT hands this screen's result target to the
                        // trim screen, and finishing right after takes this screen out of the
                        // stack.
                        startActivity(trim.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
                        finish();
                        return;
                    }
                    //返回预览素材地址
                    ArrayList<String> paths = new ArrayList<>();
                    for (int i = 0; i < size; i++) {
                        paths.add(medias.get(i).getMediaPath());
                    }
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("album_result", paths);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ArrayList<MediaObject> rst = new ArrayList<>();
                    ArrayList<Scene> scenes = new ArrayList<>();
                    for (int i = 0; i < size; i++) {
                        MediaObject mediaObject = medias.get(i);
                        Scene scene = VirtualVideo.createScene();
                        scene.addMedia(mediaObject);
                        scenes.add(scene);
                        rst.add(mediaObject);
                    }
                    if (appendMode) {
                        Intent intent = new Intent();
                        intent.putParcelableArrayListExtra("extra_media_list", rst);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        if (uiConfiguration.isPad()) {
                            PadEditActivity.startEdit(SelectMediaActivity.this, directExport, scenes, 987);
                        } else {
                            AbstractEditActivity.startEditFromList(SelectMediaActivity.this, directExport, scenes, 987);
                        }
                    }
                }
            }

            @Override
            public void onFailed() {
                // A failed single pick is removed, since otherwise canAddMedia would reject every
                // further pick at a count of 1.
                if (maxMediaCount == 1) {
                    checkedAdapter.clearMedia();
                }
            }
        }, isPreloading);
    }

    /**
     * Handles the results of the screens this one starts. 990 (crop) replaces the pending item or
     * appends; 992 (ext photo) tags and replaces the pending item; 105 tags and appends the first
     * returned media; 988 (camera) reloads the album pages; 987 and 993 pass the result on and
     * finish. Every OK result ends with a recount of the import text.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 990) {
                Scene scene = data.getParcelableExtra("intent_extra_scene");
                if (pendingEditIndex >= 0) {
                    if (scene != null) {
                        checkedAdapter.replaceMedia(pendingEditIndex, scene.getAllMedia().get(0));
                    }
                    pendingEditIndex = -1;
                } else {
                    if (scene != null) {
                        addSelectedMedia(scene.getAllMedia().get(0), true);
                    }
                }
            } else if (requestCode == 993) {
                Intent intent = new Intent();
                String path = data.getStringExtra("edit_result");
                intent.putExtra("edit_result", path);
                setResult(RESULT_OK, intent);
                finish();
            } else if (requestCode == 992) {
                MediaObject m = data.getParcelableExtra("extra_media_objects");
                if (m == null) {
                    return;
                }
                ExtPicInfo mExtpic = data.getParcelableExtra("extra_ext_pic_info");
                // The media's trim start and end fill all three start/end pairs of the tag, with
                // the ext picture info attached.
                VideoOb video = new VideoOb(m.getTrimStart(), m.getTrimEnd(),
                        m.getTrimStart(), m.getTrimEnd(),
                        m.getTrimStart(), m.getTrimEnd(),
                        1, mExtpic, 1);
                m.setTag(video);
                if (pendingEditIndex >= 0) {
                    checkedAdapter.replaceMedia(pendingEditIndex, m);
                    pendingEditIndex = -1;
                }
            } else if (requestCode == 105) {
                ArrayList<MediaObject> list = data.getParcelableArrayListExtra("extra_media_list");
                // Only the first media of the returned list is used, tagged with the returned
                // ext-picture flag and info.
                if (list == null) return;
                int isExtPic = data.getIntExtra("extra_media_objects_ext_isextpic", 0);
                ExtPicInfo mExtpic = data.getParcelableExtra("extra_ext_pic_info");
                MediaObject m = list.get(0);
                if (m != null) {
                    VideoOb video = new VideoOb(m.getTrimStart(), m.getTrimEnd(),
                            m.getTrimStart(), m.getTrimEnd(),
                            m.getTrimStart(), m.getTrimEnd(),
                            isExtPic, mExtpic, 1);
                    m.setTag(video);
                    addSelectedMedia(m, true);
                }
            } else if (988 == requestCode) {
                refreshSelectFragments();
            } else if (requestCode == 987) {//进入编辑界面返回
                setResult(RESULT_OK, data);
                finish();
            }
            clearSelection();
        } else if (Activity.RESULT_CANCELED == resultCode) {
            // A cancelled re-edit leaves its item as it was, and the next crop result is appended.
            pendingEditIndex = -1;
            if (requestCode == 987) {
                setResult(Activity.RESULT_CANCELED, data);
                finish();
            } else if (requestCode == 993) {
                setResult(resultCode);
                finish();
            }
        }
    }


    /**
     * Returns whatever TimeUtils.convertMedia gives for the media, whether the same object or a
     * new one.
     */
    private MediaObject convertMediaObject(MediaObject mTempObject) {
        MediaObject m = TimeUtils.convertMedia(mTempObject);
        if (m != mTempObject) {
            mTempObject = m;
        }
        return mTempObject;
    }

    /**
     * Back closes, in order, an open folder list, then whatever the material fragment consumes (it
     * returns -1 when it does not), then the template helper's record selection, and only then the
     * screen.
     */
    @Override
    public void onBackPressed() {
        if (directoryContainer.getVisibility() == View.VISIBLE) {
            setDirectoryVisible(false);
            return;
        }
        if (materialLibraryFragment != null && materialLibraryFragment.onBackPressed2() != -1) {
            return;
        }
        if (templateHelper != null && templateHelper.getRecordSelection() != 0) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Returns null for a path MediaObject rejects, after a message that includes the path.
     */
    private MediaObject createMediaObject(String dataPath) {
        MediaObject newMediaObject = null;
        try {
            newMediaObject = new MediaObject(this, dataPath);
        } catch (InvalidArgumentException e) {
            DialogUtils.showMessage(this, null, getString(R.string.unsupport_video_o_photo) + "素材路径：" + dataPath, 0);
        }
        return newMediaObject;
    }

    /**
     * Common add step after the limit check; custom image duration applies only to still,
     * non-motion images. A single album pick is checked against replaceMinTime and finished at
     * once through setEditable; in free mode the hint is hidden, import enabled and the counts
     * refreshed.
     */
    private void addSelectedMedia(MediaObject mediaObject, boolean isPreloading) {
        if (!canAddMedia()) {
            return;
        }
        if (customImageDuration && mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE && !mediaObject.isMotionImage()) {
            mediaObject.setIntrinsicDuration(AppInitializer.getImageDuration());
        }
        if (checkedAdapter == null) {
            scrollToAddedMedia(mediaObject, true);
        } else if (albumOnly && maxMediaCount == 1) {
            // Example: replaceMinTime 3000 is turned into seconds by TimeUtils.toSeconds and
            // compared with the video's duration; a shorter clip shows the prompt and is not
            // added.
            if (replaceMinTime > 0 && mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE && mediaObject.getDuration() < TimeUtils.toSeconds(replaceMinTime)) {
                showToast2(getString(R.string.media_time_prompt, TimeUtils.toSeconds(replaceMinTime)));
                return;
            }
            checkedAdapter.addMedia(mediaObject);
            setEditable(isPreloading);
            checkedMediaList.scrollToPosition(checkedAdapter.getItemCount() - 1);
        } else {
            if (mediaHintView.getVisibility() == View.VISIBLE) {
                mediaHintView.setVisibility(View.GONE);
            }
            importButton.setEnabled(true);
            checkedAdapter.addMedia(mediaObject);
            checkedMediaList.scrollToPosition(checkedAdapter.getItemCount() - 1);
            clearSelection();
            // The typesetting button is highlighted for 2 to 9 items, matching the range
            // startSplicePicker accepts: 1 or 10 items leave it off.
            if (checkedAdapter.getItemCount() >= 2 && checkedAdapter.getItemCount() <= 9) {
                typesettingButton.setSelected(true);
            } else {
                typesettingButton.setSelected(false);
            }
        }
    }

    /**
     * Page indexes are 0 all, 1 video, 2 photo; the jump has no animation because it runs right
     * after the adapter is attached.
     */
    private void selectPhotoTab() {
        allRadio.setChecked(false);
        videoRadio.setChecked(false);
        photoRadio.setChecked(true);
        mediaViewPager.setCurrentItem(2, false);
    }

    private void selectVideoTab() {
        allRadio.setChecked(false);
        videoRadio.setChecked(true);
        photoRadio.setChecked(false);
        mediaViewPager.setCurrentItem(1, false);
    }

    private void selectAllTab() {
        allRadio.setChecked(true);
        videoRadio.setChecked(false);
        photoRadio.setChecked(false);
        mediaViewPager.setCurrentItem(0, false);
    }

    /**
     * Halts loading in each album page that exists, before a slow step such as preparing media or
     * opening an editor.
     */
    private void pauseSelectFragments() {
        if (photoSelectFragment != null)
            photoSelectFragment.resetLoading();
        if (videoSelectFragment != null)
            videoSelectFragment.pauseLoading();
        if (videoPhotoSelectFragment != null)
            videoPhotoSelectFragment.cancelLoading();
    }

    /**
     * Reloads each existing album page, e.g. after a camera capture or a permission change.
     */
    private void refreshSelectFragments() {
        if (photoSelectFragment != null) {
            photoSelectFragment.reload();
        }
        if (videoSelectFragment != null)
            videoSelectFragment.reloadVideos();
        if (videoPhotoSelectFragment != null) {
            videoPhotoSelectFragment.reloadAllMedia();
        }
    }

    /**
     * Vertical folder list with rounded bottom corners of 15 dp; a tap goes to
     * onDirectorySelected.
     */
    private void initDirectoryList() {
        directoryView.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        directoryAdapter = new DirectoryAdapter(thumbnailFetcher);
        directoryView.setAdapter(directoryAdapter);
        RecyclerViewCornerRadius cornerRadius = new RecyclerViewCornerRadius(directoryView);
        cornerRadius.setCornerRadius(0, 0, CoreUtils.dip2px(this, 15), CoreUtils.dip2px(this, 15));
        directoryView.addItemDecoration(cornerRadius);
        directoryAdapter.setOnItemClickListener(this::onDirectorySelected);
    }

    /**
     * Thumbnail fetcher sized to one grid item, with a memory cache of 10 percent given to
     * setMemCacheSizePercent.
     */
    private void initImageFetcher() {
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, "video_thumbnails");
        cacheParams.setMemCacheSizePercent(0.1f);
        thumbnailFetcher = new GalleryImageFetcher(this, getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_width),
                getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_height));
        thumbnailFetcher.setLoadingImage(R.drawable.ve_default);
        thumbnailFetcher.addImageCache(this, cacheParams);
    }

    /**
     * Template mode: slots come from templateMedia, the first slot is selected and posted, its
     * locking type picks the first page, the limit becomes the slot count and free adding is
     * turned off. Free mode: a reorderable list whose clicks open the matching editor for that
     * item.
     */
    private void initCheckedList() {
        mediaHintView = findViewById(R.id.tv_media_hint);
        checkedMediaList = (RecyclerView) findView(R.id.rvCheckedMedia);
        if (templateMedia != null && templateMedia.size() > 0) {
            typesettingButton.setVisibility(View.GONE);
            templateAdapter = new MediaCheckedTemplateAdapter(this, Glide.with(this));
            templateAdapter.setOnItemClickListener(this::onTemplateMediaClick);
            checkedMediaList.setAdapter(templateAdapter);
            templateAdapter.setData(templateMedia, 0);
            ReplaceMedia r = templateMedia.get(0);
            templateViewModel.getReplaceMediaLive().postValue(r);
            int position = getPageForLocking(r.getLockingType());
            if (position >= 0) {
                initialPage = position;
            }
            maxMediaCount = templateMedia.size();
            mediaHintView.setVisibility(View.GONE);
            findView(R.id.rlAlbumBottomBar).setVisibility(View.VISIBLE);
            allowAdd = false;
        } else {
            checkedAdapter = new MediaCheckedAdapter(Glide.with(this));
            checkedAdapter.setOnItemClickListener(new MediaCheckedAdapter.ItemActionListener() {

                // Time of the last accepted click, used to drop taps closer than 500 ms.
                private long mLastActionTime;

                @Override
                public void onMove() {

                }

                // Shows the hint and disables import when the list is empty, and keeps the
                // typesetting highlight in the 2 to 9 range.
                @Override
                public void onDelete(int location) {
                    if (checkedAdapter.getItemCount() == 0) {
                        mediaHintView.setVisibility(View.VISIBLE);
                        importButton.setEnabled(false);
                    }
                    if (checkedAdapter.getItemCount() >= 2 && checkedAdapter.getItemCount() <= 9) {
                        typesettingButton.setSelected(true);
                    } else {
                        typesettingButton.setSelected(false);
                    }
                    clearSelection();
                }

                // Example: a tap 300 ms after the last accepted one is ignored. pendingEditIndex
                // is set before the album-only test, so the next crop result replaces this item.
                // Videos are prepared and trimmed through trimLauncher; photos tagged with ext
                // picture info go to the ext photo screen (992); other photos go to the crop
                // editor (990).
                @Override
                public void onItemClick(int location) {
                    if (System.currentTimeMillis() - mLastActionTime < 500) {
                        return;
                    }
                    mLastActionTime = System.currentTimeMillis();
                    pendingEditIndex = location;
                    if (!albumOnly) {
                        MediaObject current = checkedAdapter.getMedia(location);
                        if (current != null) {
                            if (current.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                                pauseSelectFragments();
                                List<MediaObject> m = new ArrayList<>();
                                m.add(current);
                                new MediaPreparer(SelectMediaActivity.this).prepare(m, new MediaPreparer.PreparedCallback() {
                                    @Override
                                    public void onPrepared(List<MediaObject> mediaObjectList) {
                                        trimLauncher.launch(mediaObjectList.get(0));
                                    }

                                    @Override
                                    public void onFailed() {
                                    }
                                }, true);
                            } else {
                                Object t = current.getTag();
                                boolean reedit = false;
                                if (t instanceof VideoOb) {
                                    VideoOb videoOb = (VideoOb) t;
                                    ExtPicInfo extPicInfo = videoOb.getExtpic();
                                    if (null != extPicInfo) {
                                        reedit = true;
                                        pauseSelectFragments();
                                        ExtPhotoActivity.startForResult(SelectMediaActivity.this, extPicInfo, 992);
                                    }
                                }
                                if (!reedit) {
                                    pauseSelectFragments();
                                    openCropEditor(current);
                                }
                            }
                        }
                    }
                }
            });
            checkedMediaList.setAdapter(checkedAdapter);
            // A touch helper lets the user drag the checked items to reorder them.
            ItemTouchHelper.Callback helperCallback = new RecycItemTouchHelperCallback(checkedAdapter, false);
            ItemTouchHelper helper = new ItemTouchHelper(helperCallback);
            helper.attachToRecyclerView(checkedMediaList);
            // No typesetting button when only one item can be picked.
            typesettingButton.setVisibility(maxMediaCount == 1 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Opens crop, rotate and mirror for a one-media scene; the result comes back under request
     * code 990.
     */
    private void openCropEditor(MediaObject mediaObject) {
        mediaObject = convertMediaObject(mediaObject);
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(mediaObject);
        CropRotateMirrorActivity.startForResult(SelectMediaActivity.this, scene, 990, true);
    }

    /**
     * Puts the media into the template adapter; a negative position means it was not placed, so
     * there is no scroll, but the counts, import button and current slot are refreshed anyway.
     */
    private void scrollToAddedMedia(MediaObject mediaObject, boolean needEditVideo) {
        int position = templateAdapter.addMedia(mediaObject, needEditVideo);
        if (position >= 0) {
            checkedMediaList.scrollToPosition(position);
        }
        refreshTemplateState();
    }

    private void setupViewPager() {
        pagerAdapter = new MediaPagerAdapter(getSupportFragmentManager());
        mediaViewPager.setAdapter(pagerAdapter);
        // An offscreen limit of 3 keeps all three album pages alive while the user switches tabs.
        mediaViewPager.setOffscreenPageLimit(3);
        // The tab is selected in a post so it runs after the adapter is attached. In single-type
        // mode its own tab is checked, and ViewPager clamps the index to its only page.
        if (albumFormatType == 2 || albumFormatType == 0 && initialPage == 2) {
            // Worked cases: format 2 gives photos whatever the first page; format 0 with first
            // page 2 gives photos; format 1, or first page 1, gives video; format 0 with first
            // page 0 gives all.
            mediaViewPager.post(this::selectPhotoTab);
        } else if (albumFormatType == 1 || initialPage == 1) {
            mediaViewPager.post(this::selectVideoTab);
        } else {
            mediaViewPager.post(this::selectAllTab);
        }
    }

    /**
     * Image or no locking maps to the photo page 2, video locking to the video page 1, and any
     * other type to -1, which callers read as keep the current page.
     */
    private int getPageForLocking(LockingType lockingType) {
        if (lockingType == LockingType.LockingImage || lockingType == LockingType.LockingNone) {
            return 2;
        } else if (lockingType == LockingType.LockingVideo || lockingType == LockingType.LockingNone_video) {
            return 1;
        }
        return -1;
    }

    /**
     * Import is enabled only when every slot is filled, e.g. 3 of 4 keeps it disabled; posting the
     * current slot lets onTemplateMediaChanged move to its page.
     */
    private void refreshTemplateState() {
        updateTemplateCounts();
        importButton.setEnabled(templateAdapter.getCheckedCount() >= templateMedia.size());
        ReplaceMedia r = templateAdapter.getCurrentMedia();
        templateViewModel.getReplaceMediaLive().postValue(r);
    }

    /**
     * Counts filled template slots by type; empty slots are skipped.
     */
    private void updateTemplateCounts() {
        if (templateAdapter == null) {
            return;
        }
        List<ReplaceMedia> medias = templateAdapter.getReplaceMediaList();
        int videoCount = 0;
        int photoCount = 0;
        if (medias != null) {
            int size = medias.size();
            for (int i = 0; i < size; i++) {
                ReplaceMedia r = medias.get(i);
                MediaObject mediaObject = r.getMediaObject();
                if (mediaObject != null) {
                    if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                        videoCount++;
                    } else {
                        photoCount++;
                    }
                }
            }
        }
        updateImportInfo(videoCount, photoCount);
    }

    /**
     * A negative location refreshes the whole template state. Otherwise counts and import are
     * refreshed, and a click on an empty slot selects it and posts it as the current slot; a
     * filled slot stays as it is.
     */
    private void onTemplateMediaClick(int location, MediaObject mediaObject) {
        if (location < 0) {
            importButton.setEnabled(templateAdapter.getCheckedCount() >= templateMedia.size());
        }
        Log.e(tag, "initMediaChecked: " + location + " " + mediaObject);
        if (location < 0) {
            refreshTemplateState();
        } else {
            updateTemplateCounts();
            importButton.setEnabled(templateAdapter.getCheckedCount() >= templateMedia.size());
            ReplaceMedia r = templateAdapter.getReplaceMediaList().get(location);
            if (r.getMediaObject() == null) {
                templateAdapter.selectItem(location);
                templateViewModel.getReplaceMediaLive().postValue(r);
            }
        }
    }

    /**
     * Finds the views and wires the clicks; a single-format album hides the radio group and the
     * material tab and shows its own title.
     */
    private void initViews() {
        mediaViewPager = (ViewPager) findView(R.id.mediaViewPager);
        importInfoText = (TextView) findView(R.id.import_info_text);
        arrowImage = (ImageView) findView(R.id.iv_arrow);
        titleText = (TextView) findView(R.id.btn_roll);
        menuGroup = (RadioGroup) findView(R.id.rg_menu);
        videoRadio = (RadioButton) findView(R.id.rb_video);
        photoRadio = (RadioButton) findView(R.id.rb_photo);
        allRadio = (RadioButton) findView(R.id.rb_all);
        findView(R.id.btn_close).setOnClickListener(this::onCloseClick);
        arrowImage.setOnClickListener(this::onArrowClick);
        titleText.setOnClickListener(this::onTitleClick);
        mediaViewPager.addOnPageChangeListener(pageChangeListener);
        importButton = (ExtButton) findView(R.id.import_btn);
        typesetting = getIntent().getBooleanExtra("typesetting", false);
        if (typesetting) {
            typesettingButton.setVisibility(View.GONE);
        }
        importButton.setOnClickListener(this::onImportClick);
        typesettingButton.setOnClickListener(this::onTypesettingClick);
        updateImportInfo(0, 0);
        findView(R.id.btnMore).setOnClickListener(this::onMoreClick);
        updateMoreButtonVisibility(true);
        allRadio.setOnClickListener(this::onAllTabClick);
        videoRadio.setOnClickListener(this::onVideoTabClick);
        photoRadio.setOnClickListener(this::onPhotoTabClick);
        if (albumFormatType == 2) {
            applyPhotoOnlyMode();
        } else if (albumFormatType == 1) {
            applyVideoOnlyMode();
        }
        directoryView = (RecyclerView) findView(R.id.rv_directory);
        directoryContainer = (RelativeLayout) findView(R.id.rl_directory);
        directoryContainer.setVisibility(View.GONE);
        directoryContainer.setOnClickListener(this::onDirectoryMaskClick);
        materialLibraryButton = (TextView) findView(R.id.btn_material_library);
        materialLibraryButton.setOnClickListener(this::onMaterialTabClick);
        bookLibraryButton = (TextView) findView(R.id.btn_book_library);
        bookLibraryButton.setOnClickListener(this::onBookTabClick);
    }

    /**
     * -1 as a color int is opaque white; the chosen tab gets white text and the selected
     * underline, and the other two are reset.
     */
    private void onMaterialTabClick(View view) {
        materialLibraryButton.setTextColor(-1);
        titleText.setTextColor(ContextCompat.getColor(this, R.color.fu_menu_text_color));
        bookLibraryButton.setTextColor(ContextCompat.getColor(this, R.color.fu_menu_text_color));
        materialLibraryButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.vemultitrack_shape_select_rb_bottom_p);
        titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.vemultitrack_shape_select_rb_bottom_n);
        bookLibraryButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.vemultitrack_shape_select_rb_bottom_n);
        openMaterialLibrary();
    }

    private void onBookTabClick(View view) {
        bookLibraryButton.setTextColor(-1);
        materialLibraryButton.setTextColor(ContextCompat.getColor(this, R.color.fu_menu_text_color));
        titleText.setTextColor(ContextCompat.getColor(this, R.color.fu_menu_text_color));
        bookLibraryButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.vemultitrack_shape_select_rb_bottom_p);
        titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.vemultitrack_shape_select_rb_bottom_n);
        materialLibraryButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.vemultitrack_shape_select_rb_bottom_n);
        openBookLibrary();
    }

    /**
     * When preloading, images are converted on a background thread by MediaConvertTask before they
     * are added; everything else is added at once. Invalid paths and a reached limit stop here.
     */
    private void addMediaFromPath(String dataPath, boolean isPreloading) {
        MediaObject mediaObject = createMediaObject(dataPath);
        if (mediaObject != null && canAddMedia()) {
            if (isPreloading && mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                MediaConvertTask task = new MediaConvertTask(mediaObject);
                task.execute();
            } else {
                addSelectedMedia(mediaObject, isPreloading);
            }
        }
    }

    /**
     * Template mode compares filled slots with maxMediaCount, which is the slot count; free mode
     * skips the check when the limit is 0. Example: a limit of 9 with 9 items shows the toast and
     * returns false.
     */
    private boolean canAddMedia() {
        if (checkedAdapter == null) {
            if (templateAdapter.getCheckedCount() >= maxMediaCount) {
                showToast2(getString(R.string.once_un_exceed_num, maxMediaCount));
                return false;
            }
        } else if (maxMediaCount != 0 && checkedAdapter.getItemCount() >= maxMediaCount) {
            showToast2(getString(R.string.once_un_exceed_num, maxMediaCount));
            return false;
        }
        return true;
    }

    private void onCloseClick(View view) {
        onBackPressed();
    }

    /**
     * A visible material or book panel is hidden first; otherwise the folder list is toggled.
     */
    private void onArrowClick(View view) {
        if (findView(R.id.fragment_material).getVisibility() == View.VISIBLE) {
            findView(R.id.fragment_material).setVisibility(View.GONE);
        } else {
            showCurrentTabPicker();
        }
    }

    /**
     * Single-format albums always show their own tab's folders; the mixed album uses the current
     * page index.
     */
    private void showCurrentTabPicker() {
        if (directoryContainer.getVisibility() == View.VISIBLE) {
            setDirectoryVisible(false);
        } else {
            if (albumFormatType == 2) {
                showDirectories(2);
                return;
            }
            if (albumFormatType == 1) {
                showDirectories(1);
                return;
            }
            if (mediaViewPager != null)
                showDirectories(mediaViewPager.getCurrentItem());
        }
    }

    /**
     * Marks the album tab as selected, then hides a visible library panel or toggles the folder
     * list.
     */
    private void onTitleClick(View view) {
        titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.vemultitrack_shape_select_rb_bottom_p);
        materialLibraryButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.vemultitrack_shape_select_rb_bottom_n);
        bookLibraryButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.vemultitrack_shape_select_rb_bottom_n);
        titleText.setTextColor(-1);
        materialLibraryButton.setTextColor(ContextCompat.getColor(this, R.color.fu_menu_text_color));
        bookLibraryButton.setTextColor(ContextCompat.getColor(this, R.color.fu_menu_text_color));
        if (findView(R.id.fragment_material).getVisibility() == View.VISIBLE) {
            findView(R.id.fragment_material).setVisibility(View.GONE);
        } else {
            showCurrentTabPicker();
        }
    }

    /**
     * The material fragment is created once and reused; its listener is set again on each open.
     */
    private void openMaterialLibrary() {
        if (materialLibraryFragment == null) {
            materialLibraryFragment = MaterialLibraryFragment.newInstance(uiConfiguration.getEffectUrl(), uiConfiguration.mResTypeUrl);
        }
        materialLibraryFragment.setLibraryListener(this::onMaterialSelected);
        showFragment(materialLibraryFragment);
    }

    /**
     * The factory gives a new book fragment on each open; a null fragment is not shown.
     */
    private void openBookLibrary() {
        if (bookFragmentFactory == null) {
            bookFragmentFactory = new BookFragmentFactory();
        }
        bookFragment = bookFragmentFactory.createFragment(this::onBookSelected);
        if (bookFragment != null) {
            showFragment(bookFragment);
        }
    }

    /**
     * Book picks are added with preloading on; a path MediaObject rejects is only logged.
     */
    private void onBookSelected(String filePath) {
        try {
            addSelectedMedia(new MediaObject(filePath), true);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the panel container, hides the previous fragment and adds the new one unless already
     * added. commitAllowingStateLoss avoids the exception a plain commit throws after state has
     * been saved.
     */
    private void showFragment(BaseFragment show) {
        if (show == null) return;
        findView(R.id.fragment_material).setVisibility(View.VISIBLE);
        if (currentFragment == show) return;
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        if (currentFragment != null) {
            fragmentTransaction.hide(currentFragment);
        }
        if (!show.isAdded()) {
            fragmentTransaction.remove(show);
            fragmentTransaction.add(R.id.fragment_material, show).show(show);
        } else {
            fragmentTransaction.show(show);
        }
        fragmentTransaction.commitAllowingStateLoss();
        currentFragment = show;
    }

    private void onMaterialSelected(String filePath) {
        try {
            addSelectedMedia(new MediaObject(filePath), true);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * In typesetting mode import goes to the splice screen; otherwise the list is prepared and
     * returned.
     */
    private void onImportClick(View view) {
        if (typesetting) {
            startSplicePicker();
        } else {
            setEditable(true);
        }

    }

    private void onTypesettingClick(View view) {
        startSplicePicker();
    }

    /**
     * The splice screen takes 2 to 9 checked items and reports back under request code 993;
     * outside that range a toast says which end was missed. It reads checkedAdapter, so it is for
     * free mode.
     */
    private void startSplicePicker() {
        ArrayList<MediaObject> medias = new ArrayList<>();
        medias.addAll(checkedAdapter.getMediaList());
        if (medias.size() >= 2 && medias.size() <= 9) { //取2-9个待拼图片
            SpliceActivity.launch(this, medias, typesetting, 993);
        } else {
            if (medias.size() < 2) {
                showToast2(getResources().getString(R.string.vemultitrack_typesetting_tips1));
            }
            if (medias.size() > 9) {
                showToast2(getResources().getString(R.string.vemultitrack_typesetting_tips2));
            }
        }
    }

    /**
     * With every template slot filled, the menu would add nothing, so a limit toast is shown
     * instead.
     */
    private void onMoreClick(View view) {
        if (templateAdapter != null
                && templateMedia.size() - templateAdapter.getCheckedCount() == 0) {
            showToast2(getString(R.string.once_un_exceed_num, templateMedia.size()));
            return;
        }
        mediaMenu.show(view);
        mediaMenu.restoreWindowAlpha();
    }

    /**
     * The more button shows only when the camera is not hidden, the configuration enables the
     * album camera, the caller allows it (false while the folder list is open) and no template is
     * in use.
     */
    private void updateMoreButtonVisibility(boolean show) {
        if (!cameraHide && uiConfiguration.enableAlbumCamera && show) {
            findView(R.id.btnMore).setVisibility(templateMedia != null && templateMedia.size() > 0 ? View.INVISIBLE : View.VISIBLE);
        } else {
            findView(R.id.btnMore).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Photo-only album: no tab switching or material tab, and a photo title.
     */
    private void applyPhotoOnlyMode() {
        findView(R.id.ll_material).setVisibility(View.GONE);
        menuGroup.setVisibility(View.GONE);
        titleText.setText(R.string.select_media_title_photo);
    }

    private void applyVideoOnlyMode() {
        findView(R.id.ll_material).setVisibility(View.GONE);
        menuGroup.setVisibility(View.GONE);
        titleText.setText(R.string.select_media_title_video);
    }

    /**
     * The tab state is updated before the animated page change, which also calls onTabChanged
     * through the page listener.
     */
    private void onAllTabClick(View view) {
        if (mediaViewPager.getCurrentItem() != 0) {
            onTabChanged(0);
            mediaViewPager.setCurrentItem(0, true);
        }
    }

    /**
     * Hides the library panel and restores the tab's title from albumViewModel.tabTitles, which
     * onDirectorySelected overwrites, so a tab shows the folder chosen on it.
     */
    private void onTabChanged(int position) {
        findView(R.id.fragment_material).setVisibility(View.GONE);
        titleText.setText(albumViewModel.tabTitles[position]);
        switch (position) {
            case 0: {
                allRadio.setChecked(true);
                if (null != videoPhotoSelectFragment) {
                    videoPhotoSelectFragment.refreshAdapter();
                }
                break;
            }
            case 2: {
                photoRadio.setChecked(true);
                if (null != photoSelectFragment) {
                    photoSelectFragment.refreshAdapter();
                }
                break;
            }
            case 1: {
                videoRadio.setChecked(true);
                if (null != videoSelectFragment) {
                    videoSelectFragment.refreshAdapter();
                }
                break;
            }
            default:
                break;
        }
    }

    private void onVideoTabClick(View view) {
        if (mediaViewPager.getCurrentItem() != 1) {
            onTabChanged(1);
            mediaViewPager.setCurrentItem(1, true);
        }
    }

    private void onPhotoTabClick(View view) {
        if (mediaViewPager.getCurrentItem() != 2) {
            onTabChanged(2);
            mediaViewPager.setCurrentItem(2, true);
        }
    }

    private void onDirectoryMaskClick(View view) {
        setDirectoryVisible(false);
    }

    /**
     * Moves to the page only if it is not the current one, refreshing tab state first.
     */
    private void selectTab(int position) {
        if (mediaViewPager.getCurrentItem() != position) {
            onTabChanged(position);
            mediaViewPager.setCurrentItem(position, true);
        }
    }

    /**
     * Opens the folder list and gives the view model the tab whose folders to list;
     * updateDirectoryList reads that index on each folder update.
     */
    private void showDirectories(int position) {
        setDirectoryVisible(true);
        albumViewModel.selectTab(position);
    }

    /**
     * Hiding plays the exit animation and only at its end sets the container to GONE and brings
     * the more button back; showing hides the more button at once.
     */
    private void setDirectoryVisible(boolean visible) {
        if (visible) {
            arrowImage.setImageResource(R.drawable.select_up);
            directoryContainer.setVisibility(View.VISIBLE);
            updateMoreButtonVisibility(false);
            Animation animationTop = AnimationUtils.loadAnimation(this,
                    R.anim.top_in);
            directoryView.startAnimation(animationTop);
        } else {
            Animation animationTop = AnimationUtils.loadAnimation(this,
                    R.anim.top_out);
            animationTop.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    directoryContainer.setVisibility(View.GONE);
                    updateMoreButtonVisibility(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            directoryView.startAnimation(animationTop);
            arrowImage.setImageResource(R.drawable.select_down);
        }
    }

    /**
     * Shows the folder list of the view model's selected tab: index 0 all media, 1 video, 2
     * photos, each headed by that tab's title.
     */
    private void updateDirectoryList(String type) {
        if (directoryAdapter == null) {
            return;
        }
        if (albumViewModel.getSelectedIndex() == 0) {
            directoryAdapter.setDirectories(albumViewModel.getMediaDirs(), albumViewModel.tabTitles[0]);
        } else if (albumViewModel.getSelectedIndex() == 1) {
            directoryAdapter.setDirectories(albumViewModel.getVideoDirs(), albumViewModel.tabTitles[1]);
        } else if (albumViewModel.getSelectedIndex() == 2) {
            directoryAdapter.setDirectories(albumViewModel.getPhotoDirs(), albumViewModel.tabTitles[2]);
        }
    }

    /**
     * Position -1 only closes the list, and position 0 is the all entry. The target page is the
     * format's single page or the current pager page, and the folder name becomes that tab's
     * stored title. The all-media page takes the folder id from the view model's media folder list
     * at the same position.
     */
    private void onDirectorySelected(int position, DirectoryInfo info) {
        setDirectoryVisible(false);

        if (position == -1) {
            return;
        }
        titleText.setText(info.getName());

        if (albumFormatType == 2) {
            if (position == 0) {//全部
                photoSelectFragment.loadAll();
            } else {
                photoSelectFragment.search(info.getId());
            }
            albumViewModel.tabTitles[2] = info.getName();
        } else if (albumFormatType == 1) {
            if (position == 0) {//全部
                videoSelectFragment.loadAll();
            } else {
                videoSelectFragment.search(info.getId());
            }
            albumViewModel.tabTitles[1] = info.getName();
        } else {
            if (mediaViewPager.getCurrentItem() == 1) {
                if (position == 0) {//全部
                    videoSelectFragment.loadAll();
                } else {
                    videoSelectFragment.search(info.getId());
                }
            } else if (mediaViewPager.getCurrentItem() == 2) {
                if (position == 0) {//全部
                    photoSelectFragment.loadAll();
                } else {
                    photoSelectFragment.search(info.getId());
                }
            } else if (mediaViewPager.getCurrentItem() == 0) {
                //如果是全部分类
                if (position == 0) {//全部
                    videoPhotoSelectFragment.reloadMedia();
                } else {
                    videoPhotoSelectFragment.loadBucket(albumViewModel.getMediaDirs().get(position).getId());
                }
            }
            albumViewModel.tabTitles[mediaViewPager.getCurrentItem()] = info.getName();
        }
    }

    /**
     * Single-format albums show only their own count; the mixed album shows both.
     */
    private void updateImportInfo(int videoCount, int photoCount) {
        if (albumFormatType == 2) {
            importInfoText.setText(getString(R.string.import_info_photo_only, photoCount));
        } else if (albumFormatType == 1) {
            importInfoText.setText(getString(R.string.import_info_video_only, videoCount));
        } else {
            importInfoText.setText(getString(R.string.import_info, videoCount, photoCount));
        }
    }

    /**
     * A null value is ignored; an invalid template hides the bottom bar but keeps its space.
     */
    private void updateBottomBar(Boolean valid) {
        if (valid != null) {
            findView(R.id.rlAlbumBottomBar).setVisibility(valid ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Observer of the template view model's message: a path to an existing file is put into a
     * template slot, and the album pages are reloaded whether or not MediaObject accepted it.
     */
    private void addMediaIfExists(String path) {
        if (null != path && FileUtils.isExist(path)) {
            try {
                MediaObject model = new MediaObject(path);
                scrollToAddedMedia(model, false);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
            refreshSelectFragments();
        }
    }

    /**
     * Builds the album pages when permission is first granted: one page for a single format, or
     * all, video and photo at indexes 0, 1 and 2, which is the index order used across this
     * screen. It also sets the view model's selected tab and loads its folders.
     */
    private class MediaPagerAdapter extends FragmentPagerAdapter {
        private final ArrayList<Fragment> fragments = new ArrayList<>();

        public MediaPagerAdapter(FragmentManager manager) {
            // With this behavior only the visible page is resumed; the other pages stay started.
            super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            if (albumFormatType == 2) {
                photoSelectFragment = new PhotoSelectFragment();
            } else if (albumFormatType == 1) {
                videoSelectFragment = new VideoSelectFragment();
            } else {
                videoSelectFragment = new VideoSelectFragment();
                photoSelectFragment = new PhotoSelectFragment();
                videoPhotoSelectFragment = new VideoPhotoSelectFragment();
            }
            if (albumFormatType == 2) {
                if (photoSelectFragment == null) {
                    photoSelectFragment = new PhotoSelectFragment();
                }
                fragments.add(photoSelectFragment);
                albumViewModel.setSelectedIndex(2);
            } else if (albumFormatType == 1) {
                if (videoSelectFragment == null) {
                    videoSelectFragment = new VideoSelectFragment();
                }
                fragments.add(videoSelectFragment);
                albumViewModel.setSelectedIndex(1);
            } else {
                if (photoSelectFragment == null) {
                    photoSelectFragment = new PhotoSelectFragment();
                }
                if (videoSelectFragment == null) {
                    videoSelectFragment = new VideoSelectFragment();
                }
                if (videoPhotoSelectFragment == null) {
                    videoPhotoSelectFragment = new VideoPhotoSelectFragment();
                }
                fragments.add(videoPhotoSelectFragment);
                fragments.add(videoSelectFragment);
                fragments.add(photoSelectFragment);
                albumViewModel.setSelectedIndex(0);
            }
            albumViewModel.loadDirsForTab(albumViewModel.getSelectedIndex());
        }

        @Override
        public int getCount() {
            // Must match the fragment list: three pages for the mixed album, one otherwise.
            return albumFormatType == 0 ? 3 : 1;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    /**
     * Converts a preloaded image off the main thread and adds it on the main thread, only if the
     * activity is still active. The media comes from the constructor, not from execute's
     * arguments.
     */
    @SuppressLint("StaticFieldLeak")
    class MediaConvertTask extends AsyncTask<MediaObject, Integer, Object> {

        private MediaObject media;

        public MediaConvertTask(MediaObject media) {
            this.media = media;
        }

        @Override
        protected Object doInBackground(MediaObject[] objects) {
            media = convertMediaObject(media);
            return null;
        }

        @Override
        protected void onPostExecute(Object aVoid) {
            super.onPostExecute(aVoid);
            if (isActive && media != null) {
                addSelectedMedia(media, true);
            }
        }
    }

    /**
     * Album pick intent that is not a book pick; the caller starts it.
     */
    public static Intent createAlbumIntent(Context context, int albumType, boolean supportCamera, boolean isReplace, int minTime) {
        return buildReplaceIntent(context, albumType, supportCamera, isReplace, minTime, false);
    }

    /**
     * Builds a pick intent for the caller to start, capped at maxCount.
     */
    public static Intent createAppendIntent(Context context, boolean albumOnly, int albumType, int maxCount) {
        Intent intent = new Intent(context, SelectMediaActivity.class);
        intent.putExtra("action_append", true);
        intent.putExtra("album_only", albumOnly);
        intent.putExtra("album_format_type", albumType);
        intent.putExtra("append_max", maxCount);
        intent.putExtra("hide_text", true);
        intent.putExtra("camera_switch", false);
        return intent;
    }

    /**
     * Single album pick intent with optional replace mode, minimum video length in milliseconds
     * and book tab.
     */
    public static Intent buildReplaceIntent(Context context, int albumType, boolean supportCamera, boolean isReplace, int minTime, boolean isBook) {
        Intent intent = new Intent(context, SelectMediaActivity.class);
        intent.putExtra("album_format_type", albumType);
        intent.putExtra("action_append", true);
        intent.putExtra("album_only", true);
        intent.putExtra("is_replace", isReplace);
        intent.putExtra("append_max", 1);
        intent.putExtra("hide_text", true);
        intent.putExtra("camera_switch", supportCamera);
        intent.putExtra("replace_min_time", minTime);
        intent.putExtra("is_book", isBook);
        return intent;
    }

    /**
     * Starts a single album pick with no minimum video length.
     */
    public static void startAlbumPicker(Context context, int albumType, boolean supportCamera, int requestCode, boolean isReplace) {
        Intent intent = createAlbumIntent(context, albumType, supportCamera, isReplace, 0);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Starts a pick of up to max items of the given type, album-only or free.
     */
    public static void startAlbumForResult(Context context, boolean albumOnly, int type, int max, int requestCode) {
        Intent intent = new Intent(context, SelectMediaActivity.class);
        intent.putExtra("action_append", true);
        intent.putExtra("album_only", albumOnly);
        intent.putExtra("album_format_type", type);
        intent.putExtra("append_max", max);
        intent.putExtra("camera_switch", false);
        intent.putExtra("hide_text", true);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Starts a single replace pick whose videos must be at least minTime milliseconds long.
     */
    public static void startReplaceForResult(Context context, int albumType, boolean supportCamera, int minTime, int requestCode, boolean isReplace) {
        Intent intent = createAlbumIntent(context, albumType, supportCamera, isReplace, minTime);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

}
