package app.loader;

public class LocalMediaLoader {
}
