package app.shape;

public class Quad {
}
