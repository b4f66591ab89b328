/*
 * Calls the credit routes in CreditUri. getWapDutyUrl only builds a GET link, while income and
 * consumer post the user, token and action, optionally with a hashed unique_code. consumer lets
 * ApiReq.post parse the reply straight into CreditConsumerInfo. income parses into
 * CreditInfoWrapper and forwards every callback to the caller's listener, turning the wrapper's
 * per-action detail into a CreditInfo in onSuccess. Each forwarded call is skipped when the
 * caller's listener is null.
 */
package cn.garmevio.api.req.credit;

import android.text.TextUtils;

import cn.garmevio.api.ApiConfig;
import cn.garmevio.api.ApiReq;
import cn.garmevio.api.ReqParamHelper;
import cn.garmevio.api.listener.ReqListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * 积分系统
 */
public class CreditReq {

    public static String getWapDutyUrl(String userId, String accessToken) {

        Map<String, String> param = new HashMap<String, String>();
        param.put("user_id", userId);
        param.put("access_token", accessToken);

        // No request is made; the route becomes the r query value after the base url from
        // ApiConfig, and ApiReq.buildGetUrl adds user_id and access_token.
        return ApiReq.buildGetUrl(ApiConfig.getInstance().getApiBaseUrl() + "?r=" + CreditUri.WAP_DUTY_LIST, param);
    }

    /**
     * 用于赚取积分
     *
     * @param actionId    对应的动作编号
     * @param args        动作唯一码 可选
     */
    public static void income(final ReqListener<CreditInfo> reqListener, final String userId, final String accessToken, final String actionId, String... args) {

        Map<String, String> param = new HashMap<String, String>();
        param.put("user_id", userId);
        param.put("access_token", accessToken);
        param.put("actionId", actionId);
        // The optional args are joined in order with no separator, and the result is sent as
        // unique_code through ReqParamHelper.md5. When no args are given or all are empty, no
        // unique_code is sent. For example, "a","bc" and "ab","c" both join to "abc" and give the
        // same code.
        if (args.length > 0) {
            String temp = "";
            for (String str : args) {
                temp += str;
            }
            if (!TextUtils.isEmpty(temp)) param.put("unique_code", ReqParamHelper.md5(temp));
        }

        // A wrapping listener is used because the reply nests the action's result under detail,
        // which has to be reshaped into a CreditInfo before the caller sees it.
        ApiReq.post(CreditUri.CREDIT_INCOME, param, new ReqListener<CreditInfoWrapper>() {
            @Override
            public void networkInvalid() {
                if (reqListener != null) {
                    reqListener.networkInvalid();
                }
            }

            @Override
            public void onPreRequest() {
                if (reqListener != null) {
                    reqListener.onPreRequest();
                }
            }

            @Override
            public void onExpire() {
                if (reqListener != null) {
                    reqListener.onExpire();
                }
            }

            @Override
            public void onSuccess(CreditInfoWrapper info) {

                Object detail = info.getDetail();
                try {
                    // detail is turned back into text with String.valueOf and parsed again, and
                    // the object under the key equal to actionId goes to CreditInfo.convert. If
                    // detail is not a JSON object or lacks that key, the JSONException is caught,
                    // and the caller gets onException(-1, "parse json error") instead of
                    // onSuccess.
                    JSONObject jsonObject = new JSONObject(String.valueOf(detail));
                    String actionJson = jsonObject.getJSONObject(actionId).toString();
                    CreditInfo creditInfo = CreditInfo.convert(actionJson);
                    // The total and the common reply fields come from the wrapper, since convert
                    // reads only the action's own object.
                    creditInfo.setTotal(info.getTotal());
                    creditInfo.setRetCode(info.getRetCode());
                    creditInfo.setRetMsg(info.getRetMsg());
                    creditInfo.setRetNotice(info.getRetNotice());
                    if (reqListener != null) {
                        reqListener.onSuccess(creditInfo);
                        // Returning here keeps the error callback from also firing after a
                        // success; with a null listener the code falls through, and the later null
                        // check means nothing is called.
                        return;
                    }

                } catch (JSONException e) {

                    e.printStackTrace();
                }
                if (reqListener != null) {
                    reqListener.onException(-1, "parse json error");
                }

            }

            @Override
            public void onException(int expCode, String expMsg) {
                if (reqListener != null) {
                    reqListener.onException(expCode, expMsg);
                }
            }

            @Override
            public void onFailure(Call call, Throwable tr) {
                if (reqListener != null) {
                    reqListener.onFailure(call, tr);
                }
            }
        }, CreditInfoWrapper.class);
    }

    /**
     * 用于消耗积分
     */
    public static void consumer(final ReqListener<CreditConsumerInfo> reqListener, final String userId, final String accessToken, final String actionId, String... args) {
        // Builds the same parameters and optional unique_code as income, but the reply goes to the
        // caller's listener unchanged.
        Map<String, String> param = new HashMap<String, String>();
        param.put("user_id", userId);
        param.put("access_token", accessToken);
        param.put("actionId", actionId);
        if (args.length > 0) {
            String temp = "";
            for (String str : args) {
                temp += str;
            }
            if (!TextUtils.isEmpty(temp)) param.put("unique_code", ReqParamHelper.md5(temp));
        }

        ApiReq.post(CreditUri.CREDIT_CONSUMER, param, reqListener, CreditConsumerInfo.class);

    }

}
