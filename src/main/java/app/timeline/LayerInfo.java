/*
 * Immutable value holder for one layer's timing: how long it shows, where playback inside the
 * layer should jump to, and its preset start time. All three are set once in the constructor and
 * only read afterwards.
 */
package app.timeline;

/**
 * 图层对应关系 包含 当前显示时长 ，当前图层内部需要跳转到的位置,预制时长，刚开始读取的时间
 */
public class LayerInfo {
    /**
     * 当前显示时长
     */
    private float duration;
    /**
     * 当前图层内部需要跳转到的位置
     */
    private float seekTo;
    /**
     * 预制时长，刚开始读取的时间
     */
    private float preTime;

    public LayerInfo(float nDuration, float nSeekTo, float nPreTime) {
        this.duration = nDuration;
        this.seekTo = nSeekTo;
        this.preTime = nPreTime;
    }

    public float getDuration() {
        return duration;
    }

    public float getPreTime() {
        return preTime;
    }

    public float getSeekTo() {
        return seekTo;
    }

    @Override
    public String toString() {
        // The labels nSeekTo and nPreTime print the seekTo and preTime fields.
        return "LayerInfo{" +
                "duration=" + duration +
                ", nSeekTo=" + seekTo +
                ", nPreTime=" + preTime +
                '}';
    }
}
