package callback;

/** Work handed to a background executor (wrapped in a RunnablePriority); run does the work. */
public interface BackgroundTask extends Runnable {
}
