/*
 * Shows a list of saved video drafts and makes each row an entry point for editing, renaming,
 * copying, sharing and deleting a draft. The host DraftActivity supplies the list through setData.
 * onBindViewHolder fills a DraftHolder with the draft's type label, thumbnail, name, duration and
 * save time, then wires the row and button listeners. Rename and copy run their storage work
 * through the activity's decorateRx2 task runner, and deletion is handed to the activity. Opening
 * a row picks an editor screen from the draft's numeric type. The adapter and the activity share
 * the drafts list: rename asks the activity to refresh, while copy edits the list in place.
 */
package com.solvalin.wordsaying.adapter;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import util.ColorParser;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.FileManager;
import com.dalmeren.component.EditTextDialog;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.data.LocalData;
import com.dalmeren.donghua.DongHuaVideoActivity;
import com.dalmeren.handdraw.HandDrawActivity;
import com.dalmeren.story.StoryVideoActivity;
import com.dalmeren.subtitles.BookVideoActivity;
import com.dalmeren.subtitles.ChatVideoActivity;
import com.dalmeren.subtitles.HandWriteVideoActivity;
import com.dalmeren.subtitles.HuaiJiuVideoActivity;
import com.dalmeren.subtitles.LansoEditActivity;
import com.dalmeren.subtitles.MomentsActivity;
import com.dalmeren.subtitles.VideoSubtitleEditActivity;
import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.subtitles.entity.DraftAV;
import com.dalmeren.text.AudioSubtitleEditActivity;
import com.dalmeren.util.ShareUtils;
import com.dalmeren.util.TimeDateUtils;
import com.solvalin.wordsaying.DraftActivity;
import com.solvalin.wordsaying.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class DraftAdapter extends RecyclerView.Adapter<DraftAdapter.DraftHolder> {
    private DraftActivity activity;

    /**
     * Holds the caller's list by reference, not a copy, so the copy action's insert at index 0
     * also lands in the list that was passed to setData.
     */
    private List<DraftAV> drafts = new ArrayList<>();
    /**
     * The pattern has no hour field, so durations of an hour or more wrap: 3,725,000 ms (62 min 5
     * s) prints as 02:05.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");
    private RequestManager imageLoader;

    public DraftAdapter(DraftActivity draftActivity) {
        activity = draftActivity;
        // UTC keeps a duration from being shifted by the device's zone offset; in a zone such as
        // UTC+5:30, every duration shown would otherwise gain 30 minutes.
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Glide request manager tied to the activity, so image loads follow the activity's
        // lifecycle.
        imageLoader = Glide.with(activity);
    }

    public void setData(List<DraftAV> data) {
        // A null list is replaced by an empty one so getItemCount and binding never dereference
        // null; the whole list is redrawn because no finer change is known.
        drafts = data == null ? new ArrayList<DraftAV>() : data;
        notifyDataSetChanged();
    }

    private static String getThumbnailPath(DraftAV av) {
        return ColorParser.normalize("");
    }

    /**
     * Every listener is replaced on each bind, so a recycled holder always acts on the draft it
     * currently shows; the handlers capture av rather than the position.
     */
    @Override
    public void onBindViewHolder(@NonNull DraftHolder holder, int position) {
        final DraftAV av = drafts.get(position);
        String name = av.getName();
        String typeName = getTypeName(av.getType());
        // An unknown type yields an empty label; the text is cleared as well as hidden so a
        // recycled row never keeps the previous draft's label.
        if (TextUtils.isEmpty(typeName)) {
            holder.typeText.setVisibility(View.GONE);
            holder.typeText.setText("");
        } else {
            holder.typeText.setVisibility(View.VISIBLE);
            holder.typeText.setText(typeName);
        }
        String thumbnailPath = getThumbnailPath(av);
        // Only a non-empty path is handed to Glide; otherwise, and when the load fails through
        // error(), the default placeholder is set, so a recycled view never keeps another draft's
        // image.
        if (!TextUtils.isEmpty(thumbnailPath)) {
            File file = new File(thumbnailPath);
            RequestBuilder<Drawable> builder = imageLoader.load(file).centerCrop();
            builder.error(R.drawable.placeholder_default).into(holder.thumbImage);
        } else {
            holder.thumbImage.setImageResource(R.drawable.placeholder_default);
        }
        holder.nameText.setText(ColorParser.normalize(name));
        // SimpleDateFormat.format accepts a Number as milliseconds since the epoch, so 125000
        // becomes 02:05.
        holder.durationText.setText(timeFormat.format(av.getDuration()));
        holder.timeText.setText(TimeDateUtils.long2String(av.getTime(), "yyyy-MM-dd HH:mm"));

        // A tap opens the editor chosen by the draft type; a long press asks whether to delete.
        holder.itemView.setOnClickListener(view -> DraftAdapter.this.openDraftEditor(av, view));

        holder.itemView.setOnLongClickListener(view -> DraftAdapter.this.showDeleteDialog(av, view));

        // The current name rides on the button's tag and is read back at click time to prefill the
        // rename dialog.
        holder.renameButton.setTag(name);

        holder.renameButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String name = (String) view.getTag();
                new EditTextDialog(DraftAdapter.this.activity, name, new EditTextDialog.OnCloseListener() {
                    public void onClick(Dialog dialog, boolean positive, final String text) {
                        // Empty text and text longer than 20 characters only show a toast; the
                        // dialog is dismissed only for an accepted name.
                        if (ColorParser.isEmpty(text)) {
                            Toast.makeText(DraftAdapter.this.activity, "草稿箱名称不能为空", Toast.LENGTH_LONG).show();
                            return;
                        } else if (text.length() > 20) {
                            Toast.makeText(DraftAdapter.this.activity, "草稿箱名称最多12个字符", Toast.LENGTH_LONG).show();
                            return;
                        } else {
                            dialog.dismiss();
                            DraftAdapter.this.activity.decorateRx2("保存中", new BaseActivity.DecorateTask() {
                                public void execute() {
                                    // Loads the stored AV for this draft id, renames it and saves
                                    // it back; onFinish then asks the activity to refresh so the
                                    // row shows the new name.
                                    AV saveAV = AV.getFromId(av.getId());
                                    saveAV.setName(text);
                                    LocalData.get().saveAVToDraft(saveAV);
                                }

                                public void onFinish() {
                                    DraftAdapter.this.activity.refreshDrafts();
                                }
                            });
                        }
                    }
                }).setSingleButton("完成").setTitle("编辑名称").show();
            }
        });

        holder.copyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog closes on either answer, and the copy runs only on confirm.
                new PromptDialog(DraftAdapter.this.activity, "确定要复制吗？", (dialog, onOk) -> {
                    dialog.dismiss();
                    if (onOk) {
                        DraftAdapter.this.activity.decorateRx2("复制中", new BaseActivity.DecorateTask() {
                            public void execute() {
                                // The copy is taken from the stored AV, saved as a new draft and
                                // put at the top of the list; onFinish then redraws the whole list
                                // so the new row appears first.
                                AV copy = AV.getFromId(av.getId()).copy();
                                LocalData.get().saveAVToDraft(copy);
                                DraftAdapter.this.drafts.add(0, copy);
                            }

                            public void onFinish() {
                                DraftAdapter.this.notifyDataSetChanged();
                            }
                        });
                    }
                }).show();
            }
        });

        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Shares the av.json path that FileManager gives for this draft id; the cast needs
                // the row's context to be a BaseActivity, and rows are inflated from activity in
                // onCreateViewHolder.
                String filePath = FileManager.get().getAVFilePath(av.getId(), "av.json");
                ShareUtils.share((BaseActivity) view.getContext(), filePath);
            }
        });
    }

    /**
     * Returning true reports the long press as consumed.
     */
    private boolean showDeleteDialog(final DraftAV av, View view) {
        new PromptDialog(DraftAdapter.this.activity, "确定删除该视频草稿？",
                (dialog, ok) -> DraftAdapter.this.onDeleteConfirmed(av, dialog, ok)).show();
        return true;
    }

    /**
     * Dismisses on both answers; only a confirmed delete reaches activity.deleteDraft, which
     * handles the removal.
     */
    private void onDeleteConfirmed(DraftAV av, Dialog dialog, boolean ok) {
        dialog.dismiss();
        if (ok) {
            activity.deleteDraft(av);
        }
    }

    /**
     * Maps the draft type to its editor screen: types 1, 2 and 4 share the subtitle editor,
     * ChatVideoActivity is started without the extra true flag, and type 12 or any other unlisted
     * value does nothing on tap; for example, type 9 opens BookVideoActivity.
     */
    private void openDraftEditor(DraftAV av, View view) {
        if (av.getType() == 0) {
            AudioSubtitleEditActivity.start(activity, av, true);
        } else if (3 == av.getType()) {
            StoryVideoActivity.start(activity, av, null, true);
        } else if (1 == av.getType() || 2 == av.getType() || 4 == av.getType()) {
            VideoSubtitleEditActivity.start(activity, av, true);
        } else if (5 == av.getType()) {
            HandDrawActivity.start(activity, av, true);
        } else if (6 == av.getType()) {
            HandWriteVideoActivity.start(activity, av, true);
        } else if (7 == av.getType()) {
            ChatVideoActivity.start(activity, av);
        } else if (8 == av.getType()) {
            MomentsActivity.start(activity, av, true);
        } else if (9 == av.getType()) {
            BookVideoActivity.start(activity, av, true);
        } else if (10 == av.getType()) {
            LansoEditActivity.start(activity, av, true);
        } else if (11 == av.getType()) {
            HuaiJiuVideoActivity.start(activity, av, true);
        } else if (13 == av.getType()) {
            DongHuaVideoActivity.start(activity, av, true);
        }
    }

    public int getItemCount() {
        return drafts.size();
    }

    @NonNull
    public DraftHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Inflates against the parent for layout params, with attachToRoot false because
        // RecyclerView attaches the view itself.
        View itemView = LayoutInflater.from(activity).inflate(R.layout.layout_draft_item, viewGroup, false);
        return new DraftHolder(itemView);
    }

    /**
     * The labels mirror the types handled in openDraftEditor; 12 and any unlisted type return an
     * empty string, which hides the label in onBindViewHolder.
     */
    private static String getTypeName(int type) {
        if (type == 0) {
            return "文字视频";
        } else if (type == 1) {
            return "加字幕视频";
        } else if (type == 2) {
            return "歌词视频";
        } else if (type == 3) {
            return "故事视频";
        } else if (type == 4) {
            return "音乐视频";
        } else if (type == 5) {
            return "手绘视频";
        } else if (type == 6) {
            return "手写视频";
        } else if (type == 7) {
            return "聊天视频";
        } else if (type == 8) {
            return "朋友圈视频";
        } else if (type == 9) {
            return "书单视频";
        } else if (type == 10) {
            return "图文视频";
        } else if (type == 11) {
            return "怀旧视频";
        } else if (type == 13) {
            return "动画视频";
        } else {
            return "";
        }
    }

    /**
     * Looks up the row's child views once per inflated layout so binding does not repeat
     * findViewById.
     */
    public static class DraftHolder extends RecyclerView.ViewHolder {
        ImageView thumbImage;
        TextView durationText;
        TextView timeText;
        TextView nameText;
        TextView typeText;
        Button renameButton;
        Button copyButton;
        Button shareButton;

        public DraftHolder(@NonNull View itemView) {
            super(itemView);
            thumbImage = itemView.findViewById(R.id.thumbImage);
            typeText = itemView.findViewById(R.id.videoTypeText);
            nameText = itemView.findViewById(R.id.nameTv);
            durationText = itemView.findViewById(R.id.durationTv);
            timeText = itemView.findViewById(R.id.timeTv);
            renameButton = itemView.findViewById(R.id.rename_btn);
            copyButton = itemView.findViewById(R.id.copy_btn);
            shareButton = itemView.findViewById(R.id.share_btn);
        }
    }
}
