package app.view;

public class GalleryView {
}
