package com.valnero.animation.widget.chat;

import com.valnero.animation.data.LineInfo;

import java.io.Serializable;

/**
 * The chat screen's title bar (title, back and more texts, bar colour) and input bar (the text
 * being typed, bar colour). The typed text comes in over its line's span and then stays shown,
 * complete, for inputTextCompleteShowTimeS seconds.
 */
public class TitleInputBarData implements Serializable {

    public LineInfo titleLineInfo;
    public LineInfo titleBackLineInfo;
    public LineInfo titleMoreLineInfo;
    public LineInfo inputLineInfo;
    public String titleBarBgColor = "#EDEDED";
    public String inputBarBgColor = "#F7F7F7";
    private boolean inputBarShow = true;
    private float inputTextCompleteShowTimeS = 0.5f;

    public boolean isInputBarShow() {
        return inputBarShow;
    }

    public void setInputBarShow(boolean inputBarShow) {
        this.inputBarShow = inputBarShow;
    }

    public float getInputTextCompleteShowTimeS() {
        return inputTextCompleteShowTimeS;
    }

    public void setInputTextCompleteShowTimeS(float inputTextCompleteShowTimeS) {
        this.inputTextCompleteShowTimeS = inputTextCompleteShowTimeS;
    }
}
