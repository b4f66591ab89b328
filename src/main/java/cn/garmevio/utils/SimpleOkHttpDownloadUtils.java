/*
 * Downloads a URL synchronously with OkHttp into a file, through one shared instance that keeps a
 * list of in-flight calls. A second request for a URL already in that list returns DOWNLOAD_ING
 * instead of starting again. downloadFile checks its arguments, then looks up and registers the
 * call under a lock on mSyncCalls, and runs it on the calling thread. On HTTP 200 it passes the
 * response to write2SD, which streams the body into "<name>_tmp" and then renames it to the final
 * name. Each outcome after execution drops the call from the list and reports through the optional
 * DownloadCallback as well as through the returned status code.
 */
package cn.garmevio.utils;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 简单的从网络下载文件，没有重试机制
 */
public class SimpleOkHttpDownloadUtils
{
	/**
	 * Created lazily by getInstance; volatile so the double-checked locking there publishes a
	 * fully constructed instance to other threads.
	 */
	private static volatile SimpleOkHttpDownloadUtils mDownload = null; // 单例模式
	/**
	 * Seconds, applied to both socket reads and writes; the connect timeout is left at the
	 * client's default.
	 */
	private static final int WRITE_OR_READ_TIME_OUT = 60; // 从socket读写数据超时

	private OkHttpClient mOkHttpClient = null;
	/**
	 * Calls currently registered, matched by URL string; shared by all callers of the singleton
	 * and guarded by synchronizing on the list itself.
	 */
	private List<Call> mSyncCalls = new ArrayList<>();
	/**
	 * Status codes returned by downloadFile; DOWNLOAD_ING means a call for the same URL is already
	 * registered.
	 */
	public static final int DOWNLOAD_SUCCESS = 1;
	public static final int DOWNLOAD_ING = 2;
	public static final int DOWNLOAD_FAIL = 3;

	private SimpleOkHttpDownloadUtils()
	{
		// 设置OKHTTP，可以设置超时，缓存等
		mOkHttpClient = new OkHttpClient().newBuilder().readTimeout(WRITE_OR_READ_TIME_OUT, TimeUnit.SECONDS).writeTimeout(WRITE_OR_READ_TIME_OUT, TimeUnit.SECONDS).build();

	}

	/**
	 * The first null check skips locking once the instance exists; the second, inside the lock,
	 * stops two racing threads from each building a client.
	 */
	public static SimpleOkHttpDownloadUtils getInstance()
	{
		if (mDownload == null)
		{
			synchronized (SimpleOkHttpDownloadUtils.class)
			{
				if (mDownload == null)
				{
					mDownload = new SimpleOkHttpDownloadUtils();
				}
			}
		}
		return mDownload;
	}

	/**
	 * 同步下载文件， 这个方法不能再主线程中运行
	 *
	 * @param url      资源链接
	 * @param fileDir  存储的文件目录
	 * @param fileName 存储的文件名字，包括后缀
	 * @return DOWNLOAD_SUCCESS表示成功，DOWNLOAD_ING表示文件正在下载，DOWNLOAD_FAIL表示下载失败
	 */
	public int downloadFile(final String url, final String fileDir, final String fileName, DownloadCallback downloadCallback)
	{
		int ret = DOWNLOAD_SUCCESS;
		// A null or empty argument fails at once: the callback gets the URL (possibly null) and
		// nothing is registered.
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(fileDir) || TextUtils.isEmpty(fileName))
		{
			if (downloadCallback != null)
			{
				downloadCallback.fail(url);
			}
			return DOWNLOAD_FAIL;
		}
		// 找到正在下载的请求，则立刻返回DOWNLOAD_ING
		// 首先移除已经取消的请求

		Call call = null;
		// Lookup and registration share one lock, so two threads asking for the same URL cannot
		// both add a call.
		synchronized (mSyncCalls)
		{
			for (Call cl : mSyncCalls)
			{
				// Matching is exact string equality between the request's URL string and the
				// argument.
				if (cl.request().url().toString().equals(url))
				{
					// A matching call that has already executed is still downloading, since it is
					// only removed once its download ends.
					if (cl.isExecuted())
					{
						return DOWNLOAD_ING;
					}
					else if (cl.isCanceled())
					{
						if (mSyncCalls.contains(cl))
						{
							mSyncCalls.remove(cl);
						}
						return ret;
					}
					else
					{
						// 既没有执行，又没有被取消
						return DOWNLOAD_ING;
					}
				}
			}

			// 用这里发起HTTP请求
			Request request = new Request.Builder().url(url).build();
			// An unparseable URL makes Request.Builder throw before anything is added to the list.
			call = mOkHttpClient.newCall(request);
			mSyncCalls.add(call);
		}

		Response response;
		try
		{
			// Blocks the calling thread until headers arrive or the read timeout expires.
			response = call.execute();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			synchronized (mSyncCalls)
			{
				if (mSyncCalls.contains(call))
				{
					mSyncCalls.remove(call);
				}
			}
			// 下载文件失败
			if (downloadCallback != null)
			{
				downloadCallback.fail(url);
			}
			return DOWNLOAD_FAIL;
		}
		// Only status 200 counts as success, so 204 or 206 are treated as failures; the body is
		// closed to release the connection.
		if (!response.isSuccessful() || response.code() != 200)
		{
			response.body().close();
			synchronized (mSyncCalls)
			{
				if (mSyncCalls.contains(call))
				{
					mSyncCalls.remove(call);
				}
			}
			if (downloadCallback != null)
			{
				downloadCallback.fail(url);
			}
			return DOWNLOAD_FAIL;
		}

		// 成功了执行回调
		if (write2SD(response, fileDir, fileName))
		{
			synchronized (mSyncCalls)
			{
				if (mSyncCalls.contains(call))
				{
					mSyncCalls.remove(call);
				}
			}
			if (downloadCallback != null)
			{
				downloadCallback.success(url);
			}
			return ret;
		}
		else
		{
			// 下载文件失败
			response.body().close();
			synchronized (mSyncCalls)
			{
				if (mSyncCalls.contains(call))
				{
					mSyncCalls.remove(call);
				}
			}
			if (downloadCallback != null)
			{
				downloadCallback.fail(url);
			}
			return DOWNLOAD_FAIL;
		}
	}

	/**
	 * 将获取的Http Resonse 写入到SD卡
	 *
	 * @param strFileDir 存储目录路径
	 */
	private boolean write2SD(Response response, String strFileDir, String strFileName)
	{
		// 创建存储文件目录
		File fileDir = new File(strFileDir);
		if (!fileDir.exists())
		{
			//目录不存在，重新创建
			if (!fileDir.mkdirs())
			{
				return false;
			}
		}
		String fileTempAbsPath;
		// Avoids a doubled separator: "/sdcard/dl/" and "a.apk" give "/sdcard/dl/a.apk_tmp", as
		// does "/sdcard/dl".
		if (strFileDir.endsWith("/"))
		{
			fileTempAbsPath = strFileDir + strFileName + "_tmp";
		}
		else
		{
			fileTempAbsPath = strFileDir + File.separator + strFileName + "_tmp";
		}
		File fileTemp = new File(fileTempAbsPath);
		// An existing temp file is kept here, but opening the FileOutputStream below truncates it.
		if (!fileTemp.exists())
		{
			try
			{
				fileTemp.createNewFile();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				return false;
			}
		}

		// 写入数据
		int buffLen = 1024 * 10;
		byte[] buff = new byte[buffLen];
		// 用高效缓冲流
		BufferedInputStream bis = new BufferedInputStream(response.body().byteStream(), buffLen);
		FileOutputStream fileOutputStream = null;
		try
		{
			fileOutputStream = new FileOutputStream(fileTemp);
			int len;
			// Copies in 10 KB chunks until read returns -1 at the end of the body.
			while ((len = bis.read(buff, 0, buffLen)) > 0)
			{
				fileOutputStream.write(buff, 0, len);
			}

			// 处理完成之后，关闭流
			fileOutputStream.flush();
			fileOutputStream.close();
			bis.close();
			// 写入成功之后，更改文件名字
			fileTempAbsPath = fileTempAbsPath.substring(0, fileTempAbsPath.length() - "_tmp".length());
			File file = new File(fileTempAbsPath);
			if (file.exists())
			{
				// An older file at the final path is deleted before the temp file is renamed onto
				// it.
				FileUtils.deleteFile(file);
			}
			fileTemp.renameTo(file);
			return true;
		}
		catch (Exception e)
		{
			// Any read, write or close error closes both streams and reports false; the partial
			// temp file stays on disk.
			e.printStackTrace();
			closeQuietly(fileOutputStream);
			closeQuietly(bis);
		}
		return false;
	}

	/**
	 * Closes without throwing, so cleanup in a catch block cannot mask the first error; null is
	 * ignored.
	 */
	private static void closeQuietly(Closeable closeable)
	{
		if (closeable == null)
		{
			return;
		}
		try
		{
			closeable.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Both methods receive the url passed to downloadFile and run on the thread that called it.
	 */
	public interface DownloadCallback
	{
		void success(String strUrl);

		void fail(String str);
	}
}
