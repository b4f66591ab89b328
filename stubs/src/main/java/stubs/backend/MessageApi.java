package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Part of the stub backend (stand-in for the app's own IM server): the IM token
 * (index.php Common/getImToken), the IM client paths MQTTChat calls on im-api*.chat.example
 * (setUserInfo, logout, addShield, removeShield), the sender on im-send*.chat.example that hands a
 * message to the receiver through the broker (Broker.deliver), and the receipt record. An IM call
 * carries identify/access_key/access_token of the user's IM token in its query; a receiver who
 * shields the sender gets nothing, and the sender is told so (code "31"). A receiver whose app is
 * not online (no base info set since its logout, or since its app's connection closed: Broker)
 * also gets an "android_notify" push for a text, image or video, which its background connection
 * shows.
 */
public class MessageApi
{
	static final SecureRandom s_random = new SecureRandom();
	static final AtomicLong s_msgId = new AtomicLong(1000);
	/** user id -> IM access token */
	static final Map<String, String> s_imTokens = new HashMap<String, String>();
	/** user id -> ids the user shields */
	static final Map<String, Set<String>> s_shields = new HashMap<String, Set<String>>();
	/** user id -> base info the client set (device, environment, user_settings) */
	static final Map<String, JsonObject> s_baseInfo = new HashMap<String, JsonObject>();
	/** receipts recorded: "sender>receiver:msgId" */
	static final Set<String> s_receipts = new HashSet<String>();
	/** reports: "reporter>reported:type" */
	static final java.util.List<String> s_complaints = new java.util.ArrayList<String>();
	static final Set<String> COMPLAIN_TYPES = new HashSet<String>(java.util.Arrays.asList(
			"user_disturbance_complain", "user_trick_complain", "user_steal_complain"));

	public static void register(StubBackend b)
	{
		IndexPhp.route(b, "common/getImToken", MessageApi::imToken);
		IndexPhp.route(b, "Common/IMReceiverRecord", MessageApi::receiptRecord);
		IndexPhp.route(b, "Notice/GetNoticeList", MessageApi::noticeList);
		IndexPhp.route(b, "Complain/Complain", MessageApi::complain);
		IndexPhp.route(b, "Robot/Chat", MessageApi::robotChat);
		IndexPhp.route(b, "Partner/CheckPartnerState", MessageApi::partnerState);
		b.route("/client/setUserInfo", MessageApi::setUserInfo);
		b.route("/client/setBaseInfo", MessageApi::setUserInfo);
		b.route("/client/logout", MessageApi::logout);
		b.route("/client/addShield", req -> shield(req, true));
		b.route("/client/removeShield", req -> shield(req, false));
		b.route("/imcore/sender", MessageApi::send);
		b.route("/stub/im/shields", MessageApi::stubShields);
		b.route("/stub/im/complaints", MessageApi::stubComplaints);
		b.route("/stub/im/pending", req -> "{\"count\":" + Broker.pendingCount(req.field("user_id")) + "}");
		try
		{
			Broker.start();
		}
		catch(Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	static Object imToken(StubBackend.Request req)
	{
		Accounts.User u = Accounts.caller(IndexPhp.param(req));
		if(u == null)
		{
			return IndexPhp.expired();
		}
		String token = hex(16);
		synchronized(MessageApi.class)
		{
			s_imTokens.put(u.id, token);
		}
		JsonObject result = new JsonObject();
		result.addProperty("access_token", token);
		result.addProperty("access_key", "im-" + u.id);
		result.addProperty("expire_in", Accounts.ACCESS_LIFE);
		result.addProperty("identify", u.id);
		result.addProperty("token_str", token);
		return IndexPhp.ok(result);
	}

	/** True when auth (the JSON the app keeps as Constant.mqttAuth) is the user's IM token. */
	public static boolean validImAuth(String userId, String auth)
	{
		try
		{
			JsonObject o = JsonParser.parseString(auth).getAsJsonObject();
			return userId.equals(o.get("identify").getAsString()) && validToken(userId, o.get("access_token").getAsString());
		}
		catch(Exception e)
		{
			return false;
		}
	}

	static synchronized boolean validToken(String userId, String token)
	{
		return userId != null && token != null && token.equals(s_imTokens.get(userId));
	}

	/** The user an IM call comes from (its query's identify and access_token), else null. */
	static String imCaller(StubBackend.Request req)
	{
		String id = req.field("identify");
		return validToken(id, req.field("access_token")) ? id : null;
	}

	static String code(String code, String msg)
	{
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("msg", msg);
		return o.toString();
	}

	static JsonObject params(StubBackend.Request req)
	{
		JsonElement e = JsonParser.parseString(req.bodyText()).getAsJsonObject().get("params");
		return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
	}

	static Object setUserInfo(StubBackend.Request req)
	{
		String id = imCaller(req);
		if(id == null)
		{
			return code("401", "invalid token");
		}
		synchronized(MessageApi.class)
		{
			s_baseInfo.put(id, params(req));
		}
		return code("0", "ok");
	}

	static Object logout(StubBackend.Request req)
	{
		String id = imCaller(req);
		if(id == null)
		{
			return code("401", "invalid token");
		}
		synchronized(MessageApi.class)
		{
			s_baseInfo.remove(id);
		}
		return code("0", "ok");
	}

	static Object shield(StubBackend.Request req, boolean add)
	{
		String id = imCaller(req);
		if(id == null)
		{
			return code("401", "invalid token");
		}
		JsonObject p = params(req);
		String other = IndexPhp.str(p, "shield_id");
		if(other == null || other.isEmpty() || !id.equals(IndexPhp.str(p, "user_id")))
		{
			return code("1", "bad params");
		}
		synchronized(MessageApi.class)
		{
			Set<String> set = s_shields.computeIfAbsent(id, k -> new HashSet<String>());
			if(add)
			{
				set.add(other);
			}
			else
			{
				set.remove(other);
			}
		}
		return code("0", "ok");
	}

	static synchronized boolean shields(String user, String other)
	{
		Set<String> set = s_shields.get(user);
		return set != null && set.contains(other);
	}

	/** The form field "data": {sign, time, params: {message: {from, peer, sender, to, type, extra, items}, mode}}. */
	static Object send(StubBackend.Request req)
	{
		String id = imCaller(req);
		if(id == null)
		{
			return code("401", "invalid token");
		}
		String data = req.field("data");
		if(data == null)
		{
			return code("1", "no data");
		}
		JsonObject params = JsonParser.parseString(data).getAsJsonObject().getAsJsonObject("params");
		JsonObject message = params == null ? null : params.getAsJsonObject("message");
		String peer = message == null ? null : IndexPhp.str(message, "peer");
		if(peer == null || peer.isEmpty() || !id.equals(IndexPhp.str(message, "sender")) || IndexPhp.str(message, "type") == null)
		{
			return code("1", "bad message");
		}
		if(shields(peer, id))
		{
			return code("31", "shielded by the receiver");
		}
		long time = System.currentTimeMillis() / 1000;
		String msgId = String.valueOf(s_msgId.incrementAndGet());
		JsonObject out = message.deepCopy();
		out.addProperty("msg_id", msgId);
		out.addProperty("time", time);
		Broker.deliver(peer, out);
		String type = IndexPhp.str(message, "type");
		if(type.equals("text") || type.equals("image") || type.equals("video"))
		{
			notifyOffline(id, peer, type, null, "给你发了一条消息");
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("code", "0");
		answer.addProperty("msg_id", msgId);
		answer.addProperty("time", String.valueOf(time));
		return answer.toString();
	}

	/**
	 * An "android_notify" push to peer when it is not online (no base info set since its logout or
	 * its app's connection closed):
	 * items andr_type, andr_addon (when given) and andr_content, the sender's nickname and what.
	 */
	static void notifyOffline(String id, String peer, String andrType, String andrAddon, String what)
	{
		Accounts.User from = Accounts.user(id);
		pushOffline(id, peer, andrType, andrAddon, (from == null ? id : from.nickname) + what);
	}

	/** The same push with the content as given. */
	static void pushOffline(String id, String peer, String andrType, String andrAddon, String content)
	{
		synchronized(MessageApi.class)
		{
			if(s_baseInfo.containsKey(peer))
			{
				return;
			}
		}
		JsonObject items = new JsonObject();
		items.addProperty("andr_type", andrType);
		if(andrAddon != null)
		{
			items.addProperty("andr_addon", andrAddon);
		}
		items.addProperty("andr_content", content);
		JsonObject push = new JsonObject();
		push.addProperty("msg_id", String.valueOf(s_msgId.incrementAndGet()));
		push.addProperty("from", id);
		push.addProperty("sender", id);
		push.addProperty("peer", peer);
		push.addProperty("to", peer);
		push.addProperty("type", "android_notify");
		push.addProperty("time", System.currentTimeMillis() / 1000);
		push.add("items", items);
		Broker.deliver(peer, push);
	}

	/**
	 * The unread notices of the msg_type asked for: the contacts part's notices, the video ones
	 * (LiveApi) with their room and title.
	 */
	static Object noticeList(StubBackend.Request req)
	{
		JsonObject out = JsonParser.parseString(ContactsApi.getUnreadNotice(req).toString()).getAsJsonObject();
		JsonObject data = out.getAsJsonObject("data");
		JsonElement result = data == null ? null : data.get("result");
		if(result == null || !result.isJsonArray())
		{
			return out.toString();
		}
		synchronized(ContactsApi.class)
		{
			for(JsonElement e : result.getAsJsonArray())
			{
				JsonObject o = e.getAsJsonObject();
				for(ContactsApi.Notice n : ContactsApi.s_notices)
				{
					if(n instanceof LiveApi.VideoNotice && IndexPhp.str(o, "notice_id").equals(String.valueOf(n.id)))
					{
						o.addProperty("room_id", ((LiveApi.VideoNotice)n).roomId);
						o.addProperty("title", "request_to_video".equals(n.type) ? "邀请你视频聊天" : "对方已取消视频邀请");
					}
				}
			}
		}
		return out.toString();
	}

	static Object receiptRecord(StubBackend.Request req)
	{
		JsonObject p = IndexPhp.param(req);
		String sender = IndexPhp.str(p, "send_user_id");
		String receiver = IndexPhp.str(p, "receiver_id");
		String msgId = IndexPhp.str(p, "msg_id");
		if(sender == null || receiver == null || msgId == null)
		{
			return IndexPhp.status(1, "missing field");
		}
		synchronized(MessageApi.class)
		{
			s_receipts.add(sender + ">" + receiver + ":" + msgId);
		}
		return IndexPhp.ok("");
	}

	static Object complain(StubBackend.Request req)
	{
		JsonObject p = IndexPhp.param(req);
		Accounts.User u = Accounts.caller(p);
		if(u == null)
		{
			return IndexPhp.expired();
		}
		String type = IndexPhp.str(p, "cmp_type");
		String who = IndexPhp.str(p, "complain_user_id");
		if(type == null || !COMPLAIN_TYPES.contains(type) || who == null || Accounts.user(who) == null)
		{
			return IndexPhp.status(10001, "bad report");
		}
		synchronized(MessageApi.class)
		{
			s_complaints.add(u.id + ">" + who + ":" + type);
		}
		return IndexPhp.ok("");
	}

	/** An answer from an official account: taken, nothing to send back. */
	static Object robotChat(StubBackend.Request req)
	{
		return Accounts.caller(IndexPhp.param(req)) == null ? IndexPhp.expired() : IndexPhp.ok("");
	}

	/** How a message to a partner goes: online (app logged in and connected), offline, or not at all (shielded). */
	static Object partnerState(StubBackend.Request req)
	{
		JsonObject p = IndexPhp.param(req);
		Accounts.User u = Accounts.caller(p);
		if(u == null)
		{
			return IndexPhp.expired();
		}
		String partner = IndexPhp.str(p, "partner_id");
		if(partner == null || Accounts.user(partner) == null)
		{
			return IndexPhp.status(10001, "no such partner");
		}
		if(shields(partner, u.id))
		{
			return IndexPhp.ok("can_no_send");
		}
		synchronized(MessageApi.class)
		{
			return IndexPhp.ok(s_baseInfo.containsKey(partner) ? "send_on_line" : "send_off_line");
		}
	}

	/** Test view: the reports made, as a JSON array. */
	static synchronized Object stubComplaints(StubBackend.Request req)
	{
		com.google.gson.JsonArray a = new com.google.gson.JsonArray();
		for(String s : s_complaints)
		{
			a.add(s);
		}
		return a.toString();
	}

	/** Test view: the ids user_id shields, as a JSON array. */
	static synchronized Object stubShields(StubBackend.Request req)
	{
		Set<String> set = s_shields.get(req.field("user_id"));
		com.google.gson.JsonArray a = new com.google.gson.JsonArray();
		if(set != null)
		{
			for(String s : set)
			{
				a.add(s);
			}
		}
		return a.toString();
	}

	static String hex(int bytes)
	{
		byte[] b = new byte[bytes];
		s_random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for(byte x : b)
		{
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}
}
