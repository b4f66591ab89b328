package cn.garmevio.message.swipe;

public interface SwipeMenuCreator {

    /**
     * Called once for each new row of the given view type; items added to swipeRightMenu show
     * when the row is swiped left, those of swipeLeftMenu when it is swiped right.
     */
    void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType);
}
