package com.pelvovik.demo.text;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvovik.R;
import com.pelvovik.model.WordInfoExt;

/**
 * Edits the text of one caption of a text animation. Sure returns the caption with the new text
 * under "wordInfo" (RESULT_OK; empty text asks the list to delete it); cancel or back returns
 * RESULT_CANCELED. The caption travels as a Parcelable, as the list reads it back.
 */
public class SubtitleEditActivity extends AppCompatActivity {

    private static final String EXTRA_WORD = "wordInfo";
    private static final String EXTRA_FRAME_RATE = "frame_rate";

    private WordInfoExt word;
    private EditText textEdit;

    public static Intent newIntent(Context context, WordInfoExt word, float frameRate) {
        Intent intent = new Intent(context, SubtitleEditActivity.class);
        intent.putExtra(EXTRA_WORD, (Parcelable) word);
        intent.putExtra(EXTRA_FRAME_RATE, frameRate);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vemultitrack_activity_subtitle_edit);
        word = getIntent().getParcelableExtra(EXTRA_WORD);
        if (word == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        textEdit = findViewById(R.id.et_subtitle);
        String text = word.getText();
        textEdit.setText(text);
        textEdit.setSelection(text == null ? 0 : text.length());
        findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        findViewById(R.id.tv_sure).setOnClickListener(v -> {
            word.setText(textEdit.getText().toString().trim());
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_WORD, (Parcelable) word));
            finish();
        });
    }
}
