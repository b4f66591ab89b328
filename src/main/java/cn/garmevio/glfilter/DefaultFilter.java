/*
 * Passes a texture through unchanged with the vertex_default / fragment_default program, adding to
 * the base stage the MVP and texture matrix uniforms and a sampler on unit 0. Subclasses swap the
 * program and add their own uniforms while calling up to these lookups, and read mRecordWidth /
 * mRecordHeight as the drawn size.
 */
package cn.garmevio.glfilter;

import android.content.Context;
import android.opengl.GLES20;

import cn.garmevio.facechat.R;

import java.nio.FloatBuffer;

/**
 * Draws a 2D texture as it is (vertex_default / fragment_default); the base of the colour, face
 * and sticker stages. mRecordWidth / mRecordHeight are the size drawn, in pixels.
 */
public class DefaultFilter extends AbstractFilter
{
	protected int muMVPMatrixLoc;
	protected int muTexMatrixLoc;
	protected int muTextureLoc;
	protected int mRecordWidth;
	protected int mRecordHeight;

	public DefaultFilter(Context context)
	{
		super(context);
	}

	@Override
	protected int createProgram(Context context)
	{
		return GlUtil.createProgram(context, R.raw.vertex_default, R.raw.fragment_default);
	}

	@Override
	protected void getGLSLValues()
	{
		super.getGLSLValues();
		muMVPMatrixLoc = GLES20.glGetUniformLocation(mProgramHandle, "uMVPMatrix");
		muTexMatrixLoc = GLES20.glGetUniformLocation(mProgramHandle, "uTexMatrix");
		muTextureLoc = GLES20.glGetUniformLocation(mProgramHandle, "sTexture");
	}

	@Override
	public void setViewSize(int width, int height)
	{
		super.setViewSize(width, height);
		// Stored even when the base class returns early for an unchanged size.
		mRecordWidth = width;
		mRecordHeight = height;
	}

	@Override
	protected void bindTexture(int textureId)
	{
		super.bindTexture(textureId);
		// Unit 0 matches the GL_TEXTURE0 that the base class has just made active.
		GLES20.glUniform1i(muTextureLoc, 0);
	}

	@Override
	protected void bindGLSLValues(float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int texStride)
	{
		// Both matrices are 4 × 4 column-major arrays of 16 floats; onDraw has already made the
		// program current, as glUniform requires.
		GLES20.glUniformMatrix4fv(muMVPMatrixLoc, 1, false, mvpMatrix, 0);
		GLES20.glUniformMatrix4fv(muTexMatrixLoc, 1, false, texMatrix, 0);
		super.bindGLSLValues(mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, texMatrix, texBuffer, texStride);
	}
}
