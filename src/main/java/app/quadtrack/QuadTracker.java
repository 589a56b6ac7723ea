package app.quadtrack;

public class QuadTracker {
}
