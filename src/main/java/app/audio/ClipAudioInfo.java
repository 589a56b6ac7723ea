package app.audio;

public class ClipAudioInfo {
}
