/*
 * Parses a JSON reply string into a SetFreindRemarkInfo, using setters inherited from
 * DeleteFriendInfo for code, message, data, client_code and ver. The only payload is an integer
 * "result", read when the inner status code is 0. Code 205 sends a logout broadcast and returns
 * null, as do other codes and any JSON error.
 */
package cn.garmevio.contacts.entity;

import android.content.Context;

import cn.garmevio.facechatlib.utis.MsgUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置好友备注信息 解析类
 */
public class SetFreindRemarkInfo extends DeleteFriendInfo {
	private static final String TAG = "SetFreindRemarkInfo";

	/**
	 * Returns null for empty input, non-200 codes and missing keys. With an inner status code
	 * other than 0, the status is stored but setResult is never called.
	 */
	public static SetFreindRemarkInfo encodeSetFreindRemarkInfo(Context context, String strJson) {
		SetFreindRemarkInfo setfreinfo = null;
		DataBean dataBean = null;

		try {
			if (strJson != null && strJson.length() > 0) {
				JSONObject jsonObject = new JSONObject(strJson);
				switch (jsonObject.getInt("code")) {
					case 200:
						setfreinfo = new SetFreindRemarkInfo();
						if (jsonObject.has("data")) {
							JSONObject data = jsonObject.getJSONObject("data");
							dataBean = new DataBean();
							JSONObject status = data.getJSONObject("status");
							DataBean.StatusBean statusBean = new DataBean.StatusBean();
							statusBean.setCode(status.getInt("code"));
							statusBean.setMsg(status.getString("msg"));
							if (status.getInt("code") == 0) {
								dataBean.setResult(data.getInt("result"));
							}
							dataBean.setStatus(statusBean);
						}
						setfreinfo.setCode(jsonObject.getInt("code"));
						setfreinfo.setMessage(jsonObject.getString("message"));
						setfreinfo.setData(dataBean);
						setfreinfo.setClient_code(jsonObject.getInt("client_code"));
						setfreinfo.setVer(jsonObject.getString("ver"));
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
		return setfreinfo;
	}
}
