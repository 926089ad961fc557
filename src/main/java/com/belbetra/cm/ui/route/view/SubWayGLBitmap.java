package com.belbetra.cm.ui.route.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import com.belbetra.cm.ui.route.mode.CldModeR21;
import com.belbetra.log.CldLog;
import com.belbetra.ols.module.metro.bean.CldMetroMapPNGDataDB;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the metro map as a grid of mRow by mColumn PNG tiles, with one GL texture per tile and one
 * shared quad for all of them.
 */
public class SubWayGLBitmap {

	/**
	 * Texture v = 0 is the bitmap's first row. With the y-down projection set in SubWayRender,
	 * each tile appears upright.
	 */
	private float[] texture = {
			// Mapping coordinates for the vertices
			0.0f, 0.0f,
			0.0f, 1.0f,
			1.0f, 0.0f,
			1.0f, 1.0f
	};
	private float[] vertices = { 
			// Quad drawn as a triangle strip
			-500.0f, -320.0f, 0.0f,
			-500.0f, 320.0f, 0.0f,
			500.0f, -320.0f, 0.0f,
			500.0f, 320.0f, 0.0f
	};

	private FloatBuffer vertexBuffer; // buffer holding the vertices
	private FloatBuffer textureBuffer; // buffer holding the texture coordinates
	private int[] textures;
	private int size = 0;
	private int mRow = 2, mColumn = 3;
	private int mImgWidth = 0, mImgHeight = 0;
	private CldModeR21 mModeR21;
	private List<CldMetroMapPNGDataDB> mListPng = null;

	public SubWayGLBitmap(List<CldMetroMapPNGDataDB> list, int row, int column,
			CldModeR21 modeR21) {
		if (null != list) {
			mListPng = list;
		} else {
			mListPng = new ArrayList<CldMetroMapPNGDataDB>();
		}
		mRow = row;
		mColumn = column;
		mModeR21 = modeR21;
	}

	/**
	 * Loads one texture per map tile and sets up the vertex and texture buffers.
	 */
	public void loadGLTexture(GL10 gl, Context context) {
		boolean isOneImage = true;
		size = mListPng.size();
		CldLog.i("SubWayRender", "loadGLTexture:" + size);
		textures = new int[size];

		// A texture name is generated for every list entry, so indices match the list. Entries
		// with null data keep a texture with no image, and draw still binds and draws them.
		gl.glGenTextures(size, textures, 0);
		for (int i = 0; i < size; i++) {
			byte[] png = mListPng.get(i).pngData;
			if (null == png) {
				continue;
			}
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			newOpts.inPurgeable = true;
			Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length, newOpts);
			if (bitmap != null) {
				// Each decoded tile overwrites the size, so all tiles are treated as one size. The
				// last decoded tile's size is the one kept.
				mImgWidth = bitmap.getWidth();
				mImgHeight = bitmap.getHeight();
			}
			// This runs for the first entry that decodes, so the sizes recorded here are its own.
			if (isOneImage && bitmap != null) {
				isOneImage = false;
				SubWayLocate.bitmapWidth = mImgWidth;
				SubWayLocate.bitmapHeight = mImgHeight;
				SubWayLocate.pictureWidth = mImgWidth * mColumn;
				SubWayLocate.pictureHeight = mImgHeight * mRow;
				// This centers the whole mosaic. Tiles 400 px wide in 3 columns on a 720 px screen
				// give pictureWidth 1200 and startX = -(600 - 360) = -240.
				SubWayLocate.startX = -(SubWayLocate.pictureWidth / 2 - SubWayLocate.screenWidth / 2);
				SubWayLocate.startY = -(SubWayLocate.pictureHeight / 2 - SubWayLocate.screenHeight / 2);
			}

			// important to bind the texture together with the texture parms
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[i]);

			// makes the texture map to the size of the pixel it covers
			// (shrink)
			gl.glTexParameterf(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
			// makes the text map to the size of the pixel it covers (enlarge)
			gl.glTexParameterf(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
			if (null != bitmap) {
				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
				// The pixels are already uploaded to GL, so the bitmap memory can be freed here.
				bitmap.recycle();
			}
		}
		// Resize the quad to one tile in pixels, with its top-left corner at the origin. If no
		// tile decoded, the default 1000 x 640 quad stays.
		if (mImgWidth != 0 && mImgHeight != 0) {
			vertices[0] = 0.0f;
			vertices[1] = 0.0f;
			vertices[2] = 0.0f;

			vertices[3] = 0.0f;
			vertices[4] = mImgHeight;
			vertices[5] = 0.0f;

			vertices[6] = mImgWidth;
			vertices[7] = 0.0f;
			vertices[8] = 0.0f;

			vertices[9] = mImgWidth;
			vertices[10] = mImgHeight;
			vertices[11] = 0.0f;
		}

		// GL reads from native memory, so use a direct buffer in native byte order, 4 bytes per
		// float. The position is reset so reading starts at the first value.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		vertexBuffer = byteBuffer.asFloatBuffer();
		vertexBuffer.put(vertices);
		vertexBuffer.position(0);

		byteBuffer = ByteBuffer.allocateDirect(texture.length * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		textureBuffer = byteBuffer.asFloatBuffer();
		textureBuffer.put(texture);
		textureBuffer.position(0);

	}

	/** Draws all map tiles in a grid of mColumn columns */

	public void draw(GL10 gl, float offsetX, float offsetY, float scale) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		float tempX = 0;
		float tempY = 0;
		int row = 0;
		// moveto subtracts the screen center again, so it receives only the drag delta touch -
		// oldTouch.
		SubWayLocate.moveto(
				(int) (SubWayLocate.screenWidth / 2 + SubWayLocate.touchX - SubWayLocate.oldTouchX),
				(int) (SubWayLocate.screenHeight / 2 + SubWayLocate.touchY - SubWayLocate.oldTouchY));

		// Tile i sits at column i % mColumn, and the row advances after every mColumn tiles. With
		// 3 columns, tile 4 is at column 1, row 1.
		for (int i = 0; i < size; i++) {
			gl.glLoadIdentity();
			tempX = SubWayLocate.startX + (i % mColumn) * mImgWidth
					* SubWayLocate.getCurrentScale();
			tempY = SubWayLocate.startY + mImgHeight * row
					* SubWayLocate.getCurrentScale();
			// Translate before scaling so each tile is scaled about its own top-left corner and
			// neighbouring tiles stay edge to edge.
			gl.glTranslatef(tempX, tempY, -1.0f);
			gl.glScalef(SubWayLocate.getCurrentScale(),
					SubWayLocate.getCurrentScale(), 1.0f);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[i]);

			// Enable the vertex and texture state
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

			// Set the face rotation
			gl.glFrontFace(GL10.GL_CW);

			// Point to our buffers
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length / 3);

			// Disable the client state before leaving
			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

			if ((i + 1) % mColumn == 0) {
				row = row + 1;
			}
		}
		gl.glTranslatef(0.0f, 0.0f, -1.0f);
		// draw runs on the GL thread, so hiding the cover view is posted to the UI thread. This
		// happens on every frame.
		mModeR21.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mModeR21.hideCoverView();
			}
		});
	}

}
