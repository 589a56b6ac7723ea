package loading;

/**
 * What an editing panel reports to its host while it loads and shows: the visibility of its
 * loading view or menu (View.VISIBLE, INVISIBLE or GONE), the next button, and its release.
 */
public interface LoadingHelper {

    void setState(int visibility);

    void onMenuVisibilityChanged(int visibility);

    void onNextClicked();

    void release();
}
