/*
 * Draws a bitmap as a 30 by 30 cell mesh that bends into a wave and slides toward the right edge
 * as progress goes from 0 to 1. Each drawBitmap call first runs init, which rebuilds the grid and
 * a wave path through control points. It then samples that path once per column to get x and y
 * offsets, moves every vertex, and gives each vertex a tint that is darker where the wave dips
 * lower.
 */
package com.valnero.animation.widget.book;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PathMeasure;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

public class CurtainAnimateDrawHelper {

	private float phase;
	private float[] verts;
	private int[] colors;
	
	private List<Point> points;
	private PathMeasure pathMeasure;
	private int bitmapwidth,  bitmapheight;
	
	private float[] pos;
	private float[] xOffsets;
	private float[] yOffsets;
	
	private int COUNT;
	private float[] origs;
	
	/**
	 * Height of the zig-zag control points at progress 1; smaller progress scales it linearly.
	 */
	private static float H_MAX_WAVE_HEIGHT = 50; //控制保持动画展开的时刻的波浪振幅
	private static float V_MAX_WAVE_HEIGHT = 450; //控制展开时刻的波浪向下延伸的长度 
	private static int WIDTH = 30;
	private static int HEIGHT = 30;
	
	float[] waveTops;

	public CurtainAnimateDrawHelper(){

		COUNT = (WIDTH + 1) * (HEIGHT + 1);
		verts = new float[COUNT * 2];
		origs = new float[COUNT * 2];

		colors = new int[COUNT * 2];

		pos = new float[2];

		xOffsets = new float[WIDTH + 1];
		yOffsets = new float[WIDTH + 1];
		
		// X positions of the wave's control points as fractions of the mesh width; even-index
		// points sit at y 0 and odd ones at the wave height.
		waveTops = new float[] {
				0,
				0.03f,
				0.08f,
				0.15f,
				0.24f,
				0.36f,
				0.49f,
				0.64f,
				0.81f,
				1,				
		};
	}

	private void init(Bitmap bmp, float progress) {
		// The mesh is always laid out 600 units wide, with the height scaled to keep the aspect
		// ratio: a 1200 by 800 bitmap gives 600 by 400, so grid steps are 20 and about 13.3.
		bitmapwidth = 600;
		bitmapheight = (int) (bmp.getHeight() * 600f / bmp.getWidth());
	
		points = new ArrayList<Point>();
		pathMeasure = new PathMeasure();
		
		COUNT = (WIDTH + 1) * (HEIGHT + 1);
		verts = new float[COUNT * 2];
		origs = new float[COUNT * 2];
		
		int index = 0;

		// 初始化Mesh的各个顶点数据
		for (int y = 0; y < HEIGHT + 1; ++y) {
			float fy = bitmapheight / (float) HEIGHT * y;
			for (int x = 0; x < WIDTH + 1; ++x) {
				float fx = bitmapwidth / (float) WIDTH * x;
				origs[index * 2] = verts[index * 2] = fx;
				origs[index * 2 + 1] = verts[index * 2 + 1] = fy;
				index += 1;
			}
		}
		
		for (int i = 0; i < waveTops.length; i++) {
			Point pt = new Point();
			pt.x = (int) Math.floor(bitmapwidth * waveTops[i]);
			pt.y = (i % 2 == 0) ? 0 : (int) (H_MAX_WAVE_HEIGHT * progress);
			points.add(pt);
		}
		
		BezierUtils.measurePath(pathMeasure, points);
	}

	public void drawBitmap(Canvas canvas, Bitmap bitmap, float progress) {
		init(bitmap, progress);
		
		// 沿波浪路径取样，得到每一列的横向和纵向偏移量
		for (int i = 0; i < WIDTH + 1; i++) {
			// Samples the path at 31 equal fractions of its length, one for each vertex column.
			pathMeasure.getPosTan(pathMeasure.getLength() * i / WIDTH, pos, null);
			xOffsets[i] = pos[0];
			yOffsets[i] = pos[1];
		}
		int ci = 0;
		for (int y = 0; y < HEIGHT + 1; ++y) {
			for (int x = 0; x < WIDTH + 1; ++x) {
				float sx = (float) x / WIDTH;
				
				float sin1 = (float) Math.sin(sx * 5 * Math.PI + phase);
				
				float yOffset = yOffsets[x];
				
				float ty = yOffset;
				float curX = origs[(y * (WIDTH + 1) + x) * 2];
				
				float xOffStart = xOffsets[x];
				// At progress 0 a column stays at its path x; at progress 1 every column reaches
				// 600, the right edge.
				float sx1 = xOffStart + (bitmapwidth - xOffStart) * (progress);
				float xOff = sx1;
				// Row-dependent sway of up to 225 times progress, damped by the distance left to
				// the right edge so that columns near it barely move.
				float fyOff = V_MAX_WAVE_HEIGHT / 2 * (progress) * (float) Math.sin(((float) y / WIDTH * 1.1 * Math.PI + phase));
				verts[(y * (WIDTH + 1) + x) * 2] = xOff+ fyOff * ( (bitmapwidth - xOff)/bitmapwidth );
				
				verts[(y * (WIDTH + 1) + x) * 2 + 1] = origs[(y * (WIDTH + 1) + x) * 2 + 1] + ty;
				
				// 用于处理阴影的数据,达到动态显示波浪的目的
				int conut = 255 - (int) (yOffsets[x] * 3);
				// Lower wave points give smaller values: a y offset of 20 gives 195, so the vertex
				// color 0xffc3c3c3 darkens the bitmap there; clamping keeps each channel within
				// 0..255.
				int g = conut;
				if (g < 0) {
					g = 0;
				} else if (g > 255) {
					g = 255;
				}
				int a = conut;
				if (a < 0) {
					a = 0;
				} else if (a > 255) {
					a = 255;
				}
				colors[ci] = 0xff000000 | (a << 16) | (g << 8) | g;
				ci += 1;
			}
		}
		
		// drawBitmapMesh needs (WIDTH+1)*(HEIGHT+1) vertices, which is the count COUNT holds.
		canvas.drawBitmapMesh(bitmap, WIDTH, HEIGHT, verts, 0, colors, 0, null);
	}
	
}
