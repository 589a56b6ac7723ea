/*
 * Lists the subfolders and playable audio files of the recording directory, plays one chosen file
 * in an inline player, and offers import, new folder, rename, move, delete, text export and video
 * sharing. refresh() calls loadFiles, which scans the directory on the calling thread, matches
 * each file against media-store rows to attach an id and uri, then posts a message so the handler
 * passes the list to the adapter. On Android Q and later, edits to files go through the media
 * store by row id; when the store throws a RecoverableSecurityException the fragment launches the
 * system consent prompt and redoes the edit in onActivityResult. The pending target of each edit
 * is kept in fields so that result handler can repeat it.
 */
package com.pelvovik.demo.recorder.fragment;

import android.app.Activity;
import android.app.RecoverableSecurityException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.activity.VideoPreviewActivity;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.api.TextCallback;
import com.pelvovik.contracts.SAFContract;
import com.pelvovik.contracts.OpenDocumentRequest;
import com.pelvovik.demo.recorder.activity.ConvertToTextActivity;
import com.pelvovik.demo.recorder.activity.ExtractAudioActivity;
import com.pelvovik.demo.recorder.adapter.FileLibraryAdapter;
import com.pelvovik.demo.recorder.bean.RecordAudioInfo;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.model.TextNode;
import com.pelvovik.ui.ExtSeekBar2;
import com.vecore.BaseVirtual;
import com.vecore.Music;
import com.vecore.PlayerControl;
import com.vecore.VirtualAudio;
import com.vecore.VirtualVideo;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;
import com.vecore.models.VideoConfig;
import com.dalrivio.camera.utils.MediaPathUtils;
import com.dalrivio.camera.utils.StoragePaths;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.edit.callback.VideoCallback;
import app.edit.ui.ExportHelper;
import app.audio.AudioScanner;

import importer.AudioImportHelper;

import misc.LocalAudioLoader;
import misc.MediaFileExporter;
import misc.AppFileUtils;

import app.media.MediaStoreHelper;
import app.media.FileOps;
import app.media.TimeUtils;
import app.media.PathUtils2;
import app.media.BitmapCapture;
import app.media.TimeFormatter;

import result.ActivityResultData;

import dialog.FileLibraryDialog;
import dialog.MoreActionsDialog;
import dialog.ShareDialog2;
import dialog.MoveFileDialog;
import dialog.NewFolderDialog;
import dialog.RenameDialog;
import dialog.ImportAudioDialog2;
import dialog.MemorandumDialog;
import dialog.IllustrateDialog;
import dialog.MoveTipDialog;

/**
 * hostContext, rootView, findView and showMessage are not declared here and come from
 * BaseFragment; most state lives in fields declared next to the methods that use them.
 */
public class FileLibraryFragment extends BaseFragment {

    /**
     * 100 is also the code passed to SdkEntry.extractMusic in showImportOptions; the follow-up
     * ExtractAudioActivity is started with 101.
     */
    private final int requestCodeBase = 100;

    /**
     * Sorts newest first by creation time; compareByCreateTime never returns 0, so equal times are
     * ordered as if the first were older.
     */
    private final Comparator<RecordAudioInfo> byCreateTimeDesc = (a, b) -> compareByCreateTime(a, b);

    /**
     * Built in onCreateView with pickAudio as its callback; showImportOptions calls start() when
     * the user chooses local files.
     */
    private AudioImportHelper permissionHelper;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_file_library, container, false);
        permissionHelper = new AudioImportHelper(requireActivity(), this, this::pickAudio);
        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops audio once the fragment is no longer visible; pausePlayback also resets the play
        // icon and redraws the rows.
        pausePlayback();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the player together with the view; onViewCreated creates a new one if the view
        // is built again.
        audioPlayer.cleanUp();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener uses playTimeText and progressBar, which initPlayerViews assigns a few
        // lines later; this works because callbacks only start after preparePlayer, which needs a
        // row click.
        audioPlayer = new VirtualAudio(hostContext);
        audioPlayer.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onGetCurrentPosition(float currentPosition) {
                playTimeText.setText(TimeFormatter.formatPosition(currentPosition));
                // Progress is a percentage of the track, for example 30 s into a 120 s file gives
                // 30 / 120 * 100 = 25.
                progressBar.setProgress((int) (currentPosition / audioPlayer.getDuration() * 100));
            }

            @Override
            public void onPlayerCompletion() {
                pausePlayback();
            }

            @Override
            public void onPlayerPrepared() {
                // preparePlayer ends with build(), and this callback then starts playback, so
                // picking a new file plays it at once.
                startPlayback();
            }
        });
        initListViews();
        initPlayerViews();
        refresh();
        // Registered here; launchAudioPicker checks for null so a pick before this point does
        // nothing.
        safLauncher = registerForActivityResult(new SAFContract(),
                result -> handleSafResult(result));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == requestCodeBase) {
            if (resultCode == Activity.RESULT_OK) {
                // The album returns a list of paths under "album_result"; only the first one is
                // sent on to ExtractAudioActivity.
                ArrayList<String> paths = data.getStringArrayListExtra("album_result");
                if (paths.size() > 0) {
                    String path = paths.get(0);
                    Intent intent = new Intent(hostContext, ExtractAudioActivity.class);
                    intent.putExtra("album_result", path);
                    // Requires hostContext to be an Activity, since the cast would fail for any
                    // other Context.
                    Activity activity = (Activity) hostContext;
                    activity.startActivityForResult(intent, requestCodeBase + 1);
                }
            }
        } else if (requestCode == requestCodeBase + 1) {
            if (resultCode == Activity.RESULT_OK) {
                String path = data.getStringExtra("album_result");
                // The extracted audio path comes back under the same "album_result" key and is
                // saved to the media store, then the list reloads.
                importAudioFile(path);
            }
        } else if (requestCode == 200) {
            if (resultCode == Activity.RESULT_OK) {
                // The uri is the folder tree picked in openFolderTree; the text written by
                // extractText is copied into it.
                Uri uri = data.getData();
                createDocumentFile(uri, exportedTextPath);
            }
        } else if (requestCode == 777) {
            // user granted write access for a rename
            if (resultCode == Activity.RESULT_OK) {
                // 777 comes from the consent prompt in applyRename; renameTarget and renameName
                // still hold that rename, so it is simply run again.
                applyRename();
                refresh();
            }
        } else if (requestCode == 778) {
            // user granted write access for a delete
            if (resultCode == Activity.RESULT_OK) {
                // A delete consent result is taken as a single delete unless deleteBatch set
                // batchMode. In batch mode each approved prompt adds one to batchDoneCount, and
                // the whole batch is deleted again only once that count equals the number of
                // prompts the batch started.
                if (!batchMode) {
                    // deleteTarget still points at the item whose delete raised the prompt, so
                    // deleteCurrent repeats that delete.
                    deleteCurrent();
                    refresh();
                } else {
                    batchDoneCount++;
                    if (batchPromptCount == batchDoneCount) {
                        deleteBatchItems();
                        refresh();
                    }
                }
            }
        } else if (requestCode == 779) {
            if (resultCode == Activity.RESULT_OK) {
                // Re-runs the move with the moveTarget and moveDestination left from the earlier
                // attempt.
                applyMove();
                refresh();
            }
        }
    }

    private ActivityResultLauncher<OpenDocumentRequest> safLauncher;
    private ManageListener manageListener;
    private TextView titleText;
    private TextView rightActionText;
    private TextView newFolderText;
    private TextView importAudioText;
    private RecyclerView recyclerView;
    private FileLibraryAdapter fileAdapter;
    private RelativeLayout playLayout;
    private ImageView playButton;
    private ImageView closeButton;
    private TextView nameText;
    private TextView formatText;
    private TextView playTimeText;
    private TextView totalTimeText;
    private ExtSeekBar2 progressBar;

    /**
     * Rows ask isItemPlaying through the adapter listener, so the whole list is redrawn to reflect
     * the new state.
     */
    public void pausePlayback() {
        audioPlayer.pause();
        playButton.setBackgroundResource(R.drawable.vemultitrack_recorder_file_library_play);
        fileAdapter.notifyDataSetChanged();
    }

    public void startPlayback() {
        audioPlayer.start();
        playButton.setBackgroundResource(R.drawable.vemultitrack_recorder_file_library_stop);
        fileAdapter.notifyDataSetChanged();
    }

    /**
     * Used by fileFilter so hidden entries, which on Unix file systems are names beginning with a
     * dot, are neither listed nor counted in folders.
     */
    private static boolean isVisibleFile(File file) {
        return !file.isHidden();
    }

    /**
     * Set when a folder row is clicked and cleared in onSure; onMoveTo uses it to refresh the open
     * dialog.
     */
    private FileLibraryDialog folderDialog;

    private void onCloseClick(View view) {
        hidePlayer();
    }

    private void onPlayClick(View view) {
        if (isPlaying()) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    /**
     * Kept in a field so that a 778 consent result can repeat the delete for the same item.
     */
    private RecordAudioInfo deleteTarget;

    /**
     * On Q and later a file is deleted through its media-store row; an id of -1 means no row was
     * found, so a message is shown and nothing is deleted. Folders, and every item before Q, are
     * removed straight from the file system by path.
     */
    private void deleteCurrent() {
        // Marks this as a single delete so a 778 result that follows is not counted toward a
        // batch.
        batchMode = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !deleteTarget.isDirectory()) {
            try {
                if (deleteTarget.getId() == -1) {
                    showMessage(getResources().getString(R.string.vemultitrack_audio_file_corruption));
                    return;
                } else {
                    Uri contentUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, deleteTarget.getId());
                    hostContext.getContentResolver().delete(contentUri, null, null);
                }

            } catch (SecurityException securityException) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (securityException instanceof RecoverableSecurityException) {
                        RecoverableSecurityException recoverableSecurityException = (RecoverableSecurityException) securityException;
                        // The exception carries a user action whose intent sender opens the system
                        // consent dialog; approval comes back through onActivityResult with 778.
                        IntentSender intentSender = recoverableSecurityException.getUserAction().getActionIntent().getIntentSender();
                        try {
                            getActivity().startIntentSenderForResult(intentSender, 778, null, 0, 0, 0, null);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Only recoverable exceptions can be answered with a prompt; any other
                        // security failure is rethrown unchecked.
                        throw new RuntimeException(securityException.getMessage(), securityException);
                    }
                } else {
                    throw new RuntimeException(securityException.getMessage(), securityException);
                }

            }


        } else {
            AppFileUtils.deleteFileOrDir(deleteTarget.getPath());
        }
    }


    /**
     * selectAllFlag is true while the list is not in manage mode. The first click sets it to
     * false, switches the adapter into manage mode and shows the deselect-all label; the next
     * click reverses all three.
     */
    private void onManageClick(View view) {
        hidePlayer();
        if (selectAllFlag) {
            selectAllFlag = false;
            rightActionText.setText(getResources().getString(R.string.vemultitrack_deselect_all));
        } else {
            selectAllFlag = true;
            rightActionText.setText(getResources().getString(R.string.vemultitrack_recorder_file_library_administration));
        }
        fileAdapter.setManageMode(!selectAllFlag);
        if (manageListener != null) {
            manageListener.onSelectAllChanged(selectAllFlag);
        }
    }

    /**
     * Written by extractText and read when the folder-tree result (200) arrives, so it holds the
     * most recently exported text file.
     */
    private String exportedTextPath;

    /**
     * Creates a file in the chosen tree with a MIME type derived from the extension, falling back
     * to application/octet-stream when the type is unknown. For example ".../clip.txt" becomes
     * "clip.txt" of type text/plain; the bytes are then copied from the local path into the new
     * document's uri.
     */
    private void createDocumentFile(Uri rootUri, String filePath) {
        DocumentFile pickedDir = DocumentFile.fromTreeUri(hostContext, rootUri);

        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(AppFileUtils.getExtension(filePath));
        DocumentFile tmpFile = pickedDir.createFile(type != null ? type : "application/octet-stream",
                AppFileUtils.getFileNameWithoutExtension(filePath) + "." + AppFileUtils.getExtension(filePath));

        Uri fileUri = tmpFile.getUri();

        FileOps.copyFileToUri(hostContext, filePath, fileUri);
    }

    public void openFolderTree() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // The tree uri comes back in onActivityResult under request code 200.
        startActivityForResult(intent, 200);
    }


    /**
     * Wraps the file as a single Music item for the SDK's text extraction. On success each node's
     * text is added after a newline, so nodes "a" and "b" give "\na\nb"; nodes with null text are
     * skipped. The text is written next to a path built from the item name and extension, then the
     * user picks a folder to copy it into.
     */
    private void extractText(final RecordAudioInfo info, final String extension) {
        ArrayList<Music> musics = new ArrayList<>();
        Music music = BaseVirtual.createMusic(info.getPath());
        musics.add(music);
        SdkEntry.extractText(hostContext, true, musics, new TextCallback() {

            @Override
            public void onFailed(String message) {
                TimeUtils.showToast(hostContext, message);
            }

            @Override
            public void onSuccess(ArrayList<TextNode> textNodes) {
                // Nothing is written when no extension is given.
                if (extension != null) {
                    int size = textNodes.size();
                    String text = "";
                    for (int i = 0; i < size; i++) {
                        TextNode node = textNodes.get(i);
                        if (node.getText() != null && !node.equals("null")) {
                            text += "\n" + node.getText();
                        }
                    }
                    exportedTextPath = PathUtils2.getTextFilePath(info.getName(), extension);
                    FileUtils.writeText2File(text, exportedTextPath);
                    openFolderTree();
                }
            }
        });
    }

    /**
     * True while manage mode is off; onManageClick and deleteBatch flip it and keep the right
     * action label in step with it.
     */
    private boolean selectAllFlag = true;

    private void onImportClick(View view) {
        hidePlayer();
        showImportOptions();
    }

    private void onBackClick(View view) {
        getActivity().finish();
    }

    private void pickAudio() {
        launchAudioPicker();
    }

    /**
     * Saves the file into the media store first so loadFiles can match it to a row; files without
     * a row are not listed.
     */
    private void importAudioFile(String path) {
        MediaFileExporter.saveAudioToMedia(hostContext, path);
        refresh();
    }

    private void launchAudioPicker() {
        if (safLauncher != null) {
            // Restricts the document picker to audio MIME types.
            safLauncher.launch(new OpenDocumentRequest(new String[]{"audio/*"}, false));
        }
    }

    /**
     * Only the first returned uri is used, so the result must carry at least one. When the uri
     * cannot be turned into an existing local path, or any step throws a RuntimeException, the uri
     * is resolved again by importAudioFromUriFallback.
     */
    private void handleSafResult(ActivityResultData result) {
        Context ctx = getContext();
        if (result == null || ctx == null) return;
        Uri uri = result.getUris().get(0);
        try {
            // The mask keeps only the read and write grant bits, as takePersistableUriPermission
            // accepts no other flags.
            int takeFlags = result.getFlags() &
                    (Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            ctx.getContentResolver().takePersistableUriPermission(uri, takeFlags);
            String path = MediaPathUtils.getPathFromUri(ctx, uri);
            if (!TextUtils.isEmpty(path) && FileUtils.isExist(path)) {
                importAudioFile(path);
            } else {
                importAudioFromUriFallback(uri);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            importAudioFromUriFallback(uri);
        }
    }

    private void importAudioFromUriFallback(Uri uri) {
        // When this second resolution also yields no path, the user gets a parse-error toast and
        // nothing is imported.
        String path = MediaPathUtils.getAudioPathFromUri(getContext(), uri, "audio");
        if (!TextUtils.isEmpty(path)) {
            importAudioFile(path);
        } else {
            Toast.makeText(getContext(), getString(R.string.vecamera_error_parsing), Toast.LENGTH_SHORT).show();
        }
    }

    private void initPlayerViews() {
        playLayout = findView(R.id.rl_play);
        playButton = findView(R.id.iv_play);
        closeButton = findView(R.id.iv_close);
        nameText = findView(R.id.tv_name);
        formatText = findView(R.id.tv_geshi);
        playTimeText = findView(R.id.tv_play_time);
        totalTimeText = findView(R.id.tv_total_time);
        progressBar = findView(R.id.sb_play);

        playButton.setOnClickListener(this::onPlayClick);
        closeButton.setOnClickListener(this::onCloseClick);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress from the playback listener also calls onProgressChanged with
                // fromUser false; checking it stops those position updates from seeking back into
                // the track.
                if (fromUser) {
                    pausePlayback();
                    // Maps the percentage back to seconds, for example 50 on an 80 s track seeks
                    // to 40 s; playback is paused first, so the user presses play again to resume.
                    float time = (progress / 100.0f) * audioPlayer.getDuration();
                    seekTo(time);
                    playTimeText.setText(TimeFormatter.formatPosition(time));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void initListViews() {
        titleText = findView(R.id.tv_title);
        rightActionText = findView(R.id.iv_right);
        newFolderText = findView(R.id.tv_new_folder);
        importAudioText = findView(R.id.tv_import_audio);
        recyclerView = findView(R.id.rv_audio);
        recyclerView.setLayoutManager(new LinearLayoutManager(hostContext, RecyclerView.VERTICAL, false));
        fileAdapter = new FileLibraryAdapter();
        fileAdapter.setFileLibraryListener(new FileLibraryAdapter.FileLibraryListener() {
            @Override
            public void onManageChanged(boolean isOn) {
                // Passes the adapter's manage-mode change on to the host listener set through
                // setOnManageLinstener.
                manageListener.onSelectModeChanged(isOn);
            }

            @Override
            public void onItemClick(boolean isFolder, int pos) {
                // The player bar is shown for every click; the folder branch below hides it again
                // through hidePlayer.
                playLayout.setVisibility(View.VISIBLE);
                RecordAudioInfo info = fileAdapter.getItem(pos);
                if (isFolder) {
                    hidePlayer();
                    // The dialog gets the clicked folder and the full folder list; moves made
                    // inside it refresh the dialog list for that folder, and onSure reloads the
                    // main list.
                    folderDialog = FileLibraryDialog.create(getActivity(), info, folders, new FileLibraryDialog.FileLibraryListener() {
                        @Override
                        public void onMoveTo(RecordAudioInfo movedInfo, String folderPath) {
                            moveTarget = movedInfo;
                            moveDestination = folderPath;
                            applyMove();
                            folderDialog.refreshList(info.getPath());
                        }

                        @Override
                        public void onSure() {
                            refresh();
                            folderDialog = null;
                        }
                    });
                    folderDialog.show();
                } else {
                    // A click on the same row only toggles play and pause; the name check guards
                    // against a refresh having put a different file at the same position.
                    if (playingPosition == pos && nameText.getText().toString().equals(info.getName())) {
                        if (isPlaying()) {
                            pausePlayback();
                        } else {
                            startPlayback();
                        }
                    } else {
                        // playingPath must be set before preparePlayer, which reads it to build
                        // the track.
                        playingPath = info.getPath();
                        formatText.setText(getString(R.string.vemultitrack_recorder_format) + info.getFormat());
                        nameText.setText(info.getName());
                        totalTimeText.setText(TimeFormatter.formatDuration(info.getDuration()));
                        preparePlayer();
                    }
                }
                // Stored for folder clicks too, so the next file click at this position still
                // compares names before toggling.
                playingPosition = pos;
            }

            @Override
            public void onItemTextMenu(int pos) {
                hidePlayer();
                RecordAudioInfo info = fileAdapter.getItem(pos);
                showTextMenu(info);
            }

            @Override
            public boolean isItemPlaying() {
                return isPlaying();
            }

            @Override
            public void onItemMenu(boolean isFolder, int pos) {
                hidePlayer();
                RecordAudioInfo info = fileAdapter.getItem(pos);
                showItemMenu(isFolder, info);
            }
        });
        recyclerView.setAdapter(fileAdapter);

        titleText.setText(getResources().getString(R.string.vemultitrack_recorder_menu_file_library));
        Drawable manageDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.vemultitrack_recorder_file_library_guanli, null);
        // setCompoundDrawables draws nothing unless bounds are set, so the drawable's minimum size
        // is used as its bounds.
        manageDrawable.setBounds(0, 0, manageDrawable.getMinimumWidth(), manageDrawable.getMinimumHeight());
        rightActionText.setCompoundDrawables(manageDrawable, null, null, null);
        rightActionText.setText(getResources().getString(R.string.vemultitrack_recorder_file_library_administration));
        rightActionText.setOnClickListener(this::onManageClick);
        newFolderText.setOnClickListener(this::onNewFolderClick);
        importAudioText.setOnClickListener(this::onImportClick);
        findView(R.id.iv_left).setOnClickListener(this::onBackClick);
    }

    private VirtualAudio audioPlayer;

    private void seekTo(float time) {
        audioPlayer.seekTo(time);
    }

    /**
     * stop and reset clear the previous track so only one file is loaded. The timeline covers the
     * whole file, and build() leads to onPlayerPrepared, which starts playback. If the file cannot
     * be read, a toast is shown and build() still runs with no music added.
     */
    private void preparePlayer() {
        audioPlayer.stop();
        audioPlayer.reset();
        try {
            Music music = BaseVirtual.createMusic(playingPath);
            music.setTimelineRange(0.0f, music.getDuration());
            audioPlayer.addMusic(music, true);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            TimeUtils.showToast(hostContext, e.getMessage());
        }
        audioPlayer.build();
    }

    private String playingPath;
    /**
     * -1 means no row has been played yet, so the first click always prepares a new track.
     */
    private int playingPosition = -1;

    public void setOnManageLinstener(ManageListener listener) {
        this.manageListener = listener;
    }

    private String moveDestination;
    private RecordAudioInfo moveTarget;

    /**
     * Runs only for files on Q and later; for folders or older releases nothing is moved. A
     * non-empty destination equal to the record directory saves the file back at the media root;
     * any other destination saves it into the folder named by the destination's last path segment.
     * The original is then deleted through deleteCurrent, which may raise a 778 consent prompt.
     */
    private void applyMove() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !moveTarget.isDirectory()) {
            if (moveTarget.getId() == -1) {
                showMessage(getResources().getString(R.string.vemultitrack_audio_file_corruption));
                return;
            } else {
                if (!moveDestination.equals("")) {
                    if (PathUtils2.getRecordDir().equals(moveDestination)) {
                        MediaFileExporter.saveAudioToMedia(hostContext, moveTarget.getPath());
                    } else {
                        MediaFileExporter.saveAudioToMediaInFolder(hostContext, moveTarget.getPath(), AppFileUtils.getFileName(moveDestination));
                    }
                    deleteTarget = moveTarget;
                    deleteCurrent();
                } else {
                    PathUtils2.updateDisplayName(moveTarget.getPath(), moveDestination);
                }
            }
        }
    }

    /**
     * Kept so a 777 consent result can repeat the same rename.
     */
    private String renameName;
    private RecordAudioInfo renameTarget;

    /**
     * Checks for null because hidePlayer and the adapter listener may ask before onViewCreated has
     * built the player.
     */
    private boolean isPlaying() {
        if (audioPlayer != null) {
            return audioPlayer.isPlaying();
        }
        return false;
    }

    /**
     * batchMode tells onActivityResult to count 778 results; batchPromptCount counts prompts
     * launched, batchDoneCount counts approvals, and batchItems holds the selected items.
     */
    private boolean batchMode = false;
    private int batchDoneCount = 0;
    private int batchPromptCount = 0;
    private ArrayList<RecordAudioInfo> batchItems = new ArrayList<>();
    private RecordAudioInfo currentBatchItem;

    /**
     * Each file that needs consent launches its own prompt and raises batchPromptCount; the others
     * are deleted at once. An item with id -1 shows a message and ends the loop, leaving the items
     * after it untouched. After every prompt is approved, the loop runs again over the whole list.
     */
    private void deleteBatchItems() {
        for (int i = 0; i < batchItems.size(); i++) {
            currentBatchItem = batchItems.get(i);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !currentBatchItem.isDirectory()) {
                try {
                    if (currentBatchItem.getId() == -1) {
                        showMessage(getResources().getString(R.string.vemultitrack_audio_file_corruption));
                        return;
                    } else {
                        Uri contentUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, currentBatchItem.getId());
                        hostContext.getContentResolver().delete(contentUri, null, null);
                    }
                } catch (SecurityException securityException) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (securityException instanceof RecoverableSecurityException) {
                            RecoverableSecurityException recoverableSecurityException = (RecoverableSecurityException) securityException;
                            IntentSender intentSender = recoverableSecurityException.getUserAction().getActionIntent().getIntentSender();
                            try {
                                getActivity().startIntentSenderForResult(intentSender, 778, null, 0, 0, 0, null);
                                batchPromptCount++;
                            } catch (IntentSender.SendIntentException e) {
                                e.printStackTrace();
                            }
                        } else {
                            throw new RuntimeException(securityException.getMessage(), securityException);
                        }
                    } else {
                        throw new RuntimeException(securityException.getMessage(), securityException);
                    }
                }
            } else {
                AppFileUtils.deleteFileOrDir(currentBatchItem.getPath());
            }
        }
    }

    /**
     * On Q and later a file is renamed by updating its media-store row, and an empty name is
     * ignored; a consent prompt uses 777. Folders, and every item before Q, are renamed on disk.
     * The list reloads at the end, except when the id is -1.
     */
    private void applyRename() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !renameTarget.isDirectory()) {
            if (renameTarget.getId() == -1) {
                showMessage(getResources().getString(R.string.vemultitrack_audio_file_corruption));
                return;
            } else {
                if (!renameName.equals("")) {
                    try {
                        Uri contentUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, renameTarget.getId());
                        ContentResolver contentResolver = hostContext.getContentResolver();
                        ContentValues contentValues = new ContentValues();
                        // The name is stored as typed; no extension is added here, unlike
                        // renameFile, which keeps the old one.
                        contentValues.put(MediaStore.Audio.Media.DISPLAY_NAME, renameName);
                        contentResolver.update(contentUri, contentValues, null, null);
                    } catch (SecurityException securityException) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            if (securityException instanceof RecoverableSecurityException) {
                                RecoverableSecurityException recoverableSecurityException = (RecoverableSecurityException) securityException;
                                IntentSender intentSender = recoverableSecurityException.getUserAction().getActionIntent().getIntentSender();
                                try {
                                    getActivity().startIntentSenderForResult(intentSender, 777, null, 0, 0, 0, null);
                                } catch (IntentSender.SendIntentException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                throw new RuntimeException(securityException.getMessage(), securityException);
                            }
                        } else {
                            throw new RuntimeException(securityException.getMessage(), securityException);
                        }
                    }
                }
            }
        } else {
            renameFile(renameTarget.isDirectory(), renameTarget.getPath(), renameName);
        }
        refresh();
    }

    /**
     * The new path is the parent directory plus the new name; for a file, the text from the last
     * dot in the path is appended. For example "/r/a.m4a" renamed to "b" gives "/r/b.m4a".
     */
    private void renameFile(boolean isFolder, String filePath, String newName) {
        File file = new File(filePath);
        String newPath;
        if (isFolder) {
            newPath = filePath.substring(0, filePath.lastIndexOf("/") + 1) + newName;
        } else {
            // A file path with no dot makes lastIndexOf return -1, and substring(-1) throws.
            newPath = filePath.substring(0, filePath.lastIndexOf("/") + 1) + newName + filePath.substring(filePath.lastIndexOf("."));
        }
        File newFile = new File(newPath);
        file.renameTo(newFile);
    }

    private void showItemMenu(boolean isFolder, RecordAudioInfo info) {
        // Converting to text opens ConvertToTextActivity with request code 102, which
        // onActivityResult here does not handle.
        MoreActionsDialog.showDialog(getActivity(), isFolder, new MoreActionsDialog.MoreActionsListener() {
            @Override
            public void onConvertToText() {
                ConvertToTextActivity.startWithRecord(getActivity(), 102, info);
            }

            @Override
            public void onRename() {
                renameItem(info);
            }

            @Override
            public void onDelete() {
                deleteTarget = info;
                deleteCurrent();
                refresh();
            }

            @Override
            public void onMove() {
                // The move dialog needs at least one folder to choose from; with none the user
                // only sees a tip.
                if (folders.size() > 0) {
                    chooseMoveTarget(info);
                } else {
                    MoveTipDialog.showTip(getActivity());
                }
            }
        });
    }

    /**
     * On Q and later a folder is made by inserting a pending audio row whose RELATIVE_PATH ends
     * with the chosen name. IS_PENDING = 1 keeps that row hidden from other apps. Both columns
     * need Q or later, so on older releases the folder is made straight in the file system.
     */
    private void createNewFolder() {
        NewFolderDialog.showNewFolderDialog(getActivity(), new RenameDialog.OnRenameListener() {
            @Override
            public void onRenamed(String name) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    // Before Q the folder is made inside the record directory, and the result of
                    // mkdirs is not checked.
                    new File(PathUtils2.getRecordDir(), name).mkdirs();
                    refresh();
                    return;
                }
                ExportConfiguration exportConfiguration = SdkEntry.getSdkService().getExportConfig();
                // type, the zeros and the generated file name are passed to MediaStoreHelper as
                // they stand to fill the row's other columns.
                int type = 3;
                ContentValues values = MediaStoreHelper.createMediaValuesWithDuration(0, 0, type,
                        exportConfiguration.getArtist(), StoragePaths.newAudioFileName(), 0);
                // For example a configured audio path "Music/Rec" and the name "Notes" give
                // "Music/Rec/Notes".
                String relativePath = exportConfiguration.getRelative_path_audio() + "/" + name;
                values.put(MediaStore.Audio.Media.RELATIVE_PATH, relativePath);
                values.put(MediaStore.Audio.Media.IS_PENDING, 1);

                ContentResolver resolver = hostContext.getContentResolver();

                Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                resolver.insert(uri, values);
                refresh();
            }

            @Override
            public String getText() {
                return null;
            }
        });
    }

    /**
     * Rebuilt by every loadFiles call and handed to the move and folder dialogs as the list of
     * destinations.
     */
    private ArrayList<RecordAudioInfo> folders = new ArrayList<>();

    /**
     * Only direct children of path are read; subfolders are listed as entries but not entered.
     * Both lists are cleared first, so an unreadable directory leaves the list empty and the empty
     * view is shown.
     */
    public void loadFiles(String path) {
        displayedItems.clear();
        folders.clear();
        ArrayList<RecordAudioInfo> mediaFiles = LocalAudioLoader.loadLocalAudio(hostContext);
        File root = new File(path);
        // listFiles returns null when path is not a directory or cannot be read.
        File[] files = root.listFiles(fileFilter);
        if (files != null) {
            RecordAudioInfo info = null;
            ArrayList<RecordAudioInfo> filteredItems = new ArrayList<>();
            ArrayList<RecordAudioInfo> filteredFolders = new ArrayList<>();
            for (File file : files) {
                info = new RecordAudioInfo();
                if (file.isDirectory()) {
                    info.setDirectory(true);
                    info.setName(file.getName());
                    info.setPath(file.getAbsolutePath());
                    info.setCreateTime(file.lastModified());
                    // Counts the folder's visible entries, files and subfolders alike.
                    info.setNumber(new File(info.getPath()).listFiles(fileFilter).length);
                    folders.add(info);
                } else {
                    float duration = AudioScanner.getDuration(file.getAbsolutePath());
                    // Written as !(duration > 0) so that zero, negative and NaN durations are all
                    // skipped as unplayable.
                    if (!(duration > 0)) {
                        continue;
                    }
                    info.setDirectory(false);
                    info.setName(AppFileUtils.getFileNameWithoutExtension(file.getAbsolutePath()));
                    info.setPath(file.getAbsolutePath());
                    info.setCreateTime(file.lastModified());
                    info.setDuration((int) duration);
                    info.setFormat(AppFileUtils.getExtension(info.getPath()));
                    info.setSize(formatSize(file.length(), null));
                    filteredItems.add(info);
                }
            }

            // Only files whose path equals a media-store row are kept, and each match copies that
            // row's uri and id. A file matching two rows would be added twice.
            for (RecordAudioInfo mediaFile : mediaFiles) {
                for (RecordAudioInfo info1 : filteredItems) {
                    if (mediaFile.getPath().equals(info1.getPath())) {
                        info1.setUri(mediaFile.getUri());
                        info1.setId(mediaFile.getId());
                        filteredFolders.add(info1);
                    }
                }
            }

            // Folders come first and files after them, each group newest first.
            Collections.sort(folders, byCreateTimeDesc);
            Collections.sort(filteredFolders, byCreateTimeDesc);
            displayedItems.addAll(folders);
            for (int i = 0; i < filteredFolders.size(); i++) {
                displayedItems.add(filteredFolders.get(i));
            }
        }
        // Removing a pending 0x64 before sending another means several quick refreshes lead to one
        // adapter update. The Handler uses the looper of the thread that created the fragment.
        handler.removeMessages(0x64);
        handler.sendEmptyMessage(0x64);
    }

    private void renameItem(RecordAudioInfo info) {
        RenameDialog.showRenameDialog(getActivity(), new RenameDialog.OnRenameListener() {
            @Override
            public void onRenamed(String name) {
                renameTarget = info;
                renameName = name;
                applyRename();
            }

            @Override
            public String getText() {
                // Fills the rename dialog with the current name.
                return info.getName();
            }
        });
    }

    private void chooseMoveTarget(RecordAudioInfo info) {
        MoveFileDialog.showDialog(getActivity(), folders, new MoveFileDialog.MoveFileListener() {
            @Override
            public void onFileSelected(String folderPath) {
                confirmMove(info, folderPath);
            }
        });
    }

    /**
     * Called from the move dialog; the move may stop at a consent prompt, in which case the
     * refresh here shows the list unchanged until the prompt is answered.
     */
    private void confirmMove(RecordAudioInfo info, String folderPath) {
        moveTarget = info;
        moveDestination = folderPath;
        applyMove();
        refresh();
    }

    private void showTextMenu(RecordAudioInfo info) {
        ShareDialog2.showDialog(getActivity(), new ShareDialog2.ShareListener() {
            @Override
            public void onExportText() {
                extractText(info, "txt");
            }

            @Override
            public void onExportWord() {
                extractText(info, "doc");
            }

            @Override
            public void onShareAudio() {
                AppFileUtils.shareVideo(hostContext, info.getPath());
            }

            @Override
            public void onShareVideo() {
                // Makes a video from the audio and a still image, then opens the result in
                // VideoPreviewActivity.
                generateVideoFromAudio(info.getPath());
            }
        });
    }

    /**
     * Output settings come from the SDK export configuration with a blue background. A cover is
     * rendered on a background thread first, and export starts only in onEnd, once the cover
     * exists.
     */
    private void generateVideoFromAudio(String path) {
        VideoConfig config = new VideoConfig();
        ExportConfiguration exportConfiguration = SdkEntry.getSdkService().getExportConfig();
        config.setAspectRatio(exportConfiguration.getVideoMinSide(), 1f);
        config.setVideoEncodingBitRate(exportConfiguration.getVideoBitRateBps());
        config.setVideoFrameRate(exportConfiguration.getVideoFrameRate());
        config.setBackgroundColor(Color.BLUE);
        ExportHelper exportHelper = new ExportHelper(getActivity(), new ExportHelper.ExportListener2() {
            @Override
            public void buildVideo(VirtualVideo v) {
                // The still image spans the full length of the music, so the video lasts as long
                // as the audio.
                Scene scene = VirtualVideo.createScene();
                Music music = null;
                try {
                    music = new Music(path);
                    MediaObject bgObj = new MediaObject(hostContext, "asset://ic_generate_video.png");
                    bgObj.setTimelineRange(0, music.getDuration());
                    scene.addMedia(bgObj);
                    v.addScene(scene);
                    v.addMusic(music);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(String path) {
                VideoPreviewActivity.launch(getContext(), path);
            }

            @Override
            public void onCancel() {

            }
        });

        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            Bitmap coverBitmap = null;

            @Override
            public void onBackground() {
                VideoConfig outputConfig = config;
                int width = 720;
                // Height follows the aspect ratio, for example a ratio of 1 gives 720 × 720 and
                // 16/9 gives 405.
                int height = (int) (width / outputConfig.getAspectRatio());
                coverBitmap = BitmapCapture.capture(hostContext, width, height, new VideoCallback() {
                    @Override
                    public void onVideoReady(VirtualVideo v) {
                        Scene scene = VirtualVideo.createScene();
                        MediaObject bgObj = null;
                        try {
                            bgObj = new MediaObject(hostContext, "asset://ic_generate_video.png");
                        } catch (InvalidArgumentException e) {
                            e.printStackTrace();
                        }
                        // Renders three seconds of the same still image to capture the cover
                        // frame.
                        bgObj.setTimelineRange(0, 3f);
                        scene.addMedia(bgObj);
                        v.addScene(scene);
                    }
                });
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // onEnd runs after onBackground, so coverBitmap has been set by the time the
                // export starts.
                exportHelper.setCoverBitmap(coverBitmap);
                exportHelper.export(false, config, false, 0);
            }
        });
    }


    private FileFilter fileFilter = file -> isVisibleFile(file);

    /**
     * Does nothing before initListViews has created the adapter; onViewCreated calls it right
     * after building the views.
     */
    public void refresh() {
        if (fileAdapter != null) {
            loadFiles(PathUtils2.getRecordDir());
        }
    }

    /**
     * Filled by loadFiles and handed to the adapter by the handler.
     */
    private ArrayList<RecordAudioInfo> displayedItems = new ArrayList<>();

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0x64) {
                // Shows the no-data view when nothing survived the filtering in loadFiles.
                findView(R.id.tvNoData).setVisibility(displayedItems.size() > 0 ? View.GONE : View.VISIBLE);
                fileAdapter.updateData(displayedItems);
            }
        }
    };

    private void showImportOptions() {
        ImportAudioDialog2.showImportAudioDialog(getActivity(), new ImportAudioDialog2.OnImportSourceListener() {
            @Override
            public void onMemoSelected() {
                MemorandumDialog.showMemorandumDialog(getActivity());
            }

            @Override
            public void onLocalFilesSelected() {
                // Local files go through permissionHelper, which then reaches pickAudio; the memo
                // and other sources only show dialogs.
                permissionHelper.start();
            }

            @Override
            public void onWeixinSelected() {
                IllustrateDialog.showIllustrate(getActivity());
            }

            @Override
            public void onAlbumSelected() {
                // The result arrives in onActivityResult under requestCodeBase, 100.
                SdkEntry.extractMusic(hostContext, 100);
            }
        });
    }

    private void onNewFolderClick(View view) {
        hidePlayer();
        createNewFolder();
    }

    /**
     * Returns -1 when a is newer, otherwise 1, so the sort places newer items first.
     */
    private static int compareByCreateTime(RecordAudioInfo a, RecordAudioInfo b) {
        return a.getCreateTime() > b.getCreateTime() ? -1 : 1;
    }

    /**
     * In manage mode, selects every item of the folder, or none.
     */
    public void setSelectAll(boolean selectAll) {
        fileAdapter.setSelectAll(selectAll);
    }

    /**
     * Positions come from the adapter as strings and are parsed back to ints. The counters are
     * reset before deleteBatchItems runs. batchMode is set after the loop, so consent results,
     * which arrive later, are counted as part of this batch. Manage mode is then closed and the
     * label and host listener are reset to match.
     */
    public void deleteBatch() {
        List<String> selected = fileAdapter.getSelectedPositions();
        if (selected.size() > 0) {
            batchItems.clear();
            batchDoneCount = 0;
            batchPromptCount = 0;
            for (int i = 0; i < selected.size(); i++) {
                int pos = Integer.valueOf(selected.get(i));
                RecordAudioInfo info = fileAdapter.getItem(pos);
                batchItems.add(info);
            }
            deleteBatchItems();
            fileAdapter.setManageMode(false);
            batchMode = true;
            selectAllFlag = true;
            manageListener.onSelectAllChanged(true);
            rightActionText.setText(getResources().getString(R.string.vemultitrack_recorder_file_library_administration));
            refresh();
        }
    }

    /**
     * Pauses first so audio does not keep playing behind the hidden bar.
     */
    public void hidePlayer() {
        if (isPlaying()) {
            pausePlayback();
        }
        playLayout.setVisibility(View.GONE);
    }

    public void selectAll(boolean selected) {
        fileAdapter.setSelectAll(selected);
    }

    /**
     * Implemented by the host; onSelectModeChanged follows the adapter's manage mode, and
     * onSelectAllChanged follows the manage button and the end of a batch delete.
     */
    public interface ManageListener {

        void onSelectModeChanged(boolean isOn);

        void onSelectAllChanged(boolean isSelected);

    }

    /**
     * Divides by 1024 while the value is above 900, up to PB, then prints two decimals below 1,
     * one below 10 and none from 10 up. For example 950 bytes give "0.93KB", 5,000,000 bytes give
     * 4.77 MB printed as "4.8MB", and 500 bytes print as "500" with no unit. Text is appended to
     * any builder passed in, and String.format uses the default locale's decimal separator.
     */
    public String formatSize(long size, StringBuilder stringBuilder) {
        String intervalUnit = "";
        if (stringBuilder == null) {
            stringBuilder = new StringBuilder(32);
        }
        float temp = size;
        if (temp > 900) {
            intervalUnit = "KB";
            temp = temp / 1024;
        }
        if (temp > 900) {
            intervalUnit = "MB";
            temp = temp / 1024;
        }
        if (temp > 900) {
            intervalUnit = "GB";
            temp = temp / 1024;
        }
        if (temp > 900) {
            intervalUnit = "TB";
            temp = temp / 1024;
        }
        if (temp > 900) {
            intervalUnit = "PB";
            temp = temp / 1024;
        }
        if (temp < 1) {
            stringBuilder.append(String.format("%.2f", temp));
        } else if (temp < 10) {
            stringBuilder.append(String.format("%.1f", temp));
        } else if (temp < 100) {
            stringBuilder.append(String.format("%.0f", temp));
        } else {
            stringBuilder.append(String.format("%.0f", temp));
        }
        stringBuilder.append(intervalUnit);
        return stringBuilder.toString();
    }

}
