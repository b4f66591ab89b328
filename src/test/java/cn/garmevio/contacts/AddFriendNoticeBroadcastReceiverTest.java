/*
 * Two Robolectric tests on friend notices, built on the shared page setup from ContactsPagesBase.
 * One test has Bob's request stored by the backend before Ann logs in, then sends Cid's while her
 * contacts page is open, and counts the rows the page shows. The other registers the receiver on a
 * handler that records each message code, then sends the three notice broadcasts.
 */
package cn.garmevio.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import android.support.v7.widget.RecyclerView;

import cn.garmevio.contacts.site.MyContactsPageSite;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.FCLogin.FCBizConfig;
import cn.garmevio.framework.IPage;
import cn.garmevio.msglib.mqtt.SysIMDb;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The friend-notice broadcasts reach the contacts page's handler as 101 (request), 102 (accepted)
 * and 103 (new medal); a friend request pushed over the IM server reaches the open contacts page.
 */
@RunWith(RobolectricTestRunner.class)
public class AddFriendNoticeBroadcastReceiverTest extends ContactsPagesBase
{
	@Test
	public void aRequestShowsOnTheOpenContactsPage() throws Exception
	{
		TestUsers cid = TestUsers.create("Cid", "男");
		String addFriend = FCBizConfig.getInstance().getmAddFriendApi();
		// Bob's request is stored before Ann logs in, so the page must list it once it loads; a
		// status code of 0 confirms the backend accepted it.
		assertEquals(0, m_bob.calls(addFriend, "friend_id", m_ann.userId, "msg", "hi").getJSONObject("data").getJSONObject("status").getInt("code"));
		m_ann.login();
		connectIm(m_ann);
		IPage contacts = open(MyContactsPageSite.class, null);
		RecyclerView notices = contacts.findViewById(R.id.list_addfriend_notice);
		// The adapter stays null until the page has loaded its notices, so the null check comes
		// before the count.
		await(() -> notices.getAdapter() != null && notices.getAdapter().getItemCount() == 1);
		// Cid's request, while Ann looks at her contacts
		cid.calls(addFriend, "friend_id", m_ann.userId, "msg", "hello");
		// Nothing reopens the page, so a count of 2 means the IM push added Cid's row to the open
		// list.
		await(() -> notices.getAdapter().getItemCount() == 2);
	}

	@Test
	public void noticesReachTheHandler()
	{
		Context ctx = RuntimeEnvironment.getApplication();
		List<Integer> what = new ArrayList<>();
		// The handler runs on the main looper, so nothing is recorded until that looper is idled.
		AddFriendNoticeBroadcastReceiver receiver = new AddFriendNoticeBroadcastReceiver(new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				what.add(msg.what);
			}
		});
		IntentFilter filter = new IntentFilter();
		filter.addAction(SysIMDb.REQUEST_TO_FRIEND);
		filter.addAction(SysIMDb.ACCEPT_TO_FRIEND);
		filter.addAction(SysIMDb.GET_NEW_MEDAL);
		ctx.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		ctx.sendBroadcast(new Intent(SysIMDb.ACCEPT_TO_FRIEND));
		ctx.sendBroadcast(new Intent(SysIMDb.REQUEST_TO_FRIEND));
		ctx.sendBroadcast(new Intent(SysIMDb.GET_NEW_MEDAL));
		// Delivers the queued broadcasts and the handler messages; without it the list stays
		// empty.
		shadowOf(Looper.getMainLooper()).idle();
		// The codes follow the send order (accept, request, medal), not numeric order, so each
		// action maps to its own code.
		assertEquals(List.of(102, 101, 103), what);
	}
}
