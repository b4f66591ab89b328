/*
 * Relative endpoint paths that UserReq hands to ApiReq.post, one per user operation; none has a
 * leading slash.
 */
package cn.garmevio.api.req.user;

public interface UserUri {
    /**
     * 获取用户信息
     */
    String USER_GET_USER_INFO = "User/GetUserInfo";

    /**
     * 更新用户信息
     */
    String USER_UPDATE_USER_INFO = "User/UpdateUserInfo";

    /**
     * 美颜账户转换账号
     */
    String USER_CHANGE_TO_POCO_ID = "User/ChangeToPocoID";

    /**
     * 发表到世界
     */
    String USER_PUBLISH_WORLD_ARTICLE = "User/PublishWorldArticle";
}
