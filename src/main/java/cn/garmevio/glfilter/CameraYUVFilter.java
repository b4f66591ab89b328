/*
 * Uploads each NV21 camera preview frame as two textures and draws them through
 * fragment_camera_nv21, which combines them into colour. updatePreviewFrame copies the frame into
 * direct buffers; onDraw, on the GL thread, turns those buffers into textures for that single draw
 * and deletes them afterwards. Both methods are synchronized on the filter, so a frame cannot
 * change halfway through an upload.
 */
package cn.garmevio.glfilter;

import android.content.Context;
import android.opengl.GLES20;

import cn.garmevio.facechat.R;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * Draws the camera's NV21 preview frames (updatePreviewFrame) as colour: the luminance plane and
 * the V/U plane go to two textures that fragment_camera_nv21 turns into RGB.
 */
public class CameraYUVFilter extends DefaultFilter
{
	private int mUVTextureLoc;
	/**
	 * Luminance and V/U texture names of the current draw; made in bindTexture, deleted in
	 * unbindTexture.
	 */
	private final int[] mTextures = new int[2];
	private ByteBuffer mYBuffer;
	private ByteBuffer mUVBuffer;
	private int mFrameWidth;
	private int mFrameHeight;
	private boolean mHasFrame = false;

	public CameraYUVFilter(Context context)
	{
		super(context);
	}

	@Override
	protected int createProgram(Context context)
	{
		return GlUtil.createProgram(context, R.raw.vertex_default, R.raw.fragment_camera_nv21);
	}

	@Override
	protected void getGLSLValues()
	{
		super.getGLSLValues();
		mUVTextureLoc = GLES20.glGetUniformLocation(mProgramHandle, "sTextureUV");
	}

	/**
	 * Keeps a copy of the frame for the next draw; frames shorter than width × height × 1.5 are
	 * dropped.
	 */
	public synchronized void updatePreviewFrame(byte[] yuv, int width, int height)
	{
		int ySize = width * height;
		// NV21 holds width × height luminance bytes plus half as many chroma bytes, e.g. 640 × 480
		// needs 307200 + 153600 = 460800.
		if(yuv == null || width <= 0 || height <= 0 || yuv.length < ySize * 3 / 2) return;
		// Buffers are reused while the frame size stays the same and replaced when it changes.
		if(mYBuffer == null || mFrameWidth != width || mFrameHeight != height)
		{
			mYBuffer = ByteBuffer.allocateDirect(ySize);
			mUVBuffer = ByteBuffer.allocateDirect(ySize / 2);
			mFrameWidth = width;
			mFrameHeight = height;
		}
		mYBuffer.clear();
		// position(0) after put so GL reads the buffer from its start.
		mYBuffer.put(yuv, 0, ySize).position(0);
		mUVBuffer.clear();
		mUVBuffer.put(yuv, ySize, ySize / 2).position(0);
		mHasFrame = true;
	}

	@Override
	public synchronized void onDraw(float[] mvpMatrix, FloatBuffer vertexBuffer, int firstVertex, int vertexCount, int coordsPerVertex, int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride)
	{
		// Nothing is drawn before the first frame arrives, which also keeps bindTexture from using
		// null buffers and a 0 × 0 size.
		if(!mHasFrame) return;
		super.onDraw(mvpMatrix, vertexBuffer, firstVertex, vertexCount, coordsPerVertex, vertexStride, texMatrix, texBuffer, textureId, texStride);
	}

	@Override
	protected void bindTexture(int textureId)
	{
		mTextures[0] = GlUtil.createIndexTexture(mFrameWidth, mFrameHeight, GLES20.GL_LINEAR, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_LUMINANCE, mYBuffer);
		// The chroma plane is (width/2) × (height/2) texels of 2 bytes each in GL_LUMINANCE_ALPHA,
		// so V lands in the luminance channels and U in alpha; 640 × 480 gives 320 × 240 × 2 =
		// 153600 bytes, the ySize / 2 copied above.
		mTextures[1] = GlUtil.createIndexTexture(mFrameWidth / 2, mFrameHeight / 2, GLES20.GL_LINEAR, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_LUMINANCE_ALPHA, mUVBuffer);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[0]);
		// The samplers read unit 0 for luminance and unit 1 for chroma, matching the
		// glActiveTexture calls.
		GLES20.glUniform1i(muTextureLoc, 0);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[1]);
		GLES20.glUniform1i(mUVTextureLoc, 1);
	}

	@Override
	protected void unbindTexture()
	{
		// The textures live for one draw only; unit 0 is made active again so later stages bind
		// their texture where their sampler reads.
		GLES20.glDeleteTextures(2, mTextures, 0);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
	}
}
