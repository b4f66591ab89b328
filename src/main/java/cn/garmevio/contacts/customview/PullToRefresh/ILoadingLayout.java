package cn.garmevio.contacts.customview.PullToRefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Label, drawable and typeface setters for a pull-to-refresh loading view. Implementations may
 * leave any of them empty, as MyFooterLoadingLayout does for the pull, release and refreshing
 * labels.
 */
public interface ILoadingLayout {
    /**
     * Set the last update time label
     */
    public void setLastUpdatedLabel(CharSequence label);

    /**
     * Set loading Drawable
     */
    public void setLoadingDrawable(Drawable imageDrawable);

    /**
     * Set Pull To Refresh Label when in reset state
     */
    public void setPullLabel(CharSequence pullLabel);

    /**
     * Set Refreshing Label when in refreshing state
     */
    public void setRefreshingLabel(CharSequence refreshingLabel);

    /**
     * Set Release Label when in release moving status;
     */
    public void setReleaseLabel(CharSequence releaseLabel);

    /**
     * Set the typeface of the label text
     */
    public void setTextTypeface(Typeface tf);

}
