package com.pelvovik.model.template;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.vecore.VirtualVideoView;

/**
 * Edits the texts of a template in use. The chosen caption (a word or a word template) is framed
 * over the preview: a tap in the frame is handed on as a tap on the preview, its corner button
 * deletes the caption. Editing the text opens a text bar under the preview; what is typed is set
 * on the caption at once. onSuccess ends the edit and reports a changed text with the caption's
 * identifier, so that its speech can be made again.
 */
public class EditWordHandler {

    public interface OnWordListener {

        VirtualVideoView getEditor();

        /** The playing position, ms. */
        int getPosition();

        /** The frame over the preview that the captions are laid out in. */
        FrameLayout getContainer();

        /** The caption with identifier origin now reads text. */
        void changedText(String origin, String text);
    }

    public interface OnEditFrameListener {

        /** A tap in the frame, at (offsetX, offsetY) px in the preview. */
        void onClickPosition(float offsetX, float offsetY);

        /** The framed caption is to be deleted: the word, or else the template. */
        void onDelete(WordInfoExt wordInfo, WordTemplateInfo wordTemplateInfo);
    }

    private final Activity activity;
    private final View root;
    private final OnWordListener listener;
    private OnEditFrameListener frameListener;

    private WordInfoExt word;
    private WordTemplateInfo template;
    private String startText;
    private FrameLayout frame;
    private EditText input;

    public EditWordHandler(Activity activity, View root, OnWordListener listener) {
        this.activity = activity;
        this.root = root;
        this.listener = listener;
    }

    public void setOnEditFrameListener(OnEditFrameListener listener) {
        frameListener = listener;
    }

    /** Frames the word; with frameOnly false its text is opened for typing too. */
    public void editWordExt(WordInfoExt wordInfo, boolean frameOnly) {
        onSuccess();
        if (wordInfo != null) {
            word = wordInfo;
            begin(wordInfo.getText(), wordInfo.getShowRectF(), frameOnly);
        }
    }

    /** Frames the word template; with frameOnly false its text is opened for typing too. */
    public void editWordTemplate(WordTemplateInfo templateInfo, boolean frameOnly) {
        onSuccess();
        if (templateInfo != null) {
            template = templateInfo;
            begin(templateInfo.getText(), templateInfo.getShowRectF(), frameOnly);
        }
    }

    private void begin(String text, RectF showRect, boolean frameOnly) {
        startText = text == null ? "" : text;
        showFrame(showRect);
        if (!frameOnly) {
            showInput(startText);
        }
    }

    /** Ends the edit: the frame and the text bar go, and a changed text is reported. */
    public void onSuccess() {
        if (word == null && template == null) {
            return;
        }
        String identifier = word != null ? word.getIdentifier() : template.getIdentifier();
        String text = word != null ? word.getText() : template.getText();
        end();
        if (text != null && !text.equals(startText)) {
            listener.changedText(identifier, text);
        }
    }

    private void end() {
        word = null;
        template = null;
        removeView(frame);
        frame = null;
        if (input != null) {
            hideKeyboard();
            input.setVisibility(View.GONE);
        }
    }

    public void hideKeyboard() {
        View view = input != null ? input : root;
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null && view != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void showFrame(RectF showRect) {
        FrameLayout container = listener.getContainer();
        if (container == null || showRect == null) {
            return;
        }
        frame = new FrameLayout(activity);
        GradientDrawable border = new GradientDrawable();
        border.setStroke(3, Color.WHITE);
        frame.setBackground(border);
        TextView delete = new TextView(activity);
        delete.setText("×");
        delete.setTextColor(Color.BLACK);
        delete.setBackgroundColor(Color.rgb(255, 214, 0));
        delete.setGravity(Gravity.CENTER);
        delete.setOnClickListener(v -> {
            WordInfoExt w = word;
            WordTemplateInfo t = template;
            end();
            if (frameListener != null) {
                frameListener.onDelete(w, t);
            }
        });
        frame.addView(delete, new FrameLayout.LayoutParams(48, 48, Gravity.END | Gravity.TOP));
        frame.setOnClickListener(v -> {
            if (frameListener != null) {
                frameListener.onClickPosition(v.getLeft() + v.getWidth() / 2f, v.getTop() + v.getHeight() / 2f);
            }
        });
        int width = container.getWidth();
        int height = container.getHeight();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                Math.max(1, (int) (showRect.width() * width)), Math.max(1, (int) (showRect.height() * height)));
        params.leftMargin = (int) (showRect.left * width);
        params.topMargin = (int) (showRect.top * height);
        container.addView(frame, params);
    }

    private void showInput(String text) {
        if (input == null) {
            input = new EditText(activity);
            input.setSingleLine(false);
            input.setBackgroundColor(Color.WHITE);
            input.setTextColor(Color.BLACK);
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    setText(s.toString());
                }
            });
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            if (root instanceof ViewGroup) {
                ((ViewGroup) root).addView(input, params);
            } else {
                activity.addContentView(input, params);
            }
        }
        input.setText(text);
        input.setVisibility(View.VISIBLE);
        input.requestFocus();
        input.setSelection(input.getText().length());
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.showSoftInput(input, 0);
        }
    }

    /** Puts the typed text on the caption being edited and draws the preview again. */
    private void setText(String text) {
        if (word == null && template == null || TextUtils.equals(text, word != null ? word.getText() : template.getText())) {
            return;
        }
        if (word != null) {
            word.setText(text);
            word.refresh(true);
        } else {
            template.setText(text);
            template.refresh(true);
        }
        VirtualVideoView editor = listener.getEditor();
        if (editor != null) {
            editor.refresh();
        }
    }

    private static void removeView(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
