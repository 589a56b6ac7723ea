/*
 * Style page for moments comments: tapping the nickname area or the content area sends event 123
 * or 124, with no payload, to the settings listener. The page keeps no state of its own.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalmeren.ui.R;

public class SettingMomentsCommentYangshiFragment extends BaseView {
    public SettingMomentsCommentYangshiFragment(@NonNull Context context) {
        super(context);
    }

    public SettingMomentsCommentYangshiFragment(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingMomentsCommentYangshiFragment(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context) {
        View view = View.inflate(context, R.layout.fragment_setting_moments_comment_yangshi, this);
        initViews(view);
    }

    private void initViews(View rootView) {
        // Both handlers only report which element was tapped; any follow-up for these codes is
        // left to the receiver of the event.
        rootView.findViewById(R.id.nick_name).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSettingChangedEvent(123, null);
            }
        });
        rootView.findViewById(R.id.content).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSettingChangedEvent(124, null);
            }
        });
    }

}
