/*
 * Holds at most one face shape stage at a time and rebuilds it lazily. changeFilterById only
 * records the chosen id and raises a change flag. The renderer then calls getFilter, which
 * releases the old stage and builds the new one with the stored view size and mask. setViewSize
 * and setMaskRes reach a live stage at once and are also kept for stages built later. release
 * drops the stage and re-raises the flag, so a chosen shape is rebuilt on the next getFilter.
 */
package cn.garmevio.glfilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import cn.garmevio.facechat.R;
import cn.garmevio.sticker.FaceShapeType;

import java.nio.FloatBuffer;

/**
 * The face shape stages, by FaceShapeType id (0 none). The mosaic draws the frame in blocks where
 * its mask picture (setMaskRes: a drawable id or a file path; null for the whole frame) is opaque.
 */
public class ShapeFilterGroup
{
	private final Context mContext;
	/**
	 * 0 or any id that matches no branch in getFilter means no stage.
	 */
	private int mFilterId = 0;
	/**
	 * Set by changeFilterById and release, and cleared only by getFilter; callers poll it through
	 * filterIsChange to know when to fetch a new stage.
	 */
	private boolean mIsChange = false;
	private DefaultFilter mFilter;
	/**
	 * Kept so that a mosaic built later by getFilter starts with the last mask given.
	 */
	private Object mMaskRes;
	/**
	 * Stored so that each newly built stage gets the current size before it is first drawn.
	 */
	private int mWidth, mHeight;

	public ShapeFilterGroup(Context context)
	{
		mContext = context;
	}

	public void changeFilterById(int id)
	{
		// Choosing the current id again neither raises the flag nor forces a rebuild.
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

	public void setMaskRes(Object res)
	{
		mMaskRes = res;
		// Only the mosaic stage uses a mask; for the other stages the mask is just stored in
		// mMaskRes.
		if(mFilter instanceof MosaicFilter)
		{
			((MosaicFilter)mFilter).setMask(res);
		}
	}

	/**
	 * The stage of the chosen shape, made anew on each change; null for none.
	 */
	public DefaultFilter getFilter()
	{
		// Each call builds a fresh stage even if the id is unchanged, and releases the previous
		// program first so its GL objects are not leaked.
		mIsChange = false;
		if(mFilter != null)
		{
			mFilter.releaseProgram();
			mFilter = null;
		}
		if(mFilterId == FaceShapeType.BigEye.id) mFilter = new FaceBigEyeFilter(mContext);
		else if(mFilterId == FaceShapeType.Mosaic.id) mFilter = new MosaicFilter(mContext, mMaskRes);
		else if(mFilterId == FaceShapeType.FatFace.id) mFilter = new FaceFatFilter(mContext);
		else if(mFilterId == FaceShapeType.GourdFace.id) mFilter = new FaceGourdfaceFilter(mContext);
		else if(mFilterId == FaceShapeType.BigMouth.id) mFilter = new FaceBigMouthFilter(mContext);
		else if(mFilterId == FaceShapeType.SnakeFace.id) mFilter = new FaceSnakeFilter(mContext);
		else if(mFilterId == FaceShapeType.UpDownStrech.id) mFilter = new FaceUpDownStrecthFilter(mContext);
		else if(mFilterId == FaceShapeType.FaceExtrusion.id) mFilter = new FaceExtrusionFilter(mContext);
		else if(mFilterId == FaceShapeType.SadnessFace.id) mFilter = new FaceSadnessFilter(mContext);
		if(mFilter != null)
		{
			// The new stage gets the size from the last setViewSize (0 x 0 if none has been given
			// yet).
			mFilter.setViewSize(mWidth, mHeight);
		}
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
		// When doEglCleanup is false the stage is dropped without calling releaseProgram.
		if(mFilter != null && doEglCleanup) mFilter.releaseProgram();
		mFilter = null;
		// If a shape is still chosen, filterIsChange reports true so the next getFilter builds it
		// again.
		mIsChange = mFilterId != 0;
	}

	static class MosaicFilter extends DefaultFilter
	{
		/**
		 * Block edge in frame pixels. bindGLSLValues turns it into texture units, e.g. 24 / 720 ≈
		 * 0.033 across a 720-pixel-wide frame.
		 */
		private static final float BLOCK_PIXELS = 24.0f;
		private int mMaskLoc, mHasMaskLoc, mBlockSizeLoc;
		private int mMaskTexture = 0;
		/**
		 * setMask only records the mask here; the texture is built on the next bindTexture, on the
		 * drawing pass.
		 */
		private Object mPendingMask;
		private boolean mMaskChanged;

		MosaicFilter(Context context, Object mask)
		{
			super(context);
			// Marks the mask as changed, so the first bindTexture loads it.
			setMask(mask);
		}

		void setMask(Object mask)
		{
			mPendingMask = mask;
			mMaskChanged = true;
		}

		@Override
		protected int createProgram(Context context)
		{
			return GlUtil.createProgram(context, R.raw.vertex_default, R.raw.fragment_mosaic);
		}

		@Override
		protected void getGLSLValues()
		{
			super.getGLSLValues();
			mMaskLoc = GLES20.glGetUniformLocation(mProgramHandle, "sMask");
			mHasMaskLoc = GLES20.glGetUniformLocation(mProgramHandle, "hasMask");
			mBlockSizeLoc = GLES20.glGetUniformLocation(mProgramHandle, "blockSize");
		}

		@Override
		protected void bindTexture(int textureId)
		{
			super.bindTexture(textureId);
			if(mMaskChanged)
			{
				mMaskChanged = false;
				// The old mask texture is deleted before the new one is made, so that replacing a
				// mask does not leak textures.
				if(mMaskTexture != 0) GLES20.glDeleteTextures(1, new int[]{mMaskTexture}, 0);
				mMaskTexture = 0;
				Bitmap bmp = null;
				// An Integer is read as a drawable resource and a String as a file path. Any other
				// value, or a decode that fails, leaves mMaskTexture at 0.
				if(mPendingMask instanceof Integer) bmp = BitmapFactory.decodeResource(mContext.getResources(), (Integer)mPendingMask);
				else if(mPendingMask instanceof String) bmp = BitmapFactory.decodeFile((String)mPendingMask);
				if(bmp != null)
				{
					mMaskTexture = GlUtil.createTexture(GLES20.GL_TEXTURE_2D, bmp);
					// Once the pixels are uploaded to GL the bitmap is no longer needed.
					bmp.recycle();
				}
			}
			// The mask goes on texture unit 1 and sMask is pointed there. Unit 0 is made active
			// again afterwards so the frame texture's binding stays as the base class left it.
			GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mMaskTexture);
			GLES20.glUniform1i(mMaskLoc, 1);
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		}

		@Override
		protected void bindGLSLValues(float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int texStride)
		{
			super.bindGLSLValues(mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, texMatrix, texBuffer, texStride);
			// Tells the shader whether a mask texture exists.
			GLES20.glUniform1f(mHasMaskLoc, mMaskTexture != 0 ? 1.0f : 0.0f);
			// Falls back to 0.05 of the frame on an axis whose recorded size is still 0.
			GLES20.glUniform2f(mBlockSizeLoc, mRecordWidth > 0 ? BLOCK_PIXELS / mRecordWidth : 0.05f, mRecordHeight > 0 ? BLOCK_PIXELS / mRecordHeight : 0.05f);
		}

		@Override
		public void releaseProgram()
		{
			// The mask texture is deleted before the program itself is released.
			if(mMaskTexture != 0) GLES20.glDeleteTextures(1, new int[]{mMaskTexture}, 0);
			mMaskTexture = 0;
			super.releaseProgram();
		}
	}
}
