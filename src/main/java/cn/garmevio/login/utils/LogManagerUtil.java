package cn.garmevio.login.utils;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import cn.garmevio.apiManage.utils.ServerJsonUtil;
import cn.garmevio.facechatlib.FCLogin.FCBizConfig;
import cn.garmevio.facechatlib.IM.ThreadPoolUtil;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.login.site.SupplementUsrInfoPageSite;
import cn.garmevio.message.utils.FCMQChatUti;
import cn.garmevio.msglib.utils.StrUtils;

/**
 * Ending the login: closing the chat connection and forgetting the user.
 */
public class LogManagerUtil
{
	/**
	 * Closes the MQTT chat connection.
	 */
	public static void closeMqtt(Context context)
	{
		FCMQChatUti.getInstance().closeMqtt();
	}

	/**
	 * Logs the user out: closes the chat connection, ends the session at the server (OAuth/Logout,
	 * on a pool thread) and clears the stored user (id, token, profile tags), so no later start
	 * runs as this user.
	 */
	public static void logOut(Context context)
	{
		closeMqtt(context);
		final FCBizConfig config = FCBizConfig.getInstance();
		final JSONObject postJson = new JSONObject();
		try
		{
			postJson.put(FCTags.USER_ID, FCTagMgr.GetTagValue(context, FCTags.USER_ID));
			postJson.put(FCTags.ACCESS_TOKEN, FCTagMgr.GetTagValue(context, FCTags.ACCESS_TOKEN));
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		ThreadPoolUtil.getInstance().addTaskInMyThPool(new Runnable()
		{
			@Override
			public void run()
			{
				ServerJsonUtil.post(config.getLogOutApi(), config.getApiVer(), config.getAppName(), postJson);
			}
		});
		FCTagMgr.clearAllUsrInfo(context);
	}

	/**
	 * A logged-in user whose sex is not known yet is sent to the page that asks for it (and the
	 * nickname).
	 */
	public static void checkForSuppleSex(Context context)
	{
		String userId = FCTagMgr.GetTagValue(context, FCTags.USER_ID);
		String token = FCTagMgr.GetTagValue(context, FCTags.ACCESS_TOKEN);
		if(StrUtils.isEmpty(userId) || StrUtils.isEmpty(token) || !StrUtils.isEmpty(FCTagMgr.GetTagValue(context, FCTags.SEX)))
		{
			return;
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("PhoneNum", FCTagMgr.GetTagValue(context, FCTags.ACCOUNT));
		params.put("nickname", FCTagMgr.GetTagValue(context, FCTags.NICKNAME));
		params.put("sex", null);
		params.put(FCTags.USER_ID, userId);
		params.put(FCTags.ACCESS_TOKEN, token);
		MyFramework.SITE_Popup(context, SupplementUsrInfoPageSite.class, params, Framework.ANIM_NONE);
	}
}
