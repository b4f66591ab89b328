/*
 * Parses a JSON reply into a code, message and notice, using an outer code of 200 to decide
 * whether to read the nested data object. The static ints hold status values for comparing with
 * mCode.
 */
package cn.garmevio.apiManage;

import java.net.HttpURLConnection;

import org.json.JSONObject;

public class BaseResponseInfo {
	public static int RESPONSE_SUCCESS = HttpURLConnection.HTTP_OK;
	public static int AUTHORIZATION_EXPIRES = 205;
	public static int REFRESH_TOKEN_INVALID = 216;
	/**
	 * Stays -1 until decoding sets it. It holds the inner ret_code on a 200 reply, otherwise the
	 * outer code.
	 */
	public int mCode = -1;
	public String mMsg;
	public String mNotice;
	public static int RETURN_SUCCESS = 0;

	@Override
	public String toString() {
		return "BaseResponseInfo{" +
				"mCode=" + mCode +
				", mMsg='" + mMsg + '\'' +
				", mNotice='" + mNotice + '\'' +
				'}';
	}

	/**
	 * Returns null if result is not valid JSON or lacks a key it reads. Example:
	 * {"code":200,"data":{"ret_code":0,"ret_msg":"ok","ret_notice":""}} gives mCode 0, equal to
	 * RETURN_SUCCESS. {"code":205} gives mCode 205, with mMsg and mNotice left null.
	 */
	public static BaseResponseInfo decodeBaseResponseInfo(String result) {
		BaseResponseInfo response = null;

		try {
			JSONObject jsonObj = new JSONObject(result);
			int responseCode = jsonObj.getInt("code");

			if (responseCode == 200) {
				jsonObj = jsonObj.getJSONObject("data");
				response = new BaseResponseInfo();
				response.mCode = jsonObj.getInt(BaseResponseEntry.CODE);
				response.mMsg = jsonObj.getString(BaseResponseEntry.MSG);
				response.mNotice = jsonObj.getString(BaseResponseEntry.NOTICE);
			} else {
				response = new BaseResponseInfo();
				response.mCode = jsonObj.getInt("code");
			}
		} catch (Throwable e) {
			response = null;
			e.printStackTrace();
		}

		return response;
	}

	/**
	 * HTTP服务器返回数据字段 返回的data中的字段说明，不包括返回的data
	 */
	public static final class BaseResponseEntry {
		public static final String CODE = "ret_code";
		public static final String MSG = "ret_msg";
		public static final String NOTICE = "ret_notice";
	}
}
