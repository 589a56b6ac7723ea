// Stand-in for the video engine com.lansosdk (not served by any registry): a plain replacement, no GL drawing.
package com.lansosdk.LanSongFilter;

import android.content.Context;

import java.util.LinkedList;

/** The base image filter: keeps its name, its shaders and its GL state as plain values. */
public class ImageFilter {
    public static final String NO_FILTER_VERTEX_SHADER = "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\nvoid main() {\n    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n}";
    public static final String NO_FILTER_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n"
            + "void main() {\n    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}";

    public boolean disableFilter;
    protected Context context;
    private String name;
    private final String vertexShader;
    private final String fragmentShader;
    private final LinkedList<Runnable> drawTasks = new LinkedList<>();
    private boolean inited;
    private int programId = -1;
    private int outputWidth;
    private int outputHeight;

    public ImageFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public ImageFilter(String name) {
        this();
        this.name = name;
    }

    protected ImageFilter(Context context, String name) {
        this(name);
        this.context = context;
    }

    protected ImageFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    public String getFilterName() {
        return name;
    }

    public String getVertexShader() {
        return vertexShader;
    }

    public String getFragmentShader() {
        return fragmentShader;
    }

    /**
     * In this stub init only stores the given id and sets the ready flag; neither shader string is
     * compiled.
     */
    public void init(int programId) {
        this.programId = programId;
        this.inited = true;
    }

    public boolean isInited() {
        return inited;
    }

    public int getProgramId() {
        return programId;
    }

    public void onOutputSizeChanged(int width, int height) {
        this.outputWidth = width;
        this.outputHeight = height;
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    protected void runOnDraw(Runnable task) {
        synchronized (drawTasks) {
            drawTasks.addLast(task);
        }
    }

    public void runPendingOnDrawTasks() {
        while (true) {
            Runnable task;
            synchronized (drawTasks) {
                task = drawTasks.poll();
            }
            if (task == null) {
                return;
            }
            task.run();
        }
    }

    public void onDrawArraysPre() {
    }

    public void onDrawArraysAfter() {
    }

    /**
     * Only clears the ready flag and resets the id to -1; no GL program is released here.
     */
    public void onDestroy() {
        inited = false;
        programId = -1;
    }
}
