package app.quadtrack;

import app.shape.Quad;

/** Follows a region from frame to frame: initialize on the first frame, then process each next one. */
public interface QuadTracker<T> {

    /** Starts following the region of the image; false when it can't be followed. */
    boolean initialize(T image, Quad location);

    /** Moves the region to where the object is in this image; false when it was lost. */
    boolean process(T image, Quad location);
}
