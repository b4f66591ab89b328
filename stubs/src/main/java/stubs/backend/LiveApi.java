package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Part of the stub backend (stand-in for the app's video chat server): the Communication paths
 * (create a chat room and invite friends, add, cancel or drop a member, accept, refuse, leave, the
 * member list, camera and microphone state) and the AV sign-in token (common/GetTencentToken).
 * Rooms live in memory; each change is told to the other members as an IM system message
 * (items.sys_content) through the broker. A member's rec_state: 1 invited, 0 in the room,
 * 2 refused, 3 left, 4 invite cancelled. The chat ends when its last member leaves: the
 * invitations still open are cancelled. An invitation, and its cancelling, is also kept for the
 * invited user as a notice (request_to_video, cancel_request_video), among the contacts part's
 * notices (same ids and read marks), which Notice/GetNoticeList serves with its room; an invited
 * user who is not online also gets an "android_notify" push of it (MessageApi.notifyOffline).
 */
public class LiveApi
{
	public static final String AV_APPID = "1400020001";
	public static final String AV_ACCOUNT_TYPE = "10001";

	static final AtomicInteger s_roomIds = new AtomicInteger(5000);
	/** room id -> its members by user id (the inviter first) */
	static final Map<Integer, Map<String, JsonObject>> s_rooms = new HashMap<Integer, Map<String, JsonObject>>();

	/** A notice about a room. */
	static class VideoNotice extends ContactsApi.Notice
	{
		String roomId;
	}

	public static void register(StubBackend b)
	{
		IndexPhp.route(b, "common/GetTencentToken", LiveApi::tencentToken);
		IndexPhp.route(b, "Communication/CreateVideoChat", LiveApi::create);
		IndexPhp.route(b, "Communication/AddNewMember", LiveApi::addMembers);
		IndexPhp.route(b, "Communication/GetMemberList", LiveApi::memberList);
		IndexPhp.route(b, "Communication/SetChatState", LiveApi::setState);
		IndexPhp.route(b, "Communication/AcceptVideoChat", req -> answer(req, "0", "accept_to_video"));
		IndexPhp.route(b, "Communication/RefuseVideoChat", req -> answer(req, "2", "refuse_to_video"));
		IndexPhp.route(b, "Communication/LeaveVideoChat", req -> answer(req, "3", "exit_room"));
		IndexPhp.route(b, "Communication/CancelVideoChat", LiveApi::cancel);
		IndexPhp.route(b, "Communication/DelMember", LiveApi::delMember);
		b.route("/stub/live/room", LiveApi::stubRoom);
	}

	/** The AV SDK sign-in: the app ids and a signature for the caller. */
	static Object tencentToken(StubBackend.Request req)
	{
		Accounts.User u = Accounts.caller(IndexPhp.param(req));
		if(u == null)
		{
			return IndexPhp.expired();
		}
		JsonObject r = new JsonObject();
		r.addProperty("appid", AV_APPID);
		r.addProperty("acctype", AV_ACCOUNT_TYPE);
		r.addProperty("appid3rd", AV_APPID);
		r.addProperty("sig", Integer.toHexString((u.id + ":" + u.accessToken).hashCode()));
		return IndexPhp.ok(r);
	}

	/** A new room with the caller in it and the friends of receiver_ids_str invited. */
	static Object create(StubBackend.Request req)
	{
		JsonObject p = IndexPhp.param(req);
		Accounts.User u = Accounts.caller(p);
		if(u == null)
		{
			return IndexPhp.expired();
		}
		List<String> ids = ids(IndexPhp.str(p, "receiver_ids_str"), u.id);
		if(ids.isEmpty())
		{
			return IndexPhp.status(1, "no friend to invite");
		}
		int roomId = s_roomIds.incrementAndGet();
		synchronized(s_rooms)
		{
			Map<String, JsonObject> room = new LinkedHashMap<String, JsonObject>();
			room.put(u.id, member(u.id, u.id, "0"));
			s_rooms.put(roomId, room);
			invite(roomId, room, u.id, ids);
		}
		JsonObject r = new JsonObject();
		r.addProperty("room_id", roomId);
		return IndexPhp.ok(r);
	}

	/** More friends invited into the caller's room: receiver_ids_str, or one member_id a call. */
	static Object addMembers(StubBackend.Request req)
	{
		JsonObject p = IndexPhp.param(req);
		Accounts.User u = Accounts.caller(p);
		if(u == null)
		{
			return IndexPhp.expired();
		}
		synchronized(s_rooms)
		{
			Map<String, JsonObject> room = roomOf(p, u.id);
			if(room == null)
			{
				return IndexPhp.status(2, "not in this room");
			}
			String csv = IndexPhp.str(p, "receiver_ids_str");
			invite(Integer.parseInt(IndexPhp.str(p, "room_id")), room, u.id, ids(csv != null ? csv : IndexPhp.str(p, "member_id"), u.id));
		}
		return IndexPhp.ok("");
	}

	static Object memberList(StubBackend.Request req)
	{
		JsonObject p = IndexPhp.param(req);
		Accounts.User u = Accounts.caller(p);
		if(u == null)
		{
			return IndexPhp.expired();
		}
		JsonArray out = new JsonArray();
		synchronized(s_rooms)
		{
			Map<String, JsonObject> room = roomOf(p, u.id);
			if(room == null)
			{
				return IndexPhp.status(2, "not in this room");
			}
			for(JsonObject m : room.values())
			{
				JsonObject item = m.deepCopy();
				Accounts.User other = Accounts.user(IndexPhp.str(m, "receiver_id"));
				JsonObject info = new JsonObject();
				info.addProperty("nickname", other != null ? other.nickname : "");
				info.addProperty("remark", "");
				item.add("receiver_info", info);
				item.addProperty("can_cancel", u.id.equals(IndexPhp.str(m, "inviter_id")) && "1".equals(IndexPhp.str(m, "rec_state")) ? 1 : 0);
				out.add(item);
			}
		}
		return IndexPhp.ok(out);
	}

	/** type "camera" or "mic", state "1" on / "0" off; the others are told. */
	static Object setState(StubBackend.Request req)
	{
		JsonObject p = IndexPhp.param(req);
		Accounts.User u = Accounts.caller(p);
		if(u == null)
		{
			return IndexPhp.expired();
		}
		String type = IndexPhp.str(p, "type");
		boolean on = "1".equals(IndexPhp.str(p, "state"));
		synchronized(s_rooms)
		{
			Map<String, JsonObject> room = roomOf(p, u.id);
			if(room == null)
			{
				return IndexPhp.status(2, "not in this room");
			}
			boolean camera = "camera".equals(type);
			room.get(u.id).addProperty(camera ? "open_picture" : "open_sound", on ? "1" : "0");
			tell(room, u.id, IndexPhp.str(p, "room_id"), camera ? (on ? "open_video_screen" : "close_video_screen") : (on ? "open_video_voice" : "close_video_voice"));
		}
		return IndexPhp.ok("");
	}

	/** The caller's own answer to the room (accept, refuse, leave): its state and a message to the others. */
	static Object answer(StubBackend.Request req, String state, String sysContent)
	{
		JsonObject p = IndexPhp.param(req);
		Accounts.User u = Accounts.caller(p);
		if(u == null)
		{
			return IndexPhp.expired();
		}
		synchronized(s_rooms)
		{
			Map<String, JsonObject> room = roomOf(p, u.id);
			if(room == null)
			{
				return IndexPhp.status(10001, "not in this room");
			}
			String cur = IndexPhp.str(room.get(u.id), "rec_state");
			if(!("exit_room".equals(sysContent) ? "0" : "1").equals(cur))
			{
				return IndexPhp.status(10002, "exit_room".equals(sysContent) ? "not in the chat" : "the invitation is no longer open");
			}
			room.get(u.id).addProperty("rec_state", state);
			tell(room, u.id, IndexPhp.str(p, "room_id"), sysContent);
			endIfEmpty(room, u.id, IndexPhp.str(p, "room_id"));
		}
		return IndexPhp.ok("");
	}

	/**
	 * The inviter takes back the open invitations among member_id (one id, or all members joined
	 * with commas as the app sends them when it leaves); the others in the list are left as they are.
	 */
	static Object cancel(StubBackend.Request req)
	{
		JsonObject p = IndexPhp.param(req);
		Accounts.User u = Accounts.caller(p);
		if(u == null)
		{
			return IndexPhp.expired();
		}
		String roomId = IndexPhp.str(p, "room_id");
		synchronized(s_rooms)
		{
			Map<String, JsonObject> room = roomOf(p, u.id);
			List<String> ids = members(room, IndexPhp.str(p, "member_id"));
			if(ids.isEmpty())
			{
				return IndexPhp.status(2, "no such member");
			}
			for(String id : ids)
			{
				JsonObject m = room.get(id);
				if(u.id.equals(IndexPhp.str(m, "inviter_id")) && "1".equals(IndexPhp.str(m, "rec_state")))
				{
					cancelInvite(u.id, id, m, roomId);
				}
			}
			tell(room, u.id, roomId, "refresh_video_list");
		}
		return IndexPhp.ok("");
	}

	/** The inviter drops member_id from the room: it leaves the member list and is told. */
	static Object delMember(StubBackend.Request req)
	{
		JsonObject p = IndexPhp.param(req);
		Accounts.User u = Accounts.caller(p);
		if(u == null)
		{
			return IndexPhp.expired();
		}
		String roomId = IndexPhp.str(p, "room_id");
		synchronized(s_rooms)
		{
			Map<String, JsonObject> room = roomOf(p, u.id);
			List<String> ids = members(room, IndexPhp.str(p, "member_id"));
			if(ids.size() != 1 || !u.id.equals(IndexPhp.str(room.get(ids.get(0)), "inviter_id")) || ids.get(0).equals(u.id))
			{
				return IndexPhp.status(2, "no such member");
			}
			JsonObject m = room.remove(ids.get(0));
			if("1".equals(IndexPhp.str(m, "rec_state")))
			{
				cancelInvite(u.id, ids.get(0), m, roomId);
			}
			else
			{
				sysMsg(u.id, ids.get(0), roomId, "exit_room");
			}
			tell(room, u.id, roomId, "refresh_video_list");
			endIfEmpty(room, u.id, roomId);
		}
		return IndexPhp.ok("");
	}

	/** The members of the room among the ids of csv (empty without such a room). */
	static List<String> members(Map<String, JsonObject> room, String csv)
	{
		List<String> out = new ArrayList<String>();
		if(room != null && csv != null)
		{
			for(String id : csv.split(","))
			{
				if(room.containsKey(id.trim()) && !out.contains(id.trim()))
				{
					out.add(id.trim());
				}
			}
		}
		return out;
	}

	/** With no one left in the room the chat is over: the open invitations are cancelled. */
	static void endIfEmpty(Map<String, JsonObject> room, String by, String roomId)
	{
		for(JsonObject m : room.values())
		{
			if("0".equals(IndexPhp.str(m, "rec_state")))
			{
				return;
			}
		}
		for(Map.Entry<String, JsonObject> e : room.entrySet())
		{
			if("1".equals(IndexPhp.str(e.getValue(), "rec_state")))
			{
				cancelInvite(by, e.getKey(), e.getValue(), roomId);
			}
		}
	}

	/** An open invitation is cancelled: its state, the notice and the message to the invited. */
	static void cancelInvite(String by, String id, JsonObject m, String roomId)
	{
		m.addProperty("rec_state", "4");
		notice(id, by, roomId, "cancel_request_video");
		sysMsg(by, id, roomId, "cancel_request_video");
		MessageApi.notifyOffline(by, id, "sysmsg", "cancel_request_video", "取消了视频邀请");
	}

	/** The room of the param's room_id when the caller is one of its members, else null. */
	static Map<String, JsonObject> roomOf(JsonObject p, String userId)
	{
		String id = IndexPhp.str(p, "room_id");
		Map<String, JsonObject> room = id == null || !id.matches("\\d+") ? null : s_rooms.get(Integer.parseInt(id));
		return room != null && room.containsKey(userId) ? room : null;
	}

	static List<String> ids(String csv, String self)
	{
		List<String> out = new ArrayList<String>();
		if(csv != null)
		{
			for(String id : csv.split(","))
			{
				id = id.trim();
				if(!id.isEmpty() && !id.equals(self) && Accounts.user(id) != null && !out.contains(id))
				{
					out.add(id);
				}
			}
		}
		return out;
	}

	static JsonObject member(String inviter, String receiver, String state)
	{
		JsonObject m = new JsonObject();
		m.addProperty("inviter_id", inviter);
		m.addProperty("receiver_id", receiver);
		m.addProperty("open_sound", "0");
		m.addProperty("open_picture", "0");
		m.addProperty("rec_state", state);
		return m;
	}

	static void invite(int roomId, Map<String, JsonObject> room, String inviter, List<String> ids)
	{
		for(String id : ids)
		{
			JsonObject m = room.get(id);
			if(m == null || !"0".equals(IndexPhp.str(m, "rec_state")))
			{
				room.put(id, member(inviter, id, "1"));
				notice(id, inviter, String.valueOf(roomId), "request_to_video");
				sysMsg(inviter, id, String.valueOf(roomId), "request_to_video");
				MessageApi.notifyOffline(inviter, id, "sysmsg", "request_to_video", "向你发出视频邀请");
			}
		}
		tell(room, inviter, String.valueOf(roomId), "refresh_video_list");
	}

	/** Tells every member in the room or invited, but the sender. */
	static void tell(Map<String, JsonObject> room, String sender, String roomId, String sysContent)
	{
		for(Map.Entry<String, JsonObject> e : room.entrySet())
		{
			String state = IndexPhp.str(e.getValue(), "rec_state");
			if(!e.getKey().equals(sender) && ("0".equals(state) || "1".equals(state)))
			{
				sysMsg(sender, e.getKey(), roomId, sysContent);
			}
		}
	}

	static void notice(String to, String from, String roomId, String type)
	{
		synchronized(ContactsApi.class)
		{
			VideoNotice n = new VideoNotice();
			n.id = ContactsApi.s_nextNotice++;
			n.to = to;
			n.from = from;
			n.type = type;
			n.msg = "";
			n.addTime = Accounts.now();
			n.roomId = roomId;
			ContactsApi.s_notices.add(n);
		}
	}

	/** A system message from from to to, in the shape the app parses (items.sys_content). */
	static JsonObject sysMsg(String from, String to, String sysContent)
	{
		JsonObject msg = new JsonObject();
		msg.addProperty("from", from);
		msg.addProperty("sender", from);
		msg.addProperty("peer", to);
		msg.addProperty("to", to);
		msg.addProperty("type", "sysmsg");
		msg.addProperty("msg_id", String.valueOf(MessageApi.s_msgId.incrementAndGet()));
		msg.addProperty("time", System.currentTimeMillis() / 1000);
		JsonObject items = new JsonObject();
		items.addProperty("sys_content", sysContent);
		msg.add("items", items);
		return msg;
	}

	static void sysMsg(String from, String to, String roomId, String sysContent)
	{
		JsonObject msg = sysMsg(from, to, sysContent);
		JsonObject extra = new JsonObject();
		extra.addProperty("sender_type", "system");
		extra.addProperty("room_id", roomId);
		msg.add("extra", extra);
		Broker.deliver(to, msg);
	}

	/** The members of a room and their state, for checks (/stub/live/room?room_id=). */
	static Object stubRoom(StubBackend.Request req)
	{
		JsonArray out = new JsonArray();
		synchronized(s_rooms)
		{
			String id = req.field("room_id");
			Map<String, JsonObject> room = id == null || !id.matches("\\d+") ? null : s_rooms.get(Integer.parseInt(id));
			if(room != null)
			{
				for(JsonObject m : room.values())
				{
					out.add(m.deepCopy());
				}
			}
		}
		return out.toString();
	}
}
