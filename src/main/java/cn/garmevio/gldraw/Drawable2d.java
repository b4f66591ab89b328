package cn.garmevio.gldraw;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The full-frame rectangle drawn by the filters: 4 vertices (x, y) as a triangle strip and the
 * texture coordinates that cover the whole texture.
 */
public class Drawable2d
{
	private static final int SIZEOF_FLOAT = 4;
	private static final int COORDS_PER_VERTEX = 2;
	private static final int TEXCOORD_STRIDE = 2 * SIZEOF_FLOAT;
	private static final int VERTEX_STRIDE = COORDS_PER_VERTEX * SIZEOF_FLOAT;

	private static final float[] FULL_RECTANGLE_COORDS = {
			-1.0f, -1.0f,   // 0 bottom left
			1.0f, -1.0f,    // 1 bottom right
			-1.0f, 1.0f,    // 2 top left
			1.0f, 1.0f,     // 3 top right
	};
	private static final float[] FULL_RECTANGLE_TEX_COORDS = {
			0.0f, 0.0f,
			1.0f, 0.0f,
			0.0f, 1.0f,
			1.0f, 1.0f
	};

	private final FloatBuffer mVertexArray = createFloatBuffer(FULL_RECTANGLE_COORDS);
	private final FloatBuffer mTexCoordArray = createFloatBuffer(FULL_RECTANGLE_TEX_COORDS);

	public static FloatBuffer createFloatBuffer(float[] coords)
	{
		FloatBuffer fb = ByteBuffer.allocateDirect(coords.length * SIZEOF_FLOAT).order(ByteOrder.nativeOrder()).asFloatBuffer();
		fb.put(coords);
		fb.position(0);
		return fb;
	}

	public FloatBuffer getVertexArray()
	{
		return mVertexArray;
	}

	public FloatBuffer getTexCoordArray()
	{
		return mTexCoordArray;
	}

	public int getVertexCount()
	{
		return FULL_RECTANGLE_COORDS.length / COORDS_PER_VERTEX;
	}

	public int getCoordsPerVertex()
	{
		return COORDS_PER_VERTEX;
	}

	public int getVertexStride()
	{
		return VERTEX_STRIDE;
	}

	public int getTexCoordStride()
	{
		return TEXCOORD_STRIDE;
	}
}
