package app.value;

public class ScaleValue {
}
