package com.dalrivio.lite.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.dalmeren.common.BaseActivity;
import com.dalrivio.lite.R;
import com.dalrivio.lite.adapter.AEModeAdapter;
import com.dalrivio.lite.adapter.BasePageAdapter;
import com.dalrivio.lite.adapter.PageLoadHelper;
import com.dalrivio.publik.fragment.BaseFragment;
import com.dalrivio.publik.model.bean.TypeBean;
import com.dalrivio.publik.model.particle.MideTorInfo;

import app.midetor.MideTorLoader;
import callback.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the template lists: the templates of one category, a page at a time from the
 * server (the next page loads when the list is scrolled to its end). A tap opens the template's
 * detail screen on that template, through the host's callback when it gives one (it runs the
 * action once its own checks pass).
 */
public class AEPageFragment extends BaseFragment {

    /** Request code of the detail screen; an OK result comes back to the host activity. */
    public static final int REQUEST_DETAIL = 7000;

    private static final String PARAM_SAME_STYLE = "param_same_style";
    private static final String PARAM_TYPE_ID = "param_type_id";
    private static final String PARAM_TYPE_NAME = "param_type_name";
    private static final String PARAM_DATA_URL = "param_data_url";
    private static final String PARAM_SEARCH_TEXT = "param_search_text";
    private static final String PARAM_HAS_CALLBACK = "param_has_callback";

    /** Lets the host run the tap's action later, or not at all (e.g. after a permission request). */
    public interface ActionCallback {
        void onAction(Runnable action);
    }

    /**
     * @param sameStyle true for the camera's "same style" templates ("recorderAE"), false for the
     *                  video templates ("videoae")
     * @param callback  may be null: the action then runs at once
     */
    public static AEPageFragment newInstance(boolean sameStyle, TypeBean typeBean, String dataUrl,
                                             @Nullable ActionCallback callback) {
        AEPageFragment fragment = new AEPageFragment();
        Bundle args = new Bundle();
        args.putBoolean(PARAM_SAME_STYLE, sameStyle);
        args.putString(PARAM_TYPE_ID, typeBean.getId());
        args.putString(PARAM_TYPE_NAME, typeBean.getName());
        args.putString(PARAM_DATA_URL, dataUrl);
        args.putBoolean(PARAM_HAS_CALLBACK, callback != null);
        fragment.setArguments(args);
        fragment.actionCallback = callback;
        return fragment;
    }

    /** The templates whose names match text, across the categories (the lists' search). */
    public static AEPageFragment newSearchInstance(boolean sameStyle, String text, String dataUrl) {
        AEPageFragment fragment = newInstance(sameStyle, new TypeBean(null, null), dataUrl, null);
        fragment.getArguments().putString(PARAM_SEARCH_TEXT, text);
        return fragment;
    }

    private ActionCallback actionCallback;
    private AEModeAdapter adapter;
    private MideTorLoader loader;
    private boolean sameStyle;
    private String categoryId;
    private String dataUrl;
    private String searchText;
    private RecyclerView recyclerView;
    private PageLoadHelper pager;

    @Override
    public int getLayoutId() {
        return R.layout.velite_fragment_ae_page;
    }

    @Override
    public void initViews(View layout) {
        Bundle args = getArguments();
        if (args != null) {
            sameStyle = args.getBoolean(PARAM_SAME_STYLE, false);
            categoryId = args.getString(PARAM_TYPE_ID);
            dataUrl = args.getString(PARAM_DATA_URL);
            searchText = args.getString(PARAM_SEARCH_TEXT);
        }
        recyclerView = layout.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        adapter = new AEModeAdapter(getContext(), Glide.with(this));
        adapter.setOnItemClickListener((OnItemClickListener<MideTorInfo>) (position, info) -> onItemClick(position));
        recyclerView.setAdapter(adapter);
        // At the end of the list (the footer shows) the next page is asked for.
        pager = new PageLoadHelper(adapter, this::loadPage);
        pager.onResume(recyclerView);

        loader = new MideTorLoader(new MideTorLoader.TemplateCallback<MideTorInfo>() {
            @Override
            public void onListLoaded(List list) {
                // The pages come through onTemplatesLoaded.
            }

            @Override
            public void onTemplatesLoaded(List<MideTorInfo> list, String id, int page, int pages) {
                pager.finishLoading();
                pager.setPage(page, pages);
                if (page <= 1) {
                    adapter.setData(list, pager.hasMore());
                } else {
                    adapter.addData(list, pager.hasMore());
                }
            }

            @Override
            public void onFailed() {
                pager.finishLoading();
                if (isRunning) {
                    adapter.setState(pager.hasMore() ? BasePageAdapter.LoadState.LOADING
                            : BasePageAdapter.LoadState.LOADING_NO);
                    showToast(R.string.load_http_failed);
                }
            }
        });
        // Nothing is shown yet: the first page is page 1 of at least 1.
        pager.setPage(0, 1);
        pager.loadNextPage();
    }

    private void loadPage(int page) {
        String type = sameStyle ? "recorderAE" : "videoae";
        if (!TextUtils.isEmpty(searchText)) {
            loader.loadTemplatePageByType(dataUrl, type, searchText, page);
        } else {
            loader.loadTemplatePage(dataUrl, type, categoryId, page);
        }
    }

    private void onItemClick(int position) {
        Runnable action = () -> openDetail(position);
        if (actionCallback != null) {
            actionCallback.onAction(action);
        } else if (getArguments() != null && getArguments().getBoolean(PARAM_HAS_CALLBACK, false)
                && getActivity() instanceof BaseActivity) {
            // A page restored with its recreated host lost the callback it was made with: it asks
            // the host for the same permissions before the action runs.
            ((BaseActivity) getActivity()).requestStorageAndCameraPermissionDo(action::run);
        } else {
            action.run();
        }
    }

    /**
     * The detail screen pages through the same category from where this list stands. It is named
     * by its class name so that the lists build without the detail screen's own classes; the
     * extras are those that AEDetailActivity.startForResult gives.
     */
    private void openDetail(int position) {
        FragmentActivity activity = getActivity();
        if (activity == null || position < 0 || position >= adapter.getItems().size()) {
            return;
        }
        Intent intent = new Intent().setClassName(activity, "com.dalrivio.lite.demo.ae.AEDetailActivity");
        intent.putExtra("param_ae_position", position);
        intent.putExtra(PARAM_SAME_STYLE, sameStyle);
        intent.putParcelableArrayListExtra("param_data", new ArrayList<MideTorInfo>(adapter.getItems()));
        // The list holds pages 1 to the current one; the detail screen pages on from there.
        intent.putExtra("param_current_page", Math.max(pager.getCurrentPage(), 1));
        intent.putExtra("param_last_page", pager.getLastPage());
        intent.putExtra(PARAM_SEARCH_TEXT, searchText);
        intent.putExtra("param_category_id", categoryId);
        intent.putExtra(PARAM_DATA_URL, dataUrl);
        activity.startActivityForResult(intent, REQUEST_DETAIL);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pager != null && recyclerView != null) {
            pager.onResume(recyclerView);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pager != null && recyclerView != null) {
            pager.onPause(recyclerView);
        }
    }

    @Override
    public void onDestroy() {
        if (loader != null) {
            loader.cancel();
        }
        super.onDestroy();
    }
}
