/*
 * Describes one timed page of a book animation: its folder, an icon, a background, a list of
 * picture entries and a list of text lines. Page times are kept in microseconds, but each LineInfo
 * gets milliseconds, so the template constructor and both time setters divide by 1000 whenever
 * they touch lines. The template constructor builds a page from a BookPageTemplate. After that,
 * setBeginTimeUs and setDurationUs move the lines by the same difference as the page instead of
 * resetting them.
 */
package com.valnero.animation.widget.book;

import com.valnero.animation.data.LineInfo;
import com.valnero.animation.utils.UID;
import com.valnero.animation.widget.book.template.BookPageTemplate;
import com.valnero.animation.widget.book.template.BookPicTemplate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class BookPageInfo implements Serializable {

    /**
     * Values for bgType; bgValue is read to match, as a color string, an image path or a video
     * path.
     */
    public static final int BG_TYPE_COLOR = 0;
    public static final int BG_TYPE_IMG = 1;
    public static final int BG_TYPE_VIDEO = 2;

    private String dir; // 读书的文件夹地址
    private String pageIcon; // 页面Icon图片的地址

    private int translateAnimationType = 0; // 翻页动画效果
    private int bgType = BG_TYPE_COLOR; // 底图的类型：0: 颜色，1：图片，2:视频
    private String bgValue = "#A2ACC1"; // 底图的内容：0: colorString，1：图片地址，2:视频地址

    private long mAnimationUs = 1000000; // 入场动画的时间

    private long mBeginTimeUs; // 开始的时间 单位:微秒
    private long mDurationUs; // 持续的时间 单位:微秒

    private ArrayList<BookPicInfo> mPicList; // 图片的列表
    private ArrayList<LineInfo> mTextLines ; // 文本的行
    private long pageId;

    /**
     * Starts with empty picture and text lists and an id from UID.next(); dir, pageIcon and the
     * background keep their defaults until set.
     */
    public BookPageInfo(long beginTime, long durationUs) {
        mBeginTimeUs = beginTime;
        mDurationUs = durationUs;
        mPicList = new ArrayList<BookPicInfo>();
        mTextLines = new ArrayList<LineInfo>();
        pageId = UID.next();
    }

    public BookPageInfo(BookPageTemplate bookPageTemplate, String dir, long beginTimeUs, long durationUs) {
        this(beginTimeUs, durationUs);
        this.setDir(dir);
        // Plain string concatenation with no separator added, so dir must already end where the
        // template's icon name can follow it.
        this.setPageIcon(getDir() + bookPageTemplate.getPageIcon());
        ArrayList<BookPicTemplate> bookPicInfos = bookPageTemplate.getPicTemplates();
        ArrayList<LineInfo> lineInfos = bookPageTemplate.getLineInfos();
        // Each picture template becomes a BookPicInfo resolved against the same dir.
        for (BookPicTemplate p : bookPicInfos) {
            BookPicInfo bookPicInfo = new BookPicInfo(p, getDir());
            addBookPicInfo(bookPicInfo);
        }
        // The template's own LineInfo objects are added, not copies, so their times are
        // overwritten here: beginTimeUs 2,500,000 and a duration of 4,000,000 give each line a
        // begin of 2500 and a duration of 4000 ms.
        for (LineInfo l : lineInfos) {
            addLineInfo(l);
            l.setBeginTime(beginTimeUs / 1000);
            l.setDuration(getDurationUs() / 1000);
        }
    }

    public void addBookPicInfo(BookPicInfo pinfo) {
        mPicList.add(pinfo);
    }

    public void addLineInfo(LineInfo lineInfo) {
        mTextLines.add(lineInfo);
    }

    public long getAnimationUs() {
        return mAnimationUs;
    }

    public long getBeginTimeUs() {
        return mBeginTimeUs;
    }

    public int getBgType() {
        return bgType;
    }

    public String getBgValue() {
        return bgValue;
    }

    public String getDir() {
        return dir;
    }

    public long getDurationUs() {
        return mDurationUs;
    }

    public String getPageIcon() {
        return pageIcon;
    }

    public long getPageId() {
        return pageId;
    }

    /**
     * Returns the live list, so a caller's changes affect the page directly.
     */
    public ArrayList<BookPicInfo> getPicList() {
        return mPicList;
    }

    public ArrayList<LineInfo> getTextLines() {
        return mTextLines;
    }

    public int getTranslateAnimationType() {
        return translateAnimationType;
    }

    public void removeBookPicInfo(BookPicInfo pinfo) {
        mPicList.remove(pinfo);
    }

    /**
     * Matches the exact instance with ==; if that instance is not in the list, nothing changes.
     */
    public void removeLineInfo(LineInfo lineInfo) {
        if (mTextLines != null && mTextLines.size() > 0) {
            Iterator<LineInfo> iterator = mTextLines.iterator();
            while (iterator.hasNext()) {
                if (iterator.next() == lineInfo) {
                    mTextLines.remove(lineInfo);
                    break;
                }
            }
        }
    }

    public void setAnimationUs(long mAnimationUs) {
        this.mAnimationUs = mAnimationUs;
    }

    /**
     * Shifts every line by the change in page start, in milliseconds: moving from 2,000,000 to
     * 3,500,000 µs adds 1500 to each line's begin time, and integer division drops any
     * sub-millisecond part of the difference.
     */
    public void setBeginTimeUs(long beginTimeUs) {
        if (mBeginTimeUs == beginTimeUs) {
            return;
        }
        if (mTextLines != null) {
            for (LineInfo l : mTextLines) {
                l.setBeginTime(l.getBeginTime() + (beginTimeUs - mBeginTimeUs) / 1000);
            }
        }
        mBeginTimeUs = beginTimeUs;
    }

    public void setBg(int bgType, String bgValue) {
        this.bgType = bgType;
        this.bgValue = bgValue;
    }

    public void setBgType(int bgType) {
        this.bgType = bgType;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    /**
     * Adds the change in page length to each line's own duration rather than setting it to the
     * page length: going from 4,000,000 to 3,000,000 µs turns a 2500 ms line into 1500 ms.
     */
    public void setDurationUs(long durationUs) {
        if (mDurationUs == durationUs) {
            return;
        }
        if (mTextLines != null) {
            for (LineInfo l : mTextLines) {
                l.setDuration(l.getDuration() + (durationUs - mDurationUs) / 1000);
            }
        }
        mDurationUs = durationUs;
    }

    public void setPageIcon(String pageIcon) {
        this.pageIcon = pageIcon;
    }

    public void setTranslateAnimationType(int translateAnimationType) {
        this.translateAnimationType = translateAnimationType;
    }

}
