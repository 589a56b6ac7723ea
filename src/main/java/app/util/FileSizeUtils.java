package app.util;

public class FileSizeUtils {
}
