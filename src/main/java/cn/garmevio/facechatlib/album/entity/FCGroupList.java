/*
 * Turns a JSON response string into an FCGroupList of photos grouped by date, returning null for
 * null or empty input, for an outer code other than 200, or on any JSONException. The grouping
 * itself is done by FCPhotoInfo.decodeFromList.
 */
package cn.garmevio.facechatlib.album.entity;

import android.text.TextUtils;

import cn.garmevio.facechatlib.FCLogin.entity.FCBaseRespInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FCGroupList extends FCBaseRespInfo {

    public int mSum;
    public LinkedHashMap<String, ArrayList<FCPhotoInfo>> mGoupMap;

    public static FCGroupList decodeFCGroupList(String reusult) {
        FCGroupList groupList = null;
        if (reusult != null && (!TextUtils.isEmpty(reusult) || !reusult.equals(""))) {
            try {
                JSONObject jsonObject = new JSONObject(reusult);

                if (jsonObject.getInt("code") == 200) {

                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONObject dataStatus = data.getJSONObject("status");
                    groupList = new FCGroupList();
                    groupList.mCode = dataStatus.getInt("code");
                    groupList.mMsg = dataStatus.getString("msg");
                    // A nonzero status code still returns the object, so callers get mCode and
                    // mMsg while mSum stays 0 and mGoupMap stays null; for example, status
                    // {code:0,msg:"ok"} with result {sum:3,list:[...]} fills both.
                    if(dataStatus.getInt("code") == 0 && data.has("result")){
                        JSONObject groupResult = data.getJSONObject("result");
                        groupList.mSum = groupResult.getInt("sum");
                        groupList.mGoupMap = FCPhotoInfo.decodeFromList(groupResult);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                groupList = null;
            }
        }

        return groupList;
    }
}
