/*
 * Framework site that builds the album page and routes its actions to other pages. MakePage stores
 * the Context and creates a FaceChatAlbumPage bound to this site. Later calls from that page use
 * the stored Context to open the camera or the edit page, or to close the popup, through
 * MyFramework. Each edit entry turns a picked image or video into an MQTTChatMsg and passes it to
 * EditPageSite in a parameter map, adding the chat peer only when one is given.
 */
package cn.garmevio.album.site;

import android.content.Context;
import android.widget.Toast;

import cn.garmevio.album.FaceChatAlbumPage;
import cn.garmevio.camera.site.CameraPageSite2;
import cn.garmevio.camera.site.EditPageSite;
import cn.garmevio.facechat.MainActivity;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.message.utils.FCMQChatUti;
import cn.garmevio.message.utils.ToastUtils;
import cn.garmevio.msglib.mqtt.entity.MQTTChatMsg;
import cn.garmevio.msglib.utils.StrUtils;

import java.io.File;
import java.util.HashMap;

public class MyAlbumPageSite extends BaseSite {
	public MyAlbumPageSite() {
		super(26);
	}

	/**
	 * Set only in MakePage, and every navigation method below reads it, so those methods assume
	 * MakePage has already run.
	 */
	private Context mContext;

	@Override
	public IPage MakePage(Context context) {
		mContext = context;

		return new FaceChatAlbumPage(mContext, this);
	}

	/**
	 * Closes the album popup with the top translation animation and forwards params to the
	 * framework unchanged.
	 */
	public void onReturn(HashMap<String, Object> params) {
		MyFramework.SITE_ClosePopup(mContext, params, Framework.ANIM_TRANSLATION_TOP);
	}

	/**
	 * 打开自拍页面
	 */
	public void openSlefiePage() {
		MyFramework.SITE_Open(mContext, CameraPageSite2.class, null, Framework.ANIM_NONE);
	}

	/**
	 * 关闭自己页面
	 */
	public void closeStory() {
		MyFramework.SITE_ClosePopup(mContext, null, Framework.ANIM_NONE);
	}

	/**
	 * 打开编辑图片页面
	 *
	 * @param picPath
	 * @param peer
	 * @param isOfficialMsg
	 */
	public void openEditPhotoPageFromLocalAlbum(String picPath, String peer, Object isOfficialMsg) {
		// A null or empty path, or a path with no file behind it, stops here with a toast before
		// any message is built.
		if (StrUtils.isEmpty(picPath) || !new File(picPath).exists()) {
			ToastUtils.showToast(MainActivity.main, "图片不存在", Toast.LENGTH_SHORT);
			return;
		}

		MQTTChatMsg msg = FCMQChatUti.getInstance().formImgMsgFromLocal(picPath);
		if (msg != null) {
			// With no peer, the edit page gets only the message and the album flags. With a peer,
			// it also gets the peer and isOfficialMsg, passed through as they are.
			if (StrUtils.isEmpty(peer)) {
				HashMap<String, Object> params = new HashMap<>();
				params.put("imgMsg", msg);
				// The key is present with a null value, which HashMap allows.
				params.put("mBitmap", null);
				params.put("key_from_album", true);
				MyFramework.SITE_Open(mContext, EditPageSite.class, params, Framework.ANIM_NONE);
			} else {
				HashMap<String, Object> params = new HashMap<>();
				params.put("imgMsg", msg);
				params.put("mBitmap", null);
				params.put("peer", peer);
				params.put("is_official_msg", isOfficialMsg);
				params.put("key_from_album", true);
				MyFramework.SITE_Open(mContext, EditPageSite.class, params, Framework.ANIM_NONE);
			}
		} else {
			// A null message from formImgMsgFromLocal ends with a toast instead of opening the
			// editor.
			Toast.makeText(MainActivity.main, "缺失图片地址", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 打开编辑图片页面
	 *
	 * @param picUrl
	 * @param peer
	 */
	public void openEditPhotoPageFromCloudAlbum(String picUrl, String peer) {

		// Unlike the local variant, there is no empty or file-existence check here: picUrl goes
		// straight to formImgMsgFromLocal, and is_official_msg is never put in the map.
		MQTTChatMsg msg = FCMQChatUti.getInstance().formImgMsgFromLocal(picUrl);
		if (msg != null) {
			if (StrUtils.isEmpty(peer)) {
				HashMap<String, Object> params = new HashMap<>();
				params.put("imgMsg", msg);
				params.put("mBitmap", null);
				params.put("key_from_album", true);
				MyFramework.SITE_Open(mContext, EditPageSite.class, params, Framework.ANIM_NONE);
			} else {
				HashMap<String, Object> params = new HashMap<>();
				params.put("imgMsg", msg);
				params.put("mBitmap", null);
				params.put("peer", peer);
				params.put("key_from_album", true);
				MyFramework.SITE_Open(mContext, EditPageSite.class, params, Framework.ANIM_NONE);
			}
		} else {
			Toast.makeText(MainActivity.main, "缺失图片地址", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 打开视频编辑页面
	 *
	 * @param path
	 * @param peer
	 * @param isOfficialMsg
	 */
	public void openEditVideoPageAndSend(String path, String peer, Object isOfficialMsg) {
		if (StrUtils.isEmpty(path) || !new File(path).exists()) {
			ToastUtils.showToast(MainActivity.main, "视频不存在", Toast.LENGTH_SHORT);
			return;
		}


		// Video messages go under videoMsg instead of imgMsg, carry no mBitmap entry and add
		// is_from_album alongside key_from_album.
		MQTTChatMsg msg = FCMQChatUti.getInstance().formVideoMsg(path);
		if (msg != null) {
			if (StrUtils.isEmpty(peer)) {
				HashMap<String, Object> params = new HashMap<>();
				params.put("videoMsg", msg);
				params.put("is_from_album", true);

				params.put("key_from_album", true);
				MyFramework.SITE_Open(mContext, EditPageSite.class, params, Framework.ANIM_NONE);
			} else {
				HashMap<String, Object> params = new HashMap<>();
				params.put("videoMsg", msg);
				params.put("peer", peer);
				params.put("is_from_album", true);
				params.put("is_official_msg", isOfficialMsg);
				params.put("key_from_album", true);
				MyFramework.SITE_Open(mContext, EditPageSite.class, params, Framework.ANIM_NONE);
			}
		} else {
			Toast.makeText(MainActivity.main, "缺失视频地址", Toast.LENGTH_SHORT).show();
		}
	}
}
