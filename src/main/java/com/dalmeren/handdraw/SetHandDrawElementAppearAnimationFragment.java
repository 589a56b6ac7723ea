/*
 * Builds the list of appear animations that a hand-drawn element can use, shows it in a
 * RecyclerView, and keeps at most one entry selected. The entries offered depend on the
 * "hand_draw_type" intent extra. The first selection comes from the host activity's
 * "element_appear_animation_type" extra, and a tap replaces it. Each item stores its own selected
 * flag, so the list is the only record of the choice. The host reads that choice through
 * getSelectedType once the view has been created.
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
import com.valnero.animation.widget.handdraw.ElementAppearAnimationType;

import animationitem.ElementAppearItem;

import java.util.ArrayList;

public class SetHandDrawElementAppearAnimationFragment extends BaseFragment {

    /**
     * setSelectedType writes this field, but getSelectedType reads the items' flags instead of
     * this value.
     */
    private ElementAppearAnimationType selectedType;//进入动画

    private ElementAnimationListAdapter adapter;
    /**
     * Shared with the adapter, which draws each row from these objects and their selected flags.
     */
    private ArrayList<ElementAppearItem> items;
    private RecyclerView recyclerView;

    private void initViews(View root) {

        recyclerView = root.findViewById(R.id.list_view);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);//item尺寸固定
        // When the extra is absent the value is 2, so the outline-spread and morph entries are
        // included.
        int type  = getActivity().getIntent().getIntExtra("hand_draw_type", 2);
        items = new ArrayList<>();
        items.add(new ElementAppearItem(ElementAppearAnimationType.DRAW_GRADUALLY, R.drawable.gif2, "逐渐画出动画", "先画轮廓后填色"));

        // Only types 1 and 2 get these two entries. For any other value, such as 0 or 3, they are
        // left out and every later entry sits two positions earlier.
        if (type == 2 || type == 1) {
            items.add(new ElementAppearItem(ElementAppearAnimationType.APPEAR_SUMIAO, R.drawable.gif10, "轮廓扩散动画", "轮廓线条从中心扩散"));
            items.add(new ElementAppearItem(ElementAppearAnimationType.APPEAR_A2B, R.drawable.gif12, "变形转换", "素材变形转换到后一个"));
        }
        items.add(new ElementAppearItem(ElementAppearAnimationType.MOVE_LEFT_2_RIGHT, R.drawable.gif1, "从左边移入动画", "元素从左边移入"));//MOVE_LEFT_2_RIGHT
        items.add(new ElementAppearItem(ElementAppearAnimationType.MOVE_TOP_2_BOTTOM, R.drawable.gif5, "从上边移入动画", "元素从上边移入"));//TOP_2_BOTTOM
        items.add(new ElementAppearItem(ElementAppearAnimationType.MOVE_BOTTOM_2_TOP, R.drawable.gif6, "从下边移入动画", "元素从下边移入"));//BOTTOM_2_TOP
        items.add(new ElementAppearItem(ElementAppearAnimationType.MOVE_RIGHT_2_LEFT, R.drawable.gif7, "从右边移入动画", "元素从右边移入"));

        items.add(new ElementAppearItem(ElementAppearAnimationType.DRAW_DIRECTLY_TOP_2_BOTTOM, R.drawable.gif8, "直接画出动画", "从上至下直接画出"));
        items.add(new ElementAppearItem(ElementAppearAnimationType.DRAW_DIRECTLY_LEFT_2_RIGHT, R.drawable.gif9, "直接画出动画", "从左至右直接画出"));
        items.add(new ElementAppearItem(ElementAppearAnimationType.APPEAR_DIRECTLY, R.drawable.gif4, "直接出现", "透明度逐渐增大"));

        items.add(new ElementAppearItem(ElementAppearAnimationType.APPEAR_FROM_SELF_CENTER, R.drawable.appear_from_center, "放大出现", "从中间放大出现"));

        adapter = new ElementAnimationListAdapter(getContext(), items);
        adapter.setItemClickListener(new ElementAnimationListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Sets the tapped position to true and every other item to false. For example,
                // tapping position 3 leaves only item 3 selected.
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).setSelected(i == position);
                }
                // Refreshes the whole list, because the row that was selected before could be
                // anywhere.
                adapter.notifyDataSetChanged();
            }
        });
        recyclerView.setAdapter(adapter);


        // This must come after the adapter exists, because setSelectedType calls
        // notifyDataSetChanged. If the extra is missing (null), or names a type that the filter
        // above left out, no item matches and nothing starts selected.
        setSelectedType((ElementAppearAnimationType)getActivity().getIntent().getSerializableExtra("element_appear_animation_type"));

    }


    /**
     * Marks an item selected when its type equals the given one. The guard skips the loop and
     * refresh while the list is null or empty.
     */
    private void setSelectedType(ElementAppearAnimationType type) {
        selectedType = type;

        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                ElementAppearItem item = items.get(i);
                item.setSelected(item.getType() == type);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the first selected item's type, or DRAW_GRADUALLY when none is selected. This needs
     * initViews to have run, because items is only created there.
     */
    public ElementAppearAnimationType getSelectedType() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSelected()) {
                return items.get(i).getType();
            }
        }
        return ElementAppearAnimationType.DRAW_GRADUALLY;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent. The other list fragments use the same layout.
        View view = inflater.inflate(R.layout.fragment_hand_draw_appear_animation, null);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
