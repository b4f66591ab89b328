package cn.garmevio.contacts.entity;

/**
 * Reply of a request answered by a status and an int result (delete friend, set remark, the
 * user-status settings): the common envelope of BaseEntityInfo.
 */
public class DeleteFriendInfo extends BaseEntityInfo {
}
