/*
 * Runs a local HTTP server on a free port for each test and calls ServerJsonUtil and NetCore2
 * against it. The handler stores the method, content type, raw query and body of the last request
 * in fields. It answers with m_status and m_answer, which a test may change before its call.
 * checkEnvelope rebuilds the expected sign from the param JSON and compares it with what was sent.
 */
package cn.garmevio.tianutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import cn.garmevio.apiManage.utils.ServerJsonUtil;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * NetCore2's requests and answers as the app's JSON calls (ServerJsonUtil) make them, against a
 * throwaway HTTP server: the form POST, the GET with its Base64 "req", and error answers.
 */
@RunWith(RobolectricTestRunner.class)
public class NetCore2Test
{
	HttpServer m_server;
	String m_base;
	/**
	 * Written on the server's handler thread and read by the test thread after the call returns,
	 * hence volatile.
	 */
	volatile String m_method;
	volatile String m_contentType;
	volatile String m_query;
	volatile String m_body;
	volatile int m_status = 200;
	volatile String m_answer = "{\"code\":200,\"message\":\"好\"}";

	@Before
	public void setUp() throws Exception
	{
		// Port 0 lets the system pick a free port, and m_base then takes the port actually bound.
		m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		m_server.createContext("/", this::serve);
		m_server.start();
		m_base = "http://127.0.0.1:" + m_server.getAddress().getPort();
	}

	@After
	public void tearDown()
	{
		m_server.stop(0);
	}

	void serve(HttpExchange ex) throws java.io.IOException
	{
		m_method = ex.getRequestMethod();
		m_contentType = ex.getRequestHeaders().getFirst("Content-Type");
		m_query = ex.getRequestURI().getRawQuery();
		m_body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		byte[] out = m_answer.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(m_status, out.length);
		try(OutputStream os = ex.getResponseBody())
		{
			os.write(out);
		}
	}

	static void checkEnvelope(JSONObject env, String param) throws Exception
	{
		assertEquals("1.0", env.getString("version"));
		assertEquals("app", env.getString("app_name"));
		assertEquals(param, env.getJSONObject("param").toString());
		// The expected sign is the MD5 of "poco_", the param JSON and "_app": a 32-character
		// string of which substring(5, 24), 19 characters, must be what was sent.
		String md5 = CommonUtils.Encrypt("MD5", "poco_" + param + "_app");
		assertEquals(32, md5.length());
		assertEquals(md5.substring(5, 24), env.getString("sign_code"));
	}

	@Test
	public void postSendsTheEnvelopeAsAFormFieldAndReturnsTheAnswer() throws Exception
	{
		JSONObject param = new JSONObject().put("name", "张三 & co");
		String answer = ServerJsonUtil.post(m_base + "/index.php?r=A/B", "1.0", "app", param);

		assertEquals(m_answer, answer);
		assertEquals("POST", m_method);
		assertEquals("r=A/B", m_query);
		assertTrue(m_contentType.startsWith("application/x-www-form-urlencoded"));
		assertTrue(m_body.startsWith("req="));
		// The body is "req=" followed by the URL-encoded envelope, so the first four characters
		// are dropped before decoding; the space and "&" in the name show that the encoding
		// survives the trip.
		checkEnvelope(new JSONObject(URLDecoder.decode(m_body.substring(4), "UTF-8")), param.toString());
	}

	@Test
	public void getSendsTheEnvelopeInBase64() throws Exception
	{
		JSONObject param = new JSONObject().put("id", 7);
		String answer = ServerJsonUtil.get(m_base + "/index.php?r=A/C", "1.0", "app", param);

		assertEquals(m_answer, answer);
		assertEquals("GET", m_method);
		assertTrue(m_query.startsWith("r=A/C&req="));
		// Everything after "req=" in the raw query is the Base64 envelope.
		String req = m_query.substring("r=A/C&req=".length());
		checkEnvelope(new JSONObject(new String(Base64.decode(req, Base64.DEFAULT), StandardCharsets.UTF_8)), param.toString());
	}

	@Test
	public void errorAnswersAndNoServerGiveNull() throws Exception
	{
		m_status = 500;
		assertNull(ServerJsonUtil.post(m_base + "/index.php?r=A/B", "1.0", "app", null));

		// With m_status still 500, NetCore2 gives a message carrying the status code but no data,
		// while ServerJsonUtil above gave null.
		NetCore2.NetMsg msg = new NetCore2().HttpGet(m_base + "/x");
		assertEquals(500, msg.m_stateCode);
		assertNull(msg.m_data);

		// Once the server is stopped the connection fails, and both NetCore2 and ServerJsonUtil
		// then give null.
		m_server.stop(0);
		assertNull(new NetCore2().HttpGet(m_base + "/x"));
		assertNull(ServerJsonUtil.get(m_base + "/x", "1.0", "app", null));
	}
}
