/*
 * Lets the user edit a media item's subtitles while its video or audio plays, then hands the
 * edited item back to the caller. The AV arrives in the "av" extra, and its subtitles are split by
 * their foreign flag into the list being edited and a list held aside. The TextEditView shows the
 * edited list against a MediaPlayer, and a Handler polls the player's position every 20 ms into
 * the editor and the SeekBar. Clicks in the editor add, recolor, merge, delete or open a single
 * subtitle, and that screen's result returns through onActivityResult. A lyric-selection event
 * replaces the edited list, and the right title text rejoins both lists into the AV and returns it
 * with RESULT_OK.
 */
package com.dalmeren.subtitles;

import lyric.LrcLine;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.ResourceCacheLoader;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.component.ColorPickerDialog;
import com.dalmeren.component.textedit.TextEditView;
import com.dalmeren.component.textedit.TextEditListener;
import com.dalmeren.data.CacheData;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.data.RequestCode;
import com.dalmeren.music.SearchSongActivity;
import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.subtitles.entity.Subtitle;
import com.dalmeren.subtitles.subviews.TextEditDialog;
import com.dalmeren.ui.R;
import com.valnero.animation.data.LineInfo;

import app.adapter.ActionGridAdapter;
import app.editor.model.MenuAction;
import app.editor.model.SubtitleStyle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;

public class SubtitleEditActivity extends BaseActivity {

    /**
     * Play/pause button showing edit_on_ico while playing and edit_off_ico otherwise; it is
     * disabled when the media source cannot be loaded.
     */
    ImageView controlImage;

    /**
     * Playback position in milliseconds, since its max is set to the duration in ms in onPrepared.
     */
    SeekBar progressBar;

    /**
     * Editor view that takes times in seconds, so millisecond values are divided by 1000 before
     * they are passed in.
     */
    TextEditView textEditor;

    GridView colorGrid;

    private MediaPlayer mediaPlayer;

    private AV avInfo;

    private boolean showForeign;

    /**
     * Either one color or two comma-separated colors; the action-2 branch applies it to the
     * clicked subtitle.
     */
    private String selectedColor = "#FEE231";

    /**
     * Index into subtitles of the last clicked item, -1 until the first click; the merge and
     * delete dialogs read it later, when they are confirmed.
     */
    private int selectedIndex = -1;

    /**
     * Media length in ms, set in onPrepared or taken from the AV when loading fails; until then it
     * is 0, so a lyric import keeps no lines.
     */
    private long durationMs = 0;

    /**
     * Group currently shown and edited; sortAndClampSubtitles keeps it in start order after an add
     * or a drag.
     */
    private List<Subtitle> subtitles = new ArrayList<>();

    /**
     * Group the editor does not show; it is appended back behind the edited group when the result
     * is returned.
     */
    private List<Subtitle> otherSubtitles = new ArrayList<>();

    private final int mode = 1;

    /**
     * 按开始时间排序，并把每条字幕的结束时间限制在下一条的开始时间和总时长之内。
     */
    private void sortAndClampSubtitles() {
        // The sort must come first because each end is clamped against the start of the following
        // entry, e.g. starts 5000 and 2000, where the 2000 one ends at 6000: after sorting its end
        // becomes min(6000, 5000) = 5000.
        Collections.sort(subtitles, new Comparator<Subtitle>() {
            @Override
            public int compare(Subtitle o1, Subtitle o2) {
                return (int) (o1.getStartTimeMs() - o2.getStartTimeMs());
            }
        });
        // Ends are only ever shortened; an end already below its limit is kept, and the last entry
        // is limited by durationMs.
        for (int i = 0; i < subtitles.size(); i++) {
            if (i < subtitles.size() - 1) {
                subtitles.get(i).setEndTimeMs(Math.min(subtitles.get(i).getEndTimeMs(),
                        subtitles.get(i + 1).getStartTimeMs()));
            } else {
                subtitles.get(i).setEndTimeMs(Math.min(subtitles.get(i).getEndTimeMs(), durationMs));
            }
        }
    }

    private boolean isPlaying() {
        // MediaPlayer.isPlaying throws IllegalStateException when the player is in an invalid
        // state, and that case counts as not playing here.
        try {
            return mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * Message 1 is the progress tick: it pushes the position to the editor in seconds and to the
     * SeekBar in ms, then reposts itself after 20 ms, so it repeats until
     * removeCallbacksAndMessages clears it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                int progress = mediaPlayer.getCurrentPosition();
                textEditor.setMusicProgress(progress / 1000f);
                progressBar.setProgress(progress);
                handler.sendEmptyMessageDelayed(1, 20);
            }
        }
    };

    private void onPrepared(final MediaPlayer mediaPlayer) {
        // Runs once prepareAsync finishes; the total duration is set on the editor before the
        // subtitles are handed over, and the SeekBar max equals the duration in ms.
        durationMs = mediaPlayer.getDuration();
        textEditor.setTotalDuration(durationMs / 1000f);
        textEditor.setTextWords(subtitles);
        progressBar.setMax((int) durationMs);
    }

    private void onCompletion(MediaPlayer mp) {
        // Playback has ended, so the tick loop stops and the paused icon is shown.
        handler.removeCallbacksAndMessages(null);
        controlImage.setImageResource(R.drawable.edit_off_ico);
    }

    /**
     * 处理切换事件。
     */
    private void togglePlayback(View v) {
        if (isPlaying()) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    private void pausePlayback() {
        mediaPlayer.pause();
        handler.removeCallbacksAndMessages(null);
        controlImage.setImageResource(R.drawable.edit_off_ico);
    }

    private void startPlayback() {
        mediaPlayer.start();
        // Clearing pending messages before posting keeps exactly one tick loop alive, even if
        // playback is started twice.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(1, 20);
        controlImage.setImageResource(R.drawable.edit_on_ico);
    }

    /**
     * 以 startActivityForResult 打开字幕编辑页。
     */
    public static void start(Activity activity, AV avInfo, int requestCode) {
        // The caller gets the edited AV back in the "av" extra with RESULT_OK, or RESULT_CANCELED
        // when the user backs out.
        Intent intent = new Intent(activity, SubtitleEditActivity.class);
        intent.putExtra("av", avInfo);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 按当前语言把字幕放入 subtitles，其余放入 otherSubtitles。
     */
    private void splitByLanguage() {
        // With no subtitles, the lists are left as they were instead of being cleared.
        if (avInfo == null || avInfo.getSubtitles() == null) {
            return;
        }
        subtitles.clear();
        otherSubtitles.clear();
        for (Subtitle subtitle : avInfo.getSubtitles()) {
            // Every subtitle's selection flag is reset, including those moved to the held-aside
            // group.
            subtitle.setSelect(false);
            if (showForeign) {
                if (subtitle.isforeign()) {
                    subtitles.add(subtitle);
                } else {
                    otherSubtitles.add(subtitle);
                }
            } else {
                if (!subtitle.isforeign()) {
                    subtitles.add(subtitle);
                } else {
                    otherSubtitles.add(subtitle);
                }
            }
        }
    }

    private String getPath() {
        // The video path wins; the audio path is used when the video path is null or empty. The
        // result is the player source and is also passed to the song search.
        return !TextUtils.isEmpty(avInfo.getVideoPath()) ? avInfo.getVideoPath() : avInfo.getAudioPath();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subtitle_edit);
    }

    @Override
    protected void initViews() {
        //标题栏
        setTitleBar("字幕编辑", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                })
                .setRightText("下一步", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Appends the held-aside group behind the edited one in the same list,
                        // which then becomes the AV's subtitle list.
                        subtitles.addAll(otherSubtitles);
                        avInfo.setSubtitles(subtitles);
                        Intent data = new Intent();
                        data.putExtra("av", avInfo);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                })
                .setRightImage2(R.drawable.ico_lang_nor, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showForeign = !showForeign;
                        if (showForeign) {
                            titleBuilder.setRightImage2(R.drawable.ico_lang_pre);
                        } else {
                            titleBuilder.setRightImage2(R.drawable.ico_lang_nor);
                        }
                        // Both lists are rebuilt from the AV's own subtitle list, and the editor
                        // then shows the other language group.
                        splitByLanguage();
                        textEditor.setTextWords(subtitles);
                    }
                });
        controlImage = (ImageView) findViewById(R.id.controllImage);
        progressBar = (SeekBar) findViewById(R.id.seekBar);
        textEditor = (TextEditView) findViewById(R.id.textEditView);
        colorGrid = (GridView) findViewById(R.id.gridView);
        // The AV must be present in the extra, because the lines below dereference it without a
        // check.
        avInfo = (AV) getIntent().getSerializableExtra("av");
        findViewById(R.id.searchBtn).setOnClickListener(v -> SearchSongActivity.start(SubtitleEditActivity.this, getPath(), avInfo));
        if (avInfo.getSubtitles() != null) {
            splitByLanguage();
            // A text effect of 22 shows the second right title text; any other value hides it.
            if (avInfo.getTextEffect() == 22) {
                titleBuilder.getRightText2().setVisibility(View.VISIBLE);
            } else {
                titleBuilder.getRightText2().setVisibility(View.GONE);
            }
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(getPath());
            // prepareAsync returns at once, and duration and subtitles reach the editor later
            // through onPrepared.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // Without the media the editor takes the AV's stored duration, and play and seek stay
            // off.
            durationMs = avInfo.getDuration();
            textEditor.setTotalDuration(durationMs / 1000f);
            textEditor.setTextWords(subtitles);
            controlImage.setEnabled(false);
            progressBar.setEnabled(false);
        }
        mediaPlayer.setOnPreparedListener(mp -> SubtitleEditActivity.this.onPrepared(mp));
        mediaPlayer.setOnCompletionListener(mp -> SubtitleEditActivity.this.onCompletion(mp));
        textEditor.setListener(new TextEditListener() {
            @Override
            public void onItemClick(int action, int clickIndex, Subtitle word) {
                // The index is recorded before branching, because the merge and delete dialogs use
                // it only once they are confirmed.
                selectedIndex = clickIndex;
                // Playback is paused so the tick loop stops moving the editor while the user acts
                // on a subtitle.
                if (isPlaying()) {
                    pausePlayback();
                }
                if (action == 3) {
                    // 新增字幕
                    long startTime = word.getStartTimeMs();
                    // The end defaults to the media length. The loop narrows it to the next start
                    // when the new start lies strictly between two adjacent starts, and aborts
                    // with a toast if any existing subtitle isTooClose. For example, with starts
                    // 1000, 4000 and 9000, a new start of 5000 matches at i = 1 and gets the end
                    // 9000.
                    long endTime = durationMs;
                    for (int i = 0; i < subtitles.size(); i++) {
                        if (subtitles.get(i).isTooClose(startTime)) {
                            showToast("距离现有字幕太近了");
                            return;
                        } else {
                            if (i < subtitles.size() - 1 && word.getStartTimeMs() > subtitles.get(i).getStartTimeMs() && word.getStartTimeMs() < subtitles.get(i + 1).getStartTimeMs()) {
                                endTime = subtitles.get(i + 1).getStartTimeMs();
                            }
                        }
                    }
                    // The dialog works in seconds, and confirm converts back to ms;
                    // sortAndClampSubtitles then moves the new entry into place and trims any
                    // overlapping ends.
                    TextEditDialog.newInstance(word.getText(), startTime / 1000f, endTime / 1000f).setOnConfirmListener((text, start, end) -> {
                        Subtitle subtitle = new Subtitle();
                        subtitle.setText(text);
                        subtitle.setStartTimeMs((long) (start * 1000));
                        subtitle.setEndTimeMs((long) (end * 1000));
                        // A new subtitle copies its karaoke flag and colors from the first
                        // subtitle; in an empty list it keeps the Subtitle defaults.
                        if (!subtitles.isEmpty()) {
                            subtitle.setKaraoke(subtitles.get(0).isKaraoke());
                            subtitle.setKaraokeColors(subtitles.get(0).getKaraokeColors());
                        }
                        subtitles.add(subtitle);
                        sortAndClampSubtitles();
                        textEditor.setSubtitles(subtitles);
                    }).showDialog(getSupportFragmentManager());
                } else if (action == 2) {
                    // 给选中的字幕套用当前颜色
                    Subtitle word1 = subtitles.get(selectedIndex);
                    // selectedColor holds either one color or two comma-separated colors. Two set
                    // a gradient with RENDER_MODE_GRADIENT, one sets a solid color with
                    // RENDER_MODE_NORMAL, and any other count leaves the style unchanged apart
                    // from the selection flag.
                    String[] colors = selectedColor.split(",");
                    if (colors.length == 2) {
                        word1.setGradient(true);
                        word1.setGradientColors(colors);
                        word1.setRenderMode(LineInfo.RENDER_MODE_GRADIENT);
                    } else if (colors.length == 1) {
                        word1.setColor(selectedColor);
                        word1.setGradient(false);
                        word1.setRenderMode(LineInfo.RENDER_MODE_NORMAL);
                    }
                    word1.setSelect(true);
                    textEditor.setSubtitles(subtitles);
                } else if (action == 4) {
                    // 与上一条字幕合并
                    PromptDialog dialog1 = new PromptDialog(SubtitleEditActivity.this, "确定合并吗？", (dialog, isPositive) -> {
                        dialog.dismiss();
                        if (isPositive) {
                            // Folds the clicked subtitle into the one before it, so selectedIndex
                            // must be at least 1. The earlier part keeps its start, takes the
                            // later end, joins both texts with a newline and concatenates both
                            // letter-style lists in order.
                            Subtitle part1 = subtitles.get(selectedIndex - 1);
                            Subtitle part2 = subtitles.get(selectedIndex);
                            part1.setEndTimeMs(part2.getEndTimeMs());
                            part1.setText(part1.getText() + "\n" + part2.getText());
                            List<SubtitleStyle> letters = new ArrayList<>();
                            letters.addAll(part1.getSubLetters());
                            letters.addAll(part2.getSubLetters());
                            part1.setSubLetters(letters);
                            // RENDER_MODE_WORD is kept only when both parts use it. Otherwise the
                            // merged subtitle falls back to RENDER_MODE_NORMAL.
                            if (part1.getRenderMode() != LineInfo.RENDER_MODE_WORD || part2.getRenderMode() != LineInfo.RENDER_MODE_WORD) {
                                part1.setRenderMode(LineInfo.RENDER_MODE_NORMAL);
                            }
                            // The later part is removed, and the selection moves to the merged
                            // entry.
                            subtitles.remove(selectedIndex);
                            selectedIndex = selectedIndex - 1;
                            textEditor.setSubtitles(subtitles);
                        }
                    });
                    dialog1.show();
                } else if (action == 5) {
                    // 删除字幕
                    new PromptDialog(SubtitleEditActivity.this, "确定删除吗？", (dialog, isPositive) -> {
                        dialog.dismiss();
                        if (isPositive) {
                            subtitles.remove(selectedIndex);
                            // After a delete, the selection falls back to the first entry.
                            selectedIndex = 0;
                            textEditor.setSubtitles(subtitles);
                        }
                    }).show();
                } else if (action == 1) {
                    // 打开单条编辑页，时间范围限制在前后两条字幕之间
                    int index = subtitles.indexOf(word);
                    long totalDuration = avInfo.getDuration();
                    long prevDuration = index - 1 >= 0 && index - 1 < subtitles.size() ? subtitles.get(index - 1).getEndTimeMs() : 0;
                    long nextDuration = index + 1 >= 0 && index + 1 < subtitles.size() ? subtitles.get(index + 1).getStartTimeMs() : totalDuration;
                    TextEditActivity2.launch(SubtitleEditActivity.this, word, RequestCode.CAPTION_TEXT_EDIT, prevDuration, nextDuration);
                }

            }

            @Override
            public void onItemDrag(boolean change, float seconds, int clickIndex, Subtitle word) {
                // Only a drag that changed a time re-sorts, clamps and refreshes the list.
                if (change) {
                    sortAndClampSubtitles();
                    textEditor.setSubtitles(subtitles);
                }
            }

            @Override
            public void onProgress(float progress) {
                if (isPlaying()) {
                    pausePlayback();
                }
                // progress is a fraction of the length, e.g. 0.25 of 200000 ms gives 50000. A
                // programmatic setProgress reports fromUser as false, so the player does not seek
                // here.
                SubtitleEditActivity.this.progressBar.setProgress((int) (progress * durationMs));
            }
        });
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Tick-loop and editor updates arrive with fromUser false, so only a user drag
                // seeks the player and moves the editor.
                if (fromUser) {
                    if (isPlaying()) {
                        pausePlayback();
                    }
                    // The SeekBar value is already in ms, the unit seekTo expects.
                    mediaPlayer.seekTo(progress);
                    if (textEditor != null)
                        textEditor.setMusicProgress(progress / 1000f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        controlImage.setOnClickListener(v -> SubtitleEditActivity.this.togglePlayback(v));

        // Fills the shared color caches only when they are empty, and one loader is reused for
        // both calls.
        ResourceCacheLoader cacheLoader = null;
        if (CacheData.colorList.size() == 0) {
            cacheLoader = new ResourceCacheLoader();
            cacheLoader.initColors();
        }
        if (CacheData.gradientColorList.size() == 0) {
            if (cacheLoader == null) {
                cacheLoader = new ResourceCacheLoader();
            }
            cacheLoader.initGradientColors();
        }
        // The palette holds the solid colors followed by the gradient list minus its first entry,
        // e.g. 3 solids and 4 gradients give 6 items.
        List<MenuAction> list = new ArrayList<>();
        list.addAll(CacheData.gradientColorList);
        list.remove(0);
        list.addAll(0, CacheData.colorList);
        ActionGridAdapter adapter = new ActionGridAdapter(activity, list);
        adapter.setColorMode(true);
        colorGrid.setAdapter(adapter);
        colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.selectIndex(position);
                MenuAction item = adapter.itemAt(position);
                if (item != null) {
                    // The color-pad entry opens a picker seeded with the current color, and only a
                    // confirmed color replaces selectedColor; any other entry supplies its value
                    // directly.
                    if (item.getAction() == MenuAction.ACTION_COLOR_PAD) {
                        ColorPickerDialog colorPickerDialog = new ColorPickerDialog(SubtitleEditActivity.this, selectedColor);
                        colorPickerDialog.setConfirmListener(new ColorPickerDialog.ColorConfirmListener() {
                            @Override
                            public void onColorConfirmed(String color) {
                                selectedColor = color;
                            }
                        });
                        colorPickerDialog.setOutCancel(false);
                        colorPickerDialog.show();
                    } else {
                        selectedColor = adapter.itemAt(position).getValue();
                    }
                }
            }
        });
    }

    /**
     * 处理单条编辑页返回的字幕，按 apply_all 应用到单条或全部字幕。
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CAPTION_TEXT_EDIT is the request code used when launching TextEditActivity2.
        if (requestCode == RequestCode.CAPTION_TEXT_EDIT) {
            if (resultCode == RESULT_OK && data != null) {
                // If has_edit is false, nothing changes and the editor is not refreshed.
                boolean hasEdit = data.getBooleanExtra("has_edit", false);
                Subtitle subtitle = (Subtitle) data.getSerializableExtra("subtitle");
                boolean applyAll = data.getBooleanExtra("apply_all", false);
                if (hasEdit) {
                    if (!applyAll) {
                        // A single edit finds the entry by id in the edited group, then in the
                        // held-aside group. It copies text, style, times and render mode and
                        // clears the word progress range. Letter styles are copied one by one,
                        // skipping null entries, so a null list becomes an empty one.
                        Subtitle editItem = null;
                        for (Subtitle item : subtitles) {
                            // The returned subtitle must be non-null and carry a non-null id,
                            // since its id is dereferenced for every comparison.
                            if (subtitle.getId().equals(item.getId())) {
                                editItem = item;
                                break;
                            }
                        }
                        if (editItem == null) {
                            for (Subtitle item : otherSubtitles) {
                                if (subtitle.getId().equals(item.getId())) {
                                    editItem = item;
                                    break;
                                }
                            }
                        }
                        if (editItem != null) {
                            editItem.setText(subtitle.getText());
                            editItem.setColor(subtitle.getColor());
                            editItem.setSize(subtitle.getSize());
                            editItem.setBorderColor(subtitle.getBorderColor());
                            editItem.setBorderWidth(subtitle.getBorderWidth());
                            editItem.setShadowRadius(subtitle.getShadowRadius());
                            editItem.setShadowOffsetX(subtitle.getShadowOffsetX());
                            editItem.setShadowOffsetY(subtitle.getShadowOffsetY());
                            editItem.setShadowColor(subtitle.getShadowColor());
                            editItem.setGradient(subtitle.isGradient());
                            editItem.setGradientColors(subtitle.getGradientColors());
                            editItem.setTypeface(subtitle.getTypeface());

                            editItem.setStartTimeMs(subtitle.getStartTimeMs());
                            editItem.setEndTimeMs(subtitle.getEndTimeMs());
                            editItem.setRenderMode(subtitle.getRenderMode());
                            editItem.setWordProgressRange(null);
                            List<SubtitleStyle> newLetters = subtitle.getSubLetters();
                            List<SubtitleStyle> letters = new ArrayList<>();
                            if (newLetters != null) {
                                for (SubtitleStyle newLetter : newLetters) {
                                    if (newLetter != null) {
                                        letters.add(newLetter.copy());
                                    }
                                }
                            }
                            editItem.setSubLetters(letters);
                        }
                    } else {
                        // Apply-all gives text, times and a cleared word range only to the entry
                        // with the same id, while every entry in the edited group takes the style
                        // and render mode. The held-aside group and letter styles are left alone.
                        for (Subtitle item : subtitles) {
                            if (subtitle.getId().equals(item.getId())) {
                                item.setText(subtitle.getText());
                                item.setStartTimeMs(subtitle.getStartTimeMs());
                                item.setEndTimeMs(subtitle.getEndTimeMs());
                                item.setWordProgressRange(null);
                            }
                            item.setColor(subtitle.getColor());
                            item.setSize(subtitle.getSize());
                            item.setBorderColor(subtitle.getBorderColor());
                            item.setBorderWidth(subtitle.getBorderWidth());
                            item.setShadowRadius(subtitle.getShadowRadius());
                            item.setShadowOffsetX(subtitle.getShadowOffsetX());
                            item.setShadowOffsetY(subtitle.getShadowOffsetY());
                            item.setShadowColor(subtitle.getShadowColor());
                            item.setGradient(subtitle.isGradient());
                            item.setGradientColors(subtitle.getGradientColors());
                            item.setTypeface(subtitle.getTypeface());
                            item.setRenderMode(subtitle.getRenderMode());
                        }
                    }
                    // The editor is refreshed with the list in its current order.
                    textEditor.setSubtitles(subtitles);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Marks the result as cancelled so the caller does not receive the AV.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * 释放播放器并移除进度刷新消息。
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released, and pending ticks are removed so the handler no longer reads its
        // position.
        mediaPlayer.release();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 选择歌词后，按歌词时间生成字幕。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Lyric times are rebased so the first line starts at 0. Lines at or past the media length
        // are dropped, and each kept line ends at the next rebased time, capped at the length. For
        // example, times 12000, 15000 and 19000 with a length of 5000 give 0–3000 and 3000–5000,
        // and the third line is dropped.
        if (event.getCode() == MessageEvent.SELECT_LRC) {
            Bundle bundle = event.getData();
            if (bundle == null) {
                return;
            }
            // The bundle must hold the lyric lines as a serialized list under "lrc".
            List<LrcLine> lines = (List<LrcLine>) bundle.getSerializable("lrc");
            if (lines == null || lines.isEmpty()) {
                return;
            }
            // Only the edited group is replaced; the held-aside group stays as it is.
            subtitles.clear();
            long ref = lines.get(0).timeMs;
            for (int i = 0; i < lines.size(); i++) {
                LrcLine item = lines.get(i);
                Subtitle subtitle = new Subtitle();
                subtitle.setText(item.content);
                if (item.timeMs - ref < durationMs) {
                    subtitle.setStartTimeMs(item.timeMs - ref);
                    if (i < lines.size() - 1) {
                        subtitle.setEndTimeMs(Math.min(lines.get(i + 1).timeMs - ref, durationMs));
                    } else {
                        subtitle.setEndTimeMs(durationMs);
                    }
                    subtitles.add(subtitle);
                }
            }
            textEditor.setTextWords(subtitles);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Pausing when the screen leaves the foreground also stops the tick loop.
        if (isPlaying()) {
            pausePlayback();
        }
    }
}
