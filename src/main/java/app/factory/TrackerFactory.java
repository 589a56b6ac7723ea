package app.factory;

public class TrackerFactory {
}
