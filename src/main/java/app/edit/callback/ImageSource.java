/*
 * Supplies a titled list of images.
 */
package app.edit.callback;

import com.pelvovik.model.ImageItem;

import java.util.List;

public interface ImageSource {
    String getTitle();

    List<ImageItem> getImages();
}
