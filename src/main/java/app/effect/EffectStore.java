package app.effect;

public class EffectStore {
}
