package layers;

/**
 * What a timeline selection is, as the layer editor sees it: the selected item (a layer, a sound
 * or a sticker, see layer.LayerItem2), asked whether it can be cropped.
 */
public abstract class SelectionListener {

    public boolean canCrop() {
        return false;
    }
}
