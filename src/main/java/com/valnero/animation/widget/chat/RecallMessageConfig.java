/*
 * Builds a fresh LineInfo for the notice shown when the other side recalls a message, with fixed
 * text, color, size, width limit and alignment.
 */
package com.valnero.animation.widget.chat;

import com.valnero.animation.data.LineInfo;
import com.valnero.animation.utils.UID;

/**
 * 他人撤回消息的文字配置
 */
public class RecallMessageConfig {

    private static final String RECALL_TEXT_DEFAULT = "对方 撤回了一条消息";

    public static final int MESSAGE_MARGIN = 32;

    public static LineInfo createRecallMessageLineInfo() {
        LineInfo recallLineInfo = new LineInfo();
        recallLineInfo.setSubLineMaxWidth(454);
        // The next setId replaces this one, so each call ends up with its own id from UID.next().
        recallLineInfo.setId("sid_recall");
        recallLineInfo.setId("sid_" + UID.next());
        recallLineInfo.setTextColor("#A3B0B9");
        recallLineInfo.setTextSize(19);
        recallLineInfo.setStr(RECALL_TEXT_DEFAULT);
        recallLineInfo.setAlignX(1);
        return recallLineInfo;
    }
}
