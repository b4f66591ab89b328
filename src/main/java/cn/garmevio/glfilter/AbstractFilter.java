/*
 * Runs one GL program that samples a texture and draws it over a vertex strip, and can own an
 * offscreen framebuffer with an RGBA texture of the view size. onDraw fixes the order of GL steps,
 * and subclasses change only the hooks: the program, the attribute and uniform lookups, the
 * texture binding and the values bound before the draw. A stage chain binds one stage's
 * framebuffer, draws, and passes that framebuffer's texture id as the next stage's input. Every
 * call touches GL and needs a GL context current on the calling thread.
 */
package cn.garmevio.glfilter;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * One stage of the camera picture: a GL program that draws a texture over the full rectangle.
 * A stage can draw into its own framebuffer, whose texture the next stage reads
 * (bindFramebuffer / getFramebufferTextureId). Subclasses give the program and its values.
 */
public abstract class AbstractFilter
{
	protected Context mContext;
	protected int mProgramHandle;
	protected int maPositionLoc;
	protected int maTextureCoordLoc;
	protected int mViewWidth;
	protected int mViewHeight;
	protected boolean mIsRecord = false;

	private int[] mFramebuffer;
	private int[] mFramebufferTexture;
	protected boolean mUseFramebuffer = true;

	/**
	 * createProgram and getGLSLValues are virtual calls made here, before a subclass's own field
	 * initializers run, so overrides may set fields but cannot rely on initialised ones.
	 */
	public AbstractFilter(Context context)
	{
		mContext = context;
		mProgramHandle = createProgram(context);
		getGLSLValues();
	}

	protected abstract int createProgram(Context context);

	protected void getGLSLValues()
	{
		maPositionLoc = GLES20.glGetAttribLocation(mProgramHandle, "aPosition");
		maTextureCoordLoc = GLES20.glGetAttribLocation(mProgramHandle, "aTextureCoord");
	}

	public int getTextureTarget()
	{
		return GLES20.GL_TEXTURE_2D;
	}

	/**
	 * The size drawn; the framebuffer is (re)made at this size.
	 */
	public void setViewSize(int width, int height)
	{
		// Same size with a framebuffer already made means nothing to redo. A zero or negative size
		// destroys the old framebuffer and makes none, so hasInitFramebuffer turns false and
		// getFramebufferTextureId passes its argument through.
		if(width == mViewWidth && height == mViewHeight && mFramebuffer != null) return;
		mViewWidth = width;
		mViewHeight = height;
		destroyFramebuffer();
		if(width > 0 && height > 0)
		{
			mFramebuffer = new int[1];
			mFramebufferTexture = new int[1];
			GLES20.glGenFramebuffers(1, mFramebuffer, 0);
			// With a null buffer this is an RGBA texture of width × height with undefined
			// contents, filled later by drawing into the framebuffer.
			mFramebufferTexture[0] = GlUtil.createIndexTexture(width, height, GLES20.GL_LINEAR, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_RGBA, null);
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebuffer[0]);
			GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, mFramebufferTexture[0], 0);
			// Rebinds the default framebuffer so drawing after this call still goes to the screen.
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		}
	}

	public void setDrawType(boolean isRecord)
	{
		mIsRecord = isRecord;
	}

	public void resetFilterData()
	{
	}

	public void loadNextTexture(boolean isMixingthumb)
	{
	}

	public boolean hasInitFramebuffer()
	{
		// Needs both the flag and an existing framebuffer; setUseFramebuffer(false) hides the
		// framebuffer without freeing it.
		return mUseFramebuffer && mFramebuffer != null;
	}

	public void setUseFramebuffer(boolean use)
	{
		mUseFramebuffer = use;
	}

	/**
	 * Makes the following drawing go into this stage's framebuffer.
	 */
	public void bindFramebuffer(boolean clear)
	{
		// With no framebuffer (size never positive, or released) drawing stays on whatever target
		// is bound. The binding lasts until another framebuffer is bound; this class does not
		// switch back.
		if(mFramebuffer == null) return;
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebuffer[0]);
		if(clear)
		{
			// Clears to transparent black so nothing of the previous frame shows through.
			GLES20.glClearColor(0, 0, 0, 0);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		}
	}

	/**
	 * The texture drawn into this stage's framebuffer, or textureId when it has none.
	 */
	public int getFramebufferTextureId(int textureId)
	{
		return mFramebufferTexture != null ? mFramebufferTexture[0] : textureId;
	}

	public void onDraw(float[] mvpMatrix, FloatBuffer vertexBuffer, int firstVertex, int vertexCount, int coordsPerVertex, int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride)
	{
		// The program must be current before bindTexture and bindGLSLValues, because subclasses'
		// glUniform calls set uniforms of the current program; unbinding then runs in reverse
		// order.
		useProgram();
		bindTexture(textureId);
		bindGLSLValues(mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, texMatrix, texBuffer, texStride);
		drawArrays(firstVertex, vertexCount);
		unbindGLSLValues();
		unbindTexture();
		disuseProgram();
	}

	protected void useProgram()
	{
		GLES20.glUseProgram(mProgramHandle);
	}

	protected void disuseProgram()
	{
		GLES20.glUseProgram(0);
	}

	protected void bindTexture(int textureId)
	{
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(getTextureTarget(), textureId);
	}

	protected void unbindTexture()
	{
		GLES20.glBindTexture(getTextureTarget(), 0);
	}

	protected void bindGLSLValues(float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int texStride)
	{
		GLES20.glEnableVertexAttribArray(maPositionLoc);
		GLES20.glVertexAttribPointer(maPositionLoc, coordsPerVertex, GLES20.GL_FLOAT, false, vertexStride, vertexBuffer);
		GLES20.glEnableVertexAttribArray(maTextureCoordLoc);
		// Texture coordinates always take 2 floats per vertex, whatever coordsPerVertex is.
		GLES20.glVertexAttribPointer(maTextureCoordLoc, 2, GLES20.GL_FLOAT, false, texStride, texBuffer);
	}

	protected void drawArrays(int firstVertex, int vertexCount)
	{
		// With the 4-vertex rectangle of Drawable2d, firstVertex 0 and vertexCount 4 give two
		// triangles covering the quad.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, firstVertex, vertexCount);
	}

	protected void unbindGLSLValues()
	{
		GLES20.glDisableVertexAttribArray(maPositionLoc);
		GLES20.glDisableVertexAttribArray(maTextureCoordLoc);
	}

	public void releaseProgram()
	{
		GLES20.glDeleteProgram(mProgramHandle);
		// -1 marks the handle as deleted.
		mProgramHandle = -1;
		destroyFramebuffer();
	}

	private void destroyFramebuffer()
	{
		if(mFramebuffer != null)
		{
			// Texture and framebuffer are deleted together and both arrays nulled, so a later
			// setViewSize builds them anew.
			GLES20.glDeleteTextures(1, mFramebufferTexture, 0);
			GLES20.glDeleteFramebuffers(1, mFramebuffer, 0);
			mFramebuffer = null;
			mFramebufferTexture = null;
		}
	}
}
