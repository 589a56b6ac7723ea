package app.util;

public class FileUtils2 {
}
