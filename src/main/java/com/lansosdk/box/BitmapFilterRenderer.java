/*
 * Runs one bitmap-input filter pass over an input texture into an offscreen framebuffer and hands
 * back that framebuffer's colour texture. processFrame builds the GL program and a width×height
 * framebuffer (a colour texture plus a renderbuffer) on demand and rebuilds them when the size
 * changes. It can push a bitmap to the filter, then draws a full-screen quad. release deletes the
 * program, framebuffer and filter, so it must be the last call. Every GL call needs the context
 * current on the calling thread.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.lansosdk.LanSongFilter.BitmapInputFilter;

import java.nio.FloatBuffer;

public final class BitmapFilterRenderer {

	/**
	 * Full-screen quad in clip space, paired corner by corner with TEX_COORDS: four vertices of
	 * two floats each, in static buffers shared by every instance.
	 */
	private static final float[] VERTEX_COORDS = { -1.0F, -1.0F, 1.0F, -1.0F, -1.0F, 1.0F, 1.0F, 1.0F };
	private static final float[] TEX_COORDS = { 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F };
	private static final FloatBuffer VERTEX_BUFFER = FloatBufferFactory.createFloatBuffer(VERTEX_COORDS);
	private static final FloatBuffer TEX_BUFFER = FloatBufferFactory.createFloatBuffer(TEX_COORDS);

	/**
	 * True only while frameBufferIds, textureIds and renderBufferIds hold live GL objects;
	 * releaseFbo does nothing while it is false.
	 */
	private boolean initialized;
	private int width;
	private int height;
	private int[] frameBufferIds;
	private int[] textureIds;
	private int[] renderBufferIds;
	private int programId;
	private BitmapInputFilter filter;
	private int positionHandle;
	private int texCoordHandle;
	private FloatBuffer texCoordBuffer;
	private FloatBuffer vertexBuffer;
	private int vertexComponents;
	private int vertexStride;
	private int vertexCount;
	private int texCoordStride;

	public BitmapFilterRenderer() {
		this.initialized = false;
		programId = -1;
		filter = new BitmapInputFilter();
		initialized = false;

		texCoordBuffer = TEX_BUFFER;
		vertexBuffer = VERTEX_BUFFER;
		vertexComponents = 2;
		// The byte stride is 2 floats × 4 bytes = 8, and the 8 floats of the quad give 8 / 2 = 4
		// vertices.
		vertexStride = 2 << 2;
		vertexCount = 8 / vertexComponents;
		texCoordStride = 8;
	}

	private void releaseFbo() {
		if (!this.initialized)
			return;
		if (frameBufferIds != null) {
			GLES20.glDeleteFramebuffers(1, frameBufferIds, 0);
			frameBufferIds = null;
		}
		if (textureIds != null) {
			GlUtil.deleteTextures(1, textureIds);
			textureIds = null;
		}
		if (renderBufferIds != null) {
			GLES20.glDeleteRenderbuffers(1, renderBufferIds, 0);
			renderBufferIds = null;
		}
		initialized = false;
	}

	/**
	 * Returns textureId untouched when the filter is disabled. Otherwise it returns this
	 * renderer's own output texture, which the next call overwrites and release deletes.
	 */
	protected final int processFrame(int textureId, int width, int height, Bitmap mLogomap) {
		if (this.filter != null && this.filter.disableFilter)
			return textureId;

		// Width and height start at 0, so the first call lands here. releaseFbo then returns at
		// once because nothing is built yet, and the block below allocates.
		if ((this.height != height) || (this.width != width)) {
			this.width = width;
			this.height = height;
			releaseFbo();
		}
		if (!initialized) {
			if(!this.filter.disableFilter) {
				// A filter already initialised keeps its own program; otherwise a new bitmap-input
				// program is compiled and handed to it along with the output size.
				if (!this.filter.isInited()) {
					programId = LayerShader.createBitmapInputProgram();
					this.filter.init(programId);
					this.filter.onOutputSizeChanged(this.width, this.height);
				} else {
					programId = this.filter.getProgramId(); // 如果被初始化了,则取出
				}
				positionHandle = GlUtil.getAttribLocation(programId, "position");
				texCoordHandle = GlUtil.getAttribLocation(programId, "inputTextureCoordinate");
			}
			int w = this.width;
			int h = this.height;
			if (frameBufferIds != null) {
				GLES20.glDeleteFramebuffers(1, frameBufferIds, 0);
				frameBufferIds = null;
			}
			if (textureIds != null) {
				GlUtil.deleteTextures(1, textureIds);
				textureIds = null;
			}
			if (renderBufferIds != null) {
				GLES20.glDeleteRenderbuffers(1, renderBufferIds, 0);
				renderBufferIds = null;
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
			// Null data allocates w×h RGBA storage without uploading pixels; the draw below fills
			// it.
			GlUtil.texImage2D(GLES20.GL_RGBA, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
			FboHelper.attachBuffers(w, h, this.textureIds[0], this.renderBufferIds[0]);
			this.initialized = true;
		}
		// A given bitmap is pushed on every call; passing null keeps whatever the filter already
		// holds.
		if(mLogomap!=null)
		{
			this.filter.setBitmapOnGPU(mLogomap, false);
		}
		FboHelper.bindFramebuffer(this.frameBufferIds[0]);
		FboHelper.setViewport(this.width, this.height);
		{
			FloatBuffer vBuffer=VERTEX_BUFFER;
			int num=vertexCount;
			int componentCount=vertexComponents;
			int stride = vertexStride;
			FloatBuffer Buffer = texCoordBuffer;
			int texStride = texCoordStride;
			
		    // The program is bound before pending filter tasks run, so any uniform those tasks set
		    // lands on this program.
		    GlUtil.useProgram(this.programId);

		    if (this.filter != null)
		    	{
		    	  this.filter.runPendingOnDrawTasks();
		    	}
			GlUtil.activeTexture(GLES20.GL_TEXTURE0);

			GlUtil.bindTexture(GLES20.GL_TEXTURE_2D, textureId);

			GlUtil.enableVertexAttrib(this.positionHandle);

			GLES20.glVertexAttribPointer(this.positionHandle, componentCount, GLES20.GL_FLOAT, false, stride, vBuffer);

			GlUtil.enableVertexAttrib(this.texCoordHandle);

			GLES20.glVertexAttribPointer(this.texCoordHandle, 2, GLES20.GL_FLOAT, false, texStride, Buffer);

			if (this.filter != null) {
				// The output size is re-sent before every draw, so the filter always sees the
				// current framebuffer size.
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
			
			
		}

		FboHelper.unbindFramebuffer();

		return this.textureIds[0];
	}

	/**
	 * The program is deleted before the framebuffer objects, then the filter is destroyed and
	 * dropped. processFrame relies on the filter, so nothing may follow this call.
	 */
	protected final void release() {
		if (this.programId != -1) {
			GLES20.glDeleteProgram(this.programId);
			this.programId = -1;
		}

		releaseFbo();
		if (this.filter != null) {
			this.filter.onDestroy();
		}
		this.filter = null;
	}

}
