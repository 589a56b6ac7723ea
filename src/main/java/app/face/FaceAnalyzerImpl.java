package app.face;

public class FaceAnalyzerImpl {
}
