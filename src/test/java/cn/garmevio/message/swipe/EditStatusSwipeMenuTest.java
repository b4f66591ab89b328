/*
 * Registers a new user against the stub backend, logs in, and opens MainActivity. It adds the
 * status "在家" through SettingBiz, then opens the edit-status page and waits until its list shows
 * as many rows as the backend reports. The test finds the row with that text, opens its menu with
 * the edit icon and clicks the "删除" item. It checks that the list and the backend's status count
 * each drop by one and that the text is gone. The steps depend on order: backend config and login
 * first, then the Framework reset, then the activity.
 */
package cn.garmevio.message.swipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.garmevio.bootimg.BootImgPage;
import cn.garmevio.facechat.MainActivity;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.FCLogin.FCBizConfig;
import cn.garmevio.facechatlib.FCLogin.FCLoginBiz;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.setting.EditStatusPage;
import cn.garmevio.setting.site.EditStatusPageSite;
import cn.garmevio.setting.utils.SettingBiz;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Backend;

/**
 * The edit-status page deletes one of the user's own statuses through the right menu of its row:
 * the row's edit icon opens the menu, and the menu's item deletes that row's status.
 */
@RunWith(RobolectricTestRunner.class)
public class EditStatusSwipeMenuTest {

    @BeforeClass
    public static void startBackend() {
        Backend.ensureStarted();
    }

    /**
     * Reads a stub endpoint over a plain URL connection and parses the whole body as one JSON
     * object; a non-JSON body throws.
     */
    static JSONObject stub(String pathAndQuery) throws Exception {
        try (InputStream in = new URL("http://api.facechat.example" + pathAndQuery).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * Each round idles the main looper for 100 ms of clock time, so posted handlers and delayed
     * callbacks get to run between checks; after 30 s of wall time the assertion fails with "timed
     * out".
     */
    static void waitFor(BooleanSupplier cond) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Closes this test's pages, so the message pages of later tests start from none. */
    @After
    public void closePages() {
        Framework.Quit();
    }

    @Test
    public void ownStatusIsDeletedFromItsRowMenu() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        FCBizConfig.init(app, "http://api.facechat.example", "prod");
        FCTagMgr.Init("user_info_config_sp");
        FCTagMgr.clearAllUsrInfo(app);
        // The phone number is "136" plus eight digits zero-padded from nanoTime mod 10^8, e.g.
        // 12345 gives "13600012345", so each run registers a number not yet used.
        String phone = "136" + String.format("%08d", System.nanoTime() % 100000000);
        assertEquals(0, FCLoginBiz.getRegisterVeriCode(phone, null).mCode);
        // The register code is read back from the stub's verify-code endpoint for this phone.
        String code = stub("/stub/verify-code?type=register&mobile=" + phone).getString("code");
        assertEquals(0, FCLoginBiz.checkVerifyCode(phone, code, FCBizConfig.CHECK_CODE_REGISTER).mCode);
        assertEquals(0, FCLoginBiz.register(phone, "abcd1234", "Ann", "女", null).mCode);
        assertEquals(0, FCLoginBiz.login(phone, "abcd1234").mCode);
        // Saving the login info puts the user's id in the tags, where the next line reads it back.
        FCLoginBiz.saveUsrInfo(app, FCLoginBiz.USER_INFO);
        String userId = FCTagMgr.GetTagValue(app, FCTags.USER_ID);
        // Drop the pages an earlier test left without closing them: they belong to that test's
        // application, which is gone (closing them would unregister receivers it no longer has).
        java.util.Arrays.fill(Framework.s_layerList, null);
        for (java.util.ArrayList<?> sites : Framework.s_siteList) {
            if (sites != null) {
                sites.clear();
            }
        }
        Framework.s_currentIndex = 0;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity first shows the boot image page; the test waits until another page is on
        // top.
        waitFor(() -> !(MyFramework.GetTopPage() instanceof BootImgPage));

        AtomicBoolean added = new AtomicBoolean();
        // The callback runs through a main-looper handler and only sets the flag, which waitFor
        // polls while idling that looper.
        SettingBiz.setUserStatus(activity, "在家", new Handler(Looper.getMainLooper()), info -> added.set(true));
        waitFor(added::get);
        // The count includes the status just added, so the page's list must show exactly this many
        // rows.
        int statuses = stub("/stub/settings?user_id=" + userId).getInt("statuses");

        MyFramework.SITE_Open(activity, EditStatusPageSite.class, new java.util.HashMap<String, Object>(), Framework.ANIM_NONE);
        IPage page = MyFramework.GetTopPage();
        assertTrue(page instanceof EditStatusPage);
        SwipeMenuRecyclerView list = page.findViewById(R.id.recycler_view);
        // The adapter is set and filled asynchronously, so both its presence and its row count are
        // polled.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == statuses);
        // Measuring and laying out at 720x1280 creates view holders for the rows; without this,
        // findViewHolderForAdapterPosition can return null.
        page.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 720, 1280);

        SwipeMenuLayout row = null;
        // Every row is scanned, and the last one whose text is "在家" is kept.
        for (int i = 0; i < statuses; i++) {
            View item = list.findViewHolderForAdapterPosition(i).itemView;
            if ("在家".equals(((TextView) item.findViewById(R.id.tv_state)).getText().toString())) {
                row = (SwipeMenuLayout) item;
            }
        }
        assertNotNull(row);
        row.findViewById(R.id.iv_isEdit).performClick();
        assertTrue(row.isMenuOpen());
        // Child 2 of a row is its right menu, after the content and the left menu.
        ViewGroup rightMenu = (ViewGroup) row.getChildAt(2);
        // The first menu item's first child holds its label.
        assertEquals("删除", ((TextView) ((ViewGroup) rightMenu.getChildAt(0)).getChildAt(0)).getText().toString());
        rightMenu.getChildAt(0).performClick();

        // The delete is asynchronous: the list loses one row, then the backend's count is checked
        // to match.
        waitFor(() -> list.getAdapter().getItemCount() == statuses - 1);
        assertEquals(statuses - 1, stub("/stub/settings?user_id=" + userId).getInt("statuses"));
        assertTrue(!stub("/stub/settings?user_id=" + userId).toString().contains("在家"));
    }
}
