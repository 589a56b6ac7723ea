/*
 * Shows a grid of chat bubble background options and reports the one the user taps. Construction
 * builds the option list and an image adapter, then attaches the adapter to the grid that init
 * inflated and bound. Each tap marks exactly one option selected, redraws the grid, and sends
 * change event 101 with that option's value.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalmeren.ui.R;
import com.dalmeren.view.OnItemActionListener;
import com.valnero.animation.widget.chat.ChatItemInfo;

import java.util.ArrayList;

import app.adapter.ImageItemAdapter;

import app.editor.model.LabeledOption;

/**
 * 背景框选择
 */
public class SettingChatPopFragment extends BaseView {


    /**
     * Options in grid order, filled only by setupPops; the click handler flips the selected flag
     * on these same objects before asking the adapter to redraw.
     */
    private ArrayList<LabeledOption> popItems;
    private ImageItemAdapter popAdapter;
    private GridView gridView;
    private ChatItemInfo chatItemInfo;

    /**
     * setupPops runs right after super returns and calls setAdapter on gridView, so init must have
     * bound the grid by then.
     */
    public SettingChatPopFragment(@NonNull Context context) {
        super(context);
        setupPops();
    }




    /**
     * Items are appended to whatever list exists, so running this twice on one instance would list
     * every option twice.
     */
    private void setupPops() {
        if (popItems == null) {
            popItems = new ArrayList<>();
        }

        // the last argument is the pop style sent with the change event
        popItems.add(new LabeledOption(0, "pop_default", 0));
        // Grid position and sent value diverge from here on: position 1 carries 1, but position 2
        // carries 6, and each later position carries its position plus 4, up to 20 at position 16.
        popItems.add(new LabeledOption(1, "pop_red_package", 1));
        popItems.add(new LabeledOption(2, "pop_1", 6));
        popItems.add(new LabeledOption(3, "pop_2", 7));
        popItems.add(new LabeledOption(4, "pop_3", 8));
        popItems.add(new LabeledOption(5, "pop_4", 9));
        popItems.add(new LabeledOption(6, "pop_5", 10));
        popItems.add(new LabeledOption(7, "pop_6", 11));
        popItems.add(new LabeledOption(8, "pop_7", 12));
        popItems.add(new LabeledOption(9, "pop_8", 13));
        popItems.add(new LabeledOption(10, "pop_9", 14));
        popItems.add(new LabeledOption(11, "pop_10", 15));
        popItems.add(new LabeledOption(12, "pop_11", 16));
        popItems.add(new LabeledOption(13, "pop_12", 17));
        popItems.add(new LabeledOption(14, "pop_13", 18));
        popItems.add(new LabeledOption(15, "pop_14", 19));
        popItems.add(new LabeledOption(16, "pop_15", 20));

        // The anonymous subclass only supplies the cell layout, which is the same one the
        // system-text pop grid uses.
        popAdapter = new ImageItemAdapter(getContext(), popItems) {

            @Override
            public int getLayoutResId() {
                return R.layout.layout_setting_chat_pop;
            }
        };
        popAdapter.setItemClickListener(new OnItemActionListener<LabeledOption>() {
            @Override
            public void onItemClick(int position, LabeledOption data) {
                // Single selection: only the tapped position stays flagged, so tapping position 3
                // and then position 5 leaves only position 5 selected.
                for(int i=0;i<popItems.size();i++){
                    if(i==position){
                        popItems.get(i).setSelected(true);
                    }else{
                        popItems.get(i).setSelected(false);
                    }
                }
                popAdapter.notifyDataSetChanged();

               // The payload is the option's getIconResId value, not its grid position, so
               // receivers get the value noted at the list, for example 6 for position 2.
               sendSettingChangedEvent(101,data.getIconResId());
            }

            @Override
            public void onItemLongClick(int position, LabeledOption data) {

            }
        });
        gridView.setAdapter(popAdapter);
    }

    private void bindGridView(View rootView) {
        gridView = rootView.findViewById(R.id.gridView);
    }



    @Override
    protected void init(Context context) {
        View rootView = View.inflate(context, R.layout.fragment_setting_pop_list, this);
        bindGridView(rootView);
    }

    public SettingChatPopFragment(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupPops();
    }

    public SettingChatPopFragment(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupPops();
    }


    public void setData(ChatItemInfo chatItemInfo){
        this.chatItemInfo=chatItemInfo;
    }
}
