/*
 * Builds a JSON body from the user's id, access token and extra key/value pairs, posts it to an
 * endpoint whose address comes from the FCBizConfig singleton, and decodes the answer into an
 * entity or a state string. A background form wraps the same post-and-decode steps in a Call and
 * hands it to async. The async getUsrInfoById chains onto the blocking overload and writes the
 * result into the contacts database before answering. getBlockedList goes through SettingBiz and
 * stores each blocked user in a database file named after the logged-in user.
 */
package cn.garmevio.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.apiManage.utils.ServerJsonUtil;
import cn.garmevio.contacts.utils.ContactsDbUtils;
import cn.garmevio.facechatlib.FCLogin.FCBizConfig;
import cn.garmevio.facechatlib.FCLogin.entity.FCBaseRespInfo;
import cn.garmevio.facechatlib.FCLogin.entity.FCMsgUsrInfoList;
import cn.garmevio.facechatlib.IM.ThreadPoolUtil;
import cn.garmevio.facechatlib.IM.entity.CommonEntity;
import cn.garmevio.facechatlib.IM.entity.FCIMInfo;
import cn.garmevio.facechatlib.IM.entity.FCSysIMInfoList;
import cn.garmevio.facechatlib.utis.FCRequestUtil;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.msglib.mqtt.entity.SysWarmingBean;
import cn.garmevio.setting.entity.BlockedListInfo;
import cn.garmevio.setting.utils.SettingBiz;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The IM part of the app's own server: the IM token, notices (unread system messages, marking
 * them read), stranger info, video invite answers, reports, the robot chat, partner state and the
 * block list. The blocking calls run on the caller's thread; the forms with a Handler run on a
 * pool thread and deliver the answer through the handler (or on the pool thread without one).
 */
public class FCIMBiz
{
	/**
	 * One request's post-and-decode step, held back so async can run it on a pool thread instead
	 * of the caller's.
	 */
	interface Call<T>
	{
		T run();
	}

	/**
	 * The call runs even when callback is null, so the request still reaches the server and its
	 * answer is dropped. The two-step markReadAllMsg and setMsgsToReaded rely on this. A null
	 * result from the call is still delivered to the callback.
	 */
	static <T> void async(final Handler handler, final RequestCallback<T> callback, final Call<T> call)
	{
		ThreadPoolUtil.getInstance().addTaskInMyThPool(new Runnable()
		{
			@Override
			public void run()
			{
				final T info = call.run();
				if(callback == null)
				{
					return;
				}
				if(handler != null)
				{
					// The callback runs on the handler's looper thread, for example the UI thread
					// for a main-looper handler, while the request itself stays on the pool
					// thread.
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							callback.callback(info);
						}
					});
				}
				else
				{
					callback.callback(info);
				}
			}
		});
	}

	/**
	 * user_id and access_token always come first; pairs are read two at a time as key then value.
	 * For ("msg_type", "7", "is_read", "0"), i=0 puts msg_type, i=2 puts is_read, and i=4 ends the
	 * loop. An odd last element has no partner and is skipped. Keys must be Strings because of the
	 * cast. A put that fails is printed, and the object comes back with the pairs put before it.
	 */
	static JSONObject params(String user_id, String access_token, Object... pairs)
	{
		JSONObject params = new JSONObject();
		try
		{
			params.put("user_id", user_id);
			params.put("access_token", access_token);
			for(int i = 0; i + 1 < pairs.length; i += 2)
			{
				params.put((String)pairs[i], pairs[i + 1]);
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * All requests here except chatWithRobot use this path, which adds the API version and app
	 * name from FCBizConfig.
	 */
	static String post(Context context, String api, JSONObject params)
	{
		FCBizConfig config = FCBizConfig.getInstance();
		return FCRequestUtil.post(context, api, config.getApiVer(), config.getAppName(), params);
	}

	/** The MQTT token of the user, or null when the server can't be reached. */
	public static FCIMInfo getImToken(Context context, String user_id, String access_token)
	{
		return FCIMInfo.decodeFCIMInfo(post(context, FCBizConfig.getInstance().getIMToKenApi(), params(user_id, access_token)));
	}

	/** The token as the MQTT client and the IM paths use it (Constant.mqttAuth). */
	public static String IMEntryToStr(FCIMInfo info)
	{
		if(info == null)
		{
			return null;
		}
		try
		{
			JSONObject obj = new JSONObject();
			obj.put("identify", info.mIdentify);
			obj.put("expire", info.mExpire_in);
			obj.put("access_key", info.mAccess_key);
			obj.put("access_token", info.mAccess_token);
			return obj.toString();
		}
		catch(JSONException e)
		{
			return null;
		}
	}

	/** Unread notices of a type (video requests, friend requests...). */
	public static void getUnReadMsg(final Context context, String user_id, String access_token, String msg_type,
			Handler handler, RequestCallback<FCSysIMInfoList> callback)
	{
		// is_read goes as the string "0", as it does in getUnReadSysWarmingMsg.
		final JSONObject params = params(user_id, access_token, "msg_type", msg_type, "is_read", "0");
		async(handler, callback, new Call<FCSysIMInfoList>()
		{
			@Override
			public FCSysIMInfoList run()
			{
				return FCSysIMInfoList.decodeFCSysInfo(post(context, FCBizConfig.getInstance().getmGetNoticeListApi(), params));
			}
		});
	}

	/** The newest unread system warning of a type. */
	public static void getUnReadSysWarmingMsg(final Context context, String user_id, String access_token, final String msg_type,
			Handler handler, RequestCallback<SysWarmingBean> callback)
	{
		final JSONObject params = params(user_id, access_token, "msg_type", msg_type, "is_read", "0");
		async(handler, callback, new Call<SysWarmingBean>()
		{
			@Override
			public SysWarmingBean run()
			{
				// The raw answer is read twice: FCBaseRespInfo gives the code and message, and the
				// list under data.result is parsed here by hand.
				String result = post(context, FCBizConfig.getInstance().getmGetNoticeListApi(), params);
				FCBaseRespInfo base = FCBaseRespInfo.decodeBaseResponseInfo(result);
				if(base == null)
				{
					return null;
				}
				SysWarmingBean bean = new SysWarmingBean();
				bean.mCode = base.mCode;
				bean.mMsg = base.mMsg;
				// This starts as the requested type and is replaced only by the type of a listed
				// entry.
				bean.type = msg_type;
				try
				{
					// A missing data object throws and lands in the catch below. A missing result
					// array gives null.
					JSONArray list = new JSONObject(result).getJSONObject("data").optJSONArray("result");
					// Three cases apply. With code 0 and a non-empty list, the fields come from
					// the last array entry: for [A, B] that is B, with end_time "0" and
					// cmp_type_text "" when absent. With code 0 and an empty or missing list, the
					// code becomes -1. With any other code, the server's code is kept.
					if(base.mCode == 0 && list != null && list.length() > 0)
					{
						JSONObject last = list.getJSONObject(list.length() - 1);
						bean.type = last.optString("type", msg_type);
						bean.end_time = last.optString("end_time", "0");
						bean.cmp_type_text = last.optString("cmp_type_text", "");
					}
					else if(base.mCode == 0)
					{
						bean.mCode = -1;
					}
				}
				catch(JSONException e)
				{
					// This also replaces a non-zero server code with -1 when the body has no data
					// object.
					bean.mCode = -1;
				}
				return bean;
			}
		});
	}

	/**
	 * Runs on the pool with no handler or callback, so the answer is not seen by anyone.
	 */
	public static void markReadAllMsg(Context context, String user_id, String access_token, String msg_type)
	{
		markReadAllMsg(context, user_id, access_token, msg_type, null, null);
	}

	public static void markReadAllMsg(final Context context, String user_id, String access_token, String msg_type,
			Handler handler, RequestCallback<FCBaseRespInfo> callback)
	{
		final JSONObject params = params(user_id, access_token, "msg_type", msg_type);
		async(handler, callback, new Call<FCBaseRespInfo>()
		{
			@Override
			public FCBaseRespInfo run()
			{
				return FCBaseRespInfo.decodeBaseResponseInfo(post(context, FCBizConfig.getInstance().getmMarkReadAll(), params));
			}
		});
	}

	/**
	 * Same as the seven-argument form with no handler or callback; the answer is dropped.
	 */
	public static void setMsgsToReaded(Context context, String msg_ids, int count, String user_id, String access_token)
	{
		setOneMsgToReaded(context, msg_ids, count, user_id, access_token, null, null);
	}

	/** Marks the notices msg_ids ("1,2,3", count of them) read. */
	public static void setOneMsgToReaded(final Context context, String msg_ids, int count, String user_id, String access_token,
			Handler handler, RequestCallback<FCBaseRespInfo> callback)
	{
		// count is sent as a number next to the comma-joined ids and is not checked against them.
		final JSONObject params = params(user_id, access_token, "notice_id", msg_ids, "count", count);
		async(handler, callback, new Call<FCBaseRespInfo>()
		{
			@Override
			public FCBaseRespInfo run()
			{
				return FCBaseRespInfo.decodeBaseResponseInfo(post(context, FCBizConfig.getInstance().getHaveReadNoticeMsg(), params));
			}
		});
	}

	/** Info of the users ids ("a,b"); blocking. */
	public static FCMsgUsrInfoList getUsrInfoById(Context context, String user_id, String access_token, String ids, int count)
	{
		JSONObject params = params(user_id, access_token, "user_ids", ids, "count", count);
		return FCMsgUsrInfoList.decodeFCMsgUsrInfoList(post(context, FCBizConfig.getInstance().getUserInfoByIDApi(), params));
	}

	/** Fetches the users' info and refreshes the contacts database with it before answering. */
	public static void getUsrInfoById(final Context context, final String user_id, final String access_token, final String ids,
			final int count, Handler handler, RequestCallback<FCMsgUsrInfoList> callback, final ContactsDbUtils userDb,
			final List<CommonEntity> noticeList)
	{
		// The blocking overload runs on the pool thread, so the database refresh below finishes
		// before the callback is posted.
		async(handler, callback, new Call<FCMsgUsrInfoList>()
		{
			@Override
			public FCMsgUsrInfoList run()
			{
				FCMsgUsrInfoList info = getUsrInfoById(context, user_id, access_token, ids, count);
				// Only a decoded answer with mCode 0 touches the database; with a null userDb the
				// info is still returned. noticeList is passed through unchanged.
				if(info != null && info.mCode == 0 && userDb != null)
				{
					userDb.refreshFriendInfos(info.mUsrInfoList, noticeList);
				}
				return info;
			}
		});
	}

	public static void acceptVideoInvite(final Context context, String room_id, String user_id, String access_token,
			Handler handler, RequestCallback<FCBaseRespInfo> callback)
	{
		final JSONObject params = params(user_id, access_token, "room_id", room_id);
		async(handler, callback, new Call<FCBaseRespInfo>()
		{
			@Override
			public FCBaseRespInfo run()
			{
				FCBaseRespInfo info = FCBaseRespInfo.decodeBaseResponseInfo(post(context, FCBizConfig.getInstance().getAccessVideoChatApi(), params));
				if(info != null)
				{
					// Marks which of the two video requests produced this answer. A null decode is
					// passed on without the mark.
					info.videoChooseAction = "accept_video_chat";
				}
				return info;
			}
		});
	}

	public static void refuseVideoInvite(final Context context, String room_id, String user_id, String access_token,
			Handler handler, RequestCallback<FCBaseRespInfo> callback)
	{
		final JSONObject params = params(user_id, access_token, "room_id", room_id);
		async(handler, callback, new Call<FCBaseRespInfo>()
		{
			@Override
			public FCBaseRespInfo run()
			{
				FCBaseRespInfo info = FCBaseRespInfo.decodeBaseResponseInfo(post(context, FCBizConfig.getInstance().getRefuseVideoChatApi(), params));
				if(info != null)
				{
					info.videoChooseAction = "refuse_video_chat";
				}
				return info;
			}
		});
	}

	/** Reports a user (cmp_type: why, content: the message shown). */
	public static void complainUser(final Context context, String user_id, String access_token, String cmp_type, String content,
			String complain_id, Handler handler, RequestCallback<FCBaseRespInfo> callback)
	{
		final JSONObject params = params(user_id, access_token, "cmp_type", cmp_type, "content", content, "complain_user_id", complain_id);
		async(handler, callback, new Call<FCBaseRespInfo>()
		{
			@Override
			public FCBaseRespInfo run()
			{
				return FCBaseRespInfo.decodeBaseResponseInfo(post(context, FCBizConfig.getInstance().getComplainUserApi(), params));
			}
		});
	}

	/** Asks the official robot to answer a message of the given type; blocking. */
	public static FCBaseRespInfo chatWithRobot(Context context, String user_id, String access_token, String api, String apiVer,
			String appName, String msg_type, String content)
	{
		JSONObject params = params(user_id, access_token, "msg_type", msg_type, "content", content);
		// The endpoint, API version and app name come from the caller, not FCBizConfig, and
		// ServerJsonUtil is called without a Context.
		return FCBaseRespInfo.decodeBaseResponseInfo(ServerJsonUtil.post(api, apiVer, appName, params));
	}

	/**
	 * How a message to a partner goes now: "send_on_line", "send_off_line", "can_no_send", or
	 * "sender_token_expire" when the login ran out. Without an answer it is "send_off_line" (a
	 * normal send, which then fails on its own).
	 */
	public static String checkPartnerState(Context context, String user_id, String access_token, String peer_id, String type)
	{
		String result = post(context, FCBizConfig.getInstance().getmCheckPartnerState(), params(user_id, access_token, "partner_id", peer_id, "type", type));
		try
		{
			JSONObject obj = new JSONObject(result);
			// Code 205 is checked before data is read, so an expired login wins over anything in
			// data. A missing code, a missing data or status object, or a body that does not parse
			// all end in the catch.
			if(obj.getInt("code") == 205)
			{
				return "sender_token_expire";
			}
			JSONObject data = obj.getJSONObject("data");
			// For {"code":0,"data":{"status":{"code":0},"result":"send_on_line"}} the answer is
			// "send_on_line". Any other status code falls through to "send_off_line".
			if(data.getJSONObject("status").getInt("code") == 0)
			{
				return data.getString("result");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return "send_off_line";
	}

	/** Copies the user's block list from the server into the contacts database. */
	public static void getBlockedList(final Context context)
	{
		// SettingBiz is given a handler on the main looper.
		SettingBiz.getBlockedList(context, new Handler(Looper.getMainLooper()), new RequestCallback<BlockedListInfo>()
		{
			@Override
			public void callback(BlockedListInfo info)
			{
				// If the info, its data or its result list is missing, nothing is written.
				if(info == null || info.getData() == null || info.getData().getResult() == null)
				{
					return;
				}
				// Each user has their own database file: the stored USER_ID followed by
				// "FaceChatContacts.db", for example "1001FaceChatContacts.db" for id "1001".
				String dbName = FCTagMgr.GetTagValue(context, FCTags.USER_ID) + "FaceChatContacts.db";
				ContactsDbUtils db = ContactsDbUtils.getInstance(context, dbName, null, ContactsDbUtils.DATA_EVERSION);
				for(BlockedListInfo.DataBean.ResultBean blocked : info.getData().getResult())
				{
					// A blocked user who is already stored as a friend is updated in place; any
					// other blocked user is written as a stranger.
					if(db.isFriendInfoExist(blocked.getUser_id()))
					{
						db.addOrUpdateFromBlockList(blocked);
					}
					else
					{
						db.addOrUpdateStrangerFromBlockedList(blocked);
					}
				}
			}
		});
	}
}
