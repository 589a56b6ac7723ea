// Stand-in for the video engine com.lansosdk (not served by any registry): a plain replacement, no GL drawing.
package com.lansosdk.box;

/**
 * The layer program of the engine. No GL drawing: a program is a name, and its attribute and
 * uniform locations are fixed numbers, so that every handle the renderers look up is present.
 */
final class LayerShader {
    private LayerShader() {
    }

    static int createBitmapInputProgram() {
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

    static int getCircleCenterHandle(int program) {
        return 8;
    }

    static int getCircleRadiusHandle(int program) {
        return 9;
    }

    static int getCircleRatioHandle(int program) {
        return 10;
    }

    static int getRectLeftHandle(int program) {
        return 11;
    }

    static int getRectTopHandle(int program) {
        return 12;
    }

    static int getRectRightHandle(int program) {
        return 13;
    }

    static int getRectBottomHandle(int program) {
        return 14;
    }

    static int getRectActiveHandle(int program) {
        return 15;
    }

    static int getCircleActiveHandle(int program) {
        return 16;
    }

    static int getBorderWidthHandle(int program) {
        return 17;
    }

    static int getBorderScaleHandle(int program) {
        return 18;
    }

    static int getBorderFeatherHandle(int program) {
        return 19;
    }

    static int getBorderRedHandle(int program) {
        return 20;
    }

    static int getBorderGreenHandle(int program) {
        return 21;
    }

    static int getBorderBlueHandle(int program) {
        return 22;
    }

    static int getBorderAlphaHandle(int program) {
        return 23;
    }
}
