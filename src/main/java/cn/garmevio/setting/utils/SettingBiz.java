/*
 * Wraps each settings-related server endpoint in a static call. The call checks connectivity,
 * builds a JSON body from the stored user_id and access_token plus its own fields, and runs the
 * request on a new background thread. Every request takes its URL, API version and app name from
 * the FCBizConfig singleton. It decodes the reply into an entity where one exists and posts the
 * outcome to the caller's Handler, so the RequestCallback runs on that handler's thread. Most
 * write calls handle a status code of 0 by setting SettingInfoMgr's datahasChange and the
 * SET_DATA_CHANG tag to "1" and saving. getAllSetting copies the server's values into local tags
 * and resets both flags to "0".
 */
package cn.garmevio.setting.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.contacts.entity.BaseEntityInfo;
import cn.garmevio.facechatlib.FCLogin.FCBizConfig;
import cn.garmevio.facechatlib.utis.FCRequestUtil;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.message.utils.MsgRecordUtil;
import cn.garmevio.setting.SettingInfoMgr;
import cn.garmevio.setting.entity.BlockedListInfo;
import cn.garmevio.setting.entity.GetAllSettingInfo;
import cn.garmevio.setting.entity.GetPartnerInfo;
import cn.garmevio.setting.entity.GetStatusListInfo;
import cn.garmevio.setting.entity.GetUserMedalInfo;
import cn.garmevio.setting.entity.GetUserMedalListInfor;
import cn.garmevio.setting.entity.PartnerSettingInfo;
import cn.garmevio.setting.entity.ThanksListInfo;
import cn.garmevio.setting.entity.UpdataAppInfo;
import cn.garmevio.utils.NetWorkUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static members and keeps no state of its own. The state its calls change lives in
 * FCTagMgr tags and the SettingInfoMgr settings object, and those writes happen on the worker
 * threads the methods start, not on the caller's thread.
 */
public class SettingBiz {
	private static final String TAG = "SettingBiz";
	/*
	* 获取全部设置的信息接口
	*
	* */
	public static void getAllSetting(final Context context, String user_id, String access_token, final Handler handler,
									 final RequestCallback<GetAllSettingInfo> callback) {
		// With no connection, this call shows a toast and returns without any callback, so a
		// caller waiting on the callback hears nothing back. getThanksList, setMsgAllow,
		// setPartnerSwitch, setTakeOffline and getPartnerList deliver null in this case instead.
		if (!NetWorkUtils.isNetworkConnected(context)) {
			Toast.makeText(context, "暂无网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		// A null handler or callback ends the call silently, because the worker thread needs both
		// to report its result.
		if (handler == null || callback == null) {
			return;
		}


		// This body carries the credentials the caller passes in. Most later methods instead read
		// user_id and access_token from FCTagMgr themselves.
		JSONObject params = new JSONObject();
		try {
			params.put("user_id", user_id);
			params.put("access_token", access_token);
		} catch (JSONException e) {
			// A JSONException is only printed, and the request still goes out with whatever keys
			// were added before it. Every method here handles body building the same way.
			e.printStackTrace();
		}
		final FCBizConfig config = FCBizConfig.getInstance();
		// Each call starts its own new thread with no pooling or cancellation. Repeated calls
		// therefore run their requests side by side, and their callbacks may arrive in any order.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The request blocks only this worker thread. TextUtils.isEmpty below treats both
				// a null and an empty reply as failure.
				String info = FCRequestUtil.post(context, config.getmGetAllStatus(), config.getApiVer(), config.getAppName(), params);
				// An empty reply skips decoding entirely and reports null to the caller.
				if (TextUtils.isEmpty(info)) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.callback(null);
						}
					});
					return;
				}
				// A null from the decoder is reported the same way as an empty reply, so the
				// caller sees one null for both failures.
				final GetAllSettingInfo allSettingInfo = GetAllSettingInfo.encodeGetAllSettingInfo(context, info);
				if (allSettingInfo == null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.callback(null);
						}
					});
				} else {
					// Only status code 0 refreshes local state. Any other code leaves the cached
					// tags as they were, but the entity is still delivered so the caller can
					// inspect the code itself.
					switch (allSettingInfo.getData().getStatus().getCode()) {
						case 0:
							//code=0时才重新赋值，否正用原有值
							FCTagMgr.SetTagValue(context, FCTags.BEAUTIFY, allSettingInfo.getData().getResult().getService_set().getBeautify());
							// These reads chain through getData().getResult() and a section getter
							// with no null checks between them. They rely on a code-0 reply
							// carrying every section: service, album, data, privacy, birthday and
							// account.
							FCTagMgr.SetTagValue(context, FCTags.ALBUM_CODE, allSettingInfo.getData().getResult().getAlbum_set().getAlbum_code());
							FCTagMgr.SetTagValue(context, FCTags.ALBUM_LOCK, allSettingInfo.getData().getResult().getAlbum_set().getAlbum_lock());
							FCTagMgr.SetTagValue(context, FCTags.ALBUM_CODE_TIME, allSettingInfo.getData().getResult().getAlbum_set().getAlbum_code_time());
							FCTagMgr.SetTagValue(context, FCTags.CLOSE_AUTO_DOWNLOAD, allSettingInfo.getData().getResult().getData_set().getClose_auto_download());
							FCTagMgr.SetTagValue(context, FCTags.MSG_ALLOW, allSettingInfo.getData().getResult().getPrivacy_set().getMsg_allow());
							FCTagMgr.SetTagValue(context, FCTags.BIRTH_BLESS, allSettingInfo.getData().getResult().getBirthday_set().getBirth_bless());

							// The account section fills the identity tags, including USER_ID. A
							// successful refresh therefore overwrites the locally stored id,
							// mobile, nickname, icon, status, medal and birthday fields with the
							// server's values.
							FCTagMgr.SetTagValue(context, FCTags.USER_ID, allSettingInfo.getData().getResult().getAccount_set().getUser_id());
							FCTagMgr.SetTagValue(context, FCTags.MOBILE, allSettingInfo.getData().getResult().getAccount_set().getMobile());
							FCTagMgr.SetTagValue(context, FCTags.NICKNAME, allSettingInfo.getData().getResult().getAccount_set().getNickname());
							FCTagMgr.SetTagValue(context, FCTags.SEX, allSettingInfo.getData().getResult().getAccount_set().getSex());
							FCTagMgr.SetTagValue(context, FCTags.USER_ICON, allSettingInfo.getData().getResult().getAccount_set().getUser_icon());
							FCTagMgr.SetTagValue(context, FCTags.STATUS, allSettingInfo.getData().getResult().getAccount_set().getStatus());
							FCTagMgr.SetTagValue(context, FCTags.MEDAL, allSettingInfo.getData().getResult().getAccount_set().getMedal());
							FCTagMgr.SetTagValue(context, FCTags.FACE_ACCOUNT, allSettingInfo.getData().getResult().getAccount_set().getFace_account());
							FCTagMgr.SetTagValue(context, FCTags.FACE_EDITABLE, allSettingInfo.getData().getResult().getAccount_set().getFace_editable());
							FCTagMgr.SetTagValue(context, FCTags.BIRTHDAY, allSettingInfo.getData().getResult().getAccount_set().getBirthday());
							FCTagMgr.SetTagValue(context, FCTags.BIRTH_EDITABLE, allSettingInfo.getData().getResult().getAccount_set().getBirth_editable());
							FCTagMgr.SetTagValue(context, FCTags.IS_BIRTHDAY, allSettingInfo.getData().getResult().getAccount_set().getIs_birthday());
							//设置页 设置是否下载标志位 0-不需要下载；1-需要下载
							FCTagMgr.SetTagValue(context, FCTags.SET_DATA_CHANG, "0");
							// Setting datahasChange to "0" and saving keeps the settings object in
							// step with the SET_DATA_CHANG tag set just above. After this full
							// fetch, both report that no reload is pending until a later write
							// call sets them to "1" again.
							SettingInfoMgr.GetSettingInfo(context).setDatahasChange("0");
							SettingInfoMgr.Save(context);
							break;
					}
					// Any decoded entity goes back to the caller on the handler's thread, whatever
					// its status code.
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.callback(allSettingInfo);
						}
					});
				}
			}
		}).start();
	}

	/*
	* 是否升级app统一接口
	* */
	public static void isUpdateApp(final Context context, final Handler handler, final RequestCallback<UpdataAppInfo> callback) {
		if (!NetWorkUtils.isNetworkConnected(context)) {
			Toast.makeText(context, "暂无网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		if (handler == null || callback == null) {
			return;
		}

		// The update check needs no user fields, so no body is built before the thread starts.
		final FCBizConfig config = FCBizConfig.getInstance();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// This is a GET with null params, so neither user_id nor access_token is sent.
				String info = FCRequestUtil.get(context, config.getmUpdateAppApi(), config.getApiVer(), config.getAppName(), null);
				// There is no empty-reply check here, unlike getAllSetting. Whatever the decoder
				// makes of the reply is delivered as is, and local state is not touched.
				final UpdataAppInfo updataAppInfo = UpdataAppInfo.decodeUpdataAppInfo(context, info);
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.callback(updataAppInfo);
					}
				});
			}
		}).start();
	}

	/*
	*  获取历史状态记录
	* */
	public static void getStatusList(final Context context, int page, int page_size, final Handler handler, final RequestCallback<GetStatusListInfo> callback) {
		if (!NetWorkUtils.isNetworkConnected(context)) {
			Toast.makeText(context, "暂无网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		// Credentials are read from tags under the literal keys "user_id" and "access_token". This
		// method and the ones below it depend on those tags having been written before they are
		// called.
		String user_id = FCTagMgr.GetTagValue(context, "user_id");
		String access_token = FCTagMgr.GetTagValue(context, "access_token");
		JSONObject params = new JSONObject();
		try {
			params.put("user_id", user_id);
			params.put("access_token", access_token);
			// page and page_size go through unchanged as JSON numbers. Nothing checks their range,
			// so zero or negative values reach the server as given.
			params.put("page", page);
			params.put("page_size", page_size);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This check runs after the body is built. A null handler or callback therefore discards
		// the prepared params without sending anything.
		if (handler == null || callback == null) {
			return;
		}

		final FCBizConfig config = FCBizConfig.getInstance();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String info = FCRequestUtil.post(context, config.getmGetStatusList(), config.getApiVer(), config.getAppName(), params);
				// The status list is decoded by GetStatusListInfo.decodeNearUserInfo and passed
				// straight on, with nothing cached locally.
				final GetStatusListInfo statusListInfo = GetStatusListInfo.decodeNearUserInfo(context, info);
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.callback(statusListInfo);
					}
				});
			}
		}).start();
	}

	/*
	* 设置默认状态
	* */
	public static void setDefaultStatus(final Context context, String sta_id, final Handler handler, final RequestCallback<BaseEntityInfo> callback) {
		if (!NetWorkUtils.isNetworkConnected(context)) {
			Toast.makeText(context, "暂无网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		String user_id = FCTagMgr.GetTagValue(context, "user_id");
		String access_token = FCTagMgr.GetTagValue(context, "access_token");
		JSONObject params = new JSONObject();
		try {
			params.put("user_id", user_id);
			params.put("access_token", access_token);
			// The chosen id is sent under default_sta_id, the same key that deleteUserStatus
			// always fills with 0.
			params.put("default_sta_id", sta_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (handler == null || callback == null) {
			return;
		}
		final FCBizConfig config = FCBizConfig.getInstance();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String info = FCRequestUtil.post(context, config.getmSetDefaultStatus(), config.getApiVer(), config.getAppName(), params);
				final BaseEntityInfo baseEntityInfo = BaseEntityInfo.decodeBaseEntityInfo(context, info);
				if (baseEntityInfo != null) {
					// On code 0, the change flag is set to "1" so a later check sees that the
					// server copy changed since the last getAllSetting, which is the only call
					// here that sets it back to "0". Other codes leave the flag alone.
					switch (baseEntityInfo.getData().getStatus().getCode()) {
						case 0:
							//设置页 设置是否下载标志位 0-不需要下载；1-需要下载
							SettingInfoMgr.GetSettingInfo(context).setDatahasChange("1");
							FCTagMgr.SetTagValue(context, FCTags.SET_DATA_CHANG, "1");
							SettingInfoMgr.Save(context);
							break;
					}
				}
				// The callback receives the decoded entity, or null when decoding yields nothing,
				// whether or not the flag was changed.
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.callback(baseEntityInfo);
					}
				});
			}
		}).start();
	}

	/*
	* 设置用户状态
	* */
	public static synchronized void setUserStatus(Context context, String status, final Handler handler, final RequestCallback<BaseEntityInfo> callback) {
		// The synchronized modifier holds the class lock only while this setup runs on the
		// caller's thread. The request runs on the new thread outside the lock, so overlapping
		// status updates can still reach the server side by side.
		if (!NetWorkUtils.isNetworkConnected(context)) {
			Toast.makeText(context, "暂无网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		String user_id = FCTagMgr.GetTagValue(context, "user_id");
		String access_token = FCTagMgr.GetTagValue(context, "access_token");
		JSONObject params = new JSONObject();
		try {
			params.put("user_id", user_id);
			params.put("access_token", access_token);
			// status is sent as the caller's string with no empty check. A null value leaves the
			// key out, because org.json's put removes a key whose value is null.
			params.put("status", status);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (handler == null || callback == null) {
			return;
		}
		final FCBizConfig config = FCBizConfig.getInstance();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String info = FCRequestUtil.post(context, config.getmSetUserStatus(), config.getApiVer(), config.getAppName(), params);
				final BaseEntityInfo baseEntityInfo = BaseEntityInfo.decodeBaseEntityInfo(context, info);
				if (baseEntityInfo != null) {
					switch (baseEntityInfo.getData().getStatus().getCode()) {
						case 0:
							//设置页 设置是否下载标志位 0-不需要下载；1-需要下载
							SettingInfoMgr.GetSettingInfo(context).setDatahasChange("1");
							FCTagMgr.SetTagValue(context, FCTags.SET_DATA_CHANG, "1");
							SettingInfoMgr.Save(context);
							break;

					}
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.callback(baseEntityInfo);
					}
				});
			}
		}).start();
	}

	/*
	* 删除状态接口
	* */
	public static void deleteUserStatus(Context context, String sta_id, int count, final Handler handler, final RequestCallback<BaseEntityInfo> callback) {
		if (!NetWorkUtils.isNetworkConnected(context)) {
			Toast.makeText(context, "暂无网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		String user_id = FCTagMgr.GetTagValue(context, "user_id");
		String access_token = FCTagMgr.GetTagValue(context, "access_token");
		JSONObject params = new JSONObject();
		try {
			params.put("user_id", user_id);
			params.put("access_token", access_token);
			params.put("sta_id", sta_id);
			// default_sta_id is always sent as 0 here, while count is forwarded exactly as the
			// caller gives it.
			params.put("default_sta_id", 0);
			params.put("count", count);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (handler == null || callback == null) {
			return;
		}
		final FCBizConfig config = FCBizConfig.getInstance();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String info = FCRequestUtil.post(context, config.getmDeleteUserStatus(), config.getApiVer(), config.getAppName(), params);
				// A deletion reply is delivered without touching the change flag, so the settings
				// cache stays marked as it was before the call.
				final BaseEntityInfo deleteUserStatus = BaseEntityInfo.decodeBaseEntityInfo(context, info);
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.callback(deleteUserStatus);
					}
				});
			}
		}).start();
	}


	/*
   * 编辑状态顺序
   * */
	public static void setStatusOrder(Context context, final JSONObject params, final Handler handler, final RequestCallback<String> callback) {
		if (!NetWorkUtils.isNetworkConnected(context)) {
			Toast.makeText(context, "暂无网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		if (handler == null || callback == null) {
			return;
		}

		// The caller supplies the whole JSON body, including any credentials the endpoint needs,
		// and this method adds nothing to it.
		final FCBizConfig config = FCBizConfig.getInstance();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The reply is handed back as the raw string, undecoded, so the caller does its
				// own parsing and must handle an empty result itself.
				final String info = FCRequestUtil.post(context, config.getmSetStatusOrder(), config.getApiVer(), config.getAppName(), params);
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.callback(info);
					}
				});
			}
		}).start();
	}

	//保存通用设置到服务器
	public static void saveCommonSetting(Context context, HashMap<String, Integer> params, final Handler handler, final RequestCallback<BaseEntityInfo> callback) {
		if (!NetWorkUtils.isNetworkConnected(context)) {
			Toast.makeText(context, "暂无网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		String user_id = FCTagMgr.GetTagValue(context, "user_id");
		String accessToken = FCTagMgr.GetTagValue(context, "access_token");
		final JSONObject paramJson = new JSONObject();
		try {
			paramJson.put("user_id", user_id);
			paramJson.put("access_token", accessToken);

			// Each map entry becomes one key of com_set_arr, and count is taken from the built
			// object rather than from the map. For example, {"a":1,"b":0} gives com_set_arr
			// {"a":1,"b":0} and count 2.
			JSONObject com_set_arr = new JSONObject();
			// A null or empty map still sends an empty com_set_arr with count 0.
			if (params != null && params.size() > 0) {
				for (Iterator<Map.Entry<String, Integer>> paramsIterator = params.entrySet().iterator(); paramsIterator.hasNext(); ) {
					Map.Entry<String, Integer> strMap = paramsIterator.next();
					String key = strMap.getKey();
					Integer value = strMap.getValue();
					// A null Integer value makes org.json's put drop that key. So {"a":1,"b":null}
					// sends only "a" and a count of 1, not 2.
					com_set_arr.put(key, value);
				}
			}
			int length = com_set_arr.length();
			paramJson.put("com_set_arr", com_set_arr);
			paramJson.put("count", length);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (handler == null || callback == null) {
			return;
		}
		final FCBizConfig config = FCBizConfig.getInstance();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String info = FCRequestUtil.post(context, config.getmSaveCommonSetting(), config.getApiVer(), config.getAppName(), paramJson);
				final BaseEntityInfo baseEntityInfo = BaseEntityInfo.decodeBaseEntityInfo(context, info);
				if (baseEntityInfo != null) {
					switch (baseEntityInfo.getData().getStatus().getCode()) {
						case 0:
							//设置页 设置是否下载标志位 0-不需要下载；1-需要下载
							SettingInfoMgr.GetSettingInfo(context).setDatahasChange("1");
							FCTagMgr.SetTagValue(context, FCTags.SET_DATA_CHANG, "1");
							SettingInfoMgr.Save(context);
							break;

					}
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.callback(baseEntityInfo);
					}
				});
			}
		}).start();


	}


	/*
	* 提交用户反馈
	* */
	public static void suggest(final Context context, String content, final Handler handler, final RequestCallback<BaseEntityInfo> callback) {
		if (!NetWorkUtils.isNetworkConnected(context)) {
			Toast.makeText(context, "暂无网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		String user_id = FCTagMgr.GetTagValue(context, "user_id");
		String access_token = FCTagMgr.GetTagValue(context, "access_token");
		JSONObject params = new JSONObject();
		try {
			params.put("user_id", user_id);
			params.put("access_token", access_token);
			// The feedback text is sent as given, and empty content is not rejected on this side.
			params.put("content", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (handler == null || callback == null) {
			return;
		}
		final FCBizConfig config = FCBizConfig.getInstance();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String info = FCRequestUtil.post(context, config.getmSuggestApi(), config.getApiVer(), config.getAppName(), params);
				// The decoded reply is delivered as is, and local settings and flags are left
				// unchanged.
				final BaseEntityInfo baseEntityInfo = BaseEntityInfo.decodeBaseEntityInfo(context, info);
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.callback(baseEntityInfo);
					}
				});
			}
		}).start();
	}

	/*
	* 获取致谢列表
	* */
	public static void getThanksList(final Context context, int page, int page_size, final Handler handler, final RequestCallback<ThanksListInfo> callback) {
		if (!NetWorkUtils.isNetworkConnected(context)) {
			Toast.makeText(context, "暂无网络连接", Toast.LENGTH_SHORT).show();
			// A missing connection also posts a null result here, so the caller can stop waiting.
			// This path needs a non-null handler and callback, since it uses them before the null
			// check further down.
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.callback(null);
				}
			});
			return;
		}
		String user_id = FCTagMgr.GetTagValue(context, "user_id");
		String access_token = FCTagMgr.GetTagValue(context, "access_token");
		JSONObject params = new JSONObject();
		try {
			params.put("user_id", user_id);
			params.put("access_token", access_token);
			params.put("page_size", page_size);
			params.put("page", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (handler == null || callback == null) {
			return;
		}
		final FCBizConfig config = FCBizConfig.getInstance();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String info = FCRequestUtil.post(context, config.getmThanksListApi(), config.getApiVer(), config.getAppName(), params);
				// The thanks list is decoded and handed back page by page. Nothing is cached
				// locally, so each page request goes to the server.
				final ThanksListInfo thanksListInfo = ThanksListInfo.decodeThanksListInfo(context, info);
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.callback(thanksListInfo);
					}
				});
			}
		}).start();
	}

	/*
	* 获取黑名单列表
	* */
	public static void getBlockedList(final Context context, final Handler handler, final RequestCallback<BlockedListInfo> callback) {
		if (!NetWorkUtils.isNetworkConnected(context)) {
			Toast.makeText(context, "暂无网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		String user_id = FCTagMgr.GetTagValue(context, "user_id");
		String access_token = FCTagMgr.GetTagValue(context, "access_token");
		JSONObject params = new JSONObject();
		try {
			params.put("user_id", user_id);
			params.put("access_token", access_token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (handler == null || callback == null) {
			return;
		}
		final FCBizConfig config = FCBizConfig.getInstance();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String info = FCRequestUtil.post(context, config.getmBlockedListApi(), config.getApiVer(), config.getAppName(), params);
				// BlockedListInfo.decodeSearchFreind turns the reply into the blocked list, which
				// is handed back without local caching.
				final BlockedListInfo blockedListInfo = BlockedListInfo.decodeSearchFreind(context, info);
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.callback(blockedListInfo);
					}
				});
			}
		}).start();
	}

	/*
	* 设置是否允许陌生人发消息
	* */
	public static void setMsgAllow(final Context context, final String allow, final Handler handler, final RequestCallback<BaseEntityInfo> callback) {
		if (!NetWorkUtils.isNetworkConnected(context)) {
			Toast.makeText(context, "暂无网络连接", Toast.LENGTH_SHORT).show();
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.callback(null);
				}
			});
			return;
		}
		String user_id = FCTagMgr.GetTagValue(context, "user_id");
		String access_token = FCTagMgr.GetTagValue(context, "access_token");
		JSONObject params = new JSONObject();
		try {
			params.put("user_id", user_id);
			params.put("access_token", access_token);
			// allow is final because the worker thread writes the same value into the MSG_ALLOW
			// tag once the server returns code 0.
			params.put("allow", allow);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (handler == null || callback == null) {
			return;
		}
		final FCBizConfig config = FCBizConfig.getInstance();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String info = FCRequestUtil.post(context, config.getmSetMsgAllowApi(), config.getApiVer(), config.getAppName(), params);
				final BaseEntityInfo blockedListInfo = BaseEntityInfo.decodeBaseEntityInfo(context, info);
				if (blockedListInfo != null) {
					switch (blockedListInfo.getData().getStatus().getCode()) {
						case 0:
							//设置页 设置是否下载标志位 0-不需要下载；1-需要下载
							SettingInfoMgr.GetSettingInfo(context).setDatahasChange("1");
							// Storing the sent value locally keeps MSG_ALLOW current without
							// waiting for the next getAllSetting. That call would later overwrite
							// it from the server's privacy section anyway.
							FCTagMgr.SetTagValue(context, FCTags.MSG_ALLOW, allow);
							FCTagMgr.SetTagValue(context, FCTags.SET_DATA_CHANG, "1");
							SettingInfoMgr.Save(context);
							break;
					}
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.callback(blockedListInfo);
					}
				});
			}
		}).start();
	}


	/*
	* 设置生日
	* */
	public static void setBirthday(final Context context, final Long birthday, final Handler handler, final RequestCallback<BaseEntityInfo> callback) {
		if (!NetWorkUtils.isNetworkConnected(context)) {
			Toast.makeText(context, "暂无网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		String user_id = FCTagMgr.GetTagValue(context, "user_id");
		String access_token = FCTagMgr.GetTagValue(context, "access_token");
		JSONObject params = new JSONObject();
		try {
			params.put("user_id", user_id);
			params.put("access_token", access_token);
			// birthday is a boxed Long, so a null value leaves birthday_time out of the body
			// because org.json's put removes keys given null.
			params.put("birthday_time", birthday);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (handler == null || callback == null) {
			return;
		}
		final FCBizConfig config = FCBizConfig.getInstance();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String info = FCRequestUtil.post(context, config.getmBirthdaySetApi(), config.getApiVer(), config.getAppName(), params);
				final BaseEntityInfo blockedListInfo = BaseEntityInfo.decodeBaseEntityInfo(context, info);
				// The BIRTHDAY tag is not updated here, unlike MSG_ALLOW in setMsgAllow. The new
				// value appears locally only after a getAllSetting refresh, which the "1" flag
				// marks as due.
				if (blockedListInfo != null) {
					switch (blockedListInfo.getData().getStatus().getCode()) {
						case 0:
							//设置页 设置是否下载标志位 0-不需要下载；1-需要下载
							SettingInfoMgr.GetSettingInfo(context).setDatahasChange("1");
							FCTagMgr.SetTagValue(context, FCTags.SET_DATA_CHANG, "1");
							SettingInfoMgr.Save(context);
							break;

					}
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.callback(blockedListInfo);
					}
				});
			}
		}).start();
	}

	/*
	* 设置相册code
	* */
	public static void setAlbumCode(final Context context, String album_code, final Handler handler, final RequestCallback<BaseEntityInfo> callback) {
		if (!NetWorkUtils.isNetworkConnected(context)) {
			Toast.makeText(context, "暂无网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		String user_id = FCTagMgr.GetTagValue(context, "user_id");
		String access_token = FCTagMgr.GetTagValue(context, "access_token");
		JSONObject params = new JSONObject();
		try {
			params.put("user_id", user_id);
			params.put("access_token", access_token);
			// The album code is sent as given. The ALBUM_CODE tag is left for getAllSetting to
			// refresh from the server.
			params.put("album_code", album_code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (handler == null || callback == null) {
			return;
		}
		final FCBizConfig config = FCBizConfig.getInstance();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String info = FCRequestUtil.post(context, config.getmSetAlbumApi(), config.getApiVer(), config.getAppName(), params);
				final BaseEntityInfo baseEntityInfo = BaseEntityInfo.decodeBaseEntityInfo(context, info);
				if (baseEntityInfo != null) {
					switch (baseEntityInfo.getData().getStatus().getCode()) {
						case 0:
							//设置页 设置是否下载标志位 0-不需要下载；1-需要下载
							SettingInfoMgr.GetSettingInfo(context).setDatahasChange("1");
							FCTagMgr.SetTagValue(context, FCTags.SET_DATA_CHANG, "1");
							SettingInfoMgr.Save(context);
							break;

					}
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.callback(baseEntityInfo);
					}
				});
			}
		}).start();
	}

	/*
	* 设置相册code失效时间
	* */
	public static void setAlbumCodeTime(final Context context, String timeType, final Handler handler, final RequestCallback<BaseEntityInfo> callback) {
		if (!NetWorkUtils.isNetworkConnected(context)) {
			Toast.makeText(context, "暂无网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		String user_id = FCTagMgr.GetTagValue(context, "user_id");
		String access_token = FCTagMgr.GetTagValue(context, "access_token");
		JSONObject params = new JSONObject();
		try {
			params.put("user_id", user_id);
			params.put("access_token", access_token);
			// timeType is sent under album_code_time. getAllSetting later copies the album
			// section's code time into the ALBUM_CODE_TIME tag.
			params.put("album_code_time", timeType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (handler == null || callback == null) {
			return;
		}
		final FCBizConfig config = FCBizConfig.getInstance();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String info = FCRequestUtil.post(context, config.getmSetAlbumCodeTimeApi(), config.getApiVer(), config.getAppName(), params);
				final BaseEntityInfo baseEntityInfo = BaseEntityInfo.decodeBaseEntityInfo(context, info);
				if (baseEntityInfo != null) {
					switch (baseEntityInfo.getData().getStatus().getCode()) {
						case 0:
							//设置页 设置是否下载标志位 0-不需要下载；1-需要下载
							SettingInfoMgr.GetSettingInfo(context).setDatahasChange("1");
							FCTagMgr.SetTagValue(context, FCTags.SET_DATA_CHANG, "1");
							SettingInfoMgr.Save(context);
							break;

					}
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.callback(baseEntityInfo);
					}
				});
			}
		}).start();
	}

	/*
	* 解锁相册设置相册code
	* */
	public static void reStoreAlbum(final Context context, String password, final Handler handler, final RequestCallback<BaseEntityInfo> callback) {
		if (!NetWorkUtils.isNetworkConnected(context)) {
			Toast.makeText(context, "暂无网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		String user_id = FCTagMgr.GetTagValue(context, "user_id");
		String access_token = FCTagMgr.GetTagValue(context, "access_token");
		JSONObject params = new JSONObject();
		try {
			params.put("user_id", user_id);
			params.put("access_token", access_token);
			// The password travels in the JSON body alongside the token, and nothing here stores
			// it locally.
			params.put("password", password);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (handler == null || callback == null) {
			return;
		}
		final FCBizConfig config = FCBizConfig.getInstance();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String info = FCRequestUtil.post(context, config.getmRestoreAlbumApi(), config.getApiVer(), config.getAppName(), params);
				final BaseEntityInfo baseEntityInfo = BaseEntityInfo.decodeBaseEntityInfo(context, info);
				// Any status code other than 0 leaves the flag untouched and is visible only
				// through the entity passed to the caller.
				if (baseEntityInfo != null) {
					switch (baseEntityInfo.getData().getStatus().getCode()) {
						case 0:
							//设置页 设置是否下载标志位 0-不需要下载；1-需要下载
							SettingInfoMgr.GetSettingInfo(context).setDatahasChange("1");
							FCTagMgr.SetTagValue(context, FCTags.SET_DATA_CHANG, "1");
							SettingInfoMgr.Save(context);
							break;

					}
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.callback(baseEntityInfo);
					}
				});
			}
		}).start();
	}

	/*
	* 获取徽章信息
	* */
	public static void getCurrentMedal(final Context context, final Handler handler, final RequestCallback<GetUserMedalInfo> callback) {
		if (!NetWorkUtils.isNetworkConnected(context)) {
			Toast.makeText(context, "暂无网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		String user_id = FCTagMgr.GetTagValue(context, "user_id");
		String access_token = FCTagMgr.GetTagValue(context, "access_token");
		JSONObject params = new JSONObject();
		try {
			params.put("user_id", user_id);
			params.put("access_token", access_token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (handler == null || callback == null) {
			return;
		}
		final FCBizConfig config = FCBizConfig.getInstance();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String info = FCRequestUtil.post(context, config.getmGetCurrentMedalApi(), config.getApiVer(), config.getAppName(), params);
				final GetUserMedalInfo userMedalInfo = GetUserMedalInfo.decodeGetUserMedalInfo(context, info);
				// Both branches post the same value, either null or the decoded medal info, so the
				// split does not change what the callback sees.
				if (userMedalInfo == null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.callback(null);
						}
					});
				} else {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.callback(userMedalInfo);
						}
					});
				}
			}
		}).start();
	}

	/*
	* 获取用户勋章列表
	* */
	public static void getUserMedalList(final Context context, final Handler handler, final RequestCallback<GetUserMedalListInfor> callback) {
		if (!NetWorkUtils.isNetworkConnected(context)) {
			Toast.makeText(context, "暂无网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		String user_id = FCTagMgr.GetTagValue(context, "user_id");
		String access_token = FCTagMgr.GetTagValue(context, "access_token");
		JSONObject params = new JSONObject();
		try {
			params.put("user_id", user_id);
			params.put("access_token", access_token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (handler == null || callback == null) {
			return;
		}
		final FCBizConfig config = FCBizConfig.getInstance();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String info = FCRequestUtil.post(context, config.getmGetUserMedalListApi(), config.getApiVer(), config.getAppName(), params);
				// The medal list is delivered as decoded with no caching. Among the medal calls,
				// only SetUserMedal and cancelMedal mark the settings as changed.
				final GetUserMedalListInfor medalListInfor = GetUserMedalListInfor.decodeGetUserMedalListInfor(context, info);
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.callback(medalListInfor);
					}
				});
			}
		}).start();
	}

	/*
	* 设置用户勋章
	* */
	public static void SetUserMedal(final Context context, int medal_id, final Handler handler, final RequestCallback<BaseEntityInfo> callback) {
		if (!NetWorkUtils.isNetworkConnected(context)) {
			Toast.makeText(context, "暂无网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		String user_id = FCTagMgr.GetTagValue(context, "user_id");
		String access_token = FCTagMgr.GetTagValue(context, "access_token");
		JSONObject params = new JSONObject();
		try {
			params.put("user_id", user_id);
			params.put("access_token", access_token);
			// medal_id goes as a JSON number, while join and take in the partner calls are sent as
			// strings.
			params.put("medal_id", medal_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (handler == null || callback == null) {
			return;
		}
		final FCBizConfig config = FCBizConfig.getInstance();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String info = FCRequestUtil.post(context, config.getmSetUserMedalApi(), config.getApiVer(), config.getAppName(), params);
				final BaseEntityInfo baseEntityInfo = BaseEntityInfo.decodeBaseEntityInfo(context, info);
				if (baseEntityInfo != null) {
					switch (baseEntityInfo.getData().getStatus().getCode()) {
						case 0:
							//设置页 设置是否下载标志位 0-不需要下载；1-需要下载
							SettingInfoMgr.GetSettingInfo(context).setDatahasChange("1");
							FCTagMgr.SetTagValue(context, FCTags.SET_DATA_CHANG, "1");
							SettingInfoMgr.Save(context);
							break;

					}
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.callback(baseEntityInfo);
					}
				});
			}
		}).start();
	}

	/*
	* 取消佩戴徽章
	* */
	public static void cancelMedal(final Context context, final Handler handler, final RequestCallback<BaseEntityInfo> callback) {
		if (!NetWorkUtils.isNetworkConnected(context)) {
			Toast.makeText(context, "暂无网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		String user_id = FCTagMgr.GetTagValue(context, "user_id");
		String access_token = FCTagMgr.GetTagValue(context, "access_token");
		JSONObject params = new JSONObject();
		try {
			params.put("user_id", user_id);
			// Cancelling needs no medal id, so the body holds only the stored credentials.
			params.put("access_token", access_token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (handler == null || callback == null) {
			return;
		}
		final FCBizConfig config = FCBizConfig.getInstance();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String info = FCRequestUtil.post(context, config.getmCancelMedalApi(), config.getApiVer(), config.getAppName(), params);
				final BaseEntityInfo baseEntityInfo = BaseEntityInfo.decodeBaseEntityInfo(context, info);
				if (baseEntityInfo != null) {
					switch (baseEntityInfo.getData().getStatus().getCode()) {
						case 0:
							//设置页 设置是否下载标志位 0-不需要下载；1-需要下载
							SettingInfoMgr.GetSettingInfo(context).setDatahasChange("1");
							FCTagMgr.SetTagValue(context, FCTags.SET_DATA_CHANG, "1");
							SettingInfoMgr.Save(context);
							break;

					}
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.callback(baseEntityInfo);
					}
				});
			}
		}).start();
	}
	/*
	* 获取临聊设置
	* */

	public static void getPartnerSetting(Context context, final Handler handler, final RequestCallback<PartnerSettingInfo> callback) {
		if (!NetWorkUtils.isNetworkConnected(context)) {
			Toast.makeText(context, "暂无网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		String user_id = FCTagMgr.GetTagValue(context, "user_id");
		String access_token = FCTagMgr.GetTagValue(context, "access_token");
		JSONObject params = new JSONObject();
		try {
			params.put("user_id", user_id);
			params.put("access_token", access_token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (handler == null || callback == null) {
			return;
		}
		final FCBizConfig config = FCBizConfig.getInstance();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String info = FCRequestUtil.post(context, config.getmGetPartnerSettingApi(), config.getApiVer(), config.getAppName(), params);
				final PartnerSettingInfo out = PartnerSettingInfo.decodePartnerSettingInfo(context, info);
				if (out != null) {
					// This reply is checked on two levels. The entity's own code must be 200 and
					// the nested status code must be 0 before any tag is written.
					switch (out.getCode()) {
						case 200:
							switch (out.getData().getStatus().getCode()) {
								case 0:
									PartnerSettingInfo.DataBean.ResultBean result = out.getData().getResult();
									// A missing result object leaves all partner tags alone and
									// skips the save.
									if (result != null) {
										String partner_switch = result.getPartner_switch();
										// Each field overwrites its tag only when non-empty. An
										// absent or blank value therefore keeps the previous local
										// copy instead of clearing it.
										if (!TextUtils.isEmpty(partner_switch)) {
											FCTagMgr.SetTagValue(context, FCTags.PARTNER_SWITCH, partner_switch);
										}
										String take_offline = result.getTake_offline();
										if (!TextUtils.isEmpty(take_offline)) {
											FCTagMgr.SetTagValue(context, FCTags.PARTNER_TAKE_OFFLINE, take_offline);
										}
										String avata = result.getAvata();
										if (!TextUtils.isEmpty(avata)) {
											FCTagMgr.SetTagValue(context, FCTags.PARTNER_AVATA, avata);
										}
										// FCTagMgr.Save runs once, after all three fields are
										// handled, and only when the result object exists.
										FCTagMgr.Save(context);
									}
									break;
							}
							break;
					}
				}

				// The decoded entity reaches the caller whatever its codes, so the caller can
				// compare the outer and nested codes itself.
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.callback(out);
					}
				});
			}
		}).start();
	}

	/*
	* 设置临聊开关
	* */

	public static void setPartnerSwitch(Context context, final int join, final Handler handler, final RequestCallback<BaseEntityInfo> callback) {
		if (!NetWorkUtils.isNetworkConnected(context)) {
			Toast.makeText(context, "暂无网络连接", Toast.LENGTH_SHORT).show();
			// As in getThanksList, a missing connection posts null through the handler, which
			// relies on handler and callback being non-null before the check below.
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.callback(null);
				}
			});
			return;
		}
		String user_id = FCTagMgr.GetTagValue(context, "user_id");
		String access_token = FCTagMgr.GetTagValue(context, "access_token");
		JSONObject params = new JSONObject();
		try {
			params.put("user_id", user_id);
			params.put("access_token", access_token);
			// join is sent as its decimal string, so 1 goes out as "1", not as the JSON number 1.
			params.put("join", String.valueOf(join));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (handler == null || callback == null) {
			return;
		}
		final FCBizConfig config = FCBizConfig.getInstance();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String info = FCRequestUtil.post(context, config.getmPartnerSwitchApi(), config.getApiVer(), config.getAppName(), params);
				// The PARTNER_SWITCH tag and the change flag are not updated from this reply. Only
				// getPartnerSetting writes that tag, from the server's value.
				final BaseEntityInfo out = BaseEntityInfo.decodeBaseEntityInfo(context, info);
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.callback(out);
					}
				});
			}
		}).start();
	}
	/*
	* 设置离线
	* */

	public static void setTakeOffline(Context context, final int take, final Handler handler, final RequestCallback<BaseEntityInfo> callback) {
		if (!NetWorkUtils.isNetworkConnected(context)) {
			Toast.makeText(context, "暂无网络连接", Toast.LENGTH_SHORT).show();
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.callback(null);
				}
			});
			return;
		}
		String user_id = FCTagMgr.GetTagValue(context, "user_id");
		String access_token = FCTagMgr.GetTagValue(context, "access_token");
		JSONObject params = new JSONObject();
		try {
			params.put("user_id", user_id);
			params.put("access_token", access_token);
			// take is converted to a string the same way join is in setPartnerSwitch.
			params.put("take", String.valueOf(take));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (handler == null || callback == null) {
			return;
		}
		final FCBizConfig config = FCBizConfig.getInstance();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String info = FCRequestUtil.post(context, config.getmPartnerTakeOffline(), config.getApiVer(), config.getAppName(), params);
				// The reply leaves PARTNER_TAKE_OFFLINE and the change flag as they were, and the
				// caller gets only the decoded entity.
				final BaseEntityInfo out = BaseEntityInfo.decodeBaseEntityInfo(context, info);
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.callback(out);
					}
				});
			}
		}).start();
	}

	/*
	* 设置用户个性头像地址
	* */
	public static void setUserAvata(final Context context, String avata_url, final Handler handler, final RequestCallback<String> callback) {
		if (!NetWorkUtils.isNetworkConnected(context)) {
			Toast.makeText(context, "暂无网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		String user_id = FCTagMgr.GetTagValue(context, "user_id");
		String access_token = FCTagMgr.GetTagValue(context, "access_token");
		JSONObject params = new JSONObject();
		try {
			params.put("user_id", user_id);
			params.put("access_token", access_token);
			params.put("avata_url", avata_url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (handler == null || callback == null) {
			return;
		}
		final FCBizConfig config = FCBizConfig.getInstance();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The raw reply string is returned. PARTNER_AVATA keeps its old value until
				// getPartnerSetting stores a new non-empty one.
				String info = FCRequestUtil.post(context, config.getmPartnerSetUserRvata(), config.getApiVer(), config.getAppName(), params);
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.callback(info);
					}
				});
			}
		}).start();

	}

	/*
	* 临聊获取临聊伙伴列表
	* */
	public static void getPartnerList(final Context context, final Handler handler, final RequestCallback<GetPartnerInfo> callback) {
		if (!NetWorkUtils.isNetworkConnected(context)) {
			Toast.makeText(context, "暂无网络连接", Toast.LENGTH_SHORT).show();
			// With no connection, the null result is posted after a 500 ms delay rather than at
			// once. This path also uses handler and callback before they are checked below.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					callback.callback(null);
				}
			}, 500);
			return;
		}
		// user_id is final so the worker thread can pass it to MsgRecordUtil once the reply
		// arrives.
		final String user_id = FCTagMgr.GetTagValue(context, "user_id");
		String access_token = FCTagMgr.GetTagValue(context, "access_token");
		JSONObject params = new JSONObject();
		try {
			params.put("user_id", user_id);
			params.put("access_token", access_token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (handler == null || callback == null) {
			return;
		}
		final FCBizConfig config = FCBizConfig.getInstance();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String info = FCRequestUtil.post(context, config.getmGetPartnerList(), config.getApiVer(), config.getAppName(), params);
				final GetPartnerInfo partnerInfo = GetPartnerInfo.decodeGetPartnerInfo(context, info);
				// MsgRecordUtil gets the partner info on the worker thread before the callback is
				// posted, so the local record update comes first. It receives the decoded value
				// even when that value is null.
				MsgRecordUtil.addOrUpdatePartnerInfo(context, user_id, partnerInfo);
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.callback(partnerInfo);
					}
				});
			}
		}).start();
	}

}
