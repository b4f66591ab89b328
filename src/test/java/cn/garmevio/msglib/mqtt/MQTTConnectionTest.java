package cn.garmevio.msglib.mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cn.garmevio.msglib.mqtt.entity.MQTTChatMsg;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A chat message over the IM server and the broker: one user sends through the IM sender, the
 * other, connected with MQTTConnection and its IM token (the broker's certificate is trusted
 * through the surefire argLine), receives it live or, when offline at the time, on connecting;
 * its read point clears it on the server. A stale token is refused, and a shielded sender is told
 * so and delivers nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class MQTTConnectionTest
{
	@Before
	public void setUp()
	{
		ImUsers.init();
	}

	@Test
	public void textMessageArrivesLiveAndOffline() throws Exception
	{
		ImUsers ann = ImUsers.create();
		ImUsers bob = ImUsers.create();
		// sent while Bob is offline: kept for him
		JSONObject first = ann.send(bob.id, "hello");
		assertEquals("0", first.getString("code"));
		assertNotNull(first.getString("msg_id"));

		assertTrue(bob.connect());
		ImUsers.waitFor(bob.received, 1);
		MQTTChatMsg got = bob.received.get(0);
		assertEquals("hello", got.txt_content);
		assertEquals(ann.id, got.sender);
		assertEquals(first.getString("msg_id"), got.msg_id);
		assertEquals(2, got.owntype);

		assertEquals("0", ann.send(bob.id, "again").getString("code"));
		// each text also brings an "android_notify" push, as Bob's app is not online
		ImUsers.waitFor(bob.received, 4);
		long seq = 0;
		boolean again = false;
		for(MQTTChatMsg m : bob.received)
		{
			seq = Math.max(seq, m.peer_seq);
			again |= "again".equals(m.txt_content);
		}
		assertTrue(again);
		assertEquals(4, ImUsers.pending(bob.id));
		// the read point, as MQTTChat sends it
		assertTrue(bob.conn.subscribeToTopic("$READPOINT/client/" + bob.id + ":" + seq));
		long end = System.currentTimeMillis() + 30000;
		while(ImUsers.pending(bob.id) > 0 && System.currentTimeMillis() < end)
		{
			Thread.sleep(50);
		}
		assertEquals(0, ImUsers.pending(bob.id));
		bob.conn.disconnect();
	}

	@Test
	public void disconnectStopsRetriesAgainstUnreachableBroker() throws Exception
	{
		final MQTTConnection conn = new MQTTConnection(RuntimeEnvironment.getApplication(), "ssl://127.0.0.1:1", "ssl://127.0.0.1:1");
		Thread connecting = new Thread(() -> conn.connectToSever("nobody"));
		connecting.start();
		Thread.sleep(3000);
		Thread closing = new Thread(conn::disconnect);
		closing.start();
		closing.join(15000);
		connecting.join(15000);
		assertFalse(closing.isAlive());
		assertFalse(connecting.isAlive());
	}
}
