/*
 * Decodes a system notice reply into a list of FCSysIMInfo records, plus their count and the last
 * notice type. The envelope matches FCIMInfo's: an outer code of 200 takes mCode and mMsg from
 * data.status, and only a status code of 0 goes on to read data.result; an outer 205 takes the
 * code and the top-level message. Each array element becomes one FCSysIMInfo whose fields are all
 * optional, with user_id, face_account and nickname read from a nested user_info object. Null
 * input, another outer code or malformed JSON yields null.
 */
package cn.garmevio.facechatlib.IM.entity;

import cn.garmevio.facechatlib.FCLogin.entity.FCBaseRespInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FCSysIMInfoList extends FCBaseRespInfo
{
    public int msg_num;
    public List<FCSysIMInfo> infoList;
    public String sys_msg_type;
    public static final  int RESPONSE_TYPE_TIME_OUT = 1;
    public static final  int RESPONSE_TYPE_ACCEPT = 2;
    public static final  int RESPONSE_TYPE_REFUSE = 3;
    public static FCSysIMInfoList decodeFCSysInfo(String result){
        FCSysIMInfoList entity = null;
        if(result != null) {
            try {
                JSONObject object = new JSONObject(result) ;
                if(object.getInt("code") == 200) {
                    // A 200 reply without data gives null here instead of throwing.
                    if(object.has("data")){
                        object = object.getJSONObject("data") ;
                        JSONObject statusObj = object.getJSONObject("status");
                        entity = new FCSysIMInfoList();
                        entity.mCode = statusObj.getInt("code");;
                        entity.mMsg = statusObj.getString("msg");;
                        if(statusObj.getInt("code") == 0) {
                            if(object.has("result")){
                                Object obj = object.get("result");
                                // A result that is not an array, or an empty array, leaves msg_num
                                // 0 and infoList null, and a missing result key leaves the same
                                // values through the field defaults.
                                if(obj instanceof JSONArray) {
                                    JSONArray resultA = (JSONArray)obj;
                                    if(resultA.length() > 0) {
                                        entity.msg_num = resultA.length();
                                        entity.infoList = new ArrayList<>();
                                        for(int i=0; i<resultA.length(); i++) {
                                            FCSysIMInfo infoSub = new FCSysIMInfo();
                                            // An element that is not an object throws; the catch
                                            // then returns the entity holding only the records
                                            // parsed before it, while msg_num still equals the
                                            // full array length.
                                            JSONObject subObj = resultA.getJSONObject(i);
                                            if(subObj.has(FCSysIMInfoEntry.NOTICE_ID)){
                                                infoSub.notice_id = subObj.getString(FCSysIMInfoEntry.NOTICE_ID);
                                            }
                                            if(subObj.has(FCSysIMInfoEntry.TITLE)){
                                                infoSub.title = subObj.getString(FCSysIMInfoEntry.TITLE);
                                            }
                                            if(subObj.has(FCSysIMInfoEntry.ADD_TIME)){
                                                infoSub.add_time = subObj.getLong(FCSysIMInfoEntry.ADD_TIME);
                                            }
                                            if(subObj.has(FCSysIMInfoEntry.UPDATE_TIME)){
                                                infoSub.update_time = subObj.getString(FCSysIMInfoEntry.UPDATE_TIME);
                                            }
                                            if(subObj.has(FCSysIMInfoEntry.IS_READ)){
                                                infoSub.is_read = subObj.getString(FCSysIMInfoEntry.IS_READ);
                                            }
                                            if(subObj.has(FCSysIMInfoEntry.TYPE)){
                                                infoSub.type = subObj.getString(FCSysIMInfoEntry.TYPE);
                                                // Overwritten by each element that has a type, so it
                                                // ends as the last one's: with types "a" then "b" it
                                                // is "b".
                                                entity.sys_msg_type = infoSub.type;
                                            }
                                            if(subObj.has(FCSysIMInfoEntry.ROOM_ID)){
                                                infoSub.room_id = subObj.getString(FCSysIMInfoEntry.ROOM_ID);
                                            }
                                            // optJSONObject returns null when user_info is missing
                                            // or is not an object, so those three fields then stay
                                            // null without an exception.
                                            JSONObject userInfoObj = subObj.optJSONObject("user_info");
                                            if(userInfoObj != null){
                                                if(userInfoObj.has(FCSysIMInfoEntry.USER_ID)){
                                                    infoSub.user_id = userInfoObj.getString(FCSysIMInfoEntry.USER_ID);
                                                }
                                                if(userInfoObj.has(FCSysIMInfoEntry.FACE_ACCOUNT)){
                                                    infoSub.face_account = userInfoObj.getString(FCSysIMInfoEntry.FACE_ACCOUNT);
                                                }
                                                if(userInfoObj.has(FCSysIMInfoEntry.NICK_NAME)){
                                                    infoSub.nickname = userInfoObj.getString(FCSysIMInfoEntry.NICK_NAME);
                                                }
                                            }
                                            entity.infoList.add(infoSub);
                                        }
                                    }else {
                                        entity.msg_num = 0;
                                        entity.infoList = null;
                                    }
                                }else {
                                    entity.msg_num = 0;
                                    entity.infoList = null;
                                }

                            }
                        }
                    }
                }
                else if (object.getInt("code") == 205){
                    entity = new FCSysIMInfoList();
                    // A 205 reads the top-level message, not data.status.msg.
                    entity.mCode = object.getInt("code");;
                    entity.mMsg = object.getString("message");;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return entity;
    }

    /**
     * One notice from the result array; the decoder fills only its own fields, not those inherited
     * from CommonEntity.
     */
    public static class FCSysIMInfo extends CommonEntity
    {
        public String notice_id;
        public String title;
        public long add_time;
        public String update_time;
        public String is_read;
        public String type;
        public String room_id;
        public String user_id;
        public String face_account;
        public String nickname;

        /**
         * Never set by the decoder, so it starts at 0, which matches none of the RESPONSE_TYPE
         * constants 1 to 3.
         */
        public int response_reqeust_type;
    }

    /**
     * JSON keys; the last three are looked up in the element's user_info object, and the rest in
     * the element itself.
     */
    public static class FCSysIMInfoEntry
    {
        public static String NOTICE_ID = "notice_id";
        public static String TITLE = "title";
        public static String ADD_TIME = "add_time";
        public static String UPDATE_TIME = "update_time";
        public static String IS_READ = "is_read";
        public static String TYPE = "type";
        public static String ROOM_ID = "room_id";
        public static String USER_ID = "user_id";
        public static String FACE_ACCOUNT = "face_account";
        public static String NICK_NAME = "nickname";
        }
}
