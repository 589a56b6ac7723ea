/*
 * Builds the default text of a new moments card and keeps every part of it in public fields, each
 * also readable through a getter. The constructor makes each text line through textLine, which
 * splits the text into one WordInfo per character, and adds a comment icon line drawn in the
 * symbol font. getLineInfos then gathers the eight card lines, followed by two lines for each
 * entry in commentInfos, so the text drawable can prepare them all in one pass.
 */
package com.dalmeren.moments;

import android.content.Context;

import com.dalmeren.music.entity.Music;
import com.valnero.animation.MediaCropInfo;
import com.valnero.animation.data.LineInfo;
import com.valnero.animation.data.WordInfo;
import com.valnero.animation.utils.UID;

import java.io.Serializable;
import java.util.ArrayList;

import utils.FontConfigManager;

/**
 * The content of one moments card: background (media or colour), banner, header, nickname, text,
 * pictures or one video, location, publish time, likes and comments, music, top padding and the
 * card's ratio (scaleIndex, as the ratio menu numbers it). Kept in the AV, so it is serialisable.
 */
public class MomentsInfo implements Serializable {
    public MediaCropInfo bgCropInfo;
    public String bgColor = "#FFFFFF";
    public MediaCropInfo bannerCropInfo;
    public MediaCropInfo headerCropInfo;
    public MediaCropInfo videoCropInfo;
    public ArrayList<MediaCropInfo> picList = new ArrayList<MediaCropInfo>();
    public boolean showBanner = true;
    public float paddingTop;
    public int scaleIndex = 1;
    public Music mMusic;

    public LineInfo nickName0LineInfo;
    public LineInfo nickName1LineInfo;
    public LineInfo textContentLineInfo;
    public LineInfo locationTextLineInfo;
    public LineInfo publishTimeTextLineInfo;
    public ArrayList<ZanUserInfo> zanNameList = new ArrayList<ZanUserInfo>();
    public LineInfo zanNameListLineInfo;
    public ArrayList<CommentInfo> commentInfos = new ArrayList<CommentInfo>();
    public LineInfo commentLineInfo;
    /**
     * Unlike the other lines this one is private, so callers reach the comment icon only through
     * getCommentMessageIconLineInfo.
     */
    private LineInfo commentMessageIconLineInfo;
    private boolean commentOnlyShowNickname;

    /** A new card with the default texts, and empty likes and comments. */
    public MomentsInfo(Context context) {
        nickName0LineInfo = textLine("昵称", 32, "#FFFFFF", 400);
        nickName1LineInfo = textLine("昵称", 28, "#6287D0", 470);
        textContentLineInfo = textLine("这一刻的想法...", 28, "#333333", 470);
        // The location and comment lines start with empty text, so textLine gives them an empty
        // word list.
        locationTextLineInfo = textLine("", 22, "#6287D0", 470);
        publishTimeTextLineInfo = textLine("1分钟前", 22, "#999999", 470);
        // The likes line is built from the list as it stands here, which is still empty; this
        // class never rebuilds it when zanNameList changes later.
        zanNameListLineInfo = ZanUserInfo.zanList2LineInfo(context, zanNameList);
        commentLineInfo = textLine("", 25, "#333333", 450);
        String iconFont = FontConfigManager.getInstance().getSymbolFontPath(context);
        // The icon's characters come from getSymbol, and textLine gives its words no typeface. So
        // the symbol font is set both on the line and, in the loop below, on every word, and this
        // must run after textLine has created those words.
        commentMessageIconLineInfo = textLine(FontConfigManager.getInstance().getSymbol("comment"), 25, "#6287D0", 450);
        commentMessageIconLineInfo.setFontPath(iconFont);
        for (WordInfo word : commentMessageIconLineInfo.getWordInfos()) {
            word.setTypeface(iconFont);
        }
    }

    /**
     * Every line is left-aligned (alignX 0), uses render mode 3 and gets an id of "sid_" followed
     * by the next UID value.
     */
    private static LineInfo textLine(String text, int size, String color, int maxWidth) {
        LineInfo line = new LineInfo();
        line.setId("sid_" + UID.next());
        line.setRenderMode(3);
        line.setSubLineMaxWidth(maxWidth);
        line.setAlignX(0);
        line.setStr(text);
        ArrayList<WordInfo> words = new ArrayList<WordInfo>();
        // One word per char of the text, all sharing the same size and colour and none using a
        // gradient; "1分钟前" becomes four words.
        for (int i = 0; i < text.length(); i++) {
            WordInfo word = new WordInfo();
            word.setText(text.substring(i, i + 1));
            word.setSize(size);
            word.setColor(color);
            word.setGradient(false);
            words.add(word);
        }
        line.setWordInfos(words);
        return line;
    }

    /** Every text line of the card, for the text drawable to prepare: comment lines included. */
    public ArrayList<LineInfo> getLineInfos(Context context) {
        // The card lines always come first, in this fixed order, then each comment's nickname and
        // content in list order. With three comments the result holds 8 + 2 × 3 = 14 lines.
        ArrayList<LineInfo> lines = new ArrayList<LineInfo>();
        lines.add(nickName0LineInfo);
        lines.add(nickName1LineInfo);
        lines.add(textContentLineInfo);
        lines.add(locationTextLineInfo);
        lines.add(publishTimeTextLineInfo);
        lines.add(zanNameListLineInfo);
        lines.add(commentLineInfo);
        lines.add(commentMessageIconLineInfo);
        for (CommentInfo commentInfo : commentInfos) {
            lines.add(commentInfo.getNickNameLineInfo());
            lines.add(commentInfo.getContentLineInfo());
        }
        return lines;
    }

    public MediaCropInfo getBgCropInfo() {
        return bgCropInfo;
    }

    public MediaCropInfo getBannerCropInfo() {
        return bannerCropInfo;
    }

    public MediaCropInfo getHeaderCropInfo() {
        return headerCropInfo;
    }

    public MediaCropInfo getVideoCropInfo() {
        return videoCropInfo;
    }

    /**
     * Returns the field itself rather than a copy, so changes made through it change the card.
     */
    public ArrayList<MediaCropInfo> getPicList() {
        return picList;
    }

    public LineInfo getNickName0LineInfo() {
        return nickName0LineInfo;
    }

    public LineInfo getNickName1LineInfo() {
        return nickName1LineInfo;
    }

    public LineInfo getTextContentLineInfo() {
        return textContentLineInfo;
    }

    public LineInfo getLocationTextLineInfo() {
        return locationTextLineInfo;
    }

    public LineInfo getPublishTimeTextLineInfo() {
        return publishTimeTextLineInfo;
    }

    public ArrayList<ZanUserInfo> getZanNameList() {
        return zanNameList;
    }

    public LineInfo getZanNameListLineInfo() {
        return zanNameListLineInfo;
    }

    public ArrayList<CommentInfo> getCommentInfos() {
        return commentInfos;
    }

    public LineInfo getCommentLineInfo() {
        return commentLineInfo;
    }

    public LineInfo getCommentMessageIconLineInfo() {
        return commentMessageIconLineInfo;
    }

    public boolean isCommentOnlyShowNickname() {
        return commentOnlyShowNickname;
    }

    public void setCommentOnlyShowNickname(boolean commentOnlyShowNickname) {
        this.commentOnlyShowNickname = commentOnlyShowNickname;
    }
}
