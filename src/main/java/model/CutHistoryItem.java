package model;

/** One earlier cut-out result of the picture cut-out screen: its file, and the mark that names it. */
public class CutHistoryItem {
    public String markId;
    public String filePath;
    public long time;

    public CutHistoryItem(String markId, String filePath, long time) {
        this.markId = markId;
        this.filePath = filePath;
        this.time = time;
    }
}
