package app.formatter;

public class QuaternaryFormatter {
}
