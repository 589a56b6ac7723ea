/*
 * A fragment for a subtitle's border width, border colour, shadow colour and a size value. Three
 * horizontal lists pick from shared CacheData item lists, and a seek bar sets the size. Each
 * choice is forwarded through sendSettingChangedEvent with its own code: 24 for width, 25 for
 * border colour, 26 for shadow colour and 30 for size. newInstance stores the starting size in the
 * arguments, onCreate reads it, and onCreateView builds and wires every view before returning it.
 */
package com.dalmeren.subtitles.subviews;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmeren.common.BaseFragment;
import com.dalmeren.common.ResourceCacheLoader;
import com.dalmeren.component.ColorPickerDialog;
import com.dalmeren.data.CacheData;
import com.dalmeren.subtitles.adapter.SettingItemRecyclerAdapter;
import com.dalmeren.ui.R;

import java.util.concurrent.TimeUnit;

import app.editor.model.MenuAction;
import io.reactivex.android.schedulers.AndroidSchedulers;
import app.util.Logger;

/**
 * 配色
 */
public class SettingTextStyleFragment extends BaseFragment {

    private RecyclerView borderWidthList;
    private RecyclerView borderColorList;
    private RecyclerView shadowColorList;
    private TextView sizeText;
    private SeekBar sizeSeekBar;

    /**
     * Holds the starting size and then the last user-chosen one. It defaults to 15 when arguments
     * exist without the key, and stays 0 when there are no arguments.
     */
    private int sizeValue;

    private void initViews(View view){
        // Runs before any adapter is built, so it completes before the CacheData lists are read
        // below.
        new ResourceCacheLoader().initAll();

        borderWidthList=(RecyclerView) view.findViewById(R.id.borderWidthListView);

        borderColorList=(RecyclerView) view.findViewById(R.id.borderColorListView);

        shadowColorList=view.findViewById(R.id.shadowColorListView);

        borderWidthList.setLayoutManager(new LinearLayoutManager(getContext(),RecyclerView.HORIZONTAL,false));
        borderColorList.setLayoutManager(new LinearLayoutManager(getContext(),RecyclerView.HORIZONTAL,false));
        shadowColorList.setLayoutManager(new LinearLayoutManager(getContext(),RecyclerView.HORIZONTAL,false));
        sizeText = view.findViewById(R.id.tv_size);
        sizeSeekBar = view.findViewById(R.id.size_seekbar);

        // Width choices are forwarded as received, with no null check, unlike the two colour
        // lists.
        borderWidthList.setAdapter(new SettingItemRecyclerAdapter(activity, CacheData.titleStrokeList, false, new SettingItemRecyclerAdapter.OnItemSelectListener() {
            @Override
            public void onSelect(MenuAction itemData) {
                sendSettingChangedEvent(24, itemData);
            }
        }));

        borderColorList.setAdapter(new SettingItemRecyclerAdapter(activity, CacheData.colorList, true, new SettingItemRecyclerAdapter.OnItemSelectListener() {
            @Override
            public void onSelect(MenuAction itemData) {
                if(itemData!=null){
                    // The colour-pad entry opens a picker instead of sending itself. The confirmed
                    // colour string is wrapped in a fresh MenuAction whose only set field is the
                    // value.
                    if(itemData.getAction()== MenuAction.ACTION_COLOR_PAD){
                        ColorPickerDialog colorPickerDialog=new ColorPickerDialog(getContext(),"");
                        colorPickerDialog.setConfirmListener(new ColorPickerDialog.ColorConfirmListener() {
                            @Override
                            public void onColorConfirmed(String color) {
                                MenuAction menuAction=new MenuAction();
                                menuAction.setValue(color);
                                sendSettingChangedEvent(25, menuAction);
                            }
                        });
                        colorPickerDialog.setOutCancel(false);
                        colorPickerDialog.show();
                    }else{
                        sendSettingChangedEvent(25, itemData);
                    }
                }
            }
        }));

        shadowColorList.setAdapter(new SettingItemRecyclerAdapter(activity, CacheData.colorList, true, new SettingItemRecyclerAdapter.OnItemSelectListener() {
            @Override
            public void onSelect(MenuAction itemData) {

                // Same flow as the border colour list, but both paths send code 26.
                if(itemData!=null){
                    if(itemData.getAction()== MenuAction.ACTION_COLOR_PAD){
                        ColorPickerDialog colorPickerDialog=new ColorPickerDialog(getContext(),"");
                        colorPickerDialog.setConfirmListener(new ColorPickerDialog.ColorConfirmListener() {
                            @Override
                            public void onColorConfirmed(String color) {
                                MenuAction menuAction=new MenuAction();
                                menuAction.setValue(color);
                                sendSettingChangedEvent(26, menuAction);
                            }
                        });
                        colorPickerDialog.setOutCancel(false);
                        colorPickerDialog.show();
                    }else{
                        sendSettingChangedEvent(26, itemData);
                    }
                }
            }
        }));
        // The bar runs 0..200 and is placed at the starting size before its listener is attached,
        // so this setProgress sends no event.
        sizeSeekBar.setMax(200);
        sizeSeekBar.setProgress(sizeValue);
        sizeText.setText(getString(R.string.text_size_format, sizeValue));
        io.reactivex.subjects.PublishSubject.<Integer>create().debounce(200L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(integer -> {
            integer = Math.max(integer, 5);
            sizeText.setText(getString(R.string.text_size_format, integer));
            sendSettingChangedEvent(30, new MenuAction(0, -1, "", String.valueOf(integer)));
        }, Logger::logException);

        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Values below 5 are raised to 5: dragging to 3 stores, shows and sends 5,
                    // while the bar itself stays at 3. The size travels as a string in the
                    // MenuAction value.
                    sizeValue = Math.max(progress, 5);
                    sizeText.setText(getString(R.string.text_size_format, sizeValue));
                    sendSettingChangedEvent(30, new MenuAction(0, -1, "", String.valueOf(sizeValue)));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    public static SettingTextStyleFragment newInstance(int field) {
        Bundle args = new Bundle();
        args.putInt("field", field);
        SettingTextStyleFragment fragment = new SettingTextStyleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Arguments are null only when the fragment is made without newInstance, and then
            // sizeValue keeps 0.
            sizeValue = getArguments().getInt("field", 15);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_text_style, null);
        // initViews runs here rather than in onViewCreated, so every view is wired before the
        // fragment returns it.
        initViews(view);
        return view;
    }
}
