/*
 * Lets the user pick a duration on a ruler seekbar and toggle a dubbing option, then hands both to
 * a DurationListener on OK, or calls its onClose on the close icon. The starting value travels in
 * the argument bundle from newInstance, is read in onAttach, and is pushed into the seekbar once
 * it has been laid out. Every seek callback overwrites the stored duration, so OK always sends the
 * last position the ruler reported. onAttach runs before onCreateView, so the value is already set
 * when the seekbar sync is queued.
 */
package com.pelvovik.fragment.book;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.ui.RulerSeekbarDuration;

public class DurationFragment extends BaseFragment implements View.OnClickListener {
    private TextView tvOk;
    private ImageView imgAll;
    private ImageView imgClose;

    private final float minDuration = 5f;
    private final float maxDuration = 55f;
    /**
     * Seeded from the "_duration" argument, then replaced by each seek callback; this field, not
     * the ruler, is what onConfirm receives.
     */
    private float duration;
    private RulerSeekbarDuration rulerSeekbar;
    /**
     * Flipped by taps on the icon or on its row; it starts false, so the first tap turns dubbing
     * on.
     */
    private boolean useDubbing = false;
    private DurationListener listener;

    @SuppressLint("NotifyDataSetChanged")
    private void initViews() {
        tvOk = rootView.findViewById(R.id.tv_ok);
        imgAll = rootView.findViewById(R.id.img_all);
        imgClose = rootView.findViewById(R.id.img_close);
    }

    /**
     * Runs through post in initListeners, so the ruler gets the stored value only after it has
     * been attached and measured.
     */
    private void syncSeekbar() {
        rulerSeekbar.setValue(duration);
    }

    public static DurationFragment newInstance(float duration) {
        DurationFragment fragment = new DurationFragment();
        Bundle bundle = new Bundle();
        // The key must match the one read back in onAttach.
        bundle.putFloat("_duration", duration);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void initListeners() {
        tvOk.setOnClickListener(this);
        imgAll.setOnClickListener(this);
        // This row and the icon go through the same branch of onClick, so tapping either one
        // toggles dubbing.
        findView(R.id.ll_generate_dubbing).setOnClickListener(this);
        imgClose.setOnClickListener(this);

        rulerSeekbar = (RulerSeekbarDuration) findView(R.id.rs_speed);
        rulerSeekbar.post(() -> syncSeekbar());
        rulerSeekbar.setOnSeekListener(new RulerSeekbarDuration.OnSeekListener() {
            @Override
            public void onSeek(float value) {
                // The start, move and end callbacks all store the value, so the duration is
                // current at any point in a drag.
                duration = (value);
            }

            @Override
            public void onSeekEnd(float value) {
                duration = (value);
            }

            @Override
            public void onSeekStart(float value) {
                duration = (value);
            }
        });
    }

    public void setListener(DurationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // getFloat gives 0 if the key is missing.
            duration = arguments.getFloat("_duration");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_ok) {
            listener.onConfirm(useDubbing, duration);
        } else if (v.getId() == R.id.img_all || v.getId() == R.id.ll_generate_dubbing) {
            // Two taps go from false (grey icon, white label) to true (orange) and back to false,
            // so icon, label and flag stay in step.
            if (useDubbing) {
                useDubbing = false;
                imgAll.setImageResource(R.drawable.toning_all_n);
                ((TextView) findView(R.id.tv_use_dubbing)).setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
            } else {
                useDubbing = true;
                imgAll.setImageResource(R.drawable.toning_all_p);
                ((TextView) findView(R.id.tv_use_dubbing)).setTextColor(ContextCompat.getColor(requireContext(), R.color.main_orange));
            }
        } else if (v.getId() == R.id.img_close) {
            listener.onClose();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vemultitrack_book_fragment_duration, container, false);

        // initViews must run first: initListeners attaches click handlers to the views it looks
        // up.
        initViews();
        initListeners();


        return rootView;
    }

    public interface DurationListener {
        void onConfirm(boolean isUseDubbing, float duration);

        void onClose();
    }
}
