/*
 * Receives a list of recognised speech segments through the "field" extra and shows them in an
 * EditText, one per line, each with a [mm:ss.xx] start time and an optional role tag. When the
 * user saves, the text is rebuilt from lyricList, with or without times depending on a prompt, and
 * written to a .txt file. The file then goes through AudioFileSaver, and its URI is offered in a
 * dialog with three choices: share, go to the works page, or leave. Pressing back asks for
 * confirmation while the editor holds text, and a SHARE_COMPLETED event closes the page.
 */
package com.dalmeren.text;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import utils.AudioFileSaver;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.FileManager;
import com.dalmeren.common.ShareDialog;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.subtitles.entity.AudioConvertText;
import com.dalmeren.ui.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ExtractLyricActivity extends BaseActivity {

    @Keep
    public static final int REQUEST_CODE = 3052;
    private EditText lyricEditText;

    /**
     * Milliseconds to mm:ss.xx; hours are dropped by the % 60 on minutes. 65430 gives "01:05.43"
     * and 65050 gives "01:05.05".
     */
    private String formatTime(int timeInMills) {
        StringBuilder builder = new StringBuilder();
        // These are hundredths of a second, truncated rather than rounded; for example, 999 ms
        // gives 99 and 65439 gives 43.
        int twoDigits = (timeInMills % 1000) / 10;
        int timeInSeconds = timeInMills / 1000;
        int seconds = timeInSeconds % 60;
        int minutes = (timeInSeconds / 60) % 60;
        if (minutes < 10) {
            builder.append("0");
        }
        builder.append(minutes);
        builder.append(":");
        if (seconds < 10) {
            builder.append("0");
        }
        builder.append(seconds);
        builder.append(".");
        if (twoDigits < 10) {
            builder.append("0");
        }
        builder.append(twoDigits);
        return builder.toString();
    }

    /**
     * Each segment becomes one line, such as "[01:05.43][role]word", where the role tag appears
     * only when the role name is non-empty and the time is left out when needTime is false; an
     * empty list gives "".
     */
    private String buildLyricText(boolean needTime) {
        StringBuilder stringBuilder = new StringBuilder();
        for (AudioConvertText audioConvertText : lyricList) {
            if (needTime) {
                stringBuilder.append("[" + formatTime(audioConvertText.getStartTime()) + "]");
            }

            if (!TextUtils.isEmpty(audioConvertText.getRoleName())) {
                stringBuilder.append("[" + audioConvertText.getRoleName() + "]");
            }

            stringBuilder.append(audioConvertText.getWord());
            stringBuilder.append("\n");
        }

        return stringBuilder.toString();
    }

    private void onSaveClicked(View v) {
        showSaveDialog();
    }

    /**
     * 显示保存对话框
     */
    private void showSaveDialog() {
        // The answer picks the content: isOK keeps the timed text, and a false answer writes the
        // untimed text instead.
        PromptDialog promptDialog = new PromptDialog(this, "要同时保存字幕时间吗？", (Dialog dialog, boolean isOK) -> {
            dialog.dismiss();
            // 生成带时间的歌词
            String lyricWithTimeText = buildLyricText(true);
            // The timed text is empty only when lyricList is empty, because each segment adds at
            // least a newline.
            if (TextUtils.isEmpty(lyricWithTimeText)) {
                showToast("暂无字幕");
                return;
            }

            String lyricText = lyricWithTimeText;
            if (!isOK) {
                lyricText = buildLyricText(false);
            }
            // The name looks like "字幕_05030405.txt" for day 05 at 03:04:05, using Android
            // DateFormat's 12-hour "hh".
            String lyricStrName = String.format("%s_%s.txt", "字幕", DateFormat.format("ddhhmmss", new Date()));
            final String borderFileName = FileManager.get().getOutDocumentPath(lyricStrName);
            final File file = new File(borderFileName);
            try {
                file.createNewFile();
                // Try-with-resources closes the writer and then the stream, and the writer uses
                // the platform's default charset.
                try (FileOutputStream fileOutputStream = new FileOutputStream(file);
                     OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream)) {
                    outputStreamWriter.write(lyricText);
                }
            } catch (Exception e) {
                e.printStackTrace();
                showToast("保存失败");
                return;
            }

            AudioFileSaver audioFileSaver = new AudioFileSaver(this, file.getAbsolutePath(), "text/plain");
            audioFileSaver.save();
            String name = file.getName();
            // This takes everything after the first dot, so "字幕_05030405.txt" gives "txt", which
            // is passed on as the share name.
            String fileExt = name.substring(name.indexOf(".") + 1);

            // The URI comes from AudioFileSaver after save(), so the share dialog points at the
            // saved copy of the file.
            showShareDialog(audioFileSaver.getUri(), fileExt);
        }).setNegativeButton("不要").setPositiveButton("保存");

        promptDialog.show();
    }

    private void showShareDialog(final Uri uri, final String shareName) {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_share_and_work);
        final View cancelView = dialog.findViewById(R.id.cancel);
        final View shareTextView = dialog.findViewById(R.id.shareText);
        final View workTextView = dialog.findViewById(R.id.workText);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before any action, so each of the three choices runs
                // only once.
                dialog.dismiss();
                if (v == shareTextView) {
                    ShareDialog shareDialog = new ShareDialog(ExtractLyricActivity.this, uri, shareName);
                    shareDialog.show();
                } else if (v == workTextView) {
                    // The event is posted for other parts of the app to handle, and this page
                    // stays open.
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.INTENT_TO_MY_WORK_PAGE));
                } else if (v == cancelView) {
                    finish();
                }
            }
        };
        cancelView.setOnClickListener(onClickListener);
        shareTextView.setOnClickListener(onClickListener);
        workTextView.setOnClickListener(onClickListener);
        dialog.show();
    }


    /**
     * This is filled in initViews from the intent extra and stays null if the page finishes early.
     */
    private List<AudioConvertText> lyricList;

    @Override
    protected void initViews() {
        setTitleBar("编辑字幕", (v) -> onBackPressed());
        // The cast relies on start() having stored an ArrayList of AudioConvertText under "field".
        lyricList = (List<AudioConvertText>) getIntent().getSerializableExtra("field");
        if (lyricList == null || lyricList.isEmpty()) {
            showToast("暂无字幕");
            // An empty or missing list closes the page before the save button or the editor is set
            // up.
            finish();
            return;
        }

        titleBuilder.setRightText("保存");
        titleBuilder.setRightOnClickListener((v) -> onSaveClicked(v));

        lyricEditText = (EditText) findViewById(R.id.lyric_input);
        lyricEditText.setText(buildLyricText(true));
    }

    @Override
    public void onBackPressed() {
        // Trimming makes text that is only whitespace count as empty, so in that case back leaves
        // without asking.
        if (!TextUtils.isEmpty(lyricEditText.getText().toString().trim())) {
            PromptDialog promptDialog = new PromptDialog(this, "确定放弃保存字幕吗？", (Dialog dialog, boolean isOK) -> {
                dialog.dismiss();
                if (isOK) {
                    finish();
                }
            });
            promptDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extract_lyric);
    }

    /**
     * 启动提取歌词页面
     *
     * @param context      Context
     * @param audioTextLis 语音识别歌词列表
     */
    @Keep
    public static void start(Context context, ArrayList<AudioConvertText> audioTextLis) {
        Intent intent = new Intent(context, ExtractLyricActivity.class);
        intent.putExtra("field", audioTextLis);
        context.startActivity(intent);
    }

    /**
     * This handler is delivered on the main thread, and any SHARE_COMPLETED event closes the page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(MessageEvent messageEvent) {
        if (messageEvent.getCode() == MessageEvent.SHARE_COMPLETED) {
            finish();
        }
    }
}
