package cn.garmevio.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.contacts.utils.ContactsDbUtils;
import cn.garmevio.contacts.utils.FriendNoticeDbUtils;
import cn.garmevio.contacts.site.AddContactsPageSite;
import cn.garmevio.contacts.site.LocationPageSite;
import cn.garmevio.contacts.site.MyContactsPageSite;
import cn.garmevio.contacts.site.SearchFriendPageSite;
import cn.garmevio.facechat.MainActivity;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.qrcode.decode.CreateDCode;
import cn.garmevio.facechatlib.qrcode.encode.QRCodeEncoder;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.message.service.RequestIMTokenService;
import cn.garmevio.message.utils.MsgRecordUtil;
import cn.garmevio.msglib.mqtt.ImUsers;
import cn.garmevio.msglib.mqtt.MQTTChat;
import cn.garmevio.msglib.utils.Constant;
import cn.garmevio.qrcode.CapturePage;
import cn.garmevio.qrcode.site.CapturePageSite;
import cn.garmevio.qrcode.site.QRcodePageSite;
import cn.garmevio.share.entity.InvitationDetailInfo;
import cn.garmevio.share.utils.ShareBiz;

import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * What the contacts pages' tests share: MainActivity started, two users (Ann, then Bob, logged in)
 * registered with the stub backend, pages opened through their sites, what the backend holds.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class ContactsPagesBase
{
	protected ActivityController<MainActivity> m_controller;
	protected MainActivity m_activity;
	protected TestUsers m_ann;
	protected String m_annFace;
	protected TestUsers m_bob;
	protected String m_bobFace;

	@Before
	public void setUp() throws Exception
	{
		// a fresh process: no IM connection, and the databases of the previous test's user are not kept
		ImUsers.init();
		ContactsDbUtils.mContactsDbUtils = null;
		FriendNoticeDbUtils.mFriendNotceDb = null;
		// the app starts as a new process does
		MyFramework.s_firstOnCreate = true;
		MainActivity.s_downloader = null;
		m_controller = Robolectric.buildActivity(MainActivity.class).setup();
		m_activity = m_controller.get();
		idle();
		m_ann = TestUsers.create("Ann", "女");
		m_annFace = FCTagMgr.GetTagValue(m_activity, FCTags.FACE_ACCOUNT);
		m_bob = TestUsers.create("Bob", "男");
		m_bobFace = FCTagMgr.GetTagValue(m_activity, FCTags.FACE_ACCOUNT);
	}

	@After
	public void tearDown()
	{
		// the user logs out of the IM server, as the app does on logout
		if(MQTTChat.getInstance().isConnected())
		{
			MQTTChat.getInstance().logout(Constant.myId);
		}
		// and its pages close, as when the app quits
		Framework.Quit();
	}

	/** The app fetches the logged-in user's IM token and connects, as it does after a login. */
	protected void connectIm(TestUsers u) throws Exception
	{
		MsgRecordUtil.startQueryService(m_activity, true);
		Intent started = shadowOf(m_activity).getNextStartedService();
		while(!RequestIMTokenService.class.getName().equals(started.getComponent().getClassName()))
		{
			started = shadowOf(m_activity).getNextStartedService();
		}
		Robolectric.buildService(RequestIMTokenService.class, started).create().startCommand(0, 1);
		await(() -> MQTTChat.getInstance().isConnected() && u.userId.equals(Constant.myId));
	}

	/** The logged-in user adds the one with that face account from the search page, as the app does. */
	protected void addFromSearch(String face) throws Exception
	{
		HashMap<String, Object> params = new HashMap<>();
		params.put("keyword", face);
		IPage search = open(SearchFriendPageSite.class, params);
		ListView found = search.findViewById(R.id.list_friends);
		await(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
		View row = found.getAdapter().getView(0, null, found);
		row.findViewById(R.id.btn_addContacts).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_enter).performClick();
		await(() -> "已添加".contentEquals(((TextView)row.findViewById(R.id.tv_friendState)).getText()));
	}

	protected static void idle()
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	protected static <T> T await(Callable<T> cond) throws Exception
	{
		long end = System.currentTimeMillis() + 30000;
		while(System.currentTimeMillis() < end)
		{
			idle();
			T value = cond.call();
			if(value != null && !Boolean.FALSE.equals(value))
			{
				return value;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	protected IPage open(Class<? extends BaseSite> site, HashMap<String, Object> params)
	{
		MyFramework.SITE_Open(m_activity, site, params, Framework.ANIM_NONE);
		idle();
		return MyFramework.GetTopPage();
	}

	/** The friends the backend holds for a user, and the notices waiting for them. */
	protected static JSONObject held(TestUsers u) throws Exception
	{
		return TestUsers.stub("/stub/friends?user=" + u.userId);
	}

	protected static boolean hasFriend(TestUsers u, TestUsers friend) throws Exception
	{
		JSONArray friends = held(u).getJSONArray("friends");
		for(int i = 0; i < friends.length(); i++)
		{
			if(friends.getJSONObject(i).getString("id").equals(friend.userId))
			{
				return true;
			}
		}
		return false;
	}
}
