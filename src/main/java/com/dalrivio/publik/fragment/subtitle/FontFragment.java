/*
 * Shows subtitle fonts in a four-column grid with a clear entry first, and reports each pick to
 * FontListener as a font file path, or null for clear. onCreateView builds a TTFViewModel and
 * observes its data, initViews asks it to load from the SDK's configured font URL, and each result
 * goes to showFonts. showFonts rebuilds the list and restores the listener's current font by
 * matching paths. Tapping a font not yet downloaded starts its download in the adapter instead of
 * reporting it.
 */
package com.dalrivio.publik.fragment.subtitle;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalrivio.api.BaseSdkEntry;
import com.pelvovik.manager.UIConfiguration;
import com.dalrivio.publik.R;
import com.dalrivio.publik.fragment.BaseFragment;
import com.dalrivio.publik.fragment.subtitle.adapter.FontAdapter;
import com.dalrivio.publik.model.FontItem;
import com.dalrivio.publik.vm.TTFViewModel;

import java.util.ArrayList;

public class FontFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private FontAdapter adapter;
    /**
     * Scoped to this fragment's ViewModelStore, so it outlives a destroyed view while the fragment
     * remains.
     */
    private TTFViewModel viewModel;
    private FontListener listener;

    private void initViews() {
        recyclerView = findViewById(R.id.rvData);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4, RecyclerView.VERTICAL,
                false));
        adapter = new FontAdapter(getContext(), Glide.with(this));
        adapter.setOnItemClickListener((this::onItemSelected));
        recyclerView.setAdapter(adapter);
        final UIConfiguration config = BaseSdkEntry.getSdkService().getUIConfig();
        // The result does not come back here; it reaches showFonts through the observer set in
        // onCreateView.
        viewModel.loadFonts(config.fontUrl);
    }

    private void onItemSelected(final int position, final Object data) {
        // The highlight moves before download status is checked, so a font still downloading can
        // appear selected.
        adapter.selectPosition(position);
        FontItem item = (FontItem) data;
        // -1 marks the clear entry added in showFonts.
        if (item.id == -1) {
            if (listener != null) {
                listener.onFontPicked(null);
            }
        } else if (item.isDownloaded()) {
            if (listener != null) {
                listener.onFontPicked(item.path);
            }
        } else {
            // The listener is not called here.
            adapter.downloadFont(position);
        }
    }

    public static FontFragment newInstance() {
        return new FontFragment();
    }

    private void showFonts(final ArrayList<FontItem> fonts) {
        final ArrayList<FontItem> items = new ArrayList<>();
        // A null or empty result still yields a list holding only the clear entry.
        if (fonts != null && fonts.size() > 0) {
            items.addAll(fonts);
        }
        final FontItem clear = new FontItem();
        clear.id = -1;
        // The adapter shows an item of code "-1" by its name alone.
        clear.code = "-1";
        // Putting clear at index 0 shifts every loaded font down by one.
        items.add(0, clear);
        adapter.setFonts(items);
        // Clear is the default; if the listener's path equals, say, items[2].path, position 2 is
        // selected and scrolled to, and with no match the selection stays at 0.
        adapter.selectPosition(0);
        if (listener != null) {
            String selected = listener.getSelectedFont();
            // A null or empty selected path skips the search.
            if (!TextUtils.isEmpty(selected)) {
                for (int i = 0; i < items.size(); i++) {
                    final FontItem item = items.get(i);
                    if (selected.equals(item.path)) {
                        adapter.selectPosition(i);
                        recyclerView.scrollToPosition(adapter.getSelectedPosition());
                        break;
                    }
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vepub_fragment_subtitle_font, container, false);
        // The factory needs the Application; getActivity is non-null here because onCreateView
        // runs while the fragment is attached.
        viewModel = new ViewModelProvider(this.getViewModelStore(),
                new ViewModelProvider.AndroidViewModelFactory(getActivity().getApplication()))
                .get(TTFViewModel.class);
        // Bound to the view's lifecycle, so results are not delivered after this view is
        // destroyed.
        viewModel.getData().observe(getViewLifecycleOwner(), this::showFonts);
        initViews();
        return rootView;
    }

    public void setListener(final FontListener listener) {
        this.listener = listener;
    }

    public interface FontListener {
        void onFontPicked(String fontPath);

        String getSelectedFont();
    }
}
