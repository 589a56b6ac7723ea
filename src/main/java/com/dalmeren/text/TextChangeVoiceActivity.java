/*
 * Turns typed text into speech with a chosen voice and speed, plays it as a preview and then
 * either saves it as a named music file or hands it to the local import flow. Each request goes
 * through synthesizeVoice, which takes the short path (one response stream written to a cache
 * file) or the long path (submit a task, then ConvertPollingTask calls fetchLongTextResult until
 * ConvertResultObserver downloads the file). Both paths name the cache file by a hash of text,
 * speed offset, voice and a short or long suffix, so repeating identical settings reuses the
 * stored file without a request. Both end in onAudioReady, where the isResult flag chooses between
 * preview playback and the save or import step. The fields converting, elapsedSeconds and
 * totalSeconds are shared with the polling thread, and convertThread blocks a second polling run
 * while one is active.
 */
package com.dalmeren.text;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import utils.AudioFileSaver;
import util.ColorParser;
import util.DensityUtil;
import textutil.EditTextHelper;
import com.dalrivio.publik.utils.FileUtils2;
import app.util.Logger;
import app.io.IoUtils;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.FileManager;
import com.dalmeren.common.ShareDialog;
import com.dalmeren.component.EditTextDialog;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.component.TitleBuilder;
import com.dalmeren.component.player.MusicPlayer;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.request.ApiObserver;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.request.ResourceRequest;
import com.dalmeren.subtitles.AudioConvertTextActivity;
import com.dalmeren.text.adapter.VoiceTypeAdapter;
import com.dalmeren.text.entity.LongTextVoiceQueryResult;
import com.dalmeren.text.entity.LongTextVoiceQueryResultData;
import com.dalmeren.text.file.LocalFileManager;
import com.dalmeren.text.impl.LocalImportImpl;
import com.dalmeren.ui.R;
import com.dalmeren.util.CommUtil;
import com.dalmeren.view.CountTimeView;
import com.dalmeren.view.SpacesItemDecoration;

import com.yanzhenjie.nohttp.download.DownloadQueue;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.ThreadMode;

import app.editor.model.TtsRequest;

import app.voice.VoiceCatalog;
import app.voice.VoiceItem;

/**
 * 文字改变声音
 *
 */

public class TextChangeVoiceActivity extends BaseActivity {

    EditText inputEdit;
    ImageView listenIcon;
    TextView verySlowText;
    TextView slowText;
    TextView standardText;
    TextView veryQuickText;
    TextView quickText;
    RecyclerView voiceTypeList;
    CountTimeView countTimeView;
    TextView wordCountText;
    private TitleBuilder titleBuilder;
    private LocalImportImpl localImport;
    private DownloadQueue requestQueue;
    private View shortTextButton;
    private View longTextButton;
    private VoiceTypeAdapter voiceTypeAdapter;
    /**
     * Index into voiceTypes that synthesizeVoice reads. It changes in selectVoiceType and resets
     * to 0 when a voice list is loaded.
     */
    private int selectedVoiceIndex = 0;
    private int speedPercent = 50;
    /**
     * Speech-rate value sent with each request, set by the speed labels to -500, -250, 0, 250 or
     * 500; it is also part of the cache key.
     */
    private int speedOffset = 0;

    /**
     * Character limit shown in the counter and enforced by the input filter: 3000 for long-text
     * voices, 300 for short ones.
     */
    private int maxTextLength = 3000;
    /**
     * Folder for synthesized audio cache files; set and created in initViews.
     */
    private String cacheDir = "";
    /**
     * Taken from the "field" extra; it decides between saving and importing after synthesis, and
     * whether leaving with text asks for confirmation.
     */
    private boolean isEditMode = false;// 是否是编辑模式
    private int textMode = 0; //0短文字转声音、1长文字转声音
    /**
     * Shared with voiceTypeAdapter: the load methods clear and refill this same list so the
     * adapter sees the change, and initVoiceTypeList replaces it before the adapter is built.
     */
    private List<VoiceItem> voiceTypes = new ArrayList<>();
    /**
     * Speed labels in index order 0 to 4, from very slow to very quick; speedIndex and
     * lastSpeedIndex index into this list.
     */
    private List<TextView> speedTextViews = new ArrayList<>();
    private int speedIndex = 2;
    /**
     * Label highlighted last, so updateSpeedSelection can reset it; both indexes start at 2, the
     * standard speed.
     */
    private int lastSpeedIndex = 2;

    /**
     * Opens the screen in edit mode when field is true, where the result is saved as a music file.
     */
    @Keep
    public static void start(Activity activity, boolean field) {
        Intent intent = new Intent(activity, TextChangeVoiceActivity.class);
        intent.putExtra("field", field);
        activity.startActivity(intent);
    }

    /**
     * The type extra is handed to localImport; without it the screen uses 2.
     */
    @Keep
    public static void start(Activity activity, int type) {
        Intent intent = new Intent(activity, TextChangeVoiceActivity.class);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    @Keep
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, TextChangeVoiceActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void initViews() {
        isEditMode = this.getIntent().getBooleanExtra("field", false);
        titleBuilder = this.setTitleBar(getString(R.string.text_change_voice), true);
        if (isEditMode) {
            titleBuilder.setLeftImage(R.drawable.nav_back_ico_nor, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TextChangeVoiceActivity.this.onBackPressed();
                }
            });
        }
        titleBuilder.getRightText().setTextColor(ContextCompat.getColor(this, R.color.white));
        titleBuilder.getRightText().setBackground(ContextCompat.getDrawable(this, R.drawable.text_shape_next));
        titleBuilder.getRightText().setClickable(false);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleBuilder.getRightText().getLayoutParams();
        layoutParams.height = DensityUtil.dp2px(this, 32f);
        layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.setMargins(0, DensityUtil.dp2px(this, 5f), DensityUtil.dp2px(this, 10f), DensityUtil.dp2px(this, 5f));
        titleBuilder.getRightText().setLayoutParams(layoutParams);
        // Both title labels run the same synthesis with isResult true; edit mode only changes the
        // label text.
        titleBuilder.setRightText(this.getString(isEditMode ? R.string.save : R.string.next_action), view -> onSynthesizeClicked());
        inputEdit = (EditText) this.findViewById(R.id.text_change_voice_et);
        listenIcon = (ImageView) this.findViewById(R.id.text_change_listener_iv);
        verySlowText = (TextView) this.findViewById(R.id.text_change_tv_very_slow);
        slowText = (TextView) this.findViewById(R.id.text_change_tv_slow);
        standardText = (TextView) this.findViewById(R.id.text_change_tv_standard);
        veryQuickText = (TextView) this.findViewById(R.id.text_change_tv_very_quick);
        quickText = (TextView) this.findViewById(R.id.text_change_tv_quick);
        voiceTypeList = (RecyclerView) this.findViewById(R.id.text_change_rlv);
        countTimeView = (CountTimeView) this.findViewById(R.id.text_change_ctv);
        wordCountText = (TextView) this.findViewById(R.id.et_num_tv);
        shortTextButton = this.findViewById(R.id.short_text_btn);
        longTextButton = this.findViewById(R.id.long_text_btn);
        shortTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textMode = 0;
                TextChangeVoiceActivity.this.refreshTextModeUi();
            }
        });
        longTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textMode = 1;
                TextChangeVoiceActivity.this.refreshTextModeUi();
            }
        });
        // Preview: synthesizes with isResult false so the audio plays instead of being saved;
        // blank text only shows a tip.
        listenIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = inputEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    TextChangeVoiceActivity.this.synthesizeVoice(text, false);
                } else {
                    TextChangeVoiceActivity.this.showToast(TextChangeVoiceActivity.this.getString(com.dalmeren.ui.R.string.text_change_voice_tip));
                }
            }
        });
        // Each speed label sets its index and the offset sent as speech rate, then moves the
        // highlight.
        verySlowText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextChangeVoiceActivity.this.speedIndex = 0;
                TextChangeVoiceActivity.this.speedPercent = 0;
                TextChangeVoiceActivity.this.speedOffset = -500;
                TextChangeVoiceActivity.this.updateSpeedSelection();
            }
        });
        slowText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextChangeVoiceActivity.this.speedPercent = 25;
                TextChangeVoiceActivity.this.speedOffset = -250;
                TextChangeVoiceActivity.this.speedIndex = 1;
                TextChangeVoiceActivity.this.updateSpeedSelection();
            }
        });
        standardText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextChangeVoiceActivity.this.speedPercent = 50;
                TextChangeVoiceActivity.this.speedOffset = 0;
                TextChangeVoiceActivity.this.speedIndex = 2;
                TextChangeVoiceActivity.this.updateSpeedSelection();
            }
        });
        quickText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextChangeVoiceActivity.this.speedPercent = 75;
                TextChangeVoiceActivity.this.speedOffset = 250;
                TextChangeVoiceActivity.this.speedIndex = 3;
                TextChangeVoiceActivity.this.updateSpeedSelection();
            }
        });
        veryQuickText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextChangeVoiceActivity.this.speedPercent = 100;
                TextChangeVoiceActivity.this.speedOffset = 500;
                TextChangeVoiceActivity.this.speedIndex = 4;
                TextChangeVoiceActivity.this.updateSpeedSelection();
            }
        });
        speedTextViews.add(verySlowText);
        speedTextViews.add(slowText);
        speedTextViews.add(standardText);
        speedTextViews.add(quickText);
        speedTextViews.add(veryQuickText);
        // The adapter must exist before refreshTextModeUi, because the load methods notify it and
        // read the first voice.
        this.initVoiceTypeList();
        refreshTextModeUi();
        EditTextHelper.setup(inputEdit);
        this.inputEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the trimmed length, and blank text shows zero. The
                // title button turns red as soon as any non-blank text exists.
                String text = s.toString().trim();
                wordCountText.setText(text.length() + "/" + maxTextLength);
                int backgroundId = TextUtils.isEmpty(text) ? com.dalmeren.ui.R.drawable.text_shape_next : com.dalmeren.ui.R.drawable.text_shape_next_red;
                TextChangeVoiceActivity.this.titleBuilder.getRightText().setBackground(ContextCompat.getDrawable(TextChangeVoiceActivity.this, backgroundId));
            }
        });
        // The cache folder is created up front; requestShortTextVoice ensures it again before
        // writing.
        this.cacheDir = LocalFileManager.getVoiceCachePath(this);
        FileUtils2.createDir(cacheDir);
        this.localImport = new LocalImportImpl(this);
        int type = this.getIntent().getIntExtra("type", 2);
        localImport.setType(type);
        this.requestQueue = com.yanzhenjie.nohttp.NoHttp.newDownloadQueue();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(com.dalmeren.ui.R.layout.activity_text_change_voice);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with request code 513 are passed on to localImport.
        if (requestCode == 513) {
            this.localImport.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Only edit mode with non-blank text asks before leaving; the activity finishes only on
        // the positive answer.
        String text = inputEdit.getText().toString().trim();
        if (isEditMode && text.length() > 0) {
            new PromptDialog(this.activity, "确定放弃文字转换吗？", (dialog, isPositive) -> {
                dialog.dismiss();
                if (isPositive) {
                    TextChangeVoiceActivity.this.finish();
                }
            }).show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing converting lets the polling thread leave its loop at its next check; then the
        // player is released and the progress timer and download queue are stopped.
        this.onConvertFinished();
        MusicPlayer.get().release();
        this.cancelProgressTimer();
        this.requestQueue.stop();
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(MessageEvent event) {
        // Closes the screen once a share is reported as complete.
        if (event.getCode() == MessageEvent.SHARE_COMPLETED) {
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping pauses playback and the progress timer and puts the listen icon back.
        MusicPlayer.get().pause();
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        this.setPlayingState(true);
    }

    /**
     * Greys out the previous label, then highlights the new one: labels 1 to 3 get a plain colour,
     * and the end labels 0 and 4 get the left and right shape drawables. Moving from standard to
     * very quick resets label 2 and gives label 4 the right-hand shape.
     */
    private void updateSpeedSelection() {
        speedTextViews.get(lastSpeedIndex).setTextColor(ContextCompat.getColor(this, R.color.A3B0B9));
        speedTextViews.get(lastSpeedIndex).setBackground(null);
        if (speedIndex > 0 && speedIndex < 4) {
            speedTextViews.get(speedIndex).setBackgroundColor(ContextCompat.getColor(this, R.color.color_red_FD4274));
        } else {
            if (speedIndex == 0) {
                speedTextViews.get(speedIndex).setBackground(ContextCompat.getDrawable(this, R.drawable.shape_background_left));
            }
            if (speedIndex == 4) {
                speedTextViews.get(speedIndex).setBackground(ContextCompat.getDrawable(this, R.drawable.shape_background_right));
            }
        }
        speedTextViews.get(speedIndex).setTextColor(ContextCompat.getColor(this, R.color.white));
        lastSpeedIndex = speedIndex;
    }

    private void onSynthesizeClicked() {
        String text = inputEdit.getText().toString().trim();
        // Blank text does nothing here and shows no message.
        if (!TextUtils.isEmpty(text)) {
            synthesizeVoice(text, true);
        }
    }

    //合成声音
    private void synthesizeVoice(String text, boolean isResult) {

        // The path is chosen by the selected voice's long flag, not by textMode; voiceTypes must
        // hold an item at selectedVoiceIndex.
        VoiceItem voiceItem = this.voiceTypes.get(selectedVoiceIndex);
        String voiceType = voiceItem.getVoiceType();
        if (voiceItem.isLongTextVoice()) {//长文字转声音
            //合成声音
            this.requestLongTextVoice(text, this.speedOffset, voiceType, isResult);
        } else {//短文字转声音
            this.requestShortTextVoice(text, this.speedOffset, voiceType, isResult);
        }
    }

    /**
     * Passing true shows listenIcon and hides countTimeView, and false does the reverse;
     * startProgressTimer passes false, while playback completion and onStop pass true.
     */
    private void setPlayingState(boolean isPlaying) {
        listenIcon.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        countTimeView.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
    }

    /**
     * Applies the voice's length limit and counter, marks only the chosen item and then plays a
     * fixed welcome sentence in that voice as a preview. The counter uses the untrimmed length
     * passed in, while the text watcher trims.
     */
    private void selectVoiceType(String text, int position, boolean isLongVoice) {
        //更新状态
        if (isLongVoice) {
            this.maxTextLength = 3000;
            inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3000) {
            }});
        } else {
            this.maxTextLength = 300;
            inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(300) {
            }});
        }
        wordCountText.setText(text.length() + "/" + maxTextLength);
        for (VoiceItem voiceItem : this.voiceTypes) {
            voiceItem.setChoose(false);
        }
        this.selectedVoiceIndex = position;
        VoiceItem voiceItem = this.voiceTypes.get(position);
        voiceItem.setChoose(true);
        this.voiceTypeAdapter.notifyDataSetChanged();
        this.synthesizeVoice(String.format("欢迎使用%s，帮您一键生成爆款文字视频", getString(R.string.app_name)), false);
    }

    //播放本地文件
    private void playLocalFile(String path) {
        File wavFile = new File(path);
        this.playFile(wavFile);
    }

    /**
     * Builds one long-text item per key of VoiceCatalog.voiceNames, in the map's iteration order,
     * and selects the first one; the map must not be empty.
     */
    private void loadLongVoiceTypes() {
        this.voiceTypes.clear();
        Set<String> voiceTypes = VoiceCatalog.voiceNames.keySet();
        for (String type : voiceTypes) {
            VoiceItem voiceItem = new VoiceItem();
            voiceItem.setVoiceType(type);
            voiceItem.setDesc(VoiceCatalog.voiceNames.get(type));
            voiceItem.setImgResId(VoiceCatalog.voiceIcons.get(type));
            voiceItem.setLongTextVoice(true);
            this.voiceTypes.add(voiceItem);
        }
        this.selectedVoiceIndex = 0;
        this.voiceTypes.get(0).setChoose(true);
        this.voiceTypeAdapter.notifyDataSetChanged();
    }

    /**
     * Same as loadLongVoiceTypes, but it reads voiceTitles and leaves the long flag off.
     */
    private void loadShortVoiceTypes() {
        this.voiceTypes.clear();
        Set<String> voiceTypes = VoiceCatalog.voiceTitles.keySet();
        for (String type : voiceTypes) {
            VoiceItem voiceItem = new VoiceItem();
            voiceItem.setVoiceType(type);
            voiceItem.setDesc(VoiceCatalog.voiceTitles.get(type));
            voiceItem.setImgResId(VoiceCatalog.voiceIcons.get(type));
            voiceItem.setLongTextVoice(false);
            this.voiceTypes.add(voiceItem);
        }
        this.selectedVoiceIndex = 0;
        this.voiceTypes.get(0).setChoose(true);
        this.voiceTypeAdapter.notifyDataSetChanged();
    }

    /**
     * Sets the limit for the current mode and refreshes the counter from the current text, which
     * may already be longer than the new limit. It then marks the mode button and reloads the
     * matching voice list, which resets the selection to the first voice.
     */
    private void refreshTextModeUi() {
        this.maxTextLength = textMode == 1 ? 3000 : 300;
        inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(this.maxTextLength) {
        }});
        String text = inputEdit.getText().toString();
        wordCountText.setText(text.length() + "/" + maxTextLength);

        shortTextButton.setSelected(textMode == 0);
        longTextButton.setSelected(textMode == 1);
        if (textMode == 0) {//短文字转声音
            this.loadShortVoiceTypes();
        } else if (textMode == 1) {//长文字转声音
            this.loadLongVoiceTypes();
        }
    }

    /**
     * Horizontal voice strip with 5dp spacing; taps go to onVoiceTypeSelected.
     */
    private void initVoiceTypeList() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.voiceTypeList.setLayoutManager(manager);
        this.voiceTypeList.addItemDecoration(new SpacesItemDecoration(DensityUtil.dp2px(this, 5)));
        this.voiceTypes = new ArrayList<>();
        this.voiceTypeAdapter = new VoiceTypeAdapter(this, this.voiceTypes);
        this.voiceTypeList.setAdapter(this.voiceTypeAdapter);

        this.voiceTypeAdapter.setVoiceTypeOnListener((view, position) -> onVoiceTypeSelected(view, position));
    }

    private void onVoiceTypeSelected(View view, int position) {
        String text = inputEdit.getText().toString();
        VoiceItem voiceItem = this.voiceTypes.get(position);

        boolean isLongVoice = voiceItem.isLongTextVoice();
        // The limit comes from the tapped voice. With 450 characters and a short voice, 450 > 300,
        // so a prompt asks before switching; otherwise the voice is selected at once.
        int maxTextLength = isLongVoice ? 3000 : 300;
        if (text.length() > maxTextLength) {
            new PromptDialog(this.activity, "该主播只支持" + maxTextLength + "字文字转换，是否继续转换？", (dialog, isPositive) -> onTruncateConfirmed(text, position, dialog, isPositive)).show();
            return;
        }
        this.selectVoiceType(text, position, isLongVoice);
    }

    private void onTruncateConfirmed(String text, int position, Dialog dialog, boolean isPositive) {
        // Applies the short-voice limit and keeps the first 300 characters. This runs only when
        // the text is longer than the checked limit, so it has at least 301 characters and
        // substring stays in range. Setting the text fires the watcher again, which corrects the
        // counter.
        dialog.dismiss();
        if (isPositive) {
            this.selectVoiceType(text, position, false);
            inputEdit.setText(text.substring(0, 300));
        }
    }

    //短文字转声音法
    private void requestShortTextVoice(String text, int speed, String voiceType, boolean isResult) {
        // Short-text synthesis. The cache name is the hash of text, speed, voice and "short": text
        // "hi", speed 0 and voice v give hash("hi0vshort") + ".mp3". The hash may be negative,
        // which gives a leading minus. An existing file skips the request.
        this.showProgressDialog(false, "语音合成中...");
        //以参数的哈希值作为缓存文件名
        String key = text + speed + voiceType + "short";
        int hashKey = key.hashCode();
        String filePath = this.cacheDir + "/" + hashKey + ".mp3";
        File wavFile = new File(filePath);
        Logger.d("weiyk", "wavFile.exist----->" + wavFile.exists());
        if (!wavFile.exists()) {
            TtsRequest ttsRequest = new TtsRequest();
            ttsRequest.setVoiceType(voiceType);
            ttsRequest.setSentence(text);
            ttsRequest.setSpeechRate(speed);
            ttsRequest.setFormat("mp3");
            // The request runs on a new thread, the response body is exposed as a stream, and that
            // stream is read on the main thread.
            ResourceRequest.get().textToVoiceAli(ttsRequest)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                    .map(new Function<ResponseBody, Object>() {
                        @Override
                        public Object apply(ResponseBody responseBody) throws Exception {
                            return responseBody.byteStream();
                        }
                    })
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object o) throws Exception {
                            try {
                                TextChangeVoiceActivity.this.dismissProgressDialog();
                                InputStream is = (InputStream) o;
                                // An empty stream counts as failure and removes any partial file.
                                if (is == null || is.available() == 0) {
                                    TextChangeVoiceActivity.this.showToast("语音合成失败，请稍后重试~");
                                    wavFile.delete();
                                    return;
                                }
                                FileUtils2.ensureDir(cacheDir);
                                TextChangeVoiceActivity.this.copyStreamToFile(is, wavFile);
                                // copyStreamToFile deletes the file when copying fails, so a
                                // missing file here means the copy failed.
                                if (!wavFile.exists()) {
                                    TextChangeVoiceActivity.this.showToast("语音合成失败，请稍后重试~");
                                    return;
                                }
                                TextChangeVoiceActivity.this.onAudioReady(wavFile.getAbsolutePath(), isResult);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            TextChangeVoiceActivity.this.dismissProgressDialog();
                            TextChangeVoiceActivity.this.showToast("语音合成失败，请稍后重试~");
                        }
                    });
        } else {
            this.dismissProgressDialog();
            this.onAudioReady(wavFile.getAbsolutePath(), isResult);
        }
    }

    //把数据写入本地文件
    private void copyStreamToFile(InputStream is, File wavFile) {
        // Any existing file is replaced, not appended to. Data is copied in 1 KB chunks, and both
        // streams are closed once the copy ends, so the caller must not reuse the input stream.
        // A failed copy leaves no file behind.
        if (wavFile.exists()) {
            wavFile.delete();
        }
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(wavFile);
            byte[] buffer = new byte[1024];
            int byteCount = 0;
            while ((byteCount = is.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, byteCount);
            }
            is.close();
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            wavFile.delete();
        } finally {
            IoUtils.closeQuietly(is);
            IoUtils.closeQuietly(fileOutputStream);
        }
    }

    // 长文字转语音接口
    private void requestLongTextVoice(String text, int speedValue, String voiceType, boolean isResult) {
        this.showProgressDialog(false, "语音合成中...");
        // Long-text synthesis uses the same cache naming with the "long" suffix, so short and long
        // results for the same input get different files.
        String key = text + speedValue + voiceType + "long";
        int hashKey = key.hashCode();
        String filePath = this.cacheDir + "/" + hashKey + ".mp3";
        File wavFile = new File(filePath);
        if (wavFile.exists()) {
            this.dismissProgressDialog();
            this.onAudioReady(wavFile.getAbsolutePath(), isResult);
        } else {
            // On a cache miss the task is submitted. Its result data and the cache path go to
            // startConvertThread, and the later download writes to that path, so the next
            // identical request is served from the cache.
            ObservableDecorator.decorateRx2(ResourceRequest.get().longTextVoice(text, voiceType, speedValue))
                    .subscribe(new ApiObserver<LongTextVoiceQueryResult>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            super.onSubscribe(d);
                        }

                        @Override
                        public void onResult(LongTextVoiceQueryResult longTextResult) {
                            TextChangeVoiceActivity.this.dismissProgressDialog();
                            TextChangeVoiceActivity.this.startConvertThread(longTextResult.getData(), filePath, isResult);
                        }

                        @Override
                        public void onError(Throwable error) {
                            // Errors are only printed and the dialog closed.
                            error.printStackTrace();
                            TextChangeVoiceActivity.this.dismissProgressDialog();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    /**
     * isResult true runs the save or import step; false plays a preview, posted through
     * runOnUiThread so playback starts on the main thread whichever thread called.
     */
    final void onAudioReady(String path, boolean isResult) {
        if (isResult) {
            this.onVoiceGenerated(path);
        } else {
            this.runOnUiThread(() -> playLocalFile(path));
        }
    }

    /**
     * Repeating timer that refreshes the playback time; it is cancelled on stop, on completion and
     * before a new one starts.
     */
    private Timer progressTimer;

    /**
     * Shared with ConvertPollingTask: elapsedSeconds counts polling passes and totalSeconds is
     * where the countdown starts; both are reset for each task.
     */
    int elapsedSeconds = 0;
    int totalSeconds = 20;

    /**
     * Polling flag read by ConvertPollingTask; it is true from startConvertThread until
     * onConvertFinished.
     */
    boolean converting = false;
    /**
     * Non-null while a polling task runs; startConvertThread then refuses to start another and
     * shows a toast.
     */
    private Thread convertThread;

    private void startConvertThread(final LongTextVoiceQueryResultData longTextVoiceQueryResultData, final String filePath, final boolean isResult) {

        if (this.convertThread != null) {
            Toast.makeText(this, "有个任务正常处理，请稍后再试", Toast.LENGTH_LONG).show();
            return;
        }
        this.elapsedSeconds = 0;
        this.totalSeconds = 20;
        // The dialog that the caller just closed is opened again here and stays up while polling
        // runs.
        this.showProgressDialog(false, "任务处理中，请稍后");
        this.converting = true;
        this.convertThread = new Thread(new ConvertPollingTask(this, longTextVoiceQueryResultData, filePath, isResult));
        this.convertThread.start();

    }

    void fetchLongTextResult(LongTextVoiceQueryResultData data, String filePath,
                                     boolean isResult) {
        // Queries the task once. ConvertPollingTask calls this on the main thread about every two
        // seconds, with a new ConvertResultObserver each time.
        ObservableDecorator.decorateRx2(ResourceRequest.get().getLongTextVoiceResult(data)).subscribe(new ConvertResultObserver(this, filePath, isResult));
    }

    void onConvertFinished() {
        // Clears the flag and the thread reference without interrupting; the thread stops after
        // its current pass. Called when a download URL arrives, on a query error and in onDestroy.
        converting = false;
        convertThread = null;
    }

    //播放文件
    private void playFile(final File file) {
        // A missing file is ignored.
        if (file.exists()) {
            MusicPlayer.get().play(file.getAbsolutePath());
            this.startProgressTimer();
        }
    }

    //文字转语音完成后执行的动作
    private void onVoiceGenerated(String path) {
        // In edit mode the rename step runs only when checkUserVip returns true; otherwise
        // localImport handles the file and, if it proceeds, AudioConvertTextActivity opens with
        // the path.
        if (isEditMode) {//编辑模式：保存为音乐文件
            if (checkUserVip()) {
                this.showRenameDialog(path);
            }
        } else {//交由本地导入流程处理
            localImport.processTextChangeVoiceResult(path, new LocalImportImpl.VoiceChangeCallback() {
                @Override
                public void onProceed() {
                    AudioConvertTextActivity.start(TextChangeVoiceActivity.this, path, true);
                }
            });
        }
    }

    //开始播放进度条
    private void startProgressTimer() {
        // Shows the countdown view and sets a completion listener that stops the timer and
        // restores the listen icon. The timer fires every 100 ms after a 100 ms delay; at 1500 ms
        // of a 3000 ms track it shows progress 0.5.
        this.setPlayingState(false);
        MusicPlayer.get().setPlayOnCompleteListener(mp -> {
            TextChangeVoiceActivity.this.progressTimer.cancel();
            TextChangeVoiceActivity.this.setPlayingState(true);
        });

        // Any earlier timer is cancelled first, so only one timer updates the view.
        this.cancelProgressTimer();
        this.progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                TextChangeVoiceActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        float progress = MusicPlayer.get().getCurrentPosition() * 1.0f / MusicPlayer.get().getDuration();
                        String time = CommUtil.formatTime2(MusicPlayer.get().getCurrentPosition());
                        TextChangeVoiceActivity.this.countTimeView.setTimeAndProgress(time, progress);
                    }
                });
            }
        }, 100, 100);
    }

    private void cancelProgressTimer() {
        if (this.progressTimer != null) {
            progressTimer.cancel();
            this.progressTimer = null;
        }
    }

    @SuppressLint("CheckResult")
    private void saveMusicFile(final String wavFilePath, final String musicPath) {
        // Copies the cached file to musicPath on an io thread and deletes the cached copy only if
        // the copy succeeds. It then registers the file through AudioFileSaver as audio/mpeg and
        // emits its uri.
        this.showProgressDialog("保存中");
        io.reactivex.Observable.<Uri>create(emitter -> {
                    try {
                        if (FileUtils2.copyFile(wavFilePath, musicPath)) {
                            FileUtils2.deleteFile(wavFilePath);
                        }
                        AudioFileSaver audioSaver = new AudioFileSaver(TextChangeVoiceActivity.this, musicPath, "audio/mpeg");
                        audioSaver.save();
                        emitter.onNext(audioSaver.getUri());
                    } catch (Exception e) {
                        emitter.onError(e);
                    }
                    // After onError the following onComplete is ignored, so the dialog is closed
                    // either by the error consumer or by the completion action.
                    emitter.onComplete();
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<Uri>() {
            @Override
            public void accept(Uri uri) throws Exception {
                if (uri != null) {
                    org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(MessageEvent.SAVE_SUCCESS));
                    File musicFile = new File(musicPath);
                    String name = musicFile.getName();
                    // The extension is everything after the first dot, so "a.b.mp3" gives "b.mp3".
                    String ext = name.substring(name.indexOf(".") + 1);
                    TextChangeVoiceActivity.this.showShareDialog(uri, ext);
                } else {
                    TextChangeVoiceActivity.this.showToast("保存失败");
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                TextChangeVoiceActivity.this.dismissProgressDialog();
                TextChangeVoiceActivity.this.showToast("保存失败");
            }
        }, this::dismissProgressDialog);
    }

    private void confirmOverwrite(final String wavFilePath, final String musicPath) {
        // Saves over the existing file only when the user confirms.
        new PromptDialog(activity, "自定义文件名已存在，是否覆盖保存？", new PromptDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, boolean check) {
                dialog.dismiss();
                if (check) {
                    saveMusicFile(wavFilePath, musicPath);
                }
            }
        }).setTitle("提示").show();
    }

    private void showRenameDialog(final String wavPath) {
        // The default name joins a fixed prefix with the day, hour and minute.
        String fileName = String.format("%s_%s", "文字转语音", DateFormat.format("ddkkmm", new Date()));
        new EditTextDialog(activity, fileName, new EditTextDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, boolean confirm, String value) {
                // The name is checked before and after special characters are removed and must be
                // at most 15 characters; a rejected name keeps the dialog open.
                if (ColorParser.isEmpty(value)) {
                    Toast.makeText(TextChangeVoiceActivity.this.activity, "文件名称不能为空", Toast.LENGTH_LONG).show();
                    return;
                }
                value = ColorParser.removeSpecialChars(value);
                if (ColorParser.isEmpty(value)) {
                    Toast.makeText(TextChangeVoiceActivity.this.activity, "文件名称不能定义为特殊字符", Toast.LENGTH_LONG).show();
                    return;
                }
                if (value.length() > 15) {
                    TextChangeVoiceActivity.this.showToast("文件名称长度不能大于15个字符，请重新设置~");
                } else {
                    dialog.dismiss();
                    // The extension comes from the last dot of the cached path, so the cache file
                    // "123.mp3" turns "name" into "name.mp3".
                    String ext = wavPath.substring(wavPath.lastIndexOf("."));
                    value += ext;
                    String musicPath = FileManager.get().getOutMusicPath(value);
                    File musicFile = new File(musicPath);
                    if (musicFile.exists()) {
                        confirmOverwrite(wavPath, musicPath);
                    } else {
                        TextChangeVoiceActivity.this.saveMusicFile(wavPath, musicPath);
                    }
                }
            }
        }).setSingleButton("完成").setTitle("编辑名称").show();
    }

    private void showShareDialog(final Uri musicUri, final String musicExt) {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_share_and_work);
        final View cancelView = dialog.findViewById(R.id.cancel);
        final View shareView = dialog.findViewById(R.id.shareText);
        final View workView = dialog.findViewById(R.id.workText);
        // Each option closes the dialog first. Share opens ShareDialog with the uri and extension,
        // work posts an event to open the works page, and cancel finishes the screen.
        View.OnClickListener itemClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (view == shareView) {
                    new ShareDialog(TextChangeVoiceActivity.this, musicUri, musicExt).show();
                } else if (view == workView) {
                    org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(MessageEvent.INTENT_TO_MY_WORK_PAGE));
                } else if (view == cancelView) {
                    TextChangeVoiceActivity.this.finish();
                }
            }
        };
        cancelView.setOnClickListener(itemClick);
        shareView.setOnClickListener(itemClick);
        workView.setOnClickListener(itemClick);
        dialog.show();
    }

}
