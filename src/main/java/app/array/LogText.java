package app.array;

public class LogText {
}
