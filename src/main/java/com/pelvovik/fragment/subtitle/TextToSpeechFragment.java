/*
 * Turns the text of one selected word or template caption into a speech clip and places it on the
 * editor's sound timeline. The default voice panel is shown first; if the view model reports the
 * service disabled or returns no languages, the fragment switches to the system TTS panel.
 * setSource supplies the text, the existing sound and the TTS settings. A confirm click produces
 * an audio file into speechPath, and handler message 1 then runs onBackPressed2, which measures
 * the clip and adds or replaces a SoundInfo. With apply-all checked, synthesizeNext first walks
 * every word or template in the param handler, skipping the current one.
 */
package com.pelvovik.fragment.subtitle;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.ViewModelProvider;

import tts.TtsHost;
import tts.SystemTtsPanel;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.subtitle.tts.EdgeTTSViewModel;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.tts.TTSItem;
import com.pelvovik.ui.dialog.DubbingDialog;
import com.vecore.VirtualAudio;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.vecore.models.caption.CaptionItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.edit.callback.TimelineCallback;
import app.edit.callback.EditorView;

import app.media.TtsHandler;
import app.media.TimeUtils;
import app.media.PathUtils2;
import app.media.DialogUtils;

import app.editor.SearchUtils;

import tts.VoiceTtsPanel;

public class TextToSpeechFragment extends BaseFragment implements View.OnClickListener, TtsHost {

    private final int mode = 1;
    /**
     * Both references are the attached Context cast in onAttach, so the hosting activity must
     * implement EditorView and TimelineCallback.
     */
    private EditorView editorHost;
    private TimelineCallback listener;

    /**
     * Spoken text built by setSource: the word text or hint, or the joined template captions.
     */
    private String text;
    private WordTemplateInfo templateInfo;
    private WordInfoExt wordInfo;
    private SoundInfo currentSound;
    /**
     * Selects wordInfo or templateInfo in every mode-dependent branch; setSource sets it.
     */
    private boolean isWordMode = false;
    private VoiceTtsPanel edgePresenter;
    private SystemTtsPanel sysPresenter;
    private EdgeTTSViewModel viewModel;
    private LinearLayout container;
    private ViewStub edgeStub;
    private ViewStub sysStub;

    /**
     * Length of the confirmed clip in milliseconds, measured from speechPath in onBackPressed2 and
     * used as the new sound's end and trim end.
     */
    private int duration = 0;
    private String speechPath;
    private Dialog loadingDialog;
    private CheckBox applyAllBox;

    /**
     * Cursor and size of the apply-all batch; itemCount is re-read from the current list on every
     * synthesizeNext call.
     */
    private int itemIndex;
    private int itemCount;

    /**
     * Message 1 is the only one handled and runs onBackPressed2 on the main thread, after a batch
     * ends or after a single clip is ready.
     */
    private final Handler handler = new Handler(this::handleMessage);
    private boolean isPad = false;
    /**
     * Starts true and is set false only by switchToSysTts; nothing sets it back for this instance.
     */
    private boolean useEdge = true;
    /**
     * TTS settings shared with the panels through getTtsItem; setSource replaces the object, so
     * panels must read it through the getter.
     */
    private TTSItem ttsItem = new TTSItem();

    /**
     * Returning false passes the message on to the Handler's own handleMessage, which a plain
     * Handler leaves empty.
     */
    private boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            onBackPressed2();
        }
        return false;
    }

    // ===================== TtsHost 接口实现 =====================

    @Override
    public String getSortId() {
        return ttsItem.getSortId();
    }

    @Override
    public void setTtsKey(String ttsKey) {
        // Writes into the current ttsItem only; the next setSource replaces that object.
        ttsItem.setTtsType(ttsKey);
    }

    @Override
    public TTSItem getTtsItem() {
        return ttsItem;
    }

    @Override
    public String getText() {
        return text;
    }

    // ===================== Fragment 生命周期 =====================

    public static TextToSpeechFragment newInstance() {
        return new TextToSpeechFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement these interfaces fails here with a ClassCastException.
        editorHost = (EditorView) context;
        listener = (TimelineCallback) context;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // This id belongs to the audition button set up in initViews, so a click replays the
        // preview rather than applying anything.
        if (id == R.id.btnApplyAll) {
            refresh2();
        } else if (id == R.id.btnSure) {
            onSureClick();
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Both layouts must contain every view id looked up in initViews and the stub methods.
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_text_to_speech, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_text_to_speech, container, false);
        }
        initViews();

        viewModel = new ViewModelProvider(this).get(EdgeTTSViewModel.class);
        if (useEdge) {
            edgeStub = (ViewStub) findView(R.id.vStubEdge);
            // The stub must be inflated before initEdgeViews, because VoiceTtsPanel is built on
            // the views it adds to rootView.
            edgeStub.inflate();
            initEdgeViews();
        } else {
            showSysTts();
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        currentSound = null;
        wordInfo = null;
        templateInfo = null;
        // Only one presenter is live at a time; after a fallback edgePresenter is null, so the
        // system engine is shut down instead.
        if (edgePresenter != null) {
            edgePresenter.releaseResources();
        } else if (sysPresenter != null) {
            sysPresenter.shutdownTts();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // 隐藏时：停止播放
            if (edgePresenter != null) {
                // Stops voice preview playback so audio does not keep playing under a hidden
                // panel.
                edgePresenter.stopPlayer();
            }
        } else {
            // 显示时：重置"应用全部"勾选状态
            if (applyAllBox != null) {
                applyAllBox.setChecked(false);
            }
        }
    }

    // ===================== 初始化 =====================

    private void initViews() {
        TextView btnApplyAll = (TextView) findView(R.id.btnApplyAll);
        // setCompoundDrawables uses the drawable's bounds as given, so they are set from its
        // minimum size first.
        Drawable drawable = ResourcesCompat.getDrawable(hostContext.getResources(), R.drawable.ic_audition, null);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        btnApplyAll.setCompoundDrawables(drawable, null, null, null);
        btnApplyAll.setText(R.string.audition);
        TextView tvTitle = (TextView) findView(R.id.tvTitle);
        tvTitle.setText(R.string.sub_menu_text_to_speech);

        btnApplyAll.setOnClickListener(this);
        // The audition button is hidden at start; only its click handling is wired here.
        btnApplyAll.setVisibility(View.GONE);
        findView(R.id.btnSure).setOnClickListener(this);
        applyAllBox = (CheckBox) findView(R.id.cbApplyAll);
        applyAllBox.setText(R.string.apply_all_text);
        applyAllBox.setVisibility(View.VISIBLE);
    }

    private void initEdgeViews() {
        // container is whatever setContainer stored before onCreateView, or null if it was not
        // called.
        edgePresenter = new VoiceTtsPanel(this, rootView, container, this);
        findView(R.id.btnSure).setVisibility(View.VISIBLE);
        // Each observer removes itself on its first value, so only the initial enabled flag and
        // the initial language list decide the fallback.
        viewModel.getEnabledLiveData().observe(getViewLifecycleOwner(), this::onEdgeReady);
        viewModel.getLanguageList().observe(getViewLifecycleOwner(), this::onVoicesLoaded);
    }

    private void onEdgeReady(Boolean enabled) {
        viewModel.getEnabledLiveData().removeObservers(getViewLifecycleOwner());
        // A null value counts as disabled and triggers the fallback.
        if (enabled == null || !enabled) {
            switchToSysTts();
        }
    }

    private void onVoicesLoaded(List selectLanguages) {
        viewModel.getLanguageList().removeObservers(getViewLifecycleOwner());
        // An empty or null language list also forces the system TTS fallback.
        if (selectLanguages == null || selectLanguages.size() == 0) {
            switchToSysTts();
        }
    }

    private void switchToSysTts() {
        useEdge = false;
        if (edgePresenter != null) {
            edgePresenter.releaseResources();
        }
        edgePresenter = null;
        // After inflate a ViewStub forwards setVisibility to the inflated view, so this hides the
        // voice panel.
        edgeStub.setVisibility(View.GONE);
        showSysTts();
        // When reached from onEdgeReady the language observer may still be attached; removing it
        // keeps a later empty list from running the fallback a second time.
        viewModel.getLanguageList().removeObservers(getViewLifecycleOwner());
    }

    // ===================== 合成逻辑 =====================

    private void synthesizeNext() {
        // Each call handles the item at itemIndex and recurses through synthesizeItem callbacks
        // until the index passes the end of the list.
        if (isWordMode) {
            List<WordInfoExt> list = editorHost.getParamHandler().getWordList();
            itemCount = list.size();
            if (itemIndex < list.size()) {
                WordInfoExt wordInfo = list.get(itemIndex);
                synthesizeItem(wordInfo.getId(), wordInfo.getText(), wordInfo.getStart(), wordInfo, null);
            } else {
                listener.onRefresh2();
                // After the last item, message 1 runs onBackPressed2 on a later loop turn to save
                // the current caption's own clip from speechPath.
                handler.sendEmptyMessageDelayed(1, 0);
            }
        } else {
            List<WordTemplateInfo> list = editorHost.getParamHandler().getTemplateList();
            itemCount = list.size();
            if (itemIndex < list.size()) {
                WordTemplateInfo templateInfo = list.get(itemIndex);
                synthesizeItem(templateInfo.getId(), templateInfo.getText(), templateInfo.getStart(), null, templateInfo);
            } else {
                listener.onRefresh2();
                handler.sendEmptyMessageDelayed(1, 0);
            }
        }
    }

    private void synthesizeItem(int id, String text, int start, WordInfoExt wordInfo, WordTemplateInfo templateInfo) {
        if (isWordMode) {
            // The current caption is skipped here because its clip comes from speechPath through
            // onBackPressed2; this.wordInfo or this.templateInfo must therefore be non-null for
            // the active mode.
            if (id == this.wordInfo.getId()) {
                Log.e(instanceTag, "applyItem: same  id:" + id);
                itemIndex++;
                synthesizeNext();
                return;
            }
        } else {
            if (id == this.templateInfo.getId()) {
                Log.e(instanceTag, "applyItem: same TemplateInfo id:" + id);
                itemIndex++;
                synthesizeNext();
                return;
            }
        }
        // Total editor length, which shadows the field and caps each generated sound's timeline
        // end.
        int duration = editorHost.getDuration();
        // A copy is used so that later changes to ttsItem do not alter settings stored on sounds
        // built in this batch.
        TTSItem ttsCopy = ttsItem.copy();
        new TtsHandler(ttsCopy, new TtsHandler.TtsCallback() {
            @Override
            public void start() {
            }

            @Override
            public void onSpeechFinished(String path) {
                // getMediaInfo is read as seconds and converted to milliseconds, for example 2.4
                // becomes 2400; a clip of zero or less is skipped.
                int itemDuration = (int) (VirtualAudio.getMediaInfo(path, null) * 1000);
                if (itemDuration <= 0) {
                    itemIndex++;
                    synthesizeNext();
                    return;
                }

                // 在时间轴中查找同 ID 的声音项，决定是"新增"还是"更新"
                ArrayList<SoundInfo> soundList = editorHost.getParamHandler().getSoundList();
                SoundInfo soundInfo = soundList != null ? SearchUtils.findSoundById(soundList, id) : null;

                boolean isUpdate;
                if (soundInfo == null) {
                    // 时间轴中不存在，新建 SoundInfo
                    soundInfo = new SoundInfo();
                    isUpdate = false;
                } else {
                    isUpdate = true;
                }

                // 设置时间线（扣除尾部填充 500ms，不超过编辑总时长）
                soundInfo.setLineTime(start, Math.min(start + itemDuration, duration) - 500);
                // The whole generated clip is kept, from 0 to its full length.
                soundInfo.setTrimTime(0, itemDuration);
                soundInfo.setName(text);
                if (isWordMode) {
                    // Uses the list item passed in, not the field, so each batch entry gets its
                    // own id, path and flag.
                    soundInfo.setId(wordInfo.getId());
                    wordInfo.setSpeechPath(path);
                    wordInfo.setCV(true);
                } else {
                    soundInfo.setId(templateInfo.getId());
                    templateInfo.setSpeechPath(path);
                    templateInfo.setCv(true);
                }
                soundInfo.setPath(path);
                soundInfo.setMusic(null);
                soundInfo.updateTTS(ttsCopy);

                if (isUpdate) {
                    // 时间轴中已存在，直接更新
                    editorHost.getParamHandler().updateSound(soundInfo, true);
                } else if (applyAllBox.isChecked()) {
                    // 新增项：添加到时间轴
                    editorHost.getParamHandler().addSound(soundInfo, false);
                } else {
                    editorHost.getParamHandler().addSound(soundInfo, true);
                }
                itemIndex++;
                synthesizeNext();
            }

            @Override
            public void onSpeechError(com.vecore.tts.constant.Error error) {
                // A failed item is logged and skipped so the batch still reaches its end and saves
                // the current caption.
                Log.e(instanceTag, "failed: " + error);
                itemIndex++;
                synthesizeNext();
            }
        }).speak(requireContext(), text);
    }

    // ===================== 播放控制 =====================

    @Override
    public void refresh2() {
        // Preview plays through whichever panel is active.
        if (useEdge) {
            if (edgePresenter != null) {
                edgePresenter.replay();
            }
        } else {
            if (sysPresenter != null) {
                sysPresenter.speak();
            }
        }
    }

    // ===================== 确认音频 =====================

    private void onSureClick() {
        // The checkbox state is captured at click time and passed to the export callback.
        boolean applyAll = applyAllBox.isChecked();

        if (edgePresenter != null) {
            // A nonzero result from hidePanels ends this click before any export.
            if (edgePresenter.hidePanels() != 0) {
                return;
            }
            // The export result arrives asynchronously in onAudioReady; an empty path there leads
            // to a direct synthesis.
            edgePresenter.exportAudio(path -> onAudioReady(applyAll, path));
        } else {
            // 判断参数是否变更：语速、音调、文本
            if (currentSound != null &&
                    ttsItem.getSpeed() == currentSound.getTTSItem().getSpeed() &&
                    ttsItem.getPitch() == currentSound.getTTSItem().getPitch() &&
                    text.equals(currentSound.getName())) {
                // When speed, pitch and text all match the existing sound, no new file is made and
                // the editor is only unlocked.
                editorHost.setLocked(false);
                return;
            }
            showLoading();
            ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
                @Override
                public void onBackground() {
                    // Built off the main thread; the name joins the text hash and a timestamp so
                    // repeated confirms write separate files.
                    speechPath = PathUtils2.getFilePath(PathUtils2.getAudioDir(), text.hashCode() + TimeUtils.getTimestamp() + ".mp3");
                    if (sysPresenter != null) {
                        sysPresenter.synthesizeToFile(speechPath);
                    } else {
                        // Without a system panel the path is cleared, so onBackPressed2 only
                        // unlocks the editor.
                        speechPath = null;
                    }
                }

                @Override
                public void onEnd() {
                    super.onEnd();
                    handler.removeMessages(1);
                    // Pending saves are cleared first so one message is queued, which runs
                    // onBackPressed2 two seconds after the background work ends.
                    handler.sendEmptyMessageDelayed(1, 2000);
                }
            });
        }
    }

    /**
     * replace runs the batch from index 0, which ends by posting message 1; otherwise the save is
     * posted at once.
     */
    private void onAudioReady(boolean replace, String path) {
        if (!TextUtils.isEmpty(path)) {
            speechPath = path;
            if (replace) {
                editorHost.getParamHandler().showPrompt(getString(R.string.prompt_add), 300);
                listener.onTitleChanged(getString(R.string.vemultitrack_tts_all));
                itemIndex = 0;
                synthesizeNext();
            } else {
                handler.sendEmptyMessage(1);
            }
        } else {
            // An empty export path falls back to synthesizing getText() with the shared ttsItem;
            // on error speechPath keeps its previous value, so onBackPressed2 may only unlock the
            // editor.
            listener.onTitleChanged(getString(R.string.vemultitrack_tts_all));
            new TtsHandler(ttsItem, new TtsHandler.TtsCallback() {
                @Override
                public void start() {
                }

                @Override
                public void onSpeechFinished(String path) {
                    listener.onRefresh2();
                    speechPath = path;
                    handler.sendEmptyMessage(1);
                }

                @Override
                public void onSpeechError(com.vecore.tts.constant.Error error) {
                    listener.onRefresh2();
                    handler.sendEmptyMessage(1);
                }
            }).speak(requireContext(), getText());
        }
    }

    // ===================== 保存时间轴 =====================

    @Override
    public int onBackPressed2() {
        // Every path returns -1; a nonzero hidePanels result stops the save before anything else.
        if (edgePresenter != null && edgePresenter.hidePanels() != 0) {
            return -1;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (TextUtils.isEmpty(speechPath)) {
            editorHost.setLocked(false);
            return -1;
        }
        // Seconds become milliseconds, and 500 ms is removed for voice panel output: 3.2 gives
        // 3200, then 2700. A result of zero or less unlocks the editor without saving.
        duration = (int) (VirtualAudio.getMediaInfo(speechPath, null) * 1000);
        if (useEdge) {
            duration -= 500;
        }
        if (duration <= 0) {
            editorHost.setLocked(false);
            return -1;
        }
        // An existing sound goes through replacement; otherwise a new sound is added at the
        // caption start.
        if (currentSound != null) {
            confirmReplace();
        } else {
            saveSoundInfo();
        }
        return -1;
    }

    private void confirmReplace() {
        // Apply-all replaces the current sound without asking; otherwise the dubbing dialog
        // decides.
        if (applyAllBox.isChecked()) {
            applyCurrentSound();
        } else {
            Dialog dialog = DialogUtils.createDubbingDialog(hostContext,
                    (dialog12, which) -> onDubbingConfirm(dialog12, which),
                    (dialog1, which) -> onCancelDialog(dialog1, which));
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    private void onDubbingConfirm(DialogInterface dialog, int which) {
        // The dialog must be a DubbingDialog; its checkbox chooses replacing the current sound in
        // place over adding a new one at the caption start.
        boolean isVoice = ((DubbingDialog) dialog).isChecked();
        if (isVoice) {
            applyCurrentSound();
        } else {
            saveSoundInfo();
        }
        dialog.dismiss();
    }

    private void onCancelDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
        editorHost.setLocked(false);
        // Cancelling discards the generated file so it does not stay in the audio directory.
        if (FileUtils.isExist(speechPath)) {
            new File(speechPath).delete();
        }
    }

    private void applyCurrentSound() {
        // The replacement keeps the old sound's start and id; with start 4000 and duration 2700 it
        // spans 4000 to 6700, trimmed to 2700.
        SoundInfo newInfo = new SoundInfo();
        newInfo.setStart(currentSound.getStart());
        newInfo.setEnd(currentSound.getStart() + duration);
        newInfo.setTrimEnd(duration);
        newInfo.setId(currentSound.getId());
        newInfo.setName(text);
        fillSoundInfo(newInfo);
        editorHost.getParamHandler().updateSound(newInfo, true);
        // A copy is stored so later edits to newInfo do not reach currentSound.
        currentSound = new SoundInfo(newInfo);
        onSure();
    }

    private void saveSoundInfo() {
        int startTime;
        // The new sound starts where the active caption starts, which needs wordInfo or
        // templateInfo set for the mode.
        if (isWordMode) {
            startTime = wordInfo.getStart();
        } else {
            startTime = templateInfo.getStart();
        }

        SoundInfo soundInfo = new SoundInfo();
        soundInfo.setStart(startTime);
        soundInfo.setEnd(startTime + duration);
        soundInfo.setTrimEnd(duration);
        if (isWordMode) {
            soundInfo.setId(wordInfo.getId());
        } else {
            soundInfo.setId(templateInfo.getId());
        }
        soundInfo.setName(text);
        fillSoundInfo(soundInfo);

        if (applyAllBox.isChecked()) {
            editorHost.getParamHandler().addSound(soundInfo, false);
            // itemIndex equals itemCount only after synthesizeNext has passed the last list item,
            // so the batch is finished once the current caption is added.
            if (itemIndex == itemCount) {
                editorHost.getParamHandler().finishBatchAdd(300, true);
            }
        } else {
            editorHost.getParamHandler().addSound(soundInfo, true);
        }
        // Stored so a second confirm in this session replaces this sound rather than adding
        // another.
        currentSound = new SoundInfo(soundInfo);
        onSure();
    }

    private void fillSoundInfo(SoundInfo info) {
        info.setPath(speechPath);
        info.updateTTS(ttsItem);
    }

    private void onSure() {
        // Marks the caption with the new path so it is linked to its speech clip.
        if (isWordMode) {
            wordInfo.setSpeechPath(speechPath);
            wordInfo.setCV(true);
        } else {
            templateInfo.setSpeechPath(speechPath);
            templateInfo.setCv(true);
        }
        editorHost.setLoopEnabled(false);
        editorHost.getEditor().refresh();
        // Any exception from clearing the host container is printed and ignored so the remaining
        // steps still run.
        try {
            editorHost.getContainer().removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is the only path that locks the editor; the early exits elsewhere unlock it.
        editorHost.setLocked(true);
        // Each non-null source is selected in turn: the current sound, then the word, then the
        // template.
        if (currentSound != null) {
            editorHost.selectScene(currentSound.getId());
        }
        if (wordInfo != null) {
            editorHost.selectScene(wordInfo.getId());
        }
        if (templateInfo != null) {
            editorHost.selectScene(templateInfo.getId());
        }
    }

    // ===================== 系统 TTS 回退 =====================

    private void showSysTts() {
        // The system stub is inflated once; later calls show the already inflated view through the
        // stub.
        if (sysStub == null) {
            sysStub = (ViewStub) findView(R.id.vStubSys);
            sysStub.inflate();
        } else {
            sysStub.setVisibility(View.VISIBLE);
        }
        // Apply-all is hidden in system mode, so onSureClick there never starts a batch.
        applyAllBox.setVisibility(View.GONE);
        findView(R.id.btnSure).setVisibility(View.VISIBLE);
        // Any earlier system engine is shut down before a new panel replaces it.
        if (sysPresenter != null) {
            sysPresenter.shutdownTts();
        }
        sysPresenter = new SystemTtsPanel(this, rootView, this);
    }

    // ===================== 其他 =====================

    private void showLoading() {
        // The loading dialog cannot be cancelled and is dismissed in onBackPressed2.
        loadingDialog = DialogUtils.createLoadingDialog(hostContext, R.drawable.vemultitrack_ic_loading_black);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    public void setContainer(LinearLayout container) {
        this.container = container;
    }

    /**
     * Clears the previous result, then picks the mode: a non-null word wins over a template.
     */
    public void setSource(WordTemplateInfo templateInfo, WordInfoExt wordInfo, SoundInfo soundInfo) {
        duration = 0;
        speechPath = null;
        this.templateInfo = templateInfo;
        this.wordInfo = wordInfo;
        this.currentSound = soundInfo;
        if (wordInfo != null) {
            isWordMode = true;
            this.text = wordInfo.getText();
            if (text == null) {
                // A word with null text falls back to its hint text.
                this.text = this.wordInfo.getHintText();
            }
        } else if (templateInfo != null) {
            isWordMode = false;
            ArrayList<CaptionItem> list = templateInfo.getCaption().getCaptionAll();
            StringBuilder cBuilder = new StringBuilder();
            if (list != null && list.size() > 0) {
                // Each caption adds its text, or its hint when the text is null, plus a comma:
                // captions "Hi" and "there" give "Hi,there,".
                for (CaptionItem c : list) {
                    if (c.getTextContent() == null) {
                        cBuilder.append(c.getHintContent());
                    } else {
                        cBuilder.append(c.getTextContent());
                    }
                    cBuilder.append(",");
                }
            }
            this.text = cBuilder.toString();
        }
        if (soundInfo == null) {
            // With no existing sound the settings start fresh; otherwise a copy is taken so edits
            // here do not change the stored sound.
            this.ttsItem = new TTSItem();
        } else {
            this.ttsItem = soundInfo.getTTSItem().copy();
        }
        // Only the live panel is refreshed, so its views pick up the new text and settings.
        if (sysPresenter != null) {
            sysPresenter.refreshSource();
        } else if (edgePresenter != null) {
            edgePresenter.refreshSource();
            // The voice panel receives the existing sound's path, or null when there is none.
            edgePresenter.setFallbackPath(currentSound != null ? currentSound.getPath() : null);
            if (soundInfo == null) {
                // Voice selection is reset only for a caption with no existing sound.
                edgePresenter.resetVoiceSelection();
            }
        }
    }
}
