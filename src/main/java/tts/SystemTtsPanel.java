/*
 * Speaks the host's text through Android's TextToSpeech engine and can also synthesize it to a
 * file, with pitch and rate taken from the host's TTS item. A horizontal list built from
 * LanguageSource lets the user pick a language; a tap checks it against the engine and speaks at
 * once. The engine is created in the constructor, and onInit sets Chinese as the starting
 * language; an init error drops the engine and, once only, asks for the engine's voice-data check,
 * falling back to the Play Store app and then a browser. The flags languageSupported and
 * canInstallData decide whether speak and synthesizeToFile do anything, and shutdownTts releases
 * the engine.
 */
package tts;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.adapter.LanguageAdapter;
import com.pelvovik.model.ISortApi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.edit.callback.IndexedCallback;
import app.media.TimeUtils;

import language.LanguageSource;

public class SystemTtsPanel extends TtsPanelBase implements TextToSpeech.OnInitListener {
    private TextToSpeech tts;
    private boolean warnedUnsupported = false;
    /**
     * Cleared after the first init error so the install prompt appears only once; it also keeps
     * synthesizeToFile from running from then on.
     */
    private boolean canInstallData = true;
    /**
     * Set by onInit and selectLanguage; speak and synthesizeToFile do nothing while it is false,
     * apart from speak's message.
     */
    private boolean languageSupported = false;
    private Fragment fragment;
    private RecyclerView languageList;
    private LanguageAdapter languageAdapter;
    private LanguageSource languageSource;
    /**
     * Last language name accepted by selectLanguage; synthesizeToFile falls back to the first
     * listed language while it is empty.
     */
    private String languageCode;

    public SystemTtsPanel(Fragment hostFragment, View host, TtsHost displayHandler) {
        super(hostFragment.requireContext(), displayHandler);
        // The View parameter is also named host, so the TtsHost field is set through this; until
        // the constructor ends, host means that View.
        this.host = displayHandler;
        fragment = hostFragment;
        languageSource = new LanguageSource();
        languageList = host.findViewById(R.id.rv_language);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(RecyclerView.HORIZONTAL);
        languageList.setLayoutManager(llm);
        languageAdapter = new LanguageAdapter(context);

        List<ISortApi> languages2 = new ArrayList<>();

        List<String> languages = languageSource.getLanguages();
        for (int i = 0, n = languages.size(); i < n; i++) {
            // Each entry's id is its list index as a string, such as "0" or "1"; its name is what
            // a tap passes to selectLanguage.
            languages2.add(new ISortApi("" + i, languages.get(i)));
        }
        languageAdapter.setLanguages(languages2, 0);
        languageList.setAdapter(languageAdapter);
        languageAdapter.setOnItemClickListener((IndexedCallback<ISortApi>) (position, sort) -> {
            selectLanguage(sort.getName());
            // A tap previews the chosen language at once; if it is unsupported, speak shows the
            // not-supported message instead.
            speak();
        });

        // Engine setup completes in onInit; until it succeeds languageSupported stays false, so
        // speak only shows the message.
        tts = new TextToSpeech(context, this);
        initAdjustViews(host, true);
    }

    private void applySpeechParams() {
        if (tts.isSpeaking()) {
            // Stops the current utterance before pitch and rate change.
            tts.stop();
        }
        // The item's pitch is doubled for the engine, where 1.0 is normal pitch: an item pitch of
        // 0.5 gives 1.0.
        tts.setPitch(host.getTtsItem().getPitch() * 2);
        tts.setSpeechRate(host.getTtsItem().getSpeed());
    }

    public void speak() {
        if (!languageSupported && !warnedUnsupported) {
            // A language is not set in the tts utility
            warnedUnsupported = false;
            TimeUtils.showMessage(context, R.string.vemultitrack_tts_not_support_config);
            return;
        }

        if (tts != null) {
            applySpeechParams();
            // QUEUE_FLUSH drops anything still queued, so only the latest text is spoken.
            tts.speak(host.getText(), TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    public void shutdownTts() {
        // stop speaking
        if (tts != null) {
            if (tts.isSpeaking()) {
                tts.stop();
            }
            tts.shutdown();
        }
    }


    /**
     * Status 0 is TextToSpeech.SUCCESS; Chinese becomes the starting language, and only missing
     * data or no support marks it unsupported, so country or variant matches count as supported.
     */
    @Override
    public void onInit(int i) {
        // When tts is initialized
        if (0 == i) {
            // Setting up the voice language
            int result = tts.setLanguage(Locale.CHINESE);

            languageSupported = true;

            // if Language not valid...
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                // data or language not supported
                languageSupported = false;
            }
        } else if (android.speech.tts.TextToSpeech.ERROR == i) {
            // Only the first init error prompts; the engine reference is dropped, so speak and
            // shutdownTts skip it.
            if (canInstallData) {
                tts = null;
                canInstallData = false;

                Intent installData;
                try {
                    installData = new Intent();
                    installData.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
                    // Asks the installed engine to check its voice data; if no activity handles
                    // that, the Play Store app is tried, then the same page in a browser.
                    fragment.startActivityForResult(installData, 0);
                } catch (ActivityNotFoundException ex) {

                    Uri data = Uri.parse("market://details?id=com.google.android.tts&hl=fr");
                    Intent market = new Intent(Intent.ACTION_VIEW, data);
                    // The store page opens as its own document in a separate task and is not kept
                    // in the back stack.
                    market.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                    try {
                        context.startActivity(market);
                    } catch (ActivityNotFoundException ex2) {
                        // If google play isn't in the phone, we open the browser
                        Intent intentMarket = new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.tts&hl=fr"));
                        context.startActivity(intentMarket);
                    }
                }
            }
        }
    }

    public void synthesizeToFile(String outPath) {
        // Requires that no init error occurred and that the language is supported; otherwise no
        // file is written and the host item is left as it was.
        if (canInstallData && languageSupported) {
            applySpeechParams();
            // Marks the host's item as system-engine audio in the chosen language, with no voice
            // details.
            host.getTtsItem().setTtsType("sys_tts");
            if (TextUtils.isEmpty(languageCode)) {
                languageCode = languageSource.getLanguages().get(0);
            }
            host.getTtsItem().setTTS(languageCode, null, null);
            // The engine writes the file after this call returns; "1" is the utterance id.
            tts.synthesizeToFile(host.getText(), null, new File(outPath), "1");
        }
    }

    public void selectLanguage(String name) {
        // Indicate whether the tts supports the system language
        int result = languageSource.checkLanguage(name, tts);

        // Results 0 and 1 from checkLanguage count as supported; any other result marks the
        // language unsupported but keeps the previously accepted languageCode.
        if (result == 0 || result == 1) {
            languageSupported = true;
            languageCode = name;
        } else {
            languageSupported = false;
        }
        warnedUnsupported = false;
    }
}
