/*
 * Shows a vertical list of template previews passed in through the intent, plays the video of the
 * item that settles on screen, and fetches further pages as the user scrolls. onCreate reads the
 * extras and then runs initList, initLoader and initSearch in that order. Tapping a downloaded
 * template loads it through TemplateManager. If the template has replaceable media,
 * SelectMediaActivity opens first (request 300), and its picks go back into TemplateManager before
 * TemplateEntry opens the editor (request 301). An OK result from the editor is handed to the
 * caller and this screen finishes. Back, pause and resume all branch on whether the search panel
 * is showing.
 */
package com.pelvovik.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.BasePageAdapter;
import com.pelvovik.adapter.TemplateDetailAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.api.TemplateEntry;
import com.pelvovik.manager.TemplateManager;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.manager.layoutmanager.LinearManager;
import com.pelvovik.model.template.LockingType;
import com.pelvovik.model.template.ReplaceMedia;
import com.pelvovik.model.template.TemplateInfo;
import com.pelvovik.model.template.TemplateShowInfo;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.ClearEditText;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.vecore.base.lib.utils.CoreUtils;

import ui.SearchController;

import java.util.ArrayList;
import java.util.List;

import app.edit.callback.DualToggleListener;
import app.edit.callback.SelectionProvider;

import app.editor.PageScrollLoader;

public class TemplateDetailActivity extends BaseActivity {

    /**
     * Index of the template to open on, from "param_ae_position" (default 0). initList scrolls to
     * it and playCurrentVideo starts its player.
     */
    private int aePosition;

    private RecyclerView recyclerView;
    private LinearManager layoutManager;

    private TemplateDetailAdapter adapter;


    /**
     * Turns scroll events into page requests. It is attached to the RecyclerView in onResume and
     * detached in onPause.
     */
    private PageScrollLoader pager;
    private String categoryId;
    /**
     * When non-empty, loadPage queries by this text instead of by categoryId.
     */
    private String searchText;
    private String dataUrl;
    private SortModel templateLoader;
    private boolean isBook;

    private View upPageView;

    /**
     * Templates from the intent; initLoader hands them to the adapter as the first page.
     */
    private final ArrayList<TemplateShowInfo> showInfos = new ArrayList<>();
    private SearchController searchController;
    private ViewGroup mainLayout;

    private ViewGroup searchLayout;
    /**
     * Filled by onTemplateLoaded from TemplateManager. Its size is the smallest media list
     * onActivityResult accepts back from SelectMediaActivity.
     */
    private final ArrayList<ReplaceMedia> replaceMedias = new ArrayList<>();
    /**
     * Overlay whose click handler does nothing, so while visible it swallows taps meant for the
     * list. onItemClick shows it for a negative position and hides it once a local template is
     * applied.
     */
    private View hintView;

    private void initSearch() {
        findView(R.id.tvSearch).setOnClickListener(this::onSearchClick);


        searchLayout = findView(R.id.searchDataLayout);
        mainLayout = findView(R.id.mainDataLayout);
        // dataUrl and isBook must already be read from the intent. The provider's clearSelection
        // reopens the search panel, and getSelectedIndex reports the search layout id.
        searchController = new SearchController((ClearEditText) findViewById(R.id.etSearch), this, dataUrl, isBook, true, new SelectionProvider() {


            @Override
            public void clearSelection() {
                showSearch();
            }

            @Override
            public int getSelectedIndex() {
                return R.id.searchDataLayout;
            }
        });
    }

    /**
     * Needs adapter from initList and upPageView from onCreate. Both page extras default to 1,
     * which is what start leaves them at.
     */
    private void initLoader() {
        int currentPage = getIntent().getIntExtra("param_current_page", 1);
        int lastPage = getIntent().getIntExtra("param_last_page", 1);
        pager = new PageScrollLoader(adapter, new PageScrollLoader.PageLoadListener() {
            @Override
            public void onPageRequested(int page) {
                loadPage(page);
            }

            @Override
            public void onLoadMoreState(boolean isLoading) {
                // While a page loads, the hint view is hidden and its animation stopped. When
                // loading ends, it is shown and animated again only if it is not already visible,
                // so repeated idle callbacks do not restart the animation.
                if (isLoading) {
                    upPageView.clearAnimation();
                    upPageView.setVisibility(View.GONE);
                } else if (upPageView.getVisibility() != View.VISIBLE) {
                    upPageView.setVisibility(View.VISIBLE);
                    upPageView.startAnimation(AnimationUtils.loadAnimation(TemplateDetailActivity.this, R.anim.vemultitrack_template_up_page));
                }
            }
        });
        // Seeds the pager with the page range the caller already loaded.
        pager.setPages(currentPage, lastPage);
        adapter.resetItems(showInfos, pager.getLoadState());
        templateLoader = new SortModel(TemplateDetailActivity.this, null, dataUrl, "videoae", new SortModel.PagedResultCallback<TemplateShowInfo>() {
            @Override
            public void onPageData(List<TemplateShowInfo> items, String ad, int page, int lastPage) {
                // Each reply first clears the loading flag and records the server's page numbers;
                // for example, a reply for page 3 of 5 records 3 as current and 5 as last.
                pager.resetLoading();
                pager.setPages(page, lastPage);

                // An empty page updates the counters but leaves the list as it is. Page 1 replaces
                // the whole list; later pages are appended.
                if (items.size() > 0) {
                    if (page == 1) {
                        adapter.resetItems(items, pager.getLoadState());
                    } else {
                        adapter.appendItems(items, pager.getLoadState());
                    }
                }
            }

            @Override
            public void onFailed(String msg) {
                // On failure the loading flag is cleared and the adapter's footer goes back to
                // LOADING.
                pager.resetLoading();
                adapter.setLoadState(BasePageAdapter.LoadState.LOADING);
            }
        });
    }

    private void initList() {
        findView(R.id.btnClose).setOnClickListener(this::onCloseClick);
        findView(R.id.tvCancel).setOnClickListener(this::onCancelClick);

        hintView = findView(R.id.view);
        hintView.setOnClickListener(TemplateDetailActivity::onNoopClick);

        recyclerView = findView(R.id.rv_detail);
        layoutManager = new LinearManager(this, RecyclerView.VERTICAL, false);
        // onToggle marks that a swipe began and pauses playback. onChange acts only after such a
        // toggle, so a settle with no toggle before it neither starts video nor moves the
        // adapter's current position.
        layoutManager.setOnViewPagerListener(new DualToggleListener() {
            boolean initiated = false;

            @Override
            public void onToggle(boolean isNext, int state) {
                initiated = true;
                GSYVideoManager.instance().pause();
            }

            @Override
            public void onChange(int position, boolean isBottom) {
                if (initiated) {
                    // When the settled position differs from what GSYVideoManager.instance().getPlayPosition() returns, that item's
                    // own player is started; otherwise GSYVideoManager.instance().start() is called.
                    if (position != GSYVideoManager.instance().getPlayPosition()) {
                        View view = layoutManager.findViewByPosition(position);
                        if (view != null) {
                            // A new DetailHolder is wrapped around the item view already on
                            // screen, just to reach its player.
                            final TemplateDetailAdapter.DetailHolder holder = new TemplateDetailAdapter.DetailHolder(view);
                            if (holder.player != null) {
                                holder.player.startPlayLogic();
                            }
                        }
                    } else {
                        GSYVideoManager.instance().start();
                    }

                    runOnUiThread(() -> updateCurrentPosition(position));
                    // Cleared so the next onChange waits for another toggle.
                    initiated = false;
                }
            }
        });

        //设置管理器
        layoutManager.canScrollVertically();
        recyclerView.setLayoutManager(layoutManager);

        adapter = new TemplateDetailAdapter(this, Glide.with(this));
        adapter.setListener(this::onItemClick);
        recyclerView.setAdapter(adapter);

        // The scroll is requested before layout. playCurrentVideo is posted so it runs later on
        // the main thread; if the item at aePosition has no view by then, nothing plays.
        recyclerView.scrollToPosition(aePosition);
        recyclerView.post(this::playCurrentVideo);
    }

    private void onSearchClick(View view) {
        showSearch();
    }

    private void onCloseClick(View view) {
        onBackPressed();
    }

    private void onCancelClick(View view) {
        onBackPressed();
    }

    private static void onNoopClick(View view) {
        //抢占事件，不给用户点击列表
    }


    /**
     * A downloaded item is applied at once. A negative position shows the blocking overlay. Any
     * other position asks the adapter to download that item.
     */
    private void onItemClick(int position, TemplateShowInfo info) {
        if (info.isExists()) {
            //已下载，直接使用;
            applyLocalTemplate(info);
            hintView.setVisibility(View.GONE);
        } else if (position < 0) {
            hintView.setVisibility(View.VISIBLE);
        } else {
            //未下载，先下载
            adapter.requestDownload(position);
        }


    }

    private void updateCurrentPosition(int position) {
        adapter.setCurrentPosition(position);
    }

    private void playCurrentVideo() {
        // Does nothing if the item has no attached view or its holder has no player.
        View view = layoutManager.findViewByPosition(aePosition);
        if (view != null) {
            final TemplateDetailAdapter.DetailHolder holder = new TemplateDetailAdapter.DetailHolder(view);
            if (holder.player != null) {
                holder.player.startPlayLogic();
            }
        }
    }

    /**
     * Receives the TemplateInfo parsed by TemplateManager.setLocalPath. A null value means parsing
     * failed, and only a toast is shown. On a pad the UI config is set to deluxe before any editor
     * opens.
     */
    private void onTemplateLoaded(TemplateShowInfo showInfo, TemplateInfo info) {
        if (info != null) {
            UIConfiguration configuration = SdkEntry.getSdkService().getUIConfig();
            if (configuration.isPad()) {
                configuration.setDeluxe(true);
            }

            // Book templates skip media selection and open the book editor directly under request
            // 301.
            if (TemplateManager.getInstance().isBook()) {
                TemplateEntry.editBook(TemplateDetailActivity.this, 301);
            } else {
                replaceMedias.clear();
                replaceMedias.addAll(TemplateManager.getInstance().getReplaceMediaList());
                if (replaceMedias.size() > 0) {
                    // 按可替换素材类型选择模式：仅视频为1，仅图片为2，其余为0
                    int imageSize = 0, videoSize = 0, otherSize = 0;
                    // Example: three video slots give mode 1. Two image slots plus one video slot
                    // give mode 0.
                    for (ReplaceMedia media : replaceMedias) {
                        LockingType type = media.getLockingType();
                        if (type == LockingType.LockingImage) {
                            imageSize++;
                        } else if (type == LockingType.LockingVideo) {
                            videoSize++;
                        } else {
                            otherSize++;
                        }
                    }

                    String tag = showInfo.getVideo();

                    // True only when the template base's mMediaSource equals 1; it is passed
                    // through to SelectMediaActivity unchanged.
                    boolean d = info.getBase().mMediaSource == 1;

                    if (videoSize > 0 && imageSize == 0 && otherSize == 0) {
                        SelectMediaActivity.startTemplateForResult(TemplateDetailActivity.this, 1, replaceMedias, 300, tag, d);
                    } else if (videoSize == 0 && imageSize > 0 && otherSize == 0) {
                        SelectMediaActivity.startTemplateForResult(TemplateDetailActivity.this, 2, replaceMedias, 300, tag, d);
                    } else {
                        SelectMediaActivity.startTemplateForResult(TemplateDetailActivity.this, 0, replaceMedias, 300, tag, d);
                    }
                } else {
                    //直接打开模板
                    openTemplate();
                }

            }

        } else {
            showToast2(getString(R.string.vecamera_error_parsing));
        }


    }

    /**
     * The search text, category, data URL and book flag are left unset. The context is cast to
     * Activity, so any other Context throws ClassCastException.
     */
    public static void start(Context context, ArrayList<TemplateShowInfo> showTemplates, int aePosition, boolean deluxe, int requestCode) {
        Intent intent = new Intent(context, TemplateDetailActivity.class);
        intent.putExtra("param_ae_position", aePosition);
        intent.putExtra("param_data", showTemplates);
        intent.putExtra("deluxe", deluxe);
        ((Activity) context).startActivityForResult(intent, requestCode);
        ((Activity) context).overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    /**
     * Also carries the page range and the query values loadPage needs to fetch further pages.
     */
    public static void startWithSearch(Context context, ArrayList<TemplateShowInfo> showTemplates, int aePosition, boolean deluxe, int currentPage, int lastPage, String searchText, String categoryId, String dataUrl, boolean isBook, int requestCode) {
        Intent intent = new Intent(context, TemplateDetailActivity.class);
        intent.putExtra("param_ae_position", aePosition);
        intent.putExtra("param_data", showTemplates);
        intent.putExtra("deluxe", deluxe);
        intent.putExtra("param_current_page", currentPage);
        intent.putExtra("param_last_page", lastPage);
        intent.putExtra("param_search_text", searchText);
        intent.putExtra("param_category_id", categoryId);
        intent.putExtra("param_data_url", dataUrl);
        intent.putExtra("param_book", isBook);
        ((Activity) context).startActivityForResult(intent, requestCode);
        ((Activity) context).overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    private void openTemplate() {
        TemplateEntry.useTemplate(TemplateDetailActivity.this, 301);
    }

    /**
     * Hides the main list, shows the search panel, and swaps the Close button for Cancel.
     */
    private void showSearch() {
        setHeaderButtons(true);
        if (mainLayout.getVisibility() == View.VISIBLE)
            mainLayout.setVisibility(View.GONE);
        if (mainLayout.getVisibility() != View.VISIBLE) {
            searchLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setHeaderButtons(boolean search) {
        findView(R.id.btnClose).setVisibility(search ? View.GONE : View.VISIBLE);
        findView(R.id.tvCancel).setVisibility(search ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of media selection. If fewer items come back than replaceMedias holds, the result
        // is ignored and this screen stays open. Otherwise the list replaces TemplateManager's
        // media and the editor opens.
        if (requestCode == 300) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList retImgVidoLst = data.getParcelableArrayListExtra("extra_media_list");
                //确保数量对应上
                if (retImgVidoLst == null || retImgVidoLst.size() < replaceMedias.size())
                    return;
                TemplateManager.getInstance().setMediaList(retImgVidoLst);
                openTemplate();
            }
        } else if (requestCode == 301) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                setResult(Activity.RESULT_OK, data);
                overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                finish();
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Back first leaves search mode and restores the main list. Only outside search may GSYVideoManager.backFromWindowFull
        // consume it before the activity closes.
        if (searchLayout.getVisibility() == View.VISIBLE) {
            setHeaderButtons(false);
            searchController.close();
            searchLayout.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
        } else {
            if (GSYVideoManager.backFromWindowFull(TemplateDetailActivity.this))
                return;
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen is set only for a width/height ratio of at least 0.5625 with a virtual
        // navigation bar. For example, 1080x1920 gives exactly 0.5625 and qualifies; 1080x2340
        // gives about 0.46 and does not.
        DisplayMetrics metrics = CoreUtils.getMetrics(this);
        float w_h = (metrics.widthPixels / (metrics.heightPixels + 0.0f));
        if (w_h >= 0.5625f) {
            if (CoreUtils.checkDeviceVirtualBar(this)) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        setContentView(R.layout.activity_template_detail);
        Intent intent = getIntent();
        ArrayList<TemplateShowInfo> showInfos2 = intent.getParcelableArrayListExtra("param_data");
        aePosition = intent.getIntExtra("param_ae_position", 0);
        // With no templates passed in, the activity finishes before any view setup, and the rest
        // of onCreate does not run.
        if (showInfos2 == null || showInfos2.size() == 0) {
            finish();
            return;
        }

        upPageView = findView(R.id.ivUpPage);
        upPageView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.vemultitrack_template_up_page));
        showInfos.addAll(showInfos2);

        searchText = getIntent().getStringExtra("param_search_text");
        categoryId = getIntent().getStringExtra("param_category_id");
        dataUrl = getIntent().getStringExtra("param_data_url");
        isBook = getIntent().getBooleanExtra("param_book", false);

        initList();
        initLoader();
        // Runs last because SearchController takes dataUrl and isBook read above.
        initSearch();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases every GSY player, then the adapter's resources.
        GSYVideoManager.releaseAllVideos();

        if (adapter != null)
            adapter.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Scroll paging is detached while paused and reattached in onResume. The GSYVideoManager calls run
        // only while the main list, not search, is visible.
        if (pager != null)
            pager.detachScrollListener(recyclerView);

        if (mainLayout.getVisibility() == View.VISIBLE)
            GSYVideoManager.onPause();
    }

    @Override
    protected void onResume() {
        // Portrait is requested on each resume, before super.onResume.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        super.onResume();

        if (pager != null)
            pager.attachScrollListener(recyclerView);
        if (mainLayout.getVisibility() == View.VISIBLE)
            GSYVideoManager.onResume();
    }


    private void loadPage(int page) {
        // Search text takes priority: non-empty text is sent as a search query, otherwise
        // categoryId is sent as a category query. The endpoint name depends on isBook.
        boolean isSearchRoot = !TextUtils.isEmpty(searchText);
        templateLoader.getTemplate(isSearchRoot ? searchText : categoryId, isBook ? "templateapi_books" : "templateapi", isSearchRoot, page);
        adapter.setLoadState(BasePageAdapter.LoadState.LOADING_ING);
    }


    /**
     * 应用列表中的本地模板
     */
    public void applyLocalTemplate(TemplateShowInfo info) {
        if (info == null)
            return;
        // The parsed TemplateInfo is passed to onTemplateLoaded together with the tapped list
        // item.
        TemplateManager.getInstance().setLocalPath(info.getLocalPath(), templateInfo -> onTemplateLoaded(info, templateInfo));
    }

}
