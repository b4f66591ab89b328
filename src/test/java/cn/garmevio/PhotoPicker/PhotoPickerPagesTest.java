package cn.garmevio.PhotoPicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garmevio.PhotoPicker.ImageStore.FolderInfo;
import cn.garmevio.PhotoPicker.ImageStore.ImageInfo;
import cn.garmevio.PhotoPicker.site.FolderPageSite;
import cn.garmevio.PhotoPicker.site.ImagePageSite;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The photo picker's pages as the picker makes them through their sites, over the device's
 * pictures (the MediaStore answer the picker reads): the folder list with counts, newest folder
 * first, and a folder's grid where a tap chooses a picture unless the picker refuses it first.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoPickerPagesTest
{
	Context m_ctx;
	/**
	 * Gets the first image of every onSelected call, so its size counts the choices that got
	 * through.
	 */
	final List<ImageInfo> m_selected = new ArrayList<ImageInfo>();

	@Before
	public void setUp() throws Exception
	{
		m_ctx = RuntimeEnvironment.getApplication();
		ContentResolver cr = m_ctx.getContentResolver();
		// DATE_MODIFIED follows array order, so c1=1000, gone=1001, s1=1002 and c2=1003, which
		// makes c2 the newest picture.
		String[][] pics = {{"Camera", "c1.jpg"}, {"Camera", "gone.jpg"}, {"Screenshots", "s1.png"}, {"Camera", "c2.jpg"}};
		for(int i = 0; i < pics.length; i++)
		{
			ContentValues v = new ContentValues();
			v.put(MediaStore.Images.Media.DISPLAY_NAME, pics[i][1]);
			v.put(MediaStore.Images.Media.RELATIVE_PATH, pics[i][0]);
			v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			v.put(MediaStore.Images.Media.DATE_MODIFIED, 1000L + i);
			Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
			// the picture's file, where the MediaStore says it is (one picture has lost its file)
			try(Cursor c = cr.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null))
			{
				c.moveToFirst();
				File f = new File(c.getString(0));
				// gone.jpg keeps its MediaStore row but gets no file.
				if(!pics[i][1].startsWith("gone"))
				{
					f.getParentFile().mkdirs();
					Files.write(f.toPath(), new byte[]{1});
				}
			}
		}
	}

	@After
	public void tearDown()
	{
		// The pages load through ImageStore, which is cleared on the class, so each test starts
		// from its own pictures.
		ImageStore.clear(true);
	}

	/**
	 * Runs 40 rounds of a 25 ms sleep plus a looper drain, so the load that loadFolders or
	 * loadFiles starts can finish.
	 */
	void settle() throws Exception
	{
		for(int i = 0; i < 40; i++)
		{
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void folderPageListsTheFoldersOfThePictures() throws Exception
	{
		FolderPage page = (FolderPage)new FolderPageSite().MakePage(m_ctx);
		final List<String> clicked = new ArrayList<String>();
		page.setOnItemClickListener(new FolderPage.OnItemClickListener()
		{
			@Override
			public void onItemClick(FolderInfo info)
			{
				clicked.add(info.folder + " " + info.imgs.size());
			}
		});
		page.loadFolders();
		settle();

		ListView list = (ListView)page.getChildAt(0);
		// Two folders show. Camera comes first because its newest picture, c2 at 1003, is newer
		// than s1 at 1002, and it counts (2) because gone.jpg, with no file, is not counted.
		assertEquals(2, list.getAdapter().getCount());
		// In a folder row, child 1 holds the folder name and child 2 holds the count in
		// parentheses.
		android.view.ViewGroup row = (android.view.ViewGroup)list.getAdapter().getView(0, null, list);
		assertEquals("Camera", ((TextView)row.getChildAt(1)).getText().toString());
		assertEquals("(2)", ((TextView)row.getChildAt(2)).getText().toString());
		// Row 1 is Screenshots, and the listener receives its FolderInfo holding one image.
		list.performItemClick(null, 1, 1);
		assertEquals("[Screenshots 1]", clicked.toString());
	}

	@Test
	public void aTapChoosesAPictureUnlessThePickerRefusesIt() throws Exception
	{
		ImagePage page = (ImagePage)new ImagePageSite().MakePage(m_ctx);
		final boolean[] refuse = {false};
		page.setOnPreChooseImageListener(new ImagePage.OnPreChooseImageListener()
		{
			@Override
			public boolean onPreChoose(ImageInfo[] imgs)
			{
				return refuse[0];
			}
		});
		page.setOnImageSelectListener(new ImagePage.OnImageSelectListener()
		{
			@Override
			public void onSelected(ImageInfo[] imgs)
			{
				m_selected.add(imgs[0]);
			}

			@Override
			public void onScaleBtnSelected(ImageInfo[] imgs, int index)
			{
			}
		});
		// Camera lists c2 then c1; gone.jpg is left out, which leaves a count of 2.
		page.loadFiles("Camera");
		settle();

		GridView grid = (GridView)page.getChildAt(0);
		assertEquals(2, grid.getAdapter().getCount());
		ImageInfo newest = (ImageInfo)grid.getAdapter().getItem(0);
		assertTrue(newest.image, newest.image.contains("c2"));

		// The pre-choose listener returns false here, so the tap goes through: the picture is
		// marked and onSelected runs once.
		grid.performItemClick(null, 0, 0);
		assertTrue(newest.selected);
		assertEquals(1, m_selected.size());

		// Once onPreChoose returns true the tap is refused: the picture stays unmarked and
		// onSelected is not called again.
		refuse[0] = true;
		ImageInfo other = (ImageInfo)grid.getAdapter().getItem(1);
		grid.performItemClick(null, 1, 1);
		assertFalse(other.selected);
		assertEquals(1, m_selected.size());
	}
}
