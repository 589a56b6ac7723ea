package com.dalrivio.publik.fragment.speed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalrivio.publik.R;
import com.dalrivio.publik.fragment.BaseFragment;
import com.pelvovik.adapter.SpeedCurveAdapter;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.CurveInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.vm.SpeedCurveFragmentViewModel;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;

/**
 * The curve speeds of a clip: the preset curves (the first is the original speed); a tapped curve
 * plays at once on the clip of the layer host (its scene's first media, else its collage's media).
 */
public class SpeedCurveFragment extends BaseFragment {

    /** What the panel changes: a scene of the video, or a collage. */
    public interface LayerHost {
        Scene getScene();

        CollageInfo getCollageInfo();

        void onSure();
    }

    /** Told to hide (true) or show the speed panel's own controls. */
    public interface ControlListener {
        void onControlHidden(boolean hide);
    }

    private LayerHost host;
    private ControlListener controlListener;
    private CurveInfo curveInfo;

    public static SpeedCurveFragment newInstance() {
        SpeedCurveFragment fragment = new SpeedCurveFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public void setLayerHost(LayerHost host) {
        this.host = host;
    }

    public void setControlListener(ControlListener listener) {
        controlListener = listener;
    }

    /** The curve chosen, null while none is. */
    public CurveInfo getCurveInfo() {
        return curveInfo;
    }

    /** Plays the media at the curve's speeds (null or the original: even speed) and keeps the curve in its VideoOb. */
    public static void applyCurve(MediaObject media, CurveInfo curve) {
        media.setSpeed(curve == null ? null : curve.getSpeedPoint());
        Object tag = media.getTag();
        VideoOb ob = tag instanceof VideoOb ? (VideoOb) tag : new VideoOb(media);
        ob.setCurveInfo(curve);
        media.setTag(ob);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vepub_fragment_speed_curve, container, false);
        RecyclerView list = findView(R.id.rv_curve);
        list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        SpeedCurveAdapter adapter = new SpeedCurveAdapter(Glide.with(this), getContext());
        adapter.setEnabled(true);
        adapter.setOnItemClickListener((position, curve) -> onCurveClick(curve));
        list.setAdapter(adapter);
        SpeedCurveFragmentViewModel model = new ViewModelProvider(this).get(SpeedCurveFragmentViewModel.class);
        model.getCurveList().observe(getViewLifecycleOwner(), curves -> {
            adapter.setCurves(curves, -1);
            if (curveInfo != null) {
                adapter.selectById(curveInfo.getId());
            }
        });
        model.loadCurvesInBackground(getContext());
        if (controlListener != null) {
            controlListener.onControlHidden(false);
        }
        return rootView;
    }

    private void onCurveClick(CurveInfo curve) {
        curveInfo = curve.copy();
        MediaObject media = currentMedia();
        if (media != null) {
            applyCurve(media, curveInfo);
        }
    }

    private MediaObject currentMedia() {
        if (host == null) {
            return null;
        }
        Scene scene = host.getScene();
        if (scene != null) {
            return scene.getAllMedia().isEmpty() ? null : scene.getAllMedia().get(0);
        }
        CollageInfo collage = host.getCollageInfo();
        return collage == null ? null : collage.getMediaObject();
    }
}
