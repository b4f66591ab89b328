package cn.garmevio.message.swipe;

public interface OnSwipeMenuItemClickListener {

    /**
     * menuPosition counts the items in the order they were added to the menu; direction is
     * SwipeMenuRecyclerView.RIGHT_DIRECTION (-1) or LEFT_DIRECTION (1).
     */
    void onItemClick(Closeable closeable, int adapterPosition, int menuPosition, int direction);
}
