package app.manager;

public class StickerManager {
}
