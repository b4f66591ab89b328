package stubs.backend;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stub backend (stand-in for the app's own server): the accounts it keeps in memory,
 * shared by every part. Users (mobile, password, profile), their tokens and expiry, and the verify
 * codes sent to a mobile number. Other parts find the calling user with caller(param) (the
 * user_id + access_token the app sends) or userIdByToken(token), and a user with user(id) or
 * byMobile(mobile).
 */
public class Accounts
{
	/** Seconds an access token lasts (the app counts a day off before it refreshes). */
	public static final long ACCESS_LIFE = 7 * 24 * 3600;
	/** Seconds a refresh token lasts. */
	public static final long REFRESH_LIFE = 30 * 24 * 3600;

	public static class User
	{
		public final String id;
		public String mobile;
		public String password;
		public String nickname = "";
		public String sex = "";
		public String avatar = "";
		public String faceAccount;
		/** The beta invite code others may register with: two small letters and four digits. */
		public String inviteCode;
		public String medal = "";
		public String albumCode = "";
		public String albumCodeTime = "";
		public String albumLock = "0";
		public String whiteList = "0";
		public String birthBless = "0";
		public String birthday = "";
		public String muteStatus = "0";
		public String muteEndTime = "0";
		public boolean firstLogin = true;
		public long addTime;
		public long updateTime;
		public String accessToken;
		public long accessExpire;
		public String refreshToken;
		public long refreshExpire;

		User(String id)
		{
			this.id = id;
		}
	}

	static final Map<String, User> s_users = new LinkedHashMap<String, User>();
	static final Map<String, String> s_codes = new HashMap<String, String>();
	static final SecureRandom s_random = new SecureRandom();
	static int s_nextId = 100001;

	public static long now()
	{
		return System.currentTimeMillis() / 1000;
	}

	/** A new user for the mobile number (null when the number already has one). */
	public static synchronized User create(String mobile, String password)
	{
		if(byMobile(mobile) != null)
		{
			return null;
		}
		User u = new User(String.valueOf(s_nextId++));
		u.mobile = mobile;
		u.password = password;
		u.faceAccount = "fc" + u.id;
		do
		{
			u.inviteCode = "" + (char)('a' + s_random.nextInt(26)) + (char)('a' + s_random.nextInt(26)) + String.format("%04d", s_random.nextInt(10000));
		}
		while(byInviteCode(u.inviteCode) != null);
		u.addTime = u.updateTime = now();
		s_users.put(u.id, u);
		return u;
	}

	public static synchronized User user(String id)
	{
		return id == null ? null : s_users.get(id);
	}

	public static synchronized User byMobile(String mobile)
	{
		for(User u : s_users.values())
		{
			if(u.mobile != null && u.mobile.equals(mobile))
			{
				return u;
			}
		}
		return null;
	}

	public static synchronized User byInviteCode(String code)
	{
		for(User u : s_users.values())
		{
			if(u.inviteCode != null && u.inviteCode.equals(code))
			{
				return u;
			}
		}
		return null;
	}

	public static synchronized List<User> all()
	{
		return new ArrayList<User>(s_users.values());
	}

	/** The user whose access token this is and still valid, else null. */
	public static synchronized String userIdByToken(String token)
	{
		if(token != null)
		{
			for(User u : s_users.values())
			{
				if(token.equals(u.accessToken) && u.accessExpire > now())
				{
					return u.id;
				}
			}
		}
		return null;
	}

	/**
	 * The calling user of a request's param object (its user_id and access_token match and the
	 * token is valid), else null: answer IndexPhp.expired() then.
	 */
	public static synchronized User caller(JsonObject param)
	{
		String id = userIdByToken(IndexPhp.str(param, "access_token"));
		String claimed = IndexPhp.str(param, "user_id");
		return id != null && (claimed == null || claimed.isEmpty() || id.equals(claimed)) ? user(id) : null;
	}

	/** Gives the user new access and refresh tokens. */
	public static synchronized void issueTokens(User u)
	{
		u.accessToken = randomHex(16);
		u.accessExpire = now() + ACCESS_LIFE;
		u.refreshToken = randomHex(16);
		u.refreshExpire = now() + REFRESH_LIFE;
	}

	/** New tokens when the refresh token is the user's and valid; false otherwise. */
	public static synchronized boolean refresh(String userId, String refreshToken)
	{
		User u = user(userId);
		if(u == null || refreshToken == null || !refreshToken.equals(u.refreshToken) || u.refreshExpire <= now())
		{
			return false;
		}
		issueTokens(u);
		return true;
	}

	/** Ends the user's session: both tokens stop working. */
	public static synchronized void logout(User u)
	{
		u.accessToken = null;
		u.refreshToken = null;
		u.accessExpire = u.refreshExpire = 0;
	}

	/** Lets the access token (and with alsoRefresh the refresh token) run out now. */
	public static synchronized void expire(String userId, boolean alsoRefresh)
	{
		User u = user(userId);
		if(u != null)
		{
			u.accessExpire = now() - 1;
			if(alsoRefresh)
			{
				u.refreshExpire = now() - 1;
			}
		}
	}

	/** Makes and keeps a new six-digit code of this type (register, find, bind_mobile) for the mobile. */
	public static synchronized String makeCode(String type, String mobile)
	{
		String code = String.format("%06d", s_random.nextInt(1000000));
		s_codes.put(type + ":" + mobile, code);
		return code;
	}

	/** The last code made for type and mobile, or null. */
	public static synchronized String code(String type, String mobile)
	{
		return s_codes.get(type + ":" + mobile);
	}

	public static synchronized boolean checkCode(String type, String mobile, String code)
	{
		return code != null && code.equals(s_codes.get(type + ":" + mobile));
	}

	/** The profile the app reads as user_info. */
	public static synchronized JsonObject userInfo(User u)
	{
		JsonObject info = new JsonObject();
		info.addProperty("user_id", u.id);
		info.addProperty("avatar", u.avatar);
		info.addProperty("nickname", u.nickname);
		info.addProperty("sex", u.sex);
		info.addProperty("medal", u.medal);
		info.addProperty("album_code", u.albumCode);
		info.addProperty("album_code_time", u.albumCodeTime);
		info.addProperty("album_lock", u.albumLock);
		info.addProperty("face_account", u.faceAccount);
		info.addProperty("is_first_login", u.firstLogin ? "1" : "0");
		info.addProperty("white_list", u.whiteList);
		info.addProperty("birth_bless", u.birthBless);
		info.addProperty("birthday", u.birthday);
		info.addProperty("mobile", u.mobile);
		JsonObject mute = new JsonObject();
		mute.addProperty("status", u.muteStatus);
		mute.addProperty("end_time", u.muteEndTime);
		info.add("mute", mute);
		return info;
	}

	/** The session the app reads after login or register: tokens, times and sub.user_info. */
	public static synchronized JsonObject session(User u)
	{
		JsonObject r = new JsonObject();
		r.addProperty("user_id", u.id);
		r.addProperty("access_token", u.accessToken);
		r.addProperty("expire_time", String.valueOf(u.accessExpire));
		r.addProperty("refresh_token", u.refreshToken);
		r.addProperty("app_id", "1");
		r.addProperty("add_time", String.valueOf(u.addTime));
		r.addProperty("update_time", String.valueOf(u.updateTime));
		JsonObject sub = new JsonObject();
		sub.add("user_info", userInfo(u));
		r.add("sub", sub);
		return r;
	}

	static String randomHex(int bytes)
	{
		byte[] b = new byte[bytes];
		s_random.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for(byte x : b)
		{
			s.append(String.format("%02x", x));
		}
		return s.toString();
	}
}
