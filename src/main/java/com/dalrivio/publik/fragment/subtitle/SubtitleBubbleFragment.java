package com.dalrivio.publik.fragment.subtitle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.publik.adapter.StickerDataAdapter;
import com.dalrivio.publik.fragment.BaseFragment;
import com.dalrivio.publik.vm.AppDataViewModel;
import com.dalrivio.publik.vm.ISortApiViewModel;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.ui.CircleProgressBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * The bubble panel of the subtitle screen: the bubble styles of the server's first subtitle sort in
 * a row; a style on the phone is handed to the listener at once, another one after its download.
 */
public class SubtitleBubbleFragment extends BaseFragment {

    public interface BubbleListener {
        void onBubble(int itemID, StyleInfo bs, String path);
    }

    private static final String TYPE = "sub_title";

    private BubbleListener listener;
    private StickerDataAdapter adapter;
    private RecyclerView list;

    private final BroadcastReceiver downloaded = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            StyleInfo style = (StyleInfo) intent.getSerializableExtra("_group_item");
            int position = intent.getIntExtra("downloaded_item_position", -1);
            if (style != null && adapter != null && adapter.getStyle(position) == style) {
                pick(position, style);
            }
        }
    };

    public static SubtitleBubbleFragment newInstance() {
        return new SubtitleBubbleFragment();
    }

    public void setListener(BubbleListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        list = new RecyclerView(requireContext());
        list.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        adapter = new StickerDataAdapter(getContext(), Glide.with(this), true);
        adapter.setOnItemClickListener((position, item) -> onStyleClick(position, (StyleInfo) item));
        list.setAdapter(adapter);
        rootView = list;

        UIConfiguration config = BaseSdkEntry.getSdkService().getUIConfig();
        ViewModelProvider provider = new ViewModelProvider(getViewModelStore(),
                new ViewModelProvider.AndroidViewModelFactory(requireActivity().getApplication()));
        ISortApiViewModel sorts = provider.get(ISortApiViewModel.class);
        AppDataViewModel styles = provider.get(AppDataViewModel.class);
        styles.init(config.subUrl, TYPE);
        sorts.getData().observe(getViewLifecycleOwner(), (ArrayList<ISortApi> items) -> {
            if (items != null && !items.isEmpty()) {
                styles.load(items.get(0).getId());
            }
        });
        styles.getData().observe(getViewLifecycleOwner(), (List items) -> adapter.setData(items, -1));
        sorts.load(config.mResTypeUrl, TYPE);
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(downloaded,
                new IntentFilter("Sticker_download_success"));
        return list;
    }

    private void onStyleClick(int position, StyleInfo style) {
        adapter.selectPosition(position);
        if (style.isdownloaded) {
            pick(position, style);
        } else {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            adapter.startDownload(position, holder == null ? null
                    : (CircleProgressBarView) holder.itemView.findViewById(com.dalrivio.publik.R.id.ttf_pbar));
        }
    }

    private void pick(int position, StyleInfo style) {
        if (listener != null) {
            listener.onBubble(position, style, style.mlocalpath);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(downloaded);
        adapter.release();
    }
}
