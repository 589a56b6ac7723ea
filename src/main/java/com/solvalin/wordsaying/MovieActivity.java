/*
 * Lists the app's saved output files in three tabs (videos, music, lyrics), each backed by a
 * FileManager output folder. Each time a tab is selected, loadMovies scans that folder's top-level
 * files into ContentModel items, sorts them newest first and hands them to the adapter along with
 * the tab index. The index decides whether a row shows a Glide thumbnail from the file or a fixed
 * audio or text icon. Rows open or share the file on tap, and a long press confirms, then deletes
 * the file and asks the media scanner to rescan its folder.
 */
package com.solvalin.wordsaying;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.FileManager;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.util.ShareUtils;
import com.dalmeren.util.TimeDateUtils;
import com.google.android.material.tabs.TabLayout;


import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MovieActivity extends BaseActivity {

    private TabLayout tabLayout;
    private RecyclerView movieList;
    private TextView emptyView;
    private MovieAdapter adapter;

    /**
     * The array index is the category number that loadMovies and the adapter use: 0 video, 1
     * music, 2 lyrics.
     */
    private String[] tabTitles = {"视频", "音乐", "歌词"};

    public static void start(Context context) {
        context.startActivity(new Intent(context, MovieActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie);
    }

    @Override
    protected void initViews() {
        setTitleBar(getString(R.string.my_movie), true);
        tabLayout = findViewById(R.id.tabLayout);
        movieList = findViewById(R.id.recyclerView);
        emptyView = findViewById(R.id.emptyTv);
        for (String title : tabTitles) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }
        // Each tab position maps to one output folder; reselecting the current tab does not reload
        // it.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    loadMovies(0, FileManager.get().getOutVideoPath(null));
                } else if (tab.getPosition() == 1) {
                    loadMovies(1, FileManager.get().getOutMusicPath(null));
                } else if (tab.getPosition() == 2) {
                    loadMovies(2, FileManager.get().getOutDocumentPath(null));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        movieList.setLayoutManager(new LinearLayoutManager(this));
        // Adds a 2-pixel gap below every row.
        movieList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                       @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(0, 0, 0, 2);
            }
        });
        adapter = new MovieAdapter();
        movieList.setAdapter(adapter);
        // The tabs were added before the listener, so auto-selecting the first tab fired nothing;
        // the video folder is loaded here explicitly.
        loadMovies(0, FileManager.get().getOutVideoPath(null));
    }

    private void loadMovies(int category, String folder) {
        List<ContentModel> movies = new ArrayList<>();
        // The filter is used only for its side effect of collecting models. If the folder is
        // missing or unreadable, listFiles returns null without calling it, and the list stays
        // empty.
        new File(folder).listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                // Subfolders are skipped, so only files directly in the folder are listed.
                if (file.exists() && file.isFile()) {
                    ContentModel movie = new ContentModel();
                    movie.setFile(file);
                    String fileName = file.getName();
                    movie.setFileName(fileName);
                    movie.setName(FileUtils.getFileNameNoExtension(file));
                    long lastModify = file.lastModified();
                    movie.setLastModify(lastModify);
                    movie.setFileLastModify(TimeDateUtils.long2String(lastModify, "yyyy-MM-dd HH:mm"));
                    movie.setPath(file.getPath());
                    long fileSize = FileUtils.getLength(file);
                    movie.setSize(fileSize);
                    // Both the raw byte count and a readable size string are kept; the row shows
                    // the string.
                    movie.setFileSize(ConvertUtils.byte2FitMemorySize(fileSize));
                    movies.add(movie);
                }
                // Returning false keeps every file out of listFiles' own result, so movies is the
                // only output.
                return false;
            }
        });
        Collections.sort(movies, new Comparator<ContentModel>() {
            @Override
            public int compare(ContentModel o1, ContentModel o2) {
                // Arguments are reversed, so the newest modification time comes first.
                return Long.compare(o2.getLastModify(), o1.getLastModify());
            }
        });
        adapter.setData(category, movies);
        // The empty hint shows only when the chosen folder produced no files.
        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private class MovieAdapter extends RecyclerView.Adapter<MovieViewHolder> {
        /**
         * Glide is bound to the activity, so thumbnail loads stop with its lifecycle.
         */
        private RequestManager glideRequests;
        private List<ContentModel> items = new ArrayList<>();
        /**
         * Set with the items in setData; it picks the thumbnail style for every row.
         */
        private int category;

        public MovieAdapter() {
            glideRequests = Glide.with(MovieActivity.this);
        }

        @NonNull
        @Override
        public MovieViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MovieViewHolder(LayoutInflater.from(MovieActivity.this)
                    .inflate(R.layout.layout_movie_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MovieViewHolder holder, int position) {
            final ContentModel movie = items.get(position);
            // Video rows decode a thumbnail from the file and fall back to the default placeholder
            // on error; the other categories use fixed icons.
            if (category == 0) {
                glideRequests.load(movie.getFile()).centerCrop().error(R.drawable.placeholder_default).into(holder.thumbView);
            } else if (category == 1) {
                holder.thumbView.setImageResource(R.drawable.placeholder_default_audio);
            } else if (category == 2) {
                holder.thumbView.setImageResource(R.drawable.placeholder_default_text);
            }
            holder.nameView.setText(movie.getName());
            holder.timeView.setText(movie.getFileLastModify());
            holder.fileSizeView.setText(movie.getFileSize());

            // Listeners are reset on every bind so a recycled row acts on the item it now shows.
            holder.itemView.setOnClickListener(view -> openMovie(movie, view));
            holder.itemView.setOnLongClickListener(view -> onMovieLongClick(movie, view));
            holder.shareButton.setOnClickListener(view -> shareMovie(movie, view));
        }

        public void setData(int category, List<ContentModel> data) {
            this.category = category;
            // Keeps the caller's list itself, so deleteMovie removes rows from the same list
            // loadMovies built.
            this.items = data;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        private boolean onMovieLongClick(ContentModel movie, View view) {
            new PromptDialog(MovieActivity.this, "该作品将会从文件中同步删除，确认删除？",
                    (dialog, confirm) -> deleteMovie(movie, dialog, confirm)).show();
            // Returning true consumes the long press, so the row's tap action does not also run.
            return true;
        }

        private void deleteMovie(ContentModel movie, Dialog dialog, boolean confirm) {
            dialog.dismiss();
            if (confirm) {
                // Removes the row before deleting the file, so the list no longer shows it even if
                // the file delete fails.
                items.remove(movie);
                File file = new File(movie.getPath());
                FileUtils.delete(file);
                // Asks the media scanner to rescan the parent folder so media stores drop the
                // deleted file.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://" + file.getParent())));
                notifyDataSetChanged();
                // Deleting the last row brings the empty hint back.
                emptyView.setVisibility(getItemCount() == 0 ? View.VISIBLE : View.GONE);
                showToast("已删除");
            }
        }

        private void shareMovie(ContentModel movie, View view) {
            ShareUtils.share(MovieActivity.this, movie.getPath());
        }

        private void openMovie(ContentModel movie, View view) {
            ShareUtils.open(MovieActivity.this, movie.getPath());
        }

    }

    /**
     * Holds the row's views, looked up once when the row is created and reused on each bind.
     */
    private class MovieViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbView;
        TextView nameView;
        TextView timeView;
        TextView fileSizeView;
        ImageButton shareButton;
        public MovieViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.thumbImage);
            nameView = itemView.findViewById(R.id.nameTv);
            timeView = itemView.findViewById(R.id.timeTv);
            fileSizeView = itemView.findViewById(R.id.fileSizeTv);
            shareButton = itemView.findViewById(R.id.shareBtn);
        }
    }

}
