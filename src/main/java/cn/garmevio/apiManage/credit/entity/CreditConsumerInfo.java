/*
 * Decodes the reply to a credit spending request into the shared response fields plus a credit
 * total and a credit message, both kept as strings. It reads an outer code first, then data with
 * ret_code, ret_msg and ret_notice. ret_data is read only when ret_code is 0.
 */
package cn.garmevio.apiManage.credit.entity;

import cn.garmevio.apiManage.BaseResponseInfo;

import org.json.JSONObject;

/**
 * Description 积分消费 接口返回的数据实体
 */

public class CreditConsumerInfo extends BaseResponseInfo{
    public String mCreditTotal;
    public String mCreditMsg;

    @Override
    public String toString() {
        return "CreditConsumerInfo{" +
                "mCode=" + mCode +
                ", mMsg='" + mMsg + '\'' +
                ", mNotice='" + mNotice + '\'' +
                ",mCreditMsg='" + mCreditMsg + '\'' +
                "mCreditTotal='" + mCreditTotal + '\'' +
                '}';
    }

    /**
     * Returns null for unparsable content or a missing data, ret_code, ret_msg or ret_notice. An
     * outer code other than 200 gives an object with only mCode set, so mCode holds either the
     * server ret_code or the outer status.
     */
    public static CreditConsumerInfo decodeInfo(String content){
        CreditConsumerInfo info = null;
        try {
            JSONObject object = new JSONObject(content);
            int status = object.getInt("code");
            if (status == 200){
                object = object.getJSONObject("data");
                info = new CreditConsumerInfo();
                int code = object.getInt("ret_code");
                info.mCode = code;
                info.mMsg = object.getString("ret_msg");
                info.mNotice = object.getString("ret_notice");
                if (code == 0){
                    if (object.has("ret_data")){
                        object = object.getJSONObject("ret_data");
                        // Both keys are optional. A missing key leaves its field null, and
                        // credit_total is read as text even when the server sends a number.
                        if (object.has("credit_total")){
                            info.mCreditTotal = object.getString("credit_total");
                        }
                        if (object.has("credit_message")){
                            info.mCreditMsg = object.getString("credit_message");
                        }
                    }
                }
            }else {
                info = new CreditConsumerInfo();
                info.mCode = object.getInt("code");
            }
        }catch (Throwable e){
            info = null;
            e.printStackTrace();
        }
        return info;
    }
}
