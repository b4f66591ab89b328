package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the stub backend (stand-in for the app's own server): account paths the login part
 * calls (FCBizConfig through FCLoginBiz and FCRequestUtil): verify codes, register, login, find
 * and change password, token refresh, logout, user info. Status codes are those the login pages
 * tell apart. Test-only paths under /stub/ read the verify code a mobile was sent and let tokens
 * run out.
 */
public class LoginApi
{
	static final String MOBILE = "1\\d{10}";
	static final String PASSWORD = "[A-Za-z0-9]{8,20}";
	static final int INVITE_USES = 3;

	/** mobile numbers whose code of a type was checked, until they register or reset. */
	static final Set<String> s_verified = new HashSet<String>();
	/** invite code (Accounts.User.inviteCode) -> times used. */
	static final Map<String, Integer> s_inviteUses = new HashMap<String, Integer>();
	static final List<String> s_suggestions = new ArrayList<String>();
	static int s_statistics;

	public static void register(StubBackend b)
	{
		IndexPhp.route(b, "MessageVerify/SendPhoneVerifyCode", LoginApi::sendRegisterCode);
		IndexPhp.route(b, "MessageVerify/SendFindVerifyCode", LoginApi::sendFindCode);
		IndexPhp.route(b, "MessageVerify/CheckVerifyCode", LoginApi::checkCode);
		IndexPhp.route(b, "OAuth/Register", LoginApi::registerUser);
		IndexPhp.route(b, "OAuth/Login", LoginApi::login);
		IndexPhp.route(b, "OAuth/find", LoginApi::findPassword);
		IndexPhp.route(b, "OAuth/ChangePasswd", LoginApi::changePassword);
		IndexPhp.route(b, "OAuth/RefreshToken", LoginApi::refreshToken);
		IndexPhp.route(b, "OAuth/Logout", LoginApi::logout);
		IndexPhp.route(b, "OAuth/UpdateUserInfo", LoginApi::updateUserInfo);
		IndexPhp.route(b, "Common/GetUserInfo", LoginApi::getUserInfo);
		IndexPhp.route(b, "Init/Statistics", LoginApi::statistics);
		IndexPhp.route(b, "complain/SuggestByMobile", LoginApi::suggest);
		b.route("/stub/verify-code", LoginApi::stubVerifyCode);
		b.route("/stub/expire-token", LoginApi::stubExpire);
		b.route("/stub/user", LoginApi::stubUser);
	}

	static Object sendRegisterCode(StubBackend.Request req)
	{
		JsonObject p = IndexPhp.param(req);
		String phone = IndexPhp.str(p, "phone");
		String invite = IndexPhp.str(p, "code");
		if(phone == null || !phone.matches(MOBILE))
		{
			return IndexPhp.status(10001, "phone format");
		}
		if(Accounts.byMobile(phone) != null)
		{
			return IndexPhp.status(10010, "phone already registered");
		}
		if(invite != null && !invite.isEmpty())
		{
			if(Accounts.byInviteCode(invite) == null)
			{
				return IndexPhp.status(10011, "no such invite code");
			}
			if(inviteUses(invite) >= INVITE_USES)
			{
				return IndexPhp.status(10012, "invite code used up");
			}
		}
		Accounts.makeCode("register", phone);
		return IndexPhp.ok("");
	}

	static Object sendFindCode(StubBackend.Request req)
	{
		String phone = IndexPhp.str(IndexPhp.param(req), "phone");
		if(phone == null || !phone.matches(MOBILE))
		{
			return IndexPhp.status(10001, "phone format");
		}
		if(Accounts.byMobile(phone) == null)
		{
			return IndexPhp.status(10009, "phone not registered");
		}
		Accounts.makeCode("find", phone);
		return IndexPhp.ok("");
	}

	static Object checkCode(StubBackend.Request req)
	{
		JsonObject p = IndexPhp.param(req);
		String type = IndexPhp.str(p, "type");
		String mobile = IndexPhp.str(p, "mobile");
		if(!"register".equals(type) && !"find".equals(type) && !"bind_mobile".equals(type))
		{
			return IndexPhp.status(10002, "verify type");
		}
		if(!Accounts.checkCode(type, mobile, IndexPhp.str(p, "verify_code")))
		{
			return IndexPhp.status(10001, "wrong verify code");
		}
		synchronized(s_verified)
		{
			s_verified.add(type + ":" + mobile);
		}
		return IndexPhp.ok("");
	}

	static boolean takeVerified(String type, String mobile)
	{
		synchronized(s_verified)
		{
			return s_verified.remove(type + ":" + mobile);
		}
	}

	static Object registerUser(StubBackend.Request req)
	{
		JsonObject p = IndexPhp.param(req);
		String mobile = IndexPhp.str(p, "mobile");
		String pwd = IndexPhp.str(p, "pwd");
		String invite = IndexPhp.str(p, "code");
		if(mobile == null || !mobile.matches(MOBILE))
		{
			return IndexPhp.status(10001, "phone format");
		}
		if(pwd == null || pwd.isEmpty())
		{
			return IndexPhp.status(10002, "password empty");
		}
		if(!pwd.matches(PASSWORD))
		{
			return IndexPhp.status(10003, "password 8-20 letters or digits");
		}
		if(Accounts.byMobile(mobile) != null)
		{
			return IndexPhp.status(10007, "user exists");
		}
		if(!takeVerified("register", mobile))
		{
			return IndexPhp.status(10012, "phone not verified");
		}
		Accounts.User u = Accounts.create(mobile, pwd);
		String nickname = IndexPhp.str(p, "nickname");
		String sex = IndexPhp.str(p, "sex");
		u.nickname = nickname == null ? "" : nickname;
		u.sex = sex == null ? "" : sex;
		if(invite != null && !invite.isEmpty() && Accounts.byInviteCode(invite) != null)
		{
			synchronized(s_inviteUses)
			{
				s_inviteUses.put(invite, inviteUses(invite) + 1);
			}
		}
		Accounts.issueTokens(u);
		return IndexPhp.ok(Accounts.session(u));
	}

	static Object login(StubBackend.Request req)
	{
		JsonObject p = IndexPhp.param(req);
		String mobile = IndexPhp.str(p, "mobile");
		String pwd = IndexPhp.str(p, "password");
		if(mobile == null || mobile.isEmpty() || pwd == null || pwd.isEmpty())
		{
			return IndexPhp.status(10002, "mobile and password required");
		}
		if(!mobile.matches(MOBILE))
		{
			return IndexPhp.status(10001, "phone format");
		}
		Accounts.User u = Accounts.byMobile(mobile);
		if(u == null)
		{
			return IndexPhp.status(10004, "phone not registered");
		}
		if(!pwd.equals(u.password))
		{
			return IndexPhp.status(10003, "wrong password");
		}
		Accounts.issueTokens(u);
		// the phone it was logged in on before is told so
		Broker.forceOffline(u.id);
		String answer = IndexPhp.ok(Accounts.session(u));
		u.firstLogin = false;
		return answer;
	}

	static Object findPassword(StubBackend.Request req)
	{
		JsonObject p = IndexPhp.param(req);
		String mobile = IndexPhp.str(p, "mobile");
		String pwd = IndexPhp.str(p, "pwd");
		if(pwd == null || pwd.isEmpty())
		{
			return IndexPhp.status(10001, "password empty");
		}
		if(!pwd.equals(IndexPhp.str(p, "repeat_pwd")))
		{
			return IndexPhp.status(10002, "passwords differ");
		}
		if(!pwd.matches(PASSWORD))
		{
			return IndexPhp.status(10003, "password 8-20 letters or digits");
		}
		Accounts.User u = Accounts.byMobile(mobile);
		if(u == null)
		{
			return IndexPhp.status(10006, "no such user");
		}
		if(!takeVerified("find", mobile))
		{
			return IndexPhp.status(10008, "phone not verified");
		}
		u.password = pwd;
		u.updateTime = Accounts.now();
		Accounts.logout(u);
		return IndexPhp.status(0, "success");
	}

	static Object changePassword(StubBackend.Request req)
	{
		JsonObject p = IndexPhp.param(req);
		if(IndexPhp.str(p, "user_id") == null || IndexPhp.str(p, "user_id").isEmpty())
		{
			return IndexPhp.status(10001, "user id empty");
		}
		Accounts.User u = Accounts.caller(p);
		if(u == null)
		{
			return IndexPhp.expired();
		}
		String cur = IndexPhp.str(p, "c_pwd");
		String pwd = IndexPhp.str(p, "n_pwd");
		if(cur == null || !cur.equals(u.password))
		{
			return IndexPhp.status(10007, "wrong current password");
		}
		if(pwd == null || !pwd.matches(PASSWORD))
		{
			return IndexPhp.status(10005, "new password format");
		}
		if(pwd.equals(cur))
		{
			return IndexPhp.status(10004, "same as the old password");
		}
		u.password = pwd;
		u.updateTime = Accounts.now();
		return IndexPhp.status(0, "success");
	}

	static Object refreshToken(StubBackend.Request req)
	{
		JsonObject p = IndexPhp.param(req);
		String id = IndexPhp.str(p, "user_id");
		if(!Accounts.refresh(id, IndexPhp.str(p, "refresh_token")))
		{
			return IndexPhp.expired();
		}
		Accounts.User u = Accounts.user(id);
		JsonObject r = new JsonObject();
		r.addProperty("user_id", u.id);
		r.addProperty("access_token", u.accessToken);
		r.addProperty("expire_time", String.valueOf(u.accessExpire));
		r.addProperty("refresh_token", u.refreshToken);
		return IndexPhp.ok(r);
	}

	static Object logout(StubBackend.Request req)
	{
		Accounts.User u = Accounts.caller(IndexPhp.param(req));
		if(u == null)
		{
			return IndexPhp.expired();
		}
		Accounts.logout(u);
		return IndexPhp.status(0, "success");
	}

	static Object updateUserInfo(StubBackend.Request req)
	{
		JsonObject p = IndexPhp.param(req);
		Accounts.User u = Accounts.caller(p);
		if(u == null)
		{
			return IndexPhp.expired();
		}
		String sex = IndexPhp.str(p, "sex");
		String nickname = IndexPhp.str(p, "nickname");
		if(!"男".equals(sex) && !"女".equals(sex))
		{
			return IndexPhp.status(10001, "sex");
		}
		if(nickname == null || nickname.trim().isEmpty())
		{
			return IndexPhp.status(10002, "nickname");
		}
		u.sex = sex;
		u.nickname = nickname;
		u.updateTime = Accounts.now();
		return IndexPhp.status(0, "success");
	}

	/** Users of the comma-separated user_ids (at most count), as the message list shows them. */
	static Object getUserInfo(StubBackend.Request req)
	{
		JsonObject p = IndexPhp.param(req);
		if(Accounts.caller(p) == null)
		{
			return IndexPhp.expired();
		}
		String ids = IndexPhp.str(p, "user_ids");
		String count = IndexPhp.str(p, "count");
		int max = count == null || count.isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(count);
		JsonArray out = new JsonArray();
		for(String id : ids == null ? new String[0] : ids.split(","))
		{
			Accounts.User u = Accounts.user(id.trim());
			if(u != null && out.size() < max)
			{
				JsonObject o = new JsonObject();
				o.addProperty("user_id", u.id);
				o.addProperty("mobile", u.mobile);
				o.addProperty("nickname", u.nickname);
				o.addProperty("sex", u.sex);
				o.addProperty("user_icon", u.avatar);
				o.addProperty("face_account", u.faceAccount);
				o.addProperty("status", "");
				o.addProperty("medal", u.medal);
				o.addProperty("show_name", u.nickname);
				out.add(o);
			}
		}
		return IndexPhp.ok(out);
	}

	static Object statistics(StubBackend.Request req)
	{
		synchronized(LoginApi.class)
		{
			s_statistics++;
		}
		return IndexPhp.status(0, "success");
	}

	static Object suggest(StubBackend.Request req)
	{
		JsonObject p = IndexPhp.param(req);
		String content = IndexPhp.str(p, "content");
		if(content == null || content.trim().isEmpty())
		{
			return IndexPhp.status(10001, "content empty");
		}
		synchronized(s_suggestions)
		{
			s_suggestions.add(IndexPhp.str(p, "mobile") + ": " + content);
		}
		return IndexPhp.status(0, "success");
	}

	static int inviteUses(String code)
	{
		synchronized(s_inviteUses)
		{
			Integer n = s_inviteUses.get(code);
			return n == null ? 0 : n;
		}
	}

	/** Test only: {"code": the last verify code of ?type= sent to ?mobile=} ("" when none). */
	static Object stubVerifyCode(StubBackend.Request req)
	{
		String code = Accounts.code(req.field("type") == null ? "register" : req.field("type"), req.field("mobile"));
		JsonObject out = new JsonObject();
		out.addProperty("code", code == null ? "" : code);
		return out.toString();
	}

	/** Test only: the access token of ?user_id= runs out now (and its refresh token with ?refresh=1). */
	static Object stubExpire(StubBackend.Request req)
	{
		Accounts.expire(req.field("user_id"), "1".equals(req.field("refresh")));
		return "{}";
	}

	/** Test only: what the backend holds for ?mobile= (profile and password), or {}. */
	static Object stubUser(StubBackend.Request req)
	{
		Accounts.User u = Accounts.byMobile(req.field("mobile"));
		if(u == null)
		{
			return "{}";
		}
		JsonObject out = Accounts.userInfo(u);
		out.addProperty("password", u.password);
		out.addProperty("logged_in", u.accessToken != null);
		out.addProperty("invite_code", u.inviteCode);
		return out.toString();
	}
}
