package app.transcode;

public class Transcoder {
}
