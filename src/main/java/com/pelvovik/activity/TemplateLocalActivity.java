/*
 * Hosts TemplateLocalFragment under a title bar that hides the export button. When the fragment
 * reports onMine, the activity returns RESULT_OK with "make_edit" set to true. An OK result for
 * request 200 is forwarded to the caller. Back first gives the fragment a chance to leave its edit
 * mode.
 */
package com.pelvovik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.fragment.TemplateLocalFragment;

public class TemplateLocalActivity extends BaseActivity {
    private TemplateLocalFragment fragment;

    private void init() {
        fragment = TemplateLocalFragment.newInstance();
        fragment.setListener(new TemplateLocalFragment.ScanListener() {
            @Override
            public void onMine() {
                finishWithEdit();
            }

            // onComplete and onDown have no effect in this screen.
            @Override
            public void onComplete() {

            }

            @Override
            public void onDown() {

            }
        });

        // commitAllowingStateLoss commits even after state has been saved, so the transaction can
        // be lost if the activity is later restored.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment, fragment)
                .commitAllowingStateLoss();

    }

    private void finishWithEdit() {
        Intent intent = new Intent();
        intent.putExtra("make_edit", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initViews() {
        findView(R.id.btnClose).setOnClickListener(this::onCloseClick);
        findView(R.id.btnExport).setVisibility(View.GONE);
        TextView textView = findView(R.id.tvTitle);
        textView.setVisibility(View.VISIBLE);
        textView.setText(getString(R.string.template_local));
    }

    private void onCloseClick(View view) {
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 200 closes this screen, passing the data through
        // unchanged; any other result is ignored.
        if (requestCode == 200) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Any value other than -1 means the fragment consumed Back, so the activity stays open.
        if (fragment.exitEditMode() != -1)//不退出当前页
            return;

        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_local);
        initViews();
        init();
    }
}
