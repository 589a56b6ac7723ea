/*
 * Holds the mutable edit state of one picture: size, crop bounds, rotation, scale, pivot, flips,
 * text color, and lists of stickers, effects and subtitles. The list getters and setters copy each
 * element in and out, so callers never share entries with this object. release drops the sticker
 * and subtitle lists for good.
 */
package app.picture;

import android.graphics.Color;
import android.graphics.RectF;

import com.pelvovik.demo.picture.model.SubtitleInfo;

import java.util.ArrayList;

import app.model.DoodleLine;
import com.dalrivio.publik.model.EffectInfo2;

public class PictureInfo {
	private int width;
	private int height;
	private float offsetX = 0;
	private float offsetY = 0;
	private int blendMode = 0;
	private float scaleX = 1f;
	private float skewX = 0f;
	private float scaleY = 1f;
	private float alpha = 1f;
	private float brightness = 1;
	private float hue = 0;
	private float saturation = 0;
	private float blur = 0;
	private ArrayList<EffectInfo2> effects = new ArrayList<EffectInfo2>();

	private ArrayList<DoodleLine> stickers = new ArrayList<DoodleLine>();
	private ArrayList<SubtitleInfo> subtitles = new ArrayList<SubtitleInfo>();
	/**
	 * Null until getBounds or setBounds runs; getBounds then defaults it to RectF(0, 0, 1, 1).
	 */
	private RectF bounds;// 在整幅画面的裁剪
	private float rotation = 0;// 旋转
	private float scale = 1;// 缩放
	private float pivotX = 0.5f;// 水平旋转中心
	private float pivotY = 0.5f;// 垂直旋转中心

	private int textColor = Color.BLACK;
	private boolean flippedH = false; // 水平翻转
	private boolean flippedV = false; // 垂直翻转

	public float getRotation() {
		return rotation;
	}

	public int getTextColor() {
		return textColor;
	}

	public float getPivotX() {
		return pivotX;
	}

	public float getPivotY() {
		return pivotY;
	}

	public RectF getBounds() {
		// Created lazily so an unset crop reads as the full unit rectangle. The same RectF is
		// returned each time, so edits to it change this object's bounds.
		if (bounds == null) {
			bounds = new RectF(0, 0, 1, 1);
		}
		return bounds;
	}

	public ArrayList<DoodleLine> getStickers() {
		// Each sticker is copied through its copy constructor, so callers can edit the returned
		// list without touching the stored stickers.
		ArrayList<DoodleLine> list = new ArrayList<DoodleLine>();
		for (int i = 0; i < stickers.size(); i++) {
			list.add(new DoodleLine(stickers.get(i)));
		}
		return list;
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	public float getScale() {
		return scale;
	}

	public ArrayList<EffectInfo2> getEffects() {
		ArrayList<EffectInfo2> list = new ArrayList<EffectInfo2>();
		for (int i = 0; i < effects.size(); i++) {
			// Each effect is copied with copy(), following the same rule as the sticker and
			// subtitle getters.
			list.add(effects.get(i).copy());
		}
		return list;
	}

	public ArrayList<SubtitleInfo> getSubtitles() {
		ArrayList<SubtitleInfo> list = new ArrayList<SubtitleInfo>();
		for (int i = 0; i < subtitles.size(); i++) {
			list.add(new SubtitleInfo(subtitles.get(i)));
		}
		return list;
	}

	public boolean isFlippedH() {
		return flippedH;
	}

	public boolean isFlippedV() {
		return flippedV;
	}

	public void release() {
		// Each sticker is released before the lists are dropped. Afterwards stickers and subtitles
		// are null, so getStickers, setStickers, getSubtitles and setSubtitles throw
		// NullPointerException and must not be called.
		for (int i = 0; i < stickers.size(); i++) {
			stickers.get(i).release();
		}
		stickers.clear();
		stickers = null;
		subtitles.clear();
		subtitles = null;
		bounds = null;
	}

	/**
	 * 设置旋转
	 */
	public void setRotation(float rotation) {
		// Java's remainder keeps the sign: 725 becomes 5, -450 becomes -90 and 360 becomes 0.
		float value = rotation % 360;
		this.rotation = value;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setPivotX(float pivotX) {
		this.pivotX = pivotX;
	}

	public void setPivotY(float pivotY) {
		this.pivotY = pivotY;
	}

	public void setBounds(RectF bounds) {
		this.bounds = bounds;
	}

	public void setStickers(ArrayList<DoodleLine> list) {
		// Clearing first means a null list leaves no stickers at all rather than the old ones.
		stickers.clear();
		if (list == null) {
			return;
		}

		for (int i = 0; i < list.size(); i++) {
			stickers.add(new DoodleLine(list.get(i)));
		}
	}

	public void setFlippedH(boolean flippedH) {
		this.flippedH = flippedH;
	}

	public void setFlippedV(boolean flippedV) {
		this.flippedV = flippedV;
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public void setEffects(ArrayList<EffectInfo2> list) {
		effects.clear();
		if (list == null) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			effects.add(list.get(i).copy());
		}
	}

	public void setSubtitles(ArrayList<SubtitleInfo> list) {
		subtitles.clear();
		// A null or empty list likewise leaves no subtitles.
		if (list == null || list.size() <= 0) {
			return;
		}

		for (int i = 0; i < list.size(); i++) {
			subtitles.add(new SubtitleInfo(list.get(i)));
		}
	}
}
