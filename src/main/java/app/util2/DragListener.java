package app.util2;

/** The base of the holders of the app's storage folders (CachePaths); it holds nothing itself. */
public abstract class DragListener {
}
