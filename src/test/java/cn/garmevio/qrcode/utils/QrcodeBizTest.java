/*
 * Creates a fresh test user and checks, through QrcodeBiz's get and set calls against the server,
 * three things: a new user reads style 1, saving style 3 with a picture URL answers status code 0,
 * and both values then read back unchanged.
 */
package cn.garmevio.qrcode.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.contacts.TestUsers;
import cn.garmevio.contacts.entity.BaseEntityInfo;
import cn.garmevio.qrcode.entity.GetQRcodeBean;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/**
 * The QR code card's style and picture are kept with the user; a new user has style 1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class QrcodeBizTest
{
	@Test
	public void styleAndPictureAreKept() throws Exception
	{
		TestUsers.init();
		Context ctx = RuntimeEnvironment.getApplication();
		Handler handler = new Handler(Looper.getMainLooper());
		TestUsers.create("Ann", "女");

		// Each request answers through its callback; TestUsers.await polls the reference until it
		// holds the result.
		AtomicReference<GetQRcodeBean> got = new AtomicReference<>();
		QrcodeBiz.getQrcodeFromOnline(ctx, handler, new RequestCallback<GetQRcodeBean>()
		{
			@Override
			public void callback(GetQRcodeBean info)
			{
				got.set(info);
			}
		});
		assertEquals(1, TestUsers.await(got::get).getData().getResult().getQr_code_style());

		AtomicReference<BaseEntityInfo> set = new AtomicReference<>();
		// The style is sent as the string "3" and read back as the number 3.
		QrcodeBiz.setQrcodeToOnline(ctx, "3", "http://img-m.resource.example/me.jpg", handler, new RequestCallback<BaseEntityInfo>()
		{
			@Override
			public void callback(BaseEntityInfo info)
			{
				set.set(info);
			}
		});
		assertEquals(0, TestUsers.await(set::get).getData().getStatus().getCode());

		// Cleared first, so the await below sees the second answer rather than the first.
		got.set(null);
		QrcodeBiz.getQrcodeFromOnline(ctx, handler, new RequestCallback<GetQRcodeBean>()
		{
			@Override
			public void callback(GetQRcodeBean info)
			{
				got.set(info);
			}
		});
		GetQRcodeBean.DataBean.ResultBean result = TestUsers.await(got::get).getData().getResult();
		assertEquals(3, result.getQr_code_style());
		assertEquals("http://img-m.resource.example/me.jpg", result.getQr_code_picture());
	}
}
