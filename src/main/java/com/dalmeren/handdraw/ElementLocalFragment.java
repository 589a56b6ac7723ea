/*
 * Lists local .svg and .png files found recursively under the hand_draw_element resource
 * directory, newest first, in a three-column staggered grid through ElementLocalAdapter. The scan
 * is posted with runOnUiThread, where it builds the path list, replaces the adapter and updates
 * the empty view. The first scan starts from initViews after the progress dialog shown in
 * onCreate. Later scans start on an ELEMENT_LOCAL_CHANGED event.
 */
package com.dalmeren.handdraw;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dalmeren.common.FileManager;
import com.dalmeren.common.LazyFragment;
import com.dalmeren.component.EmptyView;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.handdraw.adapter.ElementLocalAdapter;
import com.dalmeren.ui.R;
import com.dalmeren.view.StaggeredDividerItemDecoration;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 本地素材列表
 */
public class ElementLocalFragment extends LazyFragment {
    private RecyclerView recyclerView;
    private ElementLocalAdapter adapter;
    private View emptyView;
    private ArrayList<String> localPaths = new ArrayList<>();

    /**
     * Walks the tree depth-first and appends matching files to list, which it also returns. Names
     * are lowercased before the check, so "A.PNG" matches. A path that is not a directory leaves
     * list unchanged.
     */
    public static List<File> collectFiles(String path, List<File> list) {
        File f = new File(path);
        if (f.isDirectory()) {
            File[] files = f.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    String name = file.getName().toLowerCase();
                    if (file.isDirectory() || name.endsWith(".svg") ||
                            name.endsWith(".png")) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            for (File f2 : files) {
                if (f2.isDirectory()) {
                    collectFiles(f2.getAbsolutePath(), list);
                } else {
                    list.add(f2);
                }
            }
        }
        return list;
    };

    //list按时间从新到旧降序排序
    public static List<File> listFilesNewestFirst(String path) {
        List<File> list = new ArrayList<>();
        collectFiles(path, list);
        if (list!=null && list.size() > 0) {
            Collections.sort(list, new Comparator<File>() {
                public int compare(File file, File newFile) {
                    if (file.lastModified() < newFile.lastModified()) {
                        return 1;
                    } else if (file.lastModified() == newFile.lastModified()) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
            });
        }
        return list;
    }

    private void loadLocalElements() {
        // The directory walk and sort run inside this Runnable on the UI thread. When the caller
        // is already on that thread, the Runnable runs at once.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<File> elements = listFilesNewestFirst(FileManager.get().getResource("hand_draw_element"));
                // A new list and a new adapter are made on each load instead of changing the old
                // list and notifying.
                localPaths = new ArrayList<>();
                if(elements!=null) {
                    for(int i=0; i<elements.size(); i++) {
                        localPaths.add(elements.get(i).getAbsolutePath());
                    }
                    adapter = new ElementLocalAdapter(getActivity(), localPaths);
                    recyclerView.setAdapter(adapter);
                }
                // emptyView must already be set, which is why initViews assigns it before calling
                // loadLocalElements.
                emptyView.setVisibility(localPaths.isEmpty()?View.VISIBLE:View.GONE);
                // Also runs on event-driven reloads, where no dialog was shown.
                activity.dismissProgressDialog();
            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_element_local;
    }

    @Override
    protected void initViews(View view) {
        recyclerView = (RecyclerView)view.findViewById(R.id.listView);

        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new StaggeredDividerItemDecoration(activity,0,3));

        emptyView = new EmptyView(view).setIcon(com.dalmeren.ui.R.drawable.common_none).setMessage("暂无素材~").getView();

        loadLocalElements();
    }

    /**
     * Empty, because initViews starts the scan.
     */
    @Override
    protected void loadData() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Dismissed at the end of the first loadLocalElements run.
        activity.showProgressDialog("加载中...");

        // 订阅者将自己注册到事件总线中
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 本地素材变化事件回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onElementLocalEvent(MessageEvent messageEvent) {
        // Any other event code leaves the list unchanged.
        if(messageEvent.getCode()== MessageEvent.ELEMENT_LOCAL_CHANGED) {
            loadLocalElements();
        }
    }
}
