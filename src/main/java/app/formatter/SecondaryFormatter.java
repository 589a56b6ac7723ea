package app.formatter;

public class SecondaryFormatter {
}
