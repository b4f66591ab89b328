package com.tencent.av.sdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.tencent.av.opengl.GraphicRendererMgr;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Stand-in for the Tencent AV SDK's context (its media engine and servers are not rebuilt). Rooms
 * live in this process: every context that enters room N meets the others there, is told when they
 * come, go or turn their camera and microphone on or off, and gets frames of a plain colour (one
 * colour per member) from the members whose video it asked for.
 */
public class AVContext
{
	public static class StartParam
	{
		public int sdkAppId;
		public String accountType;
		public String appIdAt3rd;
		public String identifier;
		public String userSig;
	}

	public static abstract class StartCompleteCallback
	{
		protected void OnComplete(int result)
		{
		}
	}

	public static final int FRAME_WIDTH = 64;
	public static final int FRAME_HEIGHT = 96;
	public static final int ERR_INVALID_ARGUMENT = 1004;

	private static final Map<Integer, List<AVContext>> s_rooms = new HashMap<Integer, List<AVContext>>();

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final AVVideoCtrl mVideoCtrl = new AVVideoCtrl(this);
	private final AVAudioCtrl mAudioCtrl = new AVAudioCtrl(this);
	private AVEndpoint mSelf;
	private AVRoomMulti mRoom;
	private AVRoomMulti.EventListener mListener;
	private Timer mFrameTimer;

	public static AVContext createInstance(Context context)
	{
		return new AVContext();
	}

	/**
	 * Signs in: fails with ERR_INVALID_ARGUMENT without an identifier or signature.
	 */
	public int start(StartParam param, final StartCompleteCallback cb)
	{
		// Only an empty identifier or signature fails here; nothing is checked with a server, as
		// the SDK does.
		final int result = param == null || isEmpty(param.identifier) || isEmpty(param.userSig) ? ERR_INVALID_ARGUMENT : 0;
		if(result == 0)
		{
			mSelf = new AVEndpoint(param.identifier);
		}
		post(new Runnable()
		{
			@Override
			public void run()
			{
				if(cb != null) cb.OnComplete(result);
			}
		});
		return result;
	}

	public int enterRoom(int roomId, AVRoomMulti.EventListener listener)
	{
		if(mSelf == null || mRoom != null)
		{
			return 1;
		}
		mListener = listener;
		final List<String> others = new ArrayList<String>();
		final List<String> othersCamera = new ArrayList<String>();
		synchronized(s_rooms)
		{
			List<AVContext> members = s_rooms.get(roomId);
			if(members == null)
			{
				members = new ArrayList<AVContext>();
				s_rooms.put(roomId, members);
			}
			for(AVContext other : members)
			{
				others.add(other.mSelf.getId());
				if(other.mSelf.hasCamera) othersCamera.add(other.mSelf.getId());
				other.notify(AVRoomMulti.EVENT_ID_ENDPOINT_ENTER, mSelf.getId());
			}
			mRoom = new AVRoomMulti(roomId, this);
			members.add(this);
		}
		post(new Runnable()
		{
			@Override
			public void run()
			{
				if(mListener == null) return;
				mListener.onEnterRoomComplete(0);
				if(!others.isEmpty()) mListener.onEndpointsUpdateInfo(AVRoomMulti.EVENT_ID_ENDPOINT_ENTER, others.toArray(new String[0]));
				if(!othersCamera.isEmpty()) mListener.onEndpointsUpdateInfo(AVRoomMulti.EVENT_ID_ENDPOINT_HAS_CAMERA_VIDEO, othersCamera.toArray(new String[0]));
			}
		});
		mFrameTimer = new Timer("AVContext-frames", true);
		// Frames are made up every 100 ms on this timer's own thread, so onFrameReceive runs off
		// the main looper here.
		mFrameTimer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				sendFrames();
			}
		}, 100, 100);
		return 0;
	}

	public int exitRoom()
	{
		if(mRoom == null)
		{
			return 1;
		}
		synchronized(s_rooms)
		{
			List<AVContext> members = s_rooms.get(mRoom.mRoomId);
			members.remove(this);
			for(AVContext other : members)
			{
				if(mSelf.hasCamera) other.notify(AVRoomMulti.EVENT_ID_ENDPOINT_NO_CAMERA_VIDEO, mSelf.getId());
				other.notify(AVRoomMulti.EVENT_ID_ENDPOINT_EXIT, mSelf.getId());
			}
			if(members.isEmpty()) s_rooms.remove(mRoom.mRoomId);
		}
		mFrameTimer.cancel();
		mRoom = null;
		mSelf.hasCamera = false;
		mSelf.hasAudio = false;
		final AVRoomMulti.EventListener listener = mListener;
		post(new Runnable()
		{
			@Override
			public void run()
			{
				if(listener != null) listener.onExitRoomComplete();
			}
		});
		return 0;
	}

	public AVRoomMulti getRoom()
	{
		return mRoom;
	}

	public AVVideoCtrl getVideoCtrl()
	{
		return mVideoCtrl;
	}

	public AVAudioCtrl getAudioCtrl()
	{
		return mAudioCtrl;
	}

	/**
	 * Does nothing here, while the SDK keeps the renderer registry and surface holder for its
	 * video drawing.
	 */
	public void setRenderMgrAndHolder(GraphicRendererMgr mgr, SurfaceHolder holder)
	{
	}

	public void stop()
	{
		if(mRoom != null) exitRoom();
		mSelf = null;
	}

	/**
	 * Turns the own camera (or microphone) on or off and tells the other members; false outside a
	 * room.
	 */
	boolean changeSelf(boolean camera, boolean on)
	{
		synchronized(s_rooms)
		{
			if(mRoom == null) return false;
			if(camera) mSelf.hasCamera = on; else mSelf.hasAudio = on;
			int event = camera ? (on ? AVRoomMulti.EVENT_ID_ENDPOINT_HAS_CAMERA_VIDEO : AVRoomMulti.EVENT_ID_ENDPOINT_NO_CAMERA_VIDEO)
					: (on ? AVRoomMulti.EVENT_ID_ENDPOINT_HAS_AUDIO : AVRoomMulti.EVENT_ID_ENDPOINT_NO_AUDIO);
			for(AVContext other : s_rooms.get(mRoom.mRoomId))
			{
				if(other != this) other.notify(event, mSelf.getId());
			}
		}
		return true;
	}

	static AVEndpoint findEndpoint(int roomId, String id)
	{
		synchronized(s_rooms)
		{
			List<AVContext> members = s_rooms.get(roomId);
			if(members != null)
			{
				for(AVContext member : members)
				{
					if(member.mSelf.getId().equals(id)) return member.mSelf;
				}
			}
		}
		return null;
	}

	void post(Runnable r)
	{
		mHandler.post(r);
	}

	private void notify(final int event, final String id)
	{
		post(new Runnable()
		{
			@Override
			public void run()
			{
				if(mListener != null && mRoom != null) mListener.onEndpointsUpdateInfo(event, new String[]{id});
			}
		});
	}

	private void sendFrames()
	{
		AVVideoCtrl.RemoteVideoPreviewCallbackWithByteBuffer cb = mVideoCtrl.mRemoteCallback;
		AVRoomMulti room = mRoom;
		if(cb == null || room == null) return;
		List<String> ids;
		synchronized(room.mRequested)
		{
			ids = new ArrayList<String>(room.mRequested);
		}
		for(String id : ids)
		{
			AVEndpoint ep = findEndpoint(room.mRoomId, id);
			if(ep != null && ep.hasCamera)
			{
				cb.onFrameReceive(plainFrame(id));
			}
		}
	}

	/**
	 * An I420 frame of one colour, picked from the member's id.
	 */
	static AVVideoCtrl.VideoFrameWithByteBuffer plainFrame(String id)
	{
		int rgb = Color.HSVToColor(new float[]{(id.hashCode() & 0x7fffffff) % 360, 0.8f, 0.9f});
		int r = Color.red(rgb), g = Color.green(rgb), b = Color.blue(rgb);
		byte y = (byte)(0.257 * r + 0.504 * g + 0.098 * b + 16);
		byte u = (byte)(-0.148 * r - 0.291 * g + 0.439 * b + 128);
		byte v = (byte)(0.439 * r - 0.368 * g - 0.071 * b + 128);
		// Each frame is one colour, not decoded video: the masked hash picks a hue from 0 to 359,
		// turned into one Y, U and V byte; for 64 by 96 the 6144 Y bytes are followed by 1536 U
		// and 1536 V bytes, 9216 in all.
		int size = FRAME_WIDTH * FRAME_HEIGHT;
		byte[] data = new byte[size * 3 / 2];
		java.util.Arrays.fill(data, 0, size, y);
		java.util.Arrays.fill(data, size, size + size / 4, u);
		java.util.Arrays.fill(data, size + size / 4, data.length, v);
		AVVideoCtrl.VideoFrameWithByteBuffer frame = new AVVideoCtrl.VideoFrameWithByteBuffer();
		frame.identifier = id;
		frame.data = ByteBuffer.wrap(data);
		frame.dataLen = data.length;
		frame.width = FRAME_WIDTH;
		frame.height = FRAME_HEIGHT;
		// 1 marks camera video, as in AVView.
		frame.videoSrcType = 1;
		return frame;
	}

	private static boolean isEmpty(String s)
	{
		return s == null || s.length() == 0;
	}
}
