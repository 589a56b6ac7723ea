/*
 * Lays out styled text as a block of lines for drawing on an Android canvas, optionally wrapping
 * each line to a maximum length, and keeps one box per grapheme for every line. layoutLines splits
 * the string on newlines and, when wrapping, cuts each line by measured length. It then calls
 * measureRange once per final line to get the grapheme boxes and the line's extent. Lines are
 * stacked with lineSpacing, each gets its share of the total length as start and end ratios, and
 * lines are aligned across the block. Grapheme indices run across the whole string with newlines
 * removed, so per-word styles from LineInfo match every line's range.
 */
package com.dalmeren.bookae;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

import com.valnero.animation.data.LineInfo;
import com.valnero.animation.data.WordInfo;
import com.valnero.animation.utils.EditTextUtils;
import com.valnero.animation.utils.TypefaceUtil;

import java.util.ArrayList;

public class LineLayout {
	/**
	 * Box of this line inside the block whose extent layoutLines writes into its bounds argument,
	 * after alignment.
	 */
	private RectF bounds;
	/**
	 * One box per grapheme, positioned relative to the line's own origin by measureRange.
	 */
	private ArrayList<RectF> rects;
	/**
	 * Extent of the line along the writing direction: its width when horizontal, its height
	 * otherwise.
	 */
	private float size;
	private String text;
	/**
	 * Inclusive grapheme range of this line within the whole string with newlines removed; for an
	 * empty line endIndex is startIndex minus one.
	 */
	private int startIndex;
	private int endIndex;
	/**
	 * Fractions of the summed line sizes where this line starts and ends; sizes 30 and 70 give 0
	 * to 0.3 and 0.3 to 1.
	 */
	private float startRatio;
	private float endRatio;
	
	/**
	 * Measures graphemes start through end (inclusive, global indices), appends one box per
	 * grapheme to rects, then repositions every box in rects and returns the overall box. Along
	 * the writing direction each grapheme gets spacing/2 on both sides; across it, each box is
	 * centered in the largest extent. Example, horizontal, widths 10 and 20, spacing 4: total
	 * width 38, boxes at 2 to 12 and 16 to 36. When start exceeds end nothing is measured and a
	 * zero box comes back.
	 */
	private static RectF measureRange(LineInfo info,int start,int end,ArrayList<RectF> rects,boolean horizontal,float spacing) {
		// Newlines are stripped so index i counts graphemes across all lines, matching the running
		// startIndex that layoutLines passes in.
		String text = info.getStr().replace("\n", "");
		ArrayList<WordInfo> wordInfos = info.getWordInfos();
		// Word list without newline entries, so word i lines up with grapheme i of the stripped
		// text.
		ArrayList<WordInfo> wordInfos_1 = new ArrayList<>();
		if(wordInfos!=null) {
			for(WordInfo wordInfo:wordInfos) {
				if(TextUtils.equals(wordInfo.getText(), "\n"))
					continue;
				wordInfos_1.add(wordInfo);
			}
		}
		ArrayList<String> graphemes = EditTextUtils.splitStrWidthEmoji(text);
		float totalWidth = 0;
		float totalHeight = 0;
		for (int i = start; i <= end; i++) {
			// A fresh Paint per grapheme keeps one grapheme's style from carrying into the next;
			// indices past the end of the word list use the line-wide style in the else branch.
			Paint p = new Paint();
			p.setTextAlign(Paint.Align.CENTER);
			// RENDER_MODE_WORD: each word carries its own style
			if(info.getRenderMode()==LineInfo.RENDER_MODE_WORD && i<wordInfos_1.size()) {
				WordInfo wordInfo = wordInfos_1.get(i);
				p.setTypeface(TypefaceUtil.createTypeface(wordInfo.getTypeface()));
				p.setTextSize(wordInfo.getSize());
				p.setFakeBoldText(wordInfo.isBold());
				p.setUnderlineText(wordInfo.isUnderlined());
				p.setTextSkewX(wordInfo.isSlant()?-0.5f:0.0f);
				// A border switches the paint to stroke style; Color.parseColor throws
				// IllegalArgumentException for a color string it cannot parse.
				if(wordInfo.getBorderWidth()>0 && !TextUtils.isEmpty(wordInfo.getBorderColor())) {
					p.setStyle(Paint.Style.STROKE);
					p.setColor(Color.parseColor(wordInfo.getBorderColor()));
					p.setStrokeWidth(wordInfo.getBorderWidth());
				}
				float w = p.measureText(wordInfo.getText());
				Paint.FontMetricsInt fm = p.getFontMetricsInt();
				// ascent is negative, so descent minus ascent is the font's full line height, the
				// same for every grapheme of one style.
				int h = fm.descent-fm.ascent;
				rects.add(new RectF(0, 0, w, h));
				// The first grapheme opens the totals with one spacing; each later one adds
				// spacing plus its size along the writing direction and widens the cross extent to
				// the largest seen.
				if(i==0) {
					if(horizontal) {
						totalWidth = w+spacing;
						totalHeight = h;
					}else {
						totalWidth = w;
						totalHeight = h+spacing;
					}
				}else {
					if(horizontal) {
						if(h>totalHeight)
							totalHeight = h;
						totalWidth = totalWidth+spacing+w;
					}else {
						if(w>totalWidth)
							totalWidth = w;
						totalHeight = totalHeight+spacing+h;
					}
				}
			}else {
				String word = EditTextUtils.getWord(graphemes, i);
				p.setTypeface(TypefaceUtil.createTypeface(info.getFontPath()));
				p.setTextSize(info.getTextSize());
				p.setFakeBoldText(info.isBold());
				p.setUnderlineText(info.isUnderlined());
				p.setTextSkewX(info.isSlant()?-0.5f:0.0f);
				if(info.getBorderWidth()>0 && !TextUtils.isEmpty(info.getBorderColor())) {
					p.setStyle(Paint.Style.STROKE);
					p.setColor(Color.parseColor(info.getBorderColor()));
					p.setStrokeWidth(info.getBorderWidth());
				}
				float w = p.measureText(word);
				Paint.FontMetricsInt fm = p.getFontMetricsInt();
				int h = fm.descent-fm.ascent;
				rects.add(new RectF(0, 0, w, h));
				if(i==0) {
					if(horizontal) {
						totalWidth = w+spacing;
						totalHeight = h;
					}else {
						totalWidth = w;
						totalHeight = h+spacing;
					}
				}else {
					if(horizontal) {
						if(h>totalHeight)
							totalHeight = h;
						totalWidth = totalWidth+spacing+w;
					}else {
						if(w>totalWidth)
							totalWidth = w;
						totalHeight = totalHeight+spacing+h;
					}
				}
				
			}
		}
		// Each box is moved to spacing/2 past the previous slot and centered across the line, so
		// the last box ends spacing/2 before the total length.
		if(horizontal) {
			float offset = 0;
			for(int i=0;i<rects.size();i++) {
				float prePadding = spacing/2;
				float curPadding = prePadding+offset;
				float width = rects.get(i).width();
				float height = rects.get(i).height();
				rects.get(i).left = curPadding;
				rects.get(i).top = (totalHeight-height)/2;
				rects.get(i).right = curPadding+width;
				rects.get(i).bottom = (totalHeight+height)/2;
				offset = curPadding+width+prePadding;
			}
		}else {
			float offset = 0;
			for(int i=0;i<rects.size();i++) {
				float prePadding = spacing/2;
				float curPadding = prePadding+offset;
				float width = rects.get(i).width();
				float height = rects.get(i).height();
				rects.get(i).left = (totalWidth-width)/2;
				rects.get(i).top = curPadding;
				rects.get(i).right = (totalWidth+width)/2;
				rects.get(i).bottom = curPadding+height;
				offset = curPadding+height+prePadding;
			}
		}
		return new RectF(0, 0, totalWidth, totalHeight);
	}
	/**
	 * Returns one LineLayout per output line and writes the block extent into bounds, which must
	 * be non-null. maxSize only matters when autoWrap is true; align 0 centers lines, 1 puts them
	 * at the start, 2 at the end, and any other value leaves them at the start.
	 */
	public static ArrayList<LineLayout> layoutLines(LineInfo info,int align,RectF bounds/*out*/,boolean isHorizontal,float lineSpacing,float maxSize,boolean autoWrap,float wordSpacing) {
		// String.split drops trailing empty strings, so trailing newlines give no lines, while
		// empty lines in the middle are kept.
		String strs[] = info.getStr().split("\n");
		// Greedy wrap: a grapheme starts a new segment when the running size plus wordSpacing plus
		// its size would pass maxSize. Example: maxSize 50, spacing 4, widths 10 gives running
		// sizes 14, 28, 42; the fourth grapheme would reach 56, so segments hold three graphemes.
		if(autoWrap) {
			ArrayList<String> strList = new ArrayList<>();
			int startIndex = 0;
			for(int m=0;m<strs.length;m++){
				String text = strs[m];
				// An empty line stays as one empty segment and adds no graphemes to the index.
				if(text.length()==0)
					strList.add("");
				else {
					float size = 0;
					int startIndex_lineStr = 0;//每一行分多个小段，这里是小段的起始位置
					ArrayList<String> graphemes = EditTextUtils.splitStrWidthEmoji(strs[m]);
					ArrayList<RectF> rects = new ArrayList<>();
					measureRange(info, startIndex, startIndex+graphemes.size()-1, rects, isHorizontal, wordSpacing);
					for(int i=0;i<rects.size();i++){
						if(isHorizontal) {
							if(size+wordSpacing+rects.get(i).width()>maxSize) {
								strList.add(TextUtils.join("", graphemes.subList(startIndex_lineStr, i)));
								startIndex_lineStr = i;
								size = 0;
							}
							// The last grapheme flushes the rest of the line, including itself
							// even when it has just opened a new segment.
							if(i==rects.size()-1) {
								strList.add(TextUtils.join("", graphemes.subList(startIndex_lineStr, graphemes.size())));
							}
							size += wordSpacing+rects.get(i).width();
						}else {
							if(size+wordSpacing+rects.get(i).height()>maxSize) {
								strList.add(TextUtils.join("", graphemes.subList(startIndex_lineStr, i)));
								startIndex_lineStr = i;
								size = 0;
							}
							if(i==rects.size()-1) {
								strList.add(TextUtils.join("", graphemes.subList(startIndex_lineStr, graphemes.size())));
							}
							size += wordSpacing+rects.get(i).height();
						}
					}
					// Advances the global index past this source line so the next line's word
					// styles match.
					startIndex = startIndex+graphemes.size();
				}
			}
			strs = new String[strList.size()];
			for(int m=0;m<strList.size();m++){
				strs[m] = strList.get(m);
			}
		}
		ArrayList<LineLayout> lineLayouts = new ArrayList<>();
		float maxWidth = 0;
		float maxHeight = 0;
		// Running grapheme index and summed main-axis size of all lines, lineSpacing excluded;
		// size is the denominator of the ratios.
		int startIndex = 0;
		float size = 0;
		for(int m=0;m<strs.length;m++){
			ArrayList<String> graphemes = EditTextUtils.splitStrWidthEmoji(strs[m]);
			ArrayList<RectF> rects = new ArrayList<>();
			RectF rect = measureRange(info, startIndex, startIndex+graphemes.size()-1, rects, isHorizontal, wordSpacing);
			LineLayout lineLayout = new LineLayout();
			lineLayouts.add(lineLayout);
			lineLayout.setText(strs[m]);
			lineLayout.setStartIndex(startIndex);
			lineLayout.setEndIndex(startIndex+graphemes.size()-1);
			lineLayout.setRects(rects);
			RectF bounds_line;
			float width = rect.width();
			float height = rect.height();
			startIndex = startIndex+graphemes.size();
			if(isHorizontal) {
				size += width;
			}else {
				size += height;
			}
			// Horizontal text stacks lines downward, each lineSpacing below the previous bottom,
			// and tracks the widest line; vertical text places columns rightward and tracks the
			// tallest. The first line starts at the origin.
			if(m==0) {
				bounds_line = new RectF(0, maxHeight, width, maxHeight+height);
				maxWidth = width;
				maxHeight = height;
			}else {
				if(isHorizontal) {
					if(width>maxWidth) {
						maxWidth = width;
					}
					bounds_line = new RectF(0, maxHeight+lineSpacing, width, maxHeight+lineSpacing+height);
					maxHeight = maxHeight+lineSpacing+height;
				}else {
					if(height>maxHeight) {
						maxHeight = height;
					}
					bounds_line = new RectF(maxWidth+lineSpacing, 0, maxWidth+lineSpacing+width, height);
					maxWidth = maxWidth+lineSpacing+width;
				}
			}
			if(isHorizontal) {
				lineLayout.setSize(width);
			}else {
				lineLayout.setSize(height);
			}
			lineLayout.setBounds(bounds_line);
		}
		// Ratios split 0 to 1 by line size in order; when every line is empty, size is 0 and the
		// float division gives NaN.
		float offset = 0f;
		for(int m=0;m<lineLayouts.size();m++) {
			lineLayouts.get(m).setStartRatio(1.0f*offset/size);
			lineLayouts.get(m).setEndRatio(1.0f*(offset+lineLayouts.get(m).getSize())/size);
			offset+=lineLayouts.get(m).getSize();
		}
		// Alignment moves lines only across the block, left and right when horizontal, top and
		// bottom when vertical, keeping each line's extent.
		if(isHorizontal) {
			if(align == 0) {
				for(int m=0;m<lineLayouts.size();m++) {
					RectF bounds_item = lineLayouts.get(m).getBounds();
					float w = bounds_item.width();
					bounds_item.left = (maxWidth-w)/2;
					bounds_item.right = (maxWidth+w)/2;
				}
			}else if(align == 1) {
				for(int m=0;m<lineLayouts.size();m++) {
					RectF bounds_item = lineLayouts.get(m).getBounds();
					float w = bounds_item.width();
					bounds_item.left = 0;
					bounds_item.right = w;
				}
			}else if(align == 2) {
				for(int m=0;m<lineLayouts.size();m++) {
					RectF bounds_item = lineLayouts.get(m).getBounds();
					float w = bounds_item.width();
					bounds_item.left = maxWidth-w;
					bounds_item.right = maxWidth;
				}
			}
		}else {
			if(align == 0) {
				for(int m=0;m<lineLayouts.size();m++) {
					RectF bounds_item = lineLayouts.get(m).getBounds();
					float h = bounds_item.height();
					bounds_item.top = (maxHeight-h)/2;
					bounds_item.bottom = (maxHeight+h)/2;
				}
			}else if(align == 1) {
				for(int m=0;m<lineLayouts.size();m++) {
					RectF bounds_item = lineLayouts.get(m).getBounds();
					float h = bounds_item.height();
					bounds_item.top = 0;
					bounds_item.bottom = h;
				}
			}else if(align == 2) {
				for(int m=0;m<lineLayouts.size();m++) {
					RectF bounds_item = lineLayouts.get(m).getBounds();
					float h = bounds_item.height();
					bounds_item.bottom = maxHeight;
					bounds_item.top = maxHeight-h;
				}
			}
		}
		// The block extent always starts at the origin.
		bounds.left = 0;
		bounds.right = maxWidth;
		bounds.top = 0;
		bounds.bottom = maxHeight;
		return lineLayouts;
	}
	public RectF getBounds() {
		return bounds;
	}
	public int getStartIndex() {
		return startIndex;
	}
	public int getEndIndex() {
		return endIndex;
	}

	public float getSize() {
		return size;
	}
	public ArrayList<RectF> getRects() {
		return rects;
	}
	public void setBounds(RectF bounds) {
		this.bounds = bounds;
	}
	public void setStartRatio(float startRatio) {
		this.startRatio = startRatio;
	}
	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}
	public void setEndRatio(float endRatio) {
		this.endRatio = endRatio;
	}
	public void setEndIndex(int endIndex) {
		this.endIndex = endIndex;
	}
	public void setSize(float size) {
		this.size = size;
	}
	public void setText(String text) {
		this.text = text;
	}
	public void setRects(ArrayList<RectF> rects) {
		this.rects = rects;
	}
}
