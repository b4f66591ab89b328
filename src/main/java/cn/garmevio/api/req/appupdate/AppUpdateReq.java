/*
 * Asks for app update information with a GET to Init/UpdateApp through ApiReq.get, sending an
 * empty parameter map, and the listener receives an AppUpdateInfo.
 */
package cn.garmevio.api.req.appupdate;

import cn.garmevio.api.ApiReq;
import cn.garmevio.api.listener.ReqListener;

import java.util.HashMap;
import java.util.Map;

public class AppUpdateReq {
    public static final String VERSION_UPDATE_URI = "Init/UpdateApp";

    public static void getVersionUp(ReqListener<AppUpdateInfo> reqCallbackHost) {
        Map<String, String> params = new HashMap<>();
        ApiReq.get(VERSION_UPDATE_URI, params, reqCallbackHost, AppUpdateInfo.class);
    }

}
