package cn.garmevio.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.garmevio.album.site.MyAlbumPageSite;
import cn.garmevio.album.utils.DatabaseUtils;
import cn.garmevio.bootimg.BootImgPage;
import cn.garmevio.apiManage.utils.ServerJsonUtil;
import cn.garmevio.facechat.MainActivity;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.FCLogin.FCBizConfig;
import cn.garmevio.facechatlib.FCLogin.FCLoginBiz;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.storage.StorageService;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import poco.photedatabaselib2016.info.Photo;

import stubs.Backend;

/**
 * The my album as the app opens it (MyAlbumPageSite, as the camera and QR pages do): the user's
 * photos from the photo database grouped by day, a photo opened in the pager (deleting its last
 * photo leaves it), chosen photos deleted, pictures of the system album imported, the photos
 * uploaded to the cloud album when on Wi-Fi (those it lists past its first page are kept), and
 * the album password set from the album and asked before anything shows when the album is locked.
 */
@RunWith(RobolectricTestRunner.class)
public class MyAlbumTest
{
	/**
	 * Starts from the clock so that different runs register different phone numbers; setUp
	 * increments it once per test.
	 */
	static int s_phone = (int)(System.nanoTime() % 90000000);

	MainActivity m_activity;
	String m_userId;
	String m_token;

	@BeforeClass
	public static void startBackend()
	{
		// Runs once before any setUp, since every setUp registers and logs in against this
		// backend.
		Backend.ensureStarted();
	}

	@Before
	public void setUp() throws Exception
	{
		// The album's transfer list is one per process; each test runs as a new process would.
		java.lang.reflect.Field transfers = TransportImgs.class.getDeclaredField("sTransportImgs");
		// Nulling the private static list and clearing isSynchrony means no test inherits
		// transfers or a running sync from the previous one.
		transfers.setAccessible(true);
		transfers.set(null, null);
		MyAlbumFrame.isSynchrony = false;
		m_activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// the start goes on from the boot image first
		waitFor(() -> !(MyFramework.GetTopPage() instanceof BootImgPage));
		// Drops the previous test's login, so the values read back below belong to the user
		// registered now.
		FCTagMgr.clearAllUsrInfo(m_activity);
		// Builds "136" plus eight digits: a counter of 12345677 becomes 12345678 and then
		// "13612345678". The modulo and %08d keep the digits at exactly eight.
		String phone = "136" + String.format("%08d", ++s_phone % 100000000);
		FCLoginBiz.getRegisterVeriCode(phone, null);
		String code;
		// The code sent for registration is read back from the backend's verify-code endpoint and
		// used to pass checkVerifyCode before register.
		try(InputStream in = new URL("http://api.facechat.example/stub/verify-code?type=register&mobile=" + phone).openStream())
		{
			code = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("code");
		}
		FCLoginBiz.checkVerifyCode(phone, code, FCBizConfig.CHECK_CODE_REGISTER);
		FCLoginBiz.register(phone, "abcd1234", "Ann", "女", null);
		// A login code of 0 is required. saveUsrInfo then stores the answer so that GetTagValue
		// can return the user id and access token.
		assertEquals(0, FCLoginBiz.login(phone, "abcd1234").mCode);
		FCLoginBiz.saveUsrInfo(m_activity, FCLoginBiz.USER_INFO);
		m_userId = FCTagMgr.GetTagValue(m_activity, FCTags.USER_ID);
		m_token = FCTagMgr.GetTagValue(m_activity, FCTags.ACCESS_TOKEN);
		// The photo database is set to this user before the two photos are inserted. Each photo
		// gets a temp file with three bytes and a null third argument.
		DatabaseUtils.init(m_activity);
		DatabaseUtils.setUserId(m_activity, m_userId);
		for(int i = 0; i < 2; i++)
		{
			File f = File.createTempFile("shot", ".jpg");
			Files.write(f.toPath(), new byte[]{1, 2, 3});
			DatabaseUtils.insertPhoto(m_activity, f.getPath(), null, System.currentTimeMillis());
		}
	}

	@After
	public void tearDown()
	{
		// Leaves the album as the app does (its frames let go of the network monitor and lists).
		if(MyFramework.GetTopPage() instanceof FaceChatAlbumPage)
		{
			MyFramework.SITE_ClosePopup(m_activity, null, Framework.ANIM_NONE);
			idle();
		}
	}

	/**
	 * Drains the main looper once and does not wait; waitFor is for work that finishes later.
	 */
	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Each round advances the main looper by 100 ms and sleeps 20 ms of real time, failing with
	 * "timed out" once 30 real seconds pass.
	 */
	static void waitFor(BooleanSupplier cond) throws Exception
	{
		long end = System.currentTimeMillis() + 30000;
		while(!cond.getAsBoolean())
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	FaceChatAlbumPage open()
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", m_userId);
		params.put("token", m_token);
		// peer is passed as an empty string alongside the user's id and token.
		params.put("peer", "");
		MyFramework.SITE_Popup(m_activity, MyAlbumPageSite.class, params, Framework.ANIM_NONE);
		idle();
		return (FaceChatAlbumPage)MyFramework.GetTopPage();
	}

	static ListAdapter photos(ListView list)
	{
		ListAdapter a = list.getAdapter();
		// When the list has header or footer views, its adapter is a HeaderViewListAdapter, so it
		// is unwrapped to count only the album rows. Two photos from one day make 2 rows: the date
		// and one photo row.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter)a).getWrappedAdapter() : a;
	}

	/** The first photo cell of the album list (the day's date is row 0, its photos row 1). */
	static View firstPhoto(ListView list)
	{
		ViewGroup row = (ViewGroup)photos(list).getView(1, null, list);
		return row.getChildAt(0);
	}

	@Test
	public void albumShowsThePhotosAndOpensOneInThePager() throws Exception
	{
		FaceChatAlbumPage page = open();
		final ListView list = page.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter() != null && photos(list) != null && photos(list).getCount() == 2);

		firstPhoto(list).performClick();
		idle();
		assertEquals(2, page.getChildCount());
		// The pager is added as a second child of the album page rather than opened as a new page.
		assertTrue(page.getChildAt(1) instanceof PhotoPagerFrame);
	}

	@Test
	public void deletingTheLastPhotoInThePagerLeavesIt() throws Exception
	{
		FaceChatAlbumPage page = open();
		final ListView list = page.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter() != null && photos(list) != null && photos(list).getCount() == 2);
		firstPhoto(list).performClick();
		idle();
		View pagerBar = page.getChildAt(1).findViewById(R.id.bottomActionbar);
		// The pager bar's delete button is a private field, so reflection is used to reach it.
		java.lang.reflect.Field deleteBtn = pagerBar.getClass().getDeclaredField("leftImageBtn");
		deleteBtn.setAccessible(true);

		// Each round taps delete, confirms with tv_delete in the newest dialog and waits for the
		// database count: 1 after the first round, 0 after the second. Once the last photo is gone
		// the pager has been removed, leaving one child.
		for(int left = 1; left >= 0; left--)
		{
			((View)deleteBtn.get(pagerBar)).performClick();
			idle();
			ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
			idle();
			final int photos = left;
			waitFor(() -> DatabaseUtils.getAllPhotos(m_activity).size() == photos);
		}
		assertEquals(1, page.getChildCount());
	}

	@Test
	public void chosenPhotosAreDeletedFromTheAlbum() throws Exception
	{
		FaceChatAlbumPage page = open();
		final ListView list = page.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter() != null && photos(list) != null && photos(list).getCount() == 2);

		// A long press starts choosing with that photo chosen. iv_delete then asks for
		// confirmation, and after confirming only the unchosen photo is left.
		firstPhoto(list).performLongClick();
		idle();
		page.findViewById(R.id.iv_delete).performClick();
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.tv_delete).performClick();
		waitFor(() -> DatabaseUtils.getAllPhotos(m_activity).size() == 1);
	}

	@Test
	public void longPressChoosesThePhotoAndTheTitleCountsTheChosen() throws Exception
	{
		FaceChatAlbumPage page = open();
		final ListView list = page.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter() != null && photos(list) != null && photos(list).getCount() == 2);

		ViewGroup row = (ViewGroup)photos(list).getView(1, null, list);
		row.getChildAt(0).performLongClick();
		idle();
		TextView title = page.findViewById(R.id.tv_select_title);
		assertEquals("已选择1张图片", title.getText().toString());
		// Once choosing has started, a plain click on the second cell adds it, so the title goes
		// from one chosen to two.
		row.getChildAt(1).performClick();
		idle();
		assertEquals("已选择2张图片", title.getText().toString());
	}

	@Test
	public void lockedAlbumAsksItsPasswordFirst() throws Exception
	{
		// Both tags are set before open, so the lock is in force when the page comes up. A wrong
		// code leaves the keypad showing and the right one hides it.
		FCTagMgr.SetTagValue(m_activity, FCTags.ALBUM_CODE, "2580");
		FCTagMgr.SetTagValue(m_activity, FCTags.ALBUM_LOCK, "1");
		FaceChatAlbumPage page = open();
		View codeView = page.findViewById(R.id.album_code_view);
		assertEquals(View.VISIBLE, codeView.getVisibility());

		type(page, "1111");
		assertEquals(View.VISIBLE, codeView.getVisibility());
		type(page, "2580");
		assertEquals(View.GONE, codeView.getVisibility());
		final ListView list = page.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter() != null && photos(list) != null && photos(list).getCount() == 2);
	}

	@Test
	public void picturesOfTheSystemAlbumAreImported() throws Exception
	{
		// A third picture goes into the MediaStore, with no DATE_MODIFIED and a three-byte file,
		// so the system album shows one folder holding one picture.
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DISPLAY_NAME, "holiday.jpg");
		v.put(MediaStore.Images.Media.RELATIVE_PATH, "Camera");
		v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		Uri uri = m_activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		try(Cursor c = m_activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null))
		{
			c.moveToFirst();
			File f = new File(c.getString(0));
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), new byte[]{4, 5, 6});
		}
		FaceChatAlbumPage page = open();
		page.findViewById(R.id.tab_system).performClick();
		final List<ListView> lists = new ArrayList<ListView>();
		waitFor(() -> {
			lists.clear();
			find(page.findViewById(R.id.photo_picker), ListView.class, lists);
			return lists.size() == 1 && lists.get(0).getAdapter().getCount() == 1;
		});
		lists.get(0).performItemClick(null, 0, 0);
		final List<GridView> grids = new ArrayList<GridView>();
		waitFor(() -> {
			grids.clear();
			find(page.findViewById(R.id.photo_picker), GridView.class, grids);
			return grids.size() == 1 && grids.get(0).getAdapter() != null && grids.get(0).getAdapter().getCount() == 1;
		});

		List<TextView> texts = new ArrayList<TextView>();
		// ThumbPhotoFrame.photoLayoutInstance is read statically. Every TextView in it whose text
		// matches is clicked to turn on choosing before the picture's cell is clicked.
		find(ThumbPhotoFrame.photoLayoutInstance, TextView.class, texts);
		for(TextView t : texts)
		{
			if("选择".contentEquals(t.getText()))
			{
				t.performClick();
			}
		}
		grids.get(0).getAdapter().getView(0, null, grids.get(0)).performClick();
		page.findViewById(R.id.fl_import).performClick();
		// Importing adds the system picture to the two photos from setUp, for 3 in all.
		waitFor(() -> DatabaseUtils.getAllPhotos(m_activity).size() == 3);
	}

	@Test
	public void photosTakenHereAreSynchronisedToTheCloudAlbum() throws Exception
	{
		ConnectivityManager cm = (ConnectivityManager)m_activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is set to Wi-Fi before open. The connectivity broadcast goes out
		// after open, so the album already exists to receive it.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		open();
		m_activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

		// The storage service the album starts does the upload.
		final Application app = m_activity.getApplication();
		final JSONArray[] cloud = {null};
		waitFor(() -> {
			// A started service is only recorded here, so when the album starts StorageService
			// this loop builds it and runs its start command. It then polls the cloud list until
			// it holds both photos.
			Intent started = shadowOf(app).getNextStartedService();
			if(started != null && started.getComponent().getClassName().equals(StorageService.class.getName()))
			{
				Robolectric.buildService(StorageService.class, started).create().startCommand(0, 1);
			}
			cloud[0] = cloudPhotos();
			return cloud[0].length() == 2;
		});
		List<String> names = new ArrayList<String>();
		for(Photo photo : DatabaseUtils.getAllPhotos(m_activity))
		{
			names.add(photo.getServerName());
		}
		for(int i = 0; i < 2; i++)
		{
			String url = cloud[0].getJSONObject(i).getString("photo_url");
			// The last path segment of each cloud photo_url must equal the server name of one
			// local photo.
			assertTrue(names + " " + url, names.contains(url.substring(url.lastIndexOf('/') + 1)));
		}
	}

	@Test
	public void synchronyKeepsPhotosBeyondTheFirstPageOfTheCloudAlbum() throws Exception
	{
		// The oldest of 1001 cloud photos is on the second page of the list the album fetches.
		String oldest = "http://photos.example/cloud/oldest" + s_phone + ".jpg";
		saveCloudPhoto(oldest);
		ExecutorService savers = Executors.newFixedThreadPool(16);
		List<Future<?>> saved = new ArrayList<Future<?>>();
		for(int i = 1; i <= 1000; i++)
		{
			final String url = "http://photos.example/cloud/p" + s_phone + "_" + i + ".jpg";
			saved.add(savers.submit(() -> saveCloudPhoto(url)));
		}
		for(Future<?> one : saved)
		{
			one.get();
		}
		savers.shutdown();
		File f = File.createTempFile("shot", ".jpg");
		Files.write(f.toPath(), new byte[]{1, 2, 3});
		// The local photo is tied to the oldest cloud URL. After the sync it must still be in the
		// database with the URL's file name as its server name.
		DatabaseUtils.insertPhoto(m_activity, f.getPath(), oldest, System.currentTimeMillis());

		ConnectivityManager cm = (ConnectivityManager)m_activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		open();
		m_activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		final java.lang.reflect.Field task = MyAlbumFrame.class.getDeclaredField("mSynchronyTask");
		task.setAccessible(true);
		// Waits for the private mSynchronyTask of MyAlbumFrame.sInstance to exist and reach
		// FINISHED, since the sync's effect on the database is only checked after it ends.
		waitFor(() -> {
			try
			{
				Object t = task.get(MyAlbumFrame.sInstance);
				return t != null && ((android.os.AsyncTask<?, ?, ?>)t).getStatus() == android.os.AsyncTask.Status.FINISHED;
			}
			catch(IllegalAccessException e)
			{
				throw new RuntimeException(e);
			}
		});
		List<String> names = new ArrayList<String>();
		for(Photo photo : DatabaseUtils.getAllPhotos(m_activity))
		{
			names.add(photo.getServerName());
		}
		assertTrue(names.toString(), names.contains("oldest" + s_phone + ".jpg"));
	}

	void saveCloudPhoto(String url)
	{
		try
		{
			JSONObject p = new JSONObject();
			p.put("user_id", m_userId);
			p.put("access_token", m_token);
			p.put("photo_url", url);
			FCBizConfig config = FCBizConfig.getInstance();
			// The upload address is built by replacing GET_PHOTOS in the photo list address with
			// UPLOAD_PHOTO. Any answer code other than 200 fails the test.
			String api = config.getPhotoListAPi().replace(FCBizConfig.GET_PHOTOS, FCBizConfig.UPLOAD_PHOTO);
			assertEquals(200, new JSONObject(ServerJsonUtil.get(api, config.getApiVer(), config.getAppName(), p)).getInt("code"));
		}
		catch(JSONException e)
		{
			// JSONException is wrapped because this runs inside lambdas submitted to the executor,
			// which cannot throw checked exceptions.
			throw new RuntimeException(e);
		}
	}

	JSONArray cloudPhotos()
	{
		try
		{
			JSONObject p = new JSONObject();
			p.put("user_id", m_userId);
			p.put("access_token", m_token);
			FCBizConfig config = FCBizConfig.getInstance();
			JSONObject answer = new JSONObject(ServerJsonUtil.get(config.getPhotoListAPi(), config.getApiVer(), config.getAppName(), p));
			// Returns data.result of the list answer. Any failure is rethrown unchecked, so it
			// ends the waitFor that polls this method.
			return answer.getJSONObject("data").getJSONArray("result");
		}
		catch(Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	@Test
	public void albumPasswordIsSetFromTheAlbum() throws Exception
	{
		FaceChatAlbumPage page = open();
		final ListView list = page.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter() != null && photos(list) != null && photos(list).getCount() == 2);
		// Tapping album_code brings up the same keypad view that a locked album shows.
		page.findViewById(R.id.album_code).performClick();
		idle();
		assertEquals(View.VISIBLE, page.findViewById(R.id.album_code_view).getVisibility());

		type(page, "1357");
		assertEquals("1357", ((TextView)page.findViewById(R.id.tv_myAlbumPassword)).getText().toString());
		((CheckBox)page.findViewById(R.id.cb_isKnows)).setChecked(true);
		page.findViewById(R.id.btn_enter).performClick();
		waitFor(() -> "1".equals(FCTagMgr.GetTagValue(m_activity, FCTags.ALBUM_LOCK)));
		assertEquals("1357", FCTagMgr.GetTagValue(m_activity, FCTags.ALBUM_CODE));
		JSONObject held;
		try(InputStream in = new URL("http://api.facechat.example/stub/settings?user_id=" + m_userId).openStream())
		{
			held = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		assertEquals("1357", held.getString("album_code"));
	}

	static <T> void find(View v, Class<T> type, List<T> out)
	{
		if(type.isInstance(v))
		{
			out.add(type.cast(v));
		}
		if(v instanceof ViewGroup)
		{
			for(int i = 0; i < ((ViewGroup)v).getChildCount(); i++)
			{
				find(((ViewGroup)v).getChildAt(i), type, out);
			}
		}
	}

	static void type(View page, String code)
	{
		// keys[d] is the key for digit d, so '7' - '0' = 7 selects pass7. Any character other than
		// a digit indexes outside 0–9 and throws.
		int[] keys = {R.id.pass0, R.id.pass1, R.id.pass2, R.id.pass3, R.id.pass4, R.id.pass5, R.id.pass6, R.id.pass7, R.id.pass8, R.id.pass9};
		for(char c : code.toCharArray())
		{
			// Each key gets a bare ACTION_UP event passed straight to its onTouchEvent. The looper
			// is drained once after all digits are sent.
			page.findViewById(keys[c - '0']).onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		}
		idle();
	}
}
