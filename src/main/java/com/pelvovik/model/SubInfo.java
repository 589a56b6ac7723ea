package com.pelvovik.model;

/**
 * One item's span on a thumbnail timeline (from..to, ms) and the id of the item it marks.
 */
public class SubInfo {

    private int timelinefrom;
    private int timelineTo;
    private int id;
    private String str;

    public SubInfo(int timelinefrom, int timelineTo, int id) {
        this.timelinefrom = timelinefrom;
        this.timelineTo = timelineTo;
        this.id = id;
    }

    /** The span of an item of a line (its start..end and id). */
    public SubInfo(IPip item) {
        this(item.getStart(), item.getEnd(), item.getId());
    }

    public SubInfo copy() {
        SubInfo info = new SubInfo(timelinefrom, timelineTo, id);
        info.str = str;
        return info;
    }

    public int getTimelinefrom() {
        return timelinefrom;
    }

    public int getTimelineTo() {
        return timelineTo;
    }

    public void setTimeLine(int from, int to) {
        timelinefrom = from;
        timelineTo = to;
    }

    public int getId() {
        return id;
    }

    public String getStr() {
        return str;
    }

    public void setStr(String str) {
        this.str = str;
    }
}
