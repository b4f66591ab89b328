/*
 * Builds and runs one blocking HTTP request per call through HttpURLConnection and keeps no state
 * between calls, so one instance can serve any number of requests.
 */
package cn.garmevio.msglib.mqtt;

import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * Plain HTTP for the IM sender: form fields in, answer text out.
 */
public class HttpExecutor
{
	/**
	 * Sends params as an url-encoded form (in the query for GET) with the extra headers, and
	 * returns the body of a 2xx answer, else null. Null timeouts mean 10 s.
	 */
	public String openUrl2(String url, String method, List<Pair<String, String>> params, Map<String, String> headers,
			Integer connectTimeoutMs, Integer readTimeoutMs)
	{
		HttpURLConnection conn = null;
		try
		{
			// Fields are joined as key=value with '&' and a null value becomes empty, e.g.
			// [("a","x y"),("b",null)] gives "a=x+y&b="; a null key makes URLEncoder.encode throw,
			// which ends as null below.
			StringBuilder form = new StringBuilder();
			if(params != null)
			{
				for(Pair<String, String> p : params)
				{
					if(form.length() > 0)
					{
						form.append('&');
					}
					form.append(URLEncoder.encode(p.first, "UTF-8")).append('=').append(URLEncoder.encode(p.second == null ? "" : p.second, "UTF-8"));
				}
			}
			// Any method other than POST, in any letter case, is sent as GET.
			boolean isPost = "POST".equalsIgnoreCase(method);
			if(!isPost && form.length() > 0)
			{
				url = url + (url.contains("?") ? "&" : "?") + form;
			}
			conn = (HttpURLConnection)new URL(url).openConnection();
			conn.setRequestMethod(isPost ? "POST" : "GET");
			conn.setConnectTimeout(connectTimeoutMs == null ? 10000 : connectTimeoutMs);
			conn.setReadTimeout(readTimeoutMs == null ? 10000 : readTimeoutMs);
			// These are set before the POST Content-Type, so for POST a caller's own Content-Type
			// is overwritten.
			if(headers != null)
			{
				for(Map.Entry<String, String> h : headers.entrySet())
				{
					conn.setRequestProperty(h.getKey(), h.getValue());
				}
			}
			if(isPost)
			{
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
				// The body has to be written before getResponseCode, which is what sends the
				// request.
				OutputStream os = conn.getOutputStream();
				os.write(form.toString().getBytes("UTF-8"));
				os.close();
			}
			// Integer division maps 200 to 299 onto 2; any other status returns null without
			// reading the body.
			if(conn.getResponseCode() / 100 != 2)
			{
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while((n = in.read(buf)) != -1)
			{
				out.write(buf, 0, n);
			}
			in.close();
			// Decoded as UTF-8 whatever charset the answer declares.
			return out.toString("UTF-8");
		}
		catch(Exception e)
		{
			// Encoding errors, timeouts and network failures all end as null, the same as a
			// non-2xx status, so callers cannot tell them apart.
			e.printStackTrace();
			return null;
		}
		finally
		{
			if(conn != null)
			{
				conn.disconnect();
			}
		}
	}
}
