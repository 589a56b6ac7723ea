package com.xs.basecomponents.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.solvalin.wordsaying.R;

/**
 * A screen with the common title bar (back button base_backIv, title base_titleTv, right action
 * base_right_tv, hidden until used) over its own layout. onContentReady runs once the layout is
 * in place (the screens find their views there), then initContent sets them up.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected abstract int getLayoutId();

    protected abstract void initContent();

    protected void onContentReady() {
    }

    /** The screens look up only views their layout has. */
    @NonNull
    @Override
    public <T extends View> T findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_title_activity);
        ViewGroup content = findViewById(R.id.base_content);
        LayoutInflater.from(this).inflate(getLayoutId(), content, true);
        findViewById(R.id.base_backIv).setOnClickListener(v -> onBackPressed());
        onContentReady();
        initContent();
    }
}
