package cn.garmevio.tsv;

/**
 * The horizontal list of resource cells; its callers use the description of one cell (ItemInfo).
 */
public class FastDynamicListV2
{
	/**
	 * One cell: its id (m_uri), picture, name, style (its badge), lock and the resource it shows.
	 */
	public static class ItemInfo
	{
		public enum Style
		{
			NORMAL,
			NEW,
			NEED_DOWNLOAD
		}

		public int m_uri;
		public Object m_logo;
		public String m_name;
		public Style m_style = Style.NORMAL;
		public boolean m_isLock = false;
		public Object m_ex;
	}
}
