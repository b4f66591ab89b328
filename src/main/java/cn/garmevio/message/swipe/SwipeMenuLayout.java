package cn.garmevio.message.swipe;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.OverScroller;
import android.widget.TextView;

/**
 * A row of a SwipeMenuRecyclerView: the adapter's content view, with the right menu laid out past
 * its right edge and the left menu before its left edge. Scrolling the row to the right
 * (scrollX > 0) shows the right menu, to the left the left menu.
 */
class SwipeMenuLayout extends ViewGroup implements Closeable {

    private static final int DURATION = 200;

    private final SwipeMenuRecyclerView mRecyclerView;
    private final View mContentView;
    private final LinearLayout mLeftMenuView;
    private final LinearLayout mRightMenuView;
    private final OverScroller mScroller;
    private boolean mOpen;

    SwipeMenuLayout(SwipeMenuRecyclerView recyclerView, View contentView, SwipeMenu leftMenu, SwipeMenu rightMenu) {
        super(recyclerView.getContext());
        mRecyclerView = recyclerView;
        mContentView = contentView;
        mScroller = new OverScroller(getContext());
        ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        int height = lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height;
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        addView(contentView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        mLeftMenuView = createMenuView(leftMenu, SwipeMenuRecyclerView.LEFT_DIRECTION);
        mRightMenuView = createMenuView(rightMenu, SwipeMenuRecyclerView.RIGHT_DIRECTION);
        addView(mLeftMenuView);
        addView(mRightMenuView);
    }

    private LinearLayout createMenuView(SwipeMenu menu, final int direction) {
        Context context = getContext();
        LinearLayout menuView = new LinearLayout(context);
        menuView.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < menu.getMenuItems().size(); i++) {
            SwipeMenuItem item = menu.getMenuItems().get(i);
            LinearLayout itemView = new LinearLayout(context);
            itemView.setOrientation(LinearLayout.VERTICAL);
            itemView.setGravity(Gravity.CENTER);
            itemView.setBackground(item.getBackground());
            itemView.setLayoutParams(new LinearLayout.LayoutParams(item.getWidth(), item.getHeight()));
            if (item.getImage() != null) {
                ImageView image = new ImageView(context);
                image.setImageDrawable(item.getImage());
                itemView.addView(image);
            }
            if (item.getText() != null && item.getText().length() > 0) {
                TextView text = new TextView(context);
                text.setText(item.getText());
                text.setGravity(Gravity.CENTER);
                text.setTextColor(item.getTextColor());
                if (item.getTextSize() > 0) {
                    text.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTextSize());
                }
                itemView.addView(text);
            }
            final int menuPosition = i;
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRecyclerView.onMenuItemClick(SwipeMenuLayout.this, menuPosition, direction);
                }
            });
            menuView.addView(itemView);
        }
        return menuView;
    }

    View getContentView() {
        return mContentView;
    }

    int getLeftMenuWidth() {
        return mLeftMenuView.getMeasuredWidth();
    }

    int getRightMenuWidth() {
        return mRightMenuView.getMeasuredWidth();
    }

    boolean isMenuOpen() {
        return mOpen;
    }

    /**
     * True when x (in this row's coordinates, ignoring the scroll) falls on the shown menu.
     */
    boolean isOnMenu(float x) {
        int scroll = getScrollX();
        return (scroll > 0 && x >= getWidth() - scroll) || (scroll < 0 && x < -scroll);
    }

    /**
     * Moves the row to scrollX, kept within the menus' widths.
     */
    void dragTo(int scrollX) {
        mScroller.forceFinished(true);
        scrollTo(Math.max(-getLeftMenuWidth(), Math.min(getRightMenuWidth(), scrollX)), 0);
    }

    /**
     * After a drag: opens the side that shows more than half, else closes.
     */
    void settle() {
        int scroll = getScrollX();
        if (scroll > 0 && scroll * 2 >= getRightMenuWidth()) {
            smoothScrollTo(getRightMenuWidth());
        } else if (scroll < 0 && -scroll * 2 >= getLeftMenuWidth()) {
            smoothScrollTo(-getLeftMenuWidth());
        } else {
            smoothScrollTo(0);
        }
    }

    void smoothOpenRightMenu() {
        smoothScrollTo(getRightMenuWidth());
    }

    @Override
    public void smoothCloseMenu() {
        smoothScrollTo(0);
    }

    /**
     * Closes at once, without animation.
     */
    void closeMenu() {
        mScroller.forceFinished(true);
        scrollTo(0, 0);
        setOpen(false);
    }

    private void smoothScrollTo(int x) {
        mScroller.forceFinished(true);
        int dx = x - getScrollX();
        if (dx == 0) {
            setOpen(x != 0);
            return;
        }
        mScroller.startScroll(getScrollX(), 0, dx, 0, DURATION);
        setOpen(x != 0);
        postInvalidateOnAnimation();
    }

    private void setOpen(boolean open) {
        if (mOpen != open) {
            mOpen = open;
            mRecyclerView.onMenuStateChange(this, open);
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChild(mContentView, widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? mContentView.getMeasuredWidth() : MeasureSpec.getSize(widthMeasureSpec);
        int height = mContentView.getMeasuredHeight();
        int menuHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        int menuWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mLeftMenuView.measure(menuWidthSpec, menuHeightSpec);
        mRightMenuView.measure(menuWidthSpec, menuHeightSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        mContentView.layout(0, 0, width, height);
        mLeftMenuView.layout(-mLeftMenuView.getMeasuredWidth(), 0, 0, height);
        mRightMenuView.layout(width, 0, width + mRightMenuView.getMeasuredWidth(), height);
    }

    @Override
    protected void onDetachedFromWindow() {
        closeMenu();
        super.onDetachedFromWindow();
    }
}
