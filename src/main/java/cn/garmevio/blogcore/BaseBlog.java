package cn.garmevio.blogcore;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;

import cn.garmevio.tianutils.NetCore2;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * What every blog keeps: its context and network core, the token of the bound account and its
 * expiry, the last error (a WeiboInfo code or the blog's own), and the OAuth helpers.
 * Each blog says how to sign in (GetAuthorizeUrl, SetCallbackParams), who the user is, whom the
 * user follows, and how to post.
 */
public abstract class BaseBlog
{
	protected Context m_context;
	protected NetCore2 m_net;
	protected int m_blogType;
	protected String m_accessToken;
	/** When the token runs out, in milliseconds since 1970. */
	protected long m_deadline;

	public int LAST_ERROR;

	public BaseBlog(Context context)
	{
		m_context = context;
		m_net = new NetCore2();
	}

	public abstract String GetAuthorizeUrl();

	public abstract boolean SetCallbackParams(Bundle params);

	public abstract UserInfo GetUserInfo();

	public abstract IdolInfos GetIdolList(int startIndex, int count);

	public abstract String SendMsg(String msg, String pic, Float longitude, Float latitude);

	public void SetAccessToken(String token)
	{
		m_accessToken = token;
	}

	public String GetAccessToken()
	{
		return m_accessToken;
	}

	/**
	 * expiresIn is in seconds from now, as the blogs answer it; the deadline follows from it.
	 */
	public void SetExpiresIn(String expiresIn)
	{
		SetDeadline(expiresIn);
	}

	public void SetDeadline(String expiresIn)
	{
		try
		{
			SetDeadline(System.currentTimeMillis() + Long.parseLong(expiresIn.trim()) * 1000L);
		}
		catch(Exception e)
		{
			m_deadline = 0;
		}
	}

	public void SetDeadline(long deadline)
	{
		m_deadline = deadline;
	}

	public static String Encode(String str)
	{
		if(str == null)
		{
			return "";
		}
		try
		{
			return URLEncoder.encode(str, "UTF-8");
		}
		catch(Exception e)
		{
			return str;
		}
	}

	/**
	 * Percent-encoding as OAuth 1.0 signs it (RFC 3986: space is %20, '~' stays, '*' is %2A).
	 */
	public static String Encode2(String str)
	{
		return Encode(str).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}

	public static String Decode(String str)
	{
		if(str == null)
		{
			return null;
		}
		try
		{
			return URLDecoder.decode(str, "UTF-8");
		}
		catch(Exception e)
		{
			return str;
		}
	}

	/**
	 * "a=1&b=2" to a Bundle of decoded strings.
	 */
	public static Bundle DecodeParams(String params)
	{
		Bundle bundle = new Bundle();
		if(params != null)
		{
			for(String pair : params.split("&"))
			{
				int eq = pair.indexOf('=');
				if(eq > 0)
				{
					bundle.putString(Decode(pair.substring(0, eq)), Decode(pair.substring(eq + 1)));
				}
			}
		}
		return bundle;
	}

	/**
	 * The OAuth 1.0 parameters of one request (HMAC-SHA1), the extra parameters among them, the
	 * signature last. token may be null (asking for a request token).
	 */
	public static ArrayList<BlogNameValuePair> GetOauthParams(String method, String url, String consumerKey, String consumerSecret, OAuthToken token, ArrayList<BlogNameValuePair> extraParams)
	{
		ArrayList<BlogNameValuePair> params = new ArrayList<BlogNameValuePair>();
		params.add(new BlogNameValuePair("oauth_consumer_key", consumerKey));
		params.add(new BlogNameValuePair("oauth_nonce", UUID.randomUUID().toString().replace("-", "")));
		params.add(new BlogNameValuePair("oauth_signature_method", "HMAC-SHA1"));
		params.add(new BlogNameValuePair("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000)));
		params.add(new BlogNameValuePair("oauth_version", "1.0"));
		if(token != null && token.m_token != null)
		{
			params.add(new BlogNameValuePair("oauth_token", token.m_token));
		}
		if(extraParams != null)
		{
			params.addAll(extraParams);
		}

		// The signed base: the method, the URL without its query, then every parameter (the
		// query's too) sorted by name and value.
		ArrayList<BlogNameValuePair> all = new ArrayList<BlogNameValuePair>(params);
		String baseUrl = url;
		int q = url.indexOf('?');
		if(q >= 0)
		{
			baseUrl = url.substring(0, q);
			Bundle query = DecodeParams(url.substring(q + 1));
			for(String key : query.keySet())
			{
				all.add(new BlogNameValuePair(key, query.getString(key)));
			}
		}
		Collections.sort(all, new Comparator<BlogNameValuePair>()
		{
			@Override
			public int compare(BlogNameValuePair a, BlogNameValuePair b)
			{
				int c = Encode2(a.m_name).compareTo(Encode2(b.m_name));
				return c != 0 ? c : Encode2(a.m_value).compareTo(Encode2(b.m_value));
			}
		});
		StringBuilder paramStr = new StringBuilder();
		for(BlogNameValuePair p : all)
		{
			if(paramStr.length() > 0)
			{
				paramStr.append('&');
			}
			paramStr.append(Encode2(p.m_name)).append('=').append(Encode2(p.m_value));
		}
		String base = method.toUpperCase() + "&" + Encode2(baseUrl) + "&" + Encode2(paramStr.toString());
		String key = Encode2(consumerSecret) + "&" + (token != null && token.m_tokenSecret != null ? Encode2(token.m_tokenSecret) : "");
		try
		{
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
			String signature = Base64.encodeToString(mac.doFinal(base.getBytes("UTF-8")), Base64.NO_WRAP);
			params.add(new BlogNameValuePair("oauth_signature", signature));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return params;
	}

	/** One account of a blog: the user, or one the user follows. */
	public static class UserInfo
	{
		public int m_blogType;
		public String m_id;
		public String m_name;
		public String m_nickname;
		public String m_headUrl;
		public String m_headUrl2;
	}

	/** One page of the accounts the user follows. */
	public static class IdolInfos
	{
		public int m_currentIndex;
		public int m_total;
		public ArrayList<UserInfo> m_infos;
	}

	/** An OAuth 1.0 token and its secret. */
	public static class OAuthToken
	{
		public String m_token;
		public String m_tokenSecret;

		public OAuthToken()
		{
		}

		public OAuthToken(String token, String tokenSecret)
		{
			m_token = token;
			m_tokenSecret = tokenSecret;
		}
	}

	/** One request parameter. */
	public static class BlogNameValuePair
	{
		public String m_name;
		public String m_value;

		public BlogNameValuePair(String name, String value)
		{
			m_name = name;
			m_value = value;
		}

		public String getName()
		{
			return m_name;
		}

		public String getValue()
		{
			return m_value;
		}
	}
}
