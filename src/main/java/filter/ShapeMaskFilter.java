package filter;

import com.lansosdk.LanSongFilter.ImageFilter;

/**
 * The shape mask of the K-song blend: drawn with a shape picture laid over one grid cell, it lets the
 * cell's video show through where the shape is opaque and covers the rest of the cell.
 */
public class ShapeMaskFilter extends ImageFilter {
    private static final String FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    lowp vec4 shape = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    gl_FragColor = vec4(0.0, 0.0, 0.0, 1.0 - shape.a);\n"
            + "}";

    public ShapeMaskFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
