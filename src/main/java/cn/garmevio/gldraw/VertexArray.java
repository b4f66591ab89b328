package cn.garmevio.gldraw;

import java.nio.FloatBuffer;

/**
 * The full-frame quad of the video player: vertices and texture coordinates of 4 points drawn as a
 * triangle strip.
 */
public class VertexArray
{
	public static final int COORDS_PER_VERTEX = 2;
	public static final int vertexStride = COORDS_PER_VERTEX * 4;
	public static final int texStride = 2 * 4;

	public final FloatBuffer vertexBuffer;
	public final FloatBuffer textureVerticesBuffer;

	public VertexArray()
	{
		Drawable2d rect = new Drawable2d();
		vertexBuffer = rect.getVertexArray();
		textureVerticesBuffer = rect.getTexCoordArray();
	}
}
