package app.util;

public class ScreenUtils {
}
