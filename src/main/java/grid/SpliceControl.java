package grid;

import android.view.View;

/**
 * The splice screen as its tab buttons and cell menu drive it: the tabs (clickView, set as the
 * buttons' onClick), and the selected cell's replace, rotate and mirror entries.
 */
public interface SpliceControl {

    float getAspectRatio();

    int getEditMode();

    void clickView(View view);

    void onReplaceMedia();

    void onRotate();

    void onMirrorHorizontal();

    void onMirrorVertical();
}
