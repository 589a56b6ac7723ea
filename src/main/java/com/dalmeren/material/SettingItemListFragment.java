/*
 * Shows a horizontal row of menu actions in a RecyclerView. The entry matching the given value is
 * selected, and clicks go to the given listener. The items, selected value and listener all come
 * from the constructor. A new adapter is built from them each time the view is created.
 */
package com.dalmeren.material;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.model.MenuAction;
import com.dalmeren.common.BaseFragment;
import com.dalmeren.subtitles.adapter.SettingItemRecyclerAdapter;
import com.dalmeren.ui.R;

import java.util.ArrayList;

public class SettingItemListFragment extends BaseFragment {
    private RecyclerView recyclerView;
    /**
     * The three-argument constructor replaces this list with the caller's own list.
     */
    private ArrayList<MenuAction> items = new ArrayList<>();
    private SettingItemRecyclerAdapter adapter;
    private SettingItemRecyclerAdapter.OnItemSelectListener clickListener;
    private String selectedValue;

    /**
     * Used by the framework when it recreates the fragment; the list starts empty and no listener
     * is set.
     */
    public SettingItemListFragment() {
    }

    public SettingItemListFragment(ArrayList<MenuAction> items, String selectedValue, SettingItemRecyclerAdapter.OnItemSelectListener clickListener) {
        this.items = items;
        this.clickListener = clickListener;
        this.selectedValue = selectedValue;
    }

    /**
     * The selection is applied before the adapter is attached, so the first layout already shows
     * the chosen entry.
     */
    protected void initViews(View convertView) {
        recyclerView = (RecyclerView) convertView.findViewById(R.id.listView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new SettingItemRecyclerAdapter(getActivity(), items, false, clickListener);
        adapter.selectByValue(selectedValue);
        recyclerView.setAdapter(adapter);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are looked up and the adapter attached before the view is returned, not later in
        // onViewCreated.
        View view = inflater.inflate(R.layout.fragment_setting_item_list, null);
        initViews(view);
        return view;
    }
}
