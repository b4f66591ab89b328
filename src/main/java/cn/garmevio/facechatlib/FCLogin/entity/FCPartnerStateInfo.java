/*
 * Decodes a partner state reply into three string flags on top of the shared code and message
 * envelope. An outer code of 200 reads the inner status, and only an inner code of 0 reads the
 * first element of the data.result array. An outer 205 keeps the top-level code and "message", and
 * other outer codes give null.
 */
package cn.garmevio.facechatlib.FCLogin.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class FCPartnerStateInfo extends FCBaseRespInfo {

    /**
     * Key names read from the result element; the class is private, so callers only see the
     * decoded fields.
     */
    private static  class FCPartnerStateEntry{
        public static final String USER_ID = "user_id";
        public static final String TAKE_OFFLINE = "take_offline";
        public static final String PARTNER_SWITCHE = "partner_switch";
    }

    public String partner_switch;
    public String take_offline;
    public String user_id;

    public static FCPartnerStateInfo decodePartnerStateInfo(String msg){

        FCPartnerStateInfo info = null;
        if(msg != null){
            try{
                JSONObject jsonObj = new JSONObject(msg);
                if(jsonObj.getInt("code") == 200){
                    JSONObject dataObj = jsonObj.getJSONObject("data");
                    JSONObject statusObj = dataObj.getJSONObject("status");
                    info  = new FCPartnerStateInfo();
                    info.mCode = statusObj.getInt(FCRegisterInfo.FCRegisterInfoEntry.CODE);
                    info.mMsg = statusObj.getString(FCRegisterInfo.FCRegisterInfoEntry.MSG);

                    if(statusObj.getInt("code") == 0){
                        if(dataObj.has("result")){
                            //返回的是jsonArray 要解析成jsonobj
                            JSONObject result = dataObj.getJSONArray("result").getJSONObject(0);
                            // Each key is optional and leaves its field null when absent.
                            if(result.has(FCPartnerStateEntry.PARTNER_SWITCHE)){
                                info.partner_switch = result.getString(FCPartnerStateEntry.PARTNER_SWITCHE);
                            }

                            if(result.has(FCPartnerStateEntry.TAKE_OFFLINE)){
                                info.take_offline = result.getString(FCPartnerStateEntry.TAKE_OFFLINE);
                            }

                            if(result.has(FCPartnerStateEntry.USER_ID)){
                                info.user_id = result.getString(FCPartnerStateEntry.USER_ID);
                            }
                        }
                    }
                }else if(jsonObj.getInt("code") == 205){
                    info = new FCPartnerStateInfo();
                    info.mCode = jsonObj.getInt(FCBaseRespInfo.FCBaseRespInfoEntry.CODE);
                    info.mMsg = jsonObj.getString("message");
                }
            }catch(JSONException e){
                // A missing data, status or code key also ends here, with null as the result.
                info  =  null;
                e.printStackTrace();
            }
        }
        return info;
    }

}
