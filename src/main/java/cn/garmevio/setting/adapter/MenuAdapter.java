/*
 * Backs a swipeable RecyclerView list of status entries, each showing its text, an edit icon and a
 * drag handle. Row holders are a static class, so they reach the host's callbacks through one
 * static listener; a per-adapter copy plus an attach-state listener keep that field pointing at
 * the adapter whose RecyclerView is on screen. Entries whose modifiable flag is "0" are drawn
 * locked, with the edit icon hidden, the text grayed and the swipe menu closed.
 */
package cn.garmevio.setting.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.facechat.MainActivity;
import cn.garmevio.facechat.R;
import cn.garmevio.message.swipe.SwipeMenuAdapter;
import cn.garmevio.setting.entity.GetStatusListInfo;

import java.util.List;

/**
 * desc: 会话参数的适配器,管理国状态的适配器
 */

public class MenuAdapter extends SwipeMenuAdapter<MenuAdapter.DefaultViewHolder> {
    /**
     * Shared by every instance and every holder; it holds the listener of whichever adapter most
     * recently set it or had its RecyclerView attached to a window.
     */
    private static CancelStatusCallBack cancelStatusListener;
    private RecyclerView mRecyclerView;
    private List<GetStatusListInfo.DataBean.ResultBean> mStatusList;
    /**
     * This adapter's own listener, kept so it can be put back into the static field on attach and
     * recognised on detach.
     */
    private CancelStatusCallBack mCancelStatusListener;
    private final View.OnAttachStateChangeListener mAttachListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            // Re-attaching this adapter's RecyclerView puts its listener back, for example after
            // another adapter replaced the shared field.
            if (mCancelStatusListener != null) {
                cancelStatusListener = mCancelStatusListener;
            }
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            // Cleared only if it still holds this adapter's listener, so detaching one list does
            // not drop a listener that another list installed.
            if (cancelStatusListener == mCancelStatusListener) {
                cancelStatusListener = null;
            }
        }
    };


    public MenuAdapter(List<GetStatusListInfo.DataBean.ResultBean> statusList) {
        mStatusList = statusList;
    }

    //删除个性状态列表中的数据项
    public void remove(int position){
        mStatusList.remove(position);
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        return mStatusList == null ? 0 : mStatusList.size();
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        // 这里加载的View就是你Item的布局。
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.items_list_statusedite, parent, false);
    }

    @Override
    public DefaultViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return new DefaultViewHolder(realContentView);
    }

    @Override
    public void onBindViewHolder(DefaultViewHolder holder, final int position) {
        // 普通onBindViewHolder()方法中的ViewHolder已经是实现了你自定义ViewHolder接口的ViewHolder，这里是DefaultViewHolder。

        holder.setData(mStatusList.get(position), holder);
    }

    public static class DefaultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView tvState;
        private final ImageView ivIsShow;
        private final ImageView ivIsEdite;


        public DefaultViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            tvState = (TextView) itemView.findViewById(R.id.tv_state);
            ivIsShow = (ImageView) itemView.findViewById(R.id.iv_isShow);
            ivIsEdite = (ImageView) itemView.findViewById(R.id.iv_isEdit);

            ivIsEdite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition gives the row's place in the latest layout, which can
                    // differ from the bound position after a drag or removal.
                    if (cancelStatusListener != null)
                        cancelStatusListener.callback(getLayoutPosition());
                }
            });
            ivIsShow.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only ACTION_DOWN reaches the listener, so a drag starts on first touch
                    // without waiting for a long press; returning false leaves the event to other
                    // handlers.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (cancelStatusListener != null)
                                cancelStatusListener.longClick(DefaultViewHolder.this);

                            break;
                    }
                    return false;
                }
            });
        }

        @Override
        public void onClick(View v) {
            //滑动Item项的点击事件
        }

        public void setData(GetStatusListInfo.DataBean.ResultBean resultBean, DefaultViewHolder holder) {
            tvState.setText(resultBean.getStatus());
            // Editable rows change nothing here; this works because getItemViewType gives locked
            // and editable rows different types and RecyclerView reuses a holder only within its
            // type, so a hidden icon or gray text never carries over.
            if (resultBean.getModifiable().equals("0")) {
                ivIsEdite.setVisibility(View.INVISIBLE);
                tvState.setTextColor(MainActivity.main.getResources().getColor(R.color.text_color_white2));

                //关闭进行中的菜单
                if (cancelStatusListener != null) {
                    cancelStatusListener.closeMenu(holder);
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        String modifiable = mStatusList.get(position).getModifiable();
        return modifiable.equals("0") ? 0 : 1;
    }

    //长按回调接口
    public interface CancelStatusCallBack {
        //取消状态(隐藏布局)
        void callback(int currentPosition);

        //关闭菜单
        void closeMenu(DefaultViewHolder holder);


        //实现拖动item
        void longClick(DefaultViewHolder holder);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Registered on the RecyclerView itself, so the callbacks fire as that view enters or
        // leaves a window.
        recyclerView.addOnAttachStateChangeListener(mAttachListener);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        recyclerView.removeOnAttachStateChangeListener(mAttachListener);
    }

    /**
     * Both copies are set, so the holders see the new listener at once, before any attach event.
     */
    public void setCancelStatusListener(CancelStatusCallBack cancelStatusListener) {
        mCancelStatusListener = cancelStatusListener;
        MenuAdapter.cancelStatusListener = cancelStatusListener;
    }
}
