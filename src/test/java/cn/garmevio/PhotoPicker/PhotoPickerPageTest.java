/*
 * Drives the photo picker inside a real MainActivity under Robolectric. setUp waits for the boot
 * page to go, puts two pictures into the MediaStore with one-byte files where it says they live,
 * and then opens OpenerSite. openPicker must run after that, so the picker pops up over the
 * opener's page. Whatever the picker sends back reaches that page's onPageResult, which appends it
 * to s_results. Each test checks s_results, the top page, the latest toast or an ImageInfo's
 * selected flag.
 */
package cn.garmevio.PhotoPicker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import cn.garmevio.PhotoPicker.ImageStore.ImageInfo;
import cn.garmevio.PhotoPicker.site.PhotoPickerPageSite;
import cn.garmevio.bootimg.BootImgPage;
import cn.garmevio.facechat.MainActivity;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The photo picker opened through its site over a page that wants one picture: it shows all the
 * device's pictures, and a tap hands the picture's path back to that page; a picture whose file
 * is gone is refused (checked before anything else when pictures are picked repeatedly), and one
 * over the limit stays unchosen when the choose button of its preview is tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoPickerPageTest
{
	/**
	 * Static because the framework builds OpenerSite from its class and its page holds no
	 * reference to the test object. setUp clears it so each test sees only its own answers.
	 */
	static final List<HashMap<String, Object>> s_results = new ArrayList<HashMap<String, Object>>();

	/** The page that opens the picker and takes its answer. */
	public static class OpenerSite extends BaseSite
	{
		public OpenerSite()
		{
			super(9001);
		}

		@Override
		public IPage MakePage(Context context)
		{
			return new IPage(context, this)
			{
				@Override
				public void SetData(HashMap<String, Object> params)
				{
				}

				@Override
				public void onBack()
				{
				}

				@Override
				public void onPageResult(int siteID, HashMap<String, Object> params)
				{
					// In the single-pick test, params holds the chosen paths under "imgs" as a
					// String[].
					s_results.add(params);
				}
			};
		}
	}

	MainActivity m_activity;
	/**
	 * Holds the written file paths, newest first, because each path is inserted at index 0. After
	 * setUp it is [p1 path, p0 path], and the tests expect grid item 0 to be m_paths.get(0).
	 */
	final List<String> m_paths = new ArrayList<String>();

	@Before
	public void setUp() throws Exception
	{
		s_results.clear();
		m_activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// the start goes on from the boot image first
		long end = System.currentTimeMillis() + 30000;
		// Polls for up to 30 s. Unlike MyAlbumTest.waitFor, running out of time does not fail the
		// test here; the loop just stops.
		while(MyFramework.GetTopPage() instanceof BootImgPage && System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(20);
		}
		ContentResolver cr = m_activity.getContentResolver();
		for(int i = 0; i < 2; i++)
		{
			ContentValues v = new ContentValues();
			v.put(MediaStore.Images.Media.DISPLAY_NAME, "p" + i + ".jpg");
			v.put(MediaStore.Images.Media.RELATIVE_PATH, "Camera");
			v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			// Later pictures get later times, so p1 (1001) is newer than p0 (1000).
			v.put(MediaStore.Images.Media.DATE_MODIFIED, 1000L + i);
			Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
			// The DATA column gives the file path the MediaStore assigned. A one-byte file is
			// written there so the picture's file exists until a test deletes it.
			try(Cursor c = cr.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null))
			{
				c.moveToFirst();
				File f = new File(c.getString(0));
				f.getParentFile().mkdirs();
				Files.write(f.toPath(), new byte[]{1});
				m_paths.add(0, f.getPath());
			}
		}
		// The opener has to be on the stack before the picker is popped over it, or the picker's
		// answer has no page to return to.
		MyFramework.SITE_Open(m_activity, OpenerSite.class, null, Framework.ANIM_NONE);
		idle();
	}

	@After
	public void tearDown()
	{
		// ImageStore is cleared through the class, so whatever it holds would otherwise carry over
		// into the next test, which inserts its own pictures.
		ImageStore.clear(true);
	}

	/**
	 * Runs 40 rounds of a 25 ms real sleep followed by draining the main looper, about one second
	 * in all. This lets background loading post its results.
	 */
	static void idle() throws Exception
	{
		for(int i = 0; i < 40; i++)
		{
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * The mode goes in under "mode". The test fails unless the picker's view tree holds exactly
	 * one GridView.
	 */
	GridView openPicker(int mode) throws Exception
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("mode", mode);
		MyFramework.SITE_Popup(m_activity, PhotoPickerPageSite.class, params, Framework.ANIM_NONE);
		idle();
		PhotoPickerPage picker = (PhotoPickerPage)MyFramework.GetTopPage();
		List<GridView> grids = new ArrayList<GridView>();
		find(picker, GridView.class, grids);
		assertEquals(1, grids.size());
		return grids.get(0);
	}

	/**
	 * Depth-first, in child order: collects v itself and every descendant that is an instance of
	 * type.
	 */
	static <T> void find(android.view.View v, Class<T> type, List<T> out)
	{
		if(type.isInstance(v))
		{
			out.add(type.cast(v));
		}
		if(v instanceof android.view.ViewGroup)
		{
			for(int i = 0; i < ((android.view.ViewGroup)v).getChildCount(); i++)
			{
				find(((android.view.ViewGroup)v).getChildAt(i), type, out);
			}
		}
	}

	@Test
	public void aTappedPictureGoesBackToThePageThatAskedForIt() throws Exception
	{
		GridView grid = openPicker(PhotoPickerPage.MODE_SINGLE);
		assertEquals(2, grid.getAdapter().getCount());

		grid.performItemClick(null, 0, 0);
		idle();

		assertEquals(1, s_results.size());
		assertArrayEquals(new String[]{m_paths.get(0)}, (String[])s_results.get(0).get("imgs"));
		// startsWith is used because the opener's page is an anonymous class, named like
		// OpenerSite$1.
		assertTrue(MyFramework.GetTopPage().getClass().getName().startsWith(OpenerSite.class.getName()));
	}

	@Test
	public void aPictureWhoseFileIsGoneIsRefused() throws Exception
	{
		GridView grid = openPicker(PhotoPickerPage.MODE_REPEAT);
		ImageInfo img = (ImageInfo)grid.getAdapter().getItem(1);
		// The file is deleted after the grid has listed the picture, so the picture is still
		// offered but has no file when it is tapped.
		new File(img.image).delete();

		grid.performItemClick(null, 1, 1);
		idle();

		assertEquals("无效图片，图片可能已经被删除", ShadowToast.getTextOfLatestToast());
		assertTrue(MyFramework.GetTopPage() instanceof PhotoPickerPage);
		assertTrue(!img.selected);
	}

	@Test
	public void aPictureOverTheLimitIsNotChosenFromThePreview() throws Exception
	{
		// the picker takes one picture unless told more
		GridView grid = openPicker(PhotoPickerPage.MODE_MULTI);
		grid.performItemClick(null, 0, 0);
		idle();
		ImageInfo other = (ImageInfo)grid.getAdapter().getItem(1);
		// A long click on item 1 opens that picture's preview. mChooseBtn is private, so it is
		// reached through reflection on the page now on top.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
		idle();

		Field chooseBtn = PhotoPickerPage.class.getDeclaredField("mChooseBtn");
		chooseBtn.setAccessible(true);
		((View)chooseBtn.get(MyFramework.GetTopPage())).performClick();
		idle();

		assertEquals("当前已选择了1图片", ShadowToast.getTextOfLatestToast());
		assertTrue(!other.selected);
	}
}
