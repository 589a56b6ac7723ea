/*
 * Implements a dubbing dialog: the user types text, picks a voice from a catalogue grouped by
 * category tab and filtered by gender buttons, previews the synthesized audio, and confirms to
 * receive the text and an mp3 path through OnVoiceSelectedListener. onCreate calls initData, which
 * wires the views and ends in initTypeViewPage; every tab or gender change runs loadVoiceType,
 * which rebuilds the shared voiceTypes list that the adapter displays. Tapping a voice goes
 * through tryVoice, then synthesizeSpeech, then playAudio, while confirming calls synthesizeSpeech
 * and then closes the dialog. synthesizeSpeech reuses a cached mp3 named by a hash of text, speed
 * and speaker, and otherwise rate-limits network requests to one per ten seconds. The loading
 * flag, set by showProgress and cleared by hideProgress, blocks voice taps and confirm while a
 * request is running.
 */
package com.dalmeren.component;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import util.DensityUtil;
import textutil.EditTextHelper;
import com.blankj.utilcode.util.FileUtils;

import com.dalmeren.component.player.MusicPlayer;
import com.dalmeren.data.LocalData;
import com.dalmeren.request.ResourceRequest;
import com.dalmeren.text.adapter.VoiceTypeAdapter;
import com.dalmeren.text.file.LocalFileManager;
import com.dalmeren.text.view.BaseDialog;
import com.dalmeren.ui.R;
import com.dalmeren.view.SpacesItemDecoration;
import com.google.android.material.tabs.TabLayout;

import app.editor.model.TtsRequest;
import app.voice.VoiceItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * 配音弹窗：选择音色、合成语音、试听与确认
 */
public class TextToVoiceDialog extends BaseDialog {

    /** 合成语音完成后的回调 */
    public interface OnAudioReadyListener {
        /**
         * Receives the mp3 file once it exists, either taken from the cache or just written from
         * the network response; it is called on the main thread.
         */
        void onAudioReady(File file);
    }

    /** 确认选音色回调 */
    public interface OnVoiceSelectedListener {
        /**
         * Gets the entered text and the absolute path of the synthesized file, or an empty path
         * when the chosen entry has no voice type (the delete entry).
         */
        void onVoiceSelected(String text, String path);
    }

    /**
     * Kept for toasts, resources and the adapter, because all views are looked up later in
     * initData.
     */
    private Context mContext;

    private EditText text_change_voice_et;
    private TextView et_num_tv;
    private TabLayout tabLayout;

    /**
     * Upper bound shown in the counter and applied as an InputFilter; tryVoice switches it between
     * 300 and 3000.
     */
    private int maxTextLength = 300;
    private RecyclerView text_change_rlv;
    private VoiceTypeAdapter voiceTypeAdapter;
    private TextView confirm_btn;

    /** 0全部，1男，2女，3童声 */
    private int gender = 0;
    private Button all_btn;
    private Button male_btn;

    private Button female_btn;

    private Button child_btn;

    /**
     * Position of the current tab, used to index typeNames; 0 means the recent list, any higher
     * value means a category from VOICE_TYPES.
     */
    private  int selectIndex = 0;

    private boolean deleteMusic = false;//是否显示删除配音

    /**
     * Order must match the tab positions, since loadVoiceType reads typeNames[selectIndex] and
     * compares it with each item's category string.
     */
    private final String[] typeNames = new String[]{"最近使用","通用", "多情感", "客服","直播", "童声", "多语种","英文","方言"};


    private String currentText;//当前语音合成文本
    private OnVoiceSelectedListener onTextToVoiceListener;

    /**
     * Set only by playAudio, to the last preview file that existed when playback started.
     */
    private String lastPath;//最近一次语音文件
    /**
     * Starts at 0, so the first uncached request is never throttled.
     */
    private long openTime;//上次请求合成的时间

    /**
     * Only stores the arguments; views are not available until onCreate inflates the layout, so
     * nothing else may run here.
     */
    public TextToVoiceDialog(@NonNull Context context, String text, boolean deleteMusic, OnVoiceSelectedListener onTextToVoiceListener) {
        super(context);
        mContext = context;
        currentText = text;
        this.deleteMusic = deleteMusic;
        this.onTextToVoiceListener = onTextToVoiceListener;
    }



    /** 填充各分类 Tab，并绑定性别筛选与分类切换 */
    private void initTypeViewPage(){
        // Tabs are added before the listener is attached, so TabLayout's automatic selection of
        // the first tab does not trigger a load; the explicit loadVoiceType at the end does the
        // initial fill.
        for (int i = 0; i < typeNames.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(typeNames[i]));
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener(){

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A new tab always resets the gender filter to all, so a gender picked on one tab
                // never empties the next tab.
                selectIndex = tab.getPosition();
                gender = 0;
                loadVoiceType();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });



        // The gender buttons must be looked up before the first loadVoiceType call at the end,
        // since that method enables and highlights them.
        all_btn = (Button) findViewById(R.id.all_btn);
        all_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gender = 0;
                loadVoiceType();
            }
        });
        male_btn = (Button) findViewById(R.id.male_btn);
        male_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gender = 1;
                loadVoiceType();
            }
        });

        female_btn = (Button) findViewById(R.id.female_btn);
        female_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Value 2 means female here, which loadVoiceType maps to items whose getGender()
                // is 0.
                gender = 2;
                loadVoiceType();
            }
        });

        child_btn = (Button) findViewById(R.id.child_btn);
        child_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Value 3 selects children's voices, which loadVoiceType maps to items whose
                // getGender() is 2.
                gender = 3;
                loadVoiceType();
            }
        });
        gender = 0;
        selectIndex = 0;
        loadVoiceType();
    }

    /** 切换选中音色并试听 */
    private void tryVoice(String text, int position, boolean isVip) {
        // The only call in this dialog passes false, so the limit becomes 300 and the counter
        // reads, for example, "42/300" for a 42-character text.
        if (isVip) {
            maxTextLength = 3000;
            text_change_voice_et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxTextLength)});
        } else {
            maxTextLength = 300;
            text_change_voice_et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxTextLength)});
        }
        // Unlike the text watcher, this counts the untrimmed text.
        et_num_tv.setText(text.length() + "/" + maxTextLength);
        // 更改选中状态
        for (VoiceItem item : voiceTypes) {
            // Single selection: every visible item is cleared before the tapped one is marked, and
            // confirm later takes the first chosen item.
            item.setChoose(false);
        }
        voiceTypes.get(position).setChoose(true);
        voiceTypeAdapter.notifyDataSetChanged();

        // An empty voice type marks the delete entry; instead of synthesizing, any preview playing
        // is released.
        if (TextUtils.isEmpty(voiceTypes.get(position).getVoiceType())) {
            MusicPlayer.get().release(); // 清除之前的播放
        } else {
            synthesizeSpeech(text, voiceTypes.get(position), new OnAudioReadyListener() {
                @Override
                public void onAudioReady(File file1) {
                    playAudio(file1);
                }
            });
        }
    }

    private void playAudio(File file) {
        // A file that does not exist is ignored silently, so nothing plays and lastPath keeps its
        // previous value.
        if (file.exists()) {
            MusicPlayer.get().play(file.getAbsolutePath());
            lastPath = file.getAbsolutePath();
        }
    }

    private void showToast(CharSequence charSequence) {
        Toast.makeText(mContext, charSequence, Toast.LENGTH_SHORT).show();
    }


    /** 将网络流写入本地文件 */
    private void saveFile(InputStream inputStream, File file) {
        // Clears any older file of the same name before writing, so a failed write does not leave
        // the previous audio behind under that name.
        if (file.exists()) file.delete();
        try {
            // Copies in 1024-byte chunks until read returns -1; exceptions are printed and not
            // rethrown, so the caller cannot tell whether the copy finished.
            FileOutputStream fos = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int len;
            //按缓冲区读取并写入，读取不到时返回-1
            while ((len = inputStream.read(buffer)) != -1) {
                //第一参数写入的字节，第二个从哪里开始，第三个写入的长度
                fos.write(buffer, 0, len);
            }
            inputStream.close();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void synthesizeSpeech(String message, VoiceItem lastVoiceTypeBean, OnAudioReadyListener onAudioReadyListener) {
        // Emotion voices share one speaker id, such as zhimi_emo, and differ only in getEmo, such
        // as happy or sad.
        String speaker = lastVoiceTypeBean.getVoiceType();
        String getEmo = lastVoiceTypeBean.getEmo();
        if (!TextUtils.isEmpty(getEmo)) { // 多情感
            // For speaker zhimi_emo, emotion happy and text 你好 this yields <speak
            // voice='zhimi_emo'><emotion category='happy' intensity='1.0'>你好</emotion></speak>;
            // since the markup becomes the synthesized text, each emotion gets its own cache file.
            message = "<speak voice='" + speaker + "'><emotion category='" + getEmo + "' intensity='1.0'>" + message + "</emotion></speak>";
        }
        // speech_rate is always 0 in the shown code, but it still takes part in the cache key.
        synthesizeSpeech(message, speech_rate, speaker, onAudioReadyListener);
    }

    private void synthesizeSpeech(String text, int speed, String speaker, OnAudioReadyListener onAudioReadyListener) {
        // The cache key concatenates the three values; for text 你好, speed 0 and speaker xiaoyun it
        // hashes the string 你好0xiaoyun, and because hashCode can be negative the file name may
        // start with a minus sign.
        int hashCode = (text + speed + speaker).hashCode();
        File file = new File(cachePath+"/" + hashCode+".mp3");
        // Cached audio skips the throttle, the progress view and the network entirely, and calls
        // the listener synchronously.
        if (file.exists()){ // 已存在配音文件直接使用
            currentText = text;
            onAudioReadyListener.onAudioReady(file);
            return;
        }
        // Throttle: with a request at time t, another uncached one at t plus 4000 ms is refused
        // because 4000 is less than 10000; only requests that pass update openTime.
        if (System.currentTimeMillis()<openTime+10*1000){
            showToast("操作太频繁了，请稍后再操作！");
            return;
        }
        openTime = System.currentTimeMillis();
        // Stops any preview before the request so old audio does not keep playing while new audio
        // is being generated.
        MusicPlayer.get().stop();
        // Sets loading to true, which makes voice taps and the confirm button return early until
        // hideProgress runs.
        showProgress("语音合成中...");
        // 构建TTS请求
        TtsRequest request = new TtsRequest();
        request.setVoiceType(speaker);
        request.setSentence(text);
        request.setSpeechRate(speed);
        request.setFormat("mp3");

        // 调用AI配音接口，结果写入缓存文件
        ResourceRequest.get().textToVoiceAli(request)
            .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
            .map(new io.reactivex.functions.Function<ResponseBody, Object>() {
                @Override
                public InputStream apply(ResponseBody responseBody) throws Exception {
                    return responseBody.byteStream();
                }
            })
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(new io.reactivex.functions.Consumer<Object>() {
                @Override
                public void accept(Object inputStream) throws Exception {
                    try {
                        // Progress is hidden first so the loading flag clears whether the result
                        // is used or not.
                        hideProgress();
                        InputStream stream = (InputStream) inputStream;
                        // An available() value of 0 is taken as an empty result; then the toast is
                        // shown, the listener is not called and any file at that path is deleted.
                        if (stream != null && stream.available() != 0) { // 请求成功流不为空
                            // The cache directory is recreated here in case it was removed after
                            // initData created it.
                            FileUtils.createOrExistsDir(cachePath);
                            saveFile(stream, file);
                            // currentText receives the text that was synthesized, which for
                            // emotion voices is the wrapped markup rather than the typed text.
                            currentText = text;
                            onAudioReadyListener.onAudioReady(file);
                        } else { // 配音结果为空
                            showToast("语音合成失败，请稍后重试~");
                            file.delete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new io.reactivex.functions.Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // On network failure the progress view is hidden, but openTime keeps the
                    // failed attempt's time, so a retry within ten seconds is still refused.
                    throwable.printStackTrace();
                    hideProgress();
                    showToast("语音合成失败，请稍后重试~");
                }
            });

    }

    private com.yanzhenjie.nohttp.download.DownloadQueue requestQueue;

    private Animation anim;
    private LinearLayout progressView;
    private TextView messageText;

    /**
     * Empty until initData sets it from LocalFileManager, so synthesizeSpeech must not run before
     * onCreate.
     */
    private String cachePath="";

    private ImageView animImage;//转圈图片
    /**
     * Wires views in the order later steps rely on: the adapter and voiceTypes list exist before
     * initTypeViewPage triggers loadVoiceType, and the text watcher is attached before setText so
     * the initial text updates the counter and button color.
     */
    private void initData() {
        text_change_rlv = (RecyclerView) findViewById(R.id.text_change_rlv);
        text_change_voice_et = (EditText) findViewById(R.id.text_change_voice_et);
        et_num_tv = (TextView) findViewById(R.id.et_num_tv);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        confirm_btn = (TextView) findViewById(R.id.confirm_btn);
        confirm_btn.setTextColor(ContextCompat.getColor(mContext,R.color.white));
        confirm_btn.setBackground(ContextCompat.getDrawable(mContext,R.drawable.text_shape_next));
        // The grey background and non-clickable state are the starting look; the text watcher
        // switches the background to red once any non-blank text is present.
        confirm_btn.setClickable(false);
        // 确认
        confirm_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores taps while a synthesis request is running, so a second request
                    // cannot be queued behind the first.
                    if (loading)
                        return;
                    VoiceItem lastVoiceTypeBean = null;
                    // Takes the first chosen item; loadVoiceType and tryVoice keep at most one
                    // marked, so this is the highlighted voice.
                    if (voiceTypes != null) {
                        for (int i = 0; i < voiceTypes.size(); i++) {
                            if (voiceTypes.get(i).isChoose()) {
                                lastVoiceTypeBean = voiceTypes.get(i);
                                break;
                            }
                        }
                    }
                    if (lastVoiceTypeBean == null) {
                        showToast("请选择角色！");
                        return;
                    }
                    final String text = text_change_voice_et.getText().toString();
                    if (TextUtils.isEmpty(text)) {
                        showToast("请输入文本");
                        return;
                    }

                    // The delete entry has an empty voice type: the dialog closes and the listener
                    // gets an empty path, so the caller can remove existing dubbing without any
                    // synthesis.
                    if (TextUtils.isEmpty(lastVoiceTypeBean.getVoiceType())) {
                        dismiss();
                        if (onTextToVoiceListener != null) {
                            MusicPlayer.get().stop();
                            onTextToVoiceListener.onVoiceSelected(text, "");
                        }
                        return;
                    }else{
                        // Only real voices are recorded in the recent list that tab 0 displays.
                        LocalData.get().addRecentVoiceTypeBean(lastVoiceTypeBean);
                    }

                    // Confirm goes through the same cache and throttle as preview, so confirming a
                    // voice that was just previewed with the same text reuses the file without a
                    // new request; if the request is throttled or fails, the dialog stays open.
                    synthesizeSpeech(text, lastVoiceTypeBean, new OnAudioReadyListener() {
                        @Override
                        public void onAudioReady(File file1) {
                            dismiss();
                            if (onTextToVoiceListener != null) {
                                MusicPlayer.get().stop();
                                onTextToVoiceListener.onVoiceSelected(text, file1.getAbsolutePath());
                            }
                        }
                    });
                }
            });

        LinearLayoutManager lm = new LinearLayoutManager(mContext);
        lm.setOrientation(LinearLayoutManager.HORIZONTAL);
        text_change_rlv.setLayoutManager(lm);
        // Items are spaced by 5 dp, converted to pixels for the current screen density.
        text_change_rlv.addItemDecoration(new SpacesItemDecoration(DensityUtil.dp2px(mContext, 5.0F)));
        voiceTypes = new ArrayList<>();
        voiceTypeAdapter = new VoiceTypeAdapter(mContext, voiceTypes);
        text_change_rlv.setAdapter(voiceTypeAdapter);
        voiceTypeAdapter.setVoiceTypeOnListener((view, position)-> {
                // A tap with empty text only shows a toast; the selection highlight does not move.
                if (text_change_voice_et.getText().toString().isEmpty()) {
                    showToast("请输入文本");
                    return;
                }
                if (loading)
                    return;
                TextToVoiceDialog.this.tryVoice(text_change_voice_et.getText().toString(), position, false);
            });

        EditTextHelper.setup(text_change_voice_et);

        text_change_voice_et.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // The counter uses the trimmed length and is left unchanged when the text
                    // becomes blank, so it may still show the previous count after clearing.
                    String editTextStr = editable.toString().trim();
                    if (!TextUtils.isEmpty(editTextStr)) {
                        et_num_tv.setText(editTextStr.length() + "/" + maxTextLength);
                    }
                    // Blank text gives the grey background and any other text the red one; whether
                    // confirm accepts the text is decided separately in its click handler.
                    int res = TextUtils.isEmpty(editTextStr) ? R.drawable.text_shape_next : R.drawable.text_shape_next_red;
                    confirm_btn.setBackground(ContextCompat.getDrawable(mContext,res));
                }
            });
        // currentText came from the constructor; setting it here fires the watcher above, updating
        // the counter and the confirm color.
        text_change_voice_et.setText(currentText);

        cachePath = LocalFileManager.getVoiceCachePath(mContext);
        // Makes sure the cache directory exists before any synthesis writes into it.
        FileUtils.createOrExistsDir(cachePath);
        requestQueue = com.yanzhenjie.nohttp.NoHttp.newDownloadQueue();

        initProgressView();

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // Must run after initProgressView and after the adapter is set up, because loading the
        // first tab reads voiceTypes and notifies the adapter.
        initTypeViewPage();
    }

    private void initProgressView() {
        progressView = (LinearLayout) findViewById(R.id.progress_view);
        messageText = (TextView) findViewById(R.id.messageText);
        animImage = (ImageView) findViewById(R.id.animImage);
        // The loading animation is only loaded here; showProgress starts it on animImage.
        anim = AnimationUtils.loadAnimation(mContext, R.anim.loading);
        LinearInterpolator lin = new LinearInterpolator();//设置动画匀速运动
        anim.setInterpolator(lin);
    }

    /**
     * Passed as the speed in every TTS request and part of every cache key.
     */
    private int speech_rate = 0;//语速
    private int defaultLength = 50;
    /**
     * True between showProgress and hideProgress; read by the voice-tap and confirm handlers to
     * drop input during a request.
     */
    private boolean loading = false;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pei_yin);
        // initData needs the inflated layout, so it must come after setContentView.
        initData();
    }
    /**
     * The shared list the adapter holds; loadVoiceType clears and refills this same instance
     * rather than replacing it, so the adapter keeps seeing the current data.
     */
    private List<VoiceItem> voiceTypes = new ArrayList<>();

    /**
     * Static catalogue of display name, voice type sent to the service, avatar, category matched
     * against typeNames, gender code (1 male, 0 female, 2 child as loadVoiceType reads it) and,
     * for emotion voices, an emotion name. The objects are shared by every dialog instance, so the
     * chosen flags set on them carry over until loadVoiceType resets them.
     */
    private static final VoiceItem[] VOICE_TYPES = new VoiceItem[]{

            new VoiceItem("知米_生气", "zhimi_emo", com.dalmeren.ui.R.drawable.aijia, "多情感", 0, "angry"),
            new VoiceItem("知米_害怕", "zhimi_emo", com.dalmeren.ui.R.drawable.aijia, "多情感", 0, "fear"),
            new VoiceItem("知米_开心", "zhimi_emo", com.dalmeren.ui.R.drawable.aijia, "多情感", 0, "happy"),
            new VoiceItem("知米_憎恨", "zhimi_emo", com.dalmeren.ui.R.drawable.aijia, "多情感", 0, "hate"),
            new VoiceItem("知米_中性", "zhimi_emo", com.dalmeren.ui.R.drawable.aijia, "多情感", 0, "neutral"),
            new VoiceItem("知米_沮丧", "zhimi_emo", com.dalmeren.ui.R.drawable.aijia, "多情感", 0, "sad"),
            new VoiceItem("知米_惊喜", "zhimi_emo", com.dalmeren.ui.R.drawable.aijia, "多情感", 0, "surprise"),
            new VoiceItem("知燕_中性", "zhiyan_emo", com.dalmeren.ui.R.drawable.ninger, "多情感", 0, "neutral"),
            new VoiceItem("知燕_开心", "zhiyan_emo", com.dalmeren.ui.R.drawable.ninger, "多情感", 0, "happy"),
            new VoiceItem("知燕_生气", "zhiyan_emo", com.dalmeren.ui.R.drawable.ninger, "多情感", 0, "angry"),
            new VoiceItem("知燕_沮丧", "zhiyan_emo", com.dalmeren.ui.R.drawable.ninger, "多情感", 0, "sad"),
            new VoiceItem("知燕_害怕", "zhiyan_emo", com.dalmeren.ui.R.drawable.ninger, "多情感", 0, "fear"),
            new VoiceItem("知燕_憎恨", "zhiyan_emo", com.dalmeren.ui.R.drawable.ninger, "多情感", 0, "hate"),
            new VoiceItem("知燕_惊喜", "zhiyan_emo", com.dalmeren.ui.R.drawable.ninger, "多情感", 0, "surprise"),
            new VoiceItem("知燕_激动", "zhiyan_emo", com.dalmeren.ui.R.drawable.ninger, "多情感", 0, "arousal"),

            new VoiceItem("知贝_中性", "zhibei_emo", com.dalmeren.ui.R.drawable.child, "多情感", 2, "neutral"),
            new VoiceItem("知贝_开心", "zhibei_emo", com.dalmeren.ui.R.drawable.child, "多情感", 2, "happy"),
            new VoiceItem("知贝_生气", "zhibei_emo", com.dalmeren.ui.R.drawable.child, "多情感", 2, "angry"),
            new VoiceItem("知贝_沮丧", "zhibei_emo", com.dalmeren.ui.R.drawable.child, "多情感", 2, "sad"),
            new VoiceItem("知贝_害怕", "zhibei_emo", com.dalmeren.ui.R.drawable.child, "多情感", 2, "fear"),
            new VoiceItem("知贝_憎恨", "zhibei_emo", com.dalmeren.ui.R.drawable.child, "多情感", 2, "hate"),
            new VoiceItem("知贝_惊喜", "zhibei_emo", com.dalmeren.ui.R.drawable.child, "多情感", 2, "surprise"),

            new VoiceItem("知甜_中性", "zhitian_emo", com.dalmeren.ui.R.drawable.siqi, "多情感", 0, "neutral"),
            new VoiceItem("知甜_开心", "zhitian_emo", com.dalmeren.ui.R.drawable.siqi, "多情感", 0, "happy"),
            new VoiceItem("知甜_生气", "zhitian_emo", com.dalmeren.ui.R.drawable.siqi, "多情感", 0, "angry"),
            new VoiceItem("知甜_沮丧", "zhitian_emo", com.dalmeren.ui.R.drawable.siqi, "多情感", 0, "sad"),
            new VoiceItem("知甜_恐惧", "zhitian_emo", com.dalmeren.ui.R.drawable.siqi, "多情感", 0, "fear"),
            new VoiceItem("知甜_憎恨", "zhitian_emo", com.dalmeren.ui.R.drawable.siqi, "多情感", 0, "hate"),
            new VoiceItem("知甜_惊喜", "zhitian_emo", com.dalmeren.ui.R.drawable.siqi, "多情感", 0, "surprise"),

            new VoiceItem("小云", "xiaoyun", com.dalmeren.ui.R.drawable.xiaoyun, "通用", 0),
            new VoiceItem("小刚", "xiaogang", com.dalmeren.ui.R.drawable.xiaogang, "通用", 1),
            new VoiceItem("若兮", "ruoxi", com.dalmeren.ui.R.drawable.female, "通用", 0),
            new VoiceItem("思琪", "siqi", com.dalmeren.ui.R.drawable.siqi, "通用", 0),
            new VoiceItem("思佳", "sijia", com.dalmeren.ui.R.drawable.sijia, "通用", 0),
            new VoiceItem("思诚", "sicheng", com.dalmeren.ui.R.drawable.sicheng, "通用", 1),
            new VoiceItem("艾琪", "aiqi", com.dalmeren.ui.R.drawable.aiqi, "通用", 0),
            new VoiceItem("艾佳", "aijia", com.dalmeren.ui.R.drawable.aijia, "通用", 0),
            new VoiceItem("艾诚", "aicheng", com.dalmeren.ui.R.drawable.aicheng, "通用", 1),
            new VoiceItem("艾达", "aida", com.dalmeren.ui.R.drawable.aida, "通用", 1),
            new VoiceItem("宁儿", "ninger", com.dalmeren.ui.R.drawable.ninger, "通用", 0),
            new VoiceItem("瑞琳", "ruilin", com.dalmeren.ui.R.drawable.ruilin, "通用", 0),
            new VoiceItem("柜姐", "guijie", com.dalmeren.ui.R.drawable.sijia, "通用", 0),
            new VoiceItem("Stella", "stella", com.dalmeren.ui.R.drawable.ruoxi, "通用", 0),
            new VoiceItem("Stanley", "stanley", com.dalmeren.ui.R.drawable.aida, "通用", 1),
            new VoiceItem("Kenny", "kenny", com.dalmeren.ui.R.drawable.sicheng, "通用", 1),
            new VoiceItem("Rosa", "rosa", com.dalmeren.ui.R.drawable.aiqi, "通用", 0),
            new VoiceItem("马树", "mashu", com.dalmeren.ui.R.drawable.mashu, "通用", 2),
            new VoiceItem("悦儿", "yuer", com.dalmeren.ui.R.drawable.yuer, "通用", 0),

            new VoiceItem("思悦", "siyue", com.dalmeren.ui.R.drawable.aida, "客服", 0),
            new VoiceItem("艾雅", "aiya", com.dalmeren.ui.R.drawable.aijia, "客服", 0),
            new VoiceItem("艾夏", "aixia", com.dalmeren.ui.R.drawable.aiqi, "客服", 0),
            new VoiceItem("艾美", "aimei", com.dalmeren.ui.R.drawable.ninger, "客服", 0),
            new VoiceItem("艾雨", "aiyu", com.dalmeren.ui.R.drawable.ruilin, "客服", 0),
            new VoiceItem("艾悦", "aiyue", com.dalmeren.ui.R.drawable.ruoxi, "客服", 0),
            new VoiceItem("艾婧", "aijing", com.dalmeren.ui.R.drawable.sijia, "客服", 0),
            new VoiceItem("小美", "xiaomei", com.dalmeren.ui.R.drawable.siqi, "客服", 0),
            new VoiceItem("艾娜", "aina", com.dalmeren.ui.R.drawable.xiaoyun, "客服", 0),
            new VoiceItem("伊娜", "yina", com.dalmeren.ui.R.drawable.yuer, "客服", 0),
            new VoiceItem("思婧", "sijing", com.dalmeren.ui.R.drawable.aiqi, "客服", 0),
            new VoiceItem("艾硕", "aishuo", com.dalmeren.ui.R.drawable.aida, "客服", 1),

            new VoiceItem("思彤", "sitong", com.dalmeren.ui.R.drawable.sitong, "童声", 2),
            new VoiceItem("小北", "xiaobei", com.dalmeren.ui.R.drawable.xiaobei, "童声", 2),
            new VoiceItem("艾彤", "aitong", com.dalmeren.ui.R.drawable.aitong, "童声", 2),
            new VoiceItem("艾薇", "aiwei", com.dalmeren.ui.R.drawable.aiwei, "童声", 2),
            new VoiceItem("艾宝", "aibao", com.dalmeren.ui.R.drawable.aibao, "童声", 2),
            new VoiceItem("杰力豆", "jielidou", com.dalmeren.ui.R.drawable.jielidou, "童声", 2),

            new VoiceItem("Harry", "harry", com.dalmeren.ui.R.drawable.aicheng, "英文", 1),
            new VoiceItem("Abby", "abby", com.dalmeren.ui.R.drawable.aijia, "英文", 0),
            new VoiceItem("Andy", "andy", com.dalmeren.ui.R.drawable.aiqi, "英文", 1),
            new VoiceItem("Eric", "eric", com.dalmeren.ui.R.drawable.sicheng, "英文", 1),
            new VoiceItem("Emily", "emily", com.dalmeren.ui.R.drawable.ninger, "英文", 0),
            new VoiceItem("Luna", "luna", com.dalmeren.ui.R.drawable.ruilin, "英文", 0),
            new VoiceItem("Luca", "luca", com.dalmeren.ui.R.drawable.xiaogang, "英文", 1),
            new VoiceItem("Wendy", "wendy", com.dalmeren.ui.R.drawable.ruoxi, "英文", 0),
            new VoiceItem("William", "william", com.dalmeren.ui.R.drawable.mashu, "英文", 1),
            new VoiceItem("Olivia", "olivia", com.dalmeren.ui.R.drawable.sijia, "英文", 0),
            new VoiceItem("Lydia", "lydia", com.dalmeren.ui.R.drawable.siqi, "英文", 0),
            new VoiceItem("Annie", "annie", com.dalmeren.ui.R.drawable.xiaoyun, "英文", 0),
            new VoiceItem("ava", "ava", com.dalmeren.ui.R.drawable.yuer, "英文", 0),
            new VoiceItem("Becca", "becca", com.dalmeren.ui.R.drawable.aijia, "英文", 0),

            new VoiceItem("姗姗", "shanshan", com.dalmeren.ui.R.drawable.aiqi, "方言", 0),
            new VoiceItem("小玥", "chuangirl", com.dalmeren.ui.R.drawable.ninger, "方言", 0),
            new VoiceItem("青青", "qingqing", com.dalmeren.ui.R.drawable.ruilin, "方言", 0),
            new VoiceItem("翠姐", "cuijie", com.dalmeren.ui.R.drawable.ruoxi, "方言", 0),
            new VoiceItem("小泽", "xiaoze", com.dalmeren.ui.R.drawable.aicheng, "方言", 1),
            new VoiceItem("佳佳", "jiajia", com.dalmeren.ui.R.drawable.sijia, "方言", 0),
            new VoiceItem("桃子", "taozi", com.dalmeren.ui.R.drawable.siqi, "方言", 0),
            new VoiceItem("大虎", "dahu", com.dalmeren.ui.R.drawable.mashu, "方言", 1),
            new VoiceItem("艾侃", "aikan", com.dalmeren.ui.R.drawable.xiaogang, "方言", 1),

            new VoiceItem("智香", "tomoka", com.dalmeren.ui.R.drawable.aida, "多语种", 0),
            new VoiceItem("智也", "tomoya", com.dalmeren.ui.R.drawable.aicheng, "多语种", 1),
            new VoiceItem("Indah", "indah", com.dalmeren.ui.R.drawable.aijia, "多语种", 0),
            new VoiceItem("Farah", "farah", com.dalmeren.ui.R.drawable.aiqi, "多语种", 0),
            new VoiceItem("Tala", "tala", com.dalmeren.ui.R.drawable.ninger, "多语种", 0),
            new VoiceItem("Tien", "tien", com.dalmeren.ui.R.drawable.ruilin, "多语种", 0),

            new VoiceItem("小仙", "xiaoxian", com.dalmeren.ui.R.drawable.ruoxi, "直播", 0),
            new VoiceItem("猫小美", "maoxiaomei", com.dalmeren.ui.R.drawable.sijia, "直播", 0),
            new VoiceItem("艾飞", "aifei", com.dalmeren.ui.R.drawable.xiaogang, "直播", 1),
            new VoiceItem("亚群", "yaqun", com.dalmeren.ui.R.drawable.aicheng, "直播", 1),
            new VoiceItem("巧薇", "qiaowei", com.dalmeren.ui.R.drawable.siqi, "直播", 0),
            new VoiceItem("艾伦", "ailun", com.dalmeren.ui.R.drawable.aicheng, "直播", 1),
            new VoiceItem("老铁", "laotie", com.dalmeren.ui.R.drawable.mashu, "直播", 1),
            new VoiceItem("老妹", "laomei", com.dalmeren.ui.R.drawable.sijia, "直播", 0),
            new VoiceItem("知飞", "zhifei", com.dalmeren.ui.R.drawable.xiaogang, "超高清", 1),
            new VoiceItem("知伦", "zhilun", com.dalmeren.ui.R.drawable.jielidou, "超高清", 1),

    };

    /** 按分类/性别筛选并刷新列表与高亮 */
    private void loadVoiceType() {
        // With selectIndex 5 the category is 童声; its six entries all have gender code 2, so all
        // and child end up enabled and male and female disabled.
        String category = typeNames[selectIndex];
        List<VoiceItem> all = new ArrayList<>();//全部
        List<VoiceItem> voiceType1 = new ArrayList<>();//男声
        List<VoiceItem> voiceType2 = new ArrayList<>();//女声配音
        List<VoiceItem> voiceType3 = new ArrayList<>();//童声配音
        // Cleared in place because the adapter holds this exact list instance.
        voiceTypes.clear();
        if (selectIndex > 0) {//按分类
            for (VoiceItem item : VOICE_TYPES) {
                // Every catalogue item's choose flag is reset, not only the matching ones, since
                // the static objects may still hold marks from an earlier selection.
                item.setChoose(false);
                if (TextUtils.equals(item.getCategory(), category)) {
                    all.add(item);
                    if (item.getGender() == 1) voiceType1.add(item); // 男性
                    if (item.getGender() == 0) voiceType2.add(item); // 女性
                    if (item.getGender() == 2) voiceType3.add(item); // 童声
                }
            }
        } else { // 最近使用
            // Tab 0 draws from the stored recent voices instead of the catalogue; with an empty
            // store every list stays empty and all four gender buttons are disabled.
            List<VoiceItem> list = LocalData.get().getRecentVoiceTypeBeanList();
            for (VoiceItem item : list) {
                item.setChoose(false);
                all.add(item);
                if (item.getGender() == 1) voiceType1.add(item); // 男性
                if (item.getGender() == 0) voiceType2.add(item); // 女性
                if (item.getGender() == 2) voiceType3.add(item); // 童声
            }
        }
        // The filter values differ from item gender codes: filter 1 picks code 1, filter 2 picks
        // code 0 and filter 3 picks code 2.
        if (gender == 0) {
            voiceTypes.addAll(all);
        } else if (gender == 1) {
            voiceTypes.addAll(voiceType1);
        } else if (gender == 2) {
            voiceTypes.addAll(voiceType2);
        } else if (gender == 3) {
            voiceTypes.addAll(voiceType3);
        }

        if (voiceTypes.size() > 0) {
            // When deleting is allowed, a delete entry with an empty voice type is placed first,
            // but the first real voice, now at index 1, is preselected.
            if (deleteMusic) {
                VoiceItem addVoice= new VoiceItem("删除","",com.dalmeren.ui.R.drawable.voice_empty,"",1);
                voiceTypes.add(0,addVoice);
                voiceTypes.get(1).setChoose(true);
            }else{
                voiceTypes.get(0).setChoose(true);
            }

        } else {
            // With no voices to show, the delete entry is the only row and becomes the selection,
            // so confirm then returns an empty path.
            if (deleteMusic) {
                VoiceItem addVoice= new VoiceItem("删除","",com.dalmeren.ui.R.drawable.voice_empty,"",1);
                voiceTypes.add(0,addVoice);
                voiceTypes.get(0).setChoose(true);
            }
        }
        voiceTypeAdapter.notifyDataSetChanged();

        // Each button is disabled when its bucket is empty; when disabled, its selected state is
        // left as it was.
        if (all.size() == 0) {
            all_btn.setEnabled(false);
        } else if (gender == 0) {
            all_btn.setEnabled(true);
            all_btn.setSelected(true);
        } else {
            all_btn.setEnabled(true);
            all_btn.setSelected(false);
        }

        if (voiceType1.size() == 0) {
            male_btn.setEnabled(false);
        } else if (gender == 1) {
            male_btn.setEnabled(true);
            male_btn.setSelected(true);
        } else {
            male_btn.setEnabled(true);
            male_btn.setSelected(false);
        }

        if (voiceType2.size() == 0) {
            female_btn.setEnabled(false);
        } else if (gender == 2) {
            female_btn.setEnabled(true);
            female_btn.setSelected(true);
        } else {
            female_btn.setEnabled(true);
            female_btn.setSelected(false);
        }

        if (voiceType3.size() == 0) {
            child_btn.setEnabled(false);
        } else if (gender == 3) {
            child_btn.setEnabled(true);
            child_btn.setSelected(true);
        } else {
            child_btn.setEnabled(true);
            child_btn.setSelected(false);
        }


    }
    /**
     * Shows the overlay with the message (null shows an empty text), starts the spinner and sets
     * loading, which blocks the voice-tap and confirm handlers.
     */
    public void showProgress(final String message) {
        progressView.setVisibility(View.VISIBLE);
        messageText.setText(message == null ? "" : message);
        animImage.startAnimation(anim);
        loading = true;
    }

    public void hideProgress() {
        // The null check lets this run safely before initProgressView has assigned the view; in
        // that case loading stays unchanged.
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
            loading = false;
        }
    }


}
