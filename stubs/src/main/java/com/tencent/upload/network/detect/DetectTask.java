package com.tencent.upload.network.detect;

/**
 * Stand-in for one network detection task of the Tencent upload SDK.
 */
class DetectTask
{
	private boolean stopped;

	void stop()
	{
		stopped = true;
	}
}
