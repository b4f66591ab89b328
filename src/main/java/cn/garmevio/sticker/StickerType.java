/*
 * Sticker placement categories, each with a config name and a layer number. The numbers are not
 * contiguous.
 */
package cn.garmevio.sticker;

public enum StickerType
{
	Face("face",0),
	Head("head",1),
	Eye("eye",2),
	Nose("nose",3),
	Mouth("mouth",4),
	Shoulder("shoulder",5),
	Foreground("foreground",10),
	Frame("frame",11),
	WaterMark("watermark",15),
	Shape("shape",16);

	public String typeName;
	public int layer;

	private StickerType(String typeName,int layer)
	{
		this.typeName = typeName;
		this.layer=layer;
	}

	/**
	 * Linear search on the exact name. An unknown name or null returns null.
	 */
	public static StickerType getTypeByName(String typeName){
		StickerType[] allTypes = values();

		for(StickerType st : allTypes){
			if(st.typeName.equals(typeName)){
				return st;
			}
		}
		return null;
	}
}
