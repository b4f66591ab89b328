package cn.garmevio.graffiti;

import android.graphics.PointF;

import java.util.ArrayList;

/**
 * Turns a finger's path into evenly spaced points (one every density pixels), so a stroke is
 * stamped without gaps however fast the finger moves.
 */
public class PointCollect
{
	protected float m_density = 10f;
	protected PointF m_last;

	public void SetDensity(float density)
	{
		m_density = density > 0 ? density : 1f;
	}

	public void Reset()
	{
		m_last = null;
	}

	/**
	 * The points from the last one given back to (x, y), density apart; the first point of a
	 * stroke is given back as it is.
	 */
	public ArrayList<PointF> AddPoint(float x, float y)
	{
		ArrayList<PointF> out = new ArrayList<PointF>();
		if(m_last == null)
		{
			m_last = new PointF(x, y);
			out.add(new PointF(x, y));
			return out;
		}
		float dx = x - m_last.x;
		float dy = y - m_last.y;
		float dist = (float)Math.sqrt(dx * dx + dy * dy);
		int steps = (int)(dist / m_density);
		for(int i = 1; i <= steps; i++)
		{
			float t = i * m_density / dist;
			out.add(new PointF(m_last.x + dx * t, m_last.y + dy * t));
		}
		if(steps > 0)
		{
			m_last = out.get(out.size() - 1);
		}
		return out;
	}
}
