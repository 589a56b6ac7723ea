package app.cache;

public class EditorCleaner {
}
