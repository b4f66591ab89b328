/*
 * Loads the list of video-expression types from three sources: a network download, the SD-card
 * cache file that download refreshes, and a fixed JSON array bundled in assets. Each source is
 * parsed as a JSON array whose objects go through VidoFaceResType.decodeVidoFaceResType; entries
 * that are not objects, or that decode to null, are skipped. ReadVideoFaceResTypes merges cache
 * and assets and sorts the result by order. separateVidoFaceResBType then groups VideoFaceRes
 * items under each type. An id set kept in SharedPreferences lets hasNewFaceRes compare the
 * current resources against the ones saved by saveFaceVideoResIDs.
 */
package cn.garmevio.resource;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.NetCore2;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.MyNetCore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 视频表情类型管理器
 *
 */
public class VidoFaceResTypeManagement {

    /**
     * 服务端视频表情类型资源URL，正式地址
     */
    public static String TYPE_CLOUD_URL = "http://img-wifi.res-host.example/mypoco/mtmpfile/API/facechat/theme/android.php?version=2.0.3";

    /**
     * WIFI_TYPE_CLOUD_URL_API followed by TYPE_CLOUD_URL_API gives exactly TYPE_CLOUD_URL; the
     * DETA_ pair differs only in the version query value.
     */
    public static String M_TYPE_CLOUD_URL_API = "http://img-m.res-host.example";
    public static String WIFI_TYPE_CLOUD_URL_API = "http://img-wifi.res-host.example";
    public static String TYPE_CLOUD_URL_API = "/mypoco/mtmpfile/API/facechat/theme/android.php?version=2.0.3";
    public static String DETA_TYPE_CLOUD_URL = "http://img-wifi.res-host.example/mypoco/mtmpfile/API/facechat/theme/android.php?version=99.9.9";
    public static String DETA_TYPE_CLOUD_URL_API = "/mypoco/mtmpfile/API/facechat/theme/android.php?version=99.9.9";

    public static  final  String RES_TYPE_DOWN_BROADCAST_ACTION = "res_type_down_succeed";//资源类型数据下载完成，通知资源数据联网
	/**
	 * 服务端视频表情类型缓存路径
	 */
	public final  static String TYPE_CLOUD_CACHE_PATH =  DownloadMgr.VIDEO_FACE_PATH + "/type_cache.xxxx";
	public final  static String ASSETS_RES_TYPE_PATH = "decorate/c65a7921944a373cc060992aa6dd943a.json"; //固定的资源类型数据存放在Assets中
	/**
	 * Set to true by InitVidoFaceResTypeArr before the broadcast goes out, so a receiver reading
	 * it sees true; nothing shown here sets it back to false.
	 */
	public static boolean isResTypeDown = false;//资源类型是否联网完成

	/**
	 * 联网获取视频表情资源
	 *
	 * @param context
	 * @return
	 */
	public static ArrayList<VidoFaceResType> InitVidoFaceResTypeArr(Context context) {
		// Items are appended as they decode, so if a later step throws, the catch below still
		// returns whatever was added before the failure.
		ArrayList<VidoFaceResType> out = new ArrayList<VidoFaceResType>();

		MyNetCore net = null;
		try {
			net = new MyNetCore(context);
			// Any status other than 200, or a missing body, falls through and returns the empty
			// list without touching the cache or the flag.
			NetCore2.NetMsg msg = net.HttpGet(TYPE_CLOUD_URL);

			// The body is parsed first. Only after it parses are the cache written, isResTypeDown
			// set and the broadcast sent, so a body that is not a JSON array leaves the cache as
			// it was, and this method then returns an empty list.
			if (msg != null && msg.m_stateCode == 200 && msg.m_data != null) {
				String data = new String(msg.m_data);

				JSONArray jsonArr = new JSONArray(data);
				// 循环
				for (int i = 0, len = jsonArr.length(); i < len; i++) {
					Object obj = jsonArr.get(i);
					if (obj instanceof JSONObject) {
						VidoFaceResType item = VidoFaceResType.decodeVidoFaceResType((JSONObject) obj);
						if (item != null) {
							out.add(item);
						}//if
					}//if
				}//for
				//更新缓存
				VideoFaceResMgr.WriteSDCardRes(TYPE_CLOUD_CACHE_PATH, msg.m_data);
				Log.w("*******", "发送广播2");
				Intent intent = new Intent(RES_TYPE_DOWN_BROADCAST_ACTION);//资源类型下载完成，发送广播通知
				isResTypeDown = true;
				context.sendBroadcast(intent);
			}//if
		} catch (Throwable e) {
			e.printStackTrace();
		}//try
		finally {
			if (net != null) {
				net.ClearAll();
			}//if
		}//finally

		return out;
	}//InitVidoFaceResTypeArr

	/**
	 * 从本地SD卡上读取视频表情缓存资源类型，如果出错，直接返回null
	 *
	 * @return
	 */
	public static ArrayList<VidoFaceResType> ReadVidoFaceResTypeSDcardArr()
	{
		// Returns an empty list when ReadFile gives null, but null when the content fails to
		// parse, so callers must handle both.
		ArrayList<VidoFaceResType> out = new ArrayList<VidoFaceResType>();

		try {
			byte[] datas = CommonUtils.ReadFile(TYPE_CLOUD_CACHE_PATH);
			if(datas != null)
			{
				String cacheStr = new String(datas);
				JSONArray jsonArr = new JSONArray(cacheStr);

				// 循环
				for(int i = 0, len = jsonArr.length(); i < len; ++i)
				{
					Object obj = jsonArr.get(i);
					if(obj instanceof JSONObject)
					{
						VidoFaceResType item = VidoFaceResType.decodeVidoFaceResType((JSONObject)obj);
						if(item != null)
						{
							out.add(item);
						}//if
					}//if
				}//for
			}//if
		}//try
		catch (Throwable e) {
			e.printStackTrace();
			out = null;
		}

		return out;
	}//ReadVidoFaceResTypeSDcardArr

	/**
	 * 获取本地Assets资源中的默认类型数据
	 *
	 * @param context
	 * @return
	 */
	public static ArrayList<VidoFaceResType> ReadVidoFaceResTypeLocalArr(Context context)
	{
		ArrayList<VidoFaceResType> out = new ArrayList<VidoFaceResType>();
		String strJson = FileUtils.assets2String(context,ASSETS_RES_TYPE_PATH);

		// Only JSONException is caught: an empty or null asset string yields an empty list, and
		// bad JSON yields null.
		try
		{
			if (!TextUtils.isEmpty(strJson))
			{
				JSONArray jsonArr = new JSONArray(strJson);
				for(int i = 0, len = jsonArr.length(); i < len; ++i)
				{
					Object obj = jsonArr.get(i);
					if(obj instanceof JSONObject)
					{
						VidoFaceResType item = VidoFaceResType.decodeVidoFaceResType((JSONObject)obj);
						if(item != null)
						{
							out.add(item);
						}//if
					}//if
				}//for
			}//if
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			out = null;
		}

		return out;
	}

	/**
	 * 从本地SD卡上读取视频表情缓存资源类型，如果SD卡上无缓存，则使用Assets目录下默认的资源，如果有SD卡资源，
	 * 则用Assets中的本地化图标替换SD卡上的，最后根据order进行排序
	 *
	 * @param context
	 * @return
	 */
	public static ArrayList<VidoFaceResType> ReadVideoFaceResTypes(Context context){
		// The SD-card cache wins whenever it yields at least one type, and the assets list is then
		// used only for icons. If neither source gives any items, the result is null rather than
		// an empty list.
		ArrayList<VidoFaceResType> faceResTypes = null;
		ArrayList<VidoFaceResType> videoSDCardFaceTypes = ReadVidoFaceResTypeSDcardArr();
		ArrayList<VidoFaceResType> videoLocalFaceTypes = null;
		videoLocalFaceTypes = ReadVidoFaceResTypeLocalArr(context);
		if (videoSDCardFaceTypes != null && videoSDCardFaceTypes.size() > 0) {
			faceResTypes = new ArrayList<>();
			faceResTypes.addAll(videoSDCardFaceTypes);

			if (videoLocalFaceTypes != null && videoLocalFaceTypes.size() > 0) {
				// Every cached entry with a matching id takes the asset icon, so duplicate ids are
				// all updated; cached types absent from assets keep their own icon.
				for (int i = 0; i < videoLocalFaceTypes.size(); i++) {
					String id = videoLocalFaceTypes.get(i).getId();
					for (int j = 0; j < faceResTypes.size(); j++) {
						String id1 = faceResTypes.get(j).getId();
						if (TextUtils.equals(id1, id)) {
							String icon = videoLocalFaceTypes.get(i).getIcon();
							faceResTypes.get(j).setIcon(icon);
						}
					}
				}

			}

			// A null order makes sortResType throw NullPointerException and a non-numeric one
			// NumberFormatException; neither is caught here.
			faceResTypes = sortResType(faceResTypes);

		} else {
			if (videoLocalFaceTypes != null && videoLocalFaceTypes.size() > 0) {
				faceResTypes = new ArrayList<>();
				faceResTypes.addAll(videoLocalFaceTypes);
				faceResTypes = sortResType(faceResTypes);
			}
		}

		return faceResTypes;
	}

	/**
	 *
	 * 对资源的类型进行排序
	 *
	 * @param faceResTypes
	 * @return
	 */
	private static ArrayList<VidoFaceResType> sortResType(ArrayList<VidoFaceResType> faceResTypes){
		// Exchange sort in place, returning the same list: position j is swapped with each later k
		// whose order is not larger. Example: orders 3,1,2 become 1,3,2 after j=0 and 1,2,3 after
		// j=1. Because ties also swap, items with equal order may change places.
		if (faceResTypes != null && faceResTypes.size() > 0) {
			for (int j = 0; j < faceResTypes.size() - 1; j++) {
				for (int k = j + 1; k < faceResTypes.size(); k++) {
					VidoFaceResType vidoFaceResType = faceResTypes.get(j);
					VidoFaceResType vidoFaceResType2 = faceResTypes.get(k);
					if (Integer.parseInt(vidoFaceResType.getOrder().trim()) >= Integer.parseInt(vidoFaceResType2.getOrder().trim())) {
						vidoFaceResType = faceResTypes.get(j);
						faceResTypes.set(j, vidoFaceResType2);
						faceResTypes.set(k, vidoFaceResType);
					}
				}
			}
		}
		return faceResTypes;
	}

	/**
	 * 视频表情根据服务端返回的资源类型组块ID指引，分别将对应组块表情与之ID进行匹配，以用于解析分类
	 *
	 * @param faceResTypes
	 * @param videoFaceRes
	 * @return
	 */
	public static ArrayList<ArrayList<VideoFaceRes>> separateVidoFaceResBType(ArrayList<VidoFaceResType> faceResTypes,
			ArrayList<VideoFaceRes> videoFaceRes) {
		ArrayList<ArrayList<VideoFaceRes>> allVideoFaceRes = null;
		ArrayList<VideoFaceRes> typeVideoFaceRes = null;
		// Returns null when either list is null; otherwise the outer list has one entry per type
		// in the same order, so index j lines up with faceResTypes.
		if (faceResTypes != null && videoFaceRes != null) {
			allVideoFaceRes = new ArrayList<>();
			for (int j = 0; j < faceResTypes.size(); j++) {
				typeVideoFaceRes = null;
				String content = faceResTypes.get(j).getContent();
				if (!TextUtils.isEmpty(content)) {
					// content is a comma-separated id list. Example: "3,,7" splits into 3, empty
					// and 7; the empty token is skipped, and resources with m_id 3 and then 7 are
					// added. A token containing spaces or letters makes parseInt throw.
					String[] split = content.split(",");
					typeVideoFaceRes = new ArrayList<>();
					for (int k = 0; k < split.length; k++) {
						String id = split[k];
						if (!TextUtils.isEmpty(id)) {
							int parseInt = Integer.parseInt(id);
							for (int l = 0; l < videoFaceRes.size(); l++) {
								// The scan does not stop at a match, so every resource with that
								// m_id is added, and an id repeated in content adds its resources
								// again.
								if (parseInt == videoFaceRes.get(l).m_id) {
									typeVideoFaceRes.add(videoFaceRes.get(l));
								}
							}
						}
					}
				}

				// A type whose content is empty or matches nothing gets a null slot instead of
				// being dropped, which keeps the indexes aligned.
				if (typeVideoFaceRes != null && typeVideoFaceRes.size() > 0) {
					allVideoFaceRes.add(typeVideoFaceRes);
				} else {
					allVideoFaceRes.add(null);
				}
			}
		}
		return allVideoFaceRes;
	}
	/**
	 * 视频表情是否有更新
	 *
	 * @param context
	 * @return
	 */
	public static boolean hasNewFaceRes(Context context, ArrayList<VideoFaceRes> videoFaceRes) {
		boolean isExistNewFaceRes = false;
		if (videoFaceRes != null && videoFaceRes.size() > 0) {
			Set<String> FaceVideoResIDs = new HashSet<String>();
			for (int i = 0; i < videoFaceRes.size(); i++) {
				int m_id = videoFaceRes.get(i).m_id;
				FaceVideoResIDs.add(String.valueOf(m_id));
			}
			// Set equality ignores order and repeats: stored {1,2} against current ids 2,1,1 means
			// no change, while any added or removed id counts as new.
			Set<String> faceVideoResIDs = getFaceVideoResIDs(context);
			if (faceVideoResIDs != null) {
				if (!(faceVideoResIDs.equals(FaceVideoResIDs))) {
					isExistNewFaceRes = true;
				}
			} else {
				//第一次联网之前无法判断是否有更新
				isExistNewFaceRes = true;
			}

		}
		return isExistNewFaceRes;
	}

	/**
	 * Overwrites the set that hasNewFaceRes reads. A null or empty list leaves the stored set as
	 * it was. apply writes to disk asynchronously but updates the in-memory preferences at once.
	 */
	public static void saveFaceVideoResIDs(Context context,ArrayList<VideoFaceRes> videoFaceRes) {
		if (videoFaceRes!=null&&videoFaceRes.size()>0){
			Set<String> FaceVideoResIDs = null;
			FaceVideoResIDs = new HashSet<String>();
			for (int i = 0; i < videoFaceRes.size(); i++) {
				int m_id = videoFaceRes.get(i).m_id;
				FaceVideoResIDs.add(String.valueOf(m_id));
			}
			SharedPreferences mPrefences = context.getSharedPreferences("FaceVideoRes", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mPrefences.edit();
			editor.putStringSet("FaceVideoResIDs", FaceVideoResIDs);
			editor.apply();
		}
	}

	/**
	 * Gives null both for a null context and when nothing has been saved yet; hasNewFaceRes treats
	 * both as an update.
	 */
	private static Set<String> getFaceVideoResIDs(Context context) {
		Set<String> faceVideoResIDs = null;
		if (context != null) {
			SharedPreferences sharedPreferences = context.getSharedPreferences("FaceVideoRes", Context.MODE_PRIVATE);
			faceVideoResIDs = sharedPreferences.getStringSet("FaceVideoResIDs", null);
		}
		return faceVideoResIDs;
	}


}//VidoFaceResTypeManagement
