package app.formatter;

public class TertiaryFormatter {
}
