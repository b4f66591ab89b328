package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stub backend (stand-in for the app's resource server): the lists of face stickers
 * (VideoFaceResMgr.CLOUD_URL, /app/API/android.php), of their groups (VidoFaceResTypeManagement,
 * .../facechat/theme/android.php) and of decorations (DecorateResMgr, /api/expression/android.php),
 * made from the catalog this part keeps, and the pictures they name (/res/...): each a small PNG of
 * one colour picked from its path, made when asked for.
 */
public class CameraApi
{
	static final String RES_HOST = "http://img-wifi.resource.example";

	/** The catalog: face stickers, their groups, decorations. */
	static final List<JsonObject> s_faces = new ArrayList<JsonObject>();
	static final List<JsonObject> s_groups = new ArrayList<JsonObject>();
	static final List<JsonObject> s_decorates = new ArrayList<JsonObject>();

	public static void register(StubBackend b)
	{
		synchronized(s_faces)
		{
			if(s_faces.isEmpty())
			{
				addFace(901, "head", 3, null, null);
				addFace(902, "eye", 2, null, "{\"share_type\":1,\"content\":\"Share%20to%20unlock\"}");
				addFace(903, "mouth", 1, "bigeye", null);
				addFace(904, "frame", 4, null, null);
				s_faces.get(3).addProperty("limit", "1");
				addGroup(1, "Hot", "901,902", "1");
				addGroup(2, "Fun", "903,904", "2");
				addDecorate(701, "Star", "star", 1);
				addDecorate(702, "Label", "label", 2);
				addDecorate(703, "Bubble", "bubble_text", 3);
			}
		}
		b.route("/app/API/android.php", req -> list(s_faces));
		b.route("/mypoco/mtmpfile/API/facechat/theme/android.php", req -> list(s_groups));
		b.route("/api/expression/android.php", req -> list(s_decorates));
		b.route("/res/*", CameraApi::picture);
	}

	static String list(List<JsonObject> items)
	{
		JsonArray out = new JsonArray();
		synchronized(s_faces)
		{
			for(JsonObject item : items)
			{
				out.add(item.deepCopy());
			}
		}
		return out.toString();
	}

	/**
	 * A face sticker of one part (subType) animated over frames pictures; a shape type adds a
	 * shape part, a lock object makes it locked until shared.
	 */
	static void addFace(int id, String subType, int frames, String shapeType, String lock)
	{
		String dir = RES_HOST + "/res/videoface/" + id + "/";
		JsonObject face = new JsonObject();
		face.addProperty("id", String.valueOf(id));
		face.addProperty("pushID", String.valueOf(1310000 + id));
		face.addProperty("tracking_link", "");
		face.addProperty("thumb", dir + "thumb.png");
		face.addProperty("size", String.valueOf(frames * 0.01f));
		JsonArray contents = new JsonArray();
		StringBuilder imgs = new StringBuilder();
		StringBuilder times = new StringBuilder();
		for(int i = 1; i <= frames; i++)
		{
			imgs.append(i > 1 ? "," : "").append(dir).append(subType).append(i).append(".png");
			times.append(i > 1 ? "," : "").append("0.1");
		}
		contents.add(part(subType, imgs.toString(), times.toString(), null));
		if(shapeType != null)
		{
			contents.add(part("shape", "", "0.1", shapeType));
		}
		face.add("contents", contents);
		if(lock != null)
		{
			face.add("lock", com.google.gson.JsonParser.parseString(lock));
		}
		s_faces.add(face);
	}

	static JsonObject part(String subType, String imgs, String times, String shapeType)
	{
		JsonObject p = new JsonObject();
		p.addProperty("subType", subType);
		p.addProperty("offset", "0,-0.3");
		p.addProperty("scale", "2.0");
		p.addProperty("imag_names", imgs);
		p.addProperty("time_interval", times);
		p.addProperty("tier", "1");
		p.addProperty("cutimg", "0");
		p.addProperty("control", "1.0");
		if(shapeType != null)
		{
			p.addProperty("shapeType", shapeType);
		}
		return p;
	}

	static void addGroup(int id, String name, String faceIds, String order)
	{
		JsonObject g = new JsonObject();
		g.addProperty("id", String.valueOf(id));
		g.addProperty("name", name);
		g.addProperty("tj_id", String.valueOf(1000 + id));
		g.addProperty("icon", RES_HOST + "/res/group/" + id + ".png");
		g.addProperty("version", "1");
		g.addProperty("order", order);
		g.addProperty("is_business", "0");
		g.addProperty("content", faceIds);
		s_groups.add(g);
	}

	static void addDecorate(int id, String name, String restype, int position)
	{
		JsonObject d = new JsonObject();
		d.addProperty("file_tracking_id", String.valueOf(id));
		d.addProperty("name", name);
		d.addProperty("thumb_120", RES_HOST + "/res/decorate/" + id + "_thumb.png");
		d.addProperty("position", position);
		d.addProperty("restype_id", String.valueOf(position));
		d.addProperty("restype", restype);
		d.addProperty("tracking_code", Integer.toHexString(id));
		JsonObject res = new JsonObject();
		res.addProperty("pic", RES_HOST + "/res/decorate/" + id + ".png");
		d.add("res_arr", res);
		s_decorates.add(d);
	}

	/** A 32x32 PNG of one colour, from the hash of the path; only .png paths exist. */
	static Object picture(StubBackend.Request req) throws Exception
	{
		if(!req.path.endsWith(".png"))
		{
			req.status(404);
			return "{\"code\":404}";
		}
		BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
		int rgb = Color.HSBtoRGB((req.path.hashCode() & 0xffff) / 65536f, 0.7f, 0.9f);
		for(int y = 0; y < 32; y++)
		{
			for(int x = 0; x < 32; x++)
			{
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
