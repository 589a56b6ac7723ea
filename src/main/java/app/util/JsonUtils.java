package app.util;

public class JsonUtils {
}
