/*
 * Connects the cover menu to two activity-result flows: picking a media file, then editing it as a
 * cover. onCreate registers both launchers and installs a resultCallback. Its import and edit
 * actions start the launchers, and its result action forwards to the listener given to
 * setResultCallback. A picked file goes to the cover editor with the editor video's aspect ratio.
 * An empty pick or an InvalidArgumentException falls back to menuFragment.ensureFrameChecked().
 * The edited result is passed to applyMenuText.
 */
package com.pelvovik.fragment.cover;

import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;

import com.pelvovik.R;
import com.pelvovik.contracts.CoverEditContact;
import com.pelvovik.contracts.SelectMediaContract;
import com.pelvovik.model.MediaCoverInfo;
import com.vecore.VirtualVideo;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;

import java.util.List;

import listener.CoverResultCallback;

/**
 * 封面root
 *
 */
public class CoverRootFragment extends CoverRootBaseFragment {

    private float coverAspectRatio;
    private CoverResultCallback coverListener;
    private ActivityResultLauncher mediaPicker;
    private ActivityResultLauncher coverEditor;

    private void onMediaPicked(List list) {
        if (list == null || list.size() <= 0) {
            menuFragment.ensureFrameChecked();
        } else {
            try {
                Scene scene = VirtualVideo.createScene();
                MediaObject mediaObject = new MediaObject((String) list.get(0));
                mediaObject.setClearImageDefaultAnimation(true);
                scene.addMedia(mediaObject);
                // The 1.0f factor forces float division, so a 1920x1080 video gives 1.777 rather
                // than the integer 1. The ratio is stored in the field and onEditCover reuses it,
                // so it stays 0 until a pick has reached this line.
                coverAspectRatio = 1.0f * getEditor().getVideoWidth() / getEditor().getVideoHeight();
                coverEditor.launch(new CoverEditContact.Params((String) list.get(0), coverAspectRatio, getString(R.string.cover), 1, true));
            } catch (InvalidArgumentException e) {
                // On InvalidArgumentException the editor is not opened, and the same fallback as
                // for an empty pick is used.
                e.printStackTrace();
                menuFragment.ensureFrameChecked();
            }
        }
    }

    private void onCoverEdited(String result) {
        applyMenuText(result);
    }

    public static CoverRootFragment newInstance() {

        Bundle args = new Bundle();

        CoverRootFragment fragment = new CoverRootFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setResultCallback(CoverResultCallback l) {
        coverListener = l;
    }

    @Override
    int getLayoutId() {
        return R.layout.vemultitrack_fragment_cover_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both launchers are registered in onCreate because AndroidX requires
        // registerForActivityResult before the fragment is created. Each lambda runs when its
        // activity returns.
        mediaPicker = registerForActivityResult(new SelectMediaContract(), list -> onMediaPicked(list));
        coverEditor = registerForActivityResult(new CoverEditContact(), result -> onCoverEdited(result));

        resultCallback = new CoverResultCallback() {
            @Override
            public void onImportMedia() {
                mediaPicker.launch(new SelectMediaContract.SelectMediaInput(2, false));
            }

            @Override
            public void onEditCover(String media) {
                coverEditor.launch(new CoverEditContact.Params(media, coverAspectRatio, getString(R.string.cover), 1, true));
            }

            @Override
            public void onCoverResult(MediaCoverInfo info) {
                // Needs setResultCallback to have been called before a result arrives.
                coverListener.onCoverResult(info);
            }
        };
    }
}
