/*
 * Renders one frame of a remote video stream into the current GL viewport by handing the shader
 * pass to a RemoteYuvFilterV2. Setters for view size, shape, edge color and preview frames pass
 * straight through to that filter, while the drawer itself keeps the MVP matrix and a rotated
 * texture-coordinate buffer. Each drawFrame call sets the viewport from the stored size and picks
 * the rotated coordinates when setPreviewDegree has built them, otherwise the Drawable2d defaults.
 * It then hands vertices, matrices and the texture to the filter.
 */
package cn.garmevio.live;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import cn.garmevio.gldraw.Drawable2d;
import cn.garmevio.gldraw.TextureRotationUtils;
import cn.garmevio.glfilter.GlUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class RemoteFullDirectDrawer {
	private final static String TAG = "RemoteFullDirectDrawer";
	private Context mContext;
	//用于目标显示的 MVPMatrix
	private float[] IDENTITY_MATRIX = new float[16];
	private Drawable2d mDrawable2d = new Drawable2d();
	private int mWidth;
	private int mHeight;
	private FloatBuffer mGLTextureFlipBuffer;
	private FloatBuffer mYUVGLTextureFlipBuffer;

	private RemoteYuvFilterV2 remoteYuvFilter;

	public RemoteFullDirectDrawer(Context context) {
		mContext = context;
		remoteYuvFilter = new RemoteYuvFilterV2(context);
	}

	public void setViewSize(int width, int height) {
		mWidth = width;
		mHeight = height;
		if (remoteYuvFilter != null) {
			remoteYuvFilter.setViewSize(width, height);
		}
	}

	/**
	 * 放大顶点
	 * @param scaleX
	 * @param scaleY
	 */
	public void scaleMVPMatrix(float scaleX, float scaleY) {
		// Builds a pure scale starting from identity, so the stored matrix's earlier contents are
		// overwritten in place; if setMVPMatrix supplied an array, that caller's array is the one
		// rewritten.
		Matrix.setIdentityM(IDENTITY_MATRIX, 0);
		Matrix.scaleM(IDENTITY_MATRIX, 0, scaleX, scaleY, 1);
	}

	// 设置 MVP 矩阵
	public void setMVPMatrix(float[] matrix) {
		// Keeps the caller's array by reference rather than copying it.
		this.IDENTITY_MATRIX = matrix;
	}

	public void setPreviewDegree(int degree) {
		// Example: degree 90 gives yuvValue 270 and glValue 270; for any degree from 0 to 359 the
		// two glValue steps always reduce to 270.
		int yuvValue = (degree + 180) % 360;
		int glValue = (360 - degree + 270) % 360;
		glValue = (glValue + degree) % 360;
		final float yuvFlip[] = TextureRotationUtils.getRotation(
				yuvValue, true, true);
		// GLES20 attribute pointers read from direct, native-order storage; position(0) rewinds
		// after put so the draw starts at the first coordinate.
		mYUVGLTextureFlipBuffer = ByteBuffer
				.allocateDirect(yuvFlip.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		mYUVGLTextureFlipBuffer.put(yuvFlip).position(0);

		final float gltexture[] = TextureRotationUtils.getRotation(
				glValue, true, true);
		mGLTextureFlipBuffer = ByteBuffer.allocateDirect(gltexture.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		mGLTextureFlipBuffer.put(gltexture).position(0);
	}

	/**
	 * 控制画面显示的类型
	 * @param isCircle true为圆形 false为方形
	 */
	public void setCircleShape(boolean isCircle) {
		if (remoteYuvFilter != null) {
			remoteYuvFilter.setShape(isCircle ? 1 : 0);
		}
	}

	public void setShapeEdgeColor(float r, float g, float b, float a) {
		if (remoteYuvFilter != null) {
			remoteYuvFilter.setShapeEdgeColor(r, g, b, a);
		}
	}

	public int createTexture() {
		// The external OES target is the kind a SurfaceTexture can be bound to.
		return GlUtil.createTexture(getTextureTarget());
	}

	private int getTextureTarget() {
		return GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
	}

	public void updatePreviewFrame(byte[] data, int width, int height, int degree) {
		if (remoteYuvFilter != null) {
			remoteYuvFilter.updatePreviewFrame(data, width, height, degree);
		}
	}

	public void loadNextTexture(boolean texture) {
		if (remoteYuvFilter != null) {
			remoteYuvFilter.loadNextTexture(texture);
		}
	}

	public void drawFrame(int textureId, float[] texMatrix) {
		// mWidth and mHeight stay 0 until setViewSize runs, which gives an empty viewport.
		GLES20.glViewport(0, 0, mWidth, mHeight);
		if (remoteYuvFilter != null) {
			FloatBuffer buffer = mDrawable2d.getTexCoordArray();
			// Falls back to Drawable2d's own coordinates until setPreviewDegree has run.
			if (mYUVGLTextureFlipBuffer != null) {
				buffer = mYUVGLTextureFlipBuffer;
			}
			remoteYuvFilter.onDraw(IDENTITY_MATRIX, mDrawable2d.getVertexArray(), 0, mDrawable2d.getVertexCount(),
					mDrawable2d.getCoordsPerVertex(),
					mDrawable2d.getVertexStride(),
					texMatrix, buffer,
					textureId, mDrawable2d.getTexCoordStride());

			GLES20.glDepthMask(false);
			GLES20.glEnable(GLES20.GL_BLEND);
			GLES20.glBlendEquation(GLES20.GL_FUNC_ADD);
			GLES20.glBlendFuncSeparate(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_ONE, GLES20.GL_ONE);
			GLES20.glDisable(GLES20.GL_BLEND);
			GLES20.glDepthMask(true);
		}
	}

	public RemoteYuvFilterV2 getRemoteYuvFilter() {
		return remoteYuvFilter;
	}
}
