package app.quadtrack;

public class TrackerConfig {
}
