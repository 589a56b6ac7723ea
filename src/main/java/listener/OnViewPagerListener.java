package listener;

/** Callback interface; the methods that its listeners implement. */
public interface OnViewPagerListener {
    void onPageRelease(boolean isNext, int pos);

    void onPageSelected(int pos, boolean b);
}
