/*
 * Imports music into a local folder from text the user types or pastes, and lists that folder's
 * files newest first. parseInput picks a route. Page links of two music sites are rewritten to a
 * direct mp3 address, links ending in .mp3 or .wav are fetched as they are, and short-video share
 * links go through a server lookup that returns a video address. Any other text is downloaded and,
 * if it holds video, reduced to an mp3. Both download paths share one queue, one request field and
 * one progress dialog, and each success refreshes the list through loadLocalMusicList. The
 * clipboard is read for a share link the first time the fragment becomes visible.
 */
package com.dalmeren.music;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.functions.Consumer;

import com.dalrivio.publik.utils.FileUtils2;
import app.util.Logger;

import com.dalmeren.common.BaseFragment;
import com.dalmeren.common.FileManager;
import com.dalmeren.component.EmptyView;
import com.dalmeren.component.LoadingDialog2;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.component.player.MusicPlayer;
import com.dalmeren.music.adapter.MusicListAdapter;
import com.dalmeren.music.entity.Music;
import com.dalmeren.request.ApiObserver;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.request.ResourceRequest;
import com.dalmeren.ui.R;
import com.lansosdk.videoeditor.MediaInfo;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;

import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;

import callback.AudioExtractCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import response.CommentInfo;
import response.DataResult;

import videoedit.VideoUtils;

public class MusicDownloadFragment extends BaseFragment {

    private AutoCompleteTextView inputView;
    private MusicListAdapter adapter;
    private ListView listView;
    private View emptyView;
    /**
     * The adapter is given this same list instance in onViewCreated, so the list is cleared and
     * refilled in place and never reassigned.
     */
    private List<Music> musicList = new ArrayList<>();

    /**
     * Created in onViewCreated and stopped in onDestroy; every download in this fragment is added
     * to this one queue.
     */
    private DownloadQueue downloader;
    /**
     * Holds only the most recent request, because each download overwrites it; onDestroy cancels
     * just that one.
     */
    private DownloadRequest downloadRequest;
    /**
     * Shared by the parse, download and extraction steps, so each step resets its message before
     * showing it. It is created in onViewCreated, which must run before any of them.
     */
    private LoadingDialog2 progressDialog;
    /**
     * Set only once a clip has actually been read, so the clipboard is parsed at most once per
     * fragment instance.
     */
    private boolean clipboardChecked = false;

    /**
     * Tests the input against three share-link patterns in turn. Each pattern that matches shows
     * the dialog and starts its own server lookup, and the method returns true if any of them
     * matched. The checks are independent, so text holding two kinds of link starts two lookups.
     */
    private boolean parseShareLink(String input) {
        boolean result = false;
        //处理抖音分享链接
        Pattern pattern = Pattern.compile("(http|https)(://v.douyin.com/)([\\w]+)");
        Matcher matcher = pattern.matcher(input);
        // find() rather than matches() lets the link sit inside longer share text. group() returns
        // the whole match: the scheme, the host and the run of word characters after it, stopping
        // at the first other character.
        if(matcher.find()) {
            result = true;
            progressDialog.setMessage("正在解析");
            progressDialog.show();
            fetchVideoUrl(matcher.group(), url -> showLinkPrompt(url));
        }
        //处理快手分享链接
        pattern = Pattern.compile("(http|https)(://v.kuaishou.com/)([\\w]+)");
        matcher = pattern.matcher(input);
        if(matcher.find()) {
            result = true;
            progressDialog.setMessage("正在解析");
            progressDialog.show();
            fetchVideoUrl(matcher.group(), url -> showLinkPromptB(url));
        }
        //处理微视分享链接
        pattern = Pattern.compile("(http|https)(://h5.weishi.qq.com/)[^\\s]*");
        matcher = pattern.matcher(input);
        if(matcher.find()) {
            result = true;
            progressDialog.setMessage("正在解析");
            progressDialog.show();
            fetchVideoUrl(matcher.group(), url -> showLinkPromptC(url));
        }
        return result;
    }

    /**
     * Asks the server for the video address behind a share link and passes it to the callback. The
     * prompt methods used as callbacks dismiss the dialog themselves.
     */
    private void fetchVideoUrl(String shardLink, Consumer<String> callback) {
        ObservableDecorator.decorateRx2(ResourceRequest.get().getNoWatermarkVideo(getContext(), shardLink)).subscribe(new ApiObserver<DataResult>() {
            @Override
            public void onResult(DataResult result) {
                String message = "链接处理失败，请手动处理~";
                CommentInfo data = result.getData();
                // The callback runs only when the response has data and a callback was given, and
                // the early return skips the failure toast. With no data, the dialog is closed and
                // the toast is shown instead.
                if(data != null && callback != null) {
                    try {
                        // The address may be empty; the prompt methods check for that and show
                        // their own toast.
                        callback.accept(data.getVideo_url());
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
                progressDialog.dismiss();
                showToast(message);
            }
            @Override
            public void onComplete() {
                // Closes the dialog on the path where onResult returned without closing it, such
                // as when the callback threw.
                progressDialog.dismiss();
            }
            @Override
            public void onError(Throwable e) {
                progressDialog.dismiss();
                showToast("服务器请求失败，请稍后重试~");
            }
        });
    }

    /**
     * Downloads a direct audio link into the import folder. The file name comes from the URL's
     * hash plus the given extension: a hash of -42 gives music_42.mp3. The same URL therefore
     * always maps to the same file name.
     */
    private void downloadMusicFile(final String input, String extension) {
        String fileName = "music_" + Math.abs(input.hashCode()) +"."+extension;
        downloadRequest = new DownloadRequest(input, RequestMethod.GET, FileManager.get().getMusicImportPath(), fileName, true, true);
        //下载之。
        progressDialog.setMessage("正在下载");
        progressDialog.show();
        // The 1 is handed back to the listener as what, which neither listener here reads.
        downloader.add(1, downloadRequest, new DownloadListener() {
            @Override
            public void onFinish(int what, String filePath) {
                progressDialog.dismiss();
                // Reloading the folder is what makes the new file appear in the list.
                loadLocalMusicList();
            }

            @Override
            public void onProgress(int what, int progress, long fileCount, long speed) {
                progressDialog.setMessage("正在下载"+progress+"%");
            }

            @Override
            public void onDownloadError(int what, Exception e) {
                Logger.error(e);
                progressDialog.dismiss();
                showToast("下载失败");
            }

            @Override
            public void onCancel(int what) {
                progressDialog.dismiss();
            }

            @Override
            public void onStart(int what, boolean resume, long rangeSize, Headers responseHeaders, long allCount) {

            }
        });
    }

    /**
     * Downloads any URL to a file without an extension, then inspects it. If it has a video track,
     * the audio is written to the same name plus .mp3 and the download is deleted. If it has no
     * video, the file is kept as it is and listed. If MediaInfo cannot read it, only the dialog is
     * closed.
     */
    private void downloadAndExtractAudio(final String input) {
        // With no extension on the download, the extracted file gets a different name in the same
        // folder, for example music_42 next to music_42.mp3.
        String fileName = "music_" + Math.abs(input.hashCode());
        downloadRequest = new DownloadRequest(input, RequestMethod.GET, FileManager.get().getMusicImportPath(), fileName, true, true);
        //下载之。
        progressDialog.setMessage("正在下载");
        progressDialog.show();
        downloader.add(1, downloadRequest, new DownloadListener() {
            @Override
            public void onFinish(int what, String filePath) {
                //去提取内容，然后删除。
                MediaInfo info = new MediaInfo(filePath);
                // When prepare fails, the downloaded file stays on disk but the list is not
                // refreshed, so it appears only on the next reload.
                if(info.prepare()) {
                    if(info.isHaveVideo()) {
                        progressDialog.setMessage("正在处理");
                        VideoUtils.extractAudio(filePath, FileManager.get().getMusicImportPath() + File.separator + fileName + ".mp3", new AudioExtractCallback() {
                            @Override
                            public void onSuccess(String s) {
                                progressDialog.dismiss();
                                // The raw download is deleted only after a successful extraction.
                                // On error it stays in the import folder and shows up in the list
                                // on the next reload.
                                FileUtils2.deleteFile(filePath);
                                loadLocalMusicList();
                            }

                            @Override
                            public void onError(String s) {
                                progressDialog.dismiss();
                            }
                        });
                    } else {
                        progressDialog.dismiss();
                        loadLocalMusicList();
                    }
                } else {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onProgress(int what, int progress, long fileCount, long speed) {
                progressDialog.setMessage("正在下载"+progress+"%");
            }

            @Override
            public void onDownloadError(int what, Exception e) {
                Logger.error(e);
                progressDialog.dismiss();
                showToast("下载失败");
            }

            @Override
            public void onCancel(int what) {
                progressDialog.dismiss();
            }

            @Override
            public void onStart(int what, boolean resume, long rangeSize, Headers responseHeaders, long allCount) {

            }
        });
    }
    /**
     * Closes the parsing dialog and shows the resolved address in a confirm dialog; confirming
     * sends it to downloadAndExtractAudio. The throws clause lets it serve as the RxJava Consumer
     * passed to fetchVideoUrl.
     */
    private void showLinkPrompt(String input) throws Exception{
        progressDialog.dismiss();
        if(!TextUtils.isEmpty(input)){
            new PromptDialog(getActivity(), input, new PromptDialog.OnCloseListener() {
                @Override
                public void onClick(Dialog dialog, boolean confirm) {
                    dialog.dismiss();
                    if (confirm) {
                        downloadAndExtractAudio(input);
                    }
                }
            }).setTitle("检测到下载链接")
                    .setPositiveButton("确定")
                    .setNegativeButton("取消")
                    .show();
        } else {
            showToast("解析失败");
        }
    }

    /**
     * Runs the same steps as showLinkPrompt for addresses resolved from the second share-link
     * pattern.
     */
    private void showLinkPromptB(String input) throws Exception{
        progressDialog.dismiss();
        if(!TextUtils.isEmpty(input)){
            new PromptDialog(getActivity(), input, new PromptDialog.OnCloseListener() {
                @Override
                public void onClick(Dialog dialog, boolean confirm) {
                    dialog.dismiss();
                    if (confirm) {
                        downloadAndExtractAudio(input);
                    }
                }
            }).setTitle("检测到下载链接")
                    .setPositiveButton("确定")
                    .setNegativeButton("取消")
                    .show();
        } else {
            showToast("解析失败");
        }
    }

    /**
     * Runs the same steps as showLinkPrompt for addresses resolved from the third share-link
     * pattern.
     */
    private void showLinkPromptC(String input) throws Exception{
        progressDialog.dismiss();
        if(!TextUtils.isEmpty(input)){
            new PromptDialog(getActivity(), input, new PromptDialog.OnCloseListener() {
                @Override
                public void onClick(Dialog dialog, boolean confirm) {
                    dialog.dismiss();
                    if (confirm) {
                        downloadAndExtractAudio(input);
                    }
                }
            }).setTitle("检测到下载链接")
                    .setPositiveButton("确定")
                    .setNegativeButton("取消")
                    .show();
        } else {
            showToast("解析失败");
        }
    }
    private void onDownloadClick(View v) {
        parseInput();
    }

    /**
     * Applies the checks in order, and the first that applies returns. A music-site page link is
     * therefore rewritten before the extension tests. The fallback to downloadAndExtractAudio runs
     * only when no share link matched.
     */
    private void parseInput() {
        String input = inputView.getText().toString().trim();
        if(TextUtils.isEmpty(input)){
            showToast("请输入音乐链接");
            return;
        }
        //处理音乐单个链接
        if(input.contains("https://m.kuwo.cn/yinyue/")) {
            // Captures the digits after "yinyue/" as the track id. If no digits follow, the input
            // falls through to the later checks unchanged.
            Pattern pattern = Pattern.compile("(yinyue/)(\\d+)");
            Matcher matcher = pattern.matcher(input);
            if(matcher.find()) {
                input = "http://antiserver.kuwo.cn/anti.s?format=mp3&rid=" + matcher.group(2) +"&type=convert_url&response=res";
                //下载之。
                downloadMusicFile(input, "mp3");
                return ;
            }
        }
        //处理网易云链接
        if(input.contains("https://y.music.163.com")) {
            // Takes the first "id=" followed by digits; if none is found, the input falls through
            // to the later checks.
            Pattern pattern = Pattern.compile("(id=)(\\d+)");
            Matcher matcher = pattern.matcher(input);
            if(matcher.find()) {
                input = "http://music.163.com/song/media/outer/url?id="+matcher.group(2)+".mp3";
                downloadMusicFile(input, "mp3");
                return ;
            }
        }
        //处理MP3链接
        if(input.endsWith(".mp3")) {
            downloadMusicFile(input, "mp3");
            return ;
        }
        //处理WAV链接
        if(input.endsWith(".wav")) {
            downloadMusicFile(input, "wav");
            return ;
        }
        //处理短视频分享链接
        if(parseShareLink(input)) {
            return ;
        }
        // Any remaining text, even text that is not a URL, is handed to the downloader as it is.
        downloadAndExtractAudio(input);
    }

    /**
     * Rebuilds musicList from the import folder. Each file's id is its modification time in
     * milliseconds as text, and its name and path come from the file. The duration is set only
     * when MediaInfo can read the file: the audio duration is scaled by 1000, so 3.5 becomes 3500.
     */
    private void loadLocalMusicList() {
        String musicPath = FileManager.get().getMusicImportPath();
        musicList.clear();
        try{
            File[] listFiles = new File(musicPath).listFiles();
            // listFiles returns null when the folder is missing or unreadable; the list then stays
            // empty and the empty view shows.
            if (listFiles != null && listFiles.length > 0) {
                Music music;
                for (File file : listFiles) {
                    music = new Music();
                    music.setId(String.valueOf(file.lastModified()));
                    music.setName(file.getName());
                    music.setPath(file.getAbsolutePath());
                    //get duration
                    MediaInfo mi = new MediaInfo(file.getAbsolutePath());
                    if (mi.prepare()) {
                        music.setDuration((int) (mi.aDuration * 1000));
                    }
                    musicList.add(music);
                }
            }
        } catch (Exception e){
        }
        // Ids are compared as strings in descending order. This gives newest first only while all
        // timestamps have the same number of digits, as current millisecond times do with 13.
        Collections.sort(musicList, new Comparator<Music>() {
            @Override
            public int compare(Music o1, Music o2) {
                return o2.getId().compareTo(o1.getId());
            }
        });
        adapter.notifyDataSetChanged();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_music_download, null);
    }

    /**
     * Cancels only the last request made, then stops the whole queue.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(downloadRequest != null) {
            downloadRequest.cancel();
        }
        if(downloader != null) {
            downloader.stop();
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the shared player so a track started from this list does not keep playing once the
        // view is gone.
        MusicPlayer.get().stop();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        if(adapter != null) {
            adapter.clearSelection();
        }
        MusicPlayer.get().stop();
        super.onPause();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        inputView = view.findViewById(R.id.input);
        View _view = view.findViewById(R.id.downloadTv);
        _view.setOnClickListener(v -> onDownloadClick(v));
        adapter = new MusicListAdapter(activity, musicList);
        adapter.setListType(1);
        adapter.setEnabled(false);
        listView = view.findViewById(R.id.listView);
        listView.setAdapter(adapter);

        emptyView = new EmptyView(view).setIcon(R.drawable.music_empty).setMessage("暂无音乐~").getView();
        listView.setEmptyView(emptyView);
        // The queue and the dialog must exist before any download or parse, so they are created
        // here, before the first list load.
        downloader = NoHttp.newDownloadQueue();
        progressDialog = new LoadingDialog2(activity);
        /**
         * 加载导入的本地音乐
         */
        loadLocalMusicList();
    }

    /**
     * When the fragment is hidden, the adapter's selection is cleared. The first time it becomes
     * visible while attached, the first clipboard item is read as text and tried as a share link.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(!isVisibleToUser) {
            if(adapter != null) adapter.clearSelection();
        } else if(isAdded() && !clipboardChecked) {
            ClipboardManager cbm = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            if(cbm != null && cbm.getPrimaryClip() != null) {
                String input = cbm.getPrimaryClip().getItemAt(0).coerceToText(getActivity()).toString();
                //处理短视频分享链接
                parseShareLink(input);
                // Set whether or not a link matched, so a non-link clip is not read again. It
                // stays unset when the clipboard has no clip.
                clipboardChecked = true;
            }
        }
    }
}
