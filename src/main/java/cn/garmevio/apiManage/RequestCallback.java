/*
 * Single-method generic callback that hands one value of type T to its implementer.
 */
package cn.garmevio.apiManage;

//模板回调接口
public interface RequestCallback<T> {
    void callback(T t);
}
