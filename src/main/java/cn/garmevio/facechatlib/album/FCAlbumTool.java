/*
 * Low-level album request helpers. Each turns a parameter map into a JSON object, sends it through
 * ServerJsonUtil or FCRequestUtil with the API version and app name from FCBizConfig, logs the raw
 * reply and decodes it into FCBaseRespInfo or FCGroupList. The two deletePhoto overloads taking a
 * Context work from the stored login. They build or take a comma-separated id list and a count,
 * then hand off to the async FCAlbumBiz.deletePhoto. They show a toast instead when the login or
 * the photo selection is missing.
 */
package cn.garmevio.facechatlib.album;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.apiManage.utils.ServerJsonUtil;
import cn.garmevio.cloudAlbum1.ToastUtils;
import cn.garmevio.facechatlib.FCLogin.FCBizConfig;
import cn.garmevio.facechatlib.FCLogin.FCLoginBiz;
import cn.garmevio.facechatlib.FCLogin.entity.FCBaseRespInfo;
import cn.garmevio.facechatlib.album.entity.FCGroupList;
import cn.garmevio.facechatlib.album.entity.FCPhotoInfo;
import cn.garmevio.facechatlib.utis.FCRequestUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class FCAlbumTool {
    private static String TAG = FCAlbumTool.class.getSimpleName();

    /**
     * The caller's two maps go out as two separate JSON objects; the version and app name are not
     * added here.
     */
    public static FCBaseRespInfo albumTool(String api, Map temMap, Map onlyMap) {
        JSONObject getTempJson = new JSONObject(temMap);
        JSONObject getOnlyJson = new JSONObject(onlyMap);
        String result = ServerJsonUtil.post(api, getTempJson, getOnlyJson);

        Log.d(TAG, "albumTool: the result json -> " + result);
        return FCBaseRespInfo.decodeBaseResponseInfo(result);
    }

    /**
     * Fetches the list with a GET and decodes the reply as FCGroupList.
     */
    public static FCGroupList getMyAlbumList(String api, Map onlyMap) {
        FCGroupList ret = null;
        FCBizConfig config = FCBizConfig.getInstance();
        JSONObject getOnlyJson = new JSONObject(onlyMap);
        String result = ServerJsonUtil.get(api, config.getApiVer(), config.getAppName(), getOnlyJson);

        Log.w(TAG, "getMyAlbumList: the result json -> " + result);
        ret = FCGroupList.decodeFCGroupList(result);

        return ret;
    }


    /**
     * Unlike decodeBaseRes, this POST goes through ServerJsonUtil and needs no Context.
     */
    public static FCBaseRespInfo deletePhoto(String api, Map onlyMap) {
        FCBaseRespInfo ret = null;
        FCBizConfig config = FCBizConfig.getInstance();
        JSONObject getOnlyJson = new JSONObject(onlyMap);
        String result = ServerJsonUtil.post(api, config.getApiVer(), config.getAppName(), getOnlyJson);

        Log.w(TAG, "deletePhoto: the result json -> " + result);
        ret = FCBaseRespInfo.decodeBaseResponseInfo(result);
        return ret;
    }


    /**
     * Posts through FCRequestUtil, which takes the Context, and decodes the reply as a base
     * response.
     */
    public static FCBaseRespInfo decodeBaseRes(Context context, String api, Map onlyMap) {
        FCBaseRespInfo ret = null;
        FCBizConfig config = FCBizConfig.getInstance();
        JSONObject getOnlyJson = new JSONObject(onlyMap);
        String result = FCRequestUtil.post(context,api, config.getApiVer(), config.getAppName(), getOnlyJson);

        Log.w(TAG, "decodeBaseRes: the result json -> " + result);
        ret = FCBaseRespInfo.decodeBaseResponseInfo(result);
        return ret;
    }


    /**
     * 删除照片
     *
     * @param context          上下文
     * @param selectedPics     要删除的照片
     * @param handler          appHandler
     * @param deleteAlbumCover 删除结果的回调
     */
    public static void deletePhoto(Context context, ArrayList<FCPhotoInfo> selectedPics,
                                   Handler handler, RequestCallback<FCBaseRespInfo> deleteAlbumCover) {
        Map<String, String> mUserInfo = FCLoginBiz.getUsrTokenId(context);
        if (mUserInfo != null) {
            String user_id = mUserInfo.get("user_id");
            String token_id = mUserInfo.get("access_token");

            //获取 要删除的照片的id 用，隔开
            StringBuilder delPhotoStr = new StringBuilder();
            if (selectedPics != null && selectedPics.size() > 0) {
                for (FCPhotoInfo photoInfo : selectedPics) {
                    // Photos with a null id are skipped. If every selected photo lacks an id, the
                    // builder stays empty and the user gets the selection toast.
                    if (photoInfo.mPhoto_id != null) {
                        delPhotoStr.append(photoInfo.mPhoto_id).append(",");
                    }
                }

                if (delPhotoStr.length() == 0) {
                    ToastUtils.showToast(context, "请选择图片");
                    return;
                }
                //去掉最后一个","
                delPhotoStr.deleteCharAt(delPhotoStr.lastIndexOf(","));
                String delStr = delPhotoStr.toString();
                // The count sent is the number of comma-separated pieces: "12,34" gives 2, and a
                // single id with no comma gives 1.
                if (delStr.contains(",")) {
                    String[] strings = delPhotoStr.toString().split(",");
                    FCAlbumBiz.deletePhoto(user_id, token_id, delStr, strings.length, handler,
                            deleteAlbumCover);
                } else {
                    FCAlbumBiz.deletePhoto(user_id, token_id, delStr, 1, handler, deleteAlbumCover);
                }

            } else {
                ToastUtils.showToast(context, "请选择图片");
            }
        } else {
            ToastUtils.showToast(context, "user_id,token不存在");
        }
    }

    /**
     * 删除照片
     *
     * @param context          上下文
     * @param photoIds         要删除的照片的id,以 , 隔开
     * @param handler          appHandler
     * @param deleteAlbumCover 删除结果的回调
     */
    public static void deletePhoto(Context context, String photoIds, Handler handler,
                                   RequestCallback<FCBaseRespInfo> deleteAlbumCover) {
        Map<String, String> mUserInfo = FCLoginBiz.getUsrTokenId(context);
        if (mUserInfo != null) {
            if (photoIds != null) {
                String user_id = mUserInfo.get("user_id");
                String token_id = mUserInfo.get("access_token");


                // photoIds is passed on unchanged. The count comes from split, so "5,,6" counts 3
                // and an empty string counts 1.
                if (photoIds.contains(",")) {
                    String[] strings = photoIds.split(",");
                    FCAlbumBiz.deletePhoto(user_id, token_id, photoIds, strings.length, handler,
                            deleteAlbumCover);
                } else {
                    FCAlbumBiz.deletePhoto(user_id, token_id, photoIds, 1, handler, deleteAlbumCover);
                }

            } else {
                // Only a null photoIds reaches this toast; an empty string is still sent to the
                // server.
                ToastUtils.showToast(context, "图片不存在");
            }
        } else {
            ToastUtils.showToast(context, "user_id,token不存在");
        }
    }
}
