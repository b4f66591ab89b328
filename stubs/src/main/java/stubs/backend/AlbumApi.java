package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the stub backend (stand-in for the app's own server and its object storage): the object
 * store the OSS client stand-in uploads to (PUT /oss/BUCKET/KEY with a security token this part
 * issued; GET gives the bytes back), the upload callback the storage server makes after a put.
 */
public class AlbumApi
{
	public static final String BUCKET = "facechat-album";

	static final Map<String, byte[]> s_objects = new ConcurrentHashMap<String, byte[]>();
	static final Set<String> s_securityTokens = ConcurrentHashMap.newKeySet();

	public static void register(StubBackend b)
	{
		b.route("/oss/*", AlbumApi::object);
		IndexPhp.route(b, "Common/AliyunOSSToken", AlbumApi::ossToken);
	}

	/**
	 * Temporary upload credentials and one new object name per file to upload ("count", or
	 * "file_base_name_count"; default 1), as data.result (and data.ret_data, where the storage
	 * service reads them).
	 */
	static Object ossToken(StubBackend.Request req)
	{
		JsonObject p = IndexPhp.param(req);
		Accounts.User u = Accounts.caller(p);
		if(u == null)
		{
			return IndexPhp.expired();
		}
		String n = IndexPhp.str(p, "count");
		if(n == null)
		{
			n = IndexPhp.str(p, "file_base_name_count");
		}
		int count = n == null || !n.matches("\\d+") ? 1 : Integer.parseInt(n);
		String token = Accounts.randomHex(16);
		s_securityTokens.add(token);
		JsonObject r = new JsonObject();
		r.addProperty("access_key_id", "STS." + Accounts.randomHex(8));
		r.addProperty("access_key_secret", Accounts.randomHex(16));
		r.addProperty("security_token", token);
		r.addProperty("bucket_name", BUCKET);
		r.addProperty("endpoint", "localhost");
		r.addProperty("img_endpoint", "localhost");
		r.addProperty("expire_in", String.valueOf(Accounts.now() + 3600));
		JsonArray keys = new JsonArray();
		JsonArray urls = new JsonArray();
		for(int i = 0; i < count; i++)
		{
			String key = u.id + "/" + Accounts.randomHex(12);
			keys.add(key);
			urls.add(objectUrl(BUCKET, key));
		}
		r.add("file_base_name_arr", keys);
		r.add("file_base_name_url_arr", urls);
		JsonObject data = IndexPhp.statusData(0, "success");
		data.add("result", r);
		data.add("ret_data", r);
		return IndexPhp.wrap(data);
	}

	/** Where an object of the store can be fetched (the host is any the stub backend answers). */
	public static String objectUrl(String bucket, String key)
	{
		return "http://localhost/oss/" + bucket + "/" + key;
	}

	static Object object(StubBackend.Request req) throws Exception
	{
		String name = req.path.substring("/oss/".length());
		if("GET".equals(req.method))
		{
			byte[] data = s_objects.get(name);
			if(data == null)
			{
				req.status(404);
				return "{\"Code\":\"NoSuchKey\"}";
			}
			return data;
		}
		if(!"PUT".equals(req.method) || name.indexOf('/') <= 0)
		{
			req.status(400);
			return "{\"Code\":\"InvalidRequest\"}";
		}
		String token = req.headers.get("x-oss-security-token");
		if(token == null || !s_securityTokens.contains(token))
		{
			req.status(403);
			return "{\"Code\":\"InvalidAccessKeyId\"}";
		}
		s_objects.put(name, req.body);
		String callback = req.headers.get("x-oss-callback");
		if(callback == null)
		{
			return "";
		}
		// Like the storage server: post the callback body to the callback URL, answer what it answers.
		JsonObject cb = JsonParser.parseString(new String(Base64.getDecoder().decode(callback), StandardCharsets.UTF_8)).getAsJsonObject();
		HttpURLConnection conn = (HttpURLConnection)new URL(cb.get("callbackUrl").getAsString()).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try(OutputStream out = conn.getOutputStream())
		{
			out.write(cb.has("callbackBody") ? cb.get("callbackBody").getAsString().getBytes(StandardCharsets.UTF_8) : new byte[0]);
		}
		int code = conn.getResponseCode();
		InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		if(in != null)
		{
			in.transferTo(buf);
			in.close();
		}
		if(code != 200)
		{
			req.status(203);
			return "{\"Code\":\"CallbackFailed\"}";
		}
		return buf.toString(StandardCharsets.UTF_8);
	}
}
