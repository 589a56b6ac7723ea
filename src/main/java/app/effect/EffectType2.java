package app.effect;

public class EffectType2 {
}
