/*
 * Runs a text-to-speech editing screen. The user types, imports or picks text, chooses a voice and
 * sound settings, previews synthesized audio, then exports it as a file or hands it to the
 * text-animation screen. Voice choice flows through TTSViewModel's voice LiveData, synthesis and
 * export progress through TextToSpeechActivityViewModel's progress LiveData, and playback through
 * TtsTrackController, which reads this activity's voice fields through a TtsSettings callback. The
 * needsResynthesis flag ties these together: edits, voice changes and parameter changes set it, a
 * finished synthesis clears it, and audition or next-step use it to choose between synthesizing
 * again and reusing the current audio. Anchor, copywriting, sound-setting and music fragments
 * share one container, are shown one at a time, and report back through the TtsSubtitleEditor
 * methods.
 */
package com.pelvovik.demo.textToSpeech.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import tts.TtsUtil;
import tts.NetworkMediaItem;

import com.bumptech.glide.Glide;
import com.google.android.material.imageview.ShapeableImageView;
import com.pelvovik.R;
import com.pelvovik.activity.BaseActivity;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.contracts.SAFContract;
import com.pelvovik.contracts.OpenDocumentRequest;
import com.pelvovik.demo.text.TextAnimActivity;
import com.pelvovik.demo.text.bean.MusicInfo;
import com.pelvovik.demo.textToSpeech.fragment.AnchorListFragment;
import com.pelvovik.demo.textToSpeech.fragment.CopywritingMaterialsFragment;
import com.pelvovik.demo.textToSpeech.fragment.SoundSettingFragment;
import com.pelvovik.demo.textToSpeech.vm.TTSViewModel;
import com.pelvovik.demo.textToSpeech.vm.TextToSpeechActivityViewModel;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.edit.MusicFragment;
import com.pelvovik.fragment.subtitle.tts.ItemVoice;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.TextNode;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.LoadingDialog;
import com.vecore.BaseVirtual;
import com.vecore.PlayerControl;
import com.vecore.VirtualAudio;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.InputUtls;
import com.vecore.listener.ExportListener;
import com.vecore.models.AudioConfig;
import com.dalrivio.api.manager.ChangeLanguageHelper;

import app.subtitle2.SoftKeyboardWatcher;
import app.subtitle2.TtsSubtitleEditor;

import app.tts.TtsTrackController;
import app.tts.TtsSettings;

import app.tts2.TtsListener;

import textfile.TextFileReader;
import result.ActivityResultData;
import app.media.DeviceUtils;
import app.media.PathUtils2;
import app.imageloader2.ImageLoader2;

import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * Text-to-speech editing screen.
 * <p>
 * Lets the user type or import a text, previews it with
 * synthesized audio and optional background music. The generated
 * audio is exported, or, when {@code _text_anim} is set, the text
 * is passed on to {@link TextAnimActivity}.
 */
public class TextToSpeechActivity extends BaseActivity implements TtsSubtitleEditor {

    private TextView backView;
    private TextView importCopyView;
    private ShapeableImageView iconView;
    private TextView singerNameView;
    private TextView singerDetailsView;
    private EditText textEdit;
    private RelativeLayout emptyLayout;
    private RelativeLayout textLayout;
    private TextView textCountView;
    private TextView auditionView;
    /**
     * Computed in initViews from 4dp and passed to every rounded image load of the voice avatar.
     */
    private int iconSize;
    /**
     * Fragment now shown in the shared container; hideSettingPanel resets it to null, and
     * onBackPressed forwards back presses to it while the container is visible.
     */
    private BaseFragment currentFragment;
    private AnchorListFragment anchorListFragment;
    private CopywritingMaterialsFragment copywritingFragment;
    private SoundSettingFragment soundSettingFragment;
    private MusicFragment musicFragment;
    private LinearLayout pauseTimeLayout;
    private TextView pauseTimeText;
    private ExtSeekBar2 pauseTimeSeekBar;
    private TextView synthesisButton;
    /**
     * Created at the end of onCreate and set to null by onBackPressed after stopping, so most uses
     * check it for null first.
     */
    private TtsTrackController player;
    private TTSViewModel ttsViewModel;
    private TextToSpeechActivityViewModel viewModel;
    private String exportPath;

    /**
     * These six values are read live by the TtsSettings callback given to the player and are
     * replaced together by updateVoiceParams.
     */
    private int pitch = 10;
    private float speed = 1.0f;
    private float volume = 0.5f;
    private int maxPause = 10;
    private int startOffset = 0;
    private int endOffset = 0;
    private int highlightColor;
    /**
     * True while the current audio no longer matches the text, voice or settings; audition and
     * next-step synthesize again while it is set.
     */
    private boolean needsResynthesis = true;
    private boolean isTextAnim;
    /**
     * Set when the user picks background music and cleared when the player reports prepared; while
     * set, audition restarts playback instead of toggling it.
     */
    private boolean hasCustomMusic = false;
    /**
     * Raised around programmatic text rewrites so the TextWatcher does not treat highlighting as a
     * user edit.
     */
    private boolean updatingText = false;
    private boolean keyboardVisible = false;
    /**
     * Keyboard height from the first keyboard-shown event; stays 0 until then, and showInputMethod
     * only resizes the editor once it is known.
     */
    private int windowHeight = 0;
    /**
     * Both Y positions are captured in adjustEditHeight after the first layout pass and reused to
     * place the bottom bar and size the editor.
     */
    private float emptyLayoutY;
    private float textLayoutY;

    private LoadingDialog loadingDialog;

    private ActivityResultLauncher<OpenDocumentRequest> safLauncher;
    private ActivityResultLauncher saveLauncher;
    private ActivityResultLauncher textAnimLauncher;

    /**
     * Supplies the resource and sound URLs that the lazily built fragments are created with.
     */
    private UIConfiguration uiConfig;

    // Moves the bottom bar above the soft keyboard and restores it when the keyboard hides
    private SoftKeyboardWatcher.SoftKeyBoardListener keyboardListener =
            new SoftKeyboardWatcher.SoftKeyBoardListener() {
                @Override
                public void onKeyboardShown(int keyboardHeight) {
                    // Playback is paused on every keyboard event, even repeated ones, before the
                    // visibility guard below.
                    if (player != null && player.isPlaying()) {
                        pause();
                    }
                    // The watcher can report the keyboard more than once, and this guard keeps the
                    // layout from being shifted again.
                    if (keyboardVisible) return;
                    // Only the first event sizes the editor. With keyboardHeight 1200, textLayoutY
                    // 100 and a bar 80 high, the editor becomes 1200 - 100 - 80 - 20 = 1000 pixels
                    // tall.
                    if (windowHeight == 0) {
                        windowHeight = keyboardHeight;
                        RelativeLayout.LayoutParams params =
                                (RelativeLayout.LayoutParams) textEdit.getLayoutParams();
                        params.height = (int) (windowHeight - textLayoutY - emptyLayout.getHeight() - 20);
                        textEdit.setLayoutParams(params);
                    }
                    keyboardVisible = true;
                    // Moves the bottom bar so its bottom edge sits at keyboardHeight measured from
                    // the text layout; with the numbers above its Y becomes 1200 - 100 - 80 =
                    // 1020.
                    emptyLayout.setY(keyboardHeight - textLayoutY - emptyLayout.getHeight());
                }

                @Override
                public void onKeyboardHidden() {
                    if (!keyboardVisible) return;
                    keyboardVisible = false;
                    // Puts the bar back at the Y saved by adjustEditHeight.
                    emptyLayout.setY(emptyLayoutY);
                    // showInputMethod replaced the hint with a space, so the real hint is restored
                    // when the editor is still empty.
                    if (textEdit.getText().length() < 1) {
                        textEdit.setHint(R.string.vemultitrack_tts_edit_text);
                    }
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textEdit.getLayoutParams();
                    // The editor goes back to filling its container once the keyboard is gone.
                    params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                    textEdit.setLayoutParams(params);

                    // onClick defers an import while the keyboard is up; the picker opens only
                    // here, after the keyboard has gone, and the flag is cleared so it fires once.
                    if (pendingImport) {
                        safLauncher.launch(new OpenDocumentRequest(new String[]{"text/*"}, false));
                        pendingImport = false;
                    }
                }
            };

    /**
     * Set by onClick when import is tapped with the keyboard visible; consumed by
     * onKeyboardHidden.
     */
    private boolean pendingImport = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_to_speech);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Both view models must exist before observeViewModel and before the player, which
        // receives viewModel.
        viewModel = new ViewModelProvider(this).get(TextToSpeechActivityViewModel.class);
        ttsViewModel = new ViewModelProvider(this).get(TTSViewModel.class);
        // Fills the voice LiveData, and the observer registered next shows it through
        // updateVoiceInfo.
        ttsViewModel.loadDefaultVoice(this);

        observeViewModel();

        // Activity result launchers have to be registered before the activity is started, which is
        // why all three are created in onCreate.
        saveLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), this::onSaveResult);
        textAnimLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), this::onTextAnimResult);

        // Read before the synthesis button is set up, so in text-animation mode the button reads
        // as a next step rather than a synthesis action.
        isTextAnim = getIntent().getBooleanExtra("_text_anim", false);
        uiConfig = SdkEntry.getSdkService().getUIConfig();

        // initViews has to run before the player is built, because the player callbacks touch the
        // views it finds.
        initViews();
        synthesisButton = (TextView) findView(R.id.tv_immediate_synthesis);
        if (isTextAnim) {
            synthesisButton.setText(R.string.next_step);
        }

        safLauncher = registerForActivityResult(new SAFContract(), this::onDocumentPicked);

        highlightColor = ContextCompat.getColor(this, R.color.vemultitrack_tts_synthesis_text_color);

        // The keyboard listener depends on textEdit and emptyLayout, which initViews has already
        // assigned.
        SoftKeyboardWatcher.attach(this, keyboardListener);

        // Prepared clears the custom-music flag, closes the loading dialog and starts the preview;
        // completion pauses and colors the whole text; position updates drive the highlight of the
        // spoken text.
        player = new TtsTrackController(this, new PlayerControl.PlayerListener() {
            @Override
            public void onPlayerPrepared() {
                hasCustomMusic = false;
                dismissLoading();
                startPreview();
            }

            @Override
            public void onPlayerCompletion() {
                pause();
                highlightAllText();
            }

            @Override
            public void onGetCurrentPosition(float time) {
                onPlaybackPosition(time);
            }
        }, viewModel, new TtsSettings() {
            @Override
            public int getMixFactor() {
                return pitch;
            }

            @Override
            public float getTrimStart() {
                return startOffset;
            }

            @Override
            public float getStartOffset() {
                return endOffset;
            }

            @Override
            public float getMixRatio() {
                return maxPause;
            }

            @Override
            public float getFilterValue() {
                return volume;
            }

            @Override
            public float getSpeed() {
                return speed;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The player is null here if onBackPressed already stopped it, so stop runs at most once.
        super.onDestroy();
        if (player != null) {
            player.stop();
        }
        viewModel.cleanupAsync();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only pauses when playing, so the audition label is left alone when nothing was playing.
        if (player != null && player.isPlaying()) {
            pause();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request codes 100 and 101 are forwarded to the music fragment, and only once that
        // fragment exists; any other result is ignored.
        if (requestCode == 100 || requestCode == 101) {
            if (musicFragment != null) {
                musicFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private void observeViewModel() {
        // Both observers are bound to this activity's lifecycle, so updates arrive on the main
        // thread only while it is active.
        ttsViewModel.getVoiceLiveData().observe(this, this::updateVoiceInfo);
        viewModel.getProgressLiveData().observe(this, this::updateLoadingProgress);
    }

    private void updateLoadingProgress(Float progress) {
        // Updates are dropped when no dialog exists, for example after dismissLoading set it to
        // null.
        if (progress == null || loadingDialog == null) return;
        // The progress is a fraction; 0.456 becomes 45 and is shown as "45%".
        int percentage = (int) (progress * 100);
        String text = getString(R.string.vemultitrack_tts_loading_progress, percentage + "%");
        loadingDialog.setProgress(text);
    }

    /**
     * Receives the folder chosen after a successful export. The temporary mp3 at exportPath is
     * written into that folder, temporary files are gathered, and the screen closes. A cancelled
     * picker leaves the screen open.
     */
    private void onSaveResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            viewModel.exportMp3(this, result.getData().getData(), exportPath);
            viewModel.collectTempFilePaths();
            showToastRes(R.string.vemultitrack_tts_save_success);
            finish();
        }
    }

    /**
     * A successful result from the animation screen is passed on to this activity's caller; the
     * screen closes whatever the result was.
     */
    private void onTextAnimResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            setResult(RESULT_OK, result.getData());
        }
        finish();
    }

    private void onDocumentPicked(ActivityResultData result) {
        if (result != null) {
            // Only the first picked Uri is used.
            Uri uri = result.getUris().get(0);
            // Only the read and write grant bits of the returned flags are kept, and that mask is
            // what the persistable permission is taken with.
            int takeFlags = result.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            grantUriPermission(getPackageName(), uri, takeFlags);
            getContentResolver().takePersistableUriPermission(uri, takeFlags);
            try {
                // Setting the text runs the TextWatcher, which marks the audio stale, updates the
                // count and cuts anything over 5000 characters. Only FileNotFoundException is
                // caught.
                String fileContent = TextFileReader.readText(getContentResolver().openInputStream(uri));
                textEdit.setText(fileContent);
                textEdit.setSelection(textEdit.getText().length());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private void startPlayback() {
        player.restart();
    }

    private void addPauseTag() {
        // Set here directly, since the TextWatcher only sets it when no programmatic update is in
        // progress.
        needsResynthesis = true;
        pauseTimeLayout.setVisibility(View.GONE);
        int cursorPosition = textEdit.getSelectionStart();
        // Inserts the current pause label in brackets at the cursor; a label of "0.7s" inserts
        // "[0.7s]".
        textEdit.getText().insert(cursorPosition, "[" + pauseTimeText.getText().toString() + "]");
    }

    private void showAnchorList() {
        // The keyboard is hidden first so the panel is not covered.
        InputUtls.hideKeyboard(textEdit);
        // Created once from the UI configuration and reused on later opens, as with the other
        // panels.
        if (anchorListFragment == null) {
            anchorListFragment = AnchorListFragment.newInstance(uiConfig.mResTypeUrl, uiConfig.filterUrl);
        }
        showFragment(anchorListFragment);
    }

    private void showBackgroundMusic() {
        if (musicFragment == null) {
            musicFragment = MusicFragment.newInstance(uiConfig.soundTypeUrl, uiConfig.soundUrl, uiConfig.mCloudAuthorizationInfo);
            // Picking music stores a copy of the sound in the view model and raises
            // hasCustomMusic; cancelling closes the panel.
            musicFragment.setMusicListener(new MusicFragment.MusicListener() {
                @Override
                public void onMusicSelected(SoundInfo info) {
                    hasCustomMusic = true;
                    viewModel.setSoundInfo(info.copy());
                }

                @Override
                public void onCancel() {
                    hideSettingPanel();
                }
            });
        }
        showFragment(musicFragment);
    }

    private void highlightAllText() {
        String text = textEdit.getText().toString();
        // Coloring the full length marks the whole text as spoken once playback completes.
        highlightText(text.length(), text);
    }

    private void showCopywritingMaterials() {
        if (copywritingFragment == null) {
            copywritingFragment = CopywritingMaterialsFragment.newInstance(uiConfig.mResTypeUrl, uiConfig.filterUrl);
        }
        showFragment(copywritingFragment);
    }

    private void startPreview() {
        if (player != null) {
            // Toggles the player and sets the audition control to its playing state.
            player.togglePlayback();
            auditionView.setSelected(true);
            auditionView.setText(R.string.vemultitrack_tts_preview);
        }
    }

    private void onNextStep() {
        // Playback is paused before any synthesis, animation or export work starts.
        if (player != null && player.isPlaying()) {
            pause();
        }
        if (textEdit.getText().length() == 0) return;
        // Text-animation mode always synthesizes again; otherwise synthesis runs only when the
        // audio is stale, and with true it reports percentage progress.
        if ((needsResynthesis || isTextAnim) && textEdit.getText().length() > 0) {
            synthesize(true);
        } else if (isTextAnim) {
            goToTextAnim();
        } else {
            // Fresh audio is exported with a consumed share of 1.0, so the progress bar starts at
            // 0% and is driven by export alone.
            exportAudio(1.0f);
        }
    }

    private void showSoundSettings() {
        if (soundSettingFragment == null) {
            soundSettingFragment = SoundSettingFragment.newInstance();
        }
        // Shows the dimmed backdrop behind the panel; hideSettingPanel hides it again.
        findView(R.id.setting_bg).setVisibility(View.VISIBLE);
        showFragment(soundSettingFragment);
    }

    /**
     * isSynthesis true is the final pass for export or animation and shows a percentage; false is
     * an audition and shows a plain loading text. Nothing happens without a voice.
     */
    private void synthesize(boolean isSynthesis) {
        ItemVoice voice = ttsViewModel.getVoiceLiveData().getValue();
        if (voice == null) return;
        // A result of 0 is treated as offline; a toast is shown and no synthesis starts.
        if (CoreUtils.checkNetworkInfo(this) == 0) {
            showToastRes(R.string.vecamera_please_check_network);
            return;
        }
        String loadingText = isSynthesis
                ? getString(R.string.vemultitrack_tts_loading_progress, "0%")
                : getString(R.string.vemultitrack_tts_loading);
        showLoading(loadingText);

        viewModel.startSynthesis(
                isSynthesis,
                isSynthesis && isTextAnim,
                textEdit.getText().toString(),
                ttsViewModel.getVoiceLiveData().getValue(),
                new TtsListener() {
                    @Override
                    public void onStart() {
                        // onStart continues straight to the animation screen or to export.
                        if (isTextAnim) {
                            goToTextAnim();
                        } else {
                            // Export continues where synthesis progress stopped. With
                            // progressRatio 0.4 the consumed share is 0.6, so the bar goes from
                            // 40% to 100% during export.
                            exportAudio(1.0f - viewModel.progressRatio);
                        }
                    }

                    @Override
                    public void onFailed(com.vecore.tts.constant.Error error, String message) {
                        // The dialog is closed before the generic failure toast and the
                        // error-specific toast.
                        dismissLoading();
                        showToast2(getResources().getString(R.string.vemultitrack_tts_failed_to_generate_audio));
                        TtsUtil.showErrorToast(TextToSpeechActivity.this, error);
                    }

                    @Override
                    public void result() {
                        // Clears the stale flag and restarts playback of the new audio;
                        // updatingText is also reset.
                        needsResynthesis = false;
                        startPlayback();
                        updatingText = false;
                    }
                });
    }

    private void dismissLoading() {
        // The dialog is dropped only when it was showing, so the next showLoading builds a new
        // one.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void showLoading(String tips) {
        // The dialog cannot be dismissed by the user, and an existing one is reused with its text
        // replaced.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog.Builder(this)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .create();
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        loadingDialog.setProgress(tips);
    }

    private void showFragment(BaseFragment fragment) {
        if (fragment == null) return;
        // Only one panel is visible at a time: the previous one is hidden, not removed, so it
        // keeps its state.
        if (currentFragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .hide(currentFragment)
                    .commitAllowingStateLoss();
        }
        // A panel not yet added is attached to the shared container and shown; an added one is
        // just shown again. commitAllowingStateLoss lets these commits run even after state has
        // been saved.
        if (!fragment.isAdded()) {
            getSupportFragmentManager().beginTransaction()
                    .remove(fragment)
                    .commitAllowingStateLoss();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.ll_tts_fragment, fragment)
                    .show(fragment)
                    .commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .show(fragment)
                    .commitAllowingStateLoss();
        }
        findView(R.id.ll_tts_fragment).setVisibility(View.VISIBLE);
        // The container slides in from the bottom each time a panel is shown.
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
        findView(R.id.ll_tts_fragment).startAnimation(anim);
        currentFragment = fragment;
    }

    private float roundToHundredth(float value) {
        // Rounds to two decimals: 0.70000005 becomes 70 hundredths and then 0.7, which keeps the
        // pause label short.
        return (long) Math.round(value * 100f) / 100f;
    }

    private void onPlaybackPosition(float currentTime) {
        String text = textEdit.getText().toString();
        // The view model turns play time, text and speed into the number of characters already
        // spoken.
        int playedLength = viewModel.countPlayedText(currentTime, text, speed);
        highlightText(playedLength, text);
    }

    private void highlightText(int length, String text) {
        // The flag keeps the TextWatcher from flagging resynthesis or resetting the text color
        // while the spanned copy replaces the text.
        updatingText = true;
        SpannableString spannable = new SpannableString(text);
        // length must lie between 0 and the text length, because setSpan and setSelection reject
        // positions outside the text.
        spannable.setSpan(new ForegroundColorSpan(highlightColor), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textEdit.setText(spannable);
        textEdit.setMovementMethod(LinkMovementMethod.getInstance());
        // Puts the cursor at the end of the spoken part.
        textEdit.setSelection(length);
        updatingText = false;
    }

    private void pause() {
        if (player != null) {
            player.pause();
            // The audition control is shown as not playing once the player pauses.
            auditionView.setSelected(false);
            auditionView.setText(R.string.vemultitrack_tts_paused);
        }
    }

    /**
     * consumedProgress is the share of the progress bar given to export; the rest is taken as
     * already done. The mp3 is written to a temporary path, and on success a folder picker opens
     * whose result is handled by onSaveResult.
     */
    private void exportAudio(float consumedProgress) {
        float remainingProgress = 1.0f - consumedProgress;
        showLoading(getString(R.string.vemultitrack_tts_loading_progress,
                (int) (remainingProgress * 100) + "%"));
        exportPath = PathUtils2.getTempFilePath("tts_export", "mp3");

        AudioConfig config = new AudioConfig();
        // The encoding parameters are fixed and do not depend on the voice settings.
        config.setAudioEncodingParameters(2, 44100, 128 * 1000);

        VirtualAudio audioTrack = new VirtualAudio(this);
        // The controller adds its tracks, speech and any music, to the audio that is exported.
        player.addAllMusic(audioTrack);
        audioTrack.export(this, exportPath, config, new ExportListener() {
            @Override
            public void onExportStart() {
            }

            @Override
            public boolean onExporting(int current, int total) {
                viewModel.getProgressLiveData()
                        .postValue(remainingProgress + consumedProgress * current / total);
                return true;
            }

            @Override
            public void onExportEnd(int result, int total, String outputPath) {
                dismissLoading();
                // Any result at or above RESULT_SUCCESS counts as success.
                if (result >= BaseVirtual.RESULT_SUCCESS) {
                    saveLauncher.launch(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE));
                } else {
                    showToastRes(R.string.export_failed);
                }
            }
        });
    }

    private void goToTextAnim() {
        // The list starts empty and is handed to buildMusicInfo before it goes to TextAnimActivity
        // with the music info and the current voice.
        ArrayList<TextNode> nodeList = new ArrayList<>();
        MusicInfo musicInfo = player.buildMusicInfo(nodeList);
        dismissLoading();
        Intent intent = TextAnimActivity.createLaunchIntent(this, 0.0f,
                ttsViewModel.getVoiceLiveData().getValue(), null, nodeList, null, musicInfo);
        // The result comes back through onTextAnimResult, which closes this screen.
        textAnimLauncher.launch(intent);
    }

    private void initViews() {
        backView = (TextView) findView(R.id.tv_back);
        backView.setOnClickListener(this::onBackClicked);

        importCopyView = (TextView) findView(R.id.tv_import_copy);
        importCopyView.setVisibility(View.VISIBLE);

        iconView = (ShapeableImageView) findView(R.id.iv_icon);
        singerNameView = (TextView) findView(R.id.tv_singer_name);
        singerDetailsView = (TextView) findView(R.id.tv_singer_details);

        textEdit = (EditText) findView(R.id.ed_text);
        emptyLayout = (RelativeLayout) findView(R.id.rl_empty);
        textLayout = (RelativeLayout) findView(R.id.rl_text);

        // The text is cleared before the watcher is attached, so this clear does not flag
        // resynthesis.
        textEdit.setText(null);
        textEdit.setOnTouchListener(this::onTextTouch);
        textEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Real edits (text removed or inserted) outside programmatic updates flag
                // resynthesis, reset the audition label and drop the highlight color back to
                // white.
                if (!updatingText && (before > 0 || count > 0)) {
                    needsResynthesis = true;
                    auditionView.setText(R.string.vemultitrack_tts_audition);
                    textEdit.setTextColor(Color.WHITE);
                }
                // Text over 5000 characters is cut to 5000 and set again; that nested change goes
                // through the shorter else branch.
                if (s.toString().length() > 5000) {
                    showToast2(getResources().getString(R.string.vemultitrack_max_text));
                    String truncated = s.toString().substring(0, 5000);
                    textEdit.setText(truncated);
                    textEdit.setSelection(truncated.length());
                    textCountView.setText(getString(R.string.vemultitrack_tts_text_num, truncated.length()));
                } else {
                    textCountView.setText(getString(R.string.vemultitrack_tts_text_num, s.toString().length()));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        textCountView = (TextView) findView(R.id.tv_number);
        textCountView.setText(getString(R.string.vemultitrack_tts_text_num, 0));

        auditionView = (TextView) findView(R.id.tv_audition);
        if (ChangeLanguageHelper.isEn(this)) {
            auditionView.setPadding(CoreUtils.dpToPixel(4f), 0, 0, 0);
        }

        iconSize = CoreUtils.dip2px(this, 4f);

        pauseTimeLayout = (LinearLayout) findView(R.id.ll_show_set_pause);
        pauseTimeLayout.setVisibility(View.GONE);
        pauseTimeText = (TextView) findView(R.id.tv_pause_time);
        pauseTimeSeekBar = (ExtSeekBar2) findView(R.id.sb_pause_time);
        pauseTimeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Slider steps are tenths of a second: progress 7 becomes 0.7 and shows
                    // "0.7s".
                    float value = progress * 1.0f / 10;
                    value = roundToHundredth(value);
                    pauseTimeText.setText(value + "s");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Progress set from code arrives with fromUser false, so the label keeps its layout text
        // until the user drags.
        pauseTimeSeekBar.setProgress(5);
        // Posted so the positions are read after the first layout pass, when getY returns real
        // values.
        emptyLayout.post(this::adjustEditHeight);
    }

    private void showInputMethod() {
        // A single space hides the placeholder while typing; onKeyboardHidden restores the hint if
        // the text is empty.
        textEdit.setHint(" ");
        // Until the first keyboard event gives windowHeight, the editor keeps its current height.
        if (windowHeight != 0) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textEdit.getLayoutParams();
            params.height = (int) (windowHeight - textLayoutY - emptyLayout.getHeight() - 20);
            textEdit.setLayoutParams(params);
        }
        InputUtls.showInput(textEdit);
    }

    private void onBackClicked(View v) {
        InputUtls.hideKeyboard(textEdit);
        onBackPressed();
    }

    private boolean onTextTouch(View v, MotionEvent event) {
        // Opens the keyboard only on finger lift and only if it is not already shown.
        if (event.getAction() == MotionEvent.ACTION_UP && !DeviceUtils.isKeyboardShown(this)) {
            showInputMethod();
        }
        // Returning false lets the EditText still handle the touch, so cursor placement keeps
        // working.
        return false;
    }

    private void adjustEditHeight() {
        emptyLayoutY = emptyLayout.getY();
        textLayoutY = textLayout.getY();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textEdit.getLayoutParams();
        // The editor's height is set to the bar's Y, so it stops where the bottom bar begins.
        params.height = (int) emptyLayoutY;
        textEdit.setLayoutParams(params);
    }

    private void updateVoiceInfo(ItemVoice voice) {
        // Any voice change, including a null voice, marks the audio stale.
        needsResynthesis = true;
        String avatarUrl = "";
        if (voice == null) {
            singerNameView.setText("");
            singerDetailsView.setText("");
        } else {
            singerNameView.setText(voice.getName());
            // The first six characters of the details are dropped, so the details must be at least
            // six characters long.
            singerDetailsView.setText(voice.getDetails().substring(6));
            avatarUrl = voice.getIconUrl();
        }
        // A missing avatar URL falls back to the built-in default icon.
        if (!TextUtils.isEmpty(avatarUrl)) {
            ImageLoader2.loadRounded(Glide.with(this), iconView, avatarUrl, iconSize);
        } else {
            ImageLoader2.loadRoundedResource(Glide.with(this), iconView,
                    R.drawable.vemultitrack_ic_tts_gender_nan, iconSize);
        }
    }

    public void onClick(View v) {
        int viewId = v.getId();
        // Any click except audition pauses playback, because audition does its own toggling.
        if (player != null && player.isPlaying() && viewId != R.id.tv_audition) {
            pause();
        }
        if (viewId == R.id.tv_import_copy) {
            // With the keyboard up, the import is deferred to onKeyboardHidden so the picker does
            // not open over the keyboard.
            if (keyboardVisible) {
                pendingImport = true;
                InputUtls.hideKeyboard(textEdit);
            } else {
                safLauncher.launch(new OpenDocumentRequest(new String[]{"text/*"}, false));
            }
        } else if (viewId == R.id.tv_more_anchors) {
            showAnchorList();
        } else if (viewId == R.id.tv_empty) {
            // Clearing the text fires the watcher, which sets the stale flag; it is reset to false
            // right after, since there is nothing to synthesize.
            textEdit.setText("");
            needsResynthesis = false;
            auditionView.setText(getResources().getString(R.string.vemultitrack_tts_audition));
            if (!DeviceUtils.isKeyboardShown(this)) {
                textEdit.setHint(getResources().getString(R.string.vemultitrack_tts_edit_text));
            }
        } else if (viewId == R.id.tv_set_pause_time) {
            // The pause panel opens only when there is text to insert a pause into.
            if (textEdit.getText().length() > 0) {
                InputUtls.hideKeyboard(textEdit);
                pauseTimeLayout.setVisibility(View.VISIBLE);
            }
        } else if (viewId == R.id.iv_close_set_pause) {
            pauseTimeLayout.setVisibility(View.GONE);
        } else if (viewId == R.id.tv_copywriting_materials) {
            showCopywritingMaterials();
        } else if (viewId == R.id.tv_sound_settings) {
            showSoundSettings();
        } else if (viewId == R.id.tv_background_music) {
            showBackgroundMusic();
        } else if (viewId == R.id.tv_audition) {
            // Stale audio is synthesized for audition. Custom music restarts playback from the
            // start, otherwise playback toggles, and empty text only shows a toast.
            if (needsResynthesis && textEdit.getText().length() > 0) {
                synthesize(false);
            } else if (textEdit.getText().length() > 0) {
                if (hasCustomMusic) {
                    startPlayback();
                } else {
                    if (player.isPlaying()) {
                        pause();
                    } else {
                        startPreview();
                    }
                }
            } else {
                showToast2(getResources().getString(R.string.vemultitrack_asr_please_enter_text));
            }
        } else if (viewId == R.id.tv_immediate_synthesis) {
            // Empty text is refused with a toast before onNextStep runs.
            if (textEdit.getText().length() < 1) {
                showToast2(getResources().getString(R.string.vemultitrack_asr_please_enter_text));
                return;
            }
            onNextStep();
        } else if (viewId == R.id.tv_add_pause_time) {
            addPauseTag();
        }
    }

    @Override
    public ItemVoice getVoice() {
        return ttsViewModel.getVoiceLiveData().getValue();
    }

    @Override
    public void updateVoiceParams(int pitch, float speed, float volume, int maxPitch,
                                  int startOffset, int endOffset) {
        // Any parameter change marks the audio stale. The maxPitch argument is stored in maxPause,
        // which the player reads through getMixRatio.
        needsResynthesis = true;
        this.pitch = pitch;
        this.speed = speed;
        this.volume = volume;
        this.maxPause = maxPitch;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }

    @Override
    public void setBackgroundTrack(NetworkMediaItem item) {
        // The item's extra data becomes the whole new text, replacing what was typed.
        String text = item.getExtraData();
        textEdit.setText(text);
        textEdit.setSelection(textEdit.getText().length());
        needsResynthesis = true;
        auditionView.setText(R.string.vemultitrack_tts_audition);
        // The count is set from the item text's own length.
        textCountView.setText(getString(R.string.vemultitrack_tts_text_num, text.length()));
    }

    @Override
    public String getText() {
        return textEdit.getText().toString();
    }

    @Override
    public void onBackPressed() {
        // While a panel is open, back is handed to that panel instead of closing the screen.
        if (findViewById(R.id.ll_tts_fragment).getVisibility() == View.VISIBLE) {
            currentFragment.onBackPressed2();
        } else {
            // pause checks the player for null itself, so it is harmless if the player is already
            // gone.
            pause();
            // The player is stopped here; setting it to null makes onDestroy skip a second stop().
            if (player != null) {
                player.stop();
            }
            player = null;
            // Temporary files are gathered before the screen closes.
            viewModel.collectTempFilePaths();
            finish();
        }
    }

    @Override
    public boolean isBackground() {
        // Reports true while no background sound has been chosen in the view model.
        return viewModel.getSoundInfo() == null;
    }

    @Override
    public void applyVoice(ItemVoice voice) {
        // postValue delivers the voice to the observer later on the main thread, which then calls
        // updateVoiceInfo.
        ttsViewModel.getVoiceLiveData().postValue(voice);
    }

    @Override
    public void onSure() {
        // Only the sound-settings panel runs the audition logic on confirm, the same as the
        // audition control; any panel's confirm then closes it.
        if (currentFragment instanceof SoundSettingFragment) {
            if (needsResynthesis && textEdit.getText().length() > 0) {
                synthesize(false);
            } else if (textEdit.getText().length() > 0) {
                if (hasCustomMusic) {
                    startPlayback();
                } else {
                    if (player.isPlaying()) {
                        pause();
                    } else {
                        startPreview();
                    }
                }
            } else {
                showToast2(getResources().getString(R.string.vemultitrack_asr_please_enter_text));
            }
        }
        hideSettingPanel();
    }

    public void hideSettingPanel() {
        // Hides the backdrop, the current panel and the container. The panel stays added so
        // showFragment can show it again, and currentFragment is cleared.
        findView(R.id.setting_bg).setVisibility(View.GONE);
        if (currentFragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .hide(currentFragment)
                    .commitAllowingStateLoss();
        }
        findView(R.id.ll_tts_fragment).setVisibility(View.GONE);
        currentFragment = null;
    }
}
