package app.recording;

public class RecordConfig {
}
