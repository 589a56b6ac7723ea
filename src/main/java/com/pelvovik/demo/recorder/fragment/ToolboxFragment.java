/*
 * Shows the toolbox menu of conversions to text and starts the flow behind each entry. Image to
 * text opens the album, and the first picked path goes to ImageToTextActivity. Audio to text opens
 * a source chooser: memo, local file (permission through AudioImportHelper, then a document picker
 * whose file reaches ConvertToTextActivity), a WeChat help dialog, or extraction from a video.
 * Video extraction returns under VIDEO_REQUEST_CODE, onActivityResult passes the path to
 * ExtractAudioActivity under AUDIO_REQUEST_CODE, and that result is sent to ConvertToTextActivity.
 */
package com.pelvovik.demo.recorder.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.activity.SelectMediaActivity;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.contracts.SAFContract;
import com.pelvovik.contracts.OpenDocumentRequest;
import com.pelvovik.demo.recorder.activity.ConvertToTextActivity;
import com.pelvovik.demo.recorder.activity.ExtractAudioActivity;
import com.pelvovik.demo.recorder.activity.ImageToTextActivity;
import com.pelvovik.fragment.edit.BaseFragment;
import com.vecore.base.lib.utils.FileUtils;
import com.dalrivio.camera.utils.MediaPathUtils;

import java.util.ArrayList;

import importer.AudioImportHelper;

import dialog.VideoToTextDialog;
import dialog.IllustrateDialog;
import dialog.ImportAudioDialog2;
import dialog.MemorandumDialog;

import result.ActivityResultData;

/**
 * A simple {@link Fragment} subclass.
 */
public class ToolboxFragment extends BaseFragment {

    private TextView titleView;
    private TextView rightButton;

    /**
     * Registered in onViewCreated; until then it is null and launchAudioPicker does nothing.
     */
    private ActivityResultLauncher<OpenDocumentRequest> audioPickerLauncher;
    /**
     * Created in onCreateView with onAudioPermitted as its callback, which opens the audio picker.
     */
    private AudioImportHelper audioImportHelper;

    /**
     * Asks for one document of any audio MIME type.
     */
    private void launchAudioPicker() {
        if (audioPickerLauncher != null) {
            audioPickerLauncher.launch(new OpenDocumentRequest(
                    new String[] { "audio/*" },
                    false
            ));
        }
    }

    private void setupViews() {
        titleView = (TextView) findView(R.id.tv_title);
        rightButton = (TextView) findView(R.id.iv_right);
        titleView.setText(getResources().getString(R.string.vemultitrack_recorder_menu_toolbox));
        findView(R.id.iv_left).setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);
        findView(R.id.tv_recording_to_tex).setOnClickListener((view)->this.onRecordingClick(view));
        findView(R.id.tv_image_to_tex).setOnClickListener((view)->this.onImageClick(view));
        findView(R.id.tv_audio_to_tex).setOnClickListener((view)->this.onAudioClick(view));
        findView(R.id.tv_video_to_tex).setOnClickListener((view)->this.onVideoClick(view));
    }

    /**
     * VIDEO and AUDIO codes chain through onActivityResult below; the convert and image-to-text
     * codes are passed to the started activities but have no branch here.
     */
    private static final int VIDEO_REQUEST_CODE = 100;
    private static final int AUDIO_REQUEST_CODE = 101;
    private static final int CONVERT_TO_TEXT_REQUEST_CODE = 200;
    private static final int IMAGE_TO_TEXT_REQUEST_CODE = 301;
    private static final int SELECT_IMAGE_REQUEST_CODE = 602;

    private void onRecordingClick(View view) {
        showMessage("该功能暂未实现");
    }

    private void onImageClick(View view) {
        // The first path the album returns under SELECT_IMAGE_REQUEST_CODE is opened in
        // ImageToTextActivity.
        SelectMediaActivity.startAlbumForResult(getContext(),true,2,1,SELECT_IMAGE_REQUEST_CODE);
    }

    private void onAudioClick(View view) {
        showSourceChooser();
    }

    /**
     * The video dialog and the chooser's album option both start this same extraction under
     * VIDEO_REQUEST_CODE.
     */
    private void extractMusicFromVideo() {
        SdkEntry.extractMusic(hostContext, VIDEO_REQUEST_CODE);
    }

    private void onVideoClick(View view) {
        VideoToTextDialog.showDialog(getActivity(), this::extractMusicFromVideo);
    }

    private void onAudioPermitted() {
        launchAudioPicker();
    }

    /**
     * Returns silently on a null result or a detached fragment, and uses only the first URI; a
     * runtime failure such as a refused permission or an empty list is logged and the flow stops.
     */
    private void onAudioPicked(ActivityResultData result) {
        Context context = getContext();
        if (result == null || context == null) return;
        Uri uri = result.getUris().get(0);
        try {
            // Keeps read or write access to the document only where the result's flags grant it,
            // since other bits are masked off.
            context.getContentResolver().takePersistableUriPermission(uri, result.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
            String musicPath = MediaPathUtils.getPathFromUri(context, uri);
            // A resolvable path to an existing file is used directly.
            if (!TextUtils.isEmpty(musicPath) && FileUtils.isExist(musicPath)) {
                ConvertToTextActivity.startWithPath(getActivity(), CONVERT_TO_TEXT_REQUEST_CODE, musicPath);
            } else {
                // Otherwise the content is copied under "audio" and that copy is converted.
                String audioFile = MediaPathUtils.copyFromUri(getContext(), uri, "audio");
                ConvertToTextActivity.startWithPath(getActivity(), CONVERT_TO_TEXT_REQUEST_CODE, audioFile);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            Log.e(instanceTag, "initView: " + e.getMessage());
        }
    }

    public static ToolboxFragment newInstance() {
        ToolboxFragment fragment = new ToolboxFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each of the four sources starts a different flow; only the local-files option goes through
     * the permission helper.
     */
    private void showSourceChooser() {
        ImportAudioDialog2.showImportAudioDialog(getActivity(), new ImportAudioDialog2.OnImportSourceListener() {
            @Override
            public void onMemoSelected() {
                MemorandumDialog.showMemorandumDialog(getActivity());
            }

            @Override
            public void onLocalFilesSelected() {
                audioImportHelper.requestPermission();
            }

            @Override
            public void onWeixinSelected() {
                IllustrateDialog.showIllustrate(getActivity());
            }

            @Override
            public void onAlbumSelected() {
                SdkEntry.extractMusic(hostContext, VIDEO_REQUEST_CODE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The first extracted video path is handed to ExtractAudioActivity, started through the
        // host activity, so hostContext must be an Activity.
        if (requestCode == VIDEO_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<String> medias = data.getStringArrayListExtra(
                        "album_result");
                if (medias.size() > 0) {
                    String pathVideo = medias.get(0);
                    Intent intent = new Intent(hostContext, ExtractAudioActivity.class);
                    intent.putExtra("album_result", pathVideo);
                    ((Activity) hostContext).startActivityForResult(intent,
                            AUDIO_REQUEST_CODE);
                }
            }
        }else if (requestCode == AUDIO_REQUEST_CODE){
            if (resultCode == Activity.RESULT_OK) {
                String pathAudio = data.getStringExtra("album_result");
                ConvertToTextActivity.startWithPath(getActivity(), CONVERT_TO_TEXT_REQUEST_CODE, pathAudio);
            }
        }else if (requestCode == SELECT_IMAGE_REQUEST_CODE&&resultCode == Activity.RESULT_OK&&data!=null){
            ArrayList<String> pathList = data.getStringArrayListExtra("album_result");
            if (pathList!=null&&pathList.size()>0){
                ImageToTextActivity.start(getActivity(),pathList.get(0),IMAGE_TO_TEXT_REQUEST_CODE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_toolbox, container, false);
        // Built here, before the view exists, so the helper is ready when the chooser is first
        // shown.
        this.audioImportHelper = new AudioImportHelper(requireActivity(), this, this::onAudioPermitted);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
        // The picked document's result is delivered to onAudioPicked.
        this.audioPickerLauncher = registerForActivityResult(
                new SAFContract(),
                result -> onAudioPicked(result)
        );
    }
}
