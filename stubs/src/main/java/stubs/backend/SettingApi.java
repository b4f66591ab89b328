package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the stub backend (stand-in for the app's own server): the settings part's paths
 * (FCBizConfig through SettingBiz and FCAlbumBiz): all settings, common switches, statuses,
 * birthday, message permission, album code, nickname and face account, medals, partner world,
 * blocked list (the IM part's shields), suggestions and the thanks list, the app update check,
 * and the user agreement page (about us, the register pages). State is kept per user in memory
 * (the profile fields on Accounts.User, the rest here).
 * Test-only paths under /stub/ set the newest app version, light a medal and show the settings.
 */
public class SettingApi
{
	static final String FACE_ACCOUNT = "[A-Za-z]{4,12}";
	static final String STATUS_FIRST = "^[\\u4E00-\\u9FA5a-zA-Z].*";
	static final String STATUS_CHARS = "[\\u4E00-\\u9FA5a-zA-Z0-9 ]*";
	static final int STATUS_MAX = 20;
	static final int BIRTH_EDITS = 3;
	static final String[] SYSTEM_STATUS = {"有空", "忙碌", "上课中", "睡觉中"};
	/** medal catalogue: id, description; medal 1 is lit for every user. */
	static final String[][] MEDALS = {{"1", "新人勋章"}, {"2", "分享达人"}, {"3", "意见领袖"}};

	/** Per-user state the Accounts profile does not hold. */
	static class Prefs
	{
		String beautify = "1";
		String closeAutoDownload = "0";
		String msgAllow = "all";
		String faceEditable = "1";
		int birthEditable = BIRTH_EDITS;
		String partnerSwitch = "0";
		String takeOffline = "0";
		String partnerAvata = "";
		final List<JsonObject> statuses = new ArrayList<JsonObject>();
		final Set<String> litMedals = new HashSet<String>();
	}

	static final Map<String, Prefs> s_prefs = new HashMap<String, Prefs>();
	static final List<JsonObject> s_thanks = new ArrayList<JsonObject>();
	static int s_nextStatusId = 1;
	static String s_latestVersion = null;
	/** How the newest version is announced: 1 a note in the settings, 2 a prompt at the app's start, 3 a system message at the start. */
	static int s_updateType = 1;

	public static void register(StubBackend b)
	{
		IndexPhp.route(b, "Setting/GetAllSetting", SettingApi::getAllSetting);
		IndexPhp.route(b, "Setting/SaveCommonSetting", SettingApi::saveCommonSetting);
		IndexPhp.route(b, "Setting/GetStatusList", SettingApi::getStatusList);
		IndexPhp.route(b, "Setting/SetDefaultStatus", SettingApi::setDefaultStatus);
		IndexPhp.route(b, "Setting/SetUserStatus", SettingApi::setUserStatus);
		IndexPhp.route(b, "Setting/DeleteUserStatus", SettingApi::deleteUserStatus);
		IndexPhp.route(b, "Setting/SetStatusOrder", SettingApi::setStatusOrder);
		IndexPhp.route(b, "Setting/GetBlockedList", SettingApi::getBlockedList);
		IndexPhp.route(b, "Setting/SetBirthDay", SettingApi::setBirthday);
		IndexPhp.route(b, "Setting/SetMsgAllow", SettingApi::setMsgAllow);
		IndexPhp.route(b, "Setting/SetAlbumCode", SettingApi::setAlbumCode);
		IndexPhp.route(b, "Setting/SetAlbumCodeTime", SettingApi::setAlbumCodeTime);
		IndexPhp.route(b, "Setting/RestoreAlbum", SettingApi::restoreAlbum);
		IndexPhp.route(b, "Setting/ModifyNickname", SettingApi::modifyNickname);
		IndexPhp.route(b, "Setting/SetFaceAccount", SettingApi::setFaceAccount);
		IndexPhp.route(b, "Medal/GetUserMedalList", SettingApi::getMedalList);
		IndexPhp.route(b, "Medal/GetUserMedal", SettingApi::getMedal);
		IndexPhp.route(b, "Medal/SetUserMedal", SettingApi::setMedal);
		IndexPhp.route(b, "Medal/DeleteUserMedal", SettingApi::deleteMedal);
		IndexPhp.route(b, "Partner/GetPartnerSetting", SettingApi::getPartnerSetting);
		IndexPhp.route(b, "Partner/PartnerSwitch", SettingApi::partnerSwitch);
		IndexPhp.route(b, "Partner/TakeOffline", SettingApi::takeOffline);
		IndexPhp.route(b, "Partner/SetUserAvata", SettingApi::setPartnerAvata);
		IndexPhp.route(b, "Partner/GetPartnerList", SettingApi::getPartnerList);
		IndexPhp.route(b, "complain/suggest", SettingApi::suggest);
		IndexPhp.route(b, "Complain/ThanksList", SettingApi::thanksList);
		IndexPhp.route(b, "Init/UpdateApp", SettingApi::updateApp);
		IndexPhp.route(b, "Index/FaceChatProtocol", SettingApi::protocol);
		b.route("/medal/*", SettingApi::medalIcon);
		b.route("/stub/app-version", SettingApi::stubAppVersion);
		b.route("/stub/light-medal", SettingApi::stubLightMedal);
		b.route("/stub/settings", SettingApi::stubSettings);
	}

	/** The user agreement, a plain web page. */
	static Object protocol(StubBackend.Request req)
	{
		req.type("text/html; charset=utf-8");
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>面聊用户协议</title></head><body>"
				+ "<h1>面聊用户协议</h1>"
				+ "<p>欢迎使用面聊。注册或使用面聊，即表示你已阅读并同意本协议。</p>"
				+ "<p>你应妥善保管账号和密码，并对账号下的一切行为负责。</p>"
				+ "<p>请勿发布违法、侵权或骚扰他人的内容；违反者，我们可暂停或终止其账号。</p>"
				+ "<p>我们仅为提供服务使用你的信息，未经你的同意不会向第三方提供。</p>"
				+ "</body></html>";
	}

	/** The users a user blocks: those the IM part's shield paths keep. */
	static List<String> blocked(String userId)
	{
		synchronized(MessageApi.class)
		{
			Set<String> set = MessageApi.s_shields.get(userId);
			return set == null ? new ArrayList<String>() : new ArrayList<String>(set);
		}
	}

	static synchronized Prefs prefs(String userId)
	{
		Prefs p = s_prefs.get(userId);
		if(p == null)
		{
			p = new Prefs();
			for(String s : SYSTEM_STATUS)
			{
				p.statuses.add(status(userId, s, "0"));
			}
			p.statuses.get(0).addProperty("is_def", "1");
			p.litMedals.add(MEDALS[0][0]);
			s_prefs.put(userId, p);
		}
		return p;
	}

	static JsonObject status(String userId, String text, String modifiable)
	{
		JsonObject s = new JsonObject();
		s.addProperty("sta_id", String.valueOf(s_nextStatusId++));
		s.addProperty("user_id", userId);
		s.addProperty("status", text);
		s.addProperty("order", "0");
		s.addProperty("add_time", String.valueOf(Accounts.now()));
		s.addProperty("modifiable", modifiable);
		s.addProperty("is_def", "0");
		return s;
	}

	/** The envelope these decoders read: IndexPhp's plus client_code and ver. */
	static String reply(String indexPhpAnswer)
	{
		JsonObject out = JsonParser.parseString(indexPhpAnswer).getAsJsonObject();
		out.addProperty("client_code", 0);
		out.addProperty("ver", "1.0");
		return out.toString();
	}

	static String ok(Object result)
	{
		return reply(IndexPhp.ok(result));
	}

	static String status(int code, String msg)
	{
		return reply(IndexPhp.status(code, msg));
	}

	/** Success with the int result 0 the BaseEntityInfo callers test. */
	static String done()
	{
		JsonObject out = JsonParser.parseString(ok("")).getAsJsonObject();
		out.getAsJsonObject("data").addProperty("result", 0);
		return out.toString();
	}

	static String currentStatus(Prefs p)
	{
		for(JsonObject s : p.statuses)
		{
			if("1".equals(s.get("is_def").getAsString()))
			{
				return s.get("status").getAsString();
			}
		}
		return "";
	}

	static String medalUrl(StubBackend.Request req, String id, String kind)
	{
		return "http://" + (req.host.isEmpty() ? "127.0.0.1" : req.host) + "/medal/" + id + "_" + kind + ".png";
	}

	static Object getAllSetting(StubBackend.Request req)
	{
		JsonObject param = IndexPhp.param(req);
		Accounts.User u = Accounts.caller(param);
		if(u == null)
		{
			return IndexPhp.expired();
		}
		Prefs p = prefs(u.id);
		JsonObject r = new JsonObject();
		JsonObject service = new JsonObject();
		service.addProperty("beautify", p.beautify);
		r.add("service_set", service);
		JsonObject album = new JsonObject();
		album.addProperty("album_code", u.albumCode);
		album.addProperty("album_lock", u.albumLock);
		album.addProperty("album_code_time", u.albumCodeTime);
		r.add("album_set", album);
		JsonObject data = new JsonObject();
		data.addProperty("close_auto_download", p.closeAutoDownload);
		r.add("data_set", data);
		JsonObject privacy = new JsonObject();
		privacy.addProperty("msg_allow", p.msgAllow);
		r.add("privacy_set", privacy);
		JsonObject birthday = new JsonObject();
		birthday.addProperty("birth_bless", u.birthBless);
		r.add("birthday", birthday);
		JsonObject account = new JsonObject();
		account.addProperty("user_id", u.id);
		account.addProperty("mobile", u.mobile);
		account.addProperty("nickname", u.nickname);
		account.addProperty("sex", u.sex);
		account.addProperty("user_icon", u.avatar);
		account.addProperty("face_account", u.faceAccount);
		account.addProperty("face_editable", p.faceEditable);
		account.addProperty("birthday", u.birthday);
		account.addProperty("birth_editable", String.valueOf(p.birthEditable));
		account.addProperty("is_birthday", isBirthday(u.birthday) ? "1" : "0");
		account.addProperty("status", currentStatus(p));
		account.addProperty("medal", u.medal.isEmpty() ? "" : medalUrl(req, u.medal, "small"));
		r.add("account_set", account);
		return ok(r);
	}

	static boolean isBirthday(String birthday)
	{
		try
		{
			Calendar b = Calendar.getInstance();
			b.setTime(new SimpleDateFormat("yyyy年M月d日").parse(birthday));
			Calendar now = Calendar.getInstance();
			return b.get(Calendar.MONTH) == now.get(Calendar.MONTH) && b.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH);
		}
		catch(Exception e)
		{
			return false;
		}
	}

	static Object saveCommonSetting(StubBackend.Request req)
	{
		JsonObject param = IndexPhp.param(req);
		Accounts.User u = Accounts.caller(param);
		if(u == null)
		{
			return IndexPhp.expired();
		}
		JsonElement arr = param.get("com_set_arr");
		if(arr == null || !arr.isJsonObject() || arr.getAsJsonObject().size() == 0)
		{
			return status(10001, "no setting");
		}
		Prefs p = prefs(u.id);
		synchronized(SettingApi.class)
		{
			for(Map.Entry<String, JsonElement> e : arr.getAsJsonObject().entrySet())
			{
				String v = e.getValue().getAsString();
				switch(e.getKey())
				{
					case "beautify":
						p.beautify = v;
						break;
					case "close_auto_download":
						p.closeAutoDownload = v;
						break;
					case "birth_bless":
						u.birthBless = v;
						break;
					case "album_lock":
						u.albumLock = v;
						break;
					default:
						return status(10002, "unknown setting " + e.getKey());
				}
			}
		}
		return done();
	}

	static Object getStatusList(StubBackend.Request req)
	{
		JsonObject param = IndexPhp.param(req);
		Accounts.User u = Accounts.caller(param);
		if(u == null)
		{
			return IndexPhp.expired();
		}
		int page = Math.max(1, intOf(param, "page", 1));
		int size = Math.max(1, intOf(param, "page_size", 20));
		JsonArray out = new JsonArray();
		synchronized(SettingApi.class)
		{
			List<JsonObject> all = prefs(u.id).statuses;
			for(int i = (page - 1) * size; i < all.size() && i < page * size; i++)
			{
				out.add(all.get(i).deepCopy());
			}
		}
		return ok(out);
	}

	static int intOf(JsonObject param, String name, int def)
	{
		String v = IndexPhp.str(param, name);
		return v != null && v.matches("-?\\d+") ? Integer.parseInt(v) : def;
	}

	static JsonObject findStatus(Prefs p, String staId)
	{
		for(JsonObject s : p.statuses)
		{
			if(s.get("sta_id").getAsString().equals(staId))
			{
				return s;
			}
		}
		return null;
	}

	static Object setDefaultStatus(StubBackend.Request req)
	{
		JsonObject param = IndexPhp.param(req);
		Accounts.User u = Accounts.caller(param);
		if(u == null)
		{
			return IndexPhp.expired();
		}
		synchronized(SettingApi.class)
		{
			Prefs p = prefs(u.id);
			JsonObject chosen = findStatus(p, IndexPhp.str(param, "default_sta_id"));
			if(chosen == null)
			{
				return status(10001, "no such status");
			}
			for(JsonObject s : p.statuses)
			{
				s.addProperty("is_def", s == chosen ? "1" : "0");
			}
		}
		return done();
	}

	/** A new status of the user's own, which becomes the current one. */
	static Object setUserStatus(StubBackend.Request req)
	{
		JsonObject param = IndexPhp.param(req);
		Accounts.User u = Accounts.caller(param);
		if(u == null)
		{
			return IndexPhp.expired();
		}
		String text = IndexPhp.str(param, "status");
		if(text == null || text.trim().isEmpty())
		{
			return status(10001, "status empty");
		}
		text = text.trim();
		if(text.length() > 20)
		{
			return status(10002, "status too long");
		}
		if(!text.matches(STATUS_CHARS))
		{
			return status(10003, "special characters");
		}
		if(!text.matches(STATUS_FIRST))
		{
			return status(10004, "first character");
		}
		synchronized(SettingApi.class)
		{
			Prefs p = prefs(u.id);
			if(p.statuses.size() >= STATUS_MAX)
			{
				return status(10005, "too many statuses");
			}
			JsonObject s = status(u.id, text, "1");
			for(JsonObject other : p.statuses)
			{
				other.addProperty("is_def", "0");
			}
			s.addProperty("is_def", "1");
			p.statuses.add(0, s);
		}
		return done();
	}

	/** Deletes the user's own statuses named in sta_id (comma separated); system ones stay. */
	static Object deleteUserStatus(StubBackend.Request req)
	{
		JsonObject param = IndexPhp.param(req);
		Accounts.User u = Accounts.caller(param);
		if(u == null)
		{
			return IndexPhp.expired();
		}
		String ids = IndexPhp.str(param, "sta_id");
		if(ids == null || ids.isEmpty())
		{
			return status(10001, "no status");
		}
		synchronized(SettingApi.class)
		{
			Prefs p = prefs(u.id);
			List<JsonObject> gone = new ArrayList<JsonObject>();
			for(String id : ids.split(","))
			{
				JsonObject s = findStatus(p, id.trim());
				if(s == null || !"1".equals(s.get("modifiable").getAsString()))
				{
					return status(10002, "cannot delete " + id);
				}
				gone.add(s);
			}
			p.statuses.removeAll(gone);
			if(currentStatus(p).isEmpty())
			{
				p.statuses.get(0).addProperty("is_def", "1");
			}
		}
		return done();
	}

	static Object setStatusOrder(StubBackend.Request req)
	{
		JsonObject param = IndexPhp.param(req);
		Accounts.User u = Accounts.caller(param);
		if(u == null)
		{
			return IndexPhp.expired();
		}
		JsonElement arr = param.get("status_array");
		if(arr == null || !arr.isJsonArray())
		{
			return status(10001, "no order");
		}
		synchronized(SettingApi.class)
		{
			Prefs p = prefs(u.id);
			for(JsonElement e : arr.getAsJsonArray())
			{
				JsonObject s = findStatus(p, IndexPhp.str(e.getAsJsonObject(), "sta_id"));
				if(s != null)
				{
					s.addProperty("order", IndexPhp.str(e.getAsJsonObject(), "order"));
				}
			}
			// the list is shown highest order first
			p.statuses.sort((a, c) -> Integer.parseInt(c.get("order").getAsString()) - Integer.parseInt(a.get("order").getAsString()));
		}
		return done();
	}

	static Object getBlockedList(StubBackend.Request req)
	{
		JsonObject param = IndexPhp.param(req);
		Accounts.User u = Accounts.caller(param);
		if(u == null)
		{
			return IndexPhp.expired();
		}
		JsonArray out = new JsonArray();
		for(String id : blocked(u.id))
		{
			Accounts.User b = Accounts.user(id);
			if(b != null)
			{
				JsonObject o = new JsonObject();
				o.addProperty("user_id", b.id);
				o.addProperty("nickname", b.nickname);
				o.addProperty("face_account", b.faceAccount);
				o.addProperty("sex", b.sex);
				o.addProperty("status", currentStatus(prefs(b.id)));
				o.addProperty("user_icon", b.avatar);
				o.addProperty("mobile", b.mobile);
				out.add(o);
			}
		}
		return ok(out);
	}

	/** birthday_time in seconds; each user may change it BIRTH_EDITS times. */
	static Object setBirthday(StubBackend.Request req)
	{
		JsonObject param = IndexPhp.param(req);
		Accounts.User u = Accounts.caller(param);
		if(u == null)
		{
			return IndexPhp.expired();
		}
		String t = IndexPhp.str(param, "birthday_time");
		if(t == null || !t.matches("-?\\d+") || Long.parseLong(t) * 1000 > System.currentTimeMillis())
		{
			return status(10001, "birthday error");
		}
		synchronized(SettingApi.class)
		{
			Prefs p = prefs(u.id);
			if(p.birthEditable <= 0)
			{
				return status(10002, "no more changes");
			}
			p.birthEditable--;
			u.birthday = new SimpleDateFormat("yyyy年M月d日").format(new Date(Long.parseLong(t) * 1000));
		}
		return done();
	}

	static Object setMsgAllow(StubBackend.Request req)
	{
		JsonObject param = IndexPhp.param(req);
		Accounts.User u = Accounts.caller(param);
		if(u == null)
		{
			return IndexPhp.expired();
		}
		String allow = IndexPhp.str(param, "allow");
		if(!"all".equals(allow) && !"friend".equals(allow))
		{
			return status(10001, "allow error");
		}
		prefs(u.id).msgAllow = allow;
		return done();
	}

	/** The user's permission for messages from others: "all" or "friend". */
	public static synchronized String msgAllow(String userId)
	{
		return prefs(userId).msgAllow;
	}

	static Object setAlbumCode(StubBackend.Request req)
	{
		JsonObject param = IndexPhp.param(req);
		Accounts.User u = Accounts.caller(param);
		if(u == null)
		{
			return IndexPhp.expired();
		}
		String code = IndexPhp.str(param, "album_code");
		if(code == null || !code.matches("\\d{4}"))
		{
			return status(10001, "album code error");
		}
		synchronized(SettingApi.class)
		{
			u.albumCode = code;
			u.albumLock = "1";
		}
		return done();
	}

	static Object setAlbumCodeTime(StubBackend.Request req)
	{
		JsonObject param = IndexPhp.param(req);
		Accounts.User u = Accounts.caller(param);
		if(u == null)
		{
			return IndexPhp.expired();
		}
		String time = IndexPhp.str(param, "album_code_time");
		if(time == null || !time.matches("default|10min|30min|60min|every"))
		{
			return status(10001, "time error");
		}
		u.albumCodeTime = time;
		return done();
	}

	/** With the login password: the album lock and code are dropped. */
	static Object restoreAlbum(StubBackend.Request req)
	{
		JsonObject param = IndexPhp.param(req);
		Accounts.User u = Accounts.caller(param);
		if(u == null)
		{
			return IndexPhp.expired();
		}
		String password = IndexPhp.str(param, "password");
		if(password == null || !password.equals(u.password))
		{
			return status(10001, "password error");
		}
		synchronized(SettingApi.class)
		{
			u.albumCode = "";
			u.albumLock = "0";
			u.albumCodeTime = "default";
		}
		return done();
	}

	static Object modifyNickname(StubBackend.Request req)
	{
		JsonObject param = IndexPhp.param(req);
		Accounts.User u = Accounts.caller(param);
		if(u == null)
		{
			return IndexPhp.expired();
		}
		String nick = IndexPhp.str(param, "new_nick");
		if(nick == null)
		{
			return status(10002, "param error");
		}
		nick = nick.trim();
		if(nick.isEmpty() || nick.length() > 20)
		{
			return status(10001, "nickname error");
		}
		if(nick.equals(u.nickname))
		{
			return status(10003, "nothing updated");
		}
		u.nickname = nick;
		u.updateTime = Accounts.now();
		return status(0, "success");
	}

	/** A face account can be set once, and no two users share one. */
	static Object setFaceAccount(StubBackend.Request req)
	{
		JsonObject param = IndexPhp.param(req);
		Accounts.User u = Accounts.caller(param);
		if(u == null)
		{
			return IndexPhp.expired();
		}
		String face = IndexPhp.str(param, "face_account");
		if(face == null || !face.matches(FACE_ACCOUNT))
		{
			return status(10001, "face account format");
		}
		synchronized(SettingApi.class)
		{
			Prefs p = prefs(u.id);
			if("0".equals(p.faceEditable))
			{
				return status(10003, "face account already set");
			}
			for(Accounts.User other : Accounts.all())
			{
				if(other != u && face.equalsIgnoreCase(other.faceAccount))
				{
					return status(10002, "face account taken");
				}
			}
			u.faceAccount = face;
			p.faceEditable = "0";
		}
		return status(0, "success");
	}

	static JsonObject medal(StubBackend.Request req, String[] m, boolean lit)
	{
		JsonObject o = new JsonObject();
		o.addProperty("medal_id", m[0]);
		o.addProperty("medal_icon", medalUrl(req, m[0], "icon"));
		o.addProperty("medal_big_icon", medalUrl(req, m[0], "big"));
		o.addProperty("medal_small_icon", medalUrl(req, m[0], "small"));
		o.addProperty("medal_gray_icon", medalUrl(req, m[0], "gray"));
		o.addProperty("medal_bg_color", "#FFCC33");
		o.addProperty("medal_desc", m[1]);
		o.addProperty("order_index", m[0]);
		o.addProperty("lighten", lit ? "1" : "0");
		return o;
	}

	static String[] medalById(String id)
	{
		for(String[] m : MEDALS)
		{
			if(m[0].equals(id))
			{
				return m;
			}
		}
		return null;
	}

	static Object getMedalList(StubBackend.Request req)
	{
		JsonObject param = IndexPhp.param(req);
		Accounts.User u = Accounts.caller(param);
		if(u == null)
		{
			return IndexPhp.expired();
		}
		JsonArray out = new JsonArray();
		synchronized(SettingApi.class)
		{
			for(String[] m : MEDALS)
			{
				out.add(medal(req, m, prefs(u.id).litMedals.contains(m[0])));
			}
		}
		return ok(out);
	}

	static Object getMedal(StubBackend.Request req)
	{
		JsonObject param = IndexPhp.param(req);
		Accounts.User u = Accounts.caller(param);
		if(u == null)
		{
			return IndexPhp.expired();
		}
		String[] m = medalById(u.medal);
		if(m == null)
		{
			return status(10001, "no medal shown");
		}
		return ok(medal(req, m, true));
	}

	static Object setMedal(StubBackend.Request req)
	{
		JsonObject param = IndexPhp.param(req);
		Accounts.User u = Accounts.caller(param);
		if(u == null)
		{
			return IndexPhp.expired();
		}
		String id = IndexPhp.str(param, "medal_id");
		synchronized(SettingApi.class)
		{
			if(medalById(id) == null || !prefs(u.id).litMedals.contains(id))
			{
				return status(10001, "medal not earned");
			}
			u.medal = id;
		}
		return done();
	}

	static Object deleteMedal(StubBackend.Request req)
	{
		JsonObject param = IndexPhp.param(req);
		Accounts.User u = Accounts.caller(param);
		if(u == null)
		{
			return IndexPhp.expired();
		}
		if(u.medal.isEmpty())
		{
			return status(10001, "no medal shown");
		}
		u.medal = "";
		return done();
	}

	/** A plain square of the medal's colour (grey for the unlit icon). */
	static Object medalIcon(StubBackend.Request req) throws Exception
	{
		String name = req.path.substring(req.path.lastIndexOf('/') + 1);
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(48, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
		int rgb = name.contains("gray") ? 0xAAAAAA : 0xFFCC33 ^ (name.hashCode() & 0x3F3F3F);
		for(int y = 0; y < 48; y++)
		{
			for(int x = 0; x < 48; x++)
			{
				img.setRGB(x, y, rgb);
			}
		}
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	static Object getPartnerSetting(StubBackend.Request req)
	{
		JsonObject param = IndexPhp.param(req);
		Accounts.User u = Accounts.caller(param);
		if(u == null)
		{
			return IndexPhp.expired();
		}
		Prefs p = prefs(u.id);
		JsonObject r = new JsonObject();
		r.addProperty("partner_switch", p.partnerSwitch);
		r.addProperty("take_offline", p.takeOffline);
		r.addProperty("avata", p.partnerAvata);
		return ok(r);
	}

	static Object partnerSwitch(StubBackend.Request req)
	{
		JsonObject param = IndexPhp.param(req);
		Accounts.User u = Accounts.caller(param);
		if(u == null)
		{
			return IndexPhp.expired();
		}
		String join = IndexPhp.str(param, "join");
		if(!"0".equals(join) && !"1".equals(join))
		{
			return status(10001, "join error");
		}
		prefs(u.id).partnerSwitch = join;
		return done();
	}

	static Object takeOffline(StubBackend.Request req)
	{
		JsonObject param = IndexPhp.param(req);
		Accounts.User u = Accounts.caller(param);
		if(u == null)
		{
			return IndexPhp.expired();
		}
		String take = IndexPhp.str(param, "take");
		if(!"0".equals(take) && !"1".equals(take))
		{
			return status(10001, "take error");
		}
		prefs(u.id).takeOffline = take;
		return done();
	}

	static Object setPartnerAvata(StubBackend.Request req)
	{
		JsonObject param = IndexPhp.param(req);
		Accounts.User u = Accounts.caller(param);
		if(u == null)
		{
			return IndexPhp.expired();
		}
		String url = IndexPhp.str(param, "avata_url");
		if(url == null || url.isEmpty())
		{
			return status(10001, "avata empty");
		}
		prefs(u.id).partnerAvata = url;
		return done();
	}

	/** The other users in the partner world, online, with a partner icon. */
	static Object getPartnerList(StubBackend.Request req)
	{
		JsonObject param = IndexPhp.param(req);
		Accounts.User u = Accounts.caller(param);
		if(u == null)
		{
			return IndexPhp.expired();
		}
		JsonArray out = new JsonArray();
		for(Accounts.User other : Accounts.all())
		{
			Prefs p = prefs(other.id);
			if(other != u && "1".equals(p.partnerSwitch) && "0".equals(p.takeOffline) && !p.partnerAvata.isEmpty() && !blocked(u.id).contains(other.id))
			{
				JsonObject o = new JsonObject();
				o.addProperty("user_id", other.id);
				o.addProperty("nickname", other.nickname);
				o.addProperty("sex", other.sex);
				o.addProperty("avata", p.partnerAvata);
				out.add(o);
			}
		}
		return ok(out);
	}

	/** A suggestion is kept and thanked in the thanks list. */
	static Object suggest(StubBackend.Request req)
	{
		JsonObject param = IndexPhp.param(req);
		Accounts.User u = Accounts.caller(param);
		if(u == null)
		{
			return IndexPhp.expired();
		}
		String content = IndexPhp.str(param, "content");
		if(content == null || content.trim().isEmpty())
		{
			return status(10001, "content empty");
		}
		JsonObject t = new JsonObject();
		t.addProperty("user_id", u.id);
		t.addProperty("thanks_content", content.trim());
		t.addProperty("add_time", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		t.addProperty("version", IndexPhp.str(envelope(req), "version"));
		t.addProperty("nikename", u.nickname);
		synchronized(s_thanks)
		{
			s_thanks.add(0, t);
		}
		return done();
	}

	static JsonObject envelope(StubBackend.Request req)
	{
		try
		{
			return req.envelope();
		}
		catch(Exception e)
		{
			return new JsonObject();
		}
	}

	static Object thanksList(StubBackend.Request req)
	{
		JsonObject param = IndexPhp.param(req);
		Accounts.User u = Accounts.caller(param);
		if(u == null)
		{
			return IndexPhp.expired();
		}
		int page = Math.max(1, intOf(param, "page", 1));
		int size = Math.max(1, intOf(param, "page_size", 20));
		JsonArray out = new JsonArray();
		synchronized(s_thanks)
		{
			for(int i = (page - 1) * size; i < s_thanks.size() && i < page * size; i++)
			{
				out.add(s_thanks.get(i).deepCopy());
			}
		}
		return ok(out);
	}

	/** update_type 1 with the details while the app's version is older than the newest one. */
	static Object updateApp(StubBackend.Request req)
	{
		String version = IndexPhp.str(envelope(req), "version");
		JsonObject r = new JsonObject();
		String latest = s_latestVersion;
		if(latest == null || version == null || compare(version, latest) >= 0)
		{
			r.addProperty("update_type", 0);
			return ok(r);
		}
		r.addProperty("update_type", s_updateType);
		r.add("title", item("发现新版本", null));
		r.add("subtitle", item("建议更新", null));
		r.add("version", item(latest, null));
		JsonObject details = new JsonObject();
		JsonArray val = new JsonArray();
		val.add("新版本 " + latest);
		details.add("val", val);
		details.addProperty("is_show", 1);
		r.add("details", details);
		r.add("details_url_btn", item("http://" + req.host + "/update/" + latest, "查看详情"));
		r.add("download_url_btn", item("http://" + req.host + "/update/" + latest + ".apk", "立即更新"));
		JsonObject ignore = new JsonObject();
		ignore.addProperty("name", "忽略");
		ignore.addProperty("is_show", 1);
		r.add("is_ignore", ignore);
		return ok(r);
	}

	static JsonObject item(String val, String name)
	{
		JsonObject o = new JsonObject();
		o.addProperty("val", val);
		if(name != null)
		{
			o.addProperty("name", name);
		}
		o.addProperty("is_show", 1);
		return o;
	}

	static int compare(String a, String b)
	{
		String[] x = a.split("\\D+");
		String[] y = b.split("\\D+");
		for(int i = 0; i < Math.max(x.length, y.length); i++)
		{
			int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
			int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
			if(p != q)
			{
				return p - q;
			}
		}
		return 0;
	}

	/** Test-only: ?version=X makes X the newest app version (empty: none), announced as ?type= (default 1). */
	static Object stubAppVersion(StubBackend.Request req)
	{
		String v = req.field("version");
		s_latestVersion = v == null || v.isEmpty() ? null : v;
		s_updateType = req.field("type") == null ? 1 : Integer.parseInt(req.field("type"));
		return "{\"code\":0}";
	}

	/** Test-only: ?user_id=U&medal_id=M lights the medal for the user. */
	static Object stubLightMedal(StubBackend.Request req)
	{
		synchronized(SettingApi.class)
		{
			prefs(req.field("user_id")).litMedals.add(req.field("medal_id"));
		}
		return "{\"code\":0}";
	}

	/** Test-only: ?user_id=U gives what the backend holds for the user. */
	static Object stubSettings(StubBackend.Request req)
	{
		Accounts.User u = Accounts.user(req.field("user_id"));
		if(u == null)
		{
			req.status(404);
			return "{}";
		}
		synchronized(SettingApi.class)
		{
			Prefs p = prefs(u.id);
			JsonObject o = new JsonObject();
			o.addProperty("nickname", u.nickname);
			o.addProperty("face_account", u.faceAccount);
			o.addProperty("birthday", u.birthday);
			o.addProperty("birth_bless", u.birthBless);
			o.addProperty("album_code", u.albumCode);
			o.addProperty("album_lock", u.albumLock);
			o.addProperty("album_code_time", u.albumCodeTime);
			o.addProperty("medal", u.medal);
			o.addProperty("beautify", p.beautify);
			o.addProperty("close_auto_download", p.closeAutoDownload);
			o.addProperty("msg_allow", p.msgAllow);
			o.addProperty("status", currentStatus(p));
			o.addProperty("statuses", p.statuses.size());
			List<String> order = new ArrayList<String>();
			for(JsonObject st : p.statuses)
			{
				order.add(st.get("status").getAsString());
			}
			o.addProperty("status_order", String.join(",", order));
			o.addProperty("partner_switch", p.partnerSwitch);
			o.addProperty("take_offline", p.takeOffline);
			o.addProperty("partner_avata", p.partnerAvata);
			o.addProperty("thanks", s_thanks.size());
			return o.toString();
		}
	}
}
