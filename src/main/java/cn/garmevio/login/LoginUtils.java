/*
 * Builds signed JSON request envelopes for a remote account service, posts them over HTTP and
 * turns the replies into login, user and status objects. Each method that contacts the service
 * fills a JSONObject of parameters and passes it to getServiceJson, which wraps it with
 * MakeProtocolJson and posts it as the form field "req". The raw reply text is then either
 * returned to the caller or handed to one of the decode methods. Decoding goes on only when the
 * top-level "code" is 200, then reads "data" for ret_code, ret_msg and an optional "ret_data". The
 * class keeps no mutable state; apart from the network calls it also checks which of its listed
 * packages are installed on the device.
 */
package cn.garmevio.login;

import android.content.Context;
import android.content.pm.PackageInfo;

import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.NetCore2;
import cn.garmevio.tianutils.NetState;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class LoginUtils
{
	/**
	 * Package names checked by getMyAppInstall; each is skipped when it equals the caller's own
	 * package.
	 */
	public static final String MIX = "cn.garmevio.pMix";
	public static final String JANE = "cn.garmevio.jane";
	public static final String JANEPLUS = "cn.garmevio.janeplus";
	public static final String BABY = "cn.garmevio.BabyCamera";
	public static final String POCO = "my.PCamera";
	public static final String BEAUTY = "my.beautyCamera";

	/**
	 * Returns the envelope text: version, os_type, ctime, app_name, is_enc, sign_code and the
	 * param object itself. If anything throws, including the digest step, the catch still returns
	 * whatever was put so far, which can be just "{}" because the puts come after signing.
	 */
	public static String MakeProtocolJson(String ver, String app_name, JSONObject param)
	{
		JSONObject json = new JSONObject();
		try
		{
			// A null param is replaced by an empty object, so the signed text becomes
			// "poco_{}_app".
			if(param == null)
			{
				param = new JSONObject();
			}

			// The signature covers param's serialization at this moment, so param must not change
			// after this line or the sent object would differ from what was signed.
			String params = "poco_" + param.toString() + "_app";
			String md5 = CommonUtils.Encrypt("MD5", params);
			// Cuts 5 characters from the front and 8 from the end of the digest; for a
			// 32-character digest, substring(5, 24) keeps 19 characters. A digest shorter than 13
			// characters would throw here and fall into the catch.
			md5 = md5.substring(5, md5.length() - 8);

			json.put("version", ver);
			json.put("os_type", "android");
			// Client time in milliseconds, taken fresh for every envelope.
			json.put("ctime", System.currentTimeMillis());
			json.put("app_name", app_name);
			// is_enc is fixed at 0, and param goes in as a nested JSON object rather than as text.
			json.put("is_enc", 0);
			json.put("sign_code", md5);
			json.put("param", param);
		}
		catch(Throwable e){e.printStackTrace();}
		return json.toString();
	}

	/**
	 * Returns the reply body as text, or null when HttpPost returns null or gives no body. The
	 * HTTP status code is not checked here, so an error page body is returned like any other reply
	 * and fails later when parsed as JSON.
	 */
	public static String getServiceJson(String url, String ver, String app_name, JSONObject param)
	{
		String out = null;
		String data = MakeProtocolJson(ver, app_name, param);
		NetCore2 net = new NetCore2();
		HashMap<String, String> params_en = new HashMap<String, String>();
		// The whole envelope travels in one form field; the one-argument URLEncoder.encode
		// percent-encodes it with the platform default charset.
		params_en.put("req", URLEncoder.encode(data));
		NetCore2.NetMsg net_msg = net.HttpPost(url, params_en, null);
		if(net_msg != null && net_msg.m_data != null)
		{
			// Bytes are decoded with the platform default charset.
			out = new String(net_msg.m_data);
		}
		return out;
	}

	/**
	 * 获取手机验证码
	 *
	 * @param url
	 * @param zone_num 区域码,如中国86
	 * @param phone    手机号码
	 * @return
	 */
	public static String getVerityCode(String url, String ver, String app_name, String zone_num, String phone)
	{
		JSONObject param = new JSONObject();
		try
		{
			// A null or empty zone falls back to "86"; every phone-based method in this class
			// applies the same default before building its request.
			if(zone_num == null || zone_num.length() <= 0)
			{
				zone_num = "86";
			}
			// org.json's put with a null value removes the key, so a null phone means the key is
			// simply not sent.
			param.put("phone", phone);
			param.put("zone_num", zone_num);
		}
		catch(Throwable e){e.printStackTrace();}
		// Returns the raw reply text, or null on network failure; the caller has to parse it.
		return getServiceJson(url, ver, app_name, param);
	}

	/**
	 * 验证验证码
	 *
	 * @param url
	 * @param zone_num 区域码,如中国86
	 * @param phone    手机号码
	 * @param vcode    验证码
	 * @return
	 */
	public static String checkVerityCode(String url, String ver, String app_name, String zone_num, String phone, String vcode)
	{
		JSONObject param = new JSONObject();
		try
		{
			if(zone_num == null || zone_num.length() <= 0)
			{
				zone_num = "86";
			}
			param.put("phone", phone);
			param.put("verify_code", vcode);
			param.put("zone_num", zone_num);
		}
		catch(Throwable e){e.printStackTrace();}
		// Raw reply text is returned unparsed, unlike phoneRegister, which decodes the same
		// parameter set.
		return getServiceJson(url, ver, app_name, param);
	}

	/**
	 * 手机注册账号(必须先获取短信验证码)
	 *
	 * @param url
	 * @param zone_num 区域码,如中国86
	 * @param phone    手机号码
	 * @param vcode    验证码
	 * @return
	 */
	public static LoginInfo phoneRegister(String url, String ver, String app_name, String zone_num, String phone, String vcode)
	{
		JSONObject param = new JSONObject();
		try
		{
			if(zone_num == null || zone_num.length() <= 0)
			{
				zone_num = "86";
			}
			param.put("phone", phone);
			param.put("verify_code", vcode);
			param.put("zone_num", zone_num);
		}
		catch(Throwable e){e.printStackTrace();}
		String json = getServiceJson(url, ver, app_name, param);
		// A null reply makes the JSONObject constructor throw, and decodeLoginInfo turns that into
		// a null result.
		return decodeLoginInfo(json);
	}

	/**
	 * Returns null when the reply is null, is not JSON, has a code other than 200, or lacks
	 * data.ret_code or data.ret_msg. For example,
	 * {"code":200,"data":{"ret_code":0,"ret_msg":"ok"}} yields a LoginInfo with m_code 0 and no id
	 * or tokens.
	 */
	public static LoginInfo decodeLoginInfo(String json)
	{
		LoginInfo out = null;
		try
		{
			JSONObject json_obj = new JSONObject(json);
			int code = json_obj.getInt("code");
			// A non-200 code is not an exception; out simply stays null.
			if(code == 200)
			{
				json_obj = json_obj.getJSONObject("data");
				out = new LoginInfo();
				out.m_code = json_obj.getInt("ret_code");
				out.m_msg = json_obj.getString("ret_msg");
				// ret_data is optional. Inside it, user_id and pwd_hash are read only if present.
				if(json_obj.has("ret_data"))
				{
					json_obj = json_obj.getJSONObject("ret_data");
					if(json_obj.has("user_id"))
					{
						out.m_id = json_obj.getString("user_id");
					}
					if(json_obj.has("pwd_hash"))
					{
						out.m_pw = json_obj.getString("pwd_hash");
					}
					if(json_obj.has("access_info"))
					{
						// json_obj is reassigned, so the lookups below read inside access_info and
						// no longer see ret_data.
						json_obj = json_obj.getJSONObject("access_info");
						if(json_obj.has("user_id"))
						{
							// A user_id inside access_info overrides the one read from ret_data.
							out.m_id = json_obj.getString("user_id");
						}
						// Once access_info exists, access_token, expire_time and refresh_token are
						// all required; a missing one throws and the whole result becomes null.
						out.m_accessToken = json_obj.getString("access_token");
						out.m_expireTime = json_obj.getLong("expire_time");
						out.m_refreshToken = json_obj.getString("refresh_token");
					}
				}
			}
		}
		catch(Throwable e)
		{
			// A partly filled object is discarded, so callers never see half-decoded data.
			out = null;
			e.printStackTrace();
		}
		return out;
	}

	/**
	 * 重置密码
	 *
	 * @param url
	 * @param zone_num 区域码,如中国86
	 * @param phone    手机号码
	 * @param vcode    验证码
	 * @param new_pw   新密码,注意需用md5加密
	 * @return
	 */
	public static LoginInfo resetPW(String url, String ver, String app_name, String zone_num, String phone, String vcode, String new_pw)
	{
		JSONObject param = new JSONObject();
		try
		{
			if(zone_num == null || zone_num.length() <= 0)
			{
				zone_num = "86";
			}
			param.put("zone_num", zone_num);
			param.put("phone", phone);
			param.put("verify_code", vcode);
			// The new password is sent under "password", the same key phoneLogin uses.
			param.put("password", new_pw);
		}
		catch(Throwable e){e.printStackTrace();}
		String json = getServiceJson(url, ver, app_name, param);
		return decodeLoginInfo(json);
	}

	/**
	 * @param url
	 * @param id    用户id
	 * @param token 用于授权访问的token
	 * @return
	 */
	public static UserInfo getUserInfo(String url, String ver, String app_name, String id, String token)
	{
		JSONObject param = new JSONObject();
		try
		{
			param.put("user_id", id);
			param.put("access_token", token);
		}
		catch(Throwable e){e.printStackTrace();}
		String json = getServiceJson(url, ver, app_name, param);
		// Decoding needs the reply to carry every user field listed in decodeUserInfo; otherwise
		// the result is null.
		return decodeUserInfo(json);
	}

	/**
	 * Inside ret_data, the keys user_id, nickname, user_icon, sex, mobile, zone_num, signature and
	 * the four birthday and location keys are all required; any missing one makes the result null.
	 * Only free_credit is optional.
	 */
	public static UserInfo decodeUserInfo(String json)
	{
		UserInfo out = null;
		try
		{
			JSONObject json_obj = new JSONObject(json);
			int code = json_obj.getInt("code");
			if(code == 200)
			{
				json_obj = json_obj.getJSONObject("data");
				out = new UserInfo();
				out.m_code = json_obj.getInt("ret_code");
				out.m_msg = json_obj.getString("ret_msg");
				if(json_obj.has("ret_data"))
				{
					json_obj = json_obj.getJSONObject("ret_data");
					out.m_id = json_obj.getString("user_id");
					out.m_nickName = json_obj.getString("nickname");
					out.m_thumbUrl = json_obj.getString("user_icon");
					out.m_sex = json_obj.getString("sex");
					out.m_mobile = json_obj.getString("mobile");
					out.m_zoneNum = json_obj.getString("zone_num");
					out.m_intro = json_obj.getString("signature");
					// org.json's getString coerces numbers to text, so a birthday_year sent as
					// 1990 or "1990" both end up as 1990. An empty string leaves the field at its
					// default, and non-numeric text throws, which nulls the whole result.
					String temp = json_obj.getString("birthday_year");
					if(temp != null && temp.length() > 0)
					{
						out.m_birthdayYear = Integer.valueOf(temp);
					}
					temp = json_obj.getString("birthday_month");
					if(temp != null && temp.length() > 0)
					{
						out.m_birthdayMonth = Integer.valueOf(temp);
					}
					temp = json_obj.getString("birthday_day");
					if(temp != null && temp.length() > 0)
					{
						out.m_birthdayDay = Integer.valueOf(temp);
					}
					temp = json_obj.getString("location_id");
					if(temp != null && temp.length() > 0)
					{
						// location_id is parsed as a long, unlike the int birthday and points
						// fields.
						out.m_locationId = Long.valueOf(temp);
					}
					// free_credit is the only user key checked with has() first, so older replies
					// without it still decode.
					if(json_obj.has("free_credit"))
					{
						temp = json_obj.getString("free_credit");
						if(temp != null && temp.length() > 0)
						{
							out.m_points = Integer.valueOf(temp);
						}
					}
				}
			}
		}
		catch(Throwable e)
		{
			out = null;
			e.printStackTrace();
		}
		return out;
	}

	/**
	 * Produces text shaped like a service reply, with code fixed at 200, so decodeUserInfo can
	 * read it back. Returns null for a null argument or on any exception.
	 */
	public static String encodeUserInfo(UserInfo user_info)
	{
		String out = null;
		if(user_info != null)
		{
			try
			{
				JSONObject json_obj = new JSONObject();
				json_obj.put("code", 200);

				JSONObject data = new JSONObject();
				data.put("ret_code", user_info.m_code);
				data.put("ret_msg", user_info.m_msg);

				JSONObject user = new JSONObject();
				// A null string field removes its key from the output, and decodeUserInfo then
				// fails to read that text back.
				user.put("user_id", user_info.m_id);
				user.put("nickname", user_info.m_nickName);
				user.put("user_icon", user_info.m_thumbUrl);
				user.put("sex", user_info.m_sex);
				user.put("mobile", user_info.m_mobile);
				user.put("zone_num", user_info.m_zoneNum);
				user.put("signature", user_info.m_intro);
				// Birthday values are written as numbers, while location_id and free_credit are
				// written as strings; decodeUserInfo's getString accepts both forms.
				user.put("birthday_year", user_info.m_birthdayYear);
				user.put("birthday_month", user_info.m_birthdayMonth);
				user.put("birthday_day", user_info.m_birthdayDay);
				user.put("location_id", Long.toString(user_info.m_locationId));
				user.put("free_credit", Integer.toString(user_info.m_points));

				data.put("ret_data", user);

				json_obj.put("data", data);

				out = json_obj.toString();
			}
			catch(Throwable e){e.printStackTrace();}
		}
		return out;
	}

	/**
	 * 更新用户信息
	 *
	 * @param url
	 * @param id        用户id
	 * @param user_info 用户信息
	 * @param new_pw    新密码,注意需用md5加密,可为null
	 * @param token     用于授权访问的token
	 * @return
	 */
	public static String updateUserInfo(String url, String ver, String app_name, String id, UserInfo user_info, String new_pw, String token)
	{
		JSONObject param = new JSONObject();
		try
		{
			param.put("user_id", id);
			param.put("access_token", token);
			if(user_info != null)
			{
				param.put("nickname", user_info.m_nickName);
				param.put("user_icon", user_info.m_thumbUrl);
				param.put("sex", user_info.m_sex);
				param.put("signature", user_info.m_intro);
				param.put("birthday_year", user_info.m_birthdayYear);
				param.put("birthday_month", user_info.m_birthdayMonth);
				param.put("birthday_day", user_info.m_birthdayDay);
				param.put("location_id", Long.toString(user_info.m_locationId));
			}
			if(new_pw != null)
			{
				// The same value fills both pwd and repwd, so the confirmation always matches; a
				// null new_pw sends neither key.
				param.put("pwd", new_pw);
				param.put("repwd", new_pw);
			}
		}
		catch(Throwable e){e.printStackTrace();}
		return getServiceJson(url, ver, app_name, param);
	}

	/**
	 * 手机账号登录
	 *
	 * @param url
	 * @param zone_num 区域码,如中国86
	 * @param phone    手机号码
	 * @param pw       注意需用md5加密
	 * @return
	 */
	public static LoginInfo phoneLogin(String url, String ver, String app_name, String zone_num, String phone, String pw)
	{
		JSONObject param = new JSONObject();
		try
		{
			if(zone_num == null || zone_num.length() <= 0)
			{
				zone_num = "86";
			}
			param.put("zone_num", zone_num);
			param.put("phone", phone);
			param.put("password", pw);
		}
		catch(Throwable e){e.printStackTrace();}
		String json = getServiceJson(url, ver, app_name, param);
		// Decodes with the same layout as phoneRegister and resetPW.
		return decodeLoginInfo(json);
	}

	/**
	 * Reads a different reply layout from decodeLoginInfo. user_info carries user_id, pwd_hash and
	 * is_first; access_info carries only the tokens; check_mobile is optional. Each sub-object is
	 * read into json_obj2, so all three lookups stay on ret_data. The failure rules match
	 * decodeLoginInfo: a non-200 code, a missing required key or any exception gives null.
	 */
	public static LoginInfo2 decodeLoginResult2(String json)
	{
		LoginInfo2 out = null;
		try
		{
			JSONObject json_obj = new JSONObject(json);
			int code = json_obj.getInt("code");
			if(code == 200)
			{
				json_obj = json_obj.getJSONObject("data");
				out = new LoginInfo2();
				out.m_code = json_obj.getInt("ret_code");
				out.m_msg = json_obj.getString("ret_msg");
				if(json_obj.has("ret_data"))
				{
					json_obj = json_obj.getJSONObject("ret_data");
					if(json_obj.has("user_info"))
					{
						JSONObject json_obj2 = json_obj.getJSONObject("user_info");
						out.m_id = json_obj2.getString("user_id");
						out.m_pw = json_obj2.getString("pwd_hash");
						// getBoolean accepts true/false or the strings "true"/"false"; any other
						// value throws and nulls the result.
						out.m_isFirst = json_obj2.getBoolean("is_first");
					}
					if(json_obj.has("access_info"))
					{
						JSONObject json_obj2 = json_obj.getJSONObject("access_info");
						out.m_accessToken = json_obj2.getString("access_token");
						out.m_expireTime = json_obj2.getLong("expire_time");
						out.m_refreshToken = json_obj2.getString("refresh_token");
					}
					if(json_obj.has("check_mobile"))
					{
						JSONObject json_obj2 = json_obj.getJSONObject("check_mobile");
						out.m_checkZoneNum = json_obj2.getString("zone_num");
						out.m_checkMobile = json_obj2.getString("mobile");
					}
				}
			}
		}
		catch(Throwable e)
		{
			out = null;
			e.printStackTrace();
		}
		return out;
	}

	/**
	 * 绑定微博（第三方登录）
	 *
	 * @param url
	 * @param id            用户id(第三方账号id)
	 * @param token         微博token
	 * @param refresh_token 可为null
	 * @return
	 */
	public static LoginInfo2 bindWeibo(String url, String ver, String app_name, String id, String token, String refresh_token)
	{
		JSONObject param = new JSONObject();
		try
		{
			param.put("openid", id); //微博id
			param.put("partner", "sina"); //微博平台
			param.put("access_token", token);
			// refresh_token is optional and is left out entirely when null.
			if(refresh_token != null)
			{
				param.put("refresh_token", refresh_token);
			}
		}
		catch(Throwable e){e.printStackTrace();}
		String json = getServiceJson(url, ver, app_name, param);
		return decodeLoginResult2(json);
	}

	/**
	 * Same request as bindWeibo but with partner "weixin_open" and an extra unionid; a null
	 * unionid drops that key because of put's null rule.
	 */
	public static LoginInfo2 bindWeixin(String url, String ver, String app_name, String id, String token, String refresh_token, String unionid)
	{
		JSONObject param = new JSONObject();
		try
		{
			param.put("openid", id); //微信id
			param.put("partner", "weixin_open"); //微信平台
			param.put("access_token", token);
			if(refresh_token != null)
			{
				param.put("refresh_token", refresh_token);
			}
			param.put("unionid", unionid);
		}
		catch(Throwable e){e.printStackTrace();}
		String json = getServiceJson(url, ver, app_name, param);
		return decodeLoginResult2(json);
	}

	/**
	 * 上传用户头像
	 *
	 * @param context
	 * @param url
	 * @param id        用户id
	 * @param filePath  本地文件完整路径
	 * @return 上传成功后返回头像url,上传失败返回null
	 */
	public static String uploadHeadThumb(Context context, String url, String ver, String app_name, String id, String filePath)
	{
		String out = null;
		if(id != null && filePath != null)
		{
			// The suffix, with the meaning given to it by GetFileSuffix with false, is both sent
			// as file_ext and used for the uploaded file name; a null suffix stops before any
			// network call.
			String suff = NetCore2.GetFileSuffix(filePath, false);
			if(suff != null)
			{
				JSONObject param = new JSONObject();
				try
				{
					param.put("user_id", id);
					param.put("file_ext", suff);
					String json = getServiceJson(url, ver, app_name, param);
					// A null reply throws here and is caught, giving null.
					JSONObject json_obj = new JSONObject(json);
					int code = json_obj.getInt("code");
					if(code == 200)
					{
						json_obj = json_obj.getJSONObject("data");
						int ret_code = json_obj.getInt("ret_code");
						// Step one counts as success only when ret_code is 0, inside a code-200
						// reply.
						if(ret_code == 0)
						{
							json_obj = json_obj.getJSONObject("ret_data");
							String access_token = json_obj.getString("access_token");
							String access_key = json_obj.getString("access_key");
							String expire_in = json_obj.getString("expire_in");
							String identify = json_obj.getString("identify");
							String file_name = json_obj.getString("file_name");
							String file_url = json_obj.getString("file_url");

							JSONObject tag_object = new JSONObject();
							tag_object.put("key", file_name);
							// Whole seconds since the epoch; for example, 1234567 ms gives 1234.
							long time = System.currentTimeMillis() / 1000;
							// The url parameter is reused as the text to sign; it is the key
							// object's JSON, then the seconds, between fixed prefix and suffix
							// strings.
							url = "object_store/poco/upload" + tag_object.toString() + time + "bodyauth";
							// Backslashes, which org.json's toString can add when escaping
							// characters such as slashes in file_name, are removed before hashing.
							url = url.replace("\\", "");
							String sign = CommonUtils.Encrypt("SHA-1", url);
							JSONObject data = new JSONObject();
							data.put("time", time);
							data.put("sign", sign);
							data.put("params", tag_object);

							StringBuffer temp = new StringBuffer(256);
							// A result of 1 selects the first upload host; any other value selects
							// the second.
							if(1 == NetState.GetConnectNet(context))
							{
								temp.append("http://os-upload-wifi.camera-app.example/store/upload");
							}
							else
							{
								temp.append("http://os-upload.camera-app.example/store/upload");
							}
							// The credentials from step one are appended to the query string as
							// received, without further encoding.
							temp.append("?identify=");
							temp.append(identify);
							temp.append("&expire=");
							temp.append(expire_in);
							temp.append("&access_key=");
							temp.append(access_key);
							temp.append("&access_token=");
							temp.append(access_token);

							NetCore2 net = new NetCore2();
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("data", data.toString());
							ArrayList<NetCore2.FormData> datas = new ArrayList<NetCore2.FormData>();
							// The file goes in the field upFile under a random UUID name with the
							// original suffix; m_data holds the local path, not file bytes.
							NetCore2.FormData form_data = new NetCore2.FormData();
							form_data.m_name = "upFile";
							form_data.m_filename = UUID.randomUUID() + "." + suff;
							form_data.m_data = filePath;
							datas.add(form_data);
							NetCore2.NetMsg net_msg = net.HttpPost(temp.toString(), params, datas);
							// Unlike getServiceJson, this step checks the HTTP status as well, and
							// success here is body code 0, not 200.
							if(net_msg != null && net_msg.m_stateCode == 200)
							{
								json_obj = new JSONObject(new String(net_msg.m_data));
								code = json_obj.getInt("code");
								if(code == 0)
								{
									out = file_url;
								}
							}
						}
					}
				}
				catch(Throwable e){e.printStackTrace();}
			}
		}
		return out;
	}

	/**
	 * 检查手机是否被注册过
	 *
	 * @param url
	 * @param zone_num 区域码,如中国86
	 * @param phone    手机号码
	 * @return
	 */
	public static String checkPhoneRegister(String url, String ver, String app_name, String zone_num, String phone)
	{
		JSONObject param = new JSONObject();
		try
		{
			if(zone_num == null || zone_num.length() <= 0)
			{
				zone_num = "86";
			}
			param.put("phone", phone);
			param.put("zone_num", zone_num);
		}
		catch(Throwable e){e.printStackTrace();}
		// Returns the raw reply text; what counts as "registered" is left to the caller.
		return getServiceJson(url, ver, app_name, param);
	}

	/**
	 * 修改账号密码
	 *
	 * @param url
	 * @param id         用户id
	 * @param old_pw     旧密码(md5加密)
	 * @param new_pw     新密码(md5加密)
	 * @param token      授权访问的token
	 * @return 服务端返回code为200时返回结果,否则返回null
	 */
	public static BaseMsg modifyPW(String url, String ver, String app_name, String id, String old_pw, String new_pw, String token)
	{
		BaseMsg out = null;
		JSONObject param = new JSONObject();
		try
		{
			param.put("user_id", id);
			param.put("new_pwd", new_pw);
			param.put("old_pwd", old_pw);
			param.put("access_token", token);
		}
		catch(Throwable e){e.printStackTrace();}
		String json = getServiceJson(url, ver, app_name, param);
		if(json != null)
		{
			try
			{
				JSONObject json_obj = new JSONObject(json);
				int code = json_obj.getInt("code");
				if(code == 200)
				{
					json_obj = json_obj.getJSONObject("data");
					out = new BaseMsg();
					out.m_code = json_obj.getInt("ret_code");
					out.m_msg = json_obj.getString("ret_msg");
				}
			}
			catch(Throwable e)
			{
				out = null;
				e.printStackTrace();
			}
		}
		return out;
	}

	/**
	 * 绑定手机
	 * @param url
	 * @param id         用户id
	 * @param zone_num 区域码,如中国86
	 * @param phone    手机号
	 * @param vcode    手机验证码（需先请求手机验证码）
	 * @param pw         重设密码(md5加密)
	 * @param token      授权访问的token
	 * @return 服务端返回code为200时返回结果,否则返回null
	 */
	public static BaseMsg bindPhone(String url, String ver, String app_name, String id, String zone_num, String phone, String vcode, String pw, String token)
	{
		BaseMsg out = null;
		JSONObject param = new JSONObject();
		try
		{
			if(zone_num == null || zone_num.length() <= 0)
			{
				zone_num = "86";
			}
			param.put("user_id", id);
			param.put("zone_num", zone_num);
			param.put("phone", phone);
			param.put("verify_code", vcode);
			param.put("password", pw);
			param.put("access_token", token);
			// The flag is always true, so every bind request asks the service to check vcode.
			param.put("b_check_verify_code", true);
		}
		catch(Throwable e){e.printStackTrace();}
		String json = getServiceJson(url, ver, app_name, param);
		if(json != null)
		{
			try
			{
				JSONObject json_obj = new JSONObject(json);
				int code = json_obj.getInt("code");
				if(code == 200)
				{
					json_obj = json_obj.getJSONObject("data");
					out = new BaseMsg();
					out.m_code = json_obj.getInt("ret_code");
					out.m_msg = json_obj.getString("ret_msg");
				}
			}
			catch(Throwable e)
			{
				out = null;
				e.printStackTrace();
			}
		}
		return out;
	}

	/**
	 * 触发积分
	 * @param url
	 * @param id         用户id
	 * @param token      授权访问的token
	 * @param acids      触发点积分的id,以","号分隔
	 * @return 服务端返回的原始json
	 */
	public static String pointsTrigger(String url, String ver, String app_name, String id, String token, String acids)
	{
		JSONObject param = new JSONObject();
		try
		{
			param.put("user_id", id);
			param.put("action_id", acids);
			param.put("access_token", token);
		}
		catch(Throwable e){e.printStackTrace();}
		return getServiceJson(url, ver, app_name, param);
	}

	/**
	 * 刷新令牌
	 * @param url
	 * @param id         用户id
	 * @param refresh_token 刷新令牌
	 * @return 解析后的登录信息,失败返回null
	 */
	public static LoginInfo refreshAccessToken(String url, String ver, String app_name, String id, String refresh_token)
	{
		JSONObject param = new JSONObject();
		try
		{
			param.put("user_id", id);
			param.put("refresh_token", refresh_token);
		}
		catch(Throwable e){e.printStackTrace();}
		String json = getServiceJson(url, ver, app_name, param);
		// The reply is read through decodeLoginInfo, so new tokens are picked up only from an
		// access_info object.
		return decodeLoginInfo(json);
	}

	/**
	 * A null context returns false without a lookup. getPackageInfo throws for a package that is
	 * not installed; the catch turns that into false after printing the trace.
	 */
	public static boolean isInstall(Context context, String package_name)
	{
		boolean out = false;
		if(context != null)
		{
			try
			{
				PackageInfo pinfo = context.getPackageManager().getPackageInfo(package_name, 0);
				if(pinfo != null)
				{
					out = true;
				}
			}
			catch(Throwable e){e.printStackTrace();}
		}
		return out;
	}

	/**
	 * Joins the ids of the listed packages that are installed, leaving out the caller's own, in
	 * the fixed order of the checks below. Returns null when none match or context is null. For
	 * example, with BEAUTY and MIX installed and cur_app_packname equal to POCO, the result is
	 * "1008,1014".
	 */
	public static String getMyAppInstall(Context context, String cur_app_packname)
	{
		String out = null;
		if(context != null)
		{
			ArrayList<String> ids = new ArrayList<String>();
			if(cur_app_packname == null)
			{
				// A null name becomes "" so equals never matches, and every installed listed
				// package counts.
				cur_app_packname = "";
			}

			if(!BEAUTY.equals(cur_app_packname) && isInstall(context, BEAUTY))
			{
				ids.add("1008");
			}
			if(!POCO.equals(cur_app_packname) && isInstall(context, POCO))
			{
				ids.add("1013");
			}
			if(!BABY.equals(cur_app_packname) && isInstall(context, BABY))
			{
				ids.add("1015");
			}
			if(!MIX.equals(cur_app_packname) && isInstall(context, MIX))
			{
				ids.add("1014");
			}
			if(!JANE.equals(cur_app_packname) && isInstall(context, JANE))
			{
				ids.add("1009");
			}
			if(!JANEPLUS.equals(cur_app_packname) && isInstall(context, JANEPLUS))
			{
				ids.add("1012");
			}

			int num = ids.size();
			if(num > 0)
			{
				out = ids.get(0);
				// The first id goes in without a separator; each later one is prefixed with a
				// comma.
				for(int i = 1; i < num; i++)
				{
					out += "," + ids.get(i);
				}
			}
		}
		return out;
	}

	/********************************************************************
	 * 阿里云统计接口
	 * file_url  统计文件
	 * token	  统计授权码token,由客户端提供
	 * request_id      本次服务请求id号,可为null
	 * common   客户端提供统计的可读性信息字符串,为null时传"ok"
	 * status   为true时传1,否则传2
	 * project_name 项目名称
	 *********************************************************************/
	public static String tjAliUpload(String url, String ver, String app_name, String id, String file_url, String token, String request_id, String common, boolean status, String project_name)
	{
		JSONObject param = new JSONObject();
		try
		{
			param.put("user_id", id);
			param.put("file_url", file_url);
			param.put("token", token);
			if(request_id != null)
			{
				param.put("request_id", request_id);
			}
			if(common == null)
			{
				common = "ok";
			}
			param.put("common", common);
			// The boolean maps to 1 for true and 2 for false; no other status value is ever sent.
			if(status)
			{
				param.put("status", 1);
			}
			else
			{
				param.put("status", 2);
			}
			// A null project_name drops the key, by the same put rule as the other optional
			// fields.
			param.put("project_name", project_name);
		}
		catch(Throwable e){e.printStackTrace();}
		return getServiceJson(url, ver, app_name, param);
	}

	/**
	 * poco账号登录
	 *
	 * @param url
	 * @param user_name  poco账号名称(可为null)
	 * @param poco_id    poco账号id,与name字段二选一
	 * @param pw         注意需用md5加密
	 * @param outLoginInfo       　返回的登录信息
	 * @param outInfo    返回的用户信息
	 */
	public static void pocoLogin(String url, String ver, String app_name, String user_name, String poco_id, String pw, PocoLoginInfo outLoginInfo, UserInfo outInfo)
	{
		JSONObject param = new JSONObject();
		try
		{
			// user_name takes priority over poco_id; if both are null, only password is sent.
			if(user_name != null)
			{
				param.put("account", user_name);
				param.put("account_type", "user_name");
			}
			else if(poco_id != null)
			{
			param.put("account", poco_id);
			param.put("account_type", "poco_id");
			}
			param.put("password", pw);
		}
		catch(Throwable e){e.printStackTrace();}
		String json = getServiceJson(url, ver, app_name, param);
		decodePocoLoginInfo(json, outLoginInfo, outInfo);
	}

	/**
	 * Fills caller-owned objects in place instead of returning one, skipping any that are null.
	 * When the reply code is not 200, neither object is touched, so a caller can only tell this
	 * case apart if it preset m_code. When parsing fails, only m_code is set to -1, and fields
	 * already written before the failure keep their new values.
	 */
	public static void decodePocoLoginInfo(String json, PocoLoginInfo outLoginInfo, UserInfo outInfo)
	{
		try
		{
			JSONObject json_obj = new JSONObject(json);
			int code = json_obj.getInt("code");
			if(code == 200)
			{
				json_obj = json_obj.getJSONObject("data");
				int ret_code = json_obj.getInt("ret_code");
				String ret_msg = json_obj.getString("ret_msg");
				// ret_code and ret_msg are copied to both targets before ret_data is read, so they
				// survive a later failure except for m_code.
				if(outLoginInfo != null)
				{
					outLoginInfo.m_code = ret_code;
					outLoginInfo.m_msg = ret_msg;
				}
				if(outInfo != null)
				{
					outInfo.m_code = ret_code;
					outInfo.m_msg = ret_msg;
				}
				if(json_obj.has("ret_data"))
				{
					json_obj = json_obj.getJSONObject("ret_data");
					if(outLoginInfo != null)
					{
						if(json_obj.has("access_info"))
						{
							JSONObject json_obj2 = json_obj.getJSONObject("access_info");
							// Here user_id comes only from access_info, and all four token keys
							// are required.
							outLoginInfo.m_id = json_obj2.getString("user_id");
							outLoginInfo.m_accessToken = json_obj2.getString("access_token");
							outLoginInfo.m_expireTime = json_obj2.getLong("expire_time");
							outLoginInfo.m_refreshToken = json_obj2.getString("refresh_token");
						}
						if(json_obj.has("user_info"))
						{
							JSONObject json_obj2 = json_obj.getJSONObject("user_info");
							// The account password hash is read from user_info, which must then
							// carry pwd_hash; the same block feeds outInfo below.
							outLoginInfo.m_pw = json_obj2.getString("pwd_hash");
						}
						if(json_obj.has("poco_access_info"))
						{
							JSONObject json_obj2 = json_obj.getJSONObject("poco_access_info");
							outLoginInfo.m_pocoId = json_obj2.getString("user_id");
							// Within poco_access_info, pwd_hash is the only optional key.
							if(json_obj2.has("pwd_hash"))
							{
								outLoginInfo.m_pocoPw = json_obj2.getString("pwd_hash");
							}
							outLoginInfo.m_pocoAccessToken = json_obj2.getString("access_token");
							outLoginInfo.m_pocoExpireTime = json_obj2.getLong("expire_time");
							outLoginInfo.m_pocoEefreshToken = json_obj2.getString("refresh_token");
						}
						// is_first sits directly in ret_data here, unlike decodeLoginResult2,
						// which reads it from user_info.
						if(json_obj.has("is_first"))
						{
							outLoginInfo.m_isFirst = json_obj.getBoolean("is_first");
						}
						if(json_obj.has("poco_is_first"))
						{
							outLoginInfo.m_pocoIsFirst = json_obj.getBoolean("poco_is_first");
						}
					}
					if(outInfo != null)
					{
						// Same required keys and number rules as decodeUserInfo, but read from
						// ret_data.user_info; a missing key sends control to the catch after the
						// login fields are already filled.
						if(json_obj.has("user_info"))
						{
							JSONObject json_obj2 = json_obj.getJSONObject("user_info");
							outInfo.m_id = json_obj2.getString("user_id");
							outInfo.m_nickName = json_obj2.getString("nickname");
							outInfo.m_thumbUrl = json_obj2.getString("user_icon");
							outInfo.m_sex = json_obj2.getString("sex");
							outInfo.m_mobile = json_obj2.getString("mobile");
							outInfo.m_zoneNum = json_obj2.getString("zone_num");
							outInfo.m_intro = json_obj2.getString("signature");
							String temp = json_obj2.getString("birthday_year");
							if(temp != null && temp.length() > 0)
							{
								outInfo.m_birthdayYear = Integer.valueOf(temp);
							}
							temp = json_obj2.getString("birthday_month");
							if(temp != null && temp.length() > 0)
							{
								outInfo.m_birthdayMonth = Integer.valueOf(temp);
							}
							temp = json_obj2.getString("birthday_day");
							if(temp != null && temp.length() > 0)
							{
								outInfo.m_birthdayDay = Integer.valueOf(temp);
							}
							temp = json_obj2.getString("location_id");
							if(temp != null && temp.length() > 0)
							{
								outInfo.m_locationId = Long.valueOf(temp);
							}
							if(json_obj2.has("free_credit"))
							{
								temp = json_obj2.getString("free_credit");
								if(temp != null && temp.length() > 0)
								{
									outInfo.m_points = Integer.valueOf(temp);
								}
							}
						}
					}
				}
			}
		}
		catch(Throwable e)
		{
			// Only the codes are reset; any fields written above keep their values.
			if(outLoginInfo != null) outLoginInfo.m_code = -1;
			if(outInfo != null) outInfo.m_code = -1;
			e.printStackTrace();
		}
	}

	/**
	 * 手机注册账号
	 *
	 * @param url
	 * @param zone_num 区域码,如中国86
	 * @param phone    手机号码
	 * @param vcode    验证码
	 */
	public static void pocoPhoneRegister(String url, String ver, String app_name, String zone_num, String phone, String vcode, PocoLoginInfo outLoginInfo, UserInfo outInfo)
	{
		JSONObject param = new JSONObject();
		try
		{
			if(zone_num == null || zone_num.length() <= 0)
			{
				zone_num = "86";
			}
			param.put("phone", phone);
			param.put("verify_code", vcode);
			param.put("zone_num", zone_num);
		}
		catch(Throwable e){e.printStackTrace();}
		String json = getServiceJson(url, ver, app_name, param);
		// Same decoding as pocoLogin, so the outputs are left untouched when the reply code is not
		// 200.
		decodePocoLoginInfo(json, outLoginInfo, outInfo);
	}

	/**
	 * 手机账号登录(返回登录信息)
	 *
	 * @param url
	 * @param zone_num 区域码,如中国86
	 * @param phone    手机号码
	 * @param pw       注意需用md5加密
	 */
	public static void pocoPhoneLogin(String url, String ver, String app_name, String zone_num, String phone, String pw, PocoLoginInfo outLoginInfo, UserInfo outInfo)
	{
		JSONObject param = new JSONObject();
		try
		{
			if(zone_num == null || zone_num.length() <= 0)
			{
				zone_num = "86";
			}
			param.put("zone_num", zone_num);
			param.put("phone", phone);
			param.put("password", pw);
		}
		catch(Throwable e){e.printStackTrace();}
		String json = getServiceJson(url, ver, app_name, param);
		// Same parameters as phoneLogin, but results go into the caller's objects through
		// decodePocoLoginInfo.
		decodePocoLoginInfo(json, outLoginInfo, outInfo);
	}

	public static void pocoBindWeibo(String url, String ver, String app_name, String id, String token, String refresh_token, PocoLoginInfo outLoginInfo)
	{
		JSONObject param = new JSONObject();
		try
		{
			param.put("openid", id); //微博id
			param.put("partner", "sina"); //微博平台
			param.put("access_token", token);
			if(refresh_token != null)
			{
				param.put("refresh_token", refresh_token);
			}
		}
		catch(Throwable e){e.printStackTrace();}
		String json = getServiceJson(url, ver, app_name, param);
		// outInfo is passed as null, so only login fields and codes are filled.
		decodePocoLoginInfo(json, outLoginInfo, null);
	}

	public static void pocoBindWeixin(String url, String ver, String app_name, String id, String token, String refresh_token, String unionid, PocoLoginInfo outLoginInfo)
	{
		JSONObject param = new JSONObject();
		try
		{
			param.put("openid", id); //微信id
			param.put("partner", "weixin_open"); //微信平台
			param.put("access_token", token);
			if(refresh_token != null)
			{
				param.put("refresh_token", refresh_token);
			}
			// A null unionid drops the key, by put's null rule.
			param.put("unionid", unionid);
		}
		catch(Throwable e){e.printStackTrace();}
		String json = getServiceJson(url, ver, app_name, param);
		decodePocoLoginInfo(json, outLoginInfo, null);
	}

	public static void pocoBindQQ(String url, String ver, String app_name, String id, String token, String refresh_token, PocoLoginInfo outLoginInfo)
	{
		JSONObject param = new JSONObject();
		try
		{
			param.put("openid", id); //QQid
			// Same request shape as pocoBindWeibo with partner "qq"; user details are not decoded.
			param.put("partner", "qq"); //QQ平台
			param.put("access_token", token);
			if(refresh_token != null)
			{
				param.put("refresh_token", refresh_token);
			}
		}
		catch(Throwable e){e.printStackTrace();}
		String json = getServiceJson(url, ver, app_name, param);
		decodePocoLoginInfo(json, outLoginInfo, null);
	}

	/**
	 * 重置密码
	 *
	 * @param url
	 * @param zone_num 区域码,如中国86
	 * @param phone    手机号码
	 * @param vcode    验证码
	 * @param new_pw   新密码,注意需用md5加密
	 */
	public static void pocoResetPW(String url, String ver, String app_name, String zone_num, String phone, String vcode, String new_pw, PocoLoginInfo outLoginInfo, UserInfo outInfo)
	{
		JSONObject param = new JSONObject();
		try
		{
			if(zone_num == null || zone_num.length() <= 0)
			{
				zone_num = "86";
			}
			param.put("zone_num", zone_num);
			param.put("phone", phone);
			param.put("verify_code", vcode);
			param.put("password", new_pw);
		}
		catch(Throwable e){e.printStackTrace();}
		String json = getServiceJson(url, ver, app_name, param);
		// Fills both outputs from the reply, so a reset also yields login tokens when the service
		// returns access_info.
		decodePocoLoginInfo(json, outLoginInfo, outInfo);
	}
}
