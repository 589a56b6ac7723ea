package thumbnail;

/**
 * One thumbnail to make (for a time, in ms, and a key of its item): the work that makes it.
 * Tasks order by how near their visible time lies to the current play position, nearest first.
 */
public class ThumbTask implements Runnable, Comparable<ThumbTask> {
    private static volatile int currentPosition;

    private final Runnable work;
    private final int visibleTime;

    public ThumbTask(int thumbTime, int key, Runnable work, int visibleTime) {
        this.work = work;
        this.visibleTime = visibleTime;
    }

    /** The play position (ms) that the tasks' order follows. */
    public static void setCurrentPosition(int positionMs) {
        currentPosition = positionMs;
    }

    @Override
    public void run() {
        work.run();
    }

    @Override
    public int compareTo(ThumbTask other) {
        int position = currentPosition;
        return Integer.compare(Math.abs(visibleTime - position), Math.abs(other.visibleTime - position));
    }
}
