/*
 * Robolectric tests of the message pages as MainActivity runs them, with IM users simulated by
 * ImUsers against stub servers. setUp reports Wi-Fi and starts the activity. login() then logs a
 * new user in, runs the RequestIMTokenService the app asked for, and waits until the shared
 * MQTTChat is connected as that user and FCMQChatUti's send queue runs. Helpers open pages through
 * their sites, lay lists out at 720×1280 so their rows exist, and poll conditions with waitFor
 * while advancing the main looper. Each test has another ImUsers send, block, report or send
 * receipts. It then checks the rows, the pages on top, the MQTTChat message records and the
 * contacts database.
 */
package cn.garmevio.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.garmevio.facechat.MainActivity;
import cn.garmevio.facechatlib.FCLogin.FCLoginBiz;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.message.service.RequestIMTokenService;
import cn.garmevio.message.customView.BlockOutDialogFragment;
import cn.garmevio.message.site.MsgListPageSite;
import cn.garmevio.message.site.SendWhoPageSite;
import cn.garmevio.contacts.entity.BaseUserInfo;
import cn.garmevio.contacts.utils.ContactsDbUtils;
import cn.garmevio.message.utils.MsgRecordUtil;
import cn.garmevio.msglib.mqtt.ImUsers;
import cn.garmevio.msglib.mqtt.MQTTChat;
import cn.garmevio.msglib.mqtt.MQTTChatMsgDb;
import cn.garmevio.msglib.mqtt.entity.MQTTChatMsg;
import cn.garmevio.msglib.utils.Constant;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The message pages as the app runs them: MainActivity started with a logged-in user, the page
 * opened through its site, its views used.
 */
@RunWith(RobolectricTestRunner.class)
public class MsgPagesTest
{
	MainActivity m_activity;

	/**
	 * ImUsers.init runs before anything logs in. The network info is set before the activity is
	 * built, so the app sees Wi-Fi from its first check.
	 */
	@Before
	public void setUp() throws Exception
	{
		ImUsers.init();
		// on Wi-Fi, where received messages are made ready at once
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager)org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network with subtype 0, marked available and connected.
		shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, true));
		m_activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
	}

	@After
	public void tearDown()
	{
		// the user logs out of the IM server, as the app does on logout
		if(MQTTChat.getInstance().isConnected())
		{
			// MQTTChat.getInstance is one shared connection, so a test that logged in would
			// otherwise leave it connected for the next test.
			MQTTChat.getInstance().logout(Constant.myId);
		}
	}

	/**
	 * In Robolectric's paused looper mode this runs the main-looper tasks that are due now without
	 * moving the clock, so delayed posts stay queued until waitFor advances it.
	 */
	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Each round advances the looper clock 100 ms so delayed posts such as countdowns run, checks
	 * cond, and sleeps 20 ms of real time for network threads. A cond that is already true still
	 * costs one 100 ms advance. The test fails once 30 real seconds have passed since the call.
	 */
	static void waitFor(BooleanSupplier cond) throws Exception
	{
		long end = System.currentTimeMillis() + 30000;
		while(true)
		{
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			if(cond.getAsBoolean())
			{
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	IPage open(Class<? extends BaseSite> site, HashMap<String, Object> params)
	{
		// Opens with no animation, then drains the looper so the new page is created before
		// GetTopPage reads it.
		MyFramework.SITE_Open(m_activity, site, params, Framework.ANIM_NONE);
		idle();
		return MyFramework.GetTopPage();
	}

	/**
	 * Logs a new user in as the login page does (its unread counts read again), and lets the app
	 * fetch its IM token and connect (RequestIMTokenService, then FCMQChatUti on its broadcast).
	 */
	ImUsers login() throws Exception
	{
		ImUsers me = ImUsers.create();
		me.login();
		MsgRecordUtil.startQueryService(m_activity, true);
		MsgRecordUtil.initMsgCount(m_activity);
		// startQueryService only asks for RequestIMTokenService, and Robolectric does not run
		// started services. The test therefore takes the recorded intent and runs the service
		// itself with start id 1.
		android.content.Intent started = shadowOf(m_activity).getNextStartedService();
		Robolectric.buildService(RequestIMTokenService.class, started).create().startCommand(0, 1);
		// Both parts are needed: a connection alone could still belong to another user, so
		// Constant.myId must also be this user's id.
		waitFor(() -> MQTTChat.getInstance().isConnected() && me.id.equals(Constant.myId));
		// and its send queue runs (FCMQChatUti.startRunningMsg, once connected)
		java.lang.reflect.Field running = cn.garmevio.message.utils.FCMQChatUti.class.getDeclaredField("mIsInitMsg");
		// mIsInitMsg is private to FCMQChatUti, so reflection reads it. Sends made before it turns
		// true would not reach the queue the tests rely on.
		running.setAccessible(true);
		waitFor(() -> {
			try
			{
				return running.getBoolean(cn.garmevio.message.utils.FCMQChatUti.getInstance());
			}
			catch(IllegalAccessException e)
			{
				// BooleanSupplier cannot throw a checked exception, so it is rethrown unchecked
				// and fails the test.
				throw new RuntimeException(e);
			}
		});
		return me;
	}

	@Test
	public void messageListShowsAChat() throws Exception
	{
		ImUsers bob = ImUsers.create();
		ImUsers ann = login();
		// A code of "0" from the server's JSON reply is what the test takes as an accepted send.
		assertEquals("0", bob.send(ann.id, "hi Ann").getString("code"));
		IPage page = open(MsgListPageSite.class, null);
		assertTrue(page instanceof MsgListPage);
		RecyclerView list = page.findViewById(cn.garmevio.facechat.R.id.lv_msg_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
		// A RecyclerView binds no rows until it is measured and laid out. Without this,
		// findViewHolderForAdapterPosition(0) returns null.
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 1280);
		list.findViewHolderForAdapterPosition(0).itemView.performClick();
		waitFor(() -> MyFramework.GetTopPage() instanceof MsgViewNewPage);
		TextView text = MyFramework.GetTopPage().findViewById(cn.garmevio.facechat.R.id.tv_view_msg_text);
		waitFor(() -> "hi Ann".equals(text.getText().toString()));
		// a text has no countdown; only a picture starts one
		assertEquals(View.GONE, MyFramework.GetTopPage().findViewById(cn.garmevio.facechat.R.id.cdc_view_msg_time).getVisibility());
	}

	@Test
	public void sendToAFriend() throws Exception
	{
		ImUsers bob = ImUsers.create();
		// Bob connects so the messages sent to him collect in bob.received.
		assertTrue(bob.connect());
		ImUsers ann = login();
		assertEquals("0", bob.send(ann.id, "hi Ann").getString("code"));
		// Waits until Bob's message is in Ann's records, so that chat exists before she sends from
		// the send-to page.
		waitFor(() -> MQTTChat.getInstance().getMsgRecord(bob.id) != null);
		// Bob is Ann's friend in her contacts
		BaseUserInfo friend = new BaseUserInfo();
		friend.setUser_id(bob.id);
		friend.setNickname("Bob");
		friend.setIs_blocked("0");
		// The contacts database is named after Ann's id, so the page reads the file this friend
		// goes into. The one friend is the single row waited for below.
		ContactsDbUtils.getInstance(m_activity, ann.id + "FaceChatContacts.db", null, ContactsDbUtils.DATA_EVERSION).addOrUpdateFriends(friend);

		MQTTChatMsg msg = new MQTTChatMsg();
		msg.type = "text";
		msg.txt_content = "from the send-to page";
		msg.sender = ann.id;
		msg.from = "client";
		msg.to = "client";
		IPage page = openSendTo(msg);
		ListView friends = page.findViewById(cn.garmevio.facechat.R.id.list_myContacts);
		waitFor(() -> friends.getAdapter() != null && friends.getAdapter().getCount() == 1);
		// Laying the page out makes the ListView create its children; before that, getChildAt(0)
		// is null and the checkbox cannot be ticked.
		page.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		page.layout(0, 0, 720, 1280);
		((CheckBox)friends.getChildAt(0).findViewById(cn.garmevio.facechat.R.id.rb_isCheck)).setChecked(true);
		idle();
		page.findViewById(cn.garmevio.facechat.R.id.btn_sendMsg).performClick();
		waitFor(() -> !bob.received.isEmpty());
		assertEquals("from the send-to page", bob.received.get(0).txt_content);
		assertEquals(ann.id, bob.received.get(0).sender);
		// and the message list shows it sent
		waitFor(() -> MyFramework.GetTopPage() instanceof MsgListPage);
		waitFor(() -> {
			MQTTChatMsg[] chat = MQTTChat.getInstance().getMsgRecord(bob.id);
			// The chat holds Bob's message and Ann's. The test tells them apart by owntype (1 for
			// hers, 2 for his, as the asserts below read them) and waits for hers to reach
			// msgStatus 1.
			return chat != null && chat.length == 2 && (chat[0].owntype == 1 ? chat[0] : chat[1]).msgStatus == 1;
		});
		// Bob's message is kept beside it
		MQTTChatMsg[] chat = MQTTChat.getInstance().getMsgRecord(bob.id);
		assertEquals("hi Ann", (chat[0].owntype == 2 ? chat[0] : chat[1]).txt_content);
		assertEquals("from the send-to page", (chat[0].owntype == 1 ? chat[0] : chat[1]).txt_content);
	}

	/** The send-to page, popped up for msg. */
	IPage openSendTo(MQTTChatMsg msg)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("msg", msg);
		// The message goes in under the key "msg", and the page is popped up over the current one
		// rather than opened.
		MyFramework.SITE_Popup(m_activity, SendWhoPageSite.class, params, Framework.ANIM_NONE);
		idle();
		IPage page = MyFramework.GetTopPage();
		assertTrue(page instanceof SendWhoPage);
		return page;
	}

	@Test
	public void aUserWithNoFriendsSearchesTheSendToPage() throws Exception
	{
		login();
		MQTTChatMsg msg = new MQTTChatMsg();
		msg.type = "text";
		msg.txt_content = "to whom?";
		IPage page = openSendTo(msg);
		((TextView)page.findViewById(cn.garmevio.facechat.R.id.autoTv_search)).setText("Bob");
		// After searching with an empty contact list, the test only asserts that the send-to page
		// is still on top.
		idle();
		assertTrue(MyFramework.GetTopPage() instanceof SendWhoPage);
	}

	@Test
	public void homePageHoldsContactsCameraAndMessages() throws Exception
	{
		login();
		IPage page = open(cn.garmevio.home.site.HomePageSite.class, null);
		ViewPager pager = page.findViewById(cn.garmevio.facechat.R.id.viewpager);
		// The pager holds three pages and starts on the camera. instantiateItem hands back the
		// page already made for a position, so it can be type-checked.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(cn.garmevio.home.HomePage.CAMERA_PAGE_MODE, pager.getCurrentItem());
		pager.setCurrentItem(cn.garmevio.home.HomePage.MSGLIST_PAGE_MODE);
		idle();
		assertTrue(pager.getAdapter().instantiateItem(pager, pager.getCurrentItem()) instanceof MsgListPage);
		assertTrue(pager.getAdapter().instantiateItem(pager, cn.garmevio.home.HomePage.CONTACTS_PAGE_MODE) instanceof cn.garmevio.contacts.MyContactsPage);
	}

	@Test
	public void blockASender() throws Exception
	{
		ImUsers bob = ImUsers.create();
		ImUsers ann = login();
		assertEquals("0", bob.send(ann.id, "buy now").getString("code"));
		waitFor(() -> MQTTChat.getInstance().getMsgRecord(bob.id) != null);
		// The list is laid out so row 0 has a view holder. The row's third child holds the swipe
		// menu, and the menu's first child opens the block dialog once the menu is open.
		RecyclerView list = openList(1);
		// the row's block menu opens the block dialog for Bob
		android.view.ViewGroup row = (android.view.ViewGroup)list.findViewHolderForAdapterPosition(0).itemView;
		((cn.garmevio.message.swipe.SwipeMenuRecyclerView)list).smoothOpenRightMenu(0);
		((android.view.ViewGroup)row.getChildAt(2)).getChildAt(0).performClick();
		idle();
		android.app.Dialog d = ((BlockOutDialogFragment)m_activity.getFragmentManager().findFragmentByTag("block_out_dialog")).getDialog();
		// Choosing the person is what makes the confirm button visible, so the order of these
		// clicks matters.
		d.findViewById(cn.garmevio.facechat.R.id.tv_block_out_person).performClick();
		assertEquals(View.VISIBLE, d.findViewById(cn.garmevio.facechat.R.id.tv_block_out_confirm).getVisibility());
		d.findViewById(cn.garmevio.facechat.R.id.tv_block_out_confirm).performClick();
		ContactsDbUtils db = ContactsDbUtils.getInstance(m_activity, ann.id + "FaceChatContacts.db", null, ContactsDbUtils.DATA_EVERSION);
		// Bob is not in Ann's contacts, so the block is looked for on his stranger record.
		waitFor(() -> db.getStrangerInfoById(bob.id) != null && db.getStrangerInfoById(bob.id).is_been_blocked == 1);
		// the IM server now keeps Bob's messages from Ann
		assertEquals("31", bob.send(ann.id, "buy now!").getString("code"));
	}

	@Test
	public void reportASender() throws Exception
	{
		ImUsers bob = ImUsers.create();
		ImUsers ann = login();
		BlockOutDialogFragment dialog = BlockOutDialogFragment.newInstance(bob.id, 0, "buy now", 0, false);
		dialog.show(m_activity.getFragmentManager(), "block_out_dialog");
		idle();
		android.app.Dialog d = dialog.getDialog();
		d.findViewById(cn.garmevio.facechat.R.id.tv_block_out_complain).performClick();
		d.findViewById(cn.garmevio.facechat.R.id.tv_complain_trick).performClick();
		waitFor(() -> m_activity.getFragmentManager().findFragmentByTag("complain_fragment") != null);
		// The stub's complaint list is plain text; each report shows as reporter>reported:kind.
		String reports = new String(new java.net.URL("http://im-api.chat.example/stub/im/complaints").openStream().readAllBytes());
		assertTrue(reports.contains(ann.id + ">" + bob.id + ":user_trick_complain"));
	}

	/** Opens the message list and lays it out, waiting for rows rows. */
	RecyclerView openList(int rows) throws Exception
	{
		IPage page = open(MsgListPageSite.class, null);
		RecyclerView list = page.findViewById(cn.garmevio.facechat.R.id.lv_msg_list);
		// It waits for at least rows rows, then asserts the exact count, so an extra row fails at
		// once rather than timing out.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= rows);
		assertEquals(rows, list.getAdapter().getItemCount());
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 1280);
		return list;
	}

	/** The receipt of this type Bob got, else null. */
	static MQTTChatMsg receipt(ImUsers bob, String type)
	{
		// Scans in arrival order and returns the first receipt of the type; a type never received
		// gives null.
		for(MQTTChatMsg m : bob.received)
		{
			if("receipt".equals(m.type) && type.equals(m.receipt_type))
			{
				return m;
			}
		}
		return null;
	}

	/**
	 * A picture or video Bob sends Ann: the app uploads it to the object store as it sends it to
	 * Bob (Ann sends first), and Bob sends it back while Ann is on Wi-Fi or on mobile data.
	 */
	void bobSendsMedia(ImUsers bob, ImUsers ann, String type, boolean onWifi) throws Exception
	{
		// where the camera page keeps what it sends
		java.io.File dir = new java.io.File(Constant.PATH_SD + "/JianXun/cache/" + (type.equals("image") ? ".img" : ".video"));
		// The file is written under the camera page's cache folder, holding an 8×8 PNG for both
		// types.
		dir.mkdirs();
		java.io.File file = new java.io.File(dir, "media." + (type.equals("image") ? "png" : "mp4"));
		android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
		try(java.io.FileOutputStream out = new java.io.FileOutputStream(file))
		{
			bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		MQTTChatMsg mine = new MQTTChatMsg();
		mine.type = type;
		mine.sender = ann.id;
		mine.from = "client";
		mine.to = "client";
		mine.time = System.currentTimeMillis();
		if(type.equals("image"))
		{
			mine.img_path = file.getPath();
		}
		else
		{
			mine.video_path = file.getPath();
		}
		// Ann sends first, so the media is uploaded. Bob then sends back only the URLs and
		// thumbnail from the copy he got, so Ann's app has to download it.
		cn.garmevio.message.utils.FCMQChatUti.getInstance().sendMsgToClients(true, mine, new String[]{bob.id});
		MQTTChatMsg got = bob.firstOfType(type);
		MQTTChatMsg back = new MQTTChatMsg();
		back.type = type;
		back.img_url = got.img_url;
		back.img_thumb = got.img_thumb;
		back.video_url = got.video_url;
		if(!onWifi)
		{
			android.net.ConnectivityManager cm = (android.net.ConnectivityManager)m_activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
			// Switched to mobile data before Bob's send, so the app sees mobile data when the
			// media arrives.
			shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
					android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_MOBILE, 0, true, true));
		}
		assertEquals("0", bob.send(ann.id, back).getString("code"));
		// on Wi-Fi the app fetches it at once (status 4), else it waits for a tap (6)
		waitFor(() -> {
			// Only Bob's message (owntype 2) is checked for the expected status.
			for(MQTTChatMsg m : MQTTChat.getInstance().getMsgRecord(bob.id))
			{
				if(m.owntype == 2 && m.msgStatus == (onWifi ? 4 : 6))
				{
					return true;
				}
			}
			return false;
		});
	}

	@Test
	public void swipeDeletesAChat() throws Exception
	{
		ImUsers bob = ImUsers.create();
		ImUsers ann = login();
		assertEquals("0", bob.send(ann.id, "hi Ann").getString("code"));
		waitFor(() -> MQTTChat.getInstance().getMsgRecord(bob.id) != null);
		RecyclerView list = openList(1);
		// the row's right menu: block, delete
		android.view.ViewGroup row = (android.view.ViewGroup)list.findViewHolderForAdapterPosition(0).itemView;
		((cn.garmevio.message.swipe.SwipeMenuRecyclerView)list).smoothOpenRightMenu(0);
		// The open menu has two items, block then delete, so child 1 deletes.
		android.view.ViewGroup menu = (android.view.ViewGroup)row.getChildAt(2);
		assertEquals(2, menu.getChildCount());
		menu.getChildAt(1).performClick();
		waitFor(() -> list.getAdapter().getItemCount() == 0);
		// Deleting the row removes the whole chat, not just the row, so the record for Bob is
		// null.
		assertEquals(null, MQTTChat.getInstance().getMsgRecord(bob.id));
	}

	@Test
	public void theCameraBadgeCountsNewMessages() throws Exception
	{
		ImUsers bob = ImUsers.create();
		ImUsers ann = login();
		// The camera page is opened before Bob sends, so its badge counts both arrivals.
		IPage camera = open(cn.garmevio.camera.site.CameraPageSite.class, null);
		assertEquals("0", bob.send(ann.id, "hi Ann").getString("code"));
		assertEquals("0", bob.send(ann.id, "are you there?").getString("code"));
		// the badge over the button to the message list
		java.lang.reflect.Field f = cn.garmevio.camera.CameraPage.class.getDeclaredField("mBadgeView");
		// mBadgeView is private to CameraPage. isShown below also needs every ancestor visible and
		// the view attached.
		f.setAccessible(true);
		TextView badge = (TextView)f.get(camera);
		waitFor(() -> badge.isShown() && "2".equals(badge.getText().toString()));
	}

	@Test
	public void anImageShowsForItsCountdownThenIsGone() throws Exception
	{
		ImUsers bob = ImUsers.create();
		assertTrue(bob.connect());
		ImUsers ann = login();
		bobSendsMedia(bob, ann, "image", true);
		// a row for each message: Bob's on top, then the one Ann sent
		RecyclerView list = openList(2);
		// Row 0 is Bob's picture, per the list's order.
		list.findViewHolderForAdapterPosition(0).itemView.performClick();
		waitFor(() -> MyFramework.GetTopPage() instanceof MsgViewNewPage);
		IPage view = MyFramework.GetTopPage();
		View picture = view.findViewById(cn.garmevio.facechat.R.id.iv_view_msg_image);
		View countdown = view.findViewById(cn.garmevio.facechat.R.id.cdc_view_msg_time);
		waitFor(() -> picture.getVisibility() == View.VISIBLE && countdown.getVisibility() == View.VISIBLE);
		assertTrue(((android.widget.ImageView)picture).getDrawable() != null);
		// seven seconds later the page closes, the picture is deleted and Bob learns it was read
		waitFor(() -> MyFramework.GetTopPage() instanceof MsgListPage);
		MQTTChatMsg seen = null;
		// The last owntype 2 message in the record is Bob's picture. Its img_path names the file
		// that the view page deletes.
		for(MQTTChatMsg m : MQTTChat.getInstance().getMsgRecord(bob.id))
		{
			if(m.owntype == 2)
			{
				seen = m;
			}
		}
		assertTrue(!new java.io.File(seen.img_path).exists());
		waitFor(() -> receipt(bob, "readed") != null);
		// The read receipt's rec_msg_id must be Bob's message id, which the record holds as a
		// string.
		assertEquals(Long.parseLong(seen.msg_id), receipt(bob, "readed").rec_msg_id);
	}

	@Test
	public void onMobileDataAPictureIsFetchedWhenItsRowIsTapped() throws Exception
	{
		ImUsers bob = ImUsers.create();
		assertTrue(bob.connect());
		ImUsers ann = login();
		bobSendsMedia(bob, ann, "image", false);
		RecyclerView list = openList(2);
		MQTTChatMsg[] chat = MQTTChat.getInstance().getMsgRecord(bob.id);
		MQTTChatMsg picture = chat[0].owntype == 2 ? chat[0] : chat[1];
		// On mobile data the picture is not fetched on arrival, so it waits at status 6.
		assertEquals(6, picture.msgStatus);
		list.findViewHolderForAdapterPosition(0).itemView.performClick();
		waitFor(() -> {
			for(MQTTChatMsg m : MQTTChat.getInstance().getMsgRecord(bob.id))
			{
				// The first tap only fetches: status 4 and the file on disk show the download is
				// done.
				if(m.owntype == 2 && m.msgStatus == 4 && m.img_path != null && new java.io.File(m.img_path).isFile())
				{
					return true;
				}
			}
			return false;
		});
		// fetched, it opens on the next tap, once its row (still "receiving" until the list reloads) says so
		assertTrue(MyFramework.GetTopPage() instanceof MsgListPage);
		waitFor(() -> {
			RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
			// The row's tip is compared with the literal the list shows for a fetched picture,
			// since the row keeps its old state until the list reloads.
			return row != null && "点击打开".equals(((TextView)row.itemView.findViewById(cn.garmevio.facechat.R.id.tv_msg_from_who_tip)).getText().toString());
		});
		list.findViewHolderForAdapterPosition(0).itemView.performClick();
		waitFor(() -> MyFramework.GetTopPage() instanceof MsgViewNewPage);
		View shown = MyFramework.GetTopPage().findViewById(cn.garmevio.facechat.R.id.iv_view_msg_image);
		waitFor(() -> shown.getVisibility() == View.VISIBLE);
		// closed before its countdown ends
		MyFramework.GetTopPage().findViewById(cn.garmevio.facechat.R.id.iv_msg_close).performClick();
		// Closing early has to return to the list just as the countdown's end would.
		waitFor(() -> MyFramework.GetTopPage() instanceof MsgListPage);
	}

	/** A video Bob sends Ann, opened from her message list once its play button shows. */
	IPage openVideoFrom(ImUsers bob) throws Exception
	{
		// Logs Ann in itself, so callers pass a Bob who is only created. The play button being
		// visible means the view page has the video ready.
		assertTrue(bob.connect());
		ImUsers ann = login();
		bobSendsMedia(bob, ann, "video", true);
		RecyclerView list = openList(2);
		list.findViewHolderForAdapterPosition(0).itemView.performClick();
		waitFor(() -> MyFramework.GetTopPage() instanceof MsgViewNewPage);
		IPage view = MyFramework.GetTopPage();
		waitFor(() -> view.findViewById(cn.garmevio.facechat.R.id.iv_video_btn).getVisibility() == View.VISIBLE);
		return view;
	}

	@Test
	public void aVideoShowsItsCoverUntilPlayedAndIsGoneWhenClosed() throws Exception
	{
		ImUsers bob = ImUsers.create();
		IPage view = openVideoFrom(bob);
		View play = view.findViewById(cn.garmevio.facechat.R.id.iv_video_btn);
		// The blurred cover shows before playing; playing swaps in the surface and hides the play
		// button.
		assertEquals(View.VISIBLE, view.findViewById(cn.garmevio.facechat.R.id.iv_blur).getVisibility());
		play.performClick();
		idle();
		assertEquals(View.VISIBLE, view.findViewById(cn.garmevio.facechat.R.id.surfaceView_msg_view).getVisibility());
		assertEquals(View.GONE, play.getVisibility());
		view.findViewById(cn.garmevio.facechat.R.id.iv_msg_close).performClick();
		waitFor(() -> MyFramework.GetTopPage() instanceof MsgListPage);
		for(MQTTChatMsg m : MQTTChat.getInstance().getMsgRecord(bob.id))
		{
			if(m.owntype == 2)
			{
				// Every incoming video's file is gone once the page closes.
				assertTrue(!new java.io.File(m.video_path).exists());
			}
		}
		waitFor(() -> receipt(bob, "readed") != null);
	}

	@Test
	public void aVideoLeftInTheBackgroundBeforeItIsPlayedPlays() throws Exception
	{
		IPage view = openVideoFrom(ImUsers.create());
		View play = view.findViewById(cn.garmevio.facechat.R.id.iv_video_btn);
		// the app goes to the background and back before the video is played
		android.app.Instrumentation app = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
		// The pause and resume are driven through instrumentation, so the activity's own lifecycle
		// callbacks run as when the app leaves and returns.
		app.callActivityOnPause(m_activity);
		app.callActivityOnResume(m_activity);
		idle();
		play.performClick();
		idle();
		// it plays: its progress and the close button show
		assertEquals(View.VISIBLE, view.findViewById(cn.garmevio.facechat.R.id.fc_progress_bar).getVisibility());
		assertEquals(View.VISIBLE, view.findViewById(cn.garmevio.facechat.R.id.iv_msg_close).getVisibility());
	}

	@Test
	public void aMessagePastItsSelfDestroyTimeIsOnlyToldOf() throws Exception
	{
		ImUsers bob = ImUsers.create();
		assertTrue(bob.connect());
		ImUsers ann = login();
		MQTTChatMsg msg = new MQTTChatMsg();
		msg.type = "text";
		msg.txt_content = "gone in a second";
		// The message's extra carries an overdue_at value that the app reads.
		msg.extra = new org.json.JSONObject().put("overdue_at", 1).toString();
		assertEquals("0", bob.send(ann.id, msg).getString("code"));
		waitFor(() -> MQTTChat.getInstance().getMsgRecord(bob.id) != null);
		// The 2.5 seconds of real time let the message pass its self-destroy time before its row
		// is tapped.
		Thread.sleep(2500);
		RecyclerView list = openList(1);
		list.findViewHolderForAdapterPosition(0).itemView.performClick();
		waitFor(() -> m_activity.getFragmentManager().findFragmentByTag("msg_destroy") != null);
		// The tap shows the msg_destroy dialog instead of opening the view page, so the list stays
		// on top.
		assertTrue(MyFramework.GetTopPage() instanceof MsgListPage);
		android.app.AlertDialog told = (android.app.AlertDialog)((android.app.DialogFragment)m_activity.getFragmentManager().findFragmentByTag("msg_destroy")).getDialog();
		told.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> receipt(bob, "readed") != null);
		// Accepting the dialog sends the read receipt and marks the record read.
		assertEquals(1, MQTTChat.getInstance().getMsgRecord(bob.id)[0].readStatus);
	}

	@Test
	public void theSenderSeesTheReceiverTookAScreenshot() throws Exception
	{
		ImUsers bob = ImUsers.create();
		assertTrue(bob.connect());
		ImUsers ann = login();
		MQTTChatMsg msg = new MQTTChatMsg();
		msg.type = "text";
		msg.txt_content = "just for you";
		msg.sender = ann.id;
		msg.from = "client";
		msg.to = "client";
		msg.time = System.currentTimeMillis();
		// Ann sends to Bob herself. Status 1 on her record shows the send was acknowledged before
		// the receipt is faked.
		cn.garmevio.message.utils.FCMQChatUti.getInstance().sendMsgToClients(true, msg, new String[]{bob.id});
		waitFor(() -> !bob.received.isEmpty());
		waitFor(() -> MQTTChat.getInstance().getMsgRecord(bob.id)[0].msgStatus == 1);
		RecyclerView list = openList(1);
		// Bob's app tells Ann he took a screenshot of it
		MQTTChatMsg receipt = new MQTTChatMsg();
		receipt.type = "receipt";
		receipt.sender = bob.id;
		receipt.from = "client";
		receipt.to = "client";
		receipt.peer = ann.id;
		receipt.rec_msg_id = Long.parseLong(MQTTChat.getInstance().getMsgRecord(bob.id)[0].msg_id);
		// The receipt's type travels inside extra as receipt_type, and rec_msg_id points at Ann's
		// message.
		receipt.extra = new org.json.JSONObject().put("receipt_type", "captured").toString();
		receipt.time = System.currentTimeMillis();
		java.util.ArrayList<android.util.Pair<String, String>> pairs = new java.util.ArrayList<android.util.Pair<String, String>>();
		pairs.add(new android.util.Pair<String, String>("data", cn.garmevio.msglib.mqtt.MQTTNetworkUtils.msgToJsonStr(receipt, cn.garmevio.msglib.mqtt.MQTTNetworkUtils.SEND_MSG_TYPE_RECEIPT)));
		// The receipt is posted as Bob's client would send it, to the URL bob.joint builds from
		// the sender endpoint. It goes in as form data under the name data.
		new cn.garmevio.msglib.mqtt.HttpExecutor().openUrl2(bob.joint("http://im-send.chat.example/imcore/sender"), "POST", pairs, null, null, null);
		waitFor(() -> {
			RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
			// The row's type label is compared with the literal the list uses for a captured
			// message.
			return row != null && "被截屏".equals(((TextView)row.itemView.findViewById(cn.garmevio.facechat.R.id.tv_msg_type)).getText().toString());
		});
	}

	@Test
	public void aScreenshotOfAMessageTellsTheSender() throws Exception
	{
		ImUsers bob = ImUsers.create();
		assertTrue(bob.connect());
		ImUsers ann = login();
		assertEquals("0", bob.send(ann.id, "don't tell").getString("code"));
		// A file written under this pictures path while the view page is open is what the app
		// takes as a screenshot.
		java.io.File shots = new java.io.File(cn.garmevio.message.customView.ScreenshotObserver.PATH_UNDER_PICTURES);
		shots.mkdirs();
		RecyclerView list = openList(1);
		list.findViewHolderForAdapterPosition(0).itemView.performClick();
		waitFor(() -> MyFramework.GetTopPage() instanceof MsgViewNewPage);
		java.nio.file.Files.write(new java.io.File(shots, "Screenshot_1.png").toPath(), new byte[]{1});
		waitFor(() -> receipt(bob, "captured") != null);
		// The record turns to readStatus 4 after the captured receipt, and the page is closed only
		// then.
		waitFor(() -> MQTTChat.getInstance().getMsgRecord(bob.id)[0].readStatus == 4);
		// closing the page sends no second receipt
		MyFramework.GetTopPage().findViewById(cn.garmevio.facechat.R.id.iv_msg_close).performClick();
		waitFor(() -> MyFramework.GetTopPage() instanceof MsgListPage);
		// One real second for a late receipt to arrive; none must be of type readed.
		Thread.sleep(1000);
		assertEquals(null, receipt(bob, "readed"));
	}

	@Test
	public void picturesWhoseUploadFailedAreUploadedAgain() throws Exception
	{
		ImUsers ann = login();
		java.io.File pic = new java.io.File(m_activity.getFilesDir(), "failed.png");
		java.nio.file.Files.write(pic.toPath(), "a picture".getBytes());
		// Failed uploads are kept under this store as path-to-"1" entries. Only the first path is
		// a real file; the other two point nowhere.
		cn.garmevio.facechatlib.utis.FCAlbumMgr.Init("upload_cloud_fail_sp");
		cn.garmevio.facechatlib.utis.FCAlbumMgr.SetTagValue(m_activity, pic.getPath(), "1");
		// two pictures whose files are gone: whatever the map's order, one is reset before another entry is walked
		cn.garmevio.facechatlib.utis.FCAlbumMgr.SetTagValue(m_activity, "/sdcard/gone.png", "1");
		cn.garmevio.facechatlib.utis.FCAlbumMgr.SetTagValue(m_activity, "/sdcard/gone2.png", "1");
		cn.garmevio.facechatlib.utis.FCAlbumMgr.Save(m_activity);
		// The service is run directly, as Robolectric does not start it on its own.
		Robolectric.buildService(cn.garmevio.message.service.UploadPicService.class).create().startCommand(0, 1);
		org.json.JSONObject p = new org.json.JSONObject().put("user_id", ann.id).put("access_token", FCTagMgr.GetTagValue(m_activity, FCTags.ACCESS_TOKEN));
		cn.garmevio.facechatlib.FCLogin.FCBizConfig config = cn.garmevio.facechatlib.FCLogin.FCBizConfig.getInstance();
		waitFor(() -> {
			try
			{
				// The server's photo list is polled with Ann's id and token. One result means only
				// the picture that exists was uploaded. Afterwards, the wait below expects the
				// failed list to be empty and the local file to be deleted.
				return new org.json.JSONObject(cn.garmevio.apiManage.utils.ServerJsonUtil.get(config.getPhotoListAPi(), config.getApiVer(), config.getAppName(), p))
						.getJSONObject("data").getJSONArray("result").length() == 1;
			}
			catch(Exception e)
			{
				throw new RuntimeException(e);
			}
		});
		// both are off the list, and the uploaded picture is deleted
		waitFor(() -> cn.garmevio.facechatlib.utis.FCAlbumMgr.getFailPicCount(m_activity) == 0 && !pic.exists());
	}

	@Test
	public void aFailedMessageIsSentAgainWhenItsRowIsTapped() throws Exception
	{
		ImUsers bob = ImUsers.create();
		assertTrue(bob.connect());
		ImUsers ann = login();
		// the IM server refuses the send: it stays on the list as failed
		String auth = Constant.mqttAuth;
		// Only the access token inside the MQTT auth JSON is replaced, and the original string is
		// kept so it can be put back.
		Constant.mqttAuth = new org.json.JSONObject(auth).put("access_token", "0000").toString();
		MQTTChatMsg msg = new MQTTChatMsg();
		msg.type = "text";
		msg.txt_content = "once more";
		msg.sender = ann.id;
		msg.from = "client";
		msg.to = "client";
		msg.time = System.currentTimeMillis();
		cn.garmevio.message.utils.FCMQChatUti.getInstance().sendMsgToClients(true, msg, new String[]{bob.id});
		waitFor(() -> {
			MQTTChatMsg[] sent = MQTTChat.getInstance().getMsgRecord(bob.id);
			// msgStatus 0 is the state the test takes as a failed send left in the list.
			return sent != null && sent[0].msgStatus == 0;
		});
		// The auth is restored before the tap, so the resend goes through and reaches Bob.
		Constant.mqttAuth = auth;
		RecyclerView list = openList(1);
		list.findViewHolderForAdapterPosition(0).itemView.performClick();
		waitFor(() -> !bob.received.isEmpty());
		assertEquals("once more", bob.received.get(0).txt_content);
		waitFor(() -> MQTTChat.getInstance().getMsgRecord(bob.id)[0].msgStatus == 1);
	}

	@Test
	public void anExpiredLoginFetchesNoIMTokenAndLogsOut() throws Exception
	{
		ImUsers me = ImUsers.create();
		// The user logs in with the stub, but this test does not call login(), so no IM connection
		// is made.
		me.login();
		// neither the access token nor the token that would refresh it is taken any more
		FCTagMgr.SetTagValue(m_activity, FCTags.ACCESS_TOKEN, "0000");
		FCTagMgr.SetTagValue(m_activity, FCTags.REFRESH_TOKEN, "0000");
		FCTagMgr.Save(m_activity);
		// The expired token and refresh token are saved before the token service runs, so it reads
		// them.
		MsgRecordUtil.startQueryService(m_activity, true);
		android.content.Intent started = shadowOf(m_activity).getNextStartedService();
		Robolectric.buildService(RequestIMTokenService.class, started).create().startCommand(0, 1);
		waitFor(() -> "true".equals(FCTagMgr.GetTagValue(m_activity, FCTags.IS_USER_TOKEN_EXPIRE)));
		// With the expired flag set, the test also asserts that no IM connection was opened.
		assertTrue(!MQTTChat.getInstance().isConnected());
	}

	@Test
	public void aLostNetworkShowsTheTip() throws Exception
	{
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager)m_activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// A null active network is no connection; the broadcast makes the app check again.
		shadowOf(cm).setActiveNetworkInfo(null);
		m_activity.sendBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		// The tip is found by its text anywhere in the window, since it is not looked up by id.
		TextView tip = findText((android.view.ViewGroup)m_activity.getWindow().getDecorView(), "网络连接中...");
		assertTrue(tip != null && tip.getVisibility() == View.VISIBLE);
		shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, true));
		m_activity.sendBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		// The same tip view is hidden after Wi-Fi returns, not replaced.
		assertEquals(View.GONE, tip.getVisibility());
	}

	static TextView findText(android.view.ViewGroup group, String text)
	{
		// Depth-first in child order, returning the first TextView whose text matches exactly;
		// Button is a TextView subclass and can match too. Null when nothing matches.
		for(int i = 0; i < group.getChildCount(); i++)
		{
			View v = group.getChildAt(i);
			if(v instanceof TextView && text.equals(((TextView)v).getText().toString()))
			{
				return (TextView)v;
			}
			if(v instanceof android.view.ViewGroup)
			{
				TextView found = findText((android.view.ViewGroup)v, text);
				if(found != null)
				{
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void messagePageOpensATextMessage() throws Exception
	{
		IPage page = open(cn.garmevio.message.site.MessagePageSite.class, null);
		ListView list = page.findViewById(cn.garmevio.facechat.R.id.list_message);
		// row type 3 is a text message
		list.performItemClick(null, 3, 3);
		// The click is at position 3 with id 3 and no view; the page on top must show that row's
		// text.
		idle();
		assertTrue(MyFramework.GetTopPage() instanceof TextMessagePage);
		TextView text = MyFramework.GetTopPage().findViewById(cn.garmevio.facechat.R.id.tv_showMsg);
		assertEquals("你好，很高兴认识你", text.getText().toString());
	}

	@Test
	public void checkAllChecksTheMessagesOffScreenToo() throws Exception
	{
		IPage page = open(cn.garmevio.message.site.MessagePageSite.class, null);
		page.findViewById(cn.garmevio.facechat.R.id.tv_editMessage).performClick();
		// The edit button puts the list into check mode before check-all is tapped.
		idle();
		ListView list = page.findViewById(cn.garmevio.facechat.R.id.list_message);
		int last = list.getAdapter().getCount() - 1;
		// The last row must be off screen, or the test would not cover rows outside the view.
		assertTrue(list.getLastVisiblePosition() < last);
		page.findViewById(cn.garmevio.facechat.R.id.btn_checkAll).performClick();
		idle();
		// the last message as the list shows it when scrolled to
		View row = list.getAdapter().getView(last, null, list);
		// getView with no convertView builds the row from the adapter's data, so it is checked
		// only if check-all changed the data, not just the visible rows.
		assertTrue(((CheckBox)row.findViewById(cn.garmevio.facechat.R.id.cb_deleteItems)).isChecked());
	}
}
