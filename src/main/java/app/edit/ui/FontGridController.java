/*
 * Drives a GridView of font entries. The font list is loaded off the UI thread, then a message to
 * the Handler puts a default font at index 0, hands the list to the FontListAdapter and schedules
 * a delayed grid update. Clicking an entry either reports a downloaded font, or the default at
 * position 0, to the FontSelectListener, or starts its download. The constructor must build the
 * handler and adapter before ensureFontsLoaded runs. release clears pending messages and nulls the
 * handler so that late loads stop posting.
 */
package app.edit.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.model.TtfInfo;
import com.pelvovik.ui.CircleProgressBarView;
import com.pelvovik.ui.DownBgView;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.ThreadPoolUtils;

import java.util.ArrayList;

import adapter.FontListAdapter;

import app.media.TimeUtils;

import app.font.FontManager2;

import cache.FontCache;

public class FontGridController {

    //区分tag
    private final int loadMsg = 4;
    private final int notifyMsg = 5;
    private final int refreshMsg = 6;

    private GridView gridView;
    private Context context;
    private FontListAdapter adapter;
    private FontSelectListener listener;
    private Handler handler;
    private String category;

    private boolean hasCategory;
    /**
     * Set from useColl; when true, each load also reshapes the grid into two rows of
     * half-screen-wide columns.
     */
    private boolean useColumnLayout;

    /**
     * Shared with the handler callback, which changes it in place by prepending the default font.
     */
    private ArrayList<TtfInfo> ttfList;

    public FontGridController(GridView gridView, FontSelectListener listener, boolean useColl, String category) {
        // Created without a Looper argument, so it is bound to the looper of the thread that
        // builds the controller; the adapter is only updated from these messages on that thread.
        this.handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                switch (msg.what) {
                    case loadMsg:
                        if (ttfList != null && handler != null) {
                            TtfInfo info = new TtfInfo();
                            info.local_path = context.getString(R.string.default_ttf);
                            info.code = "defaultttf";
                            ttfList.add(info);
                            // Grows the list by one and shifts each entry right so the default
                            // font lands at index 0: [A,B] becomes [A,B,D], then [A,B,B], [A,A,B],
                            // and after set(0) [D,A,B].
                            for (int i = ttfList.size() - 2; i >= 0; i--) {
                                ttfList.set(i + 1, ttfList.get(i));
                            }
                            ttfList.set(0, info);
                            adapter.setData(ttfList);
                            // Dropping any pending refresh first means that only the last load
                            // within 300 ms triggers updateGridView.
                            handler.removeMessages(refreshMsg);
                            handler.sendEmptyMessageDelayed(refreshMsg, 300);

                            if (useColumnLayout) {
                                updateGridColumns();
                            }
                        }
                        break;
                    case notifyMsg:
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                        break;
                    case refreshMsg:
                        adapter.updateGridView(gridView);
                        break;
                    default:
                        break;
                }
                // Returning false lets the Handler also call its own handleMessage, which does
                // nothing for these empty messages.
                return false;
            }
        });

        this.context = gridView.getContext();
        this.listener = listener;
        this.gridView = gridView;
        this.category = category;
        this.hasCategory = !TextUtils.isEmpty(category);
        this.useColumnLayout = useColl;

        adapter = new FontListAdapter(context, hasCategory, Glide.with(context));
        this.gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                handleItemClick(parent, view, position);
            }
        });

        // Runs last because it reads the adapter and may post to the handler, both of which are
        // set above.
        ensureFontsLoaded();
    }

    private void loadFonts() {
        // Runs on a pool thread: the category cache wins and is copied into FontManager2;
        // otherwise FontManager2's own list is used.
        ttfList = FontCache.getTtfList(category);
        if (ttfList != null) {
            FontManager2.getInstance().setTtfList(ttfList);
        } else {
            ttfList = FontManager2.getInstance().getTtfList(hasCategory);
        }
        // Read into a local because release may null the field while this runs on the pool thread;
        // if it is already null, no load is posted.
        Handler h = handler;
        if (h != null) {
            h.removeMessages(loadMsg);
            h.sendEmptyMessage(loadMsg);  //需要在UI线程执行
        }
    }

    private void handleItemClick(AdapterView<?> parent, View view, int position) {
        TtfInfo ttfInfo = adapter.getItem(position);
        // Position 0 is the default font inserted by loadMsg, so it is selectable without a
        // download.
        if (ttfInfo.isdownloaded() || position == 0) {
            listener.onFontSelected(ttfInfo.local_path, position);
            adapter.setChecked(position);
        } else {
            // 未下载的字体点击时开启下载
            ImageView imageView = (ImageView) TimeUtils.findView(view, R.id.ttf_state);
            DownBgView downBgView = (DownBgView) TimeUtils.findView(view, R.id.down_bg);
            CircleProgressBarView progressBarView = (CircleProgressBarView) TimeUtils.findView(view, R.id.ttf_pbar);

            // Without the state or progress views the download cannot show progress, so an error
            // toast is shown instead.
            if (imageView == null || progressBarView == null) {
                TimeUtils.showToast(parent.getContext(), R.string.download_error);
            } else {
                adapter.startDownload(position, imageView, downBgView, progressBarView);
            }
        }
    }

    private void updateGridColumns() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Worked example: 7 items on a 1080 px wide screen give line = 4 and size = 540,
                // so the grid is 2160 px wide with 4 fixed 540 px columns and the items fill two
                // rows.
                DisplayMetrics disPlayMetrics = CoreUtils.getMetrics(context);
                int count = adapter.getCount();
                int mod = count % 2;
                int line = count / 2;
                line = mod == 0 ? line : line + 1;

                int size = disPlayMetrics.widthPixels / 2;
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(line * size, ViewGroup.LayoutParams.MATCH_PARENT);
                gridView.setLayoutParams(ll);
                gridView.setColumnWidth(size);
                gridView.setStretchMode(GridView.NO_STRETCH);
                gridView.setNumColumns(line);
            }
        }, 1000);
    }

    public void release() {
        adapter.recycle();
        listener = null;
        if (handler != null) {
            // Removing all callbacks and messages also cancels a pending column update or refresh;
            // nulling the field stops loadFonts and the loadMsg branch from posting again.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * 检测字体数据是否为空
     * 为空则加载字体
     */
    public void ensureFontsLoaded() {
        int count = adapter.getCount();
        // A count of 1 counts as empty because loadMsg always adds the default font, so a single
        // item means no real fonts were loaded.
        if (count == 0 || count == 1) {
            // A result of 0 takes the offline path: a toast is shown and FontManager2's local list
            // is posted through the handler instead of loading on the pool.
            if (CoreUtils.checkNetworkInfo(gridView.getContext().getApplicationContext()) == 0) {
                TimeUtils.showToast(gridView.getContext(), R.string.please_check_network);
                ttfList = FontManager2.getInstance().getTtfList(hasCategory);//如果无网络,获取本地数据
                handler.removeMessages(loadMsg);
                handler.sendEmptyMessage(loadMsg);  //需要在UI线程执行
            } else {
                ThreadPoolUtils.execute(this::loadFonts);
            }
        }
    }

    public void selectPosition(int position) {
        // Only marks the item in the adapter; unlike a click, the listener is not notified.
        adapter.setChecked(position);
    }

    public interface FontSelectListener {
        void onFontSelected(String path, int position);
    }
}
