/*
 * Drives the contacts, friend search, location and add-contacts pages end to end under
 * Robolectric: each test opens a page through its site with open, acts on its views by clicks and
 * setText, then polls with await until the backend record (held, hasFriend, stub endpoints) and
 * the views agree. Which of m_ann and m_bob last called login decides whose id and token the pages
 * use, so a test logs a user in before opening that user's page. Rows are built straight from the
 * adapter, or the RecyclerView is measured and laid out first when a real holder is needed.
 * PhoneBook serves the address book under the contacts authority, and assertInvitation checks the
 * SMS intent the pages start against the user's own invitation from ShareBiz.
 */
package cn.garmevio.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.garmevio.album.FaceChatAlbumPage;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.camera.CameraPage;
import cn.garmevio.contacts.site.AddContactsPageSite;
import cn.garmevio.contacts.site.LocationPageSite;
import cn.garmevio.contacts.site.MyContactsPageSite;
import cn.garmevio.contacts.site.SearchFriendPageSite;
import cn.garmevio.facechat.MainActivity;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.FCLogin.FCBizConfig;
import cn.garmevio.facechatlib.qrcode.decode.CreateDCode;
import cn.garmevio.facechatlib.qrcode.encode.QRCodeEncoder;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.qrcode.CapturePage;
import cn.garmevio.qrcode.site.CapturePageSite;
import cn.garmevio.qrcode.site.QRcodePageSite;
import cn.garmevio.share.entity.InvitationDetailInfo;
import cn.garmevio.share.utils.ShareBiz;

import java.util.ArrayList;
import java.time.Duration;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The contacts pages as the app runs them: each page opened through its site and used through its
 * views; then what the backend holds and what the pages show.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsPagesTest extends ContactsPagesBase
{
	@Test
	public void searchAddAndAgree() throws Exception
	{
		// The keyword param makes the search page run a search as soon as it opens, so no typing
		// or search button is needed here.
		HashMap<String, Object> params = new HashMap<>();
		params.put("keyword", m_annFace);
		IPage page = open(SearchFriendPageSite.class, params);
		ListView list = page.findViewById(R.id.list_friends);
		// Waits for exactly one hit, Ann, before reading row 0; reading earlier would find no
		// adapter or an empty one.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// getView with no convertView builds a fresh row outside any layout, and its button still
		// holds the adapter's click listener, so the click below acts on Ann.
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.btn_addContacts).performClick();
		// The add click opens a message dialog; getLatestDialog returns the newest dialog shown,
		// which is that one.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText)dialog.findViewById(R.id.ev_msgInput)).setText("hi Ann");
		dialog.findViewById(R.id.iv_enter).performClick();
		await(() -> hasFriend(m_bob, m_ann));
		// Bob's request is stored as the first entry of Ann's notices, with Bob's id in from and
		// the request type checked below.
		JSONObject notice = held(m_ann).getJSONArray("notices").getJSONObject(0);
		assertEquals(m_bob.userId, notice.getString("from"));
		assertEquals("request_to_friend", notice.getString("type"));

		// Ann sees the request on her contacts page and agrees
		m_ann.login();
		// Opened after Ann's login, so the contacts page loads her notices, not Bob's.
		IPage contacts = open(MyContactsPageSite.class, null);
		RecyclerView notices = contacts.findViewById(R.id.list_addfriend_notice);
		await(() -> notices.getAdapter() != null && notices.getAdapter().getItemCount() == 1);
		// A RecyclerView holds no children until it is laid out, so the holder is made and bound
		// by hand to get a row for position 0.
		RecyclerView.ViewHolder holder = notices.getAdapter().createViewHolder(notices, notices.getAdapter().getItemViewType(0));
		notices.getAdapter().bindViewHolder(holder, 0);
		holder.itemView.findViewById(R.id.btn_addContacts).performClick();
		// Agreeing both makes the friendship and, as the next assertion requires, drops the notice
		// from Ann's record.
		await(() -> hasFriend(m_ann, m_bob));
		assertEquals(0, held(m_ann).getJSONArray("notices").length());
	}

	/** Where a view is on the screen. */
	public static Rect onScreen(View v)
	{
		// getLocationOnScreen fills this with the view's left and top in screen pixels.
		int[] at = new int[2];
		v.getLocationOnScreen(at);
		// The rect spans from left and top by the view's size; a view at (10, 20) sized 100 by 40
		// gives Rect(10, 20, 110, 60).
		return new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anAgreedRequestOffersTheChatBesideTheSender() throws Exception
	{
		// addFromSearch leaves Bob's request waiting in Ann's notices, as searchAddAndAgree does
		// step by step.
		addFromSearch(m_annFace);
		m_ann.login();
		IPage contacts = open(MyContactsPageSite.class, null);
		RecyclerView notices = contacts.findViewById(R.id.list_addfriend_notice);
		// The lambda yields null until the list has laid out a holder for position 0, so await
		// keeps polling and then hands back that row's view.
		View row = await(() -> notices.findViewHolderForAdapterPosition(0) == null ? null : notices.findViewHolderForAdapterPosition(0).itemView);
		row.findViewById(R.id.btn_addContacts).performClick();
		TextView chat = row.findViewById(R.id.tv_friendState);
		// After the agree, the state label of the same row switches to the chat text; the test
		// polls because the change comes with the server's answer.
		await(() -> "与TA聊天".contentEquals(chat.getText()));
		// Rect.intersects counts only overlap of positive area, so the chat label may touch the
		// account label's edge but not cover it.
		assertFalse(Rect.intersects(onScreen(chat), onScreen(row.findViewById(R.id.tv_face_account))));
	}

	@Test
	public void remarkAndDeleteAFriend() throws Exception
	{
		// Bob adds Ann and stays logged in, so the contacts page below is his and lists her.
		addFromSearch(m_annFace);
		IPage contacts = open(MyContactsPageSite.class, null);
		ListView list = contacts.findViewById(R.id.list_myContacts);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// Waits just over a second before each item click, as every item click on these contact
		// lists in this class does.
		Thread.sleep(1100);
		// The click opens the friend's dialog; its settings button then shows the remark, delete
		// and block actions used below.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_setting).performClick();
		// idle runs the main looper so the settings view is in place before its buttons are
		// clicked.
		idle();
		dialog.findViewById(R.id.btn_toRemark).performClick();
		((EditText)dialog.findViewById(R.id.ev_addressInput)).setText("Annie");
		dialog.findViewById(R.id.btn_remakName).performClick();
		// The remark lands on Bob's side of the friendship, in the first entry of his friends.
		await(() -> "Annie".equals(held(m_bob).getJSONArray("friends").getJSONObject(0).getString("remark")));

		Thread.sleep(1100);
		// The row is rebuilt and clicked again because the dialog from the remark step is not
		// reused; getLatestDialog picks the new one.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_setting).performClick();
		idle();
		dialog.findViewById(R.id.btn_deleteFriend).performClick();
		// Deleting removes Ann from Bob's friends, which hasFriend(m_bob, m_ann) reports.
		await(() -> !hasFriend(m_bob, m_ann));
	}

	@Test
	public void blockAFriend() throws Exception
	{
		addFromSearch(m_annFace);
		// blocking goes through the IM server
		connectIm(m_bob);
		IPage contacts = open(MyContactsPageSite.class, null);
		ListView list = contacts.findViewById(R.id.list_myContacts);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		Thread.sleep(1100);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_setting).performClick();
		idle();
		dialog.findViewById(R.id.btn_shieldFriend).performClick();
		// The shields endpoint returns Bob's blocked users as a JSON array; the test only needs
		// Ann's id somewhere in its text.
		await(() -> TestUsers.stubArray("/stub/im/shields?user_id=" + m_bob.userId).toString().contains(m_ann.userId));
		// she leaves the list, and the search names her blocked
		await(() -> contacts.findViewById(R.id.ll_contacts).getVisibility() == View.GONE);
		HashMap<String, Object> params = new HashMap<>();
		params.put("keyword", m_annFace);
		IPage search = open(SearchFriendPageSite.class, params);
		ListView found = search.findViewById(R.id.list_friends);
		await(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
		// A blocked user still turns up in the search, with the state label set to the blocked
		// text.
		assertEquals("已屏蔽", ((TextView)found.getAdapter().getView(0, null, found).findViewById(R.id.tv_friendState)).getText().toString());
	}

	@Test
	public void anAcceptOpensTheChat() throws Exception
	{
		// Ann has asked Bob, who is in her contacts
		m_ann.login();
		// Ann, logged in, sends the request to Bob from the search page.
		addFromSearch(m_bobFace);
		// Bob's add tells her he accepted
		m_bob.calls(FCBizConfig.getInstance().getmAddFriendApi(), "friend_id", m_ann.userId, "msg", "");
		IPage contacts = open(MyContactsPageSite.class, null);
		RecyclerView notices = contacts.findViewById(R.id.list_addfriend_notice);
		await(() -> notices.getAdapter() != null && notices.getAdapter().getItemCount() == 1);
		// The single notice must be of view type 1 for the click below to open the chat.
		assertEquals(1, notices.getAdapter().getItemViewType(0));
		// Measuring and laying out at 720 by 1280 makes the list create its holders, so
		// findViewHolderForAdapterPosition(0) below returns one instead of null.
		notices.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		notices.layout(0, 0, 720, 1280);
		notices.findViewHolderForAdapterPosition(0).itemView.performClick();
		// Opening the accepted notice removes it from Ann's record and leaves the camera page on
		// top.
		await(() -> held(m_ann).getJSONArray("notices").length() == 0);
		await(() -> MyFramework.GetTopPage() instanceof CameraPage);
	}

	@Test
	public void aPullBringsFriendsAddedElsewhere() throws Exception
	{
		// Ann added Bob on another phone
		m_ann.login();
		// Ann's add goes straight to the api, so the already open contacts page learns of it only
		// through a refresh.
		m_ann.calls(FCBizConfig.getInstance().getmAddFriendApi(), "friend_id", m_bob.userId, "msg", "hi");
		IPage contacts = open(MyContactsPageSite.class, null);
		ListView list = contacts.findViewById(R.id.list_myContacts);
		// the pull, as the refresh layout ends it
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener)listener.get(contacts.findViewById(R.id.swipe_layout))).onRefresh();
		// After the refresh loads Bob, the list shows him and its section is made visible.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals(View.VISIBLE, contacts.findViewById(R.id.ll_contacts).getVisibility());
	}

	@Test
	public void ignoreARequest() throws Exception
	{
		addFromSearch(m_annFace);
		m_ann.login();
		IPage contacts = open(MyContactsPageSite.class, null);
		RecyclerView notices = contacts.findViewById(R.id.list_addfriend_notice);
		await(() -> notices.getAdapter() != null && notices.getAdapter().getItemCount() == 1);
		// Laid out so that the rows and the views of their swipe menus exist as children for
		// findViewsWithText.
		notices.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		notices.layout(0, 0, 720, 1280);
		// the row's swipe menu
		ArrayList<View> ignore = new ArrayList<>();
		// FIND_VIEWS_WITH_TEXT collects views whose text contains the ignore word; the first match
		// belongs to the only notice.
		notices.findViewsWithText(ignore, "忽略", View.FIND_VIEWS_WITH_TEXT);
		((View)ignore.get(0).getParent()).performClick();
		// Ignoring removes the notice on the server, then from the list, and shows the ignored
		// toast.
		await(() -> held(m_ann).getJSONArray("notices").length() == 0);
		await(() -> notices.getAdapter().getItemCount() == 0);
		assertEquals("已忽略", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ignoreAllRequests() throws Exception
	{
		addFromSearch(m_annFace);
		m_ann.login();
		IPage contacts = open(MyContactsPageSite.class, null);
		RecyclerView notices = contacts.findViewById(R.id.list_addfriend_notice);
		await(() -> notices.getAdapter() != null && notices.getAdapter().getItemCount() == 1);
		// The read-all button clears every notice at once; the notice section is then hidden and
		// no friendship is made.
		contacts.findViewById(R.id.btn_markReadAll).performClick();
		await(() -> held(m_ann).getJSONArray("notices").length() == 0);
		await(() -> contacts.findViewById(R.id.ll_notice).getVisibility() == View.GONE);
		assertFalse(hasFriend(m_ann, m_bob));
	}

	/** Ann is added from the search; my contacts then list her. */
	IPage contactsWithAnn() throws Exception
	{
		// Bob adds Ann and stays logged in, so the list that has one row when this returns is
		// Bob's.
		addFromSearch(m_annFace);
		IPage contacts = open(MyContactsPageSite.class, null);
		ListView list = contacts.findViewById(R.id.list_myContacts);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		return contacts;
	}

	@Test
	public void searchMyContacts() throws Exception
	{
		IPage contacts = contactsWithAnn();
		EditText keyword = contacts.findViewById(R.id.act_keyWord);
		ListView results = contacts.findViewById(R.id.list_searchContacts);
		TextView label = contacts.findViewById(R.id.tv_showKeyWord);
		// The search of my contacts runs as the text changes, so idle is enough and no await is
		// needed; "nn" is part of Ann's name and finds her.
		keyword.setText("nn");
		idle();
		assertEquals(1, results.getAdapter().getCount());
		// a Chinese keyword is shown in pinyin for the search of all users, and matches no friend
		keyword.setText("安");
		idle();
		assertEquals("an", label.getText().toString());
		assertEquals(0, results.getAdapter().getCount());
		// Tapping the search-all-users row moves on to the friend search page, checked as the new
		// top page.
		contacts.findViewById(R.id.rl_searchFriend).performClick();
		idle();
		assertEquals(SearchFriendPage.class, MyFramework.GetTopPage().getClass());
	}

	@Test
	public void aFriendDeletedFromMySearchStaysGone() throws Exception
	{
		IPage contacts = contactsWithAnn();
		EditText keyword = contacts.findViewById(R.id.act_keyWord);
		ListView results = contacts.findViewById(R.id.list_searchContacts);
		// "A" matches Ann, so the results list holds her row for the click below.
		keyword.setText("A");
		idle();
		Thread.sleep(1100);
		results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_setting).performClick();
		idle();
		dialog.findViewById(R.id.btn_deleteFriend).performClick();
		await(() -> !hasFriend(m_bob, m_ann));
		// Deleting her must also empty the results already on screen, not just the backend record.
		await(() -> results.getAdapter().getCount() == 0);
		// the next letter searches her no more
		keyword.setText("An");
		idle();
		assertEquals(0, results.getAdapter().getCount());
	}

	@Test
	public void aSearchThatFindsNobodyClearsTheLastOne() throws Exception
	{
		HashMap<String, Object> params = new HashMap<>();
		params.put("keyword", m_annFace);
		IPage page = open(SearchFriendPageSite.class, params);
		ListView list = page.findViewById(R.id.list_friends);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		((EditText)page.findViewById(R.id.et_keyWord)).setText("13900000009");
		page.findViewById(R.id.tv_search).performClick();
		await(() -> ShadowToast.showedToast("未搜索到相关用户信息"));
		// Either the list loses its adapter or the adapter is emptied; both count as clearing
		// Ann's earlier hit.
		assertTrue(list.getAdapter() == null || list.getAdapter().getCount() == 0);
	}

	@Test
	public void renameAndCleanMyLocation() throws Exception
	{
		LocationManager lm = (LocationManager)m_activity.getSystemService(Context.LOCATION_SERVICE);
		// With the GPS provider enabled and the isOpenLbs preference on, the page goes straight to
		// locating and sending the fix.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		m_activity.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().putBoolean("isOpenLbs", true).commit();
		// The fix the app gets is taken from this property as latitude,longitude; nearbyUsers
		// shows that "unknown" yields a failed fix.
		System.setProperty("amap.location", "22.5450,114.0600");
		IPage page = open(LocationPageSite.class, null);
		// Sending the fix sets location on Bob's record.
		await(() -> held(m_bob).getBoolean("location"));
		// the place's name, sent with a new fix
		page.findViewById(R.id.btn_toEdite).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText)dialog.findViewById(R.id.ev_addressInput)).setText("南山");
		// The edited name is sent together with a new fix, and on success the page title shows it.
		dialog.findViewById(R.id.iv_updateLocation).performClick();
		await(() -> ShadowToast.showedToast("更新成功"));
		assertEquals("南山", ((TextView)page.findViewById(R.id.tv_showLocation)).getText().toString());

		page.findViewById(R.id.btn_set).performClick();
		// Both popup lookups ask for the latest popup window, since the first click may replace
		// the menu with a new popup that holds the clean action.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_showClean).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_cleanLocation).performClick();
		// Cleaning clears location on the record and leaves the page, so some other page is then
		// on top.
		await(() -> !held(m_bob).getBoolean("location"));
		await(() -> MyFramework.GetTopPage() != page);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// The property is cleared so the fix set here does not reach a later test.
		System.clearProperty("amap.location");
	}

	@Test
	public void nearbyUsers() throws Exception
	{
		LocationManager lm = (LocationManager)m_activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Ann was here a moment ago: her first visit asks for the place's name, which turns location on
		m_ann.login();
		System.setProperty("amap.location", "22.5450,114.0600");
		IPage annPage = open(LocationPageSite.class, null);
		// Ann's pref is not set, so her first visit shows the place-name dialog, and sending it
		// turns her location on.
		Dialog place = ShadowDialog.getLatestDialog();
		((EditText)place.findViewById(R.id.ev_addressInput)).setText("深圳南山");
		place.findViewById(R.id.iv_updateLocation).performClick();
		await(() -> held(m_ann).getBoolean("location"));
		// Leaving Ann's page before Bob's login keeps it from staying on top while his page opens.
		annPage.onBack();
		idle();

		m_bob.login();
		// Bob's fix is a few hundred metres from Ann's, so she is expected among his nearby users.
		System.setProperty("amap.location", "22.5431,114.0579");
		IPage page = open(LocationPageSite.class, null);
		RecyclerView near = page.findViewById(R.id.recycler);
		// At least one rather than exactly one, because the loop below picks Ann out by name from
		// all rows.
		await(() -> near.getAdapter() != null && near.getAdapter().getItemCount() >= 1);
		// Bob sees her, at her place's name, and adds her
		RecyclerView.Adapter users = near.getAdapter();
		RecyclerView.ViewHolder ann = null;
		for(int i = 0; i < users.getItemCount(); i++)
		{
			RecyclerView.ViewHolder row = users.createViewHolder(near, users.getItemViewType(i));
			users.bindViewHolder(row, i);
			// Every row is built and bound, and ann keeps the last one named Ann; with no such row
			// it stays null and the next line fails.
			ann = "Ann".contentEquals(((TextView)row.itemView.findViewById(R.id.tv_userName)).getText()) ? row : ann;
		}
		assertEquals("深圳南山", ((TextView)ann.itemView.findViewById(R.id.tv_location)).getText().toString());
		ann.itemView.findViewById(R.id.btn_addFriend).performClick();
		await(() -> hasFriend(m_bob, m_ann));
		// only men: nobody
		page.findViewById(R.id.btn_set).performClick();
		// Filtering to men empties the list and brings the toast that no more online users are
		// nearby.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_showMan).performClick();
		await(() -> near.getAdapter().getItemCount() == 0);
		assertEquals("附近没有更多在线用户", ShadowToast.getTextOfLatestToast());
		page.onBack();
		idle();

		// no fix to be had
		System.setProperty("amap.location", "unknown");
		open(LocationPageSite.class, null);
		await(() -> "定位失败".equals(ShadowToast.getTextOfLatestToast()));
		System.clearProperty("amap.location");
	}



	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void nearbyCardAndTitleAreReadable() throws Exception
	{
		// Ann was here a moment ago; Bob looks around
		m_ann.calls(FCBizConfig.getInstance().getmSubmitLocationApi(), "lat", "22.5450", "log", "114.0600", "position", "深圳南山");
		LocationManager lm = (LocationManager)m_activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		m_activity.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().putBoolean("isOpenLbs", true).commit();
		System.setProperty("amap.location", "22.5431,114.0579");
		IPage page = open(LocationPageSite.class, null);
		RecyclerView near = page.findViewById(R.id.recycler);
		// Waits for a laid-out card at position 0; NATIVE graphics mode gives real text layout and
		// bitmap pixels for the checks below.
		View card = await(() -> near.findViewHolderForAdapterPosition(0) == null ? null : near.findViewHolderForAdapterPosition(0).itemView);
		System.clearProperty("amap.location");
		// the add button's word fits in it, over art that is a plain shape
		Button add = card.findViewById(R.id.btn_addFriend);
		// The text layout's height must fit in the button's height less its total top and bottom
		// padding, so the word is not cut off.
		assertTrue(add.getLayout().getHeight() <= add.getHeight() - add.getTotalPaddingTop() - add.getTotalPaddingBottom());
		Bitmap art = ((BitmapDrawable)add.getBackground()).getBitmap();
		for(int x = 0; x < art.getWidth(); x++)
		{
			// Every pixel across the middle row of the background bitmap must equal the top-left
			// pixel, so that row is one flat colour.
			assertEquals(art.getPixel(0, 0), art.getPixel(x, art.getHeight() / 2));
		}
		// the title stands clear of the buttons beside it
		Rect title = onScreen(page.findViewById(R.id.tv_showLocation));
		// Both checks compare on-screen rects, so a title that runs into either button fails.
		assertFalse(Rect.intersects(title, onScreen(page.findViewById(R.id.btn_set))));
		assertFalse(Rect.intersects(title, onScreen(page.findViewById(R.id.btn_toBack))));
	}

	@Test
	public void addContactsPageInvitesAndLeads() throws Exception
	{
		IPage page = open(AddContactsPageSite.class, null);
		page.findViewById(R.id.iv_page_addcontacts_weixin).performClick();
		// the invitation comes from the server, then WeChat, missing here, says so
		await(() -> ShadowToast.showedToast("还没有安装微信，需要安装后才能分享。"));
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());

		page.findViewById(R.id.rlayout_page_addContacts_fromFace).performClick();
		idle();
		assertEquals(SearchFriendPage.class, MyFramework.GetTopPage().getClass());
		// Going back from the search page returns to the add-contacts page for the next click.
		MyFramework.GetTopPage().onBack();
		idle();
		page.findViewById(R.id.rlayout_page_addContacts_fromQRcode).performClick();
		idle();
		assertEquals(CapturePage.class, MyFramework.GetTopPage().getClass());
		// its album button opens the user's album
		ArrayList<View> album = new ArrayList<>();
		// The album button is found by its text on the capture page rather than by id.
		MyFramework.GetTopPage().findViewsWithText(album, "相册", View.FIND_VIEWS_WITH_TEXT);
		album.get(0).performClick();
		idle();
		assertEquals(FaceChatAlbumPage.class, MyFramework.GetTopPage().getClass());
	}

	@Test
	public void invitationCodeMakesFriendsBothWays() throws Exception
	{
		m_ann.login();
		// The callback runs on the main looper's handler, so await, which drives that looper, sees
		// the invitation once it is set.
		AtomicReference<InvitationDetailInfo> invitation = new AtomicReference<>();
		ShareBiz.getInvitationDetail(m_activity, null, null, 0, new Handler(Looper.getMainLooper()), new RequestCallback<InvitationDetailInfo>()
		{
			@Override
			public void callback(InvitationDetailInfo info)
			{
				invitation.set(info);
			}
		});
		// The invitation's wap link is what Bob opens next.
		String link = await(invitation::get).getData().getResult().getWap_url();

		// Bob opens Ann's invitation link: the app shows the search with her code
		m_bob.login();
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		// The link must resolve to MainActivity through the app's intent filters before it is
		// handed over.
		assertEquals(MainActivity.class.getName(), m_activity.getPackageManager().resolveActivity(view, 0).activityInfo.name);
		// newIntent delivers the link to the running activity, which answers by showing the search
		// page with Ann's code.
		m_controller.newIntent(view);
		idle();
		IPage page = MyFramework.GetTopPage();
		assertEquals(SearchFriendPage.class, page.getClass());
		ListView list = page.findViewById(R.id.list_friends);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_addContacts).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_enter).performClick();
		// Adding through the invitation code makes the friendship on both sides, not only Bob's.
		await(() -> hasFriend(m_bob, m_ann) && hasFriend(m_ann, m_bob));

		// a shared message's code hands the message to a friend once
		m_ann.login();
		// Cleared first, or await would at once return the earlier invitation instead of the
		// message one.
		invitation.set(null);
		// Asking with a message type and text gives a code tied to that shared message.
		ShareBiz.getInvitationDetail(m_activity, "text", "hello", 0, new Handler(Looper.getMainLooper()), new RequestCallback<InvitationDetailInfo>()
		{
			@Override
			public void callback(InvitationDetailInfo info)
			{
				invitation.set(info);
			}
		});
		String messageCode = await(invitation::get).getData().getResult().getCode();
		m_bob.login();
		HashMap<String, Object> params = new HashMap<>();
		params.put("keyword", messageCode);
		// The first search with the message code delivers Ann's message to Bob; the second, below,
		// only reports it already seen.
		open(SearchFriendPageSite.class, params);
		await(() -> ShadowToast.showedToast("收到Ann分享消息，可进入消息列表查看"));
		open(SearchFriendPageSite.class, params);
		await(() -> ShadowToast.showedToast("你已经查看过该条消息"));

		// a code nobody has, and oneself
		params.put("keyword", "zz0000");
		open(SearchFriendPageSite.class, params);
		await(() -> ShadowToast.showedToast("该邀请码错误"));
		// Searching one's own face account, read from the tags, gets the cannot-add-yourself
		// toast.
		params.put("keyword", FCTagMgr.GetTagValue(m_activity, FCTags.FACE_ACCOUNT));
		open(SearchFriendPageSite.class, params);
		await(() -> ShadowToast.showedToast("不能添加自己为好友"));
	}
	/** The phone's address book: Ann, under another name, and someone not using the app. */
	public static class PhoneBook extends ContentProvider
	{
		/**
		 * Set by the test before the provider is registered, so query can put Ann's real number
		 * into the phone rows.
		 */
		static String s_annMobile;

		@Override
		public boolean onCreate()
		{
			// Returning true marks the provider as loaded, so queries reach it.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort)
		{
			// A URI whose first path segment is contacts is the picked contact itself; any other
			// URI gets phone rows.
			if("contacts".equals(uri.getPathSegments().get(0)))
			{
				// the contact the picker hands back: Cat
				MatrixCursor contact = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER});
				// One contact with id 2 that has a phone number, the id the picker hands back in
				// smsInvitationToAPickedContact.
				contact.addRow(new Object[]{"2", 1});
				return contact;
			}
			MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.TYPE});
			// A query with no selection gets Ann too, under another name and with a +86 prefix;
			// any query with a selection gets only Cat.
			if(selection == null)
			{
				// Ann's number is stored with a +86 prefix, yet the page must match it to her
				// account.
				cursor.addRow(new Object[]{"+86 " + s_annMobile, "Ann Lee", 2});
			}
			// Cat's number has dashes; the sync test expects it without them, the picked-contact
			// test with them.
			cursor.addRow(new Object[]{"139-0000-0001", "Cat", 2});
			return cursor;
		}

		@Override
		public String getType(Uri uri)
		{
			// No type, inserts, deletes or updates are served; only query is used by these tests.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values)
		{
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args)
		{
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args)
		{
			return 0;
		}
	}

	@Test
	public void phoneContactsBecomeFriends() throws Exception
	{
		// Set before setupContentProvider so the provider's first query already sees Ann's number.
		PhoneBook.s_annMobile = m_ann.phone;
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		IPage page = open(MyContactsPageSite.class, null);
		// The lambda casts whatever findViewById returns, so await waits until the sync button
		// exists.
		Button sync = await(() -> (Button)page.findViewById(R.id.btn_continue));
		sync.performClick();
		await(() -> hasFriend(m_bob, m_ann));
		// The address book name becomes the remark on Bob's side of the friendship.
		assertEquals("Ann Lee", held(m_bob).getJSONArray("friends").getJSONObject(0).getString("remark"));
		ListView list = page.findViewById(R.id.list_myContacts);
		// Ann, then Cat to invite
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		Thread.sleep(1100);
		// Clicking Cat's row and confirming starts the SMS invitation to her number, dashes
		// removed.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_enter).performClick();
		assertInvitation("13900000001");
	}

	/** The SMS app opened for the number, with an invitation code of the user's and the download link. */
	void assertInvitation(String number) throws Exception
	{
		Intent sms = await(() -> {
			// Each poll takes the next started activity and skips any that is not a SENDTO, so
			// earlier intents are passed over until the SMS one comes.
			Intent started = shadowOf(m_activity).getNextStartedActivity();
			return started != null && Intent.ACTION_SENDTO.equals(started.getAction()) ? started : null;
		});
		// The intent's data is the smsto URI of the number exactly as given.
		assertEquals("smsto:" + number, sms.getData().toString());
		Matcher m = Pattern.compile("加我：(\\w+)[ ，].*(http://\\S+)$").matcher(sms.getStringExtra("sms_body"));
		// The body is the failure message, so a mismatch shows the text that was sent.
		assertTrue(sms.getStringExtra("sms_body"), m.find());
		// the user's own invitation
		AtomicReference<InvitationDetailInfo> invitation = new AtomicReference<>();
		// Fetched with no type and no text, the same call that gave Ann's plain invitation
		// earlier, so it is the user's own code.
		ShareBiz.getInvitationDetail(m_activity, null, null, 0, new Handler(Looper.getMainLooper()), new RequestCallback<InvitationDetailInfo>()
		{
			@Override
			public void callback(InvitationDetailInfo info)
			{
				invitation.set(info);
			}
		});
		InvitationDetailInfo.DataBean.ResultBean result = await(invitation::get).getData().getResult();
		// Both parts of the SMS must match this invitation's code and download link.
		assertEquals(result.getCode(), m.group(1));
		assertEquals(result.getDownload_url(), m.group(2));
	}

	@Test
	public void smsInvitationToAPickedContact() throws Exception
	{
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		IPage page = open(AddContactsPageSite.class, null);
		page.findViewById(R.id.iv_page_addcontacts_email).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_enter).performClick();
		// Confirming the dialog starts the contact picker for a result; the test then answers it
		// as the picker would.
		ShadowActivity.IntentForResult pick = shadowOf(m_activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The result points at contact 2, which PhoneBook serves as Cat.
		shadowOf(m_activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/2")));
		assertInvitation("139-0000-0001");
	}

	@Test
	public void aLoadMoreListHearsItsAdapterGrow() throws Exception
	{
		ArrayList<String> items = new ArrayList<>();
		RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>()
		{
			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType)
			{
				return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {};
			}

			@Override
			public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
			{
				((TextView)holder.itemView).setText(items.get(position));
			}

			@Override
			public int getItemCount()
			{
				return items.size();
			}
		};
		// The list is built straight on the activity, with a linear layout manager, and given the
		// plain adapter above.
		cn.garmevio.contacts.customview.LoadMoreRecyclerView list = new cn.garmevio.contacts.customview.LoadMoreRecyclerView(m_activity);
		list.setLayoutManager(new android.support.v7.widget.LinearLayoutManager(m_activity));
		list.setAdapter(adapter);
		ArrayList<Integer> inserted = new ArrayList<>();
		// The observer goes on whatever adapter the list hands back rather than on adapter itself,
		// so the check holds whether or not the list puts its own adapter in between.
		list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver()
		{
			@Override
			public void onItemRangeInserted(int positionStart, int itemCount)
			{
				// Each insert records its start and then its count.
				inserted.add(positionStart);
				inserted.add(itemCount);
			}
		});
		// a load-more brings two friends, and the caller tells its own adapter
		items.add("Ann");
		items.add("Bob");
		// One notify for the two new items at position 0 must reach the observer as a single
		// insert, giving [0, 2].
		adapter.notifyItemRangeInserted(0, 2);
		assertEquals("[0, 2]", inserted.toString());
	}
}
