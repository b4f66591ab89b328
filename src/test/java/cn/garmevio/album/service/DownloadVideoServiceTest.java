/*
 * Runs DownloadVideoService under Robolectric against the stub backend, with a cloud user made
 * fresh for each test. The helper download queues one video, starts the service by hand from the
 * intent it asked for, and pumps the main looper until a status broadcast arrives. m_status
 * collects those statuses in order, so each test can check that exactly one FINISH or FAIL came.
 * It then checks the album database and the service's queue.
 */
package cn.garmevio.album.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import cn.garmevio.album.utils.DatabaseUtils;
import cn.garmevio.storage.AliyunStorageTest;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import poco.photedatabaselib2016.info.Photo;
import stubs.Backend;

/**
 * A video of the user's cloud album is fetched by DownloadVideoService (as the my-album
 * synchronisation asks for each video it lacks) into the album's video folder and database; a
 * video the server doesn't have ends in a FAIL broadcast and leaves nothing behind.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadVideoServiceTest
{
	final AliyunStorageTest m_cloud = new AliyunStorageTest();
	/**
	 * Holds the STATUS of every ACTION broadcast in arrival order; the tests compare its toString,
	 * such as "[" + FINISH + "]", so a missing or extra broadcast fails the assertion.
	 */
	final List<Integer> m_status = new ArrayList<Integer>();
	Application m_app;

	@BeforeClass
	public static void startBackend()
	{
		// Runs once for the class; the cloud upload and the video download both go to this
		// backend.
		Backend.ensureStarted();
	}

	@Before
	public void setUp() throws Exception
	{
		// This must come before setUserId below, which reads the user that newUser creates.
		m_cloud.newUser();
		m_app = RuntimeEnvironment.getApplication();
		DatabaseUtils.init(m_app);
		DatabaseUtils.setUserId(m_app, m_cloud.m_user.user_id);
		LocalBroadcastManager.getInstance(m_app).registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// A broadcast without a STATUS extra is recorded as 0.
				m_status.add(intent.getIntExtra(DownloadVideoService.STATUS, 0));
			}
		}, new IntentFilter(DownloadVideoService.ACTION));
	}

	void download(String url) throws Exception
	{
		DownloadVideoService.downloadVideo(m_app, url, 1500000000000L);
		// Robolectric records a requested service start instead of running it, so the test takes
		// the intent and builds and starts the service itself.
		Intent started = shadowOf(m_app).getNextStartedService();
		Robolectric.buildService(DownloadVideoService.class, started).create().startCommand(0, 1);
		// Waits at most 30 s of wall time. The receiver only sees the broadcast when the main
		// looper is idled, so the loop idles it and sleeps 50 ms between checks. On timeout the
		// method returns quietly and the later status assertion fails on "[]".
		long end = System.currentTimeMillis() + 30000;
		while(m_status.isEmpty() && System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	@Test
	public void cloudVideoComesIntoTheAlbum() throws Exception
	{
		File clip = File.createTempFile("clip", ".mp4");
		byte[] bytes = "some video bytes".getBytes("UTF-8");
		Files.write(clip.toPath(), bytes);
		m_cloud.upload(m_cloud.m_user.access_token, clip.getPath());
		m_cloud.waitFor(2);
		// The user is new, so the first cloud photo is the clip just uploaded.
		String url = m_cloud.cloudPhotos().getJSONObject(0).getString("photo_url");
		assertTrue(url, url.endsWith(".mp4"));

		download(url);

		assertEquals("[" + DownloadVideoService.FINISH + "]", m_status.toString());
		Photo video = DatabaseUtils.getPhotoByUrl(m_app, url);
		// The server name is the URL's last path segment; a URL ending in "/abc.mp4" gives
		// "abc.mp4".
		assertEquals(url.substring(url.lastIndexOf('/') + 1), video.getServerName());
		assertArrayEquals(bytes, Files.readAllBytes(new File(video.getResUri()).toPath()));
		// Once the single download has ended, its queue holds nothing.
		assertTrue(DownloadVideoService.isEmpty());
	}

	@Test
	public void videoTheServerLacksFails() throws Exception
	{
		String url = "http://localhost/oss/facechat-album/none/missing.mp4";
		download(url);

		assertEquals("[" + DownloadVideoService.FAIL + "]", m_status.toString());
		// A failed download leaves no database entry for its URL.
		assertNull(DatabaseUtils.getPhotoByUrl(m_app, url));
		assertTrue(DownloadVideoService.isEmpty());
	}
}
