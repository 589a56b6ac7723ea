/*
 * Hosts a template browser made of sort tabs kept in step with a ViewPager2 that has one
 * template-list page per sort. When the sorts load, the view model's like sort is put first if
 * liked templates exist, the pages are built, and data for the first real sort is requested. With
 * auto-apply on, the first template is parsed from a local zip in the background, then downloaded
 * if it has no data path, loaded through MideTorUtils2 and published to the activity-wide
 * CameraViewModel. The like button adds or removes the shown template in TemplateViewModel, and
 * changes to the like data add or drop the like page at index 0.
 */
package com.dalrivio.camera.fragment;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.vecore.base.downfile.utils.DownLoadUtils;
import com.vecore.base.downfile.utils.IDownListener;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.camera.R;
import com.dalrivio.camera.adapter.RVSortAdapter;
import com.dalrivio.camera.api.manager.NetWorkConfiguration;
import com.dalrivio.publik.fragment.BaseFragment;
import com.dalrivio.publik.model.particle.MideTorInfo;
import com.pelvovik.model.ISortApi;
import com.dalrivio.camera.model.PreProcessInfo;
import com.dalrivio.camera.model.SortController;
import com.dalrivio.camera.model.PlayerController;
import com.dalrivio.camera.model.SortLoader;
import com.dalrivio.publik.utils.MideTorUtils;
import com.dalrivio.camera.utils.MideTorUtils2;
import com.dalrivio.camera.viewmodel.CameraViewModel;
import com.dalrivio.camera.viewmodel.TemplateViewModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import like.TemplateItem;

import org.json.JSONException;

public class TemplateFragment extends BaseFragment {

    /**
     * 排序列表
     */
    private RecyclerView sortRecycler;

    private ViewPager2 viewPager;

    private RVSortAdapter sortAdapter;

    private RecorderPagerAdapter pagerAdapter;

    /**
     * 监听
     */
    private TemplateCallback callback;

    private NetWorkConfiguration networkConfig;

    private String appDataUrl;

    /**
     * type url
     */
    private String typeUrl;

    private CameraViewModel cameraViewModel;

    private SortController sortController;

    private AudioManager audioManager;

    private TemplateViewModel templateViewModel;

    private View likeView;

    private ImageView likeImage;

    private TextView likeText;

    private ImageView voiceSwitchView;

    private String currentUrl;
    private MideTorInfo currentInfo;

    private MideTorInfo initialInfo;
    private boolean hasInitialInfo;

    private String currentSortId;

    private boolean muted = false;

    /**
     * Keeps the tabs in step with the pager: selecting a page checks and scrolls to the tab at the
     * same index, so the tab list and the page list must share order and length.
     */
    private ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            sortAdapter.setChecked(position);
            sortRecycler.scrollToPosition(position);
        }
    };

    /**
     * Turns currentInfo into an applied template. With no template it only signals readiness. With
     * an empty data path it downloads the zip, parses it and calls itself again with the parsed
     * info. With a data path it loads through MideTorUtils2 and applies the result. A failed or
     * cancelled download, or a failed load, applies nothing and sends no ready signal.
     */
    public void loadTemplateData() {
        if (currentInfo == null) {
            notifyTemplateReady();
            return;
        }
        // initialInfo, once given, replaces currentInfo on the next call only.
        if (hasInitialInfo && initialInfo != null) {
            currentInfo = initialInfo;
            initialInfo = null;
        }
        if (TextUtils.isEmpty(currentInfo.getDataPath())) {
            // When the check returns 0, nothing is downloaded and no callback fires.
            int state = CoreUtils.checkNetworkInfo(getContext());
            if (state != 0) {
                String pathZip = RecorderTempFragment.getTemplatePath(currentInfo);
                // wrap pins the template being fetched, because currentInfo can change before
                // Finished runs; the URL check below uses it to tell whether this download is
                // still the current one.
                MideTorInfo wrap = currentInfo;
                // The download id is the URL's hash code, so two URLs with equal hashes share an
                // id.
                DownLoadUtils downLoadUtils = new DownLoadUtils(getContext(), wrap.getUrl().hashCode(), wrap.getUrl(), pathZip);
                downLoadUtils.DownFile(new IDownListener() {
                    @Override
                    public void onProgress(long id, int progress) {

                    }

                    @Override
                    public void onFailed(long id, int code) {

                    }

                    @Override
                    public void Finished(long id, String path) {
                        File file = new File(pathZip);
                        if (TextUtils.equals(currentUrl, wrap.getUrl()) && pagerAdapter != null && pagerAdapter.pages.size() > 0) {
                            pagerAdapter.pages.get(0).markSelected(currentSortId);
                        }
                        if (file.exists()) {
                            // If parsing returns null, currentInfo becomes null and the recursive
                            // call only signals readiness.
                            currentInfo = loadTemplateFromFile(file.getAbsolutePath(), wrap);
                            loadTemplateData();
                        }

                    }

                    @Override
                    public void Canceled(long id) {
                    }
                });
            }
        } else {
            MideTorUtils2.loadTemplate(currentInfo, new MideTorUtils2.MideTorLoadListener() {
                @Override
                public void onTemplateLoaded(MideTorInfo result) {
                    applyTemplate(result);
                }

                @Override
                public void onTemplateLoadFailed(String error) {

                }
            });
        }
    }

    /**
     * Packs the configuration and the optional starting template under the keys onCreate reads
     * back; a null initialInfo is allowed and leaves hasInitialInfo false.
     */
    public static TemplateFragment newInstance(final NetWorkConfiguration networkConfiguration, MideTorInfo initialInfo) {
        TemplateFragment fragment = new TemplateFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("configuration", networkConfiguration);
        bundle.putParcelable("aetemplateinfo", initialInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must have been set, as newInstance does, or this line throws.
        networkConfig = getArguments().getParcelable("configuration");
        initialInfo = getArguments().getParcelable("aetemplateinfo");
        hasInitialInfo = initialInfo != null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vecamera_preview_template_layout, container, false);
        templateViewModel = new ViewModelProvider(requireActivity()).get(TemplateViewModel.class);
        likeView = findView(R.id.likeView);
        likeImage = (ImageView) findView(R.id.ivLike);
        likeText = (TextView) findView(R.id.tvLike);
        typeUrl = networkConfig.mTypeUrl;
        appDataUrl = networkConfig.mAppDataUrl;
        cameraViewModel = new ViewModelProvider(requireActivity()).get(CameraViewModel.class);
        likeView.setOnClickListener(this::onLikeClicked);
        // Both view models are scoped to the activity and both observers to the view lifecycle, so
        // like and template changes made anywhere in the activity refresh this fragment while its
        // view exists.
        templateViewModel.getLikeData().observe(getViewLifecycleOwner(), this::onSortListChanged);
        cameraViewModel.getTemplateData().observe(getViewLifecycleOwner(), this::onTemplateChanged);
        // initViews must come first, because initSortList installs its adapter on the sortRecycler
        // that initViews looks up.
        initViews();
        initSortList();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (viewPager != null) {
            viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Player pause and resume follow the fragment only after setCallback has been called.
        if (callback != null) {
            callback.getPlayerController().onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (callback != null) {
            callback.getPlayerController().onResume();
        }
    }

    /**
     * Stores the template that loadTemplateData substitutes on its next call, which happens only
     * if the fragment was created with a non-null initial template. When a template, a sort and a
     * pager already exist, it also re-checks the current sort's tab, moves the pager there and
     * rebinds that page to currentInfo, not to the new info.
     */
    public void updateInitialTemplate(MideTorInfo info) {
        initialInfo = info;
        if (currentInfo != null && currentSortId != null && pagerAdapter != null) {
            // 刷新当前位置
            sortAdapter.selectById(currentSortId);
            viewPager.setCurrentItem(sortAdapter.getCheckedPosition());
            pagerAdapter.bindPage(sortAdapter.getCheckedPosition(), currentInfo);
        }
    }

    /**
     * 初始化View
     */
    private void initViews() {
        /*
         * 排序列表
         */
        sortRecycler = (RecyclerView) findRootView(R.id.rv_sort);

        /*
         * 页面选择
         */
        viewPager = (ViewPager2) findRootView(R.id.view_pager_temp);
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        voiceSwitchView = (ImageView) findRootView(R.id.btnVoiceSwitch);
        voiceSwitchView.setOnClickListener(this::toggleMute);
        findRootView(R.id.btnTempClose).setOnClickListener(this::onCloseClicked);
        findView(R.id.ivNone).setOnClickListener(this::onNoneClicked);
    }

    /**
     * Fills the tabs from the view model's sort list with currentItem checked and builds one page
     * per sort. The page listener is removed and re-added 500 ms later, so page changes in that
     * window, including the jump to currentItem, do not re-check tabs.
     */
    private void setupPager(int currentItem) {
        sortAdapter.setItems(templateViewModel.getSortList().getValue(), currentItem);
        pagerAdapter = new RecorderPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        viewPager.postDelayed(this::registerPageListener, 500);
        viewPager.setCurrentItem(currentItem, false);
        // An offscreen limit equal to the page count keeps every sort page alive beside the
        // visible one.
        viewPager.setOffscreenPageLimit(pagerAdapter.getItemCount());
    }

    private void toggleMute(View view) {
        muted = !muted;
        updateMuteState();
    }

    private void onCloseClicked(View view) {
        if (callback != null) {
            callback.onSure();
        }
    }

    /**
     * Clears the selection. currentInfo is nulled before applyTemplate so that segmentation is
     * disabled. The shared template becomes null, which hides the like button, MideTorUtils2 is
     * told to clear, and the visible page is rebound with no template.
     */
    private void onNoneClicked(View view) {
        int currentItem = viewPager.getCurrentItem();
        currentInfo = null;
        applyTemplate(null);
        reloadOrClear(true);
        if (pagerAdapter != null) {
            pagerAdapter.bindPage(currentItem, null);
        }
    }

    private void registerPageListener() {
        viewPager.registerOnPageChangeCallback(pageChangeCallback);
    }

    /**
     * item is unused; moving the pager then re-checks the same tab through the page listener once
     * that listener is registered.
     */
    private void selectPage(int position, Object item) {
        viewPager.setCurrentItem(position);
    }

    /**
     * 初始化排序列表
     */
    private void initSortList() {
        sortAdapter = new RVSortAdapter();
        sortRecycler.setAdapter(sortAdapter);
        sortAdapter.setOnItemClickListener((position, object) -> selectPage(position, object));
        sortController = new SortController(new SortLoader.SortLoadCallback() {
            @Override
            public void onListLoaded(List response) {

            }

            @Override
            public void onSortLoaded(ArrayList<ISortApi> response) {
                // When liked templates exist, the like sort is put first and the start index
                // becomes 1, so the first real sort is still shown; for example, sorts A and B
                // give tabs like, A, B, opening on A. Data is then requested for that first real
                // sort.
                if (response != null && response.size() > 0) {
                    int currentItem = 0;
                    List<TemplateItem> templateItems = templateViewModel.getLikedTemplates();
                    List<ISortApi> list = new ArrayList<>();
                    if (templateItems != null && templateItems.size() > 0) {
                        currentItem = 1;
                        list.add(templateViewModel.getLikeSort());
                    }
                    list.addAll(response);
                    templateViewModel.getSortList().setValue(list);
                    setupPager(currentItem);
                    sortController.loadSortData(response.get(0).getId());
                }
            }

            @Override
            public void onDataLoaded(List templateInfos, String id) {
                if (templateInfos != null && templateInfos.size() > 0) {
                    currentSortId = id;
                    if (callback.shouldAutoApply()) {
                        currentInfo = (MideTorInfo) templateInfos.get(0);
                        currentUrl = currentInfo.getUrl();
                        reloadTemplateInBackground();
                    }
                }
            }

            @Override
            public void onFailed() {

            }
        }, typeUrl, appDataUrl, "recorderAE");
        sortController.loadSorts();
    }

    /**
     * Parses the zip at path and copies the name, icon, URL and update time from the listing entry
     * onto the result, recording the zip path. It returns null when parsing yields null or throws.
     */
    private MideTorInfo loadTemplateFromFile(String path, MideTorInfo template) {
        try {
            MideTorInfo info = MideTorUtils.parseAE(path);
            if (info != null) {
                info.setName(template.getName());
                info.setIconPath(template.getIconPath());
                info.setZipFile(path);
                info.setUrl(template.getUrl());
                info.setUpdatetime(template.getUpdatetime());
                return info;
            }
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * On a pool thread, replaces currentInfo with the parsed local zip when one exists at the
     * template's computed path and otherwise keeps the listing entry. onEnd then runs
     * loadTemplateData, which downloads when that entry has no data path.
     */
    private void reloadTemplateInBackground() {
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                // Takes a snapshot of currentInfo so that the copied fields come from the entry
                // being parsed.
                MideTorInfo template = currentInfo;
                String path = RecorderTempFragment.getTemplatePath(template);
                File file = new File(path);
                if (file.exists()) {
                    try {
                        MideTorInfo info = MideTorUtils.parseAE(path);
                        if (info != null) {
                            info.setName(template.getName());
                            info.setIconPath(template.getIconPath());
                            info.setZipFile(path);
                            info.setUrl(template.getUrl());
                            info.setUpdatetime(template.getUpdatetime());
                            currentInfo = info;
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onEnd() {
                loadTemplateData();
            }
        });
    }

    /**
     * Runs after the view model has added the like sort to the front of the sort list. The current
     * index is raised by one so the same sort stays on screen (page 2 becomes 3), and the new page
     * is inserted at index 0 to match the tab order.
     */
    private void prependTemplatePage() {
        int current = viewPager.getCurrentItem() + 1;
        sortAdapter.setItems(templateViewModel.getSortList().getValue(), current);
        pagerAdapter.pages.add(0, pagerAdapter.createPage(templateViewModel.getSortList().getValue().get(0)));
        pagerAdapter.notifyDataSetChanged();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(current);
        viewPager.setOffscreenPageLimit(pagerAdapter.getItemCount());
    }

    /**
     * Reads the liked state from the label on screen rather than from the view model. The liked
     * label means unlike by URL, and anything else means like with the name, icon and update time.
     * The icon and label change even when no template is set.
     */
    private void onLikeClicked(View view) {
        if (likeText.getText().toString().equals(getString(R.string.vecamera_like_p))) {
            MideTorInfo template = cameraViewModel.getTemplateData().getValue();
            if (template != null) {
                templateViewModel.removeLike(template.getUrl());
            }
            updateLikeState(false);
        } else {
            updateLikeState(true);
            MideTorInfo template = cameraViewModel.getTemplateData().getValue();
            if (template != null) {
                templateViewModel.addLike(template.getUrl(),
                        template.getName(),
                        template.getIconPath(),
                        template.getUpdatetime());
            }
        }
    }

    /**
     * Any change to the like data, whatever list arrives, triggers a page refresh.
     */
    private void onSortListChanged(List<?> list) {
        refreshPages();
    }

    /**
     * Hides the like button when there is no template; otherwise it shows whether the template's
     * URL is liked.
     */
    private void onTemplateChanged(MideTorInfo template) {
        if (template == null) {
            likeView.setVisibility(View.GONE);
        } else {
            updateLikeState(templateViewModel.isLiked(template.getUrl()));
            likeView.setVisibility(View.VISIBLE);
        }
    }

    private void updateLikeState(boolean liked) {
        likeImage.setImageResource(liked ? R.drawable.vecamera_like_p : R.drawable.vecamera_like_n);
        likeText.setText(liked ? R.string.vecamera_like_p : R.string.vecamera_like);
    }

    /**
     * Segment state is read from currentInfo, not from info, so callers set currentInfo first, as
     * onNoneClicked and onTemplateSelected do.
     */
    private void applyTemplate(MideTorInfo info) {
        updateSegmentState();
        notifyTemplateReady();
        cameraViewModel.getTemplateData().setValue(info);
    }

    private void notifyTemplateReady() {
        if (callback != null) {
            callback.onTemplateReady();
        }
    }

    /**
     * Keeps a like page at index 0 only while liked templates exist. The last unlike removes the
     * sort and its page, the first like adds both, and otherwise an existing like page reloads its
     * data. Requires the like data value to be non-null.
     */
    private void refreshPages() {
        if (templateViewModel.hasLikeSort()) {
            if (templateViewModel.getLikeData().getValue().size() == 0) {
                templateViewModel.removeLikeSort();
                removeFirstPage();
            } else {
                pagerAdapter.pages.get(0).refreshData();
            }
        } else {
            if (templateViewModel.getLikeData().getValue().size() > 0) {
                templateViewModel.addLikeSort();
                prependTemplatePage();
            }
        }
    }

    private View findRootView(int viewId) {
        return rootView.findViewById(viewId);
    }

    /**
     * Mirrors prependTemplatePage. It runs after the like sort has left the list, drops page 0 and
     * lowers the current index so the same sort stays shown (page 3 becomes 2).
     */
    private void removeFirstPage() {
        int current = viewPager.getCurrentItem() - 1;
        sortAdapter.setItems(templateViewModel.getSortList().getValue(), current);
        pagerAdapter.pages.remove(0);
        pagerAdapter.notifyDataSetChanged();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(current);
        viewPager.setOffscreenPageLimit(pagerAdapter.getItemCount());
    }

    private void updateMuteState() {
        if (audioManager != null) {
            // setStreamMute acts on the device's whole music stream, not only on this preview.
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, muted);
        }
        voiceSwitchView.setImageResource(muted ? R.drawable.vecamera_recorder_voice_no : R.drawable.vecamera_recorder_voice);
    }

    /**
     * Segmentation is enabled only when the template's first pre-process step is a segment step. A
     * null template, or a missing or empty list, disables it. Requires callback to be set.
     */
    private void updateSegmentState() {
        List<PreProcessInfo> list = null;
        if (currentInfo != null) {
            list = currentInfo.getProcessInfoList();
        }
        if (list == null || list.size() <= 0 || !list.get(0).isSegment()) {
            disableSegment();
        } else {
            callback.getPlayerController().enableSegment();
        }
    }

    private void disableSegment() {
        callback.getPlayerController().disableSegment();
    }

    public void setCallback(TemplateCallback callback) {
        this.callback = callback;
    }

    public void reloadOrClear(boolean clear) {
        if (clear) {
            // Clearing passes a null template and a null listener to MideTorUtils2.load.
            // Otherwise currentInfo is applied again.
            MideTorUtils2.loadTemplate(null, null);
        } else {
            loadTemplateData();
        }
    }

    /**
     * Host hooks: onSure for the close button, a player controller for pause, resume and
     * segmentation, a ready signal after each apply or empty load, and whether loaded sort data
     * should auto-apply its first template.
     */
    public interface TemplateCallback {

        void onSure();

        PlayerController getPlayerController();

        void onTemplateReady();

        boolean shouldAutoApply();
    }


    /**
     * Holds one RecorderTempFragment per sort, built from the sort list at construction. The outer
     * class edits pages directly for the like page, and its order must match sortAdapter's items
     * for tab and page indexes to line up.
     */
    private class RecorderPagerAdapter extends FragmentStateAdapter {

        public ArrayList<RecorderTempFragment> pages;

        public RecorderPagerAdapter(@NonNull Fragment fragment) {
            super(fragment);
            this.pages = new ArrayList<>();
            int size = templateViewModel.getSortList().getValue().size();
            for (int i = 0; i < size; i++) {
                pages.add(createPage(templateViewModel.getSortList().getValue().get(i)));
            }
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Returns the stored instance rather than a new fragment, so pages are reused by
            // index.
            return pages.get(position);
        }

        @Override
        public int getItemCount() {
            return pages.size();
        }

        /**
         * Passes the sort of the latest selection to every page.
         */
        public void setSortFilter(String filter) {
            for (RecorderTempFragment fragment : pages) {
                fragment.updateSelectedSort(filter);
            }
        }

        public RecorderTempFragment createPage(ISortApi sort) {
            // Each page's listener sends selections back to onTemplateSelected.
            RecorderTempFragment fragment = RecorderTempFragment.newInstance(appDataUrl, sort.getId());
            fragment.setListener((info, sortId) -> {
                onTemplateSelected(info, sortId);
            });
            return fragment;
        }

        private void onTemplateSelected(MideTorInfo info, String sort) {
            // Shows the green-screen notice only when the checked tab is past index 0 and its name
            // equals that literal.
            if (sortAdapter.getCheckedPosition() > 0 && sortAdapter.getItemOrNull(sortAdapter.getCheckedPosition()).getName().equals("绿幕")) {
                showToast(getString(R.string.vecamera_green_screen));
            }
            // Set before applyTemplate so that segment state follows the chosen template.
            currentInfo = info;
            applyTemplate(currentInfo);
            pagerAdapter.setSortFilter(sort);
        }

        /**
         * index must lie within pages; wrap may be null, as when the None button is used.
         */
        public void bindPage(int index, MideTorInfo wrap) {
            pages.get(index).setSelectedTemplate(wrap);
        }
    }
}
