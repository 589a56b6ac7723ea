/*
 * Lets the user pick a canvas width and height, either from fixed presets or by typing, and hands
 * the result to a SizeSelectListener. setCanvasSize seeds the starting size before the dialog is
 * created. onCreate then picks the preset whose proportions match that size, highlights it and
 * fills both fields. Clicking a preset sets selectedRatio and rewrites both fields with that
 * preset's pixel size, while typing in the focused field rescales the other field to the selected
 * proportion. Confirm parses and range-checks both fields before calling the listener.
 */
package com.dalmeren.component;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalmeren.text.view.BaseDialog;
import com.dalmeren.ui.R;

public class CanvasSizeDialog extends BaseDialog implements View.OnClickListener {

    private SizeSelectListener listener;
    private View ratio9x16View;
    private View ratio16x9View;
    private View ratio1x1View;
    private View ratio43View;
    private View ratio34View;
    private View ratioShipView;
    private View ratioFreeView;
    private EditText widthEdit;
    private EditText heightEdit;

    /**
     * Indexes 0 to 6 name the seven preset views; selectedRatio holds one of them and getRatioSize
     * maps each to a size.
     */
    private final int index9x16 = 0;
    private final int index16x9 = 1;
    private final int index1x1 = 2;
    private final int index43 = 3;
    private final int index34 = 4;
    private final int indexShip = 5;
    private final int indexFree = 6;

    /**
     * The defaults describe a 1080 by 1920 canvas with the matching 9x16 preset; setCanvasSize
     * replaces the size and onCreate recomputes the preset from it.
     */
    private int selectedRatio = index9x16;
    private int canvasWidth = 1080;
    private int canvasHeight = 1920;

    /**
     * Returns a new {width, height} pixel pair for a preset index, which callers use both as the
     * size to show and as the proportion to keep; the free index, or any unknown one, returns null
     * so callers skip sizing.
     */
    private int[] getRatioSize(int index) {
        if (index == index9x16) {
            return new int[]{1080, 1920};
        } else if (index == index16x9) {
            return new int[]{1920, 1080};
        } else if (index == index1x1) {
            return new int[]{1080, 1080};
        } else if (index == index43) {
            return new int[]{720, 540};
        } else if (index == index34) {
            return new int[]{540, 720};
        } else if (index == indexShip) {
            return new int[]{1080, 1260};
        } else {
            return null;
        }
    }

    // Picks the preset whose aspect ratio matches the canvas size, free size otherwise
    private void initSelectedRatio() {
        // A non-positive width or height leaves selectedRatio at whatever it already holds, 9x16
        // by default.
        if (canvasWidth <= 0 || canvasHeight <= 0) {
            return;
        }
        // Presets are tried in this order and the first match wins; indexFree yields null and is
        // skipped, so it is chosen only through the default below.
        int[] values = new int[]{index9x16, index16x9, index1x1, index43, index34, indexShip, indexFree};
        int matchIndex = indexFree;
        for (int i = 0; i < values.length; i++) {
            int val = values[i];
            int[] ratio = getRatioSize(val);
            if (ratio == null) {
                continue;
            }
            // Cross-multiplying compares proportions without division: a 720 by 1280 canvas gives
            // 720*1920 = 1382400 and 1280*1080 = 1382400, so it matches 9x16.
            if (canvasWidth * ratio[1] == canvasHeight * ratio[0]) {
                matchIndex = val;
                break;
            }
        }
        selectedRatio = matchIndex;
    }

    /**
     * Attached only while the width field has focus, so it reacts to typing rather than to text
     * set by code.
     */
    private TextWatcher widthWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                // Empty or non-numeric text throws NumberFormatException, which is swallowed and
                // leaves the height as it was.
                int newWidth = Integer.parseInt(s.toString());
                if (newWidth > 0) {
                    int[] ratios = getRatioSize(selectedRatio);
                    if (ratios != null) {
                        // Integer division truncates: width 1000 under 9x16 gives 1000*1920/1080 =
                        // 1777. Under free size getRatioSize is null and the height is left alone.
                        int newHeight = newWidth * ratios[1] / ratios[0];
                        // The height field is not focused here, so its watcher is detached and
                        // this write does not bounce back into the width.
                        heightEdit.setText("" + newHeight);
                    }
                }
            } catch (NumberFormatException e) {

            }
        }
    };

    private TextWatcher heightWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                // Mirrors the width watcher: bad text is ignored and only a positive height
                // rescales the width.
                int newHeight = Integer.parseInt(s.toString());
                if (newHeight > 0) {
                    int[] ratios = getRatioSize(selectedRatio);
                    if (ratios != null) {
                        // Height 1000 under 16x9 gives 1000*1920/1080 = 1777 as the width.
                        int newWidth = newHeight * ratios[0] / ratios[1];
                        widthEdit.setText("" + newWidth);
                    }
                }
            } catch (NumberFormatException e) {

            }
        }
    };

    /**
     * Marks only the chosen preset view as selected, then for a preset overwrites both fields with
     * its pixel size; choosing free keeps whatever the fields hold.
     */
    private void updateRatioViews() {
        ratio9x16View.setSelected(selectedRatio == index9x16);
        ratio16x9View.setSelected(selectedRatio == index16x9);
        ratio1x1View.setSelected(selectedRatio == index1x1);
        ratio43View.setSelected(selectedRatio == index43);
        ratio34View.setSelected(selectedRatio == index34);
        ratioShipView.setSelected(selectedRatio == indexShip);
        ratioFreeView.setSelected(selectedRatio == indexFree);
        int[] ratios = getRatioSize(selectedRatio);
        if (ratios != null) {
            // If a field has focus its watcher fires on this write, but the value it computes
            // equals the preset size, so both fields still end at the preset.
            widthEdit.setText("" + ratios[0]);
            heightEdit.setText("" + ratios[1]);
        }
    }

    public CanvasSizeDialog(@NonNull Context context) {
        super(context);
    }

    public void setSizeListener(SizeSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Only takes effect when called before the dialog is first created, since onCreate is where
     * the size is read.
     */
    public void setCanvasSize(int w, int h) {
        this.canvasWidth = w;
        this.canvasHeight = h;
    }

    /**
     * Unknown ids leave selectedRatio unchanged but still refresh the views and fields.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ratio_9_16) {
            selectedRatio = index9x16;
        } else if (v.getId() == R.id.ratio_16_9) {
            selectedRatio = index16x9;
        } else if (v.getId() == R.id.ratio_1_1) {
            selectedRatio = index1x1;
        } else if (v.getId() == R.id.ratio_4_3) {
            selectedRatio = index43;
        } else if (v.getId() == R.id.ratio_3_4) {
            selectedRatio = index34;
        } else if (v.getId() == R.id.ratio_shipinghao) {
            selectedRatio = indexShip;
        } else if (v.getId() == R.id.ratio_free) {
            selectedRatio = indexFree;
        }
        updateRatioViews();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_set_canvas);

        ratio9x16View = findViewById(R.id.ratio_9_16);
        ratio9x16View.setOnClickListener(this);
        ratio16x9View = findViewById(R.id.ratio_16_9);
        ratio16x9View.setOnClickListener(this);
        ratio1x1View = findViewById(R.id.ratio_1_1);
        ratio1x1View.setOnClickListener(this);
        ratio43View = findViewById(R.id.ratio_4_3);
        ratio43View.setOnClickListener(this);
        ratio34View = findViewById(R.id.ratio_3_4);
        ratio34View.setOnClickListener(this);
        ratioShipView = findViewById(R.id.ratio_shipinghao);
        ratioShipView.setOnClickListener(this);
        ratioFreeView = findViewById(R.id.ratio_free);
        ratioFreeView.setOnClickListener(this);

        // Only the focused field updates the other one, so the two watchers never loop
        widthEdit = findViewById(R.id.width_edit_view);
        widthEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    widthEdit.addTextChangedListener(widthWatcher);
                } else {
                    widthEdit.removeTextChangedListener(widthWatcher);
                }
            }
        });
        heightEdit = findViewById(R.id.height_edit_view);
        heightEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    heightEdit.addTextChangedListener(heightWatcher);
                } else {
                    heightEdit.removeTextChangedListener(heightWatcher);
                }
            }
        });

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // An empty or non-numeric field lands in the catch and shows a toast.
                    int width = Integer.parseInt(widthEdit.getText().toString());
                    int height = Integer.parseInt(heightEdit.getText().toString());
                    // Accepted sizes run from 1 to 1920 inclusive on each side; each failed check
                    // shows its own toast and keeps the dialog open.
                    if (width <= 0 || height <= 0) {
                        Toast.makeText(getContext(), "请输入大于0的数字", Toast.LENGTH_SHORT).show();
                    } else if (width > 1920 || height > 1920) {
                        Toast.makeText(getContext(), "尺寸不能大于1920", Toast.LENGTH_SHORT).show();
                    } else {
                        // The listener gets a new two-element {width, height} array, and the
                        // dialog closes only when a listener is set.
                        if (listener != null) {
                            listener.onSizeSelected(new int[]{width, height});
                            dismiss();
                        }
                    }
                } catch (NumberFormatException e) {
                    Toast.makeText(getContext(), "请输入正确的尺寸", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Order matters: the matched preset is highlighted and its size written first, then the
        // fields are overwritten with the actual canvas size, so a 720 by 1280 canvas shows 720
        // and 1280 with 9x16 selected.
        initSelectedRatio();
        updateRatioViews();
        widthEdit.setText("" + canvasWidth);
        heightEdit.setText("" + canvasHeight);
    }

    /**
     * Receives the confirmed size as {width, height}, each between 1 and 1920.
     */
    public interface SizeSelectListener {
        public void onSizeSelected(int[] size);
    }
}
