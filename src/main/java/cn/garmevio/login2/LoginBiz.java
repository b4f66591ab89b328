/*
 * Wraps the account endpoints of a login service in static overloads that chain into one another.
 * The overload taking an explicit API URL, version and app name builds a JSON body from its
 * arguments and sends it through ServerJsonUtil as a POST or GET. It then hands the reply string
 * to the decode method of the matching entity type. A shorter overload reads URL, version and app
 * name from the APIConfig singleton and delegates; the callback overload does the same on a newly
 * started thread and delivers the result through the Handler when one is given, or directly on
 * that worker thread otherwise. The class holds no fields, so calls share no state beyond
 * APIConfig, and two methods stand apart: a local check of which related packages are installed,
 * and a two-step avatar upload.
 */
package cn.garmevio.login2;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.apiManage.RequestTask;
import cn.garmevio.apiManage.utils.ServerJsonUtil;
import cn.garmevio.apiManage.utils.Utils;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.login2.entity.AliyunInfo;
import cn.garmevio.login2.entity.BeautyIdToPocoIdInfo;
import cn.garmevio.login2.entity.CreditInfo;
import cn.garmevio.login2.entity.LoginInfo;
import cn.garmevio.login2.entity.UserInfo;
import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.NetCore2;
import cn.garmevio.tianutils.NetState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 用户登录相关业务逻辑类
 */
public class LoginBiz
{
	/**
	 * 用户注册
	 *
	 * @param apiUrl        注册的API
	 * @param apiVer        表明API的版本
	 * @param appName       应用名称
	 * @param zoneNum       手机号的国际码,默认为“86”(中国),
	 * @param phone         手机号
	 * @param verifyCode    验证码
	 */
	public static LoginInfo register(String apiUrl, String apiVer, String appName, String zoneNum, String phone, String verifyCode)
	{
		// Builds the body, posts it and lets LoginInfo.decodeLoginInfo turn the reply string into
		// the result; whatever the decoder yields for a failed or empty reply is returned
		// unchanged.
		LoginInfo out = null;
		JSONObject postJson = new JSONObject();
		// JSONObject.put declares a checked JSONException, hence the catch; if a put failed, the
		// body would still be sent with only the keys added before it.
		try
		{
			// A null or empty country code falls back to 86: null gives "86", "" gives "86", and
			// "852" is sent as "852". Phone and code are sent as given, with no format check.
			String _zoneNum = (zoneNum == null || zoneNum.length() <= 0)?"86":zoneNum;
			postJson.put("zone_num", _zoneNum);
			postJson.put("phone", phone);
			postJson.put("verify_code", verifyCode);
		} catch(Throwable e){ e.printStackTrace(); }
		// Runs synchronously, so the thread calling this overload waits until ServerJsonUtil.post
		// returns.
		String result = ServerJsonUtil.post(apiUrl, apiVer, appName, postJson);
		out = LoginInfo.decodeLoginInfo(result);

		return out;
	}

	/**
	 * 用户注册
	 *
	 * @param zoneNum       手机号的国际码,默认为“86”(中国),
	 * @param phone         手机号
	 * @param verifyCode    验证码
	 */
	public static LoginInfo register(String zoneNum, String phone, String verifyCode)
	{
		// Endpoint, version and app name are read from the APIConfig singleton at call time, so
		// changes made to it before this call take effect here.
		LoginInfo out = null;
		APIConfig config = APIConfig.getInstance();
		String apiUrl = config.getRegisterApi();
		String apiVer = config.getApiVer();
		String appName = config.getAppName();
		out = register(apiUrl, apiVer, appName, zoneNum, phone, verifyCode);
		return out;
	}

	/**
	 * 用户注册
	 *
	 * @param zoneNum       手机号的国际码,默认为“86”(中国),
	 * @param phone         手机号
	 * @param verifyCode    验证码
	 * @param handler       回调的结果运行在指定线程,为null运行在当前线程
	 * @param callback      请求后的回调
	 */
	public static void register(final String zoneNum, final String phone, final String verifyCode, final Handler handler, final RequestCallback<LoginInfo> callback)
	{
		// With a null callback no thread is started and no request is sent, so even a caller that
		// ignores the result must pass a callback.
		if(callback != null)
		{
			// Only the singleton reference is captured here; its getters run inside the worker, so
			// the URL used is whatever the config holds when the thread starts the request.
			final APIConfig config = APIConfig.getInstance();
			// One new thread per request; the caller gets no handle to stop it, unlike the
			// RequestTask variants near the end of the class.
			Thread t = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					final LoginInfo info = register(config.getRegisterApi(), config.getApiVer(), config.getAppName(), zoneNum, phone, verifyCode);
					// With a Handler the callback runs on that Handler's thread; with null it runs
					// on this worker thread, not on the thread that called register.
					if(handler != null)
					{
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
			t.start();
		}
	}

	/**
	 * 同步美颜相机服务器中该用户的数据 <br/>
	 * 用来把用户的基本信息同步到美颜相机的服务器上
	 *
	 * @param apiUrl            注册基础用户资料的API
	 * @param apiVer            表明API的版本
	 * @param appName           应用名称
	 * @param userId            用户登录后返回的帐号
	 * @param accessToken       用于API鉴权的凭证
	 * @param avatarUrl         用户上传图片后的云端地址
	 * @param nickName          用户昵称
	 * @param pwd               用户密码
	 */
	public static BaseResponseInfo registerUserInfo(String apiUrl, String apiVer, String appName, String userId, String accessToken, String avatarUrl, String nickName, String pwd)
	{
		// A null argument leaves its key out of the body, because JSONObject.put with a null value
		// removes the key instead of storing null.
		BaseResponseInfo out = null;
		JSONObject postJson = new JSONObject();
		try
		{
			postJson.put("user_id", userId);
			postJson.put("access_token", accessToken);
			postJson.put("user_icon", avatarUrl);
			postJson.put("nickname", nickName);
			postJson.put("pwd", pwd);
		} catch(Throwable e){ e.printStackTrace(); }
		// Same blocking POST as register, but the reply is decoded as a BaseResponseInfo, which
		// carries only the common response fields.
		String result = ServerJsonUtil.post(apiUrl, apiVer, appName, postJson);
		out = BaseResponseInfo.decodeBaseResponseInfo(result);

		return out;
	}

	/**
	 * 同步美颜相机服务器中该用户的数据 <br/>
	 * 用来把用户的基本信息同步到美颜相机的服务器上
	 *
	 * @param userId            用户登录后返回的帐号
	 * @param accessToken       用于API鉴权的凭证
	 * @param avatarUrl         用户上传图片后的云端地址
	 * @param nickName          用户昵称
	 * @param pwd               用户密码
	 */
	public static BaseResponseInfo registerUserInfo(String userId, String accessToken, String avatarUrl, String nickName, String pwd)
	{
		BaseResponseInfo out = null;
		// Takes the user-info registration endpoint from config, a different endpoint from the one
		// register uses.
		APIConfig config = APIConfig.getInstance();
		String apiUrl = config.getRegisterUserInfoApi();
		String apiVer = config.getApiVer();
		String appName = config.getAppName();
		out = registerUserInfo(apiUrl, apiVer, appName, userId, accessToken, avatarUrl, nickName, pwd);
		return out;
	}

	/**
	 * 同步美颜相机服务器中该用户的数据 <br/>
	 * 用来把用户的基本信息同步到美颜相机的服务器上
	 *
	 * @param userId            用户登录后返回的帐号
	 * @param accessToken       用于API鉴权的凭证
	 * @param avatarUrl         用户上传图片后的云端地址
	 * @param nickName          用户昵称
	 * @param pwd               用户密码
	 * @param handler           回调的结果运行在指定线程,为null运行在当前线程
	 * @param callback          请求后的回调
	 */
	public static void registerUserInfo(final String userId, final String accessToken, final String avatarUrl, final String nickName, final String pwd, final Handler handler, final RequestCallback<BaseResponseInfo> callback)
	{
		// Same thread-and-Handler pattern as the register callback overload; the callback receives
		// whatever decodeBaseResponseInfo produced.
		if(callback != null)
		{
			final APIConfig config = APIConfig.getInstance();
			Thread t = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					final BaseResponseInfo info = registerUserInfo(config.getRegisterUserInfoApi(), config.getApiVer(), config.getAppName(), userId, accessToken, avatarUrl, nickName, pwd);
					if(handler != null)
					{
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
			t.start();
		}
	}

	/**
	 * 通过手机号码登录
	 *
	 * @param apiUrl    登录的API
	 * @param apiVer    表明API的版本
	 * @param appName   应用名称
	 * @param zoneNum   手机号的国际码,默认为“86”(中国),
	 * @param phone     手机号
	 * @param pwd       用户输入的密码
	 */
	public static LoginInfo login(String apiUrl, String apiVer, String appName, String zoneNum, String phone, String pwd)
	{
		// Same body shape as register, except that the password goes under the key password where
		// register sends verify_code.
		LoginInfo out = null;

		JSONObject postJson = new JSONObject();
		try
		{
			// Same zone default as register: null or "" becomes "86".
			String _zoneNum = (zoneNum == null || zoneNum.length() <= 0)?"86":zoneNum;
			postJson.put("zone_num", _zoneNum);
			postJson.put("phone", phone);
			postJson.put("password", pwd);
		} catch(Throwable e){ e.printStackTrace(); }
		// The reply is decoded with the same LoginInfo decoder as register, so callers can handle
		// both results alike.
		String result = ServerJsonUtil.post(apiUrl, apiVer, appName, postJson);
		out = LoginInfo.decodeLoginInfo(result);

		return out;
	}

	/**
	 * 通过手机号码登录
	 *
	 * @param zoneNum   手机号的国际码,默认为“86”(中国),
	 * @param phone     手机号
	 * @param pwd       用户输入的密码
	 */
	public static LoginInfo login(String zoneNum, String phone, String pwd)
	{
		LoginInfo out = null;
		// Takes the login endpoint from config; version and app name come from the same getters
		// every overload uses.
		APIConfig config = APIConfig.getInstance();
		String apiUrl = config.getLoginApi();
		String apiVer = config.getApiVer();
		String appName = config.getAppName();
		out = login(apiUrl, apiVer, appName, zoneNum, phone, pwd);
		return out;
	}

	/**
	 * 通过手机号码登录
	 *
	 * @param zoneNum   手机号的国际码,默认为“86”(中国),
	 * @param phone     手机号
	 * @param pwd       用户输入的密码
	 * @param handler   回调的结果运行在指定线程,为null运行在当前线程
	 * @param callback  请求后的回调
	 */
	public static void login(final String zoneNum, final String phone, final String pwd, final Handler handler, final RequestCallback<LoginInfo> callback)
	{
		// Worker-thread login; the LoginInfo reaches the callback on the Handler's thread, or on
		// the worker when handler is null.
		if(callback != null)
		{
			final APIConfig config = APIConfig.getInstance();
			Thread t = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					final LoginInfo info = login(config.getLoginApi(), config.getApiVer(), config.getAppName(), zoneNum, phone, pwd);
					if(handler != null)
					{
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
			t.start();
		}
	}

	/**
	 * 通过验证码重置密码
	 *
	 * @param apiUrl     重置密码的API
	 * @param apiVer     表明API的版本
	 * @param appName    应用名称
	 * @param zoneNum    手机号的国际码,默认为“86”(中国),
	 * @param phone      手机号
	 * @param verifyCode 验证码
	 * @param newPwd     用户输入的新密码
	 */
	public static LoginInfo resetPwdByVCode(String apiUrl, String apiVer, String appName, String zoneNum, String phone, String verifyCode, String newPwd)
	{
		// Carries both verify_code and password, so the body is the register body plus the new
		// password; the reply is decoded as a LoginInfo, as in login.
		LoginInfo out = null;
		JSONObject postJson = new JSONObject();
		try
		{
			// Same zone default: null or "" becomes "86".
			String _zoneNum = (zoneNum == null || zoneNum.length() <= 0)?"86":zoneNum;
			postJson.put("zone_num", _zoneNum);
			postJson.put("phone", phone);
			postJson.put("verify_code", verifyCode);
			postJson.put("password", newPwd);
		} catch(Throwable e){ e.printStackTrace(); }
		String result = ServerJsonUtil.post(apiUrl, apiVer, appName, postJson);
		out = LoginInfo.decodeLoginInfo(result);

		return out;
	}

	/**
	 * 通过验证码重置密码
	 *
	 * @param zoneNum    手机号的国际码,默认为“86”(中国),
	 * @param phone      手机号
	 * @param verifyCode 验证码
	 * @param newPwd     用户输入的新密码
	 */
	public static LoginInfo resetPwdByVCode(String zoneNum, String phone, String verifyCode, String newPwd)
	{
		LoginInfo out = null;
		// Uses the forget-password endpoint from config, not the reset-password endpoint that
		// resetPwd uses.
		APIConfig config = APIConfig.getInstance();
		String apiUrl = config.getForgetPwdApi();
		String apiVer = config.getApiVer();
		String appName = config.getAppName();
		out = resetPwdByVCode(apiUrl, apiVer, appName, zoneNum, phone, verifyCode, newPwd);
		return out;
	}

	/**
	 * 通过验证码重置密码
	 *
	 * @param zoneNum    手机号的国际码,默认为“86”(中国),
	 * @param phone      手机号
	 * @param verifyCode 验证码
	 * @param newPwd     用户输入的新密码
	 * @param handler    回调的结果运行在指定线程,为null运行在当前线程
	 * @param callback   请求后的回调
	 */
	public static void resetPwdByVCode(final String zoneNum, final String phone, final String verifyCode, final String newPwd, final Handler handler, final RequestCallback<LoginInfo> callback)
	{
		// Worker-thread variant; the worker reads getForgetPwdApi itself, matching the synchronous
		// overload.
		if(callback != null)
		{
			final APIConfig config = APIConfig.getInstance();
			Thread t = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					final LoginInfo info = resetPwdByVCode(config.getForgetPwdApi(), config.getApiVer(), config.getAppName(), zoneNum, phone, verifyCode, newPwd);
					if(handler != null)
					{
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
			t.start();
		}
	}

	/**
	 * 重置密码接口
	 *
	 * @param apiUrl     重置密码的API
	 * @param apiVer     表明API的版本
	 * @param appName    应用名称
	 * @param userId     用户登录后返回的帐号
	 * @param accessToken 用于API鉴权的凭证
	 * @param oldPwd     用户旧密码
	 * @param newPwd     用户新密码
	 */
	public static BaseResponseInfo resetPwd(String apiUrl, String apiVer, String appName, String userId, String accessToken, String oldPwd, String newPwd)
	{
		// Authenticated by user_id plus access_token instead of a phone code; both old_pwd and
		// new_pwd go in the same body.
		BaseResponseInfo out = null;
		JSONObject postJson = new JSONObject();
		try
		{
			postJson.put("user_id", userId);
			postJson.put("access_token", accessToken);
			postJson.put("new_pwd", newPwd);
			postJson.put("old_pwd", oldPwd);
		} catch(Throwable e){ e.printStackTrace(); }
		String result = ServerJsonUtil.post(apiUrl, apiVer, appName, postJson);
		// A null reply skips decoding and returns null, and any exception thrown while decoding is
		// caught and also turns into null, so the caller sees one failure value.
		if(result != null)
		{
			try
			{
				out = BaseResponseInfo.decodeBaseResponseInfo(result);
			}
			catch (Throwable e)
			{
				out = null;
				e.printStackTrace();
			}
		}

		return out;
	}

	/**
	 * 重置密码接口
	 *
	 * @param userId     用户登录后返回的帐号
	 * @param accessToken 用于API鉴权的凭证
	 * @param oldPwd     用户旧密码
	 * @param newPwd     用户新密码
	 */
	public static BaseResponseInfo resetPwd(String userId, String accessToken, String oldPwd, String newPwd)
	{
		BaseResponseInfo out = null;
		APIConfig config = APIConfig.getInstance();
		// Takes the reset-password endpoint from config; compare resetPwdByVCode, which uses the
		// forget-password endpoint.
		String apiUrl = config.getResetPwdApi();
		String apiVer = config.getApiVer();
		String appName = config.getAppName();
		out = resetPwd(apiUrl, apiVer, appName, userId, accessToken, oldPwd, newPwd);
		return out;
	}

	/**
	 * 重置密码接口
	 *
	 * @param userId    用户登录后返回的帐号
	 * @param accessToken 用于API鉴权的凭证
	 * @param oldPwd    用户旧密码
	 * @param newPwd    用户新密码
	 * @param handler   回调的结果运行在指定线程,为null运行在当前线程
	 * @param callback  请求后的回调
	 */
	public static void resetPwd(final String userId, final String accessToken, final String oldPwd, final String newPwd, final Handler handler, final RequestCallback<BaseResponseInfo> callback)
	{
		// Worker-thread variant returning a BaseResponseInfo to the callback.
		if(callback != null)
		{
			final APIConfig config = APIConfig.getInstance();
			Thread t = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					final BaseResponseInfo info = resetPwd(config.getResetPwdApi(), config.getApiVer(), config.getAppName(), userId, accessToken, oldPwd, newPwd);
					if(handler != null)
					{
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
			t.start();
		}
	}

	/**
	 * 通过手机号码绑定用户的API
	 *
	 * @param apiUrl        绑定用户的API
	 * @param apiVer        表明API的版本
	 * @param appName       应用名称
	 * @param userId        用户登录后返回的帐号
	 * @param zoneNum       手机号的国际码,默认为“86”(中国),
	 * @param phone         手机号
	 * @param verifyCode    验证码
	 * @param pwd           用户输入的密码
	 */
	public static BaseResponseInfo bindPhone(String apiUrl, String apiVer, String appName, String userId, String zoneNum, String phone, String verifyCode, String pwd)
	{
		// Sends the account id together with phone, code and password; no access_token key is
		// included in this body.
		BaseResponseInfo out = null;
		JSONObject postJson = new JSONObject();
		try
		{
			// Same zone default: null or "" becomes "86".
			String _zoneNum = (zoneNum == null || zoneNum.length() <= 0)?"86":zoneNum;
			postJson.put("user_id", userId);
			postJson.put("zone_num", _zoneNum);
			postJson.put("phone", phone);
			postJson.put("verify_code", verifyCode);
			postJson.put("password", pwd);
		} catch(Throwable e){ e.printStackTrace(); }
		String result = ServerJsonUtil.post(apiUrl, apiVer, appName, postJson);
		// Same null guard and caught decode as resetPwd, so a missing or undecodable reply yields
		// null.
		if(result != null)
		{
			try
			{
				out = BaseResponseInfo.decodeBaseResponseInfo(result);
			}
			catch (Throwable e)
			{
				out = null;
				e.printStackTrace();
			}
		}

		return out;
	}

	/**
	 * 通过手机号码绑定用户<br/>
	 * @param userId        用户登录后返回的帐号
	 * @param zoneNum       手机号的国际码,默认为“86”(中国),
	 * @param phone         手机号
	 * @param verifyCode    验证码
	 * @param pwd           用户输入的密码
	 * @param handler       回调的结果运行在指定线程,为null运行在当前线程
	 * @param callback      请求后的回调
	 */
	public static void bindPhone(final String userId, final String zoneNum, final String phone, final String verifyCode, final String pwd, final Handler handler, final RequestCallback<BaseResponseInfo> callback)
	{
		if(callback != null)
		{
			// The worker reads the bind-phone endpoint straight from config when it runs.
			final APIConfig config = APIConfig.getInstance();
			Thread t = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					final BaseResponseInfo info = bindPhone(config.getBindPhoneApi(), config.getApiVer(), config.getAppName(), userId, zoneNum, phone, verifyCode, pwd);
					if(handler != null)
					{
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
			t.start();
		}
	}


	/**
	 * 刷新accessToken
	 *
	 * @param apiUrl        刷新accessToken的API
	 * @param apiVer        表明API的版本
	 * @param appName       应用名称
	 * @param userId        用户登录后返回的帐号
	 * @param refreshToken  用于刷新accessToken的重要凭证
	 */
	public static LoginInfo refreshAccessToken(String apiUrl, String apiVer, String appName, String userId, String refreshToken)
	{
		// Only user_id and refresh_token are sent; the reply goes through decodeRefreshToken
		// rather than decodeLoginInfo, so the returned LoginInfo is filled by that decoder's
		// rules.
		LoginInfo out = null;
		JSONObject postJson = new JSONObject();
		try
		{
			postJson.put("user_id", userId);
			postJson.put("refresh_token", refreshToken);
		} catch(Throwable e)
		{ e.printStackTrace(); }
		// Plain POST; any failure handling is left to ServerJsonUtil and the decoder.
		String result = ServerJsonUtil.post(apiUrl, apiVer, appName, postJson);
		out = LoginInfo.decodeRefreshToken(result);

		return out;
	}

	/**
	 * 刷新accessToken
	 *
	 * @param userId        用户登录后返回的帐号
	 * @param refreshToken  用于刷新accessToken的重要凭证
	 */
	public static LoginInfo refreshAccessToken(String userId, String refreshToken)
	{
		LoginInfo out = null;
		// Takes the refresh-token endpoint from config.
		APIConfig config = APIConfig.getInstance();
		String apiUrl = config.getRefreshTokenApi();
		String apiVer = config.getApiVer();
		String appName = config.getAppName();
		out = refreshAccessToken(apiUrl, apiVer, appName, userId, refreshToken);
		return out;
	}

	/**
	 * 刷新accessToken
	 *
	 * @param userId        用户登录后返回的帐号
	 * @param refreshToken  用于刷新accessToken的重要凭证
	 * @param handler       回调的结果运行在指定线程,为null运行在当前线程
	 * @param callback      请求后的回调
	 */
	public static void refreshAccessToken(final String userId, final String refreshToken, final Handler handler, final RequestCallback<LoginInfo> callback)
	{
		// Worker-thread refresh; the new LoginInfo is handed to the callback, and storing it is up
		// to the callback.
		if(callback != null)
		{
			final APIConfig config = APIConfig.getInstance();
			Thread t = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					final LoginInfo info = refreshAccessToken(config.getRefreshTokenApi(), config.getApiVer(), config.getAppName(), userId, refreshToken);
					if(handler != null)
					{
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
			t.start();
		}
	}

	/**
	 * 获取用户信息
	 *
	 * @param apiUrl        获取用户信息的API
	 * @param apiVer        表明API的版本
	 * @param appName       应用名称
	 * @param userId        用户登录后返回的帐号
	 * @param accessToken    临时凭证
	 */
	public static UserInfo getUserInfo(String apiUrl, String apiVer, String appName, String userId, String accessToken)
	{
		// Sent with ServerJsonUtil.get instead of post, but the credentials are passed in the same
		// JSONObject form.
		UserInfo out = null;
		JSONObject postJson = new JSONObject();
		try
		{
			postJson.put("user_id", userId);
			postJson.put("access_token", accessToken);
		} catch(Throwable e)
		{ e.printStackTrace(); }
		String result = ServerJsonUtil.get(apiUrl, apiVer, appName, postJson);
		// UserInfo.decodeUserInfo receives the reply string as is and builds the returned
		// UserInfo.
		out = UserInfo.decodeUserInfo(result);

		return out;
	}

	/**
	 * 获取用户信息
	 *
	 * @param userId        用户登录后返回的帐号
	 * @param accessToken    临时凭证
	 */
	public static UserInfo getUserInfo(String userId, String accessToken)
	{
		UserInfo out = null;
		// Takes the user-info endpoint from config.
		APIConfig config = APIConfig.getInstance();
		String apiUrl = config.getUserInfoApi();
		String apiVer = config.getApiVer();
		String appName = config.getAppName();
		out = getUserInfo(apiUrl, apiVer, appName, userId, accessToken);
		return out;
	}

	/**
	 * 获取用户信息
	 *
	 * @param userId        用户登录后返回的帐号
	 * @param accessToken    临时凭证
	 * @param handler       回调的结果运行在指定线程,为null运行在当前线程
	 * @param callback      请求后的回调
	 */
	public static void getUserInfo(final String userId, final String accessToken, final Handler handler, final RequestCallback<UserInfo> callback)
	{
		// Worker-thread fetch; the decoded UserInfo is passed to the callback.
		if(callback != null)
		{
			final APIConfig config = APIConfig.getInstance();
			Thread t = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					final UserInfo userInfo = getUserInfo(config.getUserInfoApi(), config.getApiVer(), config.getAppName(), userId, accessToken);
					if(handler != null)
					{
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								callback.callback(userInfo);
							}
						});
					}
					else
					{
						callback.callback(userInfo);
					}
				}
			});
			t.start();
		}
	}

	/**
	 * 更新用户信息
	 *
	 * @param apiUrl        更新用户信息的API
	 * @param apiVer        表明API的版本
	 * @param appName       应用名称
	 * @param userId        用户登录后返回的帐号
	 * @param accsssToken   临时凭证
	 * @param userInfo      要更新的用户信息
	 */
	public static BaseResponseInfo updateUserInfo(String apiUrl, String apiVer, String appName, String userId, String accsssToken, UserInfo userInfo)
	{
		// Builds a partial update: the credentials are always put, and each profile field is added
		// only when it is a non-empty string.
		BaseResponseInfo out = null;
		JSONObject postJson = new JSONObject();
		try
		{
			postJson.put("user_id", userId);
			postJson.put("access_token", accsssToken);
			// A null userInfo still sends a request, carrying only user_id and access_token.
			if(userInfo != null)
			{
                // TextUtils.isEmpty treats null and "" alike, so an empty field is left out
                // instead of being sent empty; for example, mNickName "" omits nickname, while
                // "Ann" sends it.
                if(!TextUtils.isEmpty(userInfo.mNickName))
				{
					postJson.put("nickname", userInfo.mNickName);
				}
                // Field and key names differ: mAvatarUrl goes out as user_icon.
                if(!TextUtils.isEmpty(userInfo.mAvatarUrl))
				{
					postJson.put("user_icon", userInfo.mAvatarUrl);
				}
                if(!TextUtils.isEmpty(userInfo.mSex))
				{
					postJson.put("sex", userInfo.mSex);
				}
                // mPhone is sent under the key mobile, not phone.
                if(!TextUtils.isEmpty(userInfo.mPhone))
				{
					postJson.put("mobile", userInfo.mPhone);
				}
                if(!TextUtils.isEmpty(userInfo.mZoneNum))
				{
					postJson.put("zone_num", userInfo.mZoneNum);
				}
                // mIntroduce is sent under the key signature.
                if(!TextUtils.isEmpty(userInfo.mIntroduce))
				{
					postJson.put("signature", userInfo.mIntroduce);
				}
                // Year, month and day are three independent keys, so any subset of them may be
                // sent; a year can be sent without a month.
                if(!TextUtils.isEmpty(userInfo.mBirthdayYear))
				{
					postJson.put("birthday_year", userInfo.mBirthdayYear);
				}
                if(!TextUtils.isEmpty(userInfo.mBirthdayMonth))
				{
					postJson.put("birthday_month", userInfo.mBirthdayMonth);
				}
                if(!TextUtils.isEmpty(userInfo.mBirthdayDay))
				{
					postJson.put("birthday_day", userInfo.mBirthdayDay);
				}
                if(!TextUtils.isEmpty(userInfo.mLocationId))
				{
					postJson.put("location_id", userInfo.mLocationId);
				}
                // mUserSpace is the last optional field; only the fields checked above can be
                // updated through this method.
                if(!TextUtils.isEmpty(userInfo.mUserSpace))
				{
					postJson.put("user_space", userInfo.mUserSpace);
				}
			}
		} catch(Throwable e)
		{ e.printStackTrace(); }
		// Posted and decoded as a BaseResponseInfo, like the other update-style calls.
		String result = ServerJsonUtil.post(apiUrl, apiVer, appName, postJson);
		out = BaseResponseInfo.decodeBaseResponseInfo(result);

		return out;
	}

	/**
	 * 更新用户信息
	 *
	 * @param userId        用户登录后返回的帐号
	 * @param accessToken    临时凭证
	 * @param userInfo      要更新的用户信息
	 */
	public static BaseResponseInfo updateUserInfo(String userId, String accessToken, UserInfo userInfo)
	{
		BaseResponseInfo out = null;
		// Takes the update endpoint from config.
		APIConfig config = APIConfig.getInstance();
		String apiUrl = config.getUpdateUserInfoApi();
		String apiVer = config.getApiVer();
		String appName = config.getAppName();
		out = updateUserInfo(apiUrl, apiVer, appName, userId, accessToken, userInfo);
		return out;
	}

	/**
	 * 更新用户信息
	 *
	 * @param userId        用户登录后返回的帐号
	 * @param accessToken    临时凭证
	 * @param userinfo      要更新的用户信息
	 * @param handler       回调的结果运行在指定线程,为null运行在当前线程
	 * @param callback      请求后的回调
	 */
	public static void updateUserInfo(final String userId, final String accessToken, final UserInfo userinfo, final Handler handler, final RequestCallback<BaseResponseInfo> callback)
	{
		// Worker-thread update; the UserInfo is read when the worker builds the body, so changes
		// made to it after this call but before the thread runs may be sent.
		if(callback != null)
		{
			final APIConfig config = APIConfig.getInstance();
			Thread t = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					final BaseResponseInfo bri = updateUserInfo(config.getUpdateUserInfoApi(), config.getApiVer(), config.getAppName(), userId, accessToken, userinfo);
					if(handler != null)
					{
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								callback.callback(bri);
							}
						});
					}
					else
					{
						callback.callback(bri);
					}
				}
			});
			t.start();
		}
	}

	/**
	 * 增加金币或积分
	 *
	 * @param apiUrl        增加金币或积分的接口
	 * @param apiVer        表明API的版本
	 * @param appName       应用名称
	 * @param actionId      规则id
	 * @param accessToken    临时凭证
	 */
	public static CreditInfo creditTrigger(String apiUrl, String apiVer, String appName, String userId, String actionId, String accessToken)
	{
		// Sends user_id, action_id and access_token; which reward applies is selected by the
		// action id alone.
		CreditInfo out = null;
		JSONObject postJson = new JSONObject();
		try
		{
			postJson.put("user_id", userId);
			postJson.put("action_id", actionId);
			postJson.put("access_token", accessToken);
		} catch(Throwable e)
		{ e.printStackTrace(); }
		String result = ServerJsonUtil.post(apiUrl, apiVer, appName, postJson);
		// The reply is decoded into a CreditInfo rather than the common response type.
		out = CreditInfo.decodeCreditInfo(result);

		return out;
	}

	/**
	 * 增加金币或积分
	 *
	 * @param actionId      规则id
	 * @param accessToken    临时凭证
	 */
	public static CreditInfo creditTrigger(String userId, String actionId, String accessToken)
	{
		CreditInfo out = null;
		// Endpoint from getCreditApi, with version and app name from the same config.
		APIConfig config = APIConfig.getInstance();
		out = creditTrigger(config.getCreditApi(), config.getApiVer(), config.getAppName(), userId, actionId, accessToken);
		return out;
	}

	/**
	 * 增加金币或积分
	 *
	 * @param userId    用户登录后返回的帐号
	 * @param actionId  规则id
	 * @param accessToken 临时凭证
	 * @param handler   回调的结果运行在指定线程,为null运行在当前线程
	 * @param callback  请求后的回调
	 */
	public static void creditTrigger(final String userId, final String actionId, final String accessToken, final Handler handler, final RequestCallback<CreditInfo> callback)
	{
		// Worker-thread credit call delivering a CreditInfo to the callback.
		if(callback != null)
		{
			final APIConfig config = APIConfig.getInstance();
			Thread t = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					final CreditInfo creditInfo = creditTrigger(config.getCreditApi(), config.getApiVer(), config.getAppName(), userId, actionId, accessToken);
					if(handler != null)
					{
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								callback.callback(creditInfo);
							}
						});
					}
					else
					{
						callback.callback(creditInfo);
					}
				}
			});
			t.start();
		}
	}

	/**
	 * 配置哪些App安装了
	 *
	 * @param myPkgName   自己的包名(不加入返回结果)
	 */
	public static String getInstalledCredit(Context context, String myPkgName)
	{
		// Builds a comma-separated list of fixed numeric codes, one for each listed package found
		// installed on the device, skipping the caller's own package.
		String out = null;

		// A null context returns null without checking anything.
		if(context != null)
		{
			ArrayList<String> arr = new ArrayList<String>();

			// A null own-package name becomes "", so none of the equals checks below match and
			// every installed package in the list is reported.
			if(myPkgName == null)
			{
				myPkgName = "";
			}

			// Each check first excludes the caller's own package, then asks Utils.isInstalled;
			// matches append their code in this fixed order.
			if(!"my.beautyCamera".equals(myPkgName) && Utils.isInstalled(context, "my.beautyCamera"))
			{
				arr.add("1008");
			}
			if(!"cn.garmevio.jane".equals(myPkgName) && Utils.isInstalled(context, "cn.garmevio.jane"))
			{
				arr.add("1009");
			}
			if(!"cn.garmevio.janeplus".equals(myPkgName) && Utils.isInstalled(context, "cn.garmevio.janeplus"))
			{
				arr.add("1012");
			}
			if(!"my.PCamera".equals(myPkgName) && Utils.isInstalled(context, "my.PCamera"))
			{
				arr.add("1013");
			}
			if(!"cn.garmevio.pMix".equals(myPkgName) && Utils.isInstalled(context, "cn.garmevio.pMix"))
			{
				arr.add("1014");
			}
			if(!"cn.garmevio.BabyCamera".equals(myPkgName) && Utils.isInstalled(context, "cn.garmevio.BabyCamera"))
			{
				arr.add("1015");
			}
			if(!"cn.garmevio.interphoto2".equals(myPkgName) && Utils.isInstalled(context, "cn.garmevio.interphoto2"))
			{
				arr.add("1053");
			}
			if(!"com.taotie.circle".equals(myPkgName) && Utils.isInstalled(context, "com.taotie.circle"))
			{
				arr.add("1054");
			}

			// No installed matches leave out as null, not "".
			int len = arr.size();
			if(len > 0)
			{
				out = arr.get(0);
				// Joins in insertion order: if only the second and fourth packages are installed,
				// out becomes "1009" and then "1009,1013".
				for(int i = 1; i < len; i++)
				{
					out = out + "," + arr.get(i);
				}
			}
		}

		return out;
	}

	/**
	 * 配置哪些App安装了
	 */
	public static String getInstalledCredit(Context context)
	{
		APIConfig config = APIConfig.getInstance();
		// The caller's own package name comes from config, so the running app is excluded from its
		// own list.
		String myPkgName = config.getPkgName();

		return getInstalledCredit(context, myPkgName);
	}

	/**
	 * 上传用户头像<br/>
	 * 该方法是同步方法
	 * @param context           这里用于网络访问
	 * @param apiUrl            获取上传头像token的api
	 * @param apiVer            api的版本号
	 * @param appName           app的名字
	 * @param userId            用户ID,登录后获得
	 * @param accessToken       用于鉴权,登录后获得
	 * @param path              上传的图片本地路径
	 * @return                  上传结果,为null表示失败
	 */
	public static String uploadAvatarThumb(Context context, String apiUrl, String apiVer, String appName, String userId, String accessToken, String path)
	{
		// Two-step upload: first GET temporary storage credentials and a target file name and URL,
		// then POST the file as a multipart form to a storage host. null means any step failed.
		String out = null;
		// A null userId or path returns null without any network call.
		if(userId != null && path != null)
		{
			// The extension is taken from the path and reused both as file_ext in the first
			// request and as the extension of the uploaded part's filename; a null suffix returns
			// null.
			String suff = NetCore2.GetFileSuffix(path, false);
			if(suff != null)
			{
				JSONObject postJson = new JSONObject();
				try
				{
					postJson.put("user_id", userId);
					postJson.put("access_token", accessToken);
					postJson.put("file_ext", suff);
					// First step: GET with user_id, access_token and file_ext. A reply that is not
					// valid JSON throws here and is caught at the end, leaving null.
					String result = ServerJsonUtil.get(apiUrl, apiVer, appName, postJson);
					JSONObject json = new JSONObject(result);
					// Two success gates: the outer code must be 200 and the inner ret_code 0;
					// anything else returns null without uploading, and a missing key throws into
					// the catch.
					if(json.getInt("code") == 200)
					{
						json = json.getJSONObject("data");
						if(json.getInt("ret_code") == 0)
						{
							json = json.getJSONObject("ret_data");
							PLog.d("uploadAvatarThumb: the avatar result json -> ret_data ==>> ");
							//日志中不输出凭证
							JSONObject logJson = new JSONObject(json.toString());
							// The copy exists so that removing the credential keys for logging
							// leaves json, which is still read below, untouched.
							logJson.remove("access_token");
							logJson.remove("access_key");
							PLog.json(logJson.toString());
							// getString throws if any of these six keys is missing, which sends
							// control to the catch and returns null.
							String accessToken2 = json.getString("access_token");
							String accessKey = json.getString("access_key");
							String expire = json.getString("expire_in");
							String identify = json.getString("identify");
							String fileName = json.getString("file_name");
							String fileUrl = json.getString("file_url");

							// params holds only the storage key, the file_name from the first
							// reply; the same object is signed and then embedded in json4, so the
							// signed text matches what is sent.
							JSONObject json3 = new JSONObject();
							json3.put("key", fileName);
							//签名
							long time = System.currentTimeMillis() / 1000;
							// CommonUtils.Encrypt is called with "SHA-1" over a fixed path prefix,
							// the params JSON text, the timestamp in whole seconds and a fixed
							// suffix, with every backslash removed first. For example, 12,345,678
							// ms gives time 12345, and that same value goes into json4.
							String sign = CommonUtils.Encrypt("SHA-1", ("object_store/poco/upload" + json3.toString() + time + "bodyauth").replace("\\", ""));
							JSONObject json4 = new JSONObject();
							json4.put("time", time);
							json4.put("sign", sign);
							json4.put("params", json3);
							StringBuffer strBuffer = new StringBuffer(256);
							// A result of 1 from NetState.GetConnectNet, marked wifi, selects the
							// Wi-Fi upload host; any other value selects the general host.
							int netType = NetState.GetConnectNet(context);
							if(1 == netType)//wifi
							{
								strBuffer.append("https://upload-wifi.example/store/upload");
							}
							else
							{
								strBuffer.append("https://upload.example/store/upload");
							}
							// The first reply's identify, expire, access_key and access_token are
							// appended to the query string in that order.
							strBuffer.append("?identify=");
							strBuffer.append(identify);
							strBuffer.append("&expire=");
							strBuffer.append(expire);
							strBuffer.append("&access_key=");
							strBuffer.append(accessKey);
							strBuffer.append("&access_token=");
							strBuffer.append(accessToken2);
							NetCore2 net2 = new NetCore2();
							HashMap<String, String> params = new HashMap<String, String>();
							// The signed JSON travels as the form field data, alongside the file
							// part.
							params.put("data", json4.toString());
							ArrayList<NetCore2.FormData> datas = new ArrayList<NetCore2.FormData>();
							NetCore2.FormData data = new NetCore2.FormData();
							data.m_name = "upFile";
							// The part is named upFile and its filename is a random UUID plus the
							// original extension, for example "<uuid>.jpg", so repeated uploads of
							// the same file get distinct names.
							data.m_filename = "" + UUID.randomUUID() + "." + suff;
							// m_data gets the local path rather than file bytes; reading the file
							// is left to NetCore2.
							data.m_data = path;
							datas.add(data);
							NetCore2.NetMsg msg = net2.HttpPost(strBuffer.toString(), params, datas, true);
							// Success needs HTTP 200 and a reply whose code is 0, a different
							// scheme from the first step's 200 and ret_code 0. Only then is
							// file_url from the first reply returned; the upload reply supplies no
							// URL.
							if(msg != null && msg.m_stateCode == 200)
							{
								String reply = new String(msg.m_data);
								JSONObject json2 = new JSONObject(reply);
								int code = json2.getInt("code");
								if(code == 0)
								{
									out = fileUrl;
								}
							}
						}
					}
				} catch(Throwable e)
				{ e.printStackTrace(); }
			}
		}

		return out;
	}

	/**
	 * Convenience overload: takes the avatar endpoint, version and app name from APIConfig and
	 * blocks like the full overload.
	 */
	public static String uploadAvatarThumb(Context context, String userId, String accessToken, String path)
	{
		String out = null;
		APIConfig config = APIConfig.getInstance();
		out = uploadAvatarThumb(context, config.getUserAvatarApi(), config.getApiVer(), config.getAppName(), userId, accessToken, path);

		return out;
	}

	/**
	 * 获取阿里云存储临时令牌
	 *
	 * @param userId           用户id
	 * @param accessToken       登录令牌
	 */
	public static AliyunInfo getAliyunToken(String apiUrl, String apiVer, String appName, String userId, String accessToken, String fileBaseNameCount, boolean isUseCloudPhotos)
	{
		// fileBaseNameCount is passed through as a string without parsing, and the boolean is sent
		// as the string "true" or "false", not as a JSON boolean.
		AliyunInfo out = null;
		JSONObject postJson = new JSONObject();
		try
		{
			postJson.put("user_id", userId);
			postJson.put("access_token", accessToken);
			postJson.put("file_base_name_count", fileBaseNameCount);
			postJson.put("b_beauty_space", isUseCloudPhotos?"true":"false");
		} catch(Throwable e)
		{ e.printStackTrace(); }
		// Sent with GET, like getUserInfo; AliyunInfo.decodeAliyunInfo builds the result from the
		// reply.
		String result = ServerJsonUtil.get(apiUrl, apiVer, appName, postJson);
		out = AliyunInfo.decodeAliyunInfo(result);

		return out;
	}

	/**
	 * 获取阿里云存储临时令牌
	 *
	 * @param userId           用户id
	 * @param accessToken       登录令牌
	 */
	public static AliyunInfo getAliyunToken(String userId, String accessToken, String fileBaseNameCount, boolean isUseCloudPhotos)
	{
		AliyunInfo out = null;

		APIConfig config = APIConfig.getInstance();
		// Endpoint from getAliyunTokenApi in config.
		out = getAliyunToken(config.getAliyunTokenApi(), config.getApiVer(), config.getAppName(), userId, accessToken, fileBaseNameCount, isUseCloudPhotos);

		return out;
	}

	/**
	 * 获取阿里云存储临时令牌
	 *
	 * @param userId           用户id
	 * @param accessToken       登录令牌
	 * @param handler          回调的结果运行在指定线程,为null运行在当前线程
	 * @param callback         请求后的回调
	 */
	public static void getAliyunToken(final String userId, final String accessToken, final String fileBaseNameCount, final boolean isUseCloudPhotos, final Handler handler, final RequestCallback<AliyunInfo> callback)
	{
		// Worker-thread token request delivering the decoded token info to the callback.
		if(callback != null)
		{
			final APIConfig config = APIConfig.getInstance();
			Thread t = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					final AliyunInfo aliyunInfo = getAliyunToken(config.getAliyunTokenApi(), config.getApiVer(), config.getAppName(), userId, accessToken, fileBaseNameCount, isUseCloudPhotos);
					if(handler != null)
					{
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								callback.callback(aliyunInfo);
							}
						});
					}
					else
					{
						callback.callback(aliyunInfo);
					}
				}
			});
			t.start();
		}
	}

	/**
	 * Sends new and old phone with their zones, and b_check_mobile_old as a real JSON boolean. No
	 * zone default is applied here, so a null zone leaves its key out.
	 */
	public static BaseResponseInfo changeBindPhone(String apiUrl, String apiVer, String appName, String user_id, String access_token, String new_zone_num, String new_phone, String old_zone_num, String old_phone, boolean b_check_mobile_old)
	{
		BaseResponseInfo out = null;
		JSONObject postJson = new JSONObject();
		try
		{
			postJson.put("user_id", user_id);
			postJson.put("access_token", access_token);
			postJson.put("new_zone_num", new_zone_num);
			postJson.put("new_phone", new_phone);
			postJson.put("old_zone_num", old_zone_num);
			postJson.put("old_phone", old_phone);
			postJson.put("b_check_mobile_old", b_check_mobile_old);
		} catch(Throwable e){ e.printStackTrace(); }
		String result = ServerJsonUtil.post(apiUrl, apiVer, appName, postJson);
		// Decoded as a BaseResponseInfo, without the null guard that resetPwd and bindPhone add.
		out = BaseResponseInfo.decodeBaseResponseInfo(result);

		return out;
	}

	public static BaseResponseInfo changeBindPhone(String user_id, String access_token, String new_zone_num, String new_phone, String old_zone_num, String old_phone, boolean b_check_mobile_old)
	{
		BaseResponseInfo out = null;
		APIConfig config = APIConfig.getInstance();
		// Endpoint from getChangeBindPhoneApi in config.
		out = changeBindPhone(config.getChangeBindPhoneApi(), config.getApiVer(), config.getAppName(), user_id, access_token, new_zone_num, new_phone, old_zone_num, old_phone, b_check_mobile_old);

		return out;
	}

	public static void changeBindPhone(final String user_id, final String access_token, final String new_zone_num, final String new_phone, final String old_zone_num, final String old_phone, final boolean b_check_mobile_old, final Handler handler, final RequestCallback<BaseResponseInfo> callback)
	{
		// Worker-thread variant using the same Handler-or-worker delivery as the others.
		if(callback != null)
		{
			final APIConfig config = APIConfig.getInstance();
			Thread t = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					final BaseResponseInfo bri = changeBindPhone(config.getChangeBindPhoneApi(), config.getApiVer(), config.getAppName(), user_id, access_token, new_zone_num, new_phone, old_zone_num, old_phone, b_check_mobile_old);
					if(handler != null)
					{
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								callback.callback(bri);
							}
						});
					}
					else
					{
						callback.callback(bri);
					}
				}
			});
			t.start();
		}
	}

	/**
	 * 验证密码是否正确
	 *
	 * @param apiUrl        验证密码API
	 * @param apiVer        表明API的版本
	 * @param appName       应用名称
	 * @param user_id       用户登录后返回的帐号
	 * @param access_token  临时凭证
	 * @param pwd           用户输入的密码
	 */
	public static BaseResponseInfo verifyPassword(String apiUrl, String apiVer, String appName, String user_id, String access_token, String pwd)
	{
		// The password goes under the key pwd, as in registerUserInfo, not password as in login.
		BaseResponseInfo out = null;
		JSONObject postJson = new JSONObject();
		try
		{
			postJson.put("user_id", user_id);
			postJson.put("access_token", access_token);
			postJson.put("pwd", pwd);
		} catch(Throwable e){ e.printStackTrace(); }
		// A blocking POST whose decoded BaseResponseInfo tells whether the password matched.
		String result = ServerJsonUtil.post(apiUrl, apiVer, appName, postJson);
		out = BaseResponseInfo.decodeBaseResponseInfo(result);

		return out;
	}

	/**
	 * 验证密码是否正确
	 *
	 * @param user_id       用户登录后返回的帐号
	 * @param access_token  临时凭证
	 * @param pwd           用户输入的密码
	 */
	public static BaseResponseInfo verifyPassword(String user_id, String access_token, String pwd)
	{
		BaseResponseInfo out = null;
		// Endpoint from getVerifyPasswordApi in config.
		APIConfig config = APIConfig.getInstance();
		out = verifyPassword(config.getVerifyPasswordApi(), config.getApiVer(), config.getAppName(), user_id, access_token, pwd);

		return out;
	}

	/**
	 * 验证密码是否正确
	 *
	 * @param user_id       用户登录后返回的帐号
	 * @param access_token  临时凭证
	 * @param pwd           用户输入的密码
	 * @param handler       回调的结果运行在指定线程,为null运行在当前线程
	 * @param callback      请求后的回调
	 */
	public static void verifyPassword(final String user_id, final String access_token, final String pwd, final Handler handler, final RequestCallback<BaseResponseInfo> callback)
	{
		// Worker-thread check delivering a BaseResponseInfo to the callback.
		if(callback != null)
		{
			final APIConfig config = APIConfig.getInstance();
			Thread t = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					final BaseResponseInfo bri = verifyPassword(config.getVerifyPasswordApi(), config.getApiVer(), config.getAppName(), user_id, access_token, pwd);
					if(handler != null)
					{
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								callback.callback(bri);
							}
						});
					}
					else
					{
						callback.callback(bri);
					}
				}
			});
			t.start();
		}
	}

	/**
	 * 将美颜ID转换为poco id
	 *
	 * @param apiUrl        转换ID的API
	 * @param apiVer        表明API的版本
	 * @param appName       应用名称
	 * @param user_id       用户登录后返回的帐号
	 * @param access_token  临时凭证
	 */
	public static BeautyIdToPocoIdInfo changeToPocoID(String apiUrl, String apiVer, String appName, String user_id, String access_token)
	{
		// Sends only the credentials; decodeBeautyIdToPocoIdInfo turns the reply into the
		// converted-id result.
		BeautyIdToPocoIdInfo out = null;
		JSONObject postJson = new JSONObject();
		try
		{
			postJson.put("user_id", user_id);
			postJson.put("access_token", access_token);
		} catch(Throwable e){ e.printStackTrace(); }
		String result = ServerJsonUtil.post(apiUrl, apiVer, appName, postJson);
		out = BeautyIdToPocoIdInfo.decodeBeautyIdToPocoIdInfo(result);

		return out;
	}

	/**
	 * 将美颜ID转换为poco id
	 *
	 * @param user_id       用户登录后返回的帐号
	 * @param access_token  临时凭证
	 */
	public static BaseResponseInfo changeToPocoID(String user_id, String access_token)
	{
		// Returns the value from the full overload under the wider BaseResponseInfo type, so
		// callers must cast to reach the fields specific to the conversion result.
		BaseResponseInfo out = null;
		APIConfig config = APIConfig.getInstance();
		out = changeToPocoID(config.getChangeToPocoIDApi(), config.getApiVer(), config.getAppName(), user_id, access_token);

		return out;
	}

	/**
	 * 将美颜ID转换为poco id
	 *
	 * @param user_id       用户登录后返回的帐号
	 * @param access_token  临时凭证
	 * @param handler       回调的结果运行在指定线程,为null运行在当前线程
	 * @param callback      请求后的回调
	 */
	public static RequestTask changeToPocoID(final String user_id, final String access_token, final Handler handler, final RequestCallback<BeautyIdToPocoIdInfo> callback)
	{
		// Unlike the Thread-based overloads, this one returns the RequestTask so the caller can
		// stop it; the result is null when callback is null.
		RequestTask out = null;
		if(callback != null)
		{
			final APIConfig config = APIConfig.getInstance();
			RequestTask task = new RequestTask()
			{
				@Override
				public void run()
				{
					// isStop is checked before the request; once the request has started it runs
					// to completion, and stopping then only suppresses delivery.
					if(!isStop())
					{
						final BeautyIdToPocoIdInfo bti = changeToPocoID(config.getChangeToPocoIDApi(), config.getApiVer(), config.getAppName(), user_id, access_token);
						if(handler != null)
						{
							handler.post(new Runnable()
							{
								@Override
								public void run()
								{
									// Checked again when the posted runnable runs on the Handler's
									// thread, so a stop made while the reply was in flight or
									// queued drops the callback.
									if(!isStop())
									{
										callback.callback(bti);
									}
								}
							});
						}
						else
						{
							if(!isStop())
							{
								callback.callback(bti);
							}
						}
					}
				}
			};
			// The thread starts before the task is returned, so the first isStop check may run
			// before the caller can stop it.
			new Thread(task).start();

			out = task;
		}

		return out;
	}

	/**
	 * 发布资讯类文章接口
	 *
	 * @param apiUrl        发布文章的API
	 * @param apiVer        表明API的版本
	 * @param appName       应用名称
	 * @param user_id       用户登录后返回的帐号
	 * @param access_token  临时凭证
	 * @param poco_id       用户poco id
	 * @param img_url          文章题图url
	 * @param content       文章内容 json字符串
	 */
	public static BaseResponseInfo publishWorldArticle(String apiUrl, String apiVer, String appName, String user_id, String access_token, String poco_id, String img_url, String content)
	{
		// content is put as a string value, so a JSON document passed in arrives as an escaped
		// string inside the body, not as a nested object.
		BaseResponseInfo out = null;
		JSONObject postJson = new JSONObject();
		try
		{
			postJson.put("user_id", user_id);
			postJson.put("access_token", access_token);
			postJson.put("poco_id", poco_id);
			postJson.put("img_url", img_url);
			postJson.put("content", content);
		} catch(Throwable e){ e.printStackTrace(); }
		// A blocking POST decoded as a BaseResponseInfo, with no null guard.
		String result = ServerJsonUtil.post(apiUrl, apiVer, appName, postJson);
		out = BaseResponseInfo.decodeBaseResponseInfo(result);

		return out;
	}

	/**
	 * 发布资讯类文章接口
	 *
	 * @param user_id       用户登录后返回的帐号
	 * @param access_token  临时凭证
	 * @param poco_id       用户poco id
	 * @param img_url          文章题图url
	 * @param content       文章内容 json字符串
	 */
	public static BaseResponseInfo publishWorldArticle(String user_id, String access_token, String poco_id, String img_url, String content)
	{
		BaseResponseInfo out = null;
		// Endpoint from getPublishWorldArticleApi in config.
		APIConfig config = APIConfig.getInstance();
		out = publishWorldArticle(config.getPublishWorldArticleApi(), config.getApiVer(), config.getAppName(), user_id, access_token, poco_id, img_url, content);

		return out;
	}

	/**
	 * 发布资讯类文章接口
	 *
	 * @param user_id       用户登录后返回的帐号
	 * @param access_token  临时凭证
	 * @param poco_id       用户poco id
	 * @param img_url          文章题图url
	 * @param content       文章内容 json字符串
	 * @param handler       回调的结果运行在指定线程,为null运行在当前线程
	 * @param callback      请求后的回调
	 */
	public static RequestTask publishWorldArticle(final String user_id, final String access_token, final String poco_id, final String img_url, final String content, final Handler handler, final RequestCallback<BaseResponseInfo> callback)
	{
		// Same stoppable pattern as changeToPocoID: returns the started RequestTask, or null when
		// callback is null.
		RequestTask out = null;
		if(callback != null)
		{
			final APIConfig config = APIConfig.getInstance();
			RequestTask task = new RequestTask()
			{
				@Override
				public void run()
				{
					// A stop before the request starts skips the network call entirely.
					if(!isStop())
					{
						final BaseResponseInfo bri = publishWorldArticle(config.getPublishWorldArticleApi(), config.getApiVer(), config.getAppName(), user_id, access_token, poco_id, img_url, content);
						if(handler != null)
						{
							handler.post(new Runnable()
							{
								@Override
								public void run()
								{
									// A stop after the reply but before the Handler runs this
									// drops the result silently.
									if(!isStop())
									{
										callback.callback(bri);
									}
								}
							});
						}
						else
						{
							if(!isStop())
							{
								callback.callback(bri);
							}
						}
					}
				}
			};
			// Runs on a new plain Thread; the RequestTask is only the Runnable plus its stop flag.
			new Thread(task).start();

			out = task;
		}

		return out;
	}
}
