/*
 * Lets the user mark a trim range on each of several videos, then trims the marked ones one at a
 * time and opens the editing screen. start() passes a list of file paths in the Intent. initViews
 * turns each path into an AV entry and a tab, and selecting a tab loads that entry into the
 * trimmer view. The title bar's next action starts a chain: processClipAt walks clipList by index,
 * and trimClip runs a command on an IO thread for each entry flagged isClip. onTrimFinished then
 * moves on to the next index on the main thread, and once the index passes the end the list goes
 * to DissolveEditActivity2.
 */
package com.dalmeren.dissolvekge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.FileManager;
import com.dalmeren.component.trim.VideoTrimmerView;
import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.ui.R;
import com.dalmeren.util.CommUtil;
import com.google.android.material.tabs.TabLayout;
import com.lansosdk.videoeditor.VideoEditor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.playlist.AvPlaylist;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import videoedit.VideoEditListener;
import videoedit.VideoUtils;
import rx.schedulers.Schedulers;

public class DissolveActivity extends BaseActivity {

    /** The trim's events, handed on to this screen (an Activity's own onStart is its lifecycle). */
    private final VideoEditListener trimCallback = new VideoEditListener() {
        @Override
        public void onFinish2(String outputPath) {
            DissolveActivity.this.onFinish2(outputPath);
        }

        @Override
        public void onStart() {
            onTrimStart();
        }

        @Override
        public void onProgress(int progress) {
            DissolveActivity.this.onProgress(progress);
        }

        @Override
        public void onProgress(String progress) {
            DissolveActivity.this.onProgress(progress);
        }
    };

    /**
     * Holds one AV per Intent path, in tab order. The same objects are handed to the trimmer view
     * through setAV, and trimClip reads their start and end positions and their isClip flag.
     */
    private List<AV> clipList = new ArrayList<>();
    /**
     * Collects each entry, trimmed or not, once the trim chain has passed it, in list order.
     */
    private List<AV> processedList = new ArrayList<>();

    private TabLayout tabLayout;
    private VideoTrimmerView trimmerView;
    private VideoEditor videoEditor;
    /**
     * Kept so onDestroy can cancel a trim still running. Only the latest trim's subscription is
     * held, and trims run one at a time.
     */
    private Subscription trimSubscription;

    /**
     * Wraps the list in an AvPlaylist and passes it as an extra keyed by the target class's simple
     * name. When processClipAt calls this, trimmed entries already point at their trimmed files,
     * because onTrimFinished rewrites the path on these same AV objects.
     */
    private void startEditActivity(List<AV> clipList) {
        AvPlaylist playlist = new AvPlaylist();
        playlist.avs = clipList;
        Intent intent1 = new Intent(this, DissolveEditActivity2.class);
        intent1.putExtra(DissolveEditActivity2.class.getSimpleName(), playlist);
        startActivity(intent1);
    }

    private static void onTrimFailed(Throwable e) {
    }

    /**
     * Index of the entry the trim chain is working on. It is reset to 0 on each press of the next
     * action and advanced by onTrimFinished or processClipAt.
     */
    private int clipIndex = 0;



    /**
     * On success, onTrimFinished continues the chain. On failure the chain stops, the progress
     * dialog closes and a toast reports the failure, leaving clipIndex at this entry.
     */
    private void trimClip(AV av){
        String inputPath = av.getVideoPath();
        String fileName = inputPath.substring(inputPath.lastIndexOf("/") + 1);
        // The output name is "trim_" plus the input's last path segment, so /sdcard/a.mp4 becomes
        // trim_a.mp4 in FileManager's temp location. With no slash, lastIndexOf gives -1 and the
        // whole path is used. Two inputs with the same file name map to the same temp file.
        String outputPath = FileManager.get().getTemp(String.format("%s_%s", "trim", fileName));
        long startTime = av.startPostion;
        long endTime = av.endPostion;
        String startString = VideoUtils.formatTimeHms(startTime / 1000L);

        // Positions are divided by 1000 before formatting: startPostion 5000 and endPostion 12000
        // give -ss formatTimeHms(5) and -t formatTimeHms(7). Integer division drops any remainder
        // below 1000.
        String duration2 = VideoUtils.formatTimeHms((endTime - startTime) / 1000L);
        ArrayList<String> cmdList = new ArrayList();
        cmdList.add("-i");
        cmdList.add(inputPath);
        cmdList.add("-ss");
        cmdList.add("" + startString);
        cmdList.add("-t");
        cmdList.add("" + duration2);
        // Audio is copied as is, while video is re-encoded with libx264 at the fastest preset; -y
        // lets the command overwrite an existing output file.
        cmdList.add("-acodec");
        cmdList.add("copy");
        cmdList.add("-vcodec");
        cmdList.add("libx264");
        cmdList.add("-preset");
        cmdList.add("ultrafast");
        cmdList.add("-y");
        cmdList.add(outputPath);
        String[] command = new String[cmdList.size()];
        cmdList.toArray(command);
        // runFfmpeg runs on an IO thread, and both outcomes arrive on the main thread, where the
        // dialog and toast calls are made.
        trimSubscription = Observable.create(emitter -> runFfmpeg(command, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o ->
                        onTrimFinished(av, outputPath, o), e -> {
                    onTrimFailed(e);
                    dismissProgressDialog();
                    showToast("裁剪失败");
                });
    }

    @Keep
    public static void start(Activity context, ArrayList<String> paths) {
        Intent intent = new Intent(context, DissolveActivity.class);
        intent.putStringArrayListExtra("paths", paths);
        context.startActivity(intent);
    }

    /**
     * Hides the underline in every tab's custom view; onTabSelected then shows the selected tab's
     * underline, so only that one stays visible.
     */
    private void hideTabLines(){
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab == null) {
                continue;
            }
            View view = tab.getCustomView();
            if (view != null) {
                view.findViewById(R.id.tab_line_view).setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void initViews() {
        // The next action starts the trim chain only when clipList has entries, and clipIndex is
        // reset so the chain begins at the first entry.
        setTitleBar(getString(R.string.dissolve_title), v -> onBackPressed())
                .setRightText(getString(R.string.next_action), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!CommUtil.isEmpty(clipList)){
                            showProgressDialog("裁剪中");
                            clipIndex = 0;
                            processClipAt(clipIndex);
                        }
                    }
                });

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        trimmerView = findViewById(R.id.videoTrimmerView);
        videoEditor = new VideoEditor();
        // Each path becomes one AV and one tab at the same index. onTabSelected relies on this to
        // map the selected position back to clipList and paths.
        List<String> paths = getIntent().getStringArrayListExtra("paths");
        for(int i=0;i<paths.size();i++){
            AV item = new AV();
            item.setVideoPath(paths.get(i));
            clipList.add(item);
            tabLayout.addTab(tabLayout.newTab());
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab == null) {
                continue;
            }
            tab.setCustomView(R.layout.layout_tab_item);
            View view = tab.getCustomView();
            if (view != null) {
                TextView tabItemTv = view.findViewById(R.id.tab_item_tv);
                View lineView = view.findViewById(R.id.tab_line_view);
                tabItemTv.setText("视频" + (i + 1));
                // Tabs are labelled 视频1, 视频2 and so on by 1-based index. Only the first starts
                // with its underline shown, matching the tab that TabLayout selects when the first
                // tab is added.
                lineView.setVisibility(i == 0 ? View.VISIBLE : View.INVISIBLE);
            }
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                hideTabLines();
                if (tab != null) {
                    View view = tab.getCustomView();
                    if (view != null) {
                        view.findViewById(R.id.tab_line_view).setVisibility(View.VISIBLE);
                    }
                }

                // The current video is paused and reset before the selected entry's AV and path
                // are loaded, and the listener is attached again for the new video.
                trimmerView.pauseVideo();
                trimmerView.resetVideo();
                trimmerView.setAV(clipList.get(tabLayout.getSelectedTabPosition()));
                trimmerView.loadVideo(paths.get(tabLayout.getSelectedTabPosition()));
                trimmerView.setOnTrimVideoListener(trimCallback);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The first tab was selected when it was added, before the listener above existed, so its
        // video is loaded here directly; this needs a non-empty paths list.
        trimmerView.loadVideo(paths.get(0));
        trimmerView.setAV(clipList.get(0));
        trimmerView.setOnTrimVideoListener(trimCallback);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews finds its views in this layout.
        setContentView(R.layout.activity_dissolve);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing keeps a trim that finishes after destruction from calling back into this
        // activity.
        if (trimSubscription != null) {
            trimSubscription.unsubscribe();
        }
        trimmerView.releaseVideo();
    }

    @Override
    public void onPause() {
        super.onPause();
        trimmerView.pauseVideo();
        trimmerView.setRestoreState(true);
    }

    // Runs the trim command and reports the result to the subscriber.
    private void runFfmpeg(String[] command, Subscriber emitter) {

        // An exit code of 0 emits true. Any other code, or a thrown exception, becomes an error,
        // which trimClip's error handler turns into the failure toast.
        try {
            int state = videoEditor.executeVideoEditor(command);
            if (state == 0) {
                emitter.onNext(true);
            } else {
                IOException exception = new IOException();
                emitter.onError(exception);
            }
        } catch (Exception e) {
            emitter.onError(e);
        }
        emitter.onCompleted();
    }

    /**
     * Advances clipIndex instead of taking a position. Only one trim runs at a time, so clipIndex
     * still names the entry just trimmed. The path is swapped for the trimmed file before the
     * entry is recorded and the next one starts.
     */
    private void onTrimFinished(AV item, String newVideoPath, Object o) {
        clipIndex++;
        item.setVideoPath(newVideoPath);
        processedList.add(item);
        processClipAt(clipIndex);

    }

    // Trims the marked clips one after another, then opens the editor.
    private void processClipAt(int pos){
        // Example with three entries where only the second is flagged: entry 0 is recorded, entry
        // 1 starts a trim, its completion records it and processes entry 2, and then pos 3 closes
        // the dialog and opens the editor.
        if(pos >= clipList.size()){
            dismissProgressDialog();
            startEditActivity(clipList);
        }
        else
        {
            AV clip = clipList.get(pos);
            // An unflagged entry is recorded unchanged and the method recurses at once, one level
            // per consecutive unflagged entry. A flagged entry ends the recursion until its trim
            // completes.
            if(clip.isClip){
                trimClip(clip);
            }
            else{
                processedList.add(clip);
                clipIndex = pos + 1;
                processClipAt(clipIndex);
            }
        }
    }

    /**
     * Empty hooks that trimCallback forwards trimmer events to.
     */
    public void onTrimStart() {

    }

    public void onFinish2(String path) {

    }

    public void onProgress(int progress) {

    }

    public void onProgress(String content) {

    }
}
