/*
 * Lists flower text styles for subtitles: a "none" entry at position 0 followed by sixteen bundled
 * asset styles, and reports each pick to FlowerListener. The starting selection is taken from the
 * listener when the view is built, so setListener needs to run before onCreateView. selectFlower
 * can change the highlight later and scrolls to it.
 */
package com.dalrivio.publik.fragment.subtitle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalrivio.publik.R;
import com.dalrivio.publik.fragment.BaseFragment;
import com.dalrivio.publik.fragment.subtitle.adapter.FlowerAdapter;
import com.pelvovik.model.flower.Flower;

import java.util.ArrayList;

public class FlowerFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private FlowerAdapter adapter;
    /**
     * Kept even before the adapter exists, so an early selectFlower call takes effect when
     * loadFlowers runs.
     */
    private Flower selectedFlower;
    private FlowerListener listener;

    private void loadFlowers() {
        ArrayList<Flower> flowers = new ArrayList<>();
        flowers.add(new Flower(R.drawable.vepub_none_transparent));
        // Indexes 1 to 16; for example i=3 pairs asset sub_flower/flower3.zip with preview
        // sub_flower/flower_3.png, passing "3" as the last argument.
        for (int i = 1; i < 17; i++) {
            flowers.add(new Flower("asset://sub_flower/flower" + i + ".zip",
                    "file:///android_asset/sub_flower/flower_" + i + ".png", "0",
                    String.valueOf(i)));
        }
        adapter.setFlowers(flowers, 0);
        // Reapplies the remembered selection now that the list is filled.
        selectFlower(selectedFlower);
    }

    private void initViews() {
        recyclerView = findViewById(R.id.rvData);
        adapter = new FlowerAdapter(getContext(), Glide.with(this));
        adapter.setOnItemClickListener(this::onItemSelected);
        recyclerView.setAdapter(adapter);
        if (listener != null) {
            selectedFlower = listener.getSelectedFlower();
        }
        loadFlowers();
    }

    private void onItemSelected(final int position, final Object data) {
        if (listener != null) {
            // Position 0 is the "none" entry, so the listener receives null to clear the style.
            if (position == 0) {
                // Clean
                listener.onFlowerPicked(null);
            } else {
                Flower flower = (Flower) data;
                listener.onFlowerPicked(flower);
            }
        }
    }

    public static FlowerFragment newInstance() {
        return new FlowerFragment();
    }

    /**
     * 选中指定花字，flower 为 null 时选中第一项（无花字）
     */
    public void selectFlower(Flower flower) {
        selectedFlower = flower;
        // Before the view exists only the value is stored; loadFlowers applies it.
        if (adapter == null || recyclerView == null) {
            return;
        }
        if (flower == null) {
            adapter.selectPosition(0);
        } else {
            // Matches by id, so a Flower built elsewhere with the same id selects the same row.
            adapter.selectById(flower.getId());
        }
        recyclerView.scrollToPosition(adapter.getSelectedPosition());
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vepub_fragment_subtitle_flower, container, false);
        initViews();
        return rootView;
    }

    public void setListener(final FlowerListener listener) {
        this.listener = listener;
    }

    public interface FlowerListener {
        void onFlowerPicked(Flower flower);

        Flower getSelectedFlower();
    }
}
