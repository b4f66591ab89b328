/*
 * Callback contract typed by the response class, with one method per request event. Success
 * carries the parsed BaseRespInfo subclass, and failure carries the Retrofit Call with its
 * Throwable.
 */
package cn.garmevio.api.listener;

import cn.garmevio.api.BaseRespInfo;

import retrofit2.Call;

/**
 * 请求回调事件统一处理接口
 */
public interface ReqListener<T extends BaseRespInfo> {

    /**
     * 网络不可用
     */
    void networkInvalid();

    /**
     * 请求前的一些操作
     */
    void onPreRequest();

    void onExpire();

    /**
     * 请求成功
     */
    void onSuccess(T result);

    /**
     * 请求异常
     */
    void onException(int code, String msg);

    /**
     * 请求失败
     */
    void onFailure(Call call, Throwable t);
}
