package cn.garmevio.message.swipe.touch;

public interface OnItemMoveListener {

    /**
     * Called at each step of a drag started by SwipeMenuRecyclerView.startDrag; true when the
     * listener moved the item in its adapter.
     */
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
