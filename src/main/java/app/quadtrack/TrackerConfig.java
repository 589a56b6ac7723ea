package app.quadtrack;

/** How an object tracker is built: stable (slower to adapt to the object's changing look) or not. */
public class TrackerConfig {

    public boolean stable;

    public TrackerConfig(boolean stable) {
        this.stable = stable;
    }
}
