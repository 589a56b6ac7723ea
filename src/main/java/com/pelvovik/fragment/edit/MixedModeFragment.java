/*
 * Lets the user pick a blend mode and an opacity for one media object, which bindMediaObject hands
 * in and which must be set before the view is created, because initViews reads it. The adapter
 * shows eleven covers, a "none" entry followed by ten blend modes, while blendParamsList holds
 * only the ten BlendParameters, so adapter position p maps to list index p - 1 and position 0
 * means no blend. Item clicks and slider drags write straight to the media object, and leaving
 * through confirm or back notifies function 5 and unlocks the editor. The highlighted entry is
 * synced with the media's blend in initViews, bindMediaObject and onHiddenChanged.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.ImageTextAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.model.CoverInfo;
import com.pelvovik.ui.ExtSeekBar2;
import com.vecore.models.BlendParameters;
import com.vecore.models.MediaObject;
import com.dalrivio.camera.manager.layoutmanager.CenterLayoutManager;

import java.util.ArrayList;

import app.edit.callback.EditorView;

public class MixedModeFragment extends BaseFragment {
    private EditorView editor;
    private MediaObject mediaObject;
    private RecyclerView recyclerView;
    private ImageTextAdapter blendAdapter;
    private ExtSeekBar2 volumeSeekBar;
    /**
     * These two lists run in parallel, with coverInfos one entry longer: coverInfos.get(i + 1) is
     * the cover for blendParamsList.get(i).
     */
    private final ArrayList<CoverInfo> coverInfos = new ArrayList<>();
    private final ArrayList<BlendParameters> blendParamsList = new ArrayList<>();
    private boolean isPad = false;

    private String toAssetUri(String fileName) {
        return "file:///android_asset/mixed_mode/" + fileName;
    }

    private void initViews() {
        recyclerView = findView(R.id.rv_data);
        // Pad layouts show a five-column vertical grid; phones use a horizontal strip with
        // CenterLayoutManager.
        if (isPad) {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5, RecyclerView.VERTICAL, false));
        } else {
            recyclerView.setLayoutManager(new CenterLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        }

        blendAdapter = new ImageTextAdapter(requireContext(), Glide.with(this));
        recyclerView.setAdapter(blendAdapter);
        blendAdapter.setOnItemClickListener(this::onBlendItemClick);
        // Has to run before the matching loop below, which reads blendParamsList.
        loadBlendData();

        // Adapter position 0 is "none", so blend entries are shifted by one
        if (mediaObject.getBlendMode() != null) {
            // Matching relies on BlendParameters.equals; with no match, the position passed to
            // setCovers stays selected.
            for (int i = 0; i < blendParamsList.size(); i++) {
                if (blendParamsList.get(i).equals(mediaObject.getBlendParameters())) {
                    blendAdapter.setCurrentPosition(i + 1);
                    recyclerView.smoothScrollToPosition(i + 1);
                    break;
                }
            }
        }

        volumeSeekBar = findView(R.id.sb_volume);
        // Alpha in the 0 to 1 range is scaled onto the seek bar: with a max of 100, alpha 0.35
        // gives progress 35.
        volumeSeekBar.setProgress(Math.round(mediaObject.getAlpha() * volumeSeekBar.getMax()));
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags write back, and the listener is attached after setProgress, so
                // the initial sync does not change alpha. Example: progress 50 of max 100 gives
                // alpha 0.5.
                if (fromUser) {
                    float alpha = 1.0f * progress / volumeSeekBar.getMax();
                    mediaObject.setAlpha(alpha);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void onBlendItemClick(int position, Object item) {
        recyclerView.smoothScrollToPosition(position);
        BlendParameters blendParameters = null;
        // Position 0, or any position past the list, sets the blend to null; position 3 picks
        // blendParamsList index 2, Overlay.
        if (position > 0 && position <= blendParamsList.size()) {
            blendParameters = blendParamsList.get(position - 1);
        }
        if (mediaObject != null) {
            mediaObject.setBlendParameters(blendParameters);
            mediaObject.refresh();
        }
    }

    private void onSureClick(View v) {
        // Confirm reuses the back path, so both notify function 5 and unlock the editor.
        onBackPressed2();
    }

    public static MixedModeFragment newInstance() {
        return new MixedModeFragment();
    }

    private void loadBlendData() {
        // Clearing first stops repeated calls, such as after the view is recreated, from
        // duplicating entries.
        coverInfos.clear();
        coverInfos.add(new CoverInfo(toAssetUri("none.jpg"), hostContext.getString(R.string.vemultitrack_none)));
        coverInfos.add(new CoverInfo(toAssetUri("blend_screen.jpg"), hostContext.getString(R.string.blend_screen)));
        coverInfos.add(new CoverInfo(toAssetUri("blend_darken.jpg"), hostContext.getString(R.string.blend_darken)));
        coverInfos.add(new CoverInfo(toAssetUri("blend_overlay.jpg"), hostContext.getString(R.string.blend_overlay)));
        coverInfos.add(new CoverInfo(toAssetUri("blend_multiplay.jpg"), hostContext.getString(R.string.blend_multiplay)));
        coverInfos.add(new CoverInfo(toAssetUri("blend_lighten.jpg"), hostContext.getString(R.string.blend_lighten)));
        coverInfos.add(new CoverInfo(toAssetUri("blend_hardlight.jpg"), hostContext.getString(R.string.blend_hardlight)));
        coverInfos.add(new CoverInfo(toAssetUri("blend_softlight.jpg"), hostContext.getString(R.string.blend_softlight)));
        coverInfos.add(new CoverInfo(toAssetUri("blend_linearburn.jpg"), hostContext.getString(R.string.blend_linearburn)));
        coverInfos.add(new CoverInfo(toAssetUri("blend_colorburn.jpg"), hostContext.getString(R.string.blend_colorburn)));
        coverInfos.add(new CoverInfo(toAssetUri("blend_colordodge.jpg"), hostContext.getString(R.string.blend_colordodge)));
        blendAdapter.setCovers(coverInfos, 0);

        blendParamsList.clear();
        blendParamsList.add(new BlendParameters.Screen());
        blendParamsList.add(new BlendParameters.Darken());
        blendParamsList.add(new BlendParameters.Overlay());
        blendParamsList.add(new BlendParameters.Multiply());
        blendParamsList.add(new BlendParameters.Lighten());
        blendParamsList.add(new BlendParameters.HardLight());
        blendParamsList.add(new BlendParameters.SoftLight());
        blendParamsList.add(new BlendParameters.LinearBurn());
        blendParamsList.add(new BlendParameters.ColorBurn());
        blendParamsList.add(new BlendParameters.ColorDodge());
    }

    public void bindMediaObject(MediaObject mediaObject) {
        this.mediaObject = mediaObject;
        // Before the view exists only the field is stored, and initViews does the sync later;
        // after that, the highlight resets to 0 and then moves to the matching entry with an
        // instant scroll. The new media object must be non-null on this path.
        if (blendAdapter != null) {
            blendAdapter.setCurrentPosition(0);
            for (int i = 0; i < blendParamsList.size(); i++) {
                if (blendParamsList.get(i).equals(this.mediaObject.getBlendParameters())) {
                    blendAdapter.setCurrentPosition(i + 1);
                    recyclerView.scrollToPosition(i + 1);
                    break;
                }
            }
        }
    }

    @Override
    public int onBackPressed2() {
        // Function 5 is notified so that listeners pick up the blend and alpha edits already
        // written to the media object.
        editor.getParamHandler().notifyChanged(5);
        editor.setLocked(false);
        return -1;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        editor = (EditorView) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because initViews, which runs after inflation, picks the layout manager
        // from it.
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_mixed_mode, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_mixed_mode, container, false);
        }
        findView(R.id.btnSure).setOnClickListener(this::onSureClick);
        TextView tvTitle = findView(R.id.tvTitle);
        tvTitle.setText(R.string.edit_menu_mixed_mode);
        initViews();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            BlendParameters blendParameters = mediaObject.getBlendParameters();
            // With no blend set the "none" entry is highlighted; otherwise the matching entry is
            // highlighted and scrolled to.
            if (blendParameters != null) {
                for (int i = 0; i < blendParamsList.size(); i++) {
                    if (blendParamsList.get(i).equals(mediaObject.getBlendParameters())) {
                        blendAdapter.setCurrentPosition(i + 1);
                        recyclerView.smoothScrollToPosition(i + 1);
                    }
                }
            } else {
                blendAdapter.setCurrentPosition(0);
            }
        }
    }
}
