/*
 * Provides the doodle editing panel, which connects an externally supplied DoodleView to seek bars
 * for transparency and stroke width, shape radio buttons, a colour list, an eraser toggle and an
 * undo button. After every stroke the view's bitmap is saved to a new temporary PNG and stored in
 * one GraffitiInfo, which is added to the editor's param handler once and then updated. The host
 * Activity must implement EditorView, and setDoodleView must run before onCreateView because
 * initViews reads the paint width from the view. Leaving the panel by back press, or by pause in
 * the pad layout, either keeps the drawing or removes the entry if the canvas is empty, then hides
 * the view and clears graffitiInfo and graffitiAdded.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.adapter.ColorAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.model.GraffitiInfo;
import com.pelvovik.ui.DoodleView;
import com.pelvovik.ui.ExtSeekBar2;

import java.util.ArrayList;

import app.edit.callback.EditorView;

import app.media.PathUtils2;

/**
 * 涂鸦
 *
 */
public class DoodleFragment extends BaseFragment {
    /**
     * Set from the host Activity in onAttach, so it is null before attach; onBackPressed2 and
     * onPause do nothing while it is null.
     */
    private EditorView editor;

    private TextView alphaPercentText;
    private RecyclerView colorRecycler;
    private ColorAdapter colorAdapter;
    private DoodleView doodleView;
    private TextView undoButton;
    private ImageView eraserView;
    //scene info
    private GraffitiInfo graffitiInfo;
    /**
     * Top of the width scale: seek bar progress 0 to 100 maps linearly onto 0 to 25, so progress
     * 40 gives a width of 10.
     */
    private final float maxPaintWidth = 25f;
    //是否为平板布局
    private boolean isPad = false;
    //当前view的draw模式
    private RadioButton rectRadio;
    private RadioButton triangleRadio;
    private RadioButton freeRadio;
    //whether graffitiInfo has already been added to the timeline
    private boolean graffitiAdded = false;


    /**
     * Runs on each draw event; if the current position is not a valid scene, nothing is saved or
     * added.
     */
    private void commitDoodle() {
        int currentPosition = editor.getCurrentPosition();
        if (!editor.isSceneValid(currentPosition)) return;
        int duration = 3000;
        // The span is three seconds of position units from the playhead, clipped at the out point,
        // which is the total duration minus the end duration; with position 8000, duration 10000
        // and end duration 500, the out point is 9500 and end becomes min(11000, 9500) = 9500.
        int end = currentPosition + duration;
        int finalDuration = editor.getDuration();
        int outPoint = finalDuration - editor.getParamHandler().getEndDuration();
        end = Math.min(end, outPoint);
        // Only the first commit creates the info, so its span stays fixed at the first stroke's
        // position while later strokes just replace its image.
        if (graffitiInfo == null) {
            graffitiInfo = new GraffitiInfo(currentPosition, end);
            graffitiInfo.setTimelineTo(end);
        }
        //save current bitmap
        String path = PathUtils2.getTempFilePath("temp_graffiti_", "png");
        doodleView.save(path);
        graffitiInfo.setPath(path);
        graffitiInfo.createObject();
        //then add to timeline or update the existing one.
        if (!graffitiAdded) {
            graffitiAdded = true;
            editor.getParamHandler().addGraffiti(graffitiInfo, true);
        } else {
            editor.getParamHandler().updateGraffiti(graffitiInfo);
        }
    }

    /**
     * Clears only the added flag and the canvas; graffitiInfo is kept, so a later commit reuses
     * any existing info and adds it again.
     */
    private void resetDoodle() {
        graffitiAdded = false;
        doodleView.reset();
        doodleView.setEditable(true);
        doodleView.setVisibility(View.VISIBLE);
    }

    /**
     * Needs doodleView to be set already, since the width seek bar's starting value is read from
     * it.
     */
    private void initViews() {
        alphaPercentText = findView(R.id.tvColorAlphaPercent);
        ExtSeekBar2 alphaSeekBar = findView(R.id.sbSubtitleColorAlpha);
        alphaSeekBar.setHideBackground(false);
        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateAlpha(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Progress 10 shows "10%" and sets the view's alpha to 0.9.
        alphaSeekBar.setProgress(10);
        updateAlpha(10);


        ExtSeekBar2 widthSeekBar = findView(R.id.sbStrokeWdith);
        widthSeekBar.setHideBackground(false);
        // Inverse of the width mapping, so a paint width of 5 starts the bar at 100 * 5 / 25 = 20.
        widthSeekBar.setProgress((int) (100 * doodleView.getPaintWidth() / maxPaintWidth));
        widthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (doodleView != null) {
                    doodleView.setPaintWidth(maxPaintWidth * progress / 100);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        rectRadio = findView(R.id.rb_doodle_rect);
        rectRadio.setOnClickListener(this::onRectClick);
        triangleRadio = findView(R.id.rb_doodle_triangle);
        triangleRadio.setOnClickListener(this::onTriangleClick);
        freeRadio = findView(R.id.rb_doodle_free);
        freeRadio.setOnClickListener(this::onFreeClick);
        //draw mode,default is free draw
        doodleView.setMode(DoodleView.MODE.DOODLE_MODE);
        doodleView.setEditable(true);
        colorRecycler = findView(R.id.rvColor);
        colorAdapter = new ColorAdapter();
        colorRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        colorRecycler.setAdapter(colorAdapter);
        colorAdapter.setOnItemClickListener(this::onColorSelected);
        eraserView = findView(R.id.iv_eraser);
        eraserView.setOnClickListener(v -> {
            // The eraser toggle state is read from the eraser view's selection, and each click flips it.
            boolean erase = !eraserView.isSelected();
            doodleView.setEraser(erase);
            eraserView.setSelected(erase);
        });

        undoButton = findView(R.id.btnApplyAll);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first or the icon would not appear.
        Drawable leftDraw = ResourcesCompat.getDrawable(hostContext.getResources(), R.drawable.btn_graffiti_revoke, null);
        if (leftDraw != null)
            leftDraw.setBounds(0, 0, leftDraw.getMinimumWidth(), leftDraw.getMinimumHeight());
        undoButton.setCompoundDrawables(leftDraw, null, null, null);
        undoButton.setText(getResources().getString(R.string.edit_undo));
        // Stays disabled until the first stroke, which enables it in the draw callback.
        undoButton.setEnabled(false);
        // In the pad layout the button's visibility is left as the layout defines it.
        if (!isPad) {
            undoButton.setVisibility(View.VISIBLE);
        }
        undoButton.setOnClickListener(this::onRevokeClick);
    }

    /**
     * Picking a shape switches to graph mode and turns the eraser off in both the view and the
     * icon so the two stay in step.
     */
    private void onRectClick(View view) {
        doodleView.setMode(DoodleView.MODE.GRAPH_MODE);
        doodleView.setGraphType(DoodleView.GRAPH_TYPE.RECT);
        //clear erasing
        eraserView.setSelected(false);
        doodleView.setEraser(false);
    }

    private void onTriangleClick(View view) {
        doodleView.setMode(DoodleView.MODE.GRAPH_MODE);
        // The triangle button selects the ARROW graph type.
        doodleView.setGraphType(DoodleView.GRAPH_TYPE.ARROW);
        //clear erasing
        eraserView.setSelected(false);
        doodleView.setEraser(false);
    }

    /**
     * Unlike the shape buttons, returning to free drawing leaves the eraser state as it was.
     */
    private void onFreeClick(View view) {
        doodleView.setMode(DoodleView.MODE.DOODLE_MODE);
    }

    private void onColorSelected(int position, Integer color) {
        doodleView.setPaintColor(color);
    }

    /**
     * Undoes one step and disables the button once the view reports nothing left to revoke.
     */
    private void onRevokeClick(View view) {
        doodleView.revoke();
        if (doodleView.getRevokeSize() == 0) {
            undoButton.setEnabled(false);
        }
    }

    private void onSureClick(View view) {
        onBackPressed2();
    }

    public static DoodleFragment newInstance() {
        return new DoodleFragment();
    }

    /**
     * Progress is a transparency percentage, so 0 gives alpha 1 and 100 gives alpha 0; nothing
     * changes until both the label and the view exist.
     */
    private void updateAlpha(int progress) {
        String text = progress + "%";
        if (alphaPercentText != null && doodleView != null) {
            alphaPercentText.setText(text);
            doodleView.setAlpha(1 - progress / 100.0f);
        }
    }

    /**
     * The starting colour is copied from the adapter's checked item only when the adapter already
     * exists, that is after initViews; before that the view keeps its own colour.
     */
    public void setDoodleView(DoodleView view) {
        doodleView = view;
        if (colorAdapter != null) {
            //set initial paint color
            doodleView.setPaintColor(colorAdapter.getColor(colorAdapter.getCheckedIndex()));
        }
        doodleView.setOnDrawClick(new DoodleView.OnDrawClick() {
            @Override
            public void onDraw() {
                undoButton.setEnabled(true);
                commitDoodle();
            }
        });
    }

    /**
     * Always returns -1. A non-empty canvas is saved into the current info and re-sent to the
     * editor video; an empty one removes the info. Either way the view is hidden and reset and the
     * editor is unlocked.
     */
    @Override
    public int onBackPressed2() {
        if (editor != null) {
            if (!doodleView.isEmpty()) {
                if (graffitiInfo != null) {
                    String path = PathUtils2.getTempFilePath("temp_graffiti_", "png");
                    doodleView.save(path);
                    graffitiInfo.setPath(path);
                    graffitiInfo.createObject();
                    // The new image is pushed to the editor video only when an entry with the same
                    // id is found in the graffiti list; otherwise the saved path stays only on the
                    // info.
                    ArrayList<GraffitiInfo> graffitiInfos = editor
                            .getParamHandler()
                            .getGraffitiList();
                    for (int i = 0; i < graffitiInfos.size(); i++) {
                        if (graffitiInfos.get(i).getId() == graffitiInfo.getId()) {
                            editor.getEditorVideo().updateSubtitleObject(graffitiInfo.getLiteObject());
                            break;
                        }
                    }
                }
            } else {
                //if empty,then delete doodle info
                if (graffitiInfo != null) {
                    editor.getParamHandler().removeGraffiti(graffitiInfo);
                    editor.getParamHandler().refreshGraffiti();
                }
                graffitiInfo = null;
            }
            doodleView.setVisibility(View.GONE);
            doodleView.reset();
            editor.setLocked(false);
            // Selection in the phone layout has to happen before graffitiInfo is cleared just
            // below, since it needs the id.
            if (!isPad) {
                if (graffitiInfo != null) {
                    editor.selectScene(graffitiInfo.getId());
                }
            }
            graffitiInfo = null;
            graffitiAdded = false;
        }
        return -1;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        editor = (EditorView) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The pad flag picks the layout and also controls undo visibility, scene selection on back
        // and the commit on pause.
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            rootView = inflater.inflate(R.layout.vemultitrack_fragment_edit_pad_doodle, container, false);
        } else {
            rootView = inflater.inflate(R.layout.vemultitrack_fragment_edit_doodle, container, false);
        }
        findView(R.id.btnSure).setOnClickListener(this::onSureClick);
        TextView textView = findView(R.id.tvTitle);
        textView.setText(R.string.edit_menu_doodle);
        initViews();
        // Every newly created panel starts with an empty, editable and visible canvas.
        resetDoodle();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the panel again starts a fresh drawing with undo disabled.
        if (!hidden) {
            undoButton.setEnabled(false);
            resetDoodle();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (editor != null) {
            //only the pad layout commits the doodle on pause
            if (!isPad) return;
            if (!doodleView.isEmpty()) {
                if (graffitiInfo != null) {
                    String path = PathUtils2.getTempFilePath("temp_graffiti_", "png");
                    doodleView.save(path);
                    graffitiInfo.setPath(path);
                    graffitiInfo.createObject();
                    ArrayList<GraffitiInfo> graffitiInfos = editor
                            .getParamHandler()
                            .getGraffitiList();
                    for (int i = 0; i < graffitiInfos.size(); i++) {
                        if (graffitiInfos.get(i).getId() == graffitiInfo.getId()) {
                            editor.getEditorVideo().updateSubtitleObject(graffitiInfo.getLiteObject());
                            break;
                        }
                    }
                }
            } else {
                //if empty,then delete doodle info
                if (graffitiInfo != null) {
                    editor.getParamHandler().removeGraffiti(graffitiInfo);
                    editor.getParamHandler().refreshGraffiti();
                }
                graffitiInfo = null;
            }
            doodleView.setVisibility(View.GONE);
            doodleView.reset();
            graffitiInfo = null;
            graffitiAdded = false;
        }
    }
}
