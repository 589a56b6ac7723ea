/*
 * Offers several ways to pick a drawing element and returns the chosen image path to the caller as
 * a "path" extra with RESULT_OK. The tabs are a fixed recent tab followed by one list fragment per
 * cached category, and the search button opens ElementSearchActivity. A local image is returned as
 * picked, while a person cut-out is first checked for file size and dimensions, edited in
 * KouTuEditActivity, and its result path returned from onActivityResult. An ELEMENT_SELECTED event
 * carrying a path also finishes the screen with that path.
 */
package com.dalmeren.handdraw;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Keep;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.BaseFragment;
import com.dalmeren.common.MediaSelector;
import com.dalmeren.common.adapter.FragmentAdapter;
import com.dalmeren.data.CacheData;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.data.RequestCode;
import com.dalmeren.koutu.KouTuEditActivity;
import com.dalmeren.ui.R;

import element.ElementCategory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.util2.ToastUtils2;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;

//选择素材
public class ElementSelectActivity extends BaseActivity {

    private XTabLayout tabLayout;
    private ViewPager viewPager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_element_select);
    }


    @Override
    protected void initViews() {
        //返回
        findViewById(R.id.backText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ElementSelectActivity.this.finish();
            }
        });
        //搜索
        findViewById(R.id.searchText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ElementSearchActivity.start(activity);
            }
        });
        //本地图片
        findViewById(R.id.localImageText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaSelector mediaSelector = new MediaSelector(ElementSelectActivity.this);
                // A null or empty path from the selector leaves the screen open.
                mediaSelector.selectImage(path -> handlePath(path));
            }

            private void handlePath(String path) {
                if (!TextUtils.isEmpty(path)) {
                    finishWithPath(path);
                }
            }
        });

        //人物抠图
        findViewById(R.id.person_koutu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaSelector mediaSelector = new MediaSelector(ElementSelectActivity.this);
                mediaSelector.selectImage(path -> handlePath(path));
            }

            private void handlePath(String path) {
                if (TextUtils.isEmpty(path))
                    return;
                File file = new File(path);

                long l = file.length();
                // The limit is 4 MiB, 4,194,304 bytes; a file of exactly that size passes.
                if (l > 1024 * 1024 * 4) {
                    // The toasts go through runOnUiThread so they show on the main thread whatever
                    // thread runs the selector callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            ToastUtils2.showShort(activity, "请选择4兆以下的图片！");
                        }
                    });

                    return;
                }
                BitmapFactory.Options opts = new BitmapFactory.Options();
                //不加载bitmap到内存中，只返回图片的高宽信息。
                opts.inJustDecodeBounds = true;
                // Only outWidth and outHeight are filled and no pixels are allocated; if the file
                // can't be decoded both stay -1, which lands in the too-small branch.
                BitmapFactory.decodeFile(path, opts);

                final int height = opts.outHeight;
                final int width = opts.outWidth;
                // The short side is checked against 50 and the long side against 4096: a 3000x5000
                // image is rejected as too large, a 40x800 one as too small.
                int min = width < height ? width : height;
                int max = width > height ? width : height;

                if (min < 50) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            ToastUtils2.showShort(activity, "图片尺寸过小");
                        }
                    });

                    return;
                } else if (max > 4096) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            ToastUtils2.showShort(activity, "图片尺寸过大");
                        }
                    });

                    return;
                }
                Intent intent = new Intent(ElementSelectActivity.this, KouTuEditActivity.class);
                intent.putExtra("path", path);
                // KOU_TU_EDIT must match the request code checked in onActivityResult.
                startActivityForResult(intent, RequestCode.KOU_TU_EDIT);
            }
        });

        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabLayout);
        setupTabs(CacheData.tagList);

    }

    private void setupTabs(List<ElementCategory> tagList) {
        List<BaseFragment> fragments = new ArrayList<>();
        // A null category list still yields the recent tab on its own.
        if (tagList == null) {
            tagList = new ArrayList<>();
        }
        // The recent tab always comes first, so category tabs start at index 1.
        BaseFragment baseFragment = new ElementLocalFragment();
        baseFragment.setTitle("最近");
        fragments.add(baseFragment);

        for (ElementCategory elementCategory : tagList) {
            BaseFragment fragment = new ElementListFragment();
            fragment.setTitle(elementCategory.getName());
            fragment.setCategoryId(elementCategory.getId());
            fragments.add(fragment);
        }
        FragmentAdapter fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(fragmentAdapter);
        tabLayout.setupWithViewPager(viewPager);

    }

    @Keep
    public static void start(Activity context, int request) {
        Intent intent = new Intent(context, ElementSelectActivity.class);
        context.startActivityForResult(intent, request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and non-OK results are ignored here.
        if (requestCode == RequestCode.KOU_TU_EDIT && resultCode == RESULT_OK) {
            String path = data.getStringExtra("kou_tu_path");
            // An OK result without a cut-out path keeps the screen open and shows a toast instead.
            if (!TextUtils.isEmpty(path)) {
                finishWithPath(path);
            } else {
                ToastUtils2.showShort(activity, "您尚未抠图");
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(MessageEvent event) {
        if (event.getCode() == MessageEvent.ELEMENT_SELECTED) {
            // The sender must store a String under "path", otherwise the cast fails.
            String path = (String) event.getData().getSerializable("path");
            Intent intent = new Intent();
            intent.putExtra("path", path);
            setResult(RESULT_OK, intent);
            finish();
        }

    }

    /**
     * Uses the same result shape as the event handler, so callers read "path" in every case.
     */
    private void finishWithPath(String path) {
        Intent intent = new Intent();
        intent.putExtra("path", path);
        setResult(RESULT_OK, intent);
        finish();
    }
}
