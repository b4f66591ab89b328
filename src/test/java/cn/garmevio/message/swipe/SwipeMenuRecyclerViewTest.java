/*
 * Puts a SwipeMenuRecyclerView with a three-row adapter in a bare activity. Rows of view type 0
 * (positions 0 and 1) get a right menu of two 80 px items, and the row of type 1 (position 2) gets
 * none. The creator and listeners are set before the adapter, so rows are built with their menus.
 * The click and menu-state listeners each append a string to mEvents, and each test compares the
 * whole list. One test opens a menu by code and clicks an item; the other drives a swipe and a tap
 * with raw touch events.
 */
package cn.garmevio.message.swipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.garmevio.message.swipe.touch.IOnMenuStateListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Rows get the menus the creator builds for their view type; a click on a menu item reports
 * the row, the item and the side, as MsgListPage, MyContactsPage and EditStatusPage read them.
 */
@RunWith(RobolectricTestRunner.class)
public class SwipeMenuRecyclerViewTest {

    private SwipeMenuRecyclerView mList;
    /**
     * Holds "open <state>" from the menu-state listener and "click <row> <item> <side>" from the
     * item listener, in the order they fired.
     */
    private final List<String> mEvents = new ArrayList<>();

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }

    static class Adapter extends SwipeMenuAdapter<Holder> {
        @Override
        public int getItemCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // Only position 2 has view type 1.
            return position == 2 ? 1 : 0;
        }

        @Override
        public View onCreateContentView(ViewGroup parent, int viewType) {
            TextView text = new TextView(parent.getContext());
            // Each row is 100 px tall, so y = 150 falls in row 1 (100 to 200) and y = 20 in row 0.
            text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            return text;
        }

        @Override
        public Holder onCompatCreateViewHolder(View realContentView, int viewType) {
            return new Holder(realContentView);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
        }
    }

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mList = new SwipeMenuRecyclerView(activity);
        mList.setLayoutManager(new LinearLayoutManager(activity));
        mList.setSwipeMenuCreator(new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
                // View type 1 gets no items, so its rows are left with no menu at all.
                if (viewType == 0) {
                    // Two items of width 80 make the right menu 160 px wide, as the first test
                    // asserts.
                    swipeRightMenu.addMenuItem(new SwipeMenuItem(mList.getContext()).setText("屏蔽").setWidth(80)
                            .setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(Color.YELLOW)));
                    swipeRightMenu.addMenuItem(new SwipeMenuItem(mList.getContext()).setText("删除").setWidth(80)
                            .setTextColor(Color.WHITE).setTextSize(16));
                }
            }
        });
        mList.setSwipeMenuItemClickListener(new OnSwipeMenuItemClickListener() {
            @Override
            public void onItemClick(Closeable closeable, int adapterPosition, int menuPosition, int direction) {
                // The menu is closed before the click is recorded, which is why "open false" comes
                // ahead of the click event.
                closeable.smoothCloseMenu();
                mEvents.add("click " + adapterPosition + " " + menuPosition + " " + direction);
            }
        });
        mList.setOnMenuChangeListener(new IOnMenuStateListener() {
            @Override
            public void onMenuStateChange(boolean isMenuOpen) {
                mEvents.add("open " + isMenuOpen);
            }
        });
        mList.setAdapter(new Adapter());
        // An 800 px tall list fits all three 100 px rows, so each has a view holder.
        activity.setContentView(mList, new ViewGroup.LayoutParams(480, 800));
        // Idling runs the pending layout; before it, the rows have no view holders.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ViewGroup row(int position) {
        return (ViewGroup) mList.findViewHolderForAdapterPosition(position).itemView;
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Events go through the list's dispatchTouchEvent so its own interception sees the
        // gesture, as a real finger would.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        mList.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void menuItemClickReportsRowItemAndSide() {
        ViewGroup row = row(1);
        // content, left menu, right menu
        ViewGroup rightMenu = (ViewGroup) row.getChildAt(2);
        assertEquals(2, rightMenu.getChildCount());
        assertEquals(160, rightMenu.getWidth());

        // Opening row 1's right menu fires "open true".
        mList.smoothOpenRightMenu(1);
        rightMenu.getChildAt(1).performClick();

        // The click on item 1 of row 1 reports side -1 for the right menu.
        assertEquals("[open true, open false, click 1 1 -1]", mEvents.toString());
    }

    @Test
    public void swipeOpensTheMenuAndATapElsewhereClosesIt() {
        // A 150 px leftward drag on row 1 (from x 400 to 250, at y about 150) opens its right
        // menu.
        touch(MotionEvent.ACTION_DOWN, 400, 150);
        touch(MotionEvent.ACTION_MOVE, 340, 152);
        touch(MotionEvent.ACTION_MOVE, 250, 152);
        touch(MotionEvent.ACTION_UP, 250, 152);
        assertEquals("[open true]", mEvents.toString());

        // A tap on row 0, outside the open menu, closes it and fires "open false".
        touch(MotionEvent.ACTION_DOWN, 100, 20);
        touch(MotionEvent.ACTION_UP, 100, 20);
        assertEquals("[open true, open false]", mEvents.toString());

        // The row of view type 1 got no menu, so it is the plain content view.
        assertTrue(mList.findViewHolderForAdapterPosition(2).itemView instanceof TextView);
    }
}
