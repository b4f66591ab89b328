/*
 * Generic callback interface with three hooks: one receives a T value, two take no arguments.
 */
package cn.garmevio.apiManage;

//模板接口
public interface AlbumDataCallBack<T> {
    void  callback(T t);
    void  noDataComeBack();
    void  comeBackMain();
}
