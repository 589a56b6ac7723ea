package timer;

/** Callback interface; the methods that its listeners implement. */
public interface CountDownListener {
    void onTick(long millisUntilFinished);

    void onFinish();
}
