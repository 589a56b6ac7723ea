package app.vision;

public class BaseSegmenter {
}
