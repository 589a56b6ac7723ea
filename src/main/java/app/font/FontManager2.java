package app.font;

public class FontManager2 {
}
