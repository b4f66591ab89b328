/*
 * Keeps the app's decorate resources in static lists gathered from three sources: a JSON list in
 * the app assets, a JSON file on the SD card, and a cloud list fetched over HTTP and cached to
 * disk. InitLocalData2 fills all three lists from local storage and builds m_allRes, a map that
 * groups entries by sub-resource type. InitCloudData2 fetches the cloud list and sends it as event
 * 10; the one-shot listener then swaps in the new list, rebuilds m_allRes and updates the
 * newest-ID bookkeeping. Lookups search the lists in a fixed order: assets, then SD card, then
 * cloud.
 */
package cn.garmevio.resource;

import android.content.Context;
import android.text.TextUtils;

import cn.garmevio.cloudAlbum1.ImageLoaderConfig;
import cn.garmevio.facechat.MainActivity;
import cn.garmevio.framework.EventCenter;
import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.NetCore2;
import cn.garmevio.utils.FileUtil;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.MyNetCore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DecorateResMgr extends BaseResMgr
{
	public static final String LOCAL_RES_JSION_PATH = "decorate/decorate.json";
	public static final String LOCAL_RES_PIC_PATH = "assets://decorate/pic/";
	public static final String SDCARD_PATH = DownloadMgr.DECORATE_PATH + "/decorate.xxxx";
	public static final String NEW_DOWNLOAD_FLAG = "decorate";
	public static final String OLD_ID_FLAG = "decorate_id";

	/**
	 * Filled by InitLocalData2. Only entries that pass CheckIntact are kept in the assets and
	 * SD-card lists; cloud entries are not checked.
	 */
	public static ArrayList<DecorateRes> m_localArr = null;
	public static ArrayList<DecorateRes> m_sdcardArr = null;
	public static ArrayList<DecorateRes> m_downloadArr = null;
	/**
	 * IDs marked as newly downloaded. IsNewDecorate reads this list, and the Add and Delete
	 * methods change it through ResourceMgr under the "decorate" key.
	 */
	public static ArrayList<Integer> new_flag_arr = new ArrayList<Integer>();
	/**
	 * Highest cloud ID seen so far. In this class it is set only by the event listener, so it
	 * stays 0 until the first cloud list arrives.
	 */
	public static int m_oldID = 0;
	public static boolean m_hasNewRes = false;
	public static HashMap<String, ArrayList<DecorateRes>> m_allRes = null;//存储所有Decorate

	//云端数据下载完成后更新资源列表
	protected static EventCenter.OnEventListener s_lst = new EventCenter.OnEventListener()
	{
		@Override
		public void onEvent(int eventId, Object[] params)
		{
			// Fires once: the listener unregisters and nulls itself even when params is empty, so
			// later event-10 sends no longer reach this class.
			if(eventId == 10)
			{
				if(params != null && params.length > 0)
				{
					m_downloadArr = (ArrayList<DecorateRes>)params[0];
					m_allRes = ReadAllResItem();
					int maxID = ResourceUtils.GetMaxID(m_downloadArr);
					// Example: if m_oldID is 120 and the new list's max ID is 125, m_hasNewRes
					// becomes true. With m_oldID at 0, the max is saved as the baseline instead,
					// and nothing is flagged.
					if(maxID > m_oldID && m_oldID != 0)
					{
						m_hasNewRes = true;
					}
					if(m_oldID == 0 && MainActivity.main != null)
					{
						ResourceMgr.UpdataOldIDFlag(MainActivity.main, maxID, OLD_ID_FLAG);
					}
					m_oldID = maxID;
				}
				EventCenter.removeListener(s_lst);
				s_lst = null;
			}
		}
	};

	/**
	 * Registers the listener when the class loads, so it is in place before InitCloudData2 can
	 * send its event.
	 */
	static
	{
		EventCenter.addListener(s_lst);
	}

	public static void InitLocalData2(Context context)
	{
		m_localArr = ReadLocalResArr(context);
		m_sdcardArr = ReadSDCardResArr();
		m_downloadArr = ReadCloudCacheResArr();
		m_allRes = ReadAllResItem();
	}

	/**
	 * Does a blocking HTTP request. An empty or failed fetch sends no event, so the listener stays
	 * registered for a later attempt.
	 */
	public static void InitCloudData2(Context context)
	{
		ArrayList<DecorateRes> arr = ReadCloudResArr(context);
		if(arr != null && arr.size() > 0)
		{
			EventCenter.sendEvent(10, arr);
		}
	}

	public static DecorateRes GetDecorate(int id, boolean onlyCanUse)
	{
		//等待其他线程释放锁
		synchronized(ResourceMgr.LOCAL_THREAD_LOCK)
		{
		}
		// Searches the lists in priority order, so an ID found in assets hides the same ID on the
		// SD card or in the cloud. When onlyCanUse is true, the cloud-only entries are skipped.
		DecorateRes out = null;
		if(m_localArr != null) out = BaseResMgr.GetItem(m_localArr, id);
		if(out == null && m_sdcardArr != null) out = BaseResMgr.GetItem(m_sdcardArr, id);
		if(!onlyCanUse && out == null && m_downloadArr != null) out = BaseResMgr.GetItem(m_downloadArr, id);
		return out;
	}

	/**
	 * Keeps the order of ids, silently drops IDs that are not found, and returns an empty list for
	 * null input.
	 */
	public static ArrayList<DecorateRes> GetDecorateArr(int[] ids, boolean onlyCanUse)
	{
		ArrayList<DecorateRes> out =  new ArrayList<DecorateRes>();
		if(ids != null)
		{
			DecorateRes temp;
			for(int i = 0; i < ids.length; i++)
			{
				temp = GetDecorate(ids[i], onlyCanUse);
				if(temp != null)
				{
					out.add(temp);
				}
			}
		}
		return out;
	}

	public static ArrayList<DecorateRes> GetDecorateArr(int[] ids)
	{
		return GetDecorateArr(ids, false);
	}

	public static boolean IsNewDecorate(int id)
	{
		boolean out = false;
		if(BaseResMgr.HasId(new_flag_arr, id) >= 0)
		{
			out = true;
		}
		return out;
	}

	public static void DeleteDecorateNewFlag(Context context, int id)
	{
		ResourceMgr.DeleteNewFlag(context, new_flag_arr, NEW_DOWNLOAD_FLAG, id);
	}

	public static void AddDecorateNewFlag(Context context, int id)
	{
		ResourceMgr.AddNewFlag(context, new_flag_arr, NEW_DOWNLOAD_FLAG, id);
	}

	/**
	 * Reads a top-level JSON array from the assets and parses each object as type 1. If the text
	 * is empty or malformed, the result is an empty list.
	 */
	public static ArrayList<DecorateRes> ReadLocalResArr(Context context)
	{
		ArrayList<DecorateRes> out = new ArrayList<DecorateRes>();
		String strJson = FileUtils.assets2String(context, LOCAL_RES_JSION_PATH);
		if(!TextUtils.isEmpty(strJson))
		{
			try
			{
				JSONArray jsonArray = new JSONArray(strJson);
				if(jsonArray != null)
				{
					int arrLen = jsonArray.length();
					DecorateRes item;
					Object obj;
					for(int i = 0; i < arrLen; i++)
					{
						obj = jsonArray.get(i);
						if(obj instanceof JSONObject)
						{
							item = ReadResItem((JSONObject)obj, 1);
							if(item != null && CheckIntact(item))
							{
								out.add(item);
							}
						}
					}
				}
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
		}
		return out;
	}

	/**
	 * Overwritten by ReadSDCardResArr whenever the SD file has a "ver" key.
	 */
	public static int CURRENT_RES_JSON_VER = 1;
	public static final int NEW_JSON_VER = 3;
	/**
	 * 读取SD卡上的资源列表
	 */
	public static ArrayList<DecorateRes> ReadSDCardResArr()
	{
		ArrayList<DecorateRes> out = new ArrayList<DecorateRes>();
		try
		{
			byte[] datas = CommonUtils.ReadFile(SDCARD_PATH);
			if(datas != null)
			{
				JSONObject jsonObj = new JSONObject(new String(datas));
				if(jsonObj != null && jsonObj.length() > 0)
				{
					if(jsonObj.has("ver"))
					{
						// The SD file is an object with an optional "ver" and a required "data"
						// array. If "data" is missing, getJSONArray throws, the error is caught
						// and an empty list is returned.
						CURRENT_RES_JSON_VER = jsonObj.getInt("ver");
					}

					JSONArray jsonArr = jsonObj.getJSONArray("data");
					if(jsonArr != null)
					{
						int arrLen = jsonArr.length();
						DecorateRes item;
						Object obj;
						for(int i = 0; i < arrLen; i++)
						{
							obj = jsonArr.get(i);
							if(obj instanceof JSONObject)
							{
								item = ReadResItem((JSONObject)obj, 2);
								if(item != null && CheckIntact(item))
								{
									out.add(item);
								}
							}
						}
					}
				}
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		return out;
	}

	/**
	 * Decides on m_res alone, through HasIntact. Cloud entries carry their picture in url_res
	 * instead, which is why the cloud readers skip this check.
	 */
	public static boolean CheckIntact(DecorateRes res)
	{
		boolean out = false;
		if(res != null && HasIntact(res.m_res))
		{
			out = true;
		}
		return out;
	}

	/**
	 * Returns null, not an empty list, when the cache file cannot be read. ReadAllResItem relies
	 * on that null to pick its SD-only branch.
	 */
	public static ArrayList<DecorateRes> ReadCloudCacheResArr()
	{
		ArrayList<DecorateRes> out = null;
		try
		{
			JSONArray jsonArr;
			byte[] datas = CommonUtils.ReadFile(CLOUD_CACHE_PATH);
			if(datas != null)
			{
				jsonArr = new JSONArray(new String(datas));
				int arrLen = jsonArr.length();
				out = new ArrayList<DecorateRes>();
				DecorateRes item;
				Object obj;
				for(int i = 0; i < arrLen; i++)
				{
					obj = jsonArr.get(i);
					if(obj instanceof JSONObject)
					{
						item = ReadResItem((JSONObject)obj, 4);
						if(item != null) out.add(item);
					}
				}
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		return out;
	}

	public static String CLOUD_URL = "http://res.example/api/expression/android.php?version=1.0.0";
	public static final String CLOUD_CACHE_PATH = DownloadMgr.DECORATE_PATH + "/cache.xxxx";
	public static ArrayList<DecorateRes> ReadCloudResArr(Context context)
	{
		ArrayList<DecorateRes> out = new ArrayList<DecorateRes>();
		MyNetCore net = null;
		try
		{
			net = new MyNetCore(context);
			NetCore2.NetMsg msg = net.HttpGet(CLOUD_URL);
			if(msg != null)
			{
				if(msg.m_stateCode == 200 && msg.m_data != null)
				{
					// The raw response is written to the cache before parsing, so the cache holds
					// the response even when parsing fails.
					WriteSDCardRes(CLOUD_CACHE_PATH, msg.m_data);
					JSONArray jsonArr = new JSONArray(new String(msg.m_data));
					int arrLen = jsonArr.length();
					DecorateRes item;
					Object obj;
					for(int i = 0; i < arrLen; i++)
					{
						obj = jsonArr.get(i);
						if(obj instanceof JSONObject)
						{
							item = ReadResItem((JSONObject)obj, 4);
							if(item != null) out.add(item);
						}
					}
				}
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(net != null)
			{
				net.ClearAll();
			}
		}
		return out;
	}

	/**
	 * Assets entries always go in first. After that, each cloud entry is replaced by its SD-card
	 * copy with the same ID, when one exists. For example, cloud IDs [5, 6] with SD [6] add cloud
	 * 5 and SD 6. SD entries that have no cloud counterpart are left out of that branch.
	 */
	public static HashMap<String, ArrayList<DecorateRes>> ReadAllResItem()
	{
		HashMap<String, ArrayList<DecorateRes>> out = new HashMap<String, ArrayList<DecorateRes>>();
		if(m_localArr != null)
		{
			for(DecorateRes res : m_localArr)
			{
				if(res != null)
				{
					add2AllRes(out, res);
				}
			}
		}
		if(m_sdcardArr != null && m_downloadArr != null)
		{
			int position;
			for(DecorateRes netRes : m_downloadArr)
			{
				if(netRes != null)
				{
					position = BaseResMgr.HasItem(m_sdcardArr, netRes.m_id);
					if(position != -1)
					{
						add2AllRes(out, m_sdcardArr.get(position));
					}
					else
					{
						add2AllRes(out, netRes);
					}
				}
			}
		}
		// These two branches handle one missing source, so whichever list exists is added whole.
		// When both are null, only the assets entries are grouped.
		if(m_sdcardArr != null && m_downloadArr == null)
		{
			for(DecorateRes res : m_sdcardArr)
			{
				if(res != null)
				{
					add2AllRes(out, res);
				}
			}
		}
		if(m_sdcardArr == null && m_downloadArr != null)
		{
			for(DecorateRes res : m_downloadArr)
			{
				if(res != null)
				{
					add2AllRes(out, res);
				}
			}
		}
		return out;
	}

	/**
	 * Entries with a null or empty m_subRestype are dropped. Each group list keeps its insertion
	 * order.
	 */
	private static void add2AllRes(HashMap<String, ArrayList<DecorateRes>> out, DecorateRes res)
	{
		if(res == null)
		{
			return;
		}
		String key = res.m_subRestype;
		if(TextUtils.isEmpty(key))
		{
			return;
		}
		ArrayList<DecorateRes> tempValue;
		if(out.containsKey(key))
		{
			tempValue = out.get(key);
			tempValue.add(res);
		}
		else
		{
			tempValue = new ArrayList<DecorateRes>();
			tempValue.add(res);
			out.put(key, tempValue);
		}
		//增加下载按钮表示
		if(res.m_type == 4 && tempValue != null)
		{
			boolean isAddDownloadFlag = false;
			if(tempValue.size() > 0)
			{
				if(!tempValue.get(0).mDownloadButtonFlag)
				{
					isAddDownloadFlag = true;
				}
			}
			else
			{
				isAddDownloadFlag = true;
			}
			if(isAddDownloadFlag)
			{
				DecorateRes downloadFlag = new DecorateRes();
				downloadFlag.mDownloadButtonFlag = true;
				downloadFlag.m_subRestype = res.m_subRestype;
				tempValue.add(0, downloadFlag);
			}
		}
	}

	protected static DecorateRes ReadResItem(JSONObject jsonObj, int typePath)
	{
		DecorateRes out = null;
		if(jsonObj != null)
		{
			try
			{
				out = new DecorateRes();
				out.m_type = typePath;
				String temp;

				// Only all-digit IDs are parsed: "0012" becomes 12 and "a1" becomes -1. An
				// all-digit value too large for int throws, and the whole item comes back null.
				temp = jsonObj.getString("file_tracking_id");
				if(temp != null && temp.length() > 0 && temp.matches("[0-9]+"))
				{
					out.m_id = Integer.parseInt(temp);
				}
				else
				{
					out.m_id = -1;
				}

				out.m_name = jsonObj.getString("name");

				// Type 1 comes from assets, type 2 from the SD card and type 4 from the cloud, as
				// the callers pass them. A missing required key throws, and the item becomes null.
				if(typePath == 1)
				{
					out.url_thumb = LOCAL_RES_PIC_PATH + jsonObj.getString("thumb_120");
					out.m_thumb = LOCAL_RES_PIC_PATH + jsonObj.getString("thumb_120");
				}
				else
				{
					out.url_thumb = jsonObj.getString("thumb_120");
					// For non-asset entries, m_thumb is set only when the image is already saved
					// in the decorate folder under the name getCacheMd5FromUrl gives.
					// copyThumb2DecorateFolder saves images under the same name.
					if(!TextUtils.isEmpty(out.url_thumb) && out.url_thumb.startsWith("http://")){
						String fileName = ImageLoaderConfig.getCacheMd5FromUrl(out.url_thumb);
						if(!TextUtils.isEmpty(fileName)){
							String filePath = DownloadMgr.DECORATE_PATH + File.separator + fileName;
							if(FileUtils.isOnlyFileExists(filePath)){
								out.m_thumb = filePath;
							}
						}
					}
				}

				out.m_position = jsonObj.getInt("position");
				out.m_subRestypeId = jsonObj.getString("restype_id");
				out.m_subRestype = jsonObj.getString("restype");

				temp = jsonObj.getString("tracking_code");
				if(temp != null && temp.length() > 0)
				{
					// The code is parsed as hex into a long, and the cast keeps the low 32 bits.
					// For example, "ffffffff" becomes 4294967295 and then -1, which matches
					// Integer.toHexString in WriteSDCardResArr.
					out.m_tjId = (int)Long.parseLong(temp, 16);
				}
				else
				{
					// Without a tracking code, a random value from 0 to 9999999 is used.
					out.m_tjId = (int)(Math.random() * 10000000);
				}


				JSONObject jsonObj2 = jsonObj.getJSONObject("res_arr");
				if(jsonObj2 != null && jsonObj2.length() > 0)
				{
					// Cloud pictures go to url_res. SD pictures are used as stored, and asset
					// pictures get the assets prefix, matching how m_thumb is built for type 1.
					if(typePath == 4)
					{
						out.url_res = jsonObj2.getString("pic");
					}
					else if(typePath == 2)
					{
						out.m_res = jsonObj2.getString("pic");
					}
					else
					{
						out.m_res = LOCAL_RES_PIC_PATH + jsonObj2.getString("pic");
					}
				}
			}
			catch(Throwable e)
			{
				e.printStackTrace();
				out = null;
			}
		}
		return out;
	}

	/**
	 * Writes the same keys that ReadResItem reads, inside an object stamped with NEW_JSON_VER.
	 * ReadSDCardResArr can then read the file back as type-2 entries.
	 */
	public static void WriteSDCardResArr(ArrayList<DecorateRes> arr)
	{
		FileOutputStream stream = null;
		try
		{
			JSONObject json = new JSONObject();
			json.put("ver", NEW_JSON_VER);
			JSONArray jsonArr = new JSONArray();
			if(arr != null)
			{
				int len = arr.size();
				for(int i = 0; i < len; i++)
				{
					DecorateRes res = arr.get(i);
					if(res != null)
					{
						JSONObject jsonObj = new JSONObject();
						// The ID is stored as a string because ReadResItem reads it with getString
						// and checks that it contains only digits.
						jsonObj.put("file_tracking_id", String.valueOf(res.m_id));
						if(res.m_name != null)
							jsonObj.put("name", res.m_name);
						else jsonObj.put("name", "");
						jsonObj.put("thumb_120", res.url_thumb);
						jsonObj.put("position", res.m_position);
						jsonObj.put("restype_id", res.m_subRestypeId);
						jsonObj.put("restype", res.m_subRestype);
						jsonObj.put("tracking_code", Integer.toHexString(res.m_tjId));
						JSONObject jsonObj2 = new JSONObject();
						if(res.m_res instanceof String)
							jsonObj2.put("pic", res.m_res);
						else jsonObj2.put("pic", "");
						jsonObj.put("res_arr", jsonObj2);
						jsonArr.put(jsonObj);
					}
				}
			}
			json.put("data", jsonArr);
			stream = new FileOutputStream(SDCARD_PATH);
			stream.write(json.toString().getBytes());
			stream.flush();
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(stream != null)
			{
				try
				{
					stream.close();
				}
				catch(Throwable e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	public static void WriteOrderArr(ArrayList<Integer> order)
	{
	}

	public static boolean copyThumb2DecorateFolder(BaseRes res)
	{
		boolean out = false;
		if(res != null && (TextUtils.isEmpty(res.url_thumb)
				|| (!TextUtils.isEmpty(res.url_thumb) && !res.url_thumb.startsWith("http://"))
				|| !TextUtils.isEmpty((String)res.m_thumb)))
		{
			return out;
		}
		String fileName = ImageLoaderConfig.getCacheMd5FromUrl(res.url_thumb);
		String dstPath = DownloadMgr.DECORATE_PATH + File.separator + fileName;
		String srcPath = ImageLoaderConfig.getCacheMd5PathFromUrl(res.url_thumb);
		// m_thumb is pointed at the copy only when the copy succeeds. Later calls to ReadResItem
		// find the same file by this path.
		if(FileUtil.copySDFile(srcPath, dstPath))
		{
			res.m_thumb = dstPath;
		}
		out = true;
		return out;
	}
}
