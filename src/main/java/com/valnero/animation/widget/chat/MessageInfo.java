/*
 * Base of the message model: each message carries an int type from the MESSAGE_TYPE_ constants and
 * a bubble style from the POP_STYLE_ constants, and both can be changed freely. Subclasses pass
 * their type to this constructor and then pick a style with setPopStyle. A plain MessageInfo keeps
 * POP_STYLE_3.
 */
package com.valnero.animation.widget.chat;

import java.io.Serializable;

/**
 * 消息的定义
 */
public class MessageInfo implements Serializable {

    public static final int MESSAGE_TYPE_IMG = 1;
    public static final int MESSAGE_TYPE_AUDIO = 2;
    public static final int MESSAGE_TYPE_RED_PACKET = 3;
    public static final int MESSAGE_TYPE_TRANSFER = 4;
    /**
     * Numbered 8 although it is declared beside TRANSFER, so the codes do not follow declaration
     * order; always compare against the constants.
     */
    public static final int MESSAGE_TYPE_TRANSFER_OPEN = 8;
    public static final int MESSAGE_TYPE_SYSTEM = 5;
    public static final int MESSAGE_TYPE_TEXT = 0;
    public static final int MESSAGE_TYPE_VIDEO = 6;
    public static final int MESSAGE_TYPE_EMOJI= 7;
    public static final int MESSAGE_TYPE_IMG_SYSTEM= 9;

    public static final int MESSAGE_TYPE_NAME_CARD= 10;

    /** 气泡的边界 以及和内容的margin */
    public static final int POP_CORNER_RADIUS = 10;
    public static final int POP_PADDING_CLOSE = 10;
    public static final int POP_PADDING_FRA = 15;
    //顶部的margin
    public static final int POP_MARGIN_TOP = 5;
    //边框 -- 到文字的margin
    public static final int POP_PADDING_TOP = 15;
    public static final int POP_PADDING_BOTTOM = 15;
    /** 气泡的样式 */
    public static final int POP_STYLE_NONE = -1;
    /**
     * TEXT_DEFAULT through SYSTEM take 0 to 5, and the numbered styles continue from there, with
     * POP_STYLE_n equal to n + 5: POP_STYLE_1 is 6 and POP_STYLE_15 is 20. POP_STYLE_NONE, at -1,
     * lies outside this range.
     */
    public static final int POP_STYLE_TEXT_DEFAULT = 0;
    public static final int POP_STYLE_RED_PACKAGE = 1;
    public static final int POP_STYLE_TRANSFER = 2;
    public static final int POP_STYLE_AUDIO = 3;
    public static final int POP_STYLE_IMG = 4;
    public static final int POP_STYLE_SYSTEM = 5;
    public static final int POP_STYLE_1 = 6;
    public static final int POP_STYLE_2 = 7;
    public static final int POP_STYLE_3 = 8;
    public static final int POP_STYLE_4 = 9;
    public static final int POP_STYLE_5 = 10;
    public static final int POP_STYLE_6 = 11;
    public static final int POP_STYLE_7 = 12;
    public static final int POP_STYLE_8 = 13;
    public static final int POP_STYLE_9 = 14;
    public static final int POP_STYLE_10 = 15;
    public static final int POP_STYLE_11 = 16;
    public static final int POP_STYLE_12 = 17;
    public static final int POP_STYLE_13 = 18;
    public static final int POP_STYLE_14 = 19;
    public static final int POP_STYLE_15 = 20;

    /**
     * Has its own value, 21, distinct from POP_STYLE_15, so the two styles can be told apart at
     * runtime and one switch can hold both as cases.
     */
    public static final int POP_STYLE_NAME_CARD = 21;


    //style
    private int popStyle = MessageInfo.POP_STYLE_3;
    //通用的type
    private int type;

    /**
     * Only the type is set here; popStyle stays POP_STYLE_3 until setPopStyle is called.
     * SystemMessageInfo, TextMessageInfo, the transfer classes and VideoMessageInfo each call it
     * right after super.
     */
    public MessageInfo(int type) {
        this.type = type;
    }

    public int getPopStyle() {
        return popStyle;
    }

    public int getType() {
        return type;
    }

    public void setPopStyle(int popStyle) {
        this.popStyle = popStyle;
    }

    /**
     * Changing the type leaves popStyle untouched, so the two can disagree unless both are set.
     */
    public void setType(int type) {
        this.type = type;
    }
}
