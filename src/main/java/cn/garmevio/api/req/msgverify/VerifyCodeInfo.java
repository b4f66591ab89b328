/*
 * Reply to both SMS code calls in VerifyCodeReq. Gson fills checkResult from check_result (false
 * when absent) and vcode from the key code, alongside BaseRespInfo's fields.
 */
package cn.garmevio.api.req.msgverify;

import cn.garmevio.api.BaseRespInfo;

import com.google.gson.annotations.SerializedName;

public class VerifyCodeInfo extends BaseRespInfo{

    @SerializedName("check_result")
    private boolean checkResult;

    @SerializedName("code")
    private String vcode;

    public boolean isCheckResult() {
        return checkResult;
    }

    public void setCheckResult(boolean checkResult) {
        this.checkResult = checkResult;
    }

    public String getVcode() {
        return vcode;
    }

    public void setVcode(String vcode) {
        this.vcode = vcode;
    }
}
