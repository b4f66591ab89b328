/*
 * Checks the nearby-user calls of LocationBiz end to end: one account submits a position, another
 * queries around a fixed point in the same city, and the answer is checked for that account's
 * entry, its fields and distance, the sex and range filters, and its absence after cleaning. The
 * helpers submit and near wrap each callback call, storing the answer in an AtomicReference and
 * handing it to TestUsers.await. Every callback is posted through a Handler on the main looper.
 * The second test checks the refusal codes for a bad longitude and for unknown tokens.
 */
package cn.garmevio.contacts.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.contacts.TestUsers;
import cn.garmevio.contacts.entity.BaseEntityInfo;
import cn.garmevio.contacts.entity.NearUserInfo;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/**
 * Nearby users: a location submitted by one user shows for another near it (distance, sex filter,
 * range), until it is cleaned.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LocationBizTest
{
	Context ctx;
	Handler handler;

	@Before
	public void setUp()
	{
		TestUsers.init();
		// The application context and a main-looper Handler are made again before each test, so
		// callbacks from one test never reach another test's handler.
		ctx = RuntimeEnvironment.getApplication();
		handler = new Handler(Looper.getMainLooper());
	}

	BaseEntityInfo submit(float lon, float lat) throws Exception
	{
		AtomicReference<BaseEntityInfo> out = new AtomicReference<>();
		// Every submit reports the same position text, which the nearby answer later echoes back.
		LocationBiz.submitUserLocation(ctx, "深圳南山", lon, lat, handler, new RequestCallback<BaseEntityInfo>()
		{
			@Override
			public void callback(BaseEntityInfo info)
			{
				out.set(info);
			}
		});
		return TestUsers.await(out::get);
	}

	NearUserInfo near(String sex, int range) throws Exception
	{
		AtomicReference<Object> out = new AtomicReference<>();
		// The query point, city, page 1 of size 8 and handler are fixed; only the sex filter and
		// the range vary between calls.
		LocationBiz.getNearUser(ctx, 114.0579f, 22.5431f, "深圳", sex, 1, 8, range, handler, new RequestCallback<NearUserInfo>()
		{
			@Override
			public void callback(NearUserInfo info)
			{
				// A null answer is stored as the string "null" so the reference is still set; the
				// instanceof check below turns it back into a null result.
				out.set(info == null ? "null" : info);
			}
		});
		Object o = TestUsers.await(out::get);
		return o instanceof NearUserInfo ? (NearUserInfo)o : null;
	}

	@Test
	public void submittedLocationShowsNearbyUntilCleaned() throws Exception
	{
		TestUsers ann = TestUsers.create("Ann", "女");
		// Ann's point is 0.0021° east and 0.0019° north of the query point. At latitude 22.54°
		// that is about 216 m and 211 m, so roughly 302 m apart, which the distance check expects.
		assertEquals(0, submit(114.0600f, 22.5450f).getData().getStatus().getCode());
		TestUsers bob = TestUsers.create("Bob", "男");

		NearUserInfo all = near("0", 50000);
		assertEquals(0, all.getData().getStatus().getCode());
		NearUserInfo.DataBean.ResultBean first = null;
		for(NearUserInfo.DataBean.ResultBean r : all.getData().getResult())
		{
			// Keeps the entry whose uid is Ann's; if she is missing, first stays null and the
			// assertions after the loop cannot pass.
			first = ann.userId.equals(r.getUid()) ? r : first;
		}
		assertEquals(ann.userId, first.getUid());
		assertEquals("Ann", first.getNickname());
		assertEquals("深圳南山", first.getPosition());
		assertEquals("none", first.getFollow_state());
		// about 300 m apart
		int metres = Integer.parseInt(first.getXy_distance().replace("m", ""));
		assertTrue(metres > 250 && metres < 350);

		// only men: Ann is left out; a range too small for her too
		assertEquals(0, countOf(near("1", 50000), ann.userId));
		// A range of 100 is below the roughly 300 m to Ann, so she drops out even with the sex
		// filter open.
		assertEquals(0, countOf(near("0", 100), ann.userId));

		// cleanUserLocation gets no user argument, so ann logs in before it and bob logs in again
		// before the last query.
		ann.login();
		AtomicReference<BaseEntityInfo> cleaned = new AtomicReference<>();
		LocationBiz.cleanUserLocation(ctx, handler, new RequestCallback<BaseEntityInfo>()
		{
			@Override
			public void callback(BaseEntityInfo info)
			{
				cleaned.set(info);
			}
		});
		assertEquals(0, TestUsers.await(cleaned::get).getData().getStatus().getCode());
		bob.login();
		assertEquals(0, countOf(near("0", 50000), ann.userId));
	}

	static int countOf(NearUserInfo info, String uid)
	{
		int n = 0;
		// A result list that is null counts as zero matches rather than failing.
		if(info.getData().getResult() != null)
		{
			for(NearUserInfo.DataBean.ResultBean r : info.getData().getResult())
			{
				n += uid.equals(r.getUid()) ? 1 : 0;
			}
		}
		return n;
	}

	@Test
	public void badPositionAndUnknownTokenAreRefused() throws Exception
	{
		TestUsers.create("Cid", "男");
		// A longitude of 200 lies outside -180 to 180 and is refused with 10001.
		assertEquals(10001, submit(200f, 22f).getData().getStatus().getCode());
		FCTagMgr.SetTagValue(ctx, FCTags.ACCESS_TOKEN, "no-such-token");
		FCTagMgr.SetTagValue(ctx, FCTags.REFRESH_TOKEN, "no-such-token");
		// With both tokens unknown, near gets no NearUserInfo back and returns null.
		assertNull(near("0", 50000));
	}
}
