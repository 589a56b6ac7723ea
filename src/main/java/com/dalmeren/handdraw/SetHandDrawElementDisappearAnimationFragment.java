/*
 * Builds the list of disappear animations for a hand-drawn element, shows it in a RecyclerView,
 * and keeps at most one entry selected. The entries offered depend on the "hand_draw_type" intent
 * extra. The first selection comes from the "element_disappear_animation_type" extra, and a tap
 * replaces it. Each item stores its own selected flag. The host reads the choice through
 * getSelectedType after the view exists.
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
import com.valnero.animation.widget.handdraw.ElementDisappearAnimationType;

import animationitem.ElementDisappearItem;

import java.util.ArrayList;

public class SetHandDrawElementDisappearAnimationFragment extends BaseFragment {

    /**
     * Set by setSelectedType. getSelectedType reads the items' flags instead.
     */
    private ElementDisappearAnimationType selectedType;//消失动画

    private ElementDisappearAnimationListAdapter adapter;
    private ArrayList<ElementDisappearItem> items;
    private RecyclerView recyclerView;

    private void initViews(View root) {

        recyclerView = root.findViewById(R.id.list_view);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);//item尺寸固定
        // When the extra is absent the value is 2, which includes the line-closing entry.
        int type  = getActivity().getIntent().getIntExtra("hand_draw_type", 2);

        items = new ArrayList<>();
        // For types 1 and 2 the line-closing entry goes first, at position 0. For other types the
        // list starts with the pause entry, so every position moves up by one.
        if (type == 2 || type == 1) {

            items.add(new ElementDisappearItem(ElementDisappearAnimationType.DISAPPEAR_SUMIAO, R.drawable.gif11, "线条合拢消失", "线条向中心位置合拢"));

        }
        items.add(new ElementDisappearItem(ElementDisappearAnimationType.DISAPPEAR_TYPE_NONE, R.drawable.gif14, "停顿消失", "停顿一段时间后消失"));

        items.add(new ElementDisappearItem(ElementDisappearAnimationType.DISAPPEAR_TYPE_EASY_OUT, R.drawable.gif4, "直接消失", "透明度逐渐降低"));

        items.add(new ElementDisappearItem(ElementDisappearAnimationType.DISAPPEAR_TO_CENTER, R.drawable.disapper_to_center, "缩小消失", "向中间缩小消失"));
        items.add(new ElementDisappearItem(ElementDisappearAnimationType.DISAPPEAR_ERASE, R.drawable.gif13, "擦除动画", "逐渐擦除"));

        adapter = new ElementDisappearAnimationListAdapter(getContext(), items);
        adapter.setItemClickListener(new ElementDisappearAnimationListAdapter.DisappearItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Clears every other flag so exactly the tapped item stays selected. For example,
                // tapping 2 leaves only item 2 marked.
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).setSelected(i == position);
                }
                adapter.notifyDataSetChanged();
            }
        });
        recyclerView.setAdapter(adapter);

        // This runs after setAdapter so the refresh inside setSelectedType reaches a bound
        // adapter. A null extra, or a type the filter left out, leaves nothing selected.
        setSelectedType((ElementDisappearAnimationType)getActivity().getIntent().getSerializableExtra("element_disappear_animation_type"));

    }


    /**
     * Marks items whose type equals the given one. The refresh is skipped while the list is null
     * or empty.
     */
    private void setSelectedType(ElementDisappearAnimationType type) {
        selectedType = type;

        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                ElementDisappearItem item = items.get(i);
                item.setSelected(item.getType() == type);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the first selected type, or DISAPPEAR_TYPE_NONE when no item is flagged. This needs
     * initViews to have run first.
     */
    public ElementDisappearAnimationType getSelectedType() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSelected()) {
                return items.get(i).getType();
            }
        }
        return ElementDisappearAnimationType.DISAPPEAR_TYPE_NONE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Uses the same list layout as the appear fragment.
        View view = inflater.inflate(R.layout.fragment_hand_draw_appear_animation, null);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
