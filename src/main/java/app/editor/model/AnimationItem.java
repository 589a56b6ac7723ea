package app.editor.model;

public class AnimationItem {
}
