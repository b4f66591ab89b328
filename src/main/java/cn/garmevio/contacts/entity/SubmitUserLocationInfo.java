/*
 * Parses a JSON reply string into a SubmitUserLocationInfo, using setters inherited from
 * CleanUserLocationInfo for code, message, data, client_code and ver. It stores the inner status
 * and, when that code is 0, an integer "result". Code 205 triggers a logout broadcast; that case,
 * any other non-200 code, empty input and JSON errors all return null.
 */
package cn.garmevio.contacts.entity;

import android.content.Context;

import cn.garmevio.facechatlib.utis.MsgUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交用户信息 接口
 */
public class SubmitUserLocationInfo extends CleanUserLocationInfo {
	private static final String TAG = "SubmitUserLocationInfo";

	/**
	 * The object is built only for code 200. Without "data" it is still returned with data null. A
	 * missing "message", "client_code" or "ver" makes the method return null.
	 */
	public static SubmitUserLocationInfo decodeCleanUserLocationInf(Context context, String info) {
		SubmitUserLocationInfo SubmitInfo = null;
		DataBean dataBean = null;

		try {
			if (info != null && info.length() > 0) {
				JSONObject jsonObject = new JSONObject(info);
				int code = jsonObject.getInt("code");
				switch (code) {
					case 200:
						SubmitInfo = new SubmitUserLocationInfo();
						if (jsonObject.has("data")) {
							JSONObject data = jsonObject.getJSONObject("data");
							dataBean = new DataBean();
							JSONObject status = data.getJSONObject("status");
							DataBean.StatusBean statusBean = new DataBean.StatusBean();
							statusBean.setCode(status.getInt("code"));
							statusBean.setMsg(status.getString("msg"));
							if (status.getInt("code") == 0) {
								// setResult runs only under inner status code 0; for other codes
								// only the status bean is stored.
								dataBean.setResult(data.getInt("result"));
							}
							dataBean.setStatus(statusBean);
						}
						SubmitInfo.setCode(jsonObject.getInt("code"));
						SubmitInfo.setMessage(jsonObject.getString("message"));
						SubmitInfo.setData(dataBean);
						SubmitInfo.setClient_code(jsonObject.getInt("client_code"));
						SubmitInfo.setVer(jsonObject.getString("ver"));
						break;
					case 205:
						MsgUtils.sendLogOutBroadCast(context);
						break;
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return SubmitInfo;
	}
}
