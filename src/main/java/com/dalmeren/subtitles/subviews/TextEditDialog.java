/*
 * Bottom-anchored dialog fragment for editing a piece of text together with a start and end time
 * in seconds. newInstance packs the text and times into the arguments, onCreate reads them back
 * and moves the end past the start, and onViewCreated fills the text field, the two time labels
 * and a range seek bar. Dragging the bar updates the stored times and labels. Confirming dismisses
 * the dialog and passes the trimmed text and the current times to the listener.
 */
package com.dalmeren.subtitles.subviews;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.dalmeren.ui.R;
import com.jaygoo.widget.RangeSeekBar;

import java.text.DecimalFormat;

import keyboard.KeyboardUtils;
import callback.FrameCallback;

public class TextEditDialog extends DialogFragment {
    private Context context;
    private String text;
    private EditText titleEdit;
    private RangeSeekBar rangeSeekBar;
    private TextView startTimeText;
    private TextView endTimeText;
    private float startTime;
    private float endTime;
    /**
     * Two fixed decimals, so 1.5 is shown as "1.50" before the "s" suffix.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.00");
    private OnConfirmListener listener;

    private void initViews(View view) {
        titleEdit = view.findViewById(R.id.titleEdit);
        titleEdit.setText(text);
        startTimeText = view.findViewById(R.id.startTimeText);
        startTimeText.setText(decimalFormat.format(startTime) + "s");
        endTimeText = view.findViewById(R.id.endTimeText);
        endTimeText.setText(decimalFormat.format(endTime) + "s");

        rangeSeekBar = view.findViewById(R.id.rangeSeekBar);
        // The bar's rules and its initial thumb values both come from the same start and end read
        // in onCreate.
        rangeSeekBar.setRules(startTime, endTime);
        rangeSeekBar.setValue(startTime, endTime);
        rangeSeekBar.setOnRangeChangedListener(new RangeSeekBar.OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                // Keeps startTime and endTime in step with the thumbs, because these fields are
                // what onConfirmClicked reports.
                startTime = leftValue;
                endTime = rightValue;
                startTimeText.setText(decimalFormat.format(leftValue) + "s");
                endTimeText.setText(decimalFormat.format(rightValue) + "s");
            }
        });

        view.findViewById(R.id.confirmText).setOnClickListener(view1 -> onConfirmClicked(view1));
        // Open the keyboard right away when there is no text yet
        if(TextUtils.isEmpty(text)) {
            // Posting runs showKeyboard on a later pass of the UI thread, after the view set-up in
            // onViewCreated has finished.
            titleEdit.post(() -> showKeyboard());
        }
    }

    private void onConfirmClicked(View v) {
        // The listener is called after dismiss, with the text trimmed of surrounding spaces; the
        // keyboard is hidden last, through the activity captured in onCreate.
        dismiss();
        if(listener != null) {
            listener.onConfirm(titleEdit.getText().toString().trim(), startTime, endTime);
        }
        KeyboardUtils.hideKeyboard((Activity) context);
    }

    private void showKeyboard() {
        KeyboardUtils.showKeyboard(titleEdit, new FrameCallback<Object, Object>() {
        });
    }

    /**
     * This is the way to build the dialog, because onCreate reads its values from these arguments;
     * showDialog then adds it under the tag "TextEditDialog".
     */
    public static TextEditDialog newInstance(String text, float start, float end) {
        Bundle bundle = new Bundle();
        bundle.putString("text", text);
        bundle.putFloat("start", start);
        bundle.putFloat("end", end);
        TextEditDialog dialog = new TextEditDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A transparent background, bottom gravity and full width with wrapped height make the
        // dialog sit as a sheet along the bottom edge.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getActivity();
        Bundle bundle = getArguments();
        this.text = bundle.getString("text", "");
        this.startTime = bundle.getFloat("start", 0);
        this.endTime = bundle.getFloat("end", 0);
        // Keep the end strictly after the start
        if(endTime <= startTime) {
            // For example, a start of 2.0 with an end of 2.0 or 1.5 becomes an end of 2.01, so the
            // seek bar gets a non-empty range.
            endTime = startTime + 0.01f;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.dialog_text_duration, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }


    public void showDialog(FragmentManager fragmentManager) {
        super.show(fragmentManager, "TextEditDialog");
    }

    /**
     * Returns this so the call can be chained after newInstance.
     */
    public TextEditDialog setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
        return this;
    }


    public interface OnConfirmListener {
        void onConfirm(String text, float start, float end);
    }
}
