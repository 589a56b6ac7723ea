package menu;

/** Callback interface; the methods that its listeners implement. */
public interface CollageMenuListener {
    void onOpacity();

    void onMixMode();

    void onFilter();

    void onAdjust();

    void onReverse();

    void onBeauty();

    void onCrop();

    void onSplit();

    void onDelete();

    void onChromaKey();

    void onVolume();

    void onMask();

    void onCopy();

    void onAnimation();

    void onSpeed();

    void onEdit();

    void onReplace();
}
