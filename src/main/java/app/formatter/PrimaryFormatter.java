package app.formatter;

public class PrimaryFormatter {
}
