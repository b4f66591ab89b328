package cn.garmevio.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.garmevio.camera.CameraPage;
import cn.garmevio.facechat.MainActivity;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.FCLogin.FCBizConfig;
import cn.garmevio.facechatlib.utis.FCRequestUtil;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.home.HomePage;
import cn.garmevio.live.site.AcceptOrRefusePageSite;
import cn.garmevio.live.util.Util;
import cn.garmevio.message.service.RequestIMTokenService;
import cn.garmevio.message.site.MsgListPageSite;
import cn.garmevio.message.utils.FCMQChatUti;
import cn.garmevio.message.utils.MsgRecordUtil;
import cn.garmevio.msglib.mqtt.ImUsers;
import cn.garmevio.msglib.mqtt.MQTTChat;
import cn.garmevio.msglib.mqtt.SysIMDb;
import cn.garmevio.msglib.utils.Constant;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * A video chat invitation as the invited user's app gets it: the app started logged in, a friend
 * makes a chat with the user (Communication/CreateVideoChat), the invitation comes over MQTT, the
 * app fetches it from the notice list and pops AcceptOrRefusePage up, ringing; the user accepts
 * or refuses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AcceptOrRefusePageTest
{
	MainActivity m_activity;
	ImUsers m_me;
	ImUsers m_friend;
	final List<MediaPlayer> m_sounds = new CopyOnWriteArrayList<MediaPlayer>();

	@Before
	public void setUp() throws Exception
	{
		ImUsers.init();
		ConnectivityManager cm = (ConnectivityManager)RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> m_sounds.add(player));
		m_friend = ImUsers.create();
		m_me = ImUsers.create();
		m_me.login();
		// the app starts as a new process does, logged in (home), and connects to the IM server as
		// the login page has it do
		Framework.Quit();
		MyFramework.s_firstOnCreate = true;
		MainActivity.s_downloader = null;
		Util.inRoom = false;
		m_activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> MyFramework.GetTopPage() instanceof HomePage);
		MsgRecordUtil.startQueryService(m_activity, true);
		Intent started = shadowOf(m_activity).getNextStartedService();
		Robolectric.buildService(RequestIMTokenService.class, started).create().startCommand(0, 1);
		waitFor(() -> MQTTChat.getInstance().isConnected() && m_me.id.equals(Constant.myId));
	}

	@After
	public void tearDown() throws Exception
	{
		// a chat joined is left as the user leaves it (back, then the exit dialog), while this test's app runs
		if(Util.inRoom)
		{
			((CameraPage)MyFramework.GetTopPage()).onActivityKeyDown(KeyEvent.KEYCODE_BACK, null);
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_enter).performClick();
			waitFor(() -> !Util.inRoom);
		}
		if(MQTTChat.getInstance().isConnected())
		{
			MQTTChat.getInstance().logout(Constant.myId);
		}
		idle();
		Framework.Quit();
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(BooleanSupplier cond) throws Exception
	{
		long end = System.currentTimeMillis() + 30000;
		while(true)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if(cond.getAsBoolean())
			{
				return;
			}
			assertTrue("timed out; on top: " + MyFramework.GetTopPage(), System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	static String stubText(String pathAndQuery) throws Exception
	{
		try(InputStream in = new URL("http://api.facechat.example" + pathAndQuery).openStream())
		{
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** A path of the video chat server called as the friend's app calls it; its answer. */
	JSONObject friendCalls(String api, Object... pairs) throws Exception
	{
		JSONObject param = new JSONObject();
		param.put("access_token", m_friend.accessToken);
		param.put("user_id", m_friend.id);
		for(int i = 0; i < pairs.length; i += 2)
		{
			param.put((String)pairs[i], pairs[i + 1]);
		}
		FCBizConfig config = FCBizConfig.getInstance();
		return new JSONObject(FCRequestUtil.post(m_activity, api, config.getApiVer(), config.getAppName(), param));
	}

	/** The friend makes a chat with the user, as the camera page's invite does; the room. */
	int friendInvites() throws Exception
	{
		JSONObject created = friendCalls(FCBizConfig.getInstance().getCreateVideoChatApi(), "receiver_ids_str", m_me.id, "count", 1);
		return created.getJSONObject("data").getJSONObject("result").getInt("room_id");
	}

	/** The invitation page, once the app has popped it up. */
	AcceptOrRefusePage invitationPage() throws Exception
	{
		waitFor(() -> MyFramework.GetTopPage() instanceof AcceptOrRefusePage);
		AcceptOrRefusePage page = (AcceptOrRefusePage)MyFramework.GetTopPage();
		assertEquals("Bob", ((TextView)page.findViewById(R.id.invitee_name)).getText().toString());
		return page;
	}

	int unreadNotices()
	{
		try
		{
			return new JSONObject(stubText("/stub/friends?user=" + m_me.id)).getJSONArray("notices").length();
		}
		catch(Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/** The user's state in the room (rec_state: 1 invited, 0 in, 2 refused). */
	String myState(int room) throws Exception
	{
		JSONArray members = new JSONArray(stubText("/stub/live/room?room_id=" + room));
		for(int i = 0; i < members.length(); i++)
		{
			if(m_me.id.equals(members.getJSONObject(i).getString("receiver_id")))
			{
				return members.getJSONObject(i).getString("rec_state");
			}
		}
		return null;
	}

	MediaPlayer sound(int rawId)
	{
		for(MediaPlayer s : m_sounds)
		{
			if(shadowOf(s).getSourceResId() == rawId)
			{
				return s;
			}
		}
		return null;
	}

	@Test
	public void invitationRingsUntilAnswered() throws Exception
	{
		friendInvites();
		invitationPage();
		MediaPlayer ring = sound(R.raw.sound_calling);
		assertNotNull(ring);
		assertTrue(ring.isLooping());
		assertTrue(ring.isPlaying());
		invitationPage().findViewById(R.id.refuseVideo).performClick();
		idle();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(ring).getState());
		assertNotNull(sound(R.raw.sound_answer_or_handup));
		// the app took the invitation from the notice list: it is read on the server
		waitFor(() -> unreadNotices() == 0);
		// the refusal's answer is handled within this test, not on the next one's main looper
		waitFor(() -> !(MyFramework.GetTopPage() instanceof AcceptOrRefusePage));
	}

	@Test
	public void acceptJoinsTheChat() throws Exception
	{
		int room = friendInvites();
		invitationPage().findViewById(R.id.acceptVideo).performClick();
		waitFor(() -> MyFramework.GetTopPage() instanceof CameraPage);
		assertEquals("0", myState(room));
		assertEquals("1", FCMQChatUti.getInstance().getOneSysInfo(m_friend.id, String.valueOf(room)).is_read);
		waitFor(() -> Util.inRoom);
	}

	@Test
	public void refuseClosesThePage() throws Exception
	{
		int room = friendInvites();
		invitationPage().findViewById(R.id.refuseVideo).performClick();
		waitFor(() -> !(MyFramework.GetTopPage() instanceof AcceptOrRefusePage));
		assertEquals("2", myState(room));
		assertEquals("拒绝成功", ShadowToast.getTextOfLatestToast());
	}

	/** An accept the server turns down (the session has run out) says so and lets the user answer again. */
	@Test
	public void failedAcceptCanBeAnsweredAgain() throws Exception
	{
		int room = friendInvites();
		AcceptOrRefusePage page = invitationPage();
		stubText("/stub/expire-token?refresh=1&user_id=" + m_me.id);
		page.findViewById(R.id.acceptVideo).performClick();
		waitFor(() -> page.findViewById(R.id.acceptVideo).isEnabled());
		assertTrue(page.findViewById(R.id.refuseVideo).isEnabled());
		assertEquals("请求失败，请重试", ShadowToast.getTextOfLatestToast());
		assertEquals("1", myState(room));
	}

	/** On the message list the invitation is a row instead, whose accept button joins the chat. */
	@Test
	public void acceptFromTheMessageList() throws Exception
	{
		MyFramework.SITE_Open(m_activity, MsgListPageSite.class, null, Framework.ANIM_NONE);
		idle();
		RecyclerView list = MyFramework.GetTopPage().findViewById(R.id.lv_msg_list);
		int room = friendInvites();
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
		assertFalse(MyFramework.GetTopPage() instanceof AcceptOrRefusePage);
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 1280);
		list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_access_video_invite).performClick();
		waitFor(() -> MyFramework.GetTopPage() instanceof CameraPage);
		assertEquals("0", myState(room));
		waitFor(() -> Util.inRoom);
	}

	/**
	 * The friend takes the invitation back while it rings: the page goes, the stored invitation is
	 * ended; and a page with no invitation stored answers nothing.
	 */
	@Test
	public void cancelledOrMissingInvitationIsNotAnswered() throws Exception
	{
		int room = friendInvites();
		invitationPage();
		JSONObject cancelled = friendCalls(FCBizConfig.getInstance().getCancelVedioChatApi(), "room_id", room, "count", 1, "member_id", m_me.id);
		assertEquals(0, cancelled.getJSONObject("data").getJSONObject("status").getInt("code"));
		waitFor(() -> !(MyFramework.GetTopPage() instanceof AcceptOrRefusePage));
		waitFor(() -> SysIMDb.CANCEL_REQUEST_VIDEO.equals(FCMQChatUti.getInstance().getOneSysInfo(m_friend.id, String.valueOf(room)).type));
		assertEquals("1", FCMQChatUti.getInstance().getOneSysInfo(m_friend.id, String.valueOf(room)).is_read);
		assertEquals("4", myState(room));

		MyFramework.SITE_Popup(m_activity, AcceptOrRefusePageSite.class, null, Framework.ANIM_NONE);
		idle();
		assertEquals("未知错误", ShadowToast.getTextOfLatestToast());
		MyFramework.GetTopPage().findViewById(R.id.acceptVideo).performClick();
		idle();
		assertEquals("请等待拉取对方资料...", ShadowToast.getTextOfLatestToast());
		assertTrue(MyFramework.GetTopPage() instanceof AcceptOrRefusePage);
		assertEquals("4", myState(room));
	}
}
