/*
 * Holds one liker's display data, a nickname, an avatar source and text style, and turns a list of
 * these into a single styled text line. updateZanLineInfo refills an existing LineInfo, while
 * zanList2LineInfo builds a new one with fixed layout settings. Both take size, colour and font
 * from the first entry only, prefix the star symbol, join the nicknames with commas, and give each
 * split piece its own WordInfo. getHeaderBitmap loads the avatar through a shared cache.
 */
package com.dalmeren.moments;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import utils.FontConfigManager;

import com.valnero.animation.data.LineInfo;
import com.valnero.animation.data.WordInfo;
import com.valnero.animation.utils.BitmapUtils;
import com.valnero.animation.utils.EditTextUtils;
import com.valnero.animation.utils.UID;
import com.valnero.animation.widget.chat.ChatBitmapCacheLoader;

import java.io.Serializable;
import java.util.ArrayList;

public class ZanUserInfo implements Serializable{
	private String nickName;
	private String headerPath;
	/**
	 * When true, headerPath is a drawable resource name looked up in getHeaderBitmap; when false,
	 * it is a file path.
	 */
	private boolean isHeaderDrawableRes=true;
	
	private int textSize=25;
	/**
	 * May hold one colour or a comma-separated list; a list becomes a gradient in the line
	 * builders.
	 */
	private String textColor="#6287D0";
	private String fontPath;
	
	/**
	 * Entries made here have no headerPath, so getHeaderBitmap returns null for them.
	 */
	public ZanUserInfo(String nickName){
		this.nickName = nickName;
	}
	
	/**
	 * nickName stays null, so updateZanLineInfo skips this entry, while zanList2LineInfo leaves an
	 * empty slot between commas.
	 */
	public ZanUserInfo(String headerPath,boolean headerDrawableRes){
		this.headerPath = headerPath;
		this.isHeaderDrawableRes = headerDrawableRes;
	}
	
	public static void updateZanLineInfo(Context context,LineInfo line,ArrayList<ZanUserInfo> zanList){
		if(line==null){
			return;
		}
		// An empty list empties the line in place, clearing the existing word list rather than
		// replacing it.
		if(zanList==null || zanList.isEmpty()){
			line.setStr("");
			if(line.getWordInfos()!=null){
				line.getWordInfos().clear();
			}
			return;
		}
		// Style comes only from the first entry; styles set on later entries are ignored.
		int fontSize = zanList.get(0).getTextSize();
		String fontColorStr = zanList.get(0).getTextColor();
		String fontPath = zanList.get(0).getFontPath();
		String[] gradientColors =null;
		// For example, "#FF0000,#00FF00" splits into two colours and gives a gradient, while the
		// default "#6287D0" gives one solid colour.
		if(!TextUtils.isEmpty(fontColorStr)){
			gradientColors = fontColorStr.split(",");
		}
		
		String starFontPath = FontConfigManager.getInstance().getSymbolFontPath(context);
		String starStr = FontConfigManager.getInstance().getSymbol("star");
		
		String nickNames="";
		// Empty or null nicknames are skipped, so ["a", null, "b"] gives "a,b".
		for(int i=0;i<zanList.size();i++){
			if(!TextUtils.isEmpty(zanList.get(i).getNickName())){
				if(!TextUtils.isEmpty(nickNames)){
					nickNames+=",";
				}
				nickNames+=zanList.get(i).getNickName();
			}
		}
		
		String str = starStr+nickNames;
		line.setStr(str);
		
		ArrayList<String> splitStrs = EditTextUtils.splitStrWidthEmoji(str);
		
		ArrayList<WordInfo> idWordInfos = new ArrayList<WordInfo>();
		for(int i=0;i<splitStrs.size();i++){
			String w = EditTextUtils.getWord(splitStrs, i);
			WordInfo wordInfo = new WordInfo();
			wordInfo.setText(w);
			wordInfo.setSize(fontSize);
			if(gradientColors==null){
				wordInfo.setColor(null);
				wordInfo.setGradient(false);
			}else if(gradientColors.length==1){
				wordInfo.setColor(gradientColors[0]);
				wordInfo.setGradient(false);
			}else{
				wordInfo.setGradientColors(gradientColors);
				wordInfo.setGradient(true);
			}
			// The first piece begins the string with the star symbol, so it gets the symbol font;
			// every other piece uses the first entry's font.
			if(i==0){
				wordInfo.setTypeface(starFontPath);
			}else{
				wordInfo.setTypeface(fontPath);
			}
			idWordInfos.add(wordInfo);
		}
		line.setWordInfos(idWordInfos);	
		
		line.setStr(str);
	}
	
	/**
	 * Always returns a new line with a fresh "sid_" id and fixed render mode, sub-line width and
	 * alignment, even when the list is empty.
	 */
	public static LineInfo zanList2LineInfo(Context context,ArrayList<ZanUserInfo> zanList){
		LineInfo line = new LineInfo();
		line.setId("sid_"+UID.next());
		line.setRenderMode(3);
		line.setSubLineMaxWidth(450);
		line.setAlignX(0);
		if(zanList==null || zanList.isEmpty()){
			line.setStr("");
			line.setWordInfos(new ArrayList<WordInfo>());
			return line;
		}
		int fontSize = zanList.get(0).getTextSize();
		String fontColorStr = zanList.get(0).getTextColor();
		String fontPath = zanList.get(0).getFontPath();
		String[] gradientColors =null;
		if(!TextUtils.isEmpty(fontColorStr)){
			gradientColors = fontColorStr.split(",");
		}
		
		String starFontPath = FontConfigManager.getInstance().getSymbolFontPath(context);
		String starStr = FontConfigManager.getInstance().getSymbol("star");
		
		String nickNames="";
		// Here every entry adds a slot and a null nickname becomes "", so ["a", null, "b"] gives
		// "a,,b".
		for(int i=0;i<zanList.size();i++){
			if(i>0){
				nickNames+=",";
			}
			nickNames+=zanList.get(i).getNickName()==null?"":zanList.get(i).getNickName();
		}
		
		String str = starStr+nickNames;
		line.setStr(str);
		
		ArrayList<String> splitStrs = EditTextUtils.splitStrWidthEmoji(str);
		
		ArrayList<WordInfo> idWordInfos = new ArrayList<WordInfo>();
		for(int i=0;i<splitStrs.size();i++){
			String w = EditTextUtils.getWord(splitStrs, i);
			WordInfo wordInfo = new WordInfo();
			wordInfo.setText(w);
			wordInfo.setSize(fontSize);
			if(gradientColors==null){
				wordInfo.setColor(null);
				wordInfo.setGradient(false);
			}else if(gradientColors.length==1){
				wordInfo.setColor(gradientColors[0]);
				wordInfo.setGradient(false);
			}else{
				wordInfo.setGradientColors(gradientColors);
				wordInfo.setGradient(true);
			}
			if(i==0){
				wordInfo.setTypeface(starFontPath);
			}else{
				wordInfo.setTypeface(fontPath);
			}
			idWordInfos.add(wordInfo);
		}
		line.setWordInfos(idWordInfos);
		// The line-level font is the symbol font, and the pieces after the first override it with
		// the entry font.
		line.setFontPath(starFontPath);	
		
		
		return line;
	}
	

	public String getFontPath() {
		return fontPath;
	}
	/**
	 * Always requests a 100x100 image; the cache key is the path plus this size.
	 */
	public Bitmap getHeaderBitmap(Context context){
		if(TextUtils.isEmpty(headerPath)){
			return null;
		}
		int reqW = 100;
		int reqH = 100;
		Bitmap bitmap = ChatBitmapCacheLoader.getInstance().getCacheBitmap(headerPath, reqW, reqH);
		if(bitmap!=null){
			return bitmap;
		}
		// On a cache miss, the bitmap is decoded from a resource found by name or from the file
		// path. It is then stored under the same key, so later calls read it from the cache.
		if(isHeaderDrawableRes){
			int resId = context.getResources().getIdentifier(headerPath, "drawable",context.getPackageName());
			bitmap = BitmapUtils.decodeBitmap(context, resId, reqW, reqH);	
		}else{
			bitmap = BitmapUtils.decodeBitmap(headerPath, reqW, reqH);	
		}
		ChatBitmapCacheLoader.getInstance().putCacheBitmap(bitmap, headerPath, reqW, reqH);
		return bitmap;
	}
	public String getHeaderPath() {
		return headerPath;
	}

	public String getNickName() {
		return nickName;
	}


	public String getTextColor() {
		return textColor;
	}

	public int getTextSize() {
		return textSize;
	}

	public boolean isHeaderDrawableRes() {
		return isHeaderDrawableRes;
	}

	public void setFontPath(String fontPath) {
		this.fontPath = fontPath;
	}

	public void setHeaderDrawableRes(boolean isHeaderDrawableRes) {
		this.isHeaderDrawableRes = isHeaderDrawableRes;
	}

	public void setHeaderPath(String headerPath) {
		this.headerPath = headerPath;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setTextColor(String textColor) {
		this.textColor = textColor;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}
	
	
}
