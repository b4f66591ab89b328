/*
 * Chooses the video-face recommendation and category cloud addresses from network type and app
 * version, loads local and cloud video-face and decoration data, and tracks which video-face ids
 * carry a "new" marker in a private SharedPreferences file. Init holds CLOUD_THREAD_LOCK and then
 * LOCAL_THREAD_LOCK while local data and new flags load. ReadCloudRes then clears
 * BUSINESS_RES_LOCK_FLAG and wakes callers blocked in WaitBusinessRes before the cloud data loads.
 * The new-flag list lives in VideoFaceResMgr.new_flag_arr and is written back as a comma-joined
 * string whenever an add or delete changes it, newest id first.
 */
package cn.garmevio.resource;

import android.content.Context;
import android.content.SharedPreferences;

import cn.garmevio.system.SysConfig;
import cn.garmevio.utils.NetWorkUtils;

import java.util.ArrayList;

public class ResourceMgr
{
	public static final String NEW_FLAG_DB_NAME = "resource_new_flag";

	public static final Object LOCAL_THREAD_LOCK = new Object();
	public static final Object CLOUD_THREAD_LOCK = new Object();
	
	//加锁标志
	public static boolean BUSINESS_RES_LOCK_FLAG = true;
	//加锁
	public static final Object BUSINESS_RES_LOCK = new Object();

	public static void PreInit(Context context)
	{
		//根据wifi  或者 2g/3g网络 来切换资源域名

		//--视频脸--

		if(NetWorkUtils.isNetworkConnected(context)){//判断网络连接状态
			// With no connection this block changes neither address, so both keep whatever value
			// they held before.
			if(NetWorkUtils.getNetWorkType(context) == NetWorkUtils.NETWORK_WIFI){//wifi
				//云推荐地址
				VideoFaceResMgr.CLOUD_URL = VideoFaceResMgr.WIFI_CLOUD_URL_API+VideoFaceResMgr.CLOUD_URL_API;

				//云分类地址
				VidoFaceResTypeManagement.TYPE_CLOUD_URL = VidoFaceResTypeManagement.WIFI_TYPE_CLOUD_URL_API+VidoFaceResTypeManagement.TYPE_CLOUD_URL_API;

			}else {//非wifi
				//云推荐地址
				VideoFaceResMgr.CLOUD_URL = VideoFaceResMgr.M_CLOUD_URL_API+VideoFaceResMgr.CLOUD_URL_API;

				//云分类地址
				VidoFaceResTypeManagement.TYPE_CLOUD_URL = VidoFaceResTypeManagement.M_TYPE_CLOUD_URL_API+VidoFaceResTypeManagement.TYPE_CLOUD_URL_API;

			}

		}

		String version = SysConfig.GetAppVer(context);
		if(version != null)
		{
			// A version string containing this marker switches to the test-server addresses,
			// overriding what the network check above set.
			if(version.contains("88.8.8"))

			{
				// 测试服务器
				// -- 视频脸 --
				// 云推荐地址
				VideoFaceResMgr.CLOUD_URL = VideoFaceResMgr.DETA_CLOUD_URL;
				// 云分类地址
				VidoFaceResTypeManagement.TYPE_CLOUD_URL = VidoFaceResTypeManagement.DETA_TYPE_CLOUD_URL;

				// When connected, the test addresses are rebuilt with the WiFi or mobile prefix;
				// offline, the plain DETA_ addresses set just above remain.
				if (NetWorkUtils.isNetworkConnected(context))// 判断网络连接状态
				{
					if (NetWorkUtils.getNetWorkType(context) == NetWorkUtils.NETWORK_WIFI)// wifi
					{
						// 云推荐地址
						VideoFaceResMgr.CLOUD_URL = VideoFaceResMgr.WIFI_CLOUD_URL_API
								+ VideoFaceResMgr.DETA_CLOUD_URL_API;
						// 云分类地址
						VidoFaceResTypeManagement.TYPE_CLOUD_URL = VidoFaceResTypeManagement.WIFI_TYPE_CLOUD_URL_API
								+ VidoFaceResTypeManagement.DETA_TYPE_CLOUD_URL_API;

					} else// 非wifi
					{

						// 云推荐地址非wifi测试服务器
						VideoFaceResMgr.CLOUD_URL = VideoFaceResMgr.M_CLOUD_URL_API
								+ VideoFaceResMgr.DETA_CLOUD_URL_API;
						// 云分类地址
						VidoFaceResTypeManagement.TYPE_CLOUD_URL = VidoFaceResTypeManagement.M_TYPE_CLOUD_URL_API
								+ VidoFaceResTypeManagement.DETA_TYPE_CLOUD_URL_API;

					}

				}
			}

		}


		
		
		ReadAllOldIDFalg(context);
	}
	protected static void ReadAllOldIDFalg(Context context)
	{
		// -- video faceid --
		try {
			SharedPreferences db = context.getSharedPreferences(ResourceMgr.NEW_FLAG_DB_NAME, Context.MODE_PRIVATE);
			// A missing key yields 0; any failure is only printed and leaves m_oldID unchanged.
			VideoFaceResMgr.m_oldID=db.getInt("videoface_id",0);
			
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static void Init(Context context)
	{
		// Holding CLOUD_THREAD_LOCK across the whole method keeps ReloadCloudRes from loading
		// cloud data while local data is still being built.
		synchronized (CLOUD_THREAD_LOCK)
		{
			synchronized (LOCAL_THREAD_LOCK)
			{
				//初始化本地资源
				VideoFaceResMgr.InitLocalData2();
				DecorateResMgr.InitLocalData2(context);
				//初始化新标记
				ReadAllNewFlag(context);
			}
			//普通线程
			ReadCloudRes(context);
		}
	}

	/**
	 * Waiters are released first, so WaitBusinessRes returns once local data and new flags are
	 * ready, before cloud data and the type list load; nothing here sets the flag back to true.
	 */
	protected static void ReadCloudRes(Context context)
	{
		//资源加锁
		synchronized (ResourceMgr.BUSINESS_RES_LOCK)
		{
			ResourceMgr.BUSINESS_RES_LOCK_FLAG = false;//解锁
			ResourceMgr.BUSINESS_RES_LOCK.notifyAll();
		}
		VideoFaceResMgr.InitCloudData2(context);
		DecorateResMgr.InitCloudData2(context);

		//初始化视频脸类型
		VidoFaceResTypeManagement.InitVidoFaceResTypeArr(context);
	}
	
	/**
	 *  强制重新加载云端资源
	 */
	public  void ReloadCloudRes(Context context)
	{
		synchronized (ResourceMgr.CLOUD_THREAD_LOCK)//同步
		{
			ReadCloudRes(context);
		}
	}

	/**
	 * Blocks until ReadCloudRes has cleared the flag, rechecking it after each wake-up; an
	 * interrupt is caught and printed, so the method can then return while the flag is still true.
	 */
	public static void WaitBusinessRes()
	{
		try {

			synchronized (BUSINESS_RES_LOCK)
			{
				//判断资源是否被加锁
				while (BUSINESS_RES_LOCK_FLAG) {
					BUSINESS_RES_LOCK.wait();//等待资源需要解锁
				}
			}

		}catch (Throwable e){
			e.printStackTrace();
		}
	}

	/**
	 * Builds a new list on each call. With a download list, its order leads: each downloaded item
	 * is replaced by a same-id copy from the SD-card or local pool, which is removed from the
	 * pool, and the unused pool items follow. Example: download [A id 5, B id 9], SD card [C id
	 * 9], local [D id 2]; if GetItem matches C for id 9, the result is [A, C, D]. Without
	 * downloads the result is SD-card items, then local items.
	 */
	public static ArrayList<VideoFaceRes> GetVideoFaceResArr()
	{
		ArrayList<VideoFaceRes> out = new ArrayList<VideoFaceRes>();
		if(VideoFaceResMgr.m_downloadArr != null && VideoFaceResMgr.m_downloadArr.size() > 0)
		{
			ArrayList<VideoFaceRes> arr = new ArrayList<VideoFaceRes>();
			if(VideoFaceResMgr.m_sdcardArr != null)
			{
				arr.addAll(VideoFaceResMgr.m_sdcardArr);
			}
			if(VideoFaceResMgr.m_localArr != null)
			{
				arr.addAll(VideoFaceResMgr.m_localArr);
			}
			int len = VideoFaceResMgr.m_downloadArr.size();
			for(int i = 0; i < len; i++)
			{
				VideoFaceRes temp = VideoFaceResMgr.m_downloadArr.get(i);
				VideoFaceRes temp2 = BaseResMgr.GetItem(arr, temp.m_id);
				if(temp2 != null)
				{
					arr.remove(temp2);
					out.add(temp2);
				}
				else
				{
					out.add(temp);
				}
			}
			out.addAll(arr);
		}
		else
		{
			if(VideoFaceResMgr.m_sdcardArr != null)
			{
				out.addAll(VideoFaceResMgr.m_sdcardArr);
			}
			if(VideoFaceResMgr.m_localArr != null)
			{
				out.addAll(VideoFaceResMgr.m_localArr);
			}
		}
		return out;
	}

	public static void AddVideoFaceId(int id)
	{
	}

	protected static void ReadAllNewFlag(Context context)
	{
		// -- video face --
		try
		{
			SharedPreferences db = context.getSharedPreferences(NEW_FLAG_DB_NAME, Context.MODE_PRIVATE);
			String temp = db.getString("video_face", null);
			ParseNewFlagToArr(VideoFaceResMgr.new_flag_arr, temp);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

	protected static void ParseNewFlagToArr(ArrayList<Integer> dst, String str)
	{
		if(dst != null && str != null)
		{
			dst.clear();
			// A malformed entry throws NumberFormatException here, caught by ReadAllNewFlag after
			// dst was already cleared; an empty string gives null and leaves dst empty.
			int[] ids = ParseIds(str, 10);
			if(ids != null)
			{
				for(int i = 0; i < ids.length; i++)
				{
					dst.add(Integer.valueOf(ids[i]));
				}
			}
		}
	}

	public static int[] ParseIds(String str, int radix)
	{
		int[] out = null;
		if(str != null && str.length() > 0)
		{
			String[] strIds = str.split(",");
			out = new int[strIds.length];
			for(int i = 0; i < strIds.length; i++)
			{
				// Parsed as a long and then cast, so out-of-range values keep only their low 32
				// bits; for example "12,7,3" with radix 10 gives {12, 7, 3}.
				out[i] = (int)Long.parseLong(strIds[i], radix);
			}
		}
		return out;
	}

	public static void UpdateNewFlag(Context context, ArrayList<Integer> dst, String flag)
	{
		// Joins ids with commas in list order, so [12, 7, 3] becomes "12,7,3"; an empty list
		// stores an empty string, which reads back as an empty list.
		StringBuffer buf = new StringBuffer(64 * 3);
		int size = dst.size();
		for(int i = 0; i < size; i++)
		{
			if(i != 0)
			{
				buf.append(",");
				buf.append(dst.get(i));
			}
			else
			{
				buf.append(dst.get(i));
			}
		}
		SharedPreferences db = context.getSharedPreferences(NEW_FLAG_DB_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = db.edit();
		editor.putString(flag, buf.toString());
		editor.commit();

	}

	public static void UpdataOldIDFlag(Context context,int id,String flag)
	{
		SharedPreferences db = context.getSharedPreferences(NEW_FLAG_DB_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = db.edit();
		editor.putInt(flag, id);
		editor.commit();
	}

	public static void DeleteNewFlag(Context context, ArrayList<Integer> dst, String flag, int id)
	{
		if(dst != null && flag != null)
		{
			if(BaseResMgr.DeleteId(dst, id))
			{
				UpdateNewFlag(context, dst, flag);
			}
		}
	}

	public static boolean IsNewVideoFace(int id)
	{
		boolean out = false;
		int pos = BaseResMgr.HasId(VideoFaceResMgr.new_flag_arr, id);
		if(pos >= 0)
		{
			out = true;
		}
		return out;
	}

	public static void DeleteVideoFaceNewFlag(Context context, int id)
	{
		DeleteNewFlag(context, VideoFaceResMgr.new_flag_arr, "video_face", id);
	}

	public static void AddNewFlag(Context context, ArrayList<Integer> dst, String flag, int id)
	{
		if(dst != null && flag != null)
		{
			int pos = BaseResMgr.HasId(dst, id);
			if(pos < 0)
			{
				// Inserted at the front so the newest id comes first in the stored string; an id
				// already present is neither moved nor rewritten.
				dst.add(0, Integer.valueOf(id));
				UpdateNewFlag(context, dst, flag);
			}
		}
	}

	public static void AddVideoFaceNewFlag(Context context, int id)
	{
		AddNewFlag(context, VideoFaceResMgr.new_flag_arr, "video_face", id);

	}
}
