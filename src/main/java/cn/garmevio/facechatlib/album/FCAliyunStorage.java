/*
 * Uploads a batch of local picture or video files to an OSS bucket and reports each file's outcome
 * on the main thread. startUploadPic runs on a pool thread: GetUploadInfo asks the app server for
 * temporary credentials and one object key per file, GetOSS supplies the client, and one
 * asynchronous put is started per path. Progress, success and failure callbacks from the SDK
 * become Messages posted to a MyHandler on the main looper, which forwards them to the Callback.
 * Cancel and the upload thread share m_isCancel and m_tasks under this instance's lock, so a
 * cancel before the puts start stops them all and a later one cancels those still running.
 */
package cn.garmevio.facechatlib.album;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import cn.garmevio.apiManage.utils.ServerJsonUtil;
import cn.garmevio.facechatlib.IM.ThreadPoolUtil;
import cn.garmevio.facechatlib.utis.MsgUtils;
import cn.garmevio.facechatlib.utis.TimeUtils;
import cn.garmevio.login.LoginUtils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * GetOSS comes from FCAbsAliyunBase; this class supplies credentials to it through the overridden
 * GetFederationToken.
 */
public class FCAliyunStorage extends FCAbsAliyunBase
{
	/**
	 * Message.what codes that MyHandler switches on; each is a distinct bit value.
	 */
	public static final int PROGRESS = 1;
	public static final int SUCCESS = 2;
	public static final int FAILURE = 4;
	public static final int OTHER_FAILURE = 8;

	/**
	 * Progress messages already use arg1, arg2 and obj, so the task id travels in the Bundle under
	 * this key.
	 */
	public static final String KEY_TASK_ID = "key_task_id";

	public Context mContext;
	protected FCAliUploadStruct m_str;
	protected Callback m_cb;
	/**
	 * One task per path, in path order; filled by the upload thread and cleared by Cancel, both
	 * while holding this instance's monitor.
	 */
	protected OSSAsyncTask<PutObjectResult>[] m_tasks;
	/**
	 * Set by Cancel and read once, just before the puts start; puts already running are stopped
	 * through m_tasks instead.
	 */
	protected boolean m_isCancel;
	/**
	 * Running totals over the whole batch; each result carries the count at that moment, so the
	 * third success reports 3.
	 */
	public int mFinishNum = 0;
	public int mFailNum = 0;

	public FCAliyunStorage(Context context, FCAliUploadStruct str)
	{
		mContext = context;
		m_str = str;
	}

	public FCAliyunStorage(Context context, FCAliUploadStruct str, Callback cb)
	{
		mContext = context;
		m_str = str;
		m_cb = cb;
	}

	public void setCallBack(Callback callBack)
	{
		m_cb = callBack;
	}

	/**
	 * An empty or null path list returns without any callback. Every other outcome reaches the
	 * Callback, either per file or as one onOtherFailure.
	 */
	public void startUploadPic()
	{
		if(m_str.mPaths != null && m_str.mPaths.length > 0)
		{
			// The handler keeps the callback set at this moment, so a later setCallBack does not
			// reach an upload already started.
			MyHandler handler = new MyHandler(Looper.getMainLooper(), m_cb);
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					// Blocking network call, which is why this runs on the pool thread; it yields
					// null on any error or non-200 code.
					UploadInfo info = GetUploadInfo(m_str.mUserId, m_str.mAccessToken, m_str.mFile_ext, m_str.mCount);
					if(info != null)
					{
						OSSClient oss = GetOSS(mContext);
						synchronized (FCAliyunStorage.this)
						{
							if(oss != null && !m_isCancel)
							{
								final int len = m_str.mPaths.length;


								// Keys are read by path index, so the server must return at least
								// as many keys in file_base_name_arr as there are paths.
								m_tasks = new OSSAsyncTask[len];
								for(int i = 0; i < len; i++)
								{
									final int index = i;
									String key;
									if(m_str.mIsPic)
									{
										key = info.m_keys[i] + ".png";
									}
									else
									{
										key = info.m_keys[i] + ".mp4";
									}
									PutObjectRequest put = new PutObjectRequest(info.m_bucketName, key, m_str.mPaths[i]);
									// Public address of the uploaded object; it goes into the
									// server callback body and into ServerResult.mFinalUrl.
									final String  finalPath = "http://" + info.m_bucketName + ".img-cn-shenzhen.aliyuncs.com/" + key;
									// Only album uploads set the OSS server callback: after the
									// put, OSS posts callbackBody to mUpdateUrl, and that server's
									// reply comes back through getServerCallbackReturnBody.
									if(m_str.mIsAddToAlbum)
									{
										// Anonymous HashMap with an instance initializer; if
										// building the body throws, the error is printed and the
										// map keeps only the entries put so far, such as
										// callbackUrl alone.
										put.setCallbackParam(new HashMap<String, String>() {
											{
												try
												{
													put("callbackUrl", m_str.mUpdateUrl);
													System.out.println(get("callbackUrl"));
													Log.w("cloudlog", "----callbackUrl--- " + get("callbackUrl"));
													JSONObject json = new JSONObject();
													json.put("user_id", m_str.mUserId);
													json.put("access_token", m_str.mAccessToken);
													json.put("photo_url", finalPath);
													json.put("photo_volume", new File(m_str.mPaths[index]).length());
													if(m_str.mIsPic)
													{
														BitmapFactory.Options opts = new BitmapFactory.Options();
														// Reads only the image size from the file header,
														// without allocating pixels.
														opts.inJustDecodeBounds = true;
														BitmapFactory.decodeFile(m_str.mPaths[index], opts);
														json.put("width", opts.outWidth);
														json.put("height", opts.outHeight);
													}
													else
													{
														// Videos are not decoded; they always report this
														// fixed size.
														json.put("width", 468);
														json.put("height", 960);
													}
													// Creation time comes from the EXIF DateTime tag;
													// without it the current time in seconds is used, so
													// 1700000000123 ms becomes 1700000000.
													ExifInterface exif = new ExifInterface(m_str.mPaths[index]);
													String timeStamp = exif.getAttribute(ExifInterface.TAG_DATETIME);
													if(timeStamp!= null)
													{
														json.put("create_at", TimeUtils.string2Seconds(timeStamp));
													}
													else
													{
														json.put("create_at", System.currentTimeMillis() / 1000L);
													}
													// The server receives the form field req holding the
													// URL-encoded protocol JSON built by
													// MakeProtocolJson.
													put("callbackBody", "req=" + URLEncoder.encode(LoginUtils.MakeProtocolJson(m_str.mVer, m_str.mAppName, json)));
													Log.w("cloudlog", "----callbackUrl--- " + get("callbackUrl"));
												}
												catch (Throwable e)
												{
													e.printStackTrace();
												}
											}
										});
									}


									put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>()
									{
										@Override
										public void onProgress(PutObjectRequest request, long currentSize, long totalSize)
										{
											// arg1 is the file index, obj the bytes sent and arg2
											// the total; the int casts keep only the low 32 bits
											// of each size.
											Message msg = handler.obtainMessage();
											msg.what = PROGRESS;
											msg.arg1 = index;
											msg.obj = (int) currentSize;
											msg.arg2 = (int) totalSize;
											Bundle bundle = new Bundle();
											bundle.putInt(KEY_TASK_ID, m_str.mTaskId);
											msg.setData(bundle);
											handler.sendMessage(msg);
										}
									});
									// Returns at once; the completion and progress callbacks run
									// later on SDK threads, not on this pool thread.
									m_tasks[i] = oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>()
									{
										@Override
										public void onSuccess(PutObjectRequest request, PutObjectResult result)
										{
											Log.w("cloudlog", "4 Thread id : " + Thread.currentThread().getId());
											Log.w("cloudlog", "PutObject : " + "UploadSuccess");
											Log.w("cloudlog", "PutObject : " + finalPath);
											mFinishNum++;
											Message msg = handler.obtainMessage();
											msg.what = SUCCESS;
											msg.arg1 = index;
											ServerResult serverResult = new ServerResult();
											serverResult.mReturnBody = result.getServerCallbackReturnBody();
											serverResult.mFinalUrl = finalPath;
											serverResult.mLocalPicPath = m_str.mPaths[index];
											serverResult.mFinishNumber = mFinishNum;
											serverResult.mTaskId = m_str.mTaskId;
											msg.obj = serverResult;
											handler.sendMessage(msg);
										}

										@Override
										public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException)
										{
											mFailNum++;
											Message msg = handler.obtainMessage();
											msg.what = FAILURE;
											msg.arg1 = index;
											ServerResult serverResult = new ServerResult();
											serverResult.mFailNumber = mFailNum;
											serverResult.mLocalPicPath = m_str.mPaths[index];
											// Both exception messages go into one string, with
											// "null" standing where an exception is absent.
											serverResult.mReturnBody = "clientException: " + (clientExcepion != null ? clientExcepion.getMessage() : null) + "serviceException: " + (serviceException != null ? serviceException.getMessage() : null);
											msg.obj = serverResult;
											serverResult.mTaskId = m_str.mTaskId;
											handler.sendMessage(msg);
										}
									});

								}
								// Skips the OTHER_FAILURE message below, since from here each file
								// reports through its own callbacks.
								return;
							}
						}
					}
					// Reached when upload info or the client is null, or when Cancel ran before
					// the puts started.
					Message msg = handler.obtainMessage();
					msg.what = OTHER_FAILURE;
					handler.sendMessage(msg);
				}
			};
			ThreadPoolUtil.getInstance().addTaskInMyThPool(runnable);
		}
	}

	@Override
	protected OSSFederationToken GetFederationToken()
	{
		// Makes a fresh server request for each token, with the same struct fields as the upload;
		// null when that request fails.
		UploadInfo info = GetUploadInfo(m_str.mUserId, m_str.mAccessToken, m_str.mFile_ext, m_str.mCount);
		return (info != null)? new OSSFederationToken(info.m_accessKeyId, info.m_accessKeySecret, info.m_securityToken, info.m_expire): null;
	}

	/**
	 * Expects a reply shaped code, data, result. Code 200 fills the info; 205 also sends the
	 * logout broadcast; any other code or any parse error yields null.
	 */
	protected UploadInfo GetUploadInfo(String userId, String accessToken, String file_ext, String count)
	{
		UploadInfo info = null;
		JSONObject postJson = new JSONObject();
		try
		{
			postJson.put("user_id", userId);
			postJson.put("access_token", accessToken);
			postJson.put("file_ext", file_ext);
			postJson.put("count", count);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		String result = ServerJsonUtil.get(m_str.mUrl, m_str.mVer, m_str.mAppName, postJson);
		try
		{
			JSONObject json = new JSONObject(result);
			if(json.getInt("code") == 200)
			{
				json = json.getJSONObject("data");
				json = json.getJSONObject("result");
				info = new UploadInfo();
				info.m_accessKeyId = json.getString("access_key_id");
				info.m_accessKeySecret = json.getString("access_key_secret");
				info.m_securityToken = json.getString("security_token");
				info.m_bucketName = json.getString("bucket_name");
				info.m_endpoint = json.getString("endpoint");
				info.m_expire = json.getString("expire_in");
				// Optional fields stay null when the server leaves them out.
				if(json.has("img_endpoint"))
				{
					info.m_img_endpoint = json.getString("img_endpoint");
				}
				if(json.has("file_name"))
				{
					info.m_file_name = json.getString("file_name");
				}
				if(json.has("file_url"))
				{
					info.m_file_url = json.getString("file_url");
				}
				if(json.has("file_url_thumbnail"))
				{
					info.m_file_url_thumbnail = json.getString("file_url_thumbnail");
				}
				if(json.has("file_url_thumbnail_640"))
				{
					info.m_file_url_thumbnail_640 = json.getString("file_url_thumbnail_640");
				}
				// These base names, with .png or .mp4 added, become the object keys in
				// startUploadPic.
				if(json.has("file_base_name_arr"))
				{
					JSONArray arr = json.getJSONArray("file_base_name_arr");
					int len = arr.length();
					info.m_keys = new String[len];
					for(int i = 0; i < len; i++)
					{
						info.m_keys[i] = arr.getString(i);
					}
				}
				if(json.has("file_base_name_url_arr"))
				{
					JSONArray arr = json.getJSONArray("file_base_name_url_arr");
					int len = arr.length();
					info.m_full_keys = new String[len];
					for(int i = 0; i < len; i++)
					{
						info.m_full_keys[i] = arr.getString(i);
					}
				}
			}
			else
			{
				if (json.getInt("code") == 205)
				{
					MsgUtils.sendLogOutBroadCast(mContext);
				}
			}
		}
		catch (Throwable e)
		{
			info = null;
			e.printStackTrace();
		}
		return info;
	}

	//停止上传
	public synchronized void Cancel()
	{
		// Each task's cancel is guarded by its own try, so one failure does not stop the rest;
		// nulling m_tasks makes a second Cancel do nothing more.
		m_isCancel = true;
		if(m_tasks != null)
		{
			int len = m_tasks.length;
			for(int i = 0; i < len; i++)
			{
				try{
					if(!m_tasks[i].isCompleted())
					{
						m_tasks[i].cancel();
					}
				}catch(Throwable t){
					t.printStackTrace();
				}
			}
			m_tasks = null;
		}
	}

	/**
	 * Temporary credentials plus the bucket and endpoint they are valid for.
	 */
	protected static class TokenInfo
	{
		public String m_accessKeyId;
		public String m_accessKeySecret;
		public String m_securityToken;
		public String m_expire;

		public String m_bucketName;
		public String m_endpoint;
	}
	protected static class UploadInfo extends TokenInfo
	{
		public String m_file_name;
		public String m_img_endpoint;
		public String m_file_url;
		public String m_file_url_thumbnail;
		public String m_file_url_thumbnail_640;
		public String[] m_keys;//file_base_name_arr
		public String[] m_full_keys;
	}

	/**
	 * All methods are called on the main thread by MyHandler; the index is the position in mPaths.
	 */
	public static interface Callback
	{
		public abstract void onSuccess(int index, ServerResult result);
		public abstract void onFailure(int index, ServerResult result);
		public abstract void onProgress(int index, long current, long max, int taskId);
		public abstract void onOtherFailure();
	}

	/**
	 * Holds the callback; after onOtherFailure it drops it, so messages arriving later are
	 * ignored.
	 */
	protected static class MyHandler extends Handler
	{
		protected FCAliyunStorage.Callback m_cb;

		public MyHandler(Looper looper, FCAliyunStorage.Callback cb)
		{
			super(looper);
			this.m_cb = cb;
		}

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case PROGRESS:
				{
					if(m_cb != null)
					{
						Bundle bundle = msg.getData();
						// obj carries the current size as a boxed int and is unboxed here.
						m_cb.onProgress(msg.arg1, (int) msg.obj, msg.arg2, bundle.getInt(KEY_TASK_ID, 0));
					}
				}
				break;
				case SUCCESS:
				{
					if(m_cb != null)
					{
						m_cb.onSuccess(msg.arg1, (ServerResult) msg.obj);
					}
				}
				break;
				case FAILURE:
				{
					if(m_cb != null)
					{
						m_cb.onFailure(msg.arg1, (ServerResult) msg.obj);
					}
				}
				break;
				case OTHER_FAILURE:
				{
					if(m_cb != null)
					{
						m_cb.onOtherFailure();
						ClearAll();
					}
				}
				break;
			}
		}

		public void ClearAll()
		{
			m_cb = null;
		}
	}

	/**
	 * Input for one batch: mCount is sent as the server's "count", and mPaths order sets the index
	 * of every callback.
	 */
	public static class FCAliUploadStruct
	{
		public String mAccessToken;
		public String mUserId;
		public String mFile_ext;
		public String[] mPaths;
		public String mUrl;
		public String mVer;
		public String mAppName;
		public boolean mIsPic;
		public boolean mIsAddToAlbum;
		public String mCount;
		public String mUpdateUrl;
		public int mTaskId;

	}

	/**
	 * Success results fill mFinalUrl and mFinishNumber; failure results fill mFailNumber and put
	 * the error text in mReturnBody.
	 */
	public static class ServerResult
	{
		public String mReturnBody;//意外失败时也返回此处
		public String mFinalUrl;
		public String mLocalPicPath;
		public int mFinishNumber = 0;
		public int mFailNumber = 0;
		public int mTaskId;
	}
}
