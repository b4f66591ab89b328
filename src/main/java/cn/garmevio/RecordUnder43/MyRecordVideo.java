/*
 * Caches camera YUV frames and optional face landmarks to a file on a background HandlerThread
 * while AAC audio records, then replays the cache into an H.264 encoder with stickers drawn on
 * each frame and muxes it with audio into an MP4. Calls must come in order: Start queues PUSH_S to
 * open the cache, each PushYuvData fills a one-frame slot and queues PUSH, Stop queues PUSH_OK to
 * close the cache, and Save queues SAVE_MP4, which runs only once PUSH_OK has been handled.
 * First-frame, progress and completion events go through a second handler to the Callback.
 */
package cn.garmevio.RecordUnder43;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import cn.garmevio.face.PocoFace;
import cn.garmevio.tianutils.MakeBmpV2;
import cn.garmevio.tianutils.ReadMyData;
import cn.garmevio.tianutils.WriteMyData;
import cn.garmevio.utils.JniUtils;
import cn.garmevio.video.PocoVideo;

import java.io.File;

public class MyRecordVideo
{
	/**
	 * One captured frame; the five-argument constructor leaves mPocoFace null, which PUSH writes
	 * as face marker 0.
	 */
	protected static class YuvData
	{
		
		
		public byte[] m_data;
		public int m_width;
		public int m_height;
		public int m_rotation = 0;
		public int m_flip = 0;
		public PocoFace mPocoFace;
		public YuvData(PocoFace pocoFace, byte[] data, int w, int h, int r, int f)
		{
			mPocoFace = pocoFace;
			m_data = data;
			m_width = w;
			m_height = h;
			m_rotation = r;
			m_flip = f;
		}
		public YuvData(byte[] data, int w, int h, int r, int f)
		{
			m_data = data;
			m_width = w;
			m_height = h;
			m_rotation = r;
			m_flip = f;
		}
	}

	/**
	 * Runs every cache write and the whole encode serially on the video_thread looper, so the
	 * writer, m_state and m_cachePath are touched only from that thread.
	 */
	protected class MyHandler extends Handler
	{
		public static final int PUSH_S = 1;
		public static final int PUSH = 2;
		public static final int PUSH_OK = 4;
		public static final int SAVE_MP4 = 8;
		
		protected String m_cachePath;
		protected WriteMyData m_writer;

		/**
		 * Holds the last of PUSH_S or PUSH_OK handled and starts at 0, so PUSH writes nothing
		 * until PUSH_S has run, and SAVE_MP4 does nothing until PUSH_OK has run.
		 */
		protected int m_state;
		
		protected YuvData m_data;
		/**
		 * The slot holds at most one frame; a newer push overwrites one the thread has not taken
		 * yet, so the cache can hold fewer items than there were pushes.
		 */
		public synchronized void SetData(YuvData data)
		{
			m_data = data;
		}
		/**
		 * Takes and empties the slot under the same lock, so each frame is written once; a PUSH
		 * that finds the slot already drained writes nothing.
		 */
		public synchronized YuvData GetData()
		{
			YuvData out = m_data;
			m_data = null;
			return out;
		}
		
		public MyHandler(Looper looper)
		{
			super(looper);
		}
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			// Starts a fresh cache file; any writer left from an earlier recording is cleared
			// first.
			case PUSH_S:
				{
					m_cachePath = (String)msg.obj;
					if(m_writer != null)
					{
						m_writer.ClearAll();
						m_writer = null;
					}
					m_writer = new WriteMyData();
					m_writer.Init(m_cachePath);
					m_state = PUSH_S;
				}
				break;
			case PUSH:
				{
					if(m_state == PUSH_S)
					{
						YuvData data;
						// Item layout: int marker 0 or 1; for 1, rect left/top/right/bottom
						// floats, point count, then x,y per point; then width, height, rotation,
						// flip ints and the raw bytes. SAVE_MP4 reads the same order, so both must
						// change together.
						for(data = GetData(); data != null; data = GetData())
						{
							try
							{
								m_writer.NewItem();

								PocoFace pocoFace = data.mPocoFace;
								if (pocoFace == null) {
									m_writer.WriteInt(0);
								}
								else {
									m_writer.WriteInt(1);
									RectF rect = pocoFace.rect;
									if (rect == null) {
										// A missing rect is written as four zeros so the reader's
										// field order stays aligned.
										rect = new RectF(0f, 0f, 0f, 0f);
									}
									m_writer.WriteFloat(rect.left);
									m_writer.WriteFloat(rect.top);
									m_writer.WriteFloat(rect.right);
									m_writer.WriteFloat(rect.bottom);
									m_writer.WriteInt(pocoFace.points_count);
									PointF[] pointF = pocoFace.points_array;
									if (pointF == null) {
										// A missing point array still yields points_count pairs:
										// with a count of 3, six zero floats are written, matching
										// what the reader loops over.
										pointF = new PointF[pocoFace.points_count];
									}
									for (int i = 0; i < pointF.length; i++) {
										PointF point = pointF[i];
										if (point == null) {
											point = new PointF(0f, 0f);
										}
										m_writer.WriteFloat(point.x);
										m_writer.WriteFloat(point.y);
									}
								}

								m_writer.WriteInt(data.m_width);
								m_writer.WriteInt(data.m_height);
								m_writer.WriteInt(data.m_rotation);
								m_writer.WriteInt(data.m_flip);
								m_writer.WriteData(data.m_data);

							}
							catch(Throwable e)
							{
								e.printStackTrace();
							}
						}
					}
				}
				break;
			case PUSH_OK:
				{
					m_writer.ClearAll();
					m_writer = null;
					m_state = PUSH_OK;
				}
				break;
			case SAVE_MP4:
				{
					// Queue order guarantees that a Save issued after Stop finds m_state at
					// PUSH_OK.
					if(m_state == PUSH_OK)
					{
						String savePath = (String)msg.obj;
						if(savePath != null)
						{
							VideoUtil.init(mContext);
							ReadMyData reader = new ReadMyData();
							reader.Init(m_cachePath);
							int len = reader.GetItemNum();
							// Frames per second from item count over the Start-to-Stop span,
							// rounded: 90 items over 3000 ms gives 90*1000/3000 + 0.5 = 30.5, cast
							// to 30.
							int fps = (int)(len * 1000f / (m_endTime - m_startTime) + 0.5f);
							PocoVideo.videowriteinit(m_h264Path, 1024000, fps, m_videoW, m_videoH);
							
							// With no extra frames, t equals len and only cached frames are
							// encoded; the branch below then sets step 1 and index to
							// logoArr.length, 9 - 0 = 9.
							int extraFrameCount = 0;
							int t = len + extraFrameCount;

							int changeTime = extraFrameCount;
							int step = 1;
							index = 0;
							if(changeTime > logoArr.length)
							{
								step = changeTime / logoArr.length;
							}
							else
							{
								step = 1;
								index = logoArr.length - changeTime;
							}
							FacePoints facePoints = null;
							byte[] data = null;
							for(int i = 0; i < t; i++)
							{
								Bitmap bitmap = null;
								try
								{
									if(i < len)
									{
										reader.ReadOneItem();
										int size = reader.ReadInt();
										// Marker 0 means no face for this frame; the face block is
										// read only for marker 1.
										if(size == 0)
										{
											facePoints = null;
										}
										else if (size == 1) {
											PocoFace pocoFace = new PocoFace();
											RectF rect = new RectF();
											rect.left = reader.ReadFloat();
											rect.top = reader.ReadFloat();
											rect.right = reader.ReadFloat();
											rect.bottom = reader.ReadFloat();
											pocoFace.rect = rect;
											pocoFace.points_count = reader.ReadInt();
											PointF[] pointFs = new PointF[pocoFace.points_count];
											for (int j = 0; j < pocoFace.points_count; j++) {
												PointF pointF = new PointF();
												pointF.x = reader.ReadFloat();
												pointF.y = reader.ReadFloat();
												pointFs[j] = pointF;
											}
											pocoFace.points_array = pointFs;

											facePoints = new FacePoints(pocoFace, m_videoW, m_videoH);
										}
										
										int w = reader.ReadInt();
										int h = reader.ReadInt();
										int r = reader.ReadInt();
										int f = reader.ReadInt();
										data = reader.ReadData(-1);
										// One ARGB int per pixel, filled from the YUV bytes by the
										// native converter.
										int[] modis = new int[w * h];
										Log.i("bbb", "width = " + w + " height =" + h);
										JniUtils.yuv2rgb(w, h, modis.length, data, modis);
										bitmap = Bitmap.createBitmap(modis, h, w, Bitmap.Config.ARGB_8888);
										// Rotation, flip or resizing to the Save size goes through
										// MakeBmpV2 only when needed; the source bitmap is
										// recycled once replaced.
										if(r != 0 || f != 0 || m_videoW != w || m_videoH != h)
										{
											Bitmap temp = MakeBmpV2.CreateFixBitmapV2(bitmap, r, f, 34, m_videoW, m_videoH, Bitmap.Config.ARGB_8888);
											bitmap.recycle();
											bitmap = temp;
										}
									}

									// OnFrame runs directly on the video thread, not through
									// UIHandler, and the bitmap is recycled right after encoding,
									// so a receiver must copy it to keep it.
									if(i < len && m_cb != null)
									{
										m_cb.OnFrame(i, t, bitmap);
									}
									if(i < len)
									{
										// Face points are set before stickers are drawn and
										// cleared after, so each frame draws only with its own
										// face data.
										VideoUtil.setFacePointData(facePoints);
										if (bitmap != null && !bitmap.isRecycled()) {
									VideoUtil.drawStickers(new Canvas(bitmap), false, true);
										}
										facePoints = null;
									}
									// The UI receives a copy of the first frame because the
									// original is recycled later in this iteration.
									if(i == 0)
									{
										Message msg2 = m_UIHandler.obtainMessage();
										msg2.what = UIHandler.FIRST_BMP;
										if (bitmap != null) {
									msg2.obj = bitmap.copy(Bitmap.Config.ARGB_8888, true);
										}
										m_UIHandler.sendMessage(msg2);
									}
									if(i == len - 1)
									{
										if (len < t && bitmap != null) {
									bitmap.copy(Bitmap.Config.ARGB_8888, true);
										}
									}

									// Only the last frame passes true to the encoder; the catch
									// block repeats that call so the true flag still goes out when
									// the last frame throws.
									if(i == t - 1)
									{
										Log.i("bbb", "PocoVideo.videowriteframe(bitmap, t);");
										PocoVideo.videowriteframe(bitmap, true);
									}
									else
									{
										Log.i("bbb", "PocoVideo.videowriteframe(bitmap, false);");
										PocoVideo.videowriteframe(bitmap, false);
									}

									if (bitmap != null && !bitmap.isRecycled())
								bitmap.recycle();
									// Progress is posted for every frame as (index, total).
									Message msg2 = m_UIHandler.obtainMessage();
									msg2.what = UIHandler.PROGRESS;
									msg2.arg1 = i;
									msg2.arg2 = t;
									m_UIHandler.sendMessage(msg2);
								}
								catch(Throwable e)
								{
									e.printStackTrace();
									if(i == t - 1)
									{
										try
										{
											PocoVideo.videowriteframe(bitmap, true);
										}
										catch(Throwable e2)
										{
											e2.printStackTrace();
										}
									}
								}
							}
							// The reader is closed once all cached items are read.
							reader.ClearAll();

							// Recorded audio is muxed when its file exists and is non-empty;
							// otherwise the path from setDefaultAACPath is used.
							File aacFile = new File(m_aacPath);
							if(aacFile.exists() && aacFile.length() > 0)
								PocoVideo.muxermp4(savePath, m_h264Path, m_aacPath);
							else
								PocoVideo.muxermp4(savePath, m_h264Path, defaultAACPath);
							
							// Intermediate H.264, AAC and cache files are removed once the MP4 is
							// written.
							try
							{
								new File(m_h264Path).delete();
								new File(m_aacPath).delete();
								new File(m_cachePath).delete();
							}
							catch(Throwable e)
							{
								e.printStackTrace();
							}
							
							// UIHandler turns this into OnComplete and then ClearAll, which ends
							// the video thread.
							Message msg2 = m_UIHandler.obtainMessage();
							msg2.what = UIHandler.COMPLETE;
							msg2.obj = savePath;
							m_UIHandler.sendMessage(msg2);
						}
					}
				}
				break;
			}
		}
	}

	protected MyHandler m_mainHandler;
	protected HandlerThread m_thread = new HandlerThread("video_thread");
	public interface Callback
	{
		public void OnProgress(int progress, int status);
		public void OnFrame(int progress, int status, Bitmap bmp);
		public void OnComplete(String path);
		public void OnFirstBmp(Bitmap bmp);
	}
	protected Callback m_cb;
	protected RecordAAC2 m_audio;
	protected String m_aacPath;
	protected String m_h264Path;
	protected int m_videoW;
	protected int m_videoH;
	/**
	 * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that constructs MyRecordVideo, and callbacks other than OnFrame run there.
	 */
	protected UIHandler m_UIHandler = new UIHandler();
	protected class UIHandler extends Handler
	{
		public static final int FIRST_BMP = 1;
		public static final int PROGRESS = 2;
		public static final int COMPLETE = 4;
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case FIRST_BMP:
				{
					if(m_cb != null) m_cb.OnFirstBmp((Bitmap)msg.obj);
				}
				break;
			case PROGRESS:
				{
					if(m_cb != null) m_cb.OnProgress(msg.arg1, msg.arg2);
				}
				break;
			case COMPLETE:
				{
					// ClearAll runs only when a callback is set, so with no callback the thread
					// stays alive after saving.
					if(m_cb != null)
					{
						m_cb.OnComplete((String)msg.obj);
						ClearAll();
					}
				}
				break;
			}
		}
	}

	/**
	 * getLooper blocks until the started thread has its looper, so the handler is bound before any
	 * call can post to it.
	 */
	public MyRecordVideo()
	{
		m_thread.start();
		m_mainHandler = new MyHandler(m_thread.getLooper());
	}
	private boolean voiceRecordEnable;
	public void setVoiceRecordEnable(boolean enable) {
		voiceRecordEnable = enable;
	}
	private String defaultAACPath;
	public void setDefaultAACPath(String aacPath) {
		defaultAACPath = aacPath;
	}
	/**
	 * All three files share one millisecond timestamp as base name; the result reports whether
	 * audio capture started, while PUSH_S is queued regardless.
	 */
	public boolean Start(String outFolder)
	{
		long name = System.currentTimeMillis();
		m_h264Path = outFolder + File.separator + name + ".h264";
		m_aacPath = outFolder + File.separator + name + ".aac";
		String cachePath = outFolder + File.separator + name + ".cache";
		
		m_audio = new RecordAAC2(m_aacPath);

		m_startTime = System.currentTimeMillis();
		Message msg = m_mainHandler.obtainMessage();
		msg.what = MyHandler.PUSH_S;
		msg.obj = cachePath;
		m_mainHandler.sendMessage(msg);
		return m_audio.start();
	}
	/**
	 * The byte array is held by reference in the slot until the video thread writes it.
	 */
	public void PushYuvData(byte[] data, int w, int h, int r, int f)
	{
		YuvData queue = new YuvData(data, w, h, r, f);
		m_mainHandler.SetData(queue);
		Message msg = m_mainHandler.obtainMessage();
		msg.what = MyHandler.PUSH;
		m_mainHandler.sendMessage(msg);
	}

	public void PushYuvData(PocoFace pocoFace, byte[] data, int w, int h, int r, int f)
	{
		YuvData queue = new YuvData(pocoFace, data, w, h, r, f);
		m_mainHandler.SetData(queue);
		Message msg = m_mainHandler.obtainMessage();
		msg.what = MyHandler.PUSH;
		m_mainHandler.sendMessage(msg);
	}

	/**
	 * m_endTime set here is the end of the span used for the encoder frame rate.
	 */
	public void Stop()
	{
		m_endTime = System.currentTimeMillis();
		
		m_audio.stop();
		m_audio = null;

		Message msg = m_mainHandler.obtainMessage();
		msg.what = MyHandler.PUSH_OK;
		m_mainHandler.sendMessage(msg);
	}
	/**
	 * Output size and callback are assigned before SAVE_MP4 is posted, since the video thread
	 * reads them while encoding.
	 */
	public void Save(String outFile, int oW, int oH, Callback cb)
	{
		m_videoW = oW;
		m_videoH = oH;
		m_cb = cb;
		Message msg = m_mainHandler.obtainMessage();
		msg.what = MyHandler.SAVE_MP4;
		msg.obj = outFile;
		m_mainHandler.sendMessage(msg);
	}
	/**
	 * After the thread quits, messages posted to m_mainHandler are no longer handled, so this
	 * instance cannot record again.
	 */
	public void ClearAll()
	{
		if(m_thread != null)
		{
			m_thread.quit();
			m_thread = null;
		}
		if(m_audio != null)
		{
			m_audio.ClearAll();
			m_audio = null;
		}
		
	}

	public long m_startTime;
	public long m_endTime;

	private Context mContext;

	public void setContext(Context context) {
		mContext = context;
	}

	private int index;
	private int endWatermarkTime = 2500;
	private int[] logoArr = new int[9];
	private Bitmap createEndWatermarkBitmap(Bitmap bitmap, int w, int h, int step) {
		if(mContext != null && bitmap != null && !bitmap.isRecycled())
		{
			// newBmp is never created, so nothing is drawn and null is returned
			Bitmap newBmp = null;
			if(newBmp != null && !newBmp.isRecycled())
			{
				index += step;
				if(index < 0) index = 0;
				Bitmap logoBmp = null;
				if(index >= logoArr.length)
				{
					logoBmp = BitmapFactory.decodeResource(mContext.getResources(), logoArr[logoArr.length - 1]);
				}
				else
				{
					logoBmp = BitmapFactory.decodeResource(mContext.getResources(), logoArr[index]);
				}
				if(logoBmp != null && !logoBmp.isRecycled()) {
					float dstWidth = w * 1.0f;
					float dstHeight = (int)(logoBmp.getHeight() * (dstWidth / logoBmp.getWidth()));
					Canvas canvas = new Canvas(newBmp);
					canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
					Matrix matrix = new Matrix();
					float scale = dstWidth / logoBmp.getWidth();
					matrix.postScale(scale, scale);
					matrix.postTranslate((int)(w - dstWidth) / 2, (int)(h - dstHeight) / 2);
					canvas.drawBitmap(logoBmp, matrix, null);
					if(logoBmp != null && !logoBmp.isRecycled()) logoBmp.recycle();
				}
			}
			return newBmp;
		}
		return null;
	}
	
}
