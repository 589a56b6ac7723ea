/*
 * Lets the user pick a particle effect from sorted categories, downloads and unzips it when its
 * files are absent, and installs its particles in the recorder, with three seek bars that scale
 * the count, size and speed of every particle in the selection. The view model supplies the sort
 * and particle lists. Choosing a particle runs applyParticleInfo, which after short delays clears
 * stale detection data and calls updateParticlePositions. That method either queues startParticles
 * through the handler or waits for a detector result. The host feeds face points and hand reports
 * through onFacePoints and onHandReport, which move anchored particles and clear or restore the
 * effects when detection is lost for more than ten results.
 */
package com.dalrivio.camera.fragment;

import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.mnnkit.entity.HandGestureDetectionReport;
import com.bumptech.glide.Glide;
import com.vecore.base.downfile.utils.DownLoadUtils;
import com.vecore.base.downfile.utils.IDownListener;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.recorder.api.RecorderCore;
import com.dalrivio.camera.R;
import com.dalrivio.camera.adapter.ParticleAdapter;
import com.dalrivio.camera.adapter.SortAdapter;
import com.dalrivio.publik.fragment.BaseFragment;
import com.pelvovik.model.ISortApi;
import com.dalrivio.camera.model.ParticleFragmentViewModel;
import com.dalrivio.camera.model.ParticleInfo;
import com.dalrivio.camera.model.ParticleType;
import com.dalrivio.camera.model.ParticleItem;
import com.dalrivio.camera.utils.StoragePaths;
import face.FacePoints;
import callback.OnItemClickListener;
import store.ParticleSelectionStore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * State lives in currentInfo (the applied selection, null when none), the latest facePoints and
 * handReport, and the flags needsHintRecheck and needsReapply. All of it is read and written from
 * lifecycle, seek bar, touch and handler callbacks as well as the two detection entry points.
 */
public class ParticleFragment extends BaseFragment {
    /**
     * Callbacks to the host: the two setters turn the face or hand detector on or off for the
     * chosen effect, and onSure is forwarded from the confirm button.
     */
    public interface DetectorListener{
        void setFaceDetectEnabled(boolean enabled);
        void setHandDetectEnabled(boolean enabled);
        void onSure();
    }
    /**
     * Particle count that a full num seek bar maps to; syncSeekBars uses the same value to map
     * back.
     */
    private final int maxParticleCount = 300;

    /**
     * Set once detection has been missing long enough for the effects to be cleared; the next
     * non-null face or hand result re-adds the particles and resets it.
     */
    private boolean needsReapply = false;

    private ParticleFragmentViewModel viewModel;
    private RecyclerView sortRecycler;
    private RecyclerView dataRecycler;
    private SortAdapter sortAdapter;
    private ParticleAdapter particleAdapter;
    private View particleView;
    /**
     * Selection whose files exist locally and which has been applied; null before any choice or
     * after resetParticles, and the seek bars are disabled while it is null.
     */
    private ParticleInfo currentInfo;
    private View hintView;
    private DetectorListener detectorListener;
    private TextView hintText;
    private SeekBar numSeekBar;
    private SeekBar sizeSeekBar;
    private SeekBar speedSeekBar;

    public static ParticleFragment newInstance() {

        Bundle args = new Bundle();
        ParticleFragment fragment = new ParticleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Holds the running download only until one of its end callbacks sets it back to null.
     */
    private DownLoadUtils downloader;
    private FacePoints facePoints = null;
    private HandGestureDetectionReport handReport;
    /**
     * Counts consecutive null face or hand results; the face and hand paths share this counter,
     * and any non-null result resets it.
     */
    private int missingFrames = 0;
    /**
     * Posted with delays from applyParticleInfo; both runnables are kept as fields so
     * removeCallbacks can cancel an earlier post of the same one.
     */
    private Runnable clearRunnable = this::clearFacePoints;
    private Runnable updateRunnable = this::runPositionUpdate;

    // Positive while a particle waits for a face or hand detection result
    private final int hintTimeout = 3000;
    /**
     * True while updateParticlePositions found a particle without its detection data; the next
     * non-null face or hand result reruns that method instead of reapplying.
     */
    private boolean needsHintRecheck = false;
    /**
     * Message what value that makes the handler call startParticles; updateParticlePositions
     * removes a pending one before deciding again.
     */
    private final int hintMessage = 12;

    /**
     * Built without a Looper argument, so it is bound to the looper of the thread that creates the
     * fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case hintMessage:
                    startParticles(currentInfo);
                    break;
            }
        }
    };
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Pads get their own layout, and both layouts must provide the ids looked up below.
        if (BaseFragment.isPad(context)) {
            rootView = inflater.inflate(R.layout.vecamera_fragment_particle_layout_pad, container, false);
        } else {
            rootView = inflater.inflate(R.layout.vecamera_fragment_particle_layout, container, false);
        }
        // Scoped to the activity, so the loaded sort and particle lists outlive this fragment's
        // view.
        viewModel = new ViewModelProvider(getActivity(), new ViewModelProvider.AndroidViewModelFactory(getActivity().getApplication())).get(ParticleFragmentViewModel.class);
        sortRecycler = (RecyclerView) findViewById(R.id.rvSort);
        dataRecycler = (RecyclerView) findViewById(R.id.rvData);
        sortAdapter = new SortAdapter(getContext(), Glide.with(this), ContextCompat.getColor(getContext(), R.color.vecamera_transparent_white));
        sortRecycler.setAdapter(sortAdapter);
        particleAdapter = new ParticleAdapter(Glide.with(this));
        dataRecycler.setAdapter(particleAdapter);
        hintView = findViewById(R.id.particleHint);
        hintText = (TextView) findViewById(R.id.tvFacePointHint);
        // The observers are tied to the view lifecycle, so they stop at onDestroyView; loadSorts
        // runs after they are attached, so its result reaches onSortsLoaded.
        viewModel.getSortData().observe(getViewLifecycleOwner(), this::onSortsLoaded);
        viewModel.getParticleData().observe(getViewLifecycleOwner(), this::onParticlesLoaded);
        findViewById(R.id.ivSure).setOnClickListener(this::onSureClick);
        viewModel.loadSorts();
        return rootView;
    }


    /**
     * Drops the last face and hand results, so positioning after a new selection waits for fresh
     * detection.
     */
    private void clearFacePoints() {
        facePoints = null;
        handReport = null;
    }

    private void runPositionUpdate() {
        updateParticlePositions();
    }


    /**
     * The particle view belongs to the activity, not to this fragment's layout, so it is hidden
     * both when the fragment's view goes and when the fragment itself is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        hideParticleView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideParticleView();
    }

    /**
     * Only forwards to the listener; without one, the button does nothing.
     */
    private void onSureClick(View view) {
        if (detectorListener != null) {
            detectorListener.onSure();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Looked up in the activity, so it must already be in the activity's layout when this
        // runs.
        particleView = getActivity().findViewById(R.id.particleView);
        particleView.setOnTouchListener(this::onTouchEmit);
        sortAdapter.setOnItemClickListener((int position, String value) -> onSortSelected(position, value));
        particleAdapter.setOnItemClickListener((int position, ParticleInfo item) -> onParticleSelected(position, item));

        numSeekBar = (SeekBar) findViewById(R.id.sb_num);
        numSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags apply, so setProgress calls from syncSeekBars and resetSeekBars
                // do not write back into the particles.
                if (!fromUser || currentInfo == null || currentInfo.getParticleItems() == null) {
                    return;
                }
                for (ParticleItem item : currentInfo.getParticleItems()) {
                    // Maps progress linearly onto 0..maxParticleCount with integer division: with
                    // max 100, progress 50 gives 50*300/100 = 150 particles. refreshConfig makes
                    // the new value take effect.
                    item.getParticle().getConfig().setMaxParticles((progress * maxParticleCount) / seekBar.getMax());
                    item.getParticle().refreshConfig();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        sizeSeekBar = (SeekBar) findViewById(R.id.sb_size);
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (currentInfo == null || !fromUser) {
                    return;
                }
                for (ParticleItem item : currentInfo.getParticleItems()) {
                    // Size is progress as a fraction of max, so 25 of 100 gives 0.25; syncSeekBars
                    // multiplies it back by max.
                    item.getParticle().setSize(progress * 1.0f / seekBar.getMax());
                    item.getParticle().refreshConfig();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        speedSeekBar = (SeekBar) findViewById(R.id.sb_speed);
        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (currentInfo == null || !fromUser) {
                    return;
                }
                for (ParticleItem item : currentInfo.getParticleItems()) {
                    // Speed uses the same 0..1 fraction as size.
                    item.getParticle().setSpeed(progress * 1.0f / seekBar.getMax());
                    item.getParticle().refreshConfig();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // When the view is recreated while a selection is still held, the bars are re-enabled and
        // set from its particles; without one they sit at half and stay disabled.
        if (currentInfo == null) {
            resetSeekBars();
            disableSeekBars();
        } else {
            enableSeekBars();
            syncSeekBars(currentInfo);
        }
    }

    /**
     * Converts the touch to fractions of the particle view, so x 540 on a 1080-wide view gives
     * 0.5. It moves only particles with no anchor type whose source rendering mode is not 1, and
     * returns true so the view keeps receiving the rest of the gesture.
     */
    private boolean onTouchEmit(View v, MotionEvent event) {
        if (currentInfo != null) {
            for (ParticleItem item : currentInfo.getParticleItems()) {
                if (item.getType() == null && item.getParticle().getConfig().getSourceRendingMode() != 1) {
                    item.getParticle().setEmitPosition(new PointF((event.getX() * 1.0f) / particleView.getWidth(), (event.getY() * 1.0f) / particleView.getHeight()));
                }
            }
        }
        return true;
    }

    private void onSortSelected(int position, String value) {
        // Position 0 acts as the entry that removes the effect: it clears the recorder's particles
        // and the selection, while any other position loads that sort's particles by its value.
        if (position == 0) {
            RecorderCore.clearParticleEffects();
            resetParticles();
            sortAdapter.setUseUncheckedIcon(true);
        } else {
            viewModel.loadParticles(value);
        }
    }

    private void onParticleSelected(int position, ParticleInfo info) {
        applyParticleInfo(info);
    }

    private void onParticlesLoaded(ArrayList<ParticleInfo> arrayList) {
        // -1 leaves no particle checked in the new list.
        particleAdapter.setParticles(arrayList, -1);
    }

    private void onSortsLoaded(List<ISortApi> iSortApis) {
        // With more than one sort, index 1 is selected and its particles are loaded at once, so
        // the list opens on the first entry after index 0; with one sort or none, nothing is
        // selected or loaded.
        sortAdapter.setItems(iSortApis, iSortApis.size() > 1 ? 1 : -1);
        if (iSortApis.size() > 1) {
            viewModel.loadParticles(iSortApis.get(1).getId());
        }
    }

    private void resetSeekBars() {
        sizeSeekBar.setProgress(sizeSeekBar.getMax() / 2);
        numSeekBar.setProgress(numSeekBar.getMax() / 2);
        speedSeekBar.setProgress(speedSeekBar.getMax() / 2);
    }

    /**
     * Marks the sort as selected, then either downloads the effect, whose completion calls this
     * method again, or, when the local path exists, saves the choice, clears the current effects
     * and switches detectors. Detector 1 enables only face detection, 2 only hand detection, and
     * any other value neither.
     */
    private void applyParticleInfo(ParticleInfo info) {
        sortAdapter.setUseUncheckedIcon(false);
        sortAdapter.selectById(info.getSort());
        if (!FileUtils.isExist(info.getLocalPath())) {
            downloadParticle(info);
        } else {
            ParticleSelectionStore.save(getContext(), info);
            currentInfo = info;
            RecorderCore.clearParticleEffects();

            if (detectorListener != null) {
                detectorListener.setFaceDetectEnabled(info.getDetector() == 1);
                detectorListener.setHandDetectEnabled(info.getDetector() == 2);
            }

            // Each post first cancels a pending one so quick re-selection does not stack. Clearing
            // at 300 ms and positioning at 600 ms means updateParticlePositions sees only face or
            // hand data delivered after the clear.
            handler.removeCallbacks(clearRunnable);
            handler.postDelayed(clearRunnable, 300L);
            handler.removeCallbacks(updateRunnable);
            handler.postDelayed(updateRunnable, 600L);
        }
    }

    /**
     * Walks the items in order and places each anchored one from the stored face points or hand
     * report. At the first item whose data is missing, it shows that type's hint, turns on the
     * needed detector and stops, leaving later items unplaced. A hand type repositions all hand
     * items at once through applyHandPoints, and items with no type are skipped.
     */
    private void updateParticlePositions() {
        if (currentInfo == null) return;
        int waitingForHint = 0;
        for (ParticleItem item : currentInfo.getParticleItems()) {
            ParticleType type = item.getType();
            if (type == ParticleType.eyeLeft) {
                if (hasFacePoints()) {
                    // The back camera takes the opposite eye to the front camera, whose preview is mirrored.
                    PointF point = RecorderCore.isFaceFront() ? facePoints.getLeftEye() : facePoints.getRightEye();
                    item.getParticle().setEmitPosition(new PointF(point.x, point.y));
                } else {
                    waitingForHint = hintTimeout;
                    hintText.setText(R.string.vecamera_eye_hint);
                    hintView.setVisibility(View.VISIBLE);
                    if (detectorListener != null) {
                        detectorListener.setFaceDetectEnabled(true);
                    }
                    break;
                }
            } else if (type == ParticleType.eyeRight) {
                if (hasFacePoints()) {
                    PointF point = RecorderCore.isFaceFront() ? facePoints.getRightEye() : facePoints.getLeftEye();
                    item.getParticle().setEmitPosition(new PointF(point.x, point.y));
                } else {
                    waitingForHint = hintTimeout;
                    hintText.setText(R.string.vecamera_eye_hint);
                    hintView.setVisibility(View.VISIBLE);
                    if (detectorListener != null) {
                        detectorListener.setFaceDetectEnabled(true);
                    }
                    break;
                }
            } else if (type == ParticleType.mouth) {
                if (hasFacePoints()) {
                    PointF point = facePoints.getMouth();
                    item.getParticle().setEmitPosition(new PointF(point.x, point.y));
                } else {
                    waitingForHint = hintTimeout;
                    hintText.setText(R.string.vecamera_mouth_hint);
                    hintView.setVisibility(View.VISIBLE);
                    if (detectorListener != null) {
                        detectorListener.setFaceDetectEnabled(true);
                    }
                    break;
                }
            } else if (type == ParticleType.handPoint) {
                if (handReport != null) {
                    applyHandPoints(currentInfo, handReport);
                } else {
                    waitingForHint = hintTimeout;
                    hintText.setText(R.string.vecamera_handpoint_hint);
                    hintView.setVisibility(View.VISIBLE);
                    if (detectorListener != null) {
                        detectorListener.setHandDetectEnabled(true);
                    }
                    break;
                }
            } else if (type == ParticleType.lovePoint) {
                if (handReport != null) {
                    applyHandPoints(currentInfo, handReport);
                } else {
                    waitingForHint = hintTimeout;
                    hintText.setText(R.string.vecamera_lovepoint_hint);
                    hintView.setVisibility(View.VISIBLE);
                    if (detectorListener != null) {
                        detectorListener.setHandDetectEnabled(true);
                    }
                    break;
                }
            } else if (type == ParticleType.handGood) {
                if (handReport != null) {
                    applyHandPoints(currentInfo, handReport);
                } else {
                    waitingForHint = hintTimeout;
                    hintText.setText(R.string.vecamera_handgood_hint);
                    hintView.setVisibility(View.VISIBLE);
                    if (detectorListener != null) {
                        detectorListener.setHandDetectEnabled(true);
                    }
                    break;
                }
            }
        }
        // Cancels a start that is already queued, so a selection that must wait for detection is
        // not shown early.
        handler.removeMessages(hintMessage);
        // With nothing missing, waitingForHint is 0 and the message is sent with no delay, so
        // startParticles runs on the next turn of the looper; otherwise the flag makes the next
        // detection result rerun this method.
        if (waitingForHint > 0) {
            needsHintRecheck = true;
        } else {
            handler.sendEmptyMessageDelayed(hintMessage, waitingForHint);
        }
    }

    private void disableSeekBars() {
        numSeekBar.setEnabled(false);
        sizeSeekBar.setEnabled(false);
        speedSeekBar.setEnabled(false);
    }

    /**
     * Hides the hint, installs the particles of currentInfo into the recorder, shows the particle
     * view and sets the bars to match the particles.
     */
    private void startParticles(ParticleInfo info) {
        hintView.setVisibility(View.GONE);
        applyParticles(currentInfo.getParticleItems());
        enableSeekBars();
        particleView.setVisibility(View.VISIBLE);
        syncSeekBars(currentInfo);
    }

    /**
     * Clears first, so calling this again replaces the recorder's particles instead of adding them
     * a second time.
     */
    private void applyParticles(List<ParticleItem> items) {
        RecorderCore.clearParticleEffects();
        for (ParticleItem item : items) {
            RecorderCore.addPartilce(item.getParticle());
        }
    }

    /**
     * Positions every hand-anchored item from one report; face-anchored and untyped items are left
     * alone.
     */
    private void applyHandPoints(ParticleInfo info, HandGestureDetectionReport report) {
        for (ParticleItem item : info.getParticleItems()) {
            ParticleType type = item.getType();
            if (type == ParticleType.handPoint) {
                positionHandParticle(item, report, type);
            } else if (type == ParticleType.lovePoint) {
                positionHandParticle(item, report, type);
            } else if (type == ParticleType.handGood) {
                positionHandParticle(item, report, type);
            }
        }
    }

    private void positionHandParticle(ParticleItem item, HandGestureDetectionReport report, ParticleType type) {
        // Treats the rect edges as fractions of the frame and mirrors x as 1 - right; the front
        // camera uses the top edge and the back camera uses 1 - bottom. For right 0.7, top 0.3 and
        // width 0.2 on the front camera, handPoint gets (0.3, 0.3).
        PointF emitPos = RecorderCore.isFaceFront() ? new PointF(1 - report.rect.right, report.rect.top) : new PointF(1 - report.rect.right, 1 - report.rect.bottom);
        if (type == ParticleType.handPoint) {
            item.getParticle().setEmitPosition(emitPos);
        } else {
            // Other hand types shift right by half the box width, so the same example gives (0.4,
            // 0.3).
            emitPos.x += report.rect.width() * 0.5f;
            item.getParticle().setEmitPosition(emitPos);
        }
    }

    /**
     * Downloads the zip named by the network data to a path from StoragePaths, using the data's
     * hashCode as the download id.
     */
    private void downloadParticle(final ParticleInfo info) {
        String networkData = info.getNetworkData();
        final String downloadPath = StoragePaths.getDownloadFilePath(networkData);
        downloader = new DownLoadUtils(getContext(), networkData.hashCode(), networkData, downloadPath);
        downloader.DownFile(new IDownListener() {
            @Override
            public void Canceled(long l) {
                downloader = null;
                // A canceled download shows the failure toast only while the fragment is running.
                if (ParticleFragment.this.isRunning) {
                    showToast(getString(R.string.vecamera_download_failed));
                }
            }

            @Override
            public void Finished(long l, String s) {
                downloader = null;
                // Skips the unzip when the fragment has stopped running or the downloaded file is
                // absent.
                if (!ParticleFragment.this.isRunning || !new File(downloadPath).exists()) {
                    return;
                }
                try {
                    // Unzips into the local path and calls applyParticleInfo again, which now
                    // finds the files and applies them; an IOException only prints its trace, and
                    // the selection stays unapplied.
                    FileUtils.unzip(downloadPath, info.getLocalPath());
                    applyParticleInfo(info);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(long l, int i) {

            }

            @Override
            public void onFailed(long l, int i) {
                downloader = null;
                // Code -1 shows the network message even when the fragment is not running, as long
                // as it is still attached.
                if (i == -1) {
                    showToast(R.string.vecamera_please_check_network);
                } else {
                    if (ParticleFragment.this.isRunning) {
                        showToast(getString(R.string.vecamera_download_failed));
                    }
                }
            }
        });
    }

    private void enableSeekBars() {
        numSeekBar.setEnabled(true);
        sizeSeekBar.setEnabled(true);
        speedSeekBar.setEnabled(true);
    }

    private boolean hasFacePoints() {
        return facePoints != null;
    }

    /**
     * Each pass overwrites the bars, so they end up showing the last item's count, size and speed.
     * The count maps back as max*count/300, so 100*150/300 gives 50.
     */
    private void syncSeekBars(ParticleInfo info) {
        for (ParticleItem item : info.getParticleItems()) {
            numSeekBar.setProgress(numSeekBar.getMax()* item.getParticle().getConfig().getMaxParticles()/maxParticleCount);
            sizeSeekBar.setProgress((int)(sizeSeekBar.getMax()*item.getParticle().getSize()));
            speedSeekBar.setProgress((int) (speedSeekBar.getMax() * item.getParticle().getSpeed()));
        }
    }

    /**
     * Re-adds the held selection's particles without repositioning them.
     */
    public void reapplyParticles() {
        if (currentInfo != null) {
            applyParticles(currentInfo.getParticleItems());
        }
    }

    public void hideParticleView() {
        if (particleView != null) {
            particleView.setVisibility(View.GONE);
        }
    }

    /**
     * Forgets the selection and returns the bars, the list and the particle view to their empty
     * state; it does not clear the recorder's effects, which is why onSortSelected clears them
     * first.
     */
    public void resetParticles() {
        hintView.setVisibility(View.GONE);
        resetSeekBars();
        currentInfo = null;
        disableSeekBars();
        particleAdapter.clearChecked();
        particleView.setVisibility(View.GONE);
    }

    public void setDetectorListener(DetectorListener detectorListener) {
        this.detectorListener = detectorListener;
    }

    /**
     * Stores the points before the detector check, so updateParticlePositions can use them even
     * while the selection uses another detector. With a selection held, results are ignored unless
     * its detector is 1.
     */
    public void onFacePoints(FacePoints facePoints) {
        this.facePoints = facePoints;

        if (currentInfo != null && currentInfo.getDetector() != 1) return;
        if (facePoints != null) {
            missingFrames = 0;
            if (currentInfo == null) return;
            // A pending hint check takes priority: rerunning updateParticlePositions may queue
            // startParticles, which installs the particles itself.
            if (needsHintRecheck) {
                needsHintRecheck = false;
                updateParticlePositions();
            } else if (needsReapply) {
                needsReapply = false;
                applyParticles(currentInfo.getParticleItems());
            }
            // The same eye per camera as updateParticlePositions places them on.
            PointF eyeLeftPoint = RecorderCore.isFaceFront() ? this.facePoints.getLeftEye() : this.facePoints.getRightEye();
            PointF eyeRightPoint = RecorderCore.isFaceFront() ? this.facePoints.getRightEye() : this.facePoints.getLeftEye();
            PointF mouthPoint = this.facePoints.getMouth();
            // Moves eye and mouth items on each result; hand and untyped items keep their
            // positions.
            for (ParticleItem item : currentInfo.getParticleItems()) {
                ParticleType type = item.getType();
                if (type == ParticleType.eyeLeft) {
                    item.getParticle().setEmitPosition(new PointF(eyeLeftPoint.x, eyeLeftPoint.y));
                } else if (type == ParticleType.eyeRight) {
                    item.getParticle().setEmitPosition(new PointF(eyeRightPoint.x, eyeRightPoint.y));
                } else if (type == ParticleType.mouth) {
                    item.getParticle().setEmitPosition(new PointF(mouthPoint.x, mouthPoint.y));
                }
            }
        } else {
            missingFrames++;
            // The effect is cleared only on the eleventh consecutive missing result, and only
            // once, because needsReapply then blocks this branch until a result returns.
            if (currentInfo == null || needsHintRecheck || needsReapply || missingFrames <= 10) return;

            needsReapply = true;
            // Clears all effects when the selection has at least one anchored item; a selection of
            // only untyped particles keeps running.
            for (ParticleItem item : currentInfo.getParticleItems()) {
                if (item.getType() == null) continue;
                RecorderCore.clearParticleEffects();
                break;
            }
        }
    }

    /**
     * Mirrors onFacePoints for detector 2: it stores the report, logs and returns when a held
     * selection uses another detector, and otherwise moves hand items or counts missing reports in
     * the same way.
     */
    public void onHandReport(HandGestureDetectionReport report) {
        handReport = report;

        if (currentInfo != null && currentInfo.getDetector() != 2) {
            Log.e(TAG, "setHand: >> " + currentInfo);
            return;
        }
        if (report != null) {
            missingFrames = 0;
            if (currentInfo == null) return;
            if (needsHintRecheck) {
                needsHintRecheck = false;
                updateParticlePositions();
            } else if (needsReapply) {
                needsReapply = false;
                applyParticles(currentInfo.getParticleItems());
            }
            applyHandPoints(currentInfo, report);
        } else {
            missingFrames++;
            // Shares missingFrames with the face path, so face and hand results together count
            // toward the ten-result tolerance.
            if (currentInfo == null || needsHintRecheck || needsReapply || missingFrames <= 10) return;
            needsReapply = true;
            for (ParticleItem item : currentInfo.getParticleItems()) {
                if (item.getType() == null) continue;
                RecorderCore.clearParticleEffects();
                break;
            }
        }
    }
}
