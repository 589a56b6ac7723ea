/*
 * Shows a horizontal, scrollable list of four bundled music video themes and passes theme taps to
 * a listener that the host sets. Each theme is a TextPair of cover image, background image and
 * color video paths inside the app's assets. onCreateView fills the theme list before building the
 * adapter from it. The confirm button unlocks the host through the EditorView captured in
 * onAttach.
 */
package com.pelvovik.demo.musicvideo.fragemnt.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.demo.musicvideo.adapter.ThemeAdapter;
import com.pelvovik.fragment.edit.BaseFragment;

import java.util.ArrayList;

import app.edit.callback.EditorView;
import app.text.TextPair;

public class ThemeFragment extends BaseFragment {

    private RecyclerView recordRecycler;
    private RecyclerView themeRecycler;
    private RecyclerView vacuityRecycler;

    private ThemeAdapter themeAdapter;

    /**
     * Filled by loadThemes and handed to the adapter in initViews; it is cleared first, so
     * creating the view again does not add the same entries twice.
     */
    private final ArrayList<TextPair> themes = new ArrayList<>();

    /**
     * Runs after rootView is inflated because every view is looked up through findView; the
     * horizontal LinearLayoutManager makes the themes scroll sideways.
     */
    private void initViews() {
        themeRecycler = (RecyclerView) findView(R.id.rvTheme);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(hostContext);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        themeRecycler.setLayoutManager(mLayoutManager);

        themeAdapter = new ThemeAdapter(hostContext, Glide.with(this));
        themeAdapter.setOnItemClickListener((position, model) -> onThemeItemClick(position, model));
        themeAdapter.setData(themes);
        themeRecycler.setAdapter(themeAdapter);

        recordRecycler = (RecyclerView) findView(R.id.rvRecord);
        vacuityRecycler = (RecyclerView) findView(R.id.rvVacuity);

        findView(R.id.ivSure)
                .setOnClickListener((v) -> onSureClick(v));
    }

    /**
     * Taps are dropped while no listener has been registered through setOnClickListener.
     */
    private void onThemeItemClick(int position, Object model) {
        if (itemClickListener != null) itemClickListener.onItemClick(position, model);
    }

    /**
     * Clears the host's lock; this relies on hostCallback having been set in onAttach.
     */
    private void onSureClick(View view) {
        hostCallback.setLocked(false);
    }

    public static ThemeFragment newInstance() {
        return new ThemeFragment();
    }

    /**
     * The three paths of each entry share one numbered folder, and assetPath adds the musicVideo
     * asset prefix to each.
     */
    private void loadThemes() {
        themes.clear();
        themes.add(new TextPair(assetPath("1012/cover1012.jpg"),
                assetPath("1012/bg1012.jpg"),
                assetPath("1012/color_video1012.mp4")));

        themes.add(new TextPair(assetPath("1214/cover1214.jpg"),
                assetPath("1214/bg1214.jpg"),
                assetPath("1214/color_video1214.mp4")));

        themes.add(new TextPair(assetPath("1261/cover1261.jpg"),
                assetPath("1261/bg1261.jpg"),
                assetPath("1261/color_video1261.mp4")));

        themes.add(new TextPair(assetPath("1422/cover1422.jpg"),
                assetPath("1422/bg1422.jpg"),
                assetPath("1422/color_video1422.mp4")));
    }

    private String assetPath(String single) {
        return "file:///android_asset/musicVideo/" + single;
    }

    private void initData() {
        loadThemes();
    }

    private EditorView hostCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement EditorView, or this cast throws ClassCastException when
        // the fragment attaches.
        hostCallback = (EditorView) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_theme, container, false);
        // initData has to run before initViews so the adapter receives the filled list.
        initData();
        initViews();
        return rootView;
    }

    private ItemClickListener itemClickListener;

    public void setOnClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }


    public interface ItemClickListener<T> {
        void onItemClick(int position, T model);
    }

}
