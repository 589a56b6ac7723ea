/*
 * Provides the matting panel, where the user toggles person matting or reverse matting on one
 * target: the scene's first media, or the collage media when the editor's current function is 5.
 * The host activity supplies the EditorView, which onAttach stores and every handler uses to save
 * undo steps, notify changes and unlock editing. Button clicks call the apply methods, which start
 * keying or the reverse toggle. Button labels and selection are rebuilt from the target's VideoOb
 * tag after clicks, after a successful reverse result, on each playback position report and when
 * the panel is shown again. collageInfo and callback arrive through setters rather than the
 * arguments bundle.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.VideoOb;
import com.vecore.models.MediaObject;

import app.edit.callback.EditorView;
import app.edit.callback.PositionListener;
import app.edit.callback.TimelineCallback;

import app.editor.SegmentReverseHelper;

public class MattingFragment extends BaseFragment implements PositionListener {
    /**
     * Set in onAttach by casting the host Context, so the host activity has to implement
     * EditorView or attaching throws ClassCastException.
     */
    private EditorView editor;
    private TimelineCallback callback;
    private CollageInfo collageInfo;
    private TextView personButton;
    private TextView reverseButton;

    private void initViews() {
        TextView tvTitle = findView(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.edit_menu_intelligent_matting_title));
        // Confirm only unlocks the editor; the matting change was already applied when a segment
        // button was tapped.
        findView(R.id.btnSure).setOnClickListener(this::onSureClick);
        personButton = findView(R.id.btn_segment_person);
        reverseButton = findView(R.id.btn_segment_reverse);
        personButton.setOnClickListener(this::onPersonClick);
        reverseButton.setOnClickListener(this::onReverseClick);
    }

    private void onSureClick(View v) {
        editor.setLocked(false);
    }

    private void onPersonClick(View v) {
        // refreshSegmentState runs right after the apply call and sets both buttons again from the
        // target's segment value, so the person button's final state comes from the media tag and
        // not from this click.
        reverseButton.setSelected(false);
        applyPersonSegment();
        refreshSegmentState();
    }

    private void onReverseClick(View v) {
        personButton.setSelected(false);
        // Reverse is highlighted at once because the toggle reports back through a callback;
        // labels are only rebuilt when that callback reports success.
        reverseButton.setSelected(true);
        applyReverseSegment();
    }

    /**
     * On success the collage media's tag drives the buttons and function 5 is notified; when
     * isSuccess is false nothing here changes, so the highlight set in onReverseClick stays.
     */
    private void onCollageReverseResult(MediaObject mediaObject, boolean isSuccess) {
        if (isSuccess) {
            updateSegmentButtons((VideoOb) mediaObject.getTag());
            editor.getParamHandler().notifyChanged(5);
        }
    }

    /**
     * Single-media variant: it refreshes the buttons but does not call notifyChanged, unlike the
     * collage path.
     */
    private void onSingleReverseResult(MediaObject mediaObject, boolean isSuccess) {
        if (isSuccess) {
            updateSegmentButtons((VideoOb) mediaObject.getTag());
        }
    }

    public static MattingFragment newInstance() {
        return new MattingFragment();
    }

    // Function 1 edits the main media, function 5 the collage media
    private void refreshSegmentState() {
        // Any other function number leaves the buttons untouched, and function 5 with no
        // collageInfo is skipped the same way.
        int currentFunction = editor.getParamHandler().getCurrentFunction();
        if (currentFunction == 1) {
            // A null tag gives the default labels in updateSegmentButtons, while a tag of another
            // type would throw ClassCastException at this cast.
            updateSegmentButtons((VideoOb) editor.getCurrentScene().getAllMedia().get(0).getTag());
        } else if (currentFunction == 5 && collageInfo != null) {
            updateSegmentButtons((VideoOb) collageInfo.getMediaObject().getTag());
        }
    }

    // Segment 1 is person matting, segment 2 is reverse matting
    private void updateSegmentButtons(VideoOb videoOb) {
        // A null VideoOb and any segment other than 1 or 2 both give the default labels with
        // neither button selected. Example: segment 2 selects the reverse button and swaps its
        // label to edit_menu_segment_reverse_un, while the person button keeps its normal label.
        String personText;
        String reverseText;
        if (videoOb == null) {
            personText = getString(R.string.edit_menu_segment_person);
            reverseText = getString(R.string.edit_menu_segment_reverse);
            personButton.setSelected(false);
            reverseButton.setSelected(false);
        } else if (videoOb.getSegment() == 1) {
            personText = getString(R.string.edit_menu_segment_person_un);
            reverseText = getString(R.string.edit_menu_segment_reverse);
            personButton.setSelected(true);
            reverseButton.setSelected(false);
        } else if (videoOb.getSegment() == 2) {
            personText = getString(R.string.edit_menu_segment_person);
            reverseText = getString(R.string.edit_menu_segment_reverse_un);
            personButton.setSelected(false);
            reverseButton.setSelected(true);
        } else {
            personText = getString(R.string.edit_menu_segment_person);
            reverseText = getString(R.string.edit_menu_segment_reverse);
            personButton.setSelected(false);
            reverseButton.setSelected(false);
        }
        personButton.setText(personText);
        reverseButton.setText(reverseText);
    }

    public void applyPersonSegment() {
        // The undo step is saved before keying starts. Function 5 also calls notifyChanged(5),
        // while every other function targets the scene's first media and notifies nothing.
        int currentFunction = editor.getParamHandler().getCurrentFunction();
        if (currentFunction == 5) {
            final MediaObject child = collageInfo.getMediaObject();
            if (child != null) {
                editor.getParamHandler().saveStep(hostContext.getString(R.string.edit_menu_segment_person), 5);
                AnalyzerManager.getInstance().keyingSegment(hostContext, child);
                editor.getParamHandler().notifyChanged(5);
            }
        } else {
            editor.getParamHandler().saveStep(getString(R.string.edit_menu_segment_person), 1);
            AnalyzerManager.getInstance().keyingSegment(hostContext, editor.getCurrentScene().getAllMedia().get(0));
        }
    }

    public void applyReverseSegment() {
        int currentFunction = editor.getParamHandler().getCurrentFunction();
        if (currentFunction == 5) {
            final MediaObject child = collageInfo.getMediaObject();
            if (child != null) {
                editor.getParamHandler().saveStep(hostContext.getString(R.string.edit_menu_segment_reverse), 5);
                // The lambda captures the local child, so the result handler reads the same media
                // even if setCollageInfo replaces collageInfo before the toggle reports back.
                SegmentReverseHelper.toggleSegmentReverse(child, editor, callback,
                        isSuccess -> onCollageReverseResult(child, isSuccess));
            }
        } else {
            editor.getParamHandler().saveStep(getString(R.string.edit_menu_segment_reverse), 1);
            MediaObject mo = editor.getCurrentScene().getAllMedia().get(0);
            SegmentReverseHelper.toggleSegmentReverse(mo, editor, callback,
                    isSuccess -> onSingleReverseResult(mo, isSuccess));
        }
    }

    public void setCallback(TimelineCallback callback) {
        this.callback = callback;
    }

    public void setCollageInfo(CollageInfo collageInfo) {
        this.collageInfo = collageInfo;
    }

    @Override
    public int onBackPressed2() {
        // Back has the same effect as confirm: the editor is unlocked and no step is undone.
        editor.setLocked(false);
        return -1;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        editor = (EditorView) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_matting, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_matting, container, false);
        }
        initViews();
        // From here on each position report reaches onGetPosition and refreshes the buttons, until
        // onDestroy unregisters this listener.
        editor.registerPositionListener(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        editor.unregisterPositionListener(this);
    }

    @Override
    public void onGetPosition(int position) {
        refreshSegmentState();
    }

    @Override
    public void reset() {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refreshing when the panel is shown again picks up any change to the target media or its
        // segment made while it was hidden.
        if (!hidden) {
            refreshSegmentState();
        }
    }
}
