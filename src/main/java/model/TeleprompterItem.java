/*
 * A plain serializable record of one saved teleprompter script, with getters and setters only.
 * Nothing here checks or converts a value, so the units of size, rollSpeed and time and the form
 * of color are set by whoever writes them.
 */
package model;

import java.io.Serializable;

/** A teleprompter script: title, text, display size, colour and scroll speed, and when it was saved. */
public class TeleprompterItem implements Serializable {
    /**
     * Not generated here: the writer supplies the id, and any uniqueness depends on it.
     */
    private String id;
    private String title;
    private String content;
    private int size;
    /**
     * Kept as text rather than an int.
     */
    private String color;
    private int rollSpeed;
    private long time;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public int getSize() { return size; }
    public void setSize(int size) { this.size = size; }
    public String getColor() { return color; }
    public void setColor(String color) { this.color = color; }
    public int getRollSpeed() { return rollSpeed; }
    public void setRollSpeed(int rollSpeed) { this.rollSpeed = rollSpeed; }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
}
