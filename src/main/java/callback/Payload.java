package callback;

/** The outcome a job hands to its ResultListener: the produced value (a path, a list ...), or null. */
public class Payload {
    public final Object value;

    public Payload(Object value) {
        this.value = value;
    }
}
