package com.tencent.av.sdk;

import java.nio.ByteBuffer;

/**
 * Stand-in for the Tencent AV SDK's video control: sending the local frames (external capture)
 * and receiving the members' frames, which are frames of one plain colour per member.
 */
public class AVVideoCtrl
{
	public static class VideoFrameWithByteBuffer
	{
		public String identifier;
		public ByteBuffer data;
		public int dataLen;
		public int width;
		public int height;
		public int rotate;
		public int videoSrcType;
	}

	public static abstract class RemoteVideoPreviewCallbackWithByteBuffer
	{
		public void onFrameReceive(VideoFrameWithByteBuffer frame)
		{
		}
	}

	public static abstract class EnableExternalCaptureCompleteCallback
	{
		protected void onComplete(boolean enable, int result)
		{
		}
	}

	private final AVContext mContext;
	RemoteVideoPreviewCallbackWithByteBuffer mRemoteCallback;
	private boolean mCaptureEnabled;
	private int mFramesSent;

	AVVideoCtrl(AVContext context)
	{
		mContext = context;
	}

	public int setRemoteVideoPreviewCallbackWithByteBuffer(RemoteVideoPreviewCallbackWithByteBuffer cb)
	{
		mRemoteCallback = cb;
		return 0;
	}

	public int enableExternalCapture(final boolean enable, final EnableExternalCaptureCompleteCallback cb)
	{
		final int result = mContext.changeSelf(true, enable) ? 0 : 1;
		if(result == 0)
		{
			mCaptureEnabled = enable;
		}
		mContext.post(new Runnable()
		{
			@Override
			public void run()
			{
				if(cb != null) cb.onComplete(enable, result);
			}
		});
		return result;
	}

	/**
	 * Takes one local frame; it fails (1) while the capture isn't on or the data is shorter than
	 * an I420 frame of that size.
	 */
	public int fillExternalCaptureFrame(byte[] data, int length, int width, int height, int rotation, int colorFormat, int srcType)
	{
		if(!mCaptureEnabled || data == null || length < width * height * 3 / 2)
		{
			return 1;
		}
		mFramesSent++;
		return 0;
	}

	public int getFramesSent()
	{
		return mFramesSent;
	}
}
