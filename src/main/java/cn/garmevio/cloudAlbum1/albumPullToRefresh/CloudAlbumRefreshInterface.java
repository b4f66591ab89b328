/*
 * Declares three no-argument callbacks with no shared state or required call order.
 */
package cn.garmevio.cloudAlbum1.albumPullToRefresh;

public interface CloudAlbumRefreshInterface {
       public void isRefresh();
       public void isLoad();
       public void IsLoadOver();
}
