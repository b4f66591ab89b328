/*
 * Smooths skin in the camera picture with the fragment_beauty shader, which receives the size of
 * one pixel in texture units as texelSize.
 */
package cn.garmevio.glfilter;

import android.content.Context;
import android.opengl.GLES20;

import cn.garmevio.facechat.R;

import java.nio.FloatBuffer;

/**
 * 美颜: smooths the skin of the camera picture (fragment_beauty).
 */
public class BeautyFilter extends DefaultFilter
{
	private int mTexelSizeLoc;

	public BeautyFilter(Context context)
	{
		super(context);
	}

	@Override
	protected int createProgram(Context context)
	{
		return GlUtil.createProgram(context, R.raw.vertex_default, R.raw.fragment_beauty);
	}

	@Override
	protected void getGLSLValues()
	{
		super.getGLSLValues();
		mTexelSizeLoc = GLES20.glGetUniformLocation(mProgramHandle, "texelSize");
	}

	@Override
	protected void bindGLSLValues(float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int texStride)
	{
		super.bindGLSLValues(mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, texMatrix, texBuffer, texStride);
		// texelSize is 1/width, 1/height of the last setViewSize, e.g. 720 × 1280 gives about
		// (0.00139, 0.00078); it stays 0 until a positive size is set, so the float division never
		// yields infinity.
		GLES20.glUniform2f(mTexelSizeLoc, mRecordWidth > 0 ? 1.0f / mRecordWidth : 0, mRecordHeight > 0 ? 1.0f / mRecordHeight : 0);
	}
}
