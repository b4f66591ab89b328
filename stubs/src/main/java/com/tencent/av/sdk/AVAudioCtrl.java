package com.tencent.av.sdk;

/**
 * Stand-in for the Tencent AV SDK's audio control: the microphone (members are told when it
 * changes) and the output mode.
 */
public class AVAudioCtrl
{
	public static final int OUTPUT_MODE_HEADSET = 0;
	public static final int OUTPUT_MODE_SPEAKER = 1;

	private final AVContext mContext;
	private int mOutputMode = OUTPUT_MODE_SPEAKER;

	AVAudioCtrl(AVContext context)
	{
		mContext = context;
	}

	public boolean enableMic(boolean enable)
	{
		return mContext.changeSelf(false, enable);
	}

	public boolean setAudioOutputMode(int mode)
	{
		mOutputMode = mode;
		return true;
	}

	public int getAudioOutputMode()
	{
		return mOutputMode;
	}
}
