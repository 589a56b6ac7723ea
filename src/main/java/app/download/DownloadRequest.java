package app.download;

public class DownloadRequest {
}
