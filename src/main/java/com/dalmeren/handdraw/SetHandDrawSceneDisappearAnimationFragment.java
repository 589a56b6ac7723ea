/*
 * Shows the two scene disappear choices, none and page turn, in a RecyclerView and keeps at most
 * one selected. The first selection comes from the activity's "scene_disappear_animation_type"
 * extra, and a tap replaces it. SetHandDrawSceneAnimationActivity reads the choice through
 * getSelectedType when the user confirms.
 */
package com.dalmeren.handdraw;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmeren.common.BaseFragment;
import com.dalmeren.ui.R;
import com.valnero.animation.widget.handdraw.SceneDisappearAnimationType;

import animationitem.SceneDisappearItem;

import java.util.ArrayList;

public class SetHandDrawSceneDisappearAnimationFragment extends BaseFragment {

    /**
     * Written by setSelectedType. getSelectedType reads the items' flags instead.
     */
    private SceneDisappearAnimationType selectedType;

    private SceneDisappearAnimationListAdapter adapter;
    private ArrayList<SceneDisappearItem> items;
    private RecyclerView recyclerView;

    private void initViews(View root) {

        recyclerView = root.findViewById(R.id.list_view);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);//item尺寸固定

        // The list is fixed: position 0 is none and position 1 is page turn.
        items = new ArrayList<>();
        items.add(new SceneDisappearItem(SceneDisappearAnimationType.DISAPPEAR_TYPE_NONE, R.drawable.secne_animation_none, "无", "无动画"));
        items.add(new SceneDisappearItem(SceneDisappearAnimationType.DISAPPEAR_TYPE_PAGE_TURN, R.drawable.zhuan_chang_animation, "翻页", "翻页动画"));

        adapter = new SceneDisappearAnimationListAdapter(getContext(), items);
        adapter.setItemClickListener(new SceneDisappearAnimationListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Keeps a single selection. For example, tapping 1 marks page turn and clears
                // none.
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).setSelected(i == position);
                }
                adapter.notifyDataSetChanged();
            }
        });
        recyclerView.setAdapter(adapter);

        // This must follow setAdapter because setSelectedType refreshes the adapter. A missing
        // extra leaves both items unselected.
        setSelectedType((SceneDisappearAnimationType)getActivity().getIntent().getSerializableExtra("scene_disappear_animation_type"));

    }


    /**
     * Marks the item whose type equals the given one. Refreshing is skipped while the list is null
     * or empty.
     */
    private void setSelectedType(SceneDisappearAnimationType type) {
        selectedType = type;

        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                SceneDisappearItem item = items.get(i);
                item.setSelected(item.getType() == type);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the selected type, or DISAPPEAR_TYPE_NONE when neither item is flagged. This needs
     * initViews to have run first.
     */
    public SceneDisappearAnimationType getSelectedType() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSelected()) {
                return items.get(i).getType();
            }
        }
        return SceneDisappearAnimationType.DISAPPEAR_TYPE_NONE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Uses the same list layout as the element animation fragments.
        View view = inflater.inflate(R.layout.fragment_hand_draw_appear_animation, null);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
