package utils;

/** Easing curve for animation progress: slow start and end (cubic ease-in-out), 0..1 to 0..1. */
public class Easing {
    public static double ease(double p) {
        if (p <= 0) return 0;
        if (p >= 1) return 1;
        return p < 0.5 ? 4 * p * p * p : 1 - Math.pow(-2 * p + 2, 3) / 2;
    }

    private Easing() {
    }
}
