/*
 * Routes app start on the stored protocol setting. If the user has already accepted, MainActivity
 * opens after 1.2 s; otherwise the agreement dialog appears after 0.3 s. Accepting requires the
 * privacy checkbox, saves the setting as 1, runs the DalmerenUI initialisation and opens
 * MainActivity. Rejecting opens a second prompt whose negative answer exits the process. Every
 * delayed start goes through one Handler whose callbacks are removed in onDestroy.
 */
package com.solvalin.wordsaying;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.Nullable;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.data.LocalData;
import com.dalmeren.ui.DalmerenUI;
import com.dalmeren.web.WebPageActivity;
import com.dalmeren.web.WebPageArgument;

import constants.AgreementUrls;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;

public class SplashActivity extends BaseActivity {
  /**
   * Created on the main thread. All of its pending callbacks are removed in onDestroy, so a
   * delayed start cannot fire after the splash is gone.
   */
  private Handler handler = new Handler();
  private AlertDialog agreementDialog;

  /**
   * A confirmed result means the user chose to keep using the app, so only the prompt closes and
   * the agreement dialog stays open. Otherwise the agreement dialog is closed if it is showing,
   * and the process exits.
   */
  private void onProtocolDecision(AlertDialog guidDialog, Dialog promptDialog, boolean confirmed) {
    promptDialog.dismiss();
    if (!confirmed) {
      if (guidDialog != null && guidDialog.isShowing()) {
        guidDialog.dismiss();
      }
      System.exit(0);
      finish();
    }
  }

  private void showProtocolDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    View view = View.inflate(activity, R.layout.dialog_protocol_guide, null);

    final CheckBox privacyCheckBox = (CheckBox) view.findViewById(R.id.privacyCbox);
    view.findViewById(R.id.protocolText).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        WebPageActivity.start(activity, new WebPageArgument("用户协议", AgreementUrls.userAgreement));
      }
    });
    view.findViewById(R.id.privacyText).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        WebPageActivity.start(activity, new WebPageArgument("隐私协议", AgreementUrls.privacyAgreement));
      }
    });
    view.findViewById(R.id.rejectText).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Passes the agreement dialog so that a final refusal can close it too.
        showRejectPrompt(agreementDialog);
      }
    });
    view.findViewById(R.id.okText).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Proceeds only when the privacy box is ticked. The setting is saved and the DalmerenUI
        // initialisation runs before MainActivity starts.
        if (privacyCheckBox.isChecked()) {
          agreementDialog.dismiss();
          LocalData.get().saveProtocolSettings(1);
          DalmerenUI.initImpl();
          DalmerenUI.initCrashReport();
          DalmerenUI.loadResources();
          MainActivity.start(SplashActivity.this);
          finish();
        } else {
          showToast("请点击勾选阅读并同意以上协议和政策");
        }
      }
    });

    builder.setView(view);
    agreementDialog = builder.create();
    // With cancel disabled for both back presses and outside touches, only the dialog's own
    // buttons can close it.
    agreementDialog.setCancelable(false);
    agreementDialog.setCanceledOnTouchOutside(false);
    agreementDialog.show();
  }

  private void start() {
    // Any value above 0 counts as accepted. Zero or a negative value shows the agreement dialog.
    int guided = LocalData.get().getProtocolSettings();
    if (guided > 0) {
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          MainActivity.start(SplashActivity.this);
          finish();
        }
      }, 1200);
    } else {
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          showProtocolDialog();
        }
      }, 300);
    }
  }

  @Override
  protected void initViews() {
    start();
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splash);
  }

  @Override
  protected void onDestroy() {
    // A null token removes every pending callback and message on this handler.
    handler.removeCallbacksAndMessages(null);
    // Dismissing the dialog here keeps it from being left attached to a destroyed activity.
    if (agreementDialog != null) {
      agreementDialog.dismiss();
    }
    super.onDestroy();
  }

  public void showRejectPrompt(AlertDialog guidDialog) {
    new PromptDialog(activity, "根据个人信息保护政策规定，需要您认可同意后我们才能继续为您提供应用服务", (dialog, confirmed) -> {
      SplashActivity.this.onProtocolDecision(guidDialog, dialog, confirmed);
    }).setNegativeButton("放弃使用")
      .setPositiveButton("继续使用")
      .show();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(Object event) {
  }

  @Override
  protected boolean showInStatusBar() {
    return true;
  }
}
