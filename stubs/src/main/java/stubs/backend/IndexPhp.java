package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the stub backend (stand-in for the app's own server): the app calls one script,
 * .../public/index.php?r=Controller/Action, under several roots (FCBizConfig: /prod, or
 * /beauty/facechat/api/{devl,beta}; APIConfig: /beauty_camera/biz/...). Each part registers its
 * actions here with route(backend, "Controller/Action", handler) (r is matched without case), and
 * answers in the shapes the app's decoders read: ok(result), status(code, msg), expired().
 * The web pages the app shows are actions of /index.php itself (the user agreement: SettingApi).
 */
public class IndexPhp
{
	static final String[] ROOTS = {"/prod/*", "/beta/*", "/devl/*", "/dev/*", "/beauty/*", "/beauty_camera/*", "/api/*", "/index.php"};
	static final Map<String, StubBackend.Handler> s_actions = new ConcurrentHashMap<String, StubBackend.Handler>();
	static StubBackend s_backend;

	public static synchronized void route(StubBackend b, String r, StubBackend.Handler handler)
	{
		if(s_backend != b)
		{
			s_backend = b;
			for(String root : ROOTS)
			{
				b.route(root, IndexPhp::dispatch);
			}
		}
		s_actions.put(r.toLowerCase(), handler);
	}

	static Object dispatch(StubBackend.Request req) throws Exception
	{
		String r = req.field("r");
		StubBackend.Handler h = req.path.endsWith("/index.php") && r != null ? s_actions.get(r.toLowerCase()) : null;
		if(h == null)
		{
			req.status(404);
			return "{\"code\":404,\"message\":\"no such action " + r + "\"}";
		}
		return h.handle(req);
	}

	/**
	 * The "param" object the app sends in its "req" envelope: a form field or header of URL-encoded
	 * JSON (POST), or Base64 JSON in the query (GET).
	 */
	public static JsonObject param(StubBackend.Request req)
	{
		String raw = req.field("req");
		if(raw == null)
		{
			raw = req.headers.get("req");
		}
		if(raw == null)
		{
			raw = req.bodyText();
		}
		raw = raw.trim();
		for(int i = 0; i < 2 && raw.startsWith("%"); i++)
		{
			raw = URLDecoder.decode(raw, StandardCharsets.UTF_8).trim();
		}
		if(raw.isEmpty())
		{
			return new JsonObject();
		}
		if(!raw.startsWith("{"))
		{
			raw = new String(Base64.getMimeDecoder().decode(raw.replace(' ', '+')), StandardCharsets.UTF_8);
		}
		JsonElement env = JsonParser.parseString(raw);
		if(!env.isJsonObject())
		{
			return new JsonObject();
		}
		JsonElement p = env.getAsJsonObject().get("param");
		return p != null && p.isJsonObject() ? p.getAsJsonObject() : new JsonObject();
	}

	/** A field of the param object as text, or null when absent. */
	public static String str(JsonObject param, String name)
	{
		JsonElement e = param.get(name);
		return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	/** Success: data.status.code 0 with the given result (an object, array or text). */
	public static String ok(Object result)
	{
		JsonObject data = statusData(0, "success");
		data.add("result", result instanceof JsonElement ? (JsonElement)result : new JsonPrimitive(result == null ? "" : String.valueOf(result)));
		return wrap(data);
	}

	/** A refusal the app shows: data.status.code (non-zero) and its message, no result. */
	public static String status(int code, String msg)
	{
		return wrap(statusData(code, msg));
	}

	/** The answer to a call with an unknown or expired access token (the app then refreshes it). */
	public static String expired()
	{
		JsonObject out = new JsonObject();
		out.addProperty("code", 205);
		out.addProperty("message", "the access_token is invalid");
		return out.toString();
	}

	static JsonObject statusData(int code, String msg)
	{
		JsonObject status = new JsonObject();
		status.addProperty("code", code);
		status.addProperty("msg", msg);
		JsonObject data = new JsonObject();
		data.add("status", status);
		return data;
	}

	static String wrap(JsonObject data)
	{
		JsonObject out = new JsonObject();
		out.addProperty("code", 200);
		out.addProperty("message", "");
		out.add("data", data);
		return out.toString();
	}
}
