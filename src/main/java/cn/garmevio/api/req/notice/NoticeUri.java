/*
 * String constants for the endpoint paths of the unread-count and notice-list requests.
 */
package cn.garmevio.api.req.notice;

public interface NoticeUri {
    /**
     * 获取未读消息数
     */
    String UN_READ_COUNT = "Notice/unreadcount";

    /**
     * 获取消息列表
     */
    String GET_NOTICE_LIST = "Notice/GetNoticeList";
}
