package app.model;

public class EffectInfo2 {
}
