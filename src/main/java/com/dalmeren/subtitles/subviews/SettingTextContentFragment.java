/*
 * Edits subtitle text and size, sending every text change as setting event 117 and each size
 * change as event 118. The size slider always spans progress 0 to 100, but the size range it maps
 * onto depends on large: 10 to 50 normally, 50 to 500 after the x10 button. Switching ranges keeps
 * the slider position and resends the size recomputed in the new range. setContentAndSize picks
 * the range from the incoming size before positioning the slider.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalmeren.ui.R;

/**
 * 文字内容和大小调整
 */
public class SettingTextContentFragment extends BaseView {

    private String text;
    //10~50
    private int size = 5;
    //是否放大
    private boolean large = false;

    private EditText textView;
    private SeekBar sizeSeekBar;
    private View smallButton;
    private View largeButton;

    public SettingTextContentFragment(@NonNull Context context) {
        super(context);
    }

    private void bindViews(View parentView) {
        textView = parentView.findViewById(R.id.text_view);
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // TextWatcher also fires for setText calls, so the text set in bindViews and
                // setContentAndSize is sent as event 117 too.
                sendSettingChangedEvent(117, s.toString());
            }
        });

        sizeSeekBar = parentView.findViewById(R.id.size_seek_bar);
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    return;
                }
                // This local shadows the size field and is only sent; dragging never updates the
                // field.
                int size = progressToSize(progress);

                sendSettingChangedEvent(118, size);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        largeButton = parentView.findViewById(R.id.x10);
        smallButton = parentView.findViewById(R.id.x1);

        textView.setText(text);
        sizeSeekBar.setProgress(sizeToProgress(size));

        smallButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                large = false;
                updateSelection();
                // The slider stays put while the range changes, e.g. at progress 25 the small
                // range sends 20 and the large range sends 162.
                sendSettingChangedEvent(118, progressToSize(sizeSeekBar.getProgress()));
            }
        });
        largeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                large = true;
                updateSelection();
                sendSettingChangedEvent(118, progressToSize(sizeSeekBar.getProgress()));
            }
        });
        updateSelection();
    }

    private int getMaxSize() {
        if (large) {
            return 500;
        }
        return 50;
    }

    private int getMinSize() {
        if (large) {
            return 50;
        }
        return 10;
    }

    private int progressToSize(int progress) {
        // Small range: progress 25 gives 10 + 40 * 25 / 100 = 20. Large range: 50 + 450 * 25 / 100
        // = 162.5, truncated to 162.
        return (int) (getMinSize() + (getMaxSize() - getMinSize()) * progress / 100f);
    }

    private int sizeToProgress(float size) {
        // Truncation can lose a little on a round trip, e.g. size 120 in the large range gives
        // progress 15, which maps back to 117.
        return (int) ((size - getMinSize()) * 100f / (getMaxSize() - getMinSize()));
    }

    private void updateSelection() {
        if (large) {
            largeButton.setSelected(true);
            smallButton.setSelected(false);
        } else {
            largeButton.setSelected(false);
            smallButton.setSelected(true);
        }
    }

    /**
     * Views must already be bound by init. Sizes above 50 select the large range; exactly 50 stays
     * in the small range at progress 100.
     */
    public void setContentAndSize(String text, int size) {
        this.text = text;
        this.size = size;

        textView.setText(text);
        if (this.size > 50) {
            this.large = true;
            largeButton.setSelected(true);
        } else {
            this.large = false;
        }
        updateSelection();
        sizeSeekBar.setProgress(sizeToProgress(this.size));
    }

    @Override
    protected void init(Context context) {
        View parentView = View.inflate(context, R.layout.fragment_setting_text_content, this);
        bindViews(parentView);
    }

    /**
     * Constructors used for layout inflation pass the attributes through to BaseView.
     */
    public SettingTextContentFragment(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingTextContentFragment(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
