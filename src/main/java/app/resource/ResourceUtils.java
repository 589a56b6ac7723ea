package app.resource;

public class ResourceUtils {
}
