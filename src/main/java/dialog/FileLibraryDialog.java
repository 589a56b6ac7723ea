/*
 * Shows a full-screen list of the playable audio files in one folder, with a bottom player bar and
 * per-item menus to convert to text, rename, delete, move, share or export as a video. refreshList
 * clears fileList and scans the folder on a pool thread. loadFiles then posts a message, and the
 * handler passes the list to the adapter on the thread that created the dialog. Tapping a row
 * loads that file into the single VirtualAudio player; its prepared callback starts playback, and
 * its position callback drives the time label and seek bar. Leaving through back, convert-to-text
 * or a finished video export sets player to null, after which isPlaying reports false.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.activity.VideoPreviewActivity;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.api.TextCallback;
import com.pelvovik.demo.recorder.activity.ConvertToTextActivity;
import com.pelvovik.demo.recorder.adapter.FileLibraryAdapter;
import com.pelvovik.demo.recorder.bean.RecordAudioInfo;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.model.TextNode;
import com.pelvovik.ui.ExtSeekBar2;
import com.vecore.BaseVirtual;
import com.vecore.Music;
import com.vecore.PlayerControl;
import com.vecore.VirtualAudio;
import com.vecore.VirtualVideo;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;
import com.vecore.models.VideoConfig;

import app.edit.ui.ExportHelper;

import app.audio.AudioScanner;

import app.edit.callback.VideoCallback;

import app.media.BitmapCapture;
import app.media.PathUtils2;
import app.media.TimeFormatter;
import app.media.TimeUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import misc.AppFileUtils;
import misc.LocalAudioLoader;

public class FileLibraryDialog extends Dialog {
    private RecyclerView recyclerView;
    private Activity activity;
    private FileLibraryAdapter adapter;
    private TextView tvName;
    private TextView tvGeShi;
    private TextView tvPlayTime, tvTotalTime;
    private ExtSeekBar2 sbTime;
    private VirtualAudio player;
    /**
     * Path of the file currently loaded into player. It is compared with the clicked row's path to
     * tell a play/pause toggle apart from loading a new file.
     */
    private String playPath;
    private RelativeLayout rlPlay;
    private ImageView ivPlay, ivClose;
    /**
     * Playable files of the folder being viewed. refreshList clears it, loadFiles fills it on a
     * pool thread, and handler then gives it to the adapter.
     */
    private ArrayList<RecordAudioInfo> fileList = new ArrayList<>();
    private ArrayList<RecordAudioInfo> folderList = new ArrayList<>();//用于移动到
    private RecordAudioInfo currentFile;
    private FileLibraryListener listener;

    private int playingPosition = -1;//当前正在播放的item的index
    /**
     * Synthetic directory entry for the recordings root, built in onCreate and offered as a move
     * target.
     */
    private RecordAudioInfo rootInfo;

    public FileLibraryDialog(@NonNull Activity context) {
        super(context);
        activity = context;
    }

    /**
     * Copies every folder except those whose name equals currentFile's, so the folder being viewed
     * is not offered as a move target. The root entry is added later, in onCreate.
     */
    public static FileLibraryDialog create(final Activity context, final RecordAudioInfo currentFile, ArrayList<RecordAudioInfo> folderList, FileLibraryListener listener) {
        FileLibraryDialog dlg = new FileLibraryDialog(context);
        dlg.currentFile = currentFile;
        dlg.listener = listener;
        for (int i = 0; i < folderList.size(); i++) {
            RecordAudioInfo info = folderList.get(i);
            if (!currentFile.getName().equals(info.getName())) {
                dlg.folderList.add(info);
            }
        }
        return dlg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vemultitrack_dialog_file_audio);
        findViewById(R.id.iv_left).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_close).setVisibility(View.GONE);
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText(currentFile.getName());
        findViewById(R.id.iv_left).setOnClickListener(this::onBackClicked);
        // The root entry is inserted at the front of folderList before any load, so MoveFileDialog
        // can always offer it.
        rootInfo = new RecordAudioInfo();
        rootInfo.setDirectory(true);
        rootInfo.setPath(PathUtils2.getRecordDir());
        rootInfo.setName("根目录");
        folderList.add(0, rootInfo);
        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        adapter = new FileLibraryAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setFileLibraryListener(new FileLibraryAdapter.OnItemListener() {
            @Override
            public void onItemClick(boolean isNotDirectory, int pos) {
                rlPlay.setVisibility(View.VISIBLE);
                RecordAudioInfo info = adapter.getItemInfo(pos);
                // Clicking the same row again, while it still holds the loaded file, only toggles
                // play and pause. After a reload the row may hold another file; that, like a
                // different row, rebuilds the player, and playback then starts from onPlayerPrepared.
                if (playingPosition == pos && info.getPath().equals(playPath)) { //判断两次点击对象是否是同一个
                    if (isPlaying()) {
                        pausePlayback();
                    } else {
                        startPlayback();
                    }
                } else {
                    playPath = info.getPath();
                    tvGeShi.setText("格式：" + info.getFormat());
                    tvName.setText(info.getName());
                    tvTotalTime.setText(TimeFormatter.formatDuration(info.getDuration()));
                    preparePlayer();
                }
                // Updated after the branch, so the comparison above sees the row that was clicked
                // before this one.
                playingPosition = pos;
            }

            @Override
            public void onMoreClick(boolean isNotDirectory, int pos) {
                // The player bar is paused and hidden before a menu opens, so audio does not keep
                // playing behind it.
                hidePlayer();
                RecordAudioInfo info = adapter.getItemInfo(pos);
                showItemMenu(isNotDirectory, info);
            }

            @Override
            public void onShareClick(int pos) {
                hidePlayer();
                RecordAudioInfo info = adapter.getItemInfo(pos);
                showActions(info);
            }

            @Override
            public boolean isAudioPlaying() {
                return isPlaying();
            }

            @Override
            public void onFolderStateChanged(boolean isFolder) {

            }
        });//点击事件回调

        initViews();
        refreshList(currentFile.getPath());

        // Lifts the player bar above a navigation bar when one exists: 45 + 10 = 55 dp with one,
        // 10 dp without.
        RelativeLayout.LayoutParams phonepps = (RelativeLayout.LayoutParams) rlPlay.getLayoutParams();
        if (TimeUtils.hasNavigationBar(activity)) {
            phonepps.bottomMargin = CoreUtils.dpToPixel(45 + 10);
        } else {
            phonepps.bottomMargin = CoreUtils.dpToPixel(10);
        }

        // Transparent, full-screen window, so the layout draws its own background.
        Window window = getWindow();
        if (null != window) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Pauses, resets and drops the player, dismisses, then calls the listener's onSure. The system
     * back key (onBackPressed) does the teardown without calling the listener.
     */
    private void onBackClicked(View view) {
        hidePlayer();
        player.reset();
        player = null;
        dismiss();
        if (null != listener) {
            listener.onSure();
        }

    }

    private void initViews() {
        rlPlay = (RelativeLayout) findViewById(R.id.rl_play);
        ivPlay = (ImageView) findViewById(R.id.iv_play);
        ivClose = (ImageView) findViewById(R.id.iv_closes);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvGeShi = (TextView) findViewById(R.id.tv_geshi);
        tvPlayTime = (TextView) findViewById(R.id.tv_play_time);
        tvTotalTime = (TextView) findViewById(R.id.tv_total_time);
        sbTime = (ExtSeekBar2) findViewById(R.id.sb_play);
        ivPlay.setOnClickListener(this::onPlayClicked);
        ivClose.setOnClickListener(this::onCloseClicked);
        sbTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Only drags by the user seek; programmatic setProgress calls from
                // onGetCurrentPosition pass false and so do not loop back into a seek. Progress is
                // read as a percentage: 25 on a 200-second clip seeks to 0.25 × 200 = 50 s.
                if (b) {
                    pausePlayback();
                    float seekPosition = i / 100f * player.getDuration();
                    seekPlayer(seekPosition);
                    tvPlayTime.setText(TimeFormatter.formatTime(seekPosition));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        player = new VirtualAudio(activity);
        player.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onGetCurrentPosition(float v) {
                tvPlayTime.setText(TimeFormatter.formatTime(v));
                // Writes the position as a percentage of the duration; for example 30 s of 120 s
                // gives progress 25.
                sbTime.setProgress((int) (v / player.getDuration() * 100));
            }

            @Override
            public void onPlayerCompletion() {
                pausePlayback();//播放完成后需要修改播放器的状态为未播放
            }

            // build() in preparePlayer leads to this callback, so a newly tapped file starts
            // playing without a further tap.
            @Override
            public void onPlayerPrepared() {
                startPlayback();
            }
        });

    }

    /**
     * Stops and resets first, so only the newly chosen track is in the player. The music spans
     * from 0 to its full duration. If createMusic throws, the error is printed and build still
     * runs with nothing added.
     */
    private void preparePlayer() {
        player.stop();
        player.reset();
        try {
            Music music = BaseVirtual.createMusic(playPath);
            music.setTimelineRange(0, music.getDuration());
            player.addMusic(music, true);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        player.build();
    }

    /**
     * The adapter is refreshed so rows can redraw their state through isAudioPlaying.
     */
    private void pausePlayback() {
        player.pause();
        ivPlay.setBackgroundResource(R.drawable.vemultitrack_recorder_file_library_play);
        adapter.notifyDataSetChanged();
    }

    private void seekPlayer(float seekPosition) {
        player.seekTo(seekPosition);
    }

    private void startPlayback() {
        player.start();
        ivPlay.setBackgroundResource(R.drawable.vemultitrack_recorder_file_library_stop);
        adapter.notifyDataSetChanged();
    }


    private void onPlayClicked(View view) {
        if (isPlaying()) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    /**
     * Only pauses and hides the bar; the loaded file stays in player, so tapping the same row
     * again resumes it rather than reloading.
     */
    private void hidePlayer() {
        if (isPlaying()) {
            pausePlayback();
        }
        rlPlay.setVisibility(View.GONE);
    }

    private void onCloseClicked(View view) {
        hidePlayer();
    }

    /**
     * Guards against null because several exit paths set player to null.
     */
    private boolean isPlaying() {
        if (null != player) {
            return player.isPlaying();
        }
        return false;
    }

    /**
     * 点击更多的回调
     */
    private void showItemMenu(boolean hideMove, final RecordAudioInfo info) {
        MoreActionsDialog.showDialog(activity, hideMove, new MoreActionsDialog.MoreActionsListener() {
            @Override
            public void onConvertToText() {
                // Opens conversion with request code 102, then dismisses and drops the player
                // reference without resetting it.
                ConvertToTextActivity.startWithRecord(activity, 102, info);
                dismiss();
                hidePlayer();
                player = null;
            }

            @Override
            public void onRename() {
                renameFile(info);
            }

            @Override
            public void onDelete() {
                // Deletes the file or folder, then rescans the folder being viewed so the list
                // matches the disk.
                AppFileUtils.deleteFileOrDir(info.getPath());
                refreshList(currentFile.getPath());
            }

            @Override
            public void onMove() {
                moveFile(info);
            }
        });
    }

    /**
     * Offers folderList (the root plus the sibling folders) and forwards the chosen path to the
     * listener's onMoveTo. This dialog does not rescan after the move.
     */
    private void moveFile(RecordAudioInfo info) {
        MoveFileDialog.showDialog(activity, folderList, new MoveFileDialog.MoveFileListener() {
            @Override
            public void onFileSelected(String path) {
                listener.onMoveTo(info, path);
            }
        });
    }

    /**
     * 重命名文件
     */
    private void renameFile(RecordAudioInfo info) {
        RenameDialog.showRenameDialog(activity, new RenameDialog.OnRenameListener() {
            @Override
            public void onRenamed(String newName) {
                // Renames on disk, then rescans the current folder so the new name shows.
                renameRecord(info.isDirectory(), info.getPath(), newName);
                refreshList(currentFile.getPath());
            }

            @Override
            public String getText() {
                return info.getName();
            }
        });
    }

    private void showActions(RecordAudioInfo info) {
        ShareDialog2.showDialog(activity, new ShareDialog2.ShareListener() {
            @Override
            public void onExportText() {
                convertToText(info, "text");
            }

            @Override
            public void onExportWord() {
                convertToText(info, "word");
            }

            @Override
            public void onShareAudio() {
                AppFileUtils.shareVideo(activity, info.getPath());
            }

            @Override
            public void onShareVideo() {
                //将音频转换成视频
                exportVideo(info.getPath());
            }
        });
    }

    /**
     * Extracts text from the audio through the SDK and joins the nodes, putting a newline before
     * each one and skipping null text or the literal "null": nodes "a", "null", "b" give "\na\nb".
     * The text is written to an export path built from the item's name and the type ("text" or
     * "word"). Then a document-tree picker opens with request code 200. On failure the message is
     * shown as a toast.
     */
    private void convertToText(RecordAudioInfo info, String type) {
        ArrayList<Music> musics = new ArrayList<>();
        musics.add(BaseVirtual.createMusic(info.getPath()));
        SdkEntry.extractText(activity, true, musics, new TextCallback() {
            @Override
            public void onSuccess(ArrayList<TextNode> nodes) {
                if (null != type) {
                    int length = nodes.size();
                    String text = "";
                    for (int j = 0; j < length; j++) {
                        TextNode node = nodes.get(j);
                        if (null != node.getText()&&!"null".equals(node.getText())) {
                            text += "\n" + node.getText();
                        }
                    }
                    convertedPath = PathUtils2.getExportTextPath(info.getName(), type);
                    FileUtils.writeText2File(text, convertedPath);
                    openFolderTree();
                    Log.e("===>", "===>: " + text + "<><>" + convertedPath);
                }
            }

            @Override
            public void onFailed(String message) {
                TimeUtils.showToast(activity, message);
            }
        });
    }

    /**
     * Builds a video from the audio. Encoding settings come from the SDK export configuration,
     * with a blue background. prepareVideo shows the bundled image for the whole length of the
     * audio and adds the audio as music. Before export starts, a cover bitmap is rendered on a
     * pool thread from a 3-second scene of the same image. On success the preview opens and the
     * player is torn down.
     */
    private void exportVideo(String path) {
        final VideoConfig config = new VideoConfig();
        ExportConfiguration exportConfig = SdkEntry.getSdkService().getExportConfig();
        config.setAspectRatio(exportConfig.getVideoMinSide(), 1f);
        config.setVideoEncodingBitRate(exportConfig.getVideoBitRateBps());
        config.setVideoFrameRate(exportConfig.getVideoFrameRate());
        config.setBackgroundColor(Color.BLUE);
        ExportHelper helper = new ExportHelper(activity, new ExportHelper.ExportListener2() {
            @Override
            public void prepareVideo(VirtualVideo virtualVideo) {
                Scene scene = VirtualVideo.createScene();
                try {
                    Music music = new Music(path);
                    MediaObject mediaObject = new MediaObject(activity, "asset://ic_generate_video.png");
                    mediaObject.setTimelineRange(0, music.getDuration());
                    scene.addMedia(mediaObject);
                    virtualVideo.addScene(scene);
                    virtualVideo.addMusic(music);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onSuccess(String outputPath) {
                VideoPreviewActivity.launch(getContext(), outputPath);
                hidePlayer();
                player.reset();
                player = null;
                dismiss();
            }
        });

        final int videoSize = 720;
        // The cover is 720 wide, and its height is 720 divided by the configured aspect ratio; a
        // ratio of 1.0 gives 720 × 720.
        int height = (int) (videoSize / config.getAspectRatio());
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            Bitmap bitmap = null;

            @Override
            public void onBackground() {
                bitmap = BitmapCapture.capture(activity, videoSize, height, new VideoCallback() {
                    @Override
                    public void onVideoReady(VirtualVideo virtualVideo) {
                        Scene scene = VirtualVideo.createScene();
                        MediaObject mediaObject = null;
                        try {
                            mediaObject = new MediaObject(activity, "asset://ic_generate_video.png");
                        } catch (InvalidArgumentException e) {
                            e.printStackTrace();
                        }
                        mediaObject.setTimelineRange(0, 3);
                        scene.addMedia(mediaObject);
                        virtualVideo.addScene(scene);
                    }
                });
            }

            // onEnd follows onBackground, so bitmap has been captured by the time it is handed to
            // the helper and the export begins.
            @Override
            public void onEnd() {
                super.onEnd();
                helper.setCoverBitmap(bitmap);
                helper.startExport(false, config, false, 0);
            }
        });
    }


    /**
     * 加载文件的时间较长可以开线程加载。
     */
    private void loadFiles(String path) {
        //加载第三方导入的文件
        ArrayList<RecordAudioInfo> thirdFileList = LocalAudioLoader.loadLocalAudio(activity);
        // Lists the non-hidden entries of path. Directories are skipped, and files whose scanned
        // duration is not above 0 are left out as unplayable. Each kept file records its name
        // without extension, absolute path, last-modified time, duration cast to int, extension as
        // format, and formatted size.
        File file = new File(path);
        File[] files = file.listFiles(fileFilter);
        if (files != null) {
            for (File listFile : files) {
                RecordAudioInfo info = new RecordAudioInfo();
                boolean isDirectory = listFile.isDirectory();
                if (!isDirectory) {
                    //如果文件是不能播放的则过滤掉，不显示在列表里面
                    float duration = AudioScanner.getDuration(listFile.getAbsolutePath());
                    if (duration > 0) {
                        info.setDirectory(false);
                        info.setName(AppFileUtils.getFileNameWithoutExtension(listFile.getAbsolutePath()));
                        info.setPath(listFile.getAbsolutePath());
                        info.setCreateTime(listFile.lastModified());
                        info.setDuration((int) duration);
                        info.setFormat(AppFileUtils.getExtension(info.getPath()));
                        info.setSize(formatSize(listFile.length(), null));
                        fileList.add(info);
                    }
                }
            }
            //补充第三方导入的文件
            int thridFileListSize = thirdFileList.size();
            for (int i = 0; i < thridFileListSize; i++) {
                RecordAudioInfo thirdInfo = thirdFileList.get(i);
                int fileListSize = fileList.size();
                for (int j = 0; j < fileListSize; j++) {
                    RecordAudioInfo info = fileList.get(j);
                    if (thirdInfo.getPath().equals(info.getPath())) {
                        info.setUri(thirdInfo.getUri());
                        info.setId(thirdInfo.getId());
                    }
                }
            }
            //按时间排序
            Collections.sort(folderList, timeComparator);
            Collections.sort(fileList, timeComparator);
        }
        // Drops any update message still pending, so back-to-back loads end in a single adapter
        // refresh.
        handler.removeMessages(updateMessage);
        handler.sendEmptyMessage(updateMessage);
    }

    /**
     * Created with the looper of the thread that constructs the dialog, so the view work below
     * runs there rather than on the loading thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == updateMessage) {
                // The "no data" view shows only when the scan found no playable files.
                findViewById(R.id.tvNoData).setVisibility(fileList.size() > 0 ? View.GONE : View.VISIBLE);
                adapter.updateData(fileList);
            }
        }
    };
    /**
     * Excludes hidden files and folders, which on Android are those whose names start with ".".
     */
    private FileFilter fileFilter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            return !pathname.isHidden();// 隐藏文件夹以.开头
        }
    };
    private final Comparator<RecordAudioInfo> timeComparator = (o1, o2) -> compareByCreateTime(o1, o2);


    /**
     * Arguments are swapped to sort in descending order: a createTime of 200 comes before 100.
     */
    private static int compareByCreateTime(RecordAudioInfo o1, RecordAudioInfo o2) {
        return Long.compare(o2.getCreateTime(), o1.getCreateTime());
    }

    /**
     * Message code shared by loadFiles and handler.
     */
    private final int updateMessage = 100;

    /**
     * Keeps the parent directory and, for a file, everything from its last ".": "/a/b/rec.mp3"
     * renamed to "x" becomes "/a/b/x.mp3", and the folder "/a/b/dir" becomes "/a/b/x".
     */
    public void renameRecord(boolean isDirectory, String path, String newName) {
        File old = new File(path);
        String newPath = isDirectory ? path.substring(0, path.lastIndexOf("/") + 1) + newName : path.substring(0, path.lastIndexOf("/") + 1) + newName + path.substring(path.lastIndexOf("."), path.length());
        old.renameTo(new File(newPath));
    }

    /**
     * Path of the most recent text export.
     */
    private String convertedPath;

    /**
     * onSure is called when the user leaves through the back arrow; onMoveTo receives the item and
     * the chosen destination folder path.
     */
    public interface FileLibraryListener {
        void onSure();

        void onMoveTo(RecordAudioInfo info, String name);
    }


    /**
     * Clears fileList on the calling thread before the background scan refills it.
     */
    public void refreshList(String path) {
        fileList.clear();
        ThreadPoolUtils.executeEx(() -> loadFiles(path));
    }

    /**
     * Asks the system to pick a document tree; the result goes to the activity with request code
     * 200.
     */
    public void openFolderTree() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        activity.startActivityForResult(intent, 200);
    }

    /**
     * 获取文件大小
     */
    public String formatSize(long size, StringBuilder buf) {
        // Appends to buf when one is given, otherwise to a new one, and returns the whole buffer.
        // 1,500,000 bytes: 1464.8 KB is still above 900, so it becomes 1.43 MB and prints with one
        // decimal as "1.4MB". 500 bytes print as "500" with no unit.
        if (null == buf) {
            buf = new StringBuilder(32);
        }

        String unit = "";
        float newSize = size;
        // A value above 900 moves up one unit, dividing by 1024 each time, so a displayed number
        // stays at or below 900 up to PB.
        if (newSize > 900) {
            newSize /= 1024f;
            unit = "KB";
        }

        if (newSize > 900) {
            newSize /= 1024f;
            unit = "MB";
        }

        if (newSize > 900) {
            newSize /= 1024f;
            unit = "GB";
        }

        if (newSize > 900) {
            newSize /= 1024f;
            unit = "TB";
        }

        if (newSize > 900) {
            newSize /= 1024f;
            unit = "PB";
        }

        // Below 1 shows two decimals, below 10 one decimal, and anything larger none.
        if (newSize < 1) {
            buf.append(String.format("%.2f", newSize));
        } else if (newSize < 10) {
            buf.append(String.format("%.1f", newSize));
        } else if (newSize < 100) {
            buf.append(String.format("%.0f", newSize));
        } else {
            buf.append(String.format("%.0f", newSize));
        }
        buf.append(unit);
        return buf.toString();
    }


    /**
     * Runs the default back handling, then pauses and tears down the player. The listener is not
     * notified.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        hidePlayer();
        player.reset();
        player = null;
        dismiss();
    }
}
