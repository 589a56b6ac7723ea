package callback;

/** What every result callback is: a listener that a job hands its outcome to. */
public interface Listener {
}
