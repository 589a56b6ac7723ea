/*
 * Settings panel for a progress indicator: four buttons pick a count from 1 to 4, a horizontal
 * list of seven icons picks a shape, and a RangeSelectBar picks a time range. The choices live in
 * count, shapeType and the begin/end fields. On each change they are copied into the bound
 * IndicatorConfig, followed by sendSettingChangedEvent with code 50. With no config bound, changes
 * stay local until getIndicatorConfig builds one. setIndicatorConfig loads state and refreshViews
 * pushes it into the controls, and config times are the range bar's values divided by 1000.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.model.IconOptionItem;

import com.dalmeren.subtitles.adapter.IndicatorShapeAdapter;
import com.dalmeren.ui.R;
import com.dalmeren.view.ItemClickListener;
import com.dalmeren.view.RangeSelectBar;

import java.util.ArrayList;

public class SettingIndicatorFragment extends BaseView implements View.OnClickListener {

    private RecyclerView shapeListView;
    private ArrayList<IconOptionItem> shapes;
    private IndicatorShapeAdapter shapeAdapter;
    private View indicatorCountView1, indicatorCountView2, indicatorCountView3, indicatorCountView4;

    /**
     * A default count of 3 and a shape of -1 (no shape) match the defaults setIndicatorConfig
     * restores for a null config.
     */
    private int count = 3;
    private int shapeType = -1;
    /**
     * The bound config. It stays null until setIndicatorConfig or getIndicatorConfig supplies one,
     * and while it is null no setting-change events are sent.
     */
    private SettingIndicatorView.IndicatorConfig config;
    /**
     * The range in the bar's units, 1000 times the config's values. These fields change only in
     * setIndicatorConfig, not when the bar is dragged.
     */
    private long beginTimeUs, endTimeUs;
    private RangeSelectBar rangeSelectBar;
    public SettingIndicatorFragment(@NonNull Context context) {
        super(context);
    }

    /**
     * Decodes a fresh bitmap for shape codes 1 to 7; -1 or any other code gives null. Nothing is
     * cached, so each shape click and each getIndicatorConfig call decodes again.
     */
    private Bitmap createShapeBitmap(int indicatorShapeType){
        Bitmap bitmap = null;
        if(indicatorShapeType == -1){
            return null;
        }
        switch (indicatorShapeType) {
            case 1:
                bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.indicator_yazi);
                break;
            case 2:
                bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.indicator_aixin);
                break;
            case 3:
                bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.indicator_dunpai);
                break;
            case 4:
                bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.indicator_ma);
                break;
            case 5:
                bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.indicator_red_circle);
                break;
            case 6:
                bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.indicator_shandian);
                break;
            case 7:
                bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.indicator_xingxing);
                break;
            default:
                break;
        }
        return bitmap;
    }

    private int getIndicatorShapeType(){
        return shapeType;
    }

    private void initShapes(){
        shapes = new ArrayList<>();
        // Item indices 1 to 7 are the shape codes createShapeBitmap understands. Each item starts
        // selected only if its index equals the current shapeType.
        IconOptionItem menuItem = new IconOptionItem(1, "小黄鸭", R.drawable.indicator_button_yazi);
        menuItem.setSelected(1 == shapeType);
        shapes.add(menuItem);
        menuItem = new IconOptionItem(2, "爱心", R.drawable.indicator_button_aixin);
        menuItem.setSelected(2 == shapeType);
        shapes.add(menuItem);
        menuItem = new IconOptionItem(3, "盾牌", R.drawable.indicator_button_dunpai);
        menuItem.setSelected(3 == shapeType);
        shapes.add(menuItem);
        menuItem = new IconOptionItem(4, "木马", R.drawable.indicator_button_ma);
        menuItem.setSelected(4 == shapeType);
        shapes.add(menuItem);
        menuItem = new IconOptionItem(5, "红灯", R.drawable.indicator_button_red_circle);
        menuItem.setSelected(5 == shapeType);
        shapes.add(menuItem);
        menuItem = new IconOptionItem(6, "闪电", R.drawable.indicator_button_shandian);
        menuItem.setSelected(6 == shapeType);
        shapes.add(menuItem);
        menuItem = new IconOptionItem(7, "星星", R.drawable.indicator_button_xingxing);
        menuItem.setSelected(7 == shapeType);
        shapes.add(menuItem);

        shapeAdapter = new IndicatorShapeAdapter(getContext(), shapes);
        shapeAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position, Object data) {
                // Single selection: only the clicked position stays selected. The stored shape is
                // the item's index, not its list position, so position 0 gives shape 1.
                for(int i = 0; i < shapes.size(); i ++){
                    shapes.get(i).setSelected(i == position);
                }
                shapeType = shapes.get(position).getIndex();
                // With a config bound, the new shape and its bitmap are written and broadcast at
                // once.
                if(config != null) {
                    config.setShapeType(shapeType);
                    config.setBitmap(createShapeBitmap(shapeType));
                    sendSettingChangedEvent(50, config);
                }
                shapeAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initViews(){
        // refreshViews at the end of this method needs shapeAdapter, so initShapes must run first,
        // as init does.
        count = 3;
        indicatorCountView1 = findViewById(R.id.indicator_count_1);
        indicatorCountView2 = findViewById(R.id.indicator_count_2);
        indicatorCountView3 = findViewById(R.id.indicator_count_3);
        indicatorCountView4 = findViewById(R.id.indicator_count_4);
        indicatorCountView1.setOnClickListener(this);
        indicatorCountView2.setOnClickListener(this);
        indicatorCountView3.setOnClickListener(this);
        indicatorCountView4.setOnClickListener(this);
        shapeListView = findViewById(R.id.indicator_shape_list_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        shapeListView.setLayoutManager(linearLayoutManager);
        shapeListView.setAdapter(shapeAdapter);
        rangeSelectBar = findViewById(R.id.range_select_bar);
        rangeSelectBar.setChangeListener(new RangeSelectBar.OnRangeChangeListener() {
            @Override
            public void onRangeChanged(long beginTimeUs, long endTimeUs) {
                if(config != null) {
                    // The bar reports its own units, and dividing by 1000 stores the config form
                    // that setIndicatorConfig multiplies back.
                    config.setBeginTimeUs(beginTimeUs / 1000L);
                    config.setEndTimeUs(endTimeUs / 1000L);
                    sendSettingChangedEvent(50, config);
                }
            }
        });
        refreshViews();
    }

    /**
     * Pushes the current fields into every control: the count buttons, the shape selection matched
     * by index, and the bar's range. It runs after each change and after loading a config.
     */
    private void refreshViews(){
        indicatorCountView1.setSelected(1 == count);
        indicatorCountView2.setSelected(2 == count);
        indicatorCountView3.setSelected(3 == count);
        indicatorCountView4.setSelected(4 == count);
        if(shapes != null && shapes.size() > 0){
            for(int i=0;i<shapes.size();i++){
                shapes.get(i).setSelected(shapes.get(i).getIndex() == shapeType);
            }
        }
        shapeAdapter.notifyDataSetChanged();
        rangeSelectBar.setBeginTimeUs(beginTimeUs);
        rangeSelectBar.setEndTimeUs(endTimeUs);
    }

    public SettingIndicatorView.IndicatorConfig getIndicatorConfig(){
        // Rebuilds the config from the current state, creating one if none is bound. A newly
        // created config becomes the bound one, so later edits here send events.
        int shapeType = getIndicatorShapeType();
        Bitmap bitmap = createShapeBitmap(shapeType);
        int count = getIndicatorCount();
        if(config == null){
            config = new SettingIndicatorView.IndicatorConfig();
        }
        config.setShapeType(shapeType);
        config.setBitmap(bitmap);
        config.setCount(count);
        // Times are read from the bar because dragging does not update the begin/end fields.
        config.setBeginTimeUs(rangeSelectBar.getBeginTimeUs() / 1000L);
        config.setEndTimeUs(rangeSelectBar.getEndTimeUs() / 1000L);
        return config;
    }

    public int getIndicatorCount(){
        return count;
    }

    public String getMenuName() {
        return "progress_bar";
    }

    @Override
    protected void init(Context context) {
        inflate(context, R.layout.fragment_setting_indicator, this);
        initShapes();
        initViews();
    }

    @Override
    public void onClick(View v) {
        // Each button sets a fixed count from 1 to 4. With a config bound, the count is written
        // and broadcast, and then the button states are refreshed.
        if(v.getId() == R.id.indicator_count_1){
            count = 1;
            if(config != null){
                config.setCount(count);
                sendSettingChangedEvent(50, config);
            }
            refreshViews();
        }else if(v.getId() == R.id.indicator_count_2){
            count = 2;
            if(config != null){
                config.setCount(count);
                sendSettingChangedEvent(50, config);
            }
            refreshViews();
        }else if(v.getId() == R.id.indicator_count_3){
            count = 3;
            if(config != null){
                config.setCount(count);
                sendSettingChangedEvent(50, config);
            }
            refreshViews();
        }else if(v.getId() == R.id.indicator_count_4){
            count = 4;
            if(config != null){
                config.setCount(count);
                sendSettingChangedEvent(50, config);
            }
            refreshViews();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Asks ancestors not to intercept touches that reach this view, so drags on the range bar
        // and swipes on the shape list are not taken over by an enclosing scrolling parent such as
        // a pager.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.onInterceptTouchEvent(ev);
    }

    public void setIndicatorConfig(SettingIndicatorView.IndicatorConfig config){
        // Loads state from the config, scaling its times by 1000 into the bar's units, so 1500
        // becomes 1,500,000.
        if(config != null) {
            count = config.getCount();
            shapeType = config.getShapeType();
            beginTimeUs = config.getBeginTimeUs() * 1000L;
            endTimeUs = config.getEndTimeUs() * 1000L;
        }else{
            // With no config, the defaults are count 3, no shape and a range of 0 to 3,000,000.
            // config stays null, so edits send no events until getIndicatorConfig creates one.
            count = 3;
            shapeType = -1;
            beginTimeUs = 0L;
            endTimeUs = 3000L * 1000L;
        }
        this.config = config;
        refreshViews();
    }

}
