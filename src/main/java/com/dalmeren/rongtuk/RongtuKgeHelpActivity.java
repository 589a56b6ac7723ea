package com.dalmeren.rongtuk;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.ui.R;

/**
 * [使用帮助] How the blend K-song and MTV screens are used, opened from their help button.
 */
public class RongtuKgeHelpActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rongtu_kge_help);
    }

    @Override
    protected void initViews() {
        setTitleBar("使用帮助", true);
    }
}
