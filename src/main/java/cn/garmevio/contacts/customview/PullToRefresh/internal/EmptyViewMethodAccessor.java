package cn.garmevio.contacts.customview.PullToRefresh.internal;

import android.view.View;

/**
 * Simple Interface which allows the setting of an Empty View for
 * AdapterView instances.
 */
public interface EmptyViewMethodAccessor {

    /**
     * Takes the view to show when the AdapterView has no items.
     */
    public void setEmptyViewInternal(View emptyView);

    public void setEmptyView(View emptyView);

}
