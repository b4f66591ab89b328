/*
 * Callback contract handing over one list of T, shaped like MyRequestCallback1.
 */
package cn.garmevio.contacts.callback;

import java.util.List;

public interface NoticeRequestCallback<T> {
    void callback(List<T> list1);
}
