package cn.garmevio.resource;

/**
 * Resource kinds; the value goes into BaseRes.m_resType and the download listeners.
 */
public enum ResType
{
	VIDEO_FACE(1),
	DECORATE(2);

	private final int m_value;

	ResType(int value)
	{
		m_value = value;
	}

	public int GetValue()
	{
		return m_value;
	}
}
