package listeners;

/** Gives the current playback position in milliseconds. */
public interface PositionProvider {
    int getPosition();
}
