/*
 * Converts a user's portfolio list between JSON and PortfolioInfo objects. decodeAllPortfolioInfo
 * unwraps a server response whose ret_data is the item array and hands it to getPortfolioInfoList.
 * That method keeps items that have both a portfolio URL and a cover URL, then sorts them in
 * ascending order of a numeric key that timeKey derives from updateTime. encode writes a list as a
 * JSON array of the same shape, which getPortfolioInfoList also accepts as a String.
 */
package cn.garmevio.apiManage.Portfolio.entity;

import android.text.TextUtils;

import cn.garmevio.apiManage.BaseResponseInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPortfolioInfo extends BaseResponseInfo
{
	public List<PortfolioInfo> allPorfolioInfos = new ArrayList<PortfolioInfo>();

	/**
	 * 编码成json串的作品集信息
	 * 
	 * @param portfolioInfos
	 * @return
	 */
	public static String encode(List<PortfolioInfo> portfolioInfos)
	{
		String result = null;
		// A null list gives a null result; an empty list gives "[]".
		if(portfolioInfos != null)
		{
			JSONArray jsonArray = new JSONArray();
			for(int i = 0; i < portfolioInfos.size(); i++)
			{
				PortfolioInfo portfolioInfo = portfolioInfos.get(i);
				if(portfolioInfo != null)
				{
					JSONObject jsonObject = new JSONObject();
					try
					{
						// Empty text fields are omitted rather than written as "", so after
						// decoding such fields keep the defaults of a new PortfolioInfo.
						if(TextUtils.isEmpty(portfolioInfo.portfolioId) == false)
						{
							jsonObject.put("portfolio_id", portfolioInfo.portfolioId);
						}
						if(TextUtils.isEmpty(portfolioInfo.userId) == false)
						{
							jsonObject.put("user_id", portfolioInfo.userId);
						}
						if(TextUtils.isEmpty(portfolioInfo.portfolioUrl) == false)
						{
							jsonObject.put("portfolio_url", portfolioInfo.portfolioUrl);
						}
						if(TextUtils.isEmpty(portfolioInfo.portfolioUrlNocdn) == false)
						{
							jsonObject.put("portfolio_url_nocdn", portfolioInfo.portfolioUrlNocdn);
						}
						if(TextUtils.isEmpty(portfolioInfo.portfolioName) == false)
						{
							jsonObject.put("portfolio_name", portfolioInfo.portfolioName);
						}
						if(TextUtils.isEmpty(portfolioInfo.coverImgUrl) == false)
						{
							jsonObject.put("cover_img_url", portfolioInfo.coverImgUrl);
						}
						if(TextUtils.isEmpty(portfolioInfo.catId) == false)
						{
							jsonObject.put("cat_id", portfolioInfo.catId);
						}
						if(TextUtils.isEmpty(portfolioInfo.catName) == false)
						{
							jsonObject.put("cat_name", portfolioInfo.catName);
						}
						if(TextUtils.isEmpty(portfolioInfo.addTime) == false)
						{
							jsonObject.put("add_time", portfolioInfo.addTime);
						}
						// isApply is always written, under the camel-case key that the parser also
						// reads.
						jsonObject.put("isApply", portfolioInfo.isApply);
						if(TextUtils.isEmpty(portfolioInfo.updateTime) == false)
						{
							jsonObject.put("update_time", portfolioInfo.updateTime);
						}

						// -1 marks isPrivate as unset, and the key is then left out.
						if(portfolioInfo.isPrivate != -1)
						{
							jsonObject.put("is_private", portfolioInfo.isPrivate);
						}
						if(TextUtils.isEmpty(portfolioInfo.sourcePortfolioUrl) == false)
						{
							jsonObject.put("source_portfolio_url", portfolioInfo.sourcePortfolioUrl);
						}

						jsonArray.put(jsonObject);
					}
					catch(JSONException e)
					{
						// An item that fails to encode is left out, and the other items are still
						// written.
						e.printStackTrace();
					}
				}
			}
			result = jsonArray.toString();
		}
		return result;

	}

	/**
	 * 解析用户返回的作品集列表
	 * 
	 * @param result
	 * @return
	 */
	public static GetPortfolioInfo decodeAllPortfolioInfo(String result)
	{
		GetPortfolioInfo getPortfolioInfo = null;
		try
		{
			List<PortfolioInfo> temppPortfolioInfo = null;
			JSONObject jsonObj = new JSONObject(result);
			// A non-200 outer code returns an object carrying only that code, with an empty list.
			if(jsonObj.getInt("code") == 200)
			{
				jsonObj = jsonObj.getJSONObject("data");
				getPortfolioInfo = new GetPortfolioInfo();
				int code = jsonObj.getInt("ret_code");
				getPortfolioInfo.mCode = code;
				getPortfolioInfo.mMsg = jsonObj.getString("ret_msg");
				getPortfolioInfo.mNotice = jsonObj.getString("ret_notice");
				if(code == 0 && jsonObj.has("ret_data"))
				{
					// Unlike the plaza response, ret_data here is the array itself.
					JSONArray jsonArray = jsonObj.getJSONArray("ret_data");
					// allportfolioinfo 装 取到的所有作品集信息
					temppPortfolioInfo = getPortfolioInfoList(jsonArray);
				}
				// A ret_code of 0 with no list returns null; a non-zero ret_code returns the
				// object with an empty list.
				if(temppPortfolioInfo != null)
				{
					getPortfolioInfo.allPorfolioInfos = temppPortfolioInfo;
				}
				else if(code == 0)
				{
					getPortfolioInfo = null;
				}
			}
			else
			{
				getPortfolioInfo = new GetPortfolioInfo();
				getPortfolioInfo.mCode = jsonObj.getInt("code");
			}
		}
		catch(Throwable e)
		{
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

	public static List<PortfolioInfo> getPortfolioInfoList(Object strJsonArray)
	{
		List<PortfolioInfo> allPorfolioInfos = null;
		// Any non-null argument passes; a type other than String or JSONArray leads to a null
		// return.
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
					allPorfolioInfos = new ArrayList<>();
					for(int i = 0; i < jsonArray.length(); i++)
					{
						JSONObject jsonObj = jsonArray.getJSONObject(i);
						PortfolioInfo portfolioInfo = new PortfolioInfo();
						if(jsonObj.has("portfolio_id"))
						{
							portfolioInfo.portfolioId = jsonObj.getString("portfolio_id");
						}
						if(jsonObj.has("user_id"))
						{
							portfolioInfo.userId = jsonObj.getString("user_id");
						}
						if(jsonObj.has("portfolio_name"))
						{
							portfolioInfo.portfolioName = jsonObj.getString("portfolio_name");
						}
						if(jsonObj.has("cat_id"))
						{
							portfolioInfo.catId = jsonObj.getString("cat_id");
						}
						if(jsonObj.has("cover_img_url"))
						{
							portfolioInfo.coverImgUrl = jsonObj.getString("cover_img_url");
						}
						if(jsonObj.has("portfolio_url"))
						{
							portfolioInfo.portfolioUrl = jsonObj.getString("portfolio_url");
						}
						if(jsonObj.has("portfolio_url_nocdn"))
						{
							portfolioInfo.portfolioUrlNocdn = jsonObj.getString("portfolio_url_nocdn");
						}
						if(jsonObj.has("add_time"))
						{
							portfolioInfo.addTime = jsonObj.getString("add_time");
						}
						if(jsonObj.has("is_apply"))
						{
							// getInt throws on a non-numeric value, and that makes the whole list
							// null.
							portfolioInfo.isApply = jsonObj.getInt("is_apply");
						}
						if(jsonObj.has("isApply"))
						{
							// When both keys are present, "isApply" wins. optInt falls back to the
							// value already read from "is_apply" if this one is not numeric.
							portfolioInfo.isApply = jsonObj.optInt("isApply", portfolioInfo.isApply);
						}
						if(jsonObj.has("hit_count"))
						{
							portfolioInfo.hitCount = jsonObj.getString("hit_count");
						}
						if(jsonObj.has("update_time"))
						{
							portfolioInfo.updateTime = jsonObj.getString("update_time");
						}
						if(jsonObj.has("is_private"))
						{
							portfolioInfo.isPrivate = jsonObj.getInt("is_private");
						}
						if(jsonObj.has("source_portfolio_url"))
						{
							portfolioInfo.sourcePortfolioUrl = jsonObj.getString("source_portfolio_url");
						}
						// Only these two URLs are required; every other field may be missing.
						if(TextUtils.isEmpty(portfolioInfo.portfolioUrl) == false
							&& TextUtils.isEmpty(portfolioInfo.coverImgUrl) == false)
						{
							allPorfolioInfos.add(portfolioInfo);
						}
					}

					// 加入排序
					Collections.sort(allPorfolioInfos, new Comparator<PortfolioInfo>()
					{
						@Override
						public int compare(PortfolioInfo lhs, PortfolioInfo rhs)
						{
							// Takes characters 0–3, 5–6 and 8–9 and ignores whatever sits between
							// them. For example, "1234-56-78 xx" becomes 12345678.
							// A null updateTime, one shorter than 10 characters, or non-digits in
							// those positions sort as 0.
							return Integer.compare(timeKey(lhs.updateTime), timeKey(rhs.updateTime));
						}
					});
				}
			}
			catch(JSONException e)
			{
				allPorfolioInfos = null;
				e.printStackTrace();
			}
		}
		return allPorfolioInfos;
	}

	private static int timeKey(String time)
	{
		// Eight digits fit in an int, so parsing never overflows. A string such as "12345678" is
		// too short and gives 0.
		if(time == null || time.length() < 10)
		{
			return 0;
		}
		try
		{
			return Integer.parseInt(time.substring(0, 4) + time.substring(5, 7) + time.substring(8, 10));
		}
		catch(NumberFormatException e)
		{
			return 0;
		}
	}
}
