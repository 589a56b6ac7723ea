package app.effect;

/** What a text item's edit panel is showing: its style, font, animation, bubble, flower text, mask or position. */
public enum EffectType2 {
    STYLE,
    FONT,
    ANIM,
    BUBBLE,
    FLOWER,
    MASK,
    POSITION
}
