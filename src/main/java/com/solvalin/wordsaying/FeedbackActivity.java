/*
 * Collects feedback text and an optional contact, posts them through the request client, and
 * closes once a result comes back. submit refuses empty content before any request is made. It
 * then shows a progress dialog that onComplete dismisses.
 */
package com.solvalin.wordsaying;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.request.ApiObserver;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.request.Result;
import com.solvalin.wordsaying.request.FeedbackBody;
import com.solvalin.wordsaying.request.RequestClient;

/**
 * The profile tab's feedback screen: the text and an optional contact go to the server, and the
 * screen closes once the server has taken them.
 */
public class FeedbackActivity extends BaseActivity {
    private EditText contentEdit;
    private EditText contactEdit;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, FeedbackActivity.class));
    }

    @Override
    protected void initViews() {
        setTitleBar(getString(R.string.mine_feedbacklayout), true);
        contentEdit = (EditText) findViewById(R.id.feedbackContentEdit);
        contactEdit = (EditText) findViewById(R.id.feedbackContactEdit);
        // Each tap runs submit, which validates the content before it builds a request.
        findViewById(R.id.feedbackSubmitText).setOnClickListener(v -> submit());
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
    }

    private void submit() {
        // The text is trimmed, so input of only spaces counts as empty and is refused with a
        // toast.
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showToast("请输入反馈内容");
            return;
        }
        showProgressDialog("提交中");
        // The contact is trimmed and sent even when it is empty; only the content is required.
        FeedbackBody body = new FeedbackBody(content, contactEdit.getText().toString().trim());
        ObservableDecorator.decorateRx2(RequestClient.getInstance().submitFeedback(body))
                .subscribe(new ApiObserver<Result>() {
                    @Override
                    public void onResult(Result result) {
                        showToast("感谢您的反馈");
                        // finish is reached only from onResult, so without a result the screen
                        // stays open with the text still in it.
                        finish();
                    }

                    @Override
                    public void onComplete() {
                        // The dialog shown before the request is dismissed here, not in onResult.
                        dismissProgressDialog();
                    }
                });
    }
}
