/*
 * Result of an earn-credits call, built by hand in CreditReq.income rather than by Gson. convert
 * fills the per-action fields from one action's JSON object, and the caller then copies the total
 * and the common reply fields onto it.
 */
package cn.garmevio.api.req.credit;

import cn.garmevio.api.BaseRespInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditInfo extends BaseRespInfo {

    private int total; // 累计积分

    private int actionId; //动作ID

    private int value;    //兑换分数

    private int message;  //兑换信息

    //用于赚取积分
    public static CreditInfo convert(String json) {
        // Each key is read with getInt, so a missing or non-integer key throws JSONException. The
        // catch only prints the trace, so convert never throws and returns whatever was filled
        // before the failure, with the rest left at 0. For example, {"ret_code":3} sets actionId
        // to 3, then fails on credit_value, leaving value and message at 0.
        CreditInfo creditInfo = new CreditInfo();
        try {
            JSONObject jsonObject =new JSONObject(json);
            // actionId is taken from the ret_code key of the action object.
            creditInfo.actionId=jsonObject.getInt("ret_code");
            creditInfo.value=jsonObject.getInt("credit_value");
            creditInfo.message=jsonObject.getInt("credit_message");

        }catch (JSONException e){
            e.printStackTrace();
        }

        return creditInfo;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getActionId() {
        return actionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getMessage() {
        return message;
    }

    public void setMessage(int message) {
        this.message = message;
    }
}
