/*
 * Parses login and token refresh responses into a LoginInfo holding user id, access token, refresh
 * token and expiry, and serves as the base class for TPLoginInfo and UserInfo. Both decoders share
 * the envelope handling: outer code 200, then data with ret_code, ret_msg and ret_notice. They
 * differ in where the tokens sit, under ret_data.access_info for login and directly under ret_data
 * for refresh. Both return null on any parse failure.
 */
package cn.garmevio.login2.entity;

import cn.garmevio.apiManage.BaseResponseInfo;

import org.json.JSONObject;

public class LoginInfo extends BaseResponseInfo
{
	public String mAccessToken;
	public String mUserId;
	public String mExpireTime;
	public String mRefreshToken;

	public static final class LoginEntry
	{
		public final static String CODE = "ret_code";
		public final static String MSG = "ret_msg";
		public final static String NOTICE = "ret_notice";
		public final static String ACCESS_TOKEN = "access_token";
		public final static String REFRESH_TOKEN = "refresh_token";
		public final static String EXPIRE_TIME = "expire_time";
		public final static String USER_ID = "user_id";
	}

	public static LoginInfo decodeLoginInfo(String str)
	{
		LoginInfo out = null;

		try
		{
			JSONObject json = new JSONObject(str);
			if(json.getInt("code") == 200)
			{
				json = json.getJSONObject("data");
				out = new LoginInfo();
				int code = json.getInt(LoginEntry.CODE);
				out.mCode = code;
				out.mMsg = json.getString(LoginEntry.MSG);
				out.mNotice = json.getString(LoginEntry.NOTICE);
				// user_id is read first from ret_data; if access_info also has one, that value
				// overwrites it, so the nested id wins.
				if(code == 0 && json.has("ret_data"))
				{
					json = json.getJSONObject("ret_data");
					if(json.has(LoginEntry.USER_ID))
					{
						out.mUserId = json.getString(LoginEntry.USER_ID);
					}
					// Without access_info, the result carries at most a user id; with it,
					// access_token, expire_time and refresh_token are all required.
					if(json.has("access_info"))
					{
						json = json.getJSONObject("access_info");
						if(json.has(LoginEntry.USER_ID))
						{
							out.mUserId = json.getString(LoginEntry.USER_ID);
						}
						out.mAccessToken = json.getString(LoginEntry.ACCESS_TOKEN);

						// expire_time is read as a long and stored as its decimal text, so 3600
						// becomes "3600"; a value that cannot be read as a long makes the result
						// null.
						out.mExpireTime = String.valueOf(json.getLong(LoginEntry.EXPIRE_TIME));
						out.mRefreshToken = json.getString(LoginEntry.REFRESH_TOKEN);
					}
				}
			}
			else
			{
				out = new LoginInfo();
				out.mCode = json.getInt("code");
			}
		}
		catch(Throwable e)
		{
			out = null;
			e.printStackTrace();
		}
		return out;
	}

	/**
	 * Reads a refresh response, where access_token, expire_time and refresh_token sit directly in
	 * ret_data and are required when ret_code is 0; user_id is optional.
	 */
	public static LoginInfo decodeRefreshToken(String str)
	{
		LoginInfo out = null;

		try
		{
			JSONObject json = new JSONObject(str);
			if(json.getInt("code") == 200)
			{
				json = json.getJSONObject("data");
				out = new LoginInfo();
				int code = json.getInt(LoginEntry.CODE);
				out.mCode = code;
				out.mMsg = json.getString(LoginEntry.MSG);
				out.mNotice = json.getString(LoginEntry.NOTICE);
				if(code == 0 && json.has("ret_data"))
				{
					json = json.getJSONObject("ret_data");
					if(json.has(LoginEntry.USER_ID))
					{
						out.mUserId = json.getString(LoginEntry.USER_ID);
					}
					out.mAccessToken = json.getString(LoginEntry.ACCESS_TOKEN);

					out.mExpireTime = String.valueOf(json.getLong(LoginEntry.EXPIRE_TIME));
					out.mRefreshToken = json.getString(LoginEntry.REFRESH_TOKEN);
				}
			}
			else
			{
				out = new LoginInfo();
				out.mCode = json.getInt("code");
			}
		}
		catch(Throwable e)
		{
			out = null;
			e.printStackTrace();
		}
		return out;
	}

	@Override
	public String toString()
	{
		return "LoginInfo{"
			+ "mCode=" + mCode
			+ ", mMsg='" + mMsg + '\''
			+ ", mNotice='" + mNotice + '\''
			+ ", mAccessToken='" + mAccessToken + '\''
			+ ", mUserId='" + mUserId + '\''
			+ ", mExpireTime=" + mExpireTime
			+ ", mRefreshToken='" + mRefreshToken + '\''
			+ '}';
	}
}
