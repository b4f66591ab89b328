/*
 * Builds form parameters for each user endpoint and passes them to ApiReq.post, together with a
 * path from UserUri and the class to parse the reply into. Every call puts user_id and
 * access_token first, then any keys specific to that endpoint. The outcome is delivered through
 * the supplied ReqListener, typed to match the parse class.
 */
package cn.garmevio.api.req.user;

import cn.garmevio.api.ApiReq;
import cn.garmevio.api.listener.ReqListener;

import java.util.HashMap;
import java.util.Map;

public class UserReq {

    /**
     * 获取用户信息
     */
    public static void getUserInfo(String userId, String accessToken,
            ReqListener<UserInfo> reqListener) {
        Map<String, String> param = new HashMap<>();
        param.put("user_id", userId);
        param.put("access_token", accessToken);
        ApiReq.post(UserUri.USER_GET_USER_INFO, param, reqListener, UserInfo.class);
    }

    /**
     * 更新用户信息
     */
    public static void updateUserInfo(String userId, String accessToken, UserInfo userInfo,
            ReqListener<UserInfo> reqListener) {
        Map<String, String> param = new HashMap<>();
        param.put("user_id", userId);
        param.put("access_token", accessToken);
        // With a null userInfo, only the id and token are posted. Otherwise every listed profile
        // key is put even when its getter returns null, since HashMap accepts null values.
        if (userInfo != null) {
            // These keys match UserInfo's @SerializedName names, so an update uses the same wire
            // names as a read. userId goes in only as user_id above, and isRubbish, isDel, credit
            // and locationIdTree are not sent.
            param.put("nickname", userInfo.getNickname());
            param.put("user_icon", userInfo.getAvatarUrl());
            param.put("sex", userInfo.getSex());
            param.put("mobile", userInfo.getMobile());
            param.put("zone_num", userInfo.getZoneNum());
            param.put("signature", userInfo.getSignature());
            param.put("birthday_year", userInfo.getBirYear());
            param.put("birthday_month", userInfo.getBirMonth());
            param.put("birthday_day", userInfo.getBirtDay());
            param.put("location_id", userInfo.getLocationId());
            param.put("user_space", userInfo.getSpaceBgUrl());
        }
        ApiReq.post(UserUri.USER_UPDATE_USER_INFO, param, reqListener, UserInfo.class);
    }

    /**
     * 美颜账户转换账号
     */
    public static void changeBeautyIdToPocoId(String userId, String accessToken,
            ReqListener<PocoUserInfo> reqListener) {
        Map<String, String> param = new HashMap<>();
        param.put("user_id", userId);
        param.put("access_token", accessToken);
        // The reply is parsed as PocoUserInfo rather than UserInfo.
        ApiReq.post(UserUri.USER_CHANGE_TO_POCO_ID, param, reqListener, PocoUserInfo.class);
    }

    /**
     * 发表到世界
     */
    public static void publishArticleToWorld(String userId, String accessToken, String pocoId,
            String imgUrl, String content, ReqListener<PocoUserInfo> reqListener) {
        Map<String, String> param = new HashMap<>();
        param.put("user_id", userId);
        param.put("access_token", accessToken);
        param.put("poco_id", pocoId);
        param.put("img_url", imgUrl);
        param.put("content", content);
        // This reply is also parsed into PocoUserInfo, the same type the account conversion
        // returns.
        ApiReq.post(UserUri.USER_PUBLISH_WORLD_ARTICLE, param, reqListener,
                PocoUserInfo.class);
    }
}
