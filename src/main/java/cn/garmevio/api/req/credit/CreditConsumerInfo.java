/*
 * Reply to CreditReq.consumer, parsed by ApiReq.post through Gson. credit_total maps to an int
 * that is 0 when missing, and credit_message maps to a String, alongside BaseRespInfo's fields.
 */
package cn.garmevio.api.req.credit;

import cn.garmevio.api.BaseRespInfo;

import com.google.gson.annotations.SerializedName;

public class CreditConsumerInfo extends BaseRespInfo{

    @SerializedName("credit_total")
    private int creditTotal;

    @SerializedName("credit_message")
    private String creditMessage;

    public int getCreditTotal() {
        return creditTotal;
    }

    public void setCreditTotal(int creditTotal) {
        this.creditTotal = creditTotal;
    }

    public String getCreditMessage() {
        return creditMessage;
    }

    public void setCreditMessage(String creditMessage) {
        this.creditMessage = creditMessage;
    }
}
