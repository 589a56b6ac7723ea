/*
 * Collects text, either typed or fetched from a web link, plus a chosen voice, and hands them to
 * TextImageActivityViewModel, which turns them into scenes and opens the edit screen. On the typed
 * path, convertText shows a loading dialog and calls prepare on a pool thread. The resulting
 * ItemBean list arrives through LiveData in onSegmentsReady, which launches AbstractEditActivity
 * and finishes with its result. On the link path, a link from the "link" extra, the clipboard or
 * the URL panel goes through submitText and loadArticle, and onUrlResult fills the title and
 * message fields. A SoftKeyboardWatcher listener moves either the text area or the URL panel,
 * depending on which is visible, and the fields keyboardVisible, focusedEdit and loadingDialog are
 * shared by these paths.
 */
package com.pelvovik.demo.textimage;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.activity.AbstractEditActivity;
import com.pelvovik.activity.BaseActivity;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.demo.textToSpeech.fragment.AnchorListFragment;
import com.pelvovik.demo.textToSpeech.vm.TTSViewModel;
import com.pelvovik.fragment.subtitle.tts.ItemVoice;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.ui.LoadingDialog;
import com.pelvovik.ui.dialog.ClearAlertDialog;
import com.pelvovik.whisper.ResultText;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.InputUtls;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.vecore.models.Scene;

import app.imageloader2.ImageLoader2;
import item.ItemBean;
import app.media.DialogUtils;
import app.subtitle2.SoftKeyboardWatcher;
import app.subtitle2.TtsSubtitleCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The TtsSubtitleCallback methods expose the current voice and text, accept a new voice and close
 * the anchor panel.
 */
public class TextImageActivity extends BaseActivity implements TtsSubtitleCallback {
    private static final String TAG = "TextImageActivity";

    private ImageView anchorIcon, aiIcon, customIcon;
    private EditText titleEdit, messageEdit, urlEdit;
    private TextView convertButton, progressText, anchorText, urlConvertButton;
    private View sureButton;
    private RelativeLayout emptyLayout;
    /**
     * Resting Y positions captured after the first layout pass; the keyboard listener moves views
     * away from them and restores them when the keyboard hides.
     */
    private float emptyLayoutY, contentLayoutY, urlContentY;
    private ViewGroup fragmentContainer, contentLayout, aiLayout, urlLayout, urlContent;
    private AnchorListFragment anchorListFragment;
    private LoadingDialog loadingDialog;
    private TTSViewModel ttsViewModel;
    private TextImageActivityViewModel textImageViewModel;
    /**
     * Set only by keyboardListener, so repeated notifications are ignored; onBackPressed also
     * reads it to decide whether back hides the keyboard or the URL panel.
     */
    private boolean keyboardVisible = false;
    private ActivityResultLauncher resultLauncher;
    /**
     * Last of the title, message or URL fields to gain focus, used by hideFocusedKeyboard; it
     * stays set after focus leaves.
     */
    private EditText focusedEdit;

    private SoftKeyboardWatcher.SoftKeyBoardListener keyboardListener = new SoftKeyboardWatcher.SoftKeyBoardListener() {
        @Override
        public void onKeyboardHidden() {
            // A second hidden notification in a row returns early, so positions are restored only
            // once per show/hide pair.
            if (!keyboardVisible) {
                return;
            }
            keyboardVisible = false;
            // The URL panel takes priority: while it is visible only urlContent moves, and the
            // text-mode views are left as they are.
            if (urlLayout.getVisibility() == View.VISIBLE) {
                urlContent.setY(urlContentY);
            } else {
                sureButton.setVisibility(View.GONE);
                emptyLayout.setY(emptyLayoutY);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) messageEdit.getLayoutParams();
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                messageEdit.setLayoutParams(params);
            }
        }

        @Override
        public void onKeyboardShown(int keyboardHeight) {
            if (keyboardVisible) {
                return;
            }
            keyboardVisible = true;
            if (urlLayout.getVisibility() == View.VISIBLE) {
                // Places the URL panel so its bottom sits at keyboardHeight; for example
                // keyboardHeight 900 and a panel height of 300 give y = 600.
                float y = keyboardHeight - urlContent.getHeight();
                urlContent.setY(y);
            } else {
                sureButton.setVisibility(View.VISIBLE);
                // For example keyboardHeight 1000, contentLayoutY 200, 51dp as 153px and an
                // emptyLayout height of 100 give y = 547. The same value also becomes
                // messageEdit's height, so the edit shrinks while the keyboard is up.
                float y = keyboardHeight - contentLayoutY - CoreUtils.dpToPixel(51.0F) - emptyLayout.getHeight();
                emptyLayout.setY(y);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) messageEdit.getLayoutParams();
                params.height = (int) y;
                messageEdit.setLayoutParams(params);
            }
        }
    };
    /**
     * Counts the full, untrimmed message length on each change, marks the convert button selected
     * from 2 characters and refreshes the counter. The selected state does not block clicks,
     * because convertText rejects only empty text.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            int length = messageEdit.getText().toString().length();
            convertButton.setSelected(length >= 2);
            progressText.setText(getString(R.string.vemultitrack_text_image_text_num, length));
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vemultitrack_text_image_layout);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ttsViewModel = new ViewModelProvider(this).get(TTSViewModel.class);
        // Fills the voice LiveData; onVoiceChanged then shows the voice's name and icon.
        ttsViewModel.loadDefaultVoice(this);
        // Registered here because the Activity Result API requires registration before the
        // activity reaches STARTED.
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onEditResult(result));

        //text edit
        textImageViewModel = new ViewModelProvider(this).get(TextImageActivityViewModel.class);
        initViews();
        observeViewModels();
        sureButton = findView(R.id.btnTextSure);
        titleEdit.setOnFocusChangeListener((v, hasFocus) -> onTitleFocusChange(v, hasFocus));
        messageEdit.setOnFocusChangeListener((v, hasFocus) -> onMessageFocusChange(v, hasFocus));
        sureButton.setOnClickListener(v -> onSureClick(v));
        emptyLayout = (RelativeLayout) findView(R.id.rl_empty);
        contentLayout = (ViewGroup) findView(R.id.contentLayout);
        // Posted so the positions are read after layout; read directly in onCreate they would
        // still be 0.
        emptyLayout.post(() -> saveViewPositions());
        SoftKeyboardWatcher.attach(this, keyboardListener);

        initUrlViews();
        // A link passed through startForResult is offered at once if it starts with "http" in any
        // case; otherwise the clipboard is checked after 100 ms.
        String intentUrl = getIntent().getStringExtra("link");
        if (!TextUtils.isEmpty(intentUrl) && intentUrl.toLowerCase().startsWith("http")) {
            showUrlPrompt(intentUrl);
        } else {
            titleEdit.postDelayed(() -> checkClipboardLater(), 100L);
        }
    }

    @Override
    public ItemVoice getVoice() {
        return ttsViewModel.getVoiceLiveData().getValue();
    }

    @Override
    public String getText() {
        String input = messageEdit.getText().toString().trim();
        if (TextUtils.isEmpty(input)) {
            return getString(R.string.vemultitrack_text_image_preview);
        }
        return input;
    }

    @Override
    public void applyVoice(ItemVoice itemBean) {
        ttsViewModel.getVoiceLiveData().postValue(itemBean);
    }

    @Override
    public void onBackPressed() {
        if (fragmentContainer != null && fragmentContainer.getVisibility() == View.VISIBLE) {
            if (anchorListFragment == null || anchorListFragment.getPendingTaskCount() == 0) {
                if (anchorListFragment != null) {
                    getSupportFragmentManager().
                            beginTransaction().
                            remove(anchorListFragment).
                            commitAllowingStateLoss();
                    anchorListFragment = null;
                }
                fragmentContainer.setVisibility(View.GONE);
            }
        } else if (urlLayout.getVisibility() == View.VISIBLE) {
            if (keyboardVisible) {
                InputUtls.hideKeyboard(urlEdit);
            } else {
                urlLayout.setVisibility(View.GONE);
            }
        } else {
            super.onBackPressed();
        }
    }

    private void onAiClick(View view) {
        // 0 selects AI mode and 1 selects custom mode; onModeChanged mirrors the value on the two
        // icons.
        textImageViewModel.getTaskCount().postValue(0);
    }

    private void onCustomClick(View view) {
        textImageViewModel.getTaskCount().postValue(1);
    }

    private void onConvertClick(View view) {
        convertText();
    }

    private void onAnchorClick(View view) {
        showAnchorList();
    }

    private void onCloseClick(View v) {
        onBackPressed();
    }

    private void initViews() {
        findView(R.id.btnClose).setOnClickListener(v -> onCloseClick(v));
        fragmentContainer = (ViewGroup) findView(R.id.fragment);
        titleEdit = (EditText) findView(R.id.etTitle);
        messageEdit = (EditText) findView(R.id.etMsg);
        progressText = (TextView) findView(R.id.tvProgress);
        messageEdit.addTextChangedListener(textWatcher);
        aiLayout = (ViewGroup) findView(R.id.vgAI);
        aiIcon = (ImageView) findView(R.id.ivAI);
        customIcon = (ImageView) findView(R.id.ivCustom);
        aiLayout.setOnClickListener(v -> onAiClick(v));
        customIcon.setOnClickListener(v -> onCustomClick(v));

        convertButton = (TextView) findView(R.id.convert);
        convertButton.setSelected(false);
        convertButton.setOnClickListener(v -> onConvertClick(v));
        anchorText = (TextView) findView(R.id.tvAnchor);
        anchorIcon = (ImageView) findView(R.id.ivAnchor);
        findView(R.id.groupAnchor).setOnClickListener(v -> onAnchorClick(v));
        // Sets the counter text up front, because the text watcher only fires on changes.
        progressText.setText(getString(R.string.vemultitrack_text_image_text_num, 0));
    }

    private void observeViewModels() {
        // Any non-null text from getText is treated as a failure and closes the loading dialog.
        textImageViewModel.getText().observe(this, t -> onExportFailed(t));
        textImageViewModel.getResults().observe(this, results -> onSegmentsReady(results));
        ttsViewModel.getVoiceLiveData().observe(this, voice -> onVoiceChanged(voice));
        textImageViewModel.getTaskCount().observe(this, count -> onModeChanged(count));
        textImageViewModel.getProgress().observe(this, progress -> onProgressChanged(progress));
        textImageViewModel.getArticleParts().observe(this, content -> onUrlResult(content));
    }

    private void onExportFailed(String text) {
        if (text != null) {
            dismissLoading();
            showToastRes(R.string.export_failed);
        }
    }

    private void onSegmentsReady(List<ItemBean> results) {
        // A null or empty list is ignored, so the loading dialog stays up. scenes and resultTexts
        // get one entry per item, while soundInfos skips null entries and can end up shorter than
        // the other two.
        if (results != null && results.size() > 0) {
            dismissLoading();
            ArrayList<Scene> scenes = new ArrayList<>();
            ArrayList<ResultText> resultTexts = new ArrayList<>();
            ArrayList<ExtSoundInfo> soundInfos = new ArrayList<>();
            for (ItemBean itemBean : results) {
                scenes.add(itemBean.getScene());
                resultTexts.add(itemBean.getResultText());
                if (itemBean.getSoundInfo() != null) {
                    soundInfos.add(itemBean.getSoundInfo());
                }
            }
            // The trimmed title goes to the edit screen, and its result comes back through
            // onEditResult.
            Intent intent = AbstractEditActivity.getEditIntent(this, titleEdit.getText().toString().trim(), scenes, resultTexts, soundInfos);
            resultLauncher.launch(intent);
        }
    }

    private void onVoiceChanged(ItemVoice voice) {
        if (voice != null) {
            anchorText.setText(voice.getName());
            int radius = CoreUtils.dpToPixel(4.0F);
            String url = voice.getIconUrl();
            if (!TextUtils.isEmpty(url)) {
                ImageLoader2.loadUrlWithRadius(Glide.with(this), anchorIcon, url, radius);
            } else {
                ImageLoader2.loadResourceWithRadius(Glide.with(this), anchorIcon, R.drawable.vemultitrack_ic_tts_gender_nan, radius);
            }
        }
    }

    private void onModeChanged(Integer count) {
        // Any value other than 1 selects the AI icon.
        if (count == 1) {
            aiIcon.setSelected(false);
            customIcon.setSelected(true);
        } else {
            aiIcon.setSelected(true);
            customIcon.setSelected(false);
        }
    }

    private void onProgressChanged(Float value) {
        if (value != null && loadingDialog != null) {
            // The progress arrives as a fraction; for example 0.456 becomes 45 and shows as "45%".
            // Updates that arrive after the dialog is dismissed or cancelled are dropped, because
            // loadingDialog is then null.
            int progress = (int) (value * 100);
            String tip = getString(R.string.vemultitrack_text_image_process_ing, progress + "%");
            loadingDialog.setProgress(tip);
        }
    }

    /**
     * The edit result is forwarded only on RESULT_OK, but finish runs in every case, so leaving
     * the editor any other way also closes this screen.
     */
    private void onEditResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            setResult(RESULT_OK, result.getData());
        }
        finish();
    }

    private void onTitleFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            focusedEdit = (EditText) v;
        }
    }

    private void onMessageFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            focusedEdit = (EditText) v;
        }
    }

    /**
     * The sure button is visible only while the keyboard is up in text mode.
     */
    private void onSureClick(View v) {
        hideFocusedKeyboard();
    }

    private void saveViewPositions() {
        emptyLayoutY = emptyLayout.getY();
        contentLayoutY = contentLayout.getY();
    }

    private void checkClipboardLater() {
        checkClipboard();
    }

    private void convertText() {
        String text = messageEdit.getText().toString();
        // Only an empty string is rejected, so whitespace-only text still goes on to conversion.
        if (TextUtils.isEmpty(text)) {
            showToastRes(R.string.vemultitrack_text_image_text_null);
            return;
        }
        if (CoreUtils.checkNetworkInfo(this) == 0) {
            showToastRes(R.string.vecamera_please_check_network);
            return;
        }

        // progressVolatile is true, so a newly built dialog gets the cancel listener that stops
        // the view model.
        showLoading(getString(R.string.vemultitrack_text_image_process_ing, "0%"), true);
        // prepare runs off the main thread, so its output must come back through the LiveData
        // observers.
        ThreadPoolUtils.executeEx(() -> startTextToImage(text));
    }

    private void startTextToImage(String text) {
        // Reads the voice current at the moment it runs; it may be null if no voice has loaded
        // yet.
        textImageViewModel.prepare(this, text, ttsViewModel.getVoiceLiveData().getValue());
    }

    private void submitText(String text) {
        showLoading(getString(R.string.loading), true);
        // The outcome arrives in onUrlResult through getArticleParts.
        textImageViewModel.loadArticle(text);
    }

    private void initUrlViews() {
        urlContent = (ViewGroup) findView(R.id.urlContent);
        urlLayout = (ViewGroup) findView(R.id.urlLayout);
        urlEdit = (EditText) findView(R.id.etUrlText);
        findView(R.id.tvUrlCopy).setOnClickListener(v -> onUrlCopyClick(v));
        urlLayout.setOnClickListener(v -> onUrlLayoutClick(v));
        findView(R.id.btnUrlClose).setOnClickListener(v -> onUrlCloseClick(v));
        urlConvertButton = (TextView) findView(R.id.btnUrlConvert);
        urlConvertButton.setOnClickListener(v -> onUrlConvertClick(v));
        urlEdit.setOnFocusChangeListener((v, hasFocus) -> onUrlFocusChange(v, hasFocus));
        urlEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enables the URL convert highlight from 2 characters, mirroring the message
                // counter rule.
                urlConvertButton.setSelected(s.length() >= 2);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void onUrlCopyClick(View v) {
        // The sure button being visible means the keyboard is up in text mode. The keyboard is
        // hidden first, and the URL panel opens 100 ms later through hideUrlLayout, which calls
        // showUrlInput. That way the hidden callback sees the panel as gone and restores the text
        // layout.
        if (sureButton.getVisibility() == View.VISIBLE) {
            hideFocusedKeyboard();
            urlLayout.postDelayed(() -> hideUrlLayout(), 100L);
        } else {
            showUrlInput();
        }
    }

    /**
     * Taps on the backdrop and the close button both go through onBackPressed: they hide the
     * keyboard first and the panel on a later tap.
     */
    private void onUrlLayoutClick(View v) {
        onBackPressed();
    }

    private void onUrlCloseClick(View v) {
        onBackPressed();
    }

    private void onUrlConvertClick(View v) {
        convertUrl();
    }

    private void onUrlFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            focusedEdit = (EditText) v;
        }
    }

    private void checkClipboard() {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (clipboardManager.hasPrimaryClip()) {
            ClipData clipData = clipboardManager.getPrimaryClip();
            if (clipData != null && clipData.getItemCount() > 0) {
                // Only the first clip item is read; showUrlPrompt drops anything that does not
                // start with "http".
                CharSequence text = clipData.getItemAt(0).getText();
                if (text != null) {
                    showUrlPrompt(text.toString());
                }
            }
        }
    }

    /**
     * Both answers clear the clipboard, so a later checkClipboard has no text to offer again.
     */
    private void onPasteConfirm(String url, DialogInterface dialog, int which) {
        submitText(url);
        clearClipboard();
    }

    private void onPasteCancel(DialogInterface dialog, int which) {
        clearClipboard();
    }

    private void showUrlInput() {
        urlEdit.setText("");
        urlLayout.setVisibility(View.VISIBLE);
        // 0 means the position has not been captured yet, so it is read after layout; later
        // openings put the panel back at the saved position.
        if (urlContentY == 0) {
            urlLayout.post(() -> saveUrlContentY());
        } else {
            urlContent.setY(urlContentY);
        }
    }

    private void showUrlPrompt(String url) {
        // The lowercase copy is used only for the check; the original text is shown and submitted.
        if (TextUtils.isEmpty(url) || !url.toLowerCase().startsWith("http")) {
            return;
        }
        ClearAlertDialog alertDialog = ClearAlertDialog.showAlert(this,
                getString(R.string.vemultitrack_text_image_url_clipboard),
                url,
                getString(R.string.vemultitrack_text_image_url_clipboard_pos));
        // Confirming loads the article behind the link through submitText.
        alertDialog.setPositiveButton((dialog, which) -> onPasteConfirm(url, dialog, which));
        alertDialog.setNegativeButton((dialog, which) -> onPasteCancel(dialog, which));
    }

    private void hideFocusedKeyboard() {
        if (focusedEdit != null) {
            InputUtls.hideKeyboard(focusedEdit);
        }
    }

    private void clearClipboard() {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            // Failures while clearing are only printed, so a clipboard error never interrupts the
            // dialog flow.
            try {
                clipboardManager.setPrimaryClip(clipboardManager.getPrimaryClip());
                clipboardManager.setText(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void convertUrl() {
        // The URL field is not trimmed; only empty input is ignored.
        String input = urlEdit.getText().toString();
        if (TextUtils.isEmpty(input)) {
            return;
        }

        if (CoreUtils.checkNetworkInfo(this) == 0) {
            showToastRes(R.string.vecamera_please_check_network);
            return;
        }

        // The keyboard and panel are closed before any dialog appears, so they are gone even if
        // the user later declines.
        InputUtls.hideKeyboard(urlEdit);
        urlLayout.setVisibility(View.GONE);
        // If the message already has text, the user must confirm before loading replaces it;
        // without confirmation nothing is submitted.
        if (TextUtils.isEmpty(messageEdit.getText().toString())) {
            submitText(input);
        } else {
            ClearAlertDialog clearAlertDialog = new ClearAlertDialog(this);
            clearAlertDialog.show();
            clearAlertDialog.setPositiveButton((dialog, which) -> onClearAlertConfirm(input, dialog, which));
        }
    }

    private void onClearAlertConfirm(String input, DialogInterface dialog, int which) {
        submitText(input);
    }

    private void saveUrlContentY() {
        urlContentY = urlContent.getY();
    }

    private void hideUrlLayout() {
        showUrlInput();
    }

    /**
     * Index 0 is the title and index 1 the body. An empty title shows the failure dialog instead,
     * and a non-empty one is expected to come with a body at index 1. Setting the message also
     * fires the text watcher, which updates the counter and the convert button.
     */
    private void onUrlResult(String[] articleParts) {
        if (articleParts != null) {
            dismissLoading();
            Log.e(TAG, "initUrlView: " + articleParts);
            if (TextUtils.isEmpty(articleParts[0])) {
                DialogUtils.showAlertDialog(this, 0, R.string.vemultitrack_text_image_url_failed_tip,
                        R.string.vemultitrack_text_image_url_failed_tip_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }, 0, null);
            } else {
                titleEdit.setText(articleParts[0]);
                messageEdit.setText(articleParts[1]);
            }
        }
    }

    /**
     * The context must be an Activity because of the cast; the url travels under "link", which
     * onCreate reads.
     */
    static public void startForResult(Context context, String url, int requestCode) {
        Intent intent = new Intent(context, TextImageActivity.class);
        intent.putExtra("link", url);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    private void showAnchorList() {
        // An existing fragment is reused; a new one is built from the SDK's UI configuration URLs.
        if (anchorListFragment == null) {
            UIConfiguration uiConfiguration = SdkEntry.getSdkService().getUIConfig();
            anchorListFragment = AnchorListFragment.newInstance(uiConfiguration.mResTypeUrl,
                    uiConfiguration.filterUrl);
        }
        fragmentContainer.setVisibility(View.VISIBLE);
        replaceFragment(fragmentContainer.getId(), anchorListFragment);
    }

    @Override
    public void onSure() {
        if (anchorListFragment != null) {
            getSupportFragmentManager().
                    beginTransaction().
                    remove(anchorListFragment).
                    commitAllowingStateLoss();
            anchorListFragment = null;
        }
        fragmentContainer.setVisibility(View.GONE);
    }

    private void showLoading(String message, boolean progressVolatile) {
        // The dialog is built once and reused, so progressVolatile only takes effect when a new
        // dialog is built. Back presses and outside touches cannot close it; only the listener's
        // cancel path can.
        if (loadingDialog == null) {
            LoadingDialog.Builder dialog = new LoadingDialog.Builder(this).setCancelable(false)
                    .setCanceledOnTouchOutside(false);
            if (progressVolatile) {
                dialog.setListener(() -> onLoadingCancel());
            }
            loadingDialog = dialog.create();
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        loadingDialog.setProgress(message);
    }

    private void onLoadingCancel() {
        // Setting loadingDialog to null drops any later progress updates, and cancel asks the view
        // model to stop.
        loadingDialog.dismiss();
        loadingDialog = null;
        textImageViewModel.cancel();
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Always cleared, so the next showLoading builds a fresh dialog with its own cancel
        // setting.
        loadingDialog = null;
    }
}
