/*
 * Watches drags over its children before they see them. A long enough vertical move starts either
 * one refresh or one load-more and shows that end's icon until the matching finish call, while
 * mBusy blocks a second start. initDate must run first, since it finds the two icons and the
 * status text by the ids that pageIdMap gives for the config's names.
 */
package cn.garmevio.cloudAlbum1.albumPullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.cloudAlbum1.CloudAlbumConfig1;

import java.util.Map;

/**
 * Holds a Pullable list: a drag down past a step asks its listener to refresh, a drag up at the end
 * asks it to load more; refreshFinish / loadmoreFinish end each (0 done, 2 nothing more).
 */
public class PullToRefreshLayout extends RelativeLayout {
    /**
     * This flag is static, so it switches pull-down for every instance at once.
     */
    private static boolean sCanPullDown = true;
    private OnRefreshListener mListener;
    private View mRefreshingIcon;
    private View mLoadingIcon;
    private TextView mLoadStateTv;
    private float mDownY;
    private boolean mBusy = false;

    public PullToRefreshLayout(Context context) {
        super(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    public static void setCanPullDown(boolean canPullDown) {
        sCanPullDown = canPullDown;
    }

    public void initDate(Map<String, Integer> pageIdMap, CloudAlbumConfig1 config) {
        mRefreshingIcon = findViewById(pageIdMap.get(config.refreshing_icon));
        mLoadingIcon = findViewById(pageIdMap.get(config.loading_icon));
        mLoadStateTv = (TextView) findViewById(pageIdMap.get(config.loadstate_tv));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void refreshFinish(int result) {
        mBusy = false;
        mRefreshingIcon.setVisibility(GONE);
    }

    public void loadmoreFinish(int result) {
        mBusy = false;
        mLoadingIcon.setVisibility(GONE);
        // The status text shows only for result 2; any other result hides it.
        mLoadStateTv.setVisibility(result == 2 ? VISIBLE : GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The down is only recorded and never intercepted, so the child still gets the gesture
            // until a move passes the step.
            mDownY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mBusy && mListener != null) {
            float dy = ev.getY() - mDownY;
            Pullable pullable = null;
            // If more than one child is Pullable, the last one wins.
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof Pullable) {
                    pullable = (Pullable) getChildAt(i);
                }
            }
            // The step is a sixth of this layout's height, so a 600 px layout needs a 100 px drag.
            int step = getHeight() / 6;
            // A pull down works even without a Pullable child, but a pull up needs one that
            // reports it is at its end.
            if (dy > step && sCanPullDown && (pullable == null || pullable.canPullDown())) {
                mBusy = true;
                mRefreshingIcon.setVisibility(VISIBLE);
                mListener.onRefresh(this);
                // Returning true takes the rest of the gesture away from the child.
                return true;
            }
            if (dy < -step && pullable != null && pullable.canPullUp()) {
                mBusy = true;
                mLoadingIcon.setVisibility(VISIBLE);
                mLoadStateTv.setVisibility(GONE);
                mListener.onLoadMore(this);
                return true;
            }
        }
        return false;
    }
}
