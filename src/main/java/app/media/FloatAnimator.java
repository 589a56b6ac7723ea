package app.media;

public class FloatAnimator {
}
