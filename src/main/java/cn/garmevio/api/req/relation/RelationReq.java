/*
 * Adds, removes, lists and counts a user's relations of one kind, and clears all relations of a
 * kind. Each method builds a form map with user_id, access_token and the numeric type_id from
 * RelationType. It then posts the map to a RelationUri path through ApiReq.post, with the listener
 * and a response class. None of these methods return the Call that ApiReq.post produces.
 */
package cn.garmevio.api.req.relation;

import android.text.TextUtils;

import cn.garmevio.api.ApiReq;
import cn.garmevio.api.BaseRespInfo;
import cn.garmevio.api.listener.ReqListener;

import java.util.HashMap;
import java.util.Map;

public class RelationReq {

    public static void addRelation(String userId, String accessToken, RelationType type, String poseId, ReqListener<BaseRespInfo> reqListener) {
        Map<String, String> param = new HashMap<>();
        param.put("user_id", userId);
        param.put("access_token", accessToken);
        param.put("type_id", type.getType() + "");
        // A null id becomes the text "null" through the string concatenation.
        param.put("object_id", poseId + "");

        ApiReq.post(RelationUri.RELATION_ADD, param, reqListener, BaseRespInfo.class);
    }

    public static void delRelation(String userId, String accessToken, RelationType type, String poseId, ReqListener<BaseRespInfo> reqListener) {
        Map<String, String> param = new HashMap<>();
        param.put("user_id", userId);
        param.put("access_token", accessToken);
        param.put("type_id", type.getType() + "");
        param.put("object_id", poseId + "");
        ApiReq.post(RelationUri.RELATION_DEL, param, reqListener, BaseRespInfo.class);
    }

    public static void getRelations(String userId, String accessToken, RelationType type, int page, int length, ReqListener<RelationInfos> reqListener) {
        // Empty sort values and zero times make the full overload leave those filters out of the
        // request.
        getRelations(userId, accessToken, type, page, length, "", "", 0, 0, reqListener);
    }

    /**
     * 获取收藏、下载数量
     *
     * @param userId
     * @param accessToken
     * @param type
     * @param reqListener
     */
    public static void getRelationCount(String userId, String accessToken, RelationType type,
                                        ReqListener<RelationCountInfo> reqListener) {
        Map<String, String> param = new HashMap<>();
        param.put("user_id", userId);
        param.put("access_token", accessToken);
        param.put("type_id", type.getType() + "");
        // Uses the same endpoint as the list request, but sets b_select_count and sends no paging
        // fields. The reply is parsed as RelationCountInfo.
        param.put("b_select_count", "true");
        ApiReq.post(RelationUri.RELATION_GET_LIST, param, reqListener, RelationCountInfo.class);
    }

    public static void getRelations(String userId, String accessToken, RelationType type, int page, int length, String sortFiled
            , String sortWay, int maxTime, int minTime, ReqListener<RelationInfos> reqListener) {
        Map<String, String> param = new HashMap<>();
        param.put("user_id", userId);
        param.put("access_token", accessToken);
        param.put("type_id", type.getType() + "");
        param.put("page", page + "");
        param.put("length", length + "");

        // Optional filters are sent only when set: sort fields when neither null nor empty, and
        // times when nonzero. A bound of 0 therefore cannot be sent.
        if (!TextUtils.isEmpty(sortFiled)) param.put("sort_field", sortFiled);
        if (!TextUtils.isEmpty(sortWay)) param.put("sort_way", sortWay);
        if (maxTime != 0) param.put("max_time", maxTime + "");
        if (minTime != 0) param.put("min_time", minTime + "");
        ApiReq.post(RelationUri.RELATION_GET_LIST, param, reqListener, RelationInfos.class);
    }

    public static void delAllRelations(String userId, String accessToken, RelationType type, ReqListener<BaseRespInfo> reqListener) {
        Map<String, String> param = new HashMap<>();
        param.put("user_id", userId);
        param.put("access_token", accessToken);
        param.put("type_id", type.getType() + "");
        // No object_id is sent, unlike delRelation; only the user and the type are given.
        ApiReq.post(RelationUri.RELATION_DEL_ALL_REL, param, reqListener, BaseRespInfo.class);
    }


    /**
     * Maps each relation kind to the type_id sent to the server, e.g. MY_FAVORITE is sent as "11".
     */
    public enum RelationType {
        MY_FAVORITE(11), //收藏

        RESUME_DOWNLOAD(12);

        RelationType(int type) {
            this.type = type;
        }

        private int type;

        public int getType() {
            return this.type;
        }

        /**
         * Changes the value on the shared enum constant, so every later request using that
         * constant sends the new code.
         */
        public void setType(int type) {
            this.type = type;
        }


    }

}
