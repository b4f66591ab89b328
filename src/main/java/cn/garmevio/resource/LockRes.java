package cn.garmevio.resource;

/**
 * A video face that is locked until it is shared: m_shareType 0 means no lock; m_showContent is
 * the text shared (it may come URL-encoded).
 */
public class LockRes
{
	public int m_id;
	public int m_shareType;
	public String m_showContent;
}
