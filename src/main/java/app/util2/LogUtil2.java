package app.util2;

public class LogUtil2 {
}
