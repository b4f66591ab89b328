/*
 * Checks ShareBiz's invitation requests against the server reached through TestUsers, and the
 * poster built from an invitation. invitation wraps the asynchronous getInvitationDetail and turns
 * a null answer into the string "null", so awaiting still receives a value when the server gives
 * none. The poster test decodes the written file and reads its QR code back.
 */
package cn.garmevio.share.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.contacts.TestUsers;
import cn.garmevio.facechatlib.qrcode.encode.QRCodeEncoder;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.framework.FileCacheMgr;
import cn.garmevio.share.entity.InvitationDetailInfo;

import java.io.FileInputStream;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Invitations: the user's own code and a shared message's code from the server, and the poster
 * that carries them, whose QR code leads to the download.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareBizTest
{
	Context ctx;

	@Before
	public void setUp()
	{
		TestUsers.init();
		ctx = RuntimeEnvironment.getApplication();
		// The file cache is pointed at the app cache directory before any test asks createBitmap
		// to write a poster.
		FileCacheMgr.Init(ctx.getCacheDir().getAbsolutePath());
	}

	Object invitation(String type, String content, long overdueAt) throws Exception
	{
		AtomicReference<Object> out = new AtomicReference<>();
		// The callback is given a handler on the main looper.
		ShareBiz.getInvitationDetail(ctx, type, content, overdueAt, new Handler(Looper.getMainLooper()), new RequestCallback<InvitationDetailInfo>()
		{
			@Override
			public void callback(InvitationDetailInfo info)
			{
				out.set(info == null ? "null" : info);
			}
		});
		return TestUsers.await(out::get);
	}

	@Test
	public void invitationAndItsPoster() throws Exception
	{
		TestUsers.create("Ann", "女");
		// A null type and content with an expiry of 0 ask for the user's own invitation.
		InvitationDetailInfo.DataBean.ResultBean mine = ((InvitationDetailInfo)invitation(null, null, 0)).getData().getResult();
		assertTrue(mine.getCode(), mine.getCode().matches("[a-z]{2}[0-9]{4}"));
		// the same code each time
		assertEquals(mine.getCode(), ((InvitationDetailInfo)invitation(null, null, 0)).getData().getResult().getCode());

		// The expiry is in seconds: 1000000000000 ms gives 1000000000, plus 3600 gives 1000003600,
		// one hour ahead.
		InvitationDetailInfo.DataBean.ResultBean message = ((InvitationDetailInfo)invitation("text", "hello", System.currentTimeMillis() / 1000 + 3600)).getData().getResult();
		assertTrue(message.getCode(), message.getCode().matches("[b-z][a-z][0-9]{4}"));
		assertNotEquals(mine.getCode(), message.getCode());

		String path = ShareBiz.createBitmap(ctx, null, (Bitmap)null, mine.getDownload_url(), "Ann", mine.getCode(), mine.getTime(), mine.getContent());
		Bitmap poster;
		try(FileInputStream in = new FileInputStream(path))
		{
			poster = BitmapFactory.decodeStream(in);
		}
		// The QR code read from the decoded poster must be the download URL.
		assertEquals(mine.getDownload_url(), QRCodeEncoder.parseQRcodeBitmap(poster).getText());
	}

	@Test
	public void unknownTokenGetsNoInvitation() throws Exception
	{
		TestUsers.create("Bob", "男");
		// Both tokens are replaced, so the server has no user to answer for.
		FCTagMgr.SetTagValue(ctx, FCTags.ACCESS_TOKEN, "no-such-token");
		FCTagMgr.SetTagValue(ctx, FCTags.REFRESH_TOKEN, "no-such-token");
		assertEquals("null", invitation(null, null, 0));
		// a poster of a picture that isn't there
		assertNull(ShareBiz.shareBitmap(ctx, "/no/such.jpg", "http://fc.example/download", "Bob", "ab1234", "", "“图片”"));
	}
}
