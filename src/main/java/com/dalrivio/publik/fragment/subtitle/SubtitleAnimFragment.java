package com.dalrivio.publik.fragment.subtitle;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.publik.R;
import com.dalrivio.publik.fragment.BaseFragment;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.ISortApi;
import com.pelvovik.mvp.model.SortModel;
import com.vecore.base.lib.utils.CoreUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The animation panel of the subtitle screen: the caption's in, out and loop animations. A tab
 * chooses which one is edited (the listener hears the type: 1 in, 2 out, 3 loop); the row below
 * shows the server's text animations of that kind and "none"; a pick sets it and the listener
 * hears the three animations.
 */
public class SubtitleAnimFragment extends BaseFragment {

    public interface AnimListener {
        void onAnimType(int type);

        void onAnimChanged(int type, AnimInfo in, AnimInfo out, AnimInfo scroll);

        void onVideoPause();
    }

    private static final String TYPE = "ani_subtitle";

    private AnimListener listener;
    private AnimInfo in, out, loop;
    private int type = 1;
    private final List<ISortApi> sorts = new ArrayList<>();
    private LinearLayout items;
    private SortModel model;

    public static SubtitleAnimFragment newInstance() {
        return new SubtitleAnimFragment();
    }

    public void setListener(AnimListener listener) {
        this.listener = listener;
    }

    /** The caption's animations when the panel opens. */
    public void setAnims(AnimInfo in, AnimInfo out, AnimInfo loop) {
        this.in = in;
        this.out = out;
        this.loop = loop;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        LinearLayout tabs = new LinearLayout(getContext());
        int[] labels = {R.string.subtitle_anim_in, R.string.subtitle_anim_out, R.string.subtitle_anim_loop};
        for (int i = 0; i < labels.length; i++) {
            final int tabType = i + 1;
            label(tabs, getString(labels[i])).setOnClickListener(v -> selectType(tabType));
        }
        column.addView(tabs);
        items = new LinearLayout(getContext());
        HorizontalScrollView scroll = new HorizontalScrollView(getContext());
        scroll.addView(items);
        column.addView(scroll);
        rootView = column;

        UIConfiguration config = BaseSdkEntry.getSdkService().getUIConfig();
        model = new SortModel(getContext(), config.mResTypeUrl, config.subUrl, TYPE, new SortModel.SortAndListResultCallback<AnimInfo>() {
            @Override
            public void onSortData(ArrayList<ISortApi> list) {
                sorts.clear();
                sorts.addAll(list);
                loadAnims();
            }

            @Override
            public void onListData(List<AnimInfo> list, String id) {
                showAnims(list);
            }

            @Override
            public void onFailed(String msg) {
                showAnims(new ArrayList<>());
            }
        });
        model.getApiSort();
        showAnims(new ArrayList<>());
        return column;
    }

    private TextView label(LinearLayout row, String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(Color.WHITE);
        int pad = CoreUtils.dpToPixel(10);
        view.setPadding(pad, pad, pad, pad);
        row.addView(view);
        return view;
    }

    private void selectType(int tabType) {
        type = tabType;
        if (listener != null) {
            listener.onVideoPause();
            listener.onAnimType(tabType);
        }
        loadAnims();
    }

    /** The sort of the edited kind (the sorts come in the order in, out, loop). */
    private void loadAnims() {
        if (sorts.size() >= type) {
            ISortApi sort = sorts.get(type - 1);
            model.getWordAnim(sort.getId(), sort.getName());
        }
    }

    private void showAnims(List<AnimInfo> anims) {
        if (items == null) {
            return;
        }
        items.removeAllViews();
        label(items, getString(R.string.anim_none)).setOnClickListener(v -> pick(null));
        for (AnimInfo anim : anims) {
            label(items, anim.getName()).setOnClickListener(v -> pick(anim));
        }
    }

    private void pick(AnimInfo anim) {
        if (anim != null) {
            anim = anim.copy();
            anim.setAnimType(type);
        }
        if (type == 1) {
            in = anim;
        } else if (type == 2) {
            out = anim;
        } else {
            loop = anim;
        }
        if (listener != null) {
            listener.onAnimChanged(type, in, out, loop);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (model != null) {
            model.recycle();
        }
    }
}
