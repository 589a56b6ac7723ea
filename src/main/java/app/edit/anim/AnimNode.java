package app.edit.anim;

public class AnimNode {
}
