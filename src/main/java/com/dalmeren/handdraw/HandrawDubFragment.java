/*
 * Shows a scrollable tab strip over a pager with one DubListFragment page per entry of tags, and
 * turns an audio clip chosen elsewhere into an AV that opens HandDrawActivity. The fragment is
 * registered with EventBus between onCreate and onDestroy, and onDubEvent handles the local-cut
 * event by opening a MusicClipDialog for the event's Music. If the chosen clip's cover holds
 * subtitle JSON, the subtitles are converted here and their times shifted to the clip. If it does
 * not, the clip goes to AudioConvertTextActivity under REQUEST_CODE_CONVERT_AUDIO, and a matching
 * result reaches convertCallBack through onActivityResult. Both paths check the audio with
 * MediaInfo before starting the editor and show a toast when it cannot be read.
 */
package com.dalmeren.handdraw;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import app.util.JsonUtils;

import com.dalmeren.common.BaseFragment;
import com.dalmeren.common.adapter.FragmentAdapter;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.music.entity.Music;
import com.dalmeren.subtitles.AudioConvertTextActivity;
import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.subtitles.entity.AudioConvertText;
import com.dalmeren.subtitles.entity.Subtitle;
import com.dalmeren.text.entity.ConvertAudioTempBean;
import com.dalmeren.text.view.MusicClipDialog;
import com.dalmeren.ui.R;
import com.google.android.material.tabs.TabLayout;
import com.lansosdk.videoeditor.MediaInfo;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Keep
public class HandrawDubFragment extends BaseFragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Passed to AudioConvertTextActivity.start and matched again in onActivityResult, so both
     * sides depend on this one value.
     */
    private static final int REQUEST_CODE_CONVERT_AUDIO = 8721;

    /**
     * Each entry becomes one DubListFragment page whose title is the tab label, in this order, so
     * adding an entry adds a tab.
     */
    private String[] tags = new String[]{
            "创业",
            "商道",
            "励志",
            "情商",
            "哲理",
            "修心",
            "思维",
            "若溪手绘",
            "逆向思维",
            "经营管理",
            "格局研习社",

    };

    public HandrawDubFragment() {
        setTitle("手绘配音");
    }

    /**
     * 从音频转文字页面转换同步字幕完成回调
     */
    private void convertCallBack(ConvertAudioTempBean tempBean) {
        List<Subtitle> subtitles = Subtitle.convertToSubtitle(tempBean.list);
        MediaInfo mediaInfo = new MediaInfo(tempBean.audioPath);
        // Both prepare() and an audio stream are required; otherwise the editor is not opened and
        // only a toast is shown.
        if (mediaInfo.prepare() && mediaInfo.isHaveAudio()) {
            AV av = new AV();
            // The duration is aDuration scaled by 1000 and truncated to an int, e.g. 12.3456
            // becomes 12345.
            av.setDuration((int) (mediaInfo.aDuration * 1000));
            av.setAudioPath(tempBean.audioPath);
            av.setSubtitles(subtitles);
            // Both paths set the same type value 5 before starting the editor.
            av.setType(5);
            HandDrawActivity.start(activity, av,false);
        } else {
            activity.showToast("音频文件编码不支持，请处理后重试");
        }
    }

    /**
     * 将导入或截取的音频作为配音
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDubEvent(MessageEvent event) {
        // Any other event code is ignored; the subscription runs on the main thread, so the dialog
        // can be shown directly.
        if (event.getCode() == MessageEvent.MUSIC_LOCAL_CUT_HANDRAW) {
            // 是否登录
            if (activity.checkUserLogin()) {
                // Nothing happens when the user is not logged in or the event bundle holds no
                // "music" entry.
                Music music = (Music) event.getData().getSerializable("music");
                if (music != null) {
                    final MusicClipDialog musicClipDialog = new MusicClipDialog(activity, music);
                    musicClipDialog.setOnClickListener(v -> {
                        // The dialog hands back the chosen clip as the clicked view's tag.
                        Music selectedMusic = (Music) v.getTag();
                        // An empty or null cover means there is no stored subtitle JSON, so the
                        // clip is sent for speech conversion and its result comes back through
                        // onActivityResult.
                        if (TextUtils.isEmpty(selectedMusic.getCover())) {
                            AudioConvertTextActivity.start(activity, selectedMusic.getPath(), true, REQUEST_CODE_CONVERT_AUDIO);
                        } else {
                            MediaInfo mediaInfo = new MediaInfo(selectedMusic.getPath());
                            if (mediaInfo.prepare() && mediaInfo.isHaveAudio()) {
                                AV av = new AV();
                                av.setDuration((int) (mediaInfo.aDuration * 1000));
                                av.setAudioPath(selectedMusic.getPath());

                                // The cover string is parsed as a JSON list of AudioConvertText
                                // and then turned into subtitles.
                                List<Subtitle> subtitles = Subtitle.convertToSubtitle(JsonUtils.<List<AudioConvertText>>fromJson(selectedMusic.getCover(), new TypeToken<List<AudioConvertText>>() {}.getType()));
                                for (Iterator<Subtitle> iterator = subtitles.iterator(); iterator.hasNext();) {
                                    Subtitle subtitle = iterator.next();
                                    // Times are made relative to the clip: with a clip start of
                                    // 3000, a subtitle at 5000 to 7000 becomes 2000 to 4000, while
                                    // one starting at 1000 becomes -2000 and is dropped.
                                    subtitle.setStartTimeMs(subtitle.getStartTimeMs() - selectedMusic.getClipStartPosition());
                                    subtitle.setEndTimeMs(subtitle.getEndTimeMs() - selectedMusic.getClipStartPosition());
                                    if (subtitle.getStartTimeMs() < 0) {
                                        // Removing through the iterator avoids the
                                        // ConcurrentModificationException that removing from the
                                        // list would cause during the loop.
                                        iterator.remove();
                                    } else if (subtitle.getStartTimeMs() > av.getDuration()) {
                                        iterator.remove();
                                    }
                                }
                                av.setSubtitles(subtitles);
                                av.setType(5);
                                HandDrawActivity.start(activity, av,false);
                            } else {
                                activity.showToast("音频文件编码不支持，请处理后重试");
                            }
                        }
                    });
                    musicClipDialog.show();
                }
            }
        }
    }

    private void initViews(View view) {
        tabLayout = view.findViewById(R.id.eTabLayout);
        viewPager = view.findViewById(R.id.eViewPager);

        ArrayList<BaseFragment> fragments = new ArrayList<>();
        for (int tag = 0; tag < tags.length; tag++) {
            BaseFragment fragment = new DubListFragment();
            fragment.setTitle(tags[tag]);
            fragments.add(fragment);
        }
        FragmentAdapter fragmentAdapter = new FragmentAdapter(getChildFragmentManager(), fragments);

        // The tabs are built from the adapter's page titles before the pager receives that adapter
        // below.
        tabLayout.setTabsFromPagerAdapter(fragmentAdapter);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // This listener moves the tab indicator when the pager is swiped, and the tab listener
        // below moves the pager when a tab is tapped, which keeps the two in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition(),true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        viewPager.setAdapter(fragmentAdapter);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_handraw_dub, null);
        // 初始化控件
        initViews(view);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result that carries data is handled, so cancels are ignored.
        if (resultCode == activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case REQUEST_CODE_CONVERT_AUDIO:
                    // The converted words and the audio path come back together under
                    // "audio_words".
                    ConvertAudioTempBean convertAudioTempBean = (ConvertAudioTempBean) data.getSerializableExtra("audio_words");
                    convertCallBack(convertAudioTempBean);
                    break;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts until onDestroy, so events arrive for the fragment's whole life,
        // including times when its view has been destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
