package stubs.backend;

import com.google.gson.JsonObject;

import io.moquette.broker.ClientDescriptor;
import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.InterceptHandler;
import io.moquette.interception.messages.InterceptConnectMessage;
import io.moquette.interception.messages.InterceptConnectionLostMessage;
import io.moquette.interception.messages.InterceptDisconnectMessage;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the IM server's MQTT side: a real broker (moquette, embedded in the stub backend)
 * on the TLS ports of MQTTChat's ssl:// URLs (3883 online, 4883 background; the key is
 * stubs/broker.p12, the app trusts it through stubs/broker-trust.p12). A client logs in with user
 * name "client/ID" and its IM token (MessageApi) as password. Each user's messages get a running
 * peer_seq and are published to the topic "client/ID"; they stay queued until the client
 * subscribes to "$READPOINT/client/ID:SEQ", and are published again whenever it subscribes to
 * "client/ID" anew. When an account logs in (on another phone), each client of it connected at
 * that moment gets a "force_offline" message on its own topic (its client id). When the app's own
 * connection (to PORT itself, not through BG_PORT) disconnects or is lost, its user is no longer
 * online (MessageApi's base info is dropped, as by an IM logout).
 */
public class Broker
{
	public static final int PORT = 3883;
	public static final int BG_PORT = 4883;

	static Server s_server;
	/** user id -> last peer_seq given */
	static final Map<String, Long> s_seq = new HashMap<String, Long>();
	/** user id -> peer_seq -> message not yet read */
	static final Map<String, TreeMap<Long, String>> s_pending = new HashMap<String, TreeMap<Long, String>>();
	/** local ports of the relay's connections from BG_PORT to PORT */
	static final Set<Integer> s_relayed = ConcurrentHashMap.newKeySet();
	/** client id -> user name of the clients connected to PORT itself (the app's own connections) */
	static final Map<String, String> s_online = new ConcurrentHashMap<String, String>();

	public static synchronized void start() throws Exception
	{
		if(s_server != null)
		{
			return;
		}
		File dir = new File("stubs");
		Properties p = new Properties();
		p.setProperty("host", "127.0.0.1");
		p.setProperty("port", "disabled");
		p.setProperty("ssl_port", String.valueOf(PORT));
		p.setProperty("jks_path", new File(dir, "broker.p12").getAbsolutePath());
		p.setProperty("key_store_type", "pkcs12");
		p.setProperty("key_store_password", "brokerpass");
		p.setProperty("key_manager_password", "brokerpass");
		p.setProperty("allow_anonymous", "false");
		p.setProperty("persistence_enabled", "false");
		p.setProperty("netty.mqtt.message_size", String.valueOf(1 << 20));
		Server server = new Server();
		InterceptHandler handler = new AbstractInterceptHandler()
		{
			@Override
			public String getID()
			{
				return "stub-im";
			}

			@Override
			public void onConnect(InterceptConnectMessage msg)
			{
				for(ClientDescriptor c : server.listConnectedClients())
				{
					if(c.getClientID().equals(msg.getClientID()) && !s_relayed.contains(c.getPort()))
					{
						s_online.put(msg.getClientID(), msg.getUsername());
					}
				}
			}

			@Override
			public void onDisconnect(InterceptDisconnectMessage msg)
			{
				closed(msg.getClientID());
			}

			@Override
			public void onConnectionLost(InterceptConnectionLostMessage msg)
			{
				closed(msg.getClientID());
			}

			@Override
			public void onSubscribe(InterceptSubscribeMessage msg)
			{
				subscribed(msg.getUsername(), msg.getTopicFilter());
			}

			@Override
			public void onSessionLoopError(Throwable error)
			{
				error.printStackTrace();
			}
		};
		server.startServer(new MemoryConfig(p), Collections.singletonList(handler), null,
				(clientId, username, password) -> username != null && username.startsWith("client/") && password != null
						&& MessageApi.validImAuth(username.substring(7), new String(password, StandardCharsets.UTF_8)),
				null);
		s_server = server;
		relay(BG_PORT, PORT);
	}

	/** Gives the message the user's next peer_seq, queues it and publishes it to the user. */
	public static void deliver(String userId, JsonObject msg)
	{
		String text;
		synchronized(Broker.class)
		{
			long seq = s_seq.getOrDefault(userId, 0L) + 1;
			s_seq.put(userId, seq);
			msg.addProperty("peer_seq", seq);
			text = msg.toString();
			s_pending.computeIfAbsent(userId, k -> new TreeMap<Long, String>()).put(seq, text);
		}
		publish(userId, text);
	}

	static void publish(String userId, String text)
	{
		publishTo("client/" + userId, text);
	}

	static void publishTo(String topic, String text)
	{
		if(s_server != null)
		{
			s_server.internalPublish(MqttMessageBuilders.publish().topicName(topic).qos(MqttQoS.AT_LEAST_ONCE)
					.retained(false).payload(Unpooled.wrappedBuffer(text.getBytes(StandardCharsets.UTF_8))).build(), "stub-im");
		}
	}

	/**
	 * The user's account logged in anew: every client of it connected now (client id
	 * "client/ID/app/TIME", also the topic only that connection subscribes to) is told it is
	 * offline. A client that connects after the login is not.
	 */
	public static void forceOffline(String userId)
	{
		if(s_server == null)
		{
			return;
		}
		for(ClientDescriptor c : s_server.listConnectedClients())
		{
			if(c.getClientID().startsWith("client/" + userId + "/app/"))
			{
				JsonObject msg = new JsonObject();
				msg.addProperty("msg_id", String.valueOf(MessageApi.s_msgId.incrementAndGet()));
				msg.addProperty("from", "");
				msg.addProperty("sender", "");
				msg.addProperty("to", userId);
				msg.addProperty("type", "force_offline");
				msg.addProperty("time", System.currentTimeMillis() / 1000);
				publishTo(c.getClientID(), msg.toString());
			}
		}
	}

	/** An app's own connection is gone: its user is offline, as after an IM logout. */
	static void closed(String clientId)
	{
		String username = s_online.remove(clientId);
		if(username != null)
		{
			synchronized(MessageApi.class)
			{
				MessageApi.s_baseInfo.remove(username.substring(username.indexOf('/') + 1));
			}
		}
	}

	/** The messages of a user still unread (for checks). */
	public static synchronized int pendingCount(String userId)
	{
		TreeMap<Long, String> q = s_pending.get(userId);
		return q == null ? 0 : q.size();
	}

	static void subscribed(String username, String topic)
	{
		if(username == null || topic == null)
		{
			return;
		}
		String userId = username.substring(username.indexOf('/') + 1);
		if(topic.startsWith("$READPOINT/client/"))
		{
			// "$READPOINT/client/ID:SEQ": everything up to SEQ has been read
			String rest = topic.substring("$READPOINT/client/".length());
			int colon = rest.lastIndexOf(':');
			if(colon > 0 && rest.substring(0, colon).equals(userId))
			{
				long seq = Long.parseLong(rest.substring(colon + 1));
				synchronized(Broker.class)
				{
					TreeMap<Long, String> q = s_pending.get(userId);
					if(q != null)
					{
						q.headMap(seq, true).clear();
					}
				}
			}
		}
		else if(topic.equals("client/" + userId))
		{
			String[] queued;
			synchronized(Broker.class)
			{
				TreeMap<Long, String> q = s_pending.get(userId);
				queued = q == null ? new String[0] : q.values().toArray(new String[0]);
			}
			for(String text : queued)
			{
				publish(userId, text);
			}
		}
	}

	/** Passes every connection to port "from" on to port "to" (both on loopback). */
	static void relay(int from, int to) throws Exception
	{
		ServerSocket ss = new ServerSocket();
		ss.setReuseAddress(true);
		ss.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), from));
		Thread t = new Thread(() -> {
			while(true)
			{
				try
				{
					Socket in = ss.accept();
					Socket out = new Socket(InetAddress.getLoopbackAddress(), to);
					s_relayed.add(out.getLocalPort());
					pipe(in, out);
					pipe(out, in);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}, "broker-relay");
		t.setDaemon(true);
		t.start();
	}

	static void pipe(Socket a, Socket b)
	{
		Thread t = new Thread(() -> {
			try(InputStream in = a.getInputStream(); OutputStream out = b.getOutputStream())
			{
				in.transferTo(out);
			}
			catch(Exception e)
			{
				// the other side closed
			}
			try
			{
				a.close();
				b.close();
				s_relayed.remove(b.getLocalPort());
			}
			catch(Exception e)
			{
				// already closed
			}
		});
		t.setDaemon(true);
		t.start();
	}
}
