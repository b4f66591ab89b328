/*
 * Wraps an optional ReqListener and forwards each of its six events with the same arguments. A
 * null listener makes every call a no-op, so request code can fire events without its own null
 * check.
 */
package cn.garmevio.api.listener;

import cn.garmevio.api.BaseRespInfo;

import retrofit2.Call;

/**
 * 回调代理者，把请求结果转发给 ReqListener（为空时忽略）
 */
public class ReqCallbackHost<T extends BaseRespInfo> {
    /**
     * Set only by the constructor and may be null; each forwarding method checks it before calling
     * through.
     */
    private ReqListener<T> reqListener;

    public ReqCallbackHost(ReqListener<T> reqListener) {
        this.reqListener = reqListener;
    }

    /**
     * 网络不可用
     */
    public void networkInvalid() {
        if (reqListener != null) {
            reqListener.networkInvalid();
        }
    }


    /**
     * 请求前的一些操作
     */
    public void onPreRequest() {
        if (reqListener != null) {
            reqListener.onPreRequest();
        }
    }

    public void onExpire() {
        if (reqListener != null) {
            reqListener.onExpire();
        }
    }

    public void onSuccess(T result) {
        if (reqListener != null) {
            reqListener.onSuccess(result);
        }
    }

    public void onException(int code, String msg) {
        if (reqListener != null) {
            reqListener.onException(code, msg);
        }
    }

    public void onFailure(Call call, Throwable t) {
        if (reqListener != null) {
            reqListener.onFailure(call, t);
        }
    }

}
