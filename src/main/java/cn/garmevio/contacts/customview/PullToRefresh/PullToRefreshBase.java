/*
 * Lays out a header loading layout, the refreshable view and a footer loading layout in a line
 * along the pull axis, with both ends at zero size. onInterceptTouchEvent takes a drag once it
 * passes the touch slop toward an end that the mode allows and the subclass reports as ready.
 * onTouchEvent then sizes that end to half the travel and tells it whether a release would
 * refresh. A release past the threshold holds the end open at threshold size, sets mRefreshing
 * (which passes all touches through), and calls the listener; onRefreshComplete closes both ends.
 */
package cn.garmevio.contacts.customview.PullToRefresh;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.garmevio.contacts.customview.PullToRefresh.internal.MyFooterLoadingLayout;

/**
 * A view (getRefreshableView) that can be pulled past its start or its end to ask for a refresh.
 * A LoadingLayoutBase shows at each end; a release past its size calls the listener, and the
 * caller ends the refresh with onRefreshComplete. Views put inside it in a layout go into the
 * refreshable view.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        /**
         * True for the modes that let the start end be pulled.
         */
        boolean showStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean showEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public enum Orientation {
        VERTICAL, HORIZONTAL
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** A pull shows half the finger's travel. */
    static final float FRICTION = 2.0f;

    /**
     * createRefreshableView is called from this class's constructor, so it runs before the
     * subclass's own field initialisers.
     */
    protected T mRefreshableView;
    protected LoadingLayoutBase mHeaderLayout;
    protected LoadingLayoutBase mFooterLayout;
    protected Mode mMode = Mode.PULL_FROM_START;
    protected OnRefreshListener<T> mOnRefreshListener;
    protected OnRefreshListener2<T> mOnRefreshListener2;
    protected boolean mRefreshing;
    protected boolean mBeingDragged;
    /** Which end is pulled: true the start, false the end. */
    protected boolean mPullingStart;
    protected float mDownPos;
    protected int mPullSize;
    protected final int mTouchSlop;
    /**
     * This flag stays false while the constructor adds its own three children, so those go to this
     * layout; every later addView goes into the refreshable view.
     */
    protected boolean mInited;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setOrientation(getPullOrientation() == Orientation.VERTICAL ? VERTICAL : HORIZONTAL);
        mRefreshableView = createRefreshableView(context, attrs);
        mHeaderLayout = new MyFooterLoadingLayout(context);
        mFooterLayout = new MyFooterLoadingLayout(context);
        // The order header, refreshable, footer puts the loading layouts at the two ends, and
        // weight 1 gives the refreshable view all the space they leave.
        super.addView(mHeaderLayout, -1, endParams());
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f);
        super.addView(mRefreshableView, -1, lp);
        super.addView(mFooterLayout, -1, endParams());
        mInited = true;
    }

    protected LayoutParams endParams() {
        // Each end starts at zero size along the pull axis, and setPullSize later grows it.
        return getPullOrientation() == Orientation.VERTICAL
                ? new LayoutParams(LayoutParams.MATCH_PARENT, 0)
                : new LayoutParams(0, LayoutParams.MATCH_PARENT);
    }

    public abstract Orientation getPullOrientation();

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    /** Children given after the pull view is made (from a layout) go into the refreshable view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (mInited && mRefreshableView instanceof ViewGroup) {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final Mode getMode() {
        return mMode;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        // Only one listener kind is held, because setting either one clears the other.
        mOnRefreshListener = listener;
        mOnRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    /** The loading layouts of the asked ends, as one. */
    public ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        // Each call reaches the header, the footer, or both, as the flags choose.
        return new ILoadingLayout() {
            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                if (includeStart) mHeaderLayout.setLastUpdatedLabel(label);
                if (includeEnd) mFooterLayout.setLastUpdatedLabel(label);
            }

            @Override
            public void setLoadingDrawable(Drawable imageDrawable) {
                if (includeStart) mHeaderLayout.setLoadingDrawable(imageDrawable);
                if (includeEnd) mFooterLayout.setLoadingDrawable(imageDrawable);
            }

            @Override
            public void setPullLabel(CharSequence pullLabel) {
                if (includeStart) mHeaderLayout.setPullLabel(pullLabel);
                if (includeEnd) mFooterLayout.setPullLabel(pullLabel);
            }

            @Override
            public void setRefreshingLabel(CharSequence refreshingLabel) {
                if (includeStart) mHeaderLayout.setRefreshingLabel(refreshingLabel);
                if (includeEnd) mFooterLayout.setRefreshingLabel(refreshingLabel);
            }

            @Override
            public void setReleaseLabel(CharSequence releaseLabel) {
                if (includeStart) mHeaderLayout.setReleaseLabel(releaseLabel);
                if (includeEnd) mFooterLayout.setReleaseLabel(releaseLabel);
            }

            @Override
            public void setTextTypeface(Typeface tf) {
                if (includeStart) mHeaderLayout.setTextTypeface(tf);
                if (includeEnd) mFooterLayout.setTextTypeface(tf);
            }
        };
    }

    protected float axis(MotionEvent event) {
        return getPullOrientation() == Orientation.VERTICAL ? event.getY() : event.getX();
    }

    /** The pull a release must pass: the loading layout's size, at least 60dp. */
    protected int threshold(LoadingLayoutBase layout) {
        // At density 2 the minimum is 120 px, so a layout reporting 80 still needs 120.
        int min = (int) (60 * getResources().getDisplayMetrics().density);
        return Math.max(layout.getContentSize(), min);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While refreshing, or when disabled, nothing is intercepted and the children get every
        // touch.
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownPos = axis(event);
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float diff = axis(event) - mDownPos;
                // A positive diff (down or right) pulls the start and a negative one pulls the
                // end. Each needs the slop, a mode that allows that end, and a subclass that
                // reports it is ready there.
                if (diff > mTouchSlop && mMode.showStart() && isReadyForPullStart()) {
                    mBeingDragged = true;
                    mPullingStart = true;
                } else if (diff < -mTouchSlop && mMode.showEnd() && isReadyForPullEnd()) {
                    mBeingDragged = true;
                    mPullingStart = false;
                }
                break;
        }
        // Once set, mBeingDragged steals the gesture from the child and sends the following moves
        // to onTouchEvent.
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownPos = axis(event);
                // Claiming the down keeps the following moves coming here when no child takes
                // them.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mBeingDragged) {
                    LoadingLayoutBase layout = mPullingStart ? mHeaderLayout : mFooterLayout;
                    // Travel is made positive for either end. A 300 px finger pull shows 150 px,
                    // which against a 120 px threshold means release to refresh, with onPull given
                    // 1.25.
                    float travel = (axis(event) - mDownPos) * (mPullingStart ? 1 : -1);
                    // Pulling back past the down point clamps the size at 0 rather than going
                    // negative.
                    int size = Math.max(0, Math.round(travel / FRICTION));
                    setPullSize(layout, size);
                    int threshold = threshold(layout);
                    layout.onPull(size / (float) threshold);
                    if (size >= threshold) {
                        layout.releaseToRefresh();
                    } else {
                        layout.pullToRefresh();
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mBeingDragged) {
                    mBeingDragged = false;
                    LoadingLayoutBase layout = mPullingStart ? mHeaderLayout : mFooterLayout;
                    // The size reached on the last move decides; below the threshold both ends
                    // close again.
                    if (mPullSize >= threshold(layout)) {
                        startRefreshing(mPullingStart);
                    } else {
                        onRefreshComplete();
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    protected void setPullSize(LoadingLayoutBase layout, int size) {
        mPullSize = size;
        ViewGroup.LayoutParams lp = layout.getLayoutParams();
        if (getPullOrientation() == Orientation.VERTICAL) {
            lp.height = size;
        } else {
            lp.width = size;
        }
        // Setting the layout params again is what makes the new size lay out.
        layout.setLayoutParams(lp);
    }

    /** Shows the end refreshing and calls the listener. */
    protected void startRefreshing(boolean fromStart) {
        mRefreshing = true;
        LoadingLayoutBase layout = fromStart ? mHeaderLayout : mFooterLayout;
        // The end is held open at exactly the threshold size while the refresh runs.
        setPullSize(layout, threshold(layout));
        layout.refreshing();
        // An OnRefreshListener takes both ends, while an OnRefreshListener2 is told which end was
        // pulled.
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            if (fromStart) {
                mOnRefreshListener2.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    /** Ends a refresh: both ends back to rest. */
    public final void onRefreshComplete() {
        mRefreshing = false;
        // Both ends are closed, whichever one was pulled, and each is told to reset.
        setPullSize(mHeaderLayout, 0);
        setPullSize(mFooterLayout, 0);
        mHeaderLayout.reset();
        mFooterLayout.reset();
    }
}
