/*
 * Shows a bar of three mode buttons plus close and finish buttons, inflated from
 * cutout_hand_tool_bar into this LinearLayout. Tapping a mode button stores 0, 1 or 2 in mode and
 * redraws the selected states. Finish hands that mode to the listener, and close just notifies it.
 */
package com.dalmeren.subtitles.cutout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalmeren.ui.R;

public class CutoutHandToolBar extends LinearLayout implements View.OnClickListener {

    /**
     * Looked up once in initView; updateSelection then marks exactly one of these three as
     * selected.
     */
    private View cutoutButton;
    private View eraseButton;
    private View removeBgButton;

    // 0: 抠图, 1: 擦除, 2: 去背景
    private int mode = 0;

    public CutoutHandToolBar(@NonNull Context context) {
        this(context, null);
    }

    public CutoutHandToolBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors chain here, so creation from code and from XML both end in
     * initView.
     */
    public CutoutHandToolBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Passing this as root attaches the layout's children to this bar and returns this, so the
        // lookups below search the bar's own children.
        View view = View.inflate(context, R.layout.cutout_hand_tool_bar, this);
        cutoutButton = view.findViewById(R.id.cutout);
        eraseButton = view.findViewById(R.id.erase);
        removeBgButton = view.findViewById(R.id.remove_bg);
        // Must run after the three lookups because it calls setSelected on them; mode is still 0
        // here, so cutout starts selected.
        updateSelection();

        cutoutButton.setOnClickListener(this);
        eraseButton.setOnClickListener(this);
        removeBgButton.setOnClickListener(this);

        view.findViewById(R.id.close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after construction still gets the
                // event; with none set, the tap does nothing.
                if (operateListener != null) {
                    operateListener.onClose();
                }
            }
        });
        view.findViewById(R.id.finish).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operateListener != null) {
                    operateListener.onFinish(mode);
                }
            }
        });
    }

    /**
     * Selects the button matching mode and clears the other two; a value outside 0 to 2 would
     * leave all three unchanged.
     */
    private void updateSelection() {
        if (mode == 0) {
            cutoutButton.setSelected(true);
            eraseButton.setSelected(false);
            removeBgButton.setSelected(false);
        } else if (mode == 1) {
            cutoutButton.setSelected(false);
            eraseButton.setSelected(true);
            removeBgButton.setSelected(false);
        } else if (mode == 2) {
            cutoutButton.setSelected(false);
            eraseButton.setSelected(false);
            removeBgButton.setSelected(true);
        }
    }


    @Override
    public void onClick(View v) {
        // Tapping the button that is already selected reassigns the same mode, so the selection
        // stays as it was.
        if (v.getId() == R.id.cutout) {
            mode = 0;
        } else if (v.getId() == R.id.erase) {
            mode = 1;
        } else if (v.getId() == R.id.remove_bg) {
            mode = 2;
        }
        updateSelection();
    }

    public interface OperateListener {
        void onFinish(int mode);

        void onClose();
    }


    /**
     * Null until setOperateListener is called; a later call replaces it, and passing null turns
     * the callbacks off.
     */
    private OperateListener operateListener;

    public void setOperateListener(OperateListener operateListener) {
        this.operateListener = operateListener;
    }
}
