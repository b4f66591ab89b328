/*
 * Callback contract handing over two lists, typed T and G, together.
 */
package cn.garmevio.contacts.callback;

import java.util.List;

/**
 * @descrip 请求回调接口，包含双参数列表<T, G>
 */
public interface MyRequestCallback<T, G> {
    void callback(List<T> list1, List<G> list2);
}
