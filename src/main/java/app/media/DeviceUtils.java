package app.media;

public class DeviceUtils {
}
