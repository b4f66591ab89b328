/*
 * Posts album requests and decodes their replies. Each method wraps the template map and the
 * per-user map as JSON objects, sends both to the given endpoint through ServerJsonUtil.post, logs
 * the raw reply and hands it to the matching entity decoder. getFolderList is the only method that
 * checks for an empty reply before decoding.
 */
package cn.garmevio.storage2;

import android.text.TextUtils;
import android.util.Log;

import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.apiManage.utils.ServerJsonUtil;
import cn.garmevio.storage2.entity.FolderInfos;
import cn.garmevio.storage2.entity.PhotoInfo;
import cn.garmevio.storage2.entity.PhotoInfos;
import cn.garmevio.storage2.entity.VolumeInfo;

import java.util.Map;

import org.json.JSONObject;

public class AlbumUtils {

    private static final String TAG = "AlbumUtils";

    /**
     * Returns null for a null or empty reply and skips FolderInfos.decode. Otherwise it returns
     * whatever the decoder produces.
     */
    public static FolderInfos getFolderList(String api, Map getTemp, Map getOnly){

        FolderInfos folderInfos = null;
        JSONObject getTempJson = new JSONObject(getTemp);
        JSONObject getOnlyJson = new JSONObject(getOnly);
        String tempResult = ServerJsonUtil.post(api,getTempJson,getOnlyJson);
        // Logs the full raw reply at debug level before any decoding.
        Log.d(TAG, "getFolderList: the result json -> " + tempResult);

        if (TextUtils.isEmpty(tempResult)||tempResult.length()==0) return folderInfos;

        folderInfos = FolderInfos.decode(tempResult);
        return folderInfos;
    }


    /***
     * 获取图片信息
     * @param api
     * @param getTemp
     * @param getOnly
     * @return
     */
    public static PhotoInfo getPhotoInfo(String api, Map getTemp, Map getOnly){

        JSONObject getTempJson = new JSONObject(getTemp);
        JSONObject getOnlyJson = new JSONObject(getOnly);
        String tempResult = ServerJsonUtil.post(api,getTempJson,getOnlyJson);
        Log.d(TAG, "getPhotoInfo: the result json -> " + tempResult);
        // The reply goes to the decoder as is, even when it is null or empty, so PhotoInfo.decode
        // decides what that case yields.
        PhotoInfo res = PhotoInfo.decode(tempResult);

        return res;
    }

    /***
     * 获取容量信息
     * @param api
     * @param getTemp
     * @param getOnly
     * @return
     */
    public static VolumeInfo getVolume(String api, Map getTemp, Map getOnly){

        JSONObject getTempJson = new JSONObject(getTemp);
        JSONObject getOnlyJson = new JSONObject(getOnly);
        String tempResult = ServerJsonUtil.post(api,getTempJson,getOnlyJson);
        Log.d(TAG, "getPhotoInfo: the result json -> " + tempResult);
        // As with getPhotoInfo, VolumeInfo.decode receives the reply without any empty check.
        VolumeInfo res = VolumeInfo.decode(tempResult);

        return res;
    }

    public static PhotoInfos getPhotoList(String api, Map getTemp, Map getOnly){

        JSONObject getTempJson = new JSONObject(getTemp);
        JSONObject getOnlyJson = new JSONObject(getOnly);
        String tempResult = ServerJsonUtil.post(api,getTempJson,getOnlyJson);
        Log.d(TAG, "getPhotoInfoList: the result json -> " + tempResult);
        // PhotoInfos.decode receives the raw reply directly; there is no empty check first.
        PhotoInfos photoInfos = PhotoInfos.decode(tempResult);

        return photoInfos;
    }

    /**
     * Shared by every write operation in AlbumRequest. The caller gets whatever
     * decodeBaseResponseInfo makes of the reply, including a null or empty one.
     */
    public static BaseResponseInfo folderTool(String api, Map getTemp, Map getOnly){
        JSONObject getTempJson = new JSONObject(getTemp);
        JSONObject getOnlyJson = new JSONObject(getOnly);
        String res = ServerJsonUtil.post(api, getTempJson, getOnlyJson);
        Log.d(TAG, "folderTool: the result json -> " + res);
        return BaseResponseInfo.decodeBaseResponseInfo(res);
    }

    /**
     * Follows the same post, log and decode path as folderTool, but with its own log label.
     * AlbumRequest's folder creation goes through folderTool, not through this method.
     */
    public static BaseResponseInfo createFolder(String api, Map getTemp, Map getOnly){

        JSONObject getTempJson = new JSONObject(getTemp);
        JSONObject getOnlyJson = new JSONObject(getOnly);
        String tempResult = ServerJsonUtil.post(api,getTempJson,getOnlyJson);
        Log.d(TAG, "createFolder: the result json -> " + tempResult);
        BaseResponseInfo res = BaseResponseInfo.decodeBaseResponseInfo(tempResult);

        return res;
    }

}
