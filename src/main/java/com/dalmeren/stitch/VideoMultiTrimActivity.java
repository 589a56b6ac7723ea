/*
 * Lets the user trim several videos in turn, one trimmer page per input path, and hands the
 * resulting file paths back through a static callback. start stores the callback before launching,
 * and onCreate builds a tabbed ViewPager of VideoTrimmerView pages. The confirm button runs
 * trimVideoAt from index 0, and each trim's finish listener records its output and moves to the
 * next index. Past the last page, the collected paths go to the callback, if one is set, and the
 * screen closes.
 */
package com.dalmeren.stitch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.adapter.PagerViewAdapter;
import com.dalmeren.component.trim.VideoTrimmerView;
import com.dalmeren.ui.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import videoedit.VideoEditListener;

public class VideoMultiTrimActivity extends BaseActivity {

	private ArrayList<String> inputPaths;
	private ArrayList<String> outputPaths;
	private List<View> trimmerViews = new ArrayList<>();

	/**
	 * Static so the callback outlives a recreated activity instance; written by start, read when
	 * the last trim ends and cleared in onDestroy only when the activity is finishing.
	 */
	private static OnTrimFinishCallback trimFinishCallback;

	@Keep
	public static void start(Context context, ArrayList<String> paths, OnTrimFinishCallback callback){
		trimFinishCallback = callback;
		Intent intent = new Intent(context, VideoMultiTrimActivity.class);
		intent.putStringArrayListExtra("paths", paths);
		context.startActivity(intent);
	}

	public VideoMultiTrimActivity() {
		outputPaths = new ArrayList<>();
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_multi_trim);
		setTitleBar("视频裁剪", true);
		titleBuilder.setRightText("确定", v-> onConfirmClick(v));
		TabLayout tabLayout = findViewById(R.id.titleTabLayout);
		ViewPager viewPager = findViewById(R.id.viewPager);
		inputPaths = getIntent().getStringArrayListExtra("paths");
		if (inputPaths != null && inputPaths.size() > 0) {
			for (String inputPath : inputPaths) {
				VideoTrimmerView videoTrimmerView = new VideoTrimmerView(this);
				videoTrimmerView.setVideoPath(inputPath);
				trimmerViews.add(videoTrimmerView);
			}
		}
		viewPager.setAdapter(new PagerViewAdapter(trimmerViews));
		// A limit equal to the page count keeps every trimmer page retained, so switching tabs
		// never tears down a loaded video.
		viewPager.setOffscreenPageLimit(trimmerViews.size());
		tabLayout.setupWithViewPager(viewPager);
		for (int i = 0; i < trimmerViews.size(); i++) {
			tabLayout.getTabAt(i).setText("视频" + (i + 1));
		}
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Every trimmer is paused, the newly selected one included, so no video keeps
				// playing behind another tab.
				for (View v : trimmerViews) {
					if (v instanceof VideoTrimmerView) {
						((VideoTrimmerView) v).pauseVideo();
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A screen made anew after a rotation still delivers through the callback.
		if (isFinishing()) trimFinishCallback = null;
	}

	private void onConfirmClick(View v) {
		if (trimmerViews.isEmpty()) {
			finish();
		} else {
			// Trims run one at a time: each listener's onFinish2 starts the next index, so only
			// one trim is in progress at once.
			trimVideoAt(0);
		}
	}

	private void trimVideoAt(int index) {
		// Ends the chain: with 3 pages, the finish of index 2 calls index 3, and 3 >= 3 delivers
		// the results.
		if (index >= trimmerViews.size()) {
			dismissProgressDialog();
			//裁剪完成
			OnTrimFinishCallback callback = trimFinishCallback;
			if (callback != null) {
				callback.onFinish(outputPaths);
				finish();
			}
		} else {
			VideoTrimmerView view = (VideoTrimmerView) trimmerViews.get(index);
			view.setOnTrimVideoListener(new VideoEditListener() {

				@Override
				public void onFinish2(String path) {
					if (!TextUtils.isEmpty(path)) {
						// A failed trim is skipped, so the list can be shorter than the input:
						// three videos with the second failing deliver two paths.
						outputPaths.add(path);
					} else {
						showToast(String.format("第%d个视频截取失败了", (index + 1)));
					}
					trimVideoAt(index + 1);
				}


				@Override
				public void onStart() {
					showProgressDialog(false,
							"正在截取第" + (index + 1) + "个视频");
				}

				@Override
				public void onProgress(int progress) {
					showProgressDialog(false,
							"正在截取第" + (index + 1) + "个视频" + progress + "%");
				}

				@Override
				public void onProgress(String message) {
					showProgressDialog(false, message);
				}
			});
			view.startTrim(true);
		}
	}

	@Override
	protected void initViews() {

	}



	public interface OnTrimFinishCallback {
		void onFinish(ArrayList<String> outputList);
	}
}
