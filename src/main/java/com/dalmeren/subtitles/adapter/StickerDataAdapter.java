/*
 * Lists stickers with an animated APNG cover and downloads the stickers that are not yet on disk.
 * Binding checks whether the sticker's APNG file exists. If it does, a cover click reports the
 * file path to the ItemClickListener; if not, a download icon is shown and a click queues a zip
 * download on a queue shared by every instance. The fields downloadPosition, downloadProgress and
 * downloadProgressView tie the running download to whichever holder currently shows that row, so
 * progress survives scrolling and recycling. On finish the zip is unpacked and all rows are
 * redrawn, so the row can switch to its ready state.
 */
package com.dalmeren.subtitles.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.publik.utils.FileUtils2;

import com.dalmeren.request.StickerData;
import com.dalmeren.ui.R;
import com.dalmeren.view.ItemClickListener;
import com.dalmeren.view.PieProgressView;
import com.vecore.base.http.MD5;
import com.vecore.base.lib.utils.FileUtils;
import com.veuisdk.utils.PathUtils;
import com.veuisdk.utils.apng.ApngDrawable;
import com.veuisdk.utils.apng.ApngImageLoader;
import com.veuisdk.utils.apng.assist.ApngListener;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.NoHttp;

import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * RecyclerView适配器
 */

public class StickerDataAdapter extends RecyclerView.Adapter<StickerDataAdapter.ViewHolder> {
  private Context context;
  private List<StickerData> stickers;
  private LayoutInflater inflater;
  private ItemClickListener itemClickListener;
  private DownloadRequest downloadTask;
  /**
   * Static, so every adapter instance shares one queue, created by the first constructor call. The
   * one-download-at-a-time check in the click listener reads this shared queue.
   */
  private static DownloadQueue downloader;
  // The row being downloaded, its progress (-1 until started) and the progress view now showing it.
  private int downloadPosition = -1;
  private int downloadProgress = -1;
  private PieProgressView downloadProgressView;

  public StickerDataAdapter(Context context, List<StickerData> datas) {
    this.context = context;
    stickers = datas;
    inflater = LayoutInflater.from(context);
    if (downloader == null) {
      downloader = NoHttp.newDownloadQueue();
    }
  }

  // 初始化布局
  @NonNull
  @Override
  public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
    View view = inflater.inflate(R.layout.layout_sticker_data, viewGroup, false);
    return new ViewHolder(view);
  }

  // 绑定数据
  @Override
  public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
    final StickerData stickerData = stickers.get(position);
    // The holder bound to the downloading row becomes the progress target, and a holder rebound to
    // another row gives the target up, so callbacks never paint onto an unrelated row. Before
    // onStart the stored progress is -1, which keeps the pie hidden and sets it to 0.
    if (position == downloadPosition) {
      downloadProgressView = holder.progressView;
      holder.progressView.setProgress(Math.max(downloadProgress, 0));
      holder.progressView.setVisibility(downloadProgress >= 0 ? View.VISIBLE : View.GONE);
    } else {
      if (downloadProgressView == holder.progressView) {
        downloadProgressView = null;
      }
      holder.progressView.setVisibility(View.GONE);
    }
    // The loading placeholder stays visible until the APNG loader reports that the animation has
    // started.
    holder.loadingView.setVisibility(View.VISIBLE);
    ApngImageLoader.getInstance().displayApng(stickerData.getCover(), holder.coverView, new ApngImageLoader.ApngConfig(0, true, false), new ApngListener() {

      @Override
      public void onAnimationStart(ApngDrawable drawable) {
        holder.loadingView.setVisibility(View.GONE);
      }
    });
    final String apngPath = stickerData.getApngFilePath();
    // The click handler reads this position back and checks it against the list size, so an index
    // past the end is ignored.
    holder.coverView.setTag(position);
    if (FileUtils2.exists(apngPath)) {
      holder.downloadImage.setVisibility(View.GONE);
      holder.coverView.setOnClickListener(null);
      holder.coverView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (itemClickListener != null) {
            int index = (int) v.getTag();

            if (index < stickers.size()) {
              StickerData data = stickers.get(index);
              itemClickListener.onItemClick(index, data.getApngFilePath());
            }
          }
        }
      });
    } else {
      holder.downloadImage.setVisibility(View.VISIBLE);
      // The position and progress view of this bind are captured; progress follows the downloading
      // row when it is rebound.
      holder.coverView.setOnClickListener(new StickerDownloadClickListener(position, holder.progressView));
    }
  }

  // 得到总数大小
  @Override
  public int getItemCount() {
    return stickers.size();
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  // 自定义ViewHolder
  public class ViewHolder extends RecyclerView.ViewHolder {
    ImageView coverView;
    View loadingView;
    ImageView downloadImage;
    PieProgressView progressView;

    public ViewHolder(@NonNull View view) {
      super(view);
      coverView = view.findViewById(R.id.imageView);
      loadingView = view.findViewById(R.id.tv_loading);
      downloadImage = view.findViewById(R.id.downloadImage);
      progressView = view.findViewById(R.id.progressView);
    }
  }

  public void setItemClickListener(ItemClickListener listener) {
    itemClickListener = listener;
  }

  /**
   * 点击下载
   */
  private class StickerDownloadClickListener implements View.OnClickListener {
    private PieProgressView progressView;
    private int position;

    public StickerDownloadClickListener(int position, PieProgressView progressView) {
      this.position = position;
      this.progressView = progressView;
    }

    @Override
    public void onClick(View v) {
      // Only one download runs at a time. While size() reports more than zero, the click shows a
      // toast and nothing is queued.
      if (downloader.size() > 0) {
        Toast.makeText(context, "下载任务进行中，请稍后!", Toast.LENGTH_LONG).show();
      } else {
        startDownload(position, progressView);
      }
    }
  }

  private void startDownload(final int position, final PieProgressView progressView) {
    // The temp zip name comes from the MD5 of the download address, so the same sticker always
    // maps to the same temp file. The path is then split at its last slash into the directory and
    // the file name that DownloadRequest takes separately.
    StickerData data = stickers.get(position);
    String tempFilePath = PathUtils.getTempFileNameForSdcard("temp_" + MD5.getMD5(data.getFile()), "zip");
    downloadTask = new DownloadRequest(data.getFile(), RequestMethod.GET, tempFilePath.substring(0, tempFilePath.lastIndexOf("/")), tempFilePath.substring(tempFilePath.lastIndexOf("/") + 1), true, true);
    // State is set before queuing so that a rebind or callback sees this row as downloading at
    // once. Progress starts at -1 so the pie stays hidden until onStart.
    downloadPosition = position;
    downloadProgress = -1;
    downloadProgressView = progressView;
    downloader.add(1, downloadTask, new DownloadListener() {
      @Override
      public void onFinish(int i, String s) {
        String apngPath = null;
        try {
           // On IOException the path stays null, so the temp zip is kept. The rebind below then
           // still shows the download icon if no APNG file exists.
           apngPath = FileUtils.unzip(new File(s), new File(PathUtils.getRdSpecialPath()));
        } catch (IOException e) {
          e.printStackTrace();
        }
        if (!TextUtils.isEmpty(apngPath)) {
          //下载完成并且解压之后，删除临时文件
          new File(s).delete();
        }
        endDownload();
        // Rebinding every row lets the finished row re-check its APNG file and replace the
        // download icon with the click handler that reports the path.
        notifyDataSetChanged();
      }

      @Override
      public void onCancel(int i) {
        endDownload();
        Toast.makeText(context, "已取消", Toast.LENGTH_LONG).show();
      }

      @Override
      public void onProgress(int i, int progress, long l, long l1) {
        // Progress is stored even when no view is attached, so a holder that rebinds this row
        // later shows the current value.
        downloadProgress = progress;
        if (downloadProgressView != null) {
          downloadProgressView.setProgress(progress);
        }
      }

      @Override
      public void onDownloadError(int i, Exception e) {
        e.printStackTrace();
        endDownload();
        Toast.makeText(context, "下载错误", Toast.LENGTH_LONG).show();
      }

      @Override
      public void onStart(int i, boolean b, long l, Headers headers, long l1) {
        // Zero marks the download as started, which makes any later rebind of the row show the
        // pie.
        downloadProgress = 0;
        if (downloadProgressView != null) {
          downloadProgressView.setVisibility(View.VISIBLE);
        }
      }
    });
  }

  /**
   * Clears the row marker and hides the current progress view. downloadProgress is left as it is,
   * but with no row marked it is not read again until startDownload resets it.
   */
  private void endDownload() {
    downloadPosition = -1;
    if (downloadProgressView != null) {
      downloadProgressView.setVisibility(View.GONE);
      downloadProgressView = null;
    }
  }

}
