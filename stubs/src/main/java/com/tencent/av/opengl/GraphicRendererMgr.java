package com.tencent.av.opengl;

/**
 * Stand-in for the Tencent AV SDK's renderer registry (its GL renderer is not rebuilt): it keeps
 * the id the local video is drawn under.
 */
public class GraphicRendererMgr
{
	private static final GraphicRendererMgr s_instance = new GraphicRendererMgr();
	private String mSelfId;

	public static GraphicRendererMgr getInstance()
	{
		return s_instance;
	}

	public void setSelfId(String selfId)
	{
		mSelfId = selfId;
	}

	public String getSelfId()
	{
		return mSelfId;
	}
}
