package cn.garmevio.message.swipe;

/**
 * A row whose swipe menu can be closed; handed to OnSwipeMenuItemClickListener.
 */
public interface Closeable {

    void smoothCloseMenu();
}
