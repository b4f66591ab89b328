/*
 * Serializable flags shared by message entities; FCSysIMInfo extends it, but its decoder leaves
 * these fields at their defaults.
 */
package cn.garmevio.facechatlib.IM.entity;

import java.io.Serializable;

public class CommonEntity implements Serializable
{
    public long dbTime;
    public boolean is_stranger;
    public boolean is_show_replyBtn;
    public int is_friend_blocked;
    public String medal;
    public boolean is_im_msg; //是否集成im的消息
}
