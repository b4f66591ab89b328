package cn.garmevio.graphics;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * A picture placed on a canvas: its bitmap and size, where it is (m_x, m_y: its top left before
 * scaling), how it is scaled and turned about its centre (m_centerX, m_centerY, in the bitmap).
 */
public class ShapeEx
{
	public Bitmap m_bmp;
	public Object m_info;
	public int m_w;
	public int m_h;
	public float m_x;
	public float m_y;
	public float m_centerX;
	public float m_centerY;
	public float m_scaleX = 1f;
	public float m_scaleY = 1f;
	public float m_degree = 0f;

	/** The matrix that draws the bitmap where it is. */
	public Matrix GetMatrix()
	{
		Matrix m = new Matrix();
		m.postTranslate(m_x, m_y);
		m.postScale(m_scaleX, m_scaleY, m_x + m_centerX, m_y + m_centerY);
		m.postRotate(m_degree, m_x + m_centerX, m_y + m_centerY);
		return m;
	}

	/** Whether the point (canvas pixels) falls on the picture. */
	public boolean Contains(float x, float y)
	{
		Matrix inv = new Matrix();
		if(!GetMatrix().invert(inv)) return false;
		float[] p = {x, y};
		inv.mapPoints(p);
		return p[0] >= 0 && p[1] >= 0 && p[0] <= m_w && p[1] <= m_h;
	}
}
