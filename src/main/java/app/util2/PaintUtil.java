package app.util2;

public class PaintUtil {
}
