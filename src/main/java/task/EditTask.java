package task;

/** A long editing job shown in the editor's task bar: its name, whether it can be cancelled, cancel and release. */
public interface EditTask {
    String getName();

    boolean isCancelable();

    void cancel();

    /** Frees what the job holds once it is done or dropped. */
    void release();
}
