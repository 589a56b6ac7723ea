/*
 * Edits a list of ZanUserInfo entries, where each entry is added either by nickname or by avatar
 * image. The view inflates its layout and wires the buttons in init, but the adapter is only
 * created when setDatas supplies the list, so the add and delete handlers depend on setDatas
 * having run first. A checkbox switches between the nickname editor and the avatar editor. The
 * avatar editor keeps a picked image in headerPath and headerIsResource until it is confirmed.
 * Every change to the list is reported through sendSettingChangedEvent, with 119 after a delete
 * and 120 after an add.
 */
package com.dalmeren.subtitles.subviews;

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
import com.dalmeren.moments.ZanUserInfo;
import com.dalmeren.subtitles.adapter.ZanEditItemAdapter;
import com.dalmeren.text.view.SettingHeaderDialog;
import com.dalmeren.text.view.AvatarCropDialog;
import com.dalmeren.ui.R;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import callback.SettingChangedListener;

public class SettingMomentsZanFragment extends BaseView {
	private RecyclerView listView;
	private ZanEditItemAdapter adapter;
	private EditText nickNameEdit;
	private ArrayList<ZanUserInfo> zanUsers;
	
	private View headerLayout,nickNameLayout;
	
	public SettingMomentsZanFragment(@NonNull Context context) {
		super(context);
	}
	
	/**
	 * Builds the adapter over the list passed to setDatas, so the add and remove calls below
	 * change that same list object. It then syncs the checkbox to the first entry: a non-empty
	 * nickname checks it. The checked-change listener is already attached at this point, so a
	 * state change here also swaps the two editor layouts.
	 */
	private void initData() {
		adapter = new ZanEditItemAdapter(getContext(), zanUsers, new ZanEditItemAdapter.OnDeleteListener() {
			@Override
			public void onDelete(int position) {
				// The position is captured when delete is tapped. The entry is removed only if the
				// user answers yes, and the dialog is dismissed either way.
				final int p = position;
				new PromptDialog(getContext(), "确定要删除吗？", (dialog, yesOrNo) -> {
					dialog.dismiss();
					if (yesOrNo) {
						zanUsers.remove(p);
						adapter.notifyDataSetChanged();
						sendSettingChangedEvent(119, null);
					}
				}).show();
			}
		});
		listView.setAdapter(adapter);
		
		CheckBox checkBox = (CheckBox) findViewById(R.id.use_nickName);
		// An empty or null list leaves the checkbox as it is.
		if (checkBox != null && zanUsers != null && !zanUsers.isEmpty()) {
			checkBox.setChecked(!TextUtils.isEmpty(zanUsers.get(0).getNickName()));
		}
	}
	
	private void initViews(View contentView) {
		listView = contentView.findViewById(R.id.list_view);
		nickNameEdit = contentView.findViewById(R.id.nick_name_edit);
		
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		// The entries are shown as a single horizontal row.
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		listView.setLayoutManager(layoutManager);
		contentView.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String nickName = nickNameEdit.getText().toString();
				
				if (TextUtils.isEmpty(nickName)) {
					Toast.makeText(getContext(), "请输入昵称", Toast.LENGTH_SHORT).show();
					return;
				}
				// The new entry is appended first, and then every entry with an empty nickname is
				// dropped. Removals are collected in a separate list and applied with removeAll so
				// the index loop never skips an element while the list shrinks. For example,
				// [entry with no nickname, "A"] plus "B" becomes ["A", "B"].
				zanUsers.add(new ZanUserInfo(nickName));
				ArrayList<ZanUserInfo> removeWindow = new ArrayList<ZanUserInfo>();
				for (int i = 0; i < zanUsers.size(); i++) {
					if (TextUtils.isEmpty(zanUsers.get(i).getNickName())) {
						removeWindow.add(zanUsers.get(i));
					}
				}
				if (!removeWindow.isEmpty()) {
					zanUsers.removeAll(removeWindow);
				}
				adapter.notifyDataSetChanged();
				sendSettingChangedEvent(120, null);
				// Clears the field so the next name starts empty.
				nickNameEdit.setText("");
			}
		});
		nickNameLayout = contentView.findViewById(R.id.edit_zan_nick_name_layout);
		headerLayout = contentView.findViewById(R.id.edit_zan_header_layout);
		
		// This setChecked runs before the listener below is attached, so it does not change which
		// editor layout is visible.
		CheckBox checkBox = (CheckBox) contentView.findViewById(R.id.use_nickName);
		if (zanUsers != null && !zanUsers.isEmpty()) {
			checkBox.setChecked(!TextUtils.isEmpty(zanUsers.get(0).getNickName()));
		}
		
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked shows the nickname editor and hides the avatar editor; unchecked does
				// the reverse.
				nickNameLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
				headerLayout.setVisibility(isChecked ? View.GONE : View.VISIBLE);
			}
		});
		
		initHeaderEdit(contentView);
	}
	
	private ImageView headerImage;
	/**
	 * Holds either a file path or a drawable resource name, and headerIsResource says which. An
	 * empty value means no avatar is pending.
	 */
	private String headerPath = "";
	private boolean headerIsResource;
	
	private void initHeaderEdit(View contentView) {
		headerImage = findViewById(R.id.header_edit);
		headerImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showHeaderDialog();
			}
		});
		
		findViewById(R.id.confirm_set_header).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(headerPath)) {
					Toast.makeText(getContext(), "未设置头像，请选择头像!", Toast.LENGTH_SHORT).show();
					return;
				}
				// Uses the same append-then-filter step as the nickname confirm, but it drops
				// entries whose header path is empty.
				zanUsers.add(new ZanUserInfo(headerPath, headerIsResource));
				ArrayList<ZanUserInfo> removeWindow = new ArrayList<ZanUserInfo>();
				for (int i = 0; i < zanUsers.size(); i++) {
					if (TextUtils.isEmpty(zanUsers.get(i).getHeaderPath())) {
						removeWindow.add(zanUsers.get(i));
					}
				}
				if (!removeWindow.isEmpty()) {
					zanUsers.removeAll(removeWindow);
				}
				adapter.notifyDataSetChanged();
				
				// After the add, the preview is reset to the default drawable, found by name, and
				// the pending avatar is cleared, so the next confirm needs a new pick.
				int picId = getResources().getIdentifier("ico_self_header_default", "drawable", getContext().getPackageName());
				Glide.with(getContext()).load(picId).apply(RequestOptions.bitmapTransform(new RoundedCorners(16))).into(headerImage);
				headerPath = "";
				headerIsResource = false;
				
				sendSettingChangedEvent(120, null);
			}
		});
	}
	
	/**
	 * Dialog codes work as follows: -1 closes the dialog, 191 delivers a file path, 85 delivers a
	 * drawable name, and 86 starts a gallery pick followed by a crop. Codes 191 and 85 only update
	 * the preview and the pending avatar. The dialog stays open, and nothing is added until the
	 * confirm button is pressed.
	 */
	private void showHeaderDialog() {
		SettingHeaderDialog dialog = new SettingHeaderDialog(getContext());
		dialog.setHeader(new SettingChangedListener() {
			@Override
			public void onSettingChanged(int code, Object data) {
				if (code == -1) {
					dialog.dismiss();
				} else if (code == 191) {
					// header picked from a file path
					String path = (String) data;
					Glide.with(getContext()).load(path).apply(RequestOptions.bitmapTransform(new RoundedCorners(16))).into(headerImage);
					headerPath = path;
					headerIsResource = false;
				} else if (code == 85) {
					// header picked from the drawable resources
					String path = (String) data;
					// The name is resolved to an ID only for display. headerPath keeps the name
					// itself, marked by headerIsResource = true.
					int picId = getResources().getIdentifier(path, "drawable", getContext().getPackageName());
					Glide.with(getContext()).load(picId).apply(RequestOptions.bitmapTransform(new RoundedCorners(16))).into(headerImage);
					headerPath = path;
					headerIsResource = true;
				} else if (code == 86) {
					// pick an image from the gallery and crop it
					MediaSelector mediaSelector = new MediaSelector((FragmentActivity) getContext());
					mediaSelector.selectImage(new MediaSelector.MediaCallback() {
						@Override
						public void onMediaCaptured(String path) {
							// An empty or missing file returns early and leaves the picker dialog
							// open.
							if (TextUtils.isEmpty(path) || !new File(path).exists()) {
								return;
							}
							dialog.dismiss();
							AvatarCropDialog cropDialog = new AvatarCropDialog(getContext());
							cropDialog.setCutSource(path, new AvatarCropDialog.OnCutListener() {
								@Override
								public void onCut(String path) {
									Glide.with(getContext()).load(path).apply(RequestOptions.bitmapTransform(new RoundedCorners(16))).into(headerImage);
									cropDialog.dismiss();
									
									// The cropped file becomes the pending avatar. It is also
									// saved through LocalData and announced with
									// RELOAD_LOCAL_HEADER_IMG so that event subscribers can reload
									// it.
									headerPath = path;
									headerIsResource = false;
									
									//保存到本地
									LocalData.get().saveLocalHeaderImg(path);
									EventBus.getDefault().post(new MessageEvent(MessageEvent.RELOAD_LOCAL_HEADER_IMG));
								}
							});
							cropDialog.show();
							
						}
					});
				}
			}
		});
		dialog.setCancelable(true);
		dialog.show();
	}
	
	@Override
	protected void init(Context context) {
		View contentView = View.inflate(context, R.layout.fragment_setting_moments_zan, this);
		initViews(contentView);
		
	}
	
	/**
	 * Stores the caller's list by reference and builds the adapter. It must be called before any
	 * add, delete or confirm handler runs, because those use zanUsers and adapter.
	 */
	public void setDatas(ArrayList<ZanUserInfo> zanUsers) {
		this.zanUsers = zanUsers;
		initData();
	}
	
	public SettingMomentsZanFragment(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SettingMomentsZanFragment(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
