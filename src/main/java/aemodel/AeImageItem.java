package aemodel;

/**
 * One replaceable picture of an AE effect template: an image asset of its animation json (id, size,
 * folder and file name), and the folder of the template where its editable copy is kept.
 */
public class AeImageItem {
    private final String id;
    private final int width;
    private final int height;
    private final String dir;
    private final String name;
    private final String editPath;

    public AeImageItem(String id, int width, int height, String dir, String name, String editPath) {
        this.id = id;
        this.width = width;
        this.height = height;
        this.dir = dir;
        this.name = name;
        this.editPath = editPath;
    }

    public String getId() {
        return id;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The asset's own folder in the template, relative to it ("" for the template folder). */
    public String getDir() {
        return dir;
    }

    public String getName() {
        return name;
    }

    /** The template's folder (relative) that holds the editable copy of this picture. */
    public String getEditPath() {
        return editPath;
    }
}
