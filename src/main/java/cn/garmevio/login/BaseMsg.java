/*
 * Holds a response code, a message and a notice; the code stays -1 until something sets it.
 */
package cn.garmevio.login;

public class BaseMsg
{
	public int m_code = -1;
	public String m_msg;
	public String m_notice;
}
