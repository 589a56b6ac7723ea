/*
 * Screen for editing a saved draft's video cover. start packs the cover info, aspect ratio and
 * draft id into the intent and launches this activity for a result. onCreate sets up the title
 * bar, then finishes at once if the id is missing, the draft isn't found or it has no scenes.
 * Otherwise it hands the scenes to a CoverRootFragment, whose result callback returns the chosen
 * cover under "extra_cover" with RESULT_OK and closes the screen. Back presses go to the fragment
 * first.
 */
package com.pelvovik.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.fragment.cover.CoverRootFragment;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.ShortVideoInfoImp;
import com.vecore.models.Scene;

import java.util.ArrayList;
import java.util.List;

import listener.CoverResultCallback;

public class CoverActivity extends BaseActivity {


    private TextView exportButton;
    private TextView templateButton;
    private View closeButton;

    private CoverRootFragment rootFragment;

    /**
     * Filled once in onCreate from the draft and passed to the fragment.
     */
    private final List<Scene> sceneList = new ArrayList<>();

    private void resetFragment() {
        rootFragment.resetCoverEdits();
    }

    private void onCloseClicked(View view) {
        onBackPressed();
    }

    private void onSaveClicked(View view) {
        rootFragment.onSure();
    }

    private void onResetClicked(View view) {
        resetFragment();
    }

    /**
     * The context is cast to Activity, so a non-activity context throws ClassCastException. The
     * extra keys must match those read in onCreate.
     */
    public static void start(Context context, int shortId, float aspectRatio, MediaCoverInfo extra, int requestCode) {
        Intent intent = new Intent(context, CoverActivity.class);

        intent.putExtra("extra_cover", extra);
        intent.putExtra("asp", aspectRatio);
        intent.putExtra("intent_extra_short_id", shortId);

        Activity activity = (Activity) context;
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    @Override
    public void onBackPressed() {
        // rootFragment is null when onCreate finished early. A nonzero value from the fragment
        // means it handled the press itself, so only zero or no fragment lets the activity go
        // back.
        if (rootFragment != null && rootFragment.onBackPressed2() != 0)
            return;
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cover);

        // The title bar is set up before the intent checks, so these views are configured even
        // when the activity then finishes at once.
        exportButton = findView(R.id.btnExport);
        exportButton.setVisibility(View.VISIBLE);

        TextView tv = findView(R.id.tvTitle);
        tv.setText(getString(R.string.cover));
        tv.setVisibility(View.VISIBLE);

        closeButton = findView(R.id.btnClose);
        closeButton.setOnClickListener(this::onCloseClicked);
        exportButton.setText(getString(R.string.save));
        exportButton.setOnClickListener(this::onSaveClicked);

        // The template button is reused as a reset button with its own text, color and background.
        templateButton = findView(R.id.btn_export_template);
        templateButton.setVisibility(View.VISIBLE);
        templateButton.setText(R.string.reset);
        templateButton.setTextColor(getResources().getColor(R.color.white));
        templateButton.setBackgroundResource(R.drawable.bg_btn_gray);
        templateButton.setOnClickListener(this::onResetClicked);


        Intent data = getIntent();
        // -1 is the default that marks a missing draft id.
        int shortId = data.getIntExtra("intent_extra_short_id", -1);
        if (shortId == -1) {
            finish();
            return;
        }
        ShortVideoInfoImp videoOb = DraftManager.getInstance().queryOne(shortId);
        if (videoOb == null) {
            finish();
            return;
        }
        sceneList.addAll(videoOb.getSceneList());
        if (sceneList.size() <= 0) {
            finish();
            return;
        }
        MediaCoverInfo mediaCoverInfo = data.getParcelableExtra("extra_cover");
        float aspectRatio = data.getFloatExtra("asp", 1);
        // Both a missing ratio and a non-positive one become 1; for example, 0 or -0.5 are
        // replaced by 1.
        if (aspectRatio <= 0) aspectRatio = 1;
        rootFragment = CoverRootFragment.newInstance();
        rootFragment.setSourceData(sceneList, mediaCoverInfo, aspectRatio, videoOb);
        rootFragment.setResultCallback(new CoverResultCallback() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onError(String message) {

            }

            @Override
            public void onResult(MediaCoverInfo coverInfo) {
                // When coverInfo is null no result is set, so the caller gets the default
                // RESULT_CANCELED. finish runs either way.
                if (coverInfo != null) {
                    Intent data = new Intent();
                    data.putExtra("extra_cover", coverInfo);
                    setResult(RESULT_OK, data);
                }
                finish();
            }
        });
        // Shows the fragment in the R.id.fragment container.
        replaceFragment(R.id.fragment, rootFragment);
    }

}
