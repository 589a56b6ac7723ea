package app.recording;

public class RecordState {
}
