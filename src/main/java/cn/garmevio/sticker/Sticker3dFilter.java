package cn.garmevio.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import cn.garmevio.face.PocoFace;
import cn.garmevio.face.Sslandmarks;
import cn.garmevio.glfilter.DefaultFilter;
import cn.garmevio.glfilter.GlUtil;

import java.nio.FloatBuffer;
import java.util.List;

/**
 * Draws the frame, then the parts of the sticker in use over it: frame and foreground parts cover
 * the picture; face, head, eye, nose, mouth and shoulder parts follow the face found
 * (StickersManager.mOriPocoFace), placed by their offset and scale in eye distances. Animated parts
 * move to their next picture when loadNextTexture is called.
 */
public class Sticker3dFilter extends DefaultFilter
{
	private final float[] mPartMatrix = new float[16];

	public Sticker3dFilter(Context context)
	{
		super(context);
	}

	@Override
	public void loadNextTexture(boolean isMixingthumb)
	{
		for(StickerEntity entity : StickersManager.getInstance().getStickers())
		{
			entity.checkIsNeedLoadNext(!isMixingthumb, mIsRecord);
		}
	}

	@Override
	public void resetFilterData()
	{
		for(StickerEntity entity : StickersManager.getInstance().getStickers())
		{
			entity.resetAllState();
		}
	}

	@Override
	public void onDraw(float[] mvpMatrix, FloatBuffer vertexBuffer, int firstVertex, int vertexCount, int coordsPerVertex, int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride)
	{
		super.onDraw(mvpMatrix, vertexBuffer, firstVertex, vertexCount, coordsPerVertex, vertexStride, texMatrix, texBuffer, textureId, texStride);
		List<StickerEntity> stickers = StickersManager.getInstance().getStickers();
		if(stickers.isEmpty()) return;
		PocoFace face = StickersManager.getInstance().mOriPocoFace;
		float[] identity = new float[16];
		Matrix.setIdentityM(identity, 0);
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		for(StickerEntity entity : stickers)
		{
			if(!place(entity, face)) continue;
			Bitmap bmp = entity.loadBitmapByInterval(mContext);
			if(bmp == null) continue;
			int texture = GlUtil.createTexture(GLES20.GL_TEXTURE_2D, bmp);
			bmp.recycle();
			super.onDraw(mPartMatrix, vertexBuffer, firstVertex, vertexCount, coordsPerVertex, vertexStride, identity, texBuffer, texture, texStride);
			GLES20.glDeleteTextures(1, new int[]{texture}, 0);
		}
		GLES20.glDisable(GLES20.GL_BLEND);
	}

	/**
	 * Sets mPartMatrix for the part; false when it follows the face and none was found.
	 */
	private boolean place(StickerEntity entity, PocoFace face)
	{
		Matrix.setIdentityM(mPartMatrix, 0);
		StickerType type = StickerType.getTypeByName(entity.m_subTypeName);
		if(type == StickerType.Frame || type == StickerType.Foreground || type == StickerType.WaterMark)
		{
			return true;
		}
		if(face == null || face.points_array == null || face.points_count < 106)
		{
			return false;
		}
		PointF left = face.points_array[Sslandmarks.lEyeCenter];
		PointF right = face.points_array[Sslandmarks.rEyeCenter];
		float eyeDist = (float)Math.hypot(right.x - left.x, right.y - left.y);
		PointF anchor;
		if(type == StickerType.Nose) anchor = face.points_array[Sslandmarks.NoseTop];
		else if(type == StickerType.Mouth) anchor = mid(face.points_array[Sslandmarks.lMouthCorner], face.points_array[Sslandmarks.rMouthCorner]);
		else anchor = mid(left, right);
		// frame coordinates (0..1, y down) to GL (-1..1, y up); size and offset in eye distances
		float x = (anchor.x + entity.m_offsetX * eyeDist) * 2 - 1;
		float y = 1 - (anchor.y + entity.m_offsetY * eyeDist) * 2;
		float half = eyeDist * entity.getScale();
		Matrix.translateM(mPartMatrix, 0, x, y, 0);
		Matrix.scaleM(mPartMatrix, 0, half, half * (mRecordHeight > 0 ? (float)mRecordWidth / mRecordHeight : 1), 1);
		return true;
	}

	private static PointF mid(PointF a, PointF b)
	{
		return new PointF((a.x + b.x) / 2, (a.y + b.y) / 2);
	}
}
