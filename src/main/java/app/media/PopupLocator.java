package app.media;

public class PopupLocator {
}
