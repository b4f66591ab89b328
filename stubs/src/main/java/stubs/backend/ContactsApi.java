package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Part of the stub backend (stand-in for the app's own server): friends, friend notices, search,
 * invitations, nearby users and QR code styles, kept in memory.
 * <ul>
 * <li>A friendship is one way: a user's list holds whom the user added. Adding someone sends them
 * a request notice; agreeing adds back and may send an accept notice. The friend state of another
 * user: state_seq 0 none, 1 they added me, 2 I added them, 3 both.</li>
 * <li>A user's invitation code (Accounts: two letters, four digits; also good for signing up)
 * finds and adds them; a shared message gets its own code ([b-z] + letter + 4 digits), which
 * finds its sender and hands the message once to each who asks, until it runs out.</li>
 * </ul>
 */
public class ContactsApi
{
	public static final String REQUEST_TO_FRIEND = "request_to_friend";
	public static final String ACCEPT_TO_FRIEND = "accept_to_friend";
	public static final String DOWNLOAD_URL = "http://fc.example/download";

	/** One entry of a user's friend list. */
	static class Friend
	{
		String remark = "";
		String contactTime = "0";
	}

	static class Notice
	{
		int id;
		String to;
		String from;
		String type;
		String msg;
		long addTime;
		boolean read;
	}

	static class Invitation
	{
		String code;
		String userId;
		String type;
		String content;
		long overdueAt;
		final Set<String> takenBy = new HashSet<String>();
	}

	static class Location
	{
		double lat;
		double lon;
		String position;
	}

	/** user id -> (friend id -> entry), in the order added. */
	static final Map<String, LinkedHashMap<String, Friend>> s_friends = new HashMap<String, LinkedHashMap<String, Friend>>();
	static final List<Notice> s_notices = new ArrayList<Notice>();
	static int s_nextNotice = 1;
	static final Map<String, Invitation> s_invitations = new HashMap<String, Invitation>();
	static final Map<String, Location> s_locations = new HashMap<String, Location>();
	/** user id -> {qr_code_style, qr_code_picture}. */
	static final Map<String, String[]> s_qrcodes = new HashMap<String, String[]>();
	static final Random s_random = new Random();

	public static void register(StubBackend b)
	{
		IndexPhp.route(b, "Friend/AddFriendById", ContactsApi::addFriendById);
		IndexPhp.route(b, "Friend/AgreeAddFriendRequest", ContactsApi::agreeAddFriend);
		IndexPhp.route(b, "Friend/GetFriendList", ContactsApi::getFriendList);
		IndexPhp.route(b, "Friend/RefreshFriendList", ContactsApi::getFriendList);
		IndexPhp.route(b, "Friend/GetContacts", ContactsApi::getContacts);
		IndexPhp.route(b, "Friend/SetFriendRemark", ContactsApi::setFriendRemark);
		IndexPhp.route(b, "Friend/DeleteFriend", ContactsApi::deleteFriend);
		IndexPhp.route(b, "Friend/SearchFriend", ContactsApi::searchFriend);
		IndexPhp.route(b, "Friend/AddFriendByCode", ContactsApi::addFriendByCode);
		IndexPhp.route(b, "Friend/SendImByCode", ContactsApi::sendImByCode);
		IndexPhp.route(b, "Friend/GetInvitationDetail", ContactsApi::getInvitationDetail);
		IndexPhp.route(b, "Friend/SetFriendContactTime", ContactsApi::setFriendContactTime);
		IndexPhp.route(b, "Notice/GetUnreadNotice", ContactsApi::getUnreadNotice);
		IndexPhp.route(b, "Notice/MarkReadByID", ContactsApi::markReadById);
		IndexPhp.route(b, "Notice/MarkReadAll", ContactsApi::markReadAll);
		IndexPhp.route(b, "Lbs/SubmitUserLocation", ContactsApi::submitLocation);
		IndexPhp.route(b, "Lbs/NearUser", ContactsApi::nearUser);
		IndexPhp.route(b, "Lbs/CleanUserLocation", ContactsApi::cleanLocation);
		IndexPhp.route(b, "QRCode/SetQRCode", ContactsApi::setQrcode);
		IndexPhp.route(b, "QRCode/GetQRCode", ContactsApi::getQrcode);
		b.route("/stub/friends", ContactsApi::stubFriends);
	}

	/** Success as the app's decoders read it (the envelope with client_code and ver). */
	static String ok(Object result)
	{
		return full(IndexPhp.ok(result));
	}

	static String refuse(int code, String msg)
	{
		return full(IndexPhp.status(code, msg));
	}

	static String full(String answer)
	{
		JsonObject out = JsonParser.parseString(answer).getAsJsonObject();
		out.addProperty("client_code", 0);
		out.addProperty("ver", "1.0");
		return out.toString();
	}

	static LinkedHashMap<String, Friend> friendsOf(String userId)
	{
		LinkedHashMap<String, Friend> list = s_friends.get(userId);
		if(list == null)
		{
			list = new LinkedHashMap<String, Friend>();
			s_friends.put(userId, list);
		}
		return list;
	}

	static boolean hasFriend(String userId, String friendId)
	{
		return friendsOf(userId).containsKey(friendId);
	}

	/** Puts friendId in userId's list (kept when there). */
	static Friend addFriend(String userId, String friendId)
	{
		Friend f = friendsOf(userId).get(friendId);
		if(f == null)
		{
			f = new Friend();
			friendsOf(userId).put(friendId, f);
		}
		return f;
	}

	/** Whether the viewer shields the user's messages (kept by the IM part, MessageApi). */
	static boolean blocked(String viewerId, String userId)
	{
		synchronized(MessageApi.class)
		{
			java.util.Set<String> shields = MessageApi.s_shields.get(viewerId);
			return shields != null && shields.contains(userId);
		}
	}

	/** The user as the viewer sees them (BaseUserInfo). */
	static JsonObject userJson(String viewerId, Accounts.User u)
	{
		Friend f = friendsOf(viewerId).get(u.id);
		String remark = f == null ? "" : f.remark;
		JsonObject o = new JsonObject();
		o.addProperty("user_id", u.id);
		o.addProperty("nickname", u.nickname);
		o.addProperty("sex", u.sex);
		o.addProperty("user_icon", u.avatar);
		o.addProperty("face_account", u.faceAccount);
		o.addProperty("birthday", u.birthday);
		o.addProperty("is_birthday", "0");
		o.addProperty("remark", remark);
		o.addProperty("contact_time", f == null ? "0" : f.contactTime);
		o.addProperty("status", "");
		o.addProperty("is_blocked", blocked(viewerId, u.id) ? "1" : "0");
		o.addProperty("medal", u.medal);
		o.addProperty("showName", remark.isEmpty() ? u.nickname : remark);
		return o;
	}

	static int stateSeq(String viewerId, String otherId)
	{
		return (hasFriend(viewerId, otherId) ? 2 : 0) + (hasFriend(otherId, viewerId) ? 1 : 0);
	}

	static final String[] STATES = {"none", "fans", "follow", "both"};
	static final String[] STATE_TEXTS = {"未添加", "对方已添加你", "已添加", "互为好友"};

	static JsonObject stateJson(String viewerId, String otherId)
	{
		int seq = stateSeq(viewerId, otherId);
		JsonObject o = new JsonObject();
		o.addProperty("state_seq", seq);
		o.addProperty("state", STATES[seq]);
		o.addProperty("state_text", STATE_TEXTS[seq]);
		o.addProperty("destate", STATES[(seq >> 1) | ((seq & 1) << 1)]);
		o.addProperty("destate_text", STATE_TEXTS[(seq >> 1) | ((seq & 1) << 1)]);
		o.addProperty("explain", "");
		return o;
	}

	static void notice(String to, String from, String type, String msg)
	{
		Notice n = new Notice();
		n.id = s_nextNotice++;
		n.to = to;
		n.from = from;
		n.type = type;
		n.msg = msg == null ? "" : msg;
		n.addTime = Accounts.now();
		s_notices.add(n);
		// and the receiver is told over the broker, as a system message (items.sys_content)
		JsonObject sys = LiveApi.sysMsg(from, to, type);
		Broker.deliver(to, sys);
		// and, to an app that is not running, the push its background service shows
		MessageApi.pushOffline(from, to, "sysmsg", type, "你有一个新朋友");
	}

	/** The caller adds friend: into the caller's list, and a request (or, when friend has the caller already, an accept) notice to friend. */
	static void requestFriend(Accounts.User caller, Accounts.User friend, String msg)
	{
		boolean had = hasFriend(caller.id, friend.id);
		addFriend(caller.id, friend.id);
		if(!had)
		{
			notice(friend.id, caller.id, hasFriend(friend.id, caller.id) ? ACCEPT_TO_FRIEND : REQUEST_TO_FRIEND, msg);
		}
	}

	static synchronized Object addFriendById(StubBackend.Request req)
	{
		JsonObject p = IndexPhp.param(req);
		Accounts.User caller = Accounts.caller(p);
		if(caller == null)
		{
			return IndexPhp.expired();
		}
		Accounts.User friend = Accounts.user(IndexPhp.str(p, "friend_id"));
		if(friend == null)
		{
			return refuse(10004, "no such user");
		}
		if(friend.id.equals(caller.id))
		{
			return refuse(10005, "can't add yourself");
		}
		requestFriend(caller, friend, IndexPhp.str(p, "msg"));
		return ok(userJson(caller.id, friend));
	}

	static synchronized Object agreeAddFriend(StubBackend.Request req)
	{
		JsonObject p = IndexPhp.param(req);
		Accounts.User caller = Accounts.caller(p);
		if(caller == null)
		{
			return IndexPhp.expired();
		}
		Accounts.User friend = Accounts.user(IndexPhp.str(p, "friend_id"));
		if(friend == null)
		{
			return refuse(10004, "no such user");
		}
		if(!hasFriend(friend.id, caller.id))
		{
			return refuse(10006, "no request from this user");
		}
		boolean had = hasFriend(caller.id, friend.id);
		addFriend(caller.id, friend.id);
		for(Notice n : s_notices)
		{
			if(n.to.equals(caller.id) && n.from.equals(friend.id) && REQUEST_TO_FRIEND.equals(n.type))
			{
				n.read = true;
			}
		}
		if(!had && "1".equals(IndexPhp.str(p, "send_notice")))
		{
			notice(friend.id, caller.id, ACCEPT_TO_FRIEND, "");
		}
		return ok(userJson(caller.id, friend));
	}

	static int intOf(JsonObject p, String name, int dflt)
	{
		try
		{
			return Integer.parseInt(IndexPhp.str(p, name));
		}
		catch(RuntimeException e)
		{
			return dflt;
		}
	}

	static synchronized Object getFriendList(StubBackend.Request req)
	{
		JsonObject p = IndexPhp.param(req);
		Accounts.User caller = Accounts.caller(p);
		if(caller == null)
		{
			return IndexPhp.expired();
		}
		int page = Math.max(1, intOf(p, "page", 1));
		int size = Math.max(1, intOf(p, "page_size", 20));
		List<String> ids = new ArrayList<String>(friendsOf(caller.id).keySet());
		JsonArray list = new JsonArray();
		for(int i = (page - 1) * size; i < ids.size() && i < page * size; i++)
		{
			Accounts.User u = Accounts.user(ids.get(i));
			if(u != null)
			{
				list.add(userJson(caller.id, u));
			}
		}
		JsonObject result = new JsonObject();
		result.add("list", list);
		result.addProperty("sum", ids.size());
		return ok(result);
	}

	/**
	 * The phone's address book: each number of a user of the app becomes a friend (named as in the
	 * book when not named yet); the others come back as numbers to invite.
	 */
	static synchronized Object getContacts(StubBackend.Request req)
	{
		JsonObject p = IndexPhp.param(req);
		Accounts.User caller = Accounts.caller(p);
		if(caller == null)
		{
			return IndexPhp.expired();
		}
		JsonArray mobiles = new JsonArray();
		JsonElement phones = p.get("phones_array");
		if(phones != null && phones.isJsonArray())
		{
			for(JsonElement e : phones.getAsJsonArray())
			{
				JsonObject phone = e.getAsJsonObject();
				String mobile = IndexPhp.str(phone, "mobile");
				String name = IndexPhp.str(phone, "remark");
				Accounts.User u = Accounts.byMobile(mobile);
				if(u == null)
				{
					JsonObject m = new JsonObject();
					m.addProperty("mobile", mobile);
					m.addProperty("remark", name == null ? "" : name);
					mobiles.add(m);
				}
				else if(!u.id.equals(caller.id))
				{
					boolean had = hasFriend(caller.id, u.id);
					Friend f = addFriend(caller.id, u.id);
					if(!had && name != null)
					{
						f.remark = name;
					}
				}
			}
		}
		JsonArray friends = new JsonArray();
		for(String id : friendsOf(caller.id).keySet())
		{
			Accounts.User u = Accounts.user(id);
			if(u != null)
			{
				friends.add(userJson(caller.id, u));
			}
		}
		JsonObject result = new JsonObject();
		result.add("friends", friends);
		result.add("mobiles", mobiles);
		return ok(result);
	}

	static synchronized Object setFriendRemark(StubBackend.Request req)
	{
		JsonObject p = IndexPhp.param(req);
		Accounts.User caller = Accounts.caller(p);
		if(caller == null)
		{
			return IndexPhp.expired();
		}
		Friend f = friendsOf(caller.id).get(IndexPhp.str(p, "friend_id"));
		if(f == null)
		{
			return refuse(10007, "not a friend");
		}
		String remark = IndexPhp.str(p, "remark");
		f.remark = remark == null ? "" : remark.trim();
		return ok(1);
	}

	static synchronized Object deleteFriend(StubBackend.Request req)
	{
		JsonObject p = IndexPhp.param(req);
		Accounts.User caller = Accounts.caller(p);
		if(caller == null)
		{
			return IndexPhp.expired();
		}
		if(friendsOf(caller.id).remove(IndexPhp.str(p, "friend_id")) == null)
		{
			return refuse(10007, "not a friend");
		}
		return ok(1);
	}

	/** The user a keyword finds: face account, mobile, or a user's or a message's invitation code. */
	static Accounts.User find(String keyword)
	{
		for(Accounts.User u : Accounts.all())
		{
			if(keyword.equals(u.faceAccount) || keyword.equals(u.mobile))
			{
				return u;
			}
		}
		Accounts.User inviter = Accounts.byInviteCode(keyword);
		if(inviter == null && s_invitations.containsKey(keyword))
		{
			inviter = Accounts.user(s_invitations.get(keyword).userId);
		}
		return inviter;
	}

	static boolean isCode(String keyword)
	{
		return keyword.matches("^[a-z]{2}[0-9]{4}$");
	}

	static boolean runOut(Invitation inv)
	{
		return inv.overdueAt > 0 && inv.overdueAt < Accounts.now();
	}

	static synchronized Object searchFriend(StubBackend.Request req)
	{
		JsonObject p = IndexPhp.param(req);
		Accounts.User caller = Accounts.caller(p);
		if(caller == null)
		{
			return IndexPhp.expired();
		}
		String keyword = IndexPhp.str(p, "keywords");
		keyword = keyword == null ? "" : keyword.trim();
		Accounts.User found = keyword.isEmpty() ? null : find(keyword);
		if(found == null)
		{
			return isCode(keyword) ? refuse(10002, "no such invitation code") : refuse(10004, "no such user");
		}
		Invitation inv = s_invitations.get(keyword);
		if(inv != null && runOut(inv))
		{
			return refuse(10003, "invitation code run out");
		}
		if(found.id.equals(caller.id))
		{
			return refuse(10005, "can't add yourself");
		}
		if("1".equals(IndexPhp.str(p, "auto_add")))
		{
			requestFriend(caller, found, "");
		}
		JsonObject user = userJson(caller.id, found);
		user.add("friend", stateJson(caller.id, found.id));
		JsonArray result = new JsonArray();
		result.add(user);
		return ok(result);
	}

	/** An invitation code makes its owner and the caller friends both ways. */
	static synchronized Object addFriendByCode(StubBackend.Request req)
	{
		JsonObject p = IndexPhp.param(req);
		Accounts.User caller = Accounts.caller(p);
		if(caller == null)
		{
			return IndexPhp.expired();
		}
		String code = IndexPhp.str(p, "code");
		Accounts.User inviter = code == null || !isCode(code) ? null : find(code);
		if(inviter == null)
		{
			return refuse(10002, "no such invitation code");
		}
		Invitation inv = s_invitations.get(code);
		if(inv != null && runOut(inv))
		{
			return refuse(10003, "invitation code run out");
		}
		if(inviter.id.equals(caller.id))
		{
			return refuse(10009, "can't add yourself");
		}
		requestFriend(caller, inviter, "");
		if(!hasFriend(inviter.id, caller.id))
		{
			addFriend(inviter.id, caller.id);
			notice(caller.id, inviter.id, ACCEPT_TO_FRIEND, "");
		}
		return ok(userJson(caller.id, inviter));
	}

	/** A shared message's code hands the message once to each caller, while it holds. */
	static synchronized Object sendImByCode(StubBackend.Request req)
	{
		JsonObject p = IndexPhp.param(req);
		Accounts.User caller = Accounts.caller(p);
		if(caller == null)
		{
			return IndexPhp.expired();
		}
		Invitation inv = s_invitations.get(IndexPhp.str(p, "im_code"));
		if(inv == null || runOut(inv))
		{
			return refuse(10002, "no such message");
		}
		if(!inv.takenBy.add(caller.id))
		{
			return refuse(10003, "message already taken");
		}
		return ok(1);
	}

	static synchronized Object getInvitationDetail(StubBackend.Request req)
	{
		JsonObject p = IndexPhp.param(req);
		Accounts.User caller = Accounts.caller(p);
		if(caller == null)
		{
			return IndexPhp.expired();
		}
		String type = IndexPhp.str(p, "type");
		String code;
		long overdueAt = 0;
		if(type == null || type.isEmpty())
		{
			code = caller.inviteCode;
		}
		else
		{
			Invitation inv = new Invitation();
			do
			{
				inv.code = "" + (char)('b' + s_random.nextInt(25)) + (char)('a' + s_random.nextInt(26)) + String.format("%04d", s_random.nextInt(10000));
			}
			while(s_invitations.containsKey(inv.code));
			inv.userId = caller.id;
			inv.type = type;
			inv.content = IndexPhp.str(p, "content");
			try
			{
				inv.overdueAt = Long.parseLong(IndexPhp.str(p, "overdue_at"));
			}
			catch(RuntimeException e)
			{
				inv.overdueAt = 0;
			}
			s_invitations.put(inv.code, inv);
			code = inv.code;
			overdueAt = inv.overdueAt;
		}
		JsonObject result = new JsonObject();
		result.addProperty("code", code);
		result.addProperty("content", "我在简讯等你“聊”，加我：" + code);
		result.addProperty("download_url", DOWNLOAD_URL);
		result.addProperty("wap_url", "http://fc.example/invite?action=add&code=" + code);
		result.addProperty("time", overdueAt > 0 ? "有效期至" + new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(overdueAt * 1000)) : "长期有效");
		return ok(result);
	}

	static synchronized Object setFriendContactTime(StubBackend.Request req)
	{
		JsonObject p = IndexPhp.param(req);
		Accounts.User caller = Accounts.caller(p);
		if(caller == null)
		{
			return IndexPhp.expired();
		}
		JsonElement array = p.get("contact_array");
		if(array != null && array.isJsonArray())
		{
			for(JsonElement e : array.getAsJsonArray())
			{
				JsonObject o = e.getAsJsonObject();
				Friend f = friendsOf(caller.id).get(IndexPhp.str(o, "friend_id"));
				if(f != null)
				{
					f.contactTime = IndexPhp.str(o, "contact_time");
				}
			}
		}
		return ok(1);
	}

	static synchronized Object getUnreadNotice(StubBackend.Request req)
	{
		JsonObject p = IndexPhp.param(req);
		Accounts.User caller = Accounts.caller(p);
		if(caller == null)
		{
			return IndexPhp.expired();
		}
		String types = IndexPhp.str(p, "msg_type");
		Set<String> wanted = new HashSet<String>();
		if(types != null)
		{
			for(String t : types.split(","))
			{
				wanted.add(t.trim());
			}
		}
		JsonArray result = new JsonArray();
		for(Notice n : s_notices)
		{
			Accounts.User from = Accounts.user(n.from);
			if(n.read || !n.to.equals(caller.id) || from == null || (!wanted.isEmpty() && !wanted.contains(n.type)))
			{
				continue;
			}
			JsonObject o = new JsonObject();
			o.addProperty("notice_id", String.valueOf(n.id));
			o.addProperty("title", REQUEST_TO_FRIEND.equals(n.type) ? "好友申请" : "好友通过");
			o.addProperty("add_time", String.valueOf(n.addTime));
			o.addProperty("update_time", String.valueOf(n.addTime));
			o.addProperty("is_read", "0");
			o.addProperty("type", n.type);
			o.addProperty("msg", n.msg);
			JsonObject user = new JsonObject();
			user.addProperty("user_id", from.id);
			user.addProperty("face_account", from.faceAccount);
			user.addProperty("nickname", from.nickname);
			user.addProperty("medal", from.medal);
			o.add("user_info", user);
			result.add(o);
		}
		return ok(result);
	}

	static synchronized Object markReadById(StubBackend.Request req)
	{
		JsonObject p = IndexPhp.param(req);
		Accounts.User caller = Accounts.caller(p);
		if(caller == null)
		{
			return IndexPhp.expired();
		}
		String ids = IndexPhp.str(p, "notice_id");
		Set<String> wanted = new HashSet<String>();
		if(ids != null)
		{
			for(String id : ids.split(","))
			{
				wanted.add(id.trim());
			}
		}
		int marked = 0;
		for(Notice n : s_notices)
		{
			if(n.to.equals(caller.id) && wanted.contains(String.valueOf(n.id)) && !n.read)
			{
				n.read = true;
				marked++;
			}
		}
		return ok(marked);
	}

	static synchronized Object markReadAll(StubBackend.Request req)
	{
		JsonObject p = IndexPhp.param(req);
		Accounts.User caller = Accounts.caller(p);
		if(caller == null)
		{
			return IndexPhp.expired();
		}
		String types = IndexPhp.str(p, "msg_type");
		Set<String> wanted = new HashSet<String>();
		if(types != null)
		{
			for(String t : types.split(","))
			{
				wanted.add(t.trim());
			}
		}
		int marked = 0;
		for(Notice n : s_notices)
		{
			if(n.to.equals(caller.id) && !n.read && (wanted.isEmpty() || wanted.contains(n.type)))
			{
				n.read = true;
				marked++;
			}
		}
		return ok(marked);
	}

	static Double number(JsonObject p, String name)
	{
		try
		{
			return Double.parseDouble(IndexPhp.str(p, name));
		}
		catch(RuntimeException e)
		{
			return null;
		}
	}

	static synchronized Object submitLocation(StubBackend.Request req)
	{
		JsonObject p = IndexPhp.param(req);
		Accounts.User caller = Accounts.caller(p);
		if(caller == null)
		{
			return IndexPhp.expired();
		}
		Double lat = number(p, "lat");
		Double lon = number(p, "log");
		if(lat == null || lon == null || Math.abs(lat) > 90 || Math.abs(lon) > 180)
		{
			return refuse(10001, "bad position");
		}
		Location l = new Location();
		l.lat = lat;
		l.lon = lon;
		l.position = IndexPhp.str(p, "position");
		s_locations.put(caller.id, l);
		return ok(1);
	}

	/** Metres between two points (haversine). */
	static double distance(double lat1, double lon1, double lat2, double lon2)
	{
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/**
	 * The others whose location is known within range metres of the given point, nearest first,
	 * of the asked sex ("0" all, "1" men "男", "2" women "女"), one page (10006 past the last). The
	 * caller's location is kept too.
	 */
	static synchronized Object nearUser(StubBackend.Request req)
	{
		JsonObject p = IndexPhp.param(req);
		Accounts.User caller = Accounts.caller(p);
		if(caller == null)
		{
			return IndexPhp.expired();
		}
		Double lat = number(p, "lat");
		Double lon = number(p, "log");
		if(lat == null || lon == null)
		{
			return refuse(10001, "bad position");
		}
		Location mine = new Location();
		mine.lat = lat;
		mine.lon = lon;
		mine.position = IndexPhp.str(p, "position");
		s_locations.put(caller.id, mine);
		String sex = IndexPhp.str(p, "sex");
		String wantSex = "1".equals(sex) ? "男" : "2".equals(sex) ? "女" : null;
		int range = intOf(p, "range", 50000);
		int page = Math.max(1, intOf(p, "page", 1));
		int size = Math.max(1, intOf(p, "page_size", 8));
		List<Object[]> near = new ArrayList<Object[]>();
		for(Map.Entry<String, Location> e : s_locations.entrySet())
		{
			Accounts.User u = Accounts.user(e.getKey());
			if(u == null || u.id.equals(caller.id) || (wantSex != null && !wantSex.equals(u.sex)))
			{
				continue;
			}
			double d = distance(lat, lon, e.getValue().lat, e.getValue().lon);
			if(d <= range)
			{
				near.add(new Object[]{d, u, e.getValue()});
			}
		}
		near.sort((a, b) -> Double.compare((Double)a[0], (Double)b[0]));
		JsonArray result = new JsonArray();
		for(int i = (page - 1) * size; i < near.size() && i < page * size; i++)
		{
			double d = (Double)near.get(i)[0];
			Accounts.User u = (Accounts.User)near.get(i)[1];
			Location l = (Location)near.get(i)[2];
			int seq = stateSeq(caller.id, u.id);
			JsonObject o = new JsonObject();
			o.addProperty("uid", u.id);
			o.addProperty("nickname", u.nickname);
			o.addProperty("sex", u.sex);
			o.addProperty("position", l.position == null ? "" : l.position);
			o.addProperty("xy_distance", d < 1000 ? Math.round(d) + "m" : String.format("%.1fkm", d / 1000));
			o.addProperty("follow_state", STATES[seq]);
			o.add("follow_state_detail", stateJson(caller.id, u.id));
			JsonObject ui = new JsonObject();
			ui.addProperty("text", u.nickname);
			o.add("ui", ui);
			result.add(o);
		}
		// a page past the last one: no more users (the location page's 10006)
		return result.size() == 0 ? refuse(10006, "no more users") : ok(result);
	}

	static synchronized Object cleanLocation(StubBackend.Request req)
	{
		JsonObject p = IndexPhp.param(req);
		Accounts.User caller = Accounts.caller(p);
		if(caller == null)
		{
			return IndexPhp.expired();
		}
		s_locations.remove(caller.id);
		return ok(0);
	}

	static synchronized Object setQrcode(StubBackend.Request req)
	{
		JsonObject p = IndexPhp.param(req);
		Accounts.User caller = Accounts.caller(p);
		if(caller == null)
		{
			return IndexPhp.expired();
		}
		String style = IndexPhp.str(p, "qr_code_style");
		String picture = IndexPhp.str(p, "qr_code_picture");
		String[] old = s_qrcodes.get(caller.id);
		s_qrcodes.put(caller.id, new String[]{style == null || style.isEmpty() ? (old == null ? "1" : old[0]) : style,
				picture == null || picture.isEmpty() ? (old == null ? "" : old[1]) : AlbumApi.storedUrl(picture)});
		return ok(1);
	}

	static synchronized Object getQrcode(StubBackend.Request req)
	{
		JsonObject p = IndexPhp.param(req);
		Accounts.User caller = Accounts.caller(p);
		if(caller == null)
		{
			return IndexPhp.expired();
		}
		String[] qr = s_qrcodes.get(caller.id);
		JsonObject result = new JsonObject();
		int style = 1;
		try
		{
			style = qr == null ? 1 : Integer.parseInt(qr[0]);
		}
		catch(NumberFormatException e)
		{
			style = 1;
		}
		result.addProperty("qr_code_style", style);
		result.addProperty("qr_code_picture", qr == null ? "" : qr[1]);
		return ok(result);
	}

	/** Test only: ?user= a user id -> {"friends": [ids in the user's list], "notices": [unread {from, type}]}. */
	static synchronized Object stubFriends(StubBackend.Request req)
	{
		String user = req.field("user");
		JsonObject out = new JsonObject();
		JsonArray friends = new JsonArray();
		for(Map.Entry<String, Friend> e : friendsOf(user).entrySet())
		{
			JsonObject f = new JsonObject();
			f.addProperty("id", e.getKey());
			f.addProperty("remark", e.getValue().remark);
			friends.add(f);
		}
		out.add("friends", friends);
		JsonArray notices = new JsonArray();
		for(Notice n : s_notices)
		{
			if(n.to.equals(user) && !n.read)
			{
				JsonObject o = new JsonObject();
				o.addProperty("from", n.from);
				o.addProperty("type", n.type);
				notices.add(o);
			}
		}
		out.add("notices", notices);
		out.add("location", s_locations.containsKey(user) ? JsonParser.parseString("true") : JsonParser.parseString("false"));
		return out.toString();
	}
}
