/*
 * Bottom dialog that shows a file's size beside an estimated compressed size and lets the user
 * pick a ratio on a seek bar. init inflates the layout and wires the views. setFileSize and the
 * seek bar update the shared fileSize and compressRatio fields and refresh the texts. Each button
 * closes the dialog, then tells CompressListener whether to compress and at what ratio.
 */
package com.dalmeren.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dalmeren.ui.R;

/**
 * 压缩保存弹窗
 */

public class CompressDialog extends BottomDialog {

    private TextView fileSizeView;
    private TextView compressedSizeView;
    private SeekBar seekBar;
    private Button saveButton;
    private Button compressSaveButton;

    /**
     * Estimated output as a fraction of the input size; the seek bar handler never sets it below
     * 0.10.
     */
    private float compressRatio = 0.60f;
    private TextView progressText;
    private long fileSize;
    private CompressListener listener;

    private View contentView;

    public CompressDialog(@NonNull Context context, CompressListener listener) {
        super(context, R.style.dialog);
        this.listener = listener;
    }

    /**
     * Uses binary units with two decimals and strict thresholds: 1536 gives "1.50K", 2621440 gives
     * "2.50M", and exactly 1024 stays "1024B". String.format uses the default locale, so the
     * decimal mark can differ.
     */
    private String formatSize(long size) {
        if (size > 1024 * 1024) {
            return String.format("%.2f", size * 1.0f / (1024 *1024)) + "M";
        } else if (size > 1024) {
            return String.format("%.2f", size * 1.0f / 1024) + "K";
        } else {
            return size + "B";
        }
    }

    /**
     * The null checks allow setFileSize before the views are looked up. For example, 2000000 bytes
     * at 0.45 shows an estimate of 900000 bytes as "878.91K", plus "45%".
     */
    private void updateTexts() {
        if (fileSizeView != null) fileSizeView.setText(formatSize(fileSize));
        if (compressedSizeView != null) {
            compressedSizeView.setText(formatSize((long) (fileSize * compressRatio)));
        }
        if (progressText != null) {
            progressText.setText((int) (compressRatio*100) + "%");
        }
    }

    private void initView() {
        fileSizeView = contentView.findViewById(R.id.file_size_view);
        compressedSizeView = contentView.findViewById(R.id.compressed_file_size_view);
        seekBar = contentView.findViewById(R.id.seekBar);
        saveButton = contentView.findViewById(R.id.save);
        compressSaveButton = contentView.findViewById(R.id.compressSave);
        this.progressText = contentView.findViewById(R.id.progressText);

        this.updateTexts();

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change the ratio; progress set from code is ignored here.
                if (fromUser) {
                    // Progress below 10 is raised to 10, so progress 3 still gives a ratio of
                    // 0.10.
                    if (progress < 10) {
                        progress = 10;
                    }
                    compressRatio = progress * 1.0f / 100;
                    updateTexts();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    // The ratio is passed as 0 because this button saves without compressing.
                    listener.onCompress(false, 0);
                }
            }
        });

        compressSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCompress(true, compressRatio);
                }
            }
        });
    }

    /**
     * Stores the size in bytes and refreshes the labels that already exist.
     */
    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
        this.updateTexts();
    }

    @Override
    protected void init() {
        super.init();

        View v = LayoutInflater.from(this.getContext()).inflate(R.layout.dialog_compress, null);
        this.setContentView(v);
        // Kept so initView can look up the child views from it.
        this.contentView = v;

        this.initView();
    }

    public interface CompressListener {
        void onCompress(boolean doCompress, float compressRatio);
    }
}
