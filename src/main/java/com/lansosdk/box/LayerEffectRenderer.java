/*
 * Draws one layer texture with a single shader program that applies opacity, per-channel colour
 * factors, an optional circle or rectangle mask and a border. The setters may run on another
 * thread: they write fields while holding the lock on this, and draw reads the same fields under
 * that lock and uploads them as uniforms. Colour and mask uniforms are sent on every draw, but
 * border uniforms are sent only after a change, as tracked by borderDirty. setImageSize supplies
 * the aspect ratio that the mask and border scaling use. Colour handles that come back below 0 are
 * stored as -1, and both draw and the setters skip them.
 */
package com.lansosdk.box;

import android.graphics.PointF;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

public final class LayerEffectRenderer {
    private int programHandle;

    private int positionHandle;
    private int texCoordHandle;
    private int projMatrixHandle;
    private int texMatrixHandle;
    private int texMatrix2Handle;
    private int alphaHandle = -1;
    private float alpha = 1.0f;
   
    private int redHandle = -1;
    private float red = 1.0f;

    private int greenHandle = -1;
    private float green = 1.0f;

    private int blueHandle = -1;
    private float blue = 1.0f;
    
    private int circleCenterHandle = -1;
    private int circleRadiusHandle = -1;
    private int circleRatioHandle = -1;
    private int rectLeftHandle = -1;
    private int rectTopHandle = -1;
    private int rectRightHandle = -1;
    private int rectBottomHandle = -1;
    private int rectActiveHandle = -1;
    private int circleActiveHandle = -1;
    
    private int borderWidthHandle = -1;
    private int borderScaleHandle = -1;
    private int borderFeatherHandle = -1;
    private int borderRedHandle = -1;
    private int borderGreenHandle = -1;
    private int borderBlueHandle = -1;
    private int borderAlphaHandle = -1;
    /**
     * Border defaults are width 0.02, scaled width 0.01, feather 0.01 and opaque red. None of them
     * is uploaded until a border setter runs.
     */
    private float borderWidth = 0.02f;
    private float borderScaledWidth = 0.01f;
    private float borderFeather = 0.01f;
    private float borderRed = 1.0f;
    private float borderGreen = 0.0f;
    private float borderBlue = 0.0f;
    private float borderAlpha = 1.0f;
    /**
     * Set by both border setters, and by setImageSize once a border is set; cleared by draw after
     * uploading. Border uniforms are therefore sent once per change and then kept by the program
     * object across draws.
     */
    private boolean borderDirty=false;
    /**
     * Records that a border has been set, so a later setImageSize queues the border for upload
     * with the new scaled width.
     */
    private boolean borderSet=false;
  /**
     * 设置边框的宽度/颜色和样式.
     *
     * @param width the width
     * @param red the red
     * @param green the green
     * @param blue the blue
     * @param color the color
     */
    protected final void setBorder(float width, float red, float green, float blue, float color) {
        // Example: width 0.02 on a 1920×1080 image gives a ratio of 1.778 and a scaled width of
        // about 0.0356. Before any size is known, the previous scaled width is kept. The last
        // argument becomes the border alpha.
        synchronized (this) {
            borderWidth=width;
            if(imageHeight>0 && imageWidth>0 ){
                float ratio=((float)imageWidth)/imageHeight;
                borderScaledWidth = width*ratio;
            }
            this.borderRed=red;
            this.borderGreen=green;;
            this.borderBlue=blue;
            this.borderAlpha=color;
            borderSet=true;
            borderDirty=true;
        }
    }
    
    /**
     * 设置边框的的样式.
     *
     * @param feather the feather
     * @param red the red
     * @param green the green
     * @param blue the blue
     * @param color the color
     */
    protected final void setBorderStyle(float feather, float red, float green, float blue, float color) {
        // Only feather and colour change here; width and scaled width stay as they are, and the
        // border is queued for upload.
        synchronized (this) {
            borderFeather=feather;
            this.borderRed=red;
            this.borderGreen=green;;
            this.borderBlue=blue;
            this.borderAlpha=color;
            borderSet=true;
            borderDirty=true;
        }
    }

    
    /**
     * Mask defaults: a circle centred at (0.5, 0.5) with radius 0.2 and ratio 1. Neither mask is
     * active until a region setter runs.
     */
    private PointF circleCenter = new PointF(0.5f, 0.5f);
    private float circleRadius = 0.2f;
  private float imageRatio = 1.0f;
 
    /**
     * The call is logged and ignored when the circle centre handle is -1, diameter is negative,
     * centerPoint is null or either coordinate is not above 0. Otherwise diameter is stored as
     * circleRadius and the rectangle mask is turned off, so only one mask is active at a time.
     */
    protected final void setCircleRegion(float diameter, PointF centerPoint) {
        if (circleCenterHandle == -1 || diameter < 0 || centerPoint == null
                || centerPoint.x <= 0 || centerPoint.y <= 0) {
            LSOLog.e("set circle image error!");
            return;
        }
        synchronized (this) {
        	  // A new PointF is stored, so later changes to the caller's point do not reach the
        	  // mask.
        	  this.circleCenter = new PointF(centerPoint.x, centerPoint.y);
              this.circleRadius = diameter;
            this.circleActive = 1.0f;
            this.rectActive = 0.0f;
        }
    }
    /**
     * Rectangle defaults; they take effect only once rectActive becomes 1.
     */
    private float rectLeft=0.25f;
    private float rectTop=0.75f;
    private float rectRight=0.25f;
    private float rectBottom=0.75f;
    private float rectActive = 0.0f;
    
    private float circleActive = 0.0f;
    private int imageHeight;
    private int imageWidth;
    /**
     * Accepts the rectangle only when both edge handles exist, left ≤ top and right ≤ bottom,
     * compared in exactly those pairs. A rejected call turns off both masks rather than keeping
     * the old one.
     */
    protected final void setRectRegion(float left, float top, float right, float bottom) {
        if (rectLeftHandle == -1 || rectBottomHandle == -1 || top < left || bottom < right) {
            this.rectActive = 0.0f;
            this.circleActive = 0.0f;
            LSOLog.e("set rect image error!");
        } else {
            synchronized (this) {
            	this.rectLeft=left;
            	this.rectTop=top;
            	this.rectRight=right;
            	this.rectBottom=bottom;
            	this.rectActive=1.0f;
            	this.circleActive=0.0f;
            }
        }
    }

    public LayerEffectRenderer() {
    	// A result of 0 means no program was made; the constructor then returns early and every
    	// handle keeps its initial value.
    	this.programHandle = LayerShader.createProgramHandler(0);
		if (this.programHandle == 0) {
			LSOLog.e("Unable to get value1 or value2");
			return;
		}

    	this.positionHandle=LayerShader.getPostion(programHandle);
    	this.texCoordHandle=LayerShader.getTexCoord(programHandle);
    	this.projMatrixHandle=LayerShader.getPMatrix(programHandle);
    	this.texMatrixHandle=LayerShader.getTMatrix(programHandle);
    	this.texMatrix2Handle= GLES20.glGetUniformLocation(programHandle, "uTexMatrix2");
    
    	this.alphaHandle = LayerShader.getAlphaHandler(programHandle);
		// A negative location means the uniform is absent; normalising it to -1 lets setOpacity
		// and draw test for a single value.
		if (this.alphaHandle < 0) {
			this.alphaHandle = -1;
		}
		
		this.redHandle = LayerShader.getRedHandler(programHandle);
		if (this.redHandle<0) {
			this.redHandle=-1;
		}
		
		this.greenHandle = LayerShader.getGreenHandler(programHandle);
		if (this.greenHandle<0) {
			this.greenHandle=-1;
		}
		this.blueHandle = LayerShader.getBlueHandler(programHandle);
		if (this.blueHandle<0) {
			this.blueHandle=-1;
		}
		
		this.circleCenterHandle = LayerShader.getCircleCenterHandle(programHandle);
		this.circleRadiusHandle = LayerShader.getCircleRadiusHandle(programHandle);
		this.circleRatioHandle = LayerShader.getCircleRatioHandle(programHandle);
		this.rectLeftHandle = LayerShader.getRectLeftHandle(programHandle);
		this.rectTopHandle = LayerShader.getRectTopHandle(programHandle);
		this.rectRightHandle = LayerShader.getRectRightHandle(programHandle);
		this.rectBottomHandle = LayerShader.getRectBottomHandle(programHandle);
		this.rectActiveHandle= LayerShader.getRectActiveHandle(programHandle);
		
		this.circleActiveHandle= LayerShader.getCircleActiveHandle(programHandle);
		this.borderWidthHandle= LayerShader.getBorderWidthHandle(programHandle);
		this.borderScaleHandle= LayerShader.getBorderScaleHandle(programHandle);
		this.borderFeatherHandle= LayerShader.getBorderFeatherHandle(programHandle);
		this.borderRedHandle= LayerShader.getBorderRedHandle(programHandle);
		this.borderGreenHandle= LayerShader.getBorderGreenHandle(programHandle);
		this.borderBlueHandle= LayerShader.getBorderBlueHandle(programHandle);
		this.borderAlphaHandle= LayerShader.getBorderAlphaHandle(programHandle);
		
		
    }

    /**
     * Hands the program back to LayerShader and marks the handle -1; draw should not run after
     * this.
     */
    public final void release() {
    	LayerShader.releaseProgramHandler(programHandle);
        this.programHandle = -1;
    }
    
    
    /**
     * Sets alpha and all three channel factors to one value, so 0.5 halves both opacity and
     * colour. Values outside 0 to 1 are logged and ignored, and nothing happens when the program
     * has no alpha uniform.
     */
    public final void setOpacity(float percent) {
		if (this.alphaHandle != -1) {
			synchronized (this) {
				if (percent >= 0 && percent <= 1) {
					this.alpha = percent;
					this.red=percent;
					this.green=percent;
					this.blue=percent;
				} else {
					LSOLog.w("percent is INVALID VALUE, not work.!!!!");
				}
			}
		}
	}

   /**
     * 设置需要修改的R通道,范围是0-1.
     * 
     * <p>
     * <b>默认为1值,不作改变</b>
     * 
     * @param percent
     *            需要改变的百分比,范围是0-1
     */
    public final void setRed(float percent) {
		// Only the red factor changes, and a later setOpacity overwrites it.
		if (redHandle != -1) {
			synchronized (this) {
				if (percent >= 0 && percent <= 1) {
					this.red = percent;
				} else {
					LSOLog.w("percent is INVALID VALUE, not work.!!!!");
				}
			}
		}
	}
    /**
     * 设置需要修改的G通道,范围是0-1.
     * 
     * <p>
     * <b>默认为1值,不作改变</b>
     * 
     * @param percent
     *            需要改变的百分比,范围是0-1
     */
	public final void setGreen(float percent) {

		// Only the green factor changes, and a later setOpacity overwrites it.
		if (this.greenHandle != -1) {
			synchronized (this) {
				if (percent >= 0 && percent <= 1) {
					this.green = percent;
				} else {
					LSOLog.w("percent is INVALID VALUE, not work.!!!!");
				}
			}
		}
	}

	/**
     * 设置需要修改的B通道,范围是0-1.
     * 
     * <p>
     * <b>默认为1值,不作改变</b>
     * 
     * @param percent
     *            需要改变的百分比,范围是0-1
     */
	public final void setBlue(float percent) {
		// Only the blue factor changes, and a later setOpacity overwrites it.
		if (this.blueHandle != -1) {
			synchronized (this) {
				if (percent >= 0 && percent <= 1) {
					this.blue = percent;
				} else {
					LSOLog.w("percent is INVALID VALUE, not work.!!!!");
				}
			}
		}
	}
    
    
    /**
     * Example: 1920×1080 gives imageRatio = 1080 / 1920 = 0.5625 and a border scaled width of 0.02
     * × 1920 / 1080 ≈ 0.0356. Zero or negative sizes are stored but leave the ratio and scaled
     * width unchanged.
     */
    protected final void setImageSize(int w,int h) {
    	this.imageWidth=w;
    	this.imageHeight=h;
    	if(h>0 && w>0 )   //比如1920*1080
    	{
    		synchronized (this) {
    			float ratio=(float)h/w;
    			imageRatio=ratio;  //0.5625f
    			borderScaledWidth=borderWidth*(((float)w)/h); 
    			// The border is re-sent only if one has been set before; otherwise the new width
    			// waits for the first border setter.
    			if(borderSet) borderDirty=true;
    		}
    	}
    }
    
	/**
	 * Draw.
	 *
	 * @param mvpMatrix the mvp matrix
	 * @param vertexBuffer the vertex buffer
	 * @param vertexCount the vertex count
	 * @param coordsPerVertex the coords per vertex
	 * @param vertexStride the vertex stride
	 * @param texMatrix the tex matrix
	 * @param texBuffer the tex buffer
	 * @param texId the tex id
	 * @param texStride the tex stride
	 */
	public final void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexCount, int coordsPerVertex,
			int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int texId, int texStride) {
		// Uniforms are written after useProgram because glUniform calls act on the program in use.
		GlUtil.useProgram(programHandle);

		if (this.alphaHandle != -1) {
			synchronized (this) {
				GlUtil.setFloat(alphaHandle, alpha);
			}
		}
		if (this.redHandle != -1) {
			synchronized (this) {
				GlUtil.setFloat(redHandle, red);
			}
		}
		if (this.greenHandle != -1) {
			synchronized (this) {
				GlUtil.setFloat(greenHandle, green);
			}
		}
		if (this.blueHandle != -1) {
			synchronized (this) {
				GlUtil.setFloat(blueHandle, blue);
			}
		}

		if (this.circleCenterHandle != -1) {
			// 圆形区域.
			if (this.circleRadiusHandle != -1) {
				// The whole mask group, ratio included, is read in one locked block, so a draw
				// never mixes an old region with a new one.
				synchronized (this) {
					float[] b = { circleCenter.x, circleCenter.y };
					GlUtil.setFloatVec2(circleCenterHandle, b);
					GlUtil.setFloat(circleRadiusHandle, circleRadius);
					GlUtil.setFloat(circleRatioHandle, imageRatio);

					GlUtil.setFloat(rectLeftHandle, rectLeft);
					GlUtil.setFloat(rectTopHandle, rectTop);
					GlUtil.setFloat(rectRightHandle, rectRight);
					GlUtil.setFloat(rectBottomHandle, rectBottom);

					GlUtil.setFloat(rectActiveHandle, rectActive);
					GlUtil.setFloat(circleActiveHandle, circleActive);

				}
			}
		}
		synchronized (this) {
			// Border uniforms are uploaded only after a change, and the program keeps them between
			// draws. The flag is cleared even when the border handles are missing, so the upload
			// is not retried.
			if (borderDirty) {
				if (borderFeatherHandle != -1 && borderRedHandle != -1) {
					GlUtil.setFloat(borderFeatherHandle, borderFeather);
					GlUtil.setFloat(borderWidthHandle, borderWidth);
					GlUtil.setFloat(borderScaleHandle, borderScaledWidth);
					GlUtil.setFloat(borderRedHandle, borderRed);
					GlUtil.setFloat(borderGreenHandle, borderGreen);
					GlUtil.setFloat(borderBlueHandle, borderBlue);
					GlUtil.setFloat(borderAlphaHandle, borderAlpha);
				}
				borderDirty=false;
			}
		}

		GlUtil.activeTexture(GLES20.GL_TEXTURE0);
		// The layer texture is always bound to unit 0 on the GL_TEXTURE_2D target.
		GlUtil.bindTexture(textureTarget, texId);
		GlUtil.setMatrix4(projMatrixHandle, mvpMatrix);
		GlUtil.setMatrix4(texMatrixHandle, texMatrix);

		GlUtil.enableVertexAttrib(positionHandle);
		GLES20.glVertexAttribPointer(positionHandle, coordsPerVertex,
				GLES20.GL_FLOAT, false, vertexStride, vertexBuffer);

		GlUtil.enableVertexAttrib(texCoordHandle);
		GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT,
				false, texStride, texBuffer);

		LayerShader.drawArrays(vertexCount);

		// 恢复成默认值.
		GlUtil.disableVertexAttrib(positionHandle);
		// Attributes, texture and program are reset so that later GL code starts from the default
		// state.
		GlUtil.disableVertexAttrib(texCoordHandle);
		GlUtil.bindTexture(textureTarget, 0);
		GlUtil.useProgram(0);
	}
	
	
    private int textureTarget = GLES20.GL_TEXTURE_2D;

}
