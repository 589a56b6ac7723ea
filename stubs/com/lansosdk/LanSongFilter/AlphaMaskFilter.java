// Stand-in for the video engine com.lansosdk (not served by any registry): a plain replacement, no GL drawing.
package com.lansosdk.LanSongFilter;

/** Masks its input with the alpha of the second input picture. */
public class AlphaMaskFilter extends TwoInputFilter {
    public AlphaMaskFilter() {
        super(NO_FILTER_VERTEX_SHADER, "varying highp vec2 textureCoordinate;\nuniform sampler2D inputImageTexture2;\n"
                + "void main() {\n    lowp vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    gl_FragColor = c * texture2D(inputImageTexture2, textureCoordinate).a;\n}");
    }
}
