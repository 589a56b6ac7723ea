// Stand-in for the video engine com.lansosdk (not served by any registry): a plain replacement, no GL drawing.
package com.lansosdk.box;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/** Buffer and program helper of the engine. No GL drawing: a program is a name. */
final class FloatBufferFactory {
    private FloatBufferFactory() {
    }

    static FloatBuffer createFloatBuffer(float[] coords) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(coords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(coords);
        buffer.position(0);
        return buffer;
    }

    static int createProgram(String vertexShader, String fragmentShader) {
        if (vertexShader == null || fragmentShader == null) {
            return 0;
        }
        return GlUtil.newName();
    }
}
