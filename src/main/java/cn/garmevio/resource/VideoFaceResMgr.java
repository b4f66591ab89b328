/*
 * Builds and keeps lists of animated overlay resources, each a set of sub-parts with a type,
 * offset, scale, image frames and per-frame intervals, from three sources: a hard-coded table of
 * drawable ids, a JSON file on storage, and a cloud JSON response that is also cached as a raw
 * file. ReadSDCardResArr, ReadCloudCacheResArr and ReadCloudResArr all turn JSON objects into
 * VideoFaceRes through ReadResItem, and WriteSDCardResArr writes the storage form back so
 * ReadResItem can read it again. InitLocalData2 fills the static lists from the offline sources;
 * InitCloudData2 then fetches from the network, hands the items to the downloader and sends event
 * 9. A one-shot listener, registered when the class loads, takes that event's list as
 * m_downloadArr and compares its highest id with m_oldID to set m_hasNewRes.
 */
package cn.garmevio.resource;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.garmevio.facechat.MainActivity;
import cn.garmevio.facechat.R;
import cn.garmevio.framework.EventCenter;
import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.NetCore2;
import cn.garmevio.utils.MyNetCore;

import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static, so all callers share one set of lists and flags; m_type on each item
 * records its source: 1 for the built-in table, 2 for the storage file, 4 for cloud or cached
 * cloud data.
 */
public class VideoFaceResMgr extends BaseResMgr
{
	public static final String NEW_DOWNLOAD_FLAG = "video_face";
	/**
	 * Key passed with the highest download id to ResourceMgr.UpdataOldIDFlag the first time the
	 * event listener runs.
	 */
	public static final String OLD_ID_FLAG = "videoface_id";
	/**
	 * Read by ReadSDCardResArr and replaced in full by WriteSDCardResArr, which ReadSDCardResArr
	 * calls on every run.
	 */
	public static final String SDCARD_PATH = DownloadMgr.VIDEO_FACE_PATH + "/video_face.xxxx";

	/**
	 * Filled by InitLocalData2 from ReadLocalResArr and ReadSDCardResArr; both stay null until
	 * InitLocalData2 has run.
	 */
	public static ArrayList<VideoFaceRes> m_localArr = null;
	public static ArrayList<VideoFaceRes> m_sdcardArr = null;
	/**
	 * Starts at 1 and changes only when a storage file with a "ver" key is read; the rewrite that
	 * follows always stores NEW_JSON_VER, so from then on the file read back reports 3.
	 */
	public static int CURRENT_RES_JSON_VER = 1;
	public static final int NEW_JSON_VER = 3;

	//本地资源
	public static ArrayList<VideoFaceRes> ReadLocalResArr()
	{
		// Entries are appended in block order, so list position follows the blocks below and not
		// the ids: 648 comes before 646, and 212 comes after 654.
		ArrayList<VideoFaceRes> out = new ArrayList<VideoFaceRes>();

		{
			// m_type 1 marks this as a built-in entry; m_thumb and every m_imgs element here are
			// drawable ids boxed as Integer, while entries read from storage hold path Strings in
			// the same fields.
			VideoFaceRes res = new VideoFaceRes();
			res.m_id = 647;
			res.m_tjId = 1310762;
			res.m_thumb = R.drawable.__vif__30822017021717292782623363;
			res.m_type = 1;
			// The array length must equal the number of sub-blocks that fill it, here four,
			// indexes 0 to 3; a larger size would leave null slots that the API filter below skips
			// past.
			res.m_res = new VideoFaceRes.SubFaceRes[4];

			{
				VideoFaceRes.SubFaceRes subRes = new VideoFaceRes.SubFaceRes();
				subRes.m_subType = VideoFaceRes.SubFaceRes.TYPE_HEAD;
				subRes.m_offsetX = 0;
				subRes.m_offsetY = -0.32f;
				subRes.m_scale = 2.6f;
				// m_imgs is declared Object[] so it can hold either boxed drawable ids, as here,
				// or path Strings, as ReadResItem stores for items from storage.
				subRes.m_imgs = new Object[]{R.drawable.__vif__xx21710001, R.drawable.__vif__xx21710002, R.drawable.__vif__xx21710003, R.drawable.__vif__xx21710004, R.drawable.__vif__xx21710005, R.drawable.__vif__xx21710006, R.drawable.__vif__xx21710007, R.drawable.__vif__xx21710008, R.drawable.__vif__xx21710009, R.drawable.__vif__xx21710010, R.drawable.__vif__xx21710011, R.drawable.__vif__xx21710012, R.drawable.__vif__xx21710013, R.drawable.__vif__xx21710014, R.drawable.__vif__xx21710015};
				// m_interval[k] goes with m_imgs[k]; fifteen frames at 0.1 each add up to 1.5
				// interval units for one pass through the head sequence.
				subRes.m_interval = new float[]{0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f};
				// Within this entry the four parts get tiers 2, 1, 0 and 3, so no two parts share
				// a tier value.
				subRes.m_tier = 2;
				subRes.m_cutimg = 0;
				// Only the head part of this entry has m_control 1.0; the eye, nose and shoulder
				// parts use 0.0.
				subRes.m_control = 1.0f;

				res.m_res[0] = subRes;
			}
			{
				VideoFaceRes.SubFaceRes subRes = new VideoFaceRes.SubFaceRes();
				subRes.m_subType = VideoFaceRes.SubFaceRes.TYPE_EYE;
				subRes.m_offsetX = 0;
				subRes.m_offsetY = 0.1f;
				subRes.m_scale = 1.6f;
				// A one-frame part pairs with a one-element interval array, so m_imgs and
				// m_interval keep the same length even for a still image.
				subRes.m_imgs = new Object[]{R.drawable.__vif__xx2172};
				subRes.m_interval = new float[]{0.1f};
				subRes.m_tier = 1;
				subRes.m_cutimg = 0;
				subRes.m_control = 0.0f;

				res.m_res[1] = subRes;
			}
			{
				VideoFaceRes.SubFaceRes subRes = new VideoFaceRes.SubFaceRes();
				subRes.m_subType = VideoFaceRes.SubFaceRes.TYPE_NOSE;
				subRes.m_offsetX = 0;
				subRes.m_offsetY = 0;
				subRes.m_scale = 1.1f;
				subRes.m_imgs = new Object[]{R.drawable.__vif__xx21730001, R.drawable.__vif__xx21730002, R.drawable.__vif__xx21730003, R.drawable.__vif__xx21730004, R.drawable.__vif__xx21730005, R.drawable.__vif__xx21730006, R.drawable.__vif__xx21730007, R.drawable.__vif__xx21730008, R.drawable.__vif__xx21730009, R.drawable.__vif__xx21730010, R.drawable.__vif__xx21730011, R.drawable.__vif__xx21730012, R.drawable.__vif__xx21730013, R.drawable.__vif__xx21730014, R.drawable.__vif__xx21730015};
				subRes.m_interval = new float[]{0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f};
				subRes.m_tier = 0;
				subRes.m_cutimg = 0;
				subRes.m_control = 0.0f;

				res.m_res[2] = subRes;
			}
			{
				VideoFaceRes.SubFaceRes subRes = new VideoFaceRes.SubFaceRes();
				subRes.m_subType = VideoFaceRes.SubFaceRes.TYPE_SHOULDER;
				subRes.m_offsetX = 0;
				subRes.m_offsetY = -1.4f;
				subRes.m_scale = 0.6f;
				// The shoulder part sits well below the face anchor (offsetY -1.4) and is drawn
				// smaller (scale 0.6) than the head part above.
				subRes.m_imgs = new Object[]{R.drawable.__vif__xx21740001, R.drawable.__vif__xx21740002, R.drawable.__vif__xx21740003, R.drawable.__vif__xx21740004, R.drawable.__vif__xx21740005, R.drawable.__vif__xx21740006, R.drawable.__vif__xx21740007, R.drawable.__vif__xx21740008, R.drawable.__vif__xx21740009, R.drawable.__vif__xx21740010, R.drawable.__vif__xx21740011, R.drawable.__vif__xx21740012, R.drawable.__vif__xx21740013, R.drawable.__vif__xx21740014, R.drawable.__vif__xx21740015};
				subRes.m_interval = new float[]{0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f};
				subRes.m_tier = 3;
				subRes.m_cutimg = 0;
				subRes.m_control = 0.0f;

				res.m_res[3] = subRes;
			}

			out.add(res);
		}

		{

			// Id 648 is listed before 646 and 649, so callers that need id order must sort;
			// GetMaxID scans the whole list for this reason instead of taking the last element.
			VideoFaceRes res = new VideoFaceRes();
			res.m_id = 648;
			res.m_tjId = 1310765;
			res.m_thumb = R.drawable.__vif__5281201702200945464972067;
			res.m_type = 1;
			res.m_res = new VideoFaceRes.SubFaceRes[4];

			{
				VideoFaceRes.SubFaceRes subRes = new VideoFaceRes.SubFaceRes();
				subRes.m_subType = VideoFaceRes.SubFaceRes.TYPE_HEAD;
				subRes.m_offsetX = 0;
				subRes.m_offsetY = -0.35f;
				subRes.m_scale = 1.6f;
				subRes.m_imgs = new Object[]{R.drawable.__vif__em21710000, R.drawable.__vif__em21710001, R.drawable.__vif__em21710002, R.drawable.__vif__em21710003, R.drawable.__vif__em21710004, R.drawable.__vif__em21710005, R.drawable.__vif__em21710006, R.drawable.__vif__em21710007, R.drawable.__vif__em21710008, R.drawable.__vif__em21710009, R.drawable.__vif__em21710010, R.drawable.__vif__em21710011, R.drawable.__vif__em21710012, R.drawable.__vif__em21710013, R.drawable.__vif__em21710014, R.drawable.__vif__em21710015};
				// Sixteen head frames at 0.1 each give 1.6 units per pass, while the 33-frame
				// shoulder sequence below gives 3.3, so the parts of one entry do not share a
				// total length.
				subRes.m_interval = new float[]{0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f};
				subRes.m_tier = 2;
				subRes.m_cutimg = 0;
				subRes.m_control = 1.0f;

				res.m_res[0] = subRes;
			}
			{
				VideoFaceRes.SubFaceRes subRes = new VideoFaceRes.SubFaceRes();
				subRes.m_subType = VideoFaceRes.SubFaceRes.TYPE_NOSE;
				subRes.m_offsetX = 0;
				subRes.m_offsetY = -0.08f;
				subRes.m_scale = 4.5f;
				subRes.m_imgs = new Object[]{R.drawable.__vif__em21720000, R.drawable.__vif__em21720001, R.drawable.__vif__em21720002, R.drawable.__vif__em21720003, R.drawable.__vif__em21720004, R.drawable.__vif__em21720005, R.drawable.__vif__em21720006, R.drawable.__vif__em21720007, R.drawable.__vif__em21720008, R.drawable.__vif__em21720009, R.drawable.__vif__em21720010, R.drawable.__vif__em21720011, R.drawable.__vif__em21720012, R.drawable.__vif__em21720013, R.drawable.__vif__em21720014, R.drawable.__vif__em21720015};
				subRes.m_interval = new float[]{0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f};
				subRes.m_tier = 1;
				subRes.m_cutimg = 0;
				subRes.m_control = 0.0f;

				res.m_res[1] = subRes;
			}
			{
				VideoFaceRes.SubFaceRes subRes = new VideoFaceRes.SubFaceRes();
				subRes.m_subType = VideoFaceRes.SubFaceRes.TYPE_MOUTH;
				subRes.m_offsetX = 0;
				subRes.m_offsetY = 0.3f;
				subRes.m_scale = 0.7f;
				// The mouth part is a single still image with interval 1.0 rather than the 0.1
				// used by the animated parts of this entry.
				subRes.m_imgs = new Object[]{R.drawable.__vif__em2173};
				subRes.m_interval = new float[]{1.0f};
				subRes.m_tier = 0;
				subRes.m_cutimg = 0;
				subRes.m_control = 0.0f;

				res.m_res[2] = subRes;
			}
			{
				VideoFaceRes.SubFaceRes subRes = new VideoFaceRes.SubFaceRes();
				subRes.m_subType = VideoFaceRes.SubFaceRes.TYPE_SHOULDER;
				subRes.m_offsetX = 0;
				subRes.m_offsetY = -1.0f;
				subRes.m_scale = 3.0f;
				// Frames em21740000 to em21740032 make 33 images, which the 33-value interval
				// array below must match entry for entry.
				subRes.m_imgs = new Object[]{R.drawable.__vif__em21740000, R.drawable.__vif__em21740001, R.drawable.__vif__em21740002, R.drawable.__vif__em21740003, R.drawable.__vif__em21740004, R.drawable.__vif__em21740005, R.drawable.__vif__em21740006, R.drawable.__vif__em21740007, R.drawable.__vif__em21740008, R.drawable.__vif__em21740009, R.drawable.__vif__em21740010, R.drawable.__vif__em21740011, R.drawable.__vif__em21740012, R.drawable.__vif__em21740013, R.drawable.__vif__em21740014, R.drawable.__vif__em21740015, R.drawable.__vif__em21740016, R.drawable.__vif__em21740017, R.drawable.__vif__em21740018, R.drawable.__vif__em21740019, R.drawable.__vif__em21740020, R.drawable.__vif__em21740021, R.drawable.__vif__em21740022, R.drawable.__vif__em21740023, R.drawable.__vif__em21740024, R.drawable.__vif__em21740025, R.drawable.__vif__em21740026, R.drawable.__vif__em21740027, R.drawable.__vif__em21740028, R.drawable.__vif__em21740029, R.drawable.__vif__em21740030, R.drawable.__vif__em21740031, R.drawable.__vif__em21740032};
				subRes.m_interval = new float[]{0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f};
				subRes.m_tier = 3;
				subRes.m_cutimg = 0;
				subRes.m_control = 0.0f;

				res.m_res[3] = subRes;
			}

			out.add(res);
		}
		{
			VideoFaceRes res = new VideoFaceRes();
			res.m_id = 646;
			res.m_tjId = 1310761;
			res.m_thumb = R.drawable.__vif__16022017021717214088131630;
			res.m_type = 1;
			// This entry has three parts, so m_res has three slots and no shoulder part.
			res.m_res = new VideoFaceRes.SubFaceRes[3];

			{
				VideoFaceRes.SubFaceRes subRes = new VideoFaceRes.SubFaceRes();
				subRes.m_subType = VideoFaceRes.SubFaceRes.TYPE_HEAD;
				subRes.m_offsetX = 0;
				subRes.m_offsetY = -0.25f;
				subRes.m_scale = 2.4f;
				subRes.m_imgs = new Object[]{R.drawable.__vif__xm21710001, R.drawable.__vif__xm21710002, R.drawable.__vif__xm21710003, R.drawable.__vif__xm21710004, R.drawable.__vif__xm21710005, R.drawable.__vif__xm21710006, R.drawable.__vif__xm21710007, R.drawable.__vif__xm21710008, R.drawable.__vif__xm21710009, R.drawable.__vif__xm21710010, R.drawable.__vif__xm21710011, R.drawable.__vif__xm21710012, R.drawable.__vif__xm21710013, R.drawable.__vif__xm21710014, R.drawable.__vif__xm21710015};
				// This entry runs faster than 647 and 648: fifteen frames at 0.08 each give 1.2
				// units per pass instead of 1.5.
				subRes.m_interval = new float[]{0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f};
				subRes.m_tier = 2;
				subRes.m_cutimg = 0;
				subRes.m_control = 1.0f;

				res.m_res[0] = subRes;
			}
			{
				VideoFaceRes.SubFaceRes subRes = new VideoFaceRes.SubFaceRes();
				subRes.m_subType = VideoFaceRes.SubFaceRes.TYPE_EYE;
				subRes.m_offsetX = 0;
				subRes.m_offsetY = -0.3f;
				subRes.m_scale = 2.3f;
				subRes.m_imgs = new Object[]{R.drawable.__vif__xm21720000, R.drawable.__vif__xm21720001, R.drawable.__vif__xm21720002, R.drawable.__vif__xm21720003, R.drawable.__vif__xm21720004, R.drawable.__vif__xm21720005, R.drawable.__vif__xm21720006, R.drawable.__vif__xm21720007, R.drawable.__vif__xm21720008, R.drawable.__vif__xm21720009, R.drawable.__vif__xm21720010, R.drawable.__vif__xm21720011, R.drawable.__vif__xm21720012, R.drawable.__vif__xm21720013, R.drawable.__vif__xm21720014, R.drawable.__vif__xm21720015, R.drawable.__vif__xm21720016, R.drawable.__vif__xm21720017, R.drawable.__vif__xm21720018, R.drawable.__vif__xm21720019, R.drawable.__vif__xm21720020, R.drawable.__vif__xm21720021, R.drawable.__vif__xm21720022, R.drawable.__vif__xm21720023, R.drawable.__vif__xm21720024, R.drawable.__vif__xm21720025, R.drawable.__vif__xm21720026};
				subRes.m_interval = new float[]{0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f};
				subRes.m_tier = 1;
				subRes.m_cutimg = 0;
				subRes.m_control = 0.0f;

				res.m_res[1] = subRes;
			}
			{
				VideoFaceRes.SubFaceRes subRes = new VideoFaceRes.SubFaceRes();
				subRes.m_subType = VideoFaceRes.SubFaceRes.TYPE_NOSE;
				// A small horizontal shift (0.015) combined with a large scale (4.5) for the nose
				// part.
				subRes.m_offsetX = 0.015f;
				subRes.m_offsetY = -0.15f;
				subRes.m_scale = 4.5f;
				subRes.m_imgs = new Object[]{R.drawable.__vif__xm21730001, R.drawable.__vif__xm21730002, R.drawable.__vif__xm21730003, R.drawable.__vif__xm21730004, R.drawable.__vif__xm21730005, R.drawable.__vif__xm21730006, R.drawable.__vif__xm21730007, R.drawable.__vif__xm21730008, R.drawable.__vif__xm21730009, R.drawable.__vif__xm21730010, R.drawable.__vif__xm21730011, R.drawable.__vif__xm21730012, R.drawable.__vif__xm21730013, R.drawable.__vif__xm21730014, R.drawable.__vif__xm21730015};
				subRes.m_interval = new float[]{0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f};
				subRes.m_tier = 0;
				subRes.m_cutimg = 0;
				subRes.m_control = 0.0f;

				res.m_res[2] = subRes;
			}

			out.add(res);
		}
		{
			VideoFaceRes res = new VideoFaceRes();
			res.m_id = 649;
			res.m_tjId = 1310766;
			res.m_thumb = R.drawable.__vif__19962017022009541779313678;
			res.m_type = 1;
			// A two-part entry: the head takes tier 1 and the nose tier 0, so tier values are only
			// compared within one entry and do not have to start at any fixed number.
			res.m_res = new VideoFaceRes.SubFaceRes[2];

			{
				VideoFaceRes.SubFaceRes subRes = new VideoFaceRes.SubFaceRes();
				subRes.m_subType = VideoFaceRes.SubFaceRes.TYPE_HEAD;
				subRes.m_offsetX = 0;
				subRes.m_offsetY = -0.43f;
				subRes.m_scale = 2.0f;
				subRes.m_imgs = new Object[]{R.drawable.__vif__tz21710000, R.drawable.__vif__tz21710001, R.drawable.__vif__tz21710002, R.drawable.__vif__tz21710003, R.drawable.__vif__tz21710004, R.drawable.__vif__tz21710005, R.drawable.__vif__tz21710006, R.drawable.__vif__tz21710007, R.drawable.__vif__tz21710008, R.drawable.__vif__tz21710009, R.drawable.__vif__tz21710010, R.drawable.__vif__tz21710011, R.drawable.__vif__tz21710012, R.drawable.__vif__tz21710013, R.drawable.__vif__tz21710014, R.drawable.__vif__tz21710015, R.drawable.__vif__tz21710016, R.drawable.__vif__tz21710017, R.drawable.__vif__tz21710018, R.drawable.__vif__tz21710019, R.drawable.__vif__tz21710020, R.drawable.__vif__tz21710021, R.drawable.__vif__tz21710022, R.drawable.__vif__tz21710023, R.drawable.__vif__tz21710024, R.drawable.__vif__tz21710025, R.drawable.__vif__tz21710026, R.drawable.__vif__tz21710027, R.drawable.__vif__tz21710028, R.drawable.__vif__tz21710029};
				subRes.m_interval = new float[]{0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f};
				subRes.m_tier = 1;
				subRes.m_cutimg = 0;
				subRes.m_control = 1.0f;

				res.m_res[0] = subRes;
			}
			{
				VideoFaceRes.SubFaceRes subRes = new VideoFaceRes.SubFaceRes();
				subRes.m_subType = VideoFaceRes.SubFaceRes.TYPE_NOSE;
				subRes.m_offsetX = 0.01f;
				subRes.m_offsetY = 0.04f;
				subRes.m_scale = 4.8f;
				subRes.m_imgs = new Object[]{R.drawable.__vif__atz21720000, R.drawable.__vif__atz21720001, R.drawable.__vif__atz21720002, R.drawable.__vif__atz21720003, R.drawable.__vif__atz21720004, R.drawable.__vif__atz21720005, R.drawable.__vif__atz21720006, R.drawable.__vif__atz21720007, R.drawable.__vif__atz21720008, R.drawable.__vif__atz21720009, R.drawable.__vif__atz21720010, R.drawable.__vif__atz21720011, R.drawable.__vif__atz21720012, R.drawable.__vif__atz21720013, R.drawable.__vif__atz21720014, R.drawable.__vif__atz21720015, R.drawable.__vif__atz21720016, R.drawable.__vif__atz21720017, R.drawable.__vif__atz21720018, R.drawable.__vif__atz21720019, R.drawable.__vif__atz21720020, R.drawable.__vif__atz21720021, R.drawable.__vif__atz21720022, R.drawable.__vif__atz21720023};
				subRes.m_interval = new float[]{0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f};
				subRes.m_tier = 0;
				subRes.m_cutimg = 0;
				subRes.m_control = 0.0f;

				res.m_res[1] = subRes;
			}

			out.add(res);
		}

		{
			VideoFaceRes res = new VideoFaceRes();
			res.m_id = 655;
			res.m_tjId = 1310771;
			// m_thumb uses its own drawable, separate from the frame images listed in m_res.
			res.m_thumb = R.drawable.__vif__41072017022117402590182749;
			res.m_type = 1;
			res.m_res = new VideoFaceRes.SubFaceRes[3];

			{
				VideoFaceRes.SubFaceRes subRes = new VideoFaceRes.SubFaceRes();
				subRes.m_subType = VideoFaceRes.SubFaceRes.TYPE_HEAD;
				// One of the few head parts with a sizeable horizontal offset (0.3); most other
				// parts keep offsetX at or near 0.
				subRes.m_offsetX = 0.3f;
				subRes.m_offsetY = -0.25f;
				subRes.m_scale = 1.6f;
				subRes.m_imgs = new Object[]{R.drawable.__vif__dh22110001, R.drawable.__vif__dh22110002, R.drawable.__vif__dh22110003, R.drawable.__vif__dh22110004, R.drawable.__vif__dh22110005, R.drawable.__vif__dh22110006, R.drawable.__vif__dh22110007, R.drawable.__vif__dh22110008, R.drawable.__vif__dh22110009, R.drawable.__vif__dh22110010, R.drawable.__vif__dh22110011, R.drawable.__vif__dh22110012, R.drawable.__vif__dh22110013, R.drawable.__vif__dh22110014, R.drawable.__vif__dh22110015};
				subRes.m_interval = new float[]{0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f};
				subRes.m_tier = 2;
				subRes.m_cutimg = 0;
				subRes.m_control = 1.0f;


				res.m_res[0] = subRes;
			}
			{
				VideoFaceRes.SubFaceRes subRes = new VideoFaceRes.SubFaceRes();
				subRes.m_subType = VideoFaceRes.SubFaceRes.TYPE_EYE;
				subRes.m_offsetX = 0;
				subRes.m_offsetY = -0.35f;
				subRes.m_scale = 2.8f;
				// Thirty-four eye frames at 0.08 each give about 2.72 units per pass, longer than
				// the fifteen-frame head part of this entry.
				subRes.m_imgs = new Object[]{R.drawable.__vif__dh22120001, R.drawable.__vif__dh22120002, R.drawable.__vif__dh22120003, R.drawable.__vif__dh22120004, R.drawable.__vif__dh22120005, R.drawable.__vif__dh22120006, R.drawable.__vif__dh22120007, R.drawable.__vif__dh22120008, R.drawable.__vif__dh22120009, R.drawable.__vif__dh22120010, R.drawable.__vif__dh22120011, R.drawable.__vif__dh22120012, R.drawable.__vif__dh22120013, R.drawable.__vif__dh22120014, R.drawable.__vif__dh22120015, R.drawable.__vif__dh22120016, R.drawable.__vif__dh22120017, R.drawable.__vif__dh22120018, R.drawable.__vif__dh22120019, R.drawable.__vif__dh22120020, R.drawable.__vif__dh22120021, R.drawable.__vif__dh22120022, R.drawable.__vif__dh22120023, R.drawable.__vif__dh22120024, R.drawable.__vif__dh22120025, R.drawable.__vif__dh22120026, R.drawable.__vif__dh22120027, R.drawable.__vif__dh22120028, R.drawable.__vif__dh22120029, R.drawable.__vif__dh22120030, R.drawable.__vif__dh22120031, R.drawable.__vif__dh22120032, R.drawable.__vif__dh22120033, R.drawable.__vif__dh22120034};
				subRes.m_interval = new float[]{0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f};
				subRes.m_tier = 1;
				subRes.m_cutimg = 0;
				subRes.m_control = 0.0f;

				res.m_res[1] = subRes;
			}
			{
				VideoFaceRes.SubFaceRes subRes = new VideoFaceRes.SubFaceRes();
				subRes.m_subType = VideoFaceRes.SubFaceRes.TYPE_NOSE;
				subRes.m_offsetX = 0;
				subRes.m_offsetY = -0.1f;
				subRes.m_scale = 4.8f;
				subRes.m_imgs = new Object[]{R.drawable.__vif__dh22130001, R.drawable.__vif__dh22130002, R.drawable.__vif__dh22130003, R.drawable.__vif__dh22130004, R.drawable.__vif__dh22130005, R.drawable.__vif__dh22130006, R.drawable.__vif__dh22130007, R.drawable.__vif__dh22130008, R.drawable.__vif__dh22130009, R.drawable.__vif__dh22130010, R.drawable.__vif__dh22130011, R.drawable.__vif__dh22130012, R.drawable.__vif__dh22130013, R.drawable.__vif__dh22130014, R.drawable.__vif__dh22130015, R.drawable.__vif__dh22130016, R.drawable.__vif__dh22130017, R.drawable.__vif__dh22130018, R.drawable.__vif__dh22130019, R.drawable.__vif__dh22130020, R.drawable.__vif__dh22130021, R.drawable.__vif__dh22130022, R.drawable.__vif__dh22130023, R.drawable.__vif__dh22130024, R.drawable.__vif__dh22130025, R.drawable.__vif__dh22130026, R.drawable.__vif__dh22130027, R.drawable.__vif__dh22130028, R.drawable.__vif__dh22130029, R.drawable.__vif__dh22130030};
				subRes.m_interval = new float[]{0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f};
				subRes.m_tier = 0;
				subRes.m_cutimg = 0;
				subRes.m_control = 0.0f;

				res.m_res[2] = subRes;
			}

			out.add(res);
		}
		{
			VideoFaceRes res = new VideoFaceRes();
			res.m_id = 657;
			res.m_tjId = 1310773;
			res.m_thumb = R.drawable.__vif__17872017022120250097321994;
			res.m_type = 1;
			// Four parts again; as in 647, the head, eye, nose and shoulder take tiers 2, 1, 0 and
			// 3.
			res.m_res = new VideoFaceRes.SubFaceRes[4];

			{
				VideoFaceRes.SubFaceRes subRes = new VideoFaceRes.SubFaceRes();
				subRes.m_subType = VideoFaceRes.SubFaceRes.TYPE_HEAD;
				subRes.m_offsetX = -0.02f;
				// Unlike the other head parts, whose offsetY is negative, this one has a small
				// positive offsetY of 0.1.
				subRes.m_offsetY = 0.1f;
				subRes.m_scale = 2.8f;
				subRes.m_imgs = new Object[]{R.drawable.__vif__np22110000, R.drawable.__vif__np22110001, R.drawable.__vif__np22110002, R.drawable.__vif__np22110003, R.drawable.__vif__np22110004, R.drawable.__vif__np22110005, R.drawable.__vif__np22110006, R.drawable.__vif__np22110007, R.drawable.__vif__np22110008, R.drawable.__vif__np22110009, R.drawable.__vif__np22110010, R.drawable.__vif__np22110011, R.drawable.__vif__np22110012, R.drawable.__vif__np22110013, R.drawable.__vif__np22110014, R.drawable.__vif__np22110015, R.drawable.__vif__np22110016, R.drawable.__vif__np22110017, R.drawable.__vif__np22110018, R.drawable.__vif__np22110019, R.drawable.__vif__np22110020, R.drawable.__vif__np22110021, R.drawable.__vif__np22110022, R.drawable.__vif__np22110023, R.drawable.__vif__np22110024, R.drawable.__vif__np22110025, R.drawable.__vif__np22110026, R.drawable.__vif__np22110027, R.drawable.__vif__np22110028, R.drawable.__vif__np22110029};
				subRes.m_interval = new float[]{0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f};
				subRes.m_tier = 2;
				subRes.m_cutimg = 0;
				subRes.m_control = 1.0f;

				res.m_res[0] = subRes;
			}
			{
				VideoFaceRes.SubFaceRes subRes = new VideoFaceRes.SubFaceRes();
				subRes.m_subType = VideoFaceRes.SubFaceRes.TYPE_EYE;
				subRes.m_offsetX = 0;
				subRes.m_offsetY = -0.3f;
				subRes.m_scale = 3.2f;
				subRes.m_imgs = new Object[]{R.drawable.__vif__np22120000, R.drawable.__vif__np22120001, R.drawable.__vif__np22120002, R.drawable.__vif__np22120003, R.drawable.__vif__np22120004, R.drawable.__vif__np22120005, R.drawable.__vif__np22120006, R.drawable.__vif__np22120007, R.drawable.__vif__np22120008, R.drawable.__vif__np22120009, R.drawable.__vif__np22120010, R.drawable.__vif__np22120011, R.drawable.__vif__np22120012, R.drawable.__vif__np22120013, R.drawable.__vif__np22120014, R.drawable.__vif__np22120015, R.drawable.__vif__np22120016, R.drawable.__vif__np22120017};
				subRes.m_interval = new float[]{0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f};
				subRes.m_tier = 1;
				subRes.m_cutimg = 0;
				subRes.m_control = 0.0f;

				res.m_res[1] = subRes;
			}
			{
				VideoFaceRes.SubFaceRes subRes = new VideoFaceRes.SubFaceRes();
				subRes.m_subType = VideoFaceRes.SubFaceRes.TYPE_NOSE;
				subRes.m_offsetX = 0;
				subRes.m_offsetY = 0;
				subRes.m_scale = 4.4f;
				subRes.m_imgs = new Object[]{R.drawable.__vif__np22130000, R.drawable.__vif__np22130001, R.drawable.__vif__np22130002, R.drawable.__vif__np22130003, R.drawable.__vif__np22130004, R.drawable.__vif__np22130005, R.drawable.__vif__np22130006, R.drawable.__vif__np22130007, R.drawable.__vif__np22130008, R.drawable.__vif__np22130009, R.drawable.__vif__np22130010, R.drawable.__vif__np22130011, R.drawable.__vif__np22130012, R.drawable.__vif__np22130013, R.drawable.__vif__np22130014, R.drawable.__vif__np22130015, R.drawable.__vif__np22130016, R.drawable.__vif__np22130017, R.drawable.__vif__np22130018, R.drawable.__vif__np22130019, R.drawable.__vif__np22130020, R.drawable.__vif__np22130021, R.drawable.__vif__np22130022, R.drawable.__vif__np22130023, R.drawable.__vif__np22130024, R.drawable.__vif__np22130025, R.drawable.__vif__np22130026, R.drawable.__vif__np22130027, R.drawable.__vif__np22130028, R.drawable.__vif__np22130029};
				subRes.m_interval = new float[]{0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f};
				subRes.m_tier = 0;
				subRes.m_cutimg = 0;
				subRes.m_control = 0.0f;

				res.m_res[2] = subRes;
			}
			{
				VideoFaceRes.SubFaceRes subRes = new VideoFaceRes.SubFaceRes();
				subRes.m_subType = VideoFaceRes.SubFaceRes.TYPE_SHOULDER;
				subRes.m_offsetX = 0;
				subRes.m_offsetY = -1.4f;
				subRes.m_scale = 0.8f;
				subRes.m_imgs = new Object[]{R.drawable.__vif__np22140000, R.drawable.__vif__np22140001, R.drawable.__vif__np22140002, R.drawable.__vif__np22140003, R.drawable.__vif__np22140004, R.drawable.__vif__np22140005, R.drawable.__vif__np22140006, R.drawable.__vif__np22140007, R.drawable.__vif__np22140008, R.drawable.__vif__np22140009, R.drawable.__vif__np22140010, R.drawable.__vif__np22140011, R.drawable.__vif__np22140012, R.drawable.__vif__np22140013, R.drawable.__vif__np22140014, R.drawable.__vif__np22140015, R.drawable.__vif__np22140016, R.drawable.__vif__np22140017, R.drawable.__vif__np22140018, R.drawable.__vif__np22140019, R.drawable.__vif__np22140020, R.drawable.__vif__np22140021, R.drawable.__vif__np22140022, R.drawable.__vif__np22140023, R.drawable.__vif__np22140024, R.drawable.__vif__np22140025, R.drawable.__vif__np22140026, R.drawable.__vif__np22140027, R.drawable.__vif__np22140028, R.drawable.__vif__np22140029};
				subRes.m_interval = new float[]{0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f};
				subRes.m_tier = 3;
				subRes.m_cutimg = 0;
				subRes.m_control = 0.0f;

				res.m_res[3] = subRes;
			}

			out.add(res);
		}

		{
			VideoFaceRes res = new VideoFaceRes();
			res.m_id = 656;
			res.m_tjId = 1310772;
			res.m_thumb = R.drawable.__vif__36762017022117494198097572;
			res.m_type = 1;
			// In this entry the shoulder has tier 2 and the head tier 1, the reverse of the 647
			// ordering, so a part's tier is not fixed by its sub-type.
			res.m_res = new VideoFaceRes.SubFaceRes[3];

			{
				VideoFaceRes.SubFaceRes subRes = new VideoFaceRes.SubFaceRes();
				subRes.m_subType = VideoFaceRes.SubFaceRes.TYPE_HEAD;
				subRes.m_offsetX = 0.03f;
				subRes.m_offsetY = -0.35f;
				subRes.m_scale = 3.0f;
				subRes.m_imgs = new Object[]{R.drawable.__vif__xg22130001, R.drawable.__vif__xg22130002, R.drawable.__vif__xg22130003, R.drawable.__vif__xg22130004, R.drawable.__vif__xg22130005, R.drawable.__vif__xg22130006, R.drawable.__vif__xg22130007, R.drawable.__vif__xg22130008, R.drawable.__vif__xg22130009, R.drawable.__vif__xg22130010, R.drawable.__vif__xg22130011, R.drawable.__vif__xg22130012, R.drawable.__vif__xg22130013, R.drawable.__vif__xg22130014, R.drawable.__vif__xg22130015};
				subRes.m_interval = new float[]{0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f};
				subRes.m_tier = 1;
				subRes.m_cutimg = 0;
				subRes.m_control = 1.0f;

				res.m_res[0] = subRes;
			}
			{
				VideoFaceRes.SubFaceRes subRes = new VideoFaceRes.SubFaceRes();
				subRes.m_subType = VideoFaceRes.SubFaceRes.TYPE_NOSE;
				subRes.m_offsetX = 0.01f;
				subRes.m_offsetY = 0;
				subRes.m_scale = 4.0f;
				subRes.m_imgs = new Object[]{R.drawable.__vif__xm22120001, R.drawable.__vif__xm22120002, R.drawable.__vif__xm22120003, R.drawable.__vif__xm22120004, R.drawable.__vif__xm22120005, R.drawable.__vif__xm22120006, R.drawable.__vif__xm22120007, R.drawable.__vif__xm22120008, R.drawable.__vif__xm22120009, R.drawable.__vif__xm22120010, R.drawable.__vif__xm22120011, R.drawable.__vif__xm22120012, R.drawable.__vif__xm22120013, R.drawable.__vif__xm22120014, R.drawable.__vif__xm22120015};
				subRes.m_interval = new float[]{0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f};
				subRes.m_tier = 0;
				subRes.m_cutimg = 0;
				subRes.m_control = 0.0f;

				res.m_res[1] = subRes;
			}
			{
				VideoFaceRes.SubFaceRes subRes = new VideoFaceRes.SubFaceRes();
				subRes.m_subType = VideoFaceRes.SubFaceRes.TYPE_SHOULDER;
				subRes.m_offsetX = 0;
				// The lowest shoulder offset in the table (-1.9), paired with a larger scale (1.4)
				// than the other shoulder parts.
				subRes.m_offsetY = -1.9f;
				subRes.m_scale = 1.4f;
				subRes.m_imgs = new Object[]{R.drawable.__vif__xg22110001, R.drawable.__vif__xg22110002, R.drawable.__vif__xg22110003, R.drawable.__vif__xg22110004, R.drawable.__vif__xg22110005, R.drawable.__vif__xg22110006, R.drawable.__vif__xg22110007, R.drawable.__vif__xg22110008, R.drawable.__vif__xg22110009, R.drawable.__vif__xg22110010, R.drawable.__vif__xg22110011, R.drawable.__vif__xg22110012, R.drawable.__vif__xg22110013, R.drawable.__vif__xg22110014, R.drawable.__vif__xg22110015};
				subRes.m_interval = new float[]{0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f};
				subRes.m_tier = 2;
				subRes.m_cutimg = 0;
				subRes.m_control = 0.0f;

				res.m_res[2] = subRes;
			}

			out.add(res);
		}

		{
			VideoFaceRes res = new VideoFaceRes();
			res.m_id = 654;
			res.m_tjId = 1310769;
			res.m_thumb = R.drawable.__vif__48732017022116283161538544;
			res.m_type = 1;
			// Three parts: a 36-frame head, a still nose and an 18-frame shoulder.
			res.m_res = new VideoFaceRes.SubFaceRes[3];

			{
				VideoFaceRes.SubFaceRes subRes = new VideoFaceRes.SubFaceRes();
				subRes.m_subType = VideoFaceRes.SubFaceRes.TYPE_HEAD;
				subRes.m_offsetX = 0.013f;
				subRes.m_offsetY = -0.45f;
				subRes.m_scale = 2.0f;
				subRes.m_imgs = new Object[]{R.drawable.__vif__tnl22110000, R.drawable.__vif__tnl22110001, R.drawable.__vif__tnl22110002, R.drawable.__vif__tnl22110003, R.drawable.__vif__tnl22110004, R.drawable.__vif__tnl22110005, R.drawable.__vif__tnl22110006, R.drawable.__vif__tnl22110007, R.drawable.__vif__tnl22110008, R.drawable.__vif__tnl22110009, R.drawable.__vif__tnl22110010, R.drawable.__vif__tnl22110011, R.drawable.__vif__tnl22110012, R.drawable.__vif__tnl22110013, R.drawable.__vif__tnl22110014, R.drawable.__vif__tnl22110015, R.drawable.__vif__tnl22110016, R.drawable.__vif__tnl22110017, R.drawable.__vif__tnl22110018, R.drawable.__vif__tnl22110019, R.drawable.__vif__tnl22110020, R.drawable.__vif__tnl22110021, R.drawable.__vif__tnl22110022, R.drawable.__vif__tnl22110023, R.drawable.__vif__tnl22110024, R.drawable.__vif__tnl22110025, R.drawable.__vif__tnl22110026, R.drawable.__vif__tnl22110027, R.drawable.__vif__tnl22110028, R.drawable.__vif__tnl22110029, R.drawable.__vif__tnl22110030, R.drawable.__vif__tnl22110031, R.drawable.__vif__tnl22110032, R.drawable.__vif__tnl22110033, R.drawable.__vif__tnl22110034, R.drawable.__vif__tnl22110035};
				subRes.m_interval = new float[]{0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 0.08f};
				subRes.m_tier = 1;
				subRes.m_cutimg = 0;
				subRes.m_control = 1.0f;

				res.m_res[0] = subRes;
			}
			{
				VideoFaceRes.SubFaceRes subRes = new VideoFaceRes.SubFaceRes();
				subRes.m_subType = VideoFaceRes.SubFaceRes.TYPE_NOSE;
				subRes.m_offsetX = 0;
				subRes.m_offsetY = -0.2f;
				subRes.m_scale = 4.0f;
				// A still nose image with a one-element interval of 1.0, like the mouth in entry
				// 648.
				subRes.m_imgs = new Object[]{R.drawable.__vif__tnl2212};
				subRes.m_interval = new float[]{1.0f};
				subRes.m_tier = 0;
				subRes.m_cutimg = 0;
				subRes.m_control = 0.0f;

				res.m_res[1] = subRes;
			}
			{
				VideoFaceRes.SubFaceRes subRes = new VideoFaceRes.SubFaceRes();
				subRes.m_subType = VideoFaceRes.SubFaceRes.TYPE_SHOULDER;
				subRes.m_offsetX = 0;
				subRes.m_offsetY = -1.4f;
				subRes.m_scale = 0.8f;
				subRes.m_imgs = new Object[]{R.drawable.__vif__tnl22130000, R.drawable.__vif__tnl22130001, R.drawable.__vif__tnl22130002, R.drawable.__vif__tnl22130003, R.drawable.__vif__tnl22130004, R.drawable.__vif__tnl22130005, R.drawable.__vif__tnl22130006, R.drawable.__vif__tnl22130007, R.drawable.__vif__tnl22130008, R.drawable.__vif__tnl22130009, R.drawable.__vif__tnl22130010, R.drawable.__vif__tnl22130011, R.drawable.__vif__tnl22130012, R.drawable.__vif__tnl22130013, R.drawable.__vif__tnl22130014, R.drawable.__vif__tnl22130015, R.drawable.__vif__tnl22130016, R.drawable.__vif__tnl22130017};
				// Eighteen shoulder frames at 0.07 each give 1.26 units per pass, against 36 ×
				// 0.08 = 2.88 for the head part of this entry.
				subRes.m_interval = new float[]{0.07f, 0.07f, 0.07f, 0.07f, 0.07f, 0.07f, 0.07f, 0.07f, 0.07f, 0.07f, 0.07f, 0.07f, 0.07f, 0.07f, 0.07f, 0.07f, 0.07f, 0.07f};
				subRes.m_tier = 2;
				subRes.m_cutimg = 0;
				subRes.m_control = 0.0f;

				res.m_res[2] = subRes;
			}

			out.add(res);
		}

		{
			VideoFaceRes res = new VideoFaceRes();
			res.m_id = 212;
			res.m_tjId = 1310664;
			res.m_thumb = R.drawable.__vif__7504201612192225591428796;
			res.m_type = 1;
			// Entries from here on have a single part with zero offset and scale 1.0.
			res.m_res = new VideoFaceRes.SubFaceRes[1];
			{
				VideoFaceRes.SubFaceRes subRes = new VideoFaceRes.SubFaceRes();
				// A foreground part with no offset and unit scale; the 42 frames use 0.11 for the
				// first frames and 0.12 for the rest, so per-frame intervals need not be uniform.
				subRes.m_subType = VideoFaceRes.SubFaceRes.TYPE_FOREGROUND;
				subRes.m_offsetX = 0;
				subRes.m_offsetY = 0;
				subRes.m_scale = 1.0f;
				subRes.m_imgs = new Object[]{R.drawable.__vif__ym1219a0000, R.drawable.__vif__ym1219a0001, R.drawable.__vif__ym1219a0002, R.drawable.__vif__ym1219a0003, R.drawable.__vif__ym1219a0004, R.drawable.__vif__ym1219a0005, R.drawable.__vif__ym1219a0006, R.drawable.__vif__ym1219a0007, R.drawable.__vif__ym1219a0008, R.drawable.__vif__ym1219a0009, R.drawable.__vif__ym1219a0010, R.drawable.__vif__ym1219a0011, R.drawable.__vif__ym1219a0012, R.drawable.__vif__ym1219a0013, R.drawable.__vif__ym1219a0014, R.drawable.__vif__ym1219a0015, R.drawable.__vif__ym1219a0016, R.drawable.__vif__ym1219a0017, R.drawable.__vif__ym1219a0018, R.drawable.__vif__ym1219a0019, R.drawable.__vif__ym1219a0020, R.drawable.__vif__ym1219a0021, R.drawable.__vif__ym1219a0022, R.drawable.__vif__ym1219a0023, R.drawable.__vif__ym1219a0024, R.drawable.__vif__ym1219a0025, R.drawable.__vif__ym1219a0026, R.drawable.__vif__ym1219a0027, R.drawable.__vif__ym1219a0028, R.drawable.__vif__ym1219a0029, R.drawable.__vif__ym1219a0030, R.drawable.__vif__ym1219a0031, R.drawable.__vif__ym1219a0032, R.drawable.__vif__ym1219a0033, R.drawable.__vif__ym1219a0034, R.drawable.__vif__ym1219a0035, R.drawable.__vif__ym1219a0036, R.drawable.__vif__ym1219a0037, R.drawable.__vif__ym1219a0038, R.drawable.__vif__ym1219a0039, R.drawable.__vif__ym1219a0040, R.drawable.__vif__ym1219a0041};
				subRes.m_interval = new float[]{0.11f, 0.11f, 0.11f, 0.11f, 0.11f, 0.11f, 0.11f, 0.11f, 0.11f, 0.11f, 0.11f, 0.11f, 0.11f, 0.11f, 0.11f, 0.11f, 0.11f, 0.11f, 0.11f, 0.11f, 0.11f, 0.11f, 0.11f, 0.11f, 0.12f, 0.12f, 0.12f, 0.12f, 0.12f, 0.12f, 0.12f, 0.12f, 0.12f, 0.12f, 0.12f, 0.12f, 0.12f, 0.12f, 0.12f, 0.12f, 0.12f, 0.12f};
				subRes.m_tier = 0;
				subRes.m_cutimg = 0;
				subRes.m_control = 1.0f;


				res.m_res[0] = subRes;
			}

			out.add(res);
		}

		{
			VideoFaceRes res = new VideoFaceRes();
			res.m_id = 201;
			res.m_tjId = 1310654;
			res.m_thumb = R.drawable.__vif__92742016121921252761452184;
			res.m_type = 1;
			res.m_res = new VideoFaceRes.SubFaceRes[1];
			{
				VideoFaceRes.SubFaceRes subRes = new VideoFaceRes.SubFaceRes();
				// A frame-type part; its intervals change from 0.13 to 0.14 partway through the 41
				// frames.
				subRes.m_subType = VideoFaceRes.SubFaceRes.TYPE_FRAME;
				subRes.m_offsetX = 0;
				subRes.m_offsetY = 0;
				subRes.m_scale = 1.0f;
				subRes.m_imgs = new Object[]{R.drawable.__vif__hx1219a0000, R.drawable.__vif__hx1219a0001, R.drawable.__vif__hx1219a0002, R.drawable.__vif__hx1219a0003, R.drawable.__vif__hx1219a0004, R.drawable.__vif__hx1219a0005, R.drawable.__vif__hx1219a0006, R.drawable.__vif__hx1219a0007, R.drawable.__vif__hx1219a0008, R.drawable.__vif__hx1219a0009, R.drawable.__vif__hx1219a0010, R.drawable.__vif__hx1219a0011, R.drawable.__vif__hx1219a0012, R.drawable.__vif__hx1219a0013, R.drawable.__vif__hx1219a0014, R.drawable.__vif__hx1219a0015, R.drawable.__vif__hx1219a0016, R.drawable.__vif__hx1219a0017, R.drawable.__vif__hx1219a0018, R.drawable.__vif__hx1219a0019, R.drawable.__vif__hx1219a0020, R.drawable.__vif__hx1219a0021, R.drawable.__vif__hx1219a0022, R.drawable.__vif__hx1219a0023, R.drawable.__vif__hx1219a0024, R.drawable.__vif__hx1219a0025, R.drawable.__vif__hx1219a0026, R.drawable.__vif__hx1219a0027, R.drawable.__vif__hx1219a0028, R.drawable.__vif__hx1219a0029, R.drawable.__vif__hx1219a0030, R.drawable.__vif__hx1219a0031, R.drawable.__vif__hx1219a0032, R.drawable.__vif__hx1219a0033, R.drawable.__vif__hx1219a0034, R.drawable.__vif__hx1219a0035, R.drawable.__vif__hx1219a0036, R.drawable.__vif__hx1219a0037, R.drawable.__vif__hx1219a0038, R.drawable.__vif__hx1219a0039, R.drawable.__vif__hx1219a0040};
				subRes.m_interval = new float[]{0.13f, 0.13f, 0.13f, 0.13f, 0.13f, 0.13f, 0.13f, 0.13f, 0.13f, 0.13f, 0.13f, 0.13f, 0.13f, 0.13f, 0.13f, 0.13f, 0.13f, 0.13f, 0.13f, 0.13f, 0.13f, 0.13f, 0.14f, 0.14f, 0.14f, 0.14f, 0.14f, 0.14f, 0.14f, 0.14f, 0.14f, 0.14f, 0.14f, 0.14f, 0.14f, 0.14f, 0.14f, 0.14f, 0.14f, 0.14f, 0.14f};
				subRes.m_tier = 0;
				subRes.m_cutimg = 0;
				subRes.m_control = 1.0f;

				res.m_res[0] = subRes;
			}

			out.add(res);
		}

		{
			VideoFaceRes res = new VideoFaceRes();
			res.m_id = 192;
			res.m_tjId = 1310645;
			res.m_thumb = R.drawable.__vif__62652016121920071913835776;
			res.m_type = 1;
			res.m_res = new VideoFaceRes.SubFaceRes[1];
			{
				VideoFaceRes.SubFaceRes subRes = new VideoFaceRes.SubFaceRes();
				// Another frame-type part, with 20 frames at a steady 0.1, giving 2.0 units per
				// pass.
				subRes.m_subType = VideoFaceRes.SubFaceRes.TYPE_FRAME;
				subRes.m_offsetX = 0;
				subRes.m_offsetY = 0;
				subRes.m_scale = 1.0f;
				subRes.m_imgs = new Object[]{R.drawable.__vif__cjd1219b00000, R.drawable.__vif__cjd1219b00001, R.drawable.__vif__cjd1219b00002, R.drawable.__vif__cjd1219b00003, R.drawable.__vif__cjd1219b00004, R.drawable.__vif__cjd1219b00005, R.drawable.__vif__cjd1219b00006, R.drawable.__vif__cjd1219b00007, R.drawable.__vif__cjd1219b00008, R.drawable.__vif__cjd1219b00009, R.drawable.__vif__cjd1219b00010, R.drawable.__vif__cjd1219b00011, R.drawable.__vif__cjd1219b00012, R.drawable.__vif__cjd1219b00013, R.drawable.__vif__cjd1219b00014, R.drawable.__vif__cjd1219b00015, R.drawable.__vif__cjd1219b00016, R.drawable.__vif__cjd1219b00017, R.drawable.__vif__cjd1219b00018, R.drawable.__vif__cjd1219b00019};
				subRes.m_interval = new float[]{0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f};
				subRes.m_tier = 0;
				subRes.m_cutimg = 0;
				subRes.m_control = 1.0f;

				res.m_res[0] = subRes;
			}

			out.add(res);
		}

		{
			VideoFaceRes res = new VideoFaceRes();
			res.m_id = 161;
			res.m_tjId = 1310628;
			res.m_thumb = R.drawable.__vif__57492016121919412570947539;
			res.m_type = 1;
			res.m_res = new VideoFaceRes.SubFaceRes[1];
			{
				VideoFaceRes.SubFaceRes subRes = new VideoFaceRes.SubFaceRes();
				// Shape-type parts carry shapeType, which the parts above leave unset; this mosaic
				// variant also supplies one image with interval 1.0.
				subRes.m_subType = VideoFaceRes.SubFaceRes.TYPE_SHAPE;
				subRes.m_offsetX = 0;
				subRes.m_offsetY = 0;
				subRes.m_scale = 1.0f;
				subRes.m_imgs = new Object[]{R.drawable.__vif__shentibanping};
				subRes.m_interval = new float[]{1.0f};
				subRes.m_tier = 0;
				subRes.m_cutimg = 0;
				subRes.m_control = 0.0f;
				subRes.shapeType = "mosaic";

				res.m_res[0] = subRes;
			}

			out.add(res);
		}

		{
			VideoFaceRes res = new VideoFaceRes();
			res.m_id = 162;
			res.m_tjId = 1310629;
			res.m_thumb = R.drawable.__vif__71842016121919413938644185;
			res.m_type = 1;
			res.m_res = new VideoFaceRes.SubFaceRes[1];
			{
				VideoFaceRes.SubFaceRes subRes = new VideoFaceRes.SubFaceRes();
				// Same layout as entry 161 with a different image; the shape parts 160 to 163
				// differ only in id, thumbnail and this single image.
				subRes.m_subType = VideoFaceRes.SubFaceRes.TYPE_SHAPE;
				subRes.m_offsetX = 0;
				subRes.m_offsetY = 0;
				subRes.m_scale = 1.0f;
				subRes.m_imgs = new Object[]{R.drawable.__vif__shentibantuo};
				subRes.m_interval = new float[]{1.0f};
				subRes.m_tier = 0;
				subRes.m_cutimg = 0;
				subRes.m_control = 0.0f;
				subRes.shapeType = "mosaic";

				res.m_res[0] = subRes;
			}

			out.add(res);
		}

		{
			VideoFaceRes res = new VideoFaceRes();
			res.m_id = 160;
			res.m_tjId = 1310627;
			res.m_thumb = R.drawable.__vif__36982016121919411176026137;
			res.m_type = 1;
			res.m_res = new VideoFaceRes.SubFaceRes[1];
			{
				VideoFaceRes.SubFaceRes subRes = new VideoFaceRes.SubFaceRes();
				// Another single-image mosaic shape part; m_control stays 0.0 here, unlike the
				// image-less shape entries below.
				subRes.m_subType = VideoFaceRes.SubFaceRes.TYPE_SHAPE;
				subRes.m_offsetX = 0;
				subRes.m_offsetY = 0;
				subRes.m_scale = 1.0f;
				subRes.m_imgs = new Object[]{R.drawable.__vif__toubutuoyuan};
				subRes.m_interval = new float[]{1.0f};
				subRes.m_tier = 0;
				subRes.m_cutimg = 0;
				subRes.m_control = 0.0f;
				subRes.shapeType = "mosaic";

				res.m_res[0] = subRes;
			}

			out.add(res);
		}

		{
			VideoFaceRes res = new VideoFaceRes();
			res.m_id = 163;
			res.m_tjId = 1310630;
			res.m_thumb = R.drawable.__vif__86042016121919415098766834;
			res.m_type = 1;
			res.m_res = new VideoFaceRes.SubFaceRes[1];
			{
				VideoFaceRes.SubFaceRes subRes = new VideoFaceRes.SubFaceRes();
				// Last of the image-backed mosaic shape parts; ids 160 to 163 are not listed in id
				// order.
				subRes.m_subType = VideoFaceRes.SubFaceRes.TYPE_SHAPE;
				subRes.m_offsetX = 0;
				subRes.m_offsetY = 0;
				subRes.m_scale = 1.0f;
				subRes.m_imgs = new Object[]{R.drawable.__vif__huanjinbantuo};
				subRes.m_interval = new float[]{1.0f};
				subRes.m_tier = 0;
				subRes.m_cutimg = 0;
				subRes.m_control = 0.0f;
				subRes.shapeType = "mosaic";

				res.m_res[0] = subRes;
			}

			out.add(res);
		}

		{
			VideoFaceRes res = new VideoFaceRes();
			res.m_id = 44;
			res.m_tjId = 1310450;
			res.m_thumb = R.drawable.__vif__39812016110310151352178520;
			res.m_type = 1;
			res.m_res = new VideoFaceRes.SubFaceRes[1];
			{
				VideoFaceRes.SubFaceRes subRes = new VideoFaceRes.SubFaceRes();
				// This shape part sets neither m_imgs nor m_interval, so both keep the SubFaceRes
				// defaults, and only shapeType with m_control 1.0 describes it.
				subRes.m_subType = VideoFaceRes.SubFaceRes.TYPE_SHAPE;
				subRes.m_offsetX = 0;
				subRes.m_offsetY = 0;
				subRes.m_scale = 1.0f;
				subRes.m_tier = 0;
				subRes.m_cutimg = 0;
				subRes.m_control = 1.0f;
				subRes.shapeType = "bigEye";

				res.m_res[0] = subRes;
			}

			out.add(res);
		}


		{
			VideoFaceRes res = new VideoFaceRes();
			res.m_id = 45;
			res.m_tjId = 1310265;
			res.m_thumb = R.drawable.__vif__17812016110711214896895888;
			res.m_type = 1;
			res.m_res = new VideoFaceRes.SubFaceRes[1];
			{
				VideoFaceRes.SubFaceRes subRes = new VideoFaceRes.SubFaceRes();
				// Like entry 44: no images or intervals, the part is defined by its shapeType and
				// m_control.
				subRes.m_subType = VideoFaceRes.SubFaceRes.TYPE_SHAPE;
				subRes.m_offsetX = 0;
				subRes.m_offsetY = 0;
				subRes.m_scale = 1.0f;
				subRes.m_tier = 0;
				subRes.m_cutimg = 0;
				subRes.m_control = 1.0f;
				subRes.shapeType = "gourdFace";

				res.m_res[0] = subRes;
			}

			out.add(res);
		}


		{
			VideoFaceRes res = new VideoFaceRes();
			res.m_id = 46;
			res.m_tjId = 1310266;
			res.m_thumb = R.drawable.__vif__10442016110310154082656836;
			res.m_type = 1;
			res.m_res = new VideoFaceRes.SubFaceRes[1];
			{
				VideoFaceRes.SubFaceRes subRes = new VideoFaceRes.SubFaceRes();
				// Another image-less shape part, with the same fields as entries 44 and 45 apart
				// from shapeType.
				subRes.m_subType = VideoFaceRes.SubFaceRes.TYPE_SHAPE;
				subRes.m_offsetX = 0;
				subRes.m_offsetY = 0;
				subRes.m_scale = 1.0f;
				subRes.m_tier = 0;
				subRes.m_cutimg = 0;
				subRes.m_control = 1.0f;
				subRes.shapeType = "thinFace";

				res.m_res[0] = subRes;
			}

			out.add(res);
		}


		{
			VideoFaceRes res = new VideoFaceRes();
			res.m_id = 59;
			res.m_tjId = 1310449;
			res.m_thumb = R.drawable.__vif__2443201611031015542655883;
			res.m_type = 1;
			res.m_res = new VideoFaceRes.SubFaceRes[1];
			{
				VideoFaceRes.SubFaceRes subRes = new VideoFaceRes.SubFaceRes();
				// Shares shapeType "mosaic" with entries 160 to 163 but has no image and has
				// m_control 1.0, so mosaic parts come both with and without an image.
				subRes.m_subType = VideoFaceRes.SubFaceRes.TYPE_SHAPE;
				subRes.m_offsetX = 0;
				subRes.m_offsetY = 0;
				subRes.m_scale = 1.0f;
				subRes.m_tier = 0;
				subRes.m_cutimg = 0;
				subRes.m_control = 1.0f;
				subRes.shapeType = "mosaic";

				res.m_res[0] = subRes;
			}

			out.add(res);
		}

		//API 18以下去掉带face(96)子类型的素材
		if (Build.VERSION.SDK_INT < 18 && out != null && !out.isEmpty())
		{
			// The kept entries are gathered here and copied back into out, so callers get the same
			// list instance, only filtered.
			ArrayList<VideoFaceRes> tempArr = new ArrayList<VideoFaceRes>();

			int size = out.size();
			for (int i = 0; i < size; i++)
			{
				VideoFaceRes videoFaceRes = out.get(i);
				// Null entries, or entries with no m_res, are dropped because the loop moves on
				// without adding them to tempArr.
				if (videoFaceRes == null || videoFaceRes.m_res == null)
				{
					continue;
				}
				boolean has3D = false;
				for (int j = 0; j < videoFaceRes.m_res.length; j++)
				{
					VideoFaceRes.SubFaceRes subFaceRes = videoFaceRes.m_res[j];
					// One face-type part is enough to drop the whole entry; no entry in the table
					// above has one, so today this pass keeps every entry. ReadResItem drops face
					// parts from JSON on the same API levels.
					if (subFaceRes != null && subFaceRes.m_subType == VideoFaceRes.SubFaceRes.TYPE_FACE)
					{
						has3D = true;
						break;
					}
				}
				if (!has3D)
				{
					tempArr.add(videoFaceRes);
				}
			}
			// clear and addAll replace the contents in place instead of returning tempArr, so the
			// returned reference is the list that was built at the top.
			out.clear();
			out.addAll(tempArr);
		}
		return out;
	}

	/**
	 * Loads the items kept in the storage file, keeps only those that CheckIntact accepts, and
	 * then rewrites the file with exactly the items that passed.
	 */
	public static ArrayList<VideoFaceRes> ReadSDCardResArr()
	{
		ArrayList<VideoFaceRes> out = new ArrayList<VideoFaceRes>();

		try
		{
			// When ReadFile gives null, parsing is skipped; out stays empty and the rewrite at the
			// end leaves a file whose "data" array is empty.
			byte[] datas = CommonUtils.ReadFile(SDCARD_PATH);
			if (datas != null)
			{
				// The bytes are decoded with the platform default charset, the same one
				// WriteSDCardResArr uses through getBytes, so a file written and read on one
				// device round-trips.
				JSONObject jsonObj = new JSONObject(new String(datas));

				if (jsonObj != null && jsonObj.length() > 0)
				{
					// "ver" is optional; when it is missing, CURRENT_RES_JSON_VER keeps whatever
					// value it had before this call.
					if (jsonObj.has("ver"))
					{
						CURRENT_RES_JSON_VER = jsonObj.getInt("ver");
					}
					// getJSONArray throws when "data" is missing or is not an array; the catch
					// then leaves out empty, and the rewrite clears the file.
					JSONArray jsonArr = jsonObj.getJSONArray("data");
					if (jsonArr != null)
					{
						int arrLen = jsonArr.length();
						for (int i = 0; i < arrLen; i++)
						{
							Object obj = jsonArr.get(i);

							if (obj instanceof JSONObject)
							{
								// isPath true makes ReadResItem store thumb and image names as
								// path Strings and set m_type 2; items it cannot parse come back
								// null and are skipped.
								VideoFaceRes item = ReadResItem((JSONObject) obj, true);
								if (item != null)
								{
									// Items whose thumbnail or first frame fails HasIntact are
									// left out, so they also disappear from the rewritten file.
									if (CheckIntact(item))
									{
										out.add(item);
									}
								}
							}
						}
					}
				}
			}
		}
		catch (Throwable e)
		{
			// A failure partway through keeps the items added before it, and the rewrite below
			// saves only those.
			e.printStackTrace();
		}
		// Runs on every call, success or not, so the file is always reduced to the items that
		// passed, with "ver" set to NEW_JSON_VER; for example, a file of five items where one has
		// an unknown subType is rewritten with four.
		WriteSDCardResArr(out);
		return out;
	}

	/**
	 * Returns true only if HasIntact accepts the thumbnail and the first image of the first part;
	 * later images and later parts are not checked, so an item with a missing frame further in
	 * still passes.
	 */
	public static boolean CheckIntact(VideoFaceRes res)
	{
		boolean out = false;
		if (res != null)
		{
			if (HasIntact(res.m_thumb))
			{
				if (res.m_res != null && res.m_res.length > 0)
				{
					if (res.m_res[0] != null)
					{
						if (res.m_res[0].m_imgs != null && res.m_res[0].m_imgs.length > 0)
						{
							if (HasIntact(res.m_res[0].m_imgs[0]))
							{
								out = true;
							}
						}
					}
				}
			}
		}
		return out;
	}

	/**
	 * Holds the raw cloud response, a JSON array, exactly as ReadCloudResArr received it.
	 */
	public static final String CLOUD_CACHE_PATH = DownloadMgr.VIDEO_FACE_PATH + "/cache.xxxx";
	/**
	 * ReadCloudResArr requests this full URL; WIFI_CLOUD_URL_API followed by CLOUD_URL_API gives
	 * the same string, and DETA_CLOUD_URL is built the same way from DETA_CLOUD_URL_API.
	 */
	public static String CLOUD_URL = "http://img-wifi.resource.example/app/API/android.php?ver=2.0.3";

	public static String M_CLOUD_URL_API = "http://img-m.resource.example";
	public static String WIFI_CLOUD_URL_API = "http://img-wifi.resource.example";
	public static String CLOUD_URL_API = "/app/API/android.php?ver=2.0.3";


	public static String DETA_CLOUD_URL = "http://img-wifi.resource.example/app/API/android.php?ver=99.9.9";
	public static String DETA_CLOUD_URL_API = "/app/API/android.php?ver=99.9.9";


	/**
	 * Parses the cached cloud response without touching the network; items get m_type 4 with URL
	 * fields and are not passed through CheckIntact, because their images are held as URLs rather
	 * than local files.
	 */
	public static ArrayList<VideoFaceRes> ReadCloudCacheResArr()
	{
		ArrayList<VideoFaceRes> out = new ArrayList<VideoFaceRes>();
		try
		{
			byte[] datas = CommonUtils.ReadFile(CLOUD_CACHE_PATH);
			if (datas != null)
			{
				// The cache root is a bare JSON array, unlike the storage file, whose items sit
				// under "data"; a cache that does not parse as an array throws and yields an empty
				// list.
				JSONArray jsonArr = new JSONArray(new String(datas));

				int arrLen = jsonArr.length();
				for (int i = 0; i < arrLen; i++)
				{
					Object obj = jsonArr.get(i);
					if (obj instanceof JSONObject)
					{
						// isPath false sends thumb to url_thumb and image names to url_imgs; an
						// item that fails to parse is skipped without stopping the loop.
						VideoFaceRes item = ReadResItem((JSONObject)obj, false);
						if (item != null)
						{
							out.add(item);
						}
					}
				}
                // The lock and limit lists are rebuilt from the same cached text, but only when
                // the whole item loop finished without throwing, and on the calling thread,
                // whereas ReadCloudResArr posts the same updates to the main thread.
                LockResMgr.m_videoFaceLockArr = LockResMgr.GetVideoFaceLockArr(new String(datas));
                LimitResMgr.m_videoFaceLimitArr = LimitResMgr.GetVideoFaceLimitArr(new String(datas));

			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		return out;
	}

	/**
	 * Makes one blocking HTTP GET to CLOUD_URL and returns the parsed items; any non-200 status,
	 * missing body or parse failure gives an empty or partial list, and the handle is released in
	 * finally either way.
	 */
	public static ArrayList<VideoFaceRes> ReadCloudResArr(Context context)
	{
		ArrayList<VideoFaceRes> out = new ArrayList<VideoFaceRes>();

		NetCore2.NetMsg msg = null;
		MyNetCore net = null;
		try
		{
			net = new MyNetCore(context);
			msg = net.HttpGet(CLOUD_URL);
			if (msg != null)
			{
				// Only a 200 response with a body is handled; for any other outcome the cache file
				// and the flags are left as they were.
				if (msg.m_stateCode == 200 && msg.m_data != null)
				{
					// The raw bytes are saved before they are parsed, so a body that later fails
					// to parse still replaces the cache, and the next ReadCloudCacheResArr then
					// returns an empty list.
					WriteSDCardRes(CLOUD_CACHE_PATH, msg.m_data);
					Log.w("*******", "发送广播1");
					// isResDown and the broadcast come before parsing, so receivers are told of a
					// successful download even if the JSON below then throws.
					isResDown = true;
					Intent intent = new Intent(RES_DOWN_BROADCAST_ACTION);
					context.sendBroadcast(intent);
					// Kept final so the Runnable posted below can read the same text after this
					// method has returned.
					final String data = new String(msg.m_data);
					JSONArray jsonArr = new JSONArray(data);
					int arrLen = jsonArr.length();
					for (int i = 0; i < arrLen; i++)
					{
						Object obj = jsonArr.get(i);
						if (obj instanceof JSONObject)
						{
							VideoFaceRes item = ReadResItem((JSONObject)obj, false);
							if (item != null)
							{
								out.add(item);
							}
						}
					}

					// The lock and limit lists are assigned on the main thread's looper; the
					// caller may get the returned list back before these fields change.
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							LockResMgr.m_videoFaceLockArr = LockResMgr.GetVideoFaceLockArr(data);
							LimitResMgr.m_videoFaceLimitArr = LimitResMgr.GetVideoFaceLimitArr(data);
						}
					});
				}
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		finally
		{
			// ClearAll runs on every path, including after an exception, and the local reference
			// is then dropped.
			if (net != null)
			{
				net.ClearAll();
				net = null;
			}
		}

		return (out);
	}

	/**
	 * Replaces the whole file at path with data; errors are printed and swallowed, so callers
	 * cannot tell whether the write succeeded, and because opening the stream truncates the file,
	 * a failed write can leave it empty or partial.
	 */
	public static void WriteSDCardRes(String path, byte[] data)
	{
		FileOutputStream fos = null;
		try
		{
			fos = new FileOutputStream(path);
			fos.write(data);
			fos.flush();
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (fos != null)
			{
				try
				{
					fos.close();
				}
				catch (Throwable e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Turns one JSON object into a VideoFaceRes; any exception, including a missing required key
	 * or an unparsable number, is caught and gives null, so callers must skip null results.
	 */
	protected static VideoFaceRes ReadResItem(JSONObject jsonObj, boolean isPath)
	{
		VideoFaceRes out = null;
		if (jsonObj != null)
		{

			try
			{
				out = new VideoFaceRes();

				if (isPath)
				{
					// m_type 2 marks items whose thumb and images are local paths, m_type 4 items
					// that carry URLs instead; which fields are filled below depends on this flag.
					out.m_type = 2;
				}
				else
				{
					out.m_type = 4;
				}

				//ID
				String temp = jsonObj.getString("id");
				if (temp != null && temp.length() > 0)
				{
					// The value is parsed as a long and then cast, so only the low 32 bits
					// survive: "647" gives 647, and "4294967943" (2^32 + 647) also gives 647;
					// non-digits throw and give null.
					out.m_id = (int)Long.parseLong(temp, 10);
				}
				else
				{
					// An empty id gets a random value from 0 to 9,999,999, so the same empty-id
					// item gets a different id each time it is read.
					out.m_id = (int)(Math.random() * 10000000);
				}

				temp = jsonObj.getString("pushID");
				// An empty pushID leaves m_tjId at its default; a non-numeric one makes
				// Integer.valueOf throw, and the whole item becomes null.
				if (temp != null && temp.length() > 0)
				{
					out.m_tjId = Integer.valueOf(temp);
				}

				{
					// The key must exist or get throws; a value that is not a String, such as JSON
					// null, leaves m_tjLink unset, and WriteSDCardResArr then writes "".
					Object obj = jsonObj.get("tracking_link");
					if (obj instanceof String)
					{
						out.m_tjLink = (String)obj;
					}
				}
				if (isPath)
				{
					out.m_thumb = (jsonObj.getString("thumb"));
				}
				else
				{
					out.url_thumb = jsonObj.getString("thumb");
				}
				// "size" is optional and is only kept as a string.
				if (jsonObj.has("size"))
				{
					Log.w("****size", "*****size" + jsonObj.getString("size"));
					out.m_size = jsonObj.getString("size");
				}
				// contents must be present and be an array; the SubFaceRes array has one slot per
				// element, and every slot is filled below.
				JSONArray jsonArr = jsonObj.getJSONArray("contents");
				if (jsonArr != null)
				{
					int len = jsonArr.length();
					VideoFaceRes.SubFaceRes[] arr2 = new VideoFaceRes.SubFaceRes[len];

					for (int i = 0; i < len; i++)
					{
						Object obj = jsonArr.get(i);

						VideoFaceRes.SubFaceRes item = new VideoFaceRes.SubFaceRes();

						// A contents element that is not an object still takes its slot, as a
						// SubFaceRes with default values.
						if (obj instanceof JSONObject)
						{
							JSONObject jsonObj2 = (JSONObject)obj;

							temp = jsonObj2.getString("subType");
							if (temp.equals("face"))
							{
								// A face part below API 18 throws away the whole item, not just
								// that part, matching the filter in ReadLocalResArr.
								if (Build.VERSION.SDK_INT < 18)
								{
									return null;
								}
								item.m_subType = VideoFaceRes.SubFaceRes.TYPE_FACE;
							}
							else if (temp.equals("head"))
							{
								item.m_subType = VideoFaceRes.SubFaceRes.TYPE_HEAD;
							}
							else if (temp.equals("eye"))
							{
								item.m_subType = VideoFaceRes.SubFaceRes.TYPE_EYE;
							}
							else if (temp.equals("nose"))
							{
								item.m_subType = VideoFaceRes.SubFaceRes.TYPE_NOSE;
							}
							else if (temp.equals("mouth"))
							{
								item.m_subType = VideoFaceRes.SubFaceRes.TYPE_MOUTH;
							}
							else if (temp.equals("shoulder"))
							{
								item.m_subType = VideoFaceRes.SubFaceRes.TYPE_SHOULDER;
							}
							else if (temp.equals("foreground"))
							{
								item.m_subType = VideoFaceRes.SubFaceRes.TYPE_FOREGROUND;
							}
							else if (temp.equals("frame"))
							{
								item.m_subType = VideoFaceRes.SubFaceRes.TYPE_FRAME;
							}
							else if (temp.equals("shape"))
							{
								item.m_subType = VideoFaceRes.SubFaceRes.TYPE_SHAPE;
							}
							else
							{
								// An unknown subType name gives a null item through the catch; the
								// id in the message is the value already parsed above.
								throw new RuntimeException("subType error temp:" + temp + ", id:" + out.m_id);
							}
							// The raw name is kept next to the numeric type; WriteSDCardResArr
							// writes names from m_subType, using the same spellings accepted here.
							item.m_subTypeName = temp;
							temp = jsonObj2.getString("offset");
							// Only an exact "x,y" pair is used: "0.1,-0.2" sets both, ",0.5" sets
							// only Y, and "0.1," sets neither because split drops trailing empty
							// strings and leaves one piece.
							String[] strArr = temp.split(",");
							if (strArr != null && strArr.length == 2)
							{
								if (!TextUtils.isEmpty(strArr[0]))
									item.m_offsetX = Float.valueOf(strArr[0]);
								if (!TextUtils.isEmpty(strArr[1]))
									item.m_offsetY = Float.valueOf(strArr[1]);
							}
							// An empty scale keeps the default; a non-numeric one throws and gives
							// a null item.
							temp = jsonObj2.getString("scale");
							if (!TextUtils.isEmpty(temp))
							{
								item.m_scale = Float.valueOf(temp);
							}
							if (isPath)
							{
								temp = jsonObj2.getString("imag_names");
								// Splitting never gives zero pieces, so an empty string yields a
								// single empty name rather than no images.
								strArr = temp.split(",");
								if (strArr != null && strArr.length > 0)
								{
									Object[] imgs = new Object[strArr.length];
									for (int j = 0; j < strArr.length; j++)
									{
										imgs[j] = (strArr[j]);
									}
									item.m_imgs = imgs;
								}
							}
							else
							{
								// In URL mode the names go into url_imgs and m_imgs is left unset;
								// later code that needs local frames has to fill m_imgs from these
								// URLs.
								temp = jsonObj2.getString("imag_names");
								strArr = temp.split(",");
								if (strArr != null && strArr.length > 0)
								{
									String[] url_imgs = new String[strArr.length];
									for (int j = 0; j < strArr.length; j++)
									{
										url_imgs[j] = (strArr[j]);
									}
									item.url_imgs = url_imgs;

								}
							}
							// Empty pieces keep 0.0 in their slot, so "0.1,,0.2" gives {0.1, 0.0,
							// 0.2}; the number of intervals is not checked against the number of
							// images.
							temp = jsonObj2.getString("time_interval");
							strArr = temp.split(",");
							if (strArr != null && strArr.length > 0)
							{
								float[] interval = new float[strArr.length];

								for (int j = 0; j < strArr.length; j++)
								{
									if (!TextUtils.isEmpty(strArr[j]))
									{
										interval[j] = Float.valueOf(strArr[j]);
									}
								}

								item.m_interval = interval;
							}

							// tier, cutimg, control, action and shapeType are optional; getString
							// also turns a numeric JSON value into text, so "tier": 2 and "tier":
							// "2" both give 2.
							if (jsonObj2.has("tier"))
							{
								String tier = jsonObj2.getString("tier");
								if (tier != null && tier.length() > 0)
								{
									item.m_tier = Integer.parseInt(tier);
								}
							}

							if (jsonObj2.has("cutimg"))
							{
								String cutimg = jsonObj2.getString("cutimg");
								if (cutimg != null && cutimg.length() > 0)
								{
									item.m_cutimg = Integer.parseInt(cutimg);
								}
							}

							if (jsonObj2.has("control"))
							{
								String control = jsonObj2.getString("control");
								if (!TextUtils.isEmpty(control))
								{
									item.m_control = Float.parseFloat(control);
								}
							}
							// A non-empty action both stores the string and marks the part through
							// setIsActionRes(true); without the key, the part keeps its default
							// action state.
							if (jsonObj2.has("action"))
							{
								String action = jsonObj2.getString("action");
								if (!TextUtils.isEmpty(action))
								{
									item.m_action = action;
									item.setIsActionRes(true);
								}
							}
							if (jsonObj2.has("shapeType"))
							{
								String shapeType = jsonObj2.getString("shapeType");
								if (!TextUtils.isEmpty(shapeType))
								{
									item.shapeType = shapeType;
								}
							}
						}

						arr2[i] = item;
					}

					out.m_res = arr2;
				}
			}
			catch (Throwable e)
			{
				// Any failure discards the partly built item, so callers never see one with half
				// its parts filled.
				e.printStackTrace();

				out = null;
			}
		}

		return (out);
	}

	/**
	 * Writes arr to SDCARD_PATH as {"ver": NEW_JSON_VER, "data": [...]}, using the key names and
	 * comma-joined strings that ReadResItem reads back with isPath true.
	 */
	public static void WriteSDCardResArr(ArrayList<VideoFaceRes> arr)
	{
		FileOutputStream fos = null;
		try
		{
			JSONObject json = new JSONObject();
			json.put("ver", NEW_JSON_VER);
			JSONArray jsonArr = new JSONArray();
			if (arr != null)
			{
				int len = arr.size();

				for (int i = 0; i < len; i++)
				{
					VideoFaceRes res = arr.get(i);

					if (res != null)
					{
						JSONObject jsonObj = new JSONObject();
						// Numbers are stored as strings because ReadResItem reads id and pushID
						// with getString and parses them itself.
						jsonObj.put("id", Integer.toString(res.m_id));
						jsonObj.put("pushID", Integer.toString(res.m_tjId));
						jsonObj.put("tracking_link", (res.m_tjLink != null) ? res.m_tjLink : "");
						//判断m_thumb 属于哪一类
						if (res.m_thumb instanceof String)
						{
							// Only String thumbnails survive; an Integer drawable id is written as
							// "", which the storage read would then give to HasIntact as the
							// thumbnail.
							jsonObj.put("thumb", res.m_thumb);
						}
						else
						{
							jsonObj.put("thumb", "");
						}
						JSONArray jsonArr2 = new JSONArray();
						if (res.m_res != null)
						{
							int len2 = res.m_res.length;

							for (int j = 0; j < len2; j++)
							{
								JSONObject jsonObj2 = new JSONObject();

								VideoFaceRes.SubFaceRes item = res.m_res[j];
								// The names written here are the same strings ReadResItem compares
								// against, so a part type read from one method can be written by
								// the other.
								if (item.m_subType == VideoFaceRes.SubFaceRes.TYPE_FACE)
								{
									jsonObj2.put("subType", "face");
								}
								else if (item.m_subType == VideoFaceRes.SubFaceRes.TYPE_HEAD)
								{
									jsonObj2.put("subType", "head");
								}
								else if (item.m_subType == VideoFaceRes.SubFaceRes.TYPE_EYE)
								{
									jsonObj2.put("subType", "eye");
								}
								else if (item.m_subType == VideoFaceRes.SubFaceRes.TYPE_NOSE)
								{
									jsonObj2.put("subType", "nose");
								}
								else if (item.m_subType == VideoFaceRes.SubFaceRes.TYPE_MOUTH)
								{
									jsonObj2.put("subType", "mouth");
								}
								else if (item.m_subType == VideoFaceRes.SubFaceRes.TYPE_SHOULDER)
								{
									jsonObj2.put("subType", "shoulder");
								}
								else if (item.m_subType == VideoFaceRes.SubFaceRes.TYPE_FOREGROUND)
								{
									jsonObj2.put("subType", "foreground");
								}
								else if (item.m_subType == VideoFaceRes.SubFaceRes.TYPE_FRAME)
								{
									jsonObj2.put("subType", "frame");
								}
								else if (item.m_subType == VideoFaceRes.SubFaceRes.TYPE_SHAPE)
								{
									jsonObj2.put("subType", "shape");
								}
								else
								{
									// The exception ends the whole write in the catch below;
									// because the stream is only opened after the JSON is
									// complete, the existing file stays as it was.
									throw new RuntimeException("m_subType error : " + res.m_id);
								}
								// Float concatenation gives text such as "0.0,-0.32", which the
								// reader's split turns back into the two offsets.
								jsonObj2.put("offset", (item.m_offsetX + "," + item.m_offsetY));
								jsonObj2.put("scale", Float.toString(item.m_scale));
								if (item.m_imgs != null)
								{
									StringBuffer buffer = new StringBuffer();
									int len3 = item.m_imgs.length;
									if (len3 > 0)
									{
										int k;
										// The loop stops one short and the last element is
										// appended alone, so the list has no trailing comma: {a,
										// b, c} gives "a,b,c".
										for (k = 0; k < len3 - 1; k++)
										{
											buffer.append(item.m_imgs[k] + ",");
										}
										buffer.append(item.m_imgs[k]);
										jsonObj2.put("imag_names", buffer.toString());
									}
								}
								else
								{
									jsonObj2.put("imag_names", "");
								}
								// Intervals are joined the same way, e.g. {0.1, 0.1} gives
								// "0.1,0.1"; an empty array leaves "time_interval" out.
								int len3 = item.m_interval.length;
								if (len3 > 0)
								{
									StringBuffer buffer = new StringBuffer();
									int k;
									for (k = 0; k < len3 - 1; k++)
									{
										buffer.append(item.m_interval[k] + ",");
									}
									buffer.append(item.m_interval[k]);
									jsonObj2.put("time_interval", buffer.toString());
								}
								jsonObj2.put("tier", Integer.toString(item.m_tier));
								jsonObj2.put("cutimg", Integer.toString(item.m_cutimg));
								jsonObj2.put("control", Float.toString(item.m_control));
								// JSONObject.put with a null value removes the key, so a part
								// without action or shapeType is written without that key, and
								// ReadResItem treats both as optional.
								jsonObj2.put("action", item.m_action);
								jsonObj2.put("shapeType", item.shapeType);
								jsonArr2.put(jsonObj2);
							}
						}

						jsonObj.put("contents", jsonArr2);

						jsonArr.put(jsonObj);
					}
				}
			}
			json.put("data", jsonArr);
			// Opening the stream truncates the file, so from here on a failed write can leave it
			// empty; the JSON text is encoded with the default charset, which ReadSDCardResArr
			// decodes with.
			fos = new FileOutputStream(SDCARD_PATH);
			fos.write(json.toString().getBytes());
			fos.flush();
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (fos != null)
			{
				try
				{
					fos.close();
				}
				catch (Throwable e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Zero means no previous highest id is known; the listener then records the current maximum
	 * instead of setting m_hasNewRes.
	 */
	public static int m_oldID = 0;
	public static boolean m_hasNewRes = false;
	/**
	 * Set to true by ReadCloudResArr just before it sends RES_DOWN_BROADCAST_ACTION; nothing in
	 * this class sets it back to false.
	 */
	public static boolean isResDown = false;
	public static final String RES_DOWN_BROADCAST_ACTION = "res_down_succeed";
	/**
	 * A one-shot handler: it reacts to the first event 9 only, then unregisters itself and nulls
	 * s_lst, so later events with that id are ignored here.
	 */
	protected static EventCenter.OnEventListener s_lst = new EventCenter.OnEventListener()
	{
		@Override
		public void onEvent(int eventId, Object[] params)
		{
			// Event 9 is the one InitCloudData2 sends with the freshly fetched list as its only
			// parameter.
			if (9 == eventId)
			{
				if (params != null && params.length > 0)
				{
					// Replaces the cache-based list that InitLocalData2 stored with the cloud
					// list; the cast is unchecked, so a parameter of another type fails at this
					// cast or when the list is later read.
					VideoFaceResMgr.m_downloadArr = (ArrayList<VideoFaceRes>)params[0];

					if (m_downloadArr != null)
					{
						int maxID = GetMaxID(m_downloadArr);
						// New content is flagged only when a previous id was known: m_oldID 650
						// with maxID 657 sets m_hasNewRes, while m_oldID 0 sets nothing, so within
						// this class the flag depends on other code setting m_oldID beforehand.
						if (maxID > m_oldID && m_oldID != 0)
						{
							m_hasNewRes = true;
						}
						// The maximum is saved under OLD_ID_FLAG only when no previous id was
						// known and the main activity exists.
						if (m_oldID == 0 && MainActivity.main != null)
						{
							ResourceMgr.UpdataOldIDFlag(MainActivity.main, maxID, OLD_ID_FLAG);
						}
						m_oldID = maxID;
					}
				}

				// The listener removes itself even when params were empty or null, so a malformed
				// first event 9 still uses up this handler.
				EventCenter.removeListener(s_lst);
				s_lst = null;
			}
		}
	};

	static
	{
		// Static initialisation runs before any static method of this class executes, so the
		// listener is already registered when InitCloudData2 sends event 9.
		EventCenter.addListener(s_lst);
	}

	/**
	 * Call order matters: the storage read also rewrites its file, and m_downloadArr is set from
	 * the cache before each cached item is passed to DownloadMgr.FastDownloadRes; an empty cache
	 * means no download calls.
	 */
	public static void InitLocalData2()
	{
		m_localArr = ReadLocalResArr();
		m_sdcardArr = ReadSDCardResArr();
		m_downloadArr = ReadCloudCacheResArr();
		if (m_downloadArr != null)
		{
			int len = m_downloadArr.size();
			for (int i = 0; i < len; i++)
			{
				DownloadMgr.FastDownloadRes(m_downloadArr.get(i), true);
			}
		}
	}

	/**
	 * Blocks for the network request; only a non-empty result is copied to an array for
	 * SyncDownloadRes and then sent as event 9, so after a failed fetch the listener stays
	 * registered and m_downloadArr keeps the cache list.
	 */
	public static void InitCloudData2(Context context)
	{
		ArrayList<VideoFaceRes> arr = ReadCloudResArr(context);
		if (arr != null && arr.size() > 0)
		{
			VideoFaceRes[] arr3 = new VideoFaceRes[arr.size()];
			arr.toArray(arr3);
			MainActivity.s_downloader.SyncDownloadRes(arr3, true);
			EventCenter.sendEvent(9, arr);
		}
	}

	/**
	 * Holds the cached cloud list after InitLocalData2, then the freshly fetched list once the
	 * event listener has run.
	 */
	public static ArrayList<VideoFaceRes> m_downloadArr = null;
	public static ArrayList<Integer> new_flag_arr = new ArrayList<Integer>();

	/**
	 * Returns the largest m_id in arr, starting from 0: {647, 648, 646} gives 648, while a null or
	 * empty list, or one whose ids are all 0 or below, gives 0, which the listener reads as no
	 * known id.
	 */
	public static int GetMaxID(ArrayList<? extends BaseRes> arr)
	{
		int out = 0;
		if (arr != null)
		{
			int len = arr.size();
			for (int i = 0; i < len; i++)
			{
				int id = arr.get(i).m_id;
				if (id > out)
				{
					out = id;
				}
			}
		}
		return out;
	}

}
