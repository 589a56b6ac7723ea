/*
 * Screen for turning text into speech. VoiceTtsPanel handles voice choice and preview, and the
 * confirm button exports its audio. A non-empty exported path is sent to TTSHost at once;
 * otherwise TtsHandler synthesizes the text with the current item and reports the wav path, or
 * closes on error. The fragment keeps its own copy of the TTSItem, and the host gets a new copy
 * with each result. setup must supply the text and host before confirming, and setContainer must
 * run before the view is created.
 */
package com.pelvovik.fragment.book;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import tts.TtsHost;
import tts.VoiceTtsPanel;

import app.edit.callback.TimelineCallback;

import com.pelvovik.R;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.subtitle.tts.EdgeTTSViewModel;
import com.pelvovik.model.tts.TTSItem;

import app.media.TtsHandler;

public class TTSFragment extends BaseFragment implements TtsHost {

    private VoiceTtsPanel ttsController;//文字转语音
    private ViewStub edgeStub;
    private EdgeTTSViewModel ttsViewModel;
    private ViewGroup container;
    private String voiceName;
    /**
     * Private copy of the voice settings; setTtsKey changes it and the panel reads it through
     * getTtsItem.
     */
    private TTSItem item = new TTSItem();
    private String text;
    private TTSHost host;
    private TimelineCallback activityHost;


    /**
     * Passes the container from setContainer into the panel, which is null if that was never
     * called.
     */
    private void initViewModel() {
        ttsController = new VoiceTtsPanel(this, rootView, container, this);
        ttsViewModel.getEnabledLiveData().observe(getViewLifecycleOwner(), this::onLoadingChanged);
    }

    /**
     * Hides the inflated stub when loading is disabled or the value is null; nothing here shows it
     * again.
     */
    private void onLoadingChanged(Boolean enabled) {
        if (enabled == null || !enabled) {
            edgeStub.setVisibility(View.INVISIBLE);
        }
    }

    private void onSureClicked(View v) {
        submitTts();
    }

    /**
     * A ready audio path skips synthesis. Otherwise the title shows progress, and both outcomes
     * refresh the activity before the result or close reaches the host.
     */
    private void startTts(String wavPath) {
        if (!TextUtils.isEmpty(wavPath)) {
            host.onTtsResult(wavPath, item.copy());
            return;
        }
        activityHost.onTitleChanged(getString(R.string.vemultitrack_tts_all));
        new TtsHandler(this.item, new TtsHandler.TtsCallback() {

            @Override
            public void onSpeechFinished(String wavPath) {
                activityHost.onRefresh2();
                host.onTtsResult(wavPath, TTSFragment.this.item.copy());
            }

            @Override
            public void onSpeechError(com.vecore.tts.constant.Error err) {
                activityHost.onRefresh2();
                host.onClose();
            }

            @Override
            public void start() {

            }
        }).speak(requireContext(), getText());
    }

    public static TTSFragment newInstance() {
        TTSFragment fragment = new TTSFragment();
        Bundle b = new Bundle();
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * A non-zero return from hidePanels means an open panel was closed, so that tap only closes
     * it; the player is stopped in either case.
     */
    private void submitTts() {
        if (ttsController != null) {
            int retVal = ttsController.hidePanels();
            ttsController.stopPlayer();
            if (retVal != 0) {
                return;
            }
            ttsController.exportAudio(this::startTts);
        }
    }

    @Override
    public String getSortId() {
        return item.getSortId();
    }

    /**
     * Copies the given item, or starts empty on null, so later edits do not reach the caller's
     * object.
     */
    public void setItem(TTSItem item) {
        this.item = item != null ? item.copy() : new TTSItem();
    }

    public void setup(String text, TTSHost host) {
        this.text = text;
        this.host = host;
    }

    /**
     * lastPath becomes the panel's fallback path, and null makes the panel reset its voice choice
     * when the fragment is shown.
     */
    public void setVoice(String text, String lastPath) {
        this.text = text;
        this.voiceName = lastPath;
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    @Override
    public void setTtsKey(String voiceType) {
        item.setTtsType(voiceType);
    }

    @Override
    public TTSItem getTtsItem() {
        return item;
    }

    @Override
    public String getText() {
        return text;
    }

    /**
     * Returns -1 when the back press only closed an open panel.
     */
    @Override
    public int onBackPressed2() {
        if (ttsController != null) {
            int retVal = ttsController.hidePanels();
            ttsController.stopPlayer();
            if (retVal != 0) {
                return -1;
            }
        }
        return super.onBackPressed2();
    }

    @Override
    public void refresh2() {
        if (ttsController != null) {
            ttsController.replay();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting activity must implement TimelineCallback, or this cast throws
        // ClassCastException.
        activityHost = (TimelineCallback) context;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vemultitrack_fragment_tts, container, false);
        // The view model is scoped to this fragment, not to the activity.
        ttsViewModel = new ViewModelProvider(this).get(EdgeTTSViewModel.class);
        edgeStub = (ViewStub) findView(R.id.vStubEdge);
        edgeStub.inflate();

        findView(R.id.btnSure).setOnClickListener(this::onSureClicked);
        ((TextView) findView(R.id.tvTitle)).setText(R.string.vemultitrack_book_menu_tts);
        initViewModel();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (ttsController != null) {
            ttsController.stopPlayer();
        }
    }

    /**
     * Stops playback while hidden. When shown again, the panel is loaded again from the item and
     * the fallback path.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            if (ttsController != null) {
                ttsController.stopPlayer();
            }
        } else if (ttsController != null) {
            ttsController.setVoiceFromItem(item);
            ttsController.setFallbackPath(voiceName);
            if (voiceName == null) {
                ttsController.resetVoiceSelection();
            }
        }
    }

    public interface TTSHost {

        void onTtsResult(String wavPath, TTSItem item);

        void onClose();
    }
}
