package app.manager;

public class SubtitleManager {
}
