package app.layer;

public class ContentLayer {
}
