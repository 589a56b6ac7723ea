/*
 * Shows a horizontal list of voice-changer effects for a recording. Picking one applies the filter
 * to the live recorder when RecorderFacade reports ready, and always reports the filter and list
 * position to the host activity, which must implement MusicEditor. The list pairs display names
 * with MusicFilterType ordinals, and effectIndex, when set before the view is built, marks the
 * initially selected item. Cancel and confirm both just go back, because the effect is applied as
 * soon as it is selected.
 */
package com.pelvovik.demo.recorder.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.adapter.VoiceChangerAdapter;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.model.MusicEffectInfo;
import com.vecore.models.MusicFilterType;

import java.util.ArrayList;

import misc.MusicEditor;

import app.recorder.RecorderFacade;

public class AudioEffectFragment extends BaseFragment {

    private VoiceChangerAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Assigned in onAttach by casting the host activity; an activity that does not implement
     * MusicEditor throws ClassCastException there.
     */
    private MusicEditor recorderHost;

    /**
     * Position highlighted when the list is first filled; it only takes effect if setEffectIndex
     * runs before onViewCreated.
     */
    private int effectIndex = 0;

    /**
     * The item's type id is the filter's ordinal, converted back into a MusicFilterType here; the
     * host is updated even when the recorder is not ready, so the choice is kept for later.
     */
    private void onEffectSelected(int position, MusicEffectInfo info) {
        MusicFilterType type = MusicFilterType.valueOf(info.getTypeId());
        if (RecorderFacade.isReady()) {
            RecorderFacade.setMusicFilter(getContext(), type);
        }
        recorderHost.setFilter(type, position);
    }

    /**
     * Selection is not undone on cancel; the last chosen filter stays applied.
     */
    private void onCancelClick(View view) {
        getActivity().onBackPressed();
    }

    private void onSureClick(View view) {
        getActivity().onBackPressed();
    }

    public static AudioEffectFragment newInstance() {
        Bundle arg = new Bundle();
        AudioEffectFragment fragment = new AudioEffectFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    /**
     * Index 0 of the title array is skipped, so the array needs at least 14 entries or this
     * throws; list position 2, for example, is effectName[3] with MUSIC_FILTER_GIRL.
     */
    private ArrayList<MusicEffectInfo> buildEffectList() {
        ArrayList<MusicEffectInfo> list = new ArrayList<>();
        String[] effectName = getResources().getStringArray(R.array.music_filter_titles);
        list.add(new MusicEffectInfo(effectName[1], MusicFilterType.MUSIC_FILTER_NORMAL.ordinal()));
        list.add(new MusicEffectInfo(effectName[2], MusicFilterType.MUSIC_FILTER_BOY.ordinal()));
        list.add(new MusicEffectInfo(effectName[3], MusicFilterType.MUSIC_FILTER_GIRL.ordinal()));
        list.add(new MusicEffectInfo(effectName[4], MusicFilterType.MUSIC_FILTER_MONSTER.ordinal()));
        list.add(new MusicEffectInfo(effectName[5], MusicFilterType.MUSIC_FILTER_CARTOON.ordinal()));
        list.add(new MusicEffectInfo(effectName[6], MusicFilterType.MUSIC_FILTER_REVERB.ordinal()));
        list.add(new MusicEffectInfo(effectName[7], MusicFilterType.MUSIC_FILTER_ECHO.ordinal()));
        list.add(new MusicEffectInfo(effectName[8], MusicFilterType.MUSIC_FILTER_ROOM.ordinal()));
        list.add(new MusicEffectInfo(effectName[9], MusicFilterType.MUSIC_FILTER_DANCE.ordinal()));
        list.add(new MusicEffectInfo(effectName[10], MusicFilterType.MUSIC_FILTER_KTV.ordinal()));
        list.add(new MusicEffectInfo(effectName[11], MusicFilterType.MUSIC_FILTER_FACTORY.ordinal()));
        list.add(new MusicEffectInfo(effectName[12], MusicFilterType.MUSIC_FILTER_ARENA.ordinal()));
        list.add(new MusicEffectInfo(effectName[13], MusicFilterType.MUSIC_FILTER_ELECTRI.ordinal()));
        return list;
    }

    private void setupRecyclerView() {
        ((TextView) findView(R.id.tvTitle)).setText(R.string.vemultitrack_recorder_sound_effects);
        recyclerView = (RecyclerView) findView(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new VoiceChangerAdapter(getContext());
        adapter.setEnabled(true);
        // The adapter hands back an untyped item, which is cast to MusicEffectInfo.
        adapter.setOnItemClickListener((position, info) -> onEffectSelected(position, (MusicEffectInfo) info));
        recyclerView.setAdapter(adapter);
    }

    public void setEffectIndex(int effectIndex) {
        this.effectIndex = effectIndex;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.recorderHost = (MusicEditor) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vemultitrack_fragment_audio_record_effect_layout, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupRecyclerView();
        // The adapter is created in setupRecyclerView, so that call has to come first.
        adapter.setData(buildEffectList(), effectIndex);
        findView(R.id.ivCancel).setOnClickListener((v)->this.onCancelClick(v));
        findView(R.id.ivSure).setOnClickListener((v)->this.onSureClick(v));
    }
}
