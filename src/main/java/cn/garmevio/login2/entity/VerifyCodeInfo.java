/*
 * Parses a verification-code response into a VerifyCodeInfo with an optional code and check
 * result. Unlike the other decoders here, decodeVerifyCodeInfo does not catch failures: malformed
 * text or a missing required key propagates JSONException to the caller instead of returning null.
 */
package cn.garmevio.login2.entity;

import cn.garmevio.apiManage.BaseResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyCodeInfo extends BaseResponseInfo
{
	public String mCheckResult;
	public String mVerifyCode;

	public static final class VerifyCodeEntry
	{
		public final static String CODE = "ret_code";
		public final static String MSG = "ret_msg";
		public final static String NOTICE = "ret_notice";
		public final static String CHECK_RESULT = "check_result";
		/**
		 * This key is read inside ret_data, which is a different object from the outer envelope,
		 * whose own code key holds the status such as 200.
		 */
		public final static String VERIFY_CODE = "code";
	}

	public static VerifyCodeInfo decodeVerifyCodeInfo(String str) throws JSONException {
		JSONObject json = new JSONObject(str);
		VerifyCodeInfo out;
		if (json.getInt("code") == 200) {
			json = json.getJSONObject("data");
			out = new VerifyCodeInfo();
			int code = json.getInt(VerifyCodeEntry.CODE);
			out.mCode = json.getInt(VerifyCodeEntry.CODE);
			out.mMsg = json.getString(VerifyCodeEntry.MSG);
			out.mNotice = json.getString(VerifyCodeEntry.NOTICE);
			// Both payload keys are optional, so a success with an empty ret_data leaves both
			// fields null.
			if (code == 0 && json.has("ret_data")) {
				json = json.getJSONObject("ret_data");
				if (json.has(VerifyCodeEntry.VERIFY_CODE)) {
					out.mVerifyCode = json.getString(VerifyCodeEntry.VERIFY_CODE);
				}
				if (json.has(VerifyCodeEntry.CHECK_RESULT)) {
					out.mCheckResult = json.getString(VerifyCodeEntry.CHECK_RESULT);
				}
			}
		} else {
			out = new VerifyCodeInfo();
			out.mCode = json.getInt("code");
		}
		return out;
	}

	@Override
	public String toString()
	{
		return "VerifyCodeInfo{" +
			"mCode=" + mCode +
			", mMsg='" + mMsg + '\'' +
			", mNotice='" + mNotice + '\'' +
			", mCheckResult='" + mCheckResult + '\'' +
			", mVerifyCode='" + mVerifyCode + '\'' +
			'}';
	}
}
