package app.model;

public class TransformSettings {
}
