/*
 * Shows the background templates of one category in a RecyclerView and reports a tapped template
 * only if its file is already in the local cache. The category, data URL and this page's tab index
 * come in through newInstance arguments, are read in onAttach and used by onCreateView to fetch
 * the list through SortModel. A holder such as ModifyBackgroundFragment drives the highlighted row
 * from outside through setSelected, clearSelection and getSelectedTemplate. The adapter exists
 * only after onCreateView, which is why the outside setters check it for null.
 */
package com.pelvovik.fragment.book;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.ListBackgroundAdapter;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.template.TemplateShowInfo;
import com.pelvovik.mvp.model.SortModel;
import com.vecore.base.http.MD5;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.media.PathUtils2;

public class ListBackgroundFragment extends BaseFragment implements View.OnClickListener {
    private RecyclerView recyclerView;
    private ListBackgroundAdapter adapter;
    private ISortApi sortApi;
    private SortModel loader;
    /**
     * Refilled only when a non-empty result arrives, so an empty reply keeps the templates already
     * shown.
     */
    private final ArrayList<TemplateShowInfo> templates = new ArrayList<>();
    private TemplateSelectListener listener;
    /**
     * This page's tab position; it is passed to the listener so the receiver knows which page made
     * the choice.
     */
    private int itemIndex;
    private String dataUrl;

    private void loadTemplates() {
        Context context = getContext();
        // With no context or no category nothing is requested, and the mask view is shown instead.
        if (context != null && sortApi != null) {
            loader = new SortModel(context, null, dataUrl, "videoae", new SortModel.ListResultCallback() {
                @Override
                public void onListData(List packageList, String typeId) {
                    // An empty list is ignored: the old rows stay, and the adapter is not reset.
                    if (packageList.size() > 0) {
                        templates.clear();
                        templates.addAll(packageList);
                        adapter.setData(templates);
                    }
                }

                @Override
                public void onFailed(String errorMsg) {
                }
            });
            // Asks for this category's templates by id; the result arrives in onListData above.
            loader.getTemplate(sortApi.getId(), "bg_books");
        } else {
            findView(R.id.mask).setVisibility(View.VISIBLE);
        }
    }

    private void onTemplateChosen(int index, TemplateShowInfo info) {
        // The cache file name is the MD5 of the template's file value; ModifyBackgroundFragment
        // derives its path the same way, so the file checked here is the one it passes on.
        String path = PathUtils2.getCachePath(MD5.getMD5(info.getFile()));
        File templateFile = new File(path);
        // Only report templates whose file is already present locally
        if (templateFile.exists()) {
            // Sends the page's tab index, not the tapped row's index, along with the template.
            listener.onItemSelected(itemIndex, info);
        }
    }

    public static ListBackgroundFragment newInstance(String dataUrl, ISortApi sortApi, int item) {
        ListBackgroundFragment listFragment = new ListBackgroundFragment();
        Bundle bundle = new Bundle();
        bundle.putString("data_url", dataUrl);
        bundle.putParcelable("ISortApi", sortApi);
        bundle.putInt("item", item);
        listFragment.setArguments(bundle);
        return listFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vemultitrack_book_fragment_list_background, container, false);
        initRecyclerView();
        setupAdapterListener();
        // The adapter must already exist because the load callback calls adapter.setData on it.
        loadTemplates();
        return rootView;
    }

    private void initRecyclerView() {
        recyclerView = rootView.findViewById(R.id.rv_background);
        adapter = new ListBackgroundAdapter(getContext(), Glide.with(this));
        recyclerView.setAdapter(adapter);
    }

    public void setupAdapterListener() {
        adapter.setOnItemClickListener((index, info) -> onTemplateChosen(index, (TemplateShowInfo) info));
    }

    /**
     * Calls made before onCreateView finds no adapter and are ignored.
     */
    public void setSelected(TemplateShowInfo info) {
        if (adapter != null) {
            adapter.setSelectedInfo(info);
        }
    }

    public void setListener(TemplateSelectListener listener) {
        this.listener = listener;
    }

    public void clearSelection() {
        if (adapter != null) {
            // -1 lies outside every row index, so no row is marked as current.
            adapter.setCurrentPosition(-1);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Read here so the category and URL are in place before onCreateView starts the load.
        if (getArguments() != null) {
            sortApi = getArguments().getParcelable("ISortApi");
            dataUrl = getArguments().getString("data_url");
            itemIndex = getArguments().getInt("item");
        }
    }

    @Override
    public void onClick(View v) {

    }

    public interface TemplateSelectListener {
        void onItemSelected(int tabPosition, TemplateShowInfo info);
    }

    /**
     * Needs onCreateView to have run, since the adapter is only created there.
     */
    public TemplateShowInfo getSelectedTemplate(){
        return adapter.getSelectedInfo();
    }
}
