package com.tencent.upload.network.detect;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Tencent upload SDK's network detector: its running tasks, state and result.
 */
class NetworkDetector
{
	enum State
	{
		IDLE, DETECTING
	}

	final List<DetectTask> tasks = new ArrayList<DetectTask>();
	State state = State.IDLE;
	int resultCode;
	String resultDesc;

	void finishDetect(boolean cancelled)
	{
		state = State.IDLE;
	}
}
