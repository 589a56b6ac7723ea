package app.media;

public class BackupRecoverHelper {
}
