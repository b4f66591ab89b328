/*
 * Converts square category data between JSON text and a map from group key to category lists.
 * decodeAllSquareCategoryInfo unwraps the server envelope (code, then data with ret_code, ret_msg
 * and ret_notice) and hands the ret_data text to getPortfolioInfoHashMap, which builds lists only
 * for the "square" and "publish" keys. encode goes the other way and writes every non-empty key,
 * with numeric fields as strings. Its output can be fed straight back into
 * getPortfolioInfoHashMap, but not into decodeAllSquareCategoryInfo, which expects the envelope
 * around it.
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

/**
 * 返回获取广场分类信息结果类
 */
public class GetSquareCategoryInfo extends BaseResponseInfo {

    /**
     * 广场分类信息，按类型（square/publish）分组
     */
    public HashMap<String, List<CategoryInfo>> allCategoryInfos;

    public GetSquareCategoryInfo() {
        // Starts with an empty map so a plainly constructed result never holds null;
        // decodeAllSquareCategoryInfo replaces it with the parsed map on success.
        allCategoryInfos = new HashMap<String, List<CategoryInfo>>();
    }

    /**
     * 格式化广场分类信息
     */
    public static String encode(HashMap<String, List<CategoryInfo>> allCategoryInfos) {
        // Stays null when the input map is null; an empty map gives the text "{}".
        String result = null;
        if (allCategoryInfos != null) {
            Set<Map.Entry<String, List<CategoryInfo>>> entries = allCategoryInfos.entrySet();
            Iterator<Map.Entry<String, List<CategoryInfo>>> iter = entries.iterator();
            JSONObject rooJs = new JSONObject();
            while (iter.hasNext()) {
                Map.Entry<String, List<CategoryInfo>> entry = iter.next();
                String key = entry.getKey();
                List<CategoryInfo> categoryInfoList = entry.getValue();
                // Entries with a null or empty key or a null list are left out entirely, so they
                // vanish on a round trip through getPortfolioInfoHashMap.
                if (!TextUtils.isEmpty(key) && categoryInfoList != null) {
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < categoryInfoList.size(); i++) {
                        JSONObject jsonObject = new JSONObject();
                        CategoryInfo categoryInfo = categoryInfoList.get(i);
                        // Null list elements are skipped, so the written array can be shorter than
                        // the list.
                        if (categoryInfo != null) {
                            try {
                                // JSONObject.put removes the key when the value is null, so a null
                                // catId or catName is simply absent from the written object.
                                jsonObject.put("cat_id", categoryInfo.catId);
                                jsonObject.put("cat_name", categoryInfo.catName);
                                // Counts and times are written as strings, e.g. artCount 7 becomes
                                // "7", which is the string form getPortfolioInfoHashMap reads back
                                // with Integer.parseInt and Long.parseLong.
                                jsonObject.put("art_count", categoryInfo.artCount + "");
                                jsonObject.put("add_time", categoryInfo.addTime + "");
                                jsonObject.put("update_time", categoryInfo.updateTime + "");
                                jsonArray.put(jsonObject);
                            } catch (
                                    JSONException e) {
                            }
                        }
                    }
                    try {
                        // An empty list still writes its key with an empty array, unlike a null
                        // list, which writes nothing.
                        rooJs.put(key, jsonArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            result = rooJs.toString();
        }
        return result;
    }

    /**
     * 获取广场分类信息结果
     */
    public static GetSquareCategoryInfo decodeAllSquareCategoryInfo(String all) {
        GetSquareCategoryInfo getSquareCategoryInfo = null;
        HashMap<String, List<CategoryInfo>> getAllCategoryInfos = null;
        try {
            JSONObject jsonObj = new JSONObject(all);
            // Only code 200 leads into the data block; any other code returns an object carrying
            // just that code in mCode, with an empty category map.
            if (jsonObj.getInt("code") == 200) {
                jsonObj = jsonObj.getJSONObject("data");
                getSquareCategoryInfo = new GetSquareCategoryInfo();
                int retCode = jsonObj.getInt("ret_code");
                getSquareCategoryInfo.mCode = retCode;
                getSquareCategoryInfo.mMsg = jsonObj.getString("ret_msg");
                getSquareCategoryInfo.mNotice = jsonObj.getString("ret_notice");
                if (retCode == 0 && jsonObj.has("ret_data")) {
                    // getString gives the ret_data object back as JSON text, which
                    // getPortfolioInfoHashMap then parses again.
                    String strJson = jsonObj.getString("ret_data");
                    getAllCategoryInfos = getPortfolioInfoHashMap(strJson);
                }
                // When ret_code is nonzero, ret_data is missing or its text is not valid JSON, the
                // map is null and the whole result becomes null, so the ret_code and messages read
                // above are not returned in those cases.
                if (getAllCategoryInfos != null) {
                    getSquareCategoryInfo.allCategoryInfos = getAllCategoryInfos;
                } else {
                    getSquareCategoryInfo = null;
                }
            } else {
                getSquareCategoryInfo = new GetSquareCategoryInfo();
                getSquareCategoryInfo.mCode = jsonObj.getInt("code");
            }
        } catch (Throwable e) {
            // Any exception, such as a missing code, data, ret_code, ret_msg or ret_notice field,
            // ends in null rather than a partly filled object.
            getSquareCategoryInfo = null;
            e.printStackTrace();
        }
        return getSquareCategoryInfo;
    }

    public static HashMap<String, List<CategoryInfo>> getPortfolioInfoHashMap(String strJson) {
        // Stays null only if strJson itself fails to parse; once the root object exists a map is
        // returned, even when a later step throws.
        HashMap<String, List<CategoryInfo>> allCategoryInfo = null;
        JSONObject rootJs = null;
        JSONArray jsonArray = null;
        CategoryInfo categoryInfo = null;
        JSONObject dataJs = null;
        try {
            rootJs = new JSONObject(strJson);
            if (rootJs != null) {
                allCategoryInfo = new HashMap<>();
                // Only the "square" and "publish" keys are read; any other key in the object is
                // ignored.
                if (rootJs.has("square")) {
                    jsonArray = rootJs.getJSONArray("square");
                    List<CategoryInfo> categoryInfoList = new ArrayList<>();
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // A non-object element throws here and jumps to the outer catch, so
                            // this group and the publish group are never stored, while a group
                            // already stored is kept.
                            dataJs = jsonArray.getJSONObject(i);
                            if (dataJs != null) {
                                categoryInfo = new CategoryInfo();
                                if (dataJs.has("cat_id")) {
                                    categoryInfo.catId = dataJs.getString("cat_id");
                                }
                                if (dataJs.has("cat_name")) {
                                    categoryInfo.catName = dataJs.getString("cat_name");
                                }
                                if (dataJs.has("art_count")) {
                                    // The value is read as text and parsed: "12" gives 12, while a
                                    // non-numeric value such as "abc" is logged and leaves
                                    // artCount at 0 instead of dropping the entry.
                                    String artCountStr = dataJs.getString("art_count");
                                    int artCount = 0;
                                    try {
                                        artCount = Integer.parseInt(artCountStr);
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                    categoryInfo.artCount = artCount;
                                }
                                if (dataJs.has("add_time")) {
                                    String addTimeStr = dataJs.getString("add_time");
                                    // Same fallback as the count: a time that does not parse as a
                                    // long becomes 0.
                                    long addTime = 0;
                                    try {
                                        addTime = Long.parseLong(addTimeStr);
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                    categoryInfo.addTime = addTime;
                                }
                                if (dataJs.has("update_time")) {
                                    String updateTimeStr = dataJs.getString("update_time");
                                    long updateTime = 0;
                                    try {
                                        updateTime = Long.parseLong(updateTimeStr);
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                    categoryInfo.updateTime = updateTime;
                                }
                                // Entries without a catId are dropped, as are entries the list
                                // already contains by CategoryInfo's equals, so a repeated item
                                // appears once.
                                if (!TextUtils.isEmpty(categoryInfo.catId)
                                        && !categoryInfoList.contains(categoryInfo)) {
                                    categoryInfoList.add(categoryInfo);
                                }
                            }
                        }
                    }
                    // The key is stored even when the array is empty, so callers can tell an empty
                    // group from an absent one.
                    allCategoryInfo.put("square", categoryInfoList);
                }

                // Parsed exactly like the square group, so a change to the field handling has to
                // be made in both blocks.
                if (rootJs.has("publish")) {
                    jsonArray = rootJs.getJSONArray("publish");
                    List<CategoryInfo> categoryInfoList = new ArrayList<>();
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            dataJs = jsonArray.getJSONObject(i);
                            if (dataJs != null) {
                                categoryInfo = new CategoryInfo();
                                if (dataJs.has("cat_id")) {
                                    categoryInfo.catId = dataJs.getString("cat_id");
                                }
                                if (dataJs.has("cat_name")) {
                                    categoryInfo.catName = dataJs.getString("cat_name");
                                }
                                if (dataJs.has("art_count")) {
                                    String artCountStr = dataJs.getString("art_count");
                                    int artCount = 0;
                                    try {
                                        artCount = Integer.parseInt(artCountStr);
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                    categoryInfo.artCount = artCount;
                                }
                                if (dataJs.has("add_time")) {
                                    String addTimeStr = dataJs.getString("add_time");
                                    long addTime = 0;
                                    try {
                                        addTime = Long.parseLong(addTimeStr);
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                    categoryInfo.addTime = addTime;
                                }
                                if (dataJs.has("update_time")) {
                                    String updateTimeStr = dataJs.getString("update_time");
                                    long updateTime = 0;
                                    try {
                                        updateTime = Long.parseLong(updateTimeStr);
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                    categoryInfo.updateTime = updateTime;
                                }
                                if (!TextUtils.isEmpty(categoryInfo.catId)
                                        && !categoryInfoList.contains(categoryInfo)) {
                                    categoryInfoList.add(categoryInfo);
                                }
                            }
                        }
                    }
                    allCategoryInfo.put("publish", categoryInfoList);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return allCategoryInfo;
    }
}
