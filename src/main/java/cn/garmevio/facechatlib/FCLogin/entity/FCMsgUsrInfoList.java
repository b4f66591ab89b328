/*
 * Parses a reply that lists users into FCMsgStrangerInfo records, on top of the shared code and
 * message envelope. An outer code of 200 leads into data.status, and only an inner status code of
 * 0 lets the decoder read the data.result array; an outer 205 keeps just the top-level code and
 * "message". Each array element becomes one record whose fields stay null where the element lacks
 * a key. The list and its size are stored on the returned object.
 */
package cn.garmevio.facechatlib.FCLogin.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FCMsgUsrInfoList extends FCBaseRespInfo {

    public static final String STRANGER_TYPE_STRANGER = "stranger_type_stranger";
    public static final String STRANGER_TYPE_PARTNER = "stranger_type_partner";

    /**
     * Plain holder for one user. The decoder copies each string field from the element key named
     * in FCMsgUsrInfoEntry, and show_name comes from the camelCase key "showName".
     */
    public static class FCMsgUsrInfo {

        public String user_id;
        public String mobile;
        public String nickname;
        public String sex;
        public String user_icon;
        public String face_account;
        public String status;
        public String medal;
        public String show_name;
        public int is_been_blocked;
    }

    public static class FCMsgStrangerInfo extends FCMsgUsrInfo {

        public String stranger_type;
    }

    /**
     * JSON key names for each result element; all but SHOW_NAME match the holder field names.
     */
    public static class FCMsgUsrInfoEntry {
        public static String USER_ID = "user_id";
        public static String MOBILE = "mobile";
        public static String NICKNAME = "nickname";
        public static String SEX = "sex";
        public static String MEDAL = "medal";
        public static String USER_ICON = "user_icon";
        public static String FACE_ACCOUNT    = "face_account";
        public static String STATUS = "status";
        public static String SHOW_NAME = "showName";
    }


    /**
     * Equals the result array length when data.result was read, and stays 0 otherwise; for
     * example, a three-element array gives 3 and a list of three.
     */
    public int resultNums;
    /**
     * Null unless the inner status code is 0 and data has a result key; an empty array gives an
     * empty list, not null.
     */
    public List<FCMsgStrangerInfo> mUsrInfoList;


    public static FCMsgUsrInfoList decodeFCMsgUsrInfoList(String result){
        FCMsgUsrInfoList info = null;
        if(result != null){
            try{
                JSONObject jsonObj = new JSONObject(result);
                if(jsonObj.getInt("code") == 200){
                    JSONObject dataObj = jsonObj.getJSONObject("data");
                    JSONObject statusObj = dataObj.getJSONObject("status");
                    info  = new FCMsgUsrInfoList();
                    // Status keys come from FCRegisterInfoEntry, whose CODE and MSG hold the same
                    // "code" and "msg" strings as FCBaseRespInfoEntry.
                    info.mCode = statusObj.getInt(FCRegisterInfo.FCRegisterInfoEntry.CODE);
                    info.mMsg = statusObj.getString(FCRegisterInfo.FCRegisterInfoEntry.MSG);

                    // A nonzero inner status such as {"code":3,"msg":"m"} returns an object with
                    // mCode 3, mMsg "m" and no list.
                    if(statusObj.getInt(FCRegisterInfo.FCRegisterInfoEntry.CODE) == 0){
                        if(dataObj.has("result")){
                            List<FCMsgStrangerInfo> userLists = new ArrayList<FCMsgStrangerInfo>();
                            JSONArray res_array = dataObj.getJSONArray("result");
                            int size = res_array.length();
                            for(int i = 0; i < size; i++){
                                // getJSONObject throws when an element is not an object, and the
                                // catch then discards the whole result, not just that entry.
                                JSONObject usrObj = res_array.getJSONObject(i);
                                FCMsgStrangerInfo user = new FCMsgStrangerInfo();
                                // Each key is optional: a missing one leaves the field null
                                // instead of failing the decode.
                                if(usrObj.has(FCMsgUsrInfoEntry.USER_ID)){
                                    user.user_id = usrObj.getString(FCMsgUsrInfoEntry.USER_ID);
                                }

                                if(usrObj.has(FCMsgUsrInfoEntry.MOBILE)){
                                    user.mobile = usrObj.getString(FCMsgUsrInfoEntry.MOBILE);
                                }

                                if(usrObj.has(FCMsgUsrInfoEntry.NICKNAME)){
                                    user.nickname = usrObj.getString(FCMsgUsrInfoEntry.NICKNAME);
                                }

                                if(usrObj.has(FCMsgUsrInfoEntry.SEX)){
                                    user.sex = usrObj.getString(FCMsgUsrInfoEntry.SEX);
                                }

                                if(usrObj.has(FCMsgUsrInfoEntry.USER_ICON)){
                                    user.user_icon = usrObj.getString(FCMsgUsrInfoEntry.USER_ICON);
                                }
                                if(usrObj.has(FCMsgUsrInfoEntry.FACE_ACCOUNT)){
                                    user.face_account = usrObj.getString(FCMsgUsrInfoEntry.FACE_ACCOUNT);
                                }
                                if(usrObj.has(FCMsgUsrInfoEntry.STATUS)){
                                    user.status = usrObj.getString(FCMsgUsrInfoEntry.STATUS);
                                }
                                if(usrObj.has(FCMsgUsrInfoEntry.MEDAL)){
                                    user.medal = usrObj.getString(FCMsgUsrInfoEntry.MEDAL);
                                }

                                if(usrObj.has(FCMsgUsrInfoEntry.SHOW_NAME)){
                                    user.show_name = usrObj.getString(FCMsgUsrInfoEntry.SHOW_NAME);
                                }

                                userLists.add(user);
                            }
                            info.resultNums = size;
                            info.mUsrInfoList = userLists;
                        }
                    }
                }else if(jsonObj.getInt("code") == 205) {
                    info = new FCMsgUsrInfoList();
                    // The 205 branch carries no list, so mUsrInfoList stays null and resultNums
                    // stays 0.
                    info.mCode = jsonObj.getInt(FCBaseRespInfo.FCBaseRespInfoEntry.CODE);
                    info.mMsg = jsonObj.getString("message");
                }
            }
            catch (JSONException e) {
                // Any JSONException, such as a missing data or status object, makes the method
                // return null.
                info = null;
                e.printStackTrace();
            }
        }
        return info;
    }

}
