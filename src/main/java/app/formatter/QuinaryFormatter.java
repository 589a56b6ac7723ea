package app.formatter;

public class QuinaryFormatter {
}
