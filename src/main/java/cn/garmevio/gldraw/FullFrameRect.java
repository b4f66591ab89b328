/*
 * Renders each camera frame onto a full-screen quad through a fixed chain of GL filters: camera
 * YUV conversion, beauty, color, sticker, shape and, when recording, a watermark. Before a stage
 * draws, it finds the next enabled stage with an initialised framebuffer. In preview it binds that
 * framebuffer and draws into it, and the next stage reads the result through
 * getFramebufferTextureId. mAllFilterCache holds the filters that receive size, draw-type, reset,
 * texture-loading and release calls. The color and shape groups supply swappable filters, and
 * updateFilter moves them into that cache on each draw.
 */
package cn.garmevio.gldraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import cn.garmevio.glfilter.AbstractFilter;
import cn.garmevio.glfilter.BeautyFilter;
import cn.garmevio.glfilter.CameraYUVFilter;
import cn.garmevio.glfilter.ColorFilterGroup;
import cn.garmevio.glfilter.DefaultFilter;
import cn.garmevio.glfilter.GlUtil;
import cn.garmevio.glfilter.ShapeFilterGroup;
import cn.garmevio.sticker.Sticker3dFilter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

public class FullFrameRect
{
	private static final String TAG = FullFrameRect.class.getName();


	//produces a texture that can be used on non-square textures,the callback is invoke on the GL thread
	public int createTexture()
	{
		return GlUtil.createTexture(getTextureTarget());
	}

	//produces a texture that can be used on non-square textures,the callback is invoke on the GL thread
	public int createTexture(Bitmap bmp_data)
	{
		return GlUtil.createTexture(getTextureTarget(), bmp_data);
	}


	/**
	 * Both createTexture overloads use this target, so every texture made here is an external OES
	 * texture, not a plain 2D one.
	 */
	private int getTextureTarget()
	{
		return GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
	}


	public void scaleMVPMatrix(float sx, float sy)
	{
		// Overwrites the current MVP array in place. After setMVPMatrix, that is the caller's
		// array, so the caller sees the scale too.
		Matrix.setIdentityM(IDENTITY_MATRIX, 0);
		Matrix.scaleM(IDENTITY_MATRIX, 0, sx, sy, 1);
	}

	//设置模型变换矩阵，校正图片显示
	private final Drawable2d mRectDrawable = new Drawable2d();
	/**
	 * MVP matrix handed to every stage in onDraw. It starts as identity in the constructor and may
	 * later be replaced by reference.
	 */
	private float[] IDENTITY_MATRIX = new float[16];

	public void setMVPMatrix(float[] mvpMatrix)
	{
		// Keeps the caller's array rather than a copy, so later edits on either side affect
		// drawing.
		IDENTITY_MATRIX = mvpMatrix;
	}

	/**
	 * Viewport size used while recording, defaulting to 480x640 until setVideoSize gives positive
	 * values.
	 */
	private int VIDEO_WIDTH = 480;
	private int VIDEO_HEIGHT = 640;

	public void setVideoSize(int width, int height)
	{
		// Zero or negative sizes are ignored and the previous video size stays.
		if(width > 0 && height > 0)
		{
			if(width != VIDEO_WIDTH || height != VIDEO_HEIGHT)
			{
				VIDEO_WIDTH = width;
				VIDEO_HEIGHT = height;
			}
		}
	}

	/**
	 * Viewport size used in preview mode.
	 */
	private int mWidth;
	private int mHeight;

	public void setViewSize(int width, int height)
	{
		mWidth = width;
		mHeight = height;
		for(int i = 0; mAllFilterCache != null && i < mAllFilterCache.size(); i++)
		{
			AbstractFilter filter = mAllFilterCache.get(i);
			if(filter != null)
			{
				filter.setViewSize(width, height);
			}
		}
		// The groups are not in mAllFilterCache; only their currently selected filter is, so each
		// group is sized directly as well.
		if(mColorFilterGroup != null)
		{
			mColorFilterGroup.setViewSize(width, height);
		}
		if(mShapeFilterGroup != null)
		{
			mShapeFilterGroup.setViewSize(width, height);
		}
	}

	public void setCameraSize(int width, int height)
	{
		if(mBeautyFilter != null)
		{
		}
	}


	//是否正在绘制视频
	private boolean mIsRecord;

	public void setDrawType(boolean isRecord)
	{
		// This flag decides in onDraw both the viewport size and whether stage framebuffers are
		// actually bound.
		mIsRecord = isRecord;
		for(int i = 0; mAllFilterCache != null && i < mAllFilterCache.size(); i++)
		{
			AbstractFilter filter = mAllFilterCache.get(i);
			if(filter != null)
			{
				filter.setDrawType(isRecord);
			}
		}
	}

	public void resetFilterData()
	{
		for(int i = 0; mAllFilterCache != null && i < mAllFilterCache.size(); i++)
		{
			AbstractFilter filter = mAllFilterCache.get(i);
			if(filter != null)
			{
				filter.resetFilterData();
			}

		}
	}


	private FloatBuffer mGLTextureFlipBuffer;
	private FloatBuffer mYUVGLTextureFlipBuffer;
	/**
	 * Filters that get the bulk calls: the camera, beauty and sticker filters from initFilter,
	 * plus whichever color and shape filters updateFilter has added.
	 */
	private ArrayList<AbstractFilter> mAllFilterCache;


	public void setPreviewDegree(int degree, boolean isFrontCamera)
	{
		boolean flipVertical = true;
		// The YUV rotation keeps the given degree for the front camera and adds 180 for the back
		// camera, e.g. 90 becomes 270. The back camera also gets the vertical flip.
		int GL_ROTATION_YUV = degree;
		if(isFrontCamera)
		{
			flipVertical = false;
		}
		else
		{
			GL_ROTATION_YUV = (GL_ROTATION_YUV + 180) % 360;
		}

		//转正需要进行的操作
		int GL_ROTATION = (360 - degree + 270) % 360;//让图片转正
		//还原操作
		GL_ROTATION = (GL_ROTATION + degree) % 360;

		float[] yuvFlipTexture = TextureRotationUtils.getRotation(GL_ROTATION_YUV, true, flipVertical);
		// Direct, native-order buffers at 4 bytes per float, rewound to position 0 so GL reads the
		// coordinates from the start.
		mYUVGLTextureFlipBuffer = ByteBuffer.allocateDirect(yuvFlipTexture.length * 4)
				.order(ByteOrder.nativeOrder())
				.asFloatBuffer();
		mYUVGLTextureFlipBuffer.put(yuvFlipTexture).position(0);

		float[] flipTexture = TextureRotationUtils.getRotation(GL_ROTATION, true, flipVertical);
		mGLTextureFlipBuffer = ByteBuffer.allocateDirect(flipTexture.length * 4)
				.order(ByteOrder.nativeOrder())
				.asFloatBuffer();
		mGLTextureFlipBuffer.put(flipTexture).position(0);
	}


	private AbstractFilter mCameraFilter;
	private final boolean useCameraYUV = true;


	private boolean useBeautyFilter = true;
	private BeautyFilter mBeautyFilter;

	private DefaultFilter mColorFilter;
	private ColorFilterGroup mColorFilterGroup;
	private final boolean useColorFilter = true;

	private AbstractFilter mShapeFilter;
	private ShapeFilterGroup mShapeFilterGroup;
	private final boolean useShapeFilter = true;


	private boolean useStickerFilter = true;
	private AbstractFilter mStickerFilter;


	private boolean useVideoTextureFilter = false;
	private AbstractFilter mWatermarkFilter;


	private Context mContext;

	public FullFrameRect(Context ctx)
	{
		mContext = ctx;
		mAllFilterCache = new ArrayList<>();
		initFilter(ctx);
		Matrix.setIdentityM(IDENTITY_MATRIX, 0);
	}


	private void initFilter(final Context ctx)
	{
		// Each filter is built in its own try block. A failure nulls only that filter, and onDraw
		// then skips its stage.
		if(useCameraYUV)
		{
			try
			{
				mCameraFilter = new CameraYUVFilter(ctx);
				mAllFilterCache.add(mCameraFilter);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				mCameraFilter = null;
			}
		}

		try
		{
			mBeautyFilter = new BeautyFilter(ctx);
			mAllFilterCache.add(mBeautyFilter);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			mBeautyFilter = null;
		}

		if(useColorFilter)
		{
			try
			{
				// The groups are not added to mAllFilterCache. Their selected filter joins it
				// later through updateFilter.
				mColorFilterGroup = new ColorFilterGroup(ctx);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				mColorFilterGroup = null;
			}
		}

		try
		{
			mStickerFilter = new Sticker3dFilter(ctx);
			mAllFilterCache.add(mStickerFilter);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			mStickerFilter = null;
		}

		if(useShapeFilter)
		{
			try
			{
				mShapeFilterGroup = new ShapeFilterGroup(ctx);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				mShapeFilterGroup = null;
			}
		}
	}


	//是否截图
	private int mEndingFrameCount;
	private boolean mIsEnding;
	private boolean hasBindFramebuffer;

	public void setDrawEnding(boolean draw)
	{
		mIsEnding = draw;
	}

	public void setEndingFrameCount(int count, Bitmap bitmap)
	{
		mEndingFrameCount = count;
		mLastFrame = bitmap;
	}

	private Bitmap mLastFrame;

	public void updatePreviewFrame(byte[] yuv, int width, int height)
	{
		if(mCameraFilter != null && mCameraFilter instanceof CameraYUVFilter)
		{
			((CameraYUVFilter) mCameraFilter).updatePreviewFrame(yuv, width, height);
		}
	}


	//是否使用新的纹理buff
	private FloatBuffer getTextureBuffer(FloatBuffer src, FloatBuffer newBuff, boolean useNewBuff)
	{
		// Example: with useNewBuff true but setPreviewDegree never called, newBuff is null and the
		// caller's src buffer is returned.
		FloatBuffer textureBuffer = src;
		if(useNewBuff && newBuff != null)
		{
			textureBuffer = newBuff;
		}
		return textureBuffer;
	}

	//采集纹理id
	private int mVideoTextureId;
	//采集纹理变换矩阵
	private float[] mVideoSTMatrix;

	public void drawFrame(final int textureId, final float[] texMatrix)
	{
		// Draws the whole rectangle from Drawable2d starting at vertex 0, with the stored MVP
		// matrix.
		onDraw(IDENTITY_MATRIX, mRectDrawable.getVertexArray(), 0, mRectDrawable.getVertexCount(), mRectDrawable.getCoordsPerVertex(), mRectDrawable.getVertexStride(), texMatrix, mRectDrawable.getTexCoordArray(), textureId, mRectDrawable.getTexCoordStride());
	}

	public void drawFrame(final int textureId, final float[] texMatrix, final int videoTextureId, final float[] videoTextureMatrix)
	{
		// Keeps the video texture id and matrix in fields, then draws exactly as the two-argument
		// form does.
		mVideoTextureId = videoTextureId;
		mVideoSTMatrix = videoTextureMatrix;
		drawFrame(textureId, texMatrix);
	}


	private void updateFilter()
	{
		// Runs only when the group reports a change. The old selection is removed by reference
		// before the new one is added, so the cache holds at most one filter from each group.
		if(mColorFilterGroup != null && mColorFilterGroup.filterIsChange())
		{
			if(mColorFilter != null)
			{
				mAllFilterCache.remove(mColorFilter);
			}
			mColorFilter = mColorFilterGroup.getFilter();
			if(mColorFilter != null)
			{
				mAllFilterCache.add(mColorFilter);
			}
		}

		if(mShapeFilterGroup != null && mShapeFilterGroup.filterIsChange())
		{
			if(mShapeFilter != null)
			{
				mAllFilterCache.remove(mShapeFilter);
			}
			mShapeFilter = mShapeFilterGroup.getFilter();
			if(mShapeFilter != null)
			{
				mAllFilterCache.add(mShapeFilter);
			}
		}
	}

	//矩阵变换，纹理图片信息，纹理图片的映射buffer，具体使用那个纹理id绘制
	private void onDraw(float[] mvpMatrix, FloatBuffer vertexBuffer, int firstVertex, int vertexCount, int coordsPerVertex, int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride)
	{

		// Recording renders at the video size and preview at the view size. The viewport is set
		// even when mIsEnding skips all drawing.
		if(mIsRecord)
		{
			GLES20.glViewport(0, 0, VIDEO_WIDTH, VIDEO_HEIGHT);
		}
		else
		{
			GLES20.glViewport(0, 0, mWidth, mHeight);
		}

		if(!mIsEnding)
		{
			//更新
			updateFilter();

			boolean stickerEnable = useStickerFilter;
			boolean videoTextureEnable = useVideoTextureFilter;
			FloatBuffer mTextureBuffer = null;
			int mTextureId;

			//实时处理
			hasBindFramebuffer = false;

			//1.camera
			if(mCameraFilter != null)
			{
				// Only the camera stage uses the YUV rotation buffer. Later stages sample
				// framebuffer textures with mGLTextureFlipBuffer.
				mTextureBuffer = getTextureBuffer(texBuffer, mYUVGLTextureFlipBuffer, true);

				// The camera output goes to the first of beauty, color or sticker whose
				// framebuffer is ready. If none is ready, it goes straight to the current
				// framebuffer.
				if(useBeautyFilter && mBeautyFilter != null && mBeautyFilter.hasInitFramebuffer())
				{
					if(!mIsRecord)
					{
						mBeautyFilter.bindFramebuffer(true);
					}
					hasBindFramebuffer = true;
				}
				else if(mColorFilter != null && mColorFilter.hasInitFramebuffer())
				{
					if(!mIsRecord)
					{
						mColorFilter.bindFramebuffer(true);
					}
					hasBindFramebuffer = true;
				}
				else if(stickerEnable && mStickerFilter != null && mStickerFilter.hasInitFramebuffer())
				{
					if(!mIsRecord)
					{
						mStickerFilter.bindFramebuffer(true);
					}
					hasBindFramebuffer = true;
				}


				// Preview always draws this stage. Recording draws it only when no later
				// framebuffer was chosen, so in that mode stages feeding a framebuffer are skipped
				// and the next stage reads getFramebufferTextureId without a redraw.
				if(!hasBindFramebuffer || (hasBindFramebuffer && !mIsRecord))
				{
					mCameraFilter.onDraw(mvpMatrix, vertexBuffer, firstVertex, vertexCount, coordsPerVertex, vertexStride, texMatrix, mTextureBuffer, textureId, texStride);
					if(hasBindFramebuffer && !mIsRecord)
					{
						// Restores the default framebuffer so this stage's target is not left
						// bound when the next stage starts.
						GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
					}
				}
			}

			//2.beauty
			if(useBeautyFilter && mBeautyFilter != null && hasBindFramebuffer)
			{
				hasBindFramebuffer = false;
				mTextureBuffer = getTextureBuffer(texBuffer, mGLTextureFlipBuffer, true);
				// Input for this stage is the texture written by the previous stage, looked up
				// from textureId.
				mTextureId = mBeautyFilter.getFramebufferTextureId(textureId);

				if(mColorFilter != null && mColorFilter.hasInitFramebuffer())
				{
					if(!mIsRecord)
					{
						mColorFilter.bindFramebuffer(true);
					}
					hasBindFramebuffer = true;
				}
				else if(stickerEnable && mStickerFilter != null && mStickerFilter.hasInitFramebuffer())
				{
					if(!mIsRecord)
					{
						mStickerFilter.bindFramebuffer(true);
					}
					hasBindFramebuffer = true;
				}

				if(!hasBindFramebuffer || (hasBindFramebuffer && !mIsRecord))
				{
					mBeautyFilter.onDraw(mvpMatrix, vertexBuffer, firstVertex, vertexCount, coordsPerVertex, vertexStride, texMatrix, mTextureBuffer, mTextureId, texStride);
					if(hasBindFramebuffer && !mIsRecord)
					{
						GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
					}
				}
			}

			//3.color
			if(mColorFilter != null && hasBindFramebuffer)
			{
				hasBindFramebuffer = false;
				mTextureBuffer = getTextureBuffer(texBuffer, mGLTextureFlipBuffer, true);
				mTextureId = mColorFilter.getFramebufferTextureId(textureId);

				// Color output can only go on to the sticker stage. If the sticker has no
				// framebuffer, color draws straight to the current target.
				if(stickerEnable && mStickerFilter != null && mStickerFilter.hasInitFramebuffer())
				{
					if(!mIsRecord)
					{
						mStickerFilter.bindFramebuffer(true);
					}
					hasBindFramebuffer = true;
				}

				if(!hasBindFramebuffer || (hasBindFramebuffer && !mIsRecord))
				{
					mColorFilter.onDraw(mvpMatrix, vertexBuffer, firstVertex, vertexCount, coordsPerVertex, vertexStride, texMatrix, mTextureBuffer, mTextureId, texStride);
					if(hasBindFramebuffer && !mIsRecord)
					{
						GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
					}
				}
			}

			//4.sticker
			GLES20.glDepthMask(false);
			// Blending and the disabled depth writes cover the sticker, shape and watermark draws
			// until they are restored at the end.
			GLES20.glEnable(GLES20.GL_BLEND);
			//透明度叠加，公式如下:
			//final_color = GL_ONE * src_color + GL_ONE_MINUS_SRC_ALPHA * dst_color
			//final_alpha = GL_ONE * src_alpha + GL_ONE * dst_alpha
			GLES20.glBlendEquation(GLES20.GL_FUNC_ADD);
			// Source colour is not multiplied by its alpha, so sticker textures are expected to
			// carry premultiplied alpha.
			GLES20.glBlendFuncSeparate(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_ONE, GLES20.GL_ONE);

			if(stickerEnable && mStickerFilter != null)
			{
				// Passing false always yields the caller's texBuffer, never the rotated buffer.
				mTextureBuffer = getTextureBuffer(texBuffer, mGLTextureFlipBuffer, false);
				mTextureId = textureId;
				// The raw camera texture is used unless an earlier stage wrote into a framebuffer
				// for the sticker to read.
				if(hasBindFramebuffer)
				{
					mTextureId = mStickerFilter.getFramebufferTextureId(textureId);
				}

				// Tells the sticker whether it is drawing into the shape framebuffer. This is
				// reset to false each frame and set only when a shape framebuffer is ready.
				mStickerFilter.setUseFramebuffer(false);
				hasBindFramebuffer = false;
				if(mShapeFilter != null && mShapeFilter.hasInitFramebuffer())
				{
					if(!mIsRecord)
					{
						mShapeFilter.bindFramebuffer(true);
					}
					hasBindFramebuffer = true;
					mStickerFilter.setUseFramebuffer(true);
				}

				if(!hasBindFramebuffer || (hasBindFramebuffer && !mIsRecord))
				{
					mStickerFilter.onDraw(mvpMatrix, vertexBuffer, firstVertex, vertexCount, coordsPerVertex, vertexStride, texMatrix, mTextureBuffer, mTextureId, texStride);
					if(hasBindFramebuffer && !mIsRecord)
					{
						GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
					}
				}
			}

			//5.shape
			if(mShapeFilter != null && hasBindFramebuffer)
			{
				hasBindFramebuffer = false;
				mTextureBuffer = getTextureBuffer(texBuffer, mGLTextureFlipBuffer, true);
				mTextureId = mShapeFilter.getFramebufferTextureId(textureId);
				// The shape stage draws without checking the recording flag, so it always renders
				// to whatever framebuffer is bound when it runs.
				mShapeFilter.onDraw(mvpMatrix, vertexBuffer, firstVertex, vertexCount, coordsPerVertex, vertexStride, texMatrix, mTextureBuffer, mTextureId, texStride);
				if(mIsRecord && mWatermarkFilter != null)
				{
					mWatermarkFilter.onDraw(mvpMatrix, vertexBuffer, firstVertex, vertexCount, coordsPerVertex, vertexStride, texMatrix, texBuffer, textureId, texStride);
				}
			}

			// Restores blend and depth-write state so GL drawing after this frame is not affected.
			GLES20.glDisable(GLES20.GL_BLEND);
			GLES20.glDepthMask(true);
		}
	}


	public void loadNextTexture(final boolean enable)
	{
		for(int i = 0; mAllFilterCache != null && i < mAllFilterCache.size(); i++)
		{
			AbstractFilter filter = mAllFilterCache.get(i);
			if(filter != null)
			{
				// Forwarded only to cached filters, so unselected filters inside the groups do not
				// receive it.
				filter.loadNextTexture(enable);
			}
		}
	}


	public void changeColorFilter(final int value)
	{
		if(mColorFilterGroup != null)
		{
			// Only records the choice in the group. The new filter takes effect on the next
			// onDraw, through updateFilter.
			mColorFilterGroup.changeFilterById(value);
		}
	}

	public void changeShapeFilter(int id)
	{
		if(mShapeFilterGroup != null)
		{
			mShapeFilterGroup.changeFilterById(id);
		}
	}

	public void setShapeMaskRes(Object res)
	{
		if(mShapeFilterGroup != null)
		{
			mShapeFilterGroup.setMaskRes(res);
		}
	}


	public void setBeautyEnable(boolean enable)
	{
		useBeautyFilter = enable;
	}

	public void setStickerEnable(boolean enable)
	{
		useStickerFilter = enable;
	}

	public void setVideoTextureEnable(boolean enable)
	{
		useVideoTextureFilter = enable;
	}

	public void release(boolean doEglCleanup)
	{
		for(int i = 0; mAllFilterCache != null && i < mAllFilterCache.size(); i++)
		{
			AbstractFilter filter = mAllFilterCache.get(i);
			// GL programs are released only when doEglCleanup is true, and the groups receive the
			// same flag.
			if(filter != null && doEglCleanup)
			{
				filter.releaseProgram();
			}
		}

		if(mColorFilterGroup != null)
		{
			mColorFilterGroup.release(doEglCleanup);
		}
		if(mShapeFilterGroup != null)
		{
			mShapeFilterGroup.release(doEglCleanup);
		}
	}
}
