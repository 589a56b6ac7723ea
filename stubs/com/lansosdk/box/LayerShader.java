// Stand-in for the video engine com.lansosdk (not served by any registry): a plain replacement, no GL drawing.
package com.lansosdk.box;

/**
 * The layer program of the engine. No GL drawing: a program is a name, and its attribute and
 * uniform locations are fixed numbers, so that every handle the renderers look up is present.
 */
final class LayerShader {
    private LayerShader() {
    }

    static int vf1() {
        return GlUtil.newName();
    }

    static int createProgramHandler(int type) {
        return GlUtil.newName();
    }

    static void releaseProgramHandler(int program) {
        if (GlUtil.boundProgram == program) {
            GlUtil.useProgram(0);
        }
    }

    static void drawArrays(int count) {
    }

    static int getPostion(int program) {
        return 0;
    }

    static int getTexCoord(int program) {
        return 1;
    }

    static int getPMatrix(int program) {
        return 2;
    }

    static int getTMatrix(int program) {
        return 3;
    }

    static int getAlphaHandler(int program) {
        return 4;
    }

    static int getRedHandler(int program) {
        return 5;
    }

    static int getGreenHandler(int program) {
        return 6;
    }

    static int getBlueHandler(int program) {
        return 7;
    }

    static int cen1(int program) {
        return 8;
    }

    static int cen2(int program) {
        return 9;
    }

    static int cen3(int program) {
        return 10;
    }

    static int cen4(int program) {
        return 11;
    }

    static int cen5(int program) {
        return 12;
    }

    static int cen6(int program) {
        return 13;
    }

    static int cen7(int program) {
        return 14;
    }

    static int cen8(int program) {
        return 15;
    }

    static int cen9(int program) {
        return 16;
    }

    static int cen10(int program) {
        return 17;
    }

    static int cen11(int program) {
        return 18;
    }

    static int cen12(int program) {
        return 19;
    }

    static int cen13(int program) {
        return 20;
    }

    static int cen14(int program) {
        return 21;
    }

    static int cen15(int program) {
        return 22;
    }

    static int cen16(int program) {
        return 23;
    }
}
