package com.dalmeren.text.view;

/**
 * What RecordView draws: the bars while recording, the bars with a play head, or the bars alone.
 */
public enum ViewMode {
    RECORD,
    PLAY,
    SHOW
}
