/*
 * Lets the user pick a language and then a voice for network speech synthesis, turns the host's
 * text into a temporary mp3 with that voice, caches the file by text and voice, and previews it
 * through a VirtualAudio player. Language and voice lists come from a view model observed in the
 * constructor: a loaded language list picks a default language and requests its voices, and each
 * voice list refreshes the adapter. Tapping a new voice synthesizes, or reuses the cache, and
 * plays; tapping the selected voice again opens the adjustment panel. A fallback path, when set,
 * is previewed in place of synthesized audio, and releaseResources deletes temporary files and
 * empties the cache.
 */
package tts;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.edit.callback.IndexedCallback;
import app.sort.SearchPanel;
import app.sort.SortSelectListener;

import com.pelvovik.R;
import com.pelvovik.adapter.VoiceAdapter;
import com.pelvovik.fragment.subtitle.tts.EdgeTTSViewModel;
import com.pelvovik.fragment.subtitle.tts.ItemVoice;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.tts.TTSItem;
import com.vecore.BaseVirtual;
import com.vecore.Music;
import com.vecore.PlayerControl;
import com.vecore.VirtualAudio;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.base.lib.utils.LogUtil;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.listener.ExportListener;
import com.vecore.models.AudioConfig;
import com.vecore.tts.Callback;
import com.vecore.tts.TTSService;
import com.vecore.tts.TextNode;
import com.vecore.tts.constant.Error;
import com.vecore.tts.model.SSML;
import com.dalrivio.api.manager.ChangeLanguageHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.media.TimeUtils;
import app.media.PathUtils2;

public class VoiceTtsPanel extends TtsPanelBase {
    private EditText searchEdit;
    private RecyclerView voiceList;
    private ViewStub adjustStub;
    @Nullable
    private View adjustView;
    private TextView languageText;
    private ViewStub languageStub;
    @Nullable
    private View languageView;
    private VoiceAdapter voiceAdapter;
    private Fragment fragment;
    private ViewGroup container;
    private String ttsPath;
    private String sortId;
    private String voiceName;
    private VirtualAudio audioPlayer;
    private Error lastError;
    private View rootView;
    private View contentView;
    /**
     * Key is the text, an underscore and the voice short name, so editing the text or switching
     * voice misses the cache.
     */
    private HashMap<String, TtsCacheItem> cache;
    //用于页面销毁清理
    private List<String> tempFiles;
    private EdgeTTSViewModel viewModel;
    @Nullable
    private ItemVoice selectedVoice;
    @Nullable
    private ISortApi selectedLanguage;
    private SearchPanel languagePopup;
    /**
     * -1 means no voice tapped yet; onVoiceSelected compares against it to spot a second tap on
     * the same voice.
     */
    private int selectedPosition = -1;
    /**
     * Audio set through setFallbackPath; previews use it only while ttsPath is empty.
     */
    private String fallbackPath;

    /**
     * 构造函数:初始化相关控件
     */
    public VoiceTtsPanel(Fragment fragment, View root, ViewGroup container, TtsHost host) {
        super(fragment.requireContext(), host);
        this.fragment = fragment;
        this.contentView = fragment.requireActivity().findViewById(android.R.id.content);
        this.container = container;
        this.cache = new HashMap<>();
        this.tempFiles = new ArrayList<>();
        rootView = root;

        // Scoped to the fragment, so the language and voice lists are kept with it.
        viewModel = new ViewModelProvider(fragment).get(EdgeTTSViewModel.class);

        // Observe ViewModel data
        viewModel.getLanguageList().observe(fragment, v -> onVoicesLoaded(fragment, v));

        viewModel.getVoiceList().observe(fragment, this::updateVoiceList);

        // initViews must run first, because initVoiceList uses the voiceList view it finds.
        initViews();
        initVoiceList();

        // Initialize -  check function enable and load data
        viewModel.checkFunctionEnable();
        viewModel.loadLanguages(context);
        // The same key string is passed to each voice request.
        host.setTtsKey("edge_tts_language");

        // onVoicesLoaded and selectLanguage write to languageText, so this lookup must be in place
        // before the observed language list is delivered.
        languageText = root.findViewById(R.id.tvMore);
        languageText.setOnClickListener(this::onMoreClick);
    }

    private void synthesizeVoice(ItemVoice voiceShortName) {
        // Looks up by the current host text and the voice's short name.
        TtsCacheItem cacheItem = cache.get(buildCacheKey(host.getText(), voiceShortName.getShortName()));
        // A missing entry, an empty path or a file removed from disk all count as a miss and lead
        // to a new request.
        if (cacheItem == null || TextUtils.isEmpty(cacheItem.getPath()) || !FileUtils.isExist(cacheItem.getPath())) {
            ttsPath = null;
        } else {
            // Cache hit: the host item is updated and the file plays without a network call.
            ttsPath = cacheItem.getPath();
            sortId = selectedLanguage != null ? selectedLanguage.getId() : null;
            voiceName = voiceShortName.getLocale();
            host.getTtsItem().setTTS(sortId, voiceShortName.getShortName(), voiceName);
            playPreview();
            return;
        }

        // A result of 0 is treated as no connection: a message is shown, nothing is sent, and
        // ttsPath stays null.
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            TimeUtils.showMessage(context, R.string.please_check_network);
            return;
        }

        sortId = selectedLanguage != null ? selectedLanguage.getId() : null;

        String outPath = PathUtils2.buildFilePath("temp_tts", "mp3");

        // Kept locally so the cache key uses the text that was sent, even if the host text changes
        // before the callback.
        String text = host.getText();
        // Each request gets a new temporary mp3 path.
        TTSService service = TTSService.builder().outPath(outPath).build();
        voiceName = voiceShortName.getLocale();
        final SSML ssml = SSML.builder()
                .synthesisText(text)
                .voice(voiceShortName.getShortName(), voiceShortName.getLocale())
                .wordBoundaryEnabled(false)
                .build();

        // The callback reads the sortId and voiceName fields when it runs, so a later tap before
        // completion changes what it records.
        service.sendText(ssml, new Callback() {
            @Override
            public void onSuccess(String path, String shortName) {
                LogUtil.i("EdgeTTSHandler", "onSuccess: src:" + host.getTtsItem());
                // If the fragment is hidden, the file is only recorded for later deletion; after
                // releaseResources the list is null, so the file is deleted at once. In either
                // case nothing is cached or played.
                if (fragment.isHidden() || tempFiles == null) {
                    if (tempFiles != null)
                        tempFiles.add(path);
                    else
                        new File(path).delete();
                    return;
                }

                TtsCacheItem cacheItem = new TtsCacheItem(path, sortId, shortName, voiceName);
                // The key uses the short name reported back and the text sent for synthesis.
                cache.put(buildCacheKey(text, shortName), cacheItem);
                host.getTtsItem().setTTS(cacheItem.getSortId(), cacheItem.getShortName(), cacheItem.getLocale());

                // The new file becomes the current preview and is listed for deletion on release.
                tempFiles.add(ttsPath = path);
                playPreview();
            }

            @Override
            public void onFailed(Error error, String text) {
                Log.e("EdgeTTSHandler", "onFailed: " + error + " ," + text);
                // No message while the fragment is hidden; ttsPath stays null after a failure, so
                // replay tries again.
                if (fragment.isHidden())
                    return;

                lastError = error;
                TtsUtil.showErrorToast(context, lastError);
            }

            @Override
            public void onText(List<TextNode> textNodeList, String s) {
                // 仅开启 WordBoundary 时才会回调，这里不处理
            }
        }, voiceShortName.getShortName());
    }

    private int indexOfSortId(List<ISortApi> languages2, String currentSortId) {
        if (languages2 != null) {
            for (int i = 0, n = languages2.size(); i < n; i++) {
                ISortApi language = languages2.get(i);
                // TextUtils.equals matches two nulls, so a null id on both sides counts as found.
                if (TextUtils.equals(language.getId(), currentSortId)) {
                    return i;
                }
            }
        }
        // -1 for a null list or no match; selectLanguage then falls back to the first language.
        return -1;
    }

    /**
     * Example: text "hi" with short name "voiceA" gives "hi_voiceA".
     */
    private String buildCacheKey(String text, String shortName) {
        return text + "_" + shortName;
    }

    /**
     * 初始化音色列表
     */
    private void initVoiceList() {
        // Clicks go to onVoiceSelected with the tapped position and voice.
        voiceAdapter = new VoiceAdapter(context);
        voiceList.setAdapter(voiceAdapter);

        // Set click listener
        voiceAdapter.setOnItemClickListener((IndexedCallback<ItemVoice>) this::onVoiceSelected);
    }

    /**
     * Both views must exist in rootView; initVoiceList relies on voiceList.
     */
    private void initViews() {
        voiceList = rootView.findViewById(R.id.rvData);
        searchEdit = rootView.findViewById(R.id.etSearch);
    }

    /**
     * 音色选择监听
     */
    private void onVoiceSelected(int position, ItemVoice voice) {
        // Position 0 with no locale is the no-voice entry: the preview stops, the selection is
        // cleared, and the item keeps only the language id.
        if (position == 0 && voice.getLocale() == null) {
            stopPlayer();
            selectedPosition = position;
            selectedVoice = null;
            ttsPath = null;
            voiceName = null;
            host.getTtsItem().setTTS(selectedLanguage != null ? selectedLanguage.getId() : null, null, voiceName);
            return;
        }

        // The host item takes the voice before any audio exists, so it reflects the choice even if
        // synthesis fails.
        selectedVoice = voice;
        voiceName = voice.getLocale();
        host.getTtsItem().setTTS(selectedLanguage != null ? selectedLanguage.getId() : null, voice.getShortName(), voiceName);

        // Trigger speech synthesis
        if (selectedPosition == position) {
            // A second tap on the selected voice opens the adjustment panel without synthesizing
            // again.
            showAdjustPanel();
        } else {
            // Call Edge-TTS processing
            synthesizeVoice(voice);
            // A new voice hides the adjustment panel, which applied to the previous voice.
            hideAdjustPanel();
        }

        selectedPosition = position;
    }

    /**
     * 语言列表加载完成
     */
    private void onVoicesLoaded(Fragment hostFragment, List<ISortApi> languages) {
        if (languages != null && languages.size() > 0) {
            // The default language depends on the app's language: Chinese interfaces look for
            // "chinese", all others for "english".
            String currentSortId = ChangeLanguageHelper.isZh(hostFragment.requireContext()) ? "chinese" : "english";
            int defaultPosition = 0;
            // Takes the first name containing the word, ignoring case; for example, with names
            // Arabic, English (US), Chinese and an English interface, index 1 is chosen, and with
            // no match index 0.
            for (int j = 0, count = languages.size(); j < count; j++) {
                if (languages.get(j).getName().toLowerCase().contains(currentSortId)) {
                    defaultPosition = j;
                    break;
                }
            }
            Log.e("EdgeTTSHandler", "EdgeTTSHandler: " + defaultPosition + " " + currentSortId);
            selectLanguage(languages, defaultPosition);
        }
    }

    private void updateVoiceList(List<ItemVoice> itemVoices) {
        // Keeps the earlier selection by matching its short name in the new list.
        voiceAdapter.setData(itemVoices, selectedVoice != null ? selectedVoice.getShortName() : null);
        // The adapter's resulting position is stored, so a later tap on that voice counts as a
        // second tap.
        selectedPosition = voiceAdapter.getCurrentPosition2();
    }

    private void onMoreClick(View view) {
        showLanguagePanel();
    }

    private void onResetClick(View view) {
        reset();
    }

    private void onNextClick(View view) {
        hidePanels();
    }

    private void addAudioSource(VirtualAudio audioMusic) {
        try {
            Music music;
            // The fallback is used only when there is no synthesized path; it plays at its own
            // speed, while synthesized audio gets the item's speed.
            if (TextUtils.isEmpty(ttsPath) && !TextUtils.isEmpty(fallbackPath)) {
                music = BaseVirtual.createMusic(fallbackPath);
            } else {
                music = BaseVirtual.createMusic(ttsPath);
                music.setSpeed(host.getTtsItem().getSpeed(), true);
            }
            audioMusic.addMusic(music);
        } catch (InvalidArgumentException e) {
            // A bad path is rethrown unchecked, so it reaches the caller of playPreview or
            // exportAudio.
            throw new RuntimeException(e);
        }
    }

    private void showAdjustPanel() {
        // The first call inflates the stub; after that, setVisibility on the stub applies to the
        // inflated view.
        if (adjustStub == null) {
            adjustStub = rootView.findViewById(R.id.vStubEdgeAdjust);
            adjustView = adjustStub.inflate();
        } else {
            adjustStub.setVisibility(View.VISIBLE);
        }

        // Adjustment views and button listeners are bound again on each show.
        initAdjustViews(rootView, false);
        rootView.findViewById(R.id.btnReset).setOnClickListener(this::onResetClick);
        rootView.findViewById(R.id.ivNext).setOnClickListener(this::onNextClick);
    }

    private int hideAdjustPanel() {
        // Returns -1 when it hid a visible panel and 0 when there was nothing to hide; hidePanels
        // passes this on.
        if (adjustView != null && adjustView.getVisibility() == View.VISIBLE) {
            adjustStub.setVisibility(View.GONE);
            return -1;
        }
        return 0;
    }

    private int hideLanguagePanel() {
        if (languageView != null && languageView.getVisibility() == View.VISIBLE) {
            // The keyboard is hidden and the popup's listeners detached before the panel is
            // hidden.
            languagePopup.hideKeyboardIfShown();
            languagePopup.detachListeners();
            languageStub.setVisibility(View.GONE);
            return -1;
        }
        return 0;
    }

    private void showLanguagePanel() {
        // Inflated on first use; later calls only show the inflated view again.
        if (languageStub == null) {
            languageStub = rootView.findViewById(R.id.vStubEdgeLanguage);
            languageView = languageStub.inflate();
        } else {
            languageStub.setVisibility(View.VISIBLE);
        }

        // A new SearchPanel is built on each show with the current language list, which is null
        // before the first load.
        languagePopup = new SearchPanel(rootView, viewModel.getLanguageList().getValue());
        languagePopup.show(contentView, container, new SortSelectListener() {
            @Override
            public void select(int index, ISortApi sort) {
                // Choosing a language updates the label, requests its voices and makes it the
                // current selection.
                languageText.setText(sort.getName());

                // Request voice list for selected language
                viewModel.requestVoices(sort, "edge_tts_language");
                selectedLanguage = sort;
            }

            @Override
            public void cancel() {
                hidePanels();
            }

            @Override
            public ISortApi getCurrent() {
                // Lets the popup mark the current language.
                return selectedLanguage;
            }

        });
    }

    // Preview - play audio directly
    private void playPreview() {
        // Any earlier preview is stopped and released before a new player is built.
        stopPlayer();
        addAudioSource(audioPlayer = new VirtualAudio(context));
        audioPlayer.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onGetCurrentPosition(final float position) {
                // Playback is stopped from the progress callback if the fragment was hidden
                // meanwhile.
                if (fragment.isHidden() && (audioPlayer != null && audioPlayer.isPlaying())) {
                    audioPlayer.stop();
                }
            }

            @Override
            public void onPlayerCompletion() {
                LogUtil.d("EdgeTTSHandler", "onPlayerCompletion: " + audioPlayer.getDuration());
            }

            @Override
            public void onPlayerPrepared() {
                LogUtil.d("EdgeTTSHandler", "onPlayerPrepared: " + audioPlayer.getDuration());
            }
        });
        // The listener is attached before build, and start follows build.
        audioPlayer.build();
        audioPlayer.start();
    }

    /**
     * 选择语言
     */
    private void selectLanguage(List<ISortApi> data, int position) {
        if (data.size() > 0) {
            // An out-of-range position falls back to 0; for example -1 from indexOfSortId selects
            // the first language. An empty list changes nothing.
            if (position < 0 || position >= data.size())
                position = 0;

            ISortApi language = data.get(position);
            selectedLanguage = language;
            viewModel.requestVoices(language, "edge_tts_language");

            languageText.setText(selectedLanguage.getName());
        }
    }

    public int hidePanels() {
        // The language panel takes priority: if it was open only it is hidden and -1 is returned;
        // otherwise the adjustment panel is tried, and 0 means neither was visible.
        if (hideLanguagePanel() == 0)
            return hideAdjustPanel();
        return -1;
    }

    public void replay() {
        // Without synthesized audio but with a voice, synthesis runs again; otherwise the fallback
        // plays before ttsPath, and with none of these nothing happens.
        if (TextUtils.isEmpty(ttsPath) && selectedVoice != null) {
            synthesizeVoice(selectedVoice);
        } else if (!TextUtils.isEmpty(fallbackPath)) {
            // Fallback audio exists, play it directly
            playPreview();
        } else if (!TextUtils.isEmpty(ttsPath)) {
            playPreview();
        }
    }

    public void releaseResources() {
        stopPlayer();

        // Files still on disk are deleted.
        if (tempFiles != null) {
            for (String path : tempFiles) {
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            }
            tempFiles.clear();
            // A null list tells pending synthesis callbacks to delete their file instead of
            // caching it.
            tempFiles = null;
        }

        // Cleared because the files behind the entries have just been deleted.
        cache.clear();
    }

    /**
     * Reset selected state in voice list, show all as unselected.
     */
    public void resetVoiceSelection() {
        // Only the adapter's highlight is cleared; selectedPosition and selectedVoice keep their
        // values.
        if (voiceAdapter != null) {
            voiceAdapter.setCurrentPosition(-1);
        }
    }

    public void setFallbackPath(String fallbackPath) {
        if (searchEdit != null)
            searchEdit.setText("");

        // An empty fallback puts the host back on the key used for voice requests.
        if (TextUtils.isEmpty(fallbackPath))
            host.setTtsKey("edge_tts_language");

        this.fallbackPath = fallbackPath;
        // Clearing ttsPath makes previews use the fallback, or replay synthesize again.
        ttsPath = null;
        if (!TextUtils.isEmpty(fallbackPath)) {
            // Fallback audio exists, play it directly
            playPreview();
        }

        // Reselects the language that matches the host's sort id, or the first language when it is
        // absent.
        List<ISortApi> languages = viewModel.getLanguageList().getValue();
        if (languages != null) {
            int currentPosition = indexOfSortId(languages, host.getSortId());
            selectLanguage(languages, currentPosition);
            if (currentPosition >= 0 && currentPosition < languages.size()) {
                ISortApi language = languages.get(currentPosition);
                viewModel.requestVoices(language, "edge_tts_language");
            }
        }


    }

    public void setVoiceFromItem(@Nullable TTSItem item) {
        if (item != null) {
            // The short name serves as the first two arguments, so updateVoiceList can preselect
            // this voice by short name.
            selectedVoice = new ItemVoice(item.getShortName(), item.getShortName(), item.getLocale());
        } else {
            selectedVoice = null;
        }
    }

    /**
     * Receives the exported file path, or null when nothing was produced.
     */
    public interface PathCallback {
        void onResult(@Nullable String path);
    }

    public void exportAudio(PathCallback callback) {
        // Without synthesized audio nothing is exported, the fallback included; past this check
        // addAudioSource always uses ttsPath.
        if (TextUtils.isEmpty(ttsPath)) {
            callback.onResult(null);
            return;
        }

        String outPath = PathUtils2.buildFilePath("tts", "mp3");
        // At speed exactly 1 the file is copied as-is; any other speed, such as 1.5, is re-encoded
        // with the speed applied.
        if (host.getTtsItem().getSpeed() == 1) {
            FileUtils.syncCopyFile(new File(ttsPath), new File(outPath), null);
            callback.onResult(outPath);
        } else {
            // The preview is stopped before the export player is built.
            stopPlayer();
            final VirtualAudio audioMusic = new VirtualAudio(context);
            addAudioSource(audioMusic);
            AudioConfig ac = new AudioConfig();
            ac.setAudioEncodingParameters(2, 44100, 128000);
            audioMusic.export(context, outPath, ac, new ExportListener() {
                @Override
                public void onExportStart() {
                }

                @Override
                public boolean onExporting(int current, int progress) {
                    return true;
                }

                @Override
                public void onExportEnd(int resultCode, int progress, String newpath) {
                    // Codes at or above RESULT_SUCCESS count as success; failures report null
                    // after logging.
                    if (resultCode >= BaseVirtual.RESULT_SUCCESS) {
                        callback.onResult(outPath);
                    } else {
                        Log.e("EdgeTTSHandler", "onExportEnd: " + resultCode + " >" + progress + " >" + newpath);
                        callback.onResult(null);
                    }
                    // The export player is reset after either outcome.
                    audioMusic.reset();
                }
            });
        }
    }

    /**
     * Stops and resets the preview player and drops the reference; with no player it does nothing.
     */
    public void stopPlayer() {
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer.reset();
            audioPlayer = null;
        }
    }
}
