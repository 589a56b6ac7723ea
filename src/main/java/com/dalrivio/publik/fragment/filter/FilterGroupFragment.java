/*
 * Hosts one of two child panels in fragmentChild: a lookup list of preset filters or an adjustment
 * panel. Changes from either child become a list of VisualFilterConfig, which goes to the
 * OnFilterGroupListener and to the MediaObject through changeFilterList. newInstance stores the
 * configuration and the start mode in the arguments, onCreate reads them back, and onCreateView
 * opens the chosen child. setMediaObject and setHideBottomMenu need to be called before the view
 * is created. Confirming the adjustment panel stores its parameters in the media's VideoOb tag.
 */
package com.dalrivio.publik.fragment.filter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.MediaObject;
import com.vecore.models.VisualFilterConfig;
import com.pelvovik.manager.UIConfiguration;
import com.dalrivio.publik.R;
import com.dalrivio.publik.fragment.BaseFragment;
import com.dalrivio.camera.fragment.FilterConfigFragment;
import com.dalrivio.publik.fragment.FilterFragmentLookup;
import com.dalrivio.publik.fragment.FilterFragmentLookupBase;
import com.pelvovik.model.VideoOb;
import com.dalrivio.publik.utils.FilterAdjustListener;
import com.dalrivio.camera.utils.IMediaParamImp;
import com.dalrivio.publik.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 滤镜面板
 */
public class FilterGroupFragment extends BaseFragment {
    /**
     * Read from the arguments in onCreate; picks which child is shown first.
     */
    private boolean filterLookupMode = false;
    private RadioButton filterLookupRadio;
    private RadioButton filterConfigRadio;
    private FilterFragmentLookup lookupFragment;
    private FilterConfigFragment configFragment;
    private boolean hideBottomMenu = false;
    private UIConfiguration configuration;
    private MediaObject mediaObject;
    /**
     * Working parameters for the open adjustment panel; rebuilt each time showConfig runs.
     */
    private IMediaParamImp paramImp;
    private TextView resetButton;
    private OnFilterGroupListener filterListener;

    public interface OnFilterGroupListener {
        void onFilterChanged(List<VisualFilterConfig> filters);

        void onSure();
    }

    private void onLookupClick(View v) {
        showLookup();
    }

    private void onConfigClick(View v) {
        showConfig();
    }

    private void onResetClick(View v) {
        // The reset button is made visible only by showConfig, which also creates configFragment.
        configFragment.reset();
    }

    private void onSureClick(View v) {
        if (filterListener != null) {
            filterListener.onSure();
        }
    }

    /**
     * These keys must match the ones read in onCreate.
     */
    public static FilterGroupFragment newInstance(UIConfiguration configuration, boolean filterLookup) {
        Bundle args = new Bundle();
        FilterGroupFragment fragment = new FilterGroupFragment();
        args.putParcelable("configuration", configuration);
        args.putBoolean("filterlookup", filterLookup);
        fragment.setArguments(args);
        return fragment;
    }

    private void showLookup() {
        resetButton.setVisibility(View.GONE);
        // Built once per view and reused on later switches; onDestroyView drops it.
        if (null == lookupFragment) {
            lookupFragment = FilterFragmentLookup.newInstance(configuration.filterUrl, true);
            lookupFragment.setUrls(configuration.mResTypeUrl, configuration.filterUrl);
            lookupFragment.setFilterListener(new FilterFragmentLookupBase.FilterListener() {
                @Override
                public void onFilterChanged(VisualFilterConfig config, int index, String sortId) {
                    // A null choice becomes an empty list, which clears the filters; cancel sends
                    // an empty list the same way.
                    applyLookup(config == null ? new ArrayList<>() : Collections.singletonList(config));
                }

                @Override
                public void cancel() {
                    applyLookup(new ArrayList<>());
                }

                @Override
                public void onSure() {
                    onSureClick(null);
                }
            });
        }
        changeFragment(R.id.fragmentChild, lookupFragment);
    }

    /** The lookup panel's filter (an empty list: none) goes to the listener and the media. */
    private void applyLookup(List<VisualFilterConfig> list) {
        // The listener is told even when there is no media; an InvalidArgumentException from the
        // media is printed and dropped after the listener has already been told.
        if (filterListener != null) {
            filterListener.onFilterChanged(list);
        }
        try {
            if (mediaObject != null) {
                mediaObject.changeFilterList(list);
            }
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    public void showConfig() {
        resetButton.setVisibility(View.VISIBLE);
        if (null == configFragment) {
            configFragment = FilterConfigFragment.newInstance(true);
            configFragment.setMenuVisible(false);
        }
        // mediaObject must already be set, as its tag is read without a null check.
        final Object tag = mediaObject.getTag();
        // Starts from copy() of the parameters on the media's VideoOb, or from fresh ones when the
        // tag is not a VideoOb or holds none.
        if (tag instanceof VideoOb) {
            IMediaParamImp imp = ((VideoOb) tag).getMediaParamImp();
            if (imp != null) {
                paramImp = imp.copy();
            } else {
                paramImp = new IMediaParamImp();
            }
        } else {
            paramImp = new IMediaParamImp();
        }
        // Ensures getLookupConfig is non-null for the panel, using a config built with null.
        if (paramImp.getLookupConfig() == null) {
            VisualFilterConfig config = new VisualFilterConfig(null);
            paramImp.setLookupConfig(config);
        }
        // The panel receives its own copy, while the adjust listener hands back paramImp, which is
        // what onApply, onProgress and onSure read.
        IMediaParamImp imp1 = paramImp.copy();
        configFragment.setMediaParam(imp1);
        configFragment.setFilterAdjustListener(new FilterAdjustListener() {
            @Override
            public void onApply() {
                // Apply tells the listener and updates the media; onProgress below only updates
                // the media, so live dragging does not notify the listener.
                final List<VisualFilterConfig> list = TimeUtils.getFilterList(paramImp);
                try {
                    if (filterListener != null) {
                        filterListener.onFilterChanged(list);
                    }
                    mediaObject.changeFilterList(list);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public IMediaParamImp getMediaParam() {
                return paramImp;
            }

            @Override
            public void onItemProgress(int type, float p) {

            }

            @Override
            public void onProgress(float progress) {
                final List<VisualFilterConfig> list = TimeUtils.getFilterList(paramImp);

                try {
                    mediaObject.changeFilterList(list);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }

        });
        configFragment.setListener(new FilterConfigFragment.OnConfigListener() {
            @Override
            public void onSure() {
                // Confirm writes paramImp onto the media's VideoOb, wrapping the media in a new
                // one when the tag is something else; it does not call the group listener's
                // onSure.
                Object tag = mediaObject.getTag();
                VideoOb ob;
                if (tag instanceof VideoOb) {
                    ob = (VideoOb) tag;
                } else {
                    ob = new VideoOb(mediaObject);
                }
                ob.setMediaParamImp(paramImp);
                mediaObject.setTag(ob);
            }

            @Override
            public void onCancel() {
            }
        });
        changeFragment(R.id.fragmentChild, configFragment);
    }

    public void setHideBottomMenu(boolean hideBottomMenu) {
        this.hideBottomMenu = hideBottomMenu;
    }

    public void setMediaObject(MediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageTitle = getString(R.string.filter);
        // The arguments must be present, as newInstance sets them.
        filterLookupMode = getArguments().getBoolean("filterlookup");
        configuration = getArguments().getParcelable("configuration");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.vepub_fragment_filter_group, container, false);
        filterLookupRadio = (RadioButton) findViewById(R.id.rbFilterLookup);
        resetButton = (TextView) findViewById(R.id.btnReset);
        filterLookupRadio.setOnClickListener(this::onLookupClick);
        filterConfigRadio = (RadioButton) findViewById(R.id.rbFilterConfig);
        filterConfigRadio.setOnClickListener(this::onConfigClick);
        // Both radios are set by hand to match the starting child.
        if (filterLookupMode) {
            filterLookupRadio.setChecked(true);
            filterConfigRadio.setChecked(false);
            showLookup();
        } else {
            filterLookupRadio.setChecked(false);
            filterConfigRadio.setChecked(true);
            showConfig();
        }
        // hideBottomMenu is read only here, so setHideBottomMenu must come before the view is
        // created.
        findViewById(R.id.rlBottomMenu).setVisibility(hideBottomMenu ? View.GONE : View.VISIBLE);
        resetButton.setOnClickListener(this::onResetClick);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The children are dropped with the view, so the next onCreateView builds new ones.
        configFragment = null;
        lookupFragment = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The sure icon is wired after onCreateView has returned the root.
        findViewById(R.id.ivSure).setOnClickListener(this::onSureClick);
    }

    public void setOnFilterGroupListener(OnFilterGroupListener l) {
        this.filterListener = l;
    }
}
