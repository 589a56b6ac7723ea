package app.util;

public class Logger {
}
