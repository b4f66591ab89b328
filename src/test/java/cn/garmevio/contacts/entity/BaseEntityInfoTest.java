package cn.garmevio.contacts.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.facechatlib.utis.MsgUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The plain answer envelope the setting and friend calls decode: a result, a failed status, an
 * expired login and broken answers.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseEntityInfoTest
{
	static String answer(int code, int status, String result)
	{
		return "{\"code\":" + code + ",\"message\":\"m\",\"client_code\":0,\"ver\":\"1\",\"data\":{\"status\":{\"code\":"
				+ status + ",\"msg\":\"s\"}" + (result == null ? "" : ",\"result\":" + result) + "}}";
	}

	@Test
	public void decodesStatusAndResult()
	{
		Application app = RuntimeEnvironment.getApplication();
		BaseEntityInfo ok = BaseEntityInfo.decodeBaseEntityInfo(app, answer(200, 0, "1"));
		assertEquals(200, ok.getCode());
		assertEquals(0, ok.getData().getStatus().getCode());
		assertEquals(1, ok.getData().getResult());

		// A failed status carries no result (and needs none).
		BaseEntityInfo failed = BaseEntityInfo.decodeBaseEntityInfo(app, answer(200, 10002, null));
		assertEquals(10002, failed.getData().getStatus().getCode());
		assertEquals("s", failed.getData().getStatus().getMsg());

		assertNull(BaseEntityInfo.decodeBaseEntityInfo(app, answer(500, 0, "1")));
		assertNull(BaseEntityInfo.decodeBaseEntityInfo(app, "not json"));
		assertNull(BaseEntityInfo.decodeBaseEntityInfo(app, ""));
		assertNull(BaseEntityInfo.decodeBaseEntityInfo(app, null));
	}

	@Test
	public void expiredLoginSendsTheLogoutBroadcast()
	{
		Application app = RuntimeEnvironment.getApplication();
		MsgUtils.resetValue();
		assertNull(BaseEntityInfo.decodeBaseEntityInfo(app, answer(205, 0, null)));
		java.util.List<Intent> sent_ = shadowOf(app).getBroadcastIntents();
		Intent sent = sent_.get(sent_.size() - 1);
		assertEquals(FCTags.ACTION_USER_TOKEN_EXPIRE, sent.getAction());
		assertEquals(FCTags.LOGOUT_TYPE_APP, sent.getStringExtra(FCTags.LOGOUT_TYPE));
		MsgUtils.resetValue();
	}
}
