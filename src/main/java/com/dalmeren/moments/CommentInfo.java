package com.dalmeren.moments;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.valnero.animation.data.LineInfo;
import com.valnero.animation.data.WordInfo;
import com.valnero.animation.utils.BitmapUtils;
import com.valnero.animation.utils.EditTextUtils;
import com.valnero.animation.utils.UID;
import com.valnero.animation.widget.chat.ChatBitmapCacheLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * One comment under a post: the commenter's header, nickname and text, each text with its own
 * size, colour (one colour or a comma-separated gradient) and font, and the line each text is
 * drawn from. The whole comment block in nickname-only mode is one line built by
 * {@link #updateCommentsLineInfo}.
 */
public class CommentInfo implements Serializable {
    private String nickName;
    private String content;
    private String headerPath;
    private boolean isHeaderDrawableRes = true;

    private int nickNameTextSize = 25;
    private String nickNameTextColor = "#6287D0";
    private String nickNameFontPath;
    private int contentTextSize = 25;
    private String contentTextColor = "#333333";
    private String contentFontPath;

    private LineInfo nickNameLineInfo;
    private LineInfo contentLineInfo;

    public CommentInfo(String nickName, String content) {
        this.nickName = nickName;
        this.content = content;
    }

    /**
     * Rebuilds the combined comment line in place: one "nickname: content" row a comment, the
     * nickname in its colour and font, the text in its own. A null or empty list blanks it.
     */
    public static void updateCommentsLineInfo(LineInfo line, ArrayList<CommentInfo> comments) {
        if (line == null) {
            return;
        }
        ArrayList<WordInfo> words = new ArrayList<WordInfo>();
        StringBuilder str = new StringBuilder();
        if (comments != null) {
            for (int i = 0; i < comments.size(); i++) {
                CommentInfo c = comments.get(i);
                String nick = (i > 0 ? "\n" : "") + (c.nickName == null ? "" : c.nickName) + "：";
                String text = c.content == null ? "" : c.content;
                str.append(nick).append(text);
                addWords(words, nick, c.nickNameTextSize, c.nickNameTextColor, c.nickNameFontPath);
                addWords(words, text, c.contentTextSize, c.contentTextColor, c.contentFontPath);
            }
        }
        line.setStr(str.toString());
        line.setWordInfos(words);
    }

    private static void addWords(ArrayList<WordInfo> words, String text, int size, String color, String fontPath) {
        String[] gradientColors = TextUtils.isEmpty(color) ? null : color.split(",");
        ArrayList<String> pieces = EditTextUtils.splitStrWidthEmoji(text);
        for (int i = 0; i < pieces.size(); i++) {
            WordInfo wordInfo = new WordInfo();
            wordInfo.setText(EditTextUtils.getWord(pieces, i));
            wordInfo.setSize(size);
            if (gradientColors == null) {
                wordInfo.setColor(null);
                wordInfo.setGradient(false);
            } else if (gradientColors.length == 1) {
                wordInfo.setColor(gradientColors[0]);
                wordInfo.setGradient(false);
            } else {
                wordInfo.setGradientColors(gradientColors);
                wordInfo.setGradient(true);
            }
            wordInfo.setTypeface(fontPath);
            words.add(wordInfo);
        }
    }

    private static LineInfo buildLine(LineInfo line, String text, int size, String color, String fontPath, int maxWidth) {
        if (line == null) {
            line = new LineInfo();
            line.setId("sid_" + UID.next());
            line.setRenderMode(3);
            line.setSubLineMaxWidth(maxWidth);
            line.setAlignX(0);
        }
        String str = text == null ? "" : text;
        ArrayList<WordInfo> words = new ArrayList<WordInfo>();
        addWords(words, str, size, color, fontPath);
        line.setStr(str);
        line.setWordInfos(words);
        line.setFontPath(fontPath);
        return line;
    }

    /** Rebuilds the nickname line from the nickname and its style. */
    public void updateNicknameLineInfo() {
        nickNameLineInfo = buildLine(nickNameLineInfo, nickName, nickNameTextSize, nickNameTextColor, nickNameFontPath, 450);
    }

    /** Rebuilds the text line from the content and its style. */
    public void updateContentLineInfo() {
        contentLineInfo = buildLine(contentLineInfo, content, contentTextSize, contentTextColor, contentFontPath, 450);
    }

    /** A deep copy (lines included), or null when it can't be made. */
    public CommentInfo copy() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(this);
            out.close();
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
            return (CommentInfo) in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    /** The picture that stands for it (its header's path). */
    public String getImage() {
        return headerPath;
    }

    /** The header at 100x100: a drawable of this app named headerPath, or the file at headerPath. */
    public Bitmap getHeaderBitmap(Context context) {
        if (TextUtils.isEmpty(headerPath)) {
            return null;
        }
        int reqW = 100;
        int reqH = 100;
        Bitmap bitmap = ChatBitmapCacheLoader.getInstance().getCacheBitmap(headerPath, reqW, reqH);
        if (bitmap != null) {
            return bitmap;
        }
        if (isHeaderDrawableRes) {
            int resId = context.getResources().getIdentifier(headerPath, "drawable", context.getPackageName());
            bitmap = BitmapUtils.decodeBitmap(context, resId, reqW, reqH);
        } else {
            bitmap = BitmapUtils.decodeBitmap(headerPath, reqW, reqH);
        }
        ChatBitmapCacheLoader.getInstance().putCacheBitmap(bitmap, headerPath, reqW, reqH);
        return bitmap;
    }

    /** Built from the nickname when it has not been built yet. */
    public LineInfo getNickNameLineInfo() {
        if (nickNameLineInfo == null) {
            updateNicknameLineInfo();
        }
        return nickNameLineInfo;
    }

    public void setNickNameLineInfo(LineInfo nickNameLineInfo) {
        this.nickNameLineInfo = nickNameLineInfo;
    }

    /** Built from the content when it has not been built yet. */
    public LineInfo getContentLineInfo() {
        if (contentLineInfo == null) {
            updateContentLineInfo();
        }
        return contentLineInfo;
    }

    public void setContentLineInfo(LineInfo contentLineInfo) {
        this.contentLineInfo = contentLineInfo;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getHeaderPath() {
        return headerPath;
    }

    public void setHeaderPath(String headerPath) {
        this.headerPath = headerPath;
    }

    public boolean isHeaderDrawableRes() {
        return isHeaderDrawableRes;
    }

    public void setHeaderDrawableRes(boolean headerDrawableRes) {
        isHeaderDrawableRes = headerDrawableRes;
    }

    public int getNickNameTextSize() {
        return nickNameTextSize;
    }

    public void setNickNameTextSize(int nickNameTextSize) {
        this.nickNameTextSize = nickNameTextSize;
    }

    public void setNickNameTextColor(String nickNameTextColor) {
        this.nickNameTextColor = nickNameTextColor;
    }

    public void setNickNameFontPath(String nickNameFontPath) {
        this.nickNameFontPath = nickNameFontPath;
    }

    public int getContentTextSize() {
        return contentTextSize;
    }

    public void setContentTextSize(int contentTextSize) {
        this.contentTextSize = contentTextSize;
    }

    public void setContentTextColor(String contentTextColor) {
        this.contentTextColor = contentTextColor;
    }

    public void setContentFontPath(String contentFontPath) {
        this.contentFontPath = contentFontPath;
    }
}
