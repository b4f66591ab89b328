/*
 * Pairs a member id with that member's AVView from the Tencent AV SDK.
 */
package cn.garmevio.live.util;

import com.tencent.av.sdk.AVView;

public class VideoMemberInfo
{
    public String id;
    public AVView avView;
}
