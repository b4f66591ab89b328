package cn.garmevio.sticker;

/**
 * The face shapes a sticker's "shape" part can ask for (its shapeType) and the shape filter ids
 * they map to; 0 is no shape.
 */
public enum FaceShapeType
{
	BigEye(1, "bigeye"),
	Mosaic(2, "mosaic"),
	FatFace(3, "fatface"),
	GourdFace(4, "gourdface"),
	BigMouth(5, "bigmouth"),
	SnakeFace(6, "snakeface"),
	UpDownStrech(7, "updownstrech"),
	FaceExtrusion(8, "facextrusion"),
	SadnessFace(9, "sadnessface");

	public final int id;
	public final String typeName;

	FaceShapeType(int id, String typeName)
	{
		this.id = id;
		this.typeName = typeName;
	}

	public static int getShapeIdByName(String name)
	{
		for(FaceShapeType type : values())
		{
			if(type.typeName.equals(name))
			{
				return type.id;
			}
		}
		return 0;
	}
}
