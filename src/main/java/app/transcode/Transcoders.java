package app.transcode;

public class Transcoders {
}
