/*
 * Concrete sticker picker: one favourites category, layout and grid width chosen by the pad flag,
 * and new stickers placed in a default window near the playhead.
 */
package com.pelvovik.fragment.edit;

import android.os.Bundle;

import com.pelvovik.R;
import com.pelvovik.model.ISortApi;
import com.dalrivio.api.manager.ChangeLanguageHelper;

import java.util.ArrayList;

public class StickerFragment extends StickerBaseFragment {

    /**
     * The flag turns on cover mode, where the editor must be passed in through setEditor.
     */
    public static StickerFragment newInstance(boolean coverMode) {
        StickerFragment fragment = new StickerFragment();
        Bundle args = new Bundle();
        args.putBoolean("mode_cover", coverMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean isEnglish() {
        return ChangeLanguageHelper.isEn(requireContext());
    }

    @Override
    protected int[] getTimeRange() {
        // Starts 50 before the playhead, floored at 0, and lasts 3000, capped at duration minus
        // tail; e.g. playhead 20 gives 0..3000, duration 5000 with tail 1000 caps the end at 4000.
        int currentPosition = editor.getCurrentPosition();
        int startSeek = currentPosition - 50;
        if (startSeek < 0) startSeek = 0;
        int defaultDuration = 3000;
        int endSeek = Math.min(startSeek + defaultDuration, editor.getDuration() - editor.getParamHandler().getTailDuration());
        return new int[]{startSeek, endSeek};
    }

    /**
     * Also sets gridColumns, which the base class later passes to the page adapter.
     */
    @Override
    public int getLayoutId() {
        if (isPad) {
            gridColumns = 5;
            return R.layout.fragment_edit_pad_sticker;
        } else {
            gridColumns = 4;
            return R.layout.fragment_edit_sticker;
        }
    }

    @Override
    protected ArrayList<ISortApi> createDefaultSortList() {
        ArrayList<ISortApi> sortModels = new ArrayList<>();
        ISortApi sortModel = new ISortApi();
        sortModel.setName(this.getString(R.string.vemultitrack_collect));
        sortModel.setId("_collect_id");
        sortModel.setIconUncheckedId(R.drawable.vemultitrack_collect_n);
        sortModel.setIconCheckedId(R.drawable.vemultitrack_collect_p);
        sortModels.add(sortModel);
        return sortModels;
    }

}
