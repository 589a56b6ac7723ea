/*
 * Hosts three tabs (recommend, video selection in extract mode and local audio) and swaps the
 * matching child fragment into a single container. Each show method creates its fragment on first
 * use and keeps it for later switches. It then clears the selected state of all three tab views,
 * selects its own tab and replaces the container's content. initViews runs from onViewCreated,
 * after onCreateView has set rootView. It starts the ThreadPoolManager singleton, binds the tab
 * clicks and opens on the recommend tab.
 */
package com.pelvovik.demo.musicvideo.fragemnt;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pelvovik.R;
import com.pelvovik.fragment.VideoSelectFragment;
import com.pelvovik.fragment.edit.BaseFragment;

import app.media.ThreadPoolManager;

public class MusicFragment extends BaseFragment {

    private LinearLayout contentContainer;

    /**
     * Child fragment manager, set in initViews. Every tab switch goes through it.
     */
    private FragmentManager fragmentManager;

    /**
     * Cached tab fragments. Each stays null until its tab is first shown and is then reused, so a
     * tab's state survives switching between tabs.
     */
    private RecommendFragment recommendFragment;
    private LocalFragment localFragment;
    private VideoSelectFragment videoSelectFragment;
    private TextView recommendTab;
    private TextView videoTab;
    private TextView localTab;

    private void onRecommendClick(View v) {
        showRecommend();
    }

    private void onVideoClick(View v) {
        showVideoSelect();
    }

    private void onLocalClick(View v) {
        showLocal();
    }

    public static MusicFragment newInstance() {
        return new MusicFragment();
    }

    private void bindTabClicks() {
        recommendTab.setOnClickListener(this::onRecommendClick);
        videoTab.setOnClickListener(this::onVideoClick);
        localTab.setOnClickListener(this::onLocalClick);
    }

    private void showLocal() {
        if (localFragment == null) {
            localFragment = LocalFragment.newInstance();
        }
        // All three tabs are reset before one is selected, so only a single tab ever shows as
        // selected.
        resetTabs();
        localTab.setSelected(true);
        showFragment(localFragment, false);
    }

    private void showRecommend() {
        if (recommendFragment == null) {
            recommendFragment = RecommendFragment.newInstance();
        }
        resetTabs();
        recommendTab.setSelected(true);
        showFragment(recommendFragment, false);
    }

    private void showVideoSelect() {
        if (videoSelectFragment == null) {
            videoSelectFragment = new VideoSelectFragment();
            // Extract mode is set once, at creation, and the cached instance keeps it on later
            // visits.
            videoSelectFragment.enableExtractMode();
        }
        resetTabs();
        videoTab.setSelected(true);
        showFragment(videoSelectFragment, false);
    }

    private void resetTabs() {
        recommendTab.setSelected(false);
        localTab.setSelected(false);
        videoTab.setSelected(false);
    }

    /**
     * A null fragment returns without changing anything. replace() removes whatever ll_data held
     * before. commitAllowingStateLoss lets a switch commit even after state is saved, but such a
     * switch can be lost if the state is restored. All three callers pass needAnim false, so the
     * slide-in animation never runs from this class.
     */
    private void showFragment(Fragment fragment, boolean needAnim) {
        if (fragment == null) {
            return;
        }
        fragmentManager.beginTransaction().replace(R.id.ll_data, fragment).show(fragment).commitAllowingStateLoss();
        contentContainer.setVisibility(View.VISIBLE);
        if (needAnim) {
            Animation enterAnim = AnimationUtils.loadAnimation(hostContext, R.anim.slide_in_from_bottom);
            contentContainer.startAnimation(enterAnim);
        }
    }

    private void initViews() {
        ThreadPoolManager.getInstance().start();
        contentContainer = (LinearLayout) findView(R.id.ll_data);
        // The tab fragments are nested in this fragment, so they use its child manager rather than
        // the activity's.
        fragmentManager = getChildFragmentManager();
        recommendTab = (TextView) findView(R.id.tv_recommend);
        videoTab = (TextView) findView(R.id.tv_video_extraction);
        localTab = (TextView) findView(R.id.tv_local);
        bindTabClicks();
        // The recommend tab is shown by default.
        showRecommend();
    }

    @Override
    public int onBackPressed2() {
        return super.onBackPressed2();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_music, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
}
