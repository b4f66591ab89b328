/*
 * Gives every ReqListener method an empty body, so a subclass or anonymous instance overrides only
 * the events it needs. Any event it does not override, exceptions and failures included, is
 * silently dropped.
 */
package cn.garmevio.api.listener;

import cn.garmevio.api.BaseRespInfo;

import retrofit2.Call;

/**
 * 简单请求，不处理任何Exception&Failure
 */
public class SimpleReqListener<T extends BaseRespInfo> implements ReqListener<T> {
    @Override
    public void networkInvalid() {

    }

    @Override
    public void onPreRequest() {

    }

    @Override
    public void onExpire() {

    }

    @Override
    public void onSuccess(T result) {

    }

    @Override
    public void onException(int code, String msg) {

    }

    @Override
    public void onFailure(Call call, Throwable t) {

    }
}
