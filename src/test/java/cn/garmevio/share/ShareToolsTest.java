package cn.garmevio.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;

import cn.garmevio.blogcore.QzoneBlog2;
import cn.garmevio.blogcore.SinaBlog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Sharing a picture or a link through ShareTools: a platform whose app is missing reports 3 and
 * says so; one that is there takes the share, which comes back done (0).
 */
@RunWith(RobolectricTestRunner.class)
public class ShareToolsTest
{
	Activity activity;
	ShareTools tools;
	List<Integer> results = new ArrayList<>();
	String picture;

	@Before
	public void setUp() throws Exception
	{
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		tools = new ShareTools(activity);
		File file = new File(activity.getCacheDir(), "invite.png");
		try(FileOutputStream out = new FileOutputStream(file))
		{
			Bitmap bmp = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
			bmp.eraseColor(Color.RED);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		picture = file.getPath();
	}

	void install(String packageName)
	{
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = 1000;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	@Test
	public void missingAppsSayTheyAreMissing()
	{
		tools.sendUrlToWeiXin(picture, "http://fc.example/invite", "title", "text", true, results::add);
		assertEquals("还没有安装微信，需要安装后才能分享。", ShadowToast.getTextOfLatestToast());
		tools.sendToSina("text", picture, results::add);
		assertEquals("还没有安装新浪微博客户端，需要安装后才能分享。", ShadowToast.getTextOfLatestToast());
		tools.sendUrlToQQ("title", "text", picture, "http://fc.example/invite", results::add);
		assertEquals("还没有安装手机QQ，需要安装后才能分享。", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of(3, 3, 3), results);
	}

	@Test
	public void installedAppsTakeTheShare()
	{
		install(QzoneBlog2.QQ_PACKAGE_NAME);
		install(SinaBlog.SINA_PACKAGE_NAME);
		tools.sendToQQ(picture, results::add);
		tools.sendUrlToQzone(picture, "title", "text", "http://fc.example/invite", results::add);
		tools.sendToSina("text", picture, results::add);
		assertEquals(List.of(0, 0, 0), results);
	}
}
