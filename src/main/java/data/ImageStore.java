package data;

import java.util.ArrayList;
import java.util.List;

import model.ImageItem2;

/**
 * The pictures picked for the GIF maker, shared by its screens. The picker screens read
 * {@code images} and the maker reads {@code imageList}: one list under both names.
 */
public class ImageStore {
    public static final List<ImageItem2> images = new ArrayList<>();
    public static final List<ImageItem2> imageList = images;

    private ImageStore() {
    }
}
