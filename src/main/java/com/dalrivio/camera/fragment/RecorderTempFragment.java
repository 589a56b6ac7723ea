/*
 * Shows one sort's templates in a horizontal list, taken either from the view model's liked
 * templates or from a SortLoader that fetches the sort from dataUrl. A tap uses the template's
 * archive if it is already on disk, or downloads it first while the row shows progress. The
 * archive is then parsed, the list entry's details are copied onto the result, and the result
 * replaces the row and goes to the listener with this page's sort. The selected field carries the
 * marked template across reloads and failed downloads.
 */
package com.dalrivio.camera.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalrivio.camera.R;
import com.dalrivio.camera.adapter.TempRecorderAdapter;
import com.dalrivio.camera.model.SortLoader;
import com.dalrivio.camera.utils.StoragePaths;
import com.dalrivio.camera.viewmodel.TemplateViewModel;
import com.dalrivio.publik.fragment.BaseFragment;
import com.dalrivio.publik.model.particle.MideTorInfo;
import com.dalrivio.publik.utils.MideTorUtils;
import com.pelvovik.model.ISortApi;
import com.vecore.base.downfile.utils.DownLoadUtils;
import com.vecore.base.downfile.utils.IDownListener;
import com.vecore.base.http.MD5;

import org.json.JSONException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import like.TemplateItem;

/**
 * One page of the template panel: the templates of one sort (or the liked ones), in a row. A tap
 * downloads the template's archive when it is not there yet, unpacks it and hands the template on.
 */
public class RecorderTempFragment extends BaseFragment {

    /** Hears the template chosen on a page, with the page's sort. */
    public interface TemplateSelectListener {
        /**
         * info is parsed from the downloaded archive; sortId is the page that delivered it.
         */
        void onTemplateSelected(MideTorInfo info, String sortId);
    }

    private String dataUrl;
    private String sortId;
    private TempRecorderAdapter adapter;
    private TemplateSelectListener listener;
    private SortLoader loader;
    /**
     * Template marked on this page; showTemplates applies it again after each reload.
     */
    private MideTorInfo selected;

    /**
     * Passed as arguments so a recreated fragment reads them back in onCreate.
     */
    public static RecorderTempFragment newInstance(String dataUrl, String sortId) {
        RecorderTempFragment fragment = new RecorderTempFragment();
        Bundle args = new Bundle();
        args.putString("url", dataUrl);
        args.putString("sort", sortId);
        fragment.setArguments(args);
        return fragment;
    }

    /** Where a template's archive is kept: one file for each URL and update time. */
    public static String getTemplatePath(MideTorInfo info) {
        // The file name is the URL's MD5 followed by the update time and ".zip". A template whose
        // update time changes gets a new name and is downloaded again, while an unchanged one
        // reuses the file on disk.
        return new File(StoragePaths.getAeDir(), MD5.getMD5(info.getUrl()) + info.getUpdatetime() + ".zip").getAbsolutePath();
    }

    public void setListener(TemplateSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            dataUrl = getArguments().getString("url");
            sortId = getArguments().getString("sort");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vecamera_fragment_recorder_temp, container, false);
        RecyclerView list = findViewById(R.id.rv_temp);
        list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new TempRecorderAdapter(Glide.with(this));
        adapter.setOnItemClickListener((int position, MideTorInfo info) -> onTemplateClicked(position, info));
        list.setAdapter(adapter);
        // Runs after the adapter is made, because refreshData does nothing while the adapter is
        // null.
        refreshData();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Stops a running load so its callback does not reach a destroyed page.
        if (loader != null) {
            loader.cancel();
        }
        super.onDestroy();
    }

    /** Loads the page's templates again: the liked ones, or the sort's from the server. */
    public void refreshData() {
        if (adapter == null) {
            return;
        }
        // The liked page is filled locally. URL and update time are copied so that getTemplatePath
        // finds the same archive as the server's entry.
        if (TemplateViewModel.LIKE_SORT_ID.equals(sortId)) {
            TemplateViewModel viewModel = new ViewModelProvider(requireActivity()).get(TemplateViewModel.class);
            List<MideTorInfo> templates = new ArrayList<>();
            for (TemplateItem item : viewModel.getLikedTemplates()) {
                MideTorInfo info = new MideTorInfo();
                info.setUrl(item.getUrl());
                info.setName(item.getName());
                info.setIconPath(item.getIconPath());
                info.setUpdatetime(item.getUpdatetime());
                templates.add(info);
            }
            showTemplates(templates);
            return;
        }
        // A load still running for this page is cancelled so its late result cannot replace the
        // newer list.
        if (loader != null) {
            loader.cancel();
        }
        loader = new SortLoader(new SortLoader.SortLoadCallback() {
            @Override
            public void onSortLoaded(ArrayList<ISortApi> sorts) {
            }

            @Override
            public void onDataLoaded(List list, String id) {
                List<MideTorInfo> templates = new ArrayList<>();
                // Entries that are not MideTorInfo are dropped from the list.
                for (Object o : list) {
                    if (o instanceof MideTorInfo) {
                        templates.add((MideTorInfo) o);
                    }
                }
                showTemplates(templates);
            }

            // On failure the list keeps what it already showed.
            @Override
            public void onFailed() {
            }

            @Override
            public void onListLoaded(List list) {
            }
        }, null, dataUrl, SortLoader.TYPE_TEMPLATE);
        loader.selectSort(sortId, null);
    }

    private void showTemplates(List<MideTorInfo> templates) {
        // The list is replaced, so the marked template is applied again right after.
        adapter.setTemplates(templates, -1);
        adapter.selectTemplate(selected);
    }

    /** Marks the template that the panel applies (null: none). */
    public void setSelectedTemplate(MideTorInfo info) {
        selected = info;
        if (adapter != null) {
            adapter.selectTemplate(info);
        }
    }

    /** The template applied now comes from that sort: another page clears its mark. */
    public void updateSelectedSort(String sort) {
        // TextUtils.equals treats two nulls as equal, so a null sort matches a page with no sort.
        if (!TextUtils.equals(sort, sortId)) {
            setSelectedTemplate(null);
        }
    }

    /** The download of the page's chosen template has ended. */
    public void markSelected(String sort) {
        // The checked position is checked against the list's size first, since the list may have
        // been reloaded since the tap.
        if (adapter != null && TextUtils.equals(sort, sortId) && adapter.getCheckedPosition() >= 0
                && adapter.getCheckedPosition() < adapter.getItemCount()) {
            adapter.markDownloadCompleted(adapter.getCheckedPosition());
        }
    }

    private void onTemplateClicked(int position, MideTorInfo info) {
        String zip = getTemplatePath(info);
        // An archive already on disk skips the download and is parsed at once.
        if (new File(zip).exists()) {
            deliver(position, info, zip);
            return;
        }
        adapter.markDownloading(position);
        // The download id is the URL's hashCode, so two taps on the same template use the same id.
        DownLoadUtils download = new DownLoadUtils(getContext(), info.getUrl().hashCode(), info.getUrl(), zip);
        download.DownFile(new IDownListener() {
            @Override
            public void onProgress(long id, int progress) {
                // Rows change only while the page is running. A progress of 0 is shown as 1, so
                // the row already looks started.
                if (isRunning) {
                    adapter.updateProgress(position, Math.max(1, progress));
                }
            }

            @Override
            public void Finished(long id, String path) {
                if (isRunning) {
                    adapter.markDownloaded(position);
                    deliver(position, info, zip);
                }
            }

            @Override
            public void Canceled(long id) {
                // A cancel only clears the entry's downloading flag; the row is left as it is.
                info.setDownLoading(false);
            }

            @Override
            public void onFailed(long id, int code) {
                info.setDownLoading(false);
                if (isRunning) {
                    // The mark goes back to the template that was selected before the tap.
                    adapter.selectTemplate(selected);
                    showToast(getString(R.string.vecamera_download_failed));
                }
            }
        });
    }

    private void deliver(int position, MideTorInfo entry, String zip) {
        try {
            // The parsed template gets the list entry's name, images, URL, update time and group,
            // so its row looks the same and getTemplatePath still names the same archive.
            MideTorInfo info = MideTorUtils.parseAE(zip);
            info.setName(entry.getName());
            info.setIconPath(entry.getIconPath());
            info.setCoverUrl(entry.getCoverUrl());
            info.setVideoUrl(entry.getVideoUrl());
            info.setUrl(entry.getUrl());
            info.setUpdatetime(entry.getUpdatetime());
            info.setGroupId(entry.getGroupId());
            // The row now holds the parsed template, and it becomes the page's selection before
            // the listener hears of it.
            adapter.replaceTemplate(info, position);
            selected = info;
            if (listener != null) {
                listener.onTemplateSelected(info, sortId);
            }
        } catch (IOException | JSONException e) {
            // A broken archive is reported like a failed download, and the selection and the
            // listener are left as they were.
            e.printStackTrace();
            showToast(getString(R.string.vecamera_download_failed));
        }
    }
}
