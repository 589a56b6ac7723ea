/*
 * Hosts the music picker: a tabbed pager of list, download, extract and local fragments, plus a
 * search entry shown only when isUserVip() is true. Picks come back either as EventBus events from
 * the fragments and clip dialog or through onActivityResult from MusicSearchActivity, and every
 * route ends in returnMusicResult. That method hands the Music to the static selectedCallback when
 * start supplied one, and otherwise sets an activity result; either way it then finishes. Download
 * events drive one progress dialog, created on first use and dismissed before a pick or a failure
 * toast.
 */
package com.dalmeren.music;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.BaseFragment;
import com.dalmeren.common.adapter.FragmentAdapter;
import com.dalmeren.component.UpgradeLoadingDialog;
import com.dalmeren.component.player.MusicPlayer;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.music.entity.Music;
import com.dalmeren.music.interfaces.SelectedCallback;
import com.dalmeren.text.view.MusicClipDialog;
import com.dalmeren.ui.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MusicSelectActivity extends BaseActivity {

    ViewPager viewPager;

    XTabLayout tabLayout;

    TextView searchButton;

    private String[] tabTitles = new String[]{"热门榜", "卡点专用", "抖音热门", "飙升榜"};
    private boolean editable;
    private UpgradeLoadingDialog loadingDialog;
    /**
     * Static so the static start method can hand it over; each start call overwrites it, and
     * startForResult and onDestroy clear it.
     */
    private static SelectedCallback selectedCallback;

    public static void startForResult(Activity activity, boolean editable, int code) {
        Intent intent = new Intent(activity, MusicSelectActivity.class);
        // Clearing it here keeps a callback from an earlier start call from receiving this
        // launch's pick.
        selectedCallback = null;
        intent.putExtra("editable", editable);
        activity.startActivityForResult(intent, code);
    }

    @Keep
    public static void start(Activity activity, boolean editable, SelectedCallback param) {
        selectedCallback = param;
        Intent intent = new Intent(activity, MusicSelectActivity.class);
        intent.putExtra("editable", editable);
        // Started without a request code, so the callback is the only way a pick gets back to the
        // caller.
        activity.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            // 3067 is the request code MusicSearchActivity.start uses.
            if (requestCode == 3067 || requestCode == 4091) {
                Music music = (Music) data.getSerializableExtra("music");
                returnMusicResult(music);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_select);
    }

    @Override
    protected void initViews() {
        setTitleBar("选择音乐", true)
                .setRightText("QQ客服", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                                        "mqqwpa://im/chat?chat_type=wpa&uin=123456789"
                                ));
                                // A null result means no installed app handles the chat URI, so a
                                // toast is shown instead of starting it.
                                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                                    startActivity(intent);
                                } else {
                                    showToast("您设备上还未安装QQ应用，无法打开客服页面~");
                                }
                            }
                        }
                );
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (XTabLayout) findViewById(R.id.tabLayout);
        searchButton = (TextView) findViewById(R.id.searchText);
        editable = getIntent().getBooleanExtra("editable", false);

        searchButton.setVisibility(isUserVip() ? View.VISIBLE : View.GONE);
        findViewById(R.id.searchText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicSearchActivity.start(activity, editable);
            }
        });

        // Both list fragments get the same bundle, so they share the editable flag.
        Bundle bundle = new Bundle();
        bundle.putBoolean("editable", editable);
        ArrayList<BaseFragment> fragments = new ArrayList<>();
        MusicListFragment ml = new MusicListFragment();
        ml.setTitle("热门榜");
        ml.setArguments(bundle);
        fragments.add(ml);

        ml = new MusicListFragment();
        ml.setTitle("定制");
        ml.setArguments(bundle);
        fragments.add(ml);

        fragments.add(new MusicDownloadFragment());
        fragments.add(new MusicExtractFragment());
        fragments.add(new MusicLocalFragment());

        // Indexes 2 to 4 rely on the add order above; reordering the adds changes which tab gets
        // which title.
        fragments.get(2).setTitle("链接下载");
        fragments.get(3).setTitle("提取音乐");
        fragments.get(4).setTitle("本地音乐");
        FragmentAdapter fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(fragmentAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MusicPlayer.get().release();
        // Clearing the static callback stops it outliving this activity and being used by a later
        // launch.
        selectedCallback = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(MessageEvent event) {
        if (event.getCode() == MessageEvent.MUSIC_DOWNLOAD) {
            MusicPlayer.get().pause();
            if (loadingDialog == null) {
                loadingDialog = new UpgradeLoadingDialog(activity);
            }
            loadingDialog.show();
        } else if (event.getCode() == MessageEvent.MUSIC_DOWNLOAD_PROGRESS) {
            if (loadingDialog != null) {
                // Progress is reported against a maximum of 100.
                loadingDialog.updateProgress(100, event.getData().getInt("progress"));
            }
        } else if (event.getCode() == MessageEvent.MUSIC_DOWNLOAD_FAILED) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            showToast("下载失败");
        } else if (event.getCode() == MessageEvent.MUSIC_ONLINE_SELECTED) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            Music music = (Music) event.getData().getSerializable("music");
            returnMusicResult(music);
        } else if (event.getCode() == MessageEvent.MUSIC_ONLINE_CUT || event.getCode() == MessageEvent.MUSIC_LOCAL_CUT) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            MusicPlayer.get().stop();
            Music music = (Music) event.getData().getSerializable("music");
            if (music != null) {
                MusicClipDialog musicClipDialog = new MusicClipDialog(this, music);
                musicClipDialog.setOnClickListener(view -> onCutMusicClick(view));
                musicClipDialog.show();
            }
        } else if (event.getCode() == MessageEvent.MUSIC_LOCAL_SELECTED) {
            Music music = (Music) event.getData().getSerializable("music");
            returnMusicResult(music);
        }
    }

    private void onCutMusicClick(View view) {
        Music music = (Music) view.getTag();
        returnMusicResult(music);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback here, while MusicSearchActivity only pauses it on pause.
        MusicPlayer.get().stop();
    }

    private void returnMusicResult(Music music) {
        if (music != null) {
            // With no callback the Music goes back through setResult; a null Music skips both
            // paths and only finishes.
            if (selectedCallback == null) {
                Intent intent = new Intent();
                intent.putExtra("music", music);
                setResult(Activity.RESULT_OK, intent);
            } else {
                selectedCallback.callback(music);
            }
        }
        finish();
    }

}
