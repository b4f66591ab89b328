package cn.garmevio.glfilter;

import android.content.Context;
import android.opengl.GLES20;

import cn.garmevio.facechat.R;

import java.nio.FloatBuffer;

/**
 * The colour looks of the filter gallery, by id: 0 Original (no stage), 1 Jason, 2 Sissi,
 * 3 Stephen, 4 Leung, 5 Kenven, 6 Jdlin; each is a colour matrix and offset (fragment_color).
 * changeFilterById picks one; the renderer takes it with getFilter once filterIsChange says so.
 */
public class ColorFilterGroup
{
	// column-major 3x3 matrices (as glUniformMatrix3fv reads them) and offsets
	private static final float[][] MATRICES = {
			null,
			{1.1f, 0.05f, 0.0f, 0.05f, 1.05f, 0.0f, 0.0f, 0.0f, 0.9f},        // Jason: warm
			{1.0f, 0.0f, 0.05f, 0.0f, 1.0f, 0.05f, 0.0f, 0.05f, 1.15f},       // Sissi: cool, soft
			{0.393f, 0.349f, 0.272f, 0.769f, 0.686f, 0.534f, 0.189f, 0.168f, 0.131f}, // Stephen: sepia
			{0.299f, 0.299f, 0.299f, 0.587f, 0.587f, 0.587f, 0.114f, 0.114f, 0.114f}, // Leung: black and white
			{1.3f, -0.15f, -0.15f, -0.15f, 1.3f, -0.15f, -0.15f, -0.15f, 1.3f}, // Kenven: vivid
			{0.9f, 0.0f, 0.0f, 0.0f, 0.95f, 0.0f, 0.0f, 0.0f, 0.9f},          // Jdlin: faded
	};
	private static final float[][] OFFSETS = {
			null,
			{0.02f, 0.0f, -0.02f},
			{0.03f, 0.03f, 0.0f},
			{0.0f, 0.0f, 0.0f},
			{0.0f, 0.0f, 0.0f},
			{0.0f, 0.0f, 0.0f},
			{0.08f, 0.08f, 0.1f},
	};

	private final Context mContext;
	private int mFilterId = 0;
	private boolean mIsChange = false;
	private ColorFilter mFilter;
	private int mWidth, mHeight;

	public ColorFilterGroup(Context context)
	{
		mContext = context;
	}

	/**
	 * Unknown ids are taken as 0 (Original).
	 */
	public void changeFilterById(int id)
	{
		if(id < 0 || id >= MATRICES.length) id = 0;
		if(id != mFilterId)
		{
			mFilterId = id;
			mIsChange = true;
		}
	}

	public boolean filterIsChange()
	{
		return mIsChange;
	}

	/**
	 * The stage of the chosen look, or null for Original.
	 */
	public DefaultFilter getFilter()
	{
		mIsChange = false;
		if(MATRICES[mFilterId] == null)
		{
			return null;
		}
		if(mFilter == null)
		{
			mFilter = new ColorFilter(mContext);
			mFilter.setViewSize(mWidth, mHeight);
		}
		mFilter.mMatrix = MATRICES[mFilterId];
		mFilter.mOffset = OFFSETS[mFilterId];
		return mFilter;
	}

	public void setViewSize(int width, int height)
	{
		mWidth = width;
		mHeight = height;
		if(mFilter != null) mFilter.setViewSize(width, height);
	}

	public void release(boolean doEglCleanup)
	{
		if(mFilter != null && doEglCleanup) mFilter.releaseProgram();
		mFilter = null;
		mIsChange = mFilterId != 0;
	}

	static class ColorFilter extends DefaultFilter
	{
		private int mMatrixLoc, mOffsetLoc;
		float[] mMatrix;
		float[] mOffset;

		ColorFilter(Context context)
		{
			super(context);
		}

		@Override
		protected int createProgram(Context context)
		{
			return GlUtil.createProgram(context, R.raw.vertex_default, R.raw.fragment_color);
		}

		@Override
		protected void getGLSLValues()
		{
			super.getGLSLValues();
			mMatrixLoc = GLES20.glGetUniformLocation(mProgramHandle, "colorMatrix");
			mOffsetLoc = GLES20.glGetUniformLocation(mProgramHandle, "colorOffset");
		}

		@Override
		protected void bindGLSLValues(float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int texStride)
		{
			super.bindGLSLValues(mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, texMatrix, texBuffer, texStride);
			GLES20.glUniformMatrix3fv(mMatrixLoc, 1, false, mMatrix, 0);
			GLES20.glUniform3fv(mOffsetLoc, 1, mOffset, 0);
		}
	}
}
