package cn.garmevio.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.av.sdk.AVAudioCtrl;
import com.tencent.av.sdk.AVContext;
import com.tencent.av.sdk.AVRoomMulti;

import cn.garmevio.bootimg.BootImgPage;
import cn.garmevio.camera.CameraPage;
import cn.garmevio.camera.site.CameraPageSite;
import cn.garmevio.contacts.entity.BaseUserInfo;
import cn.garmevio.contacts.utils.ContactsDbUtils;
import cn.garmevio.facechat.MainActivity;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.FCLogin.FCBizConfig;
import cn.garmevio.facechatlib.IM.ThreadPoolUtil;
import cn.garmevio.facechatlib.utis.FCRequestUtil;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.live.control.AVChatManger;
import cn.garmevio.live.util.PictureTencentSampleView;
import cn.garmevio.live.util.Util;
import cn.garmevio.message.SendWhoPage;
import cn.garmevio.message.service.RequestIMTokenService;
import cn.garmevio.message.utils.FCMQChatUti;
import cn.garmevio.message.utils.MsgRecordUtil;
import cn.garmevio.msglib.mqtt.ImUsers;
import cn.garmevio.msglib.mqtt.MQTTChat;
import cn.garmevio.msglib.mqtt.SysIMDb;
import cn.garmevio.msglib.utils.Constant;
import cn.garmevio.tianutils.ShareData;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * A video chat as the app runs it: a logged-in user invites a friend from the camera page
 * (SendWhoPage makes the room and keeps the invitation's record), the friend (another device: its
 * own AV context and backend calls) accepts and comes in with the camera on; inside the chat the
 * friend's video goes on the big view and back, the microphone and the own camera go off and on,
 * the sound follows the headset, a tap takes an open invitation back; the user leaves from the
 * exit dialog. Then the rules leaving rests on: leaving takes the open invitations back, a friend
 * who leaves shows as gone, an invitee leaves a chat that goes on. (GL doesn't run here: what the
 * tests see is where the views are, not the pixels.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VideoChatTest
{
	MainActivity m_activity;
	ImUsers m_me;
	ImUsers m_friend;
	CameraPage m_page;
	int m_room;
	AVContext m_friendAv;
	final List<String> m_friendLog = new CopyOnWriteArrayList<String>();

	@Before
	public void setUp() throws Exception
	{
		// a newly started app (as MainActivityTest.launch) with a logged-in user and the IM token in
		ImUsers.init();
		java.lang.reflect.Field manager = AVChatManger.class.getDeclaredField("sInstance");
		manager.setAccessible(true);
		manager.set(null, null);
		Framework.Quit();
		MyFramework.s_firstOnCreate = true;
		MainActivity.s_downloader = null;
		m_activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> MyFramework.GetTopPage() != null && !(MyFramework.GetTopPage() instanceof BootImgPage));
		m_friend = ImUsers.create();
		m_me = ImUsers.create();
		m_me.login();
		MsgRecordUtil.startQueryService(m_activity, true);
		Intent started = shadowOf(m_activity).getNextStartedService();
		while(!RequestIMTokenService.class.getName().equals(started.getComponent().getClassName()))
		{
			started = shadowOf(m_activity).getNextStartedService();
		}
		Robolectric.buildService(RequestIMTokenService.class, started).create().startCommand(0, 1);
		waitFor(() -> MQTTChat.getInstance().isConnected() && m_me.id.equals(Constant.myId));
		BaseUserInfo friend = new BaseUserInfo();
		friend.setUser_id(m_friend.id);
		friend.setNickname("Bob");
		friend.setIs_blocked("0");
		ContactsDbUtils.getInstance(m_activity, m_me.id + "FaceChatContacts.db", null, ContactsDbUtils.DATA_EVERSION).addOrUpdateFriends(friend);
	}

	@After
	public void tearDown() throws Exception
	{
		// a chat still open is left as the user leaves it, while this test's app runs
		if(Util.inRoom && MyFramework.GetTopPage() instanceof CameraPage)
		{
			m_page = (CameraPage)MyFramework.GetTopPage();
			leave();
		}
		if(m_friendAv != null)
		{
			m_friendAv.stop();
		}
		if(MQTTChat.getInstance().isConnected())
		{
			MQTTChat.getInstance().logout(Constant.myId);
		}
		idle();
		// the pages close while their receivers are still registered with this test's app
		Framework.Quit();
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(BooleanSupplier cond) throws Exception
	{
		long end = System.currentTimeMillis() + 30000;
		while(!cond.getAsBoolean())
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	static JSONArray room(int room) throws Exception
	{
		return new JSONArray(new String(new java.net.URL("http://api.facechat.example/stub/live/room?room_id=" + room).openStream().readAllBytes(), "UTF-8"));
	}

	static String state(JSONArray members, String id) throws Exception
	{
		for(int i = 0; i < members.length(); i++)
		{
			if(id.equals(members.getJSONObject(i).getString("receiver_id")))
			{
				return members.getJSONObject(i).getString("rec_state");
			}
		}
		return null;
	}

	/** What a Communication path answers the given user (its data: status and result). */
	JSONObject post(ImUsers user, String api, Object... more) throws Exception
	{
		JSONObject p = new JSONObject().put("user_id", user.id).put("access_token", user.accessToken);
		for(int i = 0; i < more.length; i += 2)
		{
			p.put((String)more[i], more[i + 1]);
		}
		FCBizConfig c = FCBizConfig.getInstance();
		return new JSONObject(FCRequestUtil.post(m_activity, api, c.getApiVer(), c.getAppName(), p)).getJSONObject("data");
	}

	int code(ImUsers user, String api, Object... more) throws Exception
	{
		return post(user, api, more).getJSONObject("status").getInt("code");
	}

	/** The camera page's invite button, the friend chosen on SendWhoPage: the room is entered. */
	void inviteFriend() throws Exception
	{
		MyFramework.SITE_Open(m_activity, CameraPageSite.class, null, Framework.ANIM_NONE);
		idle();
		m_page = (CameraPage)MyFramework.GetTopPage();
		// the invite button shows on the camera page
		assertTrue(m_page.findViewById(R.id.invateBtn).isShown());
		m_page.findViewById(R.id.invateBtn).performClick();
		idle();
		SendWhoPage who = (SendWhoPage)MyFramework.GetTopPage();
		ListView friends = who.findViewById(R.id.list_myContacts);
		waitFor(() -> friends.getAdapter() != null && friends.getAdapter().getCount() == 1);
		who.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		who.layout(0, 0, 720, 1280);
		((CheckBox)friends.getChildAt(0).findViewById(R.id.rb_isCheck)).setChecked(true);
		idle();
		who.findViewById(R.id.btn_sendMsg).performClick();
		waitFor(() -> Util.inRoom && MyFramework.GetTopPage() == m_page);
		java.lang.reflect.Field f = CameraPage.class.getDeclaredField("roomNum");
		f.setAccessible(true);
		m_room = (Integer)f.get(m_page);
		JSONArray members = room(m_room);
		assertEquals("0", state(members, m_me.id));
		assertEquals("1", state(members, m_friend.id));
	}

	/** The friend accepts (backend) and comes into the AV room with the camera on. */
	void friendComesIn() throws Exception
	{
		assertEquals(0, code(m_friend, FCBizConfig.getInstance().getAccessVideoChatApi(), "room_id", m_room));
		friendEntersTheAvRoom();
		// the page's member list shows the friend in the chat
		waitFor(() -> tile(m_friend.id) != null && "0".equals(tile(m_friend.id).getStatus()));
	}

	void friendEntersTheAvRoom()
	{
		m_friendAv = AVContext.createInstance(m_activity);
		AVContext.StartParam p = new AVContext.StartParam();
		p.identifier = m_friend.id;
		p.userSig = "sig";
		m_friendAv.start(p, null);
		m_friendAv.enterRoom(m_room, new AVChatManger.OnRoomListener()
		{
			public void onEnterRoomComplete(int result) { }
			public void onExitRoomComplete() { }
			public void OnPrivilegeDiffNotify(int privilege) { }
			public void onEndpointsUpdateInfo(int eventid, String[] ids) { m_friendLog.add(eventid + " " + ids[0]); }
			public void OnSemiAutoRecvCameraVideo(String[] ids) { }
		});
		m_friendAv.getVideoCtrl().enableExternalCapture(true, null);
	}

	/** The member's view on the page (the strip or the big view), or null. */
	PictureTencentSampleView tile(String userId)
	{
		return (PictureTencentSampleView)find(m_page, v -> v instanceof PictureTencentSampleView && userId.equals(((PictureTencentSampleView)v).getUser_Id()));
	}

	static View find(View v, Predicate<View> which)
	{
		if(which.test(v))
		{
			return v;
		}
		for(int i = 0; v instanceof ViewGroup && i < ((ViewGroup)v).getChildCount(); i++)
		{
			View found = find(((ViewGroup)v).getChildAt(i), which);
			if(found != null)
			{
				return found;
			}
		}
		return null;
	}

	/** The back key in the chat, and "leave" in the dialog it shows. */
	void leave() throws Exception
	{
		m_page.onActivityKeyDown(KeyEvent.KEYCODE_BACK, null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_enter).performClick();
		waitFor(() -> !Util.inRoom);
	}

	String sysTitle()
	{
		return FCMQChatUti.getInstance().getOneSysInfo(m_me.id, String.valueOf(m_room)).title;
	}

	@Test
	public void leavingFromTheExitDialog() throws Exception
	{
		inviteFriend();
		friendComesIn();
		m_page.onActivityKeyDown(KeyEvent.KEYCODE_BACK, null);
		// the dialog asks the user, by nickname, about leaving
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Bob", ((TextView)dialog.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("确定退出吗？", ((TextView)dialog.findViewById(R.id.tv_question)).getText().toString());
		dialog.findViewById(R.id.btn_enter).performClick();
		waitFor(() -> !Util.inRoom);
		// the inviter goes on to the message list, where the chat's record shows how it ended
		assertTrue(MyFramework.GetTopPage() instanceof cn.garmevio.message.MsgListPage);
		assertEquals("3", state(room(m_room), m_me.id));
		assertEquals("你发起的视频聊天已结束", sysTitle());
		assertTrue(m_friendLog.contains(AVRoomMulti.EVENT_ID_ENDPOINT_EXIT + " " + m_me.id));
	}

	@Test
	public void theFriendTakesTheBigViewAndATapOnTheOwnCameraTakesItBack() throws Exception
	{
		inviteFriend();
		// the friend's answer reaches the page as a refresh of its member list (after the page's
		// own receiver, registered on entering the room)
		int[] refreshes = {0};
		MainActivity.main.registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				refreshes[0]++;
			}
		}, new IntentFilter(SysIMDb.REFRESH_VIDEO_LIST));
		friendComesIn();
		// the friend's video was asked for: its view shows it (the AV events and the view
		// requests' answers, which lay the member views out again, come on the main looper)
		waitFor(() -> tile(m_friend.id).getmRemoteRoundSurfaceView().getVisibility() == View.VISIBLE);
		// the member list that refresh asked for (laying the member views out again) may still be
		// on its way: it is in once the page's request thread has passed it and its answer has run
		waitFor(() -> refreshes[0] > 0);
		CountDownLatch passed = new CountDownLatch(1);
		ThreadPoolUtil.getInstance().addTaskInSingleThPool(passed::countDown);
		waitFor(() -> passed.getCount() == 0);
		idle();
		PictureTencentSampleView friend = tile(m_friend.id);
		assertEquals(View.VISIBLE, friend.getmRemoteRoundSurfaceView().getVisibility());
		friend.performClick();
		View camera = m_page.findViewById(R.id.rl_Camera);
		waitFor(() -> camera.getWidth() == ShareData.getScreenW() / 3);
		assertEquals(m_friend.id, Util.big_User_Id);
		assertEquals(ShareData.getScreenW(), friend.getWidth());
		View round = (View)find(m_page, v -> v instanceof RemoteRoundSurfaceView).getParent();
		long t = SystemClock.uptimeMillis();
		round.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		round.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		waitFor(() -> camera.getWidth() == ShareData.getScreenW());
		assertEquals("", Util.big_User_Id);
		waitFor(() -> tile(m_friend.id).getWidth() == ShareData.PxToDpi_xhdpi(160));
	}

	@Test
	public void theMicGoesOnAndOff() throws Exception
	{
		inviteFriend();
		friendComesIn();
		View mic = m_page.findViewById(R.id.click_bottom_mic);
		View off = m_page.findViewById(R.id.closeMicstatus);
		assertEquals(View.VISIBLE, off.getVisibility());
		mic.performClick();
		idle();
		assertEquals(View.GONE, off.getVisibility());
		assertTrue(m_friendLog.contains(AVRoomMulti.EVENT_ID_ENDPOINT_HAS_AUDIO + " " + m_me.id));
		mic.performClick();
		idle();
		assertEquals(View.VISIBLE, off.getVisibility());
		assertTrue(m_friendLog.contains(AVRoomMulti.EVENT_ID_ENDPOINT_NO_AUDIO + " " + m_me.id));
	}

	@Test
	public void theOwnCameraGoesOffAndOn() throws Exception
	{
		inviteFriend();
		friendComesIn();
		View camera = m_page.findViewById(R.id.click_bottom_camera);
		View off = m_page.findViewById(R.id.closeCamerastatus);
		assertEquals(View.GONE, off.getVisibility());
		camera.performClick();
		idle();
		assertEquals(View.VISIBLE, off.getVisibility());
		assertTrue(m_friendLog.contains(AVRoomMulti.EVENT_ID_ENDPOINT_NO_CAMERA_VIDEO + " " + m_me.id));
		camera.performClick();
		idle();
		assertEquals(View.GONE, off.getVisibility());
		assertTrue(AVChatManger.getInstance(m_activity).getMultiEndpoint(m_me.id).hasCameraVideo());
	}

	@Test
	public void theSoundGoesToTheHeadsetWhileItIsPluggedIn() throws Exception
	{
		inviteFriend();
		AVAudioCtrl audio = AVChatManger.getInstance(m_activity).getAvContext().getAudioCtrl();
		m_activity.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1));
		idle();
		assertEquals(AVAudioCtrl.OUTPUT_MODE_HEADSET, audio.getAudioOutputMode());
		m_activity.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 0));
		idle();
		assertEquals(AVAudioCtrl.OUTPUT_MODE_SPEAKER, audio.getAudioOutputMode());
	}

	/** Leaving before the friend answered takes the invitation back: too late to accept. */
	@Test
	public void leavingCancelsTheOpenInvitation() throws Exception
	{
		inviteFriend();
		leave();
		assertEquals("4", state(room(m_room), m_friend.id));
		assertEquals("视频聊天超时，已挂断", sysTitle());
		assertEquals(10002, code(m_friend, FCBizConfig.getInstance().getAccessVideoChatApi(), "room_id", m_room));
	}

	/** A tap on an invited friend who hasn't answered takes the invitation back. */
	@Test
	public void aTapOnAnOpenInvitationCancelsIt() throws Exception
	{
		inviteFriend();
		waitFor(() -> tile(m_friend.id) != null && "1".equals(tile(m_friend.id).getStatus()));
		tile(m_friend.id).performClick();
		waitFor(() -> "4".equals(tile(m_friend.id).getStatus()));
		assertEquals("取消了邀请", tile(m_friend.id).gettips_tv().getText().toString());
		assertEquals("4", state(room(m_room), m_friend.id));
	}

	/** A friend who leaves shows as gone, video and all, and can't leave twice. */
	@Test
	public void aFriendWhoLeavesShowsAsGone() throws Exception
	{
		inviteFriend();
		friendComesIn();
		assertEquals(0, code(m_friend, FCBizConfig.getInstance().getLeaveVideoChatApi(), "room_id", m_room));
		m_friendAv.exitRoom();
		waitFor(() -> "3".equals(tile(m_friend.id).getStatus()));
		assertEquals("结束了视频聊天", tile(m_friend.id).gettips_tv().getText().toString());
		assertEquals(View.GONE, tile(m_friend.id).getmRemoteRoundSurfaceView().getVisibility());
		assertEquals(10002, code(m_friend, FCBizConfig.getInstance().getLeaveVideoChatApi(), "room_id", m_room));
	}

	/** Invited by the friend, the user accepts and later leaves: the chat goes on without the user. */
	@Test
	public void anInviteeLeavesAndTheChatGoesOn() throws Exception
	{
		FCBizConfig c = FCBizConfig.getInstance();
		m_room = post(m_friend, c.getCreateVideoChatApi(), "receiver_ids_str", m_me.id, "count", 1).getJSONObject("result").getInt("room_id");
		friendEntersTheAvRoom();
		// the invitation rings; accepted, the camera page enters the room
		waitFor(() -> MyFramework.GetTopPage() instanceof AcceptOrRefusePage);
		MyFramework.GetTopPage().findViewById(R.id.acceptVideo).performClick();
		waitFor(() -> Util.inRoom);
		m_page = (CameraPage)MyFramework.GetTopPage();
		leave();
		assertEquals("3", state(room(m_room), m_me.id));
		assertEquals("0", state(room(m_room), m_friend.id));
		assertTrue(m_friendLog.contains(AVRoomMulti.EVENT_ID_ENDPOINT_EXIT + " " + m_me.id));
	}
}
