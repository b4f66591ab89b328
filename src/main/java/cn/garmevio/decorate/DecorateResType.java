package cn.garmevio.decorate;

/**
 * The groups decorations come in (DecorateRes.m_subRestype), by their name in the resource lists.
 */
public enum DecorateResType
{
	YELLOW("yellow"),
	HAND("hand"),
	COLOR_TEXT("color_text"),
	STAR("star"),
	PANDAN("pandan"),
	BUBBLE_TEXT("bubble_text"),
	LABEL("label");

	private final String mTypeName;

	DecorateResType(String typeName)
	{
		mTypeName = typeName;
	}

	public String getTypeName()
	{
		return mTypeName;
	}
}
