/*
 * Edits the layout of multi-line text using a horizontal row of three alignment choices plus seek
 * bars for line spacing, word spacing and text size. Each user change is wrapped in a MenuAction
 * that carries the value as a string, the menu name and an index. It is sent through
 * sendSettingChangedEvent with code 56 for alignment, 55 for line margin, 57 for word margin and
 * 58 for text size. The public setters store a value and move the matching control without sending
 * anything, so only the user's taps and drags produce events.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.model.IconListItem;
import app.editor.model.MenuAction;
import com.dalmeren.subtitles.adapter.CaptionAlignAdapter;
import com.dalmeren.ui.R;
import com.dalmeren.view.ItemClickListener;

import java.util.ArrayList;

public class SettingMultiLineAlignFragment extends BaseView {
	private int lineAlign = 1; //1:居中 0:靠左 2:靠右
	private ArrayList<IconListItem> alignItems;
	private RecyclerView listView;
	private CaptionAlignAdapter adapter;
	
	private SeekBar lineMarginSeekBar, wordMarginSeekBar, textSizeSeekBar;
	private View wordMarginLayout, textSizeLayout;
	private Handler handler = new Handler();
	private float lineMargin,textSize,wordMargin;
	
	public String getMenuName() {
		return "multi_line_align";
	}
	
	/**
	 * Refills the list in place so the adapter built in initViews keeps the same list object. Each
	 * item's index is the alignment value it stands for, and the item starts selected when that
	 * index equals lineAlign.
	 */
	private void buildAlignItems() {
		if (alignItems == null) {
			alignItems = new ArrayList<IconListItem>();
		} else {
			alignItems.clear();
		}
		
		IconListItem item1 = new IconListItem(0, "左对齐", R.drawable.x_left);
		item1.setSelected(item1.getIndex() == lineAlign);
		alignItems.add(item1);
		
		IconListItem item2 = new IconListItem(1, "横向居中", R.drawable.x_center);
		item2.setSelected(item2.getIndex() == lineAlign);
		alignItems.add(item2);
		
		IconListItem item3 = new IconListItem(2, "右对齐", R.drawable.x_right);
		item3.setSelected(item3.getIndex() == lineAlign);
		alignItems.add(item3);
	}
	
	private void initViews(View contentView) {
		listView = contentView.findViewById(R.id.gridView);
		// alignItems must already exist here; init ensures this by calling buildAlignItems first.
		adapter = new CaptionAlignAdapter(getContext(), alignItems);
		adapter.setItemClickListener(new ItemClickListener<IconListItem>() {
			@Override
			public void onItemClick(int position, IconListItem item) {
				// Single selection: only the tapped position stays selected. The value sent is the
				// item's index, which here matches its position (0, 1, 2).
				for (int i = 0; i < alignItems.size(); i++) {
					alignItems.get(i).setSelected(i == position);
				}
				lineAlign = item.getIndex();
				
				MenuAction menuAction = new MenuAction();
				menuAction.setValue(""+ lineAlign);
				menuAction.menuName = getMenuName();
				menuAction.menuIndex = String.valueOf(position);
				sendSettingChangedEvent(56, menuAction);
				
				adapter.notifyDataSetChanged();
			}
		});
		
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
		listView.setLayoutManager(layoutManager);
		listView.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
				// Adds 7 px of horizontal spacing on each side of every item.
				outRect.set(7,0,7,0);
			}
		});
		listView.setAdapter(adapter);
		
		lineMarginSeekBar = contentView.findViewById(R.id.lineMarginSeekBar);
		lineMarginSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// onProgressChanged fires for both user drags and setProgress calls; the dispatch
				// method uses fromUser to tell them apart.
				lineMargin = progress;
				dispatchLineMargin(fromUser);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			
			}
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			
			}
		});
		
		wordMarginLayout = contentView.findViewById(R.id.word_margin_adjust_layout);
		wordMarginSeekBar = contentView.findViewById(R.id.wordMarginSeekBar);
		wordMarginSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				wordMargin = progress;
				dispatchWordMargin(fromUser);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			
			}
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			
			}
		});
		
		textSizeLayout = contentView.findViewById(R.id.text_size_adjust_layout);
		textSizeSeekBar = contentView.findViewById(R.id.textSizeSeekBar);
		textSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				textSize = progress;
				dispatchTextSize(fromUser);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			
			}
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			
			}
		});
	}
	
	/**
	 * A programmatic change moves the bar to the stored value and returns without sending
	 * anything. For example, setLineMargin(12.7) calls setProgress(12); the listener then stores
	 * 12 and calls back with false, and setProgress(12) no longer changes anything, so the chain
	 * stops. A user drag to 12 sends "12.0" with code 55 and index "-1".
	 */
	private void dispatchLineMargin(boolean fromUser) {
		if (!fromUser) {
			if (lineMarginSeekBar != null) {
				lineMarginSeekBar.setProgress((int)lineMargin);
			}
			return;
		}
		
		// Drops any messages still queued on this view's handler before the event is sent.
		handler.removeCallbacksAndMessages(null);
		
		MenuAction menuAction = new MenuAction();
		menuAction.setValue("" + lineMargin);
		menuAction.menuName = getMenuName();
		menuAction.menuIndex = String.valueOf(-1);
		sendSettingChangedEvent(55, menuAction);
		
	}
	
	/**
	 * Uses the same pattern as dispatchLineMargin, but for text size with code 58.
	 */
	private void dispatchTextSize(boolean fromUser) {
		if (!fromUser) {
			if (textSizeSeekBar != null) {
				textSizeSeekBar.setProgress((int)textSize);
			}
			return;
		}
		
		handler.removeCallbacksAndMessages(null);
		
		MenuAction menuAction = new MenuAction();
		menuAction.setValue("" + textSize);
		menuAction.menuName = getMenuName();
		menuAction.menuIndex = String.valueOf(-1);
		sendSettingChangedEvent(58, menuAction);
		
	}
	/**
	 * Uses the same pattern for word spacing with code 57.
	 */
	private void dispatchWordMargin(boolean fromUser) {
		if (!fromUser) {
			if (wordMarginSeekBar != null) {
				wordMarginSeekBar.setProgress((int)wordMargin);
			}
			return;
		}
		
		handler.removeCallbacksAndMessages(null);
		
		MenuAction menuAction = new MenuAction();
		menuAction.setValue("" + wordMargin);
		menuAction.menuName = getMenuName();
		menuAction.menuIndex = String.valueOf(-1);
		sendSettingChangedEvent(57, menuAction);
		
	}
	
	@Override
	protected void init(Context context) {
		View contentView = View.inflate(context, R.layout.fragment_setting_multi_line_align, this);
		// The items must be built before initViews hands them to the adapter.
		buildAlignItems();
		initViews(contentView);
	}
	
	public SettingMultiLineAlignFragment(@NonNull Context context) {
		super(context);
	}
	
	/**
	 * Only re-marks the selection and sends no event. Before init has built the items, it just
	 * stores the value, which buildAlignItems later uses.
	 */
	public void setLineAlign(int lineAlign) {
		this.lineAlign = lineAlign;
		if (alignItems != null) {
			for (int i = 0; i < alignItems.size(); i++) {
				int index = alignItems.get(i).getIndex();
				alignItems.get(i).setSelected(index == lineAlign);
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	public void setLineMargin(float lineMargin) {
		this.lineMargin = lineMargin;
		dispatchLineMargin(false);
	}
	
	/**
	 * Besides syncing the bar, this makes the text size row visible. It needs init to have run,
	 * because textSizeLayout is used without a null check.
	 */
	public void setTextSize(float textSize) {
		this.textSize = textSize;
		dispatchTextSize(false);
		textSizeLayout.setVisibility(VISIBLE);
	}
	
	public void setWordMargin(float wordMargin) {
		this.wordMargin = wordMargin;
		dispatchWordMargin(false);
		// Makes the word spacing row visible; like setTextSize, it needs init to have run first.
		wordMarginLayout.setVisibility(VISIBLE);
	}
}
