/*
 * Sends credit income and credit spending requests and decodes the replies. Each operation has a
 * blocking form and an asynchronous form. The blocking form builds a JSON parameter object from
 * the user id, access token, action id and an optional MD5 of the joined unique codes, posts it
 * through ServerJsonUtil.post, and passes the reply text to the matching decoder. The asynchronous
 * form reads the API address, version and app name from APIConfig and runs the blocking form on a
 * new thread. It then hands the result to the callback, through the handler when one is given.
 */
package cn.garmevio.apiManage.credit;

import android.os.Handler;
import android.text.TextUtils;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.apiManage.credit.entity.CreditConsumerInfo;
import cn.garmevio.apiManage.credit.entity.CreditIncomeInfo;
import cn.garmevio.apiManage.utils.ServerJsonUtil;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.tianutils.CommonUtils;

import org.json.JSONObject;

/**
 * Description 积分相关接口请求类
 */

public class CreditRequest {

    /**
     * 积分收益 网络请求方法
     */
    public static CreditIncomeInfo creditIncome(String credit_api, String apiVer, String app_name, String userId, String accessToken, String actionId, String... uniquecode) {
        CreditIncomeInfo info = null;
        // An empty or null action id returns null before any network call is made.
        if (TextUtils.isEmpty(actionId)){
            return null;
        }
        JSONObject jsonObject = new JSONObject();

        String uniqueCodeNum = "";
        try {
            jsonObject.put("user_id", userId);
            jsonObject.put("access_token", accessToken);
            // Spaces are stripped only from the id that is sent. The decoder still receives the
            // original string and trims each comma-separated piece itself.
            jsonObject.put("action_id",  actionId.replace(" ",""));
            // The unique codes are joined with no separator and then hashed, so ("x","y") and
            // ("xy") give the same unique_code. If every piece is empty the field is left out.
            if (uniquecode.length > 0) {
                for (String code : uniquecode) {
                    uniqueCodeNum += code;
                }
                if (!TextUtils.isEmpty(uniqueCodeNum)) {
                    uniqueCodeNum = CommonUtils.Encrypt("MD5", uniqueCodeNum);
                    jsonObject.put("unique_code", uniqueCodeNum);
                }
            }
        }catch (Throwable e){
            e.printStackTrace();
        }

        // The result is null when the network call returns no data. decodeInfo then returns null
        // for that empty content.
        String result = ServerJsonUtil.post(credit_api, apiVer, app_name, jsonObject);
        // The raw actionId is passed so the decoder can pick out each requested id's entry under
        // credit_detail.
        info = CreditIncomeInfo.decodeInfo(result, actionId);
        return info;
    }

    /**
     * Joins the ids with commas, so ("7","9") becomes "7,9", and sends them as one request with no
     * unique code. With no ids the joined string is empty, so the call returns null.
     */
    public static CreditIncomeInfo creditIncomes(String credit_api, String apiVer, String app_name, String userId, String accessToken, String... actionId) {
        String actionIds = "";
        for (int i = 0; i < actionId.length; i++) {
            if (i != 0) {
                actionIds = actionIds + "," + actionId[i];
            } else {
                actionIds = actionIds + actionId[i];
            }
        }
        return creditIncome(credit_api, apiVer, app_name, userId, accessToken, actionIds);
    }

    /**
     * A null callback returns at once without starting a thread. The APIConfig instance is taken
     * on the calling thread, but its getters run on the worker thread.
     */
    public static void creditIncome(final Handler handler, final RequestCallback<CreditIncomeInfo> callback, final String userId,
                                     final String accessToken, final String actionIds, final String... uniquecode) {
        if (callback == null){
            return;
        }
        final APIConfig config = APIConfig.getInstance();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final CreditIncomeInfo info = creditIncome(config.getCreditIncomeApi(), config.getApiVer(), config.getAppName(), userId, accessToken, actionIds, uniquecode);
                // Without a handler the callback runs on the worker thread, not on the caller's
                // thread.
                if (handler != null){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.callback(info);
                        }
                    });
                }else {
                    callback.callback(info);
                }
            }
        }).start();
    }

    /**
     * 积分支出 网络请求方法
     */
    public static CreditConsumerInfo creditConsumer(String credit_api, String apiVer, String app_name, String userId, String accessToken, int actionId, String... uniquecode) {
        // There is no empty check here because the action id is an int. It is sent as a JSON
        // number.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", userId);
            jsonObject.put("access_token", accessToken);
            jsonObject.put("action_id", actionId);

            String uniquecodeNum = "";
            if (uniquecode.length > 0){
                for (String u : uniquecode) {
                    uniquecodeNum += u;
                }
                // The unique code is logged both before and after hashing.
                PLog.d("creditIncome: the unique_code before MD5 -> " + (uniquecodeNum.isEmpty() ? "empty" : uniquecodeNum));
                if (!uniquecodeNum.isEmpty()){
                    uniquecodeNum = CommonUtils.Encrypt("MD5", uniquecodeNum);
                    PLog.d("creditIncome: the unique_code after MD5 -> " + uniquecodeNum);
                    jsonObject.put("unique_code", uniquecodeNum);
                }
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
        
        String result = ServerJsonUtil.post(credit_api, apiVer, app_name, jsonObject);
        // This decoder has no empty check of its own. A null or unparsable result makes it catch
        // the failure and return null.
        return CreditConsumerInfo.decodeInfo(result);
    }

    /**
     * Same threading as the income form: nothing runs without a callback, and the result is
     * delivered through the handler when one is given.
     */
    public static void creditConsumer(final Handler handler, final RequestCallback<CreditConsumerInfo> callback, final String userId,
                                      final String accessToken, final int actionId, final String... uniquecode) {
        if (callback == null){
            return;
        }
        final APIConfig config = APIConfig.getInstance();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final CreditConsumerInfo info = creditConsumer(config.getCreditConsumerApi(), config.getApiVer(), config.getAppName(), userId, accessToken, actionId, uniquecode);
                if (handler != null){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.callback(info);
                        }
                    });
                }else {
                    callback.callback(info);
                }
            }
        }).start();
    }
}
