package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's own backend, which can't be had: one HTTP server (JDK httpserver,
 * in-memory state) answering the paths the app calls, whatever host name the request came to
 * (the hosts file stubs/hosts maps the app's host names to this machine). Each part of the app
 * registers its paths in a class of this package (see main). Start: java stubs.backend.StubBackend
 * [port], default 80.
 */
public class StubBackend
{
	/** Answers one request with the body to send back (JSON text, or bytes through Request.reply). */
	public interface Handler
	{
		Object handle(Request req) throws Exception;
	}

	protected final Map<String, Handler> m_routes = new ConcurrentHashMap<String, Handler>();
	protected HttpServer m_server;

	/**
	 * A path ending in "/*" takes every path below it; otherwise the path must match exactly.
	 */
	public void route(String path, Handler handler)
	{
		m_routes.put(path, handler);
	}

	protected Handler find(String path)
	{
		Handler h = m_routes.get(path);
		String p = path;
		while(h == null && p.lastIndexOf('/') > 0)
		{
			p = p.substring(0, p.lastIndexOf('/'));
			h = m_routes.get(p + "/*");
		}
		return h;
	}

	public void start(int port) throws IOException
	{
		m_server = HttpServer.create(new InetSocketAddress(port), 64);
		m_server.setExecutor(Executors.newCachedThreadPool());
		m_server.createContext("/", this::serve);
		m_server.start();
	}

	public void stop()
	{
		if(m_server != null)
		{
			m_server.stop(0);
		}
	}

	protected void serve(HttpExchange ex) throws IOException
	{
		int code = 200;
		byte[] out;
		String type = "application/json; charset=utf-8";
		try
		{
			Request req = new Request(ex);
			Handler h = find(ex.getRequestURI().getPath());
			if(h == null)
			{
				code = 404;
				out = ("{\"code\":404,\"msg\":\"no such path " + ex.getRequestURI().getPath() + "\"}").getBytes(StandardCharsets.UTF_8);
			}
			else
			{
				Object answer = h.handle(req);
				if(answer instanceof byte[])
				{
					out = (byte[])answer;
					type = "application/octet-stream";
				}
				else
				{
					out = String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
				}
				code = req.m_status;
				type = req.m_type != null ? req.m_type : type;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			code = 500;
			out = ("{\"code\":500,\"msg\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	/** One request: its query and form fields, its body, and the app's "req" envelope. */
	public static class Request
	{
		public final String method;
		public final String path;
		public final String host;
		public final Map<String, String> fields = new HashMap<String, String>();
		public final Map<String, String> headers = new HashMap<String, String>();
		public final byte[] body;
		protected int m_status = 200;
		protected String m_type;

		Request(HttpExchange ex) throws IOException
		{
			method = ex.getRequestMethod();
			path = ex.getRequestURI().getPath();
			String h = ex.getRequestHeaders().getFirst("Host");
			host = h == null ? "" : h.replaceAll(":\\d+$", "");
			for(Map.Entry<String, java.util.List<String>> e : ex.getRequestHeaders().entrySet())
			{
				headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
			}
			parseForm(ex.getRequestURI().getRawQuery());
			body = readAll(ex.getRequestBody());
			String ct = headers.get("content-type");
			if(ct != null && ct.startsWith("application/x-www-form-urlencoded"))
			{
				parseForm(new String(body, StandardCharsets.UTF_8));
			}
		}

		protected void parseForm(String raw)
		{
			if(raw == null || raw.isEmpty())
			{
				return;
			}
			for(String pair : raw.split("&"))
			{
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq);
				String v = eq < 0 ? "" : pair.substring(eq + 1);
				fields.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			}
		}

		public String field(String name)
		{
			return fields.get(name);
		}

		public String bodyText()
		{
			return new String(body, StandardCharsets.UTF_8);
		}

		/**
		 * The JSON the app sends: the "req" field (plain or Base64 JSON) or else the body.
		 */
		public JsonObject envelope()
		{
			String raw = fields.get("req");
			if(raw == null)
			{
				raw = bodyText();
			}
			raw = raw.trim();
			if(!raw.startsWith("{"))
			{
				raw = new String(Base64.getMimeDecoder().decode(raw), StandardCharsets.UTF_8);
			}
			JsonElement el = JsonParser.parseString(raw);
			return el.isJsonObject() ? el.getAsJsonObject() : new JsonObject();
		}

		/**
		 * The "param" object of the envelope, or the envelope itself when it has none.
		 */
		public JsonObject param()
		{
			JsonObject env = envelope();
			JsonElement p = env.get("param");
			return p != null && p.isJsonObject() ? p.getAsJsonObject() : env;
		}

		public void status(int code)
		{
			m_status = code;
		}

		/** The answer's Content-Type, when it is not JSON (e.g. an HTML page). */
		public void type(String contentType)
		{
			m_type = contentType;
		}
	}

	static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		int n;
		while((n = in.read(b)) > 0)
		{
			buf.write(b, 0, n);
		}
		return buf.toByteArray();
	}

	public static void main(String[] args) throws Exception
	{
		StubBackend backend = new StubBackend();
		// Each part of the app registers its paths here, one line each.
		LoginApi.register(backend);
		AlbumApi.register(backend);
		ContactsApi.register(backend);
		SettingApi.register(backend);
		MessageApi.register(backend);
		CameraApi.register(backend);
		LiveApi.register(backend);
		backend.start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
		System.out.println("stub backend listening");
	}
}
