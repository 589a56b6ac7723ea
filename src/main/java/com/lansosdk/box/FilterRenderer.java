/*
 * Applies a single region filter to an input texture by drawing it into an offscreen framebuffer
 * and returns that framebuffer's texture. Until enabled is set, or while the filter is disabled,
 * processFrame passes the input texture id straight back. The GL program is built on the first
 * enabled frame, and the framebuffer is rebuilt whenever the frame size changes. setFilterValue
 * and setFilterRegion forward to the filter, and release frees the program, framebuffer and
 * filter. Every GL call expects the context to be current on the calling thread.
 */
package com.lansosdk.box;

import android.opengl.GLES20;

import com.lansosdk.LanSongFilter.RegionFilter;

import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/* 图层滤镜类.
 * 本类主要功能是对当前输入的数据,绘制到一个FBO上并进行处理. 当前仅有一个滤镜.
 */
public final class FilterRenderer {
    private static final float[] VERTEX_COORDS;
    private static final float[] TEX_COORDS;
    private static final FloatBuffer VERTEX_BUFFER;
    private static final FloatBuffer TEX_BUFFER;

    static {
        // Four clip-space corners, matched one to one with TEX_COORDS.
        VERTEX_COORDS = new float[]{-1.0F, -1.0F, 1.0F, -1.0F, -1.0F, 1.0F, 1.0F, 1.0F};
        TEX_COORDS = new float[]{0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F};
        VERTEX_BUFFER = FloatBufferFactory.createFloatBuffer(VERTEX_COORDS);
        TEX_BUFFER = FloatBufferFactory.createFloatBuffer(TEX_COORDS);
    }

    private int[] frameBufferIds;
    private int[] textureIds;
    private int[] renderBufferIds;
    private final String shaderHeader = "precision mediump float;\nuniform sampler2D inputImageTexture;\n";
    /**
     * -1 marks that no program exists yet; processFrame builds one on its first enabled frame, and
     * release resets it to -1.
     */
    private int programId = -1;
    private RegionFilter filter = new RegionFilter();
    /**
     * Read with get() on each frame, so another thread can switch the filter on or off between
     * frames; it starts false.
     */
    public AtomicBoolean enabled = new AtomicBoolean(false);
    private int positionHandle;
    private int texCoordHandle;
    private FloatBuffer vertexBuffer;
    private int vertexComponents;
    private int vertexStride;
    private int vertexCount;
    private int texCoordStride;

    public FilterRenderer() {
        this.vertexBuffer = VERTEX_BUFFER;
        this.vertexComponents = 2;
        // 4 bytes per float, so 2 components give an 8-byte stride, and the 8 coordinates give 4
        // vertices.
        this.vertexStride = this.vertexComponents * 4;
        this.vertexCount = VERTEX_COORDS.length / this.vertexComponents;
        this.texCoordStride = 8;
        // Starting at -1 makes the first enabled frame's size differ, so the framebuffer is always
        // allocated on that frame.
        this.width = -1;
        this.height = -1;
    }

    private int width;
    private int height;

    /**
     * Deletes whichever of the three GL objects exist and nulls each array, so a second call, or a
     * call before any allocation, does nothing.
     */
    private void releaseFbo() {
        if (this.frameBufferIds != null) {
            GLES20.glDeleteFramebuffers(1, this.frameBufferIds, 0);
            this.frameBufferIds = null;
        }

        if (this.textureIds != null) {
            GlUtil.deleteTextures(1, this.textureIds);
            this.textureIds = null;
        }

        if (this.renderBufferIds != null) {
            GLES20.glDeleteRenderbuffers(1, this.renderBufferIds, 0);
            this.renderBufferIds = null;
        }

    }

    public final float getFilterValue() {
        return this.filter.getValue();
    }

    /**
     * 对输入的数据,按照输入的参数进行绘制,并进行处理.
     * @param w 宽度
     * @param h 高度
     * @param textureId 输入的纹理id
     * @return 处理后的纹理id
     */
    protected final int processFrame(int w, int h, int textureId) {
        if (this.filter != null && this.filter.disableFilter)
            return textureId;

        if(!this.enabled.get()){//如果当前没有启用,则直接返回输入id
            return textureId;
        }

        if (this.programId == -1) {
            if (!this.filter.disableFilter) {
                if (!this.filter.isInited()) {
                    // The fixed precision line and the inputImageTexture sampler are prepended
                    // here. The filter's own fragment shader body must therefore not declare them
                    // again.
                    String fragmentShader = "precision mediump float;\nuniform sampler2D inputImageTexture;\n" + this.filter.getFragmentShader();
                    this.programId = FloatBufferFactory.createProgram(this.filter.getVertexShader(), fragmentShader);
                    this.filter.init(this.programId);
                    // On the first frame width and height are still -1 here, because the size
                    // check comes below; the draw step re-sends the real size on every frame
                    // before drawing.
                    this.filter.onOutputSizeChanged(this.width, this.height);
                } else {
                    this.programId = this.filter.getProgramId();
                }

                this.positionHandle = GlUtil.getAttribLocation(this.programId, "position");
                this.texCoordHandle = GlUtil.getAttribLocation(this.programId, "inputTextureCoordinate");

            }
        }

        // Example: a 1280×720 frame after 1920×1080 frames lands here, drops the old framebuffer
        // and allocates a 1280×720 one. Frames of the same size go straight to drawing.
        if (w != this.width || h != this.height) {
            this.width = w;
            this.height = h;
            this.releaseFbo();
            int width = this.width;
            int height = this.height;
            if (this.frameBufferIds != null) {
                GLES20.glDeleteFramebuffers(1, this.frameBufferIds, 0);
                this.frameBufferIds = null;
            }

            if (this.textureIds != null) {
                GlUtil.deleteTextures(1, this.textureIds);
                this.textureIds = null;
            }

            if (this.renderBufferIds != null) {
                GLES20.glDeleteRenderbuffers(1, this.renderBufferIds, 0);
                this.renderBufferIds = null;
            }

            this.frameBufferIds = new int[1];
            this.textureIds = new int[1];
            this.renderBufferIds = new int[1];
            GlUtil.genFramebuffers(this.frameBufferIds, 0);
            GlUtil.genRenderbuffers(this.renderBufferIds);
            GlUtil.genTextures(1, this.textureIds, 0);
            GlUtil.bindFramebuffer(this.frameBufferIds[0]);
            GlUtil.activeTexture(GLES20.GL_TEXTURE0);
            GlUtil.bindTexture(GLES20.GL_TEXTURE_2D, this.textureIds[0]);
            // Null data allocates RGBA storage without pixels; the draw below fills it.
            GlUtil.texImage2D(GLES20.GL_RGBA, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            FboHelper.attachBuffers(width, height, this.textureIds[0], this.renderBufferIds[0]);
        }

        FboHelper.bindFramebuffer(this.frameBufferIds[0]);
        FboHelper.setViewport(this.width, this.height);
        FloatBuffer vBuffer=VERTEX_BUFFER;
        int num=this.vertexCount;
        int componentCount=this.vertexComponents;
        int stride = this.vertexStride;
        FloatBuffer Buffer = TEX_BUFFER;
        int texStride = this.texCoordStride;
        GlUtil.useProgram(this.programId);
        if (this.filter != null) {
            // Queued filter tasks run after useProgram, so any uniform they set goes to this
            // program.
            this.filter.runPendingOnDrawTasks();
        }

        GlUtil.activeTexture(GLES20.GL_TEXTURE0);
        GlUtil.bindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GlUtil.enableVertexAttrib(this.positionHandle);
        GLES20.glVertexAttribPointer(this.positionHandle, componentCount, GLES20.GL_FLOAT, false, stride, vBuffer);
        GlUtil.enableVertexAttrib(this.texCoordHandle);
        GLES20.glVertexAttribPointer(this.texCoordHandle, 2, GLES20.GL_FLOAT, false, texStride, Buffer);
        if (this.filter != null) {
            this.filter.onOutputSizeChanged(this.width, this.height);
            this.filter.onDrawArraysPre();
        }

        LayerShader.drawArrays(num);
        if (this.filter != null) {
            this.filter.onDrawArraysAfter();
        }

        GlUtil.disableVertexAttrib(this.positionHandle);
        GlUtil.disableVertexAttrib(this.texCoordHandle);
        GlUtil.bindTexture(GLES20.GL_TEXTURE_2D, 0);
        GlUtil.useProgram(0);
        FboHelper.unbindFramebuffer();
        // The returned id belongs to this renderer; it is redrawn on the next frame and deleted by
        // release.
        return this.textureIds[0];

    }

    /**
     * Passed to the filter as given, with no range check here.
     */
    public final void setFilterValue(float value) {
        this.filter.setValue(value);
    }

    public final void setFilterRegion(float left, float top, float right, float bottom) {
        this.filter.setRegion(left, top, right, bottom);
    }

    public final RegionFilter getFilter() {
        return this.filter;
    }

    /**
     * After this the filter is null and the program is -1, so release must be the last call on
     * this renderer.
     */
    protected final void release() {
        if (this.programId != -1) {
            GLES20.glDeleteProgram(this.programId);
            this.programId = -1;
        }
        releaseFbo();
        if (this.filter != null) {  //释放滤镜.
            this.filter.onDestroy();
        }
        this.filter = null;
    }

}
