/*
 * Renderer that builds the tile bitmap object at construction and loads its textures when the
 * surface is created. When the surface changes size, it stores the size in SubWayLocate and sets
 * up a pixel-space projection. Each frame it draws the tiles, passing along the offsets and scale
 * that move and zoom update.
 */
package com.belbetra.cm.ui.route.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import com.belbetra.cm.ui.route.mode.CldModeR21;
import com.belbetra.ols.module.metro.bean.CldMetroMapPNGDataDB;

import java.util.List;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SubWayRender implements GLSurfaceView.Renderer {

	Random r = new Random();
	private SubWayGLBitmap glBitmap;
	private float offsetX = 0.0f; // 水平方向偏移
	private float offsetY = 0.0f; // 垂直方向偏移
	private float scale = 1.0f; // 缩放
	Context context;

	public SubWayRender(List<CldMetroMapPNGDataDB> list, int row, int column, CldModeR21 modeR21) {
		context = modeR21;
		if (null == glBitmap) {
			glBitmap = new SubWayGLBitmap(list, row, column, modeR21);
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Forces a height of at least 1, so the projection never has zero height.
		if (height == 0) {
			height = 1;
		}
		SubWayLocate.screenWidth = width;
		SubWayLocate.screenHeight = height;
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();

		// Left 0, right width, bottom height, top 0: the origin is at the top-left, y grows
		// downward and one unit is one pixel, matching touch coordinates.
		GLU.gluOrtho2D(gl, 0.0f, width, height, 0.0f);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		if (null != glBitmap) {
			glBitmap.draw(gl, offsetX, offsetY, scale);
		}
	}

	// 移动
	public void move(float x, float y) {
		offsetX += x;
		offsetY += y;
	}

	// 缩放
	public void zoom(float scale) {
		// Only scales strictly between 0.3 and 3 are accepted; any other value keeps the old
		// scale.
		if (scale > 0.3 && scale < 3) {
			this.scale = scale;
		}
	}

	// 当View中的Surface被创建的时候被调用，
	// 在这里指定OpenGL画笔的一些特征
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

		// 加载纹理
		if (null != glBitmap) {
			// Textures must be created here, while this surface's GL context is current.
			glBitmap.loadGLTexture(gl, context);
		}
		// 启用纹理贴图
		gl.glEnable(GL10.GL_TEXTURE_2D);

		// 设置OpenGL画面的明暗模式,
		// GL10.GL_SMOOTH(Gouraud明暗模式,该模式下会对多边形的内容进行插值处理。即通过顶点颜色插值获得多边形内部点的颜色,
		// GL10.GL_FLAT(Flat恒定明暗模式,在该模式下仅使用多边形最后一个顶点的颜色来对整个多边形进行着色,多边形内部点的颜色
		gl.glShadeModel(GL10.GL_SMOOTH);

		// 指定清除颜色缓存Buffer背景色,
		gl.glClearColor(0xffff, 0xffff, 0xffff, 0.5f);

		// 设置清除深度缓存时使用的深度值
		gl.glClearDepthf(1.0f);

		// 打开深度检测功能,
		gl.glEnable(GL10.GL_DEPTH_TEST);

		// 所作深度测试的类型
		gl.glDepthFunc(GL10.GL_LEQUAL);

		// 告诉系统对透视进行修正
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);

	}
}
