package layer;

/** Callback interface; the methods that its listeners implement. */
public interface LayerSelectListener {
    void onLayerSelectChanged(int oldLayerIndex, int newLayerIndex);

    /** The joined-layers strip reports under this name; it is the same change. */
    default void onSelectionChanged(int selectedIndex, int layerType) {
        onLayerSelectChanged(selectedIndex, layerType);
    }
}
