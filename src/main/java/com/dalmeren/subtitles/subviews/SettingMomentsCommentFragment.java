/*
 * Comment editor page: the user picks an avatar, types a nickname and content, and appends a new
 * comment to the list given to setComments. The list is shown in a horizontal RecyclerView whose
 * delete action asks for confirmation. The header fields headerPath and headerIsDrawable are
 * filled by the picker dialog and cleared after each added comment. Changes are reported through
 * sendSettingChangedEvent as 121 (deleted), 122 (added) and 152 (nickname toggle). setComments
 * must run after init, because initData sets the adapter on recyclerView, which initViews assigns.
 */
package com.dalmeren.subtitles.subviews;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.dalmeren.common.MediaSelector;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.data.LocalData;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.moments.CommentInfo;
import com.dalmeren.subtitles.adapter.CommentEditItemAdapter;
import com.dalmeren.text.view.AvatarCropDialog;
import com.dalmeren.text.view.SettingHeaderDialog;
import com.dalmeren.ui.R;

import java.io.File;
import java.util.ArrayList;

import callback.SettingChangedListener;

public class SettingMomentsCommentFragment extends BaseView {
    private RecyclerView recyclerView;
    private EditText nickNameEdit;
    private EditText contentEdit;
    private CommentEditItemAdapter adapter;
    /**
     * The caller's list object itself; additions and removals made here change that list directly.
     */
    private ArrayList<CommentInfo> comments;
    private CheckBox useNickNameBox;
    private ImageView headerImage;
    /**
     * Either an image file path or a drawable resource name; headerIsDrawable tells which.
     */
    private String headerPath;
    private boolean headerIsDrawable;
    private boolean useNickName;

    public SettingMomentsCommentFragment(@NonNull Context context) {
        super(context);
    }

    public SettingMomentsCommentFragment(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingMomentsCommentFragment(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context) {
        View view = View.inflate(context, R.layout.fragment_setting_moments_comment, this);
        initViews(view);
    }

    public void setComments(ArrayList<CommentInfo> comments, boolean useNickName) {
        this.comments = comments;
        this.useNickName = useNickName;
        // The adapter is rebuilt on every call, so it always wraps the list passed in most
        // recently.
        initData();
    }

    private void initData() {
        adapter = new CommentEditItemAdapter(getContext(), comments, new CommentEditItemAdapter.DeleteListener() {
            // The dialog is dismissed on both answers; the item is removed only when confirm is
            // true, and then the list is refreshed and event 121 is sent.
            private void confirmDelete(int position, Dialog dialog, boolean confirm) {
                dialog.dismiss();
                if (confirm) {
                    comments.remove(position);
                    adapter.notifyDataSetChanged();
                    sendSettingChangedEvent(121, null);
                }
            }

            @Override
            public void onDelete(int position) {
                new PromptDialog(getContext(), "确定要删除吗？", (dialog, confirm) -> confirmDelete(position, dialog, confirm)).show();
            }
        });
        recyclerView.setAdapter(adapter);
        // The listener is already attached, so this programmatic setChecked also sends event 152
        // when the state actually changes.
        if (useNickNameBox != null) {
            useNickNameBox.setChecked(useNickName);
        }
    }

    private void initViews(View rootView) {
        recyclerView = rootView.findViewById(R.id.list_view);
        nickNameEdit = rootView.findViewById(R.id.nick_name_edit);
        contentEdit = rootView.findViewById(R.id.content_edit);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // The layout manager lists comments side by side horizontally.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        useNickNameBox = findViewById(R.id.use_nickName);
        // useNickName is still at its default of false here, because setComments runs later;
        // initData applies the real value.
        useNickNameBox.setChecked(useNickName);
        useNickNameBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                useNickName = isChecked;
                sendSettingChangedEvent(152, isChecked);
            }
        });

        headerImage = findViewById(R.id.header_edit);
        headerImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showHeaderPicker();
            }
        });

        rootView.findViewById(R.id.confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in the order avatar, nickname, content; the first missing one shows a
                // toast and stops the add.
                if (TextUtils.isEmpty(headerPath)) {
                    Toast.makeText(getContext(), "请选择头像", Toast.LENGTH_SHORT).show();
                    return;
                }

                String nickName = nickNameEdit.getText().toString();
                if (TextUtils.isEmpty(nickName)) {
                    Toast.makeText(getContext(), "请输入昵称", Toast.LENGTH_SHORT).show();
                    return;
                }
                String content = contentEdit.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(getContext(), "请输入内容", Toast.LENGTH_SHORT).show();
                    return;
                }

                CommentInfo commentInfo;
                // When comments exist, the new one is copied from the first, so it keeps that
                // comment's other settings. Its nickname and content line info are set to null
                // because the text is being replaced. If copy returns null, a fresh CommentInfo is
                // built instead.
                if (comments != null && comments.size() > 0) {
                    commentInfo = comments.get(0).copy();
                    if (commentInfo == null) {
                        commentInfo = new CommentInfo(nickName, content);
                    } else {
                        commentInfo.setNickNameLineInfo(null);
                        commentInfo.setContentLineInfo(null);
                    }
                    commentInfo.setNickName(nickName);
                    commentInfo.setContent(content);
                } else {
                    commentInfo = new CommentInfo(nickName, content);
                }
                commentInfo.setHeaderPath(headerPath);
                commentInfo.setHeaderDrawableRes(headerIsDrawable);
                comments.add(commentInfo);
                adapter.notifyDataSetChanged();
                // After adding, the form is reset: both fields are cleared, the avatar shows the
                // default drawable, and headerPath is cleared, so the next comment needs a new
                // avatar pick before it passes the first check.
                nickNameEdit.setText("");
                contentEdit.setText("");

                // getIdentifier looks the drawable up by name at run time and returns 0 when no
                // such resource exists.
                int resId = getResources().getIdentifier("ico_self_header_default", "drawable", getContext().getPackageName());
                // RoundedCorners takes its radius in pixels, so the avatar is drawn with 16 px
                // corners, matching the picker results.
                Glide.with(getContext()).load(resId).apply(RequestOptions.bitmapTransform(new RoundedCorners(16))).into(headerImage);
                headerPath = "";
                headerIsDrawable = false;
                sendSettingChangedEvent(122, null);
            }
        });
    }

    private void showHeaderPicker() {
        SettingHeaderDialog dialog = new SettingHeaderDialog(getContext());
        dialog.setHeader(new SettingChangedListener() {

            @Override
            public void onSettingChanged(int position, Object source) {
                // Picker codes: -1 closes the dialog; 191 passes an image path; 86 asks to pick a
                // file from the device; 85 passes a drawable resource name. After 191 or 85 the
                // dialog stays open.
                switch (position) {
                    case -1:
                        dialog.dismiss();
                        break;
                    case 191:
                        Glide.with(getContext()).load((String) source).apply(RequestOptions.bitmapTransform(new RoundedCorners(16))).into(headerImage);
                        headerPath = (String) source;
                        headerIsDrawable = false;
                        break;
                    case 86:
                        // The cast requires the hosting context to be a FragmentActivity; any
                        // other context throws ClassCastException here.
                        new MediaSelector((FragmentActivity) getContext()).selectImage(new MediaSelector.MediaCallback() {
                            @Override
                            public void onMediaCaptured(String filePath) {
                                // An empty path or one that does not point to an existing file is
                                // ignored, and the picker dialog stays open.
                                if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
                                    return;
                                }
                                dialog.dismiss();
                                AvatarCropDialog cutDialog = new AvatarCropDialog(getContext());
                                cutDialog.setCutSource(filePath, new AvatarCropDialog.OnCutListener() {

                                    @Override
                                    public void onCut(String filePath) {
                                        Glide.with(getContext()).load(filePath).apply(RequestOptions.bitmapTransform(new RoundedCorners(16))).into(headerImage);
                                        cutDialog.dismiss();
                                        headerPath = filePath;
                                        headerIsDrawable = false;
                                        // The cropped image is saved locally, and an EventBus
                                        // message asks listeners to reload the saved avatars.
                                        LocalData.get().saveLocalHeaderImg(headerPath);
                                        //更新头像列表
                                        org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(MessageEvent.RELOAD_LOCAL_HEADER_IMG));
                                    }
                                });
                                cutDialog.show();
                            }
                        });
                        break;
                    case 85:
                        // source is a resource name here, resolved to an id at run time;
                        // headerPath stores the name, not the id, with headerIsDrawable set to
                        // true.
                        int resId = getResources().getIdentifier((String) source, "drawable", getContext().getPackageName());
                        Glide.with(getContext()).load(resId).apply(RequestOptions.bitmapTransform(new RoundedCorners(16))).into(headerImage);
                        headerPath = (String) source;
                        headerIsDrawable = true;
                        break;
                }
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }
}
