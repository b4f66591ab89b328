/*
 * Names the two camera directions, back and front, as enum values.
 */
package cn.garmevio.facechatlib.qrcode.camera;

public enum  CameraFacing {
    BACK,// 后置摄像头
    FRONT// 前置摄像头
}
