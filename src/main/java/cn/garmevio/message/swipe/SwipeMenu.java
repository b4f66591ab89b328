package cn.garmevio.message.swipe;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one side of a row's menu, in the order they were added.
 */
public class SwipeMenu {

    private final List<SwipeMenuItem> mItems = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }
}
