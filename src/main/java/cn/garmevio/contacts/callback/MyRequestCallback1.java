/*
 * Callback contract handing over a single list of T in one call.
 */
package cn.garmevio.contacts.callback;

import java.util.List;

public interface MyRequestCallback1<T> {
    void callback(List<T> list1);
}
