package com.tencent.av.sdk;

/**
 * Stand-in for the Tencent AV SDK's view request: which video of a member (1 camera, 2 screen) and
 * at which size.
 */
public class AVView
{
	public int videoSrcType;
	public int viewSizeType;
}
