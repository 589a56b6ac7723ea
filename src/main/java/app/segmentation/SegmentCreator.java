package app.segmentation;

public class SegmentCreator {
}
