/*
 * Parses a JSON response string into a BeautyIdToPocoIdInfo holding poco_id, pwd_hash and account
 * status, plus an optional token set. Like the other decoders, it reads data only when the outer
 * code is 200 and reads the payload only when ret_code is 0, and it returns null on any parse
 * failure.
 */
package cn.garmevio.login2.entity;

import cn.garmevio.apiManage.BaseResponseInfo;

import org.json.JSONObject;

public class BeautyIdToPocoIdInfo extends BaseResponseInfo
{
	public String pocoId;
	public String pwdHash;
	public String accountStatus;
	public String accessToken;
	public String refreshToken;
	public String expireTime;
	public static BeautyIdToPocoIdInfo decodeBeautyIdToPocoIdInfo(String str)
	{
		BeautyIdToPocoIdInfo out = null;

		try
		{
			JSONObject json = new JSONObject(str);
			if(json.getInt("code") == 200)
			{
				json = json.getJSONObject("data");
				out = new BeautyIdToPocoIdInfo();
				int code = json.getInt("ret_code");
				out.mCode = code;
				out.mMsg = json.getString("ret_msg");
				out.mNotice = json.getString("ret_notice");
				if(code == 0 && json.has("ret_data"))
				{
					json = json.getJSONObject("ret_data");
					out.pocoId = json.getString("poco_id");
					out.pwdHash = json.getString("pwd_hash");
					out.accountStatus = json.getString("account_status");
					// The token object reuses the key access_token for its own nested access_token
					// field; when it is absent, the three token fields stay null.
					if(json.has("access_token"))
					{
						json = json.getJSONObject("access_token");
						out.accessToken = json.getString("access_token");
						out.refreshToken = json.getString("refresh_token");
						out.expireTime = json.getString("expire_time");
					}
				}
			}
			else
			{
				out = new BeautyIdToPocoIdInfo();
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
