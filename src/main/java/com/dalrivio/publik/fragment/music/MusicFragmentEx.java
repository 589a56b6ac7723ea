/*
 * Runs the music panel of a video editor host: the user picks background music from a local
 * picker, a cloud picker or a horizontal list of cloud tracks, and sets the music and
 * original-audio volumes. onAttach takes the editor and the shared MusicMixConfig from the host
 * Activity. onCreateView binds the views, builds a main-thread handler and fills the panel, while
 * a worker thread fetches the cloud track list that the handler turns into tab items. Each chosen
 * track becomes a Music object placed on TimelineParams, and the editor is then reloaded and
 * restarted. Cancel restores the music, index, name and volumes captured at attach and panel
 * setup, while confirm keeps the current ones.
 */
package com.dalrivio.publik.fragment.music;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.vecore.BaseVirtual;
import com.vecore.Music;
import com.vecore.base.downfile.utils.DownLoadUtils;
import com.vecore.base.downfile.utils.IDownListener;
import com.vecore.base.http.MD5;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.base.lib.utils.LogUtil;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.camera.model.CloudMusicItem;
import com.dalrivio.publik.MoreMusicActivity;
import com.dalrivio.publik.R;
import com.dalrivio.publik.adapter.TextIconAdapter;
import com.dalrivio.publik.fragment.BaseFragment;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.AudioMusicInfo;
import com.pelvovik.model.CloudAuthorizationInfo;
import com.dalrivio.publik.model.MusicTabInfo;
import com.dalrivio.publik.utils.MixConfigProvider;
import com.dalrivio.publik.utils.MusicMixConfig;
import com.dalrivio.publik.utils.NetUtils;
import com.dalrivio.publik.utils.FileUtils2;
import com.dalrivio.publik.utils.DialogUtils;
import com.dalrivio.publik.utils.TimeUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

import app.nordanix.EditorControl;
import app.nordanix.TimelineParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import listener.MixFactorListener;

public class MusicFragmentEx extends BaseFragment {
    private EditorControl editor;
    private OriginalMuteListener originalMuteListener;
    private MixFactorListener mixListener;
    private MusicMixConfig mixConfig;

    /**
     * Tab position in the adapter: 0 is the local picker, 1 is the cloud picker, and 2 and above
     * map to cloudMusicList entries at index position minus 2, so tab 3 is cloudMusicList.get(1).
     */
    private int selectedTab = 0;
    /**
     * Last tab whose music was actually applied. -1 means none, and onActivityResult then switches
     * the music controls off when a pick is cancelled.
     */
    private int lastSelectedTab = -1;

    /**
     * Handed unchanged to the cloud picker in openCloudMusic.
     */
    private String cloudToken = null;
    private String cloudUserId = null;
    private CloudAuthorizationInfo cloudAuthInfo = null;

    private boolean cloudEnabled = false;

    // 是否有原声
    private boolean voiceVolumeVisible = true;
    private int initialTab = 1;

    //保存配置
    private Music currentMusic;
    /**
     * Music factor, index and name read in onAttach, which restoreMusicState writes back when the
     * user cancels.
     */
    private int initialMusicFactor;
    private int initialMusicIndex;
    private String initialMusicName;
    /**
     * Slider values read in initMusicPanel, which onCancelClick puts both seek bars back to.
     */
    private int savedMusicFactor;
    private int savedOriginalFactor;
    /**
     * Taken from editor.hasChanges() in onAttach. When true, the original-audio seek bar starts
     * disabled and shows the disabled icon.
     */
    private boolean originalAudioDisabled;
    private String bgmUrl;
    private boolean bgmRequested = false;
    /**
     * Fade-in and fade-out length applied to each track. A value of zero or less falls back to 800
     * ms converted by TimeUtils.ms2s.
     */
    private float fadeDuration;
    private SeekBar musicVolumeBar;
    private ImageView musicIcon;
    private SeekBar voiceSeekBar;
    private LinearLayout voiceVolumeLayout;
    private ImageView voiceIcon;
    /**
     * 播放列表
     */
    private RecyclerView musicList;
    private TextIconAdapter mAdapter;
    private ArrayList<MusicTabInfo> tabItems = new ArrayList<>();

    /**
     * Track last chosen by the user. It is kept while the music toggle is off so that turning the
     * toggle back on can reapply it.
     */
    private Music selectedMusic = null;
    /**
     * Most recent original-audio slider value, restored when the original-audio toggle is turned
     * back on after muting.
     */
    private int lastOriginalFactor = 0;
    /**
     * Cloud tracks parsed from the background music list. parseCloudMusicList rebuilds it on a
     * worker thread, and the handler and tab code read it.
     */
    private ArrayList<CloudMusicItem> cloudMusicList = new ArrayList<>();
    /**
     * Tab positions that have a download in flight, also used as the download ids. startDownload
     * creates the list lazily and onDestroyView clears it.
     */
    private ArrayList<Long> downloadingIds = null;
    /**
     * Set only after a successful online fetch has been cached, so later calls to fetchBgmList
     * skip the network.
     */
    private boolean bgmFetched = false;
    private String musicTitle = "";
    /**
     * What codes handled by uiHandler: msgLoading shows a loading dialog, msgReset rebuilds the
     * two fixed tabs, msgListReady appends the cloud tabs, and the rest update a download's
     * progress.
     */
    private final int msgLoading = 51;
    private final int msgListReady = 53;
    private final int msgProgress = 54;
    private final int msgFinished = 56;
    private final int msgFailed = -58;
    private final int msgReset = 510;
    /**
     * Main-thread handler built in createHandler. It is set to null in onDestroyView, so worker
     * and download callbacks, which check it first, stop posting.
     */
    private Handler uiHandler = null;

    /**
     * Keeps the current music and volumes as they are. Only the cancel path reverts them.
     */
    private void onSureClick(View v) {
        editor.onSure();
    }

    /**
     * Switching music off removes it from the timeline but keeps selectedMusic. Switching it back
     * on does nothing unless a track was chosen earlier.
     */
    private void onMusicToggleClick(View v) {
        if (musicVolumeBar.isEnabled()) {
            musicVolumeBar.setEnabled(false);
            musicIcon.setImageResource(R.drawable.vepub_music_soundtrack_mute);
            applyMusic(null, true);
        } else {
            if (selectedMusic != null) {
                musicVolumeBar.setEnabled(true);
                musicIcon.setImageResource(R.drawable.vepub_music_soundtrack_n);
                applyMusic(selectedMusic, true);
            }
        }
    }

    /**
     * Muting sets the original factor to 0, and unmuting restores lastOriginalFactor, which the
     * voice slider listener keeps current. For example, sliding to 60, muting and then unmuting
     * sets the factor back to 60. The optional listener is told of each change.
     */
    private void onOriginalToggleClick(View v) {
        if (voiceSeekBar.isEnabled()) {
            voiceSeekBar.setEnabled(false);
            voiceIcon.setImageResource(R.drawable.vepub_music_original_mute);
            mixConfig.setFactor(0);
            editor.getEditorVideo().setOriginalMixFactor(mixConfig.getFactor());
            if (originalMuteListener != null) {
                originalMuteListener.onOriginalMuteChanged(true);
            }
        } else {
            voiceSeekBar.setEnabled(true);
            voiceIcon.setImageResource(R.drawable.vepub_music_original_n);
            mixConfig.setFactor(lastOriginalFactor);
            editor.getEditorVideo().setOriginalMixFactor(mixConfig.getFactor());
            if (originalMuteListener != null) {
                originalMuteListener.onOriginalMuteChanged(false);
            }
        }
    }

    /**
     * Filter for the music folder listing in parseCloudMusicList, so only names ending in .mp3 are
     * checked against stale cache entries.
     */
    private static boolean acceptMp3(File dir, String name) {
        return name.endsWith(".mp3");
    }

    /**
     * Lets a host learn when original audio is muted or unmuted from this panel.
     */
    public interface OriginalMuteListener {
        void onOriginalMuteChanged(boolean muted);
    }

    /**
     * Enables the music slider with the normal icon, or disables it with the disabled icon. Does
     * nothing until bindViews has found the slider.
     */
    private void setMusicEnabled(boolean enable) {
        if (musicVolumeBar != null) {
            if (enable) {
                musicVolumeBar.setEnabled(true);
                musicIcon.setImageResource(R.drawable.vepub_music_soundtrack_n);
            } else {
                musicVolumeBar.setEnabled(false);
                musicIcon.setImageResource(R.drawable.vepub_music_soundtrack_enabled);
            }
        }
    }

    /**
     * Puts a track on the shared timeline, or clears the music when given null, and restarts
     * playback. A non-null track gets a fade of fadeDuration at each end, or 800 ms when
     * fadeDuration is zero or less.
     */
    private void applyMusic(Music mMusic, boolean reset) {
        if (mMusic != null) {
            if (fadeDuration > 0) {
                mMusic.setFadeInOut(fadeDuration, fadeDuration);
            } else {
                mMusic.setFadeInOut(TimeUtils.ms2s(800), TimeUtils.ms2s(800));
            }
        }
        TimelineParams.getInstance().setMusic(mMusic);
        restartPlayer(reset);
    }


    /**
     * Uses request code 1000, which onActivityResult matches to receive the chosen track.
     */
    private void openLocalMusic() {
        MoreMusicActivity.startLocalMusic(getActivity(), true, 1000);
    }

    private void openCloudMusic() {
        MoreMusicActivity.startCloudMusic(getActivity(), cloudEnabled, cloudUserId, cloudToken, cloudAuthInfo);
    }

    /**
     * Handles a tab tap: it restores the previous tab's normal icon and highlights the new one.
     * Tabs 0 and 1 then open a picker. A cloud track already on disk is applied at once on repeat;
     * otherwise it is downloaded when a network is present, and the finished download reselects
     * the tab. lastSelectedTab changes here only when a cloud track is applied.
     */
    private void selectTab(int pos) {
        resetTabIcon(lastSelectedTab);
        selectedTab = pos;
        if (selectedTab == 0) {
            openLocalMusic();
            mAdapter.updateItem(0, new MusicTabInfo(getString(R.string.local), String.valueOf(R.drawable.vepub_music_local_p)));
        } else if (selectedTab == 1) {
            openCloudMusic();
            mAdapter.updateItem(1, new MusicTabInfo(getString(R.string.music_yun), String.valueOf(R.drawable.vepub_music_yun_p)));
        } else if (selectedTab > 1 && selectedTab <= cloudMusicList.size() + 1) {
            setMusicEnabled(true);
            CloudMusicItem mItem = cloudMusicList.get(selectedTab - 2);
            // The index expression works out to selectedTab - 2, the same entry as mItem.
            mAdapter.updateItem(selectedTab, new MusicTabInfo(cloudMusicList.get(selectedTab - 2 + 1 - 1).getName(), String.valueOf(R.drawable.vepub_music_yun_old_p)));
            if (mItem.existsMusic()) {
                mixConfig.setMusicInfo(selectedTab, mItem.getName());
                Music mCloud = BaseVirtual.createMusic(mItem.getLocalPath());
                mCloud.setEnableRepeat(true);
                mCloud.setMixFactor(mixConfig.getMusicFactor());
                selectedMusic = mCloud;
                applyMusic(mCloud, true);
                lastSelectedTab = selectedTab;
            } else {
                // A result of 0 from checkNetworkInfo is treated as having no connection.
                if (CoreUtils.checkNetworkInfo(mContext) == 0) {
                    showToast(R.string.please_open_wifi);
                } else {
                    startDownload(selectedTab, mItem);
                }
            }
        }
    }

    /**
     * Reloads the editor so that timeline music changes take effect, then plays from position 0.
     * isToFirst is only handed to reload.
     */
    private void restartPlayer(boolean isToFirst) {
        editor.reload(isToFirst);
        editor.seekTo(0);
        editor.start();
    }

    /**
     * After a pick, writes the title onto the fixed tab the pick came from and resets the other
     * fixed tab. Any other lastTab, such as -1 or a cloud tab, resets both fixed tabs to their
     * default labels and normal icons.
     */
    private void refreshTabsAfterPick(int lastTab, String title) {
        if (lastTab == 0) {
            mAdapter.updateItem(0, new MusicTabInfo(title, String.valueOf(R.drawable.vepub_music_local_p)));
            mAdapter.updateItem(1, new MusicTabInfo(getString(R.string.music_yun), String.valueOf(R.drawable.vepub_music_yun_n)));
        } else if (lastTab == 1) {
            mAdapter.updateItem(0, new MusicTabInfo(getString(R.string.local), String.valueOf(R.drawable.vepub_music_local_n)));
            mAdapter.updateItem(1, new MusicTabInfo(title, String.valueOf(R.drawable.vepub_music_yun_p)));
        } else {
            mAdapter.updateItem(0, new MusicTabInfo(getString(R.string.local), String.valueOf(R.drawable.vepub_music_local_n)));
            mAdapter.updateItem(1, new MusicTabInfo(getString(R.string.music_yun), String.valueOf(R.drawable.vepub_music_yun_n)));
        }
    }

    /**
     * Returns the previously highlighted tab to its normal icon. Cloud tabs keep their track name,
     * and -1 or out-of-range positions are ignored.
     */
    private void resetTabIcon(int lastTab) {
        if (lastTab == 0) {
            mAdapter.updateItem(0, new MusicTabInfo(getString(R.string.local), String.valueOf(R.drawable.vepub_music_local_n)));
        } else if (lastTab == 1) {
            mAdapter.updateItem(1, new MusicTabInfo(getString(R.string.music_yun), String.valueOf(R.drawable.vepub_music_yun_n)));
        } else {
            if (lastTab > 1 && lastTab <= cloudMusicList.size() + 1) {
                mAdapter.updateItem(lastTab, new MusicTabInfo(cloudMusicList.get(lastTab - 2 + 1 - 1).getName(), String.valueOf(R.drawable.vepub_music_yun_old_n)));
            }
        }
    }

    /**
     * Undoes the session. The music, the original factor (only when that row is shown) and both
     * sliders go back to their saved values, then playback pauses and the editor goes back.
     * Setting the voice slider from code also updates lastOriginalFactor through its listener.
     */
    private void onCancelClick(View v) {
        restoreMusicState();
        if (voiceVolumeVisible) {
            mixConfig.setFactor(savedOriginalFactor);
            editor.getEditorVideo().setOriginalMixFactor(mixConfig.getFactor());
        }
        voiceSeekBar.setProgress(savedOriginalFactor);
        musicVolumeBar.setProgress(savedMusicFactor);
        editor.pause();
        editor.onBack();
    }

    /**
     * With no music at attach time, the timeline music is cleared, the player is reloaded and then
     * sought back to where it was, so cancelling keeps the playback position. Otherwise the
     * original track is reapplied from the start. The saved index and name are then written back.
     */
    private void restoreMusicState(){
        musicVolumeBar.setProgress(initialMusicFactor);
        if (currentMusic == null) {
            TimelineParams.getInstance().setMusic(currentMusic);
            int time = editor.getCurrentPosition();
            restartPlayer(true);
            editor.seekTo(time);
        } else {
            applyMusic(currentMusic, true);
        }
        mixConfig.setMusicInfo(initialMusicIndex, initialMusicName);
    }


    // 删除与当前版本不一致的旧缓存文件
    private boolean deleteStaleCache(String md5Prefix, String[] fileNames, long versionTimestamp) {
        // Only the first name containing the prefix is examined, whether or not it is deleted. For
        // example, with prefix P_ and time 200, P_100.mp3 is deleted and true is returned, while
        // P_200.mp3 is kept and false is returned. Null names return false.
        boolean removedLegacy = false;
        if (fileNames != null) {
            for (String fName : fileNames) {
                if (fName.contains(md5Prefix)) {
                    if (!fName.contains(Long.toString(versionTimestamp))) {
                        FileUtils.deleteAll(FileUtils2.getMusicPath() + "/" + fName);
                        removedLegacy = true;
                    }
                    break;
                }
            }
        }
        return removedLegacy;
    }

    /**
     * Downloads a cloud track to its local path, using the tab position as the download id so that
     * callbacks can report per tab. A position already in downloadingIds is only logged, so
     * repeated taps do not start a second download.
     */
    private void startDownload(final int pos, CloudMusicItem mItem) {
        if (downloadingIds == null) {
            downloadingIds = new ArrayList<>();
        }
        if (!downloadingIds.contains((long) pos)) {
            String filePath = mItem.getLocalPath();
            final DownLoadUtils mDownLoadUtils = new DownLoadUtils(getContext(), (long) pos, mItem.getUrl(), filePath);
            mDownLoadUtils.DownFile(new IDownListener() {
                @Override
                public void onProgress(long id, int progress) {
                    if (uiHandler != null) {
                        // arg1 carries the tab position and arg2 carries the progress value for
                        // the adapter.
                        uiHandler.obtainMessage(msgProgress, (int) id, progress).sendToTarget();
                    }
                }

                @Override
                public void onFailed(long id, int erroe) {
                    // 下载失败
                    Log.e(TAG, "onFailed: " + id + ">>" + erroe);
                    if (isRunning) {
                        if (uiHandler != null) {
                            uiHandler.obtainMessage(msgFailed, (int) id, 0).sendToTarget();
                        }
                    }
                    if (downloadingIds != null) {
                        // id is a long, so remove boxes it to Long and removes the matching
                        // element instead of removing by index. The id must stay a long for this
                        // to hold.
                        downloadingIds.remove(id);
                    }
                }

                @Override
                public void Finished(long id, String savePath) {
                    LogUtil.i(TAG, "Finished : " + id + " >" + savePath);
                    // Only while isRunning is true does a finished download switch to its track.
                    // selectTab then finds the file on disk and applies it.
                    if (isRunning) {
                        if (uiHandler != null) {
                            uiHandler.obtainMessage(msgFinished, (int) id, 0).sendToTarget();
                        }
                        //下载成功后，自动使用该音乐
                        selectTab((int) id);
                    }
                    if (downloadingIds != null) {
                        downloadingIds.remove(id);
                    }
                }

                @Override
                public void Canceled(long id) {
                    Log.e(TAG, "Canceled: " + id);
                    if (isRunning) {
                        if (uiHandler != null) {
                            uiHandler.obtainMessage(msgFailed, (int) id, 0).sendToTarget();
                        }
                    }
                    if (downloadingIds != null) {
                        downloadingIds.remove(id);
                    }
                }
            });
            // Each callback removes this position again, so a failed or cancelled track can be
            // retried.
            downloadingIds.add((long) pos);
        } else {
            Log.e(TAG, "download " + mItem.getUrl() + "  is downloading");
        }
    }

    /**
     * Runs on a worker thread through fetchAndNotify, and an empty bgmUrl loads nothing. Offline,
     * it parses the URL-encoded copy cached in the app cache directory and shows a toast only when
     * no cached text exists. Online, it requests the list, parses it and caches an encoded copy.
     * bgmFetched is set only after that write, so a failed fetch is retried on the next call.
     */
    private void fetchBgmList() {
        if (TextUtils.isEmpty(bgmUrl)) {
            Log.i(TAG, "mBGMUrl is null " + bgmRequested);
            return;
        } else {
            File cacheDir = mContext.getCacheDir();
            File file = new File(cacheDir, MD5.getMD5("rd_new_bgMusic.url"));
            if (bgmFetched) return;
            if (CoreUtils.checkNetworkInfo(mContext) == 0) {
                if (file.exists()) {
                    String data2 = FileUtils.readTxtFile(file.getAbsolutePath());
                    if (!TextUtils.isEmpty(data2)) {
                        try {
                            String decoded = URLDecoder.decode(data2, "UTF-8");
                            if (!TextUtils.isEmpty(decoded)) {
                                parseCloudMusicList(decoded);
                            }
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        }
                        return;
                    }
                }
                // Posted to the main looper because this method runs off the main thread.
                new Handler(Looper.getMainLooper()).post(() -> showToast(R.string.please_open_wifi));
                return;
            } else {
                String data = NetUtils.request(bgmUrl, "bk_music");
                if (!TextUtils.isEmpty(data)) {
                    parseCloudMusicList(data);
                    try {
                        // Stored URL-encoded and decoded with the same charset when it is read
                        // back offline.
                        String encoded = URLEncoder.encode(data, "UTF-8");
                        FileUtils.writeText2File(encoded, file.getAbsolutePath());
                        bgmFetched = true;
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Fills cloudMusicList from JSON whose code is 0 and whose data array holds objects with file,
     * name, cover and an optional updatetime. The list is cleared only when such an array exists,
     * so other responses keep the previous list. A missing required key throws JSONException,
     * which stops the loop but keeps the entries already added.
     */
    private void parseCloudMusicList(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            int code = jsonObject.optInt("code", -1);
            if (code == 0) {
                JSONArray array = jsonObject.optJSONArray("data");
                if (array != null) {
                    int arrayLen = array.length();
                    cloudMusicList.clear();
                    // Listed once before the loop. It is null when the folder cannot be listed,
                    // and deleteStaleCache accepts that.
                    String[] fileNames = new File(FileUtils2.getMusicPath()).list((dir, name) -> acceptMp3(dir, name));
                    for (int i = 0; i < arrayLen; i++) {
                        JSONObject tempObject = array.getJSONObject(i);
                        if (tempObject != null) {
                            String remotePath = tempObject.getString("file");
                            String musicName = tempObject.getString("name");
                            // optLong gives 0 when updatetime is absent, and that 0 then becomes
                            // part of the file name.
                            long updateTime = tempObject.optLong("updatetime");
                            String md5Prefix = MD5.getMD5(remotePath) + "_";
                            deleteStaleCache(md5Prefix, fileNames, updateTime);
                            // Local path is the music folder plus the MD5 of the file URL, an
                            // underscore, the update time and .mp3. A new update time therefore
                            // gives a new path, and the old file was removed just before.
                            String localPath = (FileUtils2.getMusicPath() + "/" + md5Prefix + updateTime + ".mp3").trim();
                            CloudMusicItem myMusic = new CloudMusicItem(musicName, remotePath, tempObject.getString("cover"), localPath, updateTime);
                            cloudMusicList.add(myMusic);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * msgReset is queued before the worker starts, so the handler rebuilds the two fixed tabs
     * before msgListReady, arriving on the same queue, appends the cloud tabs.
     */
    private void startBgmFetch() {
        if (uiHandler != null) {
            uiHandler.obtainMessage(msgReset).sendToTarget();
        }
        ThreadPoolUtils.execute(this::fetchAndNotify);
    }

    /**
     * Captures the timeline's current music as the state cancel returns to, sets both sliders from
     * the mix config with their listeners, then builds the tab list and starts the cloud fetch.
     * bindViews and createHandler must have run first.
     */
    private void initMusicPanel() {
        currentMusic = TimelineParams.getInstance().getMusic();
        selectedMusic = currentMusic;
        // With no music, the index becomes -1 so cancel restores no tab, and the slider starts
        // disabled.
        if (currentMusic == null) {
            initialMusicIndex = -1;
            musicVolumeBar.setEnabled(false);
            musicIcon.setImageResource(R.drawable.vepub_music_soundtrack_enabled);
        } else {
            musicVolumeBar.setEnabled(true);
        }
        musicTitle = mixConfig.getMusicName();
        savedMusicFactor = mixConfig.getMusicFactor();
        musicVolumeBar.setProgress(savedMusicFactor);
        musicVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Captured when a drag starts, so setProgress calls from code, made with fromUser
            // false or before any drag, leave a track's mix factor alone.
            Music mMusic;
            private boolean resumeOnStop;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Remembers whether the latest change came from the user, so playback resumes only
                // after a user drag.
                resumeOnStop = fromUser;
                if (mMusic != null && fromUser) {
                    mixConfig.setMusicFactor(progress);
                    mMusic.setMixFactor(mixConfig.getMusicFactor());
                }
                // The icon follows the value only while the slider is enabled, so a disabled
                // slider keeps its disabled or mute icon.
                if (musicVolumeBar.isEnabled()) {
                    if (progress == 0) {
                        musicIcon.setImageResource(R.drawable.vepub_music_soundtrack_mute);
                    } else {
                        musicIcon.setImageResource(R.drawable.vepub_music_soundtrack_n);
                    }
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mMusic = TimelineParams.getInstance().getMusic();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mMusic != null) {
                    mixConfig.setMusicFactor(seekBar.getProgress());
                    mMusic.setMixFactor(mixConfig.getMusicFactor());
                }
                if (resumeOnStop) {
                    if (!editor.isPlaying()) {
                        editor.start();
                    }
                }
            }
        });

        // Original factor captured for cancel, and also the value an unmute restores until the
        // slider moves.
        savedOriginalFactor = mixConfig.getFactor();
        lastOriginalFactor = savedOriginalFactor;
        voiceSeekBar.setProgress(savedOriginalFactor);
        voiceSeekBar.setEnabled(!originalAudioDisabled);
        if (originalAudioDisabled) {
            voiceIcon.setImageResource(R.drawable.vepub_music_original_enabled);
        }
        // 视频原声声音控制
        voiceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private boolean voiceTracking;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Updated on every change, including setProgress from code, so unmuting returns to
                // the last value shown.
                lastOriginalFactor = progress;
                voiceTracking = fromUser;
                // Only user moves reach the editor and the optional mix-factor listener.
                if (fromUser) {
                    mixConfig.setFactor(progress);
                    editor.getEditorVideo().setOriginalMixFactor(mixConfig.getFactor());
                    if (mixListener != null) {
                        mixListener.onMixFactorChanged(mixConfig.getFactor());
                    }
                }
                if (voiceSeekBar.isEnabled()) {
                    if (progress == 0) {
                        voiceIcon.setImageResource(R.drawable.vepub_music_original_mute);
                    } else {
                        voiceIcon.setImageResource(R.drawable.vepub_music_original_n);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (voiceTracking) {
                    if (!editor.isPlaying()) {
                        editor.start();
                    }
                }
            }
        });

        // 装载音乐
        mAdapter = new TextIconAdapter(getContext(), Glide.with(this));
        // Tabs scroll horizontally, and the adapter shows download progress on each item.
        musicList.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        musicList.setAdapter(mAdapter);
        mAdapter.setShowProgress(true);
        mAdapter.setOnItemClickListener((position, t) -> onTabItemClick(position, t));
        startBgmFetch();

    }



    /**
     * All panel updates run here on the main thread, while the worker and download code only send
     * messages.
     */
    private void createHandler() {
        uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message mess) {
                switch (mess.what) {
                    case msgLoading:
                        DialogUtils.showLoading(mContext
                                .getApplicationContext(), R.string.isloading);
                        break;
                    case msgProgress:
                        int pos = mess.arg1;
                        mAdapter.setProgress(pos, mess.arg2);
                        break;
                    case msgReset:
                        // 清空所有数据
                        tabItems.clear();
                        // The two fixed tabs come first, and the highlighted one shows musicTitle
                        // in place of its default label.
                        if (selectedTab == 0) {
                            tabItems.add(new MusicTabInfo(musicTitle, String.valueOf(R.drawable.vepub_music_local_p)));
                            tabItems.add(new MusicTabInfo(getString(R.string.music_yun), String.valueOf(R.drawable.vepub_music_yun_n)));
                        } else if (selectedTab == 1) {
                            tabItems.add(new MusicTabInfo(getString(R.string.local), String.valueOf(R.drawable.vepub_music_local_n)));
                            tabItems.add(new MusicTabInfo(musicTitle, String.valueOf(R.drawable.vepub_music_yun_p)));
                        } else {
                            tabItems.add(new MusicTabInfo(getString(R.string.local), String.valueOf(R.drawable.vepub_music_local_n)));
                            tabItems.add(new MusicTabInfo(getString(R.string.music_yun), String.valueOf(R.drawable.vepub_music_yun_n)));
                        }
                        break;
                    case msgListReady:
                        DialogUtils.dismissDialog();
                        // 添加数据前，需要跳过已经存在的旧数据
                        int listSize = cloudMusicList.size();
                        int prevSize = tabItems.size();
                        // Cloud tabs follow the fixed ones, so curSlot is the list index of the
                        // selected cloud track. For example, with two fixed tabs and selectedTab
                        // 4, curSlot is 2 and the third track gets the highlighted icon. For tab 0
                        // or 1, curSlot is negative and no cloud tab is highlighted.
                        int curSlot = selectedTab - prevSize;
                        MusicTabInfo mTabInfo;
                        for (int i = 0; i < listSize; i++) {
                            CloudMusicItem mItem = cloudMusicList.get(i);
                            mTabInfo = new MusicTabInfo(mItem.getName(), String.valueOf((curSlot == i) ? R.drawable.vepub_music_yun_old_p : R.drawable.vepub_music_yun_old_n));
                            tabItems.add(mTabInfo);
                        }
                        // Hands the full list and the selected position to the adapter in a single
                        // step.
                        mAdapter.setData(tabItems, selectedTab);
                        break;
                    case msgFinished:
                        int pos2 = mess.arg1;
                        // Finished and failed downloads both set the item's progress to 100.
                        mAdapter.setProgress(pos2, 100);
                        break;
                    case msgFailed:
                        int pos3 = mess.arg1;
                        // The toast shows only while running, but the progress is set either way.
                        if (isRunning){
                            showToast(R.string.please_open_wifi);
                        }
                        mAdapter.setProgress(pos3, 100);
                        break;
                }
            }
        };
    }

    /**
     * Finds the panel views and wires the clicks. The original-audio row is shown only when
     * voiceVolumeVisible is true.
     */
    private void bindViews() {
        ((TextView) findViewById(R.id.tvBottomTitle)).setText(R.string.music);
        musicVolumeBar = (SeekBar) findViewById(R.id.sb_factor);
        musicIcon = (ImageView) findViewById(R.id.iv_factor);

        voiceVolumeLayout = (LinearLayout) findViewById(R.id.ll_voice_volume);
        if (voiceVolumeVisible) {
            voiceVolumeLayout.setVisibility(View.VISIBLE);
        } else {
            voiceVolumeLayout.setVisibility(View.GONE);
        }
        voiceIcon = (ImageView) findViewById(R.id.iv_voice);
        voiceSeekBar = (SeekBar) findViewById(R.id.sb_voice);
        findViewById(R.id.ivCancel).setOnClickListener(v -> onCancelClick(v));
        findViewById(R.id.ivSure).setOnClickListener(v -> onSureClick(v));
        musicList = (RecyclerView) findViewById(R.id.rv_music);
        musicIcon.setOnClickListener(v -> onMusicToggleClick(v));
        voiceIcon.setOnClickListener(v -> onOriginalToggleClick(v));
    }

    /**
     * Runs on the thread pool. msgListReady is sent after the fetch whether or not it loaded
     * anything, and nothing is sent once the view is destroyed.
     */
    private void fetchAndNotify() {
        // 原线程 执行耗时操作
        fetchBgmList();// 耗时操作
        // 耗时操作执行完毕，将结果传递给主线程去更新UI
        if (uiHandler != null) {
            uiHandler.obtainMessage(msgListReady).sendToTarget();
        }
    }

    /**
     * Only the position matters; the clicked item object is not used.
     */
    private void onTabItemClick(final int position, Object t) {
        selectTab(position);
    }

    /**
     * The host Activity must implement EditorControl and MixConfigProvider or these casts throw
     * ClassCastException, while MixFactorListener is optional. The index, name and factor read
     * here are what cancel restores.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        editor = (EditorControl) context;
        mixConfig = ((MixConfigProvider) context).getMixConfig();
        selectedTab = mixConfig.getMusicIndex();
        initialMusicIndex = selectedTab;
        initialMusicName = mixConfig.getMusicName();
        originalAudioDisabled = editor.hasChanges();
        initialMusicFactor = mixConfig.getMusicFactor();
        if (context instanceof MixFactorListener) {
            mixListener = (MixFactorListener) context;
        }
    }

    /**
     * Order matters: the views must exist before the panel is filled, and uiHandler must exist
     * before initMusicPanel sends msgReset, or the fixed tabs are never added.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.vepub_music_fragment, container, false);
        bindViews();
        createHandler();
        initMusicPanel();
        return mRoot;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 is the request code used by openLocalMusic.
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    AudioMusicInfo mData = (AudioMusicInfo) data.getParcelableExtra("musicinfo.....");
                    // Stores the current slider value first, so the new track starts at the level
                    // the user set.
                    mixConfig.setMusicFactor(musicVolumeBar.getProgress());
                    musicTitle = mData.getName();
                    refreshTabsAfterPick(selectedTab, musicTitle);
                    mixConfig.setMusicInfo(selectedTab, musicTitle);
                    Music mLocal = BaseVirtual.createMusic(mData.getPath());

                    // Start and end arrive in milliseconds and are converted before trimming the
                    // track.
                    mLocal.setTimeRange(TimeUtils.ms2s(mData.getStart()),
                            TimeUtils.ms2s(mData.getEnd()));
                    mLocal.setMixFactor(mixConfig.getMusicFactor());
                    selectedMusic = mLocal;
                    if (fadeDuration > 0) {
                        mLocal.setFadeInOut(fadeDuration, fadeDuration);
                    } else {
                        mLocal.setFadeInOut(TimeUtils.ms2s(800), TimeUtils.ms2s(800));
                    }
                    TimelineParams.getInstance().setMusic(mLocal);
                    // Passes false to reload, unlike selectTab, which passes true.
                    restartPlayer(false);
                    setMusicEnabled(true);
                }
                lastSelectedTab = selectedTab;
            } else {
                // 返回
                refreshTabsAfterPick(lastSelectedTab, musicTitle);
                // Cancelled pick: the fixed tabs show the last applied state, and a previously
                // applied cloud tab is highlighted again. With nothing applied before (-1), the
                // music slider is disabled. selectedTab then falls back to lastSelectedTab.
                if (lastSelectedTab >= 0) {
                    if (lastSelectedTab > 1) {
                        if (lastSelectedTab > 1 && lastSelectedTab <= cloudMusicList.size() + 1) {
                            mAdapter.updateItem(lastSelectedTab, new MusicTabInfo(cloudMusicList.get(lastSelectedTab - 2 + 1 - 1).getName(), String.valueOf(R.drawable.vepub_music_yun_old_p)));
                        }
                    }
                } else {
                    setMusicEnabled(false);
                }
                selectedTab = lastSelectedTab;
                mAdapter.setChecked(selectedTab);
            }
        }
    }


    /**
     * Detaches the slider listeners, cancels every download and drops the handler, so later
     * callbacks and the worker's final message find uiHandler null and post nothing.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (musicVolumeBar != null) {
            musicVolumeBar.setOnSeekBarChangeListener(null);
        }
        if (voiceSeekBar != null) {
            voiceSeekBar.setOnSeekBarChangeListener(null);
        }
        if (downloadingIds != null) {
            DownLoadUtils.forceCancelAll();
            downloadingIds.clear();// 清空所有正在下载的内容
        }
        uiHandler = null;
    }


}
