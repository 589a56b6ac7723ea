package layer;

/** Callback interface; the methods that its listeners implement. */
public interface LayerSelectListener {
    void onLayerSelectChanged(int oldLayerIndex, int newLayerIndex);
}
