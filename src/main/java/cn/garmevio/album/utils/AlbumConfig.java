/*
 * Holds the album API endpoints and the app identity. The four URLs are read from the FCBizConfig
 * singleton once, when the class is first loaded, while APP_VERSION stays null until init is
 * called with a Context.
 */
package cn.garmevio.album.utils;

import android.content.Context;

import cn.garmevio.facechatlib.FCLogin.FCBizConfig;
import cn.garmevio.system.SysConfig;

/**
 * 本地相册常量
 *
 */
public class AlbumConfig {
    public static String APP_VERSION;
    public static final String APP_NAME = "facechat_app_android";

    public static String GET_PHOTOS = FCBizConfig.getInstance().getPhotoListAPi();
    public static String UPLOAD_PHOTO = FCBizConfig.getInstance().getUploadPhotoApi();
    public static String DELETE_PHOTO = FCBizConfig.getInstance().getDeletePhotoApi();
    public static String GET_ALIYUN_TOKEN = FCBizConfig.getInstance().getAliYunTokenApi();

    public static void init(Context ctx){
        APP_VERSION = SysConfig.GetAppVerNoSuffix(ctx);
    }

}
