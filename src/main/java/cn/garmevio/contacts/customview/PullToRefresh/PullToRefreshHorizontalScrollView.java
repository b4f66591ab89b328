/*
 * Gives PullToRefreshBase a horizontal scroll view with its scroll bar hidden, and the two edge
 * tests it asks for. A pull may start only when the view is scrolled fully to the left, and an end
 * pull only when it is scrolled to its right limit.
 */
package cn.garmevio.contacts.customview.PullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView pulled right at its left edge or left at its right edge.
 */
public class PullToRefreshHorizontalScrollView extends PullToRefreshBase<HorizontalScrollView> {

    public PullToRefreshHorizontalScrollView(Context context) {
        super(context);
    }

    public PullToRefreshHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Orientation getPullOrientation() {
        return Orientation.HORIZONTAL;
    }

    @Override
    protected HorizontalScrollView createRefreshableView(Context context, AttributeSet attrs) {
        HorizontalScrollView scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        return scrollView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        // A scroll offset of 0 means the left edge is showing.
        return mRefreshableView.getScrollX() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        View child = mRefreshableView.getChildAt(0);
        // The right limit is the child width minus the view width. For example, a 1000-wide child
        // in a 400-wide view is at its end from scrollX 600. With no child at all, the view counts
        // as being at its end.
        return child == null || mRefreshableView.getScrollX() >= child.getWidth() - mRefreshableView.getWidth();
    }
}
