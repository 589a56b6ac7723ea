/*
 * Shows one page of local templates in a two-column staggered grid backed by the list the host
 * passes to newInstance. That list object is shared, so a delete here also removes the entry from
 * the host's list. Outside edit mode, a tap opens TemplateDetailActivity with a new list copied
 * from it and the tapped position. In edit mode, taps do nothing; the delete button removes the
 * entry, deletes its files, refreshes the grid and empty view, and reports the position.
 */
package com.pelvovik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.activity.TemplateDetailActivity;
import com.pelvovik.adapter.TemplateAdapter;
import com.pelvovik.base.BaseV4Fragment;
import com.pelvovik.model.template.TemplateShowInfo;
import com.vecore.base.lib.utils.FileUtils;

import java.util.ArrayList;

/**
 * One page of the local templates (type 0: made by the user, 1: downloaded). A tap opens the
 * template's details; in edit mode a tap on an item's delete button removes its files and tells
 * the action listener.
 */
public class LocalTemplateFragment extends BaseV4Fragment {

    /**
     * The request code the details activity is started with.
     */
    private static final int REQUEST_DETAIL = 200;
    /**
     * The host's list replaces this default in newInstance.
     */
    private ArrayList<TemplateShowInfo> templates = new ArrayList<>();
    private int type;
    /**
     * The mode is also stored here, so one set before the adapter exists is applied when
     * onCreateView builds the adapter.
     */
    private boolean editMode;
    private TemplateAdapter adapter;
    private View emptyView;
    private ActionListener actionListener;

    /**
     * @param templates the page's list, shared with the host so that a rescan shows here
     * @param type      0 for the user's own templates, 1 for downloaded ones
     */
    public static LocalTemplateFragment newInstance(ArrayList<TemplateShowInfo> templates, int type) {
        LocalTemplateFragment fragment = new LocalTemplateFragment();
        fragment.templates = templates;
        fragment.type = type;
        return fragment;
    }

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // The adapter exists only after onCreateView; calls made before that are only stored.
        if (adapter != null) {
            adapter.setEditMode(editMode);
        }
    }

    public int getType() {
        return type;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_local_template, container, false);
        RecyclerView recyclerView = findView(R.id.rv_template);
        emptyView = findView(R.id.tv_empty);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        adapter = new TemplateAdapter(getContext(), Glide.with(this));
        adapter.setEditMode(editMode);
        adapter.setListener(new TemplateAdapter.TemplateListener() {
            @Override
            public void onItemClick(int position, TemplateShowInfo item) {
                if (!editMode) {
                    // A new list is passed, so the details screen holds its own copy and later
                    // deletions here leave it unchanged.
                    TemplateDetailActivity.start(requireActivity(), new ArrayList<>(templates), position, false, REQUEST_DETAIL);
                }
            }

            @Override
            public void onDelete(int position) {
                deleteTemplate(position);
            }
        });
        recyclerView.setAdapter(adapter);
        adapter.setTemplates(templates);
        refreshEmpty();
        return rootView;
    }

    private void deleteTemplate(int position) {
        // Ignores a stale position, such as a second delete tap after the list has already shrunk.
        if (position < 0 || position >= templates.size()) {
            return;
        }
        // The entry is removed from the shared list before its files are deleted.
        TemplateShowInfo info = templates.remove(position);
        FileUtils.deleteAll(info.getLocalPath());
        adapter.setTemplates(templates);
        refreshEmpty();
        if (actionListener != null) {
            // The reported position is the one the item held before removal; the items after it
            // have shifted down by one.
            actionListener.onAction(position);
        }
    }

    private void refreshEmpty() {
        // This relies on onCreateView having run, because that is where emptyView is set.
        emptyView.setVisibility(templates.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public interface ActionListener {
        /** An item of the page was removed. */
        void onAction(int position);
    }
}
