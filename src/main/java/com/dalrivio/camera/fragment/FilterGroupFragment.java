/*
 * Switches the child container R.id.fragmentChild between the lookup filter list and a tone
 * settings panel using two radio buttons; the "filterlookup" argument picks the panel shown first.
 * The parcelable network configuration from the arguments supplies the lookup panel's URLs. Each
 * tone change rebuilds the recorder's tone list from an IMediaParamImp, and the confirm button
 * forwards to the OnSureListener.
 */
package com.dalrivio.camera.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.Nullable;

import com.vecore.recorder.api.RecorderCore;
import com.dalrivio.camera.R;
import com.dalrivio.camera.api.manager.NetWorkConfiguration;
import com.dalrivio.publik.fragment.BaseFragment;
import com.dalrivio.camera.utils.IMediaParamImp;
import app.editor.MediaUtils;
import com.dalrivio.camera.utils.ParamChangeListener;

/**
 * 滤镜分组碎片
 */
public class FilterGroupFragment extends BaseFragment {

    /**
     * 是否默认显示 Lookup 滤镜
     */
    private boolean lookupMode = false;

    /**
     * Read in onCreate from the "configuration" argument; its URLs go to the lookup fragment when
     * that fragment is created.
     */
    private NetWorkConfiguration netConfig;

    /**
     * Child panels are created on first use, reused across switches and dropped in onDestroyView.
     */
    private FilterFragmentLookup lookupFragment;

    private FilterConfigFragment configFragment;

    private RadioButton lookupRadio;

    private RadioButton configRadio;
    /**
     * Replaced on each showConfigFragment call; the config fragment receives a copy, while the
     * listener reads and rebuilds tones from this instance.
     */
    private IMediaParamImp mediaParam;


    public FilterGroupFragment() {
    }

    /** The panel's title. */
    private String title;

    public static FilterGroupFragment newInstance(NetWorkConfiguration netConfig, boolean lookupMode) {

        FilterGroupFragment fragment = new FilterGroupFragment();
        Bundle args = new Bundle();
        args.putParcelable("configuration", netConfig);
        args.putBoolean("filterlookup", lookupMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getString(R.string.filter);
        // The keys match those written by newInstance.
        lookupMode = getArguments().getBoolean("filterlookup");
        netConfig = getArguments().getParcelable("configuration");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vecamera_fragment_filter_group, container, false);
        lookupRadio = (RadioButton) findViewById(R.id.rbFilterLookup);
        lookupRadio.setOnClickListener(this::onLookupClick);

        configRadio = (RadioButton) findViewById(R.id.rbFilterConfig);
        configRadio.setOnClickListener(this::onConfigClick);


        if (lookupMode)
            showLookupFragment();
        else
            showConfigFragment();
        // Runs after layout and reflects only the initial lookupMode, not later radio clicks.
        lookupRadio.post(this::syncRadioState);
        findViewById(R.id.ivSures).setOnClickListener(this::onSureClick);
        return rootView;
    }

    private void showLookupFragment() {
        if (lookupFragment == null) {
            lookupFragment = FilterFragmentLookup.newInstance();
            // Lookup 使用 typeUrl/appDataUrl
            lookupFragment.setUrls(netConfig.mTypeUrl, netConfig.mAppDataUrl);
        }
        changeFragment(R.id.fragmentChild, lookupFragment);
    }

    private void onConfigClick(View v) {
        showConfigFragment();
    }

    private void onLookupClick(View v) {
        showLookupFragment();
    }

    private void syncRadioState() {
        if (lookupMode) {
            lookupRadio.setChecked(true);
            configRadio.setChecked(false);
        } else {
            lookupRadio.setChecked(false);
            configRadio.setChecked(true);
        }
    }


    private void onSureClick(View view) {
        if (listener != null) {
            listener.onSure();
        }
    }

    /**
     * 视图被销毁时，置空碎片对象，以便重新创建等操作
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        configFragment = null;
        // Nulling both panels means the next view creates fresh child fragments.
        lookupFragment = null;
    }

    public interface OnSureListener {
        void onSure();
    }

    public OnSureListener listener;

    public void setOnFilterClickListener(OnSureListener listener) {
        this.listener = listener;
    }

    /**
     * Each call starts from a new IMediaParamImp, so earlier tone adjustments are not carried into
     * it.
     */
    public void showConfigFragment() {
        if (configFragment == null)
            configFragment = FilterConfigFragment.newInstance();
        mediaParam = new IMediaParamImp();
        configFragment.setMediaParam(mediaParam.copy());
        configFragment.setParamChangeListener(new ParamChangeListener() {
            @Override
            public void onToneChanged() {
                // The full tone list is rebuilt from mediaParam on every change.
                RecorderCore.setToneList(MediaUtils.buildToneList(mediaParam));
            }

            @Override
            public void onIndexChanged(int index, float value) {
            }

            @Override
            public IMediaParamImp getMediaParam() {
                return mediaParam;
            }

            @Override
            public void onValueChanged(float param) {
                RecorderCore.setToneList(MediaUtils.buildToneList(mediaParam));
            }
        });
        changeFragment(R.id.fragmentChild, configFragment);
    }

}
