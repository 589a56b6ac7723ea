package app.imagetype;

public class ClassUtils {
}
