package cn.garmevio.contacts.customview.PullToRefresh;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

/**
 * The view shown at a pulled end of a PullToRefreshBase. The pull view tells it each state: the
 * pull goes on (onPull with the share of getContentSize pulled, pullToRefresh), a release would
 * refresh (releaseToRefresh), refreshing, and back to rest (reset).
 */
public abstract class LoadingLayoutBase extends FrameLayout implements ILoadingLayout {

    public LoadingLayoutBase(Context context) {
        super(context);
    }

    /** How far the pull must go before a release refreshes. */
    public abstract int getContentSize();

    public abstract void pullToRefresh();

    public abstract void releaseToRefresh();

    public abstract void refreshing();

    public abstract void onPull(float scaleOfLayout);

    public abstract void reset();

    @Override
    public void setLastUpdatedLabel(CharSequence label) {
    }

    @Override
    public void setLoadingDrawable(Drawable imageDrawable) {
    }

    @Override
    public void setTextTypeface(Typeface tf) {
    }
}
