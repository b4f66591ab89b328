/*
 * Runs the resource managers as the app starts them, against the stub backend, and checks what
 * they load and download. The first test builds or reuses the static downloader, then calls
 * PreInit and runs Init on a worker thread while the main looper is pumped. It then checks the
 * face, lock and decoration lists that Init filled, downloads one sticker whole and one that must
 * fail. The second test checks that a synchronous download returns when the queue is empty. The
 * downloader and the managers' arrays are static, so they carry over between tests in the same
 * JVM.
 */
package cn.garmevio.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import cn.garmevio.decorate.DecorateResType;
import cn.garmevio.facechat.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Backend;

/**
 * Face stickers and decorations from the resource server, as MainActivity starts them: the
 * download manager, PreInit, then Init on a worker thread (lists and thumbnails); then a sticker
 * downloaded whole, and one whose pictures the server hasn't got.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceMgrTest
{
	@BeforeClass
	public static void startBackend()
	{
		// Starts the stub server before any test, so the managers' HTTP requests get answers.
		Backend.ensureStarted();
	}

	static void waitFor(BooleanSupplier cond) throws Exception
	{
		// Polls cond and idles the main looper each round, so callbacks posted there run while the
		// test waits. The assertion fails the test after 30 s of wall time. The idle after the
		// loop runs tasks posted in the same turn in which cond became true.
		long end = System.currentTimeMillis() + 30000;
		while(!cond.getAsBoolean())
		{
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static VideoFaceRes face(int id)
	{
		// Looks the id up in the list Init downloaded; the tests assert a non-null result for the
		// ids they expect.
		return BaseResMgr.GetItem(VideoFaceResMgr.m_downloadArr, id);
	}

	@Test
	public void listsThumbnailsAndAStickerComeFromTheServer() throws Exception
	{
		final Context ctx = RuntimeEnvironment.getApplication();
		// The downloader is static, so one made by an earlier test is reused instead of replaced.
		if(MainActivity.s_downloader == null)
		{
			MainActivity.s_downloader = new DownloadMgr(ctx);
		}
		ResourceMgr.PreInit(ctx);
		// Init runs off the main thread while waitFor keeps idling the main looper, so anything
		// Init posts there is run before the checks.
		Thread init = new Thread(() -> ResourceMgr.Init(ctx));
		init.start();
		waitFor(() -> !init.isAlive());

		VideoFaceRes sticker = face(901);
		assertNotNull(sticker);
		assertNotNull(face(904));
		// Before downloading, the sticker's m_type is 4 and its thumbnail is already a local file;
		// after the download below it is 2.
		assertEquals(4, sticker.m_type);
		assertTrue(new File((String)sticker.m_thumb).isFile());
		// The first lock entry is resource 902, with share type 1.
		assertEquals(902, LockResMgr.m_videoFaceLockArr.get(0).m_id);
		assertEquals(1, LockResMgr.m_videoFaceLockArr.get(0).m_shareType);
		ArrayList<DecorateRes> stars = DecorateResMgr.m_allRes.get(DecorateResType.STAR.getTypeName());
		// Entry 0 of the STAR decorations carries the download-button flag, so real resources
		// start at index 1 (id 701).
		assertTrue(stars.get(0).mDownloadButtonFlag);
		assertEquals(701, stars.get(1).m_id);
		assertEquals(6, DecorateResMgr.m_localArr.size());

		final List<String> events = new ArrayList<String>();
		int downloadId = MainActivity.s_downloader.DownloadRes(sticker, new AbsDownloadMgr.Callback()
		{
			public void OnProgress(int id, IDownload res, int progress) { }
			public void OnFail(int id, IDownload res) { events.add("fail"); }
			public void OnComplete(int id, IDownload res) { events.add("done"); }
		});
		// Straight after queuing, the state for 901 is 1; once OnComplete has fired it is 0.
		assertEquals(1, MainActivity.s_downloader.GetStateById(901, VideoFaceRes.class));
		waitFor(() -> !events.isEmpty());
		assertEquals("done", events.get(0));
		assertTrue(downloadId > 0);
		assertEquals(0, MainActivity.s_downloader.GetStateById(901, VideoFaceRes.class));
		assertEquals(2, sticker.m_type);
		// Each image path of the first sub-resource must now name an existing file.
		for(Object img : sticker.m_res[0].m_imgs)
		{
			assertTrue(new File((String)img).isFile());
		}
		assertTrue(VideoFaceResMgr.CheckIntact(sticker));
		// The finished sticker is placed first in m_sdcardArr, and also comes back first when the
		// list is read from storage again.
		assertEquals(901, VideoFaceResMgr.m_sdcardArr.get(0).m_id);
		assertEquals(901, VideoFaceResMgr.ReadSDCardResArr().get(0).m_id);

		// a sticker whose pictures aren't on the server fails and isn't kept
		VideoFaceRes missing = new VideoFaceRes();
		missing.m_id = 999;
		missing.url_thumb = "http://img-wifi.resource.example/res/videoface/999/thumb.jpg";
		// With no sub-resources, only the thumbnail URL is fetched, and the stub server has
		// nothing at that path, so OnFail is expected.
		missing.m_res = new VideoFaceRes.SubFaceRes[0];
		// The list is shared with the first download, so it is cleared to make events.get(0) this
		// download's outcome.
		events.clear();
		MainActivity.s_downloader.DownloadRes(missing, new AbsDownloadMgr.Callback()
		{
			public void OnProgress(int id, IDownload res, int progress) { }
			public void OnFail(int id, IDownload res) { events.add("fail"); }
			public void OnComplete(int id, IDownload res) { events.add("done"); }
		});
		waitFor(() -> !events.isEmpty());
		assertEquals("fail", events.get(0));
		// HasItem returns an index, negative when absent, so a failed sticker must not appear in
		// the kept list.
		assertFalse(BaseResMgr.HasItem(VideoFaceResMgr.m_sdcardArr, 999) >= 0);
	}

	@Test
	public void syncDownloadAfterClearAllReturns() throws Exception
	{
		DownloadMgr mgr = new DownloadMgr(RuntimeEnvironment.getApplication());
		// Empties the fresh manager's queue, so SyncDownloadRes has nothing to wait on.
		mgr.ClearAll();
		// a worker thread, as sync downloads require; nothing is queued, so it must not wait
		Thread sync = new Thread(() -> mgr.SyncDownloadRes(new VideoFaceRes(), false));
		// The daemon flag keeps a stuck thread from holding the JVM open; join(5000) bounds the
		// wait, and isAlive tells whether the call returned.
		sync.setDaemon(true);
		sync.start();
		sync.join(5000);
		assertFalse(sync.isAlive());
	}
}
