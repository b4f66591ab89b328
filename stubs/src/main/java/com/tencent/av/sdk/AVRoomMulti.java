package com.tencent.av.sdk;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the Tencent AV SDK's multi-member room. Member events (onEndpointsUpdateInfo):
 * 1 entered, 2 left, 3/4 camera video on/off, 5/6 audio on/off.
 */
public class AVRoomMulti
{
	public static final int EVENT_ID_ENDPOINT_ENTER = 1;
	public static final int EVENT_ID_ENDPOINT_EXIT = 2;
	public static final int EVENT_ID_ENDPOINT_HAS_CAMERA_VIDEO = 3;
	public static final int EVENT_ID_ENDPOINT_NO_CAMERA_VIDEO = 4;
	public static final int EVENT_ID_ENDPOINT_HAS_AUDIO = 5;
	public static final int EVENT_ID_ENDPOINT_NO_AUDIO = 6;

	public interface EventListener
	{
		void onEnterRoomComplete(int result);

		void onExitRoomComplete();

		void OnPrivilegeDiffNotify(int privilege);

		void onEndpointsUpdateInfo(int eventid, String[] updateList);

		void OnSemiAutoRecvCameraVideo(String[] identifierList);
	}

	public static abstract class RequestViewListCompleteCallback
	{
		protected void OnComplete(String[] identifierList, AVView[] viewList, int count, int result)
		{
		}
	}

	final int mRoomId;
	final AVContext mContext;
	final Set<String> mRequested = new LinkedHashSet<String>();

	AVRoomMulti(int roomId, AVContext context)
	{
		mRoomId = roomId;
		mContext = context;
	}

	public int getRoomId()
	{
		return mRoomId;
	}

	public AVEndpoint getEndpointById(String id)
	{
		return AVContext.findEndpoint(mRoomId, id);
	}

	/**
	 * Asks for the video of these members; their frames then reach the remote preview callback.
	 */
	public int requestViewList(final String[] identifierList, final AVView[] viewList, final int count, final RequestViewListCompleteCallback cb)
	{
		// The viewList (video source and size) is ignored here: only the ids are kept, and every
		// frame comes as 64 by 96 camera video.
		synchronized(mRequested)
		{
			mRequested.clear();
			for(int i = 0; i < count; i++)
			{
				mRequested.add(identifierList[i]);
			}
		}
		mContext.post(new Runnable()
		{
			@Override
			public void run()
			{
				if(cb != null) cb.OnComplete(identifierList, viewList, count, 0);
			}
		});
		return 0;
	}
}
