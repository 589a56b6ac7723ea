package app.media;

public class EffectCache {
}
