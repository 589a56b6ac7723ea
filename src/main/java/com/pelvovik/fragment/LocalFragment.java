/*
 * Hosts local audio picking as a ViewPager2 with a local-music page and, except on pad layouts, a
 * video-audio page. Picks from both pages are routed to a LocalSelectListener. The radio group
 * moves the pager; a page change checks the matching radio button and restyles the two menu
 * buttons through selectTab; the menu buttons call selectTab directly. A permission launcher is
 * registered in onCreateView. When a result reports every requested permission granted, each child
 * page reloads if its count is low. The child pages are wired to the listener only while they are
 * built.
 */
package com.pelvovik.fragment;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.base.BaseV4Fragment;
import com.pelvovik.model.AudioMusicInfo;
import com.vecore.base.lib.ui.ExtButton;
import com.vecore.base.lib.utils.CoreUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.edit.callback.MusicPickListener;

public class LocalFragment extends BaseV4Fragment {
    private LocalMusicFragment musicFragment;
    private LocalVideoMusicFragment videoMusicFragment;
    private View localRootView;
    private HorizontalScrollView menuScroll;
    private LocalSelectListener listener;
    private RadioGroup tabGroup;
    private RelativeLayout menuLayout;
    private ExtButton localMusicButton;
    private ExtButton localVoiceButton;
    private ImageView cancelButton;
    private ImageView moreButton;
    /**
     * Passed to the music page. When true, the scrolling tab row is hidden and the button menu
     * layout is shown in its place.
     */
    private boolean compactMode = false;
    /**
     * Holds the pages in pager order: index 0 is local music and index 1 is video audio when
     * present. MusicPagerAdapter reads this same list object, so it should not change after the
     * adapter is set.
     */
    private final ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * The tab last chosen through selectTab, either 0 or 1. The more button acts only while this
     * is 0.
     */
    private int currentTab = 0;
    private boolean startOnVideoTab = false;
    private ViewPager2 viewPager;
    private ActivityResultLauncher permissionLauncher;
    /**
     * Once true, requestStoragePermissions does nothing, so permissions are asked for at most once
     * per fragment instance.
     */
    private boolean permissionRequested = false;
    private Runnable permissionCheckTask = this::retryPermissionCheck;
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    };


    /**
     * set data
     */
    private void setupFragments() {
        // Builds both pages and the pager. It requires bindViews to have run, because it uses
        // viewPager, tabGroup, menuScroll and menuLayout.
        musicFragment = new LocalMusicFragment();
        musicFragment.setCompactMode(compactMode);
        // Only music selections are forwarded; the music page's cancel callback does nothing here.
        if (listener != null) {
            musicFragment.setListener(new MusicPickListener() {
                @Override
                public void onMusicSelected(AudioMusicInfo audioMusicInfo) {
                    listener.onMusicSelected(audioMusicInfo);
                }

                @Override
                public void onCancel() {

                }
            });
        }
        videoMusicFragment = new LocalVideoMusicFragment();
        if (listener != null) {
            videoMusicFragment.setMusicListener(this::onVoicePathSelected);
        }

        fragments.clear();
        fragments.add(musicFragment);
        // On pad layouts only the music page is added, so the pager has a single page and position
        // 1 never occurs.
        if (!SdkEntry.getSdkService().getUIConfig().isPad()) {
            fragments.add(videoMusicFragment);
        }
        MusicPagerAdapter pagerAdapter = new MusicPagerAdapter(this, fragments);
        viewPager.setAdapter(pagerAdapter);
        // With at most two pages, a limit of 2 keeps both pages created while the other one is
        // shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Page changes flow back into the radio group and the button styles. Checking a
                // radio button calls onTabChecked and then setPagerItem, which returns without
                // moving because the pager is already on that page, so no loop forms.
                if (position == 0) {
                    tabGroup.check(R.id.rbLocalMusic);
                    selectTab(0);
                } else if (position == 1) {
                    selectTab(1);
                    tabGroup.check(R.id.rbLocalVideo);
                }
            }
        });
        if (compactMode) {
            menuScroll.setVisibility(View.GONE);
            menuLayout.setVisibility(View.VISIBLE);
        }
    }

    private void bindViews() {
        // Every lookup is done under localRootView, which onCreateView must inflate before this
        // runs.
        viewPager = localRootView.findViewById(R.id.vpMusicMain);
        menuScroll = localRootView.findViewById(R.id.hsvMenu);
        tabGroup = localRootView.findViewById(R.id.rgMusicGroup);
        tabGroup.setOnCheckedChangeListener(this::onTabChecked);
        menuLayout = localRootView.findViewById(R.id.rl_menu);
        localMusicButton = localRootView.findViewById(R.id.btn_local_music);
        localVoiceButton = localRootView.findViewById(R.id.btn_local_voice);
        cancelButton = localRootView.findViewById(R.id.btn_cancel);
        moreButton = localRootView.findViewById(R.id.btn_more);
        localMusicButton.setOnClickListener(this::onLocalMusicClicked);
        localVoiceButton.setOnClickListener(this::onLocalVoiceClicked);
        cancelButton.setOnClickListener(LocalFragment::onCancelClicked);
        moreButton.setOnClickListener(this::onMoreClicked);
    }


    /**
     * 视频音乐选中
     *
     * @param musicPath
     */
    private void onVoicePathSelected(String musicPath) {
        // listener is used here without a null check because this callback is installed only when
        // listener was non-null in setupFragments.
        listener.onVoiceSelected(musicPath);
    }

    /**
     * Only moves the pager. The onPageSelected callback that follows runs selectTab, so the button
     * styling updates as well.
     */
    private void onTabChecked(RadioGroup group, int checkId) {
        if (checkId == R.id.rbLocalMusic) {
            setPagerItem(0);
        } else if (checkId == R.id.rbLocalVideo) {
            setPagerItem(1);
        }
    }

    /**
     * 本地音乐
     */
    private void onLocalMusicClicked(View view) {
        selectTab(0);
    }

    /**
     * 视频声音
     */
    private void onLocalVoiceClicked(View view) {
        selectTab(1);
    }

    /**
     * 取消
     */
    private static void onCancelClicked(View view) {

    }

    /**
     * The more action applies only to local music. On tab 1 the button is hidden and a click does
     * nothing.
     */
    private void onMoreClicked(View v) {
        if (currentTab == 0) {
            musicFragment.showMore();
        }
    }

    private void retryPermissionCheck() {
        // 重试权限检查和请求
        requestStoragePermissions();
    }

    public interface LocalSelectListener {
        void onMusicSelected(AudioMusicInfo musicInfo);

        void onVoiceSelected(String musicSelectListener);
    }

    private static class MusicPagerAdapter extends FragmentStateAdapter {
        private final ArrayList<Fragment> fragments;

        /**
         * Returns the prebuilt fragment instances at each position instead of creating new ones.
         * It keeps a reference to the list held by LocalFragment.
         */
        public MusicPagerAdapter(Fragment fragment, ArrayList<Fragment> fragments) {
            super(fragment);
            this.fragments = fragments;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }
    }

    /**
     * @param results
     * @des 权限回调
     */
    private void onPermissionResult(Map results) {
        // Every requested permission must be granted: the loop stops at the first denial, so
        // isGranted ends true only if every entry is true. An empty result leaves it false, and
        // nothing reloads.
        Set<Map.Entry<String, Boolean>> entries = results.entrySet();
        if (entries != null) {
            boolean isGranted = false;
            for (Map.Entry<String, Boolean> result : entries) {
                isGranted = result.getValue();
                if (!isGranted) {
                    break;
                }
            }
            if (isGranted) {
                refreshMusicState();
            }
        }
    }

    public static LocalFragment newInstance() {
        return new LocalFragment();
    }

    private void setPagerItem(int position) {
        // Skipping the call when the pager is already on this page is what ends the radio group,
        // pager and selectTab round trip.
        if (viewPager.getCurrentItem() != position)
            viewPager.setCurrentItem(position, true);
    }

    /**
     * Moves the pager, records the tab, and swaps the two buttons' backgrounds and black or white
     * text so the chosen button stands out. An index other than 0 or 1 only moves the pager and
     * updates currentTab.
     */
    private void selectTab(int index) {
        setPagerItem(index);
        currentTab = index;
        if (currentTab == 0) {
            moreButton.setVisibility(View.VISIBLE);
            localMusicButton.setBackgroundResource(R.drawable.rb_menu_left_p);
            localMusicButton.setTextColor(Color.BLACK);
            localVoiceButton.setBackgroundResource(R.drawable.rb_menu_right_n);
            localVoiceButton.setTextColor(Color.WHITE);
        } else if (currentTab == 1) {
            moreButton.setVisibility(View.GONE);
            localMusicButton.setBackgroundResource(R.drawable.rb_menu_left_n);
            localMusicButton.setTextColor(Color.WHITE);
            localVoiceButton.setBackgroundResource(R.drawable.rb_menu_right_p);
            localVoiceButton.setTextColor(Color.BLACK);
        }
    }

    /**
     * 请求存储权限
     */
    private void requestStoragePermissions() {
        // Runtime permissions exist from API 23 (M). Below that, or after one attempt, nothing is
        // requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !permissionRequested) {
            permissionRequested = true;
            // Builds the list of permissions to request. With API 33 or higher on the device and
            // as the app target, it asks for the audio and video media permissions; otherwise it
            // asks for READ_EXTERNAL_STORAGE. Each permission is added only if it is not yet
            // granted, and launch is skipped when the list stays empty.
            List<String> permissionsToRequest = new ArrayList<>();
            
            // Android 13+ (API 33+) 需要使用新的媒体权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && CoreUtils.getAppTargetApi() >= Build.VERSION_CODES.TIRAMISU) {
                if (getActivity().checkSelfPermission(android.Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    permissionsToRequest.add(android.Manifest.permission.READ_MEDIA_AUDIO);
                }
                if (getActivity().checkSelfPermission(android.Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED) {
                    permissionsToRequest.add(android.Manifest.permission.READ_MEDIA_VIDEO);
                }
            } else {
                // Android 12 及以下使用传统存储权限
                if (getActivity().checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    permissionsToRequest.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
                }
            }
            
            if (!permissionsToRequest.isEmpty()) {
                permissionLauncher.launch(permissionsToRequest.toArray(new String[permissionsToRequest.size()]));
            }
        }
    }

    /**
     * 权限改变后刷新音乐列表
     */
    private void refreshMusicState() {
        // Reloads the music page only when it holds at most 1 item, and the video page only when
        // nothing is selected there, so content already shown is kept.
        if (musicFragment != null) {
            if (musicFragment.getMusicCount() <= 1)
                musicFragment.reload();
        }
        if (videoMusicFragment != null) {
            if (videoMusicFragment.getSelectedCount() <= 0)
                videoMusicFragment.reload();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TAG = "LocalFragment";
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            localRootView = inflater.inflate(R.layout.pad_veuisdk_local_layout,
                    container, false);
        } else {
            localRootView = inflater.inflate(R.layout.veuisdk_local_layout,
                    container, false);
        }
        // 注册权限请求回调
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onPermissionResult);

        // The order matters: bindViews supplies the views that setupFragments uses, and the radio
        // check below relies on the listener attached in bindViews to move the pager.
        bindViews();

        setupFragments();

        if (startOnVideoTab) {
            tabGroup.check(R.id.rbLocalVideo);
        }
        return localRootView;
    }

    @Override
    public void onPause() {
        if (musicFragment != null)
            musicFragment.onPause();
        if (videoMusicFragment != null)
            videoMusicFragment.onPause();
        super.onPause();
    }

    /**
     * Must be called before onCreateView. A listener set later is stored, but child pages built
     * earlier are not wired to it.
     */
    public void setListener(LocalSelectListener listener) {
        this.listener = listener;
    }

}
