/*
 * Uploads each file with one HTTP PUT to the address objectUrl builds, so the endpoint given to
 * the constructor is stored but never used, unlike the SDK's client, which sends its requests to
 * that endpoint.
 */
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Stand-in for the Aliyun OSS SDK's client (only the members the app calls). The object storage
 * can't be had: each upload goes, with the temporary credentials' security token, to the stub
 * backend's object store (PUT http://HOST/oss/BUCKET/KEY, HOST from the system property
 * "stubs.oss.host", default localhost), which keeps the bytes (a later GET of the same path gives
 * them back) and makes the upload callback the request names, like the real server.
 */
public class OSSClient implements OSS
{
	static final ExecutorService s_pool = Executors.newCachedThreadPool();

	protected final String m_endpoint;
	protected final OSSFederationCredentialProvider m_credentialProvider;
	protected final ClientConfiguration m_conf;

	public OSSClient(Context context, String endpoint, OSSFederationCredentialProvider credentialProvider, ClientConfiguration conf)
	{
		m_endpoint = endpoint;
		m_credentialProvider = credentialProvider;
		m_conf = conf != null ? conf : new ClientConfiguration();
	}

	/** Where the stub backend keeps an object. */
	public static String objectUrl(String bucket, String key)
	{
		return "http://" + System.getProperty("stubs.oss.host", "localhost") + "/oss/" + bucket + "/" + key;
	}

	@Override
	public OSSAsyncTask<PutObjectResult> asyncPutObject(final PutObjectRequest request, final OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallback)
	{
		final AtomicReference<OSSAsyncTask<PutObjectResult>> task = new AtomicReference<OSSAsyncTask<PutObjectResult>>();
		synchronized(task)
		{
			task.set(new OSSAsyncTask<PutObjectResult>(s_pool.submit(new Runnable()
			{
				@Override
				public void run()
				{
					synchronized(task)
					{
					}
					PutObjectResult result;
					try
					{
						result = put(request, task.get());
					}
					catch(ClientException e)
					{
						if(completedCallback != null)
						{
							completedCallback.onFailure(request, e, null);
						}
						return;
					}
					catch(ServiceException e)
					{
						if(completedCallback != null)
						{
							completedCallback.onFailure(request, null, e);
						}
						return;
					}
					if(completedCallback != null)
					{
						completedCallback.onSuccess(request, result);
					}
				}
			})));
		}
		return task.get();
	}

	@Override
	public PutObjectResult putObject(PutObjectRequest request) throws ClientException, ServiceException
	{
		return put(request, null);
	}

	protected PutObjectResult put(PutObjectRequest request, OSSAsyncTask<?> task) throws ClientException, ServiceException
	{
		OSSFederationToken token = m_credentialProvider != null ? m_credentialProvider.getFederationToken() : null;
		if(token == null)
		{
			throw new ClientException("Can't get a federation token");
		}
		File file = new File(request.getUploadFilePath() == null ? "" : request.getUploadFilePath());
		if(!file.isFile())
		{
			throw new ClientException("File not found: " + file);
		}
		HttpURLConnection conn = null;
		try
		{
			String url = objectUrl(URLEncoder.encode(request.getBucketName(), "UTF-8"), URLEncoder.encode(request.getObjectKey(), "UTF-8").replace("%2F", "/"));
			OSSLog.logDebug("PUT " + url + " <- " + file);
			conn = (HttpURLConnection)new URL(url).openConnection();
			// Only the two timeouts of the configuration are used: a failed upload is never
			// retried here, unlike the SDK, which retries up to maxErrorRetry times.
			conn.setConnectTimeout(m_conf.connectionTimeout);
			conn.setReadTimeout(m_conf.socketTimeout);
			conn.setRequestMethod("PUT");
			conn.setDoOutput(true);
			long total = file.length();
			conn.setFixedLengthStreamingMode(total);
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			conn.setRequestProperty("Authorization", "OSS " + token.getTempAK() + ":" + token.getTempSK());
			conn.setRequestProperty("x-oss-security-token", String.valueOf(token.getSecurityToken()));
			if(request.getCallbackParam() != null && !request.getCallbackParam().isEmpty())
			{
				String json = new Gson().toJson(new HashMap<String, String>(request.getCallbackParam()));
				conn.setRequestProperty("x-oss-callback", Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)));
			}
			OSSProgressCallback<PutObjectRequest> progress = request.getProgressCallback();
			try(InputStream in = new FileInputStream(file); OutputStream out = conn.getOutputStream())
			{
				byte[] buf = new byte[16 * 1024];
				long done = 0;
				int n;
				while((n = in.read(buf)) > 0)
				{
					if(task != null && task.isCanceled())
					{
						throw new ClientException("Task is canceled");
					}
					out.write(buf, 0, n);
					done += n;
					if(progress != null)
					{
						progress.onProgress(request, done, total);
					}
				}
			}
			int code = conn.getResponseCode();
			InputStream body = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			String text = body == null ? "" : readText(body);
			if(code != 200)
			{
				throw new ServiceException(code, "upload of " + request.getObjectKey() + " refused", text);
			}
			return new PutObjectResult(code, request.getCallbackParam() != null ? text : null);
		}
		catch(IOException e)
		{
			throw new ClientException(e.toString(), e);
		}
		finally
		{
			if(conn != null)
			{
				conn.disconnect();
			}
		}
	}

	static String readText(InputStream in) throws IOException
	{
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while((n = in.read(b)) > 0)
		{
			buf.write(b, 0, n);
		}
		in.close();
		return buf.toString("UTF-8");
	}
}
