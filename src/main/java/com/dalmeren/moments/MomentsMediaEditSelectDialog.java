package com.dalmeren.moments;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalmeren.text.view.BaseDialog;
import com.dalmeren.ui.R;

/**
 * The actions on a picture or the video of a moments card: 0 delete, 1 turn the 3x3 grid on or
 * off (the button says which, from isCut2Grid), 2 replace. Each closes the dialog first.
 */
public class MomentsMediaEditSelectDialog extends BaseDialog {

    private final boolean isCut2Grid;
    private final SelectResultListener listener;
    private boolean gridEnable = true;

    public MomentsMediaEditSelectDialog(@NonNull Context context, boolean isCut2Grid, SelectResultListener listener) {
        super(context);
        this.isCut2Grid = isCut2Grid;
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_moments_media_edit_select);
        TextView grid = findViewById(R.id.moments_media_grid);
        grid.setText(isCut2Grid ? "取消九宫格" : "九宫格");
        findViewById(R.id.moments_media_delete).setOnClickListener(v -> select(0));
        grid.setOnClickListener(v -> select(1));
        grid.setEnabled(gridEnable);
        findViewById(R.id.moments_media_replace).setOnClickListener(v -> select(2));
        findViewById(R.id.moments_media_cancel).setOnClickListener(v -> dismiss());
    }

    /** Whether the grid action can be taken (only a card's single picture can be cut into a grid); set before show. */
    public void setGridEnable(boolean enable) {
        gridEnable = enable;
    }

    private void select(int type) {
        dismiss();
        if (listener != null) {
            listener.onSelectAction(type);
        }
    }

    public interface SelectResultListener {
        void onSelectAction(int type);
    }
}
