package app.media;

public class BookFragmentFactory {
}
