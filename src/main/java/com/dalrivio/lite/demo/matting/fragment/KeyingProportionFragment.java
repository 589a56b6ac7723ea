/*
 * Aspect-ratio panel for the matting editor. Each of the eight radio buttons sends one fixed
 * width-to-height ratio to the host MattingEditor through setProportion, and the original button
 * sends 0 instead of a ratio. The fragment keeps no selection state of its own. The radio buttons
 * only decide which ratio is sent.
 */
package com.dalrivio.lite.demo.matting.fragment;

import matting.MattingEditor;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrivio.lite.R;
import com.dalrivio.publik.fragment.BaseFragment;

/**
 * @packageName: com.dalrivio.lite.demo.matting.fragment
 */
public class KeyingProportionFragment extends BaseFragment {
    private MattingEditor editor;
    private RadioButton cropOriginalButton;
    private RadioButton proportion1x1Button;
    private RadioButton proportion169Button;
    private RadioButton proportion916Button;
    private RadioButton proportion43Button;
    private RadioButton proportion34Button;
    private RadioButton proportion67Button;
    private RadioButton proportion45Button;

    /**
     * Each radio button is bound to its own handler, and each handler passes a single constant.
     */
    private void initViews() {
        cropOriginalButton = findView(R.id.rbCropOriginal);
        proportion1x1Button = findView(R.id.rbProportion1x1);
        proportion169Button = findView(R.id.rbProportion169);
        proportion916Button = findView(R.id.rbProportion916);
        proportion43Button = findView(R.id.rbProportion43);
        proportion34Button = findView(R.id.rbProportion34);
        proportion67Button = findView(R.id.rbProportion67);
        proportion45Button = findView(R.id.rbProportion45);

        cropOriginalButton.setOnClickListener(this::onCropOriginalClick);
        proportion1x1Button.setOnClickListener(this::onProportion1x1Click);
        proportion169Button.setOnClickListener(this::onProportion169Click);
        proportion916Button.setOnClickListener(this::onProportion916Click);
        proportion43Button.setOnClickListener(this::onProportion43Click);
        proportion34Button.setOnClickListener(this::onProportion34Click);
        proportion67Button.setOnClickListener(this::onProportion67Click);
        proportion45Button.setOnClickListener(this::onProportion45Click);
    }

    private void onCropOriginalClick(View v) {
        // 0 is the value sent for the original framing. Every other button sends a ratio greater
        // than 0.
        editor.setProportion(0);
    }
    private void onProportion1x1Click(View v) {
       editor.setProportion(1);
    }
    private void onProportion169Click(View v) {
        // Float literals keep the division exact. Integer 16/9 would give 1 and match the square
        // button, while 16.0f/9.0f gives about 1.778.
        editor.setProportion(16.0f/9.0f);
    }
    private void onProportion916Click(View v) {
        // 9.0f/16.0f gives 0.5625, a portrait ratio below 1.
        editor.setProportion(9.0f/16.0f);
    }
    private void onProportion43Click(View v) {
        editor.setProportion(4.0f/3.0f);
    }
    private void onProportion34Click(View v) {
        editor.setProportion(3.0f/4.0f);
    }
    private void onProportion67Click(View v) {
        // 6.0f/7.0f is about 0.857, and 4.0f/5.0f below is 0.8. Both are portrait shapes slightly
        // narrower than square.
        editor.setProportion(6.0f/7.0f);
    }
    private void onProportion45Click(View v) {
        editor.setProportion(4.0f/5.0f);
    }

    public static KeyingProportionFragment newInstance() {

        Bundle args = new Bundle();

        KeyingProportionFragment fragment = new KeyingProportionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity is not a MattingEditor; the click
        // handlers need this reference.
        editor = (MattingEditor)context;
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.velite_keying_proportion_layout, container, false);
        return mRoot;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Buttons are looked up only after the layout from onCreateView is inflated.
        initViews();
    }
}
