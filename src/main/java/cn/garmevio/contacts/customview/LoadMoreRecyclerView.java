/*
 * RecyclerView that adds a footer row after the caller's items and asks a listener for more data
 * when scrolling stops with that footer in view. setAdapter wraps the given adapter in
 * LoadMoreRecyclerViewAdapter, which reports one extra position for the footer; setLayoutManager
 * records the layout kind and orientation that the scroll listener and footer creation rely on.
 * The caller drives the loading state: isLoadingMore() when loading starts, loadingMoreFinish()
 * when it ends, setHasMore(false) when nothing is left, since loadmore fires again on every idle
 * stop at the end until a flag blocks it.
 */
package cn.garmevio.contacts.customview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.garmevio.facechat.R;

/**
 * @descrip RecyclerView的上拉加载更多
 */

public class LoadMoreRecyclerView extends RecyclerView{
    /**
     * Layout kinds recorded by setLayoutManager; layoutType stays -1 with no manager or an
     * unrecognized one, and then the scroll listener never updates the last index.
     */
    private final int TYPE_LINEAR = 1;
    private final int TYPE_GRID = 2;
    private final int TYPE_STAGGERED = 3;
    private int layoutType = -1;
    /**
     * Stays -1 until a manager is set, which makes the footer use the vertical layout.
     */
    private int orientation = -1;
    /**
     * Holds a wrapper position, so the footer is counted; it is compared with the wrapper's item
     * count when scrolling stops.
     */
    private int lastVisableItemIndex; //最后一个可见Item角标
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Most recently created footer holder; visibility changes act only on it, and before any
     * footer exists they only update the flags.
     */
    private MyFooterViewHolder myFooterViewHolder;
    LoadMoreRecyclerViewAdapter mAdapter;
    boolean mIsLoadingMore = false;
    boolean mHasMore = true;
    LayoutInflater mInflater;
    OnLoadmoreListener mOnLoadmoreListener;

    @Override
    public void setAdapter(Adapter adapter) {
        // The given adapter is never set directly; even a null adapter gets a wrapper that holds
        // just the footer, count 1.
        mAdapter = new LoadMoreRecyclerViewAdapter(adapter);
        super.setAdapter(mAdapter);
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        if(layout != null) {
            mLayoutManager  = layout;
            // GridLayoutManager extends LinearLayoutManager, so the linear branch must exclude it
            // or a grid would be treated as a plain list.
            if (layout instanceof LinearLayoutManager && !(layout instanceof GridLayoutManager)) {
                layoutType = TYPE_LINEAR;
                LinearLayoutManager layout1 = (LinearLayoutManager) layout;
                orientation = layout1.getOrientation();
            } else if (layout instanceof GridLayoutManager) {
                layoutType = TYPE_GRID;
                final GridLayoutManager layout1 = (GridLayoutManager) layout;
                // The previous lookup is kept so ordinary items keep their span sizes; only the
                // footer is widened.
                final GridLayoutManager.SpanSizeLookup spanSizeLookup =  layout1.getSpanSizeLookup();
                layout1.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Example: span count 3 and 5 inner items give 6 positions; position 5 is
                        // the footer and takes all 3 spans. mAdapter is read during layout, so the
                        // adapter may be set after the manager.
                        return mAdapter != null ? (mAdapter.getItemViewType(position) == LoadMoreRecyclerViewAdapter.TYPE_FOOTER ? layout1.getSpanCount() : spanSizeLookup.getSpanSize(position)) : 0;
                    }
                });
                orientation = layout1.getOrientation();
            } else if(layout instanceof  StaggeredGridLayoutManager) {
                layoutType = TYPE_STAGGERED;
                StaggeredGridLayoutManager layout1 = (StaggeredGridLayoutManager) layout;
                orientation = layout1.getOrientation();
            }
        }
    }

    /**
     *底部加载更多结束
     */
    public void loadingMoreFinish() {
        // Clearing the flag lets the next idle stop at the end fire loadmore again; the footer is
        // hidden until the next scroll state change shows it.
        mIsLoadingMore = false;
        if((myFooterViewHolder !=null) && (myFooterViewHolder.mFooterContainer != null)){
            myFooterViewHolder.mFooterContainer.setVisibility(View.GONE); ;
        }
    }

    /**
     *底部加载更多中
     */
    public void isLoadingMore() {
        // Only sets the flag, leaving the footer as it is; the listener should call this as
        // loading starts.
        mIsLoadingMore = true;
    }

    /**
     * 是否还有更多内容，有的话执行上拉加载更多，否则都隐藏加载更多
     * @param hasMore
     */
    public void setHasMore(boolean hasMore) {
        mHasMore = hasMore;
        if((myFooterViewHolder !=null) && (myFooterViewHolder.mFooterContainer != null)){
            // With false the footer hides and the idle check stops calling loadmore until this is
            // set true again.
            myFooterViewHolder.mFooterContainer.setVisibility(mHasMore ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 加载更多的接口
     * @param l
     */
    public void setOnLoadmoreListener(OnLoadmoreListener l) {
        mOnLoadmoreListener = l;
    }

    public LoadMoreRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public LoadMoreRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadMoreRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void init(Context context) {
        mInflater = LayoutInflater.from(context);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //记录最后一个Item的位置
                switch (layoutType) {
                    case TYPE_LINEAR:
                        // Linear lists use the last completely visible position, so the footer
                        // must be fully on screen before loadmore can fire.
                        lastVisableItemIndex = ((LinearLayoutManager)mLayoutManager).findLastCompletelyVisibleItemPosition();
                        break;
                    case TYPE_GRID:
                        // Grids use the last position that is even partly visible, so a partly
                        // shown footer already counts.
                        lastVisableItemIndex = ((GridLayoutManager)mLayoutManager).findLastVisibleItemPosition();
                        break;
                    case TYPE_STAGGERED:
                        StaggeredGridLayoutManager  mLayoutManager = ((StaggeredGridLayoutManager)LoadMoreRecyclerView.this.mLayoutManager);
                        int[] positions = new int[mLayoutManager.getSpanCount()];
                        // Only the first span's entry becomes the last index.
                        lastVisableItemIndex = mLayoutManager.findLastCompletelyVisibleItemPositions(positions)[0];
                        break;
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //如果不在加载更多中，有更多数据，就显示底部加载更多
                if (!mIsLoadingMore && mHasMore && myFooterViewHolder !=null && (myFooterViewHolder.mFooterContainer != null)) {
                    // Any change of scroll state, not just idle, shows the footer again when
                    // loading is allowed, undoing a hide from loadingMoreFinish.
                    myFooterViewHolder.mFooterContainer.setVisibility(View.VISIBLE);
                }
                // getAdapter() returns the wrapper, whose count includes the footer. Example: 10
                // inner items give count 11, so loadmore fires when the last index is 10, the
                // footer, and the list is idle.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisableItemIndex + 1) == getAdapter().getItemCount() && !mIsLoadingMore && mHasMore && mOnLoadmoreListener != null) {
                    mOnLoadmoreListener.loadmore();
                }
            }
        });
    }

    /**
     * 自定义Item的Adapter接口
     */
    public class LoadMoreRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Must differ from every view type the inner adapter returns, or that item would be taken
         * for the footer.
         */
        public static final int TYPE_FOOTER = 12345;    //Footer的ViewType
        public Adapter mAdapter;

        public LoadMoreRecyclerViewAdapter(Adapter adapter) {
            this.mAdapter = adapter;
            // The caller notifies its own adapter; the wrapper passes each change on at the same
            // positions, since the footer comes after the items.
            if (adapter != null) {
                adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                    @Override
                    public void onChanged() {
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onItemRangeChanged(int positionStart, int itemCount) {
                        notifyItemRangeChanged(positionStart, itemCount);
                    }

                    @Override
                    public void onItemRangeInserted(int positionStart, int itemCount) {
                        notifyItemRangeInserted(positionStart, itemCount);
                    }

                    @Override
                    public void onItemRangeRemoved(int positionStart, int itemCount) {
                        notifyItemRangeRemoved(positionStart, itemCount);
                    }

                    @Override
                    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                        notifyItemMoved(fromPosition, toPosition);
                    }
                });
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            if (viewType == TYPE_FOOTER) {
                // LinearLayout.HORIZONTAL and the layout managers' HORIZONTAL are both 0, so any
                // horizontal manager picks the horizontal footer.
                final int resId = (LoadMoreRecyclerView.this.orientation == LinearLayout .HORIZONTAL) ? R.layout.loadmore_horizontal_footer : R.layout.loadmore_vertical_footer;
                // Inflated without a parent, so the root's XML layout params are not applied; the
                // staggered branch supplies its own.
                myFooterViewHolder = new MyFooterViewHolder(mInflater.inflate(resId, null));
                if(layoutType == TYPE_STAGGERED)  {
                    // Across the scroll direction it fills the list, along it it wraps its content,
                    // as the footer layouts do.
                    boolean vertical = LoadMoreRecyclerView.this.orientation == StaggeredGridLayoutManager.VERTICAL;
                    StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(vertical ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT, vertical ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT);
                    // Full span puts the footer alone across all columns, after the last item.
                    layoutParams.setFullSpan(true);
                    myFooterViewHolder.mFooter.setLayoutParams(layoutParams);
                }
                holder = myFooterViewHolder;
            } else if (mAdapter != null) {
                holder = mAdapter.onCreateViewHolder(parent, viewType);
            }
            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            // The last wrapper position is always the footer; the rest go to the inner adapter
            // unchanged. With 4 inner items, position 4 is the footer.
            return (position + 1) == getItemCount() ? TYPE_FOOTER : (mAdapter != null ? mAdapter.getItemViewType(position) : -1);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Footer holders are not bound; item positions need no shift because the footer comes
            // after them.
            if (getItemViewType(position) != TYPE_FOOTER && mAdapter != null) {
                mAdapter.onBindViewHolder(holder, position);
            }
        }

        @Override
        public int getItemCount() {
            // One more than the inner count, so even an empty list shows the footer.
            return mAdapter != null ?  mAdapter.getItemCount() + 1 : 1;
        }
    }


    /**
     * FooterView的ViewHolder，从loadmore_horizontal_footer或loadmore_vertical_footer布局加载
     */
    class MyFooterViewHolder extends ViewHolder {
        /**
         * Both footer layouts need a RelativeLayout root and a LinearLayout with id
         * loadmore_container, or the casts below fail.
         */
        RelativeLayout mFooter;
        LinearLayout mFooterContainer;

        public MyFooterViewHolder(View itemView) {
            super(itemView);
            mFooter = (RelativeLayout) itemView;
            mFooterContainer = (LinearLayout) itemView.findViewById(R.id.loadmore_container);
        }
    }

    public interface OnLoadmoreListener {
        public void loadmore();
    }
}
