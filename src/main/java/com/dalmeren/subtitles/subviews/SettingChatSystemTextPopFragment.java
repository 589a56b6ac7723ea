/*
 * Grid of bubble styles for system text messages that works like the chat pop grid, with two extra
 * leading options. A tap marks one option selected and sends event 101 with its value. setData
 * stores the chat item and reselects the option whose value equals the message's pop style,
 * without sending an event. Only the context-only constructor builds the list and adapter, and it
 * relies on init having bound popGrid first.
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

public class SettingChatSystemTextPopFragment extends BaseView {


    private GridView popGrid;
    private ArrayList<LabeledOption> popItems;
    private ImageItemAdapter popAdapter;
    private ChatItemInfo chatItemInfo;

    public SettingChatSystemTextPopFragment(@NonNull Context context) {
        super(context);
        setupPops();
    }


    private void setupPops() {
        if (popItems == null) {
            popItems = new ArrayList<>();
        }
        // the last argument is the pop style sent with the change event
        popItems.add(new LabeledOption(0, "pop_none", -1));
        popItems.add(new LabeledOption(1, "pop_system_text", 5));
        popItems.add(new LabeledOption(2, "pop_default", 0));
        popItems.add(new LabeledOption(3, "pop_red_package", 1));
        popItems.add(new LabeledOption(4, "pop_1", 6));
        popItems.add(new LabeledOption(5, "pop_2", 7));
        popItems.add(new LabeledOption(6, "pop_3", 8));
        popItems.add(new LabeledOption(7, "pop_4", 9));
        popItems.add(new LabeledOption(8, "pop_5", 10));
        popItems.add(new LabeledOption(9, "pop_6", 11));
        popItems.add(new LabeledOption(10, "pop_7", 12));
        popItems.add(new LabeledOption(11, "pop_8", 13));
        popItems.add(new LabeledOption(12, "pop_9", 14));
        popItems.add(new LabeledOption(13, "pop_10", 15));
        popItems.add(new LabeledOption(14, "pop_11", 16));
        popItems.add(new LabeledOption(15, "pop_12", 17));
        popItems.add(new LabeledOption(16, "pop_13", 18));
        popItems.add(new LabeledOption(17, "pop_14", 19));
        popItems.add(new LabeledOption(18, "pop_15", 20));

        // During construction chatItemInfo is still null, so this call returns at once; that also
        // keeps it from reaching popAdapter, which is created only below.
        refreshSelection();

        popAdapter = new ImageItemAdapter(getContext(), popItems) {

            @Override
            public int getLayoutResId() {
                return R.layout.layout_setting_chat_pop;
            }
        };
        popAdapter.setItemClickListener(new OnItemActionListener<LabeledOption>() {
            @Override
            public void onItemClick(int position, LabeledOption data) {
                // Same single selection as the chat pop grid: only the tapped position stays
                // flagged.
                for(int i=0;i<popItems.size();i++){
                    if(i==position){
                        popItems.get(i).setSelected(true);
                    }else{
                        popItems.get(i).setSelected(false);
                    }
                }
                popAdapter.notifyDataSetChanged();

                // Sends the option's value, not its position, so tapping position 1 sends the
                // value noted for "pop_system_text", 5.
                sendSettingChangedEvent(101,data.getIconResId());
            }

            @Override
            public void onItemLongClick(int position, LabeledOption data) {

            }
        });
        popGrid.setAdapter(popAdapter);
    }

    private void bindGridView(View rootView) {
        popGrid = rootView.findViewById(R.id.gridView);
    }

    /**
     * Selects each option whose value equals the message's pop style and clears the rest. A style
     * with no matching option, such as 2, leaves nothing selected. Nothing happens until both the
     * list and a chat item exist.
     */
    private void refreshSelection() {
        if (popItems != null && chatItemInfo != null) {
            for (int i = 0; i < popItems.size(); i++) {
                if (popItems.get(i).getIconResId() == chatItemInfo.getMessageInfo().getPopStyle()) {
                    popItems.get(i).setSelected(true);
                } else {
                    popItems.get(i).setSelected(false);
                }
            }
            popAdapter.notifyDataSetChanged();
        }
    }


    @Override
    protected void init(Context context) {
        View rootView = View.inflate(context, R.layout.fragment_setting_pop_list, this);
        bindGridView(rootView);
    }


    public SettingChatSystemTextPopFragment(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingChatSystemTextPopFragment(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setData(ChatItemInfo chatItemInfo) {
        this.chatItemInfo = chatItemInfo;
        // The selection is applied at once, but unlike a tap this sends no change event.
        refreshSelection();
    }
}
