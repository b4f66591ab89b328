/*
 * Decodes the reply to a credit income request into a total credit and one CreditBodyInfo for each
 * requested action id found in the reply. The caller passes the same comma-separated id string it
 * sent. decodeInfo uses that string to look up each id under credit_detail, so ids the server did
 * not return are skipped. The decoded result is written to the debug log.
 */
package cn.garmevio.apiManage.credit.entity;

import android.text.TextUtils;
import android.util.Log;

import cn.garmevio.apiManage.BaseResponseInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Description 积分收益接口响应的数据实体
 */

public class CreditIncomeInfo extends BaseResponseInfo {
    private static final String TAG = "CreditIncomeInfo";

    public int mTotalCredit;
    public List<CreditBodyInfo> mCredits;

    /**
     * Each entry is followed by " -- ", so two entries A and B render as "A -- B -- " inside the
     * brackets.
     */
    @Override
    public String toString() {
        String creditInfo = "";
        for (CreditBodyInfo creditBodyInfo : mCredits) {
            creditInfo += creditBodyInfo.toString() + " -- ";
        }
        return "CreditIncomeInfo{" +
                "mCredits = [" + creditInfo + "]" +
                ", mTotalCredit=" + mTotalCredit +
                '}';
    }

    /**
     * Returns null for empty content, for any parse or missing-key error, and for an outer code
     * other than 200. For that last case the other decoders instead return an object that carries
     * the code.
     */
    public static CreditIncomeInfo decodeInfo(String content, String actionId){
        CreditIncomeInfo info = null;
        if (TextUtils.isEmpty(content)){
            return null;
        }
        try {
            JSONObject object = new JSONObject(content);
            int status = object.getInt("code");
            if (status == 200){
                info = new CreditIncomeInfo();
                info.mCredits = new ArrayList<CreditBodyInfo>();
                // mMsg comes from the top-level message field rather than data.ret_msg, and
                // mNotice is never filled.
                info.mMsg = object.getString("message");
                object = object.getJSONObject("data");
                int code = object.getInt("ret_code");
                info.mCode = code;
                if (code == 0){
                    // When ret_code is 0, ret_data is required. If it is missing, the exception
                    // turns the whole result into null.
                    object = object.getJSONObject("ret_data");
                    if (object.has("credit_total")){
                        info.mTotalCredit = object.getInt("credit_total");
                    }
                    if (object.has("credit_detail")){
                        object = object.getJSONObject("credit_detail");
                        // For example, actionId "12, 15" splits into "12" and " 15", and the
                        // second is trimmed to "15". If credit_detail has only the key "12",
                        // mCredits gets one entry.
                        final String[] actionIds = actionId.split(",");
                        for (int i = 0; i < actionIds.length; i++) {
                            final String action_id = actionIds[i].trim();
                            if (object.has(action_id)){
                                JSONObject detailObject = object.getJSONObject(action_id);
                                CreditBodyInfo baseResponseInfo = new CreditBodyInfo();
                                baseResponseInfo.mActionId = action_id;
                                baseResponseInfo.mCode = detailObject.getInt("ret_code");
                                baseResponseInfo.mMsg = detailObject.getString("ret_msg");
                                // ret_data is read only for a zero per-action code. A non-zero
                                // code still adds the entry, with mValue 0 and mCreditMsg null.
                                if (detailObject.getInt("ret_code") == 0){
                                    baseResponseInfo.mValue = detailObject.getJSONObject("ret_data").getInt("credit_value");
                                    baseResponseInfo.mCreditMsg = detailObject.getJSONObject("ret_data").getString("credit_message");
                                }
                                info.mCredits.add(baseResponseInfo);
                            }
                        }
                    }
                }
            }
        }catch (Throwable e){
            info = null;
            e.printStackTrace();
        }
        Log.d(TAG, "decodeInfo: the decode info -> " + (info == null ? "null" : info.toString()));
        return info;
    }
}
