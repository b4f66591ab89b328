/*
 * Tests photo upload against the stub backend. setUp registers a new user through the register
 * calls and reads the verification code back from a stub endpoint. Each test then uploads through
 * AliyunStorage2 or FCAlbumBiz, and the callbacks append lines to m_events, which waitFor polls.
 * The photo list API then shows what reached the user's cloud album. The last test instead checks
 * that the image loader's disk cache names files apart.
 */
package cn.garmevio.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import cn.garmevio.facechatlib.FCLogin.FCBizConfig;
import cn.garmevio.facechatlib.FCLogin.FCLoginBiz;
import cn.garmevio.facechatlib.FCLogin.entity.FCRegisterInfo;
import cn.garmevio.facechatlib.album.FCAlbumBiz;
import cn.garmevio.facechatlib.album.FCAliyunStorage;
import cn.garmevio.facechatlib.album.FCImageLoaderConfig;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.apiManage.utils.ServerJsonUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Backend;

/**
 * The storage service's upload (StorageService makes AliyunStorage2): credentials from the stub
 * backend, the bytes through the OSS client stand-in, the storage server's callback that puts the
 * photo in the user's cloud album, and the photo's URL giving the same bytes back.
 */
@RunWith(RobolectricTestRunner.class)
public class AliyunStorageTest
{
	/**
	 * Seeded from the clock modulo 10000000, so runs use different numbers. The seed 1234567 is
	 * raised to 1234568 and padded to 8 digits, giving 13701234568.
	 */
	static int s_phone = (int)(System.currentTimeMillis() % 10000000);

	public FCRegisterInfo m_user;
	/**
	 * Filled by the upload callbacks in the order they run; waitFor counts its entries.
	 */
	public final List<String> m_events = new ArrayList<String>();

	@BeforeClass
	public static void startBackend()
	{
		// Runs once for the class, before any test registers a user.
		Backend.ensureStarted();
	}

	@Before
	public void setUp() throws Exception
	{
		newUser();
	}

	/** Registers a new user (m_user) as the register pages do. */
	public void newUser() throws Exception
	{
		// The config is cleared and initialised again, so the getters used in upload and
		// cloudPhotos return this API base, version and environment.
		FCBizConfig.clearConfig();
		FCBizConfig.init("http://api.facechat.example", "1.0.0", "prod");
		FCTagMgr.Init("user_info_config_sp");
		String phone = "137" + String.format("%08d", ++s_phone);
		// The code is requested, then read back from the stub verify-code endpoint, then checked
		// before register.
		FCLoginBiz.getRegisterVeriCode(phone, null);
		String code;
		try(InputStream in = new URL("http://api.facechat.example/stub/verify-code?type=register&mobile=" + phone).openStream())
		{
			code = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("code");
		}
		FCLoginBiz.checkVerifyCode(phone, code, FCBizConfig.CHECK_CODE_REGISTER);
		m_user = FCLoginBiz.register(phone, "abcd1234", "Ann", "女", null);
	}

	/**
	 * The tests call nothing on the returned object, so constructing AliyunStorage2 is what starts
	 * the upload. mIsAlbum is true for every upload.
	 */
	public AliyunStorage upload(String token, String... paths)
	{
		Context ctx = RuntimeEnvironment.getApplication();
		FCBizConfig config = FCBizConfig.getInstance();
		AliyunStorage.AliUploadStruct str = new AliyunStorage.AliUploadStruct();
		str.mPaths = paths;
		str.mUserId = m_user.user_id;
		str.mAccessToken = token;
		str.mAppName = config.getAppName();
		str.mVer = config.getApiVer();
		str.mUrl = config.getAliYunTokenApi();
		str.mUpdateUrl = config.getUploadPhotoApi();
		str.mIsAlbum = true;
		return new AliyunStorage2(ctx, str, new AliyunStorage.Callback()
		{
			public void onProgress(int index, long currentSize, long totalSize)
			{
			}

			public void onSuccess(int index, String url)
			{
				m_events.add("success " + index + " " + url);
			}

			public void onWriteDatabase(int index, String url)
			{
				m_events.add("write " + index + " " + url);
			}

			public void onFailure(int index, String url)
			{
				m_events.add("fail " + index);
			}

			public void onOtherFailure()
			{
				m_events.add("other failure");
			}
		});
	}

	/**
	 * Returns once the given number of events has arrived or 30 s have passed, without failing on
	 * timeout, so callers assert the counts themselves. The last idle runs anything posted after
	 * the final round.
	 */
	public void waitFor(int events) throws Exception
	{
		long end = System.currentTimeMillis() + 30000;
		while(m_events.size() < events && System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Asks only for the first page, at 20 photos per page.
	 */
	public JSONArray cloudPhotos() throws Exception
	{
		JSONObject p = new JSONObject();
		p.put("user_id", m_user.user_id);
		p.put("access_token", m_user.access_token);
		p.put("page", "1");
		p.put("page_count", 20);
		FCBizConfig config = FCBizConfig.getInstance();
		JSONObject answer = new JSONObject(ServerJsonUtil.get(config.getPhotoListAPi(), config.getApiVer(), config.getAppName(), p));
		return answer.getJSONObject("data").getJSONArray("result");
	}

	@Test
	public void uploadedPhotoJoinsTheCloudAlbumAndDownloadsBack() throws Exception
	{
		File photo = File.createTempFile("photo", ".jpg");
		byte[] bytes = "not really a jpeg, but bytes all the same".getBytes(StandardCharsets.UTF_8);
		Files.write(photo.toPath(), bytes);

		upload(m_user.access_token, photo.getPath());
		waitFor(2);

		assertEquals(2, m_events.size());
		// The database write is reported before the success, each with the photo's URL.
		assertTrue(m_events.get(0), m_events.get(0).startsWith("write 0 http://"));
		assertTrue(m_events.get(1), m_events.get(1).startsWith("success 0 http://"));
		// The file name is taken from after the success URL's last slash.
		String name = m_events.get(1).substring(m_events.get(1).lastIndexOf('/') + 1);

		JSONArray photos = cloudPhotos();
		assertEquals(1, photos.length());
		String url = photos.getJSONObject(0).getString("photo_url");
		assertTrue(url, url.endsWith("/" + name));
		// photo_volume is the byte count as a string: the text above is 41 ASCII bytes, so "41".
		assertEquals(String.valueOf(bytes.length), photos.getJSONObject(0).getString("photo_volume"));
		try(InputStream in = new URL(url).openStream())
		{
			assertArrayEquals(bytes, in.readAllBytes());
		}
	}

	@Test
	public void uploadWithAWrongTokenFailsBeforeAnyByteIsSent() throws Exception
	{
		File photo = File.createTempFile("photo", ".jpg");
		Files.write(photo.toPath(), new byte[]{1, 2, 3});

		// The same file is given twice, yet a rejected token yields one other-failure event and no
		// event per photo.
		upload("not-a-token", photo.getPath(), photo.getPath());
		waitFor(1);
		// After the first event, the extra sleep and idle would catch any later callback, which
		// would then show up in the list.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("[other failure]", m_events.toString());
		assertEquals(0, cloudPhotos().length());
	}

	@Test
	public void everyPhotoOfAnAlbumUploadReportsItsSuccess() throws Exception
	{
		File photo = File.createTempFile("photo", ".jpg");
		Files.write(photo.toPath(), new byte[]{1, 2, 3});
		Context ctx = RuntimeEnvironment.getApplication();
		// upPicToAliyun takes no user id or token argument, so both are put in the stored tags.
		FCTagMgr.SetTagValue(ctx, FCTags.USER_ID, m_user.user_id);
		FCTagMgr.SetTagValue(ctx, FCTags.ACCESS_TOKEN, m_user.access_token);

		// as UploadPicService uploads the pictures whose upload failed before
		FCAlbumBiz.upPicToAliyun(ctx, new String[]{photo.getPath(), photo.getPath()}, "2", "jpg", true, new FCAliyunStorage.Callback()
		{
			public void onSuccess(int index, FCAliyunStorage.ServerResult result)
			{
				m_events.add("success " + index);
			}

			public void onFailure(int index, FCAliyunStorage.ServerResult result)
			{
				m_events.add("fail " + index);
			}

			public void onProgress(int index, long current, long max, int taskId)
			{
			}

			public void onOtherFailure()
			{
				m_events.add("other failure");
			}
		});
		waitFor(2);

		// The two photos' callbacks can arrive in either order, so the list is sorted before
		// comparing.
		Collections.sort(m_events);
		assertEquals("[success 0, success 1]", m_events.toString());
		assertEquals(2, cloudPhotos().length());
	}

	@Test
	public void picturesOfOneNameInTwoFoldersAreCachedApart() throws Exception
	{
		// the disk cache FCImageLoaderConfig.getConfig gives the image loader
		DiskCache cache = new UnlimitedDiskCache(Files.createTempDirectory("img").toFile(), null, FCImageLoaderConfig.fileNameGenerator);
		String ann = "http://img.facechat.example/ann/avatar.jpg";
		String bob = "http://img.facechat.example/bob/avatar.jpg";
		cache.save(ann, new ByteArrayInputStream("Ann's face".getBytes(StandardCharsets.UTF_8)), null);
		cache.save(bob, new ByteArrayInputStream("Bob's face".getBytes(StandardCharsets.UTF_8)), null);

		// Both URLs end in avatar.jpg. If the generator used only that name, Bob's save would
		// replace Ann's file and this read would return Bob's bytes.
		assertEquals("Ann's face", new String(Files.readAllBytes(cache.get(ann).toPath()), StandardCharsets.UTF_8));
	}
}
