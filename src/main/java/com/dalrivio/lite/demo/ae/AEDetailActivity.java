/*
 * Shows a vertically paged list of templates passed in by the caller and plays a preview video for
 * whichever page settles. Further pages are loaded from dataUrl, either by search text or by
 * category. Tapping an item uses the template's cached zip if one exists; otherwise it downloads
 * the zip behind a progress dialog, parses it, puts the result back into the list and tries again.
 * A ready template is passed to recording in same-style mode, straight to editing when it needs no
 * pictures or videos, or to media selection first; onActivityResult chains these screens and
 * returns the final result to the caller. The downloader, progressDialog, previewPlayer and
 * currentTemplate fields are shared by the click path, the download callbacks and the lifecycle
 * methods, each of which nulls them when done.
 */
package com.dalrivio.lite.demo.ae;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.vecore.base.downfile.utils.DownLoadUtils;
import com.vecore.base.downfile.utils.IDownListener;
import com.vecore.base.http.MD5;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.MediaObject;
import com.vecore.models.MediaType;
import com.dalrivio.api.BaseSdkEntry;
import com.pelvovik.manager.UIConfiguration;
import com.dalrivio.lite.R;
import com.dalrivio.lite.adapter.AEPreviewAdapter;
import com.dalrivio.lite.adapter.BasePageAdapter;
import com.dalrivio.lite.adapter.PageLoadHelper;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.ui.ClearEditText;
import com.dalrivio.lite.ui.exoplayer.ExtExoPlayerView;
import com.dalrivio.publik.BaseActivity;
import com.pelvovik.activity.SelectMediaActivity;
import com.pelvovik.manager.layoutmanager.LinearManager;
import com.dalrivio.publik.model.particle.MideTorInfo;
import com.dalrivio.publik.ui.UiHelper;
import com.dalrivio.publik.utils.MideTorUtils;
import com.dalrivio.publik.utils.DialogUtils;
import com.dalrivio.publik.utils.FileUtils2;

import app.midetor.MideTorLoader;
import callback.OnItemClickListener;
import listener.OnViewPagerListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;


public class AEDetailActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private SearchHelper searchPanel;
    private UiHelper progressDialog;
    private AEPreviewAdapter adapter;
    private RelativeLayout searchLayout;
    private ExtExoPlayerView previewPlayer;
    private PageLoadHelper pager;
    /**
     * Fetches further pages of templates; its callback, set up in onCreate, feeds results into
     * pager and adapter.
     */
    private MideTorLoader templateLoader;

    private String searchText;
    private String categoryId;
    private String dataUrl;
    private DownLoadUtils downloader;
    /**
     * Set whenever a template is handed on to another screen, so the REQUEST_SELECT_MEDIA result
     * can pair the chosen media with it.
     */
    private MideTorInfo currentTemplate;
    private ClearEditText searchEdit;
    /**
     * Read from the launching intent; switches the template type requested, the search box styling
     * and where a ready template is sent.
     */
    private boolean sameStyle = false;

    /**
     * Raised only by the user's cancel button and reset at the start of each download, so the
     * Canceled and onFailed callbacks can tell a user cancel from a real failure and skip the
     * failure toast.
     */
    private boolean downloadCancelled = false;

    /**
     * Request codes told apart in onActivityResult; each screen opened from here uses one of them.
     */
    private final int REQUEST_EDIT = 600, REQUEST_SELECT_MEDIA = 601, REQUEST_RECORD = 602, REQUEST_ALBUM = 603;


    /**
     * Nulling the field makes repeat calls harmless and tells onProgress and Finished that the
     * dialog is already gone.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    // Local cache file of a template, keyed by its URL and update time
    static String getTemplateZipPath(MideTorInfo ae) {
        // Because the update time is part of the name, a template with a new update time maps to a
        // new file and an older cached zip is not reused; hashing the URL keeps its characters out
        // of the file name.
        return FileUtils2.getMideTorDir() + "/" + MD5.getMD5(ae.getUrl()) + ae.getUpdatetime() + ".zip";
    }

    /**
     * The context is cast to Activity, so it must be one; every extra written here is read back in
     * onCreate under the same key.
     */
    public static void startForResult(Context context, ArrayList<MideTorInfo> list, int position, boolean sameStyle,
                                      int currentPage, int lastPage, String searchText, String categoryId, String dataUrl, int requestCode) {
        Intent intent = new Intent(context, AEDetailActivity.class);
        intent.putExtra("param_ae_position", position);
        intent.putExtra("param_same_style", sameStyle);
        intent.putExtra("param_data", list);
        intent.putExtra("param_current_page", currentPage);
        intent.putExtra("param_last_page", lastPage);
        intent.putExtra("param_search_text", searchText);
        intent.putExtra("param_category_id", categoryId);
        intent.putExtra("param_data_url", dataUrl);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Parses the zip, then copies the listing fields (name, icon, counts, URLs, update time) from
     * the original onto the result, since those come from the list rather than the zip. Returns
     * null when parsing yields nothing or throws; the exception is only printed.
     */
    private MideTorInfo parseTemplateInfo(String zip, MideTorInfo original) {
        MideTorInfo ae;
        try {
            ae = MideTorUtils.parseAE(zip);
            if (ae != null) {
                ae.setEnableRepeat(original.isEnableRepeat());
                ae.setName(original.getName());
                ae.setIconPath(original.getIconPath());
                ae.setZipFile(zip);
                ae.setCoverAsp(original.getCoverAsp(), 0, 0);
                ae.setMediaNum(original.getPicNum(), original.getTextNum(), original.getVideoNum());
                ae.setVideoUrl(original.getVideoUrl());
                ae.setUrl(original.getUrl());
                ae.setUpdatetime(original.getUpdatetime());
                return ae;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void initSearchPanel() {
        searchLayout = (RelativeLayout) findView(R.id.searchDataLayout);
        // The callback sends the helper's request to show the search layout through
        // showSearchPanel and gives it the container view id to fill.
        searchPanel = new SearchHelper(this, dataUrl, null, new SearchHelper.SearchCallback() {
            @Override
            public void showSearchLayout() {
                showSearchPanel();
            }

            @Override
            public int getContainerId() {
                return R.id.searchDataLayout;
            }
        }, sameStyle);
    }

    private void initViews() {
        searchEdit = (ClearEditText) findView(R.id.etSearch);
        // Same-style mode uses the white search background and white hint text.
        if (sameStyle) {
            searchEdit.setBackground(getResources().getDrawable(R.drawable.velite_search_w_bg));
            searchEdit.setHintTextColor(getResources().getColor(R.color.white));
        }
        searchEdit.setOnClickListener(e -> onSearchClick(e));
        findView(R.id.tvCancel).setOnClickListener(e -> onCancelClick(e));
        findView(R.id.btnLeft).setOnClickListener(e -> onLeftClick(e));
    }

    private void onSearchClick(View v) {
        showSearchPanel();
    }

    private void onCancelClick(View e) {
        onBackPressed();
    }

    private void onLeftClick(View e) {
        onBackPressed();
    }

    /**
     * A cached zip that fails to parse has its data path cleared, so useTemplate below downloads
     * it again; one that parses replaces the list item. Without a cached zip, the template goes to
     * useTemplate unchanged.
     */
    private void onItemClick(int position, MideTorInfo ae) {
        String zip = getTemplateZipPath(ae);
        if (FileUtils.isExist(zip)) {
            MideTorInfo parsed = parseTemplateInfo(zip, ae);
            if (parsed == null) {
                ae.setDataPath(null);
            } else {
                ae = parsed;
            }
            adapter.replaceItem(position, ae);
        }
        useTemplate(position, ae);
    }

    private void onPageLoad(int pager) {
        fetchPage(pager);
    }

    /**
     * The flag is set before setCancel so the Canceled callback, if it fires, sees a user cancel
     * and shows no failure toast.
     */
    private void onDownloadCancel(View v) {
        downloadCancelled = true;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (downloader != null) {
            downloader.setCancel();
            downloader = null;
        }
        dismissProgressDialog();
    }

    /**
     * Registered as the player's listener in playPreview, so the thumbnail covering a page hides
     * once the player calls back.
     */
    private static void hideLoadingIcon(AEPreviewAdapter.ViewHolder holder) {
        holder.thumbnail.setVisibility(View.GONE);
    }

    /**
     * Swaps the list for the search layout and shows Cancel in place of the back button;
     * onBackPressed undoes all of this.
     */
    private void showSearchPanel() {
        toggleHeaderButtons(true);
        if (recyclerView.getVisibility() == View.VISIBLE) {
            recyclerView.setVisibility(View.GONE);
        }
        if (recyclerView.getVisibility() != View.VISIBLE) {
            searchLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * hide=true hides the left button and shows Cancel; false does the reverse.
     */
    private void toggleHeaderButtons(boolean hide) {
        findView(R.id.btnLeft).setVisibility(hide ? View.GONE : View.VISIBLE);
        findView(R.id.tvCancel).setVisibility(hide ? View.VISIBLE : View.GONE);
    }

    private void useTemplate(final int pos, final MideTorInfo ae) {
        if (ae == null) {
            showToast(R.string.veliteuisdk_ae_template_error);
            return;
        }
        // An empty data path means the template has not been parsed from a local zip yet, so it
        // has to be downloaded before it can be used.
        if (TextUtils.isEmpty(ae.getDataPath())) {
            // A result of 0 is treated as no network: only a toast is shown and nothing is
            // downloaded.
            if (CoreUtils.checkNetworkInfo(this) == 0) {
                showToast(getString(R.string.veliteuisdk_please_check_network));
            } else {
                String path = getTemplateZipPath(ae);
                // The screen is kept on for the length of the download; the cancel, failure and
                // finish paths each clear the flag again.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                downloadCancelled = false;
                // The URL's hash code serves as the download id, and the file goes to the same
                // cache path that onItemClick checks.
                downloader = new DownLoadUtils(this, ae.getUrl().hashCode(), ae.getUrl(), path);
                progressDialog = DialogUtils.showProgressDialog(this, getString(R.string.veliteuisdk_dialog_download_ing), false, false, null, false, view -> onDownloadCancel(view));
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setMax(100);
                // Starting at 1 rather than 0 shows a sliver of progress before the first
                // onProgress callback arrives.
                progressDialog.setProgress(1);
                downloader.DownFile(new IDownListener() {
                    @Override
                    public void Canceled(long l) {
                        Log.e("AEDetailActivity", "Canceled: " + l);
                        dismissProgressDialog();
                        downloader = null;
                        // After the activity stops running, the callback only drops its references
                        // and shows nothing.
                        if (isRunning) {
                            if (!downloadCancelled) {
                                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                showToast(getString(R.string.veliteuisdk_download_failed));
                            }
                        }
                    }

                    @Override
                    public void Finished(long l, String s) {
                        downloader = null;
                        if (isRunning) {
                            MideTorInfo parsed = null;
                            // The zip is found again through getTemplateZipPath rather than the
                            // path passed to the callback, so it matches the cache lookup in
                            // onItemClick.
                            File file = new File(getTemplateZipPath(ae));
                            if (file.exists()) {
                                parsed = parseTemplateInfo(file.getAbsolutePath(), ae);
                            }
                            // progressDialog is null if the user already cancelled, and then the
                            // flag and dialog steps are skipped.
                            if (progressDialog != null) {
                                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                progressDialog.setProgress(100);
                                dismissProgressDialog();
                            }
                            // The parsed info replaces the list item and useTemplate runs again
                            // with it; it takes the hand-off branch once its data path is set, so
                            // no second download starts.
                            if (parsed != null) {
                                adapter.replaceItem(pos, parsed);
                                useTemplate(pos, parsed);
                            } else {
                                showToast(R.string.veliteuisdk_unzip_failed);
                                Log.e("AEDetailActivity", "Finished: " + parsed);
                            }
                        }
                    }

                    @Override
                    public void onFailed(long l, int c) {
                        Log.e("AEDetailActivity", "onFailed: " + l + " >" + c);
                        dismissProgressDialog();
                        downloader = null;
                        // A code of -1 is reported as a network problem; any other code counts as
                        // a download failure, unless the user cancelled or the activity stopped
                        // running.
                        if (c == -1) {
                            showToast(getString(R.string.veliteuisdk_please_check_network));
                        } else {
                            if (isRunning && !downloadCancelled) {
                                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                showToast(getString(R.string.veliteuisdk_download_failed));
                            }
                        }
                    }

                    @Override
                    public void onProgress(long l, int i) {
                        // The progress value is used as-is against the maximum of 100 set above.
                        if (progressDialog != null && isRunning) {
                            progressDialog.setProgress(i);
                        }
                    }
                });
            }
        } else {
            currentTemplate = ae;
            // Same-style mode always records, whatever media counts the template declares.
            if (sameStyle) {
                SdkEntry.recordAE(this, ae, REQUEST_RECORD);
            } else {
                // A template needing neither pictures nor videos opens the editor with a null
                // media list; otherwise media selection runs first with the template's picture and
                // video counts, and its result reaches editing through REQUEST_SELECT_MEDIA.
                if (ae.getPicNum() == 0 && ae.getVideoNum() == 0) {
                    SdkEntry.editAE(this, ae, null, ae.isEnableRepeat(), REQUEST_EDIT);
                } else {
                    SelectMediaActivity.startForAE(this, ae.getPicNum(), ae.getVideoNum(), REQUEST_SELECT_MEDIA,ae.isEnableRepeat());
                }
            }
        }
    }

    /**
     * old is an index among the views the RecyclerView currently has attached, while curPosition
     * is an adapter position used only to look up the preview URL. The thumbnail is shown first
     * and hidden by the player's listener, so the page is never blank while the video loads.
     */
    private void playPreview(int old, int curPosition) {
        int childCount = recyclerView.getChildCount();
        if (childCount > 0) {
            View childAt = recyclerView.getChildAt(old);
            AEPreviewAdapter.ViewHolder holder = new AEPreviewAdapter.ViewHolder(childAt);
            ImageView imageView = holder.thumbnail;
            if (imageView != null) {
                imageView.setVisibility(View.VISIBLE);
                MideTorInfo ae = adapter.getItem(curPosition);
                if (ae != null) {
                    holder.player.setUrl(ae.getVideoUrl());
                    holder.player.setListener(() -> hideLoadingIcon(holder));
                    holder.player.start();
                }
                // Kept so that pause, resume and destroy act on the player last started.
                previewPlayer = holder.player;
            }
        }
    }

    private void fetchPage(int page) {
        // Non-empty search text takes precedence over the category; the template type string
        // follows the same-style mode.
        String type = sameStyle ? "recorderAE" : "videoae";
        if (!TextUtils.isEmpty(searchText)) {
            templateLoader.loadTemplatePageByType(dataUrl, type, searchText, page);
        } else {
            templateLoader.loadTemplatePage(dataUrl, type, categoryId, page);
        }
        adapter.setState(BasePageAdapter.LoadState.LOADING_ING);
    }

    /**
     * onPageRelease passes child 0 when moving forward and child 1 when moving back; the thumbnail
     * is restored so the stopped page looks as it did before playing.
     */
    private void stopPreview(int old) {
        View childAt = recyclerView.getChildAt(old);
        AEPreviewAdapter.ViewHolder holder = new AEPreviewAdapter.ViewHolder(childAt);
        if (holder.player != null) {
            holder.player.stop();
            holder.thumbnail.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from the edit, record and album screens are returned to the caller and end this
        // activity; a media selection result leads on to the editor instead.
        switch (requestCode) {
            case REQUEST_EDIT:
                if (resultCode == RESULT_OK) {
                    String editPath = data.getStringExtra("edit_result");
                    Intent intent = new Intent();
                    intent.putExtra("edit_result", editPath);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            case REQUEST_RECORD:
                if (resultCode == RESULT_OK) {
                    String videoList = data.getStringExtra("intent_key_video_path");
                    String pictureList = data.getStringExtra("intent_key_picture_path");
                    Intent intent = new Intent();
                    intent.putExtra("intent_key_picture_path", pictureList);
                    intent.putExtra("intent_key_video_path", videoList);
                    intent.putExtra("intent_key_action", data.getIntExtra("intent_key_action", -1));
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (resultCode == 10) {
                    // Pick a single item from the album instead of recording
                    UIConfiguration.Builder builder = new UIConfiguration.Builder();
                    builder.setMediaCountLimit(1);
                    BaseSdkEntry.getSdkService().initConfiguration(null, builder.get());
                    SdkEntry.openAlbum(AEDetailActivity.this, 1, REQUEST_ALBUM);
                }
                break;
            case REQUEST_SELECT_MEDIA:
                if (resultCode == RESULT_OK) {
                    ArrayList mediaList = data.getParcelableArrayListExtra("extra_media_list");
                    // Relies on useTemplate having stored the template before media selection
                    // began.
                    MideTorInfo template = currentTemplate;
                    SdkEntry.editAE(this, template, mediaList, template.isEnableRepeat(), REQUEST_EDIT);
                }
                break;
            case REQUEST_ALBUM:
                if (resultCode == Activity.RESULT_OK) {
                    // Each returned path is probed as a media object and stored under the picture
                    // or video key; a later path of the same kind would overwrite an earlier one,
                    // and paths that fail to load are skipped. edit_result always carries the
                    // first path.
                    ArrayList<String> result = data.getStringArrayListExtra("album_result");
                    if (result != null && result.size() >= 1) {
                        Intent data1 = new Intent();
                        int size = result.size();
                        String path;
                        MediaObject obj;
                        for (int i = 0; i < size; i++) {
                            path = result.get(i);
                            try {
                                obj = new MediaObject(this, path);
                                if (obj.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                                    data1.putExtra("intent_key_picture_path", path);
                                } else {
                                    data1.putExtra("intent_key_video_path", path);
                                }

                            } catch (InvalidArgumentException e) {
                                e.printStackTrace();
                            }
                        }
                        data1.putExtra("edit_result", result.get(0));
                        setResult(RESULT_OK, data1);
                    }
                    // The activity finishes even when the album returns no paths, but then no
                    // result is set for the caller.
                    finish();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // While search is open, back closes it and restores the list and header instead of
        // leaving.
        if (searchLayout.getVisibility() == View.VISIBLE) {
            toggleHeaderButtons(false);
            searchPanel.hide();
            searchLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = CoreUtils.getMetrics();
        // Adding 0.0f forces float division: 1080x1920 gives 0.5625 and passes the check below,
        // while 1080x2340 gives about 0.46 and does not.
        float aspect = metrics.widthPixels / (metrics.heightPixels + 0.0f);
        // Screens at least 9:16 wide with a virtual navigation bar go fullscreen
        if (aspect >= 0.5625f && CoreUtils.checkDeviceVirtualBar(this)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.veliteuisdk_activity_aedetail_layout);
        sameStyle = getIntent().getBooleanExtra("param_same_style", false);
        ArrayList<MideTorInfo> templateList = getIntent().getParcelableArrayListExtra("param_data");
        // Without a starting list there is nothing to page through, so the activity closes before
        // any view is set up.
        if (templateList == null || templateList.size() == 0) {
            Log.e("AEDetailActivity", "onCreate:  list is null ");
            finish();
            return;
        }

        searchText = getIntent().getStringExtra("param_search_text");
        categoryId = getIntent().getStringExtra("param_category_id");
        dataUrl = getIntent().getStringExtra("param_data_url");

        initViews();

        recyclerView = (RecyclerView) findView(R.id.rvAEList);
        final LinearManager layoutManager = new LinearManager(this, RecyclerView.VERTICAL, false);
        // Previews follow paging: leaving a page stops its player and settling on a page starts
        // the one in attached child 0.
        layoutManager.setOnViewPagerListener(new OnViewPagerListener() {
            @Override
            public void onPageRelease(boolean isNext, int pos) {
                stopPreview(isNext ? 0 : 1);
            }

            @Override
            public void onPageSelected(int pos, boolean b) {
                playPreview(0, pos);
            }
        });
        adapter = new AEPreviewAdapter(this, Glide.with(this));
        adapter.setOnItemClickListener((OnItemClickListener<MideTorInfo>) (position, ae) -> onItemClick(position, ae));
        adapter.setSameStyle(sameStyle);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Opens on the item the caller had selected, 0 if none was given.
        int defPos = getIntent().getIntExtra("param_ae_position", 0);
        recyclerView.scrollToPosition(defPos);
        View ivUpPage = findView(R.id.ivUpPage);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.velite_ae_up_page);
        ivUpPage.startAnimation(animation);

        pager = new PageLoadHelper(adapter, page -> onPageLoad(page));
        // The caller's paging state is restored, so loading continues after the last page already
        // held in the list.
        int currentPage = getIntent().getIntExtra("param_current_page", 1);
        int lastPage = getIntent().getIntExtra("param_last_page", 1);
        pager.setPage(currentPage, lastPage);
        adapter.setData(templateList, pager.hasMore());

        // Both loaded and failed callbacks call pager.finishLoading first, closing the request
        // fetchPage opened. Page 1 replaces the adapter's data and any later page is appended.
        templateLoader = new MideTorLoader(new MideTorLoader.TemplateCallback<MideTorInfo>() {
            @Override
            public void onListLoaded(List list) {
            }

            @Override
            public void onTemplatesLoaded(List<MideTorInfo> newTemplates, String jsonData, int pageNumber, int totalPages) {
                pager.finishLoading();
                pager.setPage(pageNumber, totalPages);
                if (pageNumber == 1) {
                    adapter.setData(newTemplates, pager.hasMore());
                } else {
                    adapter.addData(newTemplates, pager.hasMore());
                }
            }

            @Override
            public void onFailed() {
                pager.finishLoading();
                // On failure the adapter state is moved off LOADING_ING, the value fetchPage sets
                // when a request starts.
                adapter.setState(BasePageAdapter.LoadState.LOADING);
                showToast(R.string.load_http_failed);
            }
        });

        // Runs last because the helper needs dataUrl and sameStyle, which are read above.
        initSearchPanel();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the download here stops its callbacks from acting on a destroyed activity,
        // and stopping the player ends the current preview.
        if (downloader != null) {
            downloader.setCancel();
            downloader = null;
        }
        if (previewPlayer != null) {
            previewPlayer.stop();
            previewPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The pager null check covers onCreate finishing early on an empty list, which leaves
        // pager unset.
        super.onPause();
        if (pager != null) {
            pager.onPause(recyclerView);
        }
        if (previewPlayer != null) {
            previewPlayer.pause();
        }
    }

    @Override
    protected void onResume() {
        // Resumes the paused preview player and the pager's view, the reverse of onPause.
        super.onResume();
        if (pager != null) {
            pager.onResume(recyclerView);
        }
        if (previewPlayer != null) {
            previewPlayer.resume();
        }
    }
}
