package app.download;

public class DownloadQueue {
}
