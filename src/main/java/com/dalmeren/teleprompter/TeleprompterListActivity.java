/*
 * Lists teleprompter items in a RecyclerView and routes each row's actions. Every onResume builds
 * five sample items and hands them to the adapter through setData, and updateEmptyView then shows
 * or hides the empty label from the adapter's count. Each row offers three actions: edit opens the
 * editor, delete asks for confirmation through a PromptDialog, and float starts FloatServices once
 * the overlay permission is held. Without that permission the user is sent to system settings with
 * request code 0. onActivityResult then checks again and starts the service if the permission was
 * granted.
 */
package com.dalmeren.teleprompter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import util.ColorParser;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.dalmeren.common.BaseActivity;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.teleprompter.service.FloatServices;
import com.dalmeren.ui.R;
import com.dalmeren.util.TimeDateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import model.TeleprompterItem;
import org.greenrobot.eventbus.Subscribe;

public class TeleprompterListActivity extends BaseActivity {
    private boolean autoLoad = true;
    private TextView emptyView;
    private TeleprompterAdapter adapter;
    private ImageView createButton;
    private RecyclerView recyclerView;

    /**
     * Looks up the six row views once when the holder is created, so binding only sets text and
     * listeners.
     */
    public static class TeleprompterHolder extends RecyclerView.ViewHolder {
        TextView contentText;
        TextView deleteButton;
        TextView editButton;
        TextView floatButton;
        TextView timeText;
        TextView titleText;

        public TeleprompterHolder(@NonNull View itemView) {
            super(itemView);
            this.titleText = (TextView) itemView.findViewById(R.id.titleText);
            this.contentText = (TextView) itemView.findViewById(R.id.contentText);
            this.timeText = (TextView) itemView.findViewById(R.id.timeText);
            this.floatButton = (TextView) itemView.findViewById(R.id.floatText);
            this.editButton = (TextView) itemView.findViewById(R.id.editText);
            this.deleteButton = (TextView) itemView.findViewById(R.id.deleteText);
        }
    }

    public static class TeleprompterAdapter extends RecyclerView.Adapter<TeleprompterHolder> {
        private TeleprompterListActivity activity;
        /**
         * Starts empty, so getItemCount is 0 before the first setData. setData stores the caller's
         * list reference rather than copying it.
         */
        private List<TeleprompterItem> items = new ArrayList<>();
        private RequestManager requestManager;
        private SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");

        public TeleprompterAdapter(TeleprompterListActivity activity2) {
            this.activity = activity2;
            this.requestManager = Glide.with(activity2);
        }

        /**
         * Every row starts the same FloatServices; the row's item is not passed along.
         */
        private void onFloatClick(TeleprompterHolder holder, View v) {
            startFloatWindow(holder.floatButton);
        }

        private void onEditClick(TeleprompterItem item, View v) {
            TeleprompterEditActivity.launch(this.activity, item);
        }

        /**
         * The dialog is dismissed whether the answer is yes or no; only a true result reaches
         * deleteItem.
         */
        private void onDeleteConfirmed(TeleprompterItem item, Dialog dialog, boolean result) {
            dialog.dismiss();
            if (result) {
                this.activity.deleteItem(item);
            }
        }

        private void onDeleteClick(TeleprompterItem item, View v) {
            new PromptDialog(this.activity, "删除该提词记录？",
                    (dialog, z) -> onDeleteConfirmed(item, dialog, z)).show();
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        /**
         * A null list becomes an empty one, so getItemCount and onBindViewHolder never dereference
         * null. notifyDataSetChanged redraws every row because no diff is computed.
         */
        public void setData(List<TeleprompterItem> data) {
            List<TeleprompterItem> arrayList;
            if (data == null) {
                arrayList = new ArrayList<>();
            } else {
                arrayList = data;
            }
            this.items = arrayList;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(@NonNull TeleprompterHolder holder, int position) {
            // Listeners are set again on every bind and capture the item for this position, so a
            // recycled holder never acts on the item it showed before.
            TeleprompterItem item = this.items.get(position);
            holder.titleText.setText(ColorParser.parse(item.getTitle()));
            holder.contentText.setText(ColorParser.parse(item.getContent()));
            // The time is epoch milliseconds (the sample data uses System.currentTimeMillis) and
            // is shown to minute precision.
            holder.timeText.setText(TimeDateUtils.long2String(item.getTime(), "yyyy-MM-dd HH:mm"));
            holder.floatButton.setOnClickListener(view -> onFloatClick(holder, view));
            holder.editButton.setOnClickListener(view -> onEditClick(item, view));
            holder.deleteButton.setOnClickListener(view -> onDeleteClick(item, view));
        }

        @Override
        @NonNull
        public TeleprompterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TeleprompterHolder(LayoutInflater.from(this.activity).inflate(R.layout.layout_teleprompter_item, parent, false));
        }

        /**
         * Settings.canDrawOverlays exists from API 23, hence the M requirement. When the
         * permission is missing, a toast appears and the overlay settings page opens for this
         * package. Because startActivityForResult is called on the activity, the result arrives in
         * the activity's onActivityResult with request code 0.
         */
        @RequiresApi(api = Build.VERSION_CODES.M)
        public void startFloatWindow(View button) {
            if (!Settings.canDrawOverlays(this.activity)) {
                Toast.makeText(this.activity, "当前无权限，请授权", Toast.LENGTH_SHORT).show();
                this.activity.startActivityForResult(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + this.activity.getPackageName())), 0);
                return;
            }
            this.activity.startService(new Intent(this.activity, FloatServices.class));
        }
    }

    private void deleteItem(TeleprompterItem item) {
    }

    /**
     * Builds five items that differ only in id and title suffix; all have size 25, the same color,
     * roll speed 30 and the current time. It replaces the adapter's data and then refreshes the
     * empty label. Because onResume calls it, returning from the editor shows the same fresh
     * samples, and any in-memory changes are discarded.
     */
    private void loadSampleData() {
        List<TeleprompterItem> sample = new ArrayList<>();
        TeleprompterItem item1 = new TeleprompterItem();
        item1.setId("1");
        item1.setTitle("沁园春 雪 1");
        item1.setContent("沁园春·雪\n作者：毛泽东\n\n北国风光，千里冰封，万里雪飘。\n望长城内外，惟余莽莽；大河上下，顿失滔滔。\n山舞银蛇，原驰蜡象，欲与天公试比高。\n须晴日，看红装素裹，分外妖娆。\n江山如此多娇，引无数英雄竞折腰。\n惜秦皇汉武，略输文采；唐宗宋祖，稍逊风骚。\n一代天骄，成吉思汗，只识弯弓射大雕。\n俱往矣，数风流人物，还看今朝。");
        item1.setSize(25);
        item1.setColor("#EF262B");
        item1.setRollSpeed(30);
        item1.setTime(System.currentTimeMillis());
        sample.add(item1);

        TeleprompterItem item2 = new TeleprompterItem();
        item2.setId("2");
        item2.setTitle("沁园春 雪 2");
        item2.setContent("沁园春·雪\n作者：毛泽东\n\n北国风光，千里冰封，万里雪飘。\n望长城内外，惟余莽莽；大河上下，顿失滔滔。\n山舞银蛇，原驰蜡象，欲与天公试比高。\n须晴日，看红装素裹，分外妖娆。\n江山如此多娇，引无数英雄竞折腰。\n惜秦皇汉武，略输文采；唐宗宋祖，稍逊风骚。\n一代天骄，成吉思汗，只识弯弓射大雕。\n俱往矣，数风流人物，还看今朝。");
        item2.setSize(25);
        item2.setColor("#EF262B");
        item2.setRollSpeed(30);
        item2.setTime(System.currentTimeMillis());
        sample.add(item2);

        TeleprompterItem item3 = new TeleprompterItem();
        item3.setId("3");
        item3.setTitle("沁园春 雪 3");
        item3.setContent("沁园春·雪\n作者：毛泽东\n\n北国风光，千里冰封，万里雪飘。\n望长城内外，惟余莽莽；大河上下，顿失滔滔。\n山舞银蛇，原驰蜡象，欲与天公试比高。\n须晴日，看红装素裹，分外妖娆。\n江山如此多娇，引无数英雄竞折腰。\n惜秦皇汉武，略输文采；唐宗宋祖，稍逊风骚。\n一代天骄，成吉思汗，只识弯弓射大雕。\n俱往矣，数风流人物，还看今朝。");
        item3.setSize(25);
        item3.setColor("#EF262B");
        item3.setRollSpeed(30);
        item3.setTime(System.currentTimeMillis());
        sample.add(item3);

        TeleprompterItem item4 = new TeleprompterItem();
        item4.setId("4");
        item4.setTitle("沁园春 雪 4");
        item4.setContent("沁园春·雪\n作者：毛泽东\n\n北国风光，千里冰封，万里雪飘。\n望长城内外，惟余莽莽；大河上下，顿失滔滔。\n山舞银蛇，原驰蜡象，欲与天公试比高。\n须晴日，看红装素裹，分外妖娆。\n江山如此多娇，引无数英雄竞折腰。\n惜秦皇汉武，略输文采；唐宗宋祖，稍逊风骚。\n一代天骄，成吉思汗，只识弯弓射大雕。\n俱往矣，数风流人物，还看今朝。");
        item4.setSize(25);
        item4.setColor("#EF262B");
        item4.setRollSpeed(30);
        item4.setTime(System.currentTimeMillis());
        sample.add(item4);

        TeleprompterItem item5 = new TeleprompterItem();
        item5.setId("5");
        item5.setTitle("沁园春 雪 5");
        item5.setContent("沁园春·雪\n作者：毛泽东\n\n北国风光，千里冰封，万里雪飘。\n望长城内外，惟余莽莽；大河上下，顿失滔滔。\n山舞银蛇，原驰蜡象，欲与天公试比高。\n须晴日，看红装素裹，分外妖娆。\n江山如此多娇，引无数英雄竞折腰。\n惜秦皇汉武，略输文采；唐宗宋祖，稍逊风骚。\n一代天骄，成吉思汗，只识弯弓射大雕。\n俱往矣，数风流人物，还看今朝。");
        item5.setSize(25);
        item5.setColor("#EF262B");
        item5.setRollSpeed(30);
        item5.setTime(System.currentTimeMillis());
        sample.add(item5);

        this.adapter.setData(sample);
        updateEmptyView();
    }

    @Keep
    public static void start(Context context) {
        context.startActivity(new Intent(context, TeleprompterListActivity.class));
    }

    @Override
    protected void initViews() {
        setTitleBar("提词器", true);
        this.recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        this.emptyView = (TextView) findViewById(R.id.emptyTv);
        this.createButton = (ImageView) findViewById(R.id.createImageView);
        // loadSampleData and updateEmptyView dereference adapter and emptyView, so both rely on
        // these assignments having run.
        this.adapter = new TeleprompterAdapter(this);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds a 2-pixel gap below each row and no offset on the other sides.
                outRect.set(0, 0, 0, 2);
            }
        });
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Idle brings the create button back, dragging moves it away
                if (newState == 0) {
                    FloatButtonAnimator.show(TeleprompterListActivity.this.createButton, 400L);
                } else if (newState == 1) {
                    FloatButtonAnimator.hide(TeleprompterListActivity.this.createButton, 400L);
                }
            }
        });
        this.createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null item opens the editor blank, and the editor then ignores changes made in
                // its settings panel.
                TeleprompterEditActivity.launch(activity, null);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the overlay permission request
        if (requestCode == 0) {
            // The permission is checked again rather than taken from resultCode. When granted, the
            // service starts here directly, the same start the float button would have made.
            if (!Settings.canDrawOverlays(this)) {
                Toast.makeText(this, "授权失败", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(this, "授权成功", Toast.LENGTH_SHORT).show();
            startService(new Intent(this, FloatServices.class));
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_teleprompter_list);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(MessageEvent event) {
        if (event.getCode() == MessageEvent.SAVE_SUCCESS) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadSampleData();
    }

    public void updateEmptyView() {
        // 0 is View.VISIBLE and 8 is View.GONE, so the empty label shows only when the adapter has
        // no items and takes no layout space otherwise.
        this.emptyView.setVisibility(this.adapter.getItemCount() == 0 ? 0 : 8);
    }
}
