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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
		IndexPhp.route(b, "CloudPhotos/SavePhoto", AlbumApi::savePhoto);
		IndexPhp.route(b, "CloudPhotos/GetList", AlbumApi::photoList);
		IndexPhp.route(b, "CloudPhotos/DelPhotos", AlbumApi::deletePhotos);
	}

	/** A photo of a user's cloud album. */
	static class Photo
	{
		int id;
		String userId;
		String url;
		String volume;
		String width;
		String height;
		String folderId;
		long createAt;
		long addTime;
	}

	static final List<Photo> s_photos = new ArrayList<Photo>();
	static int s_nextPhotoId = 1;

	/**
	 * Where an uploaded object is kept: an object URL of the storage server
	 * (http://BUCKET.oss-....aliyuncs.com/KEY, as the app names it) is served by this store.
	 */
	static String storedUrl(String url)
	{
		Matcher m = Pattern.compile("^https?://([^./]+)\\.[^/]*aliyuncs\\.com/(.+)$").matcher(url);
		return m.matches() ? objectUrl(m.group(1), m.group(2)) : url;
	}

	/**
	 * The storage server's callback after an upload to the album: the photo joins the user's
	 * cloud album (its object must be in the store).
	 */
	static Object savePhoto(StubBackend.Request req)
	{
		JsonObject p = IndexPhp.param(req);
		Accounts.User u = Accounts.caller(p);
		if(u == null)
		{
			return IndexPhp.expired();
		}
		String url = IndexPhp.str(p, "photo_url");
		if(url == null || url.isEmpty())
		{
			return IndexPhp.status(10001, "photo_url is empty");
		}
		url = storedUrl(url);
		if(url.contains("/oss/") && !s_objects.containsKey(url.substring(url.indexOf("/oss/") + 5)))
		{
			return IndexPhp.status(10002, "no such object");
		}
		Photo photo = new Photo();
		photo.userId = u.id;
		photo.url = url;
		photo.volume = IndexPhp.str(p, "photo_volume");
		photo.width = IndexPhp.str(p, "width");
		photo.height = IndexPhp.str(p, "height");
		photo.folderId = IndexPhp.str(p, "folder_id");
		String create = IndexPhp.str(p, "create_at");
		photo.addTime = Accounts.now();
		photo.createAt = create != null && create.matches("\\d+") ? Long.parseLong(create) : photo.addTime;
		synchronized(s_photos)
		{
			photo.id = s_nextPhotoId++;
			s_photos.add(photo);
		}
		JsonObject r = new JsonObject();
		r.addProperty("photo_id", String.valueOf(photo.id));
		r.addProperty("photo_url", photo.url);
		return IndexPhp.ok(r);
	}

	/** A page ("page" from 1, "page_count" a page) of the user's photos, newest first. */
	static Object photoList(StubBackend.Request req)
	{
		JsonObject p = IndexPhp.param(req);
		Accounts.User u = Accounts.caller(p);
		if(u == null)
		{
			return IndexPhp.expired();
		}
		String pageText = IndexPhp.str(p, "page");
		String countText = IndexPhp.str(p, "page_count");
		int page = pageText != null && pageText.matches("\\d+") ? Math.max(1, Integer.parseInt(pageText)) : 1;
		int count = countText != null && countText.matches("\\d+") ? Integer.parseInt(countText) : 20;
		List<Photo> mine = new ArrayList<Photo>();
		synchronized(s_photos)
		{
			for(int i = s_photos.size() - 1; i >= 0; i--)
			{
				if(s_photos.get(i).userId.equals(u.id))
				{
					mine.add(s_photos.get(i));
				}
			}
		}
		JsonArray out = new JsonArray();
		for(int i = (page - 1) * count; i < mine.size() && i < page * count; i++)
		{
			Photo photo = mine.get(i);
			JsonObject o = new JsonObject();
			o.addProperty("photo_id", String.valueOf(photo.id));
			o.addProperty("photo_url", photo.url);
			o.addProperty("cover_img_url", photo.url);
			o.addProperty("big_photo_url", photo.url);
			o.addProperty("photo_volume", photo.volume == null ? "0" : photo.volume);
			o.addProperty("width", photo.width == null ? "0" : photo.width);
			o.addProperty("height", photo.height == null ? "0" : photo.height);
			o.addProperty("add_time", String.valueOf(photo.createAt));
			out.add(o);
		}
		return IndexPhp.ok(out);
	}

	/** Removes the user's photos named in "photo_ids" (comma separated). */
	static Object deletePhotos(StubBackend.Request req)
	{
		JsonObject p = IndexPhp.param(req);
		Accounts.User u = Accounts.caller(p);
		if(u == null)
		{
			return IndexPhp.expired();
		}
		String ids = IndexPhp.str(p, "photo_ids");
		if(ids == null || ids.trim().isEmpty())
		{
			return IndexPhp.status(10001, "photo_ids is empty");
		}
		List<String> wanted = Arrays.asList(ids.split(","));
		int removed = 0;
		synchronized(s_photos)
		{
			for(Iterator<Photo> it = s_photos.iterator(); it.hasNext(); )
			{
				Photo photo = it.next();
				if(photo.userId.equals(u.id) && wanted.contains(String.valueOf(photo.id)))
				{
					it.remove();
					removed++;
				}
			}
		}
		return IndexPhp.ok(String.valueOf(removed));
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
