/*
 * Converts plaza portfolio entries between JSON and PLazaInfo objects. decodeAllPlazaPortfolioInf
 * unwraps a server response and passes its data_list array to getPlazaPortfolioInfoList, which
 * builds and filters the items. encode writes a map of category id to items as one JSON object
 * keyed by category id. getPlazaPortfolioInfoHashMap reads that same shape back through
 * getPlazaPortfolioInfoList and can keep only the categories in a given list. The key names encode
 * writes match the ones the list parser reads, so cached data round-trips.
 */
package cn.garmevio.apiManage.Portfolio.entity;

import android.text.TextUtils;

import cn.garmevio.apiManage.BaseResponseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPlazaPortfolioInfo extends BaseResponseInfo
{
	/**
	 * Starts empty and is replaced only when decoding yields a list, so callers never see null
	 * here on a returned object.
	 */
	public List<PLazaInfo> allPLazaInfos = new ArrayList<PLazaInfo>();

	/**
	 * 编码成json串的作品集信息
	 * 
	 * @param pLazaInfoList
	 * @return
	 */
	public static String encode(HashMap<String, List<PLazaInfo>> pLazaInfoList)
	{
		String result = null;
		// A null map gives a null result, while an empty map gives "{}".
		if(pLazaInfoList != null)
		{
			Set<Map.Entry<String, List<PLazaInfo>>> entrySet = pLazaInfoList.entrySet();
			Iterator<Map.Entry<String, List<PLazaInfo>>> iterator = entrySet.iterator();

			JSONObject rootJs = new JSONObject();
			while(iterator.hasNext())
			{
				Map.Entry<String, List<PLazaInfo>> entry = iterator.next();
				String key = entry.getKey();
				List<PLazaInfo> pLazaInfoListValue = entry.getValue();

				// Entries with an empty key or a null list are left out entirely, so that category
				// is absent from the output.
				if(TextUtils.isEmpty(key) == false && pLazaInfoListValue != null)
				{
					JSONArray plazaJs = new JSONArray();
					for(int i = 0; i < pLazaInfoListValue.size(); i++)
					{
						JSONObject plazaValueJs = new JSONObject();
						PLazaInfo pLazaInfo = pLazaInfoListValue.get(i);
						if(pLazaInfo != null)
						{
							try
							{
								plazaValueJs.put("portfolio_id", pLazaInfo.portfolio_id);
								plazaValueJs.put("user_id", pLazaInfo.user_id);
								plazaValueJs.put("cover_img_url", pLazaInfo.cover_img_url);
								plazaValueJs.put("user_icon", pLazaInfo.user_icon);
								plazaValueJs.put("nickname", pLazaInfo.nickname);
								plazaValueJs.put("portfolio_url", pLazaInfo.portfolio_url);
								plazaValueJs.put("portfolio_url_nocdn", pLazaInfo.portfolio_nocdn_url);
								plazaValueJs.put("source_portfolio_url", pLazaInfo.portfolio_src_Url);
								plazaValueJs.put("update_time", pLazaInfo.update_time);
								plazaValueJs.put("add_time", pLazaInfo.add_time);
								plazaValueJs.put("is_delete", pLazaInfo.is_delete);
								plazaValueJs.put("portfolio_name", pLazaInfo.portfolio_name);
								plazaValueJs.put("cat_name", pLazaInfo.cat_name);
								plazaValueJs.put("cat_id", pLazaInfo.cat_id);
								plazaValueJs.put("hit_count", pLazaInfo.hit_count);
								plazaValueJs.put("is_hot", pLazaInfo.is_hot);
								plazaValueJs.put("is_apply", pLazaInfo.is_apply);
								plazaValueJs.put("check_status", pLazaInfo.check_status);

								// An item is written only under the key equal to its own cat_id;
								// for example, an item with cat_id "3" stored under key "5" is
								// dropped. A key can therefore end up with an empty array.
								if(TextUtils.isEmpty(pLazaInfo.cat_id) == false && key.equals(pLazaInfo.cat_id))
								{

									plazaJs.put(plazaValueJs);
								}
							}
							catch(JSONException e)
							{
								// A failure on one item drops only that item, and the loop goes on
								// with the rest.
								e.printStackTrace();
							}
						}
					}
					try
					{
						// Every usable key is written, even when its array is empty.
						rootJs.put(key, plazaJs);
					}
					catch(JSONException e)
					{
						e.printStackTrace();
					}
				}
			}

			result = rootJs.toString();
		}
		return result;

	}

	/**
	 * 解析用户返回的作品集列表
	 * 
	 * @param result
	 * @return
	 */
	public static GetPlazaPortfolioInfo decodeAllPlazaPortfolioInf(String result)
	{
		GetPlazaPortfolioInfo getPortfolioInfo = null;
		try
		{
			List<PLazaInfo> temppPLazaInfo = null;
			JSONObject jsonObj = new JSONObject(result);
			// An outer code other than 200 skips the body and returns an object that carries only
			// that code, with an empty list.
			if(jsonObj.getInt("code") == 200)
			{
				jsonObj = jsonObj.getJSONObject("data");
				getPortfolioInfo = new GetPlazaPortfolioInfo();
				int code = jsonObj.getInt("ret_code");
				getPortfolioInfo.mCode = code;
				getPortfolioInfo.mMsg = jsonObj.getString("ret_msg");
				getPortfolioInfo.mNotice = jsonObj.getString("ret_notice");
				// In this response ret_data is an object, and the items sit in its data_list
				// array.
				if(code == 0 && jsonObj.has("ret_data"))
				{
					jsonObj = jsonObj.getJSONObject("ret_data");
					if(jsonObj.has("data_list") == true)
					{
						JSONArray jsonArray = jsonObj.getJSONArray("data_list");
						// allportfolioinfo 装 取到的所有作品集信息
						temppPLazaInfo = getPlazaPortfolioInfoList(jsonArray);
					}
				}
				// With ret_code 0 but no list, because ret_data or data_list is missing or the
				// list failed to parse, the method returns null. A non-zero ret_code instead
				// returns the object with its messages and an empty list.
				if(temppPLazaInfo != null)
				{
					getPortfolioInfo.allPLazaInfos = temppPLazaInfo;
				}
				else if(code == 0)
				{
					getPortfolioInfo = null;
				}
			}
			else
			{
				getPortfolioInfo = new GetPlazaPortfolioInfo();
				getPortfolioInfo.mCode = jsonObj.getInt("code");
			}
		}
		catch(Throwable e)
		{
			// A missing ret_msg or ret_notice, or any other parse error, also ends here and
			// returns null.
			getPortfolioInfo = null;
			e.printStackTrace();
		}
		return getPortfolioInfo;
	}

	/**
	 * 解析json串 返回作品集对象信息
	 * 
	 * @param strJsonArray
	 * @return
	 */

	public static List<PLazaInfo> getPlazaPortfolioInfoList(Object strJsonArray)
	{
		List<PLazaInfo> allPLazaInfos = null;
		// Any non-null argument passes this test. An argument that is neither a String nor a
		// JSONArray leaves jsonArray null, and the method returns null.
		if(strJsonArray != null || strJsonArray instanceof String || strJsonArray instanceof JSONArray)
		{
			JSONArray jsonArray = null;
			try
			{
				if(strJsonArray instanceof String)
				{
					jsonArray = new JSONArray((String)strJsonArray);
				}
				else if(strJsonArray instanceof JSONArray)
				{
					jsonArray = (JSONArray)strJsonArray;
				}
				if(jsonArray != null)
				{
					// An empty array yields an empty list rather than null.
					allPLazaInfos = new ArrayList<PLazaInfo>();
					for(int i = 0; i < jsonArray.length(); i++)
					{
						// An element that is not an object throws, and the catch below turns the
						// whole result into null.
						JSONObject jsonObj = jsonArray.getJSONObject(i);
						PLazaInfo plazainfoInfo = new PLazaInfo();
						if(jsonObj.has("portfolio_id"))
						{
							plazainfoInfo.portfolio_id = jsonObj.getString("portfolio_id");
						}
						if(jsonObj.has("user_id"))
						{
							plazainfoInfo.user_id = jsonObj.getString("user_id");
						}
						if(jsonObj.has("portfolio_url"))
						{
							plazainfoInfo.portfolio_url = jsonObj.getString("portfolio_url");
						}
						if(jsonObj.has("source_portfolio_url"))
						{
							plazainfoInfo.portfolio_src_Url = jsonObj.getString("source_portfolio_url");
						}
						if(jsonObj.has("portfolio_url_nocdn"))
						{
							plazainfoInfo.portfolio_nocdn_url = jsonObj.getString("portfolio_url_nocdn");
						}

						if(jsonObj.has("portfolio_name"))
						{
							plazainfoInfo.portfolio_name = jsonObj.getString("portfolio_name");
						}

						if(jsonObj.has("cover_img_url"))
						{
							plazainfoInfo.cover_img_url = jsonObj.getString("cover_img_url");
						}

						if(jsonObj.has("cat_name"))
						{
							plazainfoInfo.cat_name = jsonObj.getString("cat_name");
						}

						if(jsonObj.has("cat_id"))
						{
							plazainfoInfo.cat_id = jsonObj.getString("cat_id");
						}
						if(jsonObj.has("is_delete"))
						{
							plazainfoInfo.is_delete = jsonObj.getString("is_delete");
						}
						if(jsonObj.has("hit_count"))
						{
							plazainfoInfo.hit_count = jsonObj.getString("hit_count");
						}
						if(jsonObj.has("is_hot"))
						{
							plazainfoInfo.is_hot = jsonObj.getString("is_hot");
						}
						if(jsonObj.has("is_apply"))
						{
							plazainfoInfo.is_apply = jsonObj.getString("is_apply");
						}
						if(jsonObj.has("check_status"))
						{
							plazainfoInfo.check_status = jsonObj.getString("check_status");
						}
						if(jsonObj.has("add_time"))
						{
							// encode stores times as numbers, which getString returns as text. A
							// value that is not numeric throws NumberFormatException, which the
							// JSONException catch here does not handle, so it reaches the caller.
							String tempLong = jsonObj.getString("add_time");
							long temp = 0;
							if(tempLong != null)
							{
								temp = Long.parseLong(tempLong);
							}
							plazainfoInfo.add_time = temp;
						}
						if(jsonObj.has("update_time"))
						{
							String tempupdateLong = jsonObj.getString("update_time");
							long updatetemp = 0;
							if(tempupdateLong != null)
							{
								updatetemp = Long.parseLong(tempupdateLong);
							}
							plazainfoInfo.update_time = updatetemp;
						}
						if(jsonObj.has("nickname"))
						{
							plazainfoInfo.nickname = jsonObj.getString("nickname");
						}
						if(jsonObj.has("user_icon"))
						{
							plazainfoInfo.user_icon = jsonObj.getString("user_icon");
						}
						// An item is kept only if user id, portfolio id, both portfolio URLs and
						// the cover URL are all non-empty. Items missing any of these are skipped
						// without error.
						if(TextUtils.isEmpty(plazainfoInfo.user_id) == false
							&& TextUtils.isEmpty(plazainfoInfo.portfolio_id) == false
							&& TextUtils.isEmpty(plazainfoInfo.portfolio_url) == false
							&& TextUtils.isEmpty(plazainfoInfo.portfolio_src_Url) == false
							&& TextUtils.isEmpty(plazainfoInfo.cover_img_url) == false)
						{
							allPLazaInfos.add(plazainfoInfo);
						}
					}
				}
			}
			catch(JSONException e)
			{
				allPLazaInfos = null;
				e.printStackTrace();
			}

		}
		return allPLazaInfos;
	}

	/**
	 * 解析硬盘作品集缓存
	 * 
	 * @param categoryInfoList
	 *            需要显示的分类 list
	 * @return
	 */
	public static HashMap<String, List<PLazaInfo>> getPlazaPortfolioInfoHashMap(String strJson, List<CategoryInfo> categoryInfoList)
	{
		HashMap<String, List<PLazaInfo>> cachePlazaWorks = null;
		// Empty or null input returns null instead of an empty map.
		if(TextUtils.isEmpty(strJson) == false)
		{
			try
			{
				// 加载图文缓存
				JSONObject rootJs = new JSONObject(strJson);

				if(rootJs != null)
				{
					cachePlazaWorks = new HashMap<String, List<PLazaInfo>>();

					// 遍历map
					Iterator<?> it = rootJs.keys();
					while(it.hasNext())
					{
						String keyCatId = it.next().toString();// 按照catid 取作品列表
						// Every top-level value must be an array; one non-array value throws and
						// makes the whole result null.
						JSONArray itemJA = rootJs.getJSONArray(keyCatId);
						// Empty arrays are skipped, so their category ids get no map entry.
						if(itemJA != null && itemJA.length() > 0)
						{
							// This may be null if an element fails to parse, and it is stored as
							// is. It may also be an empty list when no item passes the
							// required-field check.
							List<PLazaInfo> allPLazaWorks = getPlazaPortfolioInfoList(itemJA);

							if(categoryInfoList != null && categoryInfoList.size() > 0)
							{
								// A probe holding only catId is enough because CategoryInfo.equals
								// compares catId alone.
								CategoryInfo categoryInfo = new CategoryInfo();
								categoryInfo.catId = keyCatId;
								if(categoryInfoList.contains(categoryInfo) == true)
								{
									cachePlazaWorks.put(keyCatId, allPLazaWorks);
								}
							}
							else
							{
								// With a null or empty category list every non-empty category is
								// kept.
								cachePlazaWorks.put(keyCatId, allPLazaWorks);
							}
						}
					}
				}
			}
			catch(JSONException e)
			{
				cachePlazaWorks = null;
				e.printStackTrace();
			}
		}
		return cachePlazaWorks;
	}
}
