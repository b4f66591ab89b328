/*
 * Parses a login response into a TPLoginInfo, which is a LoginInfo extended with a first-login
 * flag and a mobile number to check. decodeTPLoginInfo reads three optional blocks from ret_data
 * (user_info, access_info and check_mobile), each on its own, so any combination of them may be
 * filled. It returns null on any parse failure, and it sets ret_msg but not ret_notice.
 */
package cn.garmevio.login2.entity;

import org.json.JSONObject;

public class TPLoginInfo extends LoginInfo
{
	public String mCheckZoneNum;
	public String mCheckPhone;
	/**
	 * Read with getBoolean from user_info.is_first; stays false when user_info is absent.
	 */
	public boolean mIsFirst;
	public static final class TPLoginEntry
	{
		public final static String CODE = "ret_code";
		public final static String MSG = "ret_msg";
		public final static String NOTICE = "ret_notice";
		public final static String ACCESS_TOKEN = "access_token";
		public final static String REFRESH_TOKEN = "refresh_token";
		public final static String EXPIRE_TIME = "expire_time";
		public final static String USER_ID = "user_id";
		public final static String IS_FIRST = "is_first";
		public final static String ZONE_NUM = "zone_num";
		public final static String PHONE = "mobile";
		public final static String PWD = "pwd_hash";
	}

	public static TPLoginInfo decodeTPLoginInfo(String str)
	{
		TPLoginInfo out = null;

		try
		{
			JSONObject json = new JSONObject(str);
			if(json.getInt("code") == 200)
			{
				json = json.getJSONObject("data");
				out = new TPLoginInfo();
				int code = json.getInt(TPLoginEntry.CODE);
				out.mCode = code;
				out.mMsg = json.getString(TPLoginEntry.MSG);
				if(code == 0 && json.has("ret_data"))
				{
					json = json.getJSONObject("ret_data");
					// Each block is optional, but once present its keys are required: user_info
					// needs user_id and is_first, access_info needs all three token keys, and
					// check_mobile needs zone_num and mobile.
					if(json.has("user_info"))
					{
						JSONObject userJson = json.getJSONObject("user_info");
						out.mUserId = userJson.getString(TPLoginEntry.USER_ID);
						out.mIsFirst = userJson.getBoolean(TPLoginEntry.IS_FIRST);
					}

					if(json.has("access_info"))
					{
						JSONObject accessJson = json.getJSONObject("access_info");
						out.mAccessToken = accessJson.getString(TPLoginEntry.ACCESS_TOKEN);

						// Stored as the decimal text of the long, as in LoginInfo.
						out.mExpireTime = String.valueOf(accessJson.getLong(TPLoginEntry.EXPIRE_TIME));
						out.mRefreshToken = accessJson.getString(TPLoginEntry.REFRESH_TOKEN);
					}
					if (json.has("check_mobile")) {
						JSONObject mobileJson = json.getJSONObject("check_mobile");
						out.mCheckZoneNum = mobileJson.getString(TPLoginEntry.ZONE_NUM);
						out.mCheckPhone = mobileJson.getString(TPLoginEntry.PHONE);
					}
				}
			}
			else
			{
				out = new TPLoginInfo();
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
}
