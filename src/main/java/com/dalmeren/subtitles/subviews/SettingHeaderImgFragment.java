/*
 * A grid of avatar choices for one category chosen by type: four built-in categories of generated
 * avatar names, and a local category that lists stored images behind an add entry. The type
 * constructor builds the option list and adapter. A tap marks one option and reports it through
 * sendSettingChangedEvent, with a code that depends on the kind of option. In the local category
 * the list is rebuilt after a confirmed long-press delete, or when a reload message arrives over
 * EventBus; the view registers in init and unregisters on detach. setData re-marks the selection
 * by label.
 */
package com.dalmeren.subtitles.subviews;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalmeren.component.PromptDialog;
import com.dalmeren.data.LocalData;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.ui.R;
import com.dalmeren.view.OnItemActionListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import app.adapter.ImageItemAdapter;

import app.editor.model.LabeledOption;

import org.greenrobot.eventbus.EventBus;

import org.greenrobot.eventbus.Subscribe;

public class SettingHeaderImgFragment extends BaseView {
    private ArrayList<LabeledOption> items;
    private int type = 0;//0-女生，1-男生，2-情侣，3-卡通，4-本地
    private GridView gridView;
    private ImageItemAdapter adapter;
    private Button localUploadButton;
    /**
     * Compared with each option's label; a value that matches no label leaves every option
     * unselected.
     */
    private String selectionData;//选中的头像

    /**
     * Only this constructor builds items and the adapter. setData dereferences adapter, so it
     * relies on this constructor having run. initData attaches the adapter to gridView, so
     * gridView must already be bound when it runs.
     */
    public SettingHeaderImgFragment(@NonNull Context context, int type) {
        super(context);
        this.type = type;
        initData();
    }

    public SettingHeaderImgFragment(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingHeaderImgFragment(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //初始化头像数据
    private void initData() {
        // The existing list is reused if present, so a second call would append options rather
        // than replace them.
        if (items == null) {
            items = new ArrayList<>();
        }

        // Local category: the first entry is the add entry, with index -1, which the click handler
        // treats specially. Each stored path from LocalData follows, with its list position as
        // index. Here only the add entry is compared with selectionData.
        if (type == 4) {
            LabeledOption item = new LabeledOption(-1, "text_add_ico", -1);
            if (TextUtils.equals(selectionData, item.getLabel())) {
                item.setSelected(true);
            } else {
                item.setSelected(false);
            }
            items.add(item);
            List<String> localList = LocalData.get().getHeaderImgList();
            for (int i = 0; i < localList.size(); i++) {
                LabeledOption tool = new LabeledOption(i, "", localList.get(i), i);
                items.add(tool);
            }
        } else {
            // Built-in categories generate names from the loop index. Type 0 yields header_girl0
            // through header_girl39, and type 2 yields 42 entries, header_lover0 through
            // header_lover41. A type outside 0–4 leaves the list empty.
            if (type == 0) {//女生
                for (int i = 0; i < 40; i++) {
                    LabeledOption item = new LabeledOption(i, "header_girl" + i, i);
                    if (TextUtils.equals(selectionData, item.getLabel())) {
                        item.setSelected(true);
                    } else {
                        item.setSelected(false);
                    }
                    items.add(item);
                }
            } else if (type == 1) {//男生
                for (int i = 0; i < 40; i++) {
                    LabeledOption item = new LabeledOption(i, "header_boy" + i, i);
                    if (TextUtils.equals(selectionData, item.getLabel())) {
                        item.setSelected(true);
                    } else {
                        item.setSelected(false);
                    }
                    items.add(item);
                }
            } else {
                if (type == 2) {//情侣
                    for (int i = 0; i < 42; i++) {
                        LabeledOption item = new LabeledOption(i, "header_lover" + i, i);
                        if (TextUtils.equals(selectionData, item.getLabel())) {
                            item.setSelected(true);
                        } else {
                            item.setSelected(false);
                        }
                        items.add(item);
                    }
                } else if (type == 3) {//卡通
                    for (int i = 0; i < 40; i++) {
                        LabeledOption item = new LabeledOption(i, "header_katong" + i, i);
                        if (TextUtils.equals(selectionData, item.getLabel())) {
                            item.setSelected(true);
                        } else {
                            item.setSelected(false);
                        }
                        items.add(item);
                    }
                }
            }
        }

        // The anonymous subclass only supplies the cell layout. The adapter is given this same
        // items list, which reloadData and setData later change in place before notifying it.
        adapter = new ImageItemAdapter(getContext(), items) {
            @Override
            public int getLayoutResId() {
                return R.layout.layout_setting_chat_header;
            }
        };
        adapter.setItemClickListener(new OnItemActionListener<LabeledOption>() {
            @Override
            public void onItemClick(int position, LabeledOption item) {
                // Single selection: every option is cleared except the tapped position, and then
                // the grid redraws.
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).setSelected(i == position);
                }
                adapter.notifyDataSetChanged();
                // Index -1 marks the add entry, which reports code 86 with no payload. Otherwise a
                // non-empty label is reported with code 85, and failing that a non-empty hint with
                // code 191. An option with neither stays marked but sends nothing.
                if (item.getIndex() == -1) {
                    sendSettingChangedEvent(86, null);
                } else {
                    if (!TextUtils.isEmpty(item.getLabel())) {
                        sendSettingChangedEvent(85, item.getLabel());
                    } else if (!TextUtils.isEmpty(item.getHint())) {
                        sendSettingChangedEvent(191, item.getHint());
                    }
                }
            }

            @Override
            public void onItemLongClick(int position, LabeledOption option) {
                // Deleting is offered only in the local category, and only for an option that is
                // still in items.
                if (type != 4 || items.indexOf(option) < 0) {
                    return;
                }
                new PromptDialog(mContext, "确定要删除吗？", (dialog, okClick) -> onDeleteConfirmed(option, dialog, okClick)).show();
            }

            private void onDeleteConfirmed(LabeledOption item, Dialog dialog, boolean okClick) {
                // The dialog closes on either answer. Only OK removes the image, keyed by the
                // option's hint, and then rebuilds the list from LocalData.
                dialog.dismiss();
                if (okClick) {
                    LocalData.get().removeHeaderImg(item.getHint());
                    reloadData();
                }
            }
        });

        gridView.setAdapter(adapter);
    }

    //刷新本地头像
    private void reloadData() {
        // Rebuilds the local category in place with the same add entry and stored-image entries as
        // initData, reusing the existing adapter.
        items.clear();

        LabeledOption item = new LabeledOption(-1, "text_add_ico", -1);
        if (TextUtils.equals(selectionData, item.getLabel())) {
            item.setSelected(true);
        } else {
            item.setSelected(false);
        }
        items.add(item);
        List<String> localList = LocalData.get().getHeaderImgList();
        for (int i = 0; i < localList.size(); i++) {
            LabeledOption tool = new LabeledOption(i, "", localList.get(i), i);
            items.add(tool);
        }

        adapter.notifyDataSetChanged();
    }

    private void initView(Context context) {
        View view = View.inflate(context, R.layout.fragment_setting_res_drawable_list, this);
        bindViews(view);
    }

    private void bindViews(View view) {
        gridView = view.findViewById(R.id.gridView);
        localUploadButton = view.findViewById(R.id.local_upload);
    }

    @Override
    protected void init(Context context) {
        // Inflating binds gridView and the upload button before the view registers for EventBus
        // messages; onDetachedFromWindow unregisters it.
        initView(context);
        //注册事件
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        //注销事件
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so the adapter can be notified directly. Only the local
     * category reacts, and only to the reload code.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(MessageEvent event) {
        if (type == 4 && event.getCode() == MessageEvent.RELOAD_LOCAL_HEADER_IMG) {
            reloadData();
        }
    }

    /**
     * Stores the label to select and re-marks every option already built. Options built afterwards
     * in initData or reloadData compare against the stored value.
     */
    public void setData(String data) {
        selectionData = data;
        if (items != null && !items.isEmpty()) {
            for (LabeledOption item : items) {
                if (TextUtils.equals(selectionData, item.getLabel())) {
                    item.setSelected(true);
                } else {
                    item.setSelected(false);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }
}
