package xl;

/** The host of a panel that the panel asks to go back (close the panel or the screen). */
public interface BackHandler {
    void onBackPressed();
}
