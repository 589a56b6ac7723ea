/*
 * Drives text-to-video generation. prepare splits the input into sentences, and on a background
 * thread runTtsTasks runs one ImageSearchTask per sentence on its own pool. Each task's onEnd
 * posts overall progress and restarts a 2-second check on the main thread. When the completed
 * count equals the sentence count, buildScenes turns the items into timed scenes with captions and
 * posts them to results. scenes, sentences and progressStep are set only in prepare, so generation
 * and cancel rely on it having run; loadArticle separately fetches an article's title and content.
 */
package com.pelvovik.demo.textimage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.subtitle.tts.ItemVoice;
import com.pelvovik.whisper.ResultText;
import com.vecore.VirtualAudio;
import com.vecore.VirtualVideo;
import com.vecore.base.http.NameValuePair;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.base.lib.utils.LogUtil;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.vecore.base.net.HttpClient;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.AspectRatioFitMode;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

import item.ItemBean;
import subtitle.CloudUploader;
import subtitle.TextSplitUtil;

import app.media.TimeUtils;
import app.media.RemoteData;
import app.media.PathUtils2;
import app.media.CanvasSizeUtils;

/**
 * 图文成片 的vm
 */
public class TextImageActivityViewModel extends ViewModel {
	private static final String TAG = "TextImageActivityViewMo";
	private MutableLiveData<List<ItemBean>> results = new MutableLiveData<>();
	private MutableLiveData<String> text = new MutableLiveData<>();
	/**
	 * Its value is passed to each ImageSearchTask as the mode; it starts at 0.
	 */
	private MutableLiveData<Integer> taskCount = new MutableLiveData<>(0);
	private MutableLiveData<String[]> articleParts = new MutableLiveData<>();
	private MutableLiveData<Float> progress = new MutableLiveData<>();


	private ItemVoice voice;

    private Context context;
    private String defaultImagePath;
	private boolean cancelled = false;


	private void startGeneration(ItemVoice voice) {
		runTtsTasks(voice);
	}

	private List<ItemBean> scenes;
	private List<String> sentences;
	/**
	 * Each sentence's share of overall progress, 1 / sentence count; for example, 4 sentences give
	 * 0.25.
	 */
	private float progressStep;
	/**
	 * Lays the items out end to end. Each item gets a scene with one image and a caption spanning
	 * its time. It also gets an ExtSoundInfo when its audio file exists.
	 */
	private void buildScenes(ItemVoice voice) {
        ExtSoundInfo soundInfo;
        int duration;
        int track;
        int startTime = 0;
        String text;
		int len = scenes.size();
		for (int i = 0; i < len; i++) {
			ItemBean item = scenes.get(i);
			text = item.getContent();
			// A scene without audio lasts 3000 ms.
			duration = 3000;
			track = TimeUtils.nextId();
			String soundPath = item.getSoundPath();
			if (!TextUtils.isEmpty(soundPath) && FileUtils.isExist(soundPath)) {
				// With audio, the duration is the s2ms result minus 500. For example, 2400 gives
				// 1900 ms, and the sound's timeline is [startTime, startTime + 1900].
				duration = TimeUtils.s2ms(VirtualAudio.getMediaInfo(soundPath, null)) - 500;
				soundInfo = new ExtSoundInfo();
				soundInfo.setId(track);
				soundInfo.setTimeline(startTime, startTime + duration);
				soundInfo.setText(text);
				soundInfo.setPath(soundPath);
				soundInfo.setVoiceName(voice.getName());
				item.setSoundInfo(soundInfo);
			}

			try {
                Scene scene = VirtualVideo.createScene();
                MediaObject object;
                String path = item.getBg();
                if (!TextUtils.isEmpty(path) && FileUtils.isExist(path)) {
					object = new MediaObject(path);
				} else {
					// A missing background reuses the previous scene's image path. A run of failed
					// searches therefore repeats the last image, and the first scene uses the
					// bundled default.
					if (i > 0) {
						object = scenes.get(i - 1).getScene().getAllMedia().get(0);
						path = object.getMediaPath();
						object = new MediaObject(path);
					} else {
						object = new MediaObject(defaultImagePath);
					}
				}

				object.setIntrinsicDuration(TimeUtils.ms2s(duration));
                object.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
				scene.addMedia(object);
				item.setScene(scene);
				ResultText resultText = new ResultText(track, text, startTime, startTime + duration);
				resultText.setSize(CanvasSizeUtils.defaultSize - 6);
				item.setResultText(resultText);
				// The next scene starts where this one ends, using the duration read back from the
				// media object. If scene creation throws, startTime does not advance.
				startTime += TimeUtils.s2ms(object.getIntrinsicDuration());
			} catch (InvalidArgumentException e) {
				e.printStackTrace();
			}
		}

		results.postValue(scenes);
	}


	/**
	 * 启动tts合成
	 */
	private void runTtsTasks(ItemVoice voice) {
		// Without an upload token no tasks run. Items get text only, and scenes are built at once
		// with default durations and images.
		CloudUploader uploader = new CloudUploader();
		String authKey = null;
		try {
			authKey = uploader.requestUploadToken();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(authKey)) {
			for (int i = 0; i < sentences.size(); i++) {
				scenes.add(new ItemBean(i, sentences.get(i)));
			}
			buildScenes(voice);
			return;
		}

		int len = sentences.size();
		// The queue capacity equals the sentence count. Core threads take the first tasks and the
		// rest always fit in the queue, so rejectHandler is not reached for this batch.
		workQueue = new ArrayBlockingQueue<>(len);
		ThreadPoolExecutor executor = new ThreadPoolExecutor(CoreUtils.hasQ() ? 6 : 4, 10, 2, TimeUnit.SECONDS, workQueue, threadFactory, rejectHandler);

		this.executor = executor;
		Log.e(TAG, "search: "+len);
		ItemBean item;
		for (int i = 0; i < len; i++) {
			item = new ItemBean(i, sentences.get(i));
			scenes.add(item);
            submit(new ImageSearchTask(context, item, taskCount.getValue(), voice, authKey, new SynthesisListener() {
				@Override
				public void onEnd(int index) {
					LogUtil.i(TAG, "onEnd: " + index+""+cancelled+"=?"+TextImageActivityViewModel.this.executor.getCompletedTaskCount()
							+"<>"+sentences.size()+ " active:"+TextImageActivityViewModel.this.executor.getActiveCount()+" >nid:"+index+" "+Thread.currentThread());
					if (cancelled) {
						return;
					}

					// Example: with 4 sentences and 3 tasks counted as complete, progress is 0.75.
					progress.postValue(progressStep * TextImageActivityViewModel.this.executor.getCompletedTaskCount());
					// Each onEnd restarts the 2-second delay. The check therefore runs after the
					// last task's run() has returned and the completed count includes it.
					handler.removeMessages(1);
					handler.sendEmptyMessageDelayed(1, 2000);
				}

				@Override
				public void onProgress(float v) {
					// Per-task fractions are forwarded only for a single sentence, where
					// progressStep is 1.
					if (len == 1) {
						progress.postValue(progressStep * v);
					}
				}
			}));
		}
		// Queued tasks still run, but new ones are refused; threads exit once the queue drains.
		executor.shutdown();
	}

    private void submit(Runnable runnable) {
        executor.execute(runnable);
    }




	/**
	 * 清理所有资源
	 */
	private void deleteTempFiles() {
		// Deletes each scene's first media file and its sound file, then empties the list. The
		// media file may be the cached default image, which prepare copies again when it is
		// missing.
		if (scenes != null) {
		    Scene scene;
		    MediaObject mediaObject;
		    String path;
			int len = scenes.size();
			for (int i = 0; i < len; i++) {
				ItemBean item = scenes.get(i);
				scene = item.getScene();
				if (scene != null && scene.getAllMedia().size() > 0) {
					mediaObject = scene.getAllMedia().get(0);
					path = mediaObject.getMediaPath();
					new File(path).delete();
				}

				ExtSoundInfo soundInfo = item.getSoundInfo();
				if (soundInfo != null) {
					new File(soundInfo.getPath()).delete();
				}
			}

			// 删除临时数据缓存到内存
			scenes.clear();
		}
	}

	/***线程池开始*/

	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				// Builds scenes only once every submitted task counts as completed; otherwise it
				// waits for the next onEnd.
				if (executor.getCompletedTaskCount() == sentences.size()) {
					LogUtil.e(TAG, "onEnd: all complete...");
					buildScenes(voice);
				}
			}
		}
	};

    private ThreadPoolExecutor executor;
	private final int corePoolSize = 2;
	private final int maxPoolSize = 1;
	private final AtomicInteger threadIndex = new AtomicInteger();
    private BlockingQueue<Runnable> workQueue;

	private ThreadFactory threadFactory = this::newThread;
	private Thread newThread(Runnable runnable) {
		final String name = "TextImage thread pool-" + threadIndex.getAndIncrement();
		return new Thread(runnable, name);
	}

	/**
	 * Rejected tasks are only logged, never run.
	 */
	private RejectedExecutionHandler rejectHandler = TextImageActivityViewModel::onRejected;
	private static void onRejected(Runnable r, ThreadPoolExecutor executor) {
		Log.e(TAG, "rejectedExecution: there are too many runnable waiting for it,current hashcode :" + executor.hashCode());
	}
	/***线程池结束~*/

	public void loadArticle(String link) {
		ThreadPoolUtils.execute(()-> fetchArticle(link));
	}

	/**
	 * Always posts a pair: two empty strings for an empty response. Otherwise it posts the title
	 * and content when code is 0 and data exists; a JSON error keeps whatever was read before it.
	 */
	private void fetchArticle(String link) {
		String results = HttpClient.post(SdkEntry.getSdkService().getUIConfig().getArticleUrl()
				, new NameValuePair("link", link)
				, new NameValuePair("os", "android")
				, new NameValuePair("appkey", RemoteData.getAppKey())
		);

		if (TextUtils.isEmpty(results)) {
			articleParts.postValue(new String[]{"", ""});
		} else {
			String subject = "";
			String content = "";

			try {
				JSONObject reader = new JSONObject(results);
				int code = reader.optInt("code", -1);
				if (code == 0) {
					JSONObject article = reader.optJSONObject("data");
					if (article != null) {
						subject = article.getString("title");
						content = article.getString("content");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			articleParts.postValue(new String[]{subject, content});
		}
	}

	public void prepare(Context context, String inputText, ItemVoice voice) {
		this.voice = voice;
		cancelled = false;
		defaultImagePath = PathUtils2.getCachePath("vemultitrack_text_image_default.png");
		if (!FileUtils.isExist(defaultImagePath)) {
			CoreUtils.assetRes2File(context.getAssets(), "vemultitrack_text_image_default.png", defaultImagePath);
		}

		this.context = context;
        scenes = new ArrayList<>();
        // Splitting happens on the caller's thread; generation then runs in the background.
        sentences = TextSplitUtil.splitLines(inputText, 21);
		progressStep = 1F / sentences.size();


		ThreadPoolUtils.executeEx(()->startGeneration(voice));
	}

	public void cancel() {
		cancelled = true;
		handler.removeMessages(1);
		if (executor != null) {
			// Running tasks are interrupted, which ends their awaitWaiter, but they are not
			// flagged; their later onEnd calls are ignored through this class's cancelled flag.
			// The queued tasks that are returned are marked cancelled.
			List<Runnable> list = executor.shutdownNow();
			if (list != null) {
				int len = list.size();
				Runnable runnable;
				for (int i = 0; i < len; i++) {
					runnable = list.get(i);
					if (runnable instanceof ImageSearchTask) {
						((ImageSearchTask) runnable).cancel();
					}
				}
			}
		}

		ThreadPoolUtils.executeEx(this::deleteTempFiles);
	}

	public MutableLiveData<String> getText() {
		return text;
	}

	public MutableLiveData<List<ItemBean>> getResults() {
		return results;
	}

	public MutableLiveData<Float> getProgress() {
		return progress;
	}

	public MutableLiveData<Integer> getTaskCount() {
		return taskCount;
	}

	public MutableLiveData<String[]> getArticleParts() {
		return articleParts;
	}
}
